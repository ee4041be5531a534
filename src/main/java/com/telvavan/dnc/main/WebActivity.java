/*
 * Loads the page named by the launching Intent into a WebView with JavaScript enabled, and keeps
 * link navigation inside this activity.
 */
package com.telvavan.dnc.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvavan.dnc.R;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;

/**
 * Shows the page of the "URL" extra under the top bar, titled with the "Title" extra.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		String strTitle = getIntent().getStringExtra("Title");
		// With no Title extra the top bar keeps its default title.
		if (strTitle != null) {
			topBar.setTitle(strTitle);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is switched on for the loaded page.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
