/*
 * Runs off the main thread to re-save a picture file as an upright JPEG for upload. It decodes the
 * file at half resolution, retrying with a png name if decoding fails. It rotates the image by the
 * orientation read from EXIF, then writes JPEG output next to the source under the name
 * getUploadFileName gives. The caller must set objCallback before executing; onPostExecute reports
 * success or error through it on the main thread.
 */
package com.telvavan.dnc.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Integer parameters are not read; a result of 0 signals failure and null signals success.
 */
public class ImageOrientationWorker extends AsyncTask <Integer, Integer, Integer> {
	private String picturePath;
	private Context context;
	/**
	 * Must be set before the task finishes, because onPostExecute calls it without a null check.
	 */
	public ImageOrientationCallback objCallback;
	
	public ImageOrientationWorker (String photoPath, Context ctx) {
		picturePath = photoPath;
		context = ctx;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// 0 means the picture could not be read or the output could not be written.
		if (result != null && result == 0)
			objCallback.imageDidConvertError();
		else
			objCallback.imageDidConvertSuccess();
	}

	@Override
	protected Integer doInBackground(Integer... params) {		
		Bitmap uploadingImage = null;
		Integer result = null;
		
		try
		{
			Util.verboseLog("image worker", "" + picturePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// lower resolution
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			
			//decode to write to outputstream
			uploadingImage = BitmapFactory.decodeFile(picturePath, options);
			
			// for png
			if (uploadingImage == null) {
				// Retries with every "jpg" in the path replaced by "png", not only the extension. The
				// output keeps the name that getUploadFileName gives for picturePath.
				uploadingImage = BitmapFactory.decodeFile(picturePath.replace("jpg", "png"), options);
			}
			
			// return if still null after fixing
			if (uploadingImage == null) {
				// Only this path and the catch block set 0; a run that completes leaves result
				// null, which onPostExecute treats as success.
				return 0;
			}
			
			//rotate
			float rotation = rotationForImage(context, Uri.fromFile(new File(picturePath)));
			if (rotation != 0f) {
				Matrix matrix = new Matrix();
				matrix.preRotate(rotation);

				int width = uploadingImage.getWidth();
				int height = uploadingImage.getHeight();
				// The last argument turns on filtering, which smooths the image when the matrix
				// rotates it.
				uploadingImage = Bitmap.createBitmap(uploadingImage, 0, 0, width, height, matrix, true);
			}
			
			// Uses the same renaming as getUploadFileName so the uploader can find this output.
			String processingFileName = picturePath;
			if (processingFileName.contains(".png")) {
				processingFileName= processingFileName.replace(".png", "_1.png");
			}
			if (processingFileName.contains(".jpg")) {
				processingFileName= processingFileName.replace(".jpg", "_1.jpg");
			}
				
			// The stream is closed only on the normal path; if compress throws, the catch block
			// does not close it.
			FileOutputStream out = 
					new FileOutputStream(processingFileName);
				
			int qualityIndex = 80;
			// The thresholds use the decoded, already halved size that BitmapFactory leaves in
			// options: 50 if either side is over 2000, 70 if either is over 1500, 80 when height
			// is at least 1000 and width at most 1000, and 90 otherwise. For example, 800 wide by
			// 1200 high gives 80, and 1200 by 900 gives 90.
			if (options.outHeight > 2000 || options.outWidth > 2000) {
				qualityIndex = 50;
			}
			else if (options.outHeight > 1500 || options.outWidth > 1500) {
				qualityIndex = 70;
			}
			else if (options.outHeight >= 1000 && options.outWidth <= 1000) {
				qualityIndex = 80;
			}
			else {
				qualityIndex = 90;
			}
				
			// Always writes JPEG, even when the output name ends in ".png".
			uploadingImage.compress(Bitmap.CompressFormat.JPEG, qualityIndex, out);
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Util.errorLog("Error", "" + e.getMessage(), e);
			result = 0;
		}

		// Frees the bitmap's pixel memory on both success and failure, once no further use is made
		// of it.
		if (uploadingImage != null){
			uploadingImage.recycle();
		}
		
		return result;
	}

	/**
	 * Adds "_1" before every ".png" and ".jpg" in the path, e.g. "/a/b.jpg" becomes "/a/b_1.jpg";
	 * a path without either is returned unchanged.
	 */
	public static String getUploadFileName(String inputPath) {
		String uploadingFileName = inputPath;
		if (uploadingFileName.contains(".png")) {
			uploadingFileName = uploadingFileName.replace(".png", "_1.png");
		}
		
		if (uploadingFileName.contains(".jpg")) {
			uploadingFileName = uploadingFileName.replace(".jpg", "_1.jpg");
		}
		
		return uploadingFileName;
	}
	
	 /**
	  * For a content URI it reads MediaStore's orientation column. For a file URI it converts the
	  * EXIF orientation tag. It returns 0 for any other scheme, an empty cursor or an EXIF read
	  * error.
	  */
	 private float rotationForImage(Context context, Uri uri) {
	      if (uri.getScheme().equals("content")) {
	          Util.verboseLog("ad hoc ", "content");
	           String[] projection = { Images.ImageColumns.ORIENTATION };
	           Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
	           if (c.moveToFirst()) {
	                return c.getInt(0);
	           }              
	       } else if (uri.getScheme().equals("file")) {
	    	   Util.verboseLog("ad hoc ", "file");
	            try {
	                ExifInterface exif = new ExifInterface(uri.getPath());
	                int rotation = (int)exifOrientationToDegrees(
	                        exif.getAttributeInt(
	                                ExifInterface.TAG_ORIENTATION, 
	                                ExifInterface.ORIENTATION_NORMAL));
	                return rotation;
	            } catch (IOException e) {
	                Util.errorLog("image helper", "Error checking exif", e);
	            }
	      }
	       return 0f;
	  }
	  
	  /**
	   * Only the three pure rotation values map to degrees; normal, flipped and transposed
	   * orientations all give 0.
	   */
	  private float exifOrientationToDegrees(int exifOrientation)
	  {      
	      if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
	      { return 90; }
	      else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
	      {  return 180; }
	      else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
	      {  return 270; }        
	      return 0;    
	  }  
}
