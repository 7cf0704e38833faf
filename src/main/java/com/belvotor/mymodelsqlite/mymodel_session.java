/*
 * Builds and caches the list of sessions that own rows with a given sended flag.
 * create_array_session reads the upload table list from the "out_login" entry of sync_command_data
 * and adds a "<db>_file" table after each table that has attached files. It then queries every
 * table for rows whose sended equals the "SV_ALT" preference, or "0" by default, narrowed to the
 * selected session when one is set. Row ids are grouped per session id; each session found is
 * loaded through load_object_session, given a "synth" summary and saved under "list_data_session",
 * which load_list_data_session parses back.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_session
{

	public static String TAG = "xxx";


	public static JSONArray load_list_data_session(Context context)
	{

		Log.i(TAG, "load_list_data_session start ");

		JSONArray restore_array;

		String restore = mymodel_pref.get_my_value_string_preference(context, "list_data_session");

		Log.i(TAG, "restore : " + restore);

		// The list is cached as a JSON string in preferences, so it is parsed back into an array
		// here.
		restore_array = mymodel_json.StrToArray(restore);

		mymodel_json.LengthJSonArray(restore_array);

		Log.i(TAG, "restore_array : " + restore_array);

		return restore_array;
	}


	public static JSONObject load_object_session(Context context, String id_session)
	{

		Log.i(TAG, "load_object_session start : " + id_session);

		JSONObject  DataSESSION = new JSONObject() ;

		// An empty id skips every lookup and returns an empty object.
		if (!id_session.equals(""))
		{

			/* verifie si SESSION existe encore */
			DataSESSION = mymodel_sqlite.get_tbl_sqlite(context,"SESSION","id",""+id_session,"","");

			// When the session has left the SESSION table, it is looked for in TRASH and then
			// replaced by a stub, so callers still get an object for that id.
			if(DataSESSION==null)
			{
				Log.e(TAG,"la session recherché ->"+id_session+"<- existe plus dans la table, je cherche dans poubelle");

				/* recherche de la SESSION dans la poubelle */

				JSONObject DataSESSION_TMP = mymodel_sqlite.get_tbl_sqlite(context,"TRASH","table_object|id_object","SESSION|"+id_session,"","");

				if(DataSESSION_TMP != null)
				{

					Log.i(TAG, "TrashItem ? " + DataSESSION_TMP);

					String DeletedItemStr = mymodel_json.StrIsInObj(DataSESSION_TMP,"data_object");

					Log.i(TAG, "DeletedItemStr ? " + DeletedItemStr);

					// Every backslash is removed before the stored JSON text is parsed, not only
					// those escaping quotes.
					DeletedItemStr = DeletedItemStr.replace("\\","");
					Log.i(TAG, "DeletedItemStr unescaped ? " + DeletedItemStr);

					DataSESSION = mymodel_json.StrToObject(DeletedItemStr);

					Log.i(TAG, "DeletedItem object ? " + DataSESSION);

				}else{

					Log.e(TAG,"existe pas dans poubelle, certainement SESSION désactivée alors je génére une fausse entrée");
					DataSESSION = new JSONObject();

					// The stub carries only the id and sended "1".
					mymodel_json.PutStrInObj(DataSESSION,"id",id_session);
					mymodel_json.PutStrInObj(DataSESSION,"sended","1");

				}


			}else{

				Log.i(TAG,"SESSION object ok dans table session ? "+DataSESSION);

			}

		}

		return DataSESSION;

	}


	/* je recupere la liste de sessions */
	public static JSONArray create_array_session(Context context)
	{

		Log.i(TAG, "create_array_session start");

		mymodel_pref.create_log("create_array_session start");


		JSONArray array_session_active = new JSONArray();

		/* ids des elements regroupes par id session */
		JSONObject ids_element_v_session = new JSONObject();


		/// ajout variable session si dans session //////////////////////
		String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(context, "id_selected_SESSION");


		mymodel_pref.get_my_value_string_preference(context, MainApp.key_id_login_pref);

		// "SV_ALT" chooses which sended value is collected; when it is unset, "0" is used.
		String action_sended_unsend = mymodel_pref.get_my_value_string_preference(context, "SV_ALT");

		if (!action_sended_unsend.equals(""))
		{

			Log.i(TAG, "passe sur sv alt " + action_sended_unsend);

		} else
		{
			action_sended_unsend = "0";
		}

		// va remplir ids_element_v_session pour les autres tables en fonction de la session

		mymodel_pref.create_log("deduire les ids session disponibles a partir de certaines tables");

		/* je demande la liste des tables qui peuvent s'uploader */
		JSONObject out_login = mymodel_json.get_tbl_json(context, "sync_command_data", "name", "out_login", "", "");

		JSONArray table_list_base = mymodel_json.ArrayIsInObj(out_login, "table_list");

		JSONArray table_list = new JSONArray();

		Log.i(TAG, "table_list_base : " + table_list_base);

		int nb_tables_list = mymodel_json.LengthJSonArray(table_list_base);

		for (int iter = 0; iter < nb_tables_list; iter++)
		{

			String item_table = mymodel_json.StrIsInArrayIndex(table_list_base, iter);
			// A non-null result means the table has attached files; its "<db>_file" table is added
			// right after it, so both are scanned in turn.
			JSONObject table_file = mymodel_tpl.table_has_file(context, item_table);
			mymodel_json.PutStrInArray(table_list, item_table);
			/* possibilité qu'il y ai des fichiers joins a cette table ,je test son existence */
			if (table_file != null)
			{
				Log.v(TAG, "Ajout à la file commande supplementaire pour la table fichier attenante");
				String table_name_file = mymodel_json.StrIsInObj(table_file, "db") + "_file";
				String table_name_type = mymodel_json.StrIsInObj(table_file, "db_type");
				Log.v(TAG, "table_name_file pour ajout fichier : " + table_name_file + ", type : " + table_name_type);
				mymodel_json.PutStrInArray(table_list, table_name_file);
			}
		}

		Log.v(TAG, "table_list avec tables fichiers : " + table_list);

		int nb_tables = mymodel_json.LengthJSonArray(table_list);

		for (int i2 = 0; i2 < nb_tables; i2++)
		{

			String table_name = mymodel_json.StrIsInArrayIndex(table_list, i2);

			Log.i(TAG, "requete test recup table_name x223 : " + table_name);

			String my_query;

			if (!id_selected_SESSION.equals(""))
			{

				Log.i(TAG, "si je suis dans session");

				if (!table_name.equals("SESSION"))
				{

					Log.i(TAG, "table est PAS session xD1");

					/* recherche de existence du champ recherche */
					if (mymodel_json.get_tbl_json(context,table_name +"_form","name", "_id_session","","")  != null)
					{

						Log.i(TAG, "table avec champ session");

						// With a session selected, only that session's rows are read. Tables
						// without the column are read whole, but their rows carry no _id_session,
						// so the loop below skips them.
						my_query = "SELECT id,_id_session FROM " + table_name + " WHERE sended = " + action_sended_unsend + " AND _id_session = " + DatabaseUtils.sqlEscapeString(id_selected_SESSION);

					} else
					{

						Log.i(TAG, "table sans champ session " + table_name);

						my_query = "SELECT id FROM " + table_name + " WHERE sended = " + action_sended_unsend;

					}

				} else
				{
					Log.i(TAG, "table EST session");

					// For the SESSION table itself, the only row wanted is the selected session.
					my_query = "SELECT * FROM " + table_name + " WHERE sended = " + action_sended_unsend + " AND id = " + DatabaseUtils.sqlEscapeString(id_selected_SESSION);

				}

			} else
			{

				Log.i(TAG, "si je suis PAS dans la session");
				if (mymodel_json.get_tbl_json(context,table_name +"_form","name", "_id_session","","")  != null)
				{
					my_query = "SELECT id,_id_session FROM " + table_name + " WHERE sended = " + action_sended_unsend;
				} else
				{
					my_query = "SELECT * FROM " + table_name + " WHERE sended = " + action_sended_unsend;
				}
			}

			if (id_selected_SESSION.equals(""))
			{

			} else
			{


			}

			mymodel_pref.create_log("requete de verification : " + my_query);
			JSONArray REC_SESSION = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, my_query);

			Log.i(TAG, "rec_session " + table_name + " : " + REC_SESSION);

			int count_req_session = mymodel_json.LengthJSonArray(REC_SESSION);

			Log.i(TAG, "count_req_session " + table_name + " : " + count_req_session);

			mymodel_pref.create_log("compte élément : " + count_req_session);

			String string_ids_id_to_send = "";
			String _id_session_add = "";
			// je cherche si dans data_sub il y a l'id session
			for (int row = 0; row < count_req_session; row++)
			{

				JSONObject item_row = mymodel_json.ObjIsInArrayIndex(REC_SESSION, row);
				String id_ele = mymodel_json.StrIsInObj(item_row, "id");
				String id_session_ele = mymodel_json.StrIsInObj(item_row, "_id_session");
				// correctif si table session element => id element c'est l'id session
				if (table_name.equals("SESSION"))
				{
					// SESSION rows belong to themselves: their own id is the session id used for
					// grouping.
					id_session_ele = mymodel_json.StrIsInObj(item_row, "id");
				}

				if (!id_session_ele.equals(""))
				{

					/* cle des ids de la table pour cette session : ids_<table>_<id session> */
					String info_id_session = "ids_" + table_name + "_" + id_session_ele;

					if (_id_session_add.equals(""))
					{ _id_session_add = id_session_ele; }

					if (!_id_session_add.equals(id_session_ele))
					{
						string_ids_id_to_send = "";
					}

					Log.i(TAG, "_id_session_add : " + id_session_ele);

					// Holds this session's running data, which is written back under the session
					// id after each row.
					JSONObject ObjDataSession = mymodel_json.ObjIsInObj(ids_element_v_session, id_session_ele);

					if (ObjDataSession.has(info_id_session))
					{
						String ids_in_session = mymodel_json.StrIsInObj(ObjDataSession, info_id_session);
						// Ids are appended only while the stored list is under 100 characters. For
						// example, "a;b;" plus id c gives "a;b;c;", but a longer list stays as it
						// is while the count still grows.
						if (ids_in_session.length() < 100)
						{
							string_ids_id_to_send = ids_in_session + id_ele + ";";
						} else
						{
							string_ids_id_to_send = ids_in_session;
						}
					} else
					{
						string_ids_id_to_send = id_ele + ";";
					}

					// Counts rows per table, whether or not their ids were appended. After three
					// rows of T for S1 the object is {"T":3,"ids_T_S1":"1;2;3;"}.
					int val_count_it = mymodel_json.IntIsInObj(ObjDataSession, table_name);
					val_count_it = val_count_it + 1;
					mymodel_json.PutIntInObj(ObjDataSession, table_name, val_count_it);

					mymodel_json.PutStrInObj(ObjDataSession, info_id_session, string_ids_id_to_send);

					if (!ObjDataSession.has(info_id_session))
					{
						string_ids_id_to_send = "";
					}

					mymodel_json.PutObjInObj(ids_element_v_session, ObjDataSession, id_session_ele);

					_id_session_add = id_session_ele;

				} else
				{
					Log.e(TAG, "CompileIDSsession id session vide :p pour id_ele =>" + id_ele + "<=");
				}

			} // boucle des enreg

			Log.i(TAG, "CompileIDSsession FIN " + ids_element_v_session);

		} // boucle des table_list

		/* je test si j'ai des elements pour cette session */
		int count_CompileIDSsession = mymodel_json.LengthJSonObject(ids_element_v_session);

		Log.i(TAG, "count_CompileIDSsession : " + count_CompileIDSsession);

		// Each key of ids_element_v_session is a session id that has at least one matching row.
		if (count_CompileIDSsession > 0)
		{

			Iterator<?> keys = ids_element_v_session.keys(); // cle et iterateur

			while (keys.hasNext())
			{ // presence de ligne
				String id_session_value = (String) keys.next();
				JSONObject value = mymodel_json.ObjIsInObj(ids_element_v_session, id_session_value);

				Log.i(TAG, "récupere id_session_value ? " + id_session_value + " value => " + value);

				if (!id_session_value.equals(""))
				{

						JSONObject DataSession1 = load_object_session(context,id_session_value) ;

						// The grouped counts and ids for this session are attached as a JSON
						// string under "synth".
						mymodel_json.PutStrInObj(DataSession1,"synth",""+value) ;

						mymodel_json.PutObjInArray(array_session_active, DataSession1);

				} else
				{
					Log.i(TAG, "attention id session vide");

				} // id_session !=""

			} //while keys

		} //  count_CompileIDSsession > 0 ??

		// sauvegarde de la liste en preference
		if (!array_session_active.equals(""))
		{
			Log.v(TAG, "list_data_session return : " + (array_session_active));
			// The array is stored as its JSON text, and the read-back below logs what
			// load_list_data_session will return.
			mymodel_pref.put_my_value_string_preference(context, "list_data_session", "" + array_session_active);

			JSONArray test_array_session_active = load_list_data_session(context);
			Log.v(TAG, "test array_session_active : " + test_array_session_active);
		}

		mymodel_pref.create_log("FIN create_array_session : " + array_session_active);

		return array_session_active;
	}

// END
}
