/*
 * Moves one chassis record, with its RESERVES and SIGNATURE rows and their attached files, from
 * the session saved under the "SESSION_BACK" preference to a new session, then makes that session
 * current. CreateSessionBySession walks the three table names and calls move_table_chassis for
 * each. For each matching row, that method rewrites _id_session, sended and updated_on, sets
 * DirOrigine, and then calls move_file. move_file then updates the row's `<table>_file` rows and
 * copies each file from the old session directory to the new one. move_file reads the static
 * DirOrigine and current_id_session, so it must run after those are set. process_mission is
 * separate: it inserts the temporary SESSION object kept in preferences into SQLite when no row
 * has the given id.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_move_session {
	private static final String TAG = "mm_move_session";
	/**
	 * Directory of the session a row was filed under. move_table_chassis reassigns it for every
	 * row, and the following move_file call reads it to build source paths.
	 */
	public static File DirOrigine;
	/**
	 * Source session id, set at the start of CreateSessionBySession. move_file only reads it for
	 * logging.
	 */
	private static String current_id_session;

	/**
	 * The target id comes from the "id" key of my_new_session, and the chassis id comes from the
	 * "CHASSIS" preference. Rows and files are moved for real because is_simul stays false. The
	 * "SESSION" preference changes only after all three tables are processed.
	 */
	public static void CreateSessionBySession(Activity mAct, JSONObject my_new_session) {
		Log.i(TAG, "CreateSessionBySession start");
		current_id_session = mymodel_pref.get_id_in_pref(mAct, "SESSION_BACK");
		String id_chassis = mymodel_pref.get_id_in_pref(mAct, "CHASSIS");
		Log.i(TAG, "id_chassis : " + id_chassis);
		String new_id_session = mymodel_json.StrIsInObj(my_new_session, "id");
		Log.i(TAG, "déplacer de " + current_id_session + " vers new_id_session : " + new_id_session);
		Boolean is_simul = false;
		Log.i(TAG, "current_id_session : " + current_id_session);
		// The session name is fetched only for the log line below.
		String nom_current_session = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id", current_id_session, "", ""), "nom");
		Log.i(TAG, "nom_current_session : " + nom_current_session);
		// CHASSIS and RESERVES rows are picked by the chassis id. SIGNATURE rows are picked by the
		// old session id, so every signature in that session moves, not only this chassis's.
		String list_table = "[\"CHASSIS\",\"RESERVES\",\"SIGNATURE\"]";
		JSONArray my_list = mymodel_json.StrToArray(list_table);
		int count_list = mymodel_json.LengthJSonArray(my_list);
		for (int irr = 0; irr < count_list; irr++) {// je vais passer en revue mes tables
			String item = mymodel_json.StrIsInArrayIndex(my_list,irr);
			move_table_chassis(mAct, new_id_session, item, id_chassis, is_simul);
		}

		// CHANGE DE SESSION
		String name_new_session = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id",  new_id_session, "", ""),"nom");
		// The toast is shown and "SESSION" is switched even if no row matched. "SESSION_BACK" is
		// left unchanged here.
		mymodel_toast.make_toasty(mAct, "Bascule vers session "+name_new_session,"success");
		mymodel_pref.put_id_in_pref(mAct, "SESSION", new_id_session);
	}

	/**
	 * Selects the rows of table_name that belong to the chassis, or to the old session for
	 * SIGNATURE. Unless is_simul is set, it restamps each row to new_id_session. It then hands
	 * each row to move_file, which also runs in simulation and only skips writes and copies there.
	 */
	public static void move_table_chassis(Activity mAct,String new_id_session,String table_name,String id_chassis,Boolean is_simul) {
		Log.i(TAG, "move_table_chassis start");

		String table_name_fileR = table_name + "_file";
		Log.i(TAG, "table_name_fileR : " + table_name_fileR);

		String current_id_chassis = mymodel_pref.get_id_in_pref(mAct, "CHASSIS");
		Log.i(TAG, "current_id_chassis : " + current_id_chassis);

		mymodel_sqlite.get_tbl_sqlite(mAct, "CHASSIS", "id", current_id_chassis, "", "");

		// The CHASSIS table is matched on its own primary key. Child tables are matched on the
		// foreign key _id_chassis, so for RESERVES with chassis "C1" this selects rows whose
		// _id_chassis is C1.
		String name_field = "_id_chassis";
		if ( table_name.equals("CHASSIS") ) name_field = "id";

		// SIGNATURE rows are selected by comparing _id_session with the session being left.
		String value_field = id_chassis;
		if ( table_name.equals("SIGNATURE") ) {
			name_field = "_id_session";
			value_field = mymodel_pref.get_id_in_pref(mAct, "SESSION_BACK");
		}

		JSONArray arr_list_eleR = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name, name_field, value_field,	"", "", "");

		Log.i(TAG, "partie sqlite "+table_name);
		// An empty result gives 0, and the loop is skipped.
		int count_ele = mymodel_json.LengthJSonArray(arr_list_eleR);
		Log.i(TAG, "count_ele "+table_name+" : " + count_ele);

		for (int h = 0; h < count_ele; h++) {
			// mise à jour sqlite
			JSONObject obj_ele = mymodel_json.ObjIsInArrayIndex(arr_list_eleR, h);
			String id_ele = mymodel_json.StrIsInObj(obj_ele, "id");
			String id_session_fichier = mymodel_json.StrIsInObj(obj_ele, "_id_session");
			Log.i(TAG, "id_session_fichier : " + id_session_fichier+" ("+table_name+")");
			// The source directory is built from the row's own recorded _id_session, not from
			// SESSION_BACK. So a row filed under another session is looked for in that session's
			// directory.
			DirOrigine = mymodel_file.mkdirspec(mAct,table_name,id_session_fichier);
			Log.i(TAG, "DirOrigine path : " + DirOrigine);

			if (!is_simul) {
				Log.i(TAG, "mise à jour parent "+table_name+" : "+obj_ele);
				JSONObject my_new_json = mymodel_json.new_obj();
				mymodel_json.PutStrInObj(my_new_json, "_id_session", new_id_session);
				// Setting sended back to "0" marks the row as not yet sent after the session
				// change.
				mymodel_json.PutStrInObj(my_new_json, "sended", "0");
				mymodel_json.PutStrInObj(my_new_json, "updated_on", mymodel_date.gen_date());
				// mise à jour de l'élément dans sa table
				JSONObject return_update_ele = mymodel_sqlite.update_sqlite(mAct, table_name, my_new_json, "id", id_ele);
				Log.i(TAG, "return_update_ele "+table_name+" -> "+id_ele+" : "+return_update_ele);
			}

			// Called after DirOrigine is assigned for this row, because move_file builds its
			// source paths from it.
			move_file(mAct,table_name,new_id_session,is_simul,obj_ele);

		}// fin foreach ele
	}// fin move_table_chassis

	/**
	 * Finds the file rows linked to one element through article_id. When not simulating, it
	 * restamps each file row with the new session. It then copies the physical file from
	 * DirOrigine into the new session's directory.
	 */
	public static void move_file(Context mAct, String table_name, String new_id_session, Boolean is_simul, JSONObject obj_ele) {
		Log.i(TAG, "move_file start");
		Log.i(TAG, "partie fichiers : "+table_name);
		String id_element = mymodel_json.StrIsInObj(obj_ele, "id");

		// SOUS TABLE FICHIER
		String table_name_file = table_name + "_file";
		// The field names and values are paired by position around "|". For element "R7" the
		// filter is article_id = R7 with an empty deleted_on, so file rows with a deletion date
		// are not moved.
		String name_field = "article_id|deleted_on";
		String value_field = id_element+"|";
		JSONArray arr_list_fileR = mymodel_sqlite.get_tbl_liste_sqlite_json( mAct, table_name_file, name_field, value_field, "", "", "");
		int count_file = mymodel_json.LengthJSonArray(arr_list_fileR);
		Log.i(TAG, "count_file "+table_name+" : " + count_file);

		for (int irf = 0; irf < count_file; irf++) {
			Log.i(TAG, "irf : " + irf);
			JSONObject obj_file = mymodel_json.ObjIsInArrayIndex(arr_list_fileR, irf);
			Log.i(TAG, "obj_file : " + obj_file);
			String id_file = mymodel_json.StrIsInObj(obj_file, "id");
			String ext_file = mymodel_json.StrIsInObj(obj_file, "ext");
			Log.i(TAG, "dois mettre à jour id_file : " + id_file + " et ext_file : " + ext_file + " de current_id_session + " + current_id_session + " vers : " + new_id_session);
			if (!is_simul) {
				Log.i(TAG, "mise à jour id session dans fichier ...");
				JSONObject my_new_json = mymodel_json.new_obj();
				mymodel_json.PutStrInObj(my_new_json, "_id_session", new_id_session);
				mymodel_json.PutStrInObj(my_new_json, "sended", "0");
				mymodel_json.PutStrInObj(my_new_json, "updated_on", mymodel_date.gen_date());
				JSONObject return_update_file = mymodel_sqlite.update_sqlite(mAct, table_name_file, my_new_json, "id", id_file);
				Log.i(TAG, "return_update_file : " + return_update_file);
			}
			// DEPLACEMENT PHYSIQUE DE FICHIER
			String pathOrigine = DirOrigine.getPath() + File.separator + "/" + id_file + "." + ext_file;
			Log.i(TAG, "PathOrigine : " + pathOrigine);

			File FileOrig = new File(pathOrigine);
			Boolean is_file_exist = mymodel_file.FileExists(FileOrig);

			// REPERTOIRE DE DESTINATION
			File my_dir_dest = mymodel_file.mkdirspec(mAct, table_name, new_id_session);
			String pathDest = my_dir_dest.getPath() + File.separator + "/" + id_file + "." + ext_file;
			File FileDest = new File(pathDest);
			// The copy happens only when the source exists and the destination does not, so an
			// existing destination file is never overwritten.
			if ( is_file_exist ) {// fichier local existe bien
				Log.i(TAG, "fichier existe");
				Log.i(TAG, "PathDest : " + pathDest);
				Boolean file_dest_exist = mymodel_file.FileExists(FileDest);
				if ( !file_dest_exist ) { // fichier de destination n'existe pas
					Log.i(TAG, "mode simulation pas activé");
					Log.i(TAG, "Fichier de destination existe pas : " + FileDest);
					if ( !is_simul ) {// simulation non activé
						mymodel_file.copyFile(FileOrig,FileDest);
						// Success is judged only by whether the destination file exists after
						// copyFile.
						if ( mymodel_file.FileExists(FileDest) ) {
							Log.i(TAG, "déplacement ok de " + FileOrig + " vers " + FileDest);
						} else {
							Log.i(TAG, "déplacement ko de " + FileOrig + " vers " + FileDest);
						}
					} else {// si simulation activé
						Log.i(TAG, "mode simulation activé");
					} // fin si is_simul
				} else {// fin fichier de destination n'existe pas
					Log.i(TAG, "Fichier de destination existe : " + FileDest);
				} // fin si fichier de destination existe
			} else {// fin fichier local existe bien
				Log.i(TAG, "Fichier origine existe pas : " + FileOrig);
				// si le fichier d'origine n'existe pas => Soit déjà dans le dossier de destination ou fichier inexistant en local !!!
				Boolean test_current = mymodel_file.FileExists(FileDest);
				if (test_current) {
					Log.i(TAG, "est déjà dans dossier de destination : " + FileOrig);
				} else {
					Log.i(TAG, "est pas déjà dans dossier de destination : " + FileOrig);
				}
			}
		} // fin foreach file
	}
	
	/**
	 * Inserts the SESSION object held in the "SESSION" temporary preference only when no SQLite
	 * row has id_session_new. Note that the existence check uses id_session_new, while the
	 * inserted row carries whatever id the temporary object holds.
	 */
	public static void process_mission(Context mContext,String id_session_new) {
		// test session existe déjà ou non
		JSONObject objectTmpSession = mymodel_pref.get_ObjectTmp_in_pref(mContext, "SESSION");
		Log.i(TAG, "objectTmpSession : "+objectTmpSession);
		JSONObject test_exist = mymodel_sqlite.get_tbl_sqlite(mContext, "SESSION",
				"id",
				id_session_new,
				"",
				"");
		Log.i(TAG, "id_session_back : "+mymodel_json.StrIsInObj(objectTmpSession, "_id_session_origine"));
		Log.i(TAG, "test_exist : "+test_exist);
		String save_field = mymodel_json.StrIsInObj(test_exist, "id");
		// An empty id in the lookup result means no row was found.
		if (save_field.equals("")) {
			// session absente => insertion
			mymodel_json.PutStrInObj(objectTmpSession, "sended", "0");
			JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "SESSION", objectTmpSession);
			Log.i(TAG, "return_insert : "+return_insert);
		} else {
			Log.i(TAG, "session existe déjà");
		}
	}

}
