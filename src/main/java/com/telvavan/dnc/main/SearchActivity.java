/*
 * Checks a single phone number with the DNC service or, when started with EXTRA_ISDNC set,
 * searches request history for a number instead. The flag read in onCreate picks titles, button
 * labels and listeners in initControls. In check mode, the Check button validates a local
 * eight-digit number, then searchDNC starts a VersionChecker with this activity as its listener.
 * TaskCompleted receives the outcome and, on success, submits the number through DNCWebManager.
 * That manager's callback shows either an error or a confirmation that leads to the request
 * history screen. The contacts list is cleared before each submission, so it carries just the
 * current number.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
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
import com.telvavan.dnc.uc.BaseMenuActivity;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;

import java.util.ArrayList;

public class SearchActivity extends BaseMenuActivity implements OnAsyncTaskCompletedListener {

	private Button btnContact;
	private Button btnMenu;
	private Button btnCheck;
	private Button btnSingleContact;
	private EditText txtContact;
	private TextView txtInfo;
	/**
	 * Set from the field when Check is pressed, with +65 removed; TaskCompleted submits this
	 * value.
	 */
	private String contact;
	private ArrayList<String> contacts;
	
	/**
	 * False unless the launching intent carries EXTRA_ISDNC as true; it is set only in onCreate,
	 * so the mode holds for the activity's whole lifetime.
	 */
	private boolean bDNCSearch = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_search);
    	
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
        	bDNCSearch = extras.getBoolean(Consts.EXTRA_ISDNC, false);
        }
    	
    	// Top Bar
    	ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
    	txtInfo = (TextView) findViewById(R.id.txtInfo);
    	
    	if (!bDNCSearch) {
    		topBar.setRightButtonImage(R.drawable.icon_contacts);
    		topBar.setTitle(this.getResources().getString(R.string.CheckDNCKey));
    		topBar.setLeftButtonTitle(this.getResources().getString(R.string.MenuKey));
    	}
    	else {
    		topBar.setTitle(this.getResources().getString(R.string.SearchNumberKey));
    		txtInfo.setText(this.getResources().getString(R.string.SearchDNCInstructionKey));
    		topBar.setLeftButtonTitle(this.getResources().getString(R.string.BackKey));
    	}
    	
    	initControls();
    }
    
    private void initControls() {
    	contacts = new ArrayList<String>();
    	btnContact = (Button) findViewById(R.id.btnNext);
    	btnMenu = (Button) findViewById(R.id.btnBack);
    	btnCheck = (Button) findViewById(R.id.btnCheck);
    	btnSingleContact = (Button) findViewById(R.id.btnSingleContact);
    	txtContact = (EditText) findViewById(R.id.txtContact);
    	
    	// In history-search mode, the contacts button gets no listener and the left button simply
    	// closes this screen.
    	if (!bDNCSearch) {
	    	btnContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SearchActivity.this, ContactsActivity.class);
					startActivity(intent);
					// Finishing here means going back from the contacts screen does not return to
					// this one.
					finish();
				}
	        });
	    	
	    	btnMenu.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			if (resideMenu.isOpened()) {
	    	        	resideMenu.closeMenu();
	    	        }
	    	        else {
	    	        	resideMenu.openMenu();
	    	        }
	    	        hideKeyboard(txtContact);
	    		}
	    	});
	    	
	    	btnCheck.setText(getResources().getString(R.string.CheckKey));
    	}
    	else {
    		btnMenu.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			finish();
	    		}
	    	});
    		
    		btnCheck.setText(getResources().getString(R.string.SearchKey));
    	}
    	
    	btnSingleContact.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(SearchActivity.this, ContactsActivity.class);
    			intent.putExtra(Consts.EXTRA_PARAM_ENTITY, true);
				// Request code 1; onActivityResult ignores both the request and result codes and
				// only looks at the returned extra.
				startActivityForResult(intent, 1);
    		}
    	});
    	
    	btnCheck.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			contact = txtContact.getText().toString();
    			UIUtil objUIUtil = new UIUtil();
    			// Whitespace is trimmed only for this emptiness test; the stored contact keeps its
    			// spaces, so " 91234567" later fails the eight-character rule.
    			if (contact.trim().length() > 0) {
    				// Remove the +65 country code; a local number must then have 8 digits
    				contact = contact.replace("+65", "");
    				
    				if (bDNCSearch) {
    					Intent intent = new Intent(SearchActivity.this, RequestHistoryResultsActivity.class);
    					// History-search mode skips the length and prefix rules and passes the
    					// field's text as typed, with any +65 still in place.
    					intent.putExtra(Consts.EXTRA_PARAM_ENTITY, txtContact.getText().toString());
    					startActivity(intent);
    					finish();
    				}
    				else {
    					// Example: "+6591234567" becomes "91234567", eight characters starting
    					// with 9, so it goes on to searchDNC; "+651234" becomes "1234" and is
    					// refused here.
    					if (contact.length() != 8) {
        					objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), SearchActivity.this);
        					txtContact.requestFocus();
        				}
        				else {
        					// Only the first character is checked, and it must be 9, 8, 6 or 3;
        					// the remaining seven characters are not checked to be digits.
        					if (!(contact.startsWith("9") || contact.startsWith("8") || contact.startsWith("6") || contact.startsWith("3"))) {
                        		objUIUtil.alertMessage(getResources().getString(R.string.InvalidSingaporeNumberKey), SearchActivity.this);
                        		txtContact.requestFocus();
        					}
        					else {
        						searchDNC();
        					}
        				}
    				}
    			}
    			else {
    				objUIUtil.alertMessage(getResources().getString(R.string.EnterContactKey), SearchActivity.this);
    			}
    		}
    	});
    	
    	FontUtil.getInstance(getAssets()).setCustomFont(txtContact);
    	FontUtil.getInstance(getAssets()).setCustomFont(txtInfo);
    	FontUtil.getInstance(getAssets()).setCustomFont(btnCheck);
    }
    
    private void searchDNC() {
		// When Util.isOnline is false, nothing happens: no request, no loading indicator and no
		// message.
		if (Util.isOnline(this)) {
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			// This activity is the completion listener, so the result arrives in TaskCompleted;
			// the loading indicator shown next is hidden there on failure or by the web callbacks.
			objVersionChecker.execute(new Void[0]);
			showLoading();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The contacts list is cleared on any return, whatever the codes; a null intent leaves the
      // field unchanged.
      contacts.clear();
      
      if (data != null) {
    	  // This local variable shadows the field of the same name; the field itself is only set
    	  // when Check is pressed.
    	  String contact = data.getStringExtra(Consts.EXTRA_PARAM_ENTITY);
	      txtContact.setText(contact);
	      Util.verboseLog("Search DNC", "selected Contact:" + contact);
      }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        hideKeyboard(txtContact);
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void TaskCompleted(boolean status) {
		// A false status ends the flow with only the loading indicator hidden; no request is sent
		// and no message appears.
		if (status) {
			// The user id comes from the app's private preferences cache under
			// CACHE_CURRENT_USERID.
			String strUserID=getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER,  Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID,"");
			DNCWebManager objDNCWebManager =new DNCWebManager();
			objDNCWebManager.context=getApplicationContext();
			
			objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler(){
	
				@Override
				public void successDidProcess(String strResponse) 
				{
				}
	
				@Override
				public void errorDidProcess(String strResponse) 
				{
					hideLoading();
					UIUtil objUIUtil = new UIUtil();
					
					// No more credits
					if (strResponse.equalsIgnoreCase("No more credits")) {
						objUIUtil.alertMessage(getResources().getString(R.string.NoCreditKey), SearchActivity.this);
					}
					else if (strResponse.contains("Membership Expired")) {
						// The expiry dialog cannot be cancelled; its OK opens the payment screen
						// with a fixed amount and description, and this activity stays open.
						new AlertDialog.Builder(SearchActivity.this)
				        .setTitle(R.string.app_name)
				        .setMessage(getResources().getString(R.string.MembershipExpiredKey))
				        .setCancelable(false)
				        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// Membership Expired
				            	Intent intent = new Intent(SearchActivity.this, ACWebPaypalActivity.class);
				            	
								intent.putExtra("extraPaypalAmount", "125.39");
								intent.putExtra("extraPaypalDesc", "Membership Renewal");
								startActivity(intent);
				            }
				        }).show();
					}
					else {
						objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), SearchActivity.this);
					}
				}
	
				@Override
				public void getDNC(ArrayList<ParamEntity> objProfile) {
	
				}

				@Override
				public void searchDNC(int skipCount) {
					String message = getResources().getString(R.string.RequestSubmittedKey);
					// Success path: a non-cancellable confirmation whose OK opens request history
					// and finishes this screen; the loading indicator is hidden as soon as the
					// dialog is shown.
					new AlertDialog.Builder(SearchActivity.this)
			        .setTitle(R.string.app_name)
			        .setMessage(message)
			        .setCancelable(false)
			        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	// Redirect to Result List (Request)
			    			Intent intent = new Intent(SearchActivity.this, RequestHistoryActivity.class);
			    			startActivity(intent);
			    			finish();
			            }
			        }).show();
					
					hideLoading();
				}

				@Override
				public void checkLiveDNC(ParamEntity objResult) {
					
				}

				@Override
				public void getRequestList(ArrayList<ParamEntity> objResults) {
				}

				@Override
				public void getRequestListDet(
						ArrayList<ParamEntity> objResults) {
					
				}
			};
			
			// Only the number now in the field is checked, not those of earlier checks.
			contacts.clear();
			contacts.add(contact);
			objDNCWebManager.SearchDNC(contacts, strUserID);
		}
		else
			hideLoading();
	}
}
