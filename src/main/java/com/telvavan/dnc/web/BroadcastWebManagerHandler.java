/*
 * Turns the broadcast service's raw text reply, delivered in msg.obj, into callback calls. A reply
 * that contains "error" anywhere, in any letter case, is read as an error and its StatusMsg is
 * passed on. Any other reply is parsed as JSON, and for a sync request its contacts array is
 * mapped into SMSExclusion objects. A parse failure on either path ends in one generic error
 * message, sent only when the handler was made for SyncExclusion.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.SMSExclusion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastWebManagerHandler extends Handler {
	private Context localContext;
	private BroadcastWebManagerCallBackHandler objHandler;
	private BroadcastWebManagerType actionType;
	
	public BroadcastWebManagerHandler(	BroadcastWebManagerCallBackHandler currObjHandler, Context ctx,BroadcastWebManagerType type) {
		objHandler = currObjHandler;
		localContext = ctx;
		actionType = type;
	}

	@Override
	public void handleMessage(Message msg) {		
		String strResponse = (String) msg.obj;
		
		Util.verboseLog("Response User==== ", " - "+ strResponse);
		
		// This is a substring test on the whole reply text, so any reply containing "error" comes
		// here, even inside a field value.
		if (strResponse.toLowerCase().contains("error")) 
		{
			try {
				JSONObject objJSON = new JSONObject(strResponse);										
				// getString throws when StatusMsg is missing, which lands in the catch and sends
				// the generic message instead.
				String strMessage = objJSON.getString("StatusMsg");
				if(objJSON.isNull("StatusMsg")==false){
					objHandler.errorDidProcess(strMessage);
				}else {
					processDNCWebError();
				}
				
			} catch (Exception ex) {
				processDNCWebError();
			}
		}
		else{
			// These two marker replies are only logged here. They then fail JSON parsing and reach
			// the catch below, so the caller gets the generic error.
			if (strResponse.equalsIgnoreCase("gatewaytimeout")) {
				Util.errorLog("504", "detected");
			} else if (strResponse.equalsIgnoreCase("No Internet")) {
				Util.errorLog("DNCWeb Error", "No Internet");				
			}
			try {
				JSONObject objJSON = new JSONObject(strResponse);	
				if(actionType == BroadcastWebManagerType.SyncExclusion){
					// A missing or null contacts key produces syncExclusion(null) rather than an
					// empty list.
					if(objJSON.isNull("contacts")==false){
						JSONArray contacts = objJSON.getJSONArray("contacts");
						ArrayList<SMSExclusion> output = new ArrayList<SMSExclusion>();
						
						for (int i = 0; i < contacts.length(); i++){
							JSONObject param = contacts.getJSONObject(i);	
							SMSExclusion objContactEntity = new SMSExclusion();
							responseMapping(param, objContactEntity);
							output.add(objContactEntity);
						}
						objHandler.syncExclusion(output);
					}
					else{
						objHandler.syncExclusion(null);
					}				
				}								
			} catch (Exception ex) {
				Util.errorLog("BroadcastWebManagerHandler Error", ex.toString(), ex);
				processDNCWebError();
			}
		}			
	}
	
	/**
	 * A processStatus of "Skip" or "Done", in any letter case, marks the contact Synced, and
	 * anything else, such as "Failed", marks it Error. A missing key throws to the catch in
	 * handleMessage.
	 */
	private void responseMapping(JSONObject param,SMSExclusion objSMSExclusionEntity) throws JSONException{
		
			
		if(param.getString("contact") !=null){
			objSMSExclusionEntity.setContact(param.getString("contact"));	
		}	
		
		if(param.getString("processStatus").equalsIgnoreCase("Skip")){
			objSMSExclusionEntity.setUploadStatus("Synced");
		}
		else if(param.getString("processStatus").equalsIgnoreCase("Done")){
			objSMSExclusionEntity.setUploadStatus("Synced");
		}			
		else{
			objSMSExclusionEntity.setUploadStatus("Error");
		}		
		
	}
	
	/**
	 * Sends a fixed user-facing message, but only when this handler was built for SyncExclusion.
	 */
	private void processDNCWebError(){
		if(actionType==BroadcastWebManagerType.SyncExclusion){			
			objHandler.errorDidProcess("Error has occured. Please try again later");	
		}		
	}
	
	

}
