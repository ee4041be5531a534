/*
 * Tests the number-checking features end to end. The app's screens talk to the shared backend, and
 * the tests read the backend's users, requests, results and action log to confirm charges and
 * stored numbers. setUp gives every test a reset backend and one signed-in user, and the helpers
 * type a number and press a button. ageResults and expireMembership push results or membership
 * past their limits, and the last test installs a WebView shadow to capture the payment form.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.main.*;

import dncbackend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;

/** The registry jobs against the backend stand-in: checking numbers, live checks, results, history. */
@RunWith(AppTestRunner.class)
public class RegistryTest {
    private Backend backend;
    private String userId;

    @Before
    public void setUp() throws Exception {
        backend = backend();
        userId = signIn(backend, "joe@x.example");
    }

    private SearchActivity check(String number) {
        // A fresh search screen on every call keeps earlier text and dialogs from carrying over;
        // the caller waits for whichever dialog follows.
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.txtContact)).setText(number);
        search.findViewById(R.id.btnCheck).performClick();
        return search;
    }

    /** A bad number is refused; a good one is submitted, charged, and leads to the history. */
    @Test
    public void checkANumber() {
        // 12345678 lacks the country prefix and +659123456 is one digit short. Neither creates a
        // request, since the valid number becomes request 0.
        check("12345678");
        waitForDialog(string(R.string.InvalidSingaporeNumberKey));
        check("+659123456");
        waitForDialog(string(R.string.InvalidSingaporeNumberKey));
        SearchActivity search = check("+6591234567");
        click(waitForDialog(string(R.string.RequestSubmittedKey)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RequestHistoryActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        Backend.Result result = backend.requests.get(0).results.get(0);
        assertEquals("91234567", result.contact);
        assertEquals("Blocked", result.callStatus);
        // One checked number costs one credit.
        assertEquals(Backend.STARTING_CREDITS - 1, backend.users.get(userId).credits);
    }

    /** Check rules: a still valid result costs nothing, no credits and an expired membership refuse. */
    @Test
    public void creditsAndExpiry() {
        // The search through the backend charged one credit. The app's check of that still-valid
        // result costs nothing, so credits stay at STARTING_CREDITS - 1.
        search(backend, userId, "81112222");
        check("81112222");
        waitForDialog(string(R.string.RequestSubmittedKey));
        assertEquals(Backend.STARTING_CREDITS - 1, backend.users.get(userId).credits);
        // Aging the results one day past their validity makes the same check charge again.
        backend.ageResults(userId, Backend.RESULT_VALIDITY_MS + Backend.DAY_MS);
        check("81112222");
        waitForDialog(string(R.string.RequestSubmittedKey));
        assertEquals(Backend.STARTING_CREDITS - 2, backend.users.get(userId).credits);

        // With zero credits the check is refused. With one credit, a retry on the same screen goes
        // through, and the newest request holds only that number.
        backend.users.get(userId).credits = 0;
        SearchActivity refused = check("83334444");
        waitForDialog(string(R.string.NoCreditKey));
        backend.users.get(userId).credits = 1;
        ((EditText) refused.findViewById(R.id.txtContact)).setText("86667777");
        refused.findViewById(R.id.btnCheck).performClick();
        waitForDialog(string(R.string.RequestSubmittedKey));
        assertEquals(1, backend.requests.get(backend.requests.size() - 1).results.size());
        backend.users.get(userId).credits = 0;

        // With membership expired, accepting the dialog opens the payment screen with the renewal
        // amount of 125.39.
        backend.expireMembership(userId);
        SearchActivity search = check("83334444");
        click(waitForDialog(string(R.string.MembershipExpiredKey)), DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(search).getNextStartedActivity();
        assertEquals(ACWebPaypalActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("125.39", pay.getStringExtra("extraPaypalAmount"));
    }

    /** Searching own results by number lists the results for that number. */
    @Test
    public void searchOwnResultsByNumber() {
        search(backend, userId, "91234567", "81112222");
        // isDNC switches the screen to searching the user's own results, and the partial 9123
        // matches only +6591234567.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("isDNC", true));
        ((EditText) search.findViewById(R.id.txtContact)).setText("9123");
        search.findViewById(R.id.btnCheck).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ListView list = open(RequestHistoryResultsActivity.class, intent).findViewById(R.id.listViewDNCResults);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("+6591234567", text(list, 0, R.id.lblMobile));
    }

    private CallSMSActivity callOrText(String number, int button) {
        CallSMSActivity screen = open(CallSMSActivity.class);
        ((EditText) screen.findViewById(R.id.txtContact)).setText(number);
        screen.findViewById(button).performClick();
        return screen;
    }

    /** Allowed numbers are called or texted and logged; blocked, unchecked and expired ones are not. */
    @Test
    public void callOrTextAfterALiveCheck() {
        // Going by the asserts below, 98765432 is blocked for calls but open for texts, and
        // 87654321 is open for calls.
        search(backend, userId, "98765432", "87654321");
        CallSMSActivity screen = callOrText("98765432", R.id.btnCall);
        waitForDialog(string(R.string.CallBlockKey));
        // A blocked call shows its dialog and starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Intent text = waitForStarted(callOrText("98765432", R.id.btnSMS));
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:+6598765432", text.getDataString());
        CallSMSActivity caller = callOrText("87654321", R.id.btnCall);
        // Allowed actions dial or text the number with +65 added. The log then holds two entries,
        // the text first and the call second, with the number unprefixed.
        assertEquals("tel:+6587654321", waitForStarted(caller).getDataString());
        waitFor(() -> backend.actionLog.size() == 2);
        assertEquals(userId + " Call 87654321", backend.actionLog.get(1));

        // A number with no result offers a check; accepting it submits the number as the second
        // request.
        callOrText("83334444", R.id.btnCall);
        click(waitForDialog(string(R.string.NotFountCheckWithDNCKey)), DialogInterface.BUTTON_POSITIVE);
        waitForDialog(string(R.string.RequestSubmittedKey));
        assertEquals("83334444", backend.requests.get(1).results.get(0).contact);

        // After aging, the number that could be called before is refused with a message naming its
        // expiry; the date itself is not compared.
        backend.ageResults(userId, Backend.RESULT_VALIDITY_MS + Backend.DAY_MS);
        callOrText("87654321", R.id.btnCall);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialogMessage((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("The result for +6587654321 expired on "));
    }

    /** Drags the list up with a finger until its last row shows, as a user scrolls to the end. */
    private static void scrollToEnd(ListView list) {
        long time = android.os.SystemClock.uptimeMillis();
        // The drag starts at the middle of the list's bottom pixel row and moves up 40 pixels a
        // step. It stops once the last row shows, or after 100 steps.
        int x = list.getWidth() / 2;
        int y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y - 4000, 0));
        // Fails when 100 steps did not bring the last row into view.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    /** Waits for the list to hold count rows and checks that no further page arrives unasked. */
    private static void waitForRows(ListView list, int count) {
        // First waits for at least count rows, then keeps draining for half a second of real time.
        // If another page loads unasked during that time, the exact assert fails.
        waitFor(() -> list.getAdapter().getCount() >= count);
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(count, list.getAdapter().getCount());
    }

    /**
     * Results page with load-more on a scroll to the end, the tabs filter them with each
     * result once, a valid row offers Call/SMS, an expired one says so.
     */
    @Test
    public void dncResultsPagesTabsAndRows() {
        // 25 numbers in one request plus one in a second request give 26 results, and credits are
        // raised to 30 to pay for them.
        String[] numbers = new String[25];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = String.valueOf(80000000 + i);
        }
        backend.users.get(userId).credits = 30;
        search(backend, userId, numbers);
        search(backend, userId, "91234567");
        DNCResultsSherlockActivity results = open(DNCResultsSherlockActivity.class);
        ListView list = (ListView) results.findViewById(R.id.listViewDNCResults);
        // The first page holds 20 rows, and scrolling to the end loads the remaining 6.
        waitForRows(list, 20);
        scrollToEnd(list);
        waitForRows(list, 26);

        clickRow(list, 1);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // A valid row opens a three-item popup whose first item calls the number with its prefix.
        assertEquals(3, popup.getListView().getAdapter().getCount());
        assertEquals("Call +6580000000", popup.getListView().getAdapter().getItem(0));
        popup.dismiss();

        // Tab 1 holds only +6591234567. Tab 2 holds the other 25 over two pages and never that
        // number, so no result shows under both tabs.
        results.getSupportActionBar().selectTab(results.getSupportActionBar().getTabAt(1));
        waitForRows(list, 1);
        assertEquals("+6591234567", text(list, 0, R.id.lblMobile));
        results.getSupportActionBar().selectTab(results.getSupportActionBar().getTabAt(2));
        waitForRows(list, 20);
        scrollToEnd(list);
        waitForRows(list, 25);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals("+6591234567", ((com.telvavan.dnc.entity.ParamEntity) list.getAdapter().getItem(i)).getMyValue01());
        }

        // Once aged past validity, a tapped row shows the expired message instead of the popup.
        backend.ageResults(userId, Backend.RESULT_VALIDITY_MS + Backend.DAY_MS);
        ListView expired = (ListView) open(DNCResultsSherlockActivity.class).findViewById(R.id.listViewDNCResults);
        waitFor(() -> expired.getAdapter().getCount() == 20);
        clickRow(expired, 0);
        waitForDialog(string(R.string.NumberExpiredKey));
    }

    /** Requests are listed newest first, a request opens its numbers with no tick boxes, a refresh broadcast reloads. */
    @Test
    public void requestHistory() {
        search(backend, userId, "91234567", "81112222");
        RequestHistoryActivity history = open(RequestHistoryActivity.class);
        ListView list = history.findViewById(R.id.listViewRequestHistory);
        waitFor(() -> list.getAdapter().getCount() == 1);
        search(backend, userId, "83334444");
        // The broadcast makes the open list reload and pick up the second request.
        app().sendBroadcast(new Intent(Consts.BROADCAST_REFRESH_LIST));
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Newest first puts the earlier two-number request at row 1.
        clickRow(list, 1);
        Intent intent = shadowOf(history).getNextStartedActivity();
        ListView numbers = open(RequestHistoryResultsActivity.class, intent).findViewById(R.id.listViewDNCResults);
        waitFor(() -> numbers.getAdapter().getCount() == 2);
        android.view.View row = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("+6581112222", ((TextView) row.findViewById(R.id.lblMobile)).getText().toString());
        // Rows opened from the history hide their tick box.
        assertEquals(android.view.View.GONE, row.findViewById(R.id.cbSelected).getVisibility());
    }

    /** The renewal page carries the user id; the PayPal form posts amount, description and user. */
    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void renewMembershipAndPay() {
        RenewMembershipActivity renew = open(RenewMembershipActivity.class, new Intent()
                .putExtra("URL", "https://portal.example/renewmembershippub.aspx?id=" + userId).putExtra("Title", "Renew"));
        // The URL from the intent is loaded exactly as given.
        assertEquals("https://portal.example/renewmembershippub.aspx?id=" + userId,
                shadowOf((WebView) renew.findViewById(R.id.webview)).getLastLoadedUrl());

        open(ACWebPaypalActivity.class, new Intent()
                .putExtra("extraPaypalAmount", "125.39").putExtra("extraPaypalDesc", "Membership Renewal"));
        // The payment form is posted, not loaded, which is why only the shadow's postUrl capture
        // sees it.
        assertEquals("https://www.paypal.com/cgi-bin/webscr", PostRecordingWebView.url);
        String form = new String(PostRecordingWebView.data);
        assertTrue(form, form.contains("&item_name=Membership+Renewal&amount=125.39&currency_code=SGD"));
        // The form ends with custom set to the signed-in user's id, although the intent carried no
        // user id.
        assertTrue(form, form.endsWith("&custom=" + userId));
        // A completion call that carries only the sender id gets the Status Error.
        assertEquals("Error", backend.call("UserSvc/completeAndroidPayment", senderOnly()).get("Status").getAsString());
    }

    /** Records what the PayPal screen posts; Robolectric's WebView keeps only loaded URLs. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static because the test has no handle on the shadow instance; each post overwrites the
         * last one.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            data = postData;
        }
    }

    /**
     * A request body holding only the senderID member.
     */
    private com.google.gson.JsonObject senderOnly() {
        com.google.gson.JsonObject in = new com.google.gson.JsonObject();
        in.addProperty("senderID", userId);
        return in;
    }
}
