/*
 * Builds the list of CONTRADICTOIRES_MOTIFS rows that apply to the currently selected reserve. The
 * reserve comes from a temporary object kept in preferences, or from SQLite when that object has
 * no id. It is then followed through its chassis and that chassis's model to a brand id, which
 * filters the query. With no brand id, no query runs and the initial array is returned.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_CONTRADICTOIRES {
	public static String TAG = "mm_custom_CONTRADICTOIRES";
	public static JSONArray req_contradictoires(final Activity activity) {
		Log.d(TAG,"req_contradictoires LIST START");
		String req="";
		String id_selected_RESERVES=mymodel_pref.get_my_value_string_preference(activity, "id_selected_RESERVES");
		Log.d(TAG,"id_selected_RESERVES : "+id_selected_RESERVES);
		// When no brand id is found, this initial array is what the method returns.
		JSONArray result=mymodel_json.new_array();
		JSONObject objTmpRESERVES=mymodel_pref.get_ObjectTmp_in_pref(activity, "RESERVES");
		//on verifie que l'objet n'est pas vide
		objTmpRESERVES=mymodel_json.clean_object2(objTmpRESERVES);
		// A temporary object without an id counts as absent, so the stored RESERVES row for the
		// selected id is loaded instead.
		if(!objTmpRESERVES.has("id")){
			//si le tableau est vide c'est que c'est la premiere fois :
			objTmpRESERVES=mymodel_sqlite.get_tbl_sqlite(activity, "RESERVES", "id", id_selected_RESERVES, "", "");
			Log.d(TAG,"ObjtmpRESERVES de sqlite : "+id_selected_RESERVES);
		}
		Log.d(TAG,"ObjtmpRESERVES : "+objTmpRESERVES);
		//double check si record marque
		
		String _id_chassis=mymodel_json.StrIsInObj(objTmpRESERVES,"_id_chassis");
		Log.d(TAG,"_id_chassis : "+_id_chassis);
		JSONObject data_chassis=mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", _id_chassis, "", "");
		Log.d(TAG,"data_chassis : "+data_chassis);
		// The chain runs reserve to chassis to model, and the model row's _id_marques gives the
		// brand id.
		JSONObject data_modeles=mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", mymodel_json.StrIsInObj(data_chassis,"_id_modeles"), "", "");
		Log.d(TAG,"data_modeles : "+data_modeles);
		String id_marques=mymodel_json.StrIsInObj(data_modeles,"_id_marques");
		Log.d(TAG,"id_marques : "+id_marques);
		//on cherche la liste CONTRADICTOIRES_MOTIFS ou _id_marque=id_marques
		if(!id_marques.equals("")){
			// Double quotes in the brand id are doubled because the value sits inside a
			// double-quoted SQL literal; brand 12 gives WHERE _id_marque = "12", and a"b becomes
			// "a""b". Rows come back sorted by title_fr.
			req="SELECT * FROM CONTRADICTOIRES_MOTIFS WHERE _id_marque = \""+id_marques.replace("\"", "\"\"")+"\" ORDER BY title_fr ASC";
			Log.d(TAG,"req : "+req);
			result=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
			Log.d(TAG,"result : "+result);
		}
		return result;
	}
}
