/*
 * Downloads, from the server, the files that belong to every table whose template marks list_thumb
 * as "true". A task list (driver_file) holds one entry per such table. For each task,
 * askBeforeDownload sends the server the ids of valid files already on the device, and
 * QueueDownloadFile then fetches the returned files one at a time. Each step starts the next one
 * from its network callback, so all progress lives in static cursors shared by every method:
 * index_download_task over tasks and index_download_file over files. QueueSyncInDlInitGCM and
 * startDownload are two ways to fill the task list; QueueDownloadFileInit resets the cursors
 * before startDownload-style runs. ShowLogFile broadcasts progress, and downloadOneFile fetches a
 * single image into an ImageView outside the queue.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;
import com.belvotor.util.RandomString;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so only one download run can be tracked at a time; starting a second run
 * resets the same cursors that pending callbacks of the first run still read and advance.
 */
public class mymodel_download {
    /**
     * Task list, one JSONObject per table that has an attached "_file" table; askBeforeDownload
     * reads entry index_download_task and uses its "db" value as the data table name.
     */
    private static JSONArray driver_file = new JSONArray();
    /**
     * Serialized device-info body from mymodel_http.CreatePostInfo, sent as "data_hardware";
     * askBeforeDownload stops the whole chain if it is still empty when a request is about to go
     * out.
     */
    private static String json_info_string = "";
    public static String TAG = "mm_dl";

    /**
     * Counts failed server requests in askBeforeDownload and is only ever incremented, so the
     * limit below applies to failures summed over all tasks and runs in the process, not per
     * table.
     */
    private static int try_again = 0;
    /**
     * With a limit of 3, the first two failures each retry the same task, and the third failure
     * stops the queue.
     */
    private static int max_try_again = 3;

    /**
     * Cursor into driver_file; when it equals count_download_task the run is finished, which both
     * askBeforeDownload and ShowLogFile test.
     */
    private static int index_download_task = 0;
    /**
     * Number of tasks in driver_file; it stays 0 until a task list is built, so 0/0 counts as
     * "finished" for ShowLogFile.
     */
    private static int count_download_task = 0;
    /**
     * Cursor into jsarrFile for the current task; the download callback advances it and compares
     * it with current_tot_DL_file.
     */
    private static int index_download_file = 0;

    /**
     * Data table name of the current task, set in askBeforeDownload; TestArrayFileExist builds its
     * directory paths from it, so it must be set before that call.
     */
    private static String table_name_data = "";
    /**
     * Name of the current task's file table, always table_name_data plus "_file", e.g. "photo"
     * gives "photo_file"; it is used in the server request and in progress text.
     */
    private static String table_name_file = "";

    /**
     * Files the server asked this device to fetch for the current task, each with id, ext,
     * _id_session, table_name, width_file and height_file; it is rebuilt for every task that has
     * data.
     */
    private static JSONArray jsarrFile = new JSONArray();

    /**
     * Length of jsarrFile for the current task; 0 means the task is skipped without any file
     * download.
     */
    private static int current_tot_DL_file = 0;

    /**
     * Rebuilt with a single element on every ShowLogFile call, so it never holds more than one
     * message.
     */
    private static JSONArray log_download_file = new JSONArray();

    /**
     * Session filter for the local file-table query and the server request; it is only assigned in
     * QueueDownloadFileInit and keeps its value across runs.
     */
    private static String current_id_session = "";

    /**
     * Sync mode that selects which driver_data tables startDownload takes when no explicit table
     * list is stored; it starts as "export_api" and is overwritten from the best_mode_network
     * preference.
     */
    private static String type_synchro = "export_api";

    /**
     * Builds the task list from a fresh driver description fetched from the server, then starts
     * askBeforeDownload. With a null push payload, the tables come from the response itself;
     * otherwise they come from the payload's comma-separated "select_table" value. It does not set
     * current_id_session or index_download_file, so those keep the values left by earlier runs.
     */
    public static void QueueSyncInDlInitGCM(final Context mContextR, final JSONObject get_json_obj_gcm) {
        Log.v(TAG, "QueueSyncInDlInitGCM");
        Log.v(TAG,"get_json_obj_gcm : "+get_json_obj_gcm);

        count_download_task = 0;

        Log.v(TAG,"Download DATA URL driver_data.json");
        final String id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        String id_selected_SESSION  = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        // The login id is always in the query; the session id is added only when one is selected,
        // so an empty preference yields a URL without "_id_session".
        String get_driver_data = MainApp.url_get_form+"&tbl_name="+"driver"+"&tbl_type=data"+"&_id_login="+id_login+"&sync_type=dl_in";
        Log.v(TAG,"id_session : "+id_selected_SESSION);
        if(!id_selected_SESSION.equals("")) {
            get_driver_data+= "&_id_session="+ id_selected_SESSION;
        }
        Log.v(TAG,"get_driver_data DATA URL : "+get_driver_data);
        // The device-info body is extended with the table name and type, matching the query
        // parameters.
        JsonObject mPost = mymodel_http.CreatePostInfo(mContextR);
        mPost.addProperty("tbl_name", "driver");
        mPost.addProperty("tbl_type", "data");
        Ion.with(mContextR)
                .load(get_driver_data)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(mPost)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.v(TAG, "RESULT contact_server =>  " + result);

                        JSONArray table_list = new JSONArray();
                        // A null result covers both failures and timeouts; the user-facing message
                        // is broadcast here, and the else branch further down also logs the error.
                        if (result == null) {
                            Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help);
                            ShowLogFile(mContextR, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help, "");
                        }

                        if(result != null) {
                            Log.v(TAG,"Chemin de destination DATA : driver_data.json");
                            // The raw response is saved before any parsing, so it is stored even
                            // when no table list can be read from it.
                            mymodel_file.writeToFile(mContextR, result, "driver_data.json");
                            // Without a push payload, the table list is read from the path
                            // command[0].data.table_list of the response array.
                            if(get_json_obj_gcm == null) {
                                final JSONArray data_arr = mymodel_json.StringToArray(result);
                                final JSONArray command_arr = mymodel_json.ArrayIsInArray(data_arr, "command");
                                final JSONObject data_obj = mymodel_json.ObjIsInArrayIndex(command_arr, 0);
                                final JSONObject data_data = mymodel_json.ObjIsInObj(data_obj, "data");
                                table_list = mymodel_json.ArrayIsInObj(data_data, "table_list");
                            }

                            // With a payload, its "select_table" string, for example "a,b", is
                            // split into a JSON array and replaces any list read from the
                            // response.
                            if(get_json_obj_gcm != null) {
                                Log.v(TAG, "START METHODE 2");
                                final String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
                                Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);
                                table_list = mymodel_json.StringCommaToArray(mContextR, list_tbl_comma);
                                Log.v(TAG, "table_list : " + table_list);
                            }

                            if(table_list != null) {
                                // The list is stored as a preference so later runs through
                                // startDownload can reuse it as the table selection.
                                mymodel_pref.put_my_value_string_preference(mContextR, "table_list", table_list.toString());

                                final int count_separated_table = table_list.length();
                                Log.v(TAG, "count_separated_table : " + count_separated_table);
                                // Both the task list and its count are rebuilt from scratch, so
                                // repeated push messages do not pile up tasks.
                                driver_file = new JSONArray();
                                count_download_task = 0;
                                if (count_separated_table > 0) {
                                    for (int i = 0; i < count_separated_table; i++) {
                                        final String table_name_id = mymodel_json.StrIsInArrayIndex(table_list, i);
                                        Log.v(TAG, "table_name_id : " + table_name_id);
                                        // Each list item may be either a table's "db" name or its
                                        // "id", so the "db" lookup is tried first and the "id"
                                        // lookup is the fallback.
                                        JSONObject data_get_table = mymodel_json.get_tbl_json(mContextR, "driver_data", "db", table_name_id, "", "");
                                        if(data_get_table == null) {
                                            data_get_table = mymodel_json.get_tbl_json(mContextR, "driver_data", "id", table_name_id, "", "");
                                        }
                                        Log.v(TAG, "data_get_table : " + data_get_table);
                                        if (data_get_table != null) {
                                            final String table_name = mymodel_json.StrIsInObj(data_get_table, "db");
                                            Log.v(TAG, "table_name : " + table_name);
                                            // check si contient une table fichier attenante
                                            JSONObject tpl = mymodel_json.ObjIsInObj(data_get_table, "tpl");
                                            Log.v(TAG, "JSONTPL : " + tpl);
                                            String list_thumb = mymodel_json.StrIsInObj(tpl, "list_thumb");
                                            Log.v(TAG, "list_thumb : " + list_thumb);
                                            // Only tables whose template has list_thumb "true" are
                                            // added to driver_file and counted, so only they get a
                                            // file download task.
                                            if(list_thumb.equals("true")) {
                                                Log.v(TAG, "Ajout à la file commande supplementaire pour la table fichier attenante");
                                                String db_type = mymodel_json.StrIsInObj(data_get_table, "db_type");
                                                Log.v(TAG, "db_type : " + db_type);
                                                JSONObject new_obj = new JSONObject();
                                                // Entries built here carry only "db" and "db_type",
                                                // unlike startDownload, which stores the table's
                                                // whole data object, so fields such as "title_fr"
                                                // come only from that other path.
                                                mymodel_json.PutStrInObj(new_obj, "db", table_name );
                                                mymodel_json.PutStrInObj(new_obj, "db_type", db_type );
                                                mymodel_json.PutObjInArray(driver_file, new_obj);
                                                // par rapport à la table principale on ajoute la table fichier
                                                count_download_task++;
                                            }
                                        }
                                        else {
                                            Log.e(TAG, "data_get_table est NULL");
                                        }
                                    }
                                }
                                Log.v(TAG, "driver_file : " + driver_file);

                                Log.v(TAG, "cnt_table_tot_sqlite_or_json : " + count_download_task);

                                // When no listed table has a file table, nothing further runs and
                                // no "finish" broadcast is sent.
                                if (count_download_task > 0) {

                                    String list_tab_json = "";
                                    list_tab_json+="\n"+mymodel_date.gen_date()+" Tables sélectionnées :";
                                    int sizeOFJsonArray = mymodel_json.LengthJSonArray(driver_file);
                                    for(int i = 0;i<sizeOFJsonArray;i++) {
                                        final String str_table_name = mymodel_json.StrIsInArrayIndex(driver_file, i);
                                        list_tab_json += str_table_name + "\n";
                                    }

                                    // Only the task cursor is reset here; the file cursor is reset
                                    // per task inside askBeforeDownload's callback before any file
                                    // is fetched.
                                    index_download_task = 0;
                                    askBeforeDownload(mContextR);

                                }



                            }  else {
                                // Reached when the table list could not be read from either
                                // source.
                                Toast.makeText(mContextR, "Erreur téléchargement driver_data.json", Toast.LENGTH_LONG).show();
                            }
                        }
                        else{ // fin si result != null
                            Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
                        }
                    }
                });
    }

    /**
     * Prepares a run that startDownload later executes. It takes the selected session and the
     * stored table list, resets every cursor and the task list, caches the device-info body, and
     * stores the list again in both string and array form. It then asks mymodel_network to work
     * out the network mode for the current type_synchro. startDownload does not clear driver_file
     * or the cursors itself, so this reset must come first.
     */
    public static void QueueDownloadFileInit(Context mContextR) {
        current_id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        String table_list = mymodel_pref.get_my_value_string_preference(mContextR, "table_list");

        JSONArray table_list_array = mymodel_string.StrToJsonArray(table_list);

        Log.d(TAG, "QueueDownloadFileInit START");
        Log.d(TAG, "table_list : "+table_list);

        // The result of check_if_begin is only logged; the method continues either way.
        if(!mymodel_sync_in.check_if_begin(mContextR, "dl_file")) {
            Log.d(TAG,"arret activite telechargement");
        }

        mymodel_notification.createNotification(mContextR, "debut synchro entrante fichiers "+mymodel_date.gen_time(), "", 0);

        // Clearing these before the run means ShowLogFile and askBeforeDownload start at 0/0.
        log_download_file = new JSONArray();
        index_download_file = 0;
        index_download_task = 0;
        count_download_task = 0;
        driver_file = new JSONArray();

        Log.d(TAG, "index_download_task : "+index_download_task);

            JsonObject mPost = mymodel_http.CreatePostInfo(mContextR);
            if(mPost!=null) {
                // If CreatePostInfo returns null, json_info_string keeps its previous value, which
                // may be empty, and askBeforeDownload then stops before its first request.
                json_info_string = mPost.toString();
            }
            mymodel_pref.put_my_value_string_preference(mContextR,"table_list",table_list);
            // Stored as text; startDownload reads "table_list_array" back and parses it into a
            // JSONArray.
            mymodel_pref.put_my_value_string_preference(mContextR,"table_list_array",table_list_array+"");

                // The type_synchro passed here is the one left by the last startDownload, or
                // "export_api" on the first run.
                mymodel_network.best_mode_network(mContextR, type_synchro);

    }



    /**
     * Turns the stored settings into a task list and starts the queue. The sync mode comes from
     * the "best_mode_network" preference. If no table list is stored, the tables are those flagged
     * "true" for that mode in driver_data.json; otherwise they are the stored ids. Only tables
     * whose template has list_thumb "true" become tasks. It appends to driver_file without
     * clearing it and does not reset index_download_task, so it relies on QueueDownloadFileInit
     * having run before it.
     */
    public static void startDownload(Context mContextR) {
        Log.v(TAG, "startDownload");
        String best_mode_network = mymodel_pref.get_my_value_string_preference(mContextR, "best_mode_network");
        String table_list_arrayS = mymodel_pref.get_my_value_string_preference(mContextR, "table_list_array");

        JSONArray table_list_array = mymodel_string.StrToJsonArray(table_list_arrayS);

        JSONObject mReturn = mymodel_json.StrToObject(best_mode_network);
        // type_synchro is replaced by the value in the stored network-mode JSON, and the switch
        // below uses it to pick which tables to take.
        type_synchro = mymodel_json.StrIsInObj(mReturn, "type_synchro");

        Log.v(TAG, "mReturn : "+mReturn);

        Log.v(TAG, "x555 type_synchro : "+type_synchro);

            String mode_name = mymodel_json.StrIsInObj(mReturn, "mode_name");


            String type_synchro_msg = mymodel_json.StrIsInObj(mReturn, "type_synchro");



            // At this point both counters are usually 0, so ShowLogFile also writes
            // "sync_in_started" as "false".
            ShowLogFile(mContextR, "début synchronisation des données " + type_synchro_msg, "info");




            String table_list = mymodel_pref.get_my_value_string_preference(mContextR, "table_list");

            JSONArray driver_data = null;
            Log.v(TAG, "table_list : " + table_list);
            Log.v(TAG, "table_list_arrayS : " + table_list_arrayS);

            //si vide on applique un filtre selon le type de synchro
            if(table_list.equals("")) {
                // Each known mode selects the tables whose flag of the same name is "true"; any
                // other value, including an empty one, falls back to the "export_api" flag.
                switch (type_synchro) {
                    case "sync_in_quick":
                        driver_data = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_quick", "true", "", "");
                        break;
                    case "sync_in_local":
                        driver_data = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_local", "true", "", "");
                        break;
                    case "sync_in_chassis_reserve":
                        driver_data = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_chassis_reserve", "true", "", "");
                        break;
                    case "export_api":
                        driver_data = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "export_api", "true", "", "");
                        break;
                    default:
                        driver_data = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "export_api", "true", "", "");
                        break;
                }
            } else {

                Log.v(TAG, "mode table_list fournie");
                // In explicit-list mode, each id is resolved to its full driver entry, which holds
                // the "data" and "tpl" objects read below.
                driver_data = new JSONArray();
                int tot_length = table_list_array.length();
                for(int y = 0; y<tot_length; y++) {
                    String table_name_driver = mymodel_json.StrIsInArrayIndex(table_list_array, y);
                    Log.v(TAG, "Ajoute table name fichier : " + table_name_driver);
                    // A table named exactly "CHASSIS" is never queued in this mode.
                    if(!table_name_driver.equals("CHASSIS")) {
                        JSONObject obj_send = mymodel_json.get_tbl_json_full(mContextR, "driver_data", "id", table_name_driver, "", "");
                        mymodel_json.PutObjInArray(driver_data, obj_send);
                    }
                }

            }



            if (driver_data != null) {
                final int count_separated_table = driver_data.length();
                for (int t = 0; t < count_separated_table; t++) {
                    Log.v(TAG, "process " + t + " : " + count_separated_table);
                    // Each driver entry holds "data" and "tpl"; the task stored is the "data"
                    // object, and its "db" and "title_fr" fields are read later.
                    final JSONObject data_get_table = mymodel_json.ObjIsInArrayIndex(driver_data, t);
                    final JSONObject table_data = mymodel_json.ObjIsInObj(data_get_table, "data");
                    final JSONObject table_tpl = mymodel_json.ObjIsInObj(data_get_table, "tpl");

                    final String table_name = mymodel_json.StrIsInObj(table_data, "db");
                    Log.v(TAG, "TEST TABLE FILE : " + table_name);
                    String thumb_value = mymodel_json.StrIsInObj(table_tpl, "list_thumb");
                    Log.v(TAG, "thumb_value : " + thumb_value);
                    // Only an exact "true" string qualifies; a missing or other value leaves the
                    // table out.
                    if (thumb_value.equals("true")) {
                        Log.d(TAG, "x1 - AJOUTE table : " + table_name + " (car elle est accompagnée d'une table fichier");
                        driver_file.put(table_data);
                    }
                }
                // The count is taken from the list itself, so any entries left over from before
                // this call are counted too.
                count_download_task = driver_file.length();
            } else {
                Log.e(TAG, "driver_data est null");
            }

            if (count_download_task > 0) {
                // This loop only logs the queued table names.
                for(int i = 0;i<count_download_task;i++) {
                    try {
                        final JSONObject fgg = driver_file.getJSONObject(i);
                        final String str_table_name = mymodel_json.StrIsInObj(fgg, "db");
                        Log.d(TAG,i+" - "+str_table_name+" : "+count_download_task);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                ShowLogFile(mContextR, "Préparation de la file OK "+count_download_task, "info");
                // "dl_started" and "dl_finished", written in askBeforeDownload, bracket the run in
                // preferences.
                mymodel_pref.put_my_value_string_preference(mContextR,"dl_started",mymodel_date.gen_date());
                askBeforeDownload(mContextR);
            } else {
                // With no tasks, the queue is not started and no "finish" step is reached.
                ShowLogFile(mContextR, "Problème lors de la synchronisation des fichiers, veuillez contacter l'assistance technique", "info");
            }

    }
    /**
     * Handles one task, or ends the run when the task cursor equals the task count. For the
     * current table it lists local rows of its "_file" table, keeps only the ids whose files are
     * present and valid, and posts them to the server. The server's reply lists the files to
     * fetch: if there are any, QueueDownloadFile takes over; if not, the cursor advances and this
     * method calls itself. On a null reply it retries the same task with a longer timeout until
     * try_again reaches the limit.
     */
    private static void askBeforeDownload(final Context mContextR) {

        // Equality is the only end test. For example, with 3 tasks, the third task's completion
        // raises the cursor to 3 and the next call lands here.
        if (count_download_task == index_download_task) {

            Log.d(TAG, "Fin des tâches " + index_download_task + " / " + count_download_task);
            ShowLogFile(mContextR, "Fin des tâches " + index_download_task + " / " + count_download_task, "finish");
            mymodel_pref.put_my_value_string_preference(mContextR,"dl_finished",mymodel_date.gen_date());

        } else { // continu tache
            Log.d(TAG, "Continue tâches " + index_download_task + " / " + count_download_task);
            // The title is read before the null checks below and is used only in messages.
            final String table_name_human = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task), "title_fr");
            final JSONObject json_task = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task);
            table_name_data = mymodel_json.StrIsInObj(json_task, "db");

            table_name_file = table_name_data + "_file";
            Log.d(TAG, "PASSE A table_name_file : "+table_name_file);

            // This message goes out before the task is validated, so it appears even for a task
            // that is then dropped.
            ShowLogFile(mContextR, "PASSE A table_name_file : "+table_name_file, "PASSE A table_name_file : "+table_name_file);

            // Returning here or at the next check ends the whole chain, because nothing else calls
            // askBeforeDownload or advances the cursor.
            if(json_task == null) {
                return;
            }

            if(table_name_data.equals("")) {
                Log.e(TAG, "Erreur impossible de trouver le nom de la table dans la tâche : "+json_task);
                return;
            }

            JSONArray ListFile = new JSONArray();

            // la table fichier a-t-elle un champ _id_session ?
            JSONObject data_cfg_tmp = mymodel_json.get_tbl_json(mContextR, table_name_file+"_form", "name", "_id_session","", "");
            // The rows are filtered by session only when a session is selected and the file
            // table's form defines an "_id_session" field; otherwise every row of the file table
            // is taken.
            if(current_id_session.equals("")) {
                Log.d(TAG, "current_id_session est vide preparation requete sqlite");
                ListFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "", "", "", "", "");
            } else {
                if(data_cfg_tmp!=null) {
                    ListFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "_id_session", current_id_session, "", "", "");
                } else {
                    ListFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "", "", "", "", "");
                }
            }
            JSONArray ListFileTmp = new JSONArray();

            int count_ListFile = 0;

            // A null list is only diagnosed here, by reporting whether the SQLite table exists;
            // the request still goes out with an empty "ids" list.
            if(ListFile == null) {
                ShowLogFile(mContextR, "ListFile null de "+table_name_file+" (tâche "+index_download_task+")", "info");
                JSONObject res_ok_tbl = mymodel_tool.check_table_sqlite(mContextR, table_name_file);
                if (mymodel_json.BooleanIsInObj(res_ok_tbl, "table_is_ok")) {
                    ShowLogFile(mContextR, " table " + table_name_file + " existe bien", "info");
                } else {
                    ShowLogFile(mContextR, " table " + table_name_file + " existe pas", "info");
                }
            }

            Log.v(TAG, "début verification");
            if( ListFile!=null) {
                count_ListFile = ListFile.length();
            }
            Log.v(TAG, "count_ListFile table "+table_name_file+" ? => " + count_ListFile);

            ShowLogFile(mContextR, "Début verification fichiers pour fichiers : "+table_name_file, "info");

            // fichiers locaux valides déjà présents, les fichiers corrompus sont supprimés
            ListFileTmp = TestArrayFileExist(mContextR, ListFile);

            Log.v(TAG, "fin verification, créer post");

            // The device-info body is refreshed for every task, so a change between tasks is
            // picked up.
            JsonObject mPost = mymodel_http.CreatePostInfo(mContextR);
            if(mPost!=null) {
                json_info_string = mPost.toString();
            }
            // A non-null list is needed below because its text becomes the "ids" field.
            if(ListFileTmp == null) {
                ListFileTmp = new JSONArray();
            }


            int length_ListFileTmp = 0;
            if (ListFileTmp == null) {
                length_ListFileTmp = 0;
            } else {
                length_ListFileTmp = ListFileTmp.length();
            }

            JsonObject mPostNew = new JsonObject();
            Log.d(TAG,"Envoi de " + length_ListFileTmp + " fichier(s) locaux de fichiers "+table_name_human+" à tester vers serveur (index tache " + index_download_task+")");
            String cleRandom = ""+new RandomString(5);

            //ids correspond aux fichiers déjà présents en local
            mPostNew.addProperty("tbl_name", table_name_file);
            mPostNew.addProperty("data_hardware", json_info_string);
            // "ids" carries the rows of files already valid on the device, so the server can leave
            // them out of its reply.
            mPostNew.addProperty("ids", ListFileTmp.toString());

            // The check runs after the body is built but before sending; an empty device-info
            // string stops the queue with no broadcast.
            if(json_info_string.equals("")) {
                Log.e(TAG, "json_info_string est vide ...");
                return;
            }

            String id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

            String MyUrl;
            // The session parameter is sent only when the file table's form has an "_id_session"
            // field, matching how the local rows were selected.
            if(data_cfg_tmp!=null) {
                mPostNew.addProperty("_id_session", current_id_session);
                MyUrl = MainApp.url_ask_download_file+"&tbl_name="+table_name_file+"&_id_login="+id_login+"&_id_session="+ current_id_session;
            } else {
                MyUrl = MainApp.url_ask_download_file+"&tbl_name="+table_name_file+"&_id_login="+id_login;
            }

            Log.i(TAG,"CALL "+MyUrl+" for table_name_file => " + table_name_file+ " timeout : "+MainApp.http_time_out);
            ShowLogFile(mContextR, " Connexion serveur pour : "+table_name_human, "info");

            Ion.with(mContextR)
                    .load(MyUrl)
                    .noCache()
                    .setTimeout(MainApp.http_time_out)
                    .setJsonObjectBody(mPostNew)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            // A non-null but unparseable reply is handled like an empty one and
                            // moves on to the next task.
                            if (result != null) {
                                final JSONObject json_q = mymodel_string.StrToJsonObject(result);
                                if (json_q != null) {
                                    Log.i(TAG,"x1 RECOIS DONNEES DES FICHIERS A TELECHARGER "+table_name_file+" =>  "+result);
                                    ShowLogFile(mContextR, "Réception des données pour : "+table_name_human, "info");

                                    JSONArray table_data = mymodel_json.ArrayIsInObj(json_q, "data");
                                    // A missing "data" array counts as zero files.
                                    final int count_data = table_data==null?0:mymodel_json.LengthJSonArray(table_data);
                                    if(count_data == 0) {
                                        Log.d(TAG,"AUCUNE DONNEE A TELECHARGER");
                                        ShowLogFile(mContextR, "Aucune donnée à télécharger pour : "+table_name_human, "info");
                                        current_tot_DL_file = 0;
                                    } else {
                                        Log.d(TAG,"DES DONNEES A TELECHARGER => "+count_data);
                                        ShowLogFile(mContextR, count_data+" donnée(s) à télécharger pour : "+table_name_human, "info");
                                        //TTS
                                        final String tts = count_data+" fichier(s) à télécharger pour "+table_name_human;

                                        JSONObject mNotif = new JSONObject();
                                        mymodel_json.PutStrInObj(mNotif, "tts", tts);
                                        mymodel_json.PutStrInObj(mNotif, "sound", "");
                                        mymodel_json.PutStrInObj(mNotif, "vibrate", "");
                                        mymodel_json.PutStrInObj(mNotif, "screen", "on");
                                        mymodel_json.PutStrInObj(mNotif, "msg", tts);

                                        // Cleared per task so files from the previous table are
                                        // never fetched again.
                                        jsarrFile = new JSONArray();
                                        current_tot_DL_file = 0;

                                        if(count_data>0) {


                                            for(int i=0; i< count_data; i++) {
                                                JSONObject table_data_one = mymodel_json.ObjIsInArrayIndex(table_data,i);
                                                String id_file = mymodel_json.StrIsInObj(table_data_one , "id");
                                                String ext = mymodel_json.StrIsInObj(table_data_one , "ext");
                                                String id_session_file = mymodel_json.StrIsInObj(table_data_one, "_id_session");
                                                String table_name_file_recus= mymodel_json.StrIsInObj(table_data_one, "table_name");
                                                // With no "table_name" in an entry, every "_file" is
                                                // removed from the current file table name; for
                                                // example "photo_file" gives "photo". That name is
                                                // the folder the file is written to.
                                                if(table_name_file_recus.equals("")) {
                                                    table_name_file_recus = table_name_file.replace("_file","");
                                                }
                                                String width_file = mymodel_json.StrIsInObj(table_data_one, "width_file");
                                                String height_file = mymodel_json.StrIsInObj(table_data_one, "height_file");
                                                JSONObject new_obj = new JSONObject();
                                                mymodel_json.PutStrInObj(new_obj, "id", id_file);
                                                mymodel_json.PutStrInObj(new_obj, "ext", ext);
                                                mymodel_json.PutStrInObj(new_obj, "_id_session", id_session_file);
                                                mymodel_json.PutStrInObj(new_obj, "table_name", table_name_file_recus);

                                                //graphisme
                                                mymodel_json.PutStrInObj(new_obj, "width_file", width_file);
                                                mymodel_json.PutStrInObj(new_obj, "height_file", height_file);
                                                mymodel_json.PutObjInArray(jsarrFile, new_obj);
                                            }
                                        }  else {
                                            Log.v(TAG, "aucun fichier à télécharger pour : "+table_name_file);
                                        }

                                        // The total is taken from the built list, so it always
                                        // equals the number of entries QueueDownloadFile can
                                        // index.
                                        current_tot_DL_file = jsarrFile.length();
                                        if(current_tot_DL_file>0) {
                                            mymodel_notification.createNotification(mContextR, "Réception de "+current_tot_DL_file+" fichiers de "+table_name_human, "Réception de "+current_tot_DL_file+" fichiers de "+table_name_human, 1);
                                        }

                                    }

                                    Log.d(TAG, "Nombre de fichiers que le serveur a pas et que je dois télécharger => " + current_tot_DL_file);

                                    // The file cursor is reset before the first download of this
                                    // task, so each task starts at its first file.
                                    index_download_file =0;
                                    if(current_tot_DL_file>0) {
                                        ShowLogFile(mContextR, "Fichier à télécharger => "+current_tot_DL_file+ " index_download_file "+index_download_file, "info");
                                        QueueDownloadFile(mContextR);
                                    } else {
                                        // With nothing to fetch, the task counts as done and the
                                        // next one starts at once.
                                        index_download_task++;
                                        Log.d(TAG, "AUCUN FICHIER A DOWNLOADER PASSAGE A LA TACHE SUIVANTE "+index_download_task);
                                        askBeforeDownload(mContextR);
                                    }
                                } else {
                                    index_download_task++;
                                    Log.d(TAG, "AUCUN FICHIER A DOWNLOADER PASSAGE A LA TACHE SUIVANTE "+index_download_task);
                                    askBeforeDownload(mContextR);
                                }
                            }
                            else {
                                String str_msg = "erreur réception des données pour "+table_name_human+"  => " + result;
                                Log.e(TAG, str_msg);

                                Log.v(TAG, "test relance la demande "+try_again+" / "+max_try_again);
                                // For example, a first failure sets try_again to 1, which is below
                                // 3, so the same task is retried with MainApp.http_time_out raised
                                // by 3000 ms; the raised timeout stays in place for every later
                                // request.
                                try_again++;
                                if(try_again<max_try_again) {
                                    Log.v(TAG, "Autorisation OK pour relance de demande "+try_again+" / "+max_try_again);
                                    // relance avec un timeout plus long
                                    MainApp.http_time_out = MainApp.http_time_out+3000;
                                    mymodel_toast.make_toast(mContextR, str_msg);
                                    askBeforeDownload(mContextR);
                                } else {
                                    // On the limit, only a toast is shown; the cursor is not
                                    // advanced, so the run stops here without a "finish"
                                    // broadcast.
                                    String error_msg = "Nbr essai échoué pour "+table_name_file;
                                    mymodel_toast.make_toast(mContextR, error_msg);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Downloads entry index_download_file of jsarrFile to disk, then from its callback either
     * calls itself for the next file or, after the last file, advances the task cursor and calls
     * askBeforeDownload. Every completion counts as done, so a failed or invalid download still
     * moves the cursor on. An early return, on a bad index or a rejected name, stops the chain,
     * because no callback is then registered.
     */
    private static void QueueDownloadFile(final Context mContextR) {

        Log.v(TAG, "QueueDownloadFile START  "+table_name_file+", index_download_file => "+index_download_file);
        final int length_zzz = jsarrFile.length();

        Log.v(TAG, "length_zzz => "+length_zzz);
        Log.v(TAG, "index_download_file : "+index_download_file+" et length_zzz : "+length_zzz);
        // These two task entries, and the title read below, are only used for logging.
        JSONObject current_obj_table = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task);
        Log.v(TAG, "QueueDownloadFile current_obj_table driver_file : "+current_obj_table);


        JSONObject current_obj_table2 = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task+1);
        Log.v(TAG, "QueueDownloadFile current_obj_table driver_file2 : "+current_obj_table2);


        final String table_name_fr = mymodel_json.StrIsInObj(current_obj_table, "title_fr");

        final int real_index_download_file = index_download_file;

        JSONObject ObjectItemToDl = null;
        // An index equal to the length passes this test, but getJSONObject then throws; the catch
        // leaves ObjectItemToDl null and the method ends without downloading.
        if(real_index_download_file>length_zzz) {
            Log.v(TAG,"ObjectItemToDl ERREUR! real_index_download_file "+real_index_download_file);
        } else {
            try {
                ObjectItemToDl = jsarrFile.getJSONObject(real_index_download_file);
            } catch (JSONException e) {
                Log.v(TAG,"ObjectItemToDl  jsarrFile => "+jsarrFile.toString());
                e.printStackTrace();
            }
            Log.v(TAG,"ObjectItemToDl "+ObjectItemToDl);
        }


        if(ObjectItemToDl!=null) {
            Log.v(TAG,"Préparation DOWNLOAD fichier de la table");
            String id_file = "";
            final String ext_file = mymodel_json.StrIsInObj(ObjectItemToDl, "ext");
            String width_file = "";
            String height_file = "";
            // This local shadows the static table_name_file. Here it holds the entry's folder
            // table, such as "photo" rather than "photo_file", and that name is used for the
            // directory, the URL and the final update text.
            String table_name_file = "";
            String id_session_file = "";
            // getString throws on a missing key, so the values read after it keep their empty
            // defaults; "_id_session" is checked with has() because it may be absent.
            try {

                id_file = ObjectItemToDl.getString("id");
                width_file = ObjectItemToDl.getString("width_file");
                height_file = ObjectItemToDl.getString("height_file");
                table_name_file = ObjectItemToDl.getString("table_name");
                if(ObjectItemToDl.has("_id_session")) {
                    id_session_file = ObjectItemToDl.getString("_id_session");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String id_file_final = id_file;

            Log.v(TAG,"id_file : "+id_file);
            Log.v(TAG,"ext_file : "+ext_file);
            Log.v(TAG,"width_file : "+width_file);
            Log.v(TAG,"height_file : "+height_file);
            Log.v(TAG,"id_session_file : "+id_session_file);
            Log.v(TAG,"table_name_file : "+table_name_file);

            if(table_name_file.equals("")) {
                Log.v(TAG, "arrêt table_name_file est vide ! : "+ObjectItemToDl.toString());
                return;
            }

            // Each server-supplied name must be a single path element, not empty, "." or "..", so
            // the final path cannot leave the table or session directory; "a/b.jpg" fails because
            // its getName() is "b.jpg".
            if(!isPlainName(table_name_file) || (!id_session_file.equals("") && !isPlainName(id_session_file)) || !isPlainName(id_file + "." + ext_file)) {
                Log.e(TAG, "arrêt nom de fichier ou de dossier invalide : "+ObjectItemToDl.toString());
                return;
            }

            // Files without a session go in the table's own directory; files with a session go in
            // a per-session subdirectory created by mkdirspec, and PATHdirspec below resolves the
            // same location.
            if(id_session_file.equals("")) {
                mymodel_file.CreateMyOtherTblDirectory(table_name_file, MainApp.use_storage_in);
            } else {
                Log.v(TAG,"création dossier special id session : "+id_session_file);
                mymodel_file.mkdirspec(mContextR, table_name_file, id_session_file);
            }


            File fileDirectory = Util.PATHdirspec(mContextR, table_name_file, id_session_file, MainApp.use_storage_in);

            if(!id_session_file.equals("")) {
                Log.v(TAG,"fichier "+id_file+" a valeur pour  id session "+id_session_file);
            } else {
                Log.v(TAG,"fichier "+id_file+" a PAS valeur pour id session "+id_session_file);
            }

            String filename = id_file + "." + ext_file;
            final String filename_jpeg_path = fileDirectory.getPath()+File.separator+filename;

            Log.v(TAG,"file_path "+table_name_file+" : "+filename_jpeg_path);

            // The size before the download is only logged in the callback.
            final long size_file_final  = mymodel_file.get_file_size(mContextR, filename_jpeg_path);

            // The default URL fetches the stored file as is, and its file name is rebuilt from the
            // id and extension.
            String myurlFileZ = MainApp.sync_url_data+"/api/sql/file/download_file.php?current_enterprise="+MainApp.id_app+"&db="+table_name_file+"&id_ele="+id_file+"&ext="+ext_file+"&type=mysql&title="+id_file+"."+ext_file+"&db_type=mysql";

            //Traitement particulier sur graphisme : image redimensionnée en png
            if(table_name_file.equals("graphisme_smartphone")) {
                //partie taille :
                Double width_file_int = 0.0;
                // A missing width defaults to 64 units; letters are stripped so "32dp" becomes
                // "32".
                String width_file_clean = "64";
                if(!width_file.equals("")){
                    width_file_clean = width_file.replaceAll("[a-zA-Z]","");
                }
                Log.v(TAG, "width_file_clean : " + width_file_clean);
                try {
                    // If the stripped text still does not parse, for example "1.2.3", the width
                    // stays 0.0 and the request asks for width 0.
                    width_file_int = Double.parseDouble(width_file_clean);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int coef_dp = 3;
                // Sizes are multiplied by 3: "32dp" becomes 96 pixels, and an empty width becomes
                // 64 × 3 = 192.
                Double width_file_int_coef = (double) width_file_int * coef_dp;

                Double height_file_int = 0.0;
                String height_file_clean = "64";
                if(!height_file.equals("")){
                    height_file_clean = height_file.replaceAll("[a-zA-Z]","");
                }

                try {
                    height_file_int = Double.parseDouble(height_file_clean);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.v(TAG,"height_file_int après clena : "+height_file_int);
                Double height_file_int_coef = (double) height_file_int * coef_dp;

                Log.v(TAG,"width_file_int coef : "+width_file_int_coef);
                Log.v(TAG,"height_file_int coef : "+height_file_int_coef);

                int width_file_medium_cleani = 0;
                int height_file_medium_cleani = 0;

                try {
                   // Math.round rounds halves up, so "1.5" × 3 = 4.5 requests 5.
                   width_file_medium_cleani = (int) Math.round(width_file_int_coef);
                   height_file_medium_cleani = (int) Math.round(height_file_int_coef);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String png_ext = "png";
                String type_host = "mysql";
                // For this table the server renders a resized PNG, but the local name still uses
                // the entry's own extension.
                myurlFileZ = MainApp.sync_url_data+"/api/sql/file/image_by_id.php?index=0&width="+width_file_medium_cleani+"&height="+height_file_medium_cleani+"&effect=resize&ext_output="+png_ext+"&db=graphisme_smartphone&db_name=graphisme_smartphone&current_enterprise="+MainApp.id_app+"&id_image="+id_file+"&db_type="+type_host+"&type="+type_host;
                Log.v(TAG, "Conversion en png : "+filename_jpeg_path);
            }

            final String myurlFile = myurlFileZ;

            Log.i(TAG, "Fichier Provenance : "+myurlFile);
            Log.v(TAG, "Fichier Destination : "+filename_jpeg_path);

            Log.d(TAG, index_download_file+"/"+current_tot_DL_file+" "+myurlFile);

            ShowLogFile(mContextR, "Télécharge fichier "+table_name_file+" ("+MainApp.http_time_out_download/1000+" sec.) "+index_download_file+" / "+current_tot_DL_file, "info");

            final String table_name_file_final = table_name_file;
            // The download uses the longer http_time_out_download and writes straight to the final
            // path, replacing any earlier file there.
            Ion.with(mContextR)
                    .load(myurlFile)
                    .setTimeout(MainApp.http_time_out_download)
                    .write(new File(filename_jpeg_path))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            Log.v(TAG, "Téléchargement du fichier terminé ... onCompleted OK ");

                            // The exception is only logged; the file checks and the cursor advance
                            // below run whether or not the download worked.
                            if(e!=null) {
                                Log.v(TAG, "Exception : "+e);
                            }

                            Log.v(TAG,"MyLocalFile en cours "+index_download_file+" / "+current_tot_DL_file);
                            Log.v(TAG,"MyLocalFile size "+size_file_final);

                            boolean is_jpg = false;
                            if(ext_file.equals("jpg")) {
                                is_jpg = true;
                            }
                            boolean is_png = false;
                            if(ext_file.equals("png")) {
                                is_png = true;
                            }
                            // Only "jpg" and "png" entries are checked, and a file that fails the
                            // image test is deleted so it is requested again next run; other
                            // extensions are kept unchecked.
                            if(is_jpg || is_png) {
                                // image invalide : suppression du fichier local
                                if(!mymodel_image.test_is_image(filename_jpeg_path)) {
                                    if(mymodel_file.remove_file(filename_jpeg_path)) {
                                        Log.e(TAG, "fichier correctement supprimé");
                                    }
                                } else {
                                    String cquery = "update "+table_name_file_final+" SET updated_on = "+" WHERE id = "+id_file_final;
                                }
                            }

                            Log.v(TAG,"index_download_file COMPARE "+current_tot_DL_file);
                            // The cursor advances for every completion, including failures, so one
                            // bad file cannot stall the task.
                            index_download_file = index_download_file + 1;
                            Log.v(TAG, "passe à index file suivant " + index_download_file);

                            Log.d(TAG,"Reception ok fichier "+index_download_file+" / "+current_tot_DL_file);

                            // For example, with 4 files, the fourth completion makes the cursor 4,
                            // equal to the total, so this task ends.
                            if(index_download_file==current_tot_DL_file) {
                                Log.d(TAG, "Reception des fichiers terminé pour "+ table_name_data);

                                mymodel_notification.createNotification(mContextR, "Fin synchro entrante fichiers "+mymodel_date.gen_time(), "", 0);

                                // The file cursor is reset here as well as before the next task's
                                // first download, so both orders start from 0.
                                index_download_task += 1;
                                index_download_file = 0;
                                Log.v(TAG,"réinitialise index file suivant "+index_download_file);

                                Log.d(TAG,"On passe à la tâche download suivant soit : "+index_download_task);

                                Log.v(TAG,"On réinitialise file index téléchargement fichier : "+ index_download_file);

                                Log.d(TAG, "on passe à la tache suivante ================>");
                                askBeforeDownload(mContextR);

                            } else {
                                Log.v(TAG, "On passe au fichier suivant NEW index_download_file : "+ index_download_file);

                                QueueDownloadFile(mContextR);
                            }

                        }
                    });

        }
    }

    /**
     * Downloads one file described by a form record and shows it in the given ImageView once the
     * download completes. It uses the same name checks, directory layout and PNG resize URL as
     * QueueDownloadFile, but none of the queue's cursors.
     */
    public static void downloadOneFile(final Context mContextR, JSONObject jsonDataForm, String table_name_file, final ImageView MyImgView) {
        Log.d(TAG, "start download one file "+table_name_file);
        // The suffixed name is used only for logging and the empty check; the directory and URL
        // use table_name_file as passed in.
        String real_table_name_file = table_name_file+"_file";

            String id_file = mymodel_json.StrIsInObj(jsonDataForm, "id");
            String ext_file =mymodel_json.StrIsInObj(jsonDataForm, "ext");
            String id_session_file =mymodel_json.StrIsInObj(jsonDataForm, "_id_session");

            String width_file =mymodel_json.StrIsInObj(jsonDataForm, "width_file");
            String height_file =mymodel_json.StrIsInObj(jsonDataForm, "height_file");


            Log.v(TAG,"id_file : "+id_file + " ext_file "+ext_file);

            Log.v(TAG,"table_name_file : "+real_table_name_file);

            if(real_table_name_file.equals("")) {
                Log.v(TAG, "arret table_name_file est vide ! : "+jsonDataForm.toString());
                return;
            }

            // The same single-path-element rule as in QueueDownloadFile keeps the record's id,
            // extension and session inside the table directory.
            if(!isPlainName(table_name_file) || (!id_session_file.equals("") && !isPlainName(id_session_file)) || !isPlainName(id_file + "." + ext_file)) {
                Log.e(TAG, "arret nom de fichier ou de dossier invalide : "+jsonDataForm.toString());
                return;
            }

            // A session value chooses the per-session subdirectory; without one, the table's own
            // directory is created or reused.
            if(id_session_file.equals("")) {
                mymodel_file.CreateMyOtherTblDirectory(table_name_file, MainApp.use_storage_in);
            } else {
                Log.v(TAG,"creation dossier special id session : "+id_session_file);

                mymodel_file.mkdirspec(mContextR, table_name_file, id_session_file);
            }

            File fileDirectory = Util.PATHdirspec(mContextR, table_name_file, id_session_file, MainApp.use_storage_in);

            if(!id_session_file.equals("")) {
                Log.v(TAG,"fichier "+id_file+" a valeur pour  id session "+id_session_file);
            } else {
                Log.v(TAG,"fichier "+id_file+" a PAS valeur pour id session "+id_session_file);
            }

            String filename = id_file + "." + ext_file;
            final String filename_jpeg_path = fileDirectory.getPath()+File.separator+filename;

            String myurlFileZ = MainApp.sync_url_data+"/api/sql/file/download_file.php?current_enterprise="+MainApp.id_app+"&db="+table_name_file+"&id_ele="+id_file+"&ext="+ext_file+"&type=mysql&title="+id_file+"."+ext_file+"&db_type=mysql";

            Log.v(TAG,"urlimg onoff : "+myurlFileZ);


            // Whether the file exists before the download is only logged; an existing file is
            // always downloaded again and overwritten.
            final File MyLocalFile = new File(filename_jpeg_path);
            if(MyLocalFile.exists()) {
                Log.v(TAG,"MyLocalFile EXISTE : "+filename_jpeg_path);
            } else {
                Log.v(TAG,"MyLocalFile EXISTE PAS : "+filename_jpeg_path);
            }


            //Traitement particulier sur graphisme : image redimensionnée en png
            if(table_name_file.equals("graphisme_smartphone")) {
                //partie taille :
                Double width_file_int = 0.0;
                String width_file_clean = "64";
                if(!width_file.equals("")){
                    width_file_clean = width_file.replaceAll("[a-zA-Z]","");
                }
                Log.v(TAG, "width_file_clean : " + width_file_clean);
                // Here the width and height are converted with mymodel_string.StrToDouble instead
                // of Double.parseDouble; the factor of 3 and the default of 64 match
                // QueueDownloadFile.
                width_file_int = mymodel_string.StrToDouble(width_file_clean);
                int coef_dp = 3;
                Double width_file_int_coef = (double) width_file_int * coef_dp;

                Double height_file_int = 0.0;
                String height_file_clean = "64";
                if(!height_file.equals("")){
                    height_file_clean = height_file.replaceAll("[a-zA-Z]","");
                }

                height_file_int = mymodel_string.StrToDouble(height_file_clean);

                Log.v(TAG,"height_file_int après clena : "+height_file_int);
                Double height_file_int_coef = (double) height_file_int * coef_dp;

                Log.v(TAG,"width_file_int coef : "+width_file_int_coef);
                Log.v(TAG,"height_file_int coef : "+height_file_int_coef);


                int width_file_medium_cleani = 0;
                int height_file_medium_cleani = 0;

                try {
                    width_file_medium_cleani = (int) Math.round(width_file_int_coef);
                    height_file_medium_cleani = (int) Math.round(height_file_int_coef);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String png_ext = "png";
                String type_host = "mysql";
                myurlFileZ = MainApp.sync_url_data+"/api/sql/file/image_by_id.php?index=0&width="+width_file_medium_cleani+"&height="+height_file_medium_cleani+"&effect=resize&ext_output="+png_ext+"&db=graphisme_smartphone&db_name=graphisme_smartphone&current_enterprise="+MainApp.id_app+"&id_image="+id_file+"&db_type="+type_host+"&type="+type_host;
                Log.v(TAG, "Conversion en png : "+filename_jpeg_path);
            }


            final String myurlFile = myurlFileZ;

            Log.v(TAG, "urlimg final : "+myurlFile);



            // This single download uses the general http_time_out, not the longer download timeout
            // used by the queue.
            Ion.with(mContextR)
                    .load(myurlFile)
                    .setTimeout(MainApp.http_time_out)
                    .write(new File(filename_jpeg_path))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            Log.v(TAG, "onCompleted OK ");


                            if(e!=null) {
                                Log.v(TAG, "Exception : "+e.toString());
                            }


                            Log.v(TAG,"MyLocalFile "+ MyLocalFile+" téléchargée, effectue tests sur "+filename_jpeg_path+"...");
                            long length_local = MyLocalFile.length();

                            Log.v(TAG,"MyLocalFile size "+length_local);

                                // image invalide : suppression du fichier local
                                if(!mymodel_image.test_is_image(filename_jpeg_path)) {
                                    // Unlike the queue, every extension goes through the image
                                    // test here, so a non-image file is deleted after the
                                    // download.
                                    if(mymodel_file.remove_file(filename_jpeg_path)) {
                                        Log.v(TAG, "fichier correctement supprimé");
                                    }
                                }

                                Log.v(TAG,"index_download_file COMPARE "+current_tot_DL_file);

                        try {
                            // Glide is told to skip its disk cache, so a file just rewritten at
                            // the same path is read again. Load errors are caught so the view
                            // update cannot throw out of the callback.
                            MyImgView.setVisibility(View.VISIBLE);
                            final File imgFile = new File(filename_jpeg_path);
                            Glide.with(mContextR)
                                    .load(imgFile)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .dontAnimate()
                                    .placeholder(null)
                                    .into(MyImgView);

                        } catch (Exception e_zzz) {
                            e_zzz.printStackTrace();
                        }

                            }
                        });
    }

    /**
     * Logs a message and broadcasts it through mymodel_broadcast together with the current task
     * progress. The "task" label tells receivers the kind of message, for example "finish" at the
     * end of a run. As a side effect, it writes "sync_in_started" as "false" whenever the two task
     * counters are equal.
     */
    private static void ShowLogFile(final Context mContextR, String zzz, String task) {
        Log.v(TAG,zzz);
        // Replacing the array on each call means "log_data" holds only this message followed by a
        // newline.
        log_download_file = new JSONArray();
        log_download_file.put(zzz);

        String real_logzzz = "";
        for(int s=log_download_file.length()-1;s>=0;s--) {
            try {
                real_logzzz = real_logzzz+log_download_file.getString(s)+"\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // This also fires when both counters are 0, for example at the start of startDownload, not
        // only at the end of a run.
        if (count_download_task == index_download_task) {
            Log.v(TAG, "toutes les taches de téléchargement sont finies");
            mymodel_pref.put_my_value_string_preference(mContextR,"sync_in_started","false");
        }

        // For example, task 1 of 3 on "photo_file" reads "DL. 1/3 photo_file".
        String current_info = "DL. "+ index_download_task + "/" + count_download_task +" "+table_name_file;

        Log.v(TAG, "BROAD SEND index_task_data "+MainApp.broadcast_name_sync+" => "+index_download_task+" / "+count_download_task);
        Intent zz = new Intent(MainApp.broadcast_name_sync);
        JSONObject return_json = new JSONObject();
        mymodel_json.PutStrInObj(return_json, "broadcast_name", MainApp.broadcast_name_sync);
        mymodel_json.PutStrInObj(return_json, "log_data", real_logzzz);
        mymodel_json.PutStrInObj(return_json, "current_info", current_info);
        mymodel_json.PutStrInObj(return_json, "index_task_data", index_download_task+"");
        mymodel_json.PutStrInObj(return_json, "tot_task_data", count_download_task+"");
        mymodel_json.PutStrInObj(return_json, "task", task);
        zz.putExtra("button_object_str", return_json.toString());
        // The JSON object, not the Intent built above, is what is passed on for sending.
        mymodel_broadcast.send_broadcast_obj(mContextR, return_json);
    }
    /**
     * Returns true only for a non-empty name that is not "." or ".." and has no directory part,
     * because File.getName() returns the last path element and equals the input only when the
     * input has no separator.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.equals("") && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Builds the "ids" list for askBeforeDownload from the local file-table rows. A row is kept
     * only if its file exists in the data table's directory, or session subdirectory, and passes
     * the image test. An existing file that fails the test is deleted and left out, so the server
     * offers it again. A null input gives an empty array.
     */
    private static JSONArray TestArrayFileExist(final Context mContextR, final JSONArray ListFile) {
        JSONArray array_final = new JSONArray();
        if(ListFile != null) {

            int count = ListFile.length();

            for(int m= 0; m<count; m++) {
                try {

                    JSONObject one_file= ListFile.getJSONObject(m);

                    String id_file = one_file.getString("id");

                    //recupere ext ou jpg par defaut
                    String ext_file = "jpg";
                    // Rows without "ext" are looked up as ".jpg" files.
                    if(one_file.has("ext")) {

                        ext_file = one_file.getString("ext");
                    } else {
                        Log.e(TAG,"attention element a pas champ ext => " +one_file);
                    }

                    String id_session_file = "";
                    if(one_file.has("_id_session")) {
                        id_session_file = one_file.getString("_id_session");
                    }

                    String filename = id_file + "." + ext_file;

                    // Rows whose names would escape the directory are skipped, and not deleted.
                    if(!isPlainName(filename) || (!id_session_file.equals("") && !isPlainName(id_session_file))) {
                        Log.e(TAG,"nom de fichier ou de dossier invalide => " +one_file);
                        continue;
                    }

                    // The directory comes from the static table_name_data, which askBeforeDownload
                    // sets for the current task before calling this method.
                    File fileObj = mymodel_file.mkdirspec(mContextR, table_name_data, id_session_file);
                    String filename_jpeg_path = fileObj.getPath()+File.separator+filename;

                    File tmp_img_try = new File(filename_jpeg_path);
                    // Rows whose file is missing are left out, so the server includes them in its
                    // list of files to fetch.
                    if(tmp_img_try.exists()) {
                        // image invalide : suppression, sinon le fichier est gardé dans la liste
                        if (!mymodel_image.test_is_image(filename_jpeg_path)) {
                            if (mymodel_file.remove_file(filename_jpeg_path)) {
                                Log.v(TAG, "fichier correctement supprimé");
                            }
                        } else {
                            array_final.put(one_file);
                        }
                    }

                } catch (Exception e) {
                    // A row without "id" makes getString throw and is skipped; the other rows are
                    // still processed.
                    e.printStackTrace();
                }
            }
        }
        // The returned rows are the original JSONObjects taken from the input list.
        return array_final;
    }
}
