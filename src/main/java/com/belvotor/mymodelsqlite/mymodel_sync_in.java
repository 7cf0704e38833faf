/*
 * Pulls table forms and data from a server into local files and SQLite by walking a queue of
 * driver entries held in static fields. QueueSyncInInit first passes check_if_begin, StartSyncIn
 * fetches the driver data, and the PrepareQueue background task builds listVolleyGetMYSQLorJson
 * from its command list or from a received "select_table" string. The config phase then downloads
 * one form per entry through GoToNextTask and downloadConfig. The data phase follows with
 * downloadSqlite, which may fetch a table in fragments, or with downloadJson. Each step starts the
 * next from the previous request's callback, so the counters, the current table and the queue
 * belong to one run at a time.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.belvotor.app.MainApp;
import com.belvotor.util.RandomString;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sync_in {

    private static String TAG = "mm_sync_in";
    /**
     * Network mode name read from the "ModeLast" preference at start and appended to the start and
     * end notifications; nothing in this class writes it back.
     */
    private static String ModeLast = "";

    /**
     * Selected session id, reloaded from the "id_selected_SESSION" preference at start and again
     * by each downloadSqlite call. When non-empty it is sent as _id_session in the data body and,
     * for tables whose form has that field, in the URL as well.
     */
    private static String current_id_session = "";

    /**
     * Device details built by mymodel_http.CreatePostInfo in QueueSyncInInit and embedded as
     * data_hardware in every data request of downloadSqlite; downloadJson and downloadConfig build
     * local values of the same name instead.
     */
    private static JsonObject json_info;
    /**
     * Message that launched the run, or null. Null makes PrepareQueue read the table list from the
     * driver data; otherwise its "select_table" chooses the tables, and its "android" value, when
     * present, is appended to every data URL.
     */
    private static JSONObject get_json_obj_gcm;

    /**
     * Name and storage type of the table being handled, overwritten by GoToNextTask,
     * downloadConfig, downloadSqliteOrJson and downloadOneSqlite. downloadSqlite reads tbl_type
     * from here for its URL and body, and ShowLogFile reads tbl_name for its progress label.
     */
    static private String tbl_name = "";
    static private String tbl_type = "";

    private static JSONArray log_sync_in = new JSONArray();

    /**
     * Position in the config (form) phase, advanced once per non-null form response and compared
     * with cnt_table_tot_sqlite_or_json to decide when the data phase starts.
     */
    private static int index_task_config;
    /**
     * Number of entries in listVolleyGetMYSQLorJson, including the extra "_file" entries that
     * PrepareQueue adds. It is recomputed after the donotsyncindata filter and is the end value
     * that both phase indexes are compared against.
     */
    private static int cnt_table_tot_sqlite_or_json = 0;
    /**
     * Network mode label. StartSyncIn reloads it from the "best_mode_network" preference, and
     * ShowLogFile includes it in every progress broadcast.
     */
    private static String type_synchro = "export_api";
    /**
     * The queue that both phases walk by index. Each element is either a driver_data object or a
     * minimal object holding db and db_type, and sometimes title_fr.
     */
    private static JSONArray listVolleyGetMYSQLorJson = new JSONArray();
    private static JSONArray table_list_task;

    private static int index_dl_sqlite = 0;
    /**
     * Position in the data phase. It stays zero until the config phase ends, and ShowLogFile uses
     * that to switch its label from CONF. to DATA.
     */
    private static int index_task_import_mysql_or_json = 0;
    /**
     * Form retries so far, checked against max_try_again in the null-response branch of
     * downloadConfig. The counter is static and shared by every table of the run.
     */
    private static int try_again = 0;
    private static int max_try_again = 3;
    /**
     * Passes the driver response from the Ion callback in StartSyncIn to PrepareQueue, which takes
     * no result parameter; null marks a failed request.
     */
    private static String result_for_queue = "";

    /**
     * Set by the first QueueSyncInDataInitGCM call. That method logs when the flag is already set
     * but continues in both cases.
     */
    public static Boolean IsStarted = false;

    /**
     * Fragment total from the latest data response, read by downloadSqlite to decide whether
     * another cut is fetched; reset to 0 when a fragmented table ends.
     */
    static int cut_tot = 0;
    /**
     * Maps each table name to the "count" string found in the data object of the first element of
     * its form file; filled by downloadConfig.
     */
    private static JSONObject SynthCountTable = new JSONObject();


    /**
     * Guards a sync of the given kind ("dl", "in", "out" or "out_file") against restarting while a
     * recent one may still be running. It maps the kind to a pair of preference keys, measures the
     * seconds since the stored start date, and allows the run only when 120 seconds or more have
     * passed, recording now as the new start. The stored finish date is only logged and never
     * changes the answer. Example: a start stored 90 seconds ago returns false; one stored 150
     * seconds ago returns true and overwrites the start. Any other kind leaves both key names
     * empty.
     */
    public static Boolean check_if_begin(Context mContextIN, String type_synchro_in)
    {
        Log.v(TAG, "check_if_begin start => " + type_synchro_in);

        Boolean go_next = false;

        String key_name_start = "";
        String key_name_end = "";
        if(type_synchro_in.equals("dl"))
        {
            key_name_start = "dl_started";
            key_name_end = "dl_finished";
        }

        if(type_synchro_in.equals("in"))
        {
            key_name_start = "sync_in_started";
            key_name_end = "sync_in_finished";
        }
        if(type_synchro_in.equals("out"))
        {
            key_name_start ="sync_out_started";
            key_name_end = "sync_out_finished";
        }
        if(type_synchro_in.equals("out_file"))
        {
            key_name_start ="sync_out_file_started";
            key_name_end = "sync_out_file_finished";
        }

        Log.v(TAG, "key_name_start ? " + key_name_start);
        Log.v(TAG, "key_name_end ? " + key_name_end);

        String date_started = mymodel_pref.get_my_value_string_preference(mContextIN, key_name_start);
        Log.v(TAG, "date_started ? " + date_started);
        // A stored "false" counts as no start date, the same as an empty value.
        if(date_started.equals("false")) {date_started = "";}

        String date_finished = mymodel_pref.get_my_value_string_preference(mContextIN, key_name_end);
        Log.v(TAG, "date_finished ? " + date_finished);
        if(date_finished.equals("")) {
            Log.v(TAG, "synchro a jamais finie => " + date_finished);
        }
        else
        {
            Log.v(TAG, "synchro a fini la derniere fois => " + date_finished);
            long OK = mymodel_date.comparedateinterval(date_started, date_finished);
            if(OK < 0)
            {
                Log.e(TAG,"erreur la date de fin est inférieure à la date de début donc sync en cours (?)");
            }
        }

        String date_current = mymodel_date.gen_date();

        long comparedateinterval_sec = 0;
        if(date_started.equals(""))
        {
            Log.v(TAG, "synchro a jamais commencée ... " + date_started);
            // A missing start date is given 121 seconds so that it clears the 120-second threshold
            // below and a first run is allowed.
            comparedateinterval_sec = 121;
        }
        else
        {
            Log.v(TAG, "synchro a commencée la derniere fois le => " + date_started);
            // Elapsed time since the stored start, converted to seconds by dividing by 1000; for
            // example, 150000 gives 150.
            comparedateinterval_sec = mymodel_date.comparedateinterval(date_started, date_current) / 1000;
        }

        // These two blocks only log how long ago the last run finished; they do not affect
        // go_next.
        if(!date_started.equals("") && !date_finished.equals(""))
        {
            Log.v(TAG, "date de début et date de fin ne sont pas vide");

            long OK = mymodel_date.comparedateinterval(date_started, date_finished);
            if(OK < 0)
            {
                Log.v(TAG, "probleme car date de fin avant date de debut donc soit en cours, soit echoue");
            }


            long comparedateinterval_seconds2 = mymodel_date.comparedateinterval(date_current, date_finished);
            Log.v(TAG, "fini depuis " + comparedateinterval_seconds2 + " secondes");
        }

        if(!date_finished.equals(""))
        {
            Log.v(TAG, "date de fin => " + date_finished);
            long comparedateinterval_seconds2 = mymodel_date.comparedateinterval(date_current, date_finished);
            Log.v(TAG, "fini depuis " + comparedateinterval_seconds2 + " secondes");
        }

        Log.v(TAG, "deta time current et date_started ? " + comparedateinterval_sec);
        String msg = "";
        // Under 120 seconds the run is refused. A notification reports the outcome in either case.
        if(comparedateinterval_sec < 120)
        {
            msg = "La dernière synchro \"" + type_synchro_in + "\" a débuté il y a moins de 2 minutes (" + comparedateinterval_sec + " secondes) alors je ne reenclenche pas une nouvelle synchro \"" + type_synchro_in + "\"";
            Log.v(TAG, msg);
            Log.v(TAG, "date_started ? " + date_started);
            mymodel_notification.createNotification(mContextIN, msg, msg, 21);
        }
        else
        {
            msg = "La dernière synchro \"" + type_synchro_in + "\" a débuté il y a plus de 2 minutes (" + comparedateinterval_sec + " secondes) alors je considére qu'elle a échoué ou fini donc je ré-enclenche une nouvelle synchro \"" + type_synchro_in + "\"";
            Log.v(TAG, msg);
            mymodel_notification.createNotification(mContextIN, msg, msg, 21);

            go_next = true;
        }

        if(go_next)
        {
            Log.v(TAG, "autorise début process ? " + type_synchro_in);

            // Writing the start date here, before the run begins, is what makes a second call
            // within 120 seconds return false.
            mymodel_pref.put_my_value_string_preference(mContextIN, key_name_start, mymodel_date.gen_date());

        }
        else
        {
            Log.v(TAG, "bloque début process ? " + type_synchro_in);
        }


        return go_next;
    }

    /**
     * Entry point for an incoming sync triggered by a received message. Once check_if_begin("in")
     * allows it, the method resets the run counters and log, loads the session id and device
     * details, settles the network mode, and then hands over to QueueSyncInDataInitGCM. It passes
     * null there, so the stored message is cleared and PrepareQueue takes its table list from the
     * driver data rather than from "select_table".
     */
    public static void QueueSyncInInit(final Activity mActivityR, final Context mContextIN, JSONObject JSonObjRcv)
    {
        get_json_obj_gcm = JSonObjRcv;
        String type_sync_in  = mymodel_json.StrIsInObj(JSonObjRcv, "type_synchro");

        Log.v(TAG, "QueueSyncInInit start");

        // A refused call returns before any run state is touched, so it has no effect beyond the
        // notification from check_if_begin.
        Boolean goon = check_if_begin(mContextIN, "in");
        if(goon == false)
        {
            return ;
        }

        ModeLast = mymodel_pref.get_my_value_string_preference(mContextIN, "ModeLast");

        mymodel_notification.createNotification(mContextIN, "debut synchro entrante " + mymodel_date.gen_time() + " - " + ModeLast, "", 0);

        json_info = new JsonObject();
        json_info = mymodel_http.CreatePostInfo(mContextIN);

        // Counters and the run log are cleared for the new run; PrepareQueue resets the counters
        // again once the table list is known.
        index_task_import_mysql_or_json = 0;
        index_task_config = 0;
        cnt_table_tot_sqlite_or_json = 0;
        log_sync_in = new JSONArray();
        current_id_session = mymodel_pref.get_my_value_string_preference(mContextIN, "id_selected_SESSION");
        Log.v(TAG, "current_id_session ? " + current_id_session);


        // An empty "type_synchro" in the message means the mode is picked by testing the network.
        // Otherwise the received mode is tested as given ("sync_in_local" points the sync at a
        // peer of localnetwork). StartSyncIn re-reads the mode from the "best_mode_network"
        // preference.
        if(type_sync_in.equals(""))
        {
            JSONObject mJObjTypeNet = mymodel_network.best_mode_network(mContextIN, type_synchro);
            type_synchro = mymodel_json.StrIsInObj(mJObjTypeNet, "type_synchro");
            if(type_synchro.equals("sync_in_local"))
            {
                Log.i(TAG, "START MY  (" + current_id_session + ") : " + type_synchro + " " + MainApp.sync_url_api);
            }
        }
        else
        {
            type_synchro = type_sync_in;
            mymodel_network.best_mode_network(mContextIN, type_synchro);
        }

        QueueSyncInDataInitGCM(mActivityR, mContextIN, null);
    }


    /**
     * Starts the form download for the queue entry at index_task_config. The name is taken from
     * "db" and then "name", and the type from "db_type" and then "dbtype", so both driver_data
     * entries and the minimal entries built elsewhere are accepted. An entry with no name is
     * logged and no request is started.
     */
    private static void GoToNextTask(Context mContextIN)
    {

        int length = listVolleyGetMYSQLorJson.length();

        if(index_task_config > length)
        {
            Log.v(TAG,"GoToNextTask arret car index : " + index_task_config + " est supérieur à longueur de listVolleyGetMYSQLorJson : " + length);
        }

        JSONObject current_item = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_config);
        tbl_name = mymodel_json.StrIsInObj(current_item, "db");
        if(tbl_name.equals(""))
        {
            tbl_name = mymodel_json.StrIsInObj(current_item, "name");
        }

        tbl_type = mymodel_json.StrIsInObj(current_item, "db_type");
        if(tbl_type.equals(""))
        {
            tbl_type = mymodel_json.StrIsInObj(current_item, "dbtype");
        }

        if(tbl_name.equals(""))
        {
            Log.e(TAG, "erreur pas tbl_name " + tbl_name + " (" + tbl_type + ") => " + listVolleyGetMYSQLorJson);
            return ;
        }

        downloadConfig(mContextIN, current_item);
    }


    /**
     * Stores the message (null selects the driver-data table list in PrepareQueue), marks
     * IsStarted, tells the UI that the network is being tested, and starts StartSyncIn. It does
     * not call check_if_begin, so callers other than QueueSyncInInit go around the 120-second
     * guard.
     */
    public static void QueueSyncInDataInitGCM(Activity mActivityR, Context mContextR, JSONObject get_json_obj_gcm_in)
    {
        get_json_obj_gcm = get_json_obj_gcm_in;

        Log.v(TAG, "QueueSyncInDataInitGCM START");

        if(IsStarted == false)
        {
            IsStarted = true;
        }
        else
        {
            Log.v(TAG, "deja commencé ");
        }

        mymodel_broadcast.send_log_ui(mActivityR, "Préparation synchro , test réseau ", "Préparation synchro 2UI" + type_synchro);
        StartSyncIn(mContextR);
    }

    /*
    * Downloads the driver data, then prepares the table queue in background
    * */
    public static void StartSyncIn(final Context mContextR)
    {
        Log.v(TAG, "StartSyncIn");

        String best_network = mymodel_pref.get_my_value_string_preference(mContextR, "best_mode_network");
        JSONObject mReturn = mymodel_json.StrToObject(best_network);
        type_synchro = mymodel_json.StrIsInObj(mReturn, "type_synchro");

        Log.v(TAG, "mReturn : " + mReturn);
        Log.v(TAG, "x555 type_synchro : " + type_synchro);
        cnt_table_tot_sqlite_or_json    = 0;


        Log.v(TAG, "Download DATA URL driver_data.json");
        final Boolean process_url = Boolean.valueOf(true);

        String _id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        String id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        // The driver request carries the login id in the URL, plus the session id only when one is
        // selected; the POST body repeats the table, the type and the login.
        String url = MainApp.url_get_form + "&tbl_name=driver&tbl_type=data&_id_login=" + _id_login;
        Log.v(TAG, "id_session : " + id_session);
        if(!id_session.equals(""))
        {
            url = url + "&_id_session=" + id_session;
        }


        Log.v(TAG, "get_driver_data DATA URL : " + url);


        JsonObject json_info_data = mymodel_http.CreatePostInfo(mContextR);
        json_info_data.addProperty("tbl_name", "driver");
        json_info_data.addProperty("tbl_type", "data");
        json_info_data.addProperty("_id_login", _id_login);

        Log.v(TAG, "json_info_data : " + json_info_data);

        mymodel_file.mkdirspec(mContextR, "config", "");



        if(process_url)
        {
            Log.v(TAG, "démarre appel URL serveur de driver avec timeout : " + (MainApp.http_time_out/1000) + " secondes");
            Ion.with(mContextR)
                    .load(url)
                    .noCache()
                    .setTimeout(MainApp.http_time_out)
                    .setJsonObjectBody(json_info_data)
                    .asString()
                    .setCallback(new FutureCallback<String>()
                    {
                        @Override
                        public void onCompleted(Exception e, String result)
                        {

                            // The result is stored even when it is null (a failed or timed-out
                            // request); PrepareQueue then reports the connection error instead of
                            // building a queue. Parsing and the driver_data lookups run off the
                            // main thread in that AsyncTask.
                            result_for_queue = result;

                            String filename_jpeg_path_rec = "driver_data.json";
                            Log.v(TAG, "Chemin de destination DATA : " + filename_jpeg_path_rec);

                            new PrepareQueue(mContextR, filename_jpeg_path_rec).execute();


                        }
                    });
        }
    }


    /**
     * Resets the data index to the first queue entry and dispatches it; called once the config
     * phase has finished, or when it ends early on an empty name.
     */
    private static void InitdownloadSqliteOrJson(Context mContextIN)
    {
        ShowLogFile(mContextIN, "InitdownloadSqliteOrJson");
        index_task_import_mysql_or_json = 0;
        downloadSqliteOrJson(mContextIN);
    }

    /**
     * Runs only the data phase for the tables named in the message's "select_table", separated by
     * ";", and skips the form downloads. A name found in driver_data with an "id" is queued as
     * that entry; otherwise a minimal entry is built that treats the name as an SQLite ("mysql")
     * table with the name as its title. Example: "A;B", where only A is in driver_data, queues A's
     * entry and {db:B, title_fr:B, db_type:mysql}, so the total becomes 2.
     */
    public static void downloadSqliteOrJsonGCM(Context mContextIN, JSONObject get_json_obj_gcm_in)
    {
        index_task_import_mysql_or_json = 0;

        get_json_obj_gcm = get_json_obj_gcm_in;
        Log.v(TAG, "downloadSqliteOrJsonGCM start " + index_task_import_mysql_or_json + " /" + cnt_table_tot_sqlite_or_json);

        String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
        Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);

        // Splitting an empty string yields one empty element, so count_separated_table is at least
        // 1 and the check below always passes.
        String[] text_split_table = list_tbl_comma.split(";");
        int count_separated_table = text_split_table.length;
        Log.v(TAG, "count_separated_table : " + count_separated_table);

        listVolleyGetMYSQLorJson = new JSONArray();
        if(count_separated_table > 0)
        {

            for(int zz=0; zz<count_separated_table; zz++)
            {
                String tbl_name = text_split_table[zz];
                JSONObject mObj = mymodel_json.get_tbl_json(mContextIN, "driver_data", "db", tbl_name, "", "");

                if(!mymodel_json.StrIsInObj(mObj, "id").equals(""))
                {
                    Log.v(TAG, "table fichier detecté : " + mObj);
                    mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson, mObj);

                }
                else
                {
                    Log.v(TAG, "table fichier pas detecté : " + mObj);
                    JSONObject mObjNew  = mymodel_json.new_obj();
                    mymodel_json.PutStrInObj(mObjNew, "db", tbl_name);
                    mymodel_json.PutStrInObj(mObjNew, "title_fr", tbl_name);
                    mymodel_json.PutStrInObj(mObjNew, "db_type", "mysql");

                    mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson, mObjNew);

                }
            }


        }

        cnt_table_tot_sqlite_or_json = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);
        downloadSqliteOrJson(mContextIN);
    }

    /**
     * Dispatches the queue entry at index_task_import_mysql_or_json. Type "mysql" goes to
     * downloadSqlite as a probe call (simu "true", cut 0); any other type, including an empty one,
     * goes to downloadJson. The response paths of those methods call OnFinishDownloadSqliteOrJson,
     * this method or downloadSqlite again, which keeps the chain going.
     */
    private static void downloadSqliteOrJson(Context mContextIN)
    {

        Log.v(TAG, "downloadSqliteOrJson start " + index_task_import_mysql_or_json + " /" + cnt_table_tot_sqlite_or_json);
        if(index_task_import_mysql_or_json > cnt_table_tot_sqlite_or_json)
        {
            Log.e(TAG, "ERREUR ! ");
        }
        else
        {
            JSONObject current_item2 = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_import_mysql_or_json);

            tbl_name = mymodel_json.StrIsInObj(current_item2, "db");
            tbl_type = mymodel_json.StrIsInObj(current_item2, "db_type");
            if(tbl_name.equals(""))
            {
                tbl_name = mymodel_json.StrIsInObj(current_item2, "name");
            }

            if(tbl_type.equals(""))
            {
                Log.v(TAG, "tbl_type est vide donc essai par clé dbtype : " + tbl_type);
                tbl_type = mymodel_json.StrIsInObj(current_item2, "dbtype");
            }
            if(tbl_name.equals(""))
            {
                Log.v(TAG, "tbl_name vide");
                return;
            }


            if(tbl_type.equals("mysql"))
            {
                String simu = "true";
                int url_cut = 0;
                downloadSqlite(mContextIN, tbl_name, simu, url_cut);
            }
            else//type json
            {
                downloadJson(mContextIN, tbl_name);
            }

        }
    }

    /**
     * Marks the current data entry done and either finishes the run or dispatches the next entry.
     * Completion is detected by equality. With three entries, the third call raises the index from
     * 2 to 3, records "sync_in_finished" and "lastSync" (epoch milliseconds), and broadcasts
     * CalcList to "generic_act"; the first two calls dispatch entries 1 and 2.
     */
    private static void OnFinishDownloadSqliteOrJson(Context mContextIN)
    {

        // Incremented before ShowLogFile runs below, so its end check sees the final count.
        index_task_import_mysql_or_json++;

        String mDate = mymodel_date.gen_date();
        String KeyName = "sync_in_date";
        mymodel_pref.put_my_value_string_preference(mContextIN, KeyName, mDate);

        if(index_task_import_mysql_or_json == cnt_table_tot_sqlite_or_json)
        {
            Log.i(TAG,"Toutes les tâches synchro entrante sont effectuées");

            // check_if_begin("in") reads this finish date back later under "sync_in_finished".
            mymodel_pref.put_my_value_string_preference(mContextIN, "sync_in_finished"      , mymodel_date.gen_date());
            mymodel_pref.put_my_value_string_preference(mContextIN, "lastSync"       , "" + Calendar.getInstance().getTimeInMillis());

            ShowLogFile(mContextIN, "Toutes les tâches sont effectuées (" + cnt_table_tot_sqlite_or_json + ")");




            JSONObject Obj_MAJ_liste = new JSONObject();
            mymodel_json.PutStrInObj(Obj_MAJ_liste, "broadcast_name", "generic_act");
            mymodel_json.PutStrInObj(Obj_MAJ_liste, "function_name", "CalcList");
            mymodel_broadcast.send_broadcast_obj(mContextIN, Obj_MAJ_liste);

        }
        else
        {
            try
            {
                downloadSqliteOrJson(mContextIN);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
        }
    }

    /**
     * Saves a non-SQLite table as "<table>_data.json". The queue moves on after every response,
     * including a null one or content that does not parse as a JSON array.
     */
    private static void downloadJson(final Context mContextR, String table_name)
    {
        String url = MainApp.url_get_form + "&tbl_name=" + table_name + "&tbl_type=data";
        Log.v(TAG, "downloadJson DATA URL " + url);

        // The file is named after the table; for example, "orders" is saved as "orders_data.json".
        final String filename_data_json = table_name + "_data.json";

        final JsonObject json_info = mymodel_http.CreatePostInfo(mContextR);
        json_info.addProperty("tbl_name", table_name);
        json_info.addProperty("tbl_type", "data");

        Ion.with(mContextR)
                .load(url)
                .setTimeout(MainApp.http_time_out)
                .noCache()
                .setJsonObjectBody(json_info)
                .asString()
                .setCallback(new FutureCallback<String>()
                {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        if(result != null)
                        {


                            Log.v(TAG, "JSON Chemin de destination DATA : " + filename_data_json);

                            Log.v(TAG, "JSON contenu DATA : " + result);
                            // An empty body only raises a toast: nothing is written, and the queue
                            // still moves on below.
                            if(result.equals(""))
                            {
                                mymodel_toast.make_toast(mContextR, "Erreur téléchargement " + filename_data_json);
                            }
                            else
                            {
                                try {
                                    mymodel_file.writeToFile(mContextR, result, filename_data_json);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                // The file is read back and parsed so that non-JSON content gets
                                // logged; the file stays on disk in either case.
                                String fichier_content = "";
                                try {
                                    fichier_content = mymodel_file.LoadFile(mContextR, filename_data_json);
                                    if(mymodel_json.StringToArray(fichier_content) == null)
                                    {
                                        Log.e(TAG, "erreur le retour est pas de type JSON");
                                        Log.e(TAG, fichier_content);
                                        OnFinishDownloadSqliteOrJson(mContextR);
                                        return;
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }


                            OnFinishDownloadSqliteOrJson(mContextR);

                        }
                        else
                        {
                            Log.e(TAG, "RESULT contact_server pas de résultat en retour pour table " + filename_data_json);
                            OnFinishDownloadSqliteOrJson(mContextR);
                        }

                    }
                });
    }

    /**
     * Downloads a single SQLite table outside the queue. It looks up the table's entry in
     * driver_data by "db" only to set the shared tbl_type, which downloadSqlite puts in its URL
     * and body. The chain still ends in OnFinishDownloadSqliteOrJson, which advances the shared
     * data index.
     */
    public static void downloadOneSqlite(Context mContextIN, String tbl_name_to_dl, String simu, int index_cut)
    {
        Log.v(TAG, "downloadOneSqlite => " + tbl_name_to_dl);
        String jsonDriverTest = "driver_data";
        JSONObject current_item = mymodel_json.get_tbl_json(mContextIN, jsonDriverTest, "db", tbl_name_to_dl, "", "");
        Log.v(TAG, "current_item => " + current_item);

        tbl_type = mymodel_json.StrIsInObj(current_item, "db_type");
        Log.v(TAG, "tbl_type => " + tbl_type);

        downloadSqlite(mContextIN, tbl_name_to_dl, simu, index_cut);
    }

    /*
     * Downloads one table (or one fragment of it when the server asks to cut) and imports it in SQLite
     * */
    public static void downloadSqlite(final Context mContextR, final String tbl_name, final String url_simu, final int url_cut)
    {
        // The session id is re-read on every call, including each fragment, so a changed selection
        // applies from the next request.
        current_id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        String _id_login = mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref);
        ShowLogFile(mContextR, "TELECHARGER DONNEES A INSERER EN SQLITE : " + tbl_name + " type : " + tbl_type + " id session " + current_id_session);


        // A table absent from the local database is skipped: the queue advances without any
        // request.
        if(!mymodel_sqlite.check_tbl_exist(mContextR, tbl_name))
        {
            Log.e(TAG, "table " + tbl_name + " existe pas arrêt downloadSqlite ...");
            OnFinishDownloadSqliteOrJson(mContextR);
            return ;
        }
        String chassis_search          = mymodel_pref.get_my_value_string_preference(mContextR, "chassis_search");
        if(tbl_name.equals("CHASSIS_SEARCH"))
        {
            // CHASSIS_SEARCH is emptied first, and the stored "chassis_search" term is appended to
            // its URL further down, so each download replaces the previous content of that table.
            JSONObject ReturnDelete = mymodel_sqlite.sqlite_exec_raw(mContextR, "DELETE FROM CHASSIS_SEARCH");
            Log.d(TAG, "ReturnDelete : " + ReturnDelete);
        }

        // Ids already stored locally for this table and session are sent to the server as the
        // "ids" string; an empty result is replaced by a new empty array before it is serialised.
        JSONArray array_id_all_table = mymodel_sqlite.getIdsForTable(mContextR, tbl_name, "", "", current_id_session);

        Log.i(TAG, "TELECHARGER DONNEES A INSERER EN SQLITE : " + tbl_name + " type : " + tbl_type + " " + _id_login + " id session " + current_id_session);

        int size_data_to_test = mymodel_json.LengthJSonArray(array_id_all_table);
        Log.v(TAG, "size_data_to_test " + size_data_to_test);
        if(size_data_to_test == 0)
        {
            array_id_all_table = new JSONArray();
        }
        final JSONArray data_to_test = array_id_all_table;


        // A non-null lookup of "_id_session" in the table's form file means the table has a
        // session field. Only then, and only with a session selected, is _id_session added to the
        // URL.
        JSONObject mObjForm = mymodel_json.get_tbl_json(mContextR, tbl_name + "_form", "name", "_id_session", "", "");
        String url = "";
        String mUrl2 = MainApp.url_sync_get + "&_id_login=" + _id_login + "&tbl_name=" + tbl_name + "&tbl_type=" + tbl_type;
        if(mObjForm != null)
        {
            Log.v(TAG, "cette table " + tbl_name + " a champ _id_session");
            if(current_id_session.equals(""))
            {
                Log.v(TAG, "MAIS current_id_session " + current_id_session + " est vide");
                url = mUrl2;
            }
            else
            {
                Log.v(TAG, "ET current_id_session " + current_id_session + " est PAS vide");
                url = mUrl2 + "&_id_session=" + current_id_session;
            }
        }
        else
        {
            Log.v(TAG, "cette table " + tbl_name + " a pas champ _id_session");
            url = mUrl2;
        }




        Log.v(TAG, "url_cut : " + url_cut);
        // mode_simu and cut drive the fragmenting handled in the callback; rand adds a new UUID so
        // that each URL differs.
        url = url + "&mode_simu=" + url_simu + "&cut=" + url_cut + "&rand=" + mymodel_string.gen_uuid();

        String str_android = mymodel_json.StrIsInObj(get_json_obj_gcm, "android");
        if(!str_android.equals(""))
        {
            url = url + "&android=" + str_android;
        }




        if(tbl_name.equals("CHASSIS_SEARCH"))
        {

            url = url + "&search=" + chassis_search;



        }
        final String url_call = url;

        Log.i(TAG, "URL serveur " + url + ", url_sync =>");

        JsonObject json_info_data = new JsonObject();
        json_info_data.add("data_hardware", json_info);
        json_info_data.addProperty("id_user", _id_login);
        if(!current_id_session.equals(""))
        {

            json_info_data.addProperty("_id_session", current_id_session);

        }
        json_info_data.addProperty("index_dl_sqlite", index_dl_sqlite);
        json_info_data.addProperty("cnt_table_tot", cnt_table_tot_sqlite_or_json);
        json_info_data.addProperty("tbl_name", tbl_name);
        json_info_data.addProperty("tbl_type", tbl_type);
        json_info_data.addProperty("ids", "" + data_to_test);
        json_info_data.addProperty("random", (new RandomString(5)).toString());



        // title_fr is read from the queue entry at the data index and is used only for logging.
        JSONObject item = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_import_mysql_or_json);
        String table_name_human = mymodel_json.StrIsInObj(item, "title_fr");


        Log.i(TAG, "Appel des données de " + table_name_human + " => " + url);
        Log.i(TAG, "data_to_test ( ids ) => " + data_to_test);

        Ion.with(mContextR)
                .load(url_call)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_info_data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                                 // Every response, fragment or not, stamps both "sync_in_date" and
                                 // "sync_out_date" before it is examined.
                                 @Override
                                 public void onCompleted(Exception e, String result) {
                                     Log.v(TAG, "onCompleted OK " + tbl_name + " " + url_call);

                                     Log.v(TAG, "url_cut received : " + url_cut);
                                     String mDate = mymodel_date.gen_date();
                                     mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_date", mDate);
                                     mymodel_pref.put_my_value_string_preference(mContextR, "sync_out_date", mDate);
                                     int index_cut = url_cut;

                                     String data_received = "";
                                     if(result != null)
                                     {
                                         data_received = result;
                                     }
                                     else
                                     {
                                         Log.e(TAG, "result est null");
                                         String error_msg = "Attention retour NULL pour " + tbl_name;
                                     }


                                     // A null or empty body skips this table. The data index is
                                     // advanced here and the next entry is dispatched directly, so
                                     // OnFinishDownloadSqliteOrJson and its finish check are not
                                     // run for this table.
                                     if(data_received.equals(""))
                                     {
                                         String error_msg = "Attention aucune donnée en retour pour  " + tbl_name;
                                         Log.e(TAG, error_msg);
                                         Toast.makeText(mContextR, error_msg, Toast.LENGTH_SHORT).show();
                                         index_task_import_mysql_or_json = index_task_import_mysql_or_json + 1;
                                         ShowLogFile(mContextR, error_msg);
                                         downloadSqliteOrJson(mContextR);

                                         return;
                                     }

                                     // The response is a JSON object whose data_count, fragby and
                                     // cut_tot fields steer the fragmenting below; the other cut
                                     // fields are only logged.
                                     JSONObject mReturn = mymodel_json.StrToObject(data_received);

                                     int count_to_insert           = mymodel_json.IntIsInObj(mReturn, "data_count");
                                     Log.i(TAG, tbl_name + " count_to_insert " + count_to_insert);


                                     int cut_received           = mymodel_json.IntIsInObj(mReturn, "cut_received");
                                     Log.v(TAG, tbl_name + " cut_received : " + cut_received);

                                     int cut_index           = mymodel_json.IntIsInObj(mReturn, "cut_index");
                                     Log.v(TAG, tbl_name + " cut_index : " + cut_index);

                                     int cut_index_next           = mymodel_json.IntIsInObj(mReturn, "cut_index_next");
                                     Log.v(TAG, tbl_name + " cut_index_next : " + cut_index_next);

                                     int min_index           = mymodel_json.IntIsInObj(mReturn, "min_index");
                                     Log.v(TAG, tbl_name + " min_index : " + min_index);

                                     int max_index           = mymodel_json.IntIsInObj(mReturn, "max_index");
                                     Log.v(TAG, tbl_name + " max_index : " + max_index);

                                     int fragby           = mymodel_json.IntIsInObj(mReturn, "fragby");
                                     Log.v(TAG, tbl_name + " fragby : " + fragby);

                                     cut_tot           = mymodel_json.IntIsInObj(mReturn, "cut_tot");
                                     Log.v(TAG, tbl_name + " cut_tot : " + cut_tot);

                                     String cut_finished           = mymodel_json.StrIsInObj(mReturn, "cut_finished");
                                     Log.v(TAG, tbl_name + " cut_finished : " + cut_finished);


                                     // More rows than fragby means the table is fetched in cuts.
                                     // The probe response (simu "true") is not imported; it
                                     // triggers cut index_cut+1 with simu "false". Each later
                                     // response with index_cut <= cut_tot is imported, and then
                                     // cut+1 is requested. Example: data_count 2500, fragby 1000
                                     // and cut_tot 3 give the cut 0 probe, then cuts 1, 2 and 3
                                     // imported, and the cut 4 response ends the table without an
                                     // import. A response reporting data_count <= fragby takes the
                                     // else branch, imports and finishes the table.
                                     if(count_to_insert > fragby)
                                     {

                                         Log.i(TAG, tbl_name + " doit decouper ");

                                         Log.v(TAG, tbl_name + " simu_on_off : " + url_simu);
                                         int new_cut = index_cut + 1;
                                         Log.v(TAG, "new_cut : " + new_cut);
                                         if(url_simu.equals("true"))
                                         {
                                             Log.v(TAG, tbl_name + " simu est a true passe a false et telecharge premier fragment");
                                             Log.v(TAG, tbl_name + " cutR : " + index_cut);

                                             Log.v(TAG, tbl_name + " commence a couper par lot de x sur index " + new_cut + " " + count_to_insert);

                                             downloadSqlite(mContextR, tbl_name, "false", new_cut);
                                         }
                                         else{
                                             if(index_cut <= cut_tot)
                                             {
                                                 Log.v(TAG, tbl_name + " simu est a false reste a false et telecharge apres premier fragment " + new_cut);

                                                 Log.v(TAG, tbl_name + " index cut suivant : " + new_cut + " / " + cut_tot);

                                                 // This fragment is imported before the next one is
                                                 // requested, so fragments are processed strictly one
                                                 // at a time.
                                                 InsertUpdateSqliteNetwork(mContextR, tbl_name, tbl_name, mReturn);

                                                 JSONArray mListUpd = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, tbl_name, "", "", "", "", "");
                                                 int count_MK = mymodel_json.LengthJSonArray(mListUpd);
                                                 Log.i(TAG, "count_MK : " + count_MK);



                                                 String mTitle2 = "fragment " + tbl_name + " " + index_cut + " / " + cut_tot + " , count : " + count_MK;
                                                 Log.i(TAG, "mTitle : " + mTitle2);
                                                 JSONObject more_info = new JSONObject();
                                                 mymodel_json.PutStrInObj(more_info, "msg_title", mTitle2);
                                                 mymodel_json.PutStrInObj(more_info, "msg_text", mTitle2);
                                                 mymodel_json.PutIntInObj(more_info, "progress", index_cut);
                                                 mymodel_json.PutIntInObj(more_info, "max", cut_tot);

                                                 downloadSqlite(mContextR, tbl_name, "false", new_cut);
                                             }
                                             else
                                             {
                                                 JSONArray mListMK = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, "ELEMENTS", "", "", "", "", "");
                                                 int count_MK = mymodel_json.LengthJSonArray(mListMK);
                                                 Log.i(TAG, "count_MK : " + count_MK);

                                                 String mTitle2 = "fragment finished " + tbl_name + " count : " + count_MK;
                                                 Log.i(TAG, "mTitle : " + mTitle2);
                                                 JSONObject more_info = new JSONObject();
                                                 mymodel_json.PutStrInObj(more_info, "msg_title", mTitle2);
                                                 mymodel_json.PutStrInObj(more_info, "msg_text", mTitle2);

                                                 // cut_tot is cleared so that the next fragmented
                                                 // table starts from a fresh total.
                                                 cut_tot = 0;

                                                 String error_msg = "aucun telechargement à faire " + tbl_name;
                                                 mymodel_toast.make_toast(mContextR, error_msg);

                                                 OnFinishDownloadSqliteOrJson(mContextR);
                                             }
                                         }
                                     }
                                     else
                                     {

                                         // Unfragmented case: the whole response is imported in
                                         // one call and the table is done. For CHASSIS_SEARCH, the
                                         // list screen is also asked to recompute.
                                         InsertUpdateSqliteNetwork(mContextR, tbl_name, tbl_name, mReturn);
                                         Log.i(TAG, "téléchargement classique fini x2 ...");
                                         if(tbl_name.equals("CHASSIS_SEARCH"))
                                         {
                                             Log.e(TAG, "reload liste");
                                             JSONObject Obj_MAJ_liste = mymodel_json.new_obj();
                                             mymodel_json.PutStrInObj(Obj_MAJ_liste, "broadcast_name", "generic_act");
                                             mymodel_json.PutStrInObj(Obj_MAJ_liste, "function_name", "CalcList");
                                             mymodel_broadcast.send_broadcast_obj(mContextR, Obj_MAJ_liste);

                                         }

                                         OnFinishDownloadSqliteOrJson(mContextR);
                                     }




                                 }
                             }
                );

    }


    /**
     * Imports one server response into a local table through mymodel_sqlite.process_import and
     * reports the insert and update counts through ShowLogFile; the row count afterwards is only
     * logged. Any exception is caught and turned into a notification, so the caller continues the
     * queue whether or not the import succeeded.
     */
    private static void InsertUpdateSqliteNetwork(Context mContextR, String tbl_name, String table_to_test, JSONObject get_json_obj_sqlite)
    {
        Log.i(TAG, "Traitement SQLITE " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " de " + tbl_name);
        try {

            ShowLogFile(mContextR, "Traitement SQLITE " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " de " + tbl_name);
            JSONObject Update2 = mymodel_sqlite.process_import(mContextR, get_json_obj_sqlite, table_to_test);
            String insert_count = mymodel_json.StrIsInObj(Update2, "insert_count");
            String update_count = mymodel_json.StrIsInObj(Update2, "update_count");
            Log.i(TAG, "insert_count SQLITE " + insert_count);
            Log.i(TAG, "update_count SQLITE " + update_count);

            JSONArray mListIn = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_to_test, "", "", "", "", "");

            int count_data_after = 0;
            if(mListIn != null)
            {
                count_data_after = mListIn.length();
            }



            int record_insert_count = mymodel_json.StrToInt(insert_count);

            Log.i(TAG, "count_data_after " + tbl_name + " " + count_data_after + " - insert_count : " + insert_count + " , update_count " + update_count);
            ShowLogFile(mContextR, "OK données insérées de " + tbl_name + "\ninsert_count " + insert_count + " update_count " + update_count);


        } catch (Exception e) {
            String error_msg = "Erreur Traitement des données de " + tbl_name;
            ShowLogFile(mContextR, error_msg);
            mymodel_notification.createNotification(mContextR, error_msg, "", 2);
            e.printStackTrace();
        }
    }

    /**
     * Downloads the form of one table, checks the SQLite table, then goes on with the next table
     * or with the data once every form is downloaded
    * */
    public static void downloadConfig(final Context mContextR, JSONObject item)
    {
        Log.i(TAG, "start downloadConfig " + index_task_config + " et " + cnt_table_tot_sqlite_or_json + " " + tbl_name + " " + tbl_type);


        // Unlike GoToNextTask, "name" takes precedence over "db" here. The value becomes tbl_name
        // for the form request and the form file name.
        tbl_name = mymodel_json.StrIsInObj(item, "name");
        if(tbl_name.equals(""))
        {
            tbl_name = mymodel_json.StrIsInObj(item, "db");
        }

        tbl_type = mymodel_json.StrIsInObj(item, "db_type");
        if(tbl_type.equals(""))
        {
            tbl_type = mymodel_json.StrIsInObj(item, "dbtype");
        }

        // The human title comes from the queue entry at index_task_config rather than from item.
        JSONObject item2 = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_config);
        String table_name_human = mymodel_json.StrIsInObj(item2, "title_fr");
        Log.i(TAG, "table_name_human : " + table_name_human);

        mymodel_broadcast.send_broadcast(mContextR, "Téléchargement configuration " + table_name_human, "Téléchargement configuration " + table_name_human);

        final JsonObject json_info_module = mymodel_http.CreatePostInfo(mContextR);

        String id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        JsonObject json_info = new JsonObject();
        json_info.addProperty("tbl_name", tbl_name);
        json_info.addProperty("tbl_type", "form");
        json_info.add("data_hardware", json_info_module);

        ShowLogFile(mContextR, "Téléchargement FORM de : " + table_name_human);

        String filename_jpeg_path_rec = tbl_name + "_form.json";

        // The session id is always appended here, even when it is empty, unlike in the driver and
        // data URLs.
        String url_get_form = MainApp.url_get_form + "&tbl_name=" + tbl_name + "&tbl_type=form&_id_session=" + id_session;
        Log.i(TAG, "Téléchargement form " + url_get_form +  " attente réponse ... (" + MainApp.http_time_out + ")");

        Ion.with(mContextR)
                .load(url_get_form)
                .noCache()

                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_info)
                .asString()
                .setCallback(new FutureCallback<String>()
                {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {

                        if(result != null)
                        {
                            final String data_received = result;


                            JSONArray mReturnJSonArray = mymodel_json.StrToArray(data_received);
                            int mLengthJSonArray = mymodel_json.LengthJSonArray(mReturnJSonArray);
                            Log.i(TAG, "\u00e9criture du fichier: " + filename_jpeg_path_rec);

                            // The raw response is written under "<table>_form.json" and read back.
                            // downloadSqlite later looks up "<table>_form" for an _id_session
                            // field.
                            mymodel_file.writeToFile(mContextR, data_received, filename_jpeg_path_rec);

                            Boolean table_is_ok = false;
                            String fichier_content = mymodel_file.LoadFile(mContextR, filename_jpeg_path_rec);
                            if(fichier_content.equals(""))
                            {
                                Log.e(TAG, "Erreur relecture fichier " + filename_jpeg_path_rec);
                                Toast.makeText(mContextR, "Erreur relecture fichier", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Log.v(TAG, "Vérification table car data FORM ok : " + filename_jpeg_path_rec);
                                ShowLogFile(mContextR, "Téléchargement OK FORM de : " + tbl_name);

                                JSONArray list_data = mymodel_json.StrToArray(fichier_content);
                                // The record count is taken from the data object of the first
                                // array element and stored in SynthCountTable under the table
                                // name.
                                JSONObject mObj = mymodel_json.ObjIsInArrayIndex(list_data, 0);
                                JSONObject mData = mymodel_json.ObjIsInObj(mObj, "data");
                                String mCount = mymodel_json.StrIsInObj(mData, "count");
                                Log.v(TAG, "mData count " + tbl_name + " : " + mCount);

                                mymodel_json.PutStrInObj(SynthCountTable, tbl_name, mCount);


                                // Only "mysql" entries have a local SQLite table to check;
                                // file-backed entries count as ok. A failed check is logged, and
                                // the phase still moves on.
                                if(tbl_type.equals("mysql"))
                                {
                                    Log.i(TAG, "Vérification table " + tbl_name + " car type est MYSQL => " + tbl_type);
                                    JSONObject check_table_result = mymodel_tool.check_table_sqlite(mContextR, tbl_name);

                                    table_is_ok = (mymodel_json.BooleanIsInObj(check_table_result, "table_is_ok"));

                                } else {
                                    Log.v(TAG, "Aucune Vérification table car type est pas MYSQL => " + tbl_type);
                                    table_is_ok = true;
                                }
                            }

                            if(!table_is_ok)
                            {
                                Log.e(TAG, "erreur table est en erreur impossible à créer " + tbl_name);
                            }

                            // The config index advances after every non-null response, whatever
                            // the check found.
                            index_task_config = index_task_config + 1;

                            Log.i(TAG, "telechargement fini " + index_task_config + " et " + cnt_table_tot_sqlite_or_json);

                            if(index_task_config == cnt_table_tot_sqlite_or_json)
                            {

                                ShowLogFile(mContextR, "téléchargement des nomenclatures fini ! Commence synchronisation des tables sqlite !");

                                // Entries whose donotsyncindata reads "true" keep their downloaded
                                // form but are dropped from the queue before the data phase.
                                JSONArray tmp_clean = new JSONArray();
                                int count_config_info = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);
                                for(int mPosition = 0; mPosition < count_config_info; mPosition++)
                                {
                                    JSONObject config_info = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, mPosition);
                                    String donotsyncindata = mymodel_json.StrIsInObj(config_info, "donotsyncindata");
                                    String table_name = mymodel_json.StrIsInObj(config_info, "db");
                                    if(donotsyncindata.equals("true"))
                                    {
                                        Log.i(TAG, "ne conserve pas  => " + table_name);
                                    }
                                    else
                                    {
                                        Log.i(TAG, "conserve table " + table_name);
                                        mymodel_json.PutObjInArray(tmp_clean, config_info);
                                    }
                                }

                                Log.i(TAG, "tmp_clean tables à traiter  => " + tmp_clean);

                                listVolleyGetMYSQLorJson = tmp_clean;
                                cnt_table_tot_sqlite_or_json = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);
                                // With 5 forms downloaded and 2 entries flagged, the total drops
                                // to 3. Leaving index_task_config at 5 would exceed the total, and
                                // ShowLogFile would stop broadcasting, so it is set to 3.
                                index_task_config = cnt_table_tot_sqlite_or_json;

                                try {
                                    InitdownloadSqliteOrJson(mContextR);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.v(TAG, e1.toString());
                                }


                            }
                            else
                            {
                                Log.i(TAG, "téléchargement ok config de tbl_name => " + tbl_name + " passe à " + index_task_config);

                                String mDate = mymodel_date.gen_date();
                                String KeyName = "sync_in_date";
                                mymodel_pref.put_my_value_string_preference(mContextR, KeyName, mDate);


                                // tbl_name was set from the entry just processed. When it is
                                // empty, the remaining forms are skipped and the data phase starts
                                // at once.
                                if(!tbl_name.equals(""))
                                {
                                    GoToNextTask(mContextR);
                                }
                                else
                                {
                                    Log.e(TAG, "erreur pas de  tbl_name enchaine tout de même sur téléchargement des données");

                                    try {
                                        InitdownloadSqliteOrJson(mContextR);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        Log.v(TAG, e2.toString());
                                    }
                                }
                            }



                        }
                        else
                        {
                            String error_message = "RESULT contact_server pas de résultat en retour pour table " + tbl_name + " => " + url_get_form + " donc ressaye une nouvelle fois ...  ";
                            Log.v(TAG, "RESULT contact_server pas de résultat en retour pour table " + tbl_name + " => " + url_get_form);
                            Log.v(TAG, "donc ressaye une nouvelle fois ... ");
                            // A null result (an error or a timeout) retries the same item while
                            // try_again is below max_try_again. Each retry adds 6000 ms to the
                            // global MainApp.http_time_out, which also lengthens every later
                            // request. Example: starting from a 30000 ms timeout, three retries
                            // leave it at 48000 ms. Past the limit, a toast is shown and the form
                            // is not requested again.
                            if(try_again < max_try_again)
                            {
                                Log.v(TAG, "try_again : " + try_again + " vs " + max_try_again);

                                try_again = try_again + 1;
                                error_message = error_message + "donc ressaye " + try_again + "/ " + max_try_again;

                                mymodel_toast.make_toast(mContextR, error_message);
                                MainApp.http_time_out = MainApp.http_time_out + 6000;
                                downloadConfig(mContextR, item);
                            }
                            else
                            {
                                error_message = error_message + "Nbr essai max atteint pour " + tbl_name;
                                mymodel_toast.make_toast(mContextR, error_message);
                            }




                        }

                    }
                });

    }

    /**
     * Downloads and checks the form of one table given by mItem, outside the queue. It reads
     * mItem's "db", "db_type" and "title_fr" into locals, leaves the shared indexes and tbl_name
     * untouched, and starts no next step. For "mysql" tables it runs check_table_sqlite and passes
     * that result to mymodel_tool.ValidField whatever table_is_ok says.
     */
    public static void downloadConfigSimple(final Context mContextR, final JSONObject mItem)
    {
        Log.i(TAG, "start downloadConfigSimple");

        final String tbl_name_in = mymodel_json.StrIsInObj(mItem, "db");
        final String tbl_type_in = mymodel_json.StrIsInObj(mItem, "db_type");

        final String table_name_human = mymodel_json.StrIsInObj(mItem, "title_fr");



        String key_id_login = mymodel_login.get_id_login(mContextR);

        final JsonObject json_info_module = mymodel_http.CreatePostInfo(mContextR);

        String id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        JsonObject json_info = new JsonObject();
        json_info.addProperty("tbl_name", tbl_name_in);
        json_info.addProperty("tbl_type", "form");
        json_info.addProperty("_id_login", key_id_login);
        json_info.add("data_hardware", json_info_module);


        ShowLogFile(mContextR, "Téléchargement FORM de : " + table_name_human);

        final String filename_jpeg_path_rec = tbl_name_in + "_form.json";

        // Unlike downloadConfig, no session id is sent; the login id goes in the body instead.
        final String url_get_form = MainApp.url_get_form + "&tbl_name=" + tbl_name_in + "&tbl_type=" + "form";
        Log.i(TAG, "Téléchargement form " + url_get_form +  " attente réponse ...");

        Ion.with(mContextR)
                .load(url_get_form)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_info)
                .asString()
                .setCallback(new FutureCallback<String>()
                {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        if(result != null)
                        {
                            final String data_received = result;


                            JSONArray mReturnJSonArray = mymodel_json.StrToArray(data_received);
                            int mLengthJSonArray = mymodel_json.LengthJSonArray(mReturnJSonArray);

                            mymodel_file.writeToFile(mContextR, data_received, filename_jpeg_path_rec);

                            Boolean table_is_ok = false;
                            String fichier_content = mymodel_file.LoadFile(mContextR, filename_jpeg_path_rec);
                            if(fichier_content.equals(""))
                            {
                                Log.e(TAG, "Erreur relecture fichier " + filename_jpeg_path_rec);
                                Toast.makeText(mContextR, "Erreur relecture fichier", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                ShowLogFile(mContextR, "Téléchargement OK FORM de : " + tbl_name_in);

                                if(tbl_type_in.equals("mysql"))
                                {
                                    JSONObject check_table_result = mymodel_tool.check_table_sqlite(mContextR, tbl_name_in);

                                    table_is_ok = (mymodel_json.BooleanIsInObj(check_table_result, "table_is_ok"));

                                    Log.v(TAG, "TABLE MALFORMEE");
                                    mymodel_tool.ValidField(mContextR, tbl_name_in, check_table_result);

                                }
                                else
                                {
                                    Log.v(TAG, "Aucune Vérification table car type est pas MYSQL => " + tbl_type_in);
                                    table_is_ok = true;//car fichier
                                }
                            }

                            if(!table_is_ok)
                            {
                                Log.e(TAG, "erreur table est en erreur impossible à créer " + tbl_name_in);
                            }

                            JSONObject obj_broadcast = new JSONObject();
                            mymodel_json.PutStrInObj(obj_broadcast, "broadcast_name", "generic_act");
                            mymodel_json.PutStrInObj(obj_broadcast, "function_name", "show_progress");
                            mymodel_json.PutStrInObj(obj_broadcast, "function_name", "show_progress");

                            return;
                        }
                        else
                        {
                            String error_message = "RESULT contact_server pas de résultat en retour pour table " + tbl_name + " => " + url_get_form + " donc ressaye une nouvelle fois ...  ";
                            Log.v(TAG, error_message);
                            return;
                        }

                    }
                });

    }

    /**
     * Broadcasts a progress record for the UI. The label is "CONF. i/n table" during the forms and
     * switches to "DATA. i/n table" once the data index is above zero; the record also carries the
     * log text and all counters. When the data index equals the total, the run is treated as
     * finished: an end notification is posted and a refresh target is chosen. That equality also
     * holds when both values are zero, before any entry is queued.
     */
    private static void ShowLogFile(Context mContext, String log_data)
    {
        String broadcast_name_sync = MainApp.broadcast_name_sync;
        String function_name = "";
        String current_info = "CONF. " + index_task_config + "/" + cnt_table_tot_sqlite_or_json + " " + tbl_name;

        if(index_task_import_mysql_or_json > 0)
        {
            current_info = "DATA. " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " " + tbl_name;
        }

        if(cnt_table_tot_sqlite_or_json == index_task_import_mysql_or_json)
        {
            Log.i(TAG, "FIN SYNCHRO !!!!!!! => " + index_task_import_mysql_or_json + " / " + cnt_table_tot_sqlite_or_json);

            mymodel_notification.createNotification(mContext, "Fin synchro entrante " + mymodel_date.gen_time() + " - " + ModeLast, "", 0);

            function_name = "RefreshView";
            Log.i(TAG, "broadcast_name_sync => " + broadcast_name_sync);

            JSONObject last_activity = mymodel_history.LastHistory(mContext);
            Log.i(TAG, "last_activity => " + last_activity);
            String last_activity_id = mymodel_json.StrIsInObj(last_activity, "id_page");


            // An empty last page id, or either of these two ids, keeps the sync broadcast name
            // with RefreshView; any other page gets generic_act with refresh_view.
            if(last_activity_id.equals("") || last_activity_id.equals("4PU951w8") || last_activity_id.equals("XRSrCnKl"))
            {
                Log.i(TAG, "activité en cours est synchro entrante car derniere activite est aucune ou home2 (sync in dans session)");
                function_name = "RefreshView";
            }
            else
            {
                Log.i(TAG, "activité en cours est autre synchro entrante");

                broadcast_name_sync = "generic_act";
                function_name = "refresh_view";
            }


        }


        JSONObject more_info = new JSONObject();
        mymodel_json.PutStrInObj(more_info, "broadcast_name", broadcast_name_sync);
        mymodel_json.PutStrInObj(more_info, "function_name", function_name);
        mymodel_json.PutStrInObj(more_info, "current_info", current_info);
        mymodel_json.PutStrInObj(more_info, "log_data", log_data);
        mymodel_json.PutStrInObj(more_info, "queue_number", "0");

        mymodel_json.PutStrInObj(more_info, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(more_info, "index_task_config", "" + index_task_config);
        mymodel_json.PutStrInObj(more_info, "index_task_data", "" + index_task_import_mysql_or_json);
        mymodel_json.PutStrInObj(more_info, "tot_task_data", "" + cnt_table_tot_sqlite_or_json);

        Log.v(TAG, "Envoi broadcast => " + more_info);
        if(mContext != null)
        {
            // Broadcasts are sent only while index_task_config does not exceed the total, which is
            // why downloadConfig sets it to the filtered total before the data phase.
            if(index_task_config <= cnt_table_tot_sqlite_or_json)
            {
                mymodel_broadcast.send_broadcast_obj(mContext, more_info);
            }
        }
    }

    /*
     * Builds the list of tables to synchronise from the driver data or from the received message
    * */
    private static class PrepareQueue extends AsyncTask<Void, Integer, Void>
    {
        Context  mContextRG;

        String  mFilename_driver_json;

        public PrepareQueue(Context context, String filename_driver_json)
        {
            mFilename_driver_json  = filename_driver_json;
            mContextRG = context;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Builds the queue off the main thread and starts the config phase. With no stored
         * message, the table list comes from data.table_list of the first "command" element in the
         * driver response; otherwise it comes from the message's "select_table". The list is saved
         * to the "table_list" preference. Each name is looked up in driver_data by "db" and then
         * by "id"; names found in neither are logged and skipped.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            JSONArray table_list = new JSONArray();

            Log.v(TAG, "preparation des tables à synchroniser en background");


            if(mContextRG == null)
            {
                Log.v(TAG, "mContextRG est NULL");
            }

            // A null response means the request in StartSyncIn failed: an error message is shown,
            // the else branch below logs that no command list can be built, and no queue is
            // created.
            if(result_for_queue == null)
            {
                Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help);
                ShowLogFile(mContextRG, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help);
            }

            if(result_for_queue != null)
            {
                // The driver response is written before the lookups below, which query
                // "driver_data".
                mymodel_file.writeToFile(mContextRG, result_for_queue, mFilename_driver_json);

                if(get_json_obj_gcm == null)
                {
                    Log.v(TAG, "START METHODE 1 car get_json_obj_gcm est NULL => " + get_json_obj_gcm);
                    JSONArray received_full_json = mymodel_json.StringToArray(result_for_queue);
                    JSONArray command = mymodel_json.ArrayIsInArray(received_full_json, "command");
                    JSONObject line_command_first     = mymodel_json.ObjIsInArrayIndex(command, 0);
                    JSONObject data     = mymodel_json.ObjIsInObj(line_command_first, "data");
                    table_list     = mymodel_json.ArrayIsInObj(data, "table_list");
                }

                if(get_json_obj_gcm != null)//METHODE 2 a partir GCM
                {
                    Log.v(TAG, "START METHODE 2");
                    String list_table_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
                    Log.v(TAG, "list_tbl_comma : " + list_table_comma);


                    table_list = mymodel_json.StringCommaToArray(mContextRG, list_table_comma);
                    Log.v(TAG, "table_list : " + table_list);
                }

                if(table_list != null)
                {
                    mymodel_pref.put_my_value_string_preference(mContextRG, "table_list", table_list.toString());

                    int count_separated_table = mymodel_json.LengthJSonArray(table_list);
                    Log.v(TAG, "count_separated_table : " + count_separated_table);
                    // The queue and all counters are reset here, so the values left by
                    // QueueSyncInInit and StartSyncIn are replaced by this list.
                    listVolleyGetMYSQLorJson = new JSONArray();
                    index_task_import_mysql_or_json = 0;
                    cnt_table_tot_sqlite_or_json = 0;
                    index_task_config = 0;

                    if(count_separated_table > 0)
                    {

                        for(int zz=0; zz<count_separated_table; zz++)
                        {
                            String tbl_name = mymodel_json.StrIsInArrayIndex(table_list, zz);

                            JSONObject data_get_table = mymodel_json.get_tbl_json(mContextRG, "driver_data", "db", tbl_name, "", "");
                            if(data_get_table == null)
                            {
                                data_get_table = mymodel_json.get_tbl_json(mContextRG, "driver_data", "id", tbl_name, "", "");
                            }

                            if(data_get_table != null)
                            {
                                String table_name = mymodel_json.StrIsInObj(data_get_table, "db");
                                Log.v(TAG, "Ajoute pour traiter ensuite table_name : " + table_name);

                                mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson, data_get_table);
                                cnt_table_tot_sqlite_or_json++;

                                JSONObject tpl     = mymodel_json.ObjIsInObj(data_get_table, "tpl");
                                String list_thumb     = mymodel_json.StrIsInObj(tpl, "list_thumb");
                                // Tables whose template has list_thumb "true" get a second entry,
                                // "<db>_file", with the same db_type, placed right after them and
                                // counted in the total. Example: table A (with thumbnails) and
                                // table B give the queue A, A_file, B and a total of 3.
                                if(list_thumb.equals("true"))
                                {
                                    String db_type     = mymodel_json.StrIsInObj(data_get_table, "db_type");
                                    JSONObject mNewObj = new JSONObject();
                                    mymodel_json.PutStrInObj(mNewObj, "db", table_name + "_file");
                                    mymodel_json.PutStrInObj(mNewObj, "db_type", db_type);
                                    mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson, mNewObj);
                                    cnt_table_tot_sqlite_or_json++;

                                }
                            }
                            else
                            {
                                Log.e(TAG, "data_get_table x2 est NULL pour " + tbl_name);
                            }
                        }
                    }

                    // When no name matched, the total stays 0 and nothing further is started.
                    if(cnt_table_tot_sqlite_or_json > 0)
                    {
                        Log.e(TAG, "tables pretes pour synchro entrante");

                        String mLogLastSyncSessionDetail = "\n" + mymodel_date.gen_date() + " Tables sélectionnées :\n";

                        int count_list = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);
                        for(int kk=0; kk<count_list; kk++)
                        {
                            JSONObject item  = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, kk);
                            String db_name = mymodel_json.StrIsInObj(item, "db");
                            Log.v(TAG, "add db_name : " + db_name);

                            mLogLastSyncSessionDetail = mLogLastSyncSessionDetail + db_name + "\n";


                        }


                        // The selected table names are recorded under "indata" as the last sync
                        // operation, one per line after a date header.
                        mymodel_network.AddInLastSyncOperation(mContextRG, "indata", "" + mLogLastSyncSessionDetail);

                        // GoToNextTask starts the first form download from this background thread;
                        // later steps continue from the request callbacks.
                        GoToNextTask(mContextRG);
                    }

                }

            }
            else
            {
                Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
            }

            return null;
        }
    }




}
