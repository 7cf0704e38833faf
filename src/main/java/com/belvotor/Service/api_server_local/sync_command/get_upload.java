/*
 * Receives another phone's notice that it holds a file, then pulls that file from the sender over
 * HTTP and records it locally. Every parameter is read from the session's parameter map converted
 * to JSON by get_parm_nano. The parameters build both the download URL on the sender and the local
 * path dir/id_file.ext. A file already on disk skips the download. Otherwise an Ion download runs
 * in the background, and its callback replaces the row in the <db_name>_file table and may
 * broadcast a list refresh. Both branches answer at once with the same {date, id_file} JSON,
 * before any download has finished.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_network;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class get_upload {

    private static String TAG = "sync_put";

    public static NanoHTTPD.Response get_upload(NanoHTTPD.IHTTPSession session, Context mContextR, String json_post, JSONObject ParmBodyObj) {
        Log.d(TAG, "recois fichier image d'un autre tél");
        Map<String, String> headers = new HashMap<String, String>();

        Log.d(TAG, "contentLength: " + session.getHeaders().get("content-length"));

        NanoHTTPD.Method method = session.getMethod();

        System.out.println(method + " " + session.getParms());
        JSONObject ParmBodyObj_x1 = mymodel_network.get_parm_nano(session.getParms());
        Log.v(TAG, "ParmBodyObj x1 : " + ParmBodyObj_x1);

        // json_file carries, as a JSON string, the whole row that is inserted into the file table
        // once the download succeeds.
        String json_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "json_file");
        Log.v(TAG, "json_file_post : " + json_file_post);

        String id_session_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "id_session");
        Log.v(TAG, "id_session_file_post : " + id_session_file_post);

        // id_ele is only logged here; the download URL identifies the file by id_file.
        String article_id_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "id_ele");
        Log.v(TAG, "article_id_file_post : " + article_id_file_post);

        String id_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "id_file");
        Log.v(TAG, "id_file_post : " + id_file_post);

        String ext_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "ext_file");
        Log.v(TAG, "ext_file_post : " + ext_file_post);

        String created_on_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "created_on_file");
        Log.v(TAG, "created_on_file_post : " + created_on_file_post);

        String updated_on_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "created_on_file");
        Log.v(TAG, "updated_on_file_post : " + updated_on_file_post);

        String table_name_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "db_name");
        Log.v(TAG, "table_name_file_post : " + table_name_file_post);

        String register_id_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "id_user");
        Log.v(TAG, "register_id_file_post : " + register_id_file_post);

        String table_type_file_post = mymodel_json.StrIsInObj(ParmBodyObj_x1, "db_mode");
        Log.v(TAG, "table_type_file_post : " + table_type_file_post);

        //un téléphone m'a envoyé un post http, donc je télécharge le fichier chez lui
        String url_client = mymodel_json.StrIsInObj(ParmBodyObj_x1, "url_client");
        Log.v(TAG, "url_client : " + url_client);
        String url = "http://" + url_client + ":" + MainApp.port_routeur +
                "/api/sql/file/download_file.php?db=" + table_name_file_post + "&db_type=" + table_type_file_post + "&id_ele=" + id_file_post + "&ext=" + ext_file_post;
        Log.v(TAG, "url_download : " + url);

        // For id_file 42 and ext_file jpg the local name is 42.jpg; the same name later decides
        // whether a download is needed at all.
        String getfilename = id_file_post + "." + ext_file_post;
        Log.v(TAG, "filename_jpeg2 : " + getfilename);

        // These three values become path segments under the app's storage, so a separator or a
        // bare dot segment is refused with 400 before mkdirspec is called.
        if (!isSafeName(getfilename) || !isSafeName(table_name_file_post) || !isSafeName(id_session_file_post)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "invalid parameters");
        }

        File dir = mymodel_file.mkdirspec(mContextR, table_name_file_post, id_session_file_post);

        String filename_jpeg_path = dir.getPath() + File.separator + getfilename;
        Log.v(TAG, "filename_jpeg_path2 : " + filename_jpeg_path);

        File fichier = new File(filename_jpeg_path);

        // A file already on disk is taken as already synced, so there is no download, no database
        // change and no broadcast, only the acknowledgement.
        if (fichier.exists()) {
            Log.v(TAG, "fichier existe deja donc pas besoin de telecharger");
            JSONObject json_return_i = new JSONObject();
            mymodel_json.PutStrInObj(json_return_i, "date", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(json_return_i, "id_file", id_file_post);
            Log.v(TAG, "my_return : " + json_return_i);

            return NanoHTTPD.newFixedLengthResponse(json_return_i.toString());
        } else {
            // Ion writes the body straight into this file; the chain returns immediately and
            // onCompleted runs later, after this method has already sent its response.
            final File file_get = new File(filename_jpeg_path);
            Ion.with(mContextR).load(url)
                    .write(file_get)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            Log.v(TAG, "onCompleted OK " + filename_jpeg_path);

                            File filename_jpeg_path_file = new File(filename_jpeg_path);
                            // File rows live in the parent table name plus _file, so article
                            // becomes article_file, the same pairing that sync_command and
                            // sync_download use.
                            String db_file_file = table_name_file_post + "_file";
                            JSONObject InsertMe = mymodel_json.StrToObject(json_file_post);
                            // sended is forced to 0 on the stored copy, whatever value the sender
                            // had.
                            mymodel_json.PutStrInObj(InsertMe, "sended", "0");

                            //je check si le fichier téléchargé existe
                            if (e == null && filename_jpeg_path_file.exists()) {
                                Log.d(TAG, "filename_jpeg_path existe " + filename_jpeg_path);

                                //Check si l'element existe déja dans la BDD, si oui il faut l'effacer
                                JSONObject testFile = mymodel_sqlite.get_tbl_sqlite(mContextR, db_file_file, "id",
                                        id_file_post, "", "");
                                Log.d(TAG, "testFile : " + testFile);
                                // Deleting any row with the same id before inserting makes a
                                // repeated upload replace that row rather than add a second one.
                                if (testFile != null) {
                                    Log.d(TAG, "fichier existe deja donc efface");
                                    mymodel_sqlite.delete_sqlite(mContextR, db_file_file, id_file_post);
                                } else {
                                    Log.d(TAG, "fichier existe pas deja donc efface");
                                }

                                Log.d(TAG, "InsertMe : " + InsertMe);

                                JSONObject insert_return = mymodel_sqlite.insert_into_sqlite(mContextR, db_file_file, InsertMe);
                                Log.d(TAG, "insert_return : " + insert_return);


                                //je mets un broadcast en mode json
                                JSONObject LastHistory = mymodel_history.LastHistory(mContextR);
                                Log.v(TAG, "LastHistory : " + LastHistory);

                                String current_activity_name = mymodel_json.StrIsInObj(LastHistory, "act_name");
                                Log.v(TAG, "current_activity_name : " + current_activity_name);
                                // The refresh broadcast is sent only when the last recorded
                                // activity is GenericListActivity; other screens are not told to
                                // refresh.
                                if (current_activity_name.equals("GenericListActivity")) {
                                    JSONObject json_broadcast = new JSONObject();
                                    mymodel_json.PutStrInObj(json_broadcast, "function_name", "refresh_view");
                                    mymodel_json.PutStrInObj(json_broadcast, "broadcast_name", "generic_act");
                                    mymodel_json.PutStrInObj(json_broadcast, "step", "finish");
                                    mymodel_broadcast.send_broadcast_obj(mContextR, json_broadcast);
                                }
                            } else {
                                Log.e(TAG, "filename_jpeg_path existe PAS " + filename_jpeg_path);
                            }

                            // On failure the partly written file is removed; otherwise its
                            // presence would make the next request for the same file skip the
                            // download at the exists() check.
                            if (e != null) {
                                Log.v(TAG, "Exception : " + e.toString());
                                filename_jpeg_path_file.delete();
                            }
                        }
                    });

            // This acknowledgement is built before the download's outcome is known, so it looks
            // the same whether the transfer later succeeds or fails.
            JSONObject json_return_i = new JSONObject();
            mymodel_json.PutStrInObj(json_return_i, "date", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(json_return_i, "id_file", id_file_post);

            return NanoHTTPD.newFixedLengthResponse(json_return_i.toString());
        }

    }

    /**
     * Accepts only a single path segment: null, any / or \, and exactly . or .. are refused, while
     * a name like a..b passes because, with no separator, it stays one segment.
     */
    private static boolean isSafeName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..");
    }
}
