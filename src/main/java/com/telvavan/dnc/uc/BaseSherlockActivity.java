/*
 * Base screen for logged-in pages. It builds a slide-out navigation menu, shows blocking progress
 * dialogs that time out with a "Connection Timeout" toast, and runs an image pick, rotate and crop
 * flow. In that flow, openImageIntent offers the camera apps and a gallery picker.
 * onActivityResult turns the result into a file path, and fixCameraRotationIssue runs
 * ImageOrientationWorker behind a progress dialog. On success, cropImage opens a crop activity,
 * and the cropped bitmap comes back through onActivityResult to postSelectImageProcessing. The
 * loading helpers and the image flow share the currloadingDialog field, and resume/pause keep
 * RuntimeRegister.inApp in step with this screen being in front.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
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
 * Implements OnClickListener so that every menu item built in setUpMenu sends its clicks to
 * onClick below.
 */
public class BaseSherlockActivity extends SherlockActivity implements View.OnClickListener{

	// Use Timer to handle request time out
	private CountDownTimer timer;

	// Base image cropping
	protected ProgressDialog currloadingDialog;
	/**
	 * Set by openImageIntent; getRealPathFromURI casts it to Activity, so the caller must pass an
	 * Activity there.
	 */
	private Context context;
	/**
	 * The two request codes tell onActivityResult whether a result came from the source chooser or
	 * from the crop app.
	 */
	protected static final int PICK_IMAGE_FROM_SELECTION = 1001;
	protected static final int CROP_IMAGE = 1002;
	protected Uri croppingImageUri;
	/**
	 * Camera output file in the public DCIM folder; openImageIntent deletes it before each capture
	 * so that its existence afterwards marks a new photo.
	 */
	protected String strImageInputFileName = "inputImage.png";
	/**
	 * Zero means unset; the rotation success callback replaces a zero with 200 before cropping.
	 */
	protected int cropHeight = 0;
	protected int cropWidth = 0;
	
	/**
	 * Stays null when the user was not logged in at onCreate, which dispatchTouchEvent checks for.
	 */
	protected ResideMenu resideMenu;
    /**
     * These labels are also the keys matched in onClick, so their order must line up with the icon
     * array in setUpMenu and with the branches in onClick.
     */
    private String[] titles = { "Call / SMS", "Check DNC", "DNC Results", "Request History", "Top-up credits", "Renew Membership", "Settings"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The menu is only built for a logged-in user, so resideMenu stays null otherwise.
		if (Util.isLogIn(getApplicationContext())) {
			setUpMenu();	
		}
	}
    
	/**
	 * Unlike the no-argument version, this replaces a dialog already showing with a new one. The
	 * text gets "..." appended, so "Saving" shows as "Saving...".
	 */
	protected void showLoading(String strMessage) {
		// hideLoading also cancels the running timer, so each call here restarts the full timeout
		// window.
		hideLoading();
		
		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage(strMessage + "...");
		currloadingDialog.setIndeterminate(true);
		currloadingDialog.setCancelable(false);
		
		currloadingDialog.show();
		
		initTimer();
	}
	
	/**
	 * Unlike the version with a message, an existing dialog is left alone, and so is its timer, so
	 * the timeout is not extended.
	 */
	protected void showLoading() {
		
		// Only show loading dialog if its not showing (when a request still running in background)
		if (currloadingDialog == null || !currloadingDialog.isShowing()) {
			currloadingDialog = new ProgressDialog(this);
			currloadingDialog.setMessage(getResources().getString(R.string.LoadingKey) + "...");
			currloadingDialog.setIndeterminate(true);
			currloadingDialog.setCancelable(false);
			
			currloadingDialog.show();
			
			initTimer();
		}
				
	}
	
	/**
	 * Does nothing harmful when no dialog or timer exists; setting timer to null lets the next
	 * showLoading start a fresh countdown.
	 */
	protected void hideLoading() {
		if (currloadingDialog != null && currloadingDialog.isShowing()) {
			currloadingDialog.dismiss();
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	protected void openImageIntent(Context ctx) {

		// Determine Uri of camera image to save.
		context = ctx;
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File output = new File(dir, strImageInputFileName);
		
		// Removes a photo left over from an earlier capture, which onActivityResult could
		// otherwise take for a new one.
		if (output.exists()) {
			output.delete();
		}
		
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		final PackageManager packageManager = getPackageManager();
		// One explicit intent is made for each app that handles image capture, and each one is
		// added to the chooser next to the gallery picker; with no camera app, only the gallery is
		// offered.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);   
		for(final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);        
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] { }));

		// The answer arrives in onActivityResult under PICK_IMAGE_FROM_SELECTION.
		startActivityForResult(chooserIntent, PICK_IMAGE_FROM_SELECTION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			
			if (requestCode == PICK_IMAGE_FROM_SELECTION) {
				
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File output = new File(dir, strImageInputFileName);
				
				String imageUploadFileName = "";
				if (data == null) {

					// If there is no returned data, the image
					// will have been stored in the target output URI.
					if (output.exists()) {
						imageUploadFileName = output.getAbsolutePath();
					}
					
					Util.errorLog("async", "null data " + imageUploadFileName);

				} else {
					
					// Check if the result is from selecting existing photo
					if (data.getData() != null) {

						// If all files are selected, its URI
						// is in the "data" field.
						Uri selectedImage = data.getData();
						// A gallery pick returns a content URI, which is looked up in MediaStore
						// to get a filesystem path.
						imageUploadFileName = getRealPathFromURI(selectedImage);
						
					} else if (output.exists()) {
						
						// There is no data field in return, the image
						// will have been stored in the target output URI.
						imageUploadFileName = output.getAbsolutePath();
						
					}
					
					Util.verboseLog("async", "file name " + imageUploadFileName);
					File uploadFile = new File(imageUploadFileName);
				}
											
				// Remove rotate on photo 
				fixCameraRotationIssue(imageUploadFileName);
				
			} else if (requestCode == CROP_IMAGE) {
				
				// get the returned data
	            Bundle extras = data.getExtras();
	            // get the cropped bitmap
	            if (extras != null) {
	                // The bitmap arrives in the "data" extra because cropImage asked for
	                // return-data.
	                Bitmap photo = extras.getParcelable("data");
	                postSelectImageProcessing(photo);
	            }				
			}
		}
	}
	 
	/**
	 * Hook that does nothing here; subclasses override it to receive the cropped bitmap.
	 */
	protected void postSelectImageProcessing(Bitmap inputPhoto) {
		
	}
	
	private void fixCameraRotationIssue(String picturePath) {
		
		String uploadingImagePath = picturePath;
		Util.verboseLog("async", uploadingImagePath + "");
		ImageOrientationWorker objImageOrientationWorker = new ImageOrientationWorker(uploadingImagePath, getApplicationContext());
		objImageOrientationWorker.objCallback = new ImageOrientationCallback() {
			
			@Override
			public void imageDidConvertSuccess() {

				// Dismisses the "Processing image..." dialog created below, which replaced
				// whatever currloadingDialog held before.
				currloadingDialog.dismiss();
				
				// The worker writes the corrected image to a path derived from the input path, and
				// that file is what gets cropped.
				String strFileName = ImageOrientationWorker.getUploadFileName(uploadingImagePath); 
				File output = new File(strFileName);
				// The URI of the image to be cropped
				croppingImageUri = Uri.fromFile(output);
				
				// set default dimension
				if (cropWidth == 0) {
					// With both sizes left at 0, the crop is 200 by 200.
					cropWidth = 200;
				}
				
				if (cropHeight == 0) {
					cropHeight = 200;
				}
				
				// Call crop app action to crop the image
				cropImage(cropWidth, cropHeight);
				
			}
			
			@Override
			public void imageDidConvertError() {
				currloadingDialog.dismiss();
			}
		};
		
		// This dialog can be cancelled and starts no timeout timer, unlike the ones from
		// showLoading.
		currloadingDialog = new ProgressDialog(this);
		currloadingDialog.setMessage("Processing image...");
		currloadingDialog.setIndeterminate(true);
		currloadingDialog.setCancelable(true);
		
		currloadingDialog.show();

		// Started after the dialog is shown; each of the two callbacks dismisses it.
		objImageOrientationWorker.execute();
	}
	
	private void cropImage(int Width, int Height) {
		
		// Use attached crop image intent to do the job
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		// Crop handlers are looked up by type alone, before the image URI is attached.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0);

		int size = list.size();

		// With no crop app, the user gets a toast and croppingImageUri goes unused.
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app",Toast.LENGTH_SHORT).show();
			return;

		} else {

			intent.setData(croppingImageUri);
			// outputX/outputY set the returned bitmap's size, and aspect 1:1 keeps the selection
			// square.
			intent.putExtra("outputX", Width);
			intent.putExtra("outputY", Height);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			// Makes the crop app return the bitmap inline, which onActivityResult reads under
			// CROP_IMAGE.
			intent.putExtra("return-data", true);

			Intent i = new Intent(intent);
			// The first matching app is opened directly, without a chooser.
			ResolveInfo res = list.get(0);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, CROP_IMAGE);

		}
	}
	
	private File fileChecking(String FileName , Context ctx) {
		// save on local file
		File file = null;

		try{

			ContextWrapper cw = new ContextWrapper(ctx);
			File root = cw.getDir("document", Context.MODE_PRIVATE);

			if (!root.exists()) {
				root.createNewFile();
				root.mkdir();
			}

			file = new File(root , FileName);

			if(file.exists()){
				file.delete();
			}

		}catch(Exception e){
			file = null;
		}
		return file;
	}
	
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// Uses the Activity stored by openImageIntent when there is one, else this activity.
		Activity thisActivity = context != null ? (Activity) context : this;
		Cursor cursor = thisActivity.managedQuery(contentUri, proj, null, null, null);
		// No cursor, no file path column or no row gives "", which the rotation step reports as an
		// error.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return "";
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	@Override
	protected void onResume() {
		// Resume sets the flag to true and pause sets it to false. Because the old screen pauses
		// before the new one resumes, moving between these screens leaves it true.
		RuntimeRegister.inApp = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		RuntimeRegister.inApp = false;
		super.onPause();
	}
	
    private void initTimer() {
    	
    	// Counts down Consts.TIMEOUT milliseconds. The 300 ms ticks do nothing; only onFinish
    	// acts.
    	timer = new CountDownTimer(Consts.TIMEOUT, 300) {
    	
    		public void onTick(long millisUntilFinished) {
			
    		}
    	
    		public void onFinish() { 
    			// Closes the dialog and clears the timer field before telling the user the request
    			// timed out.
    			hideLoading(); 
    			
    			Toast toast = Toast.makeText(getBaseContext(), "Connection Timeout", Toast.LENGTH_SHORT);
    			toast.show();
    		}
    	}.start();
		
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
        protected Void doInBackground(Void... params) {
            
        	long delayInMillis = Consts.TIMEOUT;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                    	hideLoading(); 
            			Toast toast = Toast.makeText(getBaseContext(), "Connection Timeout", Toast.LENGTH_SHORT);
            			toast.show();
                    }
            }, delayInMillis);
            
            return null;
        }
        
        
    }
    
    /**
     * Attaches the menu to this activity and adds one item per title, each sending its clicks to
     * onClick.
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.mainbg);        
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        
        // create menu items;
        int[] icon = new int[] { R.drawable.icon_phone, 
        						 R.drawable.icon_search, 
        						 R.drawable.icon_result,
        						 R.drawable.icon_history, 
        						 R.drawable.icon_credit, 
        						 R.drawable.icon_register_dnc, 
        						 R.drawable.icon_setting };
        
        // titles[i] and icon[i] are paired by index, so both arrays need the same length and
        // order.
        for (int i = 0; i < titles.length; i++){
            ResideMenuItem item = new ResideMenuItem(this, icon[i], titles[i]);
            item.setOnClickListener(this);
            resideMenu.addMenuItem(item);
        }
    }

    @Override
    public void onClick(View view) {

        // The menu is closed on every click, before any navigation.
        resideMenu.closeMenu();
        if (view instanceof ResideMenuItem)
        {
        	
        	// Handle onclick event on menu
        	ResideMenuItem item = (ResideMenuItem) view;
            String title = item.getTitle();
            
        	// Items are told apart by comparing their title text with the titles array.
        	if (title.equals(titles[0])) {
        		
        		Intent intent = new Intent(getBaseContext(), CallSMSActivity.class);
                startActivity(intent);
                // Each branch finishes this screen, so menu navigation replaces the current page
                // instead of stacking it.
                finish();
        	}
        	else if (title.equals(titles[1])) {

        		Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(intent);
                finish();
        	}
        	else if (title.equals(titles[2])) {
        		
        		Intent intent = new Intent(getBaseContext(), DNCResultsSherlockActivity.class);
                startActivity(intent);
                finish();
        	}
        	else if (title.equals(titles[3])) {
        		
        		Intent intent = new Intent(getBaseContext(), RequestHistoryActivity.class);
                startActivity(intent);
                finish();
        	}
        	else if (title.equals(titles[4])) {
        		
        		Intent intent = new Intent(getBaseContext(), CreditsActivity.class);
                startActivity(intent);
                finish();
        	}
        	else if (title.equals(titles[5])) {

        		// Reads the stored user ID, or an empty string when none is stored, and adds it to
        		// the renewal page's query string.
        		String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
        		Intent intent = new Intent(getBaseContext(), RenewMembershipActivity.class);
        		
        		intent.putExtra("URL", "https://membership.example/renewmembershippub.aspx?id=" + strUserID);
        		intent.putExtra("Title", getResources().getString(R.string.RenewMembershipKey));
                startActivity(intent);
                finish();
        	}         	
        	else if (title.equals(titles[6])) {
        		
        		Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                startActivity(intent);
                finish();
        	}                    	
        }
    }
    
    public void hideKeyboard(EditText editText) {

    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard using the window token of the given field.
    	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    /**
     * Both menu callbacks are empty; the listener is registered but does nothing.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {
        }
    };
    
    /**
     * When the menu exists, any touch first closes an open menu. The menu then gets the first
     * chance at the event, and if it takes it, the activity's own views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	boolean rs = false;
    	
    	if(resideMenu != null){
    		
	    	if (resideMenu.isOpened()){
	    		
	    		resideMenu.closeMenu();
	        }
	    	
	    	rs = resideMenu.onInterceptTouchEvent(ev) || super.dispatchTouchEvent(ev);
        }
    	else{
    		rs = super.dispatchTouchEvent(ev);
    	}
    	
    	return rs;
    }
}
