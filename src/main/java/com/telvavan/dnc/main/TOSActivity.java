/*
 * Shows the terms-of-service acceptance screen. A tap on the checkbox image flips isTnCChecked and
 * its icon, and a tap on the terms area opens TOSContentActivity. Next refuses to continue until
 * the box is checked, then webTNCUpdate sends the cached user id to UserWebManager.updateTOS with
 * a loading indicator. On success the acceptance flag is cached and SearchActivity opens; on
 * failure a general error alert is shown.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.web.UserWebManager;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;

import java.util.regex.Pattern;

public class TOSActivity extends BaseActivity {
	Context context;
	Button btnNext;
	/**
	 * Holds the checkbox state for this screen only; it starts unchecked on each onCreate and is
	 * not saved.
	 */
	boolean isTnCChecked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_tos);
	    ApplicationTopBar topBar = (ApplicationTopBar)findViewById(R.id.top_bar_application);
	    topBar.setTitle("");
	    topBar.setRightButtonTitle(getResources().getString(R.string.NextKey));

	    // Both buttons are looked up inside the top bar, not in the activity layout.
	    btnNext = (Button)topBar.findViewById(R.id.btnNext);	
		Button btnBack = (Button)topBar.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				//Return to landing screen
				Intent intent = new Intent(TOSActivity.this, LandingActivity.class);
				// This activity is not finished, so it stays on the back stack below the landing
				// screen.
				startActivity(intent);
				
			}
		});
		
	    initControls();
	}
	private void initControls() {
		TextView lblTnC = (TextView) findViewById(R.id.lblTnC);
		lblTnC.setClickable(false);
		// Matches the exact phrase, case-sensitive, so the string resource must contain it
		// verbatim for the link styling to appear.
		Pattern pattern = Pattern.compile("Terms of Service");
		Linkify.addLinks(lblTnC, pattern, "https://");
		// The phrase only looks like a link: a tap goes on to TncView, which opens the terms.
		lblTnC.setMovementMethod(null);
		View TncView = findViewById(R.id.TncView);
		TncView.setOnClickListener(new View.OnClickListener() { 					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TOSActivity.this, TOSContentActivity.class);
				TOSActivity.this.startActivity(intent);
			}
		});
		//Setup next button action
		btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isTnCChecked == false){
					 UIUtil objUIUtil = new UIUtil();
			    	 objUIUtil.alertMessage(getResources().getString(R.string.TOSRequiredKey), TOSActivity.this);
				}else{
					//Update user info
					webTNCUpdate();
				}
				
			}
		});
		final ImageView chkTnC = (ImageView) findViewById(R.id.checkbox_terms);
		chkTnC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, and the icon is set to match the new state.
				isTnCChecked = !isTnCChecked;
				if(isTnCChecked){
					chkTnC.setImageResource(R.drawable.checkbox_checked);
				}else{
					chkTnC.setImageResource(R.drawable.checkbox_normal);
				}
				
			}
		});
		FontUtil.getInstance(getAssets()).setCustomFont(lblTnC);
	}
	/*
	 * Update TOS
	 */
	private void webTNCUpdate() {
		UserWebManager manager = new UserWebManager();
		// Its callbacks close over this activity, so they run hideLoading and start the next
		// screen here.
		manager.context = context;
		manager.objHandler = new UserWebManagerCallBackHandler(){

			@Override
			public void successDidProcess(String strResponse) {
				hideLoading();
	
				//Remember in shared preferences that the user agreed to the terms of service
				SharedPreferences cachedContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = cachedContent.edit();
				// SplashScreen reads this "1" to send a returning user straight to SearchActivity
				// rather than back to this screen.
				editor.putString(Consts.CACHE_HASTOS,"1");
				editor.commit();
				
				//Change screen to Search screen
				Intent intent = new Intent(TOSActivity.this, SearchActivity.class);
				startActivity(intent);
				//end Change screen
				finish();
			}

			@Override
			public void getUserProfile(ParamEntity objProfile) {
				
			}

			@Override
			public void errorDidProcess(String strResponse) {
				hideLoading();
				UIUtil objUIUtil = new UIUtil();
				objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey),TOSActivity.this);
			}						
		};
		//Update with the curent userid
		SharedPreferences cachedContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		// The user id is read from the cache and sent as stored; the loading indicator is shown
		// before the request and is cleared in both callbacks.
		String strUserID = cachedContent.getString(Consts.CACHE_CURRENT_USERID, "");
		//Show the loading
		showLoading();
		manager.updateTOS(strUserID);
	}

	
}
