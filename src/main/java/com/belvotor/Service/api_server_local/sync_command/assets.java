/*
 * Serves a file requested under /assets/ from a local assets_android folder, and first refreshes
 * it from the sync server when the device is connected. The requested path is checked to resolve
 * inside that folder. Its parent folders are created and the file is downloaded to the matching
 * local path. The extension then picks the response: jpg and png go to the image responder, and
 * anything else is read as text with its {{mylat}}, {{mylng}} and {{mydate}} placeholders filled
 * from preferences and the current date.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_network;
import com.belvotor.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;

public class assets {

	public static String TAG = "server_info";

	public static NanoHTTPD.Response assets(NanoHTTPD.IHTTPSession session, Context context,
											String current_path) {

		Log.d(TAG,"DEBUT API REQUEST");
		String reponse = "";
		String path_process = current_path;
		
		// Every "/assets/" is removed, so "/assets/js/app.js" becomes "js/app.js" and splits into
		// ["js", "app.js"], giving length_sep 2.
		path_process = path_process.replace("/assets/","");
		String[] separated = path_process.split("/");
		Log.d(TAG,"separated => "+separated);
		int length_sep = separated.length;
		Log.d(TAG,"length_sep => "+length_sep);

		String my_file_dl = MainApp.sync_url_data+"/dynamic_front/"+MainApp.id_app+"/assets_android/"+path_process;

		File mkdir_assets_android = mymodel_file.mkdirspec(context,"assets_android","");

		// A path whose canonical form leaves assets_android, such as "../x", gets an empty 403
		// before any folder is created or any download starts.
		if(!isInsideFolder(mkdir_assets_android,path_process)){
			Log.d(TAG,"chemin refuse => "+path_process);
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN,
					NanoHTTPD.MIME_PLAINTEXT, "");
		}

		// create every parent folder of the requested file
		String sub_folder = "assets_android";
		// Only the segments before the last one are folders. For "js/lib/a.js" this creates
		// assets_android/js and then assets_android/js/lib, so the download has somewhere to
		// write.
		for(int i = 0 ; i < length_sep-1;i++){
			Log.d(TAG,"crée dossier => "+separated[i]);

			sub_folder = sub_folder+"/"+separated[i];
			mymodel_file.mkdirspec(context,sub_folder,"");
		}

		String filename_split_extansion = mkdir_assets_android.getPath()+ File.separator+path_process;
		// The download is skipped when offline, and the rest of the method still runs.
		if(mymodel_hardware.isConnected(context)){
			mymodel_http.get_file(context,my_file_dl,filename_split_extansion);
		}
		String path_clean = path_process;

		Log.d(TAG,"path_clean => "+path_clean);

		String filename = "";
		String extension = "";
		if(length_sep > 0){

			try {
				// The extension is the second dot-separated piece of the last segment, so
				// "logo.png" gives "png". A name with no dot throws in the inner try, which leaves
				// extension as "".
				filename = separated[length_sep - 1];
				String[] file_split = filename.split("\\.");
				try {
					extension = file_split[1];	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		Log.d(TAG,"filename => "+filename);
		Log.d(TAG,"extension => "+extension);

		if(extension.equals("jpg")){
			return mymodel_network.return_nano_img(context,path_clean);
		}else if(extension.equals("png")){
			return mymodel_network.return_nano_img(context,path_clean);
		}else{
			String assetString;
			assetString = mymodel_file.ReadFileAsset(path_clean,context);
			String mylat;
			mylat = 
				mymodel_pref.get_my_value_string_preference(context,"mylat");

			String mylng;
			mylng = 
				mymodel_pref.get_my_value_string_preference(context,"mylng");

			String mynorth;
			mynorth = 
				mymodel_pref.get_my_value_string_preference(context,"mynorth");

			String mydate = mymodel_date.gen_date();

			assetString = assetString.replace("{{mylat}}",mylat);
			assetString = assetString.replace("{{mylng}}",mylng);
			assetString = assetString.replace("{{mydate}}",mydate);
			
			// An empty asset leaves reponse as "", so the body is empty rather than an error.
			if(!assetString.equals("")){
				reponse = assetString;
			}
			return NanoHTTPD.newFixedLengthResponse(reponse);
		}
	}

	/**
	 * Both paths are canonicalised so that ".." and links are resolved. The target must begin with
	 * the base plus a separator, so an empty relative path, which resolves to the base itself, is
	 * refused, and an IOException also counts as outside.
	 */
	private static boolean isInsideFolder(File base, String relative) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = new File(base, relative).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
