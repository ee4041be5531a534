/*
 * Shows a one-button summary dialog for an SMS broadcast and closes when Ok is tapped. The
 * TestMessage extra chooses between a sent or failed note for a test send and a counts summary for
 * a real broadcast.
 */
package com.telvavan.dnc.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telvavan.dnc.R;

public class BroadcastSMSStatusActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int totalProcess=0,totalError=0,totalMessage=0;
		boolean isSuccessful=true, isTestMessage=false;
		
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Without extras, or with TestMessage false, the counts branch runs; missing counts
			// show as 0.
			isTestMessage = extras.getBoolean("TestMessage", false);
			if (isTestMessage == true) {
				isSuccessful = extras.getBoolean("isSuccessful", true);
			} else {
				totalProcess = extras.getInt("totalProcess", 0);
				totalError = extras.getInt("totalError", 0);
				totalMessage = extras.getInt("totalMessages", 0);
			}
		}
		
		String message ="";
		
		if (isTestMessage == true && isSuccessful == true) {
			message = this.getResources().getString(
					R.string.TestMessageSendKey);
		} else if (isTestMessage == true && isSuccessful == false) {
			message = this.getResources().getString(
					R.string.TestMessageFailedKey);
		} else {
			// The first line shows totalMessages, "Send Messages" shows totalProcess and "Error
			// Messages" shows totalError; for example 10, 8 and 2 give three lines with those
			// numbers.
			message = "Broadcast SMS Statitics" + "\n Total Process Messages:"
					+ totalMessage + "\n Send Messages:" + totalProcess
					+ "\n Error Messages:" + totalError;
		}	
			
		// Not cancelable, so Back or an outside tap cannot dismiss it; only Ok closes it, and that
		// finishes the activity.
		new AlertDialog.Builder(this)
	    .setTitle(R.string.app_name)
	    .setMessage(message)
	    .setCancelable(false)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	finish();
	        }
	     }).show();
		
		
	}
	
}
