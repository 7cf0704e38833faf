/*
 * Finds the preset row for one table from the current login and session. It reads the "id_login"
 * and "id_selected_SESSION" preferences and loads the LOGIN row and the session. The session comes
 * from the "ObjectTmpSESSION" preference, or from the SESSION table when that object has no id.
 * The session's client and arrival ids, plus the login's _id_soccontroles, select a PRESET_CONTEXT
 * row. That row's id and the requested table then select the PRESET row. The preset's
 * semicolon-separated "ids" value is turned by transform_ids into a quoted SQL list and stored
 * back under "ids_sqlite".
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_preset
{

	private static final String TAG = "mymodel_preset" ;

	public static JSONObject get_preset(Context context, String id_table)
	{
		Log.v(TAG,"get_preset start") ;

		JSONObject data_preset = new JSONObject() ;

		Log.v(TAG,"id_table demande : "+id_table) ;

		/* LOGIN */
		String pref_id_login  = mymodel_pref.get_my_value_string_preference(context,"id_login");
		// Stays empty when the preset has no "ids" value, so "ids_sqlite" is then written as an
		// empty string.
		String ids_marques_sqlite  = "";
		String ids_marques_or = "";
		Log.e(TAG,"pref_id_login ? "+pref_id_login);
		if(pref_id_login.equals("") ) { Log.e(TAG,"pref_id_login est vide !"); }else{ Log.v(TAG,"pref_id_login est OK ! => "+pref_id_login); }

		JSONObject DataLogin = new JSONObject() ;

		// The LOGIN row is read only when an id is stored; otherwise DataLogin stays an empty
		// object for the _id_soccontroles lookup below.
		if(!pref_id_login.equals(""))            { DataLogin = mymodel_sqlite.get_tbl_sqlite(context,"LOGIN","id",pref_id_login,"","");             }

		Log.e(TAG,"DataLogin EXCEL : "+DataLogin);

		String pref_id_soccontroles = mymodel_json.StrIsInObj(DataLogin,"_id_soccontroles" );

		/* SESSION  */
		String pref_id_selected_SESSION = mymodel_pref.get_my_value_string_preference(context,"id_selected_SESSION");
		Log.d(TAG,"id_selected_SESSION : "+pref_id_selected_SESSION) ;

		JSONObject DataSESSION_TMP = mymodel_pref.get_my_value_object_preference(context, "ObjectTmpSESSION");
		Log.d(TAG,"DataSESSION TMP : "+DataSESSION_TMP) ;

		// Replaces a null result with an empty object, so the has("id") test below can run.
		if(DataSESSION_TMP == null) {  DataSESSION_TMP = new JSONObject() ; }

		// A temporary session held in preferences takes priority; the SESSION table is read only
		// when that object has no "id" key.
		if(!DataSESSION_TMP.has("id") )
		{
			Log.d(TAG,"pas de session en TMP donc doit etre  dans session SQLITE") ;
			DataSESSION_TMP = mymodel_sqlite.get_tbl_sqlite(context,"SESSION","id",pref_id_selected_SESSION,"","");
			Log.d(TAG,"DataSESSION SQLITE trouvé ? : "+DataSESSION_TMP) ;
		}

		String _id_clients 	= mymodel_json.StrIsInObj(DataSESSION_TMP,"_id_clients") ;
		String _id_arrivees 	= mymodel_json.StrIsInObj(DataSESSION_TMP,"_id_arrivees") ;

		Log.d(TAG,"_id_clients : "+_id_clients) ;
		Log.d(TAG,"_id_arrivees : "+_id_arrivees) ;

		// Every value goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes
		// and doubles any quote inside it, so an id containing a quote stays one literal.
		String req_PRESET_CONTEXT = "SELECT * FROM `PRESET_CONTEXT` WHERE `_id_clients` = "+DatabaseUtils.sqlEscapeString(_id_clients)+" AND _id_arrivees = "+DatabaseUtils.sqlEscapeString(_id_arrivees)+" AND _id_soccontroles = "+DatabaseUtils.sqlEscapeString(pref_id_soccontroles) ;

		Log.d(TAG,"EXCEL res_PRESET_CONTEXT : "+req_PRESET_CONTEXT) ;

		JSONArray array_PRESET_CONTEXT = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context,req_PRESET_CONTEXT);
		// Only the first matching PRESET_CONTEXT row is used; any further matches are ignored.
		JSONObject ObjectPRESET_CONTEXT =  mymodel_json.ObjIsInArrayIndex(array_PRESET_CONTEXT,0);
		Log.d(TAG,"array_PRESET_CONTEXT : "+ObjectPRESET_CONTEXT) ;
		String id_PRESET_CONTEXT = mymodel_json.StrIsInObj(ObjectPRESET_CONTEXT, "id");
		Log.d(TAG,"id_PRESET_CONTEXT : "+id_PRESET_CONTEXT) ;

		String search_var_1 = id_PRESET_CONTEXT ;
		String search_col_1 = "_id_preset_context" ;

		// Columns and their values are joined with "|" in the same order, so the lookup pairs
		// _id_preset_context with the context id and _id__table with id_table.
		String multi_search_col = search_col_1 +"|"+"_id__table";
		String multi_search_obj = search_var_1 +"|"+id_table;

		data_preset = mymodel_sqlite.get_tbl_sqlite(context,"PRESET",multi_search_col,multi_search_obj,"","");

		Log.d(TAG,"PRESET_OBJ : "+data_preset);

		ids_marques_or = mymodel_json.StrIsInObj(data_preset,"ids");
		Log.d(TAG,"ids_marques_or : "+ids_marques_or);

		if(!ids_marques_or.equals(""))
		{

			// For example, "a;b;c" becomes "'a','b','c'", ready to be placed inside an SQL IN
			// (...) clause.
			ids_marques_sqlite = transform_ids(ids_marques_or);
		}

		Log.d(TAG,"ids_marques_sqlite : "+ids_marques_sqlite);

		data_preset = mymodel_json.PutStrInObj(data_preset,"ids_sqlite",ids_marques_sqlite);

		return data_preset ;
	}


	/**
	 * Returns the LOGIN row for the stored "id_login", or an empty JSONObject when that preference
	 * is empty.
	 */
	public static JSONObject get_data_login(Context context)
	{

		JSONObject DataLogin = new JSONObject() ;


		/* LOGIN */
		String pref_id_login  = mymodel_pref.get_my_value_string_preference(context,"id_login");
		Log.e(TAG,"pref_id_login ? "+pref_id_login);
		if(pref_id_login.equals("") ) { Log.e(TAG,"pref_id_login est vide !"); }else{ Log.v(TAG,"pref_id_login est OK ! => "+pref_id_login); }



		if(!pref_id_login.equals(""))            { DataLogin = mymodel_sqlite.get_tbl_sqlite(context,"LOGIN","id",pref_id_login,"","");             }

		return DataLogin ;

	}


	/* transforme ms_ids kjhjhk;bjkhb;nbkjhbk en  'sm_ids','vjhbljkjhv','gjhghgh' */
	public static String transform_ids(String dataId)
	{

		Log.d(TAG,"transform_ids start") ;

		String sender_ids = "" ;

		String[] ResultSplit = mymodel_string.explode(dataId,";") ;

		// Each piece is quoted and escaped, then followed by a comma. For "x;y" this builds
		// "'x','y',", and removeLastChar then drops the trailing comma.
		for (String s : ResultSplit) { sender_ids = sender_ids + DatabaseUtils.sqlEscapeString(s) + "," ; }

		sender_ids = mymodel_string.removeLastChar(sender_ids) ;

		return sender_ids ;

	}

}
