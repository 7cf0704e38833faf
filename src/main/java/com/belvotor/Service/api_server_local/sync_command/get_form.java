/*
 * Answers a form or table request from JSON files stored on the device. tbl_name, tbl_type,
 * _id_login, _id_session and sync_type are read from the query parameters. When tbl_name is
 * missing, they are taken from the request body instead, without overwriting the login, session
 * and sync type values already found. The file is named tbl_name_tbl_type.json. For the "driver"
 * table, a sync command name is worked out and its sync_command_data entries are returned next to
 * the file's children. Every other table gets the file's content as it stands, sent as UTF-8 JSON.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_form {

	public static String TAG = "get_form";
	public static NanoHTTPD.Response get_form(
			NanoHTTPD.IHTTPSession session, 
			Context context, 
			String body, 
			JSONObject paramsObj) {

		Log.d(TAG, "DEBUT API get_form.php");
		Log.d(TAG, "paramsObj : "+paramsObj);
		Log.d(TAG, "postBody : "+body);

		String get_id_session = ""; 
		String get_sync_type = ""; 
		String get_db_name_import = ""; 
		String get_id_login = ""; 
		String get_db_type = ""; 


		if(paramsObj != null){
			Log.w(TAG, "paramsObj SG est ok ! "+paramsObj);
			get_id_session = mymodel_json.StrIsInObj(paramsObj,"_id_session");

			Log.w(TAG, "get_id_session : "+get_id_session);

			get_db_name_import = mymodel_json.StrIsInObj(paramsObj,"tbl_name");
			Log.w(TAG, "get_db_name_import trouve dans get tbl_name : "+get_db_name_import);

			get_db_type = mymodel_json.StrIsInObj(paramsObj,"tbl_type");

			get_sync_type = mymodel_json.StrIsInObj(paramsObj,"sync_type");

			Log.w(TAG, "get_sync_type : "+get_sync_type);

			get_id_login = mymodel_json.StrIsInObj(paramsObj,"_id_login");
			Log.w(TAG, "get_id_login : "+get_id_login);

		}

		//Si aucun parametre !!
		JSONObject json = mymodel_json.body_to_json(body);
		// A missing tbl_name is the only trigger for using the body. When that happens, tbl_type
		// is always replaced from the body, while the other three values are filled only if they
		// are still empty.
		if(get_db_name_import.equals("")){

			//db_name
			Log.v(TAG, "get_db_name_import est vide donc utilise postbody : "+json);
			get_db_name_import = mymodel_json.StrIsInObj(json,"tbl_name");

			get_db_type = mymodel_json.StrIsInObj(json,"tbl_type");
			if(get_id_login.equals("")){
				get_id_login = mymodel_json.StrIsInObj(json,"_id_login");
			}

			if(get_id_session.equals("")){
				get_id_session = mymodel_json.StrIsInObj(json,"_id_session");
			}

			if(get_sync_type.equals("")){
				get_sync_type = mymodel_json.StrIsInObj(json,"sync_type");
			}

		}

		Log.v(TAG, "body_to_json : "+json);
		Log.v(TAG, "get_id_login : "+get_id_login);
		Log.v(TAG, "get_sync_type : "+get_sync_type);
		Log.v(TAG, "tbl_name trouvé : '"+get_db_name_import+"' , tbl_type : '"+get_db_type+"', get_sync_type : "+get_sync_type);

		// For example, tbl_name "driver" with tbl_type "full" gives "driver_full.json". Empty
		// values still leave their underscore, as in "_.json".
		String filename = get_db_name_import + "_" + get_db_type + ".json";
		String answer = "";

		Log.v(TAG, "filename : "+filename);

		if(get_db_name_import.equals("driver")){

			String sync_type_calc = "";

			// With no sync_type, the command follows the login and session: both set gives
			// init_login_session, login alone gives init_login, and no login gives init.
			if(get_sync_type.equals("")){

				Log.v(TAG, "get_sync_type est vide");
				if (!get_id_login.equals("")){

					Log.v(TAG, "get_id_login est renseigné");
					if (!get_id_session.equals("")){
						Log.v(TAG, "get_id_login  & get_id_session sont renseignés");
						sync_type_calc = "init_login_session";
					}else{
						Log.v(TAG, "get_id_login est renseigné mais pas get_id_session");
						sync_type_calc = "init_login";
					}

				}else{

					Log.v(TAG, "get_id_login est pas renseigné");
					sync_type_calc = "init";
				}

			}

			//SYNC IN
			if(get_sync_type.equals("sync_in_chassis_reserve")){
				sync_type_calc = "init_login_session";
			}

			//SYNC OUT
			if(get_sync_type.equals("out")){
				Log.v(TAG, "enclenche sync type out");
				if(!get_id_login.equals("")){
					Log.v(TAG, "avec login");
					sync_type_calc = "out_login";
				}else{
					Log.e(TAG, "attention pas login");
				}
			}

			//SYNC DL
			if(get_sync_type.equals("dl_in")){
				// "dl_in" sets the command only when there is no login. With a login it stays "".
				if(get_id_login.equals("")){
					sync_type_calc = "dl_in";
				}
			}

			Log.v(TAG, "get_sync_type calculé est : "+sync_type_calc);

			//children
			JSONArray JsListSync = mymodel_json.StrToArray(mymodel_file.LoadFile(context,filename));

			JSONArray Arr_children = mymodel_json.ArrayIsInArray(JsListSync,"children");
			
			// All sync_command_data.json entries whose name equals the computed command are
			// returned, and an empty command selects by "".
			JSONArray data_command = mymodel_json.get_tbl_liste_json_full(
				context,
				"sync_command_data.json",
				"name",
				sync_type_calc,
				"",
				""
			);

			Log.v(TAG, "data_command : "+data_command);
			JSONArray ArraySpecial = new JSONArray();
			JSONObject ObjSpecial = new JSONObject();

			try {
				ObjSpecial.put("command",data_command);
				ObjSpecial.put("children",Arr_children);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ArraySpecial.put(ObjSpecial);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The reply is a one-element array holding {"command": [...], "children": [...]}.
			answer = mymodel_json.ArrayToStr(ArraySpecial);

			Log.v(TAG, "answer  special DRIVER trouvé : "+answer);

			NanoHTTPD.Response reponse_driver = NanoHTTPD.newFixedLengthResponse(answer);
			reponse_driver.setMimeType("application/json; charset=UTF-8");
			return reponse_driver;


		}else{
			//other table

			answer = mymodel_file.LoadFile(context,filename);

			Log.v(TAG, "answer trouvé : "+answer);

			String cb = "";
			if(!cb.equals("")){
				Log.v(TAG, "retour pour jsonp");
				answer = "("+answer+")";
			}

			NanoHTTPD.Response reponse_json = NanoHTTPD.newFixedLengthResponse(answer);
			reponse_json.setMimeType("application/json; charset=UTF-8");

			return reponse_json;

		}


	}

}
