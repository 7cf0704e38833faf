package com.belvotor.Service.api_server_local;

import android.content.Context;
import android.util.Log;

import com.belvotor.Service.api_server_local.sync_command.assets;
import com.belvotor.Service.api_server_local.sync_command.broadcast;
import com.belvotor.Service.api_server_local.sync_command.get_form;
import com.belvotor.Service.api_server_local.sync_command.get_gps;
import com.belvotor.Service.api_server_local.sync_command.get_history;
import com.belvotor.Service.api_server_local.sync_command.get_info_server;
import com.belvotor.Service.api_server_local.sync_command.get_upload;
import com.belvotor.Service.api_server_local.sync_command.info;
import com.belvotor.Service.api_server_local.sync_command.request;
import com.belvotor.Service.api_server_local.sync_command.sync_command;
import com.belvotor.Service.api_server_local.sync_command.sync_download;
import com.belvotor.Service.api_server_local.sync_command.sync_get;
import com.belvotor.Service.api_server_local.sync_command.sync_get_json;
import com.belvotor.Service.api_server_local.sync_command.sync_put;
import com.belvotor.Service.api_server_local.sync_command.sync_stat;
import com.belvotor.Service.api_server_local.sync_command.update_marker_pos;
import com.belvotor.mymodelsqlite.mymodel_cache;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_network;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local API server for the peers on the Wi-Fi: the remote server's paths, answered from this
 * phone's data by the handlers of sync_command.
 */
public class LocalServer extends NanoHTTPD {

    public static String TAG = "LocalServer";

    private final Context mContext;

    public LocalServer(int port, Context context) {
        super(port);
        mContext = context.getApplicationContext();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Method method = session.getMethod();
        Log.d(TAG, method + " " + uri);

        // Bodies without a charset are read as UTF-8 (NanoHTTPD would take US-ASCII)
        Map<String, String> files = new HashMap<String, String>();
        if (Method.POST.equals(method) || Method.PUT.equals(method)) {
            String content_type = session.getHeaders().get("content-type");
            if (content_type != null && !content_type.toLowerCase().contains("charset")) {
                session.getHeaders().put("content-type", content_type + "; charset=UTF-8");
            }
            try {
                session.parseBody(files);
            } catch (Exception e) {
                Log.e(TAG, "parseBody : " + e);
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "");
            }
        }

        // Raw JSON body, else the query string (for a urlencoded POST NanoHTTPD keeps its body there).
        // The query string is read only when this request has parameters: on a kept-alive
        // connection NanoHTTPD keeps the previous request's string when the new one has none.
        String postBody = files.get("postData");
        if (postBody == null && !session.getParms().isEmpty()) {
            postBody = session.getQueryParameterString();
        }
        if (postBody == null) {
            postBody = "";
        }
        JSONObject PostBodyObj = mymodel_json.body_to_json(postBody);

        JSONObject paramsObj = mymodel_network.get_parm_nano(session.getParms());
        if (postBody.trim().startsWith("{")) {
            JSONObject bodyObj = mymodel_json.StrToObject(postBody);
            Iterator<String> keys = bodyObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!paramsObj.has(key)) {
                    try {
                        paramsObj.put(key, bodyObj.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (uri.startsWith("/assets/")) {
                return assets.assets(session, mContext, uri);
            }
            switch (uri) {
                case "/":
                case "/info":
                    return info.info(session, mContext);
                case "/request":
                    return request.request(session, mContext, PostBodyObj, paramsObj);
                case "/get_form.php":
                    return get_form.get_form(session, mContext, postBody, paramsObj);
                case "/sync_get.php":
                    return sync_get.sync_get(session, mContext, postBody, paramsObj);
                case "/sync_get_json.php":
                    return sync_get_json.sync_get_json(session, mContext, postBody, paramsObj);
                case "/load_tpl":
                    return sync_get_json.LoadTpl(session, mContext, postBody, paramsObj);
                case "/sync_put.php":
                    return sync_put.sync_put(session, mContext, postBody, paramsObj);
                case "/sync_stat.php":
                    return sync_stat.sync_stat(session, mContext, postBody, paramsObj);
                case "/sync_command.php":
                    return sync_command.sync_command(session, mContext);
                case "/sync_download.php":
                case "/api/sql/file/download_file.php":
                    return sync_download.sync_download(session, mContext, PostBodyObj, paramsObj);
                case "/upload_file.php":
                    return get_upload.get_upload(session, mContext, postBody, paramsObj);
                case "/broadcast.php":
                    return broadcast.broadcast(session, mContext, PostBodyObj, paramsObj);
                case "/update_marker_pos":
                    return update_marker_pos.update_marker_pos(session, mContext, paramsObj);
                case "/get_gps":
                    return get_gps.get_gps(session, mContext);
                case "/get_history":
                    return get_history.get_history(session, mContext);
                case "/get_info_server":
                    return get_info_server.get_info_server(mContext);
                case "/show_cache":
                    return mymodel_cache.ShowCache(session, mContext, PostBodyObj, paramsObj);
                case "/show_pref":
                    return mymodel_cache.ShowPref(session, mContext, PostBodyObj, paramsObj);
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        } catch (Exception e) {
            Log.e(TAG, "erreur " + uri + " : " + e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        }
    }
}
