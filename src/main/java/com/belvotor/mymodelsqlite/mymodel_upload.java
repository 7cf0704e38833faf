/*
 * Sends locally stored table rows to a remote server, one table at a time within each session, and
 * then hands over to the file-upload stage. All members share static fields. An entry point fills
 * driver_data with per-table descriptors and data_session with sessions. The entry point is either
 * QueueSyncOutDataInitGCM, which goes through netD, or QueueUploadDataInit. QueueUploadData then
 * posts one payload, and its Ion callback either resends the same table with the next fragment or
 * calls calc_next, which walks the tables of each session before moving to the next session.
 * Server replies go through process_return_upload, which marks acknowledged rows in SQLite.
 * Because the indices are static and advanced from async callbacks, a second run started while one
 * is in flight would overwrite them.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.belvotor.app.MainApp;
import com.belvotor.util.RandomString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No instances are used; every field and method is static, so the class itself holds the upload
 * progress between callbacks.
 */
public class mymodel_upload {

    /**
     * Log tag, also used as a prefix for entries written to the preference log.
     */
    public static String TAG = "mm_upload_data2";

    /**
     * Number of table descriptors queued in driver_data. calc_next stops walking the tables of a
     * session once the task index reaches it, and ShowLogFile reports it as the progress total.
     */
    private static int count_upload_task_data;
    /**
     * Rows, or the current fragment of them, for the table being sent, as returned by fragment_me.
     * Its string form becomes the db_data field of the POST body.
     */
    private static JSONArray data_to_send_data;
    /**
     * Position in driver_data of the table being sent. It is set back to 0 for each new session
     * and advanced by calc_next.
     */
    private static int index_upload_task_data;
    /**
     * Not assigned anywhere in this class, so it holds the int default of 0.
     */
    private static int max_error_network;
    /**
     * Name of the table being sent, taken from the calc_full_data result. The upload callback
     * reads this field rather than a captured copy, so it names whatever table is current when the
     * response arrives.
     */
    private static String table_name_data = "";
    /**
     * Network failure counter. It is set to 0 at the start of a push-triggered run and set again
     * in netD when no response body comes back.
     */
    private static int try_error_network;
    /**
     * Table descriptors in upload order. Its index matches index_upload_task_data, and the same
     * list is reused unchanged for every session.
     */
    private static JSONArray driver_data = new JSONArray();
    /**
     * Text summary of the run. QueueUploadDataInit resets it, and QueueUploadData appends a
     * progress text for each upload.
     */
    private static String recap_log_data = "";
    /**
     * Device info JSON from mymodel_http.CreatePostInfo, sent as hardware_data. Only
     * QueueUploadDataInit and send_only_one_dataN assign it, so a push-started run sends the value
     * stored earlier, or the initial empty string.
     */
    private static String json_info_string = "";
    /**
     * Row count of the current payload. Zero makes QueueUploadData skip the POST and move to the
     * next table.
     */
    private static int count_data_to_send = 0;
    /**
     * Push message object passed to QueueSyncOutDataInitGCM. When it is null, netD reads the table
     * list from the server reply; otherwise it reads the select_table field of this object. It is
     * also handed to the file-upload stage at the end.
     */
    private static JSONObject get_json_obj_gcm = null;

    // SESSION
    private static JSONArray data_session = null;
    /**
     * Number of sessions in data_session. calc_next compares the session index against this count
     * minus one.
     */
    private static int count_upload_session_data = 0;
    private static JSONObject current_session = null;
    /**
     * Position in data_session of the session being sent. It is passed to calc_full_data together
     * with the table descriptor.
     */
    private static int index_upload_session_data = 0;
    /**
     * Session id reported by calc_full_data for the current upload, sent as id_session.
     */
    private static String current_id_session = "";
    /**
     * Fragment number passed to fragment_me. It goes up by one each time the same table is resent
     * and goes back to 0 when the queue moves to another table.
     */
    private static int fragment_me_index = 0;


    /**
     * Starts a push-triggered outbound sync. It clears the preference log, records device and
     * position values for diagnostics, builds the session list and stores the push object. It then
     * resets the session and table indices before netD fetches the driver definitions.
     */
    public static void QueueSyncOutDataInitGCM(final Context mContext, final JSONObject get_json_objR){

        Log.v(TAG, "QueueSyncOutDataInitGCM");

        // The language code picks the French or English wording of the progress message; any value
        // other than en keeps the French text.
        final String lg_current = mymodel_locale.get_lg_user(mContext);

        // The log is reset before anything is written, so it holds only this run.
        mymodel_pref.reset_log(mContext);
        mymodel_pref.create_log("QueueSyncOutDataInitGCM start");

        try_error_network = 0;

        // These position values are read only to record them in the log; none of them goes into
        // the request.
        String mylat = mymodel_pref.get_my_value_string_preference(mContext, "mylat");
        String mylng = mymodel_pref.get_my_value_string_preference(mContext, "mylng");
        String mynorth = mymodel_pref.get_my_value_string_preference(mContext, "mynorth");
        String mygpsdate = mymodel_pref.get_my_value_string_preference(mContext, "mygpsdate");
        String id_login = mymodel_login.get_id_login(mContext);
        String id_hardware = mymodel_hardware.getAndroidId(mContext);

        mymodel_pref.create_log("id login : " + id_login);
        mymodel_pref.create_log("id hardware : " + id_hardware);
        mymodel_pref.create_log("mylat : " + mylat);
        mymodel_pref.create_log("mylng : " + mylng);
        mymodel_pref.create_log("mynorth : " + mynorth);
        mymodel_pref.create_log("mygpsdate : " + mygpsdate);
        Log.v(TAG, "id login : " + id_login);

        // Sessions are rebuilt from mymodel_session for this run, and their count drives the
        // session loop in calc_next.
        data_session = mymodel_session.create_array_session(mContext);

        final int count_data_session = mymodel_json.LengthJSonArray(data_session);

        mymodel_pref.create_log("count_data_session : " + count_data_session);
        mymodel_pref.create_log("pref_id_session : " + mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION"));

        Log.v(TAG, "count_data_session : " + count_data_session);

        String toast_ready = "Synchro sortante éléments trouvés dans " + count_data_session + " sessions, prépare envoi ...";

        if(lg_current.equals("en")){
            toast_ready = "Outbound sync, elements found in " + count_data_session + " session, preparing sending";
        }

        mymodel_pref.create_log(toast_ready);
        Log.v(TAG, toast_ready);
        ShowLogFile(mContext,toast_ready);

        Log.v(TAG,"QueueSyncOutDataInitGCM data_session : " + data_session);
        // Same length as count_data_session, stored in the shared field that calc_next reads.
        count_upload_session_data = mymodel_json.LengthJSonArray(data_session);

        // Stored before netD runs, because netD's callback checks this field to decide where the
        // table list comes from.
        get_json_obj_gcm = get_json_objR;

        // Both indices start at 0, so the first upload uses the first session and the first table
        // descriptor.
        index_upload_session_data = 0;

        index_upload_task_data = 0;
        count_upload_task_data = 0;

        // Control continues asynchronously in netD's callback, and this method returns before any
        // network work finishes.
        netD(mContext);

    }




    /**
     * Downloads the driver definition, caches it as driver_data.json and works out which tables to
     * send. It then fills driver_data with one descriptor per table it finds and starts
     * QueueUploadData on the entry at index_upload_task_data. netD does not reset that index
     * itself; QueueSyncOutDataInitGCM sets it to 0 beforehand. A null context stops the method
     * before the request is made.
     */
    public static void netD(final Context mContextR)
    {

        Log.v(TAG, "netD start");
        mymodel_pref.create_log(TAG + " netD start");

        // Lecture JSON d'un fichier serveur

        String tbl_type_get_form_driver = "driver";
        String tbl_name_get_form_driver = "data";
        String occure_get_form_driver = "driver_data";
        String filename_jpeg_path_rec_json = "driver_data.json";

        mymodel_pref.create_log(" filename_jpeg_path_rec_json : " + filename_jpeg_path_rec_json);

        Log.v(TAG, "Download DATA URL "+filename_jpeg_path_rec_json);

        String id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

        // The query string carries tbl_name=driver and tbl_type=data, the same pair placed in the
        // JSON body, plus the login id and sync_type=out.
        String url_get_datas = MainApp.url_get_form + "&tbl_name=" + tbl_type_get_form_driver + "&tbl_type="+tbl_name_get_form_driver + "&_id_login=" + id_login+"&sync_type=out";

        Log.v(TAG, "get_driver_data DATA timeout " + MainApp.http_time_out + " URL : " + url_get_datas);

        // The body starts from the device-info object built by mymodel_http.CreatePostInfo and
        // adds the two table keys.
        JsonObject json_get_jpeg = mymodel_http.CreatePostInfo(mContextR);
        json_get_jpeg.addProperty("tbl_name", tbl_type_get_form_driver);
        json_get_jpeg.addProperty("tbl_type", tbl_name_get_form_driver);

        final String lg_current = mymodel_locale.get_lg_user(mContextR);

        String toast_wait = "Connexion serveur distant en cours ...";
        if(lg_current.equals("en")){
            toast_wait = "Connecting to remote server...";
        }

        Log.v(TAG, toast_wait);
        ShowLogFile(mContextR,toast_wait);

        if(mContextR == null){
            Log.e(TAG, "attention context est null");
            Log.v(TAG, "attention erreur avant envoi mContextR ...");
            ShowLogFile(mContextR,"attention erreur avant envoi mContextR ...");
            return;
        }

        // noCache forces a fresh fetch, because this reply decides which tables go out.
        Builders.Any.F builder_get =
                Ion.with(mContextR)
                        .load(url_get_datas)
                        .noCache()
                        .setTimeout(MainApp.http_time_out)
                        .setJsonObjectBody(json_get_jpeg);

        builder_get.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        Log.v(TAG, "onCompleted");

                        JSONArray table_list_array = new JSONArray();

                        // A null body means the request produced no text. The counter is pushed
                        // above the limit and the network layer is switched to remote. No
                        // descriptors are queued, so the run ends here.
                        if(result==null){
                            try_error_network = max_error_network + 1;

                            String error_x66 = "X66 Connexion au serveur impossible (" + try_error_network + "), veuillez adresser un mail à " + MainApp.mail_help;

                            Log.v(TAG, error_x66);
                            ShowLogFile(mContextR,error_x66);
                            mymodel_network.switch_to_remote();

                            if(try_error_network < max_error_network) {
                                netD(mContextR);
                            }

                        }

                        if(result!=null){

                            // The reply is trimmed so that a whitespace-only reply counts as empty
                            // and takes the branch that stops the run.
                            String result_trim = mymodel_string.trim(result);
                            Log.v(TAG,"result non null test contenu : ->"+result_trim+"<-");

                            String toast_data_ok = "réception ok info serveur ... "+ result_trim;
                            Log.v(TAG, toast_data_ok);

                            if(lg_current.equals("en")){
                                toast_data_ok = "Reception OK, server info... "+ result_trim;
                            }

                            ShowLogFile(mContextR,toast_data_ok);

                            if(!result_trim.equals("")){

                                JSONArray test_json = mymodel_json.StrToArray(result_trim);
                                Log.v(TAG,"test_json driver data : "+test_json);

                                int count_array = mymodel_json.LengthJSonArray(test_json);

                                Log.v(TAG,"count_array : "+count_array);

                                Log.v(TAG, "Chemin de destination DATA : "+ filename_jpeg_path_rec_json);

                                // The file is written only when the reply parses as a non-empty
                                // JSON array, so a malformed reply leaves the previous
                                // driver_data.json in place.
                                if(count_array > 0){
                                    mymodel_file.writeToFile(mContextR,result_trim,filename_jpeg_path_rec_json);
                                }
                                else {
                                    Log.v(TAG, "attention retour " + occure_get_form_driver + " incorrect, pb serveur ... :p");
                                    ShowLogFile(mContextR,"attention retour " + occure_get_form_driver + " incorrect, pb serveur ... :p");
                                }


                                // récupérer la liste des tables à envoyer

                                if(get_json_obj_gcm==null){
                                    // sinon je suis dans le menu

                                    Log.v(TAG, "START METHODE 1");

                                    // Without a push object, the table list is taken from the
                                    // first element of the reply's command array, under data and
                                    // then table_list.
                                    JSONObject get_json_root_data = mymodel_json.ObjIsInArrayIndex(mymodel_json.ArrayIsInArray(mymodel_json.StringToArray(result_trim), "command"), 0);

                                    JSONObject data_json_obj_command = mymodel_json.ObjIsInObj(get_json_root_data,"data");

                                    table_list_array = mymodel_json.ArrayIsInObj(data_json_obj_command,"table_list");
                                    Log.v(TAG, "DataCommand : "+data_json_obj_command);
                                    Log.v(TAG, "table_list : "+table_list_array);

                                    // Afficher les tables sélectionnées dans sync out
                                    String console = "\n"+mymodel_date.gen_date()+" Tables sélectionnées :\n";
                                    // Selected table names are joined one per line after a
                                    // timestamp and stored as the last outdata sync operation. An
                                    // empty list only logs a warning, and the run continues with
                                    // nothing to send.
                                    int count_table_list = mymodel_json.LengthJSonArray(table_list_array);

                                    if(count_table_list > 0){
                                        for(int i = 0; i < count_table_list; i++){
                                            console = console + mymodel_json.StrIsInArrayIndex(table_list_array,i) + "\n";
                                        }

                                        mymodel_network.AddInLastSyncOperation(mContextR,"outdata",console+"");

                                    }
                                    else {
                                        Log.v(TAG, "attention aucune table marquée à envoyer ...");
                                        ShowLogFile(mContextR,"attention aucune table marquée à envoyer ...");
                                    }

                                }

                                if(get_json_obj_gcm!=null){

                                    Log.v(TAG, "START METHODE 2");
                                    // With a push object, the table list comes from its
                                    // select_table field, a comma-separated string turned into an
                                    // array by StringCommaToArray.
                                    String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm,"select_table");
                                    Log.v(TAG, "list_tbl_comma : "+list_tbl_comma);

                                    table_list_array = mymodel_json.StringCommaToArray(mContextR,list_tbl_comma);
                                    Log.v(TAG, "table_list : " + table_list_array);

                                }

                                // A null list stops the run with a toast. An empty array does not
                                // stop here, but it leaves nothing to queue.
                                if(table_list_array==null) {
                                    Toast.makeText(mContextR, "Erreur téléchargement driver_data.json", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Saved so the selected list can be read back from preferences
                                // under table_list.
                                mymodel_pref.put_my_value_string_preference(mContextR,"table_list",table_list_array.toString());

                                int count_separated_table = table_list_array.length();

                                Log.v(TAG,"count_separated_table : "+count_separated_table);

                                // Rebuilt from scratch so that descriptors from a previous run are
                                // not sent again.
                                driver_data = new JSONArray();


                                count_upload_task_data = 0;

                                if (count_separated_table > 0){

                                    for(int i = 0; i < count_separated_table; i++){

                                        String parse_table_name = mymodel_json.StrIsInArrayIndex(table_list_array,i);

                                        Log.v(TAG,"Ajoute en sortie table_name : "+parse_table_name);
                                        // lire le json de la table

                                        JSONObject tmp_tbl_structure_json = mymodel_json.get_tbl_json(mContextR,occure_get_form_driver,"db",parse_table_name,"","");
                                        // The descriptor lookup first matches the name against the
                                        // db key and falls back to the id key. A table found under
                                        // neither is skipped silently, so count_upload_task_data
                                        // can be smaller than the list. For example, the list [A,
                                        // B] with only A defined gives one descriptor and a count
                                        // of 1.
                                        if(tmp_tbl_structure_json == null){
                                            tmp_tbl_structure_json = mymodel_json.get_tbl_json(mContextR,occure_get_form_driver,"id",parse_table_name,"","");
                                        }

                                        if(tmp_tbl_structure_json != null) {
                                            mymodel_json.PutObjInArray(driver_data, tmp_tbl_structure_json);
                                            count_upload_task_data++;
                                        }
                                    }
                                }

                                Log.v(TAG,occure_get_form_driver + " : "+String.valueOf(driver_data));
                                Log.v(TAG, "count_upload_task_data x1 : " + count_upload_task_data );

                                // executer actions sur chaque table

                                if(count_upload_task_data > 0){
                                    // Starts the upload chain; every later step is driven from
                                    // QueueUploadData's callback and calc_next.
                                    JSONObject obj_index_upload_task_data = mymodel_json.ObjIsInArrayIndex(driver_data,index_upload_task_data);
                                    QueueUploadData(mContextR, obj_index_upload_task_data);
                                }

                            }
                            else{
                                // For an empty reply nothing is queued, and the file-upload stage
                                // is not started.
                                Log.e(TAG, "attention retour vide pour "+occure_get_form_driver+" arrêt des opérations");
                                Log.v(TAG, "attention retour vide pour "+occure_get_form_driver+" arrêt des opérations");
                                ShowLogFile(mContextR,"attention retour vide pour "+occure_get_form_driver+" arrêt des opérations");
                            }



                        }


                    }
                });

    }


    /**
     * Alternative entry point that builds the queue from the cached driver_data.json instead of
     * contacting the server first. It runs only when mymodel_sync_in.check_if_begin allows an out
     * sync. It reads descriptors using the export_smartphone and true filter arguments, and takes
     * sessions from the SQLite SESSION table plus the selected session if one is stored. The
     * session index and get_json_obj_gcm are not reset here, so they keep their values from any
     * earlier run.
     */
    public static void QueueUploadDataInit(final Context mContextR){

        String result = "";

        mymodel_pref.create_log(TAG + " QueueUploadDataInit START");

        if(mymodel_sync_in.check_if_begin(mContextR,"out")){

            index_upload_task_data = 0;
            count_upload_task_data = 0;

            driver_data = mymodel_json.get_tbl_liste_json(mContextR,"driver_data.json","export_smartphone","true","","");

            JsonObject json_info_primary = mymodel_http.CreatePostInfo(mContextR);
            if(json_info_primary != null) {
                // Stored once here and reused as hardware_data for every upload in the chain.
                json_info_string = json_info_primary.toString();
            }

            mymodel_pref.create_log(TAG +  " début synchronisation sortante des données");

            data_session = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, "SESSION", "", "", "", "", "");

            String pref_id_session = mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");

            // A stored selected-session id appends that session's object to the list read from
            // SQLite, so count_upload_session_data includes it.
            if(!pref_id_session.equals("")){
                // je suis dans une session donc
                mymodel_pref.create_log(TAG + " je suis dans une session donc");
                JSONObject session_on = mymodel_session.load_object_session(mContextR, pref_id_session);
                mymodel_json.PutObjInArray(data_session,session_on);
            }

            mymodel_pref.create_log(TAG + " valeur de list data_session: " + data_session);
            count_upload_session_data = mymodel_json.LengthJSonArray(data_session);

            // A missing or unreadable driver file stops the run before any upload. An empty array
            // passes this check but queues nothing.
            if(driver_data==null){
                result = "driver_data KO :(";
                ShowLogFile(mContextR,result);
                return;
            }
            else{

                recap_log_data = "driver_data OK :)";
                ShowLogFile(mContextR,recap_log_data);

                // Here the count is the full array length, whereas netD counts only the
                // descriptors it found.
                count_upload_task_data = driver_data.length();
                recap_log_data = "count_driver_data : " + count_upload_task_data;
                ShowLogFile(mContextR,recap_log_data);


                if (count_upload_task_data > 0){
                    JSONObject obj_index_upload_task_data = mymodel_json.ObjIsInArrayIndex(driver_data,index_upload_task_data);

                    QueueUploadData(mContextR, obj_index_upload_task_data );

                }

            }




        }



    }


    /**
     * Sends one payload for current_item_json within the session at index_upload_session_data,
     * then decides in the response callback whether to resend the same table or advance.
     * calc_full_data resolves the rows, table name and session id, and fragment_me cuts out the
     * piece chosen by fragment_me_index. The result is posted to MainApp.url_sync_put. With no
     * rows, the request is skipped and calc_next is called directly.
     */
    private static void QueueUploadData(final Context mContextR,final JSONObject current_item_json){

        Log.i(TAG, "QueueUploadData start");
        mymodel_pref.create_log(TAG + " QueueUploadData start");

        String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,"id_login");

        // The result object carries data_to_send_data, table_name_data and current_id_session,
        // which are copied into the shared fields below.
        JSONObject get_fragment_me_array = mymodel_fragment_upload.calc_full_data(mContextR,data_session,index_upload_session_data,current_item_json);

        data_to_send_data = mymodel_json.ArrayIsInObj(get_fragment_me_array,"data_to_send_data");
        table_name_data = mymodel_json.StrIsInObj(get_fragment_me_array,"table_name_data");
        current_id_session = mymodel_json.StrIsInObj(get_fragment_me_array,"current_id_session");

        mymodel_pref.create_log(TAG + " Envoi pour session " + current_id_session + ", TABLE : " + table_name_data +
                    ", index " + index_upload_task_data + " / " + count_upload_task_data);

        // fragment ma data
        data_to_send_data = mymodel_fragment_upload.fragment_me(mContextR, data_to_send_data,fragment_me_index);

        // The length after fragmenting is only logged; the send decision uses count_data_to_send
        // below.
        int test_if_frag = mymodel_json.LengthJSonArray(data_to_send_data);
        Log.v(TAG,"upload x1  "+test_if_frag);

            // A null payload is treated as zero rows, so the table is skipped rather than ending
            // the run.
            if(data_to_send_data!=null){

                count_data_to_send = mymodel_json.LengthJSonArray(data_to_send_data);
                String toast_found = count_data_to_send + " élément(s) trouvé(s) pour " + table_name_data;
                ShowLogFile(mContextR,toast_found);

            }
            else{
                String toast_erreur = "ERREUR Lecture locale des données de : "+ table_name_data;
                ShowLogFile(mContextR,toast_erreur);
                count_data_to_send = 0;
            }

        String my_id_hardware = mymodel_pref.get_my_value_string_preference(mContextR, "my_id_hardware");

        Log.v(TAG,"my_id_hardware upload : "+my_id_hardware);
            Log.v(TAG,"count_data_to_send : "+count_data_to_send);

            // Text is appended without a separator, so successive tables run together in
            // recap_log_data.
            recap_log_data += "Envoi données de " + table_name_data + " (" + count_data_to_send+ ") "+ index_upload_task_data + " / " + count_upload_task_data;
            String session_log_data = "SESSION "+current_id_session+" " + table_name_data + " " + count_data_to_send;
        Log.v(TAG,session_log_data);

            if(count_data_to_send > 0){

                ShowLogFile(mContextR,session_log_data);

                // A token from RandomString, built with the argument 5, is turned into text and
                // sent as the random field.
                String random_current_upload = "" + new RandomString(5);

                JsonObject json = new JsonObject();

                json.addProperty("_id_login", get_id_login);
                json.addProperty("id_session", current_id_session);
                json.addProperty("tbl_name", table_name_data);
                json.addProperty("random", random_current_upload);
                json.addProperty("_id_hardware", my_id_hardware);
                json.addProperty("hardware_data", json_info_string);
                // Rows are sent as a JSON string inside the body, not as a nested array.
                json.addProperty("db_data", data_to_send_data.toString());

                String url_upload = MainApp.url_sync_put +"&tbl_name="+table_name_data;

                Log.v(TAG,""+data_to_send_data);

                // An empty table name returns without posting and without calling calc_next, so
                // the chain stops at this table.
                if(table_name_data.equals("")){
                    Log.e(TAG,"table_name_data est vide !");
                    return;
                }

                Log.v(TAG,"Appel upload data debut x2 "+table_name_data+" : "+url_upload+" timeout : "+MainApp.http_time_out);

                Ion.with(mContextR)
                        .load(url_upload)
                        .setTimeout(MainApp.http_time_out)
                        .setJsonObjectBody(json)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                                Log.v(TAG,"fin ok de upload de x211 "+table_name_data+" "+url_upload+" => "+result);
                                mymodel_pref.create_log(TAG + " fin ok de upload de x211 " + table_name_data + " => " + result);

                                // The exception argument is not read; only a null result counts as
                                // a failure. In either case, control continues to the fragment
                                // check below.
                                if (result != null){

                                    JSONObject resultObj = mymodel_json.StrToObject(result);
                                    String str_count_received = mymodel_json.StrIsInObj(resultObj,"count_received");
                                    Log.v(TAG,"fin ok de upload de x2aZ "+table_name_data+" count_received : "+str_count_received);

                                    mymodel_pref.create_log(TAG + " count_received " + table_name_data + " : " + str_count_received);

                                    // retraiter log_insert_update du serveur
                                    process_return_upload(mContextR,resultObj,table_name_data);

                                }
                                else{
                                    mymodel_pref.create_log(TAG + " onCompleted KO result " + table_name_data);
                                }

                                // The frag_enable preference decides the loop. When it is false,
                                // the fragment index is reset and calc_next advances the queue.
                                // When it is true, the same descriptor is resent with
                                // fragment_me_index plus one. For example, a table is sent with
                                // indices 0, 1 and 2 if the flag reads true after the first two
                                // responses and false after the third.
                                Boolean get_fragment_on = mymodel_pref.get_my_value_boolean_preference(mContextR,"frag_enable");
                                Log.v(TAG,"frag_enable x1 ? : "+get_fragment_on);

                                if(get_fragment_on == false){

                                    String frag_on_no = "frag_enable false donc passe à table suivante";

                                    mymodel_pref.create_log(TAG + " " + frag_on_no);
                                    Log.v(TAG,frag_on_no);

                                    // table suivante toutes données envoyées
                                    fragment_me_index = 0;
                                    calc_next(mContextR);
                                }
                                else{

                                    String frag_on_yes = "frag_enable true donc reboucle sur table " + table_name_data;

                                    Log.v(TAG,frag_on_yes);
                                    mymodel_pref.create_log(TAG + " " + frag_on_yes);

                                    fragment_me_index += 1;

                                    // The resend starts from the callback, so each fragment waits
                                    // for the previous response. A null result still moves on to
                                    // the next fragment.
                                    QueueUploadData(mContextR, current_item_json );

                                }



                            }
                        });

            }
            else{

                // For an empty table, the fragment index is reset and the queue moves on without a
                // request.
                String no_data = TAG + " pas de données  "+ table_name_data +" passe au suivant";

                mymodel_pref.create_log(no_data);
                // table suivante toutes données envoyées
                fragment_me_index = 0;

                calc_next(mContextR);
            }

    }


    // POST INFO RECEPTION SERVEUR


    public static void send_only_one_data(final Context mContextR, final String tpl_table_nameR, final JSONArray data_to_send_data, final String get_id_sessionR){

        // Uploads a ready array for one table and session once, outside the queue.
        // process_return_upload marks the acknowledged rows, and calc_next is never called, so the
        // task indices stay untouched. It does overwrite the shared count_data_to_send, and it
        // reuses json_info_string as last stored by an entry point.
        String get_id_loginR = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

        Log.d(TAG, "Queue Sync Out DATA START tpl "+tpl_table_nameR+" : get_id_loginR: "+get_id_loginR+"  : get_id_sessionR: "+get_id_sessionR);

        // A null array skips the request and only reports an error.
        if(data_to_send_data!=null){
            count_data_to_send = mymodel_json.LengthJSonArray(data_to_send_data);
            String toast_found = count_data_to_send + " éléments trouvés";
            ShowLogFile(mContextR,toast_found);

            String toast_blind = "Envoi " + count_data_to_send + " données de " + table_name_data;
            ShowLogFile(mContextR,toast_blind);


            String random_current_upload = "" + new RandomString(5);

            JsonObject json = new JsonObject();

            // Unlike the queue upload, this body sends the session id as _id_session and includes
            // no _id_hardware.
            json.addProperty("tbl_name", tpl_table_nameR);
            json.addProperty("hardware_data", json_info_string);
            json.addProperty("db_data", data_to_send_data.toString());
            json.addProperty("_id_session", get_id_sessionR);
            json.addProperty("_id_login", get_id_loginR);
            json.addProperty("random", random_current_upload);

            String url_upload = MainApp.url_sync_put +"&tbl_name="+tpl_table_nameR;

            Log.v(TAG,"Appel upload one : "+url_upload+" timeout : "+MainApp.http_time_out);

            Ion.with(mContextR)
                    .load(url_upload)
                    .setTimeout(MainApp.http_time_out)
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            Log.v(TAG,"fin ok de upload de x "+tpl_table_nameR+" xxx : "+result);

                            // count_received is read, but only the reply's log_insert_update list
                            // changes local data, through process_return_upload.
                            if (result != null){

                                JSONObject resultObj = mymodel_json.StrToObject(result);
                                String count_received = mymodel_json.StrIsInObj(resultObj,"count_received");

                                process_return_upload(mContextR,resultObj,tpl_table_nameR);

                                Log.v(TAG,"resultObj : "+resultObj);
                                Log.i(TAG,"données bien envoyées vers le serveur pour "+tpl_table_nameR+" result : "+result);

                            }
                            else{
                                Log.e(TAG,"onCompleted KO result ");
                            }

                        }
                    });

        }
        else{
            String toast_erreur = "ERREUR Lecture locale des données de : "+tpl_table_nameR;
            ShowLogFile(mContextR,toast_erreur);
            count_data_to_send = 0;
        }

    }


    /**
     * Variant that takes an object holding the rows under data and an optional url_upload. It
     * refreshes json_info_string before sending. The request is built outside the null check, so
     * it is posted even when data is missing. A non-empty url_upload replaces the default
     * MainApp.url_sync_put address.
     */
    public static void send_only_one_dataN(final Context mContextR, final String tpl_table_nameR, JSONObject data_to_send_data, final String get_id_sessionR){

        String get_id_loginR = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");

        final JSONArray array_data_to_send_data = mymodel_json.ArrayIsInObj(data_to_send_data,"data");

        // Read before the request is built; an empty value keeps the default endpoint.
        final String url_upload_override = mymodel_json.StrIsInObj(data_to_send_data,"url_upload");

        Log.d(TAG, "Queue Sync Out DATA START tpl "+tpl_table_nameR+" : get_id_loginR: "+get_id_loginR+"  : get_id_sessionR: "+get_id_sessionR);

        final JsonObject json_info_primary = mymodel_http.CreatePostInfo(mContextR);
        if(json_info_primary != null) {
            json_info_string = json_info_primary.toString();
        }

        if(array_data_to_send_data != null){
            count_data_to_send = mymodel_json.LengthJSonArray(array_data_to_send_data);
            String toast_found = count_data_to_send + " éléments trouvés";
            ShowLogFile(mContextR,toast_found);
            Log.d(TAG,toast_found);
            Log.d(TAG,array_data_to_send_data+" data_to_send_data");

        }
        else{
            String toast_erreur = "x ERREUR Lecture locale des données de : "+tpl_table_nameR;
            ShowLogFile(mContextR,toast_erreur);
            count_data_to_send = 0;
        }

        // Conversion happens outside the null check above, so db_data is whatever ArrayToStr
        // returns for a missing array.
        final String str_data_to_send_data = mymodel_json.ArrayToStr(array_data_to_send_data);

            String random_current_upload = "" + new RandomString(5);

            JsonObject json = new JsonObject();

            json.addProperty("tbl_name", tpl_table_nameR);
            json.addProperty("hardware_data", json_info_string);
            json.addProperty("db_data", str_data_to_send_data);
            json.addProperty("_id_session", get_id_sessionR);
            json.addProperty("_id_login", get_id_loginR);
            json.addProperty("random", random_current_upload);

            String url_upload = MainApp.url_sync_put +"&tbl_name="+tpl_table_nameR;

            // une url fournie dans l'objet remplace l'url par défaut
            if(!url_upload_override.equals("")){
                url_upload = url_upload_override;
            }

            Log.v(TAG,"Appel upload one : "+url_upload+" timeout : "+MainApp.http_time_out);

            Ion.with(mContextR)
                    .load(url_upload)
                    .setTimeout(MainApp.http_time_out)
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            Log.v(TAG,"fin ok de upload data de x "+tpl_table_nameR+" xxx : "+result);

                            // Same reply handling as send_only_one_data: rows named in
                            // log_insert_update are marked by process_return_upload.
                            if (result != null){

                                JSONObject resultObj = mymodel_json.StrToObject(result);
                                String count_received = mymodel_json.StrIsInObj(resultObj,"count_received");

                                process_return_upload(mContextR,resultObj,tpl_table_nameR);

                            }
                            else{
                                Log.e(TAG,"onCompleted KO result ");
                            }

                        }
                    });


    }



    /**
     * Applies the server's per-row acknowledgements to SQLite. Each log_insert_update entry whose
     * error is not true and whose id is non-empty gets its sended column set to value_sended.
     * Entries flagged with error true raise a toast naming the table and id instead. id_server and
     * ids_update are only logged.
     */
    private static void process_return_upload(final Context mContext, final JSONObject resultObj, String table_name){

        mymodel_pref.create_log(TAG + " process_return_upload start : " + table_name);

        String id_server = mymodel_json.StrIsInObj(resultObj,"id_server");
        String str_value_sended = mymodel_json.StrIsInObj(resultObj,"value_sended");
        String ids_update = mymodel_json.StrIsInObj(resultObj,"ids_update");

        // A reply without value_sended marks rows with 0.
        if(str_value_sended.equals("")){
            str_value_sended = "0";
        }

        Log.v(TAG,"process_return_upload resultObj : "+resultObj);
        Log.v(TAG,"id_server : "+id_server);
        Log.v(TAG,"value_sended : "+str_value_sended);
        Log.v(TAG,"ids_update : "+ids_update);

        // The list arrives as a string field of the reply and is parsed into an array here before
        // iterating.
        JSONArray log_insert_update = mymodel_string.StrToJsonArray(mymodel_json.StrIsInObj(resultObj,"log_insert_update"));
        int length_log_insert_update = log_insert_update.length();
        Log.v(TAG,"length_log_insert_update : "+length_log_insert_update);

        mymodel_pref.create_log(TAG + " length_log_insert_update : " + length_log_insert_update);

        if(length_log_insert_update > 0) {

                for (int i = 0; i < length_log_insert_update; i++) {
                    JSONObject my_return = mymodel_json.ObjIsInArrayIndex(log_insert_update, i);
                    Log.v(TAG,"traite retour "+table_name+" => "+my_return);

                    String id_return = mymodel_json.StrIsInObj(my_return, "id");
                    String error_return = mymodel_json.StrIsInObj(my_return, "error");

                    // on check qu'il n'y a pas d'erreur
                    Log.v(TAG, "id_return => " + id_return);
                    Log.v(TAG,"error_return => "+error_return);

                    // Only the exact text true counts as an error; any other value is treated as
                    // success.
                    if(error_return.equals("true")){
                        Log.e(TAG, "attention erreur écriture serveur "+table_name);
                        mymodel_toast.make_toast(mContext,"Attention erreur écriture serveur "+table_name+" , "+id_return+" ");
                    }
                    else{

                        // UPDATE SQLITE TABLE SET SENDED = value_sended  where id = id_return
                        if(!id_return.equals("")){
                            // les valeurs venant du serveur sont échappées avant d'entrer dans la requête
                            String update_sended = "UPDATE "+table_name+" SET sended = \""+str_value_sended.replace("\"", "\"\"")+"\" WHERE id = \""+id_return.replace("\"", "\"\"")+"\"";
                            Log.e(TAG,"update_sended : "+update_sended);

                            mymodel_pref.create_log(TAG + " update_sended : " + update_sended);

                            // The statement built above doubles embedded double quotes in both
                            // server values. For example, value_sended 1 and id A"B for table t
                            // give UPDATE t SET sended = "1" WHERE id = "A""B".
                            JSONObject return_update = mymodel_sqlite.sqlite_exec_raw(mContext,update_sended);
                            Log.v(TAG, "return_update update sended  : " + return_update);
                            mymodel_pref.create_log(TAG + " return_update update sended  : " + return_update);
                        }
                        else{
                            Log.v(TAG, "erreur car id_return vide");
                        }


                    }


                }

        }

    }


    /**
     * Advances the queue after a table is finished. It goes to the next descriptor in the same
     * session, or to the first descriptor of the next session. When both are used up, it starts
     * the file-upload stage with the stored push object. For example, with 2 sessions and 3
     * descriptors, uploads run as (session, table) pairs (0,0), (0,1), (0,2), (1,0), (1,1), (1,2),
     * and then files start.
     */
    private static void calc_next(final Context mContextR){

        Log.v(TAG,"calc_next Index file en cours "+index_upload_task_data+" / "+count_upload_task_data);

        // The index is incremented before the comparison, so the check below asks whether a
        // further table remains.
        index_upload_task_data += 1;

        if(index_upload_task_data < count_upload_task_data){

            Log.i(TAG,"calc_next On passe aux données suivantes "+index_upload_task_data+" sur "+count_upload_task_data);

            int Length_driver_data = driver_data.length();
            Log.v(TAG,"Length_driver_data => "+Length_driver_data);

            JSONObject obj_index_upload_task_data = mymodel_json.ObjIsInArrayIndex(driver_data,index_upload_task_data);

            QueueUploadData(mContextR, obj_index_upload_task_data);
        }
        else{

            Log.i(TAG,"valeur de index_upload_task_data => "+index_upload_task_data);


            // This is the last valid session index: the count minus one, floored at 0. With zero
            // or one session, the session branch is skipped and files start.
            int intermediate_count_upload_session_data = count_upload_session_data;
            if(intermediate_count_upload_session_data > 0){ intermediate_count_upload_session_data -= 1; }
            else { intermediate_count_upload_session_data = 0; }

            if(index_upload_session_data < intermediate_count_upload_session_data){
                // Passe à l'index suivant de session
                index_upload_task_data = 0;
                index_upload_session_data +=1;

                Log.i(TAG,"on passe a la session suivante => "+index_upload_session_data+" sur "+intermediate_count_upload_session_data);
                // The descriptor list is reused unchanged for the new session; calc_full_data
                // pairs it with the new session index.
                QueueUploadData(mContextR,mymodel_json.ObjIsInArrayIndex(driver_data,index_upload_task_data));
            }
            else {

                Log.i(TAG,"calc_next Traitement terminé du transfert des données, commence ENVOI DES FICHIERS");

                // Hands over to the file stage. Nothing here resets the data-upload indices, so
                // they keep their final values until an entry point resets them.
                mymodel_upload_file.QueueSyncOutFileInitGCM(mContextR,get_json_obj_gcm);

            }


        }

    }


    /**
     * Mirrors a progress message to logcat and broadcasts it as a generic_act JSON object,
     * together with the current task index and total. The context is passed on to
     * mymodel_broadcast unchanged.
     */
    private static void ShowLogFile(Context mContextR,String log_content_s){
        Log.d(TAG, log_content_s);
        Log.d(TAG, "ShowLogFile add : " + log_content_s);
        Log.d(TAG, "send broadcast x1S");
        Log.d(TAG, "index_task_data => "+index_upload_task_data+" / "+count_upload_task_data);

        JSONObject new_json = new JSONObject();
        mymodel_json.PutStrInObj(new_json,"broadcast_name","generic_act");
        mymodel_json.PutStrInObj(new_json,"log_data",log_content_s);
        // Counts are stored as text through concatenation with an empty string, so receivers read
        // values such as 2 and 5 as strings rather than numbers.
        mymodel_json.PutStrInObj(new_json,"index_task_data",index_upload_task_data+"");
        mymodel_json.PutStrInObj(new_json,"tot_task_data",count_upload_task_data+"");

        mymodel_broadcast.send_broadcast_obj(mContextR, new_json);

    }

}
