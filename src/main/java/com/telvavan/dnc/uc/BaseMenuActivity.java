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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.ImageOrientationCallback;
import com.telvavan.dnc.common.ImageOrientationWorker;
import com.telvavan.dnc.common.RuntimeRegister;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.main.CallSMSActivity;
import com.telvavan.dnc.main.CreditsActivity;
import com.telvavan.dnc.main.DNCResultsSherlockActivity;
import com.telvavan.dnc.main.RenewMembershipActivity;
import com.telvavan.dnc.main.RequestHistoryActivity;
import com.telvavan.dnc.main.SearchActivity;
import com.telvavan.dnc.main.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base screen for logged-in pages. It attaches the slide-out menu, shows a loading dialog with a
 * timeout, and runs the pick, rotate and crop flow for images. Subclasses receive the final bitmap
 * through postSelectImageProcessing.
 */
public class BaseMenuActivity extends Activity implements View.OnClickListener {

	protected static final int PICK_IMAGE_FROM_SELECTION = 1001;
	protected static final int CROP_IMAGE = 1002;

	protected Uri croppingImageUri;
	protected String strImageInputFileName = "inputImage.png";
	protected ProgressDialog currloadingDialog;

	protected int cropHeight = 0;
	protected int cropWidth = 0;

	protected ResideMenu resideMenu;
	private CountDownTimer timer;
	/**
	 * These strings are both the menu labels and the keys onClick compares against. Their order
	 * must match the icon array in setUpMenu and the branches in onClick.
	 */
	private String[] titles = {"Call / SMS", "Check DNC", "DNC Results", "Request History", "Top-up credits", "Renew Membership", "Settings"};
	private Context context;

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		public void openMenu() {

		}

		public void closeMenu() {

		}
	};

	/**
	 * Creates the Create method of this Activity
	 * 
	 * @param savedInstanceState
	 * <br>- passes the parameter into the base class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if User has logged in
		if (Util.isLogIn(getApplicationContext())) {
			// Set up objects for reside menu
			this.setUpMenu();
		}
	}

	/**
	 * Shows loading progress bar dialog
	 *
	 * @param strMessage
	 * <br> - message to be shown together with the loading progress bar dialog box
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

	/**
	 * Shows the default loading progress bar dialog.
	 * If a progress bar dialog box is already showing, no other one is shown.
	 */
	protected void showLoading() {
		// Only this overload skips a dialog that is already showing. showLoading(String) replaces
		// it.
		if (currloadingDialog != null)
			if (currloadingDialog.isShowing())
				return;

		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage(getResources().getString(R.string.LoadingKey)+ "...");
		currloadingDialog.setIndeterminate(true);
		currloadingDialog.setCancelable(false);
		currloadingDialog.show();

		initTimer();

	}

	protected void hideLoading() {
		if (currloadingDialog != null)
			if (currloadingDialog.isShowing())
				currloadingDialog.dismiss();

		// Cancelling here keeps the timeout toast from appearing after a normal hide.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * Opens a chooser to pick an image from the gallery or take one with the camera
	 *
	 * @param ctx
	 * <br>-the activity context, used later to resolve the path of the picked image
	 */

	protected void openImageIntent(Context ctx) {
		// Stored for getRealPathFromURI, which casts it to Activity, so it must be an Activity.
		context = ctx;

		// Determine Uri of camera image to save.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		final File output = new File(dir, strImageInputFileName);

		// The old capture is removed first. That way output.exists() in onActivityResult reflects
		// only a photo taken in this session.
		if (output.exists())
			output.delete();

		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// One copy of the capture intent per camera app, each pinned to its component. The chooser
		// then lists every camera app next to the gallery.
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent1 = new Intent(captureIntent);
			intent1.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent1.setPackage(packageName);
			cameraIntents.add(intent1);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		startActivityForResult(chooserIntent, PICK_IMAGE_FROM_SELECTION);
	}

	/**
	 * Handles the results of picking an image and of cropping it
	 * @param requestCode - it is used to check if it is the correct code corresponding to the mentioned request code.
	 * @param resultCode - this will be checked if the correct result code, -1 is set.
	 * @param data - the returned data of the picking or cropping activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_IMAGE_FROM_SELECTION) {
				final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				final File output = new File(dir, strImageInputFileName);
				String imageUploadFileName = "";

				// Camera apps given EXTRA_OUTPUT may return no intent and write straight to the
				// DCIM file instead.
				if (data == null) {
					// from a camera intent
					if (output.exists()) {
						imageUploadFileName = output.getAbsolutePath();
					}

					Util.errorLog("async", "null data " +imageUploadFileName);
				} else {
					// from filesystem - no cam image
					if (data.getData() != null) {
						final Uri selectedImage = data.getData();

						// assign global var
						imageUploadFileName = getRealPathFromURI(selectedImage);
					}else if (output.exists()){
						// from a camera intent
						if (output.exists()) {
							imageUploadFileName = output.getAbsolutePath();
						}

					}

					Util.verboseLog("async", "file name " +imageUploadFileName);

					final File croppingFile = new File(imageUploadFileName);
				}

				fixCameraRotationIssue(imageUploadFileName);

			} else if (requestCode == CROP_IMAGE) {
				final Bundle extras = data.getExtras();

				if (extras != null) {
					final Bitmap photo = extras.getParcelable("data");
					// Pass the cropped bitmap on to sub classes
					postSelectImageProcessing(photo);
				}
			}
		}
	}

	/**
	 * Accepts the cropped photo taken with the camera or picked from the gallery
	 * @param inputPhoto
	 */
	protected void postSelectImageProcessing(Bitmap inputPhoto) {
		// To be overided in sub classes
	}

	/**
	 * Corrects orientation in the background. The crop then uses the file named by
	 * getUploadFileName, not the picked path.
	 */
	private void fixCameraRotationIssue(String picturePath) {
		final String uploadingImagePath = picturePath;
		Util.verboseLog("async", "" +uploadingImagePath);
		final ImageOrientationWorker objImageOrientationWorker = new ImageOrientationWorker(uploadingImagePath, getApplicationContext());

		objImageOrientationWorker.objCallback = new ImageOrientationCallback() {
			@Override
			public void imageDidConvertSuccess() {
				currloadingDialog.dismiss();
				final String strFileName = ImageOrientationWorker.getUploadFileName(uploadingImagePath);
				final File output = new File(strFileName);
				croppingImageUri = Uri.fromFile(output);
				// A size of 0 means the subclass set none, so the crop defaults to 200 x 200
				// pixels.
				if (cropWidth == 0) {
					cropWidth = 200;
				}
				if (cropHeight == 0) {
					cropHeight = 200;
				}
				cropImage(cropWidth, cropHeight);
			}

			@Override
			public void imageDidConvertError() {
				currloadingDialog.dismiss();
			}
		};

		// Unlike showLoading, this dialog can be cancelled and starts no timeout timer. The
		// callback above dismisses it through the same field.
		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage("Processing image...");
		currloadingDialog.setIndeterminate(true);
		currloadingDialog.setCancelable(true);
		currloadingDialog.show();
		objImageOrientationWorker.execute();
	}

	/**
	 * @param Width - width in pixels of the cropped image
	 * @param Height - height in pixels of the cropped image
	 */

	private void cropImage(int Width, int Height) {

		final Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setType("image/*");

		final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		final int size = list.size();

		// With no crop app installed, only a toast is shown and postSelectImageProcessing is never
		// called.
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
		} else {
			intent.setData(croppingImageUri);
			intent.putExtra("outputX", Width);
			intent.putExtra("outputY", Height);
			// The aspect ratio is fixed at 1:1 whatever width and height are passed.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			// Asks the crop app to return the bitmap in the "data" extra, which the CROP_IMAGE
			// branch reads.
			intent.putExtra("return-data", true);

			final Intent i = new Intent(intent);
			// Use the first crop app found
			final ResolveInfo res = list.get(0);
			// Set the component to the ComponentName object from the ResolveInfo
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			// Start the activity with the ComponentName containing the package name
			// and class name of the crop app
			startActivityForResult(i, CROP_IMAGE);
		}
	}

	private File fileChecking(String FileName, Context ctx) {
		File file;
		try {
			final ContextWrapper cw = new ContextWrapper(ctx);

			File root = cw.getDir("document", Context.MODE_PRIVATE);
			if (!root.exists()) {
				root.createNewFile();
				root.mkdir();
			}

			file = new File(root, FileName);
			if (file.exists()) {
				file.delete();
			}

		} catch (final Exception e) {
			file = null;
		}
		return file;
	}

	private String getRealPathFromURI(Uri contentUri) {
		final String[] proj = {MediaStore.Images.Media.DATA};
		final Activity thisActivity = context != null ? (Activity) context : this;
		final Cursor cursor = thisActivity.managedQuery(contentUri, proj, null, null, null);
		// No cursor, no file path column or no row gives "", which the rotation step reports as an
		// error.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return "";
		final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onResume() {
		// The flag is true only between onResume and onPause of a screen built on this class.
		RuntimeRegister.inApp = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		RuntimeRegister.inApp = false;
		super.onPause();
	}

	private void initTimer() {
		// A 50000 ms timeout is 50 seconds. Ticks are ignored; only onFinish matters. Each call
		// replaces the field, so hideLoading cancels only the latest timer.
		timer = new CountDownTimer(Consts.TIMEOUT, 300) { // adjust the milli seconds here

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				hideLoading();
				Toast.makeText(getBaseContext(), "Connection Timeout", Toast.LENGTH_SHORT).show();
			}
		}.start();
	}

	/**
	 * SET UP MENU
	 * - Creates the reside menu and attaches it to this activity
	 * - Adds one menu item with icon and title per screen the menu leads to
	 *
	 */

	private void setUpMenu() {

		// attach to current activity;
		this.resideMenu = new ResideMenu(this);
		this.resideMenu.setBackground(R.drawable.mainbg);
		this.resideMenu.attachToActivity(this);
		this.resideMenu.setMenuListener(menuListener);

		int[] icon = new int[]{R.drawable.icon_phone, R.drawable.icon_search, R.drawable.icon_result, R.drawable.icon_history, R.drawable.icon_credit, R.drawable.icon_register_dnc, R.drawable.icon_setting};

		// icon[i] pairs with titles[i], so both arrays must have the same length and order.
		for (int i = 0; i < this.titles.length; i++) {
			final ResideMenuItem item = new ResideMenuItem(this, icon[i], this.titles[i]);
			item.setOnClickListener(this);
			this.resideMenu.addMenuItem(item);
		}
	}

	@Override
	public void onClick(View view) {
		this.resideMenu.closeMenu();

		if (view instanceof ResideMenuItem) {
			final ResideMenuItem item = (ResideMenuItem) view;
			final String title = item.getTitle();

			// Every choice finishes this screen, so the back stack holds only one menu screen.
			if (title.equals(this.titles[0]))
			{
				Intent intent = new Intent(getBaseContext(), CallSMSActivity.class);
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[1]))
			{
				Intent intent = new Intent(getBaseContext(), SearchActivity.class);
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[2]))
			{
				Intent intent = new Intent(getBaseContext(), DNCResultsSherlockActivity.class);
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[3]))
			{
				Intent intent = new Intent(getBaseContext(), RequestHistoryActivity.class);
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[4]))
			{
				Intent intent = new Intent(getBaseContext(), CreditsActivity.class);
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[5]))
			{
				// If no user id is cached, the id parameter is sent empty.
				String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");

				Intent intent = new Intent(getBaseContext(), RenewMembershipActivity.class);
				intent.putExtra("URL", "https://portal.example/renewmembershippub.aspx?id=" + strUserID);
				intent.putExtra("Title", getResources().getString(R.string.RenewMembershipKey));
				startActivity(intent);
				finish();
			}
			else if (title.equals(this.titles[6]))
			{
				Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	public void hideKeyboard(EditText editText) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retValue = false;

		if (this.resideMenu != null) {
			// Any touch while the menu is open closes it before the event is routed.
			if (this.resideMenu.isOpened()) {
				this.resideMenu.closeMenu();
			}

			// The menu gets the event first. Because || short-circuits, the activity only handles
			// the touch when the menu does not consume it.
			retValue = this.resideMenu.onInterceptTouchEvent(ev) || super.dispatchTouchEvent(ev);
		} else {
			// Without a menu (user not logged in), touches go straight to the activity.
			retValue = super.dispatchTouchEvent(ev);
		}

		return retValue;
	}


	private class WaitTime extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			currloadingDialog.show();

		}

		protected void onPostExecute() {
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			hideLoading();
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// define the connection timeout

			long delayInMillis = Consts.TIMEOUT;

			Timer timer = new Timer();

			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					hideLoading();
					Toast.makeText(getBaseContext(), "Connection Timeout", Toast.LENGTH_SHORT).show();
				}
			}, delayInMillis);

			return null;
		}

	}

}
