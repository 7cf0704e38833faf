/*
 * Loads the CONTROLES rows whose ids are listed in the ids_sqlite field of preset 7, and returns
 * them copied row by row into a new JSON array.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_CONTROLES {
	public static String TAG = "mm_custom_CONTROLES";
	
	public static JSONArray req_element(final Activity activity,JSONObject preset) {
		JSONArray result;
		// ids_sqlite is pasted into the IN list as it is, so it must already be a comma-separated
		// list of ids; 3,5,9 gives IN (3,5,9).
		String ids_sqlite=mymodel_json.StrIsInObj(mymodel_preset.get_preset(activity, "7"),"ids_sqlite");
		//on recupere les id 
		Log.d(TAG,"ids_CONTROLES : "+ids_sqlite);
		//on fait la requete
		String req = "SELECT * FROM `CONTROLES` WHERE `id` IN ("+ids_sqlite+")";
		JSONArray controles = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
		JSONArray newarray=new JSONArray();
		JSONObject controle;
		int count_CONTROLES=mymodel_json.LengthJSonArray(controles);
		Log.d(TAG,"requ\u00eate de CONTROLES : "+req+" compte : "+count_CONTROLES);
		// Each row is copied into newarray in query order, and the count is then taken again from
		// the copy for the log.
		for(int i=0;i<count_CONTROLES;i++){
			controle=mymodel_json.ObjIsInArrayIndex(controles, i);
			Log.d(TAG,"ajoute controle =>"+controle);
				mymodel_json.PutObjInArray(newarray, controle);
		}
		count_CONTROLES= mymodel_json.LengthJSonArray(newarray);
		Log.d(TAG,"count_CONTROLES : "+count_CONTROLES);
		result=newarray;
		return result;
	}
}
