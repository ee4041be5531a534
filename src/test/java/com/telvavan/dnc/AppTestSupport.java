/*
 * Static helpers that the test classes import wholesale. backend() runs first in each test: it
 * clears the app's cached singletons and returns a backend with fresh state. signIn then creates a
 * user there and writes the preferences the app caches after sign-up. Every wait helper goes
 * through waitFor, which alternates draining the main looper with short real sleeps so that
 * background threads can post their results back and have them run.
 */
package com.telvavan.dnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.telvavan.dnc.data.DatabaseAdapter;
import com.telvavan.dnc.data.ResultManager;

import dncbackend.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the app's tests share: the backend stand-in, a signed-in user, and waiting for the
 * looper and the background threads.
 */
public class AppTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts, resumes and shows the activity. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible in order, so views are laid
        // out before the caller touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** Clicks a row as a tap on it does. */
    public static void clickRow(ListView list, int position) {
        // getView builds a new row with no convertView, and that row is passed as the clicked
        // view. The position is also passed as the row id, so listeners that read the id get the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of a view in the row at position. */
    public static String text(ListView list, int position, int id) {
        // Inflates a fresh row on each call, so this reads what the adapter would bind now rather
        // than a row on screen. A missing id gives a NullPointerException, and a view that is not
        // a TextView gives a ClassCastException.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The backend with fresh state, and the app's statics as a new process has them. */
    public static Backend backend() throws Exception {
        ResultManager.reset();
        // The field is reached by reflection and set to null so the adapter's cached instance does
        // not survive into the next test. Renaming the field makes getDeclaredField throw
        // NoSuchFieldException.
        java.lang.reflect.Field database = DatabaseAdapter.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        return Backend.start();
    }

    /** Signs a user up on the backend and caches it as the app does after sign-up. */
    public static String signIn(Backend backend, String email) {
        com.google.gson.JsonObject in = new com.google.gson.JsonObject();
        in.addProperty("userName", "Tester");
        in.addProperty("contact", "+6590001111");
        in.addProperty("email", email);
        in.addProperty("password", "secret1");
        // The new id is read from the reply's UserID member. A reply without that member makes get
        // return null, and the chained call then throws.
        String userId = backend.call("UserSvc/InsertUser", in).get("UserID").getAsString();
        // commit, unlike apply, writes before returning, so the id and the accepted terms flag are
        // stored before any activity is opened.
        app().getSharedPreferences("cacheContent", 0).edit().putString("cachecurrentUserID", userId)
                .putString("AgreeTOS", "1").commit();
        return userId;
    }

    /** Checks numbers through the backend's own SearchDNC call. */
    public static void search(Backend backend, String userId, String... numbers) {
        com.google.gson.JsonObject in = new com.google.gson.JsonObject();
        com.google.gson.JsonArray contacts = new com.google.gson.JsonArray();
        for (String number : numbers) {
            contacts.add(number);
        }
        in.add("contact", contacts);
        in.addProperty("senderID", userId);
        // The reply is discarded, because callers only rely on the state the call leaves in the
        // backend.
        backend.call("DNCsvc/SearchDNC", in);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, not looper time. Every pass idles the looper
        // before testing the condition, so a condition that is already true returns after exactly
        // one drain; this is why waitFor(() -> true) works as a single drain.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 5 ms sleep gives background threads real time to finish before the next
                // idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and hands back its intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-element array; polling a second time would lose it.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a dialog showing the given text. */
    public static AlertDialog waitForDialog(String message) {
        // The latest dialog is looked up again on every pass, because a newer dialog can replace
        // an earlier one. Only a showing AlertDialog whose message equals the argument ends the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(dialogMessage((AlertDialog) ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets work that the button's listener posted to the looper run
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    public static String dialogMessage(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view yields null, which never equals the awaited
        // text in waitForDialog.
        return text == null ? null : text.getText().toString();
    }

    public static String string(int id) {
        return app().getString(id);
    }
}
