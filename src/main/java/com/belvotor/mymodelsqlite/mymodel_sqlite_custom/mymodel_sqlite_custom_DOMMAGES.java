/*
 * Resolves DOMMAGES rows for the selected session and chassis. The session's row gives the client
 * id, and the chassis, through its model, gives the brand id. req_element_default picks one
 * default id: it tries a brand-specific default row, then a brand-neutral one, then the client's
 * own _id_dommages. req_element returns the full list through yo2, which prefers brand-specific
 * rows and falls back to brand-neutral ones. Each raw query keeps only rows whose deleted_on is
 * empty.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_DOMMAGES {
	public static String TAG = "mm_custom_DOMMAGES";
	
	//double le caractere de quote pour l'inclure dans un litteral SQL
	private static String escape_sql(String value, String quote) {
		// Null passes through unchanged. Otherwise each quote character is doubled, so with quote
		// ' the value a'b becomes a''b.
		if(value==null){
			return null;
		}
		return value.replace(quote, quote+quote);
	}
		
	public static String req_element_default(final Activity activity) {
		//on chercher le filtre de la marque
		String id_session="";
		String id_selected_SESSION=mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
		// The session row's _id_clients is the client id, used both as a query filter and to load
		// the client row that supplies the last-resort default.
		id_session=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION, "", ""),"_id_clients");
		//mettre par defaut le client dans le cas de local file
		JSONObject objClient=mymodel_sqlite.get_tbl_sqlite(activity, "CLIENTS", "id", id_session, "", "");
		
		String id_chassis=mymodel_pref.get_my_value_string_preference(activity, "id_selected_CHASSIS");
		String _id_modele=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", id_chassis, "", ""),"_id_modeles");
		String _id_marque=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", _id_modele, "", ""),"_id_marques");
		// The helper takes pipe-separated column names with matching pipe-separated values, so
		// brand 4 and client 7 give 4|1|7 for _id_marques, value_default and _id_clients.
		JSONArray ObjTESTdefaultDOMMAGESList=mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "DOMMAGES", "_id_marques|value_default|_id_clients", _id_marque+"|1|"+id_session, "", "", "");
		Log.d(TAG,"ObjTESTdefaultDOMMAGESList : "+ObjTESTdefaultDOMMAGESList);
		// Only the first matching row is used.
		JSONObject ObjTESTdefaultDOMMAGES=mymodel_json.ObjIsInArrayIndex(ObjTESTdefaultDOMMAGESList,0);
		//double check si juste default de mon client
		String id_clients_nomenclature=mymodel_json.StrIsInObj(ObjTESTdefaultDOMMAGES, "_id_clients");
		Log.d(TAG,"TEST id_clients_nomenclature : "+id_clients_nomenclature);
		Log.d(TAG,"TEST id_client_session : "+id_session);
		// When the first row's _id_clients differs from the session client, the lookup moves to
		// defaults not tied to any brand.
		if(!id_clients_nomenclature.equals(id_session)){
			Log.w(TAG,"pas le meme id client pour DOMMAGES donc requete alternative");
			
			
			// Values here sit in double-quoted literals, so double quotes are the ones escaped. An
			// _id_marques that is empty or 0 marks a brand-neutral row.
			String req="SELECT * FROM DOMMAGES WHERE value_default = \""+"1"+"\" AND (_id_marques = \"\" OR _id_marques = \"0\") AND _id_clients = \""+escape_sql(id_session, "\"")+"\" AND deleted_on = \"\"";
			Log.d(TAG,"req_default_DOMMAGES : "+req);
			ObjTESTdefaultDOMMAGESList=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
			Log.d(TAG,"ObjTESTdefaultDOMMAGESList : "+ObjTESTdefaultDOMMAGESList);
			int count=mymodel_json.LengthJSonArray(ObjTESTdefaultDOMMAGESList);
			Log.d(TAG,"count : "+count);
			
			ObjTESTdefaultDOMMAGES=mymodel_json.ObjIsInArrayIndex(ObjTESTdefaultDOMMAGESList,0);
		}
		//si rien on met le defaut requis
		String id_default_DOMMAGES=mymodel_json.StrIsInObj(objClient, "_id_dommages");
		//sinon on met le deuxieme default
		if(ObjTESTdefaultDOMMAGES!=null){
			id_default_DOMMAGES=mymodel_json.StrIsInObj(ObjTESTdefaultDOMMAGES, "id");
		}
		return id_default_DOMMAGES;
	}


public static JSONArray req_element(final Activity activity) {
		JSONArray result;
		//on chercher le filtre de la marque
		String id_chassis=mymodel_pref.get_my_value_string_preference(activity, "id_selected_CHASSIS");
		String _id_modele=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", id_chassis, "", ""),"_id_modeles");
		String _id_marque=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", _id_modele, "", ""),"_id_marques");

		//on cherche le id_session
		String id_session="";
		String id_selected_SESSION=mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
		id_session=mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION, "", ""),"_id_clients");
		
		// Both ids are resolved first because yo2 filters on client and brand together.
		result=yo2(activity, id_session, _id_marque);
	
		return result;
	}

	public static JSONArray yo2(final Activity activity,String id_session,String _id_marque) {//on cherche le marques filtre
		Log.d(TAG,"yo2 ");
		// The ordering column comes from find_order_key and goes into ORDER BY unquoted.
		String colname_orderby=mymodel_sqlite.find_order_key(activity);
		// Values use single-quoted literals here, so single quotes are doubled; client 7 and brand
		// 4 give _id_clients = '7' AND _id_marques = '4'.
		String req="SELECT * FROM DOMMAGES WHERE _id_clients = '"+escape_sql(id_session, "'")+"' AND _id_marques = '"+escape_sql(_id_marque, "'")+"' AND deleted_on = \"\" ORDER BY "+colname_orderby+" ASC;";
		JSONArray result=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
		int count=mymodel_json.LengthJSonArray(result);
		// When the client has no brand-specific rows, the fallback takes rows whose _id_marques is
		// '0' or empty, with the same order and deleted filter. The returned list may still be
		// empty.
		if(count==0){
		//pas trouver alors requete par defaut
			req="SELECT * FROM DOMMAGES WHERE _id_clients = '"+escape_sql(id_session, "'")+"' AND (_id_marques = '0'  OR _id_marques = '') AND deleted_on = \"\" ORDER BY "+colname_orderby+" ASC;";
			result=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req);
			count=mymodel_json.LengthJSonArray(result);
		}
		return result;
	}
	
}
