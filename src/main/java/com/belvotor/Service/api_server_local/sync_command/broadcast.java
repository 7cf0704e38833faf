/*
 * Handles a broadcast request. It takes as payload whichever of the POST body or the query
 * parameters has more keys. It reads the payload's function_name to find the function_android row
 * in SQLite, and its id to find the sync_command_data entry. The function's name and for_broadcast
 * flag, plus the command's table list joined with semicolons, are written into paramsObj, which is
 * handed to receive_push. The reply is always an empty body.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_push_receive;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class broadcast{

    public static String TAG = "sync_command";
    public static NanoHTTPD.Response broadcast(NanoHTTPD.IHTTPSession session, Context context, JSONObject postBodyObj, JSONObject paramsObj) {

        Log.d(TAG, "DEBUT API broadcast.php");
        JSONObject payloadObj = new JSONObject(); 

		Log.d(TAG, "postBodyObj => "+postBodyObj); 
		Log.d(TAG, "paramsObj => "+paramsObj); 

		int count_key_param = 0;
		if(paramsObj != null){
			count_key_param = mymodel_json.count_key(paramsObj);
			Log.d(TAG, "count_key_param : "+count_key_param); 
		}

		int count_key_post = 0;
		if(postBodyObj != null){	
			count_key_post = mymodel_json.count_key(postBodyObj);
			Log.d(TAG, "count_key_post : "+count_key_post); 		
		}

		Log.d(TAG, "x2 count_key_post : "+count_key_post); 
		Log.d(TAG, "x2 count_key_param : "+count_key_param); 
		
		// Ties go to paramsObj, including the case where both are null or empty. For example, 3
		// body keys against 2 query keys picks the body.
		if(count_key_post > count_key_param){
			Log.d(TAG, "x2 payload est issu de postBodyObj"); 
			payloadObj = postBodyObj;
		}else{
			Log.d(TAG, "x2 payload est issu de paramsObj"); 
			payloadObj = paramsObj;
		}

		Log.d(TAG, "payload => "+payloadObj); 
		String payloadStr = payloadObj+"";
		payloadStr = mymodel_http.unescape_post(payloadStr);
		Log.d(TAG, "payloadStr => "+payloadStr); 

		JSONObject payloadObj2 = mymodel_json.StrToObject(payloadStr);
		Log.d(TAG, "payloadObj2 => "+payloadObj2); 

		String id_sync = mymodel_json.StrIsInObj(payloadObj,"id");
		String id_function = mymodel_json.StrIsInObj(payloadObj,"function_name");
		Log.d(TAG, "id_function => "+id_function); 

		JSONObject DataFunction = mymodel_sqlite.get_tbl_sqlite(
			context,
			"function_android",
			"id",
			id_function,
			"",
			""
		);

		Log.d(TAG, "DataFunction => "+DataFunction); 

		String name_function = mymodel_json.StrIsInObj(DataFunction,"name");
		String for_broadcast = mymodel_json.StrIsInObj(DataFunction,"for_broadcast");
		// These keys go into paramsObj, not the payload, so receive_push sees them even when the
		// payload came from the POST body.
		mymodel_json.PutStrInObj(paramsObj,"function_name",name_function);
		mymodel_json.PutStrInObj(paramsObj,"for_broadcast",for_broadcast);

		JSONObject btn_lol = mymodel_json.get_tbl_json(
			context,
			"sync_command_data",
			"id",
			id_sync,
			"",
			""
		);

		Log.d(TAG, "btn_lol => "+btn_lol); 

		JSONArray Arr_table_list = mymodel_json.ArrayIsInObj(btn_lol,"table_list");
		Log.d(TAG, "Arr_table_list => "+Arr_table_list);

		int count_table = mymodel_json.LengthJSonArray(Arr_table_list);
		Log.d(TAG, "count_table => "+count_table); 

		String selecttable = "";
		String table_name = "";
		if(count_table > 0){
			// Each name gets a trailing ";", so ["users","orders"] becomes "users;orders;".
			for(int i = 0; i < count_table; i++){
				try {
					table_name  = mymodel_json.StrIsInArrayIndex(Arr_table_list,i);
					Log.d(TAG, "Ajoute table_name => "+table_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				selecttable += table_name+";";
				// Resetting here means that a failed read at index i appends an empty entry
				// instead of repeating the previous table name.
				table_name = "";
			}
		}

		Log.d(TAG, "Liste select_table => "+selecttable); 

		Log.d(TAG, "payload devient => "+payloadObj); 
		Log.d(TAG, "paramsObj est => "+paramsObj); 
		mymodel_json.PutStrInObj(paramsObj,"select_table",selecttable);
		// receive_push gets paramsObj with select_table added, after function_name and
		// for_broadcast.
		mymodel_push_receive.receive_push(context,paramsObj);

        return NanoHTTPD.newFixedLengthResponse("");
    }
}
