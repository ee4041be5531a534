/*
 * Counts send results for a batch of outgoing SMS and shares the static ResultManager counters
 * with the delivery receiver. A successful send adds to TotalSent, and each of the four handled
 * failure codes adds to TotalError. Any failure also runs the same completion check the delivery
 * receiver uses and then broadcasts a list refresh. For a test message, a failure opens
 * BroadcastSMSStatusActivity with isSuccessful false, and a successful send does nothing here.
 */
package com.telvavan.dnc.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.main.BroadcastSMSStatusActivity;

public class SmsSentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent intentDialog = null;

		// The flag defaults to false, so intents without the extra are treated as batch messages.
		boolean isTestMessage = intent.getBooleanExtra("TestMessage", false);

		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			// A successful test send shows nothing, and TotalSent is left unchanged.
			if (!isTestMessage)
			{
				// TotalSent is not part of the completion sum in checkSendingComplete, so a
				// successful send alone can never complete the batch.
				ResultManager.TotalSent++;
				checkSendingComplete(context);
			}
			break;

		// The four failure cases (generic failure, no service, null PDU, radio off) all run the
		// same steps. Any other result code is ignored.
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

			if (isTestMessage)
			{
				intentDialog = new Intent(context, BroadcastSMSStatusActivity.class);
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.putExtra("TestMessage", true);
				intentDialog.putExtra("isSuccessful", false);
				context.startActivity(intentDialog);
			}
			else
			{
				ResultManager.TotalError++;
				checkSendingComplete(context);

				// This runs after the completion check, so on the report that completes a batch
				// the refresh action is broadcast twice: once from checkSendingComplete and once
				// here.
				errorCaseProcessing(context);
			}

			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			if (isTestMessage)
			{
				intentDialog = new Intent(context, BroadcastSMSStatusActivity.class);
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.putExtra("TestMessage", true);
				intentDialog.putExtra("isSuccessful", false);
				context.startActivity(intentDialog);
			}
			else
			{
				ResultManager.TotalError++;
				checkSendingComplete(context);

				errorCaseProcessing(context);
			}

			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			if (isTestMessage)
			{
				intentDialog = new Intent(context, BroadcastSMSStatusActivity.class);
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.putExtra("TestMessage", true);
				intentDialog.putExtra("isSuccessful", false);
				context.startActivity(intentDialog);
			}
			else
			{
				ResultManager.TotalError++;
				checkSendingComplete(context);

				errorCaseProcessing(context);
			}

			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			if (isTestMessage)
			{
				intentDialog = new Intent(context, BroadcastSMSStatusActivity.class);
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.putExtra("TestMessage", true);
				intentDialog.putExtra("isSuccessful", false);
				context.startActivity(intentDialog);
			}
			else
			{
				ResultManager.TotalError++;
				checkSendingComplete(context);

				errorCaseProcessing(context);
			}
			break;
		}
	}

	private void showTestCompleteDialog(Context context, boolean isSuccessful)
	{
		Intent i = new Intent(context, BroadcastSMSStatusActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("TestMessage", true);
		i.putExtra("isSuccessful", isSuccessful);

		context.startActivity(i);
	}

	/**
	 * The result is based on TotalProcessed and TotalError only. Both this receiver and
	 * SmsDeliveredReceiver add to TotalError, and TotalProcessed is changed only by the delivery
	 * receiver.
	 */
	private void checkSendingComplete(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		// The expected total comes from preferences, defaults to 0, and replaces the in-memory
		// value before the comparison.
		int cacheTotal = prefs.getInt(Consts.CACHE_TOTALMESSAGE, 0);

		if (ResultManager.TotalMessages != cacheTotal)
		{
			ResultManager.TotalMessages = cacheTotal;
		}

		Util.verboseLog("SMS Delivered", String.valueOf(ResultManager.TotalMessages) + "," + String.valueOf(ResultManager.TotalProcessed));
		// Example: a total of 4 with 3 processed and 1 send error gives 4 == 3 + 1, so the summary
		// is shown.
		if (ResultManager.TotalMessages == (ResultManager.TotalProcessed + ResultManager.TotalError))
		{
			Util.verboseLog("trigger WS", "completed");

			Intent broadcastRefresh = new Intent();
			broadcastRefresh.setAction(Consts.BROADCAST_REFRESH_LIST);
			context.sendBroadcast(broadcastRefresh);

			Intent i = new Intent(context, BroadcastSMSStatusActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("totalProcess", ResultManager.TotalProcessed);
			i.putExtra("totalError", ResultManager.TotalError);
			i.putExtra("totalMessages", ResultManager.TotalMessages);
			context.startActivity(i);
			// Reset comes after the counts have been copied into the intent extras, and the cached
			// total is then zeroed so the next batch starts from an empty state.
			ResultManager.reset();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Consts.CACHE_TOTALMESSAGE, 0);
			editor.commit();
		}
	}

	/**
	 * Broadcasts the same refresh action that the completion path sends, so listeners update after
	 * each failed send.
	 */
	private void errorCaseProcessing(Context context)
	{
		Intent broadcastRefresh = new Intent();
		broadcastRefresh.setAction(Consts.BROADCAST_REFRESH_LIST);
		context.sendBroadcast(broadcastRefresh);
	}
}
