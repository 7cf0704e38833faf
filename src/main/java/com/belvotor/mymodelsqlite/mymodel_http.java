/*
 * Collects device, app and session details into request payloads, checks connectivity and local IP
 * addresses, and runs asynchronous HTTP calls through Ion. CreatePostInfo and CreatePostInfoJSON
 * read the same preferences and hardware values and merge them into the HARDWARE row from SQLite.
 * call_http_ion sends that payload with the caller's data, then applies the server reply to
 * preferences and SQLite and rebroadcasts it. sync_asset downloads a server file list and hands
 * each entry to get_file after checking that its target path stays under the assets_android
 * directory.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.belvotor.app.MainApp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers, with no instance state; shared values come from preferences, SQLite and
 * MainApp statics.
 */
public class mymodel_http {

    /**
     * Log tag used by every message in this class.
     */
    final static String TAG="mm_http";

    /**
     * Returns a Gson object for an Ion JSON body: flat device and session fields, plus the merged
     * HARDWARE row serialized as a string under data_hardware. With a null context the object
     * comes back empty.
     */
    public static JsonObject CreatePostInfo(Context mContextR){
        JsonObject info = new JsonObject();
        if (mContextR!=null){

            int sdk_version = android.os.Build.VERSION.SDK_INT;
            String os_version = Build.VERSION.RELEASE;

            // The hardware id is written to preferences before anything else reads it, so the
            // emptiness check further down sees this value first.
            String SP_my_id_hardware=mymodel_hardware.getAndroidId(mContextR);
            mymodel_pref.put_my_value_string_preference(mContextR,"my_id_hardware", SP_my_id_hardware);

            PackageInfo pinfo = null;
            String versionName = "";
            int versionCode = 0;
            // If the package lookup fails, versionName stays "" and versionCode stays 0, and both
            // are still sent.
            try {
                pinfo = mContextR.getPackageManager().getPackageInfo(mContextR.getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
            } catch (Exception e) {
                // version inconnue : on garde les valeurs par defaut
            }

            String SP_id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
            String SP_id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

            String SP_regid = mymodel_pref.get_my_value_string_preference(mContextR, "regid");

            String model = android.os.Build.MODEL;

            String ip_address =  mymodel_hardware.getWifiIp(mContextR);

            // A battery read failure leaves 0, so the payload always carries a number.
            float bat = 0;
            try {
                bat = mymodel_hardware.getBatteryLevel(mContextR);
            } catch (Exception  e) {
                e.printStackTrace();
            }

            // An empty locale code falls back to "fr".
            String lg = mymodel_locale.get_lg();
            if (lg.equals("")){
                lg="fr";
            }

            // A generated UUID is stored only when the preference is still empty after the earlier
            // write; the payload below keeps using SP_my_id_hardware as read above.
            if (mymodel_pref.get_my_value_string_preference(mContextR,"my_id_hardware").equals("")){
                String tmp_id_m = mymodel_string.gen_uuid();
                mymodel_pref.put_my_value_string_preference(mContextR,"my_id_hardware",tmp_id_m);
            }

            info.addProperty("id",SP_my_id_hardware);
            info.addProperty("lg",lg);
            info.addProperty("ip_address",ip_address);
            // The flat payload sends type_id "1", while the HARDWARE row below gets type_id
            // "android".
            info.addProperty("type_id","1");
            info.addProperty("regid",SP_regid);
            info.addProperty("app_version",versionName);
            info.addProperty("app_version_code",versionCode);
            info.addProperty("current_enterprise", MainApp.id_app);
            info.addProperty("_id_login",SP_id_login);
            info.addProperty("SDK_INT",""+sdk_version);
            info.addProperty("os_version",""+os_version);
            info.addProperty("battery_level",bat);

            info.addProperty("model",model);
            info.addProperty("device",android.os.Build.DEVICE);
            info.addProperty("product",android.os.Build.PRODUCT);

            info.addProperty("_id_session",SP_id_selected_SESSION);
            info.addProperty("updated_on", mymodel_date.gen_date());


            // Loads the stored HARDWARE row for this id so that columns not overwritten below,
            // such as type_synchro, are kept. A missing row starts as an empty object.
            JSONObject DataHardware = mymodel_sqlite.get_tbl_sqlite(mContextR, "HARDWARE", "id", SP_my_id_hardware,"", "");
            if (DataHardware==null){
                Log.e(TAG, "DataHardware existe pas je crée donc un objet");
                DataHardware=new JSONObject();
            }
            //ADD CES INFOS DANS L'OBJ JSON
            mymodel_json.PutStrInObj(DataHardware,"id", SP_my_id_hardware);
            // Every value is written as a string, so numbers such as versionCode and battery level
            // become text, for example "42" and "0.0".
            mymodel_json.PutStrInObj(DataHardware,"regid", SP_regid);
            mymodel_json.PutStrInObj(DataHardware,"updated_on",mymodel_date.gen_date());
            mymodel_json.PutStrInObj(DataHardware,"app_version",versionName);
            mymodel_json.PutStrInObj(DataHardware,"app_version_code",""+versionCode);
            mymodel_json.PutStrInObj(DataHardware,"battery_level",""+bat);
            mymodel_json.PutStrInObj(DataHardware,"ip_address",""+ip_address);
            mymodel_json.PutStrInObj(DataHardware,"_id_login",""+SP_id_login);
            mymodel_json.PutStrInObj(DataHardware,"_id_session",""+SP_id_selected_SESSION);
            mymodel_json.PutStrInObj(DataHardware,"current_enterprise",MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware,"device",android.os.Build.DEVICE);
            mymodel_json.PutStrInObj(DataHardware,"os_version",""+os_version);
            mymodel_json.PutStrInObj(DataHardware,"_id_session",""+SP_id_selected_SESSION);
            mymodel_json.PutStrInObj(DataHardware,"type_id","android");
            mymodel_json.PutStrInObj(DataHardware,"model",model);
            mymodel_json.PutStrInObj(DataHardware,"SDK_INT",""+sdk_version);


            //gestion GPS spécifique à HARDWARE
            String lat = mymodel_pref.get_my_value_string_preference(mContextR, "mylat");
            String lng = mymodel_pref.get_my_value_string_preference(mContextR, "mylng");
            String myfakelocation = mymodel_pref.get_my_value_string_preference(mContextR, "myfakelocation");

            mymodel_json.PutStrInObj(DataHardware,"lat",lat);
            mymodel_json.PutStrInObj(DataHardware,"lng",lng);
            mymodel_json.PutStrInObj(DataHardware,"myfakelocation",myfakelocation);

            if (DataHardware!=null){
                // type_synchro is copied from the stored row to the top level so the server sees
                // it without parsing data_hardware.
                String type_synchro = mymodel_json.StrIsInObj(DataHardware,"type_synchro");
                info.addProperty("type_synchro", type_synchro);

                // The row is embedded as a JSON string, not as a nested object, so the receiver
                // has to parse it a second time.
                String StrDataHardware = DataHardware.toString();
                info.addProperty("data_hardware", StrDataHardware);

            }
            else{
                Log.e(TAG, "DataHardware  "+SP_my_id_hardware+"  est vide !");
            }

        }else{
            Log.e(TAG, "CreatePostInfo mcontext est null :(");
        }

        return info;
    }

    /**
     * Builds the same device snapshot as CreatePostInfo but returns the merged HARDWARE row itself
     * as an org.json object, adding id_app. A null context returns an empty object.
     */
    public static JSONObject CreatePostInfoJSON(Context mContextR){
        Log.d(TAG, "CreatePostInfo start");
        JSONObject info = new JSONObject();

        if (mContextR!=null) {

            int sdk_version = android.os.Build.VERSION.SDK_INT;
            String os_version = Build.VERSION.RELEASE;

            // Reads ANDROID_ID straight from Settings.Secure and, unlike CreatePostInfo, does not
            // store it in preferences.
            String SP_my_id_hardware = Settings.Secure.getString(mContextR.getContentResolver(), Settings.Secure.ANDROID_ID);

            PackageInfo pinfo = null;
            String versionName = "";
            int versionCode = 0;
            try {
                pinfo = mContextR.getPackageManager().getPackageInfo(mContextR.getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
            } catch (Exception e) {
                // version inconnue : on garde les valeurs par defaut
            }

            String SP_id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
            String SP_id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

            String SP_regid = mymodel_pref.get_my_value_string_preference(mContextR, "regid");

            String model = android.os.Build.MODEL;

            String ip_address =  mymodel_hardware.getWifiIp(mContextR);

            float bat = 0;
            try {
                bat = mymodel_hardware.getBatteryLevel(mContextR);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String lg = mymodel_locale.get_lg();
            if (lg.equals("")) {
                lg = "fr";
            }

            // Same fallback as in CreatePostInfo: only the preference gets the UUID, while the row
            // below is keyed by ANDROID_ID.
            if (mymodel_pref.get_my_value_string_preference(mContextR, "my_id_hardware").equals("")) {
                String tmp_id_m = mymodel_string.gen_uuid();
                mymodel_pref.put_my_value_string_preference(mContextR, "my_id_hardware", tmp_id_m);
            }


            // The row lookup uses the ANDROID_ID value, so a row saved under another id is not
            // found and a new empty object is used.
            JSONObject DataHardware = mymodel_sqlite.get_tbl_sqlite(mContextR, "HARDWARE", "id", SP_my_id_hardware, "", "");
            if (DataHardware == null) {
                Log.e(TAG, "DataHardware existe pas je crée donc un objet");
                DataHardware = new JSONObject();
            }
            //ADD CES INFOS DANS L'OBJ JSON
            mymodel_json.PutStrInObj(DataHardware, "id_app", MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware, "id", SP_my_id_hardware);
            mymodel_json.PutStrInObj(DataHardware, "regid", SP_regid);
            mymodel_json.PutStrInObj(DataHardware, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(DataHardware, "app_version", versionName);
            mymodel_json.PutStrInObj(DataHardware, "app_version_code", "" + versionCode);
            mymodel_json.PutStrInObj(DataHardware, "battery_level", "" + bat);
            mymodel_json.PutStrInObj(DataHardware, "ip_address", "" + ip_address);
            mymodel_json.PutStrInObj(DataHardware, "_id_login", "" + SP_id_login);
            mymodel_json.PutStrInObj(DataHardware, "_id_session", "" + SP_id_selected_SESSION);
            mymodel_json.PutStrInObj(DataHardware, "current_enterprise", MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware, "device", android.os.Build.DEVICE);
            mymodel_json.PutStrInObj(DataHardware, "os_version", "" + os_version);
            mymodel_json.PutStrInObj(DataHardware, "_id_session", "" + SP_id_selected_SESSION);
            mymodel_json.PutStrInObj(DataHardware, "type_id", "android");
            mymodel_json.PutStrInObj(DataHardware, "model", model);
            mymodel_json.PutStrInObj(DataHardware, "SDK_INT", "" + sdk_version);

            if (DataHardware != null) {
                String type_synchro = mymodel_json.StrIsInObj(DataHardware, "type_synchro");

                // The merged row is the result, so any column already stored in SQLite is returned
                // with it.
                info = DataHardware;
            } else {
                Log.e(TAG, "DataHardware  " + SP_my_id_hardware + "  est vide !");
            }

        }
        else{
            Log.d(TAG, "CreatePostInfo mcontext est null :(");
        }

        return info;
    }



    /**
     * Opens a TCP connection to port 53 of a public DNS address and blocks the calling thread for
     * up to 1500 ms. Any IOException, including a timeout or refusal, yields false.
     */
    public static boolean isOnline() {
        try {
            int timeoutMs = 1500;
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress("8.8.8.8", 53);

            // A successful connect is the whole test; no data is sent before the socket closes.
            sock.connect(sockaddr, timeoutMs);
            sock.close();

            return true;
        } catch (IOException e) { return false; }
    }

    public static String get_my_wifi_ip(Context mContextR) {
        WifiManager wifiManager =
                (WifiManager) mContextR.getSystemService(mContextR.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }



    // get device IP address method
    public static String getDeviceIPAddress(boolean useIPv4) {
        // Returned unchanged when no address matches or when listing the interfaces throws.
        String myOnlyIP = "";

        try {
            // list all the network interfaces
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Interfaces and addresses are scanned in the order the system lists them, and the
            // first non-loopback address of the requested family wins.
            for (NetworkInterface intf : interfaceList) {
                // list all the IP addresses assigned to the interface
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // if the address is not a loopback address...
                    if (!addr.isLoopbackAddress()) {
                        // get the IP address in upper case
                        String sAddr = addr.getHostAddress().toUpperCase();

                        // The address text is already upper-cased here; IPv4 text has no letters,
                        // so the check is unaffected.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);// it is a standard IPv4 address?

                        // return the formatted IP address
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // Link-local IPv6 text carries a zone after '%'; for example
                                // "FE80::1%WLAN0" becomes "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }

        return myOnlyIP;
    }

    /**
     * Posts data_to_post together with the device payload to MainApp.sync_url_api plus the
     * template's api_url and returns at once. The reply is handled later on Ion's callback.
     */
    public static void call_http_ion(final Context mContextR, JSONObject tpl, JSONObject data_to_post){

        Log.i(TAG, "FONCTION call_http_ion tpl_url ");

        String tpl_api_url = mymodel_json.StrIsInObj(tpl,"api_url");
        final String api_url = MainApp.sync_url_api + tpl_api_url;

        Log.d(TAG, "tpl_api_url : "+tpl_api_url);
        Log.d(TAG, "api_url : "+api_url);
        Log.d(TAG, "data_to_post : "+data_to_post);

        // A post without a non-empty id stops here with a toast, before any network work.
        if(mymodel_json.StrIsInObj(data_to_post,"id").equals("")) {
            mymodel_toast.make_toast(mContextR,"Erreur création compte");
            return;
        }

        // data_to_post travels as a string field inside the payload, not as a nested object.
        final JsonObject json = mymodel_http.CreatePostInfo(mContextR);
        json.addProperty("data_to_post",data_to_post.toString());

        if (mContextR==null){
            Log.e(TAG, "mContextR est NULL");
        }


        if (mContextR!=null){
            Log.e(TAG, "mContextR est OK");
            // A fresh UUID in the rand parameter, together with noCache, gives every request a
            // distinct URL so no cached reply is reused.
            Ion.with(mContextR)
                    .load(api_url+"?rand="+mymodel_string.gen_uuid()).noCache()
                    .setTimeout(MainApp.http_time_out).setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {


                            // A null result means the request failed, and the exception e is not
                            // inspected; only the else branch logs it.
                            Log.v(TAG,"RESULT COMMAND URL Sync => " + result);

                            if (result!=null){

                                JSONObject retour_ion=null;
                                try {

                                    // A reply that is not a JSON object throws here and goes to
                                    // the catch below, so nothing is stored or broadcast.
                                    retour_ion = new JSONObject(result.toString());

                                    Log.d(TAG, "retour ion vers broadcast : " + retour_ion);

                                    String tpl_put_pref_key = mymodel_json.StrIsInObj(retour_ion,"put_pref_key");
                                    String tpl_put_pref_value = mymodel_json.StrIsInObj(retour_ion,"put_pref_value");

                                    Log.d(TAG, "put_pref_key : " + tpl_put_pref_key);
                                    Log.d(TAG, "put_pref_value : " + tpl_put_pref_value);

                                    String error_server = mymodel_json.StrIsInObj(retour_ion,"error");
                                    String text_for_toast_server = mymodel_json.StrIsInObj(retour_ion,"text_for_toast");

                                    Log.d(TAG, "error_server : " + error_server);
                                    Log.d(TAG, "text_for_toast_server : " + text_for_toast_server);

                                    // The server flags failure with the string "true"; its text is
                                    // shown as a toast and processing stops.
                                    if(error_server.equals("true")) {
                                        Log.e(TAG,"stop car erreur insert");
                                        mymodel_toast.make_toast(mContextR,text_for_toast_server);
                                        return;
                                    }

                                    // The server picks both the preference key and its value. The
                                    // same value is used below as the row id to replace.
                                    mymodel_pref.put_my_value_string_preference(mContextR, tpl_put_pref_key, tpl_put_pref_value);

                                    //ON RECUPERE LE NOM DE LA TABLE
                                    String mSyncDBname = mymodel_json.StrIsInObj(retour_ion,"insert_tbl");

                                    JSONObject mSyncDataAll = mymodel_json.ObjIsInObj(retour_ion,"insert_obj");


                                    // The existence check is always on LOGIN, whatever insert_tbl
                                    // names; if LOGIN cannot be created, the reply is dropped.
                                    boolean check_tbl_exist = mymodel_sqlite.check_tbl_exist(mContextR, "LOGIN");
                                    if (check_tbl_exist==false){
                                        Log.v(TAG,"table login existe pas donc creation");
                                        JSONObject check_table_sqlite  = mymodel_tool.check_table_sqlite(mContextR,"LOGIN");
                                        boolean table_is_ok = mymodel_json.BooleanIsInObj(check_table_sqlite,"table_is_ok");
                                        if (table_is_ok==false){
                                            Log.v(TAG, "arret  ! :( ...");
                                            return;
                                        }
                                    }else{
                                        Log.v(TAG,"table "+mSyncDBname+" existe");
                                    }

                                    //on verif si existe dans bdd
                                    JSONObject obj_existing = mymodel_sqlite.get_tbl_sqlite(mContextR,mSyncDBname,"id",tpl_put_pref_value,"","");
                                    if (obj_existing!=null){
                                        Log.v(TAG,"element existe donc supprime avant insert");
                                        mymodel_sqlite.delete_sqlite(mContextR,mSyncDBname,tpl_put_pref_value);
                                    }else{
                                        Log.v(TAG,"element existe PAS ...");
                                    }

                                    //On fait un INSERT dans la table recue
                                    JSONObject insert_into_sqlite = mymodel_sqlite.insert_into_sqlite(mContextR,mSyncDBname,mSyncDataAll);

                                    // An insert error stops before id_login, history clearing and
                                    // the broadcast, so listeners hear only about stored replies.
                                    boolean is_error = mymodel_json.BooleanIsInObj(insert_into_sqlite,"error");
                                    if (is_error==true){
                                        Log.e(TAG,"erreur insertion "+mSyncDBname+" donc arrêt ...");
                                        return;
                                    }else{
                                        Log.v(TAG,"insertion "+mSyncDBname+" correctement déroulée");

                                        //IL METS A JOUR ID LOGIN DANS SP si pas vide
                                        if(mSyncDBname.equals("LOGIN")){
                                            String id_login = mymodel_json.StrIsInObj(mSyncDataAll,"id");
                                            // An empty id stops before jsonObjectHistory is
                                            // cleared, so that pending history is kept.
                                            if (id_login.equals("")){
                                                Log.e(TAG,"erreur aucun id recu ! :(");
                                                return;
                                            }
                                            Log.v(TAG,"id login ok :) => "+id_login);

                                            mymodel_pref.put_my_value_string_preference(mContextR, "id_login", id_login);

                                        }

                                        //On supprime le jsonObjectHistory
                                        mymodel_pref.remove_my_value_string_preference(mContextR,"jsonObjectHistory");

                                    }

                                    // Listeners get the whole server reply, tagged so it is routed
                                    // as generic_act.
                                    mymodel_json.PutStrInObj(retour_ion,"broadcast_name", "generic_act");
                                    mymodel_broadcast.send_broadcast_obj(mContextR,retour_ion);


                                } catch (JSONException e1) {
                                    // retour_ion is still null here when the reply itself could
                                    // not be parsed.
                                    Log.e(TAG, "retour ion vers broadcast : " + retour_ion);
                                    e1.printStackTrace();
                                }


                            }
                            else{
                                Log.v(TAG,"RESULTAT NULL pour COMMAND URL Sync "+MainApp.url_sync_command);
                            }

                        }
                    });

        }
        else{
            Log.e(TAG, "context null ... ");
        }

    }

    /**
     * Starts an asynchronous download of url_file into path_to_store and returns at once. The
     * callback only logs, so callers cannot learn whether the file arrived.
     */
    public static void get_file(final Context mContextR, String url_file, final String path_to_store){

        Log.i(TAG, "FONCTION get_file tpl_url ");

        Log.d(TAG, "url_file : "+url_file);
        Log.d(TAG, "path_to_store : "+path_to_store);

        if (mContextR==null){
            Log.e(TAG, "mContextR est NULL");
        }


        if (mContextR!=null){
            Log.e(TAG, "mContextR est OK");
            Ion.with(mContextR)
                    .load(url_file+"?1").noCache()
                    .write(new File(path_to_store))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {

                            try {
                                Log.v(TAG,"onCompleted OK ");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // A failed download is only logged; whatever Ion left at path_to_store
                            // stays there.
                            if (e!=null){
                                Log.v(TAG,"Exception : "+e.toString());
                            }
                        }
                    });

        }
        else{
            Log.e(TAG, "context null ... ");
        }


    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the comparison. The separator
     * suffix stops a sibling such as ".../assets_android2" from matching ".../assets_android".
     * When a path cannot be resolved the result is false, which callers treat as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes only plus and seven uppercase percent escapes; for example "%7B%22a%22%3A1%7D"
     * becomes {"a":1}. Lowercase escapes such as "%3d" and all other escapes are left as they are.
     */
    public static String unescape_post(String s){
        s=s.replace("+"," ");
        s=s.replace("%3D","=");
        s=s.replace("%22","\"");
        s=s.replace("%2C",",");
        s=s.replace("%7B","{");
        s=s.replace("%7D","}");
        s=s.replace("%3A",":");
        return s;
    }



    /**
     * Fetches a JSON array of {dir, path} entries, then for each entry creates its folder under
     * assets_android and starts a separate download. Downloads run in parallel and are not
     * awaited.
     */
    public static void sync_asset(final Context mContextR){

        Log.i(TAG, "FONCTION sync_asset");

        // The base folder is created before the null check and becomes the root that every entry
        // must stay inside.
        final File mediaStorageDir = mymodel_file.mkdirspec(mContextR,"assets_android","");

        if (mContextR==null){
            Log.e(TAG, "mContextR est NULL");
        }


        if (mContextR!=null){
            Log.e(TAG, "mContextR est OK");

            String url_liste="https://files.example/dynamic_front/portal/assets_android/get_file.php";


            Ion.with(mContextR)
                    .load(url_liste).noCache()
                    .setTimeout(MainApp.http_time_out)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            Log.v(TAG,"RESULT contact_server =>  " + result);

                            // The request exception is not checked; the parsing and length helpers
                            // handle whatever result holds, including null.
                            JSONArray ArrayFile = mymodel_json.StrToArray(result);

                            //on telecharge chaque fichier de la liste dans son dossier
                            int arrayLength = mymodel_json.LengthJSonArray(ArrayFile);
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject mFile = mymodel_json.ObjIsInArrayIndex(ArrayFile,i);
                                Log.v(TAG,i+" mFile =>  " + mFile);

                                String gotoUrlDir = mymodel_json.StrIsInObj(mFile,"dir");
                                String gotoUrlFile = mymodel_json.StrIsInObj(mFile,"path");

                                // dir and path are joined with no separator, so dir must end with
                                // its own slash; for example "img/" and "a.png" give
                                // ".../img/a.png".
                                String url_file="https://files.example/dynamic_front/portal/assets_android/"+gotoUrlDir+gotoUrlFile;
                                String path_to_view=mediaStorageDir.getPath() + File.separator + gotoUrlDir+gotoUrlFile;
                                File dir_to_create = new File(mediaStorageDir.getPath() + File.separator + gotoUrlDir);
                                // Both the folder and the file are checked, so an entry such as
                                // dir "../x/" resolves outside the base and is skipped, while
                                // later entries still run.
                                if (!isInsideDir(mediaStorageDir, dir_to_create) || !isInsideDir(mediaStorageDir, new File(path_to_view))) {
                                    Log.e(TAG,"chemin hors du dossier assets_android ignore : " + gotoUrlDir + gotoUrlFile);
                                    continue;
                                }
                                // The subfolder has to exist before get_file, because Ion writes
                                // straight to path_to_view.
                                mymodel_file.mkdirspec(mContextR,"assets_android"+File.separator+gotoUrlDir,"");

                                Log.v(TAG,"RESULT url_file =>  " + url_file+" vers "+path_to_view);

                                // Each download is started here and runs after the loop moves on,
                                // so the order in which files finish is not fixed.
                                mymodel_http.get_file(mContextR,url_file,path_to_view);

                            }

                        }
                    });

        }
        else{
            Log.e(TAG, "context null ... ");
        }



    }


}
