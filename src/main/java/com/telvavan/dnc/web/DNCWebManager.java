/*
 * Builds and sends JSON requests to the DNC service, one method per endpoint: listing entries,
 * searching one contact, logging an action, listing requests and their details, batch searching,
 * and a live check. Each method follows the same order: create a DNCWebManagerHandler tagged with
 * the request type, create a RestService with that handler and the path, set the JSON content
 * type, build and log the body, then execute. Set objHandler and context before any call, because
 * each call copies them into the new handler. Replies come back through that handler to the
 * callback.
 */
package com.telvavan.dnc.web;

import android.content.Context;

import com.telvavan.dnc.common.Util;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class DNCWebManager {
	
	/**
	 * This callback receives the parsed replies. It is read when each request is built, so
	 * changing it later does not affect requests already sent.
	 */
	public DNCWebManagerCallBackHandler objHandler;
	public Context context;
		
	/**
	 * These fields are overwritten by each call and hold only the latest request's handler and
	 * service.
	 */
	DNCWebManagerHandler mHandlerPost;
	RestService restService;		
	
	/**
	 * All paging and filter values are sent as JSON strings, so pageSize goes out as "20" rather
	 * than 20.
	 */
	public void getDNC(String senderID, String pageSize, String startIndex, String testCount, String type, String status){
		
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.GetDNC);	
		String strPath = "https://api.service.example/DNCsvc/getDNC";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("senderID", senderID);
			objJSON.put("pageSize", pageSize);
			objJSON.put("startIndex", startIndex);
			objJSON.put("testCount", testCount);
			objJSON.put("type", type);
			objJSON.put("status", status);
			
			String strEntity = objJSON.toString();			
			Util.verboseLog("GetDNC",  strPath + " " + strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			// A failure in building or sending is only logged, and the callback is not told.
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage(), ex);
		}		
	}	
	
	/**
	 * Sends searchNumber with the same string paging fields as getDNC. The SearchDNCContact tag
	 * lets the handler tell this reply apart from others.
	 */
	public void searchDNCContact(String senderID, String searchNumber, String pageSize, String startIndex){
		
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.SearchDNCContact);
		String strPath = "https://api.service.example/DNCsvc/searchDNCContact";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("senderID", senderID);
			objJSON.put("pageSize", pageSize);
			objJSON.put("startIndex", startIndex);
			objJSON.put("searchNumber", searchNumber);
			
			String strEntity = objJSON.toString();			
			Util.verboseLog("SearchDNCContact",  strPath + " " + strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage(), ex);
		}		
	}			
			
	/**
	 * Records one action on a number from a device, sending the four values as given.
	 */
	public void actionLog(String senderID , String number, String device, String action){
			
		// This request is tagged with the CallLog type, and that tag is what the handler branches
		// on for its reply.
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.CallLog);	
		String strPath = "https://api.service.example/DNCsvc/ActionLog";
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("senderID", senderID);			
			objJSON.put("device", device);
			objJSON.put("number", number);
			objJSON.put("action", action);
			
			
			String strEntity = objJSON.toString();			
			Util.verboseLog("actionLog",  strPath + " " + strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage(),ex);
		}		
	}					
			
	/**
	 * Asks for the sender's request list, sending only senderID.
	 */
	public void GetRequestList(String senderID){
				
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.GetRequestList);	
		String strPath = "https://api.service.example/DNCsvc/getRequestList";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("senderID", senderID);
			
			String strEntity = objJSON.toString();			
			Util.verboseLog("DNC web", strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage());
		}		
	}		
	
	/**
	 * Fetches one page of entries for the single request chosen by requestID.
	 */
	public void GetRequestListDet(String senderID, String requestID, String pageSize, String startIndex){
				
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.GetRequestListDet);	
		String strPath = "https://api.service.example/DNCsvc/getRequestListDet";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("senderID", senderID);
			objJSON.put("requestID", requestID);
			objJSON.put("pageSize", pageSize);
			objJSON.put("startIndex", startIndex);
			
			String strEntity = objJSON.toString();			
			Util.verboseLog("DNC web", strEntity);
			restService.setEntity(strEntity);
			restService.execute();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage());
		}		
	}			
	
	/**
	 * Checks many numbers in one request. Gson turns the list into a JSON array of strings, such
	 * as ["111","222"], so contact is sent as an array rather than a quoted string.
	 */
	public void SearchDNC(ArrayList<String> contact, String senderID){
		
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.SearchDNC);	
		String strPath = "https://api.service.example/DNCsvc/SearchDNC";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();						
			objJSON.put("contact", "[CONTACT1234$#]");
			objJSON.put("senderID", senderID);
			// The platform field is fixed to "Android" and is sent only by this endpoint.
			objJSON.put("platform", "Android");
			
			
			Gson gson = new Gson();
			String strContacts = gson.toJson(contact);
			
			// swap the quoted placeholder for the raw JSON array of contacts
			String strEntity = objJSON.toString();
			strEntity = strEntity.replace("\"[CONTACT1234$#]\"", strContacts);
			Util.verboseLog("DNC web", strEntity);
			restService.setEntity(strEntity);
			restService.execute();
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage());
		}		
	}		
	
	/**
	 * Checks one number at once. Here contact goes in as a plain string, unlike the list sent by
	 * SearchDNC.
	 */
	public void LiveCheckDNC(String contact, String senderID, String type){
		
		mHandlerPost =	new DNCWebManagerHandler(objHandler ,context, DNCWebManagerType.LiveCheckDNC);	
		String strPath = "https://api.service.example/DNCsvc/LiveCheckDNC";
		
		
		restService = new RestService(mHandlerPost,context,strPath,2);
		restService.addHeader("Content-Type","application/json");
		try {
			JSONObject objJSON = new JSONObject();
			objJSON.put("contact", contact);
			objJSON.put("senderID", senderID);
			objJSON.put("type", type);
			
			
			String strEntity = objJSON.toString();
			Util.verboseLog("DNC web", strEntity);
			restService.setEntity(strEntity);
			restService.execute();
		} catch (Exception ex) {			
			ex.printStackTrace();
			Util.errorLog("Error", ex.getMessage());
		}		
	}			
}
