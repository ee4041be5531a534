/*
 * Writes Consts.TnCURL into the URL extra before super.onCreate, because WebActivity loads
 * whatever that extra holds.
 */
package com.telvavan.dnc.main;

import android.os.Bundle;

import com.telvavan.dnc.common.Consts;

/**
 * The terms of service page.
 */
public class TOSContentActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", Consts.TnCURL);
		super.onCreate(savedInstanceState);
	}
}
