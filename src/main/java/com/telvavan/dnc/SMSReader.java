/*
 * Listens for incoming SMS broadcasts and treats a message as an opt-out request when its whole
 * body matches the stored keyword. For a match, it saves the sender as a new exclusion through
 * SMSExclusionAdapter and reads back all pending exclusions. It then turns them into
 * ExclusionEntity records stamped with this device's number and a JSON date. Each PDU in the
 * broadcast is checked on its own, so a multi-part SMS is matched part by part.
 */
package com.telvavan.dnc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.entity.ExclusionEntity;
import com.telvavan.dnc.entity.SMSExclusion;

import java.util.ArrayList;
import java.util.Date;

public class SMSReader extends BroadcastReceiver
{
	
	/**
	 * Set at the start of each onReceive so that processUnsubcribe and insertExclusion can reach
	 * preferences and the database.
	 */
	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		 Bundle bundle = intent.getExtras();
		 this.context = context;
		 SmsMessage[] msgs = null;
		 
		 if (bundle != null)
		 {
             // The platform puts the raw SMS PDUs under the "pdus" extra; each becomes one
             // SmsMessage.
             Object[] pdus = (Object[]) bundle.get("pdus");
             msgs = new SmsMessage[pdus.length];
             for (int i = 0; i < msgs.length; i++) 
     		 {
            	 // do unsubcribe process
            	 msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            	 processUnsubcribe(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody().toString());
     		 }
		 }
	}	
	
	private void processUnsubcribe(String Sender, String Content)
	{
		SharedPreferences prefs = context.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		// The keyword comes from preferences under the "unsubscribe" key, and falls back to "un"
		// when none is stored.
		String resetKeyword = prefs.getString(Consts.CACHE_UNSUB_KEYWORD, "un");
		
		String checking = Content.toLowerCase();
		
		// Requiring equal length makes the substring below the whole body, so only an exact,
		// case-insensitive match counts: with keyword "un", "UN" matches but "unsubscribe" does
		// not.
		if (checking.length() == resetKeyword.length()) {
			// exclude by sender
			String sub = checking.substring(0, resetKeyword.length());
			
			if (sub.equalsIgnoreCase(resetKeyword)) {
				// get current list
				ArrayList<ExclusionEntity> input = new ArrayList<ExclusionEntity>();
				// Saves the sender first, so the list returned includes this new exclusion along
				// with any earlier pending ones.
				ArrayList<SMSExclusion> contacts = insertExclusion(Sender);
				String currentNumber = Util.currNumber(context);
				
				// build the upload list, at most 500 entries
				int i = 1;
				for (SMSExclusion uploadingContact : contacts) {
					ExclusionEntity contact = new ExclusionEntity();
					contact.setContact(uploadingContact.getContact());
					contact.setSource(currentNumber);
					// Dates are sent as "/Date(millis+0000)/" strings built by
					// DateTimeHelper.getDateToJSON.
					String strDate = DateTimeHelper.getDateToJSON(uploadingContact.getCreated());
					contact.setCreated(strDate);
					input.add(contact);
					
					i++;
					// i starts at 1 and is checked after each add, so the loop stops once 500
					// entries are in the list.
					if (i > 500) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Creates one pending row for the contact with a fresh GUID, status "Created" and the current
	 * time, then returns what the adapter lists as pending.
	 */
	private ArrayList<SMSExclusion> insertExclusion(String contact)
	{
		ArrayList<SMSExclusion> result;
		SMSExclusionAdapter adapter = new SMSExclusionAdapter();
		// The adapter needs the receiver's context set before create or any query is called.
		adapter.context = context;
		
		SMSExclusion input = new SMSExclusion();
		input.setContact(contact);
		input.setExclusionID(Util.genGuidString());
		input.setUploadStatus("Created");
		input.setCreated(new Date());
		adapter.create(input);
		
		result = adapter.getPendingExclusionList();
		return result;
	}
}
