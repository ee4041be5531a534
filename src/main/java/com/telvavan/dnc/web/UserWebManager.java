/*
 * Sends user-account requests to the user service. Each public method builds a JSON body from its
 * arguments, wraps it in a RestService with a JSON content type, and starts it. Responses go to a
 * fresh UserWebManagerHandler tagged with the matching UserWebManagerType, which passes results on
 * to objHandler. Callers must set context and objHandler before calling any method, because each
 * call reads them when it builds its handler. mHandlerPost and restService are replaced on every
 * call, so they always refer to the most recent request.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Mysetup;
import com.telvavan.dnc.common.Util;

import org.json.JSONObject;

public class UserWebManager {
	public Context context;
	public UserWebManagerCallBackHandler objHandler;
	public SharedPreferences prefs;	
	/**
	 * Reassigned on every call; an earlier request keeps the handler it was given when its
	 * RestService was built.
	 */
	UserWebManagerHandler mHandlerPost;
	RestService restService;
	
	/**
	 * Registers a new account. It sends the Version header, as Authenticate does, and fixes type
	 * to Google. A null argument makes JSONObject.put drop that key instead of sending a null
	 * value.
	 */
	public void InsertUser(String userName, String strContact, String strDeviceToken, String strEmail, String strPassword){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.InsertUser);						
		String strPath = "https://dnc-api.example/UserSvc/InsertUser";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");
		restService.addHeader("Version", Mysetup.APIVersion);

      try{
        JSONObject objJSON = new JSONObject();
        objJSON.put("contact", strContact);
        objJSON.put("userName", userName);
        objJSON.put("deviceToken", strDeviceToken);
        objJSON.put("email", strEmail);
        objJSON.put("password", strPassword);
        objJSON.put("type", "Google");

          String strEntity = objJSON.toString();
        // Only the path is logged, which keeps the password in the body out of the verbose log.
        Util.verboseLog("InsertUser", strPath);

        restService.setEntity(strEntity);

        restService.execute();
      }catch(Exception ex){
        ex.printStackTrace();
        Util.errorLog("Error", ex.getMessage(), ex);
      }
	}

  /**
   * Updates the account identified by strUserID, which is sent as userID. The parameter order
   * differs from InsertUser, with email first and contact third. No Version header is added here.
   */
  public void UpdateUser(String strEmail, String strDeviceToken, String strContact, String strFBID, String strPassword, String strUserID){
    mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.UpdateUser);
    String strPath = "https://dnc-api.example/UserSvc/UpdateUser";
    restService = new RestService(mHandlerPost,context, strPath, 2);
    restService.addHeader("Content-Type", "application/json");

    try{
      JSONObject objJSON = new JSONObject();
      objJSON.put("email", strEmail);
      objJSON.put("contact", strContact);
      objJSON.put("password", strPassword);
      objJSON.put("FBID", strFBID);
      objJSON.put("userID", strUserID);
      objJSON.put("deviceToken", strDeviceToken);
      objJSON.put("type", "Google");

        String strEntity = objJSON.toString();
      // The path alone is logged here as well, because the body carries the password.
      Util.verboseLog("UpdateUser", strPath);
      restService.setEntity(strEntity);

      restService.execute();
    }catch(Exception ex){
      ex.printStackTrace();
      Util.errorLog("Error", ex.getMessage(), ex);
    }

  }

	/**
	 * Fetches the account for senderID; unlike the calls that carry credentials, it logs the full
	 * body together with the path.
	 */
	public void getUser(String senderID){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.GetUser);		
		String strPath = "https://dnc-api.example/UserSvc/getUser";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("senderID", senderID);            
        	String strEntity = objJSON.toString();
            Util.verboseLog("GetUser", strPath + " "+strEntity);            
            restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
          Util.errorLog("Error", ex.getMessage(), ex);
        }
	}
	
	/**
	 * Same request shape as getUser, sent to a separate credits endpoint under the GetCredits
	 * type.
	 */
	public void getCredits(String senderID){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.GetCredits);		
		String strPath = "https://dnc-api.example/UserSvc/getCredits";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("senderID", senderID);            
        	String strEntity = objJSON.toString();
            Util.verboseLog("getCredits", strPath + " "+strEntity);            
            restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
            Util.errorLog("Error", ex.getMessage(), ex);
        }
	}
	
	/**
	 * Reports a finished purchase. All five arguments go into the body as given, under the keys
	 * senderID, type, proof, receipt and appID, and the whole body, receipt and proof included, is
	 * written to the verbose log.
	 */
	public void completePayment(String senderID, String type, String receipt, String appID, String proof){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.CompletePayment);
		
		String strPath = "https://dnc-api.example/UserSvc/completeAndroidPayment";
		
 		restService = new RestService(mHandlerPost,context, strPath, 2);
 		restService.addHeader("Content-Type", "application/json");

         try{
         	JSONObject objJSON = new JSONObject();
         	objJSON.put("senderID", senderID);
         	objJSON.put("type", type);
         	objJSON.put("proof", proof);
         	objJSON.put("receipt", receipt);
         	objJSON.put("appID", appID);
         	String strEntity = objJSON.toString();
             Util.verboseLog("complete payment", strPath + " "+strEntity);            
             restService.setEntity(strEntity);
 			restService.execute();
         }catch(Exception ex){
         	ex.printStackTrace();
           Util.errorLog("Error", ex.getMessage(), ex);
         }		
		
	}	

	/**
	 * Looks up a phone contact; the body's only field is contact.
	 */
	public void checkNumber(String contact){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.CheckNumber);		
		String strPath = "https://dnc-api.example/UserSvc/checkNumber";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("contact", contact);            
        	String strEntity = objJSON.toString();
        	Util.verboseLog("CheckNumber", strPath + " "+strEntity);            
        	restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
          Util.errorLog("Error", ex.getMessage(), ex);
        }
	}
	
	/**
	 * Starts password recovery keyed only by email; the answer comes back through objHandler like
	 * every other call here.
	 */
	public void RecoverPassword(String strEmail){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.RecoverPassword);		
		String strPath = "https://dnc-api.example/UserSvc/RecoverPassword";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("email", strEmail);
        	String strEntity = objJSON.toString();
        	Util.verboseLog("RecoverPassword", strPath + " "+ strEntity);            
        	restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
          Util.errorLog("Error", ex.getMessage(), ex);
        }
	}	
	
  /**
   * The user ID is sent under the senderID key, as in the other senderID-based calls; only the
   * path is logged because both passwords are in the body.
   */
  public void ChangePassword(String strOldPassword, String strNewPassword, String strUserID){
    mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.ChangePassword);
    String strPath = "https://dnc-api.example/UserSvc/changePassword";
    restService = new RestService(mHandlerPost,context, strPath, 2);
    restService.addHeader("Content-Type", "application/json");

      try{
        JSONObject objJSON = new JSONObject();
        objJSON.put("oldPassword", strOldPassword);
        objJSON.put("newPassword", strNewPassword);
        objJSON.put("senderID", strUserID);
        String strEntity = objJSON.toString();
          Util.verboseLog("ChangePassword", strPath);
          restService.setEntity(strEntity);
        restService.execute();
      }catch(Exception ex){
        ex.printStackTrace();
        Util.errorLog("Error", ex.getMessage(), ex);
      }
  }

	/**
	 * strContact is sent as senderID, and Consts.AppID is added under the AppID key.
	 */
	public void AddFeedback(String strContact, String strFeedback){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.AddFeedback);		
		String strPath = "https://dnc-api.example/UserSvc/AddFeedback";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("feedback", strFeedback);
        	objJSON.put("senderID", strContact);
        	objJSON.put("AppID", Consts.AppID);
        	String strEntity = objJSON.toString();
        	Util.verboseLog("AddFeedback", strPath + " "+strEntity);
        	restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
            Util.errorLog("Error", ex.getMessage(), ex);
        }
	}
	
	/**
	 * Sends updateTOS for senderID, with no other fields in the body.
	 */
	public void updateTOS(String senderID){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.UpdateTOS);		
		String strPath = "https://dnc-api.example/UserSvc/updateTOS";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("senderID", senderID);
        	String strEntity = objJSON.toString();
        	Util.verboseLog("update TOS", strPath + " "+strEntity);
        	restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
           Util.errorLog("Error", ex.getMessage(), ex);
        }
	}	

	/**
	 * Signs in with email and password. Like InsertUser, it adds the device token and the Version
	 * header, and type is fixed to Google.
	 */
	public void Authenticate(String strEmail, String strPassword, String strDeviceToken){
		mHandlerPost= new UserWebManagerHandler(objHandler,context, UserWebManagerType.Authenticate);						
		String strPath = "https://dnc-api.example/UserSvc/Authenticate";
		restService = new RestService(mHandlerPost,context, strPath, 2);
		restService.addHeader("Content-Type", "application/json");
		restService.addHeader("Version", Mysetup.APIVersion);

        try{
        	JSONObject objJSON = new JSONObject();
        	objJSON.put("email", strEmail);
        	objJSON.put("password", strPassword);
        	objJSON.put("deviceToken", strDeviceToken);
          objJSON.put("type", "Google");
        	String strEntity = objJSON.toString();
            Util.verboseLog("Authenticate", strPath);
        	restService.setEntity(strEntity);
			restService.execute();
        }catch(Exception ex){
        	ex.printStackTrace();
          Util.errorLog("Error", ex.getMessage(), ex);
        }
	}
	
	
}
