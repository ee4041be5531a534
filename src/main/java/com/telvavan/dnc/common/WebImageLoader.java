/*
 * An AsyncTask that downloads an image from the URL in Path and saves it as a PNG under the given
 * file name in Mysetup.APP_HOME, with or without the album target. The static imageDownloader
 * list, shared by all loaders, holds names in progress. Util adds a name before calling execute,
 * and onPostExecute removes it again after a successful save. The static targetPhotoAlbum flag
 * chooses the save method for every later download. Path must be set before execute, since
 * doInBackground reads it on the worker thread.
 */
package com.telvavan.dnc.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

//This class is to help to download web picture
//And save it to documentation column
public class WebImageLoader extends AsyncTask<String, Void, String>
{
	/**
	 * Holds the source URL, despite the name. doInBackground hands it to the save methods as their
	 * webURL argument.
	 */
	public String Path;
	//Where the file is targeted to save, true-album; false-document(default)
	public static boolean targetPhotoAlbum = false;
	//All the pic addresses needed to download
	public static ArrayList<String> imageDownloader = new ArrayList<String> ();
	private Context context;
	public static boolean isLastBatch = false;
	private ImageView imgView;

	public WebImageLoader (Context c)
	{
		context = c;
	}

	public WebImageLoader (Context c, ImageView imgView)
	{
		this.imgView = imgView;
	}

	protected String doInBackground (String... fileNames)
	{
		String retString = "";
		try
		{
			// Only the first file name is downloaded, and any further arguments are ignored.
			Log.w ("donwload-background", fileNames[0]);
			saveImagetoLocalFromWeb (Path, fileNames[0], context);
			// The name is returned only when the save finishes normally. An IOException leaves "",
			// which onPostExecute treats as a failure.
			retString = fileNames[0];
		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}
		return retString;
	}

	protected void onPostExecute (String result)
	{
		Log.w ("back", result);
		// Only a successful name is removed. After a failure the name stays listed, so
		// isFileDownloading keeps reporting it and triggerWebImageDownload does not queue it
		// again.
		if (result.length () > 0)
		{
			imageDownloader.remove (result);
		}
		if (imageDownloader.size () == 0)
		{

		}
		// An empty result is a failed download, which leaves the view as it is.
		if (imgView != null && result.length () > 0)
		{
			// Both save targets write into Mysetup.APP_HOME, so the view reads from that folder
			// whichever target was used.
			Bitmap myBitmap = BitmapFactory.decodeFile (Mysetup.APP_HOME
					+ "/" + result);
			imgView.setImageBitmap (myBitmap);
		}
	}

	//Save to local file
	public static void saveImagetoLocalFromWeb (String path, String FileName,
			Context c) throws IOException
	{
		// Being static, the flag applies to every loader that runs after it is set.
		if (targetPhotoAlbum == false)
		{
			saveImagetoLocalPublicDoc (path, FileName);
		}
		else
		{
			saveImagetoLocalPhoto (path, FileName);
		}
	}
	
	//Return whether the file requested to download
	public static boolean isFileDownloading (String inputFileName)
	{
		// A case-insensitive linear scan: with "Pic.png" listed, "pic.png" also counts as
		// downloading.
		boolean isExit = false;
		if (imageDownloader.size () != 0)
		{
			for (String strFileName : imageDownloader)
			{
				if (strFileName.equalsIgnoreCase (inputFileName))
				{
					isExit = true;
					break;
				}
			}
		}

		return isExit;
	}
	
	//Save to app home folder (photo album target)
	public static void saveImagetoLocalPhoto (String webURL, String FileName)
			throws IOException
	{
		InputStream input = null;
		FileOutputStream output = null;
		try
		{
			URL url = new URL (webURL);
			String strRootPath = Mysetup.APP_HOME;
			File rootPath = new File (strRootPath);
			if (!rootPath.exists ())
			{
				rootPath.mkdir ();
			}
			File saveFilePath = new File (rootPath, FileName);
			// An existing file is kept and no request is made. Otherwise the stream is decoded and
			// re-encoded as PNG whatever its source format. A stream that does not decode throws
			// an IOException naming the URL, and nothing is written.
			if (!saveFilePath.exists ())
			{
				input = url.openConnection ().getInputStream ();
				Bitmap image = BitmapFactory.decodeStream (input);
				if (image == null)
				{
					throw new IOException ("Not an image: " + webURL);
				}
				output = new FileOutputStream (saveFilePath);
				image.compress (Bitmap.CompressFormat.PNG, 100, output);
				output.flush ();
				output.close ();
			}

		}
		finally
		{
			if (output != null)
			{
				output.close ();
			}
			if (input != null)
			{
				input.close ();
			}
		}
	}

	//Save to documentation
	public static void saveImagetoLocalPublicDoc (String webURL, String FileName)
			throws IOException
	{
		// Same steps as saveImagetoLocalPhoto. IOExceptions, including MalformedURLException from
		// a bad URL, are printed and rethrown to the caller. RuntimeExceptions are caught here and
		// only printed, so the caller sees those as a normal return.
		try
		{
			InputStream input = null;
			FileOutputStream output = null;

			URL url = new URL (webURL);
			String strRootPath = Mysetup.APP_HOME;
			File rootPath = new File (strRootPath);
			if (!rootPath.exists ())
			{
				rootPath.mkdir ();
			}
			File savePath = new File (rootPath, FileName);
			if (!savePath.exists ())
			{
				try
				{

					input = url.openConnection ().getInputStream ();
					Bitmap image = BitmapFactory.decodeStream (input);
					if (image == null)
					{
						throw new IOException ("Not an image: " + webURL);
					}
					output = new FileOutputStream (savePath);
					image.compress (Bitmap.CompressFormat.PNG, 100, output);
					output.flush ();
					output.close ();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace ();
					throw ioe;
				}
				finally
				{
					if (output != null)
					{
						output.close ();
					}
					if (input != null)
					{
						input.close ();
					}
				}
				Log.i ("save", "Done");
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace ();
		}
	}

	//Save to document
	public static void saveImagetoLocal (String webURL, String FileName,
			Context c) throws IOException
	{
		// Unlike the two methods above, this writes into the app-private "document" directory, the
		// one that getImageFromLocal reads. It returns at once, without a request, when the file
		// already exists.
		InputStream input = null;
		FileOutputStream output = null;
		try
		{
			URL url = new URL (webURL);
			ContextWrapper cw = new ContextWrapper (c);
			File path = cw.getDir ("document", Context.MODE_PRIVATE);
			if (!path.exists ())
			{
				path.createNewFile ();
				path.mkdir ();
			}

			File savePath = new File (path, FileName);
			if (savePath.exists ())
			{
				return;
			}
			else
			{
				input = url.openConnection ().getInputStream ();
				Bitmap image = BitmapFactory.decodeStream (input);
				FileOutputStream out = new FileOutputStream (savePath);
				if (image != null)
				{
					image.compress (Bitmap.CompressFormat.PNG, 100, out);
				}
				out.flush ();
				out.close ();
				Log.i ("save", "Done");
			}

		}
		finally
		{
			if (output != null)
			{
				output.close ();
			}
			if (input != null)
			{
				input.close ();
			}
		}
	}
}
