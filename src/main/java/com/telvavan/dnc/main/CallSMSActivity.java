/*
 * Lets the user type or pick a Singapore number, checks its format, and then places a call or
 * opens an SMS composer only if a DNC lookup allows it. A button press sets isCall, clears
 * isCheckDNC and stores the number in contact, then liveCheckDNC starts a VersionChecker whose
 * result comes back in TaskCompleted. TaskCompleted sends either a live check or, after the user
 * agrees to re-check, a search request. The live check result is stored in objContact and handed
 * to triggerCallSMS, which calls, messages, blocks or asks to re-check. Each call or SMS launch is
 * first logged to the server through makeLog.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseMenuActivity;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;

import java.util.ArrayList;

public class CallSMSActivity extends BaseMenuActivity implements OnAsyncTaskCompletedListener{

	private Button btnMenu,btnCall,btnSMS,btnSingleContact;
	private EditText txtContact;
	private TextView txtInfo;
	/**
	 * Reused as the one-number list for SearchDNC; cleared whenever the picker returns and before
	 * each search.
	 */
	private ArrayList<String> contacts;
	/**
	 * Number being processed; the button handlers store it without "+65", and triggerCallSMS then
	 * prefixes "+65", so later requests in the same flow see the prefixed form.
	 */
	private String contact;
	/**
	 * Chooses between the call and SMS paths, both for the live check request type and for which
	 * permission field of objContact is tested.
	 */
	private boolean isCall = true;
	/**
	 * When true, TaskCompleted sends a full search request instead of a live check; set only by
	 * the re-check dialog and reset by both buttons and by the search and error callbacks.
	 */
	private boolean isCheckDNC =false;
	/**
	 * Result of the latest live check; triggerCallSMS reads it, so checkLiveDNC must set it before
	 * that method runs.
	 */
	private ParamEntity objContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_sms);
		ApplicationTopBar objApplicationTopBar = (ApplicationTopBar)findViewById(R.id.top_bar_application);
		txtInfo =(TextView)findViewById(R.id.txtInfo);
		
		objApplicationTopBar.setTitle(getResources().getString(R.string.CallSMSKey));
		txtInfo.setText(getResources().getString(R.string.CallSMSInstructionKey));
		objApplicationTopBar.setLeftButtonTitle(getResources().getString(R.string.MenuKey));

		this.initControls();
	}

	private void initControls() {
		contacts=new ArrayList<String>();
		btnMenu=(Button)findViewById(R.id.btnBack);
		btnCall =(Button)findViewById(R.id.btnCall);
		btnSMS =(Button)findViewById(R.id.btnSMS);
		btnSingleContact =(Button)findViewById(R.id.btnSingleContact);
		txtContact =(EditText)findViewById(R.id.txtContact);
		
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(resideMenu.isOpened()){
					resideMenu.closeMenu();
				}
				else{
					resideMenu.openMenu();
				}
				hideKeyboard(txtContact);
			}
		});
		btnSingleContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the contact picker with request code 1; the chosen number arrives in
				// onActivityResult.
				Intent intent =new Intent(CallSMSActivity.this,ContactsActivity.class);
				intent.putExtra(Consts.EXTRA_PARAM_ENTITY, true);
				startActivityForResult(intent, 1);
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isCall=true;
				isCheckDNC =false;
				
				contact=txtContact.getText().toString();
				
				UIUtil objUIUtil =new UIUtil();
				if (contact.trim().length()>0)
				{
					// Removes every "+65" in the text, then requires exactly 8 characters; e.g.
					// "+6591234567" becomes "91234567" and passes, while "6591234567" stays 10
					// long and is rejected. Only the emptiness test trims, so spaces count toward
					// the length.
					contact =contact.replace("+65", "");
					if (contact.length()!=8)
					{
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), CallSMSActivity.this);
						txtContact.requestFocus();
					}else if (!contact.startsWith("9")&&!contact.startsWith("8")&&!contact.startsWith("6")&&!contact.startsWith("3"))
					{
						// Reached when the length is right but the first digit is not 9, 8, 6 or
						// 3; e.g. "71234567" gets this alert.
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), CallSMSActivity.this);
						txtContact.requestFocus();
					}else
					{
						// The call itself happens only after the asynchronous version check and
						// live check finish.
						liveCheckDNC();
					}
				}else
				{
					objUIUtil.alertMessage(getResources().getString(R.string.EnterContactKey), CallSMSActivity.this);
				}
			}
		});
		btnSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isCall=false;
				isCheckDNC =false;
				
				contact=txtContact.getText().toString();

				UIUtil objUIUtil =new UIUtil();
				if (contact.trim().length()>0)
				{
					// Same validation as the call button; only isCall differs, which later selects
					// the SMS request type and the SMS permission field.
					contact =contact.replace("+65", "");
					if (contact.length()!=8)
					{
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), CallSMSActivity.this);
						txtContact.requestFocus();
					}else if (!contact.startsWith("9")&&!contact.startsWith("8")&&!contact.startsWith("6")&&!contact.startsWith("3"))
					{
						objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), CallSMSActivity.this);
						txtContact.requestFocus();
					}else
					{
						liveCheckDNC();
					}
				}else
				{
					objUIUtil.alertMessage(getResources().getString(R.string.EnterContactKey), CallSMSActivity.this);
				}
			}
		});

		FontUtil.getInstance(getAssets()).setCustomFont(txtContact);
		FontUtil.getInstance(getAssets()).setCustomFont(txtInfo);
		FontUtil.getInstance(getAssets()).setCustomFont(btnCall);
		FontUtil.getInstance(getAssets()).setCustomFont(btnSMS);
	}

	private void liveCheckDNC(){

		// When offline no request is sent and no loading indicator is shown.
		if(Util.isOnline( this)){

			// From the button handlers and the re-check dialog contact is already a string, so
			// they reach the version check; its result arrives in TaskCompleted, which later hides
			// the loading indicator.
			if(contact==null && !isCheckDNC){
				triggerCallSMS();
			}else{
				VersionChecker objVersionChecker = new VersionChecker(this, this);
				objVersionChecker.execute();

				showLoading(getResources().getString(R.string.CheckingKey));
			}
		}
	}

	/**
	 * Acts on objContact: MyValue07 flags an expired or unchecked number, while MyValue03 and
	 * MyValue04 must equal "ok" (any case) to allow a call or an SMS.
	 */
	private void triggerCallSMS(){
		
		UIUtil uiUtil=new UIUtil();

		//add country code
		contact ="+65"+contact;
		
		// Either status asks the user whether to re-check instead of calling or messaging; both
		// comparisons ignore case.
		if(objContact.getMyValue07().equalsIgnoreCase("Contact expired") || objContact.getMyValue07().equalsIgnoreCase("Need to check this number")){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Marks the next TaskCompleted as a full search; liveCheckDNC then runs the
					// version check again with contact already prefixed.
					isCheckDNC=true;

					liveCheckDNC();

				}
			});
			builder.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();

				}
			});
			String strMessage;


			if(objContact.getMyValue07().equalsIgnoreCase("Contact expired")){
				strMessage=this.getResources().getString(R.string.ExpireCheckAgainKey);
				// The template's [NUMBER] and [Date] markers are replaced; the MyValue06 date is
				// parsed with a zone offset and shown without one.
				strMessage=strMessage.replace("[NUMBER]", objContact.getMyValue01());
                strMessage=strMessage.replace("[Date]", DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.getDateTimeFromString(objContact.getMyValue06(),"yyyy-MM-dd HH:mm:ssZ"),"yyyy-MM-dd HH:mm:ss"));
			}else{
				strMessage=this.getResources().getString(R.string.NotFountCheckWithDNCKey);
			}
			builder.setMessage(strMessage);
			builder.setTitle(R.string.app_name);
			AlertDialog dialog = builder.create();
			dialog.show();


		}else if(isCall){
			if(objContact.getMyValue03().equalsIgnoreCase("ok")){

				call(contact);
			}else{
				uiUtil.alertMessage(getResources().getString(R.string.CallBlockKey),this);
			}
		}else {
			if(objContact.getMyValue04().equalsIgnoreCase("ok")){

				sendSMS(contact);
			}else {
				uiUtil.alertMessage(getResources().getString(R.string.SMSBlockKey),this);
			}
		}
	}


	/**
	 * Logs first, then opens a messaging app addressed to the number via ACTION_SENDTO; the
	 * message text is left for the user to write.
	 */
	private void sendSMS(String phoneNumbers){
		makeLog(phoneNumbers,"SMS");
		String uri = "smsto:"+phoneNumbers;  
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));   
		intent.putExtra("compose_mode", true);
		startActivity(intent); 

	}
	
	/**
	 * Logs before dialing; ACTION_CALL dials at once and needs the Android CALL_PHONE permission.
	 */
	private void call(String phoneNumbers){
		makeLog(phoneNumbers,"Call");
		String uri = "tel:"+phoneNumbers;  
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(uri));
		startActivity(intent);
	}
	
	/**
	 * Sends the action with the cached user ID (empty string when none) and platform "Android";
	 * every callback is empty, so the outcome of the log is ignored.
	 */
	private void makeLog(String strContact,String CallSMS){
	    String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
		DNCWebManager objDNCWebManager = new DNCWebManager();
		objDNCWebManager.context = getApplicationContext();
		objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {
            
            @Override
            public void successDidProcess(String strResponse) {
            }
            
            @Override
            public void searchDNC(int intRequestID) {
            }
            
            @Override
            public void getRequestListDet(ArrayList<ParamEntity> objFilteredProfile) {
            
            }
            
            @Override
            public void getRequestList(ArrayList<ParamEntity> objFilteredProfile) {
                
            }
            
            @Override
            public void getDNC(ArrayList<ParamEntity> objFilteredProfile) {
                
            }
            
            @Override
            public void errorDidProcess(String strResponse) {
                
            }
            
            @Override
            public void checkLiveDNC(ParamEntity objFilteredProfile) {
            
            }
        };
        objDNCWebManager.actionLog( strUserID, strContact,  "Android",  CallSMS);
	}

	/**
	 * Accepts any request and result code; the picked number is only shown in the field and is
	 * validated when a button is pressed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		contacts.clear();
		if (data != null) {
			String contact=data.getStringExtra(Consts.EXTRA_PARAM_ENTITY);
			txtContact.setText(contact);
			Util.verboseLog("Search DNC", "selected Contact:"+contact);
		}
	}

	/**
	 * Every touch anywhere hides the keyboard before normal dispatch continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		hideKeyboard(txtContact);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Called with the VersionChecker result; false only hides the loading indicator and no DNC
	 * request is made.
	 */
	@Override
	public void TaskCompleted(boolean hasDNC)
	{
		if (hasDNC)
		{
			SharedPreferences objSharedPreferences = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			String strUserID = objSharedPreferences.getString(Consts.CACHE_CURRENT_USERID, "");
			DNCWebManager objDNCWebManager = new DNCWebManager();
			objDNCWebManager.context = getApplicationContext();
			objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {

				// Any server error ends re-check mode and hides loading; the response text then
				// chooses the alert.
				@Override
				public void errorDidProcess(String strResponse) {
					CallSMSActivity.this.hideLoading();

					isCheckDNC = false;

					UIUtil objUIUtil = new UIUtil();

					// An exact match ignoring case shows the server text itself, while "Membership
					// Expired" only needs to appear somewhere in the text, with case kept.
					if(strResponse.equalsIgnoreCase("No more credits"))
					{
						objUIUtil.alertMessage(strResponse, CallSMSActivity.this);
					}
					else
					{
						if(strResponse.contains("Membership Expired"))
						{
							new AlertDialog.Builder(CallSMSActivity.this)
								.setTitle(R.string.app_name)
								.setMessage(getResources().getString(R.string.MembershipExpiredKey))
								.setCancelable(false)
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									// Pressing Ok opens the payment screen with a fixed amount and
									// description passed as extras.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// open paypal here
										Intent intent = new Intent(CallSMSActivity.this, ACWebPaypalActivity.class);
										intent.putExtra("extraPaypalAmount", "125.39");
										intent.putExtra("extraPaypalDesc", "Membership Renewal");
										startActivity(intent);
									}
								})
								.show();
						}
						else
						{
							objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), CallSMSActivity.this);
						}
					}
				}

				@Override
				public void successDidProcess(String strResponse) {
				}

				@Override
				public void getDNC(ArrayList<ParamEntity> objFilteredProfile) {
				}

				// The dialog cannot be cancelled, so it is left only through Ok, which opens the
				// request history and closes this screen.
				@Override
				public void searchDNC(int intRequestID) {

					CallSMSActivity.this.isCheckDNC = false;

					String message = CallSMSActivity.this.getResources().getString(R.string.RequestSubmittedKey);
					new AlertDialog.Builder(CallSMSActivity.this)
							.setTitle(R.string.app_name)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(CallSMSActivity.this, RequestHistoryActivity.class);
									startActivity(intent);
									finish();
								}
							})
							.show();

					CallSMSActivity.this.hideLoading();
				}

				@Override
				public void getRequestList(ArrayList<ParamEntity> objFilteredProfile) {
				}

				@Override
				public void getRequestListDet(ArrayList<ParamEntity> objFilteredProfile) {
				}

				// Stores the live result before triggerCallSMS reads it; loading is hidden after
				// any dialog or launch has started.
				@Override
				public void checkLiveDNC(ParamEntity objFilteredProfile) {
					CallSMSActivity.this.objContact=objFilteredProfile;
					CallSMSActivity.this.triggerCallSMS();
					CallSMSActivity.this.hideLoading();
				}
            };
			// isCheckDNC takes priority over isCall; e.g. with isCall true and isCheckDNC false a
			// live check of type "Call" is sent.
			if(isCheckDNC){
				// This is contact with the "+65" added by triggerCallSMS, without numbers of
				// earlier checks.
				contacts.clear();
				contacts.add(contact);
				objDNCWebManager.SearchDNC(contacts, strUserID);
			}else if(isCall){
				objDNCWebManager.LiveCheckDNC(contact, strUserID, "Call");
			}else{
				objDNCWebManager.LiveCheckDNC(contact, strUserID, "SMS");
			}
		}
		else
			hideLoading();
	}
}
