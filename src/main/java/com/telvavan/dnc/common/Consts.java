/*
 * Shared constants: keys for intent extras, the SharedPreferences file and its keys, the refresh
 * broadcast action, and fixed IDs and URLs. Components coordinate by using the same strings, so
 * changing a value here changes what both the writer and the reader use.
 */
package com.telvavan.dnc.common;

import com.telvavan.dnc.BuildConfig;

public class Consts
{
	/**
	 * Follows the build's DEBUG flag, which is false in this build.
	 */
	public static final boolean ISDEBUG = BuildConfig.DEBUG;
	
	public static final String str_loading = "Loading...";
	public static final String AppID = "YOUR_APP_ID";
	public static final String NudgeChatID = "a2bd3fc5-123a-409d-b0ce-f9b10dff500a";
	public static final String ListDetMessageTemplate = "220d3cc5-39d5-409d-b0ce-f9b10dff5caa";
	
	public static final String AttributionURL = "http://www.website.example/Attribution-android.htm";
	public static final String TnCURL = "http://website.example/TOS.htm";
	
	public static final String COUNTRY_NAME = "countryName";
	public static final String COUNTRY_CODE = "countryCode";
	
	public static final int MESSAGE_TEMPLATE_CODE = 1001;	
	/**
	 * GCMIntentService.getSenderIds returns this copy; Mysetup has its own field with the same
	 * name.
	 */
	public final static String projectnumberid = "YOUR_GCM_SENDER_ID";		
	public final static long TIMEOUT = 50000;
	
	/**
	 * Enum order fixes each tab's ordinal, so reordering changes any value that relies on
	 * ordinal().
	 */
	public enum TAB { All, Blocked, Unblocked, SMS_Unblocked };
	
	public static final String intent_param_new_participant_chatid = "isNewParticipant";
	public static final String intent_param_profileid = "profileid";
	public static final String intent_param_chatid = "chatID";
	public static final String intent_param_isnewchat = "isNewChat";
	public static final String intent_param_iscontactselection = "iscontactselect";
	public static final String intent_param_isblocked = "isBlocked";
	// paypal
	public final static String EXTRA_PAYPAL_AMOUNT = "extraPaypalAmount";
	public final static String EXTRA_PAYPAL_DESC = "extraPaypalDesc";
	public static final String EXTRA_SENDERIMAGE = "extrasenderimage";
	public final static String EXTRA_ISDNC = "isDNC";
	
	public final static String EXTRA_PROFILE_ENTITY = "extraprofileentity";
	public final static String EXTRA_MESSAGE = "message";
	
	/**
	 * Name of the private preferences file used by GCMIntentService and SMSReader; every CACHE_
	 * key below is a key inside it.
	 */
	public final static String CACHE_HOLDER = "cacheContent";	
	public final static String CACHE_HAS_COMPLETED_SIGNUP = "cachecHasDoneSignUp";	
	/**
	 * GCMIntentService shows a notification only when this key holds a non-blank value.
	 */
	public final static String CACHE_CURRENT_USERID = "cachecurrentUserID";
	public final static String CACHE_CURRENT_USERNAME = "cachecurrentUserName";	
	public final static String CACHE_CURRENT_CONTACT = "cachecurrentContact";
	public final static String CACHE_CURRENT_EMAIL = "cachecurrentEmail";	
	/**
	 * GCMIntentService.onRegistered writes the GCM registration ID under this key.
	 */
	public final static String CACHE_DEVICE_TOKEN = "cacheDeviceToken";	
	public final static String CACHE_LASTCHATUPDATED = "cacheLastChatUpdated";	
	public final static String CACHE_FIRST_TIMER = "cachefirsttimer";
	
	public final static String CACHE_HASTOS = "AgreeTOS";
	public final static String CACHE_CountryCode = "countrycode";

	// cache for broadbased
	public final static String CACHE_TOTALMESSAGE = "TOTALMESSAGE";
	public final static String CACHE_TOTALPROCESS = "TOTALPROCESS";
	public final static String CACHE_TOTALSENT = "TOTALSENT";
	public final static String CACHE_TOTALERROR = "TOTALERROR";
	public final static String CACHE_FBID = "FBID";
	
	/**
	 * SMSReader reads its opt-out keyword from this key and uses "un" when the key is absent.
	 */
	public final static String CACHE_UNSUB_KEYWORD = "unsubscribe";
	
	/**
	 * Action of the broadcast GCMIntentService sends after each push so that lists can reload.
	 */
	public final static String BROADCAST_REFRESH_LIST = "broadcastRefreshList";
	public final static String EXTRA_PARAM_ENTITY = "extraparamentity";
}
