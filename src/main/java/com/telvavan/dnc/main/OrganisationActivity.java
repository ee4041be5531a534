/*
 * Acts as a junction screen between landing, sign-up and login. Two pairs of text views lead to
 * SignUpActivity and LoginActivity, and both the top-bar back button and the hardware back key
 * return to LandingActivity. Every route finishes this activity after starting the next one, so it
 * never stays underneath.
 */
package com.telvavan.dnc.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.uc.ApplicationTopBar;

public class OrganisationActivity extends Activity {

	/**
	 * btnSignup and btnSignupInfo do the same thing, as do btnLogin and btnLoginInfo, so a label
	 * and its info line are both tappable.
	 */
	TextView btnSignup;
	TextView btnLogin;
	private Button btnBack;	
	TextView btnSignupInfo;
	TextView btnLoginInfo;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organisation);

        ApplicationTopBar applicationTopBar = (ApplicationTopBar) this.findViewById(R.id.top_bar_application);
        applicationTopBar.setTitle(getResources().getString(R.string.OrganisationKey));
        
        initControls();
        setEventListener();
    }

	private void initControls() {
		btnSignup = (TextView)this.findViewById(R.id.btnSignUp);
		btnLogin = (TextView)this.findViewById(R.id.btnLogin);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		
		btnSignupInfo = (TextView)this.findViewById(R.id.btnSignUpInfo);
		btnLoginInfo = (TextView)this.findViewById(R.id.btnLoginInfo);
		
		
		FontUtil.getInstance(getAssets()).setCustomFont(btnLogin);
		FontUtil.getInstance(getAssets()).setCustomFont(btnSignup);
		FontUtil.getInstance(getAssets()).setCustomFont(btnLoginInfo);
		FontUtil.getInstance(getAssets()).setCustomFont(btnSignupInfo);
	}
	
	
	/**
	 * Each listener starts its target and then calls finish(). Removing finish() would leave this
	 * screen in the back stack behind sign-up or login.
	 */
	private void setEventListener() {
		btnSignup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent SignUpIntent = new Intent(OrganisationActivity.this, SignUpActivity.class);
				startActivity(SignUpIntent);
				finish();
			}
		});
		
		btnSignupInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent SignUpIntent = new Intent(OrganisationActivity.this, SignUpActivity.class);
					startActivity(SignUpIntent);
					finish();
				}
			});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent SignUpIntent = new Intent(OrganisationActivity.this, LoginActivity.class);
				startActivity(SignUpIntent);
				finish();
			}
		});	
		
		btnLoginInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent SignUpIntent = new Intent(OrganisationActivity.this, LoginActivity.class);
						startActivity(SignUpIntent);
						finish();
					}
				});	
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				backAction(view);
			}
		});	
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key super.onKeyDown is not called, so the framework's default back handling
		// is skipped and backAction decides where the user goes. Other keys fall through to the
		// default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key returns to the landing screen
			backAction(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The view argument is not read, which is why the key handler can pass null.
	 */
	private void backAction(View view) {
		Intent LandingIntent = new Intent(OrganisationActivity.this, LandingActivity.class);
		startActivity(LandingIntent);
		finish();
	}

}
