/*
 * Lets the user compose a text message and either pass it to the results screen, with contact
 * selection requested, or send a test copy to the number returned by Util.currNumber. onCreate
 * reads that number once and wires three buttons. Next checks the message and starts the results
 * screen with it, the menu button toggles the side menu inherited from the base class, and Test
 * sends straight through SMSManager. When no number is available, the Test button is removed and
 * an alert is shown instead.
 */
package com.telvavan.dnc.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.data.SMSManager;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseMenuActivity;

public class SMSActivity extends BaseMenuActivity {
	
	EditText txtMessage;
	Button btnNext;
	Button btnMenu;
	Button btnTest;
	
	/**
	 * Read once in onCreate from Util.currNumber; null hides the Test button, leaves the
	 * right-button title unset and shows the not-available alert.
	 */
	String currentNumber;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        
        currentNumber = Util.currNumber(this);
        
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        
    	// Top Bar
    	ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(this.getResources().getString(R.string.SMSKey));
		topBar.setLeftButtonTitle(this.getResources().getString(R.string.MenuKey));
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnMenu = (Button) findViewById(R.id.btnBack);
		btnTest = (Button) findViewById(R.id.btnTest);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a zero-length message is refused; a message made only of spaces passes this
				// check and is sent on as typed.
				if (txtMessage.getText().toString().length() == 0) {
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(R.string.MessageRequiredKey), SMSActivity.this);
				}
				else {
					String message = txtMessage.getText().toString();
					
					// The results screen receives the SMS tab id, a flag asking for contact
					// selection and the message text.
					Intent intent = new Intent(SMSActivity.this, DNCResultsSherlockActivity.class);
					intent.putExtra(Consts.EXTRA_PARAM_ENTITY, Consts.TAB.SMS_Unblocked);
					intent.putExtra(Consts.intent_param_iscontactselection, true);
					intent.putExtra(Consts.EXTRA_MESSAGE, message);
					startActivity(intent);
				}
			}
		});
		
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (resideMenu.isOpened()) {
		        	resideMenu.closeMenu();
		        }
		        else {
		        	resideMenu.openMenu();
		        }
				
		        hideKeyboard(txtMessage);
			}
		});
		
		if (currentNumber != null) {
			topBar.setRightButtonTitle(this.getResources().getString(R.string.NextKey));
			 
			String sendTo = getResources().getString(R.string.SMSTestKey);
			// String.replace swaps every [NUMBER] placeholder in the resource text for the current
			// number.
			sendTo = sendTo.replace("[NUMBER]", currentNumber);
			btnTest.setText(sendTo);
			
			btnTest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UIUtil objUIUtil = new UIUtil();
					if (txtMessage.getText().toString().length() == 0) {
						objUIUtil.alertMessage(getResources().getString(R.string.MessageRequiredKey), SMSActivity.this);
					}
					else {
						String message = txtMessage.getText().toString();
						sendSMS(currentNumber, message);
						// This alert appears as soon as the send call returns, not after any
						// delivery report.
						objUIUtil.alertMessage(getResources().getString(R.string.TestMessageSendingKey), SMSActivity.this);
					}
				}
			});
		}
		else {
			btnTest.setVisibility(View.GONE);
			UIUtil objUIUtil = new UIUtil();
			objUIUtil.alertMessage(getResources().getString(R.string.SMSNotAvailableKey), this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs for every touch in the window, hiding the keyboard before the event is dispatched
        // as usual.
        hideKeyboard(txtMessage);
        return super.dispatchTouchEvent(ev);
    }
	
	private void sendSMS(String recipient, String message)
    {       
        SMSManager.sendSMS(recipient, message, this, true);
    }
}
