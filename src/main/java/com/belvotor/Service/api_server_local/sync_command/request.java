/*
 * Runs one SQL statement sent in the POST body against the app's SQLite database and returns its
 * result as text, or returns the request.html asset as a form when no statement is given.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class request {

    public static String TAG = "server_info";

    public static NanoHTTPD.Response request(NanoHTTPD.IHTTPSession session, Context mContextR,JSONObject PostBodyObj, JSONObject paramsObj ) {
        Log.d(TAG, "DEBUT API REQUEST");
        Log.d(TAG, "PostBodyObj => "+PostBodyObj);
        Log.d(TAG, "paramsObj => "+paramsObj);

        String request_value = mymodel_json.StrIsInObj(PostBodyObj, "request_value");
        Log.d(TAG, "request_value2 => "+request_value);


        // Unescaping happens before the empty test, so a body that unescapes to an empty string
        // also gets the form.
        request_value = mymodel_http.unescape_post(request_value);
        Log.d(TAG, "request_value22 => "+request_value);

        String return_res = "";
        if(request_value.equals("")){
            return_res = mymodel_file.ReadFileAsset("request.html",mContextR);
        }else{
            // String.replace swaps every occurrence, so a statement containing '{{gen_date}}'
            // twice gets the current gen_date value in both spots, and {{_id_hardware}} becomes
            // this device's Android id.
            String request_value_finale =  request_value.replace("{{gen_date}}", mymodel_date.gen_date() ) ;
            request_value_finale =  request_value_finale.replace("{{_id_hardware}}", mymodel_hardware.getAndroidId(mContextR)) ;
            Log.d(TAG, "requete finale => "+request_value_finale);
            return_res = return_res + mymodel_sqlite.sqlite_exec_raw(mContextR, request_value_finale);
        }

        return NanoHTTPD.newFixedLengthResponse(return_res);
    }
}
