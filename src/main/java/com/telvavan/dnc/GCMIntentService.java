/*
 * Receives GCM push events for the app through GCMBaseIntentService's callbacks. Registration
 * stores the device token in the shared preferences file so other code can read it. Each incoming
 * message may post a status-bar notification that opens the request history screen. It then always
 * sends a local broadcast so any open list can refresh itself.
 */
package com.telvavan.dnc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.main.RequestHistoryActivity;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService 
{
	/**
	 * Set on each onMessage call to the context passed in; nothing else in this class reads it.
	 */
	Context context;
	@Override
    protected String[] getSenderIds(Context context) {
        // GCM asks for these sender IDs when registering, so this must be the same ID that the
        // server uses to send messages.
        return new String[]{Consts.projectnumberid};        
    }
	
	@Override
	protected void onError(Context errorContext, String errorId) {
		Util.errorLog("GCM Error", "" + errorId);
	}

	@Override
	protected void onMessage(Context mContext, Intent intent) {
		
		context = mContext;
		Util.verboseLog("GCM", "RECIEVED A MESSAGE ");

	    // Reads two string extras from the push payload; either can be null if the server leaves
	    // it out, and both then show as "null" in the log below.
	    String message = intent.getStringExtra("message");
	    String strReceiverID = intent.getStringExtra("param1");
	    
	    // Reads the same preferences file that onRegistered writes, so the logged-in user ID and
	    // the device token are in one place.
	    SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, MODE_PRIVATE);
	    String strUserID = prefs.getString(Consts.CACHE_CURRENT_USERID, "");
	    // Posts a notification only while a non-blank user ID is cached, so a logged-out device
	    // stays silent but still gets the refresh broadcast below.
	    if(strUserID.trim().length() > 0){
	    	// notify
	    	Util.verboseLog("GCM",  "Trigger notification");
	    	generateNotification(context, message);
	    }
	    
	    Util.verboseLog("GCM", message + "   " + strReceiverID);
        
	    // Sent after the notification step whether or not one was posted; receivers listening for
	    // BROADCAST_REFRESH_LIST reload their data.
	    try {
	    	Intent broadcastRefresh = new Intent();
	    	broadcastRefresh.setAction(Consts.BROADCAST_REFRESH_LIST);
	    	mContext.sendBroadcast(broadcastRefresh);
	    } 
	    catch (Exception e) {
	    	Util.errorLog("GCM", "Error "+e.getLocalizedMessage());
	    }
	}

	@SuppressWarnings("deprecation")
    private void generateNotification(Context context, String message) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the old Notification constructor and setLatestEventInfo, which is why the method
        // suppresses deprecation warnings.
        Notification notification = new Notification(R.drawable.app_icon_searchdnc,
        		message, when);
        String title = context.getString(R.string.app_name);

        
        // CLEAR_TOP with SINGLE_TOP brings an existing RequestHistoryActivity forward and delivers
        // the intent to it, instead of stacking a second copy.
        Intent notificationIntent = new Intent(context, RequestHistoryActivity.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags means later messages get the same PendingIntent back, since
        // the target intent is the same each time.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Vibrate if vibrate is enabled
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed ID 0 makes each new message replace the previous notification rather than add
        // another one.
        notificationManager.notify(0, notification);

    }

	@Override
	protected void onRegistered(Context registeredContext, String registrationId) {		
		Util.verboseLog("info im back", registrationId);
		
		// Stores the token under CACHE_DEVICE_TOKEN; commit writes synchronously, so the token is
		// saved before this callback returns.
		SharedPreferences tokenPref = this.getSharedPreferences(Consts.CACHE_HOLDER, MODE_PRIVATE);
	    SharedPreferences.Editor editor = tokenPref.edit();
	    editor.putString(Consts.CACHE_DEVICE_TOKEN, registrationId);
	    editor.commit();
	}

	@Override
	protected void onUnregistered(Context unregisteredContext, String registrationId) {
	}

}
