/*
 * Tests the app's phone-bound features with Robolectric shadows in place of the device. These are
 * a contacts provider, a set line number, the shadow SmsManager whose sent and delivery
 * PendingIntents are replayed as ordered broadcasts, a push service started directly, and incoming
 * SMS broadcasts built from hand-encoded PDUs. setUp resets the backend, signs one user in and
 * installs the provider and line number before every test. Most tests open an activity, act on its
 * views, then wait through the shared helpers until background work has landed.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.data.SMSManager;
import com.telvavan.dnc.entity.SMSExclusion;
import com.telvavan.dnc.main.*;

import dncbackend.Backend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The jobs that run through the phone: contacts, broadcast SMS, exclusions, push messages, unsubscribe by SMS. */
@RunWith(AppTestRunner.class)
public class DeviceTest {
    /**
     * Replaced in setUp before every test.
     */
    private Backend backend;
    /**
     * The account that every search, exclusion and send in these tests belongs to.
     */
    private String userId;
    /**
     * The app's cacheContent preferences, read to check message counts, the push token and the
     * signed-in user.
     */
    private SharedPreferences cache;

    /** The phone's contacts provider, holding three people. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are produced in whatever order the caller asks for. Each requested column
            // gets the number, the name, a null photo id, or for any other column the 1-based row
            // index as a string, so ids run from 1 to 3.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The numbers come in three spellings, with a space, with a dash and with a country
            // prefix. The multi-pick check below expects the first two to reach the backend as
            // 91234567 and 81112222.
            Object[][] people = {{"Ann Lee", "9123 4567"}, {"Bob Tan", "8111-2222"}, {"Mary Ann", "+6583334444"}};
            for (int i = 0; i < people.length; i++) {
                List<Object> row = new ArrayList<Object>();
                for (String column : projection) {
                    row.add(column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? people[i][1]
                            : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? people[i][0]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.PHOTO_ID) ? null : String.valueOf(i + 1));
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes and type lookups are not supported here: they return null or zero and change
         * nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // backend() must come before signIn, because it resets the state that signIn writes into.
        backend = backend();
        userId = signIn(backend, "joe@x.example");
        cache = app().getSharedPreferences("cacheContent", 0);
        // Registering under the platform's contacts authority routes queries on ContactsContract
        // URIs to the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // This becomes the phone's own number, which the test-send button shows and sends to.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+6590009999");
    }

    /** A tap returns the number in single mode; the name filter, with a message row when none match; ticked numbers are checked in multi mode. */
    @Test
    public void pickContacts() {
        // The extra set to true opens the screen in single-pick mode; the same key later carries
        // the picked number back in the result.
        ContactsActivity single = open(ContactsActivity.class, new Intent().putExtra("extraparamentity", true));
        ListView list = single.findViewById(R.id.listViewContacts);
        ((EditText) single.findViewById(R.id.txtSearch)).setText("zzz");
        // A filter that matches no one still leaves one row, the no-record message, so the wait
        // checks the count and the row text together.
        waitFor(() -> list.getAdapter().getCount() == 1
                && string(R.string.NoRecordFoundKey).equals(text(list, 0, R.id.lblMessage)));
        ((EditText) single.findViewById(R.id.txtSearch)).setText("an");
        // Two of the three names must match "an", with Mary Ann in the second row.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Mary Ann", text(list, 1, R.id.lblName));
        clickRow(list, 1);
        // In single mode a tap ends the screen with a result that holds the number exactly as the
        // provider gave it.
        Intent picked = shadowOf(single).getResultIntent();
        assertEquals("+6583334444", picked.getStringExtra("extraparamentity"));
        CallSMSActivity callSms = open(CallSMSActivity.class, new Intent());
        callSms.findViewById(R.id.btnSingleContact).performClick();
        // Robolectric does not run the started picker, so its result is fed back by hand. Passing
        // the intent the button started keeps the request code the screen expects.
        shadowOf(callSms).receiveResult(shadowOf(callSms).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("+6583334444", ((EditText) callSms.findViewById(R.id.txtContact)).getText().toString());

        ContactsActivity multi = open(ContactsActivity.class, new Intent());
        ListView all = multi.findViewById(R.id.listViewContacts);
        // The row views for Ann Lee and Bob Tan are clicked directly, which ticks them for the
        // multi-mode submit.
        all.getAdapter().getView(0, null, all).performClick();
        all.getAdapter().getView(1, null, all).performClick();
        multi.findViewById(R.id.btnNext).performClick();
        // Confirming the submitted dialog is what moves on to the request history screen.
        click(waitForDialog(string(R.string.RequestSubmittedKey)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RequestHistoryActivity.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
        Backend.Request request = backend.requests.get(0);
        // The numbers reach the backend with spaces and dashes removed: 9123 4567 becomes 91234567
        // and 8111-2222 becomes 81112222.
        assertEquals("91234567", request.results.get(0).contact);
        assertEquals("81112222", request.results.get(1).contact);
    }

    private static void report(PendingIntent pending, int resultCode) {
        // Sends the PendingIntent's saved intent as an ordered broadcast with resultCode as its
        // initial code, so receivers read it through getResultCode as they would a radio report.
        // The single drain then lets the receivers and anything they post run.
        app().sendOrderedBroadcast(shadowOf(pending).getSavedIntent(), null, null, null, resultCode, null, null);
        waitFor(() -> true);
    }

    /** The message goes to the ticked SMS-unblocked numbers; the reports end in the counts. */
    @Test
    public void broadcastSms() {
        // Of these three checked numbers, the results screen below must list two for selection.
        search(backend, userId, "81112222", "83334444", "91234567");
        SMSActivity sms = open(SMSActivity.class, new Intent());
        ((EditText) sms.findViewById(R.id.txtMessage)).setText("Sale today");
        sms.findViewById(R.id.btnNext).performClick();
        // The next button passes the message to the results screen in its intent, and the test
        // opens that screen from the intent.
        Intent select = shadowOf(sms).getNextStartedActivity();
        DNCResultsSherlockActivity results = open(DNCResultsSherlockActivity.class, select);
        ListView list = (ListView) results.findViewById(R.id.listViewDNCResults);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        results.findViewById(R.id.btnNext).performClick();
        // The confirm text holds the number of ticked recipients and the message body.
        click(waitForDialog("Send this message to 2 numbers?\n\nSale today"), DialogInterface.BUTTON_POSITIVE);
        // The shadow keeps only the most recent multipart send, here the one to +6583334444.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+6583334444", sent.getDestinationAddress());
        assertEquals("Sale today", sent.getParts().get(0));
        // TOTALMESSAGE holds the batch size in the cache until the status screen clears it, as the
        // last assert shows.
        assertEquals(2, cache.getInt("TOTALMESSAGE", 0));

        results.findViewById(R.id.btnNext).performClick();
        // A second press while reports are still outstanding only shows the in-progress dialog.
        waitForDialog(string(R.string.SMSSendingInProgressKey));

        // Trace of the reports: two sent OKs and one delivery OK do not end the batch of 2. The
        // delivery CANCELED then makes 1 delivered plus 1 failed equal 2, and only then is the
        // status screen started from the application.
        report(sent.getSentIntents().get(0), Activity.RESULT_OK);
        report(sent.getSentIntents().get(0), Activity.RESULT_OK);
        report(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertNull(shadowOf(app()).getNextStartedActivity());
        report(sent.getDeliveryIntents().get(0), Activity.RESULT_CANCELED);
        Intent status = shadowOf(app()).getNextStartedActivity();
        assertEquals(BroadcastSMSStatusActivity.class.getName(), status.getComponent().getClassName());
        // The status screen is opened by hand from the captured intent and shows the totals 2
        // processed, 1 sent and 1 failed.
        open(BroadcastSMSStatusActivity.class, status);
        waitForDialog("Broadcast SMS Statitics\n Total Process Messages:2\n Send Messages:1\n Error Messages:1");
        assertEquals(0, cache.getInt("TOTALMESSAGE", -1));
    }

    /** The test message goes to the phone's own number; a failed report shows the test-failed text. */
    @Test
    public void testMessageToOwnNumber() {
        SMSActivity sms = open(SMSActivity.class, new Intent());
        // The label embeds the line number set in setUp.
        assertEquals("Send a test message to +6590009999", ((TextView) sms.findViewById(R.id.btnTest)).getText().toString());
        ((EditText) sms.findViewById(R.id.txtMessage)).setText("Test");
        sms.findViewById(R.id.btnTest).performClick();
        waitForDialog(string(R.string.TestMessageSendingKey));
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+6590009999", sent.getDestinationAddress());
        // A sent report with a radio error fails the test message straight away, so the status
        // screen starts without any delivery report.
        report(sent.getSentIntents().get(0), SmsManager.RESULT_ERROR_NO_SERVICE);
        open(BroadcastSMSStatusActivity.class, shadowOf(app()).getNextStartedActivity());
        waitForDialog(string(R.string.TestMessageFailedKey));
    }

    /**
     * Recipients split on ';', one count for each part sent; the batch ends when
     * delivered plus failed reach it, and a test send before it doesn't mark its reports.
     */
    @Test
    public void sendingCountsAndCompletionRule() {
        // This test send comes first, and its reports are never replayed. The status intent later
        // carries TestMessage false, so the batch that follows owns the counters.
        SMSManager.sendSMS("+6590009999", "Test", app(), true);
        // Three recipients split on ';' give a TOTALMESSAGE of 3; the shadow keeps the last of the
        // three sends.
        SMSManager.sendSMS("81112222;83334444;87776666", "Hi", app(), false);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("87776666", sent.getDestinationAddress());
        assertEquals(3, cache.getInt("TOTALMESSAGE", 0));
        // Trace: a delivery OK counts 1 delivered and a sent RADIO_OFF counts 1 failed. That
        // totals 2 of 3, so no status yet; a second delivery OK reaches 3 and starts the status
        // with totalProcess 2, totalError 1 and totalMessages 3.
        report(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        report(sent.getSentIntents().get(0), SmsManager.RESULT_ERROR_RADIO_OFF);
        assertNull(shadowOf(app()).getNextStartedActivity());
        report(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        Intent status = shadowOf(app()).getNextStartedActivity();
        assertEquals(2, status.getIntExtra("totalProcess", -1));
        assertEquals(1, status.getIntExtra("totalError", -1));
        assertEquals(3, status.getIntExtra("totalMessages", -1));
        assertFalse(status.getBooleanExtra("TestMessage", false));

        // 200 characters do not fit in one SMS, so each recipient's text goes as parts. Two
        // recipients give a TOTALMESSAGE of 4, which is two parts each.
        SMSManager.sendSMS("81112222;83334444", new String(new char[200]).replace('\0', 'a'), app(), false);
        assertEquals(4, cache.getInt("TOTALMESSAGE", 0));
        PendingIntent delivered = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDeliveryIntents().get(0);
        // One delivery intent is replayed every time, so only the count of reports decides
        // completion, not which part or recipient reported. Three reports leave the batch one
        // short of 4.
        for (int part = 0; part < 3; part++) {
            report(delivered, Activity.RESULT_OK);
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        report(delivered, Activity.RESULT_OK);
        assertEquals(4, shadowOf(app()).getNextStartedActivity().getIntExtra("totalProcess", -1));
    }

    /** A number is stored and synced, a duplicate shows its message, the list and the results mark them. */
    @Test
    public void smsExclusions() {
        ExclusionListActivity list = open(ExclusionListActivity.class, new Intent());
        // The list screen's next button starts the add screen. Its intent is kept and reused later
        // for a second add screen.
        list.findViewById(R.id.btnNext).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddExclusionActivity first = open(AddExclusionActivity.class, add);
        ((EditText) first.findViewById(R.id.txtContact)).setText("81112222");
        first.findViewById(R.id.btnNext).performClick();
        // The add screen only finishes after the save, so isFinishing marks the end of the store
        // and upload.
        waitFor(first::isFinishing);
        SMSExclusionAdapter adapter = new SMSExclusionAdapter();
        // The adapter takes its context through a public field, which must be set before any
        // query.
        adapter.context = app();
        // 81112222 as typed is stored locally as +6581112222 and marked Synced, while the
        // backend's list holds it without the prefix.
        assertEquals("Synced", adapter.getExclusion("+6581112222").getUploadStatus());
        assertTrue(backend.exclusions.get(userId).contains("81112222"));

        AddExclusionActivity again = open(AddExclusionActivity.class, add);
        ((EditText) again.findViewById(R.id.txtContact)).setText("+6581112222");
        again.findViewById(R.id.btnNext).performClick();
        // The same number typed with its prefix is caught as a duplicate.
        waitForDialog(string(R.string.ExclusionContactExistKey));

        ListView rows = open(ExclusionListActivity.class, new Intent()).findViewById(R.id.listview_type);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("+6581112222", text(rows, 0, R.id.lblTitle));

        search(backend, userId, "+6581112222");
        // These extras open the results in SMS-unblocked contact-select mode with a message, the
        // way the SMS screen opens them.
        Intent select = new Intent().putExtra("extraparamentity", Consts.TAB.SMS_Unblocked).putExtra("iscontactselect", true)
                .putExtra("message", "Hi");
        DNCResultsSherlockActivity results = open(DNCResultsSherlockActivity.class, select);
        ListView resultRows = (ListView) results.findViewById(R.id.listViewDNCResults);
        waitFor(() -> resultRows.getAdapter().getCount() == 1);
        // The excluded number shows up wrapped in brackets in its results row.
        assertEquals("(+6581112222)", text(resultRows, 0, R.id.lblMobile));
    }

    /** Exclusion store: create keeps one row a number, update sets the status, pending holds only "Created" rows. */
    @Test
    public void exclusionStoreRules() {
        SMSExclusionAdapter adapter = new SMSExclusionAdapter();
        adapter.context = app();
        // The ids are the contact plus the status, so both creates of +6581112222 share an id. Two
        // distinct contacts leave 2 rows after three creates.
        adapter.create(exclusion("+6581112222", "Created"));
        adapter.create(exclusion("+6581112222", "Created"));
        adapter.create(exclusion("+6583334444", "Created"));
        assertEquals(2, adapter.getAllExclusionList().size());
        // Once update sets +6581112222 to Synced, only +6583334444 is still pending.
        adapter.update(exclusion("+6581112222", "Synced"));
        List<SMSExclusion> pending = adapter.getPendingExclusionList();
        assertEquals(1, pending.size());
        assertEquals("+6583334444", pending.get(0).getContact());
        assertEquals("Synced", adapter.getExclusion("+6581112222").getUploadStatus());
    }

    private static SMSExclusion exclusion(String contact, String status) {
        SMSExclusion exclusion = new SMSExclusion();
        exclusion.setContact(contact);
        // Contact plus status, so calls with the same pair build equal ids.
        exclusion.setExclusionID(contact + status);
        exclusion.setUploadStatus(status);
        exclusion.setCreated(new Date());
        return exclusion;
    }

    private static void handToPushService(Intent intent) {
        // Builds the service around the intent, then runs onStartCommand once with flags 0 and
        // start id 1, as a delivery of that intent would.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The token the push service hands out is cached; a message notifies a signed-in user and refreshes lists. */
    @Test
    public void pushRegistrationAndMessages() {
        // Launching the splash starts the push registration service. That captured intent is
        // handed to the push service, and the wait lasts until the cached token equals its
        // registration_id extra; a missing extra makes the wait time out.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent registration = shadowOf(app()).getNextStartedService();
        handToPushService(registration);
        waitFor(() -> cache.getString("cacheDeviceToken", "").equals(registration.getStringExtra("registration_id")));

        RequestHistoryActivity history = open(RequestHistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.listViewRequestHistory);
        // Waits for the history screen's loading dialog to close before the backend data changes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        search(backend, userId, "81112222");
        // A RECEIVE action carrying a message extra is what the push service handles as an
        // incoming push message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your check is done");
        handToPushService(message);
        // The new request reaches the already open list because the push message makes it reload.
        waitFor(() -> list.getAdapter().getCount() == 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your check is done", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());

        // cancelAll makes the count start at zero, and without a cached user id the same message
        // must post no notification.
        notifications.cancelAll();
        cache.edit().remove("cachecurrentUserID").commit();
        handToPushService(message);
        waitFor(() -> true);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** An incoming SMS-DELIVER PDU from the sender, its body in the GSM 7-bit alphabet. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading + is dropped, leaving only digits.
        String digits = sender.substring(1);
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not bytes.
        out.write(digits.length());
        out.write(0x91);
        // Digits are packed two to a byte with each pair swapped, and an odd count is padded with
        // F. For example, 6581112222 gives 0x56, 0x18, 0x11, 0x22, 0x22.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0);
        out.write(0);
        byte[] time = {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x23};
        out.write(time, 0, time.length);
        // The body length counts characters, not the bytes that follow.
        out.write(body.length());
        // Each character's low 7 bits go in at the current bit offset, and whole bytes are written
        // as they fill. For "UN", U (0x55) takes bits 0 to 6 and N (0x4E) bits 7 to 13, giving
        // 0x55 and then 0x27 from the 6 bits left over.
        int bits = 0, buffer = 0;
        for (char c : body.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Bits left over from the last character are written as one final byte.
        if (bits > 0) {
            out.write(buffer & 0xFF);
        }
        return out.toByteArray();
    }

    private static void receiveSms(String sender, String body) {
        // The PDU goes inside a pdus array extra on the SMS_RECEIVED action, the form the
        // platform's incoming SMS broadcast takes. The single drain lets the receiver's work land.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(sender, body)});
        app().sendBroadcast(intent);
        waitFor(() -> true);
    }

    /** A body that is just the keyword stores the sender as a pending exclusion; other bodies store nothing. */
    @Test
    public void unsubscribeBySms() {
        // Trace: "un please" is more than the keyword, so it is skipped. "UN" matches the default
        // keyword whatever its case. Once the keyword is set to stop, "un" no longer matches and
        // "Stop" does, leaving two pending rows.
        receiveSms("+6581112222", "un please");
        receiveSms("+6583334444", "UN");
        cache.edit().putString(Consts.CACHE_UNSUB_KEYWORD, "stop").commit();
        receiveSms("+6587776666", "un");
        receiveSms("+6589990000", "Stop");
        SMSExclusionAdapter adapter = new SMSExclusionAdapter();
        adapter.context = app();
        List<SMSExclusion> pending = adapter.getPendingExclusionList();
        assertEquals(2, pending.size());
        assertNotNull(adapter.getExclusion("+6583334444"));
        assertNotNull(adapter.getExclusion("+6589990000"));
    }
}
