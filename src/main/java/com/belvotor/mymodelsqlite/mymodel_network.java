package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvotor.app.MainApp;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chooses where the sync talks to (the remote server or a peer phone on the Wi-Fi running the
 * local API server), keeps the last sync operations, and small helpers of the local API server.
 */
public class mymodel_network {

    public static String TAG = "mm_network";

    // Remote base kept while MainApp's URLs point at a peer, and the peer base in use
    private static String remote_base = null;
    private static String peer_base = null;

    /**
     * Remote mode is the default; a peer of the table localnetwork (newest first, other than this
     * phone) is chosen only when type_synchro asks for "sync_in_local". The choice is stored as
     * JSON text in pref "best_mode_network" (and its type in pref "type_synchro"), then announced
     * with a "netD" broadcast to the sync screens (MainApp.broadcast_name_sync), and also to
     * "generic_act" when a peer is chosen.
     */
    public static JSONObject best_mode_network(Context mContextR, String type_synchro) {
        Log.v(TAG, "best_mode_network start : " + type_synchro);

        if (type_synchro == null || type_synchro.equals("")) {
            type_synchro = "export_api";
        }

        JSONObject peer = null;
        if (type_synchro.equals("sync_in_local")) {
            peer = find_peer(mContextR);
            if (peer == null) {
                Log.v(TAG, "aucun partage wifi connu, synchro avec le serveur distant");
                type_synchro = "export_api";
            }
        }

        String lg_current = mymodel_locale.get_lg_user(mContextR);
        JSONObject mReturn = new JSONObject();
        String msg;
        if (peer != null) {
            String ip_peer = mymodel_json.StrIsInObj(peer, "ip_address");
            switch_to_peer("http://" + ip_peer + ":" + MainApp.port_routeur);
            mymodel_json.PutStrInObj(mReturn, "mode_name", "local");
            mymodel_json.PutStrInObj(mReturn, "data_server", peer.toString());
            msg = "Synchronisation avec le partage WIFI " + mymodel_json.StrIsInObj(peer, "model") + " (" + ip_peer + ")";
            if (lg_current.equals("en")) {
                msg = "Sync with the WIFI share " + mymodel_json.StrIsInObj(peer, "model") + " (" + ip_peer + ")";
            }
        } else {
            switch_to_remote();
            mymodel_json.PutStrInObj(mReturn, "mode_name", "remote");
            mymodel_json.PutStrInObj(mReturn, "data_server", "");
            msg = "Synchronisation avec le serveur distant";
            if (lg_current.equals("en")) {
                msg = "Sync with the remote server";
            }
        }
        mymodel_json.PutStrInObj(mReturn, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(mReturn, "url", MainApp.server_url);
        mymodel_json.PutStrInObj(mReturn, "date", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(mReturn, "msg", msg);

        mymodel_pref.put_my_value_string_preference(mContextR, "best_mode_network", mReturn.toString());
        mymodel_pref.put_my_value_string_preference(mContextR, "type_synchro", type_synchro);
        Log.v(TAG, "best_mode_network : " + mReturn);

        // The sync screens start their sync on netD; HomeActivity2 ("generic_act") shows the Wi-Fi share in use.
        // Sent from the main thread, after the screen that started this off it has registered its receiver in onResume
        final JSONObject netD = new JSONObject();
        mymodel_json.PutStrInObj(netD, "function_name", "netD");
        mymodel_json.PutStrInObj(netD, "msg", msg);
        mymodel_json.PutStrInObj(netD, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(netD, "mode_name", mymodel_json.StrIsInObj(mReturn, "mode_name"));
        mymodel_json.PutStrInObj(netD, "data_server", mymodel_json.StrIsInObj(mReturn, "data_server"));
        mymodel_json.PutStrInObj(netD, "broadcast_name", MainApp.broadcast_name_sync);
        final boolean to_generic_act = peer != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            mymodel_broadcast.send_broadcast_obj(mContextR, netD);
            if (to_generic_act) {
                mymodel_json.PutStrInObj(netD, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mContextR, netD);
            }
        });

        return mReturn;
    }

    /** First row of localnetwork with an ip_address that is not this phone's Wi-Fi address. */
    private static JSONObject find_peer(Context mContextR) {
        JSONArray server_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR, "SELECT * FROM localnetwork ORDER BY updated_on DESC");
        String my_ip = "";
        try {
            my_ip = mymodel_http.get_my_wifi_ip(mContextR);
        } catch (Exception e) {
            Log.v(TAG, "adresse wifi inconnue : " + e);
        }
        int count = mymodel_json.LengthJSonArray(server_list);
        for (int i = 0; i < count; i++) {
            JSONObject server = mymodel_json.ObjIsInArrayIndex(server_list, i);
            String ip = mymodel_json.StrIsInObj(server, "ip_address");
            if (!ip.equals("") && !ip.equals(my_ip)) {
                Log.v(TAG, "partage wifi trouvé : " + server);
                return server;
            }
        }
        return null;
    }

    private static void switch_to_peer(String base) {
        if (peer_base == null || !peer_base.equals(MainApp.server_url)) {
            remote_base = MainApp.server_url;
        }
        peer_base = base;
        MainApp.set_server(base);
    }

    /** Points MainApp's URLs back at the remote server. */
    public static void switch_to_remote() {
        String base = MainApp.server_url;
        if (peer_base != null && peer_base.equals(MainApp.server_url) && remote_base != null) {
            base = remote_base;
        }
        peer_base = null;
        remote_base = null;
        Log.v(TAG, "switch_to_remote : " + base);
        MainApp.set_server(base);
    }

    /** Keeps the date and log of the last sync of each type ("indata", "outdata") in pref "LastSyncOperation". */
    public static void AddInLastSyncOperation(Context mContextR, String type_operation, String log_operation) {
        JSONObject last_operations = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mContextR, "LastSyncOperation"));
        JSONObject operation = new JSONObject();
        mymodel_json.PutStrInObj(operation, "date", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(operation, "log", log_operation);
        mymodel_json.PutObjInObj(last_operations, type_operation, operation);
        Log.v(TAG, "AddInLastSyncOperation " + type_operation + " : " + log_operation);
        mymodel_pref.put_my_value_string_preference(mContextR, "LastSyncOperation", last_operations.toString());
    }

    /** The decoded parameters of a local API request as a JSONObject. */
    public static JSONObject get_parm_nano(Map<String, String> parms) {
        return mymodel_json.MapToJsonObject(parms);
    }

    /** Serves an image of the downloaded assets_android folder, or 404 when it is not there. */
    public static NanoHTTPD.Response return_nano_img(Context mContextR, String path_img) {
        File file_img = new File(mymodel_file.mkdirspec(mContextR, "assets_android", ""), path_img);
        Log.v(TAG, "return_nano_img : " + file_img.getPath());
        if (!file_img.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }
        try {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                    NanoHTTPD.getMimeTypeForFile(file_img.getName()), new FileInputStream(file_img), file_img.length());
        } catch (IOException e) {
            Log.e(TAG, "lecture image impossible : " + e);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "");
        }
    }
}
