/*
 * Holds fixed settings for the app's backend: the app ID, API version, page size, service root
 * URLs, config file names and the local storage folder. Most are compile-time constants. APP_HOME
 * and IMAGE_DIR are computed when the class loads and can be reassigned at run time.
 */
package com.telvavan.dnc.common;

import android.os.Environment;

public class Mysetup {
	
	public final static String projectnumberid = "YOUR_GCM_SENDER_ID";
	
	public final static String strAppID = "YOUR_API_APP_ID";
	public final static String APIVersion = "1.1.0";
	public final static String PageSize = "10";
	
	public final static String APPWSRoot = "https://api.backend.example/"; //ws
	public final static String APPJSONRoot = "https://api.backend.example/"; // json	
	/**
	 * Concatenated at class load, so the query ends in "version=1.1.0"; changing APIVersion
	 * changes this URL too.
	 */
	public final static String VERSIONCHECK_URL = "https://api.backend.example/androidnewversion.ashx?senderid=android&version=" + APIVersion;
	
	public final static boolean isPreview = false;
	public final static boolean isPaypalSandbox = false;
	
	public final static String AppConfigFN = "AppConfig";
	public final static String AppGalleryFN = "AppGallery";	
	public final static String AppContentFN = "AppContent";	
	public final static String AppFlowFN = "AppFlow";	
	public final static String AppPageConfigFN = "AppPageConfig";	
	public final static String AppMenuFN = "AppMenu";
	
	public static final String AppName = "AppxCast";	
	/**
	 * Read from external storage when the class first loads; it is not final, so code can repoint
	 * it.
	 */
	public static String APP_HOME = Environment.getExternalStorageDirectory().getPath()
    		+ "/" + AppName;
	/**
	 * Starts as the same path as APP_HOME but is a separate field, so reassigning APP_HOME later
	 * does not update it.
	 */
	public static String IMAGE_DIR = APP_HOME;

	/**
	 * Ends with "id=", so callers append the membership ID directly.
	 */
	public final static String RENEWMEMURL = "https://portal.backend.example/renewmembershippub.aspx?id=";
}
