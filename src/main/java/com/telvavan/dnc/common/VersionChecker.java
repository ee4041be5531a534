/*
 * The context and listener are held from construction until onPostExecute, which runs on the UI
 * thread, so the listener may touch views directly.
 */
package com.telvavan.dnc.common;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs Util.isLatestVersion off the UI thread and reports the answer to the listener: true when
 * the app is current, false when the update dialog was shown instead.
 */
public class VersionChecker extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private OnAsyncTaskCompletedListener listener;

	public VersionChecker(Context ctx, OnAsyncTaskCompletedListener objListener) {
		context = ctx;
		listener = objListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return Util.isLatestVersion(context);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.TaskCompleted(result);
	}
}
