/*
 * Returns the JSON that CreatePostInfoJSON builds for this device, serialised without indentation,
 * as the response body.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;

import com.belvotor.mymodelsqlite.mymodel_http;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class get_info_server {

    public static String TAG = "get_info_server";
	public static NanoHTTPD.Response get_info_server(Context context) {

		JSONObject info_local = mymodel_http.CreatePostInfoJSON(context);

		return NanoHTTPD.newFixedLengthResponse(
			info_local.toString()
		);

	}

}
