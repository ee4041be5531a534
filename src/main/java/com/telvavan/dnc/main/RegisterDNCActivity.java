/*
 * Lets the user register for do-not-call blocking either by SMS or by phone call, depending on the
 * int extra EXTRA_PARAM_ENTITY. initContent builds four list rows: an information row at position
 * 0, followed by "block all", "block calls" and "block texts". A tap on row n uses index n-1 of
 * one of the three number arrays. In SMS mode the tap opens the SMS composer with the body "DNC".
 * In call mode a confirmation dialog is shown before ACTION_CALL is started. Either path finishes
 * the activity once the external intent is started.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.RegisterTypeAdapter;

import java.util.ArrayList;

public class RegisterDNCActivity extends BaseActivity implements AdapterView.OnItemClickListener {


	/**
	 * Stays 0 (call mode) when the intent carries no extras. A value of 1 selects SMS mode in
	 * initContent and onItemClick.
	 */
	private int type;

	private Button btnNext;
	
	private RadioGroup rdgOptions;

	/**
	 * Each array holds three numbers aligned with list positions 1 to 3: index 0 for "block all",
	 * 1 for calls, 2 for texts.
	 */
	private String[] sms = {"78772", "78773", "78774"};
	private String[] localCall = {"18002480772", "18002480773", "18002480774"};
	private String[] internaltionalCall = {"+6562480772", "+6562480773", "+6562480774"};
	ListView listviewType;
	RegisterTypeAdapter registerTypeAdapter;
	ArrayList<ParamEntity> types;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_dnc);
		ApplicationTopBar applicationTopBar = (ApplicationTopBar) this.findViewById(R.id.top_bar_application);
		  
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getInt(Consts.EXTRA_PARAM_ENTITY);
		}
		
	    // The title checks for 0, while initContent and onItemClick check for 1.
	    if(type == 0)
	    {
	    	applicationTopBar.setTitle(getResources().getString(R.string.CallKey));

	    }
	    else
	    {
	    	applicationTopBar.setTitle(getResources().getString(R.string.SMSKey));

	    }
	    applicationTopBar.setRightButtonImage(R.drawable.icon_info);
		initControls();
	}

	private void initControls() {
		btnNext = (Button) this.findViewById(R.id.btnNext);

		FontUtil.getInstance(getAssets()).setCustomFont(rdgOptions);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UIUtil objUIUtil = new UIUtil();
				// The top-bar info button only shows an explanatory alert for the current mode and
				// never starts a registration.
				if (type == 0)
				{
					objUIUtil.alertMessage(getResources().getString(R.string.CallMoreInfoKey), RegisterDNCActivity.this);				
				}
				else
				{
					objUIUtil.alertMessage(getResources().getString(R.string.SMSMoreInfoKey), RegisterDNCActivity.this);				
				}
			}
		});	
		
    	registerTypeAdapter = new RegisterTypeAdapter(this);

    	registerTypeAdapter.setbIcon(false);
    	listviewType = (ListView)findViewById(R.id.listview_type);
    	listviewType.setAdapter(registerTypeAdapter);
    	listviewType.setOnItemClickListener(this);
    	
    	initContent();
	}
	

	
	private void initContent() {
		
		types = new ArrayList<ParamEntity>();
		
		ParamEntity objInfo = new ParamEntity();
		// The first row describes the chosen method. In call mode its MyValue02 also holds the
		// string flag that onItemClick parses to choose between local and international numbers.
		if (type == 1)
		{
			objInfo.setMyValue01(getResources().getString(R.string.RegisterViaSMSDetailsKey));
			objInfo.setMyValue03("2130837644");
		}
		else
		{
			objInfo.setMyValue01(getResources().getString(R.string.RegisterViaCallDetailsKey));
			// Stored as the text "false", so Boolean.parseBoolean in onItemClick yields false and
			// localCall is used.
			objInfo.setMyValue02(Boolean.toString(false));
			objInfo.setMyValue03("2130837642");
		}			
		types.add(objInfo);
		
		ParamEntity objAll = new ParamEntity();
		objAll.setMyValue01(getResources().getString(R.string.BlockAllKey));
		objAll.setMyValue02(getResources().getString(R.string.BlockAllInfoKey));
		types.add(objAll);

		ParamEntity objCall = new ParamEntity();
		objCall.setMyValue01(getResources().getString(R.string.BlockCallKey));
		objCall.setMyValue02(getResources().getString(R.string.BlockCallInfoKey));
		types.add(objCall);

		ParamEntity objSMS = new ParamEntity();
		objSMS.setMyValue01(getResources().getString(R.string.BlockTextKey));
		objSMS.setMyValue02(getResources().getString(R.string.BlockTextInfoKey));
		types.add(objSMS);
		
		registerTypeAdapter.addContent(types);
		
	}

	/**
	 * ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the number, with the
	 * body prefilled through the sms_body extra. The user still has to press send.
	 */
	private void sendSMS(String phoneNumber, String Message) {

		String uri = "smsto:" + phoneNumber;
		Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		smsSIntent.putExtra("sms_body", Message);
		smsSIntent.putExtra("compose_mode", true);
		startActivity(smsSIntent);
		finish();

	}

	/**
	 * The dialog shows only the number as its message. Only the positive button places the call,
	 * through ACTION_CALL, and finishes the activity; cancel just dismisses the dialog and stays
	 * on this screen.
	 */
	private void call(final String phoneNumber) {
		
		android.content.DialogInterface.OnClickListener callClick = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String uri = "tel:" + phoneNumber;
				Intent callSIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(uri));
				startActivity(callSIntent);
				finish();
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.CallKey, callClick);
		builder.setNegativeButton(R.string.CancelKey,
				new android.content.DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		String strMessage =  phoneNumber;

		builder.setMessage(strMessage);
		builder.setTitle(R.string.app_name);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
    	// Positions are shifted by one because row 0 is the information row. In SMS mode, tapping
    	// "block calls" at position 2 sends "DNC" to sms[1].
    	if (type == 1){
    		sendSMS(sms[position - 1], "DNC");
    	}
    	else{
    		// The flag is read from the information row built in initContent rather than from a
    		// field.
    		boolean bNotInSingapore = Boolean.parseBoolean(types.get(0).getMyValue02());
    		if (bNotInSingapore)
    		{
    			call(internaltionalCall[position - 1]);
    		}
    		else
    		{
    			call(localCall[position - 1]);
    		}
    	}
		
	}


}
