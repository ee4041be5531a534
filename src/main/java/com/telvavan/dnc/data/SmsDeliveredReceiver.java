/*
 * Counts delivery reports for a batch of outgoing SMS in the static counters of ResultManager, and
 * opens BroadcastSMSStatusActivity once every message in the batch is accounted for. A message
 * whose intent carries the TestMessage flag skips the counters and opens the status screen with
 * only a success flag. After each counted report, checkSendingComplete reloads the expected batch
 * size from SharedPreferences and compares it with processed plus error. When they are equal, it
 * broadcasts a list refresh, shows the summary, calls ResultManager.reset() and writes 0 back to
 * the cached total.
 */
package com.telvavan.dnc.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.main.BroadcastSMSStatusActivity;

public class SmsDeliveredReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as false, so an intent without the flag is counted as part of the
		// batch.
		boolean isTestMessage = intent.getBooleanExtra("TestMessage", false);

		// Only RESULT_OK and RESULT_CANCELED are handled; any other result code changes no counter
		// and triggers no completion check.
		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			if (isTestMessage)
			{
				showTestCompleteDialog(context, true);
			}
			else
			{
				ResultManager.TotalProcessed++;
				checkSendingComplete(context);
			}
			break;
		case Activity.RESULT_CANCELED:
			if (isTestMessage)
			{
				showTestCompleteDialog(context, false);
			}
			else
			{
				ResultManager.TotalError++;
				checkSendingComplete(context);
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

	private void checkSendingComplete(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		// The cached total is read on every call and overwrites the in-memory value, so the
		// preference value is the one the comparison uses; a missing key gives 0.
		int cacheTotal = prefs.getInt(Consts.CACHE_TOTALMESSAGE, 0);

		if (ResultManager.TotalMessages != cacheTotal)
		{
			ResultManager.TotalMessages = cacheTotal;
		}

		Util.verboseLog("SMS Delivered", String.valueOf(ResultManager.TotalMessages) + "," + String.valueOf(ResultManager.TotalProcessed));
		// The match must be exact. For example, a total of 3 with 2 processed and 1 error gives 3
		// == 2 + 1 and the batch completes, while a sum that runs past the total never matches
		// again.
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

			// The counters are cleared only after their values have been copied into the activity
			// intent's extras.
			ResultManager.reset();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Consts.CACHE_TOTALMESSAGE, 0);
			editor.commit();
		}
	}
}
