/*
 * Uploads locally stored attachment rows to the server as multipart requests, one table and one
 * file at a time, and can then ask the server to check each active session.
 * QueueSyncOutFileInitGCM fetches the table driver, keeps the tables whose template has list_thumb
 * set to "true" in driver_file, and starts QueueUploadFile. QueueUploadFile selects the unsent
 * rows of that table's "_file" table, and QueueUploadFileUpload sends them one by one. Each step
 * is started from the previous HTTP callback through go_next_upload_file and go_next_table_file,
 * so all progress lives in static fields that every method shares, and a second run started before
 * the first ends would overwrite them. ShowLogFile broadcasts each progress line, InitSynthEnd and
 * ProcessN run a separate chain over sessions, and QueueUploadFileUploadZip and
 * QueueUploadFileUploadOne each send one given file.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.belvotor.app.MainApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_upload_file {

    /**
     * Log tag for every message here, and the prefix of the entries written through
     * mymodel_pref.create_log.
     */
    public static String TAG = "mm_upload_file";

    /**
     * Position in driver_file of the table being processed; reset to 0 by QueueSyncOutFileInitGCM
     * and advanced only by go_next_table_file.
     */
    private static int index_up_file = 0;

    /**
     * Number of tables queued into driver_file by the last init; the upload chain is started only
     * when it is above zero.
     */
    private static int count_upload_task_data = 0;
    /**
     * Driver-side name of the current table; it names the upload folder, the db_name and table
     * request values and the progress messages.
     */
    private static String table_name_data = "";
    public static JSONArray driver_data = new JSONArray();


    /**
     * Refreshed from driver_file.length() on each QueueUploadFile call; go_next_table_file
     * compares index_up_file with it to decide whether another table follows.
     */
    private static int count_upload_task_file = 0;
    /**
     * Queue of {db, db_type} objects, one per table whose files must be sent; rebuilt empty on
     * each init before being filled.
     */
    private static JSONArray driver_file = new JSONArray();

    /**
     * Table that is actually queried and updated: the driver name with "_file" appended, so
     * "photo" gives "photo_file".
     */
    private static String table_name_file = "";
    /**
     * Unsent rows of table_name_file for the current table, or null when the query gives nothing;
     * cleared at the start of each QueueUploadFile call.
     */
    private static JSONArray data_to_send_file = null;
    /**
     * Length of data_to_send_file; it is also sent to the server as the total and shown as
     * tot_task_data in each broadcast.
     */
    private static int count_file_to_upload = 0;
    /**
     * Position of the row being uploaded, running from 0 to count_file_to_upload - 1; set to 0
     * before the first file of each table.
     */
    private static int index_up_file_upload = 0;

    /**
     * Position in array_session_active that ProcessN checks next; only QueueSyncOutFileInitGCM
     * resets it to 0, InitSynthEnd does not.
     */
    private static int index_session_final = 0;
    /**
     * Number of entries in array_session_active, set by InitSynthEnd; ProcessN stops once
     * index_session_final reaches it.
     */
    private static int count_session_final = 0;
    private static JSONArray array_session_active = new JSONArray();

    /**
     * Last progress text; it is reassigned each time before being passed to ShowLogFile.
     */
    private static String recap_log_file = "";
    /**
     * Session selected in preferences, read at init; when it is non-empty and the file table has a
     * _id_session field, only rows of this session are selected.
     */
    private static String id_session = "";



    /**
     * Entry point of the outbound file sync: it resets the table and session counters, posts to
     * the form URL for the "driver" data table, and in the callback builds driver_file and starts
     * the per-table chain. A null get_json_obj_gcm takes the table list from the downloaded
     * driver; otherwise the list comes from that object's select_table value.
     */
    public static void QueueSyncOutFileInitGCM(final Context mContextR, final JSONObject get_json_obj_gcm) {
        Log.v(TAG, "QueueSyncOutFileInitGCM");
        // Resetting here is the only place the session index returns to 0, so a later InitSynthEnd
        // starts from the first session only after this call.
        index_session_final = 0;
        index_up_file = 0;
        count_upload_task_data = 0;
        id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        Log.v(TAG, "Download DATA URL driver_data.json");
        String _id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        // The query marks this as an outbound request for the driver data table of the logged-in
        // user; the same table name and type are repeated in the JSON body below.
        String url = MainApp.url_get_form + "&tbl_name=driver&tbl_type=data&_id_login=" + _id_login + "&sync_type=out";
        Log.v(TAG, "get_driver_data DATA URL : " + url);
        JsonObject json = mymodel_http.CreatePostInfo(mContextR);
        json.addProperty("tbl_name", "driver");
        json.addProperty("tbl_type", "data");
        Ion.with(mContextR)
                .load(url)
                .noCache()
                .setJsonObjectBody(json)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.v(TAG, "RESULT contact_server =>  " + result);
                        // Stays empty unless one of the two branches below fills it, so a failed
                        // lookup ends up as null or empty rather than a stale list.
                        JSONArray table_list = new JSONArray();
                        // A null result means no response body; the message is broadcast to the
                        // screen, and the else branch further down also logs an error.
                        if (result == null) {
                            Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help);
                            String mess_log = "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help;
                            ShowLogFile(mContextR, mess_log);
                        }
                        if (result != null) {
                            Log.v(TAG, "Chemin de destination DATA : driver_data.json");
                            // The raw response is saved as driver_data.json; get_tbl_json later
                            // reads table definitions back by the name "driver_data", so this
                            // write must happen before the loop below.
                            mymodel_file.writeToFile(mContextR, result, "driver_data.json");

                            if (get_json_obj_gcm == null) {
                                // Walks the response as command[0].data.table_list; any missing
                                // level leaves table_list as whatever ArrayIsInObj returns for a
                                // missing key.
                                JSONArray tbl_json_array = mymodel_json.StringToArray(result);
                                JSONArray command_array = mymodel_json.ArrayIsInArray(tbl_json_array, "command");
                                JSONObject obj = mymodel_json.ObjIsInArrayIndex(command_array, 0);
                                obj = mymodel_json.ObjIsInObj(obj, "data");
                                table_list = mymodel_json.ArrayIsInObj(obj, "table_list");
                            }

                            if (get_json_obj_gcm != null) {
                                Log.v(TAG, "START METHODE 2");
                                // select_table holds a comma-separated list of table names, turned
                                // into a JSON array; for example "photo,sign" gives two entries.
                                String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
                                Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);
                                table_list = mymodel_json.StringCommaToArray(mContextR, list_tbl_comma);
                                Log.v(TAG, "table_list : " + table_list);
                            }

                            if (table_list != null) {
                                // The chosen list is kept in preferences under "table_list" so
                                // other code can read which tables this run covered.
                                mymodel_pref.put_my_value_string_preference(mContextR, "table_list", table_list.toString());
                                int count_separated_table = 0;
                                String table_name = "";
                                count_separated_table = table_list.length();
                                Log.v(TAG, "count_separated_table : " + count_separated_table);
                                // Rebuilt here, so a table queued by an earlier run is not sent
                                // again unless it is listed again.
                                driver_file = new JSONArray();
                                if (count_separated_table > 0) {
                                    for (int i = 0; i < count_separated_table; i++) {
                                        table_name = mymodel_json.StrIsInArrayIndex(table_list, i);
                                        Log.v(TAG, "table_name : " + table_name);
                                        // Looks up the table definition in the saved driver_data
                                        // by its db name; tables with no definition are skipped
                                        // silently.
                                        JSONObject data_get_table = mymodel_json.get_tbl_json(mContextR, "driver_data", "db", table_name, "", "");
                                        Log.v(TAG, "data_get_table : " + data_get_table);
                                        if (data_get_table != null) {
                                            JSONObject JSONTPL = mymodel_json.ObjIsInObj(data_get_table, "tpl");
                                            Log.v(TAG, "JSONTPL : " + JSONTPL);
                                            String list_thumb = mymodel_json.StrIsInObj(JSONTPL, "list_thumb");
                                            Log.v(TAG, "list_thumb : " + list_thumb);
                                            // Only tables whose template sets list_thumb to the
                                            // string "true" have attached files; every other table
                                            // is left out of the queue.
                                            if (list_thumb.equals("true")) {
                                                Log.v(TAG, "Ajout à la file commande supplementaire pour la table " + table_name + " fichier attenante");
                                                String db_type = mymodel_json.StrIsInObj(data_get_table, "db_type");
                                                Log.v(TAG, "db_type : " + db_type);
                                                JSONObject db_table_obj = new JSONObject();
                                                mymodel_json.PutStrInObj(db_table_obj, "db", table_name);
                                                mymodel_json.PutStrInObj(db_table_obj, "db_type", db_type);
                                                // Each queued entry carries the table name under
                                                // "db", which is what QueueUploadFile reads back,
                                                // plus its db_type.
                                                mymodel_json.PutObjInArray(driver_file, db_table_obj);
                                                // Counts the tables queued in this run; it was reset
                                                // at the start, so it matches driver_file.length().
                                                count_upload_task_data++;
                                            }
                                        }
                                    }
                                }
                                Log.v(TAG, "driver_data : " + driver_file);
                                Log.v(TAG, "count_upload_task_data : " + count_upload_task_data);
                                // With no queued table the chain is never started, so the final
                                // "finish" broadcast from go_next_table_file is not sent either.
                                if (count_upload_task_data > 0) {
                                    QueueUploadFile(mContextR, index_up_file); // start commandes
                                }
                            } else {
                                Toast.makeText(mContextR, "Erreur téléchargement driver_data.json", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
                        }
                    }
                });
    }

    /**
     * Prepares the table at the given driver_file index: it derives the "_file" table name,
     * selects its unsent rows, and either starts uploading them from index 0 or moves on to the
     * next table. It runs both from the init callback and from go_next_table_file, so with many
     * empty tables the calls nest inside each other.
     */
    public static void QueueUploadFile(final Context mContextR, int _index_up_file) {
        Log.i(TAG, "QueueUploadFile START index_up_file " + _index_up_file);

        // Both are cleared first so a table with no rows never reuses the previous table's list or
        // count.
        data_to_send_file = null;
        count_file_to_upload = 0;

        if (driver_file != null) {
            count_upload_task_file = driver_file.length();

            Log.v(TAG, " count_upload_task_file : " + count_upload_task_file);
            Log.v(TAG, " index_up_file : " + _index_up_file);

            // The index is expected to be inside driver_file; an entry with no "db" name stops the
            // whole chain at the return below without moving to the next table.
            JSONObject driver_file_obj = mymodel_json.ObjIsInArrayIndex(driver_file, _index_up_file);
            Log.v(TAG, " driver_file obj : " + driver_file_obj);
            table_name_data = mymodel_json.StrIsInObj(driver_file_obj, "db");
            if (!table_name_data.equals("")) {
                table_name_file = table_name_data + "_file";
            } else {
                Log.e(TAG, "nom de table est vide dans : " + driver_file_obj);
                return;
            }



            // Looks in "<table>_file_form.json" for a field whose name is _id_session; the
            // returned object tells whether the rows can be filtered by session.
            JSONObject json_tbl_form_obj =  mymodel_json.get_tbl_json_form(mContextR, table_name_file  + "_form.json", "name", "_id_session", "", "") ;

            Log.d(TAG, "SessionForm "+table_name_file+"_form.json : " + json_tbl_form_obj);

            // A missing form is treated like a form without that field, so the general query below
            // is used.
            if (json_tbl_form_obj == null) {
                json_tbl_form_obj = new JSONObject();
            }




            // A found field carries an "id" key; only then is the session filter applied to the
            // rows.
            if (json_tbl_form_obj.has("id")) {
                if (!id_session.equals("")) {
                    Log.d(TAG, "table avec champ _id_session valeur de id_session est différente de vide : " + id_session);
                    // Filters on sended = 0 and on the current session, given as pipe-joined
                    // column names with matching pipe-joined values; no sort order is passed here.
                    data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "sended|_id_session", "0|" + id_session, "", "", "");
                } else {
                    Log.d(TAG, "table avec champ _id_session, pas id session en cours (general)");
                    // No session is selected, so every unsent row is taken, newest created_on
                    // first.
                    data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "sended", "0", "created_on", "desc", "");
                }

            } else {
                Log.d(TAG, "table sans champ id_session ...");
                data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file, "sended", "0", "created_on", "desc", "");
            }

            if (data_to_send_file == null) {
                Log.d(TAG, "data_to_send_file est vide ! ");
                Log.e(TAG, "aucun fichier à envoyer pour " + table_name_file + " dans id session " + id_session);
            } else {
                // The count is written to the persistent log so that each table's pending total
                // appears in the log sent later.
                count_file_to_upload = data_to_send_file.length();
                String log = TAG + " : OK " + count_file_to_upload + " fichier(s) à envoyer pour " + table_name_file + " dans id session " + id_session;
                mymodel_pref.create_log(log);
            }

            if (count_file_to_upload > 0) {
                Log.i(TAG, "Envoi " + count_file_to_upload + " données de " + table_name_file + " X vers " + MainApp.url_sync_put);

                // A notification with id 3 tells the user which table is being sent.
                mymodel_notification.createNotification(mContextR, "Synch. sortante en cours " + mymodel_date.gen_date(), "Synch. de " + table_name_data, 3);
                // Per-file position restarts at 0 for each table before the first upload.
                index_up_file_upload = 0;
                QueueUploadFileUpload(mContextR);
            } else {
                Log.d(TAG, "Pas de fichiers à envoyer pour " + table_name_file + " donc passe a table suivante ... ");
                // Nothing to send, so control passes straight to the next table.
                go_next_table_file(mContextR);
            }

        } else {
            Log.e(TAG, " driver_data est NULL");
        }
    }

    /**
     * Moves the table index forward and either prepares that table or, when every queued table is
     * done, broadcasts step "finish" with function refresh_view_upload. For two tables: after
     * table 0 the index becomes 1, 1 < 2 calls QueueUploadFile(1); after table 1 it becomes 2 and
     * the finish broadcast goes out.
     */
    private static void go_next_table_file(final Context mContextR) {
        index_up_file++;
        if (index_up_file < count_upload_task_file) {
            Log.i(TAG, "passage fichier suivant table suivante sur index_up_file : " + index_up_file);
            QueueUploadFile(mContextR, index_up_file);
        } else {
            // Bumped before the message, so the count in this log line is one more than the number
            // of tables.
            count_upload_task_file++;
            Log.i(TAG, "Envoi des fichiers des " + count_upload_task_file + " tables fichiers terminé ");
            // This broadcast is the only end-of-run signal of the file chain; the receiver is
            // picked by broadcast_name "generic_act".
            JSONObject broadcast_obj = new JSONObject();
            mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");
            mymodel_json.PutStrInObj(broadcast_obj, "function_name", "refresh_view_upload");
            mymodel_json.PutStrInObj(broadcast_obj, "step", "finish");
            mymodel_broadcast.send_broadcast_obj(mContextR, broadcast_obj);
        }
    }

    /**
     * Sends the row at index_up_file_upload of data_to_send_file: it repairs or drops rows that
     * lack an owner, finds the local file, and posts it as a multipart request. Each path that can
     * go on ends in go_next_upload_file, either right away or from the HTTP callback, so only one
     * file is in flight at a time.
     */
    private static void QueueUploadFileUpload(final Context mContextR) {
        Log.i(TAG, "QueueUploadFileUpload start " + table_name_file + " " + index_up_file_upload);
        JSONObject DataFile = mymodel_json.ObjIsInArrayIndex(data_to_send_file, index_up_file_upload);
        if (DataFile != null) {
            final String file_id = mymodel_json.StrIsInObj(DataFile, "id");
            final String created_on_file = mymodel_json.StrIsInObj(DataFile, "created_on");
            final String updated_on_file = mymodel_json.StrIsInObj(DataFile, "updated_on");
            final String deleted_on_file = mymodel_json.StrIsInObj(DataFile, "deleted_on");
            // This local shadows the static id_session, so the folder and the request below use
            // the row's own session rather than the selected one.
            final String id_session = mymodel_json.StrIsInObj(DataFile, "_id_session");
            final String ext_file = mymodel_json.StrIsInObj(DataFile, "ext");
            final String article_id = mymodel_json.StrIsInObj(DataFile, "article_id");

            String id_login = "";
            // The row's _id_login is the default owner, and a register_id present in the row
            // replaces it.
            if (DataFile.has("_id_login")) {
                id_login = mymodel_json.StrIsInObj(DataFile, "_id_login");
            }

            if (DataFile.has("register_id")) {
                id_login = mymodel_json.StrIsInObj(DataFile, "register_id");
                Log.d(TAG, "register_id dans DataFile : " + id_login);
            } else {
                Log.d(TAG, "register_id pas dans DataFile : " + id_login);
            }

            // The text starts with the row index, so the screen shows e.g. "0 Upload photo id_file
            // : 42".
            recap_log_file = index_up_file_upload + " Upload " + table_name_data + " id_file : " + file_id;
            ShowLogFile(mContextR, recap_log_file);

            Log.d(TAG, "index_up_file_upload x2 : " + index_up_file_upload);
            Log.i(TAG, "DataFile : " + DataFile);
            Log.i(TAG, "UPLOAD id_file : " + file_id);

            Log.d(TAG, "ext_file : " + ext_file);
            Log.d(TAG, "id_session : " + id_session);
            Log.d(TAG, "article_id : " + article_id);
            Log.d(TAG, "id_login : " + id_login);
            // A row with no article_id belongs to no element; it is deleted from the file table
            // and the chain moves on, so it is never retried.
            if (article_id.equals("")) {
                Log.e(TAG, "erreur ce fichier appartient à rien !? x1");

                // Table name is quoted as an identifier and the id as a string literal, so names
                // or ids holding quotes cannot change the statement.
                String del_req = "delete from " + sql_identifier(table_name_file) + " WHERE id = " + DatabaseUtils.sqlEscapeString(file_id) + " ";
                mymodel_sqlite.sqlite_exec_raw(mContextR, del_req);
                go_next_upload_file(mContextR);
                return;
            }

            // Only tables whose form has an _id_login field need an owner; for those an empty
            // owner is filled from the logged-in user.
            JSONObject json_tpl_file_exist = mymodel_json.get_tbl_json_tpl(mContextR, table_name_file + "_form.json", "name", "_id_login", "", "");
            if (json_tpl_file_exist != null) {
                Log.v(TAG, "champ login existe pour cette table");
                if (id_login.equals("")) {
                    Log.e(TAG, "erreur ce fichier appartient a aucun login !?");
                    String id_login_actual = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
                    Log.e(TAG, "corrige en prenant _id_login en cours");
                    // Writes the current login into the row; the id_login value used for the
                    // request below is still the one read from the row before this update.
                    String sql_repair = "UPDATE " + sql_identifier(table_name_file) + " SET _id_login =  " + DatabaseUtils.sqlEscapeString(id_login_actual) + "  WHERE id =  " + DatabaseUtils.sqlEscapeString(file_id);
                    JSONObject my_request = mymodel_sqlite.sqlite_exec_raw(mContextR, sql_repair);
                    // A failed update skips this file but keeps the chain going.
                    if (!mymodel_json.BooleanIsInObj(my_request, "error")) {
                        Log.v(TAG, " update ok donc continue");
                    } else {
                        Log.e(TAG, "erreur sur update");
                        go_next_upload_file(mContextR);
                        return;
                    }

                }
            } else {
                Log.v(TAG, "champ login existe pas pour cette table");
            }

            // Files are stored per table and per session; the name is "<id>.<ext>", so id "42"
            // with ext "jpg" gives "42.jpg" in that folder.
            File folder = mymodel_file.mkdirspec(mContextR, table_name_data, id_session);
            String file_name = file_id + "." + ext_file;
            String file_path = folder.getPath() + File.separator + file_name;
            Log.d(TAG, "file_path  : " + file_path);


            File file_data = new File(file_path);
            // A missing file is skipped and its row stays unsent, so it is tried again on the next
            // run.
            if (file_data.exists()) {
                Log.d(TAG, "file EXISTE x1 : " + file_path);
            } else {
                Log.e(TAG, "file EXISTE PAS : " + file_path);
                go_next_upload_file(mContextR);
                return;
            }

            long filesize = mymodel_file.filesize(file_data);
            Log.d(TAG, "filesize : " + filesize);
            String filesize_human = mymodel_file.FileSizeHuman(filesize);
            Log.d(TAG, "filesize_human : " + filesize_human);
            // Kept final for the callback, where it is logged next to the size the server reports.
            final long original_filesize = filesize;
            // Index and total go in the query string as well as in the body, so the server sees
            // e.g. index=0&tot=3 for the first of three files.
            String mUrl = MainApp.url_upload_file + "&table=" + table_name_data + "&index=" + index_up_file_upload + "&tot=" + count_file_to_upload + "&id_file=" + file_id;
            Log.d(TAG, "URL UPLOAD : " + mUrl);
            Log.d(TAG, "json_file : " + DataFile);
            Log.d(TAG, "id_file : " + file_id);
            Log.d(TAG, "ext_file : " + ext_file);
            Log.d(TAG, "created_on_file : " + created_on_file);
            Log.d(TAG, "updated_on_file : " + updated_on_file);
            Log.d(TAG, "deleted_on_file : " + deleted_on_file);
            Log.d(TAG, "index_file_upload : " + index_up_file_upload);
            Log.d(TAG, "tot_file_upload : " + count_file_to_upload);
            Log.d(TAG, "id_user : " + id_login);
            Log.d(TAG, "_id_login : " + id_login);
            Log.d(TAG, "id_ele : " + article_id);
            Log.d(TAG, "db_name : " + table_name_data);
            Log.d(TAG, "db_mode : mysql");
            Log.d(TAG, "current_enterprise : " + MainApp.id_app);

            // The device's Wi-Fi address is sent as url_client with the request.
            String mURL2 = mymodel_http.get_my_wifi_ip(mContextR);

            final String finalId_login_local = id_login;
            // The whole row goes as json_file and the file as part "image", always typed
            // image/jpeg whatever ext_file holds.
            Ion.with(mContextR)
                    .load(mUrl)
                    .setMultipartParameter("json_file", DataFile.toString())
                    .setMultipartParameter("id_file", file_id)
                    .setMultipartParameter("ext_file", ext_file)
                    .setMultipartParameter("created_on_file", created_on_file)
                    .setMultipartParameter("updated_on_file", updated_on_file)
                    .setMultipartParameter("deleted_on_file", deleted_on_file)
                    .setMultipartParameter("index_file_upload", "" + index_up_file_upload)
                    .setMultipartParameter("tot_file_upload", "" + count_file_to_upload)
                    .setMultipartParameter("id_user", finalId_login_local)
                    .setMultipartParameter("_id_login", finalId_login_local)
                    .setMultipartParameter("id_ele", article_id)
                    .setMultipartParameter("cat_file", "0")
                    .setMultipartParameter("db_name", table_name_data)
                    .setMultipartParameter("db_mode", "mysql")
                    .setMultipartParameter("current_enterprise", MainApp.id_app)
                    .setMultipartParameter("source_type", "android")
                    .setMultipartParameter("url_client", mURL2)
                    .setMultipartParameter("id_session", id_session)
                    .setMultipartFile("image", "image/jpeg", file_data)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, final JsonObject result_remote) {
                            Log.d(TAG, "onCompleted OK ");
                            // Starts empty and gets only sended = "1", so update_sqlite changes
                            // that one column.
                            JSONObject JSON_response_DataFile = new JSONObject();

                            if (result_remote != null) {
                                Log.i(TAG, "onCompleted UPLOAD OK => " + result_remote.toString());
                                String buff_obj_obj = "" + result_remote;
                                // The Gson response is turned into an org.json object by going
                                // through its string form, so the mymodel_json helpers can read
                                // it.
                                JSONObject json_response = mymodel_json.StrToObject(buff_obj_obj);
                                Log.i(TAG, "resultObj => " + json_response);

                                JsonObject array_error = new JsonObject();
                                try {
                                    // array_error is read only for logging; a missing or
                                    // non-object value leaves it empty and does not change the
                                    // outcome.
                                    if (result_remote.has("array_error")) {
                                        try {
                                            array_error = result_remote.get("array_error").getAsJsonObject();
                                            Log.i(TAG, "array_error ? => " + array_error.toString());

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }



                                // The server echoes the id of the file it stored; an empty or
                                // missing value counts as a failed upload.
                                String result_id_file = mymodel_json.StrIsInObj(json_response, "id_file");

                                long filesize_f = mymodel_json.LongIsInObj(json_response, "filesize");
                                String md5_file_uploaded = mymodel_json.StrIsInObj(json_response, "md5_file");
                                File result_md5_f = file_data;
                                // Size and MD5 on both sides are only logged for comparison; no
                                // branch below depends on them.
                                String md5_local = mymodel_md5.calculateMD5(result_md5_f);

                                Log.d(TAG, "id_file => " + result_id_file);
                                Log.d(TAG, "md5 => " + md5_file_uploaded + " VS " + md5_local);
                                Log.d(TAG, "filesize => " + filesize_f + " VS " + original_filesize);
                                Log.d(TAG, "array_error => " + array_error);

                                array_error.equals("");

                                // On an empty id the chain stops here with no call to
                                // go_next_upload_file, so the rest of this table and the later
                                // tables are not sent.
                                if (result_id_file.equals("")) {
                                    Log.e(TAG, "id fichier est vide ARRET : " + result_id_file);
                                    String recap_log_file = "Upload échoué => " + result_id_file;
                                    ShowLogFile(mContextR, recap_log_file);
                                } else {
                                    String recap_log_file = "Fichier bien envoyé => " + result_id_file;
                                    ShowLogFile(mContextR, recap_log_file);
                                    mymodel_pref.create_log(TAG + " Fichier bien envoyé => " + result_id_file);
                                    try {
                                        JSON_response_DataFile.put("sended", "1");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    // The sent flag is written twice: once through update_sqlite
                                    // keyed on id, then by the raw UPDATE below on the same row.
                                    mymodel_sqlite.update_sqlite(mContextR, table_name_file, JSON_response_DataFile, "id", result_id_file);
                                    // the id comes from the server response, it is escaped as a string literal before building the query
                                    String update_sended = "UPDATE " + sql_identifier(table_name_file) + " SET sended = \"1\" WHERE id = " + DatabaseUtils.sqlEscapeString(result_id_file);

                                    // The exact statement goes into the persistent log, so the
                                    // sent-marking can be traced afterwards.
                                    mymodel_pref.create_log(TAG + " update_sended => " + update_sended);

                                    mymodel_sqlite.sqlite_exec_raw(mContextR, update_sended);
                                    go_next_upload_file(mContextR);
                                }
                            } else {
                                // A null response, for example from a network error, moves on and
                                // leaves the row unsent for a later run.
                                Log.e(TAG, "reponse de upload est NULL :(");
                                go_next_upload_file(mContextR);
                            }
                        }
                    });
        } else {
            // A null row ends the chain without moving on, so no finish broadcast follows.
            Log.e(TAG, "probleme  data file null =>  " + table_name_file + " == index up : " + index_up_file_upload + " ");
        }
    }


    /**
     * Uploads a given file, such as a zip archive, when the network is up, using db_mode as both
     * table and db_name, id_ele "zip" and fresh created and updated dates. It uses the static file
     * index and count only as request values and does not call the next chain step; a null answer
     * is handled by the callback below.
     */
    public static void QueueUploadFileUploadZip(final Context mContextR, final String db_mode, File file_zip, final String id_file, final String id_session, final String ext_file) {

        Log.i(TAG, "QueueUploadFileUploadZip start " + table_name_file + " ");
        if (mymodel_hardware.isNetworkAvailable(mContextR)) {

            long filesize = mymodel_file.filesize(file_zip);
            Log.d(TAG, "filesize : " + filesize);
            String filesize_human = mymodel_file.FileSizeHuman(filesize);
            Log.d(TAG, "filesize_human : " + filesize_human);

            String mUrl = MainApp.url_upload_file + "&table=" + db_mode + "&index=" + index_up_file_upload + "&tot=" + count_file_to_upload + "&id_file=" + id_file;
            Log.e(TAG, "mUrl : " + mUrl);
            // Both dates are generated now rather than read from a row, since the file has no row
            // of its own here.
            String created_on_file = mymodel_date.gen_date();
            String updated_on_file = mymodel_date.gen_date();
            // The owner is the logged-in user, not a value stored with the file.
            String id_login = mymodel_login.get_id_login(mContextR);
            String id_ele = "zip";

            String mURL2 = mymodel_http.get_my_wifi_ip(mContextR);

            Ion.with(mContextR)
                    .load(MainApp.url_upload_file + "&table=" + db_mode + "&index=" + index_up_file_upload + "&tot=" + count_file_to_upload + "&id_file=" + id_file)
                    .setMultipartParameter("json_file", file_zip.toString())
                    .setMultipartParameter("id_file", id_file)
                    .setMultipartParameter("ext_file", ext_file)
                    .setMultipartParameter("created_on_file", created_on_file)
                    .setMultipartParameter("updated_on_file", updated_on_file)
                    .setMultipartParameter("index_file_upload", "" + index_up_file_upload)
                    .setMultipartParameter("tot_file_upload", "" + count_file_to_upload)
                    .setMultipartParameter("id_user", id_login)
                    .setMultipartParameter("_id_login", id_login)
                    .setMultipartParameter("id_ele", id_ele)
                    .setMultipartParameter("cat_file", "0")
                    .setMultipartParameter("db_name", db_mode)
                    .setMultipartParameter("db_mode", "mysql")
                    .setMultipartParameter("current_enterprise", MainApp.id_app)
                    .setMultipartParameter("source_type", "android")
                    .setMultipartParameter("url_client", mURL2)
                    .setMultipartParameter("id_session", id_session)

                    .setMultipartFile("image", "image/jpeg", file_zip)

                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, final JsonObject result_remote) {
                            Log.d(TAG, "onCompleted OK ZIP => " + result_remote);
                            if (result_remote != null) {
                                // A non-null response is not inspected; nothing is marked or
                                // retried.
                                result_remote.toString();
                            } else if (!id_file.startsWith("zip_confirm_log_")) {

                                // When the response is null, a small log file is written and
                                // uploaded through this same method as table "ZIP". A null
                                // response to that log upload itself is not followed by another.
                                String date = mymodel_date.gen_date_num();
                                // The "zip_confirm_log_" prefix is what the check above tests, so
                                // changing one without the other would let a null answer to the
                                // log upload trigger another log upload.
                                String filename = "zip_confirm_log_" + date + ".txt";
                                File path = mymodel_file.GetPicturesFolder();
                                String stringPath = path.getAbsolutePath();
                                String final_uri = path.getAbsolutePath() + "/" + filename + ".txt";

                                String mData = "reception zip ?";

                                // The text is written through writeToFileLog and that returned
                                // file is the one uploaded, under the plain filename as its id.
                                File file_log = mymodel_file.writeToFileLog(mContextR, mData, filename);

                                // no response: send a small log file instead
                                QueueUploadFileUploadZip(mContextR, "ZIP", file_log, filename, "", "txt");
                            }
                        }
                    });
        } else {
            // Without a network nothing is sent and nothing is queued for later.
            Log.i(TAG, "QueueUploadFileUploadZip stop car pas de connexion " + table_name_file + " ");
        }
    }

    /**
     * Sends one row given by the caller for the table db_mode, using the same request fields as
     * the queued upload plus an HTTP timeout, and on success marks that row as sent in
     * "<db_mode>_file". It leaves the chain alone except when article_id is empty.
     */
    public static void QueueUploadFileUploadOne(final Context mContextR, final String db_mode, JSONObject DataFile) {
        String table_from_file = db_mode + "_file";
        Log.i(TAG, "QueueUploadFileUploadOne start " + table_from_file + " ");

        final String file_id = mymodel_json.StrIsInObj(DataFile, "id");
        final String created_on_file = mymodel_json.StrIsInObj(DataFile, "created_on");
        final String updated_on_file = mymodel_json.StrIsInObj(DataFile, "updated_on");
        final String id_session = mymodel_json.StrIsInObj(DataFile, "_id_session");
        final String ext_file = mymodel_json.StrIsInObj(DataFile, "ext");
        final String article_id = mymodel_json.StrIsInObj(DataFile, "article_id");
        // Unlike the queued upload, the owner comes only from _id_login, with no register_id
        // override and no repair.
        final String id_login = mymodel_json.StrIsInObj(DataFile, "_id_login");

        recap_log_file = index_up_file_upload + " Upload " + db_mode + " id_file : " + file_id;
        ShowLogFile(mContextR, recap_log_file);

        Log.d(TAG, "index_up_file_upload : " + index_up_file_upload);
        Log.i(TAG, "DataFile : " + DataFile);
        Log.i(TAG, "UPLOAD id_file : " + file_id);

        Log.d(TAG, "ext_file : " + ext_file);
        Log.d(TAG, "id_session : " + id_session);
        Log.d(TAG, "article_id : " + article_id);
        Log.d(TAG, "id_login : " + id_login);
        if (article_id.equals("")) {
            Log.e(TAG, "erreur ce fichier appartient à rien !? x2");
            // This path calls go_next_upload_file, which moves the shared per-file index and may
            // start the queued upload of the next row.
            go_next_upload_file(mContextR);
            return;
        }


        File folder = mymodel_file.mkdirspec(mContextR, db_mode, id_session);
        String file_name = file_id + "." + ext_file;
        String file_path = folder.getPath() + File.separator + file_name;
        Log.d(TAG, "file_path  : " + file_path);


        // A missing file is only logged here; the code goes on to build and send the request with
        // it.
        File file_data = new File(file_path);
        if (file_data.exists()) {
            Log.d(TAG, "file EXISTE : " + file_path);
        } else {
            Log.e(TAG, "file EXISTE PAS x1 : " + file_path);
        }

        long filesize = mymodel_file.filesize(file_data);
        Log.d(TAG, "filesize : " + filesize);
        String filesize_human = mymodel_file.FileSizeHuman(filesize);
        Log.d(TAG, "filesize_human : " + filesize_human);
        // The static index and count are the values left by the queued chain, so they reflect that
        // chain's state rather than this single file.
        String mUrl = MainApp.url_upload_file + "&table=" + db_mode + "&index=" + index_up_file_upload + "&tot=" + count_file_to_upload + "&id_file=" + file_id;
        Log.e(TAG, "mUrl : " + mUrl);

        String mURL2 = mymodel_http.get_my_wifi_ip(mContextR);

        Ion.with(mContextR)
                .load(MainApp.url_upload_file + "&table=" + db_mode + "&index=" + index_up_file_upload + "&tot=" + count_file_to_upload + "&id_file=" + file_id)
                .setTimeout(MainApp.http_time_out)
                .setMultipartParameter("json_file", DataFile.toString())

                .setMultipartParameter("id_file", file_id)
                .setMultipartParameter("ext_file", ext_file)
                .setMultipartParameter("created_on_file", created_on_file)
                .setMultipartParameter("updated_on_file", updated_on_file)
                .setMultipartParameter("index_file_upload", "" + index_up_file_upload)
                .setMultipartParameter("tot_file_upload", "" + count_file_to_upload)
                .setMultipartParameter("id_user", id_login)
                .setMultipartParameter("_id_login", id_login)
                .setMultipartParameter("id_ele", article_id)
                .setMultipartParameter("cat_file", "0")
                .setMultipartParameter("db_name", db_mode)
                .setMultipartParameter("db_mode", "mysql")
                .setMultipartParameter("current_enterprise", MainApp.id_app)
                .setMultipartParameter("source_type", "android")
                .setMultipartParameter("url_client", mURL2)
                .setMultipartParameter("id_session", id_session)

                .setMultipartFile("image", "image/jpeg", file_data)

                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject result_remote) {
                        Log.d(TAG, "onCompleted OK ");
                        JSONObject JSON_response_DataFile = new JSONObject();

                        if (result_remote != null) {

                            Log.i(TAG, "onCompleted UPLOAD OK => " + result_remote.toString());
                            String result_id_file = "";
                            // Reads id_file straight from the Gson object; a missing or non-string
                            // value leaves it empty, which is reported as a failed upload.
                            try {
                                if (result_remote.has("id_file")) {
                                    try {
                                        result_id_file = result_remote.get("id_file").getAsString();
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            Log.d(TAG, "id_file => " + result_id_file);
                            // Unlike the queued upload, neither branch here calls a next step, so
                            // this method ends after its one file.
                            if (result_id_file.equals("")) {
                                Log.e(TAG, "id fichier est vide ARRET : " + result_id_file);
                                String recap_log_file = "Upload échoué => " + result_id_file;
                                ShowLogFile(mContextR, recap_log_file);
                            } else {
                                String recap_log_file = "fichier bien envoyé => " + result_id_file;
                                ShowLogFile(mContextR, recap_log_file);
                                try {
                                    JSON_response_DataFile.put("sended", "1");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // Both writes target table_from_file, the db_mode table with
                                // "_file" appended, keyed on the id the server returned.
                                mymodel_sqlite.update_sqlite(mContextR, table_from_file, JSON_response_DataFile, "id", result_id_file);
                                // the id comes from the server response, it is escaped as a string literal before building the query
                                String update_sended = "UPDATE " + sql_identifier(table_from_file) + " SET sended = \"1\" WHERE id = " + DatabaseUtils.sqlEscapeString(result_id_file);
                                Log.e(TAG, "update_sended by file each : " + update_sended);
                                mymodel_sqlite.sqlite_exec_raw(mContextR, update_sended);
                            }
                        } else {
                            Log.e(TAG, "reponse de upload est NULL :(");
                        }
                    }
                });
    }

    /**
     * Moves to the next row of the current table, or ends the table and hands over to
     * go_next_table_file. With 3 rows: indexes 0 and 1 pass the test and move up; at 2, 2 < 2
     * fails, so the message shows "2 / 3" and the next table starts.
     */
    private static void go_next_upload_file(final Context mContextR) {
        Log.i(TAG, "go_next_upload_file index_up_file_upload => " + index_up_file_upload + " < count_file_to_upload => " + count_file_to_upload + " ? ");

        if (index_up_file_upload < (count_file_to_upload - 1)) {
            Log.d(TAG, "On passe au fichier suivant");
            index_up_file_upload++;
            Log.i(TAG, "On passe au fichier suivant " + table_name_file + " : " + index_up_file_upload);
            QueueUploadFileUpload(mContextR);
        } else {
            String custom_mess = "Envoi des fichiers terminé pour " + table_name_data + " " + (index_up_file_upload) + " / " + count_file_to_upload;
            recap_log_file = custom_mess;

            ShowLogFile(mContextR, recap_log_file);

            go_next_table_file(mContextR);
        }
    }

    /**
     * Quotes a name as an SQL identifier by doubling each inner double quote and wrapping the
     * result, so my"tbl becomes "my""tbl".
     */
    private static String sql_identifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Sends one progress line by broadcast together with the current file index and
     * count_file_to_upload under the key tot_task_data; the receiver is chosen by broadcast_name
     * "generic_act".
     */
    private static void ShowLogFile(final Context mContextR, String element) {

        Log.d(TAG, element);
        Log.d(TAG, "ShowLogFile add : " + element);
        Log.d(TAG, "send broadcast");
        Log.d(TAG, "index_up_file_upload => " + index_up_file_upload);
        Log.d(TAG, "tot_task_data => " + count_upload_task_data);

        JSONObject broadcast_obj = new JSONObject();
        mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(broadcast_obj, "log_data", element);
        mymodel_json.PutStrInObj(broadcast_obj, "index_up_file_upload", "" + index_up_file_upload);
        mymodel_json.PutStrInObj(broadcast_obj, "tot_task_data", "" + count_file_to_upload);
        mymodel_broadcast.send_broadcast_obj(mContextR, broadcast_obj);
    }


    /**
     * Loads the active sessions into array_session_active, counts those with a non-empty id, shows
     * a closing message in French or, for language "en", in English, and then always starts
     * ProcessN. count_session_final holds every entry, so ProcessN walks all of them, not only
     * those counted here.
     */
    public static void InitSynthEnd(final Context mContextR) {
        int count_data = 0;
        JSONObject DD = new JSONObject();
        array_session_active = mymodel_session.load_list_data_session(mContextR);
        String id_session = "";
        count_session_final = mymodel_json.LengthJSonArray(array_session_active);
        for (int nn = 0; nn < count_session_final; nn++) {
            DD = mymodel_json.ObjIsInArrayIndex(array_session_active, nn);
            Log.e(TAG, "DD ? " + DD);
            id_session = mymodel_json.StrIsInObj(DD, "id");
            Log.e(TAG, "id_session ? " + id_session);
            if (!id_session.equals("")) {
                // Only non-empty ids are counted, so a list of three sessions of which one has no
                // id gives 2.
                count_data++;
            }

        }

        String lang_user = mymodel_locale.get_lg_user(mContextR);

        Log.e(TAG, "count_session_final ? " + count_session_final);
        // With no usable session the plain "finished" message is shown; ProcessN is still called
        // and returns at once if the entry at its index has no id.
        if (count_data == 0) {
            Log.e(TAG, "erreur aucune donnée suite requête session");
            String mess = "Synchronisation sortante terminée.";
            if (lang_user.equals("en")) {
                mess = "Outbound synchronization complete.";
            }
            ShowLogFile(mContextR, mess);


        }
        if (count_data > 0) {
            String mess = "Synchronisation sortante terminée, vérification serveur en cours ...";
            if (lang_user.equals("en")) {
                mess = "Outgoing synchronization complete, server verification in progress...";
            }
            ShowLogFile(mContextR, mess);
        }

        // ProcessN starts from the current index_session_final, which InitSynthEnd does not reset.
        ProcessN(mContextR);
    }


    /**
     * Posts the session at index_session_final to the final check URL, and from the callback calls
     * itself for the next session until all count_session_final are done. For 3 sessions it runs
     * for indexes 0, 1 and 2, then writes and sends the log and backs up the database.
     */
    private static void ProcessN(final Context mContextR) {
        Log.e(TAG, "ProcessN " + index_session_final);
        String _id_login = mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref);

        int my_index = index_session_final;
        Log.v(TAG, "index_session_final_index " + my_index);
        Log.v(TAG, "array_session_active " + array_session_active);
        JSONObject session_local6 = mymodel_json.ObjIsInArrayIndex(array_session_active, my_index);
        final String id_session_f = mymodel_json.StrIsInObj(session_local6, "id");
        final int count_session = mymodel_json.LengthJSonArray(array_session_active);

        // An entry with no id, or an index past the end, ends the chain here with no message on
        // screen and no log upload or backup.
        if (id_session_f.equals("")) {
            Log.e(TAG, "erreur trouve pas id session donc arrêt");
            return;
        }

        // The session id and login go in the query string, while the JSON body carries the common
        // post info.
        String url_synth = MainApp.url_final_synth + "&id_session=" + id_session_f + "&_id_login=" + _id_login;
        Log.d(TAG, "url_synth x1 : " + url_synth);

        final String lang_user = mymodel_locale.get_lg_user(mContextR);
        // The counter in this text is the index before the request, so the first session reads
        // "0/3".
        String log = "Données de " + count_session + " session(s) synchronisées, vérification en cours sur serveur id session : " + id_session_f + " ... " + index_session_final + "/" + count_session;
        if (lang_user.equals("en")) {
            log = "Data of " + count_session + " session(s) synchronized, checking id session : " + id_session_f + " ... " + index_session_final + "/" + count_session;
        }
        mymodel_pref.create_log(log);
        JsonObject json = mymodel_http.CreatePostInfo(mContextR);
        ShowLogFile(mContextR, log);
        Ion.with(mContextR)
                .load(url_synth)
                .setTimeout(MainApp.http_time_out_synth)
                .setJsonObjectBody(json)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "result url_final_synth  : " + result);
                        if (result != null) {
                            // The index moves on only after a non-null answer, so a failure leaves
                            // it where it was.
                            index_session_final = index_session_final + 1;
                            if (index_session_final < count_session_final) {
                                String custom_mess = "Vérification session : " + index_session_final + " / " + count_session_final;
                                if (lang_user.equals("en")) {
                                    custom_mess = "Checking session : " + index_session_final + " / " + count_session_final;
                                }
                                ShowLogFile(mContextR, custom_mess);
                                mymodel_pref.create_log(custom_mess);
                                // Calls itself from the callback, so the sessions are checked one
                                // after another, never in parallel.
                                ProcessN(mContextR);
                            } else {
                                String custom_mess = "Vérification de " + count_session_final + " session(s) terminée";
                                if (lang_user.equals("en")) {
                                    custom_mess = "Checking of " + count_session_final + " session(s) finished";
                                }
                                ShowLogFile(mContextR, custom_mess);
                                mymodel_pref.create_log(custom_mess);
                                // Runs once, after the last session: the log is written, then
                                // sent, then the database is backed up, in that order.
                                mymodel_pref.write_log(mContextR);
                                mymodel_pref.send_log(mContextR);
                                mymodel_db.backup_db(mContextR);
                            }
                        } else {

                            // A null answer, such as a timeout, stops the chain; the remaining
                            // sessions are not checked and no log upload or backup happens.
                            Log.d(TAG, "erreur sur synchronisation sortante délai expiré");
                        }
                    }
                });
    }
}
