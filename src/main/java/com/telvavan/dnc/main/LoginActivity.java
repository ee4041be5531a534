/*
 * Runs the account login screen: the Next button checks the typed email and password locally, then
 * starts a VersionChecker whose result comes back through TaskCompleted. When that check passes, a
 * UserWebManager is sent the captured credentials and the cached device token, and its callback
 * picks the next screen. On success the user goes to either TOSActivity or SearchActivity; on
 * failure an alert is mapped from the server message. showLoading is called once per attempt, and
 * each callback path that ends the attempt calls hideLoading.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.web.UserWebManager;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;

public class LoginActivity extends BaseActivity implements OnAsyncTaskCompletedListener{

	private EditText txtEmail;
	private EditText txtPassword;
	private Button btnNext;
	private Button btnBack;
	private TextView lblForgotPassword;

	/**
	 * Captured when Next is clicked and read later in TaskCompleted, so the values sent are the
	 * ones typed at click time, even if the fields change while the version check runs.
	 */
	private String strEmail;
	private String strPassword;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        ApplicationTopBar applicationTopBar = (ApplicationTopBar) this.findViewById(R.id.top_bar_application);
        applicationTopBar.setTitle(getResources().getString(R.string.AccountLoginKey));
        applicationTopBar.setRightButtonTitle(getResources().getString(R.string.NextKey));
        
        // initControls looks up R.id.btnNext again at activity level and assigns it to the same
        // field, so that later lookup decides which button gets the listener.
        btnNext = (Button)applicationTopBar.findViewById(R.id.btnNext);
        
        initControls();
        setEventListener();
    }

	private void setEventListener() {
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				strEmail = txtEmail.getText().toString();
				strPassword = txtPassword.getText().toString();
				// The empty check runs before the format check. An empty email with password "x"
				// shows the "required" alert and never reaches Util.checkEmail.
				if ((strEmail.length() == 0) || (strPassword.length() == 0))
				{
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(R.string.EmailPasswordRequiredKey), LoginActivity.this);
				}
				else
				{
					if (!Util.checkEmail(strEmail))
					{
						UIUtil objUIUtil = new UIUtil();
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidEmailKey), LoginActivity.this);
					}
					else
					{
						authenticate();
					}
				}
			}
		});	
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				moveBack();
			}
		});
		
		lblForgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent IntentForgotPassword = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(IntentForgotPassword);
			}
		});	
		
	}
	
	/**
	 * Nothing happens when offline: no request is sent and no loading indicator is shown. When
	 * online, this activity is passed to VersionChecker as the listener, which is how control
	 * returns to TaskCompleted.
	 */
	private void authenticate() {
		
		if (Util.isOnline(this))
		{
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			objVersionChecker.execute();
			showLoading();
		}
	}


	private void initControls() {
		txtEmail = (EditText)this.findViewById(R.id.txtEmail);
		txtPassword = (EditText)this.findViewById(R.id.txtPassword);
		btnNext = (Button)this.findViewById(R.id.btnNext);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		lblForgotPassword = (TextView)this.findViewById(R.id.lblForgotPassword);
		
		
		FontUtil.getInstance(getAssets()).setCustomFont(txtEmail);
		FontUtil.getInstance(getAssets()).setCustomFont(txtPassword);
		FontUtil.getInstance(getAssets()).setCustomFont(lblForgotPassword);
		
	}
	
	@Override 
	public void onBackPressed()
	{
		moveBack();
	}
	
	/**
	 * Both the top-bar back button and the hardware back key land here. The activity is finished
	 * after starting OrganisationActivity, so login does not stay on the back stack.
	 */
	private void moveBack() {
    	Intent IntentOrganisation = new Intent(LoginActivity.this, OrganisationActivity.class);
		startActivity(IntentOrganisation);
		finish();
	}

	@Override
	public void TaskCompleted(boolean status) {
		if (status)
		{
			UserWebManager objUserWebManager = new UserWebManager();
			objUserWebManager.context = getApplication();
			// authenticating account
			final UIUtil objUIUtil = new UIUtil();
			
			// Falls back to an empty string when no device token has been stored yet, and that
			// empty value is still sent to Authenticate.
			String strDeviceToken = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_DEVICE_TOKEN, "");
			
			objUserWebManager.objHandler = new UserWebManagerCallBackHandler() {
				
   				@Override
   				public void errorDidProcess(String message) {
   					
   					hideLoading();
   					// Server messages are compared case-insensitively against fixed strings.
   					// "Incorrect username and password" and "Account not found" both show the same
   					// invalid-credentials alert, and any unrecognised text shows the general
   					// error.
   					if ((message.equalsIgnoreCase("Incorrect username and password"))||((message.equalsIgnoreCase("Account not found"))))
   					{
   						objUIUtil.alertMessage(getResources().getString(R.string.InvalidUserNamePasswordKey), LoginActivity.this);

   					}
   					else if (message.equalsIgnoreCase("Inactive account"))
   					{
   						objUIUtil.alertMessage(getResources().getString(R.string.InactiveAcctKey), LoginActivity.this);
   					}
   					else
   					{
   						objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), LoginActivity.this);
   					}
   				}
   				
   				@Override
   				public void successDidProcess(String message) {
   					
   					hideLoading();
   					// "NeedTNC" sends the user to the terms screen without writing CACHE_HASTOS.
   					// Any other success message marks the terms as accepted and opens search.
   					if (message.equalsIgnoreCase("NeedTNC"))
   					{
   						Intent tosActivityIntent = new Intent(LoginActivity.this, TOSActivity.class);
   						startActivity(tosActivityIntent);
   						finish();
   					}
   					else
   					{
   						SharedPreferences cacheContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
   						SharedPreferences.Editor prefEditor;
	 	  				prefEditor = cacheContent.edit();
	 	  				
	 	  				prefEditor.putString(Consts.CACHE_HASTOS, "1");
	 	  				// commit writes synchronously, so the flag is stored before SearchActivity
	 	  				// starts.
	 	  				prefEditor.commit();
	 	  				
   						Intent afterLoginIntent = new Intent(LoginActivity.this, SearchActivity.class);
   						startActivity(afterLoginIntent);
   						finish();
   					}
   				}

				@Override
				public void getUserProfile(ParamEntity objProfile) {
				}
   			};
   			objUserWebManager.Authenticate(strEmail, strPassword, strDeviceToken);
		}
		else
			hideLoading();
	}
		  
	
	
}
