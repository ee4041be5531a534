/*
 * Turns one raw server response, delivered as a Message string, into a callback for the single
 * user request kind fixed at construction. handleMessage first splits on whether the text contains
 * "error". If it does not, it parses the text as JSON and branches on the action type. Several
 * branches store user fields in the shared preferences file before calling back, so the cache is
 * written before the caller hears of success. Parse failures and missing keys fall through to
 * processUserWebError, which sends one generic error message.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.ParamEntity;

import org.json.JSONObject;

public class UserWebManagerHandler extends Handler 
{
	private UserWebManagerCallBackHandler objHandler;
	private Context localContext;
	/**
	 * Fixed for the handler's lifetime; it decides both how a success body is read and whether an
	 * error is reported at all.
	 */
	private UserWebManagerType actionType;
	
	public UserWebManagerHandler(UserWebManagerCallBackHandler currObjHandler,Context ctx,UserWebManagerType type)
	{
		// The no-argument Handler constructor binds to the calling thread's Looper, so the handler
		// must be built on a thread that has one, such as the main thread.
		super();
		
		this.objHandler=currObjHandler;
		this.localContext=ctx;
		this.actionType=type;
	}
	
	@Override
    public void handleMessage(Message msg)
    {
		String strResponse=(String)msg.obj;
		Util.verboseLog("Response User==== ", " - " +strResponse);	
		
     	// The match ignores case, so any body containing "Error", "ERROR" and so on takes this
     	// path even if it is otherwise valid JSON.
     	if(strResponse.toLowerCase().contains("error"))
     	{
     		//there is possible error in server side
     		try
     		{
     			JSONObject objJSON= new JSONObject(strResponse);
     			
     			// getString throws when StatusMsg is absent, which lands in the catch and gives
     			// the generic error instead of the server's message.
     			String strMessage=objJSON.getString("StatusMsg");
     			
     			if(objJSON.isNull("StatusMsg") == false)
     			{
     				objHandler.errorDidProcess(strMessage);
     			}
     			else{
     				this.processUserWebError();
     				
     			}
     		}
     		catch(Exception ex)
     		{
     			this.processUserWebError();
     		}
     	}
     	else{
     		
     		//there is 504 error response from server
     		if(strResponse.equalsIgnoreCase("gatewaytimeout"))
     		{
     			Util.errorLog("504","detected");
     		}
     		else if(strResponse.equalsIgnoreCase("No Internet"))
     		{
     			Util.errorLog("UserWeb Error","No Internet");
     		}
     		
     		
     		try
     		{
     			
     			JSONObject objJSON= new JSONObject(strResponse);
     			
     			// For these types a body that parses as any JSON object counts as success; its
     			// contents are not inspected.
     			if((this.actionType == UserWebManagerType.ChangePassword || this.actionType == UserWebManagerType.RecoverPassword || this.actionType==UserWebManagerType.AddFeedback || this.actionType==UserWebManagerType.CompletePayment || this.actionType==UserWebManagerType.UpdateTOS || this.actionType==UserWebManagerType.CheckNumber))
     			{
     				objHandler.successDidProcess("OK");	
     			}
     			else if(this.actionType == UserWebManagerType.GetCredits)
     			{
     				if(objJSON.isNull("Credits") == false)
     				{
						String credits=objJSON.getString("Credits");
						
						objHandler.successDidProcess(""+credits);
     				}
     				else
     				{
     					objHandler.errorDidProcess("Error");
     				}
     			}
     			else if(this.actionType==UserWebManagerType.InsertUser)
     			{
     				String strUserID=null;
     				
     				if(objJSON.isNull("UserID") == false)
     				{
     					
     					strUserID=objJSON.getString("UserID");
     				}
     				
     					// True only for a non-null ID with non-blank content: a value of "  "
     					// trims to length 0 and is reported as an error.
     					if((strUserID== null || (strUserID.trim().length() <=0)) == false)
     					{

							//store it at cache content
     						SharedPreferences prefs = localContext.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
     						Editor editor = prefs.edit();
     							
     									     								
     						editor.putString(Consts.CACHE_CURRENT_USERID, strUserID);
     						editor.putString(Consts.CACHE_HASTOS, "1");
     						
     						
     						// commit writes synchronously, so a callback that reads the
     						// preferences sees the new user ID.
     						editor.commit();

         					objHandler.successDidProcess("OK");
     					}
     					else{
     						objHandler.errorDidProcess("Error");
     					}
     				
     				
     			}
     			else if(this.actionType==UserWebManagerType.UpdateUser)
     			{
     				if(objJSON.isNull("UserID") == false)
     				{
     					String strUserID=objJSON.getString("UserID");
     					
     					//store it at cache content
 						SharedPreferences prefs = localContext.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
 						Editor editor = prefs.edit();
 							
 									     								
 						editor.putString(Consts.CACHE_CURRENT_USERID, strUserID);
 						
 						
 						editor.commit();
     					
     					Util.verboseLog("UserID",objJSON.getString("UserID"));
     					
     				}
     				
     					// Success is reported even when UserID is null or absent, in which case
     					// nothing is cached.
     					objHandler.successDidProcess("Ok");
     					
     			}
     			else if(this.actionType==UserWebManagerType.GetUser)
     			{
     				if(objJSON.isNull("UserID") == false)
     				{
     					//retrieve the user profile from the response
     					
     					String strUserID=objJSON.getString("UserID");
     					
     					// Each of these keys is required; if one is missing, getString throws
     					// before anything is stored and the catch reports the generic error.
     					String strUserName=objJSON.getString("UserName");
     					String strUserContact=objJSON.getString("Contact");
     					String strEmail=objJSON.getString("Email");
     					String strCredit=objJSON.getString("Credits");
     					
     					String strAccountType=objJSON.getString("AccountType");
     					
     					SharedPreferences prefs = localContext.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
 						Editor editor = prefs.edit();
 							
 									     								
 						editor.putString(Consts.CACHE_CURRENT_USERID, strUserID);
						
 						editor.putString(Consts.CACHE_CURRENT_CONTACT, strUserContact);
 						editor.putString(Consts.CACHE_CURRENT_EMAIL, strEmail);
 						
 						
 						editor.commit();
 						
         				// Slot order: 01 name, 02 contact, 03 email, 04 account type, 05 credits,
         				// 06 membership, and 06 is set only when present.
         				ParamEntity objProfile=new ParamEntity();
         				objProfile.setMyValue01(strUserName);
         				objProfile.setMyValue02(strUserContact);
         				objProfile.setMyValue03(strEmail);
         				objProfile.setMyValue04(strAccountType);
         				objProfile.setMyValue05(strCredit);
         				if(objJSON.isNull("Membership") == false)
     					{
     					    objProfile.setMyValue06(objJSON.getString("Membership"));
     					}
         				
     					
     					Util.verboseLog("UserID",objJSON.getString("UserID"));
     					
     					// Profiles go through their own callback rather than successDidProcess.
     					objHandler.getUserProfile(objProfile);
     					
     				}
     				else{
     					objHandler.errorDidProcess("Error");
     				}
     				
     				
     			}
     			else if(this.actionType==UserWebManagerType.Authenticate)
     			{
     				if(objJSON.isNull("UserID") == false)
     				{
     					String strUserID=objJSON.getString("UserID");
     					String strUserName=objJSON.getString("UserName");
     					
     					String strCountryCode=objJSON.getString("CountryCode");
     					String strUserNumber=objJSON.getString("UserNumber");
     					
     					//store it at cache content
 						SharedPreferences prefs = localContext.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
 						Editor editor = prefs.edit();
 							
 									     								
 						editor.putString(Consts.CACHE_CURRENT_USERID, strUserID);
 						editor.putString(Consts.CACHE_CURRENT_USERNAME, strUserName);
 						
 						editor.putString(Consts.CACHE_HAS_COMPLETED_SIGNUP,"1");
 						editor.putString(Consts.CACHE_CountryCode,strCountryCode);
 						
 						editor.putString(Consts.CACHE_CURRENT_CONTACT, strUserNumber);
  						
 						editor.commit();
     					
     					Util.verboseLog("UserID",objJSON.getString("UserID"));
     					
     					
     				}
     				
     					// Status is read whether or not UserID was present, so a missing Status
     					// throws and yields an error even after the user fields were committed
     					// above.
     					String status = objJSON.getString("Status");
     					if(status.equalsIgnoreCase("NeedTNC"))
     					{
     						// "NeedTNC" is passed on in the server's own casing; every other
     						// status collapses to "Ok".
     						objHandler.successDidProcess(""+status);
     					}
     					else
     					{
     						objHandler.successDidProcess("Ok");
     					}
     					
     			}
     			
     			
     			
     		}
     		catch(Exception ex)
     		{
     			// Catches JSON errors and missing keys from every branch above, so one absent
     			// field fails the whole request.
     			Util.errorLog("UserWebManagerHandler Error", ex.toString(), ex);
     			
     			//unable to do conversion
     			this.processUserWebError();
     			
     		}
     		
     	}
     	
     	
    }
	
	private void processUserWebError()
	{
		// Lists all eleven current enum constants; a new constant not added here would get no
		// error callback, and neither would a null action type.
		if(this.actionType == UserWebManagerType.ChangePassword || this.actionType==UserWebManagerType.InsertUser || this.actionType == UserWebManagerType.RecoverPassword || this.actionType==UserWebManagerType.UpdateUser || this.actionType == UserWebManagerType.GetCredits || this.actionType==UserWebManagerType.GetUser || this.actionType==UserWebManagerType.AddFeedback || this.actionType==UserWebManagerType.Authenticate || this.actionType==UserWebManagerType.CompletePayment || this.actionType==UserWebManagerType.UpdateTOS || this.actionType==UserWebManagerType.CheckNumber )
		{
			objHandler.errorDidProcess("Error in UserWebManagerHandler has occured. Please try again later");
		}
	}
}
