/*
 * Robolectric tests that drive the account screens by typing into their fields and pressing Next.
 * They then check the dialog, toast or started activity that follows, plus the state the Backend
 * object and the app's cache were left in. Each test first creates the account it needs with
 * signIn. The assertions rely on that account having the password secret1 and the contact
 * +6590001111. Answers arrive asynchronously, so the tests poll with waitFor, waitForDialog and
 * waitForStarted rather than checking at once.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.dnc.main.*;

import dncbackend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the backend stand-in: sign-up, login, password, terms, profile, feedback, credits. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * Created fresh for each test, so users and feedback from one test never reach another.
     */
    private Backend backend;
    /**
     * The preferences file the assertions read the cached contact, country code, user id and terms
     * flag from.
     */
    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        backend = backend();
        cache = app().getSharedPreferences("cacheContent", 0);
    }

    /**
     * Sets the field's text directly; no key events are typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every screen under test uses btnNext for its main action.
     */
    private static void next(Activity activity) {
        activity.findViewById(R.id.btnNext).performClick();
    }

    /** Empty number, the confirm dialog, checkNumber, and a number already registered. */
    @Test
    public void signUpNumberStep() {
        // Registers an account first, so its number counts as already in use later in this test.
        signIn(backend, "taken@x.example");
        // An empty cache makes sign-up start with nothing cached from earlier.
        cache.edit().clear().commit();
        // The network country decides the preselected calling code, which the next assertion
        // expects to be +65.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("sg");
        SignUpActivity signUp = open(SignUpActivity.class);
        assertEquals("+65", ((TextView) signUp.findViewById(R.id.lbl_code)).getText().toString());
        // Next with no number must stop at the prompt and never reach the confirm dialog.
        next(signUp);
        waitForDialog(string(R.string.EnterMobileKey));

        type(signUp, R.id.txtMobile, "90001111");
        next(signUp);
        // The confirm text is ConfirmNumberKey, two spaces, then the code and number run together:
        // "+65" plus "90001111".
        click(waitForDialog(string(R.string.ConfirmNumberKey) + "  +6590001111"), DialogInterface.BUTTON_POSITIVE);
        // That number belongs to the signed-in account, so checkNumber refuses it.
        waitForDialog(string(R.string.MobileExistKey));

        type(signUp, R.id.txtMobile, "93334444");
        next(signUp);
        click(waitForDialog(string(R.string.ConfirmNumberKey) + "  +6593334444"), DialogInterface.BUTTON_POSITIVE);
        // An unused number moves on to the account step, and the cache keeps both the full number
        // and the country code.
        assertEquals(AccountInfoActivity.class.getName(), waitForStarted(signUp).getComponent().getClassName());
        assertEquals("+6593334444", cache.getString("cachecurrentContact", ""));
        assertEquals("+65", cache.getString("countrycode", ""));
    }

    /** Terms box, required fields, e-mail format, InsertUser, and an e-mail already used. */
    @Test
    public void signUpAccountStep() {
        signIn(backend, "taken@x.example");
        // Only the contact from the number step is cached, as if that step had just finished.
        cache.edit().clear().putString("cachecurrentContact", "+6593334444").commit();
        AccountInfoActivity account = open(AccountInfoActivity.class);
        next(account);
        // The terms box is checked before any field, so an empty form first complains about the
        // terms.
        waitForDialog(string(R.string.TOSRequiredKey));
        account.findViewById(R.id.checkbox_terms).performClick();
        next(account);
        waitForDialog(string(R.string.AllRequiredKey));
        type(account, R.id.txtUserName, "Ann");
        type(account, R.id.txtPassword, "pw1");
        // The test needs an address the screen rejects as badly formed, and this one is.
        type(account, R.id.txtEmail, "ann@x");
        next(account);
        waitForDialog(string(R.string.EmailNotFormatKey));
        // The address of the account made by signIn, so InsertUser reports it as a duplicate.
        type(account, R.id.txtEmail, "taken@x.example");
        next(account);
        waitForDialog(string(R.string.DuplicateEmailKey));
        type(account, R.id.txtEmail, "ann@x.example");
        next(account);
        // A successful InsertUser opens Search, stores the cached contact on the new user, and
        // caches its id with AgreeTOS "1".
        assertEquals(SearchActivity.class.getName(), waitForStarted(account).getComponent().getClassName());
        Backend.User user = backend.userByEmail("ann@x.example");
        assertEquals("+6593334444", user.contact);
        assertEquals(user.id, cache.getString("cachecurrentUserID", ""));
        assertEquals("1", cache.getString("AgreeTOS", ""));
    }

    /**
     * Opens a fresh LoginActivity on every call, so one attempt never sees fields left over from
     * another.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        next(login);
        return login;
    }

    /** Each refusal shows its message; a good login caches the user and opens Search. */
    @Test
    public void loginRefusalsAndSuccess() {
        String userId = signIn(backend, "joe@x.example");
        cache.edit().clear().commit();
        // An empty address is refused before any request goes out.
        login("", "secret1");
        waitForDialog(string(R.string.EmailPasswordRequiredKey));
        login("joe@x", "secret1");
        waitForDialog(string(R.string.InvalidEmailKey));
        // A wrong password and an unknown address must give the same message.
        login("joe@x.example", "wrong");
        waitForDialog(string(R.string.InvalidUserNamePasswordKey));
        login("nobody@x.example", "secret1");
        waitForDialog(string(R.string.InvalidUserNamePasswordKey));
        // An inactive account gets its own message; it is reactivated straight after, so the final
        // login can succeed.
        backend.users.get(userId).active = false;
        login("joe@x.example", "secret1");
        waitForDialog(string(R.string.InactiveAcctKey));
        backend.users.get(userId).active = true;

        LoginActivity login = login("joe@x.example", "secret1");
        assertEquals(SearchActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(userId, cache.getString("cachecurrentUserID", ""));
        // A good login caches the account's contact as well as its id.
        assertEquals("+6590001111", cache.getString("cachecurrentContact", ""));
    }

    /** An account that hasn't agreed logs in to the terms; ticking them records it. */
    @Test
    public void loginNeedingTermsThenAcceptingThem() {
        String userId = signIn(backend, "joe@x.example");
        // Clearing the flag makes the next successful login go to the terms screen instead of
        // Search.
        backend.users.get(userId).agreedTos = false;
        cache.edit().clear().commit();
        LoginActivity login = login("joe@x.example", "secret1");
        assertEquals(TOSActivity.class.getName(), waitForStarted(login).getComponent().getClassName());

        // Robolectric records the started intent without opening the screen, so the test opens
        // TOSActivity itself.
        TOSActivity tos = open(TOSActivity.class);
        next(tos);
        waitForDialog(string(R.string.TOSRequiredKey));
        tos.findViewById(R.id.checkbox_terms).performClick();
        next(tos);
        assertEquals(SearchActivity.class.getName(), waitForStarted(tos).getComponent().getClassName());
        assertEquals("1", cache.getString("AgreeTOS", ""));
        // Accepting must update both the local cache and the account on the backend.
        assertTrue(backend.users.get(userId).agreedTos);
    }

    /** A known address gets the instructions and returns to Landing; an unknown one its message. */
    @Test
    public void forgotPassword() {
        signIn(backend, "joe@x.example");
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        // An address with no account gets InvalidAccountKey and the screen stays open.
        type(forgot, R.id.txtEmail, "nobody@x.example");
        next(forgot);
        waitForDialog(string(R.string.InvalidAccountKey));
        type(forgot, R.id.txtEmail, "joe@x.example");
        next(forgot);
        // Only pressing the dialog's button leads back to Landing.
        click(waitForDialog(string(R.string.FollowInstructionKey)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LandingActivity.class.getName(), waitForStarted(forgot).getComponent().getClassName());
    }

    /** The profile rows come from getUser; the change-password row opens its screen. */
    @Test
    public void profileShowsTheAccount() {
        String userId = signIn(backend, "joe@x.example");
        ProfileActivity profile = open(ProfileActivity.class);
        ListView rows = profile.findViewById(R.id.listViewHeader1);
        // Waits until all seven rows have loaded, since getUser answers asynchronously.
        waitFor(() -> rows.getAdapter().getCount() == 7);
        // Only the first five rows are checked by value. The membership row uses
        // Backend.displayDate, so it follows whatever expiry the account holds.
        String[] expected = {"Tester", "joe@x.example", "+6590001111", string(R.string.AccountTypeKey) + ":Organisation",
                string(R.string.MembershipValidityKey) + ":" + Backend.displayDate(backend.users.get(userId).membershipExpiry)};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], rows.getAdapter().getItem(i));
        }
        // The seventh row, at index 6, opens ChangePasswordActivity.
        clickRow(rows, 6);
        assertEquals(ChangePasswordActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
    }

    private ChangePasswordActivity changePassword(String old, String password, String confirm) {
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.txtOldPassword, old);
        type(change, R.id.txtNewPassword, password);
        type(change, R.id.txtConfirmPassword, confirm);
        next(change);
        return change;
    }

    /** Empty and mismatched fields, a wrong old password, and the change itself. */
    @Test
    public void changePassword() {
        String userId = signIn(backend, "joe@x.example");
        // An empty old password is reported as a missing field.
        changePassword("", "a", "a");
        waitForDialog(string(R.string.AllRequiredKey));
        // A mismatch is caught before the old password is checked, because the old one here is
        // correct.
        changePassword("secret1", "a", "b");
        waitForDialog(string(R.string.PasswordNotEqualKey));
        changePassword("wrong", "new1", "new1");
        waitForDialog(string(R.string.IncorrectOldPasswordKey));
        // A refused change must leave the stored password untouched.
        assertEquals("secret1", backend.users.get(userId).password);
        ChangePasswordActivity change = changePassword("secret1", "new1", "new1");
        // The screen closes only after the success dialog's button is pressed, and the backend
        // then holds the new password.
        click(waitForDialog(string(R.string.PasswordUpdatedKey)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        assertEquals("new1", backend.users.get(userId).password);
    }

    /** Empty feedback is refused; feedback is stored on the backend and the screen closes. */
    @Test
    public void feedback() {
        signIn(backend, "joe@x.example");
        FeedbackActivity feedback = open(FeedbackActivity.class);
        next(feedback);
        waitForDialog(string(R.string.MessageRequiredKey));
        type(feedback, R.id.txtMessage, "Great app");
        next(feedback);
        // Sending closes the screen. The text is stored as the backend's first feedback entry and
        // confirmed with a toast.
        waitFor(feedback::isFinishing);
        assertEquals("Great app", backend.feedback.get(0));
        assertEquals(string(R.string.FeedbackSentKey), ShadowToast.getTextOfLatestToast());
    }

    /** The credits screen shows the credits the backend counts. */
    @Test
    public void creditsAsTheBackendCounts() {
        String userId = signIn(backend, "joe@x.example");
        // The expected count below assumes each of these two searched numbers uses one credit.
        search(backend, userId, "91234567", "81112222");
        CreditsActivity credits = open(CreditsActivity.class);
        TextView label = credits.findViewById(R.id.lblCredits);
        String expected = string(R.string.CreditsKey) + ": " + (Backend.STARTING_CREDITS - 2);
        // Polls until the label shows the count, since it is fetched after the version check.
        waitFor(() -> expected.equals(label.getText().toString()));
    }

    /** Waits for the version check's answer to take the screen's loading dialog away. */
    private static void loadingEnds() {
        // Passes once no ProgressDialog that has been shown is still on screen.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * A newer version on the backend shows the update dialog, whose button leaves for the
     * market, and no screen's loading dialog stays under it.
     */
    @Test
    public void outdatedAppShowsAUsableUpdateDialog() {
        // A newest version of 2 makes the version check fail, so the update dialog appears instead
        // of the request.
        backend.newestVersion = 2;
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);
        type(screen, R.id.txtEmail, "joe@x.example");
        next(screen);
        loadingEnds();
        AlertDialog update = waitForDialog(string(R.string.NewVersionKey));
        assertEquals(string(R.string.UpdateKey), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The button must be shown, not just exist, so the loading dialog must not cover the
        // update dialog.
        assertTrue(update.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        click(update, DialogInterface.BUTTON_POSITIVE);
        // The market intent starts from the screen itself, and the screen then finishes.
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.telvavan.dnc", market.getDataString());
        assertTrue(screen.isFinishing());

        // Repeats the failing check on each screen's own entry point. Every one must take its
        // loading dialog away.
        signIn(backend, "joe@x.example");
        open(ProfileActivity.class);
        loadingEnds();
        open(RequestHistoryActivity.class);
        loadingEnds();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.txtMessage, "Great app");
        next(feedback);
        loadingEnds();
        changePassword("secret1", "new1", "new1");
        loadingEnds();
        AddExclusionActivity exclusion = open(AddExclusionActivity.class);
        type(exclusion, R.id.txtContact, "81112222");
        next(exclusion);
        loadingEnds();
        AccountInfoActivity account = open(AccountInfoActivity.class);
        account.findViewById(R.id.checkbox_terms).performClick();
        type(account, R.id.txtUserName, "Ann");
        type(account, R.id.txtPassword, "pw1");
        type(account, R.id.txtEmail, "ann@x.example");
        next(account);
        loadingEnds();
    }
}
