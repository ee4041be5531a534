package com.telvavan.dnc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.google.android.gcm.GCMRegistrar;

/**
 * Splash screen: registers for push messages, waits briefly, checks the version, then picks the
 * first screen from the cached user state.
 */
public class SplashScreen extends Activity implements OnAsyncTaskCompletedListener{
	private static final int SPLASH_DURATION = 1500; // 1.5 seconds
	private boolean mIsBackButtonPressed;
	private TextView lblCountry;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        lblCountry = (TextView) findViewById(R.id.lblCountry);
        FontUtil.getInstance(getAssets()).setCustomFont(lblCountry);
        //Register for push notification
        pushRegistration();
        
        //Delay 1.5 seconds
        Handler handler = new Handler();
    	// run a thread after the delay to check the version
        handler.postDelayed(new Runnable() {
    		public void run() { 
    			// The delayed task is never removed, so it still fires after Back. This flag makes
    			// it finish instead of starting the version check.
    			if (!mIsBackButtonPressed) {
    				
    				//Check version before go to app
    				VersionChecker objVersionChecker = new VersionChecker(SplashScreen.this,SplashScreen.this);
    				objVersionChecker.execute();
    			} else {
    				// kill this activity
    				finish();
    			}
    		}
    		
    	}, SPLASH_DURATION);
	}
		
	
	/*
     *  Register for google cloud messaging
     */
    private void pushRegistration() {
    	GCMRegistrar.checkDevice(this);
    	
    	// Make sure the manifest was properly set
    	
    	GCMRegistrar.checkManifest(this);
    	
    	//Obtain Device Token
    	
    	String regId = GCMRegistrar.getRegistrationId(this);
    	if (GCMRegistrar.isRegistered(this)){
    		String currentId = regId;
    		  Util.verboseLog("infoid", currentId);
    	}
    	
    	
    	// An empty ID means not yet registered. Registration finishes later, so only an ID that
    	// already exists is cached here.
    	if (regId.equals("")) {
    	  // Automatically registers application on startup.
    		
    	  GCMRegistrar.register(this, Consts.projectnumberid);
    	} else {
    	
    	  
    	  Util.verboseLog("info", "Already registered " + regId);
    	  //If registered then save to shared preferences
    	  SharedPreferences cachedContent = getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
    	    SharedPreferences.Editor editor = cachedContent.edit();
    	    //cacheDeviceToken
    	    editor.putString(Consts.CACHE_DEVICE_TOKEN, regId);
    	    editor.commit();
    	    
    	}
    	    		
    }
	
	
	/**
	 * Handles the back button.
	 */
	@Override
	public void onBackPressed() {
		// The flag must be set before super, because super closes the activity before the delayed
		// task runs.
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}
	
	@Override
	public void TaskCompleted(boolean status) {
		// On a false status the splash screen stays open.
		if(status){
			//Change screen to search 
			SharedPreferences cachedContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			String currentUserID = cachedContent.getString(Consts.CACHE_CURRENT_USERID, "");
			Intent intent;
			// With no cached user ID, go to Landing. With one, AgreeTOS must be exactly "1" to
			// skip the terms screen.
			if(currentUserID!= null && currentUserID.trim().length() > 0){
				//if user accepted the term of service than go to search screen
				String blnAgreeTOS =  cachedContent.getString(Consts.CACHE_HASTOS, "");
				if(blnAgreeTOS.equalsIgnoreCase("1")){
					intent = new Intent(SplashScreen.this, SearchActivity.class);
				}else{
					intent = new Intent(SplashScreen.this, TOSActivity.class);
				}
				
						
			}else
			{
				intent = new Intent(SplashScreen.this, LandingActivity.class);
			}
			
			startActivity(intent);
			//end Change screen
			finish();
			
		}
		
	}


	
}
