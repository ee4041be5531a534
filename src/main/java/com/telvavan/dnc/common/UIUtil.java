/*
 * Builds and shows an alert titled with the app name, holding the given message and one OK button
 * that only closes it.
 */
package com.telvavan.dnc.common;

import android.app.AlertDialog;
import android.content.Context;

import com.telvavan.dnc.R;

/**
 * Shows the app's one-button message dialogs.
 */
public class UIUtil {

	public void alertMessage(String strMessage, Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(strMessage)
				.setPositiveButton(R.string.OkKey, null)
				.show();
	}
}
