/*
 * Sends the device's exclusion list to the broadcast service as one JSON post. Set objHandler and
 * context before calling syncExlusion, because both are passed into a new
 * BroadcastWebManagerHandler that later parses the reply and calls back. The body carries the
 * sender id, a model-and-release device label, the current UTC time, and the contacts serialized
 * by Gson.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.os.Build;

import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.ExclusionEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class BroadcastWebManager {
	public BroadcastWebManagerCallBackHandler objHandler;
	public Context context;
		
	BroadcastWebManagerHandler mHandlerPost;
	RestService restService;		
	
	public void syncExlusion(ArrayList<ExclusionEntity> ExclusionList,String senderID){
		
	
		// A new handler and a new RestService are built on each call, so these fields hold only
		// the latest request.
		mHandlerPost =	new BroadcastWebManagerHandler(objHandler ,context, BroadcastWebManagerType.SyncExclusion);	
		String strPath = "https://api.service.example/broadcastsvc/syncExclusion";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			Gson gson = new Gson();
			String strContacts = gson.toJson(ExclusionList);
			// A model X1 on release 13 gives the label "X1-13".
			String deviceName = Build.MODEL + "-" + Build.VERSION.RELEASE; 
			String currDateTime = DateTimeHelper.getDateToJSON(DateTimeHelper.getCurrentUTCDatetime());
			
			JSONObject data =new JSONObject();						
			data.put("senderID", senderID);
			data.put("deviceIDAndName", deviceName);
			data.put("clientDateTime", currDateTime);
			// The placeholder goes in as a string because putting the Gson output directly would
			// store it as an escaped string, not as an array.
			data.put("exclusion", "[CONTACT1234$#]");
			
			// swap the quoted placeholder for the raw JSON array of contacts
			String strEntity = data.toString();
			strEntity = strEntity.replace("\"[CONTACT1234$#]\"", strContacts);
			Util.verboseLog("DNC web", strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage());
		}		
		
	}	
	
}
