package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import github.nisrulz.screenshott.ScreenShott;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_screenshot
{

	public static final String TAG = "MM_screenshot";


	public static void take_screenshot(Activity acti)
	{

		Log.d(TAG, "take_screenshot");

		// Get the root view
		ViewGroup ViewGroot = (ViewGroup) acti.findViewById(android.R.id.content);
		// Captures the first child of the content frame, which is the activity's own layout root.
		// The cast requires that root to be a ViewGroup; a plain View there throws
		// ClassCastException.
		ViewGroup View_TO_SCREEN = (ViewGroup) ViewGroot.getChildAt(0);

		/* recuperation image en bitmap */
		Bitmap bitmap = null ;

		// Get the screenshot
		bitmap = ScreenShott.getInstance().takeScreenShotOfRootView(View_TO_SCREEN);

		//  GET COMMON SCREENSTORY ID  /////////////////

		String id_article    = mymodel_string.gen_uuid() ;
		// Two separate ids: id_article keys the SCREENSHOT row, and id_file keys the file row and
		// also names the PNG on disk.
		String id_file       = mymodel_string.gen_uuid() ;

		String name   = "" + id_file + ".png";
		String name_err = "" + id_file + ".png";

		// Stored as read, even when the preference is empty, and links the screenshot to its
		// screen story.
		String id_screenstory = mymodel_pref.get_my_value_string_preference(acti, "id_screenstory");

		Log.d(TAG, "id_screenstory : " + id_screenstory);

		/* insert SCREENSHOT */

		JSONObject data_col_insert = new JSONObject();

		try
		{
			data_col_insert.put("id", id_article);
			data_col_insert.put("title_fr", "home");
			data_col_insert.put("_id_screenstory", id_screenstory);
			data_col_insert.put("created_on", mymodel_date.gen_date());
			data_col_insert.put("updated_on", mymodel_date.gen_date());
			data_col_insert.put("deleted_on", "");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}


		Log.d(TAG, "insert_object screenstory : " + data_col_insert);

		mymodel_sqlite.insert_into_sqlite(acti, "SCREENSHOT", data_col_insert);

		/* insert SCREENSHOT_file */

		data_col_insert = new JSONObject();

		try
		{
			data_col_insert.put("id", id_file);
			// The name holds the uuid without an extension; the extension is kept separately in
			// "ext".
			data_col_insert.put("name", id_file);
			data_col_insert.put("android", "1");
			data_col_insert.put("ext", "png");
			// "0" is the sended value that create_array_session queries by default when it
			// collects rows not yet sent.
			data_col_insert.put("sended", "0");
			data_col_insert.put("article_id", id_article);
			data_col_insert.put("pos", "");
			data_col_insert.put("created_on", mymodel_date.gen_date());
			data_col_insert.put("updated_on", mymodel_date.gen_date());
			data_col_insert.put("deleted_on", "");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		mymodel_sqlite.insert_into_sqlite(acti, "SCREENSHOT_file", data_col_insert);

		// Save the screenshot to the file
		File file_dir = mymodel_file.mkdirspec(acti, "SCREENSHOT", "");

		Log.d(TAG, "mediaStorageDir.getPath() " + file_dir.getPath());

		File mediaStorageDir_PATH_PHOTO = new File(file_dir.getPath() + File.separator + name);


		ByteArrayOutputStream bytes_photo_out = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes_photo_out);

		byte[] File_image_data_final = bytes_photo_out.toByteArray();

		try
		{
			String FileOutputStreamStringPath = mediaStorageDir_PATH_PHOTO.getAbsolutePath();
			Log.i(TAG, "écriture du fichier OK x2 :) " + FileOutputStreamStringPath);
			OutputStream fos = new FileOutputStream(mediaStorageDir_PATH_PHOTO);
			fos.write(File_image_data_final);
			fos.close();

			/* puis je verifie si le fichier existe */
			if (mediaStorageDir_PATH_PHOTO.exists())
			{
				Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe OK :) " + mediaStorageDir_PATH_PHOTO.getAbsolutePath());
				Log.i(TAG, "PROCEDE A JOUT FICHIER dans table SCREENSHOT " + FileOutputStreamStringPath);

			} else
			{
				Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( " + mediaStorageDir_PATH_PHOTO.getAbsolutePath());

				String tl_msg = "APRES ENREGISTREMENT PHOTO le fichier existe pas :( ";
				mymodel_toast.toastStd(acti, tl_msg, 1000);

			}

		} catch (FileNotFoundException fne)
		{

			Log.i(TAG, "écriture du fichier KO :( " + name_err);
			fne.printStackTrace();                /* j'informe du probleme */

		} catch (IOException ioe)
		{

			Log.i(TAG, "écriture du fichier KO :( " + name_err);
			ioe.printStackTrace();                /* j'informe du probleme */

		}
	}
}
