/*
 * Returns the history loaded by HistoryLoad as pretty-printed JSON in the response body, with no
 * filtering or paging.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;

import fi.iki.elonen.NanoHTTPD;

public class get_history {


    public static String TAG = "get_gps";
	public static NanoHTTPD.Response get_history(
		NanoHTTPD.IHTTPSession session,
		Context context
	 ) {

        Log.v(TAG, "DEBUT API get_history");

		return NanoHTTPD.newFixedLengthResponse(
			mymodel_json.PrettyPrintArr(mymodel_history.HistoryLoad(context))
		);

	}

}
