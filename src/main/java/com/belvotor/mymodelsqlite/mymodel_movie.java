/*
 * Records a new MP4 file against a parent element. InsertMeSwitch copies its arguments into static
 * fields and then calls addFichier, which reads them, so addFichier depends on InsertMeSwitch
 * having run first. If the parent row exists in SQLite, the file row is inserted into
 * `<table>_file` and may be queued for upload. Otherwise it is appended to the "children" array of
 * the "ObjectTmp<table>" preference. In both cases a "FinishPhoto" broadcast follows.
 * CountPhotoFct counts an element's files from that same temporary array, or else from SQLite.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_movie {
	public static Activity mAct;
	public static Context mContext;
	public static String TAG = "mm_photo";
	public static String current_id_session = "";
	public static byte data[];
	private static Uri fileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Template options, replaced on each InsertMeSwitch call. addFichier reads its
	 * "network_record" key to decide whether to queue an upload.
	 */
	private static JSONObject DataTpl = new JSONObject();

	public static String get_tbl_name;
	public static String get_id_parent;
	public static String mode_activity = "";

	/**
	 * Id of the file being added. It is used as both the row id and the row name.
	 */
	private static String id_file_mp4 = "";// contient l'id du fichier
	/**
	 * Fixed extension. Every row added here gets "mp4" whatever file was passed.
	 */
	private static String ext_file_mp4 = "mp4";

	/**
	 * Always returns an empty string. mFile is only logged; the row is built from id_file,
	 * tbl_name and id_parent. The session id is read from the "id_selected_SESSION" preference.
	 */
	public static String InsertMeSwitch(Context mContext,Activity mAct,File mFile,JSONObject DataTpl,String tbl_name,String id_parent,String id_file) {
		mymodel_movie.mContext = mContext;
		Log.d(TAG, "FONCTION InsertMeSwitch");
		mymodel_movie.DataTpl = DataTpl;
		Log.d(TAG, "tbl_name => " + tbl_name);
		mymodel_movie.mAct = mAct;
		get_tbl_name = tbl_name;
		get_id_parent = id_parent;
		id_file_mp4 = id_file;
		current_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
		// extension toujours mp4 => force
		String filename_jpeg = id_file_mp4 + "." + ext_file_mp4;
		Log.d(TAG, "filename_jpeg : " + filename_jpeg);
		Log.d(TAG, "pour info chemin du fichier stocké : " + mFile.getAbsolutePath());
		addFichier();
		return "";
	}

	public static void addFichier() {
		Log.d(TAG, "**************************************************************");
		Log.d(TAG, "Nouveau fichier MP4 " + id_file_mp4 + " ");

		Boolean mode_edit = false;

		// A non-null lookup of the parent id selects direct SQLite mode. A null result selects
		// temporary mode in preferences.
		JSONObject result_data = mymodel_sqlite.get_tbl_sqlite(mAct,get_tbl_name,"id",get_id_parent,"","");
		if ( result_data != null ) {
			Log.d(TAG, "je suis en mode édition SQLITE car cette id " + get_id_parent + " est présent dans la base sqlite");
			mode_edit = true;
		} else {
			Log.d(TAG, "je suis en mode édition TMP car cette id " + get_id_parent + " est PAS présent dans la base sqlite");
			mode_edit = false;
		}

		// DEPUIS MEMOIRE TEMPORAIRE
		Log.d(TAG, "LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");
		Log.d(TAG, "id session en cours  : " + current_id_session);

		// Both counters stay 0 and are only logged.
		int count_file_tmp = 0;
		Log.d(TAG, "count_file_tmp : " + count_file_tmp);

		int count_file_sqlite = 0;
		Log.d(TAG, "count_file_sqlite : " + count_file_sqlite);

		String id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
		// Every new file gets position 1.
		int news_pos = 1;
		Log.d(TAG, "Position pour ce nouveau fichier : " + news_pos);

		// These template lookups only test whether `<table>_file_form.json` declares _id_session
		// and _id_login fields. Each column is added to the row only when its lookup returns
		// non-null.
		JSONObject cle_valeurs_session = mymodel_json.get_tbl_json_tpl(mAct,
				get_tbl_name+"_file_form.json",
				"name",
				"_id_session",
				"",
				"");
		JSONObject cle_valeurs_login = mymodel_json.get_tbl_json_tpl(mAct,
				get_tbl_name+"_file_form.json",
				"name",
				"_id_login",
				"",
				"");

		// deleted_on is set to an empty string, so the row matches filters that require an empty
		// deleted_on, such as the one in mymodel_move_session.move_file.
		JSONObject hashNew = new JSONObject();
		try {
			hashNew.put("id", id_file_mp4);// ID
			hashNew.put("name", id_file_mp4);// Name
			hashNew.put("android", "1");// isCreateByAndroid
			hashNew.put("ext", ext_file_mp4);// cle secondaire ext.
			hashNew.put("sended", "0");// Status envoyer
			hashNew.put("article_id", get_id_parent);// cle secondaire.
			hashNew.put("pos", news_pos + ""); // Position.
			hashNew.put("created_on", mymodel_date.gen_date()); // date de création
			hashNew.put("updated_on", mymodel_date.gen_date()); // date de mise à jour
			hashNew.put("deleted_on", ""); // date de suppression
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ( cle_valeurs_login != null) {
			Log.d(TAG, "le champ _id_login existe ajout valeur de id login " + id_login);
			mymodel_json.PutStrInObj(hashNew,"_id_login",id_login);
		}

		if ( cle_valeurs_session != null ) {
			Log.d(TAG, "le champ _id_session existe");
			try {
				Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);
				// The value written is the session read in InsertMeSwitch, not the parent id.
				hashNew.put("_id_session", current_id_session);// surcharge valeur session
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "le champ _id_session existe pas");
		}

		// CAS 1 => AJOUT DIRECT DANS SQLITE
		if (mode_edit) {
			Log.d(TAG, "MODE DIRECT AJOUT dans session " + current_id_session);
			String get_tbl_name_file = get_tbl_name + "_file";
			Log.d(TAG, "get_tbl_name_file : " + get_tbl_name_file);
			mymodel_sqlite.insert_into_sqlite(mAct, get_tbl_name_file, hashNew);
			// Only the exact string "true" queues the upload. A missing key or any other value
			// leaves the row stored locally.
			if ( mymodel_json.StrIsInObj(DataTpl, "network_record").equals("true") ) {
				Log.e(TAG, "Envoyer sur le reseau");
				mymodel_upload_file.QueueUploadFileUploadOne(mAct, get_tbl_name, hashNew);
			} else {
				Log.v(TAG, "Pas Envoyer sur le reseau => "+DataTpl);
			}
		}

		if ( !mode_edit ) {
			Log.d(TAG, "MODE TEMPORAIRE AJOUT");
			JSONArray myArrayImg = null;
			JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + get_tbl_name);

			// A missing "children" key starts a new array. If the key holds something that is not
			// an array, it is replaced below by a fresh array that holds only this file.
			if ( !ObjectTmp.has("children" ) ) {// object children n'existe pas
				Log.d(TAG, "pas de clé children pour cet élément");
				myArrayImg = new JSONArray(); // alors init array
			} else {// object children existe
				Log.d(TAG, "il y a clé children pour cet élément");
				try {
					myArrayImg = ObjectTmp.getJSONArray("children");
				} catch (JSONException e) {
					e.printStackTrace();
					myArrayImg = new JSONArray();
				}
			}// fin si clé children existe

			if ( myArrayImg != null ) {
				myArrayImg.put(hashNew); // ajout nouveau fichier
				Log.d(TAG, "MyArrayImg est maintenant => " + myArrayImg.toString());

				try {
					ObjectTmp.put("children", myArrayImg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "ObjectTmp est maintenant => " + ObjectTmp.toString());
				// The whole object is written back as a string under the same preference key, so
				// the temporary element keeps its list of children between calls.
				mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + get_tbl_name, ObjectTmp.toString());
			}// fin si ajout fichier

		} else {
			Log.d(TAG, "mode_edit pas égal à vide => (" + mode_edit + ")");
		} // fin si mode_edit est à true

		// envoyer un passe msg à l'application pour thread UI & //
		String current_broadcast_name = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
		JSONObject json_obj = new JSONObject();
		mymodel_json.PutStrInObj(json_obj, "broadcast_name", current_broadcast_name);
		mymodel_json.PutStrInObj(json_obj, "function_name", "FinishPhoto");
		mymodel_broadcast.send_broadcast_obj(mContext,json_obj);
	}



	/**
	 * Returns 0 when get_tbl_name does not exist in SQLite or when ResultFile is null. If
	 * ResultFile has a "children" array, its length is returned, e.g. 3 entries give 3. Otherwise
	 * SQLite rows with a matching article_id are counted.
	 */
	public static int CountPhotoFct(Context mContext,JSONObject ResultFile,String get_tbl_name,String get_id_parent) {
		int count_photo = 0;
		JSONArray ResultFilesJson = null;
		if ( mymodel_sqlite.check_tbl_exist(mContext, get_tbl_name) ) {
			if (ResultFile != null) { // si MODE TEMPORAIRE
				if ( ResultFile.has("children") ) { // si cet element a des photo
					try {
						ResultFilesJson = ResultFile.getJSONArray("children");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ( ResultFilesJson != null ) {
						try {
							count_photo = ResultFilesJson.length();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG, "count_photo json : " + count_photo);
				} else {// fin si cet element a des photo
					Log.e(TAG, "RESULT FILE EST NULL ");
					/////////////////////////////////////////////////
					// CAS 3 MODE SQLITE
					JSONArray ResultFiles = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext,
							get_tbl_name,
							"deleted_on|article_id",
							"\"\"|" + get_id_parent, "", "", "");
					if ( ResultFiles != null ) {
						count_photo = ResultFiles.length();
						Log.d(TAG, "count_photo sqlite : " + count_photo);
					}/// si ResultFiles est NULL
				}// mode edition ou non
			} else {
				Log.e(TAG, "ResultFile est NULL");
			} // si object est null ou non
			Log.d(TAG, "count_photo : " + count_photo);
		}// si table existe déjà
		return count_photo;
	}

}
