/*
 * Returns the stored latitude, longitude and true-north values from preferences, together with the
 * current date, as a flat JSON object with keys date, lat, lng and true_north. It does not take a
 * fresh location reading.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class get_gps {

	public static String TAG = "get_gps";
	public static NanoHTTPD.Response get_gps(NanoHTTPD.IHTTPSession session, Context context) {

		String mylat = 
			mymodel_pref.get_my_value_string_preference(context,"mylat");

		String mylng = 
			mymodel_pref.get_my_value_string_preference(context,"mylng");

		String mytrue = 
			mymodel_pref.get_my_value_string_preference(context,"mynorth");


		JSONObject ObjGps = new JSONObject();

		String mydate = mymodel_date.gen_date();
		mymodel_json.PutStrInObj(ObjGps,"date",mydate);
		mymodel_json.PutStrInObj(ObjGps,"lat",mylat);
		mymodel_json.PutStrInObj(ObjGps,"lng",mylng);
		mymodel_json.PutStrInObj(ObjGps,"true_north",mytrue);

		return NanoHTTPD.newFixedLengthResponse(
			ObjGps.toString()
		);

	}

}
