/*
 * Sends one text to every number in a ';'-separated list as a multipart SMS, with broadcast
 * PendingIntents for SmsSentReceiver and SmsDeliveredReceiver attached to each part. While sending
 * it counts the parts in ResultManager.TotalMessages. For a non-test send it then stores that
 * total in shared preferences under Consts.CACHE_TOTALMESSAGE and zeroes the counters. The stored
 * total is set to 0 before any sending, so a test send leaves it at 0. byteToHex and toHexChar are
 * standalone helpers that format a byte as two lowercase hex digits.
 */
package com.telvavan.dnc.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Sends a text to one or more numbers and records how many message parts were sent.
 */
public class SMSManager {

    public static void sendSMS(String phoneNumber, String message, Context context, boolean isTest)
    {
        PendingIntent sentPI;
        PendingIntent deliveredPI;
        Intent sentIntent = new Intent(context, SmsSentReceiver.class);
        Intent deliverdIntent = new Intent(context, SmsDeliveredReceiver.class);

        // Test sends put a TestMessage flag on both report intents, so every sent and delivery
        // broadcast from this call carries it.
        if(isTest){
            sentIntent.putExtra("TestMessage", true);
            deliverdIntent.putExtra("TestMessage", true);
        }

        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliverdPendingIntents  = new ArrayList<PendingIntent>();

        // With flags 0, getBroadcast returns any existing PendingIntent for an equal intent and
        // request code. Extras are ignored when comparing, so test and batch sends use their own
        // request codes to keep their own TestMessage extra.
        sentPI = PendingIntent.getBroadcast(context, isTest ? 1 : 0,
                sentIntent, 0);

        deliveredPI = PendingIntent.getBroadcast(context, isTest ? 1 : 0,
                deliverdIntent, 0);

        BroadcastReceiver sendBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                switch (getResultCode())
                {
                case Activity.RESULT_OK:
                    Util.warningLog("send SMS", "ok");
                    break;
                case android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Util.warningLog("send SMS", "Generic failure");
                    break;
                case android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE:
                    Util.warningLog("send SMS", "No service");
                    break;
                case android.telephony.SmsManager.RESULT_ERROR_NULL_PDU:
                    Util.warningLog("send SMS", "Null PDU");
                    break;
                case android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF:
                    Util.warningLog("send SMS", "Radio Off");
                    break;
                }
            }
        };

        BroadcastReceiver deliveryBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                switch (getResultCode())
                {
                case Activity.RESULT_OK:
                    Util.verboseLog("check SMS delivery", "delivered");
                    break;

                case Activity.RESULT_CANCELED:
                    Util.verboseLog("check SMS delivery", "NOT delivered");
                    break;
                }
            }
};

        SmsManager sms = SmsManager.getDefault();

        try {
            byte[] utf8Bytes = message.getBytes("UTF-8");
            StringBuffer hexString = new StringBuffer();
            for (byte b : utf8Bytes) {
                String hex = Integer.toHexString(b);
                hexString.append(hex);
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        // divideMessage splits the text at the single-SMS length limit, so parts.size() is the
        // number of messages each recipient gets.
        ArrayList<String> parts = sms.divideMessage(message);
        // E.g. '111;222' gives two numbers; a trailing ';' adds no empty entry because split drops
        // trailing empty strings.
        String[] mobileNo = phoneNumber.split(";");

        SharedPreferences prefs = context.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the stored total is 0 before the first part is sent.
        editor.putInt(Consts.CACHE_TOTALMESSAGE, 0);
        editor.commit();

        // Starting from zero makes TotalMessages count only this call, e.g. 3 numbers and a 2-part
        // message give 6.
        ResultManager.reset();
        for(int k = 0; k < mobileNo.length; k++) {
            String sNumber = mobileNo[k];
            Util.verboseLog("sending", "" + sNumber);
            // Counts message parts, as each part gets its own sent and delivery report.
            ResultManager.TotalMessages += parts.size();

            ArrayList<String> mSMSMessage = sms.divideMessage(message);
            // Each part index gets the same sent and delivery PendingIntent, so every part reports
            // through the same two receivers.
            for (int i = 0; i < mSMSMessage.size(); i++) {
                sentPendingIntents.add(i, sentPI);
                deliverdPendingIntents.add(i, deliveredPI);
            }

            // parts holds the same split as mSMSMessage, so the part count matches the number of
            // intents set up above.
            sms.sendMultipartTextMessage(sNumber, null, parts, sentPendingIntents, deliverdPendingIntents);
        }

        // Only a non-test send stores the counted total; both branches zero the counters
        // afterwards.
        if(isTest == false) {
            SharedPreferences.Editor updateTotal = prefs.edit();
            updateTotal.putInt(Consts.CACHE_TOTALMESSAGE, ResultManager.TotalMessages);
            updateTotal.commit();
            ResultManager.reset();
        }
        else
            ResultManager.reset();
        Util.verboseLog("sending", "" + ResultManager.TotalMessages);

        if(sentPendingIntents != null){
            Util.verboseLog("not null", "pending");
            for(PendingIntent pendingIntent : sentPendingIntents){

            }
        }
    }

    private static boolean isUnicode(String message){
        try {
            byte[] utf8Bytes = message.getBytes("UTF-8");
            StringBuffer hexString = new StringBuffer();
            for (byte b : utf8Bytes) {
                String hex = Integer.toHexString(b);

                // negative bytes (non-ASCII) render with a leading "ffffff"
                if(hex.contains("ff"))
                    return  true;
                hexString.append(hex);
            }

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return false;
    }

    public static String byteToHex(byte data){
        // The byte is widened to a sign-extended int, so the masks with 0x0F keep only each
        // nibble: 0xA7 (-89) becomes 0xFFFFFFA7, the high nibble gives 10, which is 'a', and the
        // low one gives 7, so the result is "a7".
        StringBuffer buf = new StringBuffer();
        buf.append(toHexChar((data >>> 4) & 0x0F));
        buf.append(toHexChar(data & 0x0F));
        return buf.toString();
    }

    public static char toHexChar(int i) {
        // 0 to 9 map to digits and 10 to 15 to 'a' to 'f'; other values give characters outside
        // that range, so callers pass masked nibbles.
        if ((0 <= i) && (i <= 9))
            return (char)('0' + i);
        else
            return (char)('a' + (i-10));
    }
}
