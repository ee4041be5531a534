/*
 * Collects the old, new and confirmed passwords, checks them locally, then after a version check
 * asks the server to change the password for the cached user. The click handler stores the old and
 * new values in fields before calling changePassword, because TaskCompleted reads them later when
 * the VersionChecker result arrives. On success a dialog that cannot be cancelled closes the
 * screen. On failure the server text picks between an incorrect-old-password alert and a general
 * one.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ChangePasswordActivity extends BaseActivity implements OnAsyncTaskCompletedListener{

	private EditText txtOldPassword, txtNewPassword, txtConfirmPassword;
	private Button btnNext,btnBack;
	/**
	 * Filled only after validation passes, and read in TaskCompleted.
	 */
	private String strOldPassword,strNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password);

        ApplicationTopBar objApplicationTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);

        objApplicationTopBar.setTitle(getResources().getString(R.string.ChangePasswordKey));
        objApplicationTopBar.setRightButtonTitle(getResources().getString(R.string.UpdateKey));

		this.initControls();
		
		this.setEventListener();

	}

	private void setEventListener() {
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIUtil objUIUtil=new UIUtil();

				// Each field needs at least one character; text is not trimmed, so a single space
				// counts as filled.
				if (txtOldPassword.getText().length()>=1 && txtNewPassword.getText().length()>=1 && txtConfirmPassword.getText().length()>=1)
				{

					// New and confirm must match exactly, case included; the old password is not
					// compared with the new one.
					if (!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString()))
					{
						objUIUtil.alertMessage(getResources().getString(R.string.PasswordNotEqualKey),ChangePasswordActivity.this);
					}
					else
					{
						strOldPassword = txtOldPassword.getText().toString();
						strNewPassword = txtNewPassword.getText().toString();
						
						changePassword();
					}

				}else
				{
					objUIUtil.alertMessage(getResources().getString(R.string.AllRequiredKey),ChangePasswordActivity.this);
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

	}

	
	protected void changePassword() {
		
		// Offline, nothing happens and no loading indicator is shown.
		if(Util.isOnline( this)){
			
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			objVersionChecker.execute();
			
			showLoading();
		}
		
	}

	private void initControls() {

		txtOldPassword=(EditText)findViewById(R.id.txtOldPassword);
		txtNewPassword=(EditText)findViewById(R.id.txtNewPassword);
		txtConfirmPassword=(EditText)findViewById(R.id.txtConfirmPassword);

		btnNext=(Button)findViewById(R.id.btnNext);
		btnBack=(Button)findViewById(R.id.btnBack);

		FontUtil.getInstance(getAssets()).setCustomFont(txtOldPassword);
		FontUtil.getInstance(getAssets()).setCustomFont(txtNewPassword);
		FontUtil.getInstance(getAssets()).setCustomFont(txtConfirmPassword);

	}

	/**
	 * Called with the VersionChecker result; false only hides the loading indicator and no change
	 * request is sent.
	 */
	@Override
	public void TaskCompleted(boolean status) {
		
		if (status){

			UserWebManager objUserWebManager= new UserWebManager();
			objUserWebManager.context = getApplication();

			final UIUtil objUIUtil =new UIUtil();

			objUserWebManager.objHandler = new UserWebManagerCallBackHandler(){

				@Override
				public void successDidProcess(String strResponse) {

					hideLoading();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
					builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							finish();
						}
					});
					
					// Cannot be cancelled, so the screen closes only through Ok.
					builder.setCancelable(false);
					
					builder.setMessage(getResources().getString(R.string.PasswordUpdatedKey));

					AlertDialog dialog = builder.create();
					dialog.show();
				}

				@Override
				public void errorDidProcess(String strResponse) {

					hideLoading();
					
					// Only this exact reply, ignoring case, maps to the incorrect old password
					// message; any other error shows the general message.
					if(strResponse.equalsIgnoreCase("Incorrect username and password"))
					{
						objUIUtil.alertMessage(getResources().getString(R.string.IncorrectOldPasswordKey),ChangePasswordActivity.this);
					}
					else
					{
						objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey),ChangePasswordActivity.this);
					}
				}

				@Override
				public void getUserProfile(ParamEntity objFilteredProfile) {
				}

			};
			
			SharedPreferences objSharedPreferences = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			// Empty string when no user ID is cached; it is sent as is.
			String currentUserID = objSharedPreferences.getString(Consts.CACHE_CURRENT_USERID, "");
			objUserWebManager.ChangePassword(strOldPassword, strNewPassword, currentUserID);
			
		}
		else
			hideLoading();
		
	}

}
