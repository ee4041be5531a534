/*
 * Turns a raw response string, delivered as a Message, into callbacks on a
 * DNCWebManagerCallBackHandler, choosing how to parse it by the DNCWebManagerType fixed at
 * construction. handleMessage first checks the text for server error phrases. It then parses the
 * string as JSON and, by request type, reads a list under Contacts or Requests, a skip count, or a
 * single live-check result, or simply reports success. Each contact object is copied into a
 * ParamEntity by responseMapping, which stores fields in the generic MyID and MyValue slots. A
 * parse or mapping failure ends in processDNCWebError's generic message.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through the no-argument Handler constructor, it runs handleMessage on the thread whose
 * Looper was current at construction, so the callbacks run on that thread as well.
 */
public class DNCWebManagerHandler extends Handler {
	/**
	 * Receives the parsed results and the error messages.
	 */
	private DNCWebManagerCallBackHandler objHandler;
	/**
	 * Picks which branch of handleMessage parses the response; it is fixed per instance, so each
	 * request needs its own handler.
	 */
	private DNCWebManagerType actionType;
	private Context localContext;

	public DNCWebManagerHandler(DNCWebManagerCallBackHandler currObjHandler,Context ctx, DNCWebManagerType type) {
		objHandler=currObjHandler;
		localContext=ctx;
		actionType=type;
	}
	@Override
	public void handleMessage(Message msg) {		
		
        // Expects msg.obj to hold the response body as a non-null String.
        String strResponse=(String)msg.obj;
        Util.verboseLog("Response User==== ", " - "+strResponse);
        String strMessage;
        // A case-insensitive "error" anywhere in the raw text leads to a check of StatusMsg; if
        // StatusMsg holds none of the three phrases below, control falls through to the per-type
        // parsing.
        if (strResponse.toLowerCase().contains("error")){
        	try {
        		JSONObject objJSON=new JSONObject(strResponse);
        		strMessage=objJSON.getString("StatusMsg");        		
        		// For example, StatusMsg "Membership Expired" lowercases to a match and goes
        		// straight to errorDidProcess with that exact text.
        		if (strMessage.toLowerCase().contains("error") || strMessage.toLowerCase().contains("no more credits") || strMessage.toLowerCase().contains("membership expired")){
        			objHandler.errorDidProcess(strMessage);
        			return;
        		}
			} catch (Exception e) {
				processDNCWebError();
			};        	
        }
        else if (strResponse.equalsIgnoreCase("gatewaytimeout")){
			Util.errorLog("504", "detected");			
		}
		else if (strResponse.equalsIgnoreCase("No Internet")){			
			Util.errorLog("DNCWeb Error", "No Internet");	
		}		
        try {
        	JSONObject objJSON=new JSONObject(strResponse);
        	if (actionType == DNCWebManagerType.GetDNC) {
        		// A missing or JSON-null Contacts key gives getDNC(null), while an empty array
        		// gives an empty list, so the caller can tell the two cases apart.
        		if (!objJSON.isNull("Contacts")) {
        			JSONArray contacts = objJSON.getJSONArray("Contacts");
        			ArrayList<ParamEntity> output = new ArrayList<ParamEntity>();
                    for (int i = 0; i < contacts.length(); i++) {
                    	JSONObject param = contacts.getJSONObject(i);
                        ParamEntity objContactEntity=new ParamEntity();
                        responseMapping(param, objContactEntity);
                        output.add(objContactEntity);
                    }
                    objHandler.getDNC(output);
                    return;
        		} else {
        			objHandler.getDNC(null);
        		}
                    
            } else if (actionType == DNCWebManagerType.SearchDNC) {
            	if (!objJSON.isNull("SkipContactCount")){
        			// SkipContactCount is read as text and then parsed; a non-numeric value throws
        			// NumberFormatException, which the outer catch turns into the generic error. A
        			// missing key is reported as zero.
        			int skipCount = Integer.parseInt(objJSON.getString("SkipContactCount"));
        			Util.verboseLog("Skip Count", ""+skipCount);
        			objHandler.searchDNC(skipCount);
        		}
        		else {
        			objHandler.searchDNC(0);
        		}
            } else if (actionType == DNCWebManagerType.GetRequestList) {
            	// Request rows use their own slot layout instead of responseMapping: RequestID
            	// goes to MyID, creation time to MyValue01, status to MyValue02 and description to
            	// MyValue03.
            	if (!objJSON.isNull("Requests")) {
	        		JSONArray contacts = objJSON.getJSONArray("Requests");
	        		ArrayList<ParamEntity> output = new ArrayList<ParamEntity>();
	                for (int i = 0; i < contacts.length(); i++) {
	                	JSONObject param = contacts.getJSONObject(i);
	                	ParamEntity objContactEntity=new ParamEntity();
	                	if (!param.isNull("RequestID")){
	                		objContactEntity.setMyID(param.getString("RequestID"));
	                	}
	                	if (!param.isNull("Created")){
	                		String rawDate=param.getString("Created");
	                		// Created is converted from the JSON date form by the SG time-zone
	                		// helper, then rewritten as yyyy-MM-dd HH:mm:ssZ text.
	                		objContactEntity.setMyValue01(DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.JsonDateSGTimeZoneToDate(rawDate), "yyyy-MM-dd HH:mm:ssZ"));
	                		Util.verboseLog("Web", "Created:"+objContactEntity.getMyValue01());
	                	}
	                	
	                	if (!param.isNull("ProcessingDescription")){
	                		objContactEntity.setMyValue03(param.getString("ProcessingDescription"));
	                	}
	                	if (!param.isNull("RequestStatus")){
	                		objContactEntity.setMyValue02(param.getString("RequestStatus"));
	                	}
	                	
	                	output.add(objContactEntity);
	                }
	                objHandler.getRequestList(output);
	                return;
            	} else {
            		objHandler.getRequestList(null);
            	}
            } else if (actionType == DNCWebManagerType.GetRequestListDet || actionType == DNCWebManagerType.SearchDNCContact) {
            	if (!objJSON.isNull("Contacts")) {
	        		JSONArray contacts = objJSON.getJSONArray("Contacts");
	        		ArrayList<ParamEntity> output = new ArrayList<ParamEntity>();
	                for (int i = 0; i < contacts.length(); i++) {
	                	JSONObject param = contacts.getJSONObject(i);
	                	ParamEntity objContactEntity=new ParamEntity();
	                	responseMapping(param, objContactEntity);
	                	output.add(objContactEntity);
	                }
	                objHandler.getRequestListDet(output);
	                return;
            	} else {
            		objHandler.getRequestListDet(null);
            	}
            } else if (actionType == DNCWebManagerType.LiveCheckDNC){
            	// The top-level StatusMsg and Type fill MyValue07 and MyValue08 first;
            	// responseMapping on Contact runs afterwards, so a ProcessingDescription or
            	// RequestID inside Contact overwrites them.
            	ParamEntity objContactEntity=new ParamEntity();
            	if (!objJSON.isNull("StatusMsg")){
            		objContactEntity.setMyValue07(objJSON.getString("StatusMsg"));
            	}
            	if (!objJSON.isNull("Type")){
            		objContactEntity.setMyValue08(objJSON.getString("Type"));
            	}
            	if (!objJSON.isNull("Contact")){
	            	JSONObject param = objJSON.getJSONObject("Contact");	               
	               	responseMapping(param, objContactEntity);	               	
            	}
               	// Called even when none of the three keys is present, in which case the entity is
               	// empty.
               	objHandler.checkLiveDNC(objContactEntity);
            } else if (actionType == DNCWebManagerType.CallLog){
            	// The body is not inspected; any response that parses as JSON counts as success.
            	objHandler.successDidProcess("Ok");
            }
        }
        catch (Exception ex){
        	// Reached by JSON errors, number parsing failures and date conversion failures from
        	// every branch.
        	Util.errorLog("DNCWebManagerHandler Error", ex.toString(),ex);
        	processDNCWebError();
        }
		
		
	  }
	
	/**
	 * Copies each known key of a contact object into the entity and skips keys that are absent or
	 * JSON null, so those slots keep their earlier values. Layout: ContactID goes to MyID;
	 * Contact, FaxStatus, CallStatus and SMSStatus go to MyValue01 through 04; Created goes to 05
	 * and expiry to 06; ProcessingDescription, RequestID and RequestStatus go to 07 through 09.
	 */
	private void responseMapping(JSONObject param, ParamEntity objContactEntity) throws JSONException{
		if (!param.isNull("ContactID")){
    		objContactEntity.setMyID(param.getString("ContactID"));
    	}
    	if (!param.isNull("Contact")){
    		objContactEntity.setMyValue01(param.getString("Contact"));
    	}
    	if (!param.isNull("FaxStatus")){
    		objContactEntity.setMyValue02(param.getString("FaxStatus"));
    	}
    	if (!param.isNull("CallStatus")){
    		objContactEntity.setMyValue03(param.getString("CallStatus"));
    	}
    	if (!param.isNull("SMSStatus")){
    		objContactEntity.setMyValue04(param.getString("SMSStatus"));
    	}	                	
    	if (!param.isNull("Created")){
    		String rawDate=param.getString("Created");
    		objContactEntity.setMyValue05(DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.JsonDateSGTimeZoneToDate(rawDate), "yyyy-MM-dd HH:mm:ssZ"));
    		Util.verboseLog("Web", "Created:"+objContactEntity.getMyValue05());
    	}
    	if (!param.isNull("ExpiryDate")){
    		String rawDate=param.getString("ExpiryDate");
    		objContactEntity.setMyValue06(DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.JsonDateSGTimeZoneToDate(rawDate), "yyyy-MM-dd HH:mm:ssZ"));
    		Util.verboseLog("Web", "Expiry Date:"+objContactEntity.getMyValue06());
    	}
    	// Expiry is applied after ExpiryDate and writes the same slot, so when both are present
    	// Expiry wins.
    	if (!param.isNull("Expiry")){
    		String rawDate=param.getString("Expiry");
    		objContactEntity.setMyValue06(DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.JsonDateSGTimeZoneToDate(rawDate), "yyyy-MM-dd HH:mm:ssZ"));
    		Util.verboseLog("Web", "Expiry:"+objContactEntity.getMyValue06());
    	}
    	if (!param.isNull("ProcessingDescription")){
    		objContactEntity.setMyValue07(param.getString("ProcessingDescription"));
    	}
    	if (!param.isNull("RequestID")){
    		objContactEntity.setMyValue08(param.getString("RequestID"));
    	}
    	if (!param.isNull("RequestStatus")){
    		objContactEntity.setMyValue09(param.getString("RequestStatus"));
    	}
	}
	
	// Every request type reports a generic failure back to the caller
	private void processDNCWebError(){
		// The server's own text is dropped; only this fixed message reaches errorDidProcess.
		objHandler.errorDidProcess("Error has occured. Please try again later");
	}
}
