/*
 * Extends the Apache DefaultHttpClient and sets both its connect timeout and its socket read
 * timeout to Consts.TIMEOUT, cast to int milliseconds.
 */
package com.telvavan.dnc.common;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The app's HTTP client, with the connection and read timeouts of Consts.TIMEOUT.
 */
public class CustomHttpClient extends DefaultHttpClient {

	public CustomHttpClient(Context context) {
		super();
		HttpConnectionParams.setConnectionTimeout(getParams(), (int) Consts.TIMEOUT);
		HttpConnectionParams.setSoTimeout(getParams(), (int) Consts.TIMEOUT);
	}
}
