/*
 * Copies the app's SQLite database file into a backup folder under a numeric id and queues it for
 * upload. backup_db_force then records the copy as rows in the DBBACKUP and DBBACKUP_file tables.
 * It also zips the CHASSIS and RESERVES folders of each session that still has unsent file rows,
 * queues each zip, and writes and queues a text log of what it found. backup_db does a lighter
 * copy and upload, but only when the device's HARDWARE row has debug set to "1". import_db goes
 * the other way, overwriting the database file with a bundled asset. One id from gen_date_num ties
 * together the copied file name, the table rows, and the zip and log names.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_db {

    public static String TAG = "mydb.db";

    /**
     * Unlike backup_db, this runs without the debug gate. It returns early, touching no files, if
     * either backup table can't be confirmed. Order matters here: the database file is copied
     * before DBBACKUP is dropped and rebuilt, so the copy still holds the table as it stood.
     * create_zip_folder runs at the end whether or not the file-row insert succeeded.
     */
    public static void backup_db_force(Context c) {

        Log.e(TAG, "backup_db_force start");

        Boolean test_connection = mymodel_hardware.isNetworkAvailable(c);

        // Each table is confirmed in turn. check_table_sqlite must return an object whose
        // table_is_ok is true, otherwise the method logs and returns.
        String table_DBBACKUP = "DBBACKUP";
        // valide que Table existe sur HARD
        if( ! mymodel_json.BooleanIsInObj(mymodel_tool.check_table_sqlite(c,table_DBBACKUP),"table_is_ok")) {
            // si Table n'existe pas sur Hard erreur
            Log.e(TAG, "1 - erreur impossible de créer la table : "+ table_DBBACKUP);
            return;
        } else {
            // valide la création de la Table TABLE sur HARD
            Log.e(TAG, "1 - validation ok table : "+ table_DBBACKUP);
        }

        // valide que Table_file existe sur HARD
        String table_DBBACKUP_file = "DBBACKUP_file";
        if( ! mymodel_json.BooleanIsInObj(mymodel_tool.check_table_sqlite(c,table_DBBACKUP_file),"table_is_ok")) {
            // si Table n'existe pas sur Hard erreur
            Log.e(TAG, "erreur impossible de créer la table : "+ table_DBBACKUP_file);
            return;
        } else {
            // valide la création de la Table TABLE sur HARD
            Log.e(TAG, "validation ok table : " + table_DBBACKUP_file);
        }

        // force telecharger Table du Serveur
            JSONObject req_download = new JSONObject();
            // The request names DBBACKUP as both db and title_fr, with db_type mysql, and is
            // handed to downloadConfigSimple.
            mymodel_json.PutStrInObj(req_download, "db", table_DBBACKUP);
            mymodel_json.PutStrInObj(req_download, "title_fr", table_DBBACKUP);
            mymodel_json.PutStrInObj(req_download, "db_type", "mysql");
            mymodel_sync_in.downloadConfigSimple(c,req_download);

            // setup infos generales
        String id_login = mymodel_login.get_id_login(c);
        Log.e(TAG, "id_login : " + id_login);

            // verif si ce device est activé en mode debug sur Hard_ware
            String debug_is_enable="";
            String get_id_hardware  = mymodel_hardware.getAndroidId(c);
            Log.e(TAG, "get_id_hardware : " + get_id_hardware);

            JSONObject set_hardware = mymodel_sqlite.get_tbl_sqlite(c,"HARDWARE","id",get_id_hardware,"","");
            // Here the debug value is only logged; this method does not stop on it the way
            // backup_db does.
            debug_is_enable= mymodel_json.StrIsInObj(set_hardware, "debug");
            Log.e(TAG, "debug value : " + debug_is_enable);

            // The copy source is this fixed path joined with mydb.db, whereas backup_db and
            // import_db ask the Context through getDatabasePath.
            String DATABASE_PATH = "/data/data/"+ MainApp.app_package_name+"/databases/";

            String FILENAME = "mydb.db";
            // The number from gen_date_num becomes a String by concatenation with "". It names the
            // copied file and is the id of both backup rows.
            String id_backup = mymodel_date.gen_date_num()+"";

            // PATH où est stocké la BDD
            String sqlPathDB = DATABASE_PATH + FILENAME;

            Log.e(TAG, "DATABASE_PATH => " + sqlPathDB);

            File fileExists = new File(sqlPathDB);
            // Existence is only logged. The copy below is attempted either way, and copyFile's
            // return value reports the outcome.
            if (fileExists.exists()) {
                Log.e(TAG, "base de donnée existe déjà => " + sqlPathDB);
            } else{
                Log.e(TAG, "base de donnée existe pas déjà");
            }

            // Chemin de destination
            File dir_dest_import = mymodel_file.PATHdirspec(c, "DBBACKUP", "", MainApp.use_storage_in);

            // verifier  existence destination , sinon creer
            if (dir_dest_import.exists()) {
                Log.e(TAG, "chemin de destination existe déjà => " + dir_dest_import);
            } else {
                Log.e(TAG, "chemin de destination existe pas déjà don crée => " + dir_dest_import);
                // Called with the same table and sub-folder arguments that PATHdirspec received
                // above.
                mymodel_file.mkdirspec(c, "DBBACKUP", "");
            }

            // For example, a folder path /x/DBBACKUP and id_backup 123 give
            // /x/DBBACKUP/123.sqlite3.
            String futur_path_fichier_dest = dir_dest_import.getPath() + File.separator + id_backup + ".sqlite3";

            // copy fichier source vers destination
            Boolean return_copy = mymodel_file.copyFile(new File(sqlPathDB), new File(futur_path_fichier_dest));
            // The copy result is only logged; the rows below are written either way.
            if (return_copy) {
                Log.d(TAG, "Copie OK ...de  " + sqlPathDB + " vers " + futur_path_fichier_dest + "\n");
            } else {
                Log.d(TAG, "Copie KO ...de  " + sqlPathDB + " vers " + futur_path_fichier_dest + "\n");
            }

            // DBBACKUP is dropped only after the copy above. check_table_sqlite is then called
            // again, and its return is ignored here; check_tbl_exist alone decides whether to go
            // on.
            JSONObject opok = mymodel_sqlite.sqlite_exec_raw(c, "DROP TABLE DBBACKUP");
            Log.e(TAG, "opok1 : " + opok);

            // verif table est bien nee en local sinon arret complete
            mymodel_tool.check_table_sqlite(c, "DBBACKUP");
            // Goes on only when check_tbl_exist reports the table. Otherwise it returns before any
            // row is inserted and before create_zip_folder.
            if (mymodel_sqlite.check_tbl_exist(c, "DBBACKUP") ) {
                Log.e(TAG, "table DBBACKUP existe pas arrêt downloadSqlite ...");
            } else {
                Log.e(TAG, "table DBBACKUP existe pas arrêt downloadSqlite ...");
                return;
            }

            JSONArray ListTest = mymodel_sqlite.get_tbl_liste_sqlite_json(c, "DBBACKUP", "", "", "", "", "");
            Log.e(TAG, "ListTest : " + ListTest);

            // Initialisation du tableau DBBACKUP
            JSONObject defaults = new JSONObject();
            // The row's id equals the backup file's base name. sended and android both start at
            // "0", and create_zip_folder treats sended "0" rows in *_file tables as not yet sent.
            mymodel_json.PutStrInObj(defaults, "id", id_backup);
            mymodel_json.PutStrInObj(defaults, "_id_login", id_login);
            mymodel_json.PutStrInObj(defaults, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(defaults, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(defaults, "sended", "0");
            mymodel_json.PutStrInObj(defaults, "android", "0");

            JSONObject return_insert_db = mymodel_sqlite.insert_into_sqlite(c, "DBBACKUP", defaults);
            Log.e(TAG, "return_insert_db : " + return_insert_db);

            // Initialisation du tableau DBBACKUP_file
            JSONObject defaults_file = new JSONObject();
            mymodel_json.PutStrInObj(defaults_file, "id", id_backup);
            mymodel_json.PutStrInObj(defaults_file, "ext", "sqlite3");
            // article_id repeats id_backup, linking this file row to the DBBACKUP row with the
            // same id. mymodel_font looks up *_file rows by article_id in the same way.
            mymodel_json.PutStrInObj(defaults_file, "article_id", id_backup);
            mymodel_json.PutStrInObj(defaults_file, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(defaults_file, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(defaults_file, "register_id", id_login);
            mymodel_json.PutStrInObj(defaults_file, "sended", "0");
            mymodel_json.PutStrInObj(defaults_file, "android", "0");

            JSONObject return_insert_db_file = mymodel_sqlite.insert_into_sqlite(c, "DBBACKUP_file", defaults_file);
            Log.e(TAG, "return_insert_db_file : " + return_insert_db_file);
            // Only the exact string "false" counts as success; any other value of error takes the
            // error branch and skips the upload.
            String value_error = mymodel_json.StrIsInObj(return_insert_db_file, "error");

            if (value_error.equals("false")) {
                // enregistrement ok
                mymodel_upload_file.QueueUploadFileUploadOne(c, "DBBACKUP", defaults_file);
                Log.e(TAG, "sauvegarde vers serveur");

                JSONObject data_params = new JSONObject();
                mymodel_json.PutStrInObj(data_params, "select_table", "DBBACKUP");
                mymodel_json.PutStrInObj(data_params, "select_table", "DBBACKUP");
            } else {
                Log.e(TAG, "erreur insert dbbackup");
            }

            // id_backup becomes the prefix of every zip and log name, so they can be matched to
            // this database copy.
            create_zip_folder(c,id_backup);

    }

    /**
     * Walks every SESSION row and builds a text log as it goes. For each session, and for each of
     * CHASSIS and RESERVES, it counts that session's rows in the table's _file table with sended
     * "0". When the count is positive and the session's folder for that table exists, the folder
     * is zipped into the pictures folder and queued as type ZIP. After the loops, the log is
     * written to a file and queued as txt.
     */
    public static void create_zip_folder(Context c, String filename_base) {

        Log.v(TAG, "create_zip_folder start");

        String get_id_login = mymodel_login.get_id_login(c);

        File picStorageDir = mymodel_file.GetPicturesFolder();
        String picStorageStr = picStorageDir.getAbsolutePath();

        // validation zip
        String tables_name = "CHASSIS;RESERVES;";
        // The tables to scan are one ";"-separated string split by ExplodeString. A name added
        // here is queried as <name>_file and looked up as a folder through PATHdirspec.
        String[] tables_name_explode = mymodel_string.ExplodeString(tables_name, ";");

        String app_version = mymodel_hardware.get_app_version(c);
        String id_hardware = mymodel_hardware.getAndroidId(c);
        // The user's name comes from the LOGIN row whose id is the current login id.
        String get_nom_login = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(c, "LOGIN", "id", get_id_login, "", ""), "nom");
        String model_hardware = mymodel_hardware.getAndroidModel(c);

        String log_text = "";
        log_text += "start " + mymodel_date.gen_date() + "\n";
        log_text += "app_version : " + app_version + "\n";
        log_text += "get_id_login : " + get_id_login + "\n";
        log_text += "nom_login : " + get_nom_login + "\n";
        log_text += "id_hardware : " + id_hardware + "\n";
        log_text += "model_hardware : " + model_hardware + "\n";

        int count_session = 0;

        // boucle sur tous les session en local
        JSONArray session_list = mymodel_sqlite.get_tbl_liste_sqlite_json(c, "SESSION", "", "", "created_on", "desc", "");
        Log.v(TAG, "SessionList : " + session_list);

        // The array length drives the loop; an empty list gives no iterations, and the log then
        // only records count_session : 0.
        count_session = mymodel_json.LengthJSonArray(session_list);
        log_text += "count_session : " + count_session + "\n";

        for (int i_session = 0; i_session < count_session; i_session++) {
            // boucle dans toutes les sessions
            JSONObject item_session = mymodel_json.ObjIsInArrayIndex(session_list, i_session);
            Log.v(TAG, "item_session : " + item_session);

            String id_session_use = mymodel_json.StrIsInObj(item_session, "id");
            Log.v(TAG, "id_session : " + id_session_use);

            String string_session_text = mymodel_json.StrIsInObj(item_session, "nom");

            log_text += "----------------------------------------------\n";
            log_text += "id_session : " + id_session_use + " => " + string_session_text + "\n";

            for (int i_table = 0; i_table < tables_name_explode.length; i_table++) {
                String table_name = tables_name_explode[i_table];
                Log.v(TAG, "table_name : " + table_name);

                String table_name_file = table_name + "_file";

                // The two filter fields and their values are passed as "|"-joined strings in
                // matching order. For session 42 the values string is "42|0".
                JSONArray TableList = mymodel_sqlite.get_tbl_liste_sqlite_json(c, table_name_file, "_id_session|sended", id_session_use + "|0", "", "", "");
                Log.v(TAG, "TableList : " + TableList);

                int count_item_not_sended = mymodel_json.LengthJSonArray(TableList);
                Log.v(TAG, "count_not_sended file, " + table_name_file + " : " + count_item_not_sended);

                log_text += "table_name_file : " + table_name_file + " =>  " + count_item_not_sended + "\n";

                // A zip is made only when unsent file rows exist and the folder for that table and
                // session is present; otherwise the folder is skipped.
                if (count_item_not_sended > 0) {
                    // si record existe
                    // faire un zip et envoyer ce dossier ( chemin photo ) vers serveur => file

                    File mySubFolder = mymodel_file.PATHdirspec(c, table_name, id_session_use, MainApp.use_storage_in);
                    String pathStr = mySubFolder.getAbsolutePath();

                    if (mySubFolder.exists()) {

                        // With filename_base 123, hardware id abc, session 42 and table CHASSIS,
                        // this gives 123_abc_42_CHASSIS, and the zip is
                        // backup_123_abc_42_CHASSIS.zip.
                        String sub_filename = filename_base + "_" + id_hardware + "_" + id_session_use + "_" + table_name;
                        String FilePicStr = picStorageDir.getAbsolutePath() + "/" + "backup_" + sub_filename + ".zip";

                        Log.e(TAG, "path to backup : " + pathStr);
                        Log.e(TAG, "path to save : " + picStorageStr);
                        Log.e(TAG, "FilePicStr : " + FilePicStr);

                        mymodel_zip.zipFileAtPath(c, pathStr, FilePicStr);

                        Log.e(TAG, "ok save : " + FilePicStr);

                        log_text += "ok envoi : " + FilePicStr + "\n";

                        File file = new File(FilePicStr);
                        // The upload gets the zip file plus the base name without prefix or
                        // extension, the session id, and the extension separately.
                        mymodel_upload_file.QueueUploadFileUploadZip(c, "ZIP", file, sub_filename, id_session_use, "zip");
                    } else {
                        Log.v(TAG, "pathStr " + pathStr + " existe pas , passe ... ");
                    }
                }
            }
        }

        Log.i(TAG, "envoyer fichier de log");
        Log.i(TAG, "log_text : " + log_text);

        // With filename_base 123 and hardware id abc, the name is 123_abc_backup_log.txt.
        String filename_log = filename_base + "_" + id_hardware + "_backup_log.txt";

        Log.i(TAG, "filename_log : " + filename_log);

        String FileLogStr = picStorageDir.getAbsolutePath() + "/" + filename_log;

        Log.i(TAG, "FileLogStr : " + FileLogStr);

        // writeToFileLog takes only the name and the text, and returns the File that is queued
        // next.
        File filelog = mymodel_file.writeToFileLog(c, log_text, filename_log);

        // The session argument is empty because the log covers every session.
        mymodel_upload_file.QueueUploadFileUploadZip(c, "ZIP", filelog, filename_log, "", "txt");


    }


    /**
     * Goes on only when this device's HARDWARE row, found by Android id, has debug exactly "1". It
     * copies the database file and drops and checks DBBACKUP as backup_db_force does. Its DBBACKUP
     * row carries only the id and the dates, and no DBBACKUP_file row is inserted. The file upload
     * is queued without looking at the insert result, and create_zip_folder is not called.
     */
    public static void backup_db(Context c) {

        Log.e(TAG, "backup_db start");

        Boolean connection_enable = false;

        // verif si ce device est activé en mode debug sur Hard_ware
        String debug_is_enable="";
        String get_id_hardware  = mymodel_hardware.getAndroidId(c);
        Log.e(TAG, "get_id_hardware : " + get_id_hardware);

        JSONObject set_hardware = mymodel_sqlite.get_tbl_sqlite(c,"HARDWARE","id",get_id_hardware,"","");
        debug_is_enable= mymodel_json.StrIsInObj(set_hardware, "debug");
        Log.e(TAG, "debug value : " + debug_is_enable);
        if(debug_is_enable.equals("1")) {
            Log.e(TAG, "Active debug hardware");
            connection_enable = true;
        } else {
            connection_enable = false;
        }

        if (connection_enable == false) {
            Log.e(TAG, "arret car debug mode pas activé");
            return;
        }


        String DATABASE_PATH = "/data/data/"+ MainApp.app_package_name+"/databases/";

        String FILENAME = "mydb.db";
        String id_backup = mymodel_date.gen_date_num()+"";

        // PATH où est stocké la BDD
        String sqlPathDB = c.getDatabasePath(FILENAME).getPath();

        Log.e(TAG, "DATABASE_PATH => " + sqlPathDB);

        File fileExists = new File(sqlPathDB);
        if (fileExists.exists()) {
            Log.e(TAG, "base de donnée existe déjà => " + sqlPathDB);
        } else{
            Log.e(TAG, "base de donnée existe pas déjà");
        }

        // Chemin de destination
        File dir_dest_import = mymodel_file.PATHdirspec(c, "DBBACKUP", "", MainApp.use_storage_in);

        // verifier  existence destination , sinon creer
        if (dir_dest_import.exists()) {
            Log.e(TAG, "chemin de destination existe déjà => " + dir_dest_import);
        } else {
            Log.e(TAG, "chemin de destination existe pas déjà don crée => " + dir_dest_import);
            mymodel_file.mkdirspec(c, "DBBACKUP", "");
        }

        String futur_path_fichier_dest = dir_dest_import.getPath() + File.separator + id_backup + ".sqlite3";

        // copy fichier source vers destination
        Boolean return_copy = mymodel_file.copyFile(new File(sqlPathDB), new File(futur_path_fichier_dest));
        if (return_copy) {
            Log.d(TAG, "Copie OK ...de  " + sqlPathDB + " vers " + futur_path_fichier_dest + "\n");
        } else {
            Log.d(TAG, "Copie KO ...de  " + sqlPathDB + " vers " + futur_path_fichier_dest + "\n");
        }

        JSONObject opok = mymodel_sqlite.sqlite_exec_raw(c, "DROP TABLE DBBACKUP");
        Log.e(TAG, "opok1 : " + opok);

        // verif table est bien nee en local sinon arret complete
        mymodel_tool.check_table_sqlite(c, "DBBACKUP");
        if (mymodel_sqlite.check_tbl_exist(c, "DBBACKUP") ) {
            Log.e(TAG, "table DBBACKUP existe pas arrêt downloadSqlite ...");
        } else {
            Log.e(TAG, "table DBBACKUP existe pas arrêt downloadSqlite ...");
            return;
        }

        JSONArray ListTest = mymodel_sqlite.get_tbl_liste_sqlite_json(c, "DBBACKUP", "", "", "", "", "");
        Log.e(TAG, "ListTest : " + ListTest);

        // Initialisation du tableau DBBACKUP
        JSONObject defaults = new JSONObject();
        mymodel_json.PutStrInObj(defaults, "id", id_backup);
        mymodel_json.PutStrInObj(defaults, "created_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(defaults, "updated_on", mymodel_date.gen_date());

        mymodel_sqlite.insert_into_sqlite(c, "DBBACKUP", defaults);

        // Initialisation du tableau DBBACKUP_file
        JSONObject defaults_file = new JSONObject();
        mymodel_json.PutStrInObj(defaults_file, "id", id_backup);
        mymodel_json.PutStrInObj(defaults_file, "ext", "sqlite3");
        mymodel_json.PutStrInObj(defaults_file, "article_id", id_backup);
        mymodel_json.PutStrInObj(defaults_file, "created_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(defaults_file, "updated_on", mymodel_date.gen_date());
        // The toast is wrapped so that a failure to show it cannot stop the upload queue call that
        // follows.
        try {
            mymodel_toast.make_toasty(c, "sauvegarde bdd ok", "success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mymodel_upload_file.QueueUploadFileUploadOne(c, "DBBACKUP", defaults_file);
    }

    /**
     * Overwrites the app's database file with a bundled asset at a fixed path. The existence of
     * the current file is only logged. An IOException from opening the asset or from writing is
     * caught and logged, so the caller gets no sign of failure. FileOutputStream truncates the
     * target when it opens, so a copy that fails midway leaves only the bytes written so far.
     */
    public static void import_db(Activity a) {

        Log.e(TAG, "import_db start");


        String DATABASE_PATH = "/data/data/"+ MainApp.app_package_name+"/databases/";

        String FILENAME = "mydb.db";

        // PATH où est stocké la BDD
        String sqlPathDB = a.getDatabasePath(FILENAME).getPath();

        Log.e(TAG, "DATABASE_PATH => " + sqlPathDB);

        File fileExists = new File(sqlPathDB);
        if (fileExists.exists()) {
            Log.e(TAG, "base de donnée existe déjà => " + sqlPathDB);
        } else{
            Log.e(TAG, "base de donnée existe pas déjà");
        }

        // Relative to the app's assets folder, as AssetManager.open expects.
        String path_import = "sqlite_db/20210319120911.sqlite3";

        Log.e(TAG, "path_import => " + path_import);

        AssetManager assetManager = a.getAssets();

        try {
            // copy file from asset folder to internal storage

            InputStream in = assetManager.open(path_import);
            OutputStream out = new FileOutputStream(sqlPathDB);
            copyFile(in, out);

            Log.e("tag", "OK to copy asset file: " + path_import + " vers " + sqlPathDB);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + path_import + " vers " + sqlPathDB, e);
        }
    }

    /**
     * Reads up to 1024 bytes at a time until read returns -1, writing only the count actually
     * read. For example, a 2500-byte input is written as 1024, 1024 and 452 bytes.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
