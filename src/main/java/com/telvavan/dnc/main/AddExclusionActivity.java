/*
 * Adds a Singapore phone number to a local exclusion list and uploads pending exclusions to the
 * server. The Done handler normalises and checks the number. insertExclusion then stores it
 * through SMSExclusionAdapter unless it already exists and returns every pending exclusion; those
 * are turned into ExclusionEntity objects kept in syncContacts. syncExclusion starts a
 * VersionChecker when online, and TaskCompleted then sends syncContacts with the cached user ID.
 * The syncExclusion callback writes the returned upload states back through the adapter and either
 * reports a duplicate or closes the screen.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.entity.ExclusionEntity;
import com.telvavan.dnc.entity.SMSExclusion;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.web.BroadcastWebManager;
import com.telvavan.dnc.web.BroadcastWebManagerCallBackHandler;

import java.util.ArrayList;
import java.util.Date;

public class AddExclusionActivity  extends BaseActivity implements OnAsyncTaskCompletedListener{

	private Button btnDone, btnBack;
	private EditText txtContact;	
	/**
	 * Filled by the Done handler and read later in TaskCompleted, so it is rebuilt before each
	 * sync.
	 */
	private ArrayList<ExclusionEntity> syncContacts;
	/**
	 * Reset on each Done tap and set by insertExclusion; the sync callback reads it to choose
	 * between the duplicate message and finishing.
	 */
	private boolean isExisting =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_exclusion);
		
		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(getResources().getString(R.string.AddExclusionContactKey));
		topBar.setRightButtonTitle(getResources().getString(R.string.DoneKey));

		initControls();
		setEventListener();
	}

	private void initControls()
	{
		btnDone = (Button) findViewById(R.id.btnNext);
		btnBack =(Button) findViewById(R.id.btnBack);
		txtContact =(EditText) findViewById(R.id.txtContact);
		
		FontUtil.getInstance(getAssets()).setCustomFont(txtContact);
	}
	
	private void setEventListener()
	{
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String contact = txtContact.getText().toString();
				UIUtil objUIUtil = new UIUtil();
				isExisting =false;
				
				if (contact.trim().length()>0)
				{
					// Every "+65" in the text is removed. Example: "+6591234567" becomes
					// "91234567", passes the length check and starts with 9, so "+6591234567" is
					// stored; "6591234567" keeps its ten characters and is rejected.
					contact = contact.replace("+65", "");
					
					if (contact.length()!=8)
					{						
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), AddExclusionActivity.this);
						txtContact.requestFocus();
					}
					else
					{
						// Only the leading 9, 8, 6 or 3 is checked; the number is then rebuilt
						// with "+65" so stored contacts share one form.
						if (contact.startsWith("9") == true ||
							contact.startsWith("8") == true ||
							contact.startsWith("6") == true ||
							contact.startsWith("3") == true)
						{
							contact = "+65" + contact;
							syncContacts = new ArrayList<ExclusionEntity>();
							
							// The list holds all pending exclusions, not only this one, so earlier
							// unsent contacts are uploaded too.
							ArrayList<SMSExclusion>  contacts = insertExclusion(contact);
							ExclusionEntity excludeContact;
							int i =1;
							String currentNumber = Util.currNumber(AddExclusionActivity.this);
							String strDate ="";
							
							for(SMSExclusion uploadingContact : contacts)
							{
								  excludeContact =new ExclusionEntity();
								  excludeContact.setContact(uploadingContact.getContact());
								  // The source is this device's number from Util.currNumber, the
								  // same for every entry.
								  excludeContact.setSource(currentNumber);
								  
								  strDate = DateTimeHelper.getDateToJSON(uploadingContact.getCreated());							  
								  excludeContact.setCreated(strDate);
								  
								  syncContacts.add(excludeContact);
								  
								  i++;
								  
								  // i starts at 1 and is incremented after each add, so after the
								  // 500th entry i is 501 and the loop stops: at most 500 contacts
								  // go per sync.
								  if(i>500){ break;}
							}							
							
							syncExclusion();														
						}
						else
						{
							objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), AddExclusionActivity.this);
							txtContact.requestFocus();
						}
					}
					
				}
				else
				{
					objUIUtil.alertMessage(getResources().getString(R.string.ContactRequiredKey), AddExclusionActivity.this);
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
	}
	
	private ArrayList<SMSExclusion> insertExclusion(String contact)
	{		
		SMSExclusionAdapter adapter = new SMSExclusionAdapter();
		adapter.context =this;
		
		SMSExclusion existingRecord = adapter.getExclusion(contact);
		
		// A duplicate is not inserted again, but the pending list is still returned and synced.
		if (existingRecord != null)
		{
			isExisting  = true;
		}
		else
		{
			
			SMSExclusion input =new SMSExclusion();
			input.setContact(contact);
			input.setExclusionID(Util.genGuidString());
			input.setUploadStatus("Created");
			input.setCreated(new java.util.Date());
		
			adapter.create(input);		
		}
		
		return adapter.getPendingExclusionList();
	
	}
	
	private void syncExclusion()
	{
		// When offline the contact stays stored locally and the screen stays open with no message.
		if (Util.isOnline(this) == true) 
    	{			
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			objVersionChecker.execute();
			showLoading();
    	}
	}
	
	@Override
	public void TaskCompleted(boolean status) {
		if (status == true)
		{
		BroadcastWebManager objBroadcastWebManager = new BroadcastWebManager();
		objBroadcastWebManager.context = getApplication();
		final UIUtil objUIUtil = new UIUtil();
		
		objBroadcastWebManager.objHandler = new BroadcastWebManagerCallBackHandler() {
            // Left empty; the result arrives through syncExclusion below, which also hides the
            // loading indicator.
            @Override
            public void successDidProcess(String strResponse) {
            }
            
            @Override
            public void errorDidProcess(String strResponse) {
               
				hideLoading();
				objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), 
						AddExclusionActivity.this);				
            }

            @Override
    		public void syncExclusion(ArrayList<SMSExclusion> exclusionList) {
            	
				// Store the synced upload status locally
				SMSExclusionAdapter adapter = new SMSExclusionAdapter();
				adapter.context = AddExclusionActivity.this;

				// Each returned record is written back through update, so the local upload status
				// follows the server's reply.
				for (SMSExclusion exclusionEntity : exclusionList) {
					adapter.update(exclusionEntity);
				}

				hideLoading();				
				if(isExisting)
				{
					objUIUtil.alertMessage(getResources().getString(R.string.ExclusionContactExistKey), AddExclusionActivity.this);
					txtContact.requestFocus();
				}
				else
					finish();
    		}
            
            
        };   
        
        
        // get current user
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		String strCurrentUserID = prefs.getString(Consts.CACHE_CURRENT_USERID, "");
		objBroadcastWebManager.syncExlusion(syncContacts, strCurrentUserID);
		
	}
		else
			hideLoading();
	}
		
}
