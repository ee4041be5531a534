/*
 * Static helpers shared across the app: a login check and a country code read from the
 * Consts.CACHE_HOLDER preferences, opening the store page, PNG storage and lookup in the
 * app-private "document" directory, phone-contact lookup, connectivity and version checks, plain
 * HTTP and JSON fetches, and name and email formatting. The two triggerWebImageDownload overloads
 * connect this class to WebImageLoader. They first look for a local copy with getImageFromLocal,
 * then check and add the file name in WebImageLoader's static imageDownloader list before starting
 * the task. The logging helpers have empty bodies, so every errorLog, warningLog and verboseLog
 * call here produces no output.
 */
package com.telvavan.dnc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvavan.dnc.R;
import com.telvavan.dnc.entity.ContactEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//All the common use functions go here
public class Util
{
	//Generate GUID string
	public static String genGuidString ()
	{
		// UUID.randomUUID gives a random version 4 UUID, and toString renders it as 36 characters:
		// 32 hex digits in five hyphen-separated groups.
		UUID uuid = UUID.randomUUID ();
		String randomUUIDString = uuid.toString ();
		return randomUUIDString;
	}

	//Check if user has logged in
	public static boolean isLogIn (Context context)
	{
		// A missing key reads as "", so a user counts as logged in only while a non-empty ID is
		// stored under Consts.CACHE_CURRENT_USERID.
		SharedPreferences pref = context.getSharedPreferences (Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		String strUserID = pref.getString (Consts.CACHE_CURRENT_USERID, "");
		if (strUserID != null && strUserID.length () > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//Open market page of app
	public static void openAppPageOnMarket (Context context, String AppName)
	{
		// The market: scheme is tried first, then the web store URL for devices with no market
		// app, and a toast is shown only if neither can be opened.
		Intent marketIntent = new Intent (Intent.ACTION_VIEW)
				.setData (Uri.parse ("market://details?id=" + AppName));
		if (!startActivityChecker (marketIntent, context))
		{
			// The same intent is reused with only its data URI replaced, so its action stays
			// ACTION_VIEW.
			marketIntent
					.setData (Uri
							.parse ("https://play.google.com/store/apps/details?id="
									+ AppName));
			if (!startActivityChecker (marketIntent, context))
			{
				Toast.makeText (
						context,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show ();
			}
		}
	}

	//Check activity
	private static boolean startActivityChecker (Intent aIntent, Context context)
	{
		// This check launches the intent rather than testing for a handler. A true result means
		// the activity was already started, and only ActivityNotFoundException yields false.
		boolean result = true;

		try
		{
			context.startActivity (aIntent);
		}
		catch (ActivityNotFoundException anfe)
		{
			result = false;
		}
		return result;
	}

	//Retrieve the bitmap pic from file
	// which has to be saved in the first place
	public static Bitmap getImageFromLocal (String FileName, Context c)
	{
		Bitmap image = null;
		try
		{
			ContextWrapper cw = new ContextWrapper (c);
			File path = cw.getDir ("document", Context.MODE_PRIVATE);
			if (!path.exists ())
			{
				path.createNewFile ();
				path.mkdir ();
			}
			File imagePath = new File (path, FileName);
			// A missing file returns null, which triggerWebImageDownload takes to mean the image
			// has not been saved yet.
			if (imagePath.exists ())
			{
				BitmapFactory.Options options = new BitmapFactory.Options ();
				// A sample size of 2 decodes at half the width and half the height, so an 800x600
				// file becomes a 400x300 bitmap with a quarter of the pixels.
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false;
				image = BitmapFactory.decodeFile (imagePath.toString (),
						options);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}
		return image;
	}

	//Retrieve the bitmap pic from special path
	public static Bitmap getImageFromPath (String FileName, String strPath)
	{
		Bitmap image = null;
		try
		{
			File rootPath = new File (strPath);
			if (!rootPath.exists ())
			{
				rootPath.mkdir ();
			}
			// Unlike getImageFromLocal, this decodes at full size from any directory. Any
			// exception is printed and the result stays null.
			File imagePath = new File (strPath, FileName);
			verboseLog ("Retrieve Image", imagePath.getAbsolutePath ());
			if (imagePath.exists ())
			{

				image = BitmapFactory.decodeFile (imagePath.toString ());
				verboseLog ("Retrieve Image", "Done");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return image;
	}

	//Save bitmap pic to local file system
	public static void saveToLocal (Bitmap image, Context c, String FileName)
	{
		try
		{
			ContextWrapper cw = new ContextWrapper (c);
			File path = cw.getDir ("document", Context.MODE_PRIVATE);
			if (!path.exists ())
			{
				path.createNewFile ();
				path.mkdir ();
			}
			// An existing file is deleted first, so the new PNG replaces it instead of being
			// skipped.
			File savePath = new File (path, FileName);
			if (savePath.exists ())
			{
				savePath.delete ();
			}
			if (!savePath.exists ())
			{
				// Any failure, including a null image, falls into the empty catch below, so the
				// caller gets no sign that nothing was written.
				try (FileOutputStream out = new FileOutputStream (savePath))
				{
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					image.compress (Bitmap.CompressFormat.PNG, 100, out);
					out.close ();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	//change a mobile number to contact's name
	public static String getContactName (Context context, String number)
	{
		// The number is looked up as given first. If nothing matches and it contains "+", the
		// stored country code is removed and the lookup runs again. If that also fails, the
		// possibly shortened number itself is returned. With the default "+65", "+6581234567" is
		// retried as "81234567" and returned that way if still unmatched. A null cursor on the
		// first query returns null.
		String name = null;
		
		// define the columns I want the query to return
		String[] projection = new String[] {
			ContactsContract.PhoneLookup.DISPLAY_NAME,
			"" };
		
		// encode the phone number and build the filter URI
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		
		// query time
		Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			} else {
				if(number.contains("+")){
					
					// String.replace removes every occurrence of the code, not only a leading one.
					number = number.replace(getUserCountryCode(context), "");
					verboseLog("GetContactName", number);
					
				}
				cursor.close();
				contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}else{
					name = number;
				}
			}
		cursor.close();
		}
		return name;
	}

	//check if devices is connected to phone network or data network
	public static boolean isOnline (Context context)
	{
		// Returns true as soon as any network reports CONNECTED. Every other outcome, exceptions
		// included, shows the NoInternetKey toast and returns false, so callers get the toast as a
		// side effect of the check.
		boolean flag = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService (Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				NetworkInfo info[] = cm.getAllNetworkInfo ();
				if (info != null)
				{
					for (int i = 0; i < info.length; i++)
					{
						if (info[i].getState () == NetworkInfo.State.CONNECTED)
						{
							return true;
						}
					}
				}
			}
			Toast.makeText (
					context,
					context.getResources ().getString (R.string.NoInternetKey),
					Toast.LENGTH_SHORT).show ();
		}
		catch (Exception e)
		{
			Toast.makeText (
					context,
					context.getResources ().getString (R.string.NoInternetKey),
					Toast.LENGTH_SHORT).show ();
		}
		return flag;
	}

	//Check if app is last version
	public static boolean isLatestVersion (final Context context)
	{
		// The request is blocking and the context must be an Activity, because of the casts used
		// for the dialog and finish. The result is false only when an update dialog is scheduled.
		// Errors from the request or from reading the reply return true.
		String response = "";
		try
		{
			String URL = "https://api.example/androidnewversion.ashx?senderid=android&version=1.1.0";
			CustomHttpClient httpClient = new CustomHttpClient (context);
			HttpGet httpGet = new HttpGet (URL);
			HttpResponse httpResponse = httpClient.execute (httpGet);
			HttpEntity resEntity = httpResponse.getEntity ();
			InputStream is = resEntity.getContent ();
			try
			{
				// Each line read gets a "\n" appended, so a one-line reply such as "12" becomes
				// "12\n". The prefix test below still matches it.
				BufferedReader reader = new BufferedReader (
						new InputStreamReader (is), 8);
				StringBuilder sb = new StringBuilder ();
				String line = null;
				while ((line = reader.readLine ()) != null)
				{
					sb.append (line + "\n");
				}
				is.close ();
				response = sb.toString ();
				verboseLog ("Response", response);
			}
			catch (Exception e)
			{
				errorLog ("Util", e.getMessage (), e);
				// As when the request itself fails, an unread answer lets the app go on.
				return true;
			}

			// If the package lookup fails, the installed version is taken as 1.
			int versionCode = 1;

			try
			{
				PackageInfo pInfo = context.getPackageManager ()
						.getPackageInfo (context.getPackageName (), 0);
				versionCode = pInfo.versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace ();
			}

			// The comparison is a text prefix test against the installed versionCode. With
			// versionCode 12, a reply of "12\n" counts as latest and does nothing, while "13\n"
			// schedules the update dialog.
			if (response.startsWith ("" + versionCode))
			{
				// Do nothing
			}
			else
			{
				// Display dialog on the UI thread, as VersionChecker calls this off it
				final String strMsg = context.getResources ().getString (
						R.string.NewVersionKey);

				((Activity)context).runOnUiThread (new Runnable ()
				{
					public void run ()
					{
				// The dialog cannot be cancelled. The user's only choice opens the store page for
				// the app's package and then finishes the calling activity.
				new AlertDialog.Builder (context)
						.setTitle (R.string.app_name)
						.setMessage (strMsg)
						.setCancelable (false)
						.setPositiveButton (
								R.string.UpdateKey,
								new DialogInterface.OnClickListener ()
								{
									public void onClick (
											DialogInterface dialog, int which)
									{
										openAppPageOnMarket (context,
												"com.telvavan.dnc");
										((Activity)context).finish ();
									}
								}).show ();
					}
				});

				return false;
			}

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace ();
		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}

		return true;
	}

	//Get Full name for a object(no matter what is the language code;
	public static String getFullName (ContactEntity objContactEntity)
	{
		// Null names are replaced by "" on the entity itself, so the caller's object is changed.
		// The result joins the non-empty parts with one space: "Ann" and "Lee" give "Ann Lee",
		// "Ann" and "" give "Ann", and two empty parts give "".
		String fullName = "";
		
		if(objContactEntity.getFirstName() == null) objContactEntity.setFirstName("");
		if(objContactEntity.getLastName() == null) objContactEntity.setLastName("");
		
		if (objContactEntity.getFirstName ().length () > 0
				&& objContactEntity.getLastName ().length () > 0)
		{
			fullName = objContactEntity.getFirstName () + " "
					+ objContactEntity.getLastName ();
		}
		else if (objContactEntity.getFirstName ().length () > 0
				&& objContactEntity.getLastName ().length () == 0)
		{
			fullName = objContactEntity.getFirstName ();
		}
		else if (objContactEntity.getFirstName ().length () == 0
				&& objContactEntity.getLastName ().length () > 0)
		{
			fullName = objContactEntity.getLastName ();
		}

		return fullName;
	}

	//Get country code
	public static String getUserCountryCode (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences (Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		// When no code has been stored, the literal "+65" is returned. getContactName then strips
		// it from numbers that contain "+".
		String countrycode = pref.getString (Consts.CACHE_CountryCode, "+65");
		return countrycode;
	}

	//Download the web image in background if it is not saved locally yet
	public static void triggerWebImageDownload (String FileName,
			String FullPath, Context context)
	{
		// Path is read by WebImageLoader as the download URL, and FileName is the local name.
		// Nothing starts for a null or empty name, for a name that already decodes from the
		// "document" directory, or for a name already in imageDownloader. The name is added before
		// execute so that onPostExecute can remove it when the task finishes.
		WebImageLoader objWebImageLoader = new WebImageLoader (context);
		objWebImageLoader.Path = FullPath;
		if (FileName != null && !FileName.equals ("") && FileName.length () > 0)
		{
			Bitmap fileBitmap = Util.getImageFromLocal (FileName, context);
			if (fileBitmap == null)
			{
				if (!WebImageLoader.isFileDownloading (FileName))
				{
					WebImageLoader.imageDownloader.add (FileName);
					objWebImageLoader.execute (FileName);
				}
			}
		}
	}

	//Check email address
	public static boolean checkEmail (String strEmail)
	{
		if (strEmail != null)
		{
			try
			{
				String strPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";
				Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile (strPattern);
				Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher (strEmail
						.trim ());
				return matcher.matches ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		return false;
	}

	/**
	 * Logging functions (no-op)
	 */
	public static void errorLog (String tag, String message)
	{
	}

	public static void errorLog (String tag, String message, Exception ex)
	{
	}

	public static void warningLog (String tag, String message)
	{
	}

	public static void verboseLog (String tag, String message)
	{
	}

	
	//check user requires chinese locale
	public static boolean isChineseLocale (Locale currentLocale)
	{
		// Locale.equals compares language and country exactly, so only zh, zh_CN and zh_TW match.
		// zh_HK, for example, returns false.
		if (currentLocale.equals (Locale.CHINESE)
				|| currentLocale.equals (Locale.SIMPLIFIED_CHINESE)
				|| currentLocale.equals (Locale.TRADITIONAL_CHINESE))
			return true;
		else
			return false;

	}

	/**
	 * Null or blank input counts as Basic Latin. Otherwise every character must lie in U+0000 to
	 * U+007F, so "Jose" passes and "José" fails.
	 */
	public static boolean isBasicLatinString (String name)
	{
		if (name == null || name.trim ().length () == 0)
			return true;
		return name.matches ("\\p{InBasicLatin}+");
	}

	//convert from web reply to json format
	public static JSONObject getJson (String urlString) throws Exception
	{
		// Any status other than 200 throws with the code in the message. The body is joined by
		// readStream without line breaks and then parsed as a single JSON object.
		HttpURLConnection urlConnection = (HttpURLConnection) ( new URL(
				urlString )
				.openConnection () );
		if (urlConnection.getResponseCode () != 200)
		{
			throw new Exception ("Response code is not 200: "
					+ Integer.toString (urlConnection.getResponseCode ()));
		}
		String json = readStream (urlConnection.getInputStream ());
		
		JSONObject reader = new JSONObject (json);
		return reader;
	}

	public static JSONObject getJsonSecurely (String urlString) throws Exception
	{
		// The cast to HttpsURLConnection throws ClassCastException for an http: URL, so this
		// accepts only https addresses.
		HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL(
				urlString )
				.openConnection ());
		if (urlConnection.getResponseCode () != 200)
		{
			throw new Exception ("Response code is not 200: "
					+ Integer.toString (urlConnection.getResponseCode ()));
		}
		String json = readStream (urlConnection.getInputStream ());
		
		JSONObject reader = new JSONObject (json);
		return reader;
	}

	public static String urlEncode (String in)
	{
		String ret = in;
		try
		{
			// This is form encoding in UTF-8, so "a b&c" becomes "a+b%26c".
			ret = URLEncoder.encode (in, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// use in if that happens
		}
		return ret;
	}

	//Get image from url code
	public static Bitmap getImage (String urlString)
			throws MalformedURLException, IOException
	{
		Bitmap ret = null;
		HttpURLConnection conn = (HttpURLConnection) (new URL(
				urlString )
				.openConnection ());
		// Any status other than 200 returns null without decoding.
		if (conn.getResponseCode () == 200)
		{
			ret = BitmapFactory.decodeStream (conn.getInputStream ());
			conn.disconnect ();
		}
		return ret;
	}

	public static String readStream (InputStream is) throws Exception
	{
		// Line breaks are dropped, so a body of "a\nb" comes back as "ab". The input stream is
		// closed once it has been read.
		BufferedReader rd = new BufferedReader (new InputStreamReader (is));
		StringBuilder sb = new StringBuilder ();
		String line;
		while ((line = rd.readLine ()) != null)
		{
			sb.append (line);
		}
		is.close ();
		return (sb.toString ());
	}

	/**
	 * Same status rule as getJson: anything but 200 throws, and a 200 reply returns the body text
	 * joined by readStream.
	 */
	public static String getStringFromWeb (URL url) throws Exception
	{
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection ();
		if (urlConnection.getResponseCode () != 200)
		{
			throw new Exception ("Response code is not 200: "
					+ Integer.toString (urlConnection.getResponseCode ()));
		}
		return (readStream (urlConnection.getInputStream ()));
	}

	//Get profile icon
	public static String getProfileIconURL (String strURL) throws Exception
	{
		BufferedReader in = null;
		String data = null;
		try
		{
			DefaultHttpClient client = new DefaultHttpClient ();
			HttpGet request = new HttpGet (strURL);
			// The status code is not checked, so whatever body arrives, including an error page,
			// is returned as text.
			HttpResponse response = client.execute (request);
			HttpEntity httpEntity = response.getEntity ();
			data = EntityUtils.toString(httpEntity);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close ();
				}
				catch (Exception e)
				{
					errorLog ("GetMethodEx", e.getMessage (), e);
				}
			}
		}
		return data;
	}
	
	public static void triggerWebImageDownload(String FileName, String FullPath, Context context, ImageView imgView) {
        
    	// Same flow as the other overload, but the loader is given the view so that onPostExecute
    	// can show the downloaded file in it.
    	WebImageLoader objWebImageLoader = new WebImageLoader(context, imgView);
        objWebImageLoader.Path = FullPath;
        if (FileName != null && !FileName.equals("") && FileName.length() > 0) {
            Bitmap fileBitmap = Util.getImageFromLocal(FileName, context);
            if (fileBitmap == null) {
                if (!WebImageLoader.isFileDownloading(FileName)) {
                    WebImageLoader.imageDownloader.add(FileName);
                    objWebImageLoader.execute(FileName);
                }
            }
        }
    }	
	
	public static String currNumber(Context context) {
        
        TelephonyManager mTelephonyMgr;
        // getLine1Number can return null or an empty string when the SIM does not provide the
        // number.
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        return mTelephonyMgr.getLine1Number();
    }

}
