/*
 * Resolves the local image file for a database row and shows it in Android views, falling back to
 * a server download when the file is missing. Each lookup reads a row with "id" and "ext" through
 * mymodel_sqlite.get_tbl_sqlite and builds the path "<id>.<ext>" under a directory from
 * PATHdirspec or Util.PATHdirspec. It then checks that the file exists. The view loaders call the
 * file resolvers (LoadmFile, LoadGuiPicto, the LoadGuiPictoIndex variants) and hand any file found
 * to Glide, BitmapFactory or Drawable. On a miss they mostly pass the row to
 * mymodel_download.downloadOneFile, usually only when mymodel_hardware reports Wi-Fi or GSM
 * enabled. Shared settings come from MainApp: sync_url_data, id_app, name_app and use_storage_in.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; apart from TAG the class keeps no state between calls.
 */
public class mymodel_image {
	/**
	 * Log tag used by most methods here; PATHdirspec logs under the literal "PATHdirspec" instead.
	 */
	public static String TAG = "MM_Image";

	/**
	 * Resolves the row's file through LoadmFile and, for png, jpg, jpeg or gif, has Glide load it
	 * into img; svg is only logged and nothing is displayed.
	 */
	public static void LoadGuiImageViewIndexTable(final Activity mon_activity, String table_name,
												  JSONObject data,
												  ImageView img){
		String id = mymodel_json.StrIsInObj(data, "id");
		String ext = mymodel_json.StrIsInObj(data, "ext");

		// LoadmFile already tries the other png/svg extension and starts a download when both are
		// missing, so null here means there is nothing to show on this call.
		File Myfile = LoadmFile(mon_activity, table_name, data);
		if (Myfile == null) {
			Log.v(TAG, "Myfile est null donc return pour ");
			return;
		}

		int size = mymodel_file.filesize(Myfile);
		String path = mymodel_file.GetPath(Myfile);

		Boolean is_invalid_file = false;
		if (is_invalid_file) {
			Log.v(TAG, "supprime OK : " + size);
			mymodel_file.remove_file(path);
			Log.e(TAG, "image invalide supprime :p");
			Myfile = null;
		}




		if (Myfile == null) {
			Log.e(TAG, "Myfile erreur xxd x1");
		}

		if (Myfile != null){


			// Rows of these two tables are always shown as png whatever ext the row holds; this
			// matches LoadmFile, which swaps svg for png on graphisme_smartphone.
			if (table_name.equals("graphisme_smartphone"))
				ext = "png"; //todo remplacer par svg

			if (table_name.equals("masque_photo"))
				ext = "png"; //todo remplacer par svg

			// The comparison is case-sensitive, so an ext of "PNG" matches neither branch and the
			// view is left untouched.
			if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") ){
				if (mon_activity != null) {
					try {
						// Glide loads asynchronously, and DiskCacheStrategy.NONE stops it from
						// writing a disk-cache copy of the local file.
						Glide.with(mon_activity)
								.load(Myfile)
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.into(img);


						String color = "red";
						mymodel_color.StringRGBAToColor(color);


					}catch(Exception e) {
						e.printStackTrace();
					}

				}
			}else if (ext.equals("svg")){
				Log.v(TAG, "load svg : " + ext);
			}


		}else {
			if (!id.equals("")) {
				Log.e(TAG, "pas ressource en local essai en direct serveur xC2");
				// image_url is only logged; the actual fetch goes through downloadOneFile with the
				// full row and img as its target.
				String image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=" + table_name + "&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + id;
				Log.d(TAG, "image_url : " + image_url);
				Log.i(TAG, image_url);
				Boolean is_user_wifi = mymodel_hardware.isWifiEnabled(mon_activity);
				Boolean is_user_gsm = mymodel_hardware.isGSMEnabled(mon_activity);
				if (is_user_wifi == true || is_user_gsm) {
					Log.d(TAG, "connexion internet wifi ou gsm ok");
					JSONObject file_data = new JSONObject();
					mymodel_json.PutStrInObj(file_data, "table_name", table_name);
					mymodel_download.downloadOneFile(mon_activity, data, table_name, img);
				}


			}

		}







	}
	/**
	 * The key and value strings are built in the same pipe-separated order. For article_id "12"
	 * and pos_img 0 the values are "12|0|", which leaves an empty value in the deleted_on slot.
	 */
	public static File LoadGuiPictoIndexTable(final Context mon_activity, String table_name, String article_id, int pos_img) {
		String table_cible = table_name + "_file";
		JSONObject data = mymodel_sqlite.get_tbl_sqlite(mon_activity, table_cible, "article_id|pos|deleted_on", article_id + "|" + pos_img + "|", "pos", "asc");
		if (data == null) {
			// The retry drops pos but keeps the empty deleted_on value and the pos ascending
			// order, so it takes the article's first row by position.
			Log.e(TAG, "chargement picto introuvable dans " + table_cible + " pour " + article_id + " et pos " + pos_img + " --> simplifie requete en enlevant pos");
			data = mymodel_sqlite.get_tbl_sqlite(mon_activity, table_cible, "article_id|deleted_on", article_id + "|", "pos", "asc");
		}

		// A null row gives a null File; LoadmFile also strips "_file" from table_name to pick the
		// directory.
		File Myfile = LoadmFile(mon_activity, table_name, data);
		return Myfile;
	}


	
	
	/**
	 * Finds one graphisme_smartphone_file row by id and returns its expected path. A missing file
	 * is still returned, with only a log entry. It returns null when no row matches or when "id"
	 * or "ext" is absent, because getString then throws before file is set.
	 */
	public static File LoadGuiPictoID(final Activity mon_activity, String id_picto){
	    Log.d(TAG, "LoadGUIPicto");
		JSONObject data ;
		data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "id", id_picto, "", "");


		File file = null;
		if (data != null){
			try {
				String id = data.getString("id");
				String ext = data.getString("ext");

				
				try {
					String filename_path = "";
					// Unlike LoadmFile, this path follows MainApp.use_storage_in and uses no user
					// id, so it resolves under OTHER_ROOT.
					file = new File(Util.PATHdirspec(mon_activity, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + id + "." + ext);
					filename_path = file.getPath().toString();

					boolean exists = file.exists();
					if (exists == false){
						Log.e(TAG, "filename existe pas => " + filename_path);
					}
						
				} catch (Exception e) {

					
				}
							
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}

			return file;
		} else Log.e(TAG, "MyPicto est PAS trouvé");

		return null;
	}


	
	
	/**
	 * Maps a row to its file and returns null when the row is null, has no id, or neither
	 * extension exists on disk.
	 */
	public static File LoadmFile(final Context mon_activity, String table_name, JSONObject Mydata){
		// QD TABLE_NAME = id_table_file => id_table sans _file
	    String table_without_file = mymodel_string.StrReplace(table_name, "_file", "");
	    
		String ext, id, id_user;
		String filename_path = "";
		File file = null;
		if (Mydata != null){
			id = mymodel_json.StrIsInObj(Mydata, "id");
			ext = mymodel_json.StrIsInObj(Mydata, "ext");
			// A non-empty _id_session makes PATHdirspec use a per-user folder under SESSION_ROOT;
			// an empty one uses the shared OTHER_ROOT folder.
			id_user = mymodel_json.StrIsInObj(Mydata, "_id_session");

			// Picto rows whose ext is svg are looked up as png first.
			Boolean is_picto = table_without_file.equals("graphisme_smartphone");
			if (is_picto){
				if (ext.equals("svg"))
					ext = "png";
			}
			
			// Without an id no path can be built, so file stays null.
			if (id.equals("") == false){ 
				try {
					
				
						// This always uses internal storage (true), whatever
						// MainApp.use_storage_in holds.
						String destination_path = PATHdirspec(mon_activity, table_without_file, id_user, true).getPath();
						file = new File(destination_path + File.separator + id + "." + ext);
						filename_path = file.getPath().toString();


						Boolean exists = file.exists();
						if (exists == false){

							// essai avec l'autre extension (png <-> svg)
							String tmp_ext = ext;
							// Only png and svg have an alternative. For id 42 with ext png, 42.png
							// is checked and then 42.svg; any other extension is simply checked
							// twice.
							if (ext.equals("png"))
								tmp_ext = "svg";
							else if (ext.equals("svg"))
								tmp_ext = "png";
							file = new File(destination_path + File.separator + id + "." + tmp_ext);
							filename_path = file.getPath().toString();

							exists = file.exists();
							if (exists == false){
								Log.e(TAG, "filename existe pas => " + filename_path + " => " + Mydata);

								// picto pas trouvé, on essai de le récuperer en serveur uniquement si connécté a internet
								Boolean is_user_wifi = mymodel_hardware.isWifiEnabled(mon_activity);
								Boolean is_user_gsm = mymodel_hardware.isGSMEnabled(mon_activity);
								// The download gets a null view target. This call still returns
								// null even while that download runs.
								if (is_user_wifi == true || is_user_gsm){
									Log.d(TAG, "connexion internet wifi ou gsm ok");
									JSONObject file_data = new JSONObject();
									mymodel_json.PutStrInObj(file_data, "table_name", table_without_file);
									mymodel_download.downloadOneFile(mon_activity, Mydata, table_without_file, null);
								}
								file = null;
							}
							
						}
							
				}catch (Exception e){
					
				}
			}
			
		}
		
		
		return file;
	}

	


	/**
	 * Returns a directory under Pictures, either inside the app's internal "mydir" or at the
	 * external storage root. The layout is <name_app>/<id_app>/OTHER_ROOT/<mDirectory>/ when
	 * id_user is empty, or <name_app>/<id_app>/SESSION_ROOT/<id_user>/<mDirectory>/ otherwise.
	 * With mDirectory "OTHER_ROOT" or "SESSION_ROOT", the root itself is returned and id_user is
	 * ignored. A null use_storage_in or null id_user throws on unboxing or equals.
	 */
	public static File PATHdirspec(Context mon_activity, String mDirectory, String id_user, Boolean use_storage_in) {
		File mediaStorageDir;
		String limit = "SESSION_ROOT";
		if (use_storage_in) {
			String path;
			path = mymodel_file.get_internal_storage(mon_activity);
			File mediaStorageDir_tmp = new File(path);
			mediaStorageDir = new File(mediaStorageDir_tmp, Environment.DIRECTORY_PICTURES + "/");
		}else
			mediaStorageDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/");
		// Example: mDirectory "graphisme_smartphone" with id_user "7" gives
		// .../SESSION_ROOT/7/graphisme_smartphone/.
		if (mDirectory.equals("OTHER_ROOT")){
			mediaStorageDir = new File(mediaStorageDir, MainApp.name_app +
					"/" + MainApp.id_app + "/"+"OTHER_ROOT"+"/");
		}else if (mDirectory.equals(limit)){
			mediaStorageDir = new File(mediaStorageDir, MainApp.name_app +
					"/" + MainApp.id_app + "/"+"SESSION_ROOT"+"/");

		}else {
			if (id_user.equals(""))
				mediaStorageDir = new File(mediaStorageDir, MainApp.name_app +
						"/" + MainApp.id_app + "/"+"OTHER_ROOT"+"/" + mDirectory + "/");
			else
				mediaStorageDir = new File(mediaStorageDir, MainApp.name_app +
						"/" + MainApp.id_app + "/"+"SESSION_ROOT"+"/" + id_user + "/" + mDirectory + "/");
		}


		// Directories are only created when the target is missing.
		boolean bb = mediaStorageDir.exists();
		if (bb == false){
			Log.e("PATHdirspec", "mediaStorageDir VGF "+mediaStorageDir +" existe pas donc creation");
			// Whenever the target is missing, a "pdf" directory is also made at the external
			// storage root, and only the outcome is logged.
			String testDir = Environment.getExternalStorageDirectory().toString();
			testDir = testDir + "/" + "pdf";
			File tmpdir = new File(testDir);
			Boolean test = tmpdir.mkdir();
			if (test) Log.e("PATHdirspec","testDir ok "+testDir);
			else  Log.e("PATHdirspec", "testDir ko "+testDir);

			// The mkdirs result is not checked directly; exists() below decides whether the second
			// attempt runs.
			mediaStorageDir.mkdirs();
			if (mediaStorageDir.exists() == false){
				Log.e("PATHdirspec", "création a pas fonctionné deuxieme tentative");
				String tst = mediaStorageDir+"/";

				Log.e("PATHdirspec", "tst2 : "+tst);
				File tmp_folder = new File(tst);
				tmp_folder.mkdir();

				Boolean tmp_cmp_folder_mkdirs = null;
				try {
					tmp_cmp_folder_mkdirs = tmp_folder.mkdirs();
					Log.e("PATHdirspec", "OK création "+tst);
				}catch (Exception e){
					Log.e("PATHdirspec", "Erreur création");
					e.printStackTrace();
				}

				if (tmp_cmp_folder_mkdirs) Log.e("PATHdirspec", "création OK ...");
				else Log.e("PATHdirspec", "création KO ...");

				if (tmp_folder.exists() == false){
					Log.e("PATHdirspec", "création test 2 a pas fonctionné non plus :p");
				}

			}
		}



		// The File is returned even if every creation attempt failed, so callers that write to it
		// must handle a missing directory.
		return mediaStorageDir;
	}
	/**
	 * Returns the absolute path of "mydir" inside the app's files directory without creating it. A
	 * null context returns null, because both exceptions are caught.
	 */
	public static String get_internal_storage(Context mon_activity){
		String dir1=null;
		File f1 = null;
		try {
			f1 = new File(mon_activity.getFilesDir(),"mydir");
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			dir1 = f1.getAbsolutePath();

		}catch (Exception e){
			e.printStackTrace();
		}
		return  dir1;
	}

	/**
	 * Same location as get_internal_storage, but as a File and without catching, so a null context
	 * throws.
	 */
	public static File get_internal_storageF(Context mon_activity){
		File f1 = null;
			f1 = new File(mon_activity.getFilesDir(),"mydir");

		return  f1;
	}



	/**
	 * Returns the article's picto file only if it exists. For jpg and png it must also decode as
	 * an image; other extensions such as svg or gif pass on existence alone.
	 */
	public static File LoadGuiPicto(Context mon_activity, String article_id) {
		File Myfile = null;
		JSONObject Mydata;
		
		// An empty article_id is only logged; the query still runs with it.
		if (article_id.equals("")) Log.e(TAG, "MyPicto ==> pas id_parent_picto ");
		Mydata = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", article_id, "pos", "asc");
		
		// The retry drops the pos ordering and keeps the same filter.
		if (Mydata == null){
			Mydata = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", article_id, "", "");
		}
		
		if (Mydata == null) {
			Log.e(TAG, "attention data picto est vide");
			return null;
		}
		String filename_path = "";
		String id, ext;
		
		id = mymodel_json.StrIsInObj(Mydata, "id");
		ext = mymodel_json.StrIsInObj(Mydata, "ext");
		
		Myfile = new File(Util.PATHdirspec(mon_activity, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + id + "." + ext);
		filename_path = Myfile.getPath().toString();
		boolean exists = Myfile.exists();
		
		if (exists) {
			Boolean check_image = false;
			if (ext.equals("jpg"))
				check_image = true;
			if (ext.equals("png"))
				check_image = true;
			if (check_image && !test_is_image(filename_path)){
				Myfile = null; // pas image
			}
			
		}else {
			Log.e(TAG, "filename existe pas => " + filename_path);
			Myfile = null;
		}
		
		
		
		return Myfile;
	}

	/**
	 * With inJustDecodeBounds, BitmapFactory reads only the header. If the file cannot be decoded,
	 * outWidth and outHeight stay at -1, so both must differ from -1 for a true result.
	 */
	public static Boolean test_is_image(String filename_path) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
		BitmapFactory.decodeFile(filename_path, bmOptions);
		if (bmOptions.outWidth != -1 && bmOptions.outHeight != -1) {
			return true;
		}
		Log.e(TAG, "et c'est PAS un fichier image => "+filename_path);
		return false;
	}

	/**
	 * Resolves the file through LoadGuiPictoIndex and decodes it with Drawable.createFromPath. The
	 * result is null when no row or id is found, and createFromPath can still return null for a
	 * missing or undecodable file.
	 */
	public static Drawable LoadGuiPictoIndexInt(Context mon_activity, String article_id, int pos) {
		// article_id => id table
		// pos => index du picto
		Drawable Myfile = null;
		File content = null;
		content = LoadGuiPictoIndex(mon_activity, article_id, pos);
		if (content != null) {
			Myfile = Drawable.createFromPath(content.getAbsolutePath());
		}else {
			Log.e(TAG, "Myfile KO");
		}
		
		return Myfile;
		
	}
	/**
	 * Same steps and result as LoadGuiPictoIndexInt.
	 */
	public static Drawable LoadGuiPictoIndexDrawable(Context mon_activity, String article_id, int pos) {
		Drawable Myfile = null;
		File content = null;
		content = LoadGuiPictoIndex(mon_activity, article_id, pos);
		if (content != null) {
			Myfile = Drawable.createFromPath(content.getAbsolutePath());
		}else {
			Log.e(TAG, "Myfile KO");
		}
		
		return Myfile;
		
	}
	/**
	 * Queries by article_id alone, taking the first row by pos ascending. It returns the expected
	 * path without checking that the file exists; LoadGuiImageViewIndex does that check.
	 */
	public static File LoadGuiPictoIndex(Context mon_activity, String article_id, int pos) {
		JSONObject data;
		
		data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", article_id, "pos", "asc");
		File file = null;
		if (data != null){
			try {
				String id = mymodel_json.StrIsInObj(data, "id");
				String ext = mymodel_json.StrIsInObj(data, "ext");

				// Guards against StrIsInObj yielding null before the empty check.
				if (id == null) id = "";
				if (id.equals("")) return file;
				try {
					file = new File(Util.PATHdirspec(mon_activity, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + id + "." + ext);

				} catch (Exception e) {
					file = null;

				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}else Log.e(TAG, "MyPicto est PAS trouvé");
		
		return file;
	}

	/**
	 * First tries the exact article_id and position, then falls back to the article's lowest-pos
	 * row. For article "5" and index 2 it queries "5|2" first. The path returned is not checked
	 * for existence.
	 */
	public static File LoadGuiPictoIndexSpec(Context mon_activity, String article_id, int index) {
		// article_id => id table
		// index => index du picto
		
		File file = null;
		JSONObject data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id|pos", article_id+"|"+index, "pos", "asc");
		if (data == null) {
			data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", article_id , "pos", "asc");
		}
		
		if (data != null){
			Log.e(TAG, "LoadGuiPictoIndexSpec MyPicto est : "+data);
			
			
		}
		
		if (data != null){
			try {
				String id = mymodel_json.StrIsInObj(data, "id");
				String ext = mymodel_json.StrIsInObj(data, "ext");
				
				if (id == null) id = "";
				if (id.equals("")) return file;
				try {
					file = new File(Util.PATHdirspec(mon_activity, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + id + "." + ext);
				
				} catch (Exception e) {
					file = null;
				
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else Log.e(TAG, "MyPicto est PAS trouvé");

		
		return file;
	}


	/**
	 * Glide requires clearDiskCache to run off the main thread, hence the separate thread; the
	 * call returns before clearing finishes.
	 */
	public static void cleancacheglide(final Activity mon_activity){
		Log.v(TAG, "cleancacheglide " );

		new Thread(new Runnable() {
			public void run() {
				Glide.get(mon_activity).clearDiskCache();
			}
		}).start();

	}



	/**
	 * Does nothing when img_picto is null. A local picto is loaded and the view is made visible.
	 * Otherwise Glide fetches the server URL directly, bypassing the memory cache, and visibility
	 * is left unchanged.
	 */
	public static void LoadGuiImageView(final Activity mon_activity, String article_id, ImageView img_picto) {


		if (img_picto != null) {
			File Myfile = null;

			Myfile = LoadGuiPicto(mon_activity, article_id);

			if (Myfile != null) {
				try {
					// Glide refuses to start a load for a destroyed activity, so the load is
					// skipped in that case.
					if (mon_activity.isDestroyed() == false)
						Glide.with(mon_activity)
								.load(Myfile)
								.dontAnimate()
								.placeholder(null)
								.into(img_picto);

				} catch (Exception e) {
					e.printStackTrace();
				}


				img_picto.setVisibility(View.VISIBLE);
			} else {
				Log.e(TAG, "pas ressource en local essai en direct serveur x1");

				// The article_id itself is sent as id_ele, with graphisme_smartphone as db.
				String image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=graphisme_smartphone&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + article_id;
				Log.d(TAG, "image_url : " + image_url);
				Log.i(TAG, image_url);
				try {
					if (!mon_activity.isDestroyed()) {
						Glide.with(mon_activity)

								.load(image_url)

								.placeholder(null)
								.skipMemoryCache(true)

								.into(img_picto);


					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * On a local miss, this hands the row straight to downloadOneFile without the connectivity
	 * check the other loaders make.
	 */
	public static void LoadGuiImageViewOffOn(final Activity mon_activity, JSONObject data, String table_name, ImageView img_picto) {

		// user wifi actif mais pas de data en local
		File Myfile = null;
		String id_ser = mymodel_json.IsInObj(data, "id");
		String article_id = mymodel_json.IsInObj(data, "article_id");

		// The lookup uses the row's article_id; the row's own id is not used.
		Myfile = LoadGuiPicto(mon_activity, article_id);

		if (Myfile != null){
			try {
				if (mon_activity.isDestroyed() == false)
					Glide.with(mon_activity)
							.load(Myfile)
							.dontAnimate()
							.placeholder(null)
							.into(img_picto);
			}catch (Exception e){
				e.printStackTrace();
			}
			img_picto.setVisibility(View.VISIBLE);
		}else {
			Log.e(TAG, "pas ressource en local essai en direct serveur x1");
			mymodel_download.downloadOneFile(mon_activity, data, table_name, img_picto);
		}
	}

	/**
	 * table_name_tmp is matched against article_id in graphisme_smartphone_file; "0" or empty
	 * means nothing is loaded.
	 */
	public static void LoadGuiImageViewIndex(Activity mon_activity, String table_name_tmp, ImageView img, int pos_img) {
		Log.v(TAG, "LoadGuiImageViewIndex " + table_name_tmp + " : " + pos_img);

		String table_name = table_name_tmp;
		if (table_name.equals("0")) table_name = "";


		if (table_name.equals("") == false) {

			// The position-specific file is tried first. If that file is absent,
			// LoadGuiPictoIndex's first row by pos takes its place.
			File content = LoadGuiPictoIndexSpec(mon_activity, table_name, pos_img);

			if (content != null){
				boolean exists = content.exists();
				if (exists == false){
					content = LoadGuiPictoIndex(mon_activity, table_name, pos_img);
				}
			}


			if (content != null){
				boolean exists = content.exists();
				if (exists == false){
					Log.e(TAG, "fichier existe pas pour id : "+table_name+ " => "+content.getAbsolutePath());
					content = null;
				}


			}


			if (content != null) {
				// Decoding runs synchronously on the calling thread. A null bitmap from an
				// undecodable file clears the image.
				Bitmap bMapmsgbtn = BitmapFactory.decodeFile(content.getAbsolutePath());


				img.setImageBitmap(bMapmsgbtn);

			} else {
				Log.e(TAG, "pas ressource en local essai en direct serveur x2");
				String image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=graphisme_smartphone&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + table_name;
				Log.d(TAG, "image_url : " + image_url);
				Log.i(TAG, image_url);

				Boolean is_user_wifi = mymodel_hardware.isWifiEnabled(mon_activity);
				Boolean is_user_gsm = mymodel_hardware.isGSMEnabled(mon_activity);
				if (is_user_wifi == true || is_user_gsm){
					Log.d(TAG, "connexion internet wifi ou gsm ok");


					// The download row is chosen the same way: exact position first, then the
					// article's first row by pos.
					JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id|pos", table_name + "|" + pos_img, "pos", "asc");
					Log.d(TAG, "icon_data : " + icon_data);
					String id_icon_test = mymodel_json.StrIsInObj(icon_data, "id");
					if (id_icon_test.equals("")){
						Log.d(TAG, "icon_data pas trouve cherche sans position ...");
						icon_data = mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", table_name, "pos", "asc");
						id_icon_test = mymodel_json.StrIsInObj(icon_data, "id");
					}

					if (id_icon_test.equals("")){
						Log.d(TAG, "id_icon_test KO pour index_img "+pos_img+", id_icon_test : "+id_icon_test+" , id_parent_picto : "+table_name);
						// When neither query yields an id, the position-less query result is still
						// passed on, even if it is null.
						mymodel_download.downloadOneFile(mon_activity, mymodel_sqlite.get_tbl_sqlite(mon_activity, "graphisme_smartphone_file", "article_id", table_name, "pos", "asc"), "graphisme_smartphone", img);
					}else {
						Log.d(TAG, "id_icon_test OK \n "+icon_data);
						mymodel_download.downloadOneFile(mon_activity, icon_data, "graphisme_smartphone", img);
					}

				}
			}
		}

	}
	/**
	 * Loads the picto into the button after clearing its background resource. A missing file
	 * leaves the button unchanged. With a null button, only the connectivity state is logged.
	 */
	public static void LoadGuiImageButton(final Activity mon_activity, String id, ImageButton img_btn) {
		File Myfile = null;

		Myfile = LoadGuiPicto(mon_activity, id);
		
		if (Myfile != null){
			if (img_btn != null) {
				img_btn.setBackgroundResource(0);
				try {
					if (mon_activity.isDestroyed() == false)
						Glide.with(mon_activity)
								.load(Myfile)
								.placeholder(null)
								.dontAnimate()
								.into(img_btn);
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "MyImgButton est KO");
				
				
				Boolean is_user_wifi = mymodel_hardware.isWifiEnabled(mon_activity);
				Boolean is_user_gsm = mymodel_hardware.isGSMEnabled(mon_activity);
				if (is_user_wifi == true || is_user_gsm){
					Log.d(TAG, "connexion internet wifi ou gsm ok");
				}
			}

		}
	}
	
	
	
	/**
	 * Sets the picto as the field's background, decoded synchronously by Drawable.createFromPath;
	 * with no local file the field is left unchanged.
	 */
	public static void LoadGuiSpinner2 (final Activity mon_activity, String article_id, EditText EditTextCompte) {
		Log.v(TAG, "LoadGuiSpinner2 ok");
		File Myfile = null;
		Myfile = LoadGuiPicto(mon_activity, article_id);

		
		
		if (Myfile != null) {
			Log.v(TAG, "LoadGuiSpinner2 Myfile ok");
			EditTextCompte.setBackground(Drawable.createFromPath(Myfile.getPath()));
		}
	}


	/**
	 * Has Glide download img_url into its cache at 100x100 and returns the cached file's absolute
	 * path. get() blocks the calling thread until the download ends. The result is null if the
	 * activity is destroyed or the wait is interrupted or fails.
	 */
	public static String getImgCachePath(Activity mon_activity, String img_url) {
		if (mon_activity.isDestroyed() == false) {
			String final_picture_mp3_path = null;
			FutureTarget<File> tmp_future_file = null;
			try {
				tmp_future_file = Glide.with(mon_activity).load(img_url).downloadOnly(100, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				File file_tmp = tmp_future_file.get();
				if (file_tmp.exists() == false) Log.e(TAG, "fichier de sortie existe pas");

				final_picture_mp3_path = file_tmp.getAbsolutePath();
				return final_picture_mp3_path;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}



		return null;
	}

}
