/*
 * The caller creates it with a handler, URL and method, adds headers and a body, then calls
 * execute once. The online check runs on the calling thread. Otherwise each execute starts a new
 * thread that does the whole request in send. Every path ends in exactly one reply: a message with
 * what 0 carrying the text as obj.
 */
package com.telvavan.dnc.web;

import android.content.Context;
import android.os.Handler;

import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request off the UI thread and hands the response body, as a String in msg.obj, to the
 * handler on its own looper. "No Internet" when the device is offline, "gatewaytimeout" on a 504
 * or a timeout, and an error text for any other failure.
 */
public class RestService {
	private Handler handler;
	private Context context;
	private String url;
	private int method;
	private String entity;
	/**
	 * Insertion order is kept when the headers are sent; adding the same name again replaces its
	 * value.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * method 2 is POST; any other value sends a GET.
	 */
	public RestService(Handler handler, Context context, String url, int method) {
		this.handler = handler;
		this.context = context;
		this.url = url;
		this.method = method;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setEntity(String body) {
		entity = body;
	}

	public void execute() {
		if (!Util.isOnline(context)) {
			// Offline replies at once on the calling thread, but still through the handler, so the
			// text still arrives as a message.
			reply("No Internet");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				reply(send());
			}
		}).start();
	}

	private String send() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading use the same Consts.TIMEOUT as CustomHttpClient.
			connection.setConnectTimeout((int) Consts.TIMEOUT);
			connection.setReadTimeout((int) Consts.TIMEOUT);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (method == 2) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream output = connection.getOutputStream();
				// A POST with no entity set sends an empty body, encoded as UTF-8.
				output.write((entity == null ? "" : entity).getBytes("UTF-8"));
				output.close();
			}
			// Reading the status is what sends the request and waits for the reply.
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				return "gatewaytimeout";
			}
			// Statuses of 400 and up have their body on the error stream, which can be null; null
			// becomes an empty body.
			InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = input == null ? "" : Util.readStream(input);
			// A success returns the body as is; a 404 with body "x" becomes "Error 404 x".
			return status < 400 ? body : "Error " + status + " " + body;
		} catch (SocketTimeoutException e) {
			// A connect or read timeout is reported the same way as a 504.
			return "gatewaytimeout";
		} catch (Exception e) {
			return "Error " + e;
		} finally {
			// Runs on every path, including the early 504 return and the caught exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void reply(String response) {
		// what is 0 for every reply, so the handler tells replies apart only by the text.
		handler.sendMessage(handler.obtainMessage(0, response));
	}
}
