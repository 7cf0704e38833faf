/*
 * Merges one table's local rows with received rows by id, using updated_on as the tie-breaker, and
 * reports what the other side still needs. Local ids are first indexed by position. Each received
 * row is then inserted if new and updated in SQLite if newer, or, if older, marked for removal
 * with the local copy queued to send. Local rows whose id never arrived are queued to send too,
 * and the result comes back as indented JSON.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class function_compare {

    public static String TAG = "function_compare";

	public static String sync_compare_date(
		Context context, 
		String name_table_refer,	
		JSONArray data_array_exist,
		JSONArray data_array_recu
	 ){

		JSONArray send_push_array = new JSONArray();
		JSONObject result_info = new JSONObject();

		JSONArray data_remove_array = new JSONArray();
		JSONArray data_send_array = new JSONArray();

		// Obj_data_existA maps each local id to its index in data_array_exist, and Obj_data_existB
		// maps each received id to its index in data_array_recu. With duplicate ids, the later
		// index wins.
		JSONObject Obj_data_existA = new JSONObject();
		JSONObject Obj_data_existB = new JSONObject();

		if(data_array_exist != null){

			//into len existant
			for(int i = 0;i < data_array_exist.length();i++){
				JSONObject ObjExist = mymodel_json.ObjIsInArrayIndex(data_array_exist,i); 
				String id_obj = mymodel_json.StrIsInObj(ObjExist,"id"); 

				try {

					Obj_data_existA.put(id_obj,i);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		int length_data_receip = mymodel_json.LengthJSonArray(data_array_recu);

		for(int i = 0;i < length_data_receip;i++){

			JSONObject ObjRecu = mymodel_json.ObjIsInArrayIndex(data_array_recu,i); 
			String id_recu = mymodel_json.StrIsInObj(ObjRecu,"id"); 
			String updated_on_recu = mymodel_json.StrIsInObj(ObjRecu,"updated_on");

			//put in array_B
			try {

				Obj_data_existB.put(id_recu,i);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			boolean contient_key_exist = Obj_data_existA.has(id_recu);

			if(!contient_key_exist){

				//pas trouve en local, insert
				mymodel_sqlite.insert_into_sqlite(
					context,
					name_table_refer,
					ObjRecu
				);

			}else{

				// The index stored in Obj_data_existA fetches the matching local row without a
				// second scan.
				JSONObject ObjA = mymodel_json.ObjIsInArrayIndex(data_array_exist,mymodel_json.IntIsInObj(Obj_data_existA,id_recu)); 
				String updated_on_a = mymodel_json.StrIsInObj(ObjA,"updated_on"); 

				long date_A = mymodel_date.datetimetoint(updated_on_a);
				long date_B = mymodel_date.datetimetoint(updated_on_recu);

				// If the received row is older, its id goes into data_remove and the local row
				// into data; if it is newer, the local row is overwritten. Equal timestamps, such
				// as 100 against 100, change nothing and send nothing.
				if(date_B < date_A){
					mymodel_json.PutStrInArray(data_remove_array,id_recu);
					mymodel_json.PutObjInArray(data_send_array,ObjA);
				}
				
				if(date_B > date_A){
					//update A
					mymodel_sqlite.update_sqlite(
						context,
						name_table_refer,
						ObjRecu, 
						"id",
						id_recu 
					);
					
				}
			}
		}

		//into len local
		if(data_array_exist != null){

			// Local rows whose id is absent from every received row are sent as well. For example,
			// local ids {1,2} and received {2} queue row 1.
			for(int i = 0;i < data_array_exist.length();i++){
				JSONObject ObjExist = mymodel_json.ObjIsInArrayIndex(data_array_exist,i); 
				String id_obj = mymodel_json.StrIsInObj(ObjExist,"id"); 

				//si existe pas deja dans Obj_data_existB
				boolean contient_key_exist = Obj_data_existB.has(id_obj);

				if(!contient_key_exist){
					mymodel_json.PutObjInArray(data_send_array,ObjExist);
				}
			}

		}

		// data_count and remove_count are taken after both passes, so they match the lengths of
		// data and data_remove.
		mymodel_json.PutIntKeyInArray(result_info,"data_count",mymodel_json.LengthJSonArray(data_send_array));
		mymodel_json.PutIntKeyInArray(result_info,"remove_count",mymodel_json.LengthJSonArray(data_remove_array));

		mymodel_json.PutArrayInArray(result_info,"data",data_send_array);
		mymodel_json.PutArrayInArray(result_info,"data_remove",data_remove_array);

		send_push_array.put(result_info);


		String beautify_string_json = "";
		try {
			// The output is indented by 2 spaces, and if toString fails the result is "".
			beautify_string_json = result_info.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return beautify_string_json;
	}

	/**
	 * Does a linear scan for the first row whose "id" equals id_recu, and returns an empty
	 * JSONObject when there is no match or the array is empty. name_table_refer is not read.
	 */
	public static JSONObject IdExist(
		String id_recu,
		JSONArray data_array_exist,
		String name_table_refer
	 ){

		JSONObject data_exist = new JSONObject(); 
		String id_obj = "";
		int length_data_array_exist = mymodel_json.LengthJSonArray(data_array_exist);
		Log.e(TAG,"length_data_array_existA : "+length_data_array_exist);
		for(int i = 0;i < length_data_array_exist;i++){

			JSONObject obj_compare = mymodel_json.ObjIsInArrayIndex(data_array_exist,i); 
			id_obj = mymodel_json.StrIsInObj(obj_compare,"id"); 

			Log.v(TAG,"compare : "+id_obj+" et "+id_recu);
			if(id_obj.equals(id_recu)){
				data_exist = obj_compare;
				Log.e(TAG,"ok trouve : "+id_obj+" et "+id_recu);
				break;
			}
		}

		return data_exist;
	}


}
