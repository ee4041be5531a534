/*
 * Base screen that supplies a non-cancelable progress dialog with a timeout, and a pick, rotate
 * and crop flow for images. openImageIntent offers camera apps plus a gallery chooser.
 * onActivityResult resolves the chosen file path, and fixCameraRotationIssue runs
 * ImageOrientationWorker behind its own dialog. The worker's success callback starts the first
 * crop app found, and the cropped bitmap goes to postSelectImageProcessing for subclasses. The
 * camera file name, croppingImageUri and currloadingDialog carry state between these steps, and
 * onResume and onPause set RuntimeRegister.inApp true only while a screen is in the foreground.
 */
package com.telvavan.dnc.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.ImageOrientationCallback;
import com.telvavan.dnc.common.ImageOrientationWorker;
import com.telvavan.dnc.common.RuntimeRegister;
import com.telvavan.dnc.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {

	protected ProgressDialog currloadingDialog;
	/**
	 * Request codes that onActivityResult uses to tell the picker result from the crop result.
	 */
	protected static final int PICK_IMAGE_FROM_SELECTION = 1001;
	protected static final int CROP_IMAGE = 1002;
	protected Uri croppingImageUri;

	/**
	 * The camera writes to this name in the public DCIM folder, and onActivityResult rebuilds the
	 * same path when no content Uri comes back.
	 */
	protected String strImageInputFileName = "inputImage.png";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Zero means unset; the rotation success callback substitutes 200 for either value.
	 */
	protected int cropHeight = 0;
	protected int cropWidth = 0;
	/**
	 * Created by initTimer and cleared by hideLoading, so at most one countdown is referenced at a
	 * time.
	 */
	private CountDownTimer timer;
	/**
	 * Saved by openImageIntent so getRealPathFromURI can run its query through that context.
	 */
	private Context context;

	/**
	 * Unlike showLoading(), this replaces a dialog already showing, with a new dialog and timer.
	 */
	protected void showLoading(String strMessage) {
		hideLoading();
		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage(strMessage + "...");
		currloadingDialog.setIndeterminate(true);
		currloadingDialog.setCancelable(false);
		currloadingDialog.show();
		initTimer();
	}
	
	protected void showLoading() {
		// A dialog that is already showing is kept as is, so repeated calls neither stack dialogs
		// nor restart the timeout.
		if (currloadingDialog == null || !currloadingDialog.isShowing()) {
			currloadingDialog = new ProgressDialog(this);
			currloadingDialog.setMessage(getResources().getString(
					R.string.LoadingKey)
					+ "...");
			currloadingDialog.setIndeterminate(true);
			currloadingDialog.setCancelable(false);
			currloadingDialog.show();
			initTimer();
		}
	}

	protected void hideLoading() {
		if (currloadingDialog != null && currloadingDialog.isShowing())
			currloadingDialog.dismiss();

		// Cancelling the countdown here keeps a dismissed dialog from later producing a timeout
		// toast.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void openImageIntent(Context ctx) {

		this.context = ctx;

		// Determine Uri of camera image to save.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File output = new File(dir, strImageInputFileName);
		// Removing the old capture keeps a stale image from being taken as the new one when the
		// camera returns without data.
		if (output.exists()) {
			output.delete();
		}
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		final PackageManager packageManager = getPackageManager();

		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);

		// Each camera app gets its own explicit intent, so it appears as a separate entry in the
		// chooser.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new android.content.ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}
		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		// These camera entries are added to the chooser's list of gallery apps.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[0]));
		startActivityForResult(chooserIntent, PICK_IMAGE_FROM_SELECTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (requestCode == PICK_IMAGE_FROM_SELECTION) {

				File dir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File output = new File(dir, strImageInputFileName);
				String imageUploadFileName = "";
				// A camera writing to EXTRA_OUTPUT may return no Intent, so the DCIM file is used
				// if it exists; otherwise the path stays "".
				if (data == null) {
					if (output.exists()) {
						imageUploadFileName = output.getAbsolutePath();
					}
					Util.errorLog("async", "null data " + imageUploadFileName);
				} else {
					if (data.getData() != null) {
						Uri selectedImage = data.getData();
						// A gallery pick returns a content Uri, which is turned into a file path
						// for the worker.
						imageUploadFileName = getRealPathFromURI(selectedImage);
					} else {
						if (output.exists()) {
							imageUploadFileName = output.getAbsolutePath();
						}
					}
					Util.verboseLog("async", "file name "
							+ imageUploadFileName);
					File fileImageUpload = new File(imageUploadFileName);

				}
				fixCameraRotationIssue(imageUploadFileName);

			} else if (requestCode == CROP_IMAGE) {
				// The crop request set return-data, so the bitmap arrives in the "data" extra
				// rather than in a file.
				Bundle extras = data.getExtras();
				if(extras!=null){
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				postSelectImageProcessing(photo);
				}

			}
		}
	}

	/**
	 * Override in child class for post image processing
	 * 
	 * @param photo
	 */
	protected void postSelectImageProcessing(Bitmap photo) {

	}

	private void fixCameraRotationIssue(String picturePath) {

		final String uploadingImagePath = picturePath;
		Util.verboseLog("async", "" + uploadingImagePath);

		ImageOrientationWorker objImageOrientationWorker = new ImageOrientationWorker(
				uploadingImagePath, getApplicationContext());

		objImageOrientationWorker.objCallback = new ImageOrientationCallback() {

			@Override
			public void imageDidConvertSuccess() {
				// Both callbacks dismiss the dialog created in fixCameraRotationIssue before the
				// worker starts.
				currloadingDialog.dismiss();
				String strFileName = ImageOrientationWorker
						.getUploadFileName(uploadingImagePath);
				File output = new File(strFileName);
				croppingImageUri = Uri.fromFile(output);
				// For example, if a subclass set neither size, the crop requests 200 by 200;
				// cropImage always asks for a 1:1 aspect.
				if(cropWidth == 0)
					cropWidth = 200;
				if(cropHeight == 0)
					cropHeight = 200;
				cropImage(cropWidth,cropHeight);

			}

			@Override
			public void imageDidConvertError() {
				currloadingDialog.dismiss();

			}
		};

		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage("Processing image...");
		currloadingDialog.setIndeterminate(true);
		// Unlike the loading dialogs, this one can be cancelled with back and has no timeout
		// timer; nothing here stops the worker when it is cancelled.
		currloadingDialog.setCancelable(true);
		currloadingDialog.show();
		objImageOrientationWorker.execute();
	}

	private void cropImage(int Width, int Height) {
		// Only apps that declare this crop action resolve it; if none do, a toast is shown and the
		// flow ends.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app",
					Toast.LENGTH_SHORT).show();
		} else {
			intent.setData(croppingImageUri);
			intent.putExtra("outputX", Width);
			intent.putExtra("outputY", Height);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			Intent i = new Intent(intent);
			// The first matching app is launched directly, with no chooser.
			ResolveInfo res = list.get(0);
			i.setComponent(new android.content.ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, CROP_IMAGE);
		}
	}

	/**
	 * Returns a File for FileName in the app-private "document" folder, after deleting any file
	 * already there with that name, or null if any step throws.
	 */
	private File fileChecking(String FileName, Context c) {
		File file;
		try {
			ContextWrapper cw = new ContextWrapper(c);
			File root = cw.getDir("document", android.content.Context.MODE_PRIVATE);

			if (!root.exists()) {
				root.createNewFile();
				root.mkdir();
			}

			file = new File(root, FileName);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	// And to convert the image URI to the direct file system path of the image
	// file
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// The query runs through the context given to openImageIntent when there is one, otherwise
		// through this screen; the cast requires that context to be an Activity.
		Activity thisActivity = context != null ? (Activity) context : this;
		Cursor cursor = thisActivity.managedQuery(contentUri, proj, null, null,
				null);
		// No cursor, no file path column or no row gives "", which the rotation step reports as an
		// error.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return "";
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	@Override
	protected void onResume() {
		// The flag is static, so when moving between screens it reflects whichever screen's
		// callback ran last.
		RuntimeRegister.inApp = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		RuntimeRegister.inApp = false;
		super.onPause();
	}

	private void initTimer() {

		// Counts down Consts.TIMEOUT milliseconds. The 300 ms ticks do nothing, and only onFinish
		// matters: it closes the dialog and shows a timeout toast.
		timer = new CountDownTimer(Consts.TIMEOUT, 300) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				hideLoading();

				Toast.makeText(getBaseContext(), "Connection Timeout",
						Toast.LENGTH_SHORT).show();
			}
		};
		timer.start();
	}

	private class WaitTime extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			currloadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			long delayInMillis = Consts.TIMEOUT;

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					hideLoading();

					Toast.makeText(getBaseContext(), "Connection Timeout",
							Toast.LENGTH_SHORT).show();
				}
			}, delayInMillis);

			return null;
		}

		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}

		protected void onPostExecute() {
			hideLoading();
		}
	}

}
