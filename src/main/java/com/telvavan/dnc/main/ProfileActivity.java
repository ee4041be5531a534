/*
 * Shows the signed-in user's profile as a seven-row list that is refreshed every time the screen
 * resumes. onResume calls getWebUserProfile, which runs a VersionChecker; its TaskCompleted result
 * then asks UserWebManager for the user stored under CACHE_CURRENT_USERID. The getUserProfile
 * callback rebuilds arrayTop, pushes it into the adapter and reveals the header. Tapping the
 * seventh row opens ChangePasswordActivity, and returning from it resumes this screen and reloads
 * the profile.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.telvavan.dnc.uc.ProfileAdapter;
import com.telvavan.dnc.uc.SettingsAdapter;
import com.telvavan.dnc.web.UserWebManager;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements OnAsyncTaskCompletedListener { 

	private Button btnBack;
	
	ProfileAdapter accountsAdapter;
	ArrayList<ParamEntity> arrayAccount;
	
	SettingsAdapter topSectionAdapter;
	/**
	 * Holds the row texts in display order; the click handler relies on this order by index.
	 */
	ArrayList<String> arrayTop;
	
	ParamEntity objUserProfile;

	private ListView listViewTop;
	private TextView lblHeader;
	
	  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile);
        
        ApplicationTopBar applicationTopBar = (ApplicationTopBar) this.findViewById(R.id.top_bar_application);
        applicationTopBar.setTitle(getResources().getString(R.string.ProfileKey));
        
        initControls();
        setEventListener();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Reloading here rather than in onCreate means the list is refreshed after returning from
    	// change password or any other screen.
    	getWebUserProfile();
    }
    
	private void initTopSection() {
			   
		listViewTop = (ListView) findViewById(R.id.listViewHeader1);
    	topSectionAdapter = new SettingsAdapter(this);
    	
    	arrayTop = new ArrayList<String>();
    	
	    listViewTop.setAdapter(topSectionAdapter);
	    // The list starts empty; rows appear only after the profile arrives from the server.
	    topSectionAdapter.addMessages(arrayTop);	
	    
	    listViewTop.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				
				// Index 6 is the seventh row, the "Change password" entry added last in
				// getUserProfile. Adding or reordering rows there requires changing this index.
				// Taps on other rows do nothing.
				if (i == 6)// Change password
				{
					Intent intentChangePassword = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
					intentChangePassword.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intentChangePassword);
				}
			}
	    	
	    });
	    
	}
	
	private void initConnectedAccount() {
			    
    	accountsAdapter = new ProfileAdapter(this);
    	arrayAccount = new ArrayList<ParamEntity>();
	}
	
	
	private void initControls() {
		
		btnBack = (Button)this.findViewById(R.id.btnBack);
		
		initTopSection();
		initConnectedAccount();
		
		lblHeader = (TextView)findViewById(R.id.txtHeader);

		
		FontUtil.getInstance(getAssets()).setCustomFont(lblHeader);
	}
	
	
	private void setEventListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// compareTo needs an exact, case-sensitive match with "Back". A button showing any
				// other text does not close the screen.
				if (btnBack.getText().toString().compareTo("Back") == 0)
				{
					finish();
				}
				
			}
		});	
		

	}
	
	private void  getWebUserProfile()
	{
		if (Util.isOnline(this))
		{
			VersionChecker objVersionChecker = new VersionChecker(ProfileActivity.this, ProfileActivity.this);
			objVersionChecker.execute();
			// The loading indicator is shown only when online. Each result path in TaskCompleted
			// and in the callback hides it again.
			showLoading();
		}		
	}	
	
	@Override
	public void TaskCompleted(boolean status) {
		if (status)
		{
			// An empty string is used when no user ID has been cached, and it is still passed to
			// getUser.
			String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");

			UserWebManager objUserWebManager = new UserWebManager();
			objUserWebManager.context = getApplicationContext();
			objUserWebManager.objHandler = new UserWebManagerCallBackHandler(){

				@Override
				public void successDidProcess(String message) {					
					hideLoading();
				}

				@Override
				public void getUserProfile(ParamEntity objProfile) {
					objUserProfile = objProfile;
					hideLoading();
					
					// Cleared first so each resume replaces the rows instead of appending another
					// seven.
					arrayTop.clear();

					// Treats both a Java null and the literal text "null" as missing, which shows
					// a blank first row instead of the word "null".
					if ((objUserProfile.getMyValue01() == null) || objUserProfile.getMyValue01().equalsIgnoreCase("null"))
					{
						arrayTop.add("");
					}
					else
					{
						arrayTop.add(objUserProfile.getMyValue01());
					}
					arrayTop.add(objUserProfile.getMyValue03());
					arrayTop.add(objUserProfile.getMyValue02());
					// Label and value are joined with a bare colon, e.g. a label "Account Type"
					// and value "Basic" give "Account Type:Basic".
					arrayTop.add(getResources().getString(R.string.AccountTypeKey) + ":" + objUserProfile.getMyValue04());
					arrayTop.add(getResources().getString(R.string.MembershipValidityKey) + ":" + objUserProfile.getMyValue06());
					// This blank spacer row keeps "Change password" at index 6.
					arrayTop.add("");
					arrayTop.add(getResources().getString(R.string.ChangePasswordKey));
					
					topSectionAdapter.addMessages(arrayTop);
					
					lblHeader.setVisibility(View.VISIBLE);

				}

				@Override
				public void errorDidProcess(String message) {
					hideLoading();
					UIUtil objUIUtil = new UIUtil();
   					objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), ProfileActivity.this);
				}
				
			};
			objUserWebManager.getUser(strUserID);
		}
		else
			hideLoading();
	}	
	
}
