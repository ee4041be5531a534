/*
 * Collects a username, email and password as a sign-up step and registers the user on the server.
 * The Next button checks, in order, that the terms box is ticked, that no field is blank after
 * trimming, and that the email passes Util.checkEmail; only then does UpdateAccount start a
 * VersionChecker with this activity as listener. TaskCompleted receives its result and, on
 * success, calls UserWebManager.InsertUser with the typed values plus the mobile number and device
 * token cached in preferences. A successful insert records sign-up as complete and opens
 * SearchActivity. Back, by button or hardware key, returns to SignUpActivity.
 */
package com.telvavan.dnc.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.regex.Pattern;

public class AccountInfoActivity extends BaseActivity implements OnAsyncTaskCompletedListener {
	
	private EditText txtUsername,txtEmail,txtPassword;
	private Button btnBack, btnNext;
	/**
	 * Starts false as a boolean field default, so the terms must be ticked before Next proceeds;
	 * each tap on the checkbox image flips it.
	 */
	private boolean isTnCChecked;
	ProgressDialog currloadingDialog;
	private TextView lblInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		
		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);

    	topBar.setRightButtonTitle(this.getResources().getString(R.string.NextKey));
    	topBar.setTitle(this.getResources().getString(R.string.SignUpKey));
        
		initControls();
		
		setEventListener();
		initTnC();
	}
		
	private void initControls()
	{
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack =(Button) findViewById(R.id.btnBack);
		txtEmail =(EditText) findViewById(R.id.txtEmail);
		lblInfo =(TextView) findViewById(R.id.lblEnterCountryAndMobile);
		txtPassword =(EditText) findViewById(R.id.txtPassword);
		txtUsername =(EditText) findViewById(R.id.txtUserName);
		
		FontUtil.getInstance(getAssets()).setCustomFont(txtEmail);
		FontUtil.getInstance(getAssets()).setCustomFont(lblInfo);
		FontUtil.getInstance(getAssets()).setCustomFont(txtPassword);	
		FontUtil.getInstance(getAssets()).setCustomFont(txtUsername);	
	}
	
	private void initTnC()
	{		
		TextView lblTnC = (TextView) findViewById(R.id.lblTnC);	
		
		lblTnC.setClickable(false);
        Pattern pattern = Pattern.compile("Terms of Service");
        Linkify.addLinks(lblTnC, pattern,"https://");
        // The phrase only looks like a link: a tap goes on to TncView, which opens the terms.
        lblTnC.setMovementMethod(null);
        
        // The whole TncView area takes the tap and opens the terms screen.
        View TncView =  findViewById(R.id.TncView);  
        TncView.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
			public void onClick(View v) {
        		Intent intent = new Intent(AccountInfoActivity.this, TOSContentActivity.class);   
        		startActivity(intent);  
			}			
        });
        
        // Toggle the terms checkbox image
        final ImageView  chkTnC =  (ImageView)findViewById(R.id.checkbox_terms);		
        chkTnC.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
			public void onClick(View v) {
        		
        		// Flips on every tap; the image is then set to match, so the picture and the flag
        		// stay in step.
        		isTnCChecked =!isTnCChecked;
        	
        		if (isTnCChecked == true)
        		{
        			chkTnC.setImageResource(R.drawable.checkbox_checked);  
        		}
        		else {
					chkTnC.setImageResource(R.drawable.checkbox_normal);
				}
        			
			}			
		});    
        
        
	}	
		
	private void setEventListener()
	{ 
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction(v);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The checks run in this order, so a missing tick is reported even when fields are
				// also blank.
				if (isTnCChecked == false)
				{
					// message for tnc
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(R.string.TOSRequiredKey), AccountInfoActivity.this);
				}
				else if (txtPassword.getText().toString().trim().length() == 0 || 
						txtEmail.getText().toString().trim().length() == 0 || 
						txtUsername.getText().toString().trim().length() == 0)
				{
					// message for all field
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(R.string.AllRequiredKey), AccountInfoActivity.this);					
				}
				else
				{
					//Check email
					if(!Util.checkEmail(txtEmail.getText().toString()))
					{
						// Only the format is checked here; an address already in use is reported
						// later by the server through errorDidProcess.
						UIUtil objUIUtil = new UIUtil();
						objUIUtil.alertMessage(getResources().getString(R.string.EmailNotFormatKey), AccountInfoActivity.this);
					}
					else {
						UpdateAccount();
					}
						
				}	
			}
		});		
	}	
		
	/**
	 * Only delegates to the superclass; no request codes are handled here.
	 */
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	 }
	  
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if(keyCode == KeyEvent.KEYCODE_BACK){
	         // Same path as the Back button; the key is not passed on to the superclass.
	         backAction(null);
	         return false;
	     }
	     return super.onKeyDown(keyCode, event);
	 }
	  	 
	  private void backAction(View v) {
		  Intent intent = new Intent(this, SignUpActivity.class);
		  startActivity(intent);
		  // Finishing after starting SignUpActivity removes this screen from the back stack, so
		  // Back does not return to it.
		  finish();
	 }
		
	 private void UpdateAccount() {
			// When offline nothing is sent and no message is shown; the form simply stays as it
			// is.
			if (Util.isOnline(this) == true) {
				VersionChecker objVersionChecker = new VersionChecker(this, this);
				objVersionChecker.execute();
				// The loading indicator stays up until TaskCompleted or one of the web callbacks
				// calls hideLoading.
				showLoading();
			}
	}	 
		
	@Override
	public void TaskCompleted(boolean status) {
		// status is the VersionChecker result; false only hides the loading indicator, with no
		// message.
		if (status == true)
		{
			UserWebManager objUserWebManager = new UserWebManager();
			objUserWebManager.context = getApplication();
			
			final UIUtil objUIUtil = new UIUtil();
			objUserWebManager.objHandler = new UserWebManagerCallBackHandler() {
	            @Override
	            public void successDidProcess(String strResponse) {
	            	hideLoading();
	            	
	            	SharedPreferences prefs = AccountInfoActivity.this.getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
	    			SharedPreferences.Editor editor = prefs.edit();
	    			editor.putString(Consts.CACHE_HAS_COMPLETED_SIGNUP, "1");
	    			// commit writes synchronously, so the completed flag is stored before
	    			// SearchActivity starts.
	    			editor.commit();	    			
	    			
	    			Intent intent = new Intent(AccountInfoActivity.this, SearchActivity.class);   
	    			startActivity(intent);  			
	    			finish(); 	  
	            }
	            
	            @Override
	            public void errorDidProcess(String strResponse) {
	               
	            	hideLoading();
	            	
	            	// Case-insensitive match against the server's text; any other error text gets
	            	// the general message.
	            	if(strResponse.equalsIgnoreCase("Email existed")){
	            		objUIUtil.alertMessage(AccountInfoActivity.this.getResources().getString(R.string.DuplicateEmailKey), 
	    					    AccountInfoActivity.this);
	            	}else{
	            		objUIUtil.alertMessage(AccountInfoActivity.this.getResources().getString(R.string.GeneralErrorKey), 
	    					    AccountInfoActivity.this);
	            	}
				}

				// Left empty; this flow does not use profile data.
				@Override
				public void getUserProfile(ParamEntity objProfile) {
				}
	        };  
	        
	        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			// Both values come from the shared cache and default to the empty string when earlier
			// steps did not store them.
			String strMobile = prefs.getString(Consts.CACHE_CURRENT_CONTACT, "");
			String strDeviceToken =prefs.getString(Consts.CACHE_DEVICE_TOKEN, "");
			
			// The raw text is sent; the trim above only served the blank check.
			String strEmail = txtEmail.getText().toString();
			String strPassword = txtPassword.getText().toString();
			String strUsername = txtUsername.getText().toString();
	        objUserWebManager.InsertUser(strUsername, strMobile, strDeviceToken, strEmail, strPassword);
	        
	        }
		else
			hideLoading();
	}


	}
