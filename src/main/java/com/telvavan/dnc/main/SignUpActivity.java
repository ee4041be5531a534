/*
 * Runs the sign-up screen, where the user picks a country and enters a mobile number, then has the
 * number checked on the server. initControls fills the country and dialling-code labels from the
 * device's network or locale country, and setEventListener wires the buttons and the label taps
 * that open CountrySelectActivity. Confirming the number builds strContact, then checkNumber runs
 * VersionChecker, whose callback TaskCompleted sends the number to UserWebManager.checkNumber. On
 * success the contact and country code are cached in shared preferences and AccountInfoActivity
 * opens; on failure an alert is shown.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

public class SignUpActivity extends BaseActivity implements OnAsyncTaskCompletedListener {
	private Button btnNext;
	private Button btnBack;
	private TextView lblCountry;
	private TextView lblCountryCode;
	private TextView lblMobile;
	private TextView lblInfo;
	/**
	 * Set only in the Yes handler of the confirm dialog, and read later by TaskCompleted and its
	 * success callback, so it must be filled before checkNumber runs.
	 */
	private String strContact;
	private String strCountryCode;
	private String strCountry;
	private EditText txtMobile;

	/*
	 * Is called when activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
	    ApplicationTopBar topBar = (ApplicationTopBar)findViewById(R.id.top_bar_application);
	    topBar.setTitle(getResources().getString(R.string.SignUpKey));
	    topBar.setRightButtonTitle(getResources().getString(R.string.NextKey));
		// Must run before setEventListener, which attaches listeners to the views that
		// initControls looks up.
		initControls();
		setEventListener();
	}
	/*
	 * Initiates all the controls in layout
	 */
	private void initControls() {
		btnNext = (Button)findViewById(R.id.btnNext);	
		btnBack = (Button)findViewById(R.id.btnBack);
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		lblInfo = (TextView) findViewById(R.id.lblEnterCountryAndMobile);
		lblMobile= (TextView) findViewById(R.id.lblMobile);
		lblCountry = (TextView) findViewById(R.id.lbl_country_name);
		lblCountryCode = (TextView) findViewById(R.id.lbl_code);
		FontUtil.getInstance(getAssets()).setCustomFont(txtMobile);	
		FontUtil	.getInstance(getAssets()).setCustomFont(lblMobile);	
		FontUtil	.getInstance(getAssets()).setCustomFont(lblInfo);	
		FontUtil	.getInstance(getAssets()).setCustomFont(lblCountry);						
		FontUtil	.getInstance(getAssets()).setCustomFont(lblCountryCode);		
		//Read device country
		if(lblCountryCode.getText().toString().trim().length() ==  0 ){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		int deviceType = tm.getPhoneType();
		String strLocale = "";
		
		// GSM phones use the network's country ISO; every other phone type, including no radio,
		// uses the app locale's country.
		switch(deviceType){
		    case TelephonyManager.PHONE_TYPE_GSM:
		    	strLocale = tm.getNetworkCountryIso();
				break;
		    default:
			    //Fall back to the country of the app locale
		        strLocale = getApplicationContext().getResources().getConfiguration().locale.getCountry();
		        break;
		} 
		int intIndex = -1;
		//Load country array list
		String arrCountryList[] = getResources().getStringArray(R.array.country_name_array);
		String arrCountryCode[] = getResources().getStringArray(R.array.country_code_array);
		String arrCountryISO[] = getResources().getStringArray(R.array.country_ISO_array);
		// auto choose country
		for(int i=0;i< arrCountryISO.length;i++){
				final String countryISO=  arrCountryISO[i];
				if (countryISO.toLowerCase().startsWith(strLocale.toLowerCase())){
					intIndex = i;
					break;
				}
		}
		// With no match both labels keep their text, and the Next check then asks the user to pick
		// a country.
		if(intIndex > -1){
			lblCountry.setText(arrCountryList[intIndex]);
			lblCountryCode.setText("+" + arrCountryCode[intIndex]);
		}
		}
		
		
	}

	/*
	 * Sets up event listener for all the controls in layout 
	 */
	private void setEventListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, the mobile number first and then the country; the
				// number's format is not validated here.
				if(txtMobile.getText().toString().length() == 0 ){
					 UIUtil objUIUtil = new UIUtil();
			    	 objUIUtil.alertMessage(getResources().getString(R.string.EnterMobileKey), SignUpActivity.this);
				}else{
					if(lblCountry.getText().toString().trim().length() == 0){
						UIUtil objUIUtil = new UIUtil();
				    	objUIUtil.alertMessage(getResources().getString(R.string.EnterCountryKey), SignUpActivity.this);
					}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    	    // Add the buttons
		    	    builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
		    	               public void onClick(DialogInterface dialog, int id) {
		    	            	   String strMobileNo = txtMobile.getText().toString();
		       					strCountryCode = lblCountryCode.getText().toString();
		       					// The stored contact is the code label followed by the raw typed
		       					// text, so "+65" and "91234567" give "+6591234567".
		       					strContact= strCountryCode;
		       					strContact= strContact.concat(strMobileNo);
		       					strCountry = lblCountry.getText().toString();
		       					//Check number
		       					checkNumber();
		    	               }
		    	           });
		    	    builder.setNegativeButton(R.string.EditKey, new DialogInterface.OnClickListener() {
		    	               public void onClick(DialogInterface dialog, int id) {
		    	            	   txtMobile.requestFocus();
		    	               }
		    	           });
		    	    
		    	    	// This stripped copy is used only for the dialog text: typing
		    	    	// "+6591234567" with code "+65" shows "+65 91234567" in the message, while
		    	    	// the Yes handler still reads the unstripped field.
		    	    	String strMobileNo = txtMobile.getText().toString();
						strCountryCode = lblCountryCode.getText().toString();
						strMobileNo = strMobileNo.replace(strCountryCode, "");
		    	    String strMessage = getResources().getString(R.string.ConfirmNumberKey).concat("  ");
		    	    strMessage = strMessage.concat(strCountryCode).concat(strMobileNo);		    	   
						    
					builder.setMessage(strMessage);
		    	    builder.setTitle(R.string.app_name);
		    	    // Create the AlertDialog
		    	    AlertDialog dialog = builder.create();
		    	    dialog.show();
					
					}
				}
			}
		});	
		lblCountry.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openCountrySelection();
			}
		});
		lblCountryCode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openCountrySelection();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				moveBack();
				
			}
		});
	}
	/**
	 * Sends the current selection so the picker can show it; results come back through
	 * onActivityResult.
	 */
	protected void openCountrySelection(){
		Intent intent = new Intent(this, CountrySelectActivity.class);
		String strCountryCode = lblCountryCode.getText().toString();
		
	    intent.putExtra(Consts.COUNTRY_NAME,lblCountry.getText().toString());
	    intent.putExtra(Consts.COUNTRY_CODE, strCountryCode);
	    startActivityForResult(intent,1);
	}
	private void moveBack() {
		Intent intent = new Intent(this, OrganisationActivity.class);
		startActivity(intent);
		// Finishing keeps this screen off the back stack, so returning from OrganisationActivity
		// does not land here again.
		finish();
	}
	@Override
	public void onBackPressed() {
		moveBack();
	}
	/*
	 * Check new phone number or not
	 */
	private void checkNumber() {
		//First check for Internet connectivity
		if (Util.isOnline(this)== true){
			VersionChecker objVersionChecker = new VersionChecker(this,this);
			objVersionChecker.execute();
			// TaskCompleted hides this indicator on every path, either directly or through a web
			// callback.
			showLoading();
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are ignored; only the presence of the country-name extra
		// decides, so a cancelled pick with no data leaves the labels unchanged.
		String strCountry = data == null ? null : data.getStringExtra(Consts.COUNTRY_NAME);
		if(strCountry != null ){
			String strCountryCode = data.getStringExtra(Consts.COUNTRY_CODE);
			lblCountry.setText(strCountry);
			lblCountryCode.setText(strCountryCode);			 
		}
	}

	/**
	 * Returns a copy of the bitmap clipped to an ellipse that fills its bounds, because the corner
	 * radii are half the width and half the height; a 100x60 bitmap gets radii 50 and 30. The fill
	 * colour matters only for being opaque.
	 */
	public static Bitmap setRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(color);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);

		// SRC_IN keeps source pixels only where the rounded shape was drawn, so everything outside
		// the ellipse stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	@Override
	public void TaskCompleted( boolean status) {
		// status comes from VersionChecker; when it is false the number is never sent and only the
		// loading indicator is cleared.
		if(status){
			UIUtil objUIUtil = new UIUtil();
			UserWebManager objUserWebManager = new UserWebManager();
			objUserWebManager.context = getApplication();
			SharedPreferences cachedContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			cachedContent.getString(Consts.CACHE_DEVICE_TOKEN, "");
			objUserWebManager.objHandler = new UserWebManagerCallBackHandler(){

				@Override
				public void successDidProcess(String strResponse) {				
					
					hideLoading();
					SharedPreferences cachedContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = cachedContent.edit();
					// The contact and dialling code are cached here only after the server accepts
					// the number.
					editor.putString(Consts.CACHE_CURRENT_CONTACT, strContact);	
					editor.putString(Consts.CACHE_CountryCode, strCountryCode);
					editor.commit();
					
					Intent intent = new Intent(SignUpActivity.this, AccountInfoActivity.class);
					startActivity(intent);
					finish();
					
					
				}

				@Override
				public void errorDidProcess(String strResponse) {
					hideLoading();
					// The server's error text is compared ignoring case; any other message gets
					// the general error alert.
					if(strResponse.equalsIgnoreCase("Mobile existed")){
						objUIUtil.alertMessage(getResources().getString(R.string.MobileExistKey), SignUpActivity.this);
					}else{
						objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), SignUpActivity.this);
					}
					
					
				}

				@Override
				public void getUserProfile(ParamEntity objProfile) {
					
				}							
			};
			// The handler has to be assigned before this call so the server result has somewhere
			// to go.
			objUserWebManager.checkNumber(strContact);			
		}
		else
			hideLoading();
	}
	
}
