/*
 * Opens a PayPal checkout page inside a WebView and closes when the flow leaves PayPal. onCreate
 * takes the amount and description from the launching intent's extras. initPayment then reads the
 * user ID from the "cacheContent" preferences, has buildParam assemble the form body and posts it
 * to the webscr endpoint. The shared sandbox flag must be set before initPayment runs, because
 * both the endpoint choice and the environment-specific fields in buildParam read it. A
 * WebViewClient shows a progress dialog while PayPal pages load and calls finish as soon as a page
 * whose URL lacks "paypal.com" starts loading.
 */
package com.telvavan.dnc.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvavan.dnc.R;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ACWebPaypalActivity extends Activity {

	/**
	 * Static, so the value is shared by every instance of this activity; onCreate overwrites it
	 * before any payment is built.
	 */
	private static boolean isPaypalSandbox = true;  // sandbox
	
	private String PaymentAmount ;	
	private String PaymentDesc ;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_webpaypal);    
        // This assignment runs on every create, so the title, the endpoint and the form fields
        // below all take the live branch.
        isPaypalSandbox = false;
        if (isPaypalSandbox == true)
        {
        	setTitle("Top-up credits ~ Sandbox");
        }
        else {
        	setTitle("Top-up credits ");

		}
         
        Bundle extras = getIntent().getExtras();
		
		// Without extras both fields stay null, and encodeParam then sends the text "null" for
		// them.
		if (extras != null)
		{       			
			PaymentAmount = extras.getString("extraPaypalAmount");	
			PaymentDesc = extras.getString("extraPaypalDesc");	
		}
        
        initPayment();
        
	 }
	
	private void initPayment()
	{
		// Get Payment URL
		
        final ProgressDialog progressDialog = new ProgressDialog(this); 
        String Address = "https://www.sandbox.paypal.com/cgi-bin/webscr"; 
        if (isPaypalSandbox == false)
        {
        	Address = "https://www.paypal.com/cgi-bin/webscr"; 
        }  
        
        WebView wv = (WebView) findViewById(R.id.webview); 
        wv.getSettings().setJavaScriptEnabled(true); 
        wv.requestFocus(View.FOCUS_DOWN);
        
        
        // Get userID
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("cacheContent", 0);
		// Falls back to the empty string, so custom is sent empty when no user is cached.
		String userID = prefs.getString("cachecurrentUserID", "");
        String PostPayment = buildParam(PaymentAmount, PaymentDesc, userID);
         
        wv.postUrl(Address, EncodingUtils.getBytes(PostPayment, "base64")); 
        
        wv.setWebViewClient(new WebViewClient(){ 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            { 
                Log.w("over",""+url); 
                 // Returning false lets the WebView load the URL itself, so redirects stay in this
                 // view and reach onPageStarted.
                 return false; 
            } 
             
            @Override 
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            { 
                super.onPageStarted(view, url, favicon); 
                progressDialog.setTitle("Payment");
                Log.e("started",""+url);
                
                // Leaving PayPal means the payment flow has ended
                if (url.contains("paypal.com") == true)
                {     
                	progressDialog.setMessage("Loading paypal..");
                	progressDialog.show(); 
                }
                else
                {
                	Log.e("completed",""+url);
                	// Any address without "paypal.com" anywhere in it lands here, such as the
                	// return page after payment; finishing closes the WebView and goes back to the
                	// calling screen.
                	finish();
                }
            } 
             
            @Override
            public void onPageFinished(WebView view, String url) 
            { 
                // The check is needed because the dialog is only shown for PayPal pages; other
                // pages finish the activity instead.
                if(progressDialog.isShowing()) 
                   progressDialog.dismiss(); 
                Log.w("finish",""+url); 
            } 
         }); 
	}
	
	/**
	 * Builds the form body for PayPal's _xclick command. Example: amount "10.50" and description
	 * "5 credits" give "...&item_name=5+credits&amount=10.50&currency_code=SGD...".
	 */
	private String buildParam(String Amount, String Description, String UserID)
	{
		// Each later field is appended as "&key=value"; only item_name, amount and custom pass
		// through encodeParam, and the fixed values are added as written.
		String postData = "cmd=_xclick";

		if (isPaypalSandbox == true)
	    {
			// Sandbox
			 postData = postData + "&" + "business=seller-facilitator@merchant.example"; 
			 postData = postData + "&" + "return=" + "http://sandbox.payments.example/paymentcompleted.aspx";
	    }
		else
		{
		   	 postData = postData + "&" + "business=YOUR_PAYPAL_MERCHANT_ID"; 
			 postData = postData + "&" + "return=" + "https://live.payments.example/paymentcompleted.aspx";
		}		 
		 
		 postData = postData + "&" + "item_name=" + encodeParam(Description); 
		 postData = postData + "&" + "amount=" + encodeParam(Amount); 
		 postData = postData + "&" + "currency_code=SGD"; 
		  
		if (isPaypalSandbox == true)
	    {
			// sandbox		  	
			postData = postData + "&" + "notify_url=http://sandbox.payments.example/androidppipn.aspx";		 
	}
		else
		{
			// live
			postData = postData + "&" + "notify_url=https://live.payments.example/androidppipn.aspx";
  }
		 postData = postData + "&" + "custom=" + encodeParam(UserID);
		 
		return postData;
	}

	private static String encodeParam(String value)
	{
		try {
			// String.valueOf turns a null argument into "null", so a missing extra is encoded as
			// that word rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the field would be sent empty.
			return "";
		}
	}

}
