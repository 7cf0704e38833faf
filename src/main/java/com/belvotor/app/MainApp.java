package com.belvotor.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.belvotor.gui.chatHeadService.ChatHeadService;

import java.util.List;

import org.json.JSONObject;

/**
 * The application: holds the app-wide settings and state that the screens, services and sync code
 * share as static fields, and creates the AppService that keeps the navigation history.
 */
public class MainApp extends Application {

    public static String TAG = "MainApp";

    // Identity of the app, its storage and its package
    public static String id_app = "1";
    public static String name_app = "belvotor";
    public static String app_package_name = "com.belvotor";
    public static String key_id_login_pref = "id_login";
    public static String hardware_type = "phone";
    public static String mail_help = "support@example.com";
    public static Boolean use_storage_in = true;
    public static String tbl_trash = "TRASH";
    public static String table_font = "FONT";
    public static String broadcast_name_sync = "generic_act_sync";

    // Time-outs (ms)
    public static int http_time_out = 30000;
    public static int http_time_out_download = 60000;
    public static int http_time_out_synth = 30000; // handed to Ion's setTimeout, which takes ms
    public static long wait_polling_min_latency = 60000;
    public static long wait_polling_deadline = 180000;

    // Local API server for the peers on the Wi-Fi
    public static int port_routeur = 8080;
    public static com.belvotor.Service.api_server_local.LocalServer local_server;

    // Remote server: every URL below is built from server_url (manifest meta-data "server_url")
    public static String server_url = "";
    public static String sync_url_data, sync_url_api, url_login, url_regid_add, url_get_form, url_sync_get,
            url_sync_put, url_upload_file, url_ask_download_file, url_final_synth, url_sync_command,
            url_print, url_doc_pv;

    // Shared state
    public static AppService service;
    public static JSONObject result_recursive_json = new JSONObject();
    public static boolean isBackTransition = false;
    public static String get_id_user = "";
    public static int wcalc = 0, hcalc = 0, ScreenHeight = 0;
    public static String density = "";
    public static Parcelable state_search;
    public static ChatHeadService mHeadService;
    public static List<?> data_poi;

    @Override
    public void onCreate() {
        super.onCreate();
        service = new AppService();
        ScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            set_server(meta == null ? "" : meta.getString("server_url", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "server_url non lu", e);
        }
        // One local API server per process: a new Application stops the previous one first
        if (local_server != null) {
            local_server.stop();
        }
        local_server = new com.belvotor.Service.api_server_local.LocalServer(port_routeur, getApplicationContext());
        try {
            local_server.start();
        } catch (java.io.IOException e) {
            Log.e(TAG, "serveur local non démarré sur le port " + port_routeur, e);
        }
        // The polling job (TestJobService) starts the GPS service; a network change starts the LAN scan
        com.belvotor.Service.Util.scheduleJob(this);
        registerReceiver(new com.belvotor.Service.SyncNetworkReceiver(), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Points every remote URL at the server whose base is given (for example http://host:port). */
    public static void set_server(String base) {
        server_url = base;
        String q = "?current_enterprise=" + id_app;
        sync_url_data = base;
        sync_url_api = base + "/api/";
        url_login = base + "/login.php" + q;
        url_regid_add = base + "/regid_add.php" + q;
        url_get_form = base + "/get_form.php" + q;
        url_sync_get = base + "/sync_get.php" + q;
        url_sync_put = base + "/sync_put.php" + q;
        url_upload_file = base + "/upload_file.php" + q;
        url_ask_download_file = base + "/ask_download_file.php" + q;
        url_final_synth = base + "/final_synth.php" + q;
        url_sync_command = base + "/sync_command.php" + q;
        url_print = base + "/print/";
        url_doc_pv = base + "/doc_pv/";
        Log.d(TAG, "server : " + base);
    }
}
