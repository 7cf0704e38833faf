/*
 * Loads DESTINATAIRES rows chosen by the ids_sqlite field of preset 44, or every row when that
 * field is empty. The rows are returned copied one by one into a new JSON array.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_DESTINATAIRES {
	public static String TAG = "mm_custom_DESTINATAIRES";
	
	public static JSONArray req_element(final Activity activity,JSONObject preset) {
		JSONArray result;
		String ids=mymodel_json.StrIsInObj(mymodel_preset.get_preset(activity, "44"),"ids_sqlite");
		//on recupere les id
		Log.d(TAG,"ids_DESTINATAIRES : "+ids);
		//on fait la requete
		String req;
		// An empty id list means no filter. Any other list is inserted as it is, so 2,8 gives IN
		// (2,8).
		if(!ids.equals("")){
			req = "SELECT * FROM `DESTINATAIRES` WHERE `id` IN ("+ids+")";
		}
		else{
			req = "SELECT * FROM `DESTINATAIRES`";
		}
		JSONArray desti = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
		JSONArray newarray=new JSONArray();
		JSONObject destinataire;
		int count_desti=mymodel_json.LengthJSonArray(desti);
		Log.d(TAG,"requ\u00eate de destinataire : "+req+" compte : "+count_desti);
		// Rows are copied in query order, and the final count is logged from the copy.
		for(int i=0;i<count_desti;i++){
			destinataire=mymodel_json.ObjIsInArrayIndex(desti, i);
			Log.d(TAG,"ajoute destinataire =>"+destinataire);
				mymodel_json.PutObjInArray(newarray, destinataire);
		}
		count_desti= mymodel_json.LengthJSonArray(newarray);
		Log.d(TAG,"count_DESTINATAIRES : "+count_desti);
		result=newarray;
		return result;
	}
}
