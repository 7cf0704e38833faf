/*
 * Records an object in the SQLite trash table. The object's JSON text is wrapped in a new row with
 * its own uuid, creation and update dates, the object's id and table name, the login id from
 * preferences, a session id and the operation name. The row is inserted into MainApp.tbl_trash
 * through mymodel_sqlite.insert_into_sqlite, and the insert result's "error" flag is returned.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;

import org.json.JSONObject;

/**
 * Backup sqlite
 */
public class mymodel_backup {
    static final String TAG = "mm_backup";

    /**
     * The return value is the "error" entry of the insert result as read by BooleanIsInObj, not a
     * success flag.
     */
    public static Boolean create_backup(Context mContext, String tbl_table_object, JSONObject data_object, String operation) {
        Log.i(TAG, "Active backup element");

        // A null object is replaced by an empty one, so a trash row is still written, with
        // id_object taken from that empty object.
        if (data_object == null) {
            Log.i(TAG, "test1 null arret");
            data_object = new JSONObject();
        }
        String id_object = mymodel_json.StrIsInObj(data_object, "id");

        String id_login = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        String id_session_origin = "";

        if (data_object.has("_id_session")) {
            id_session_origin = mymodel_json.StrIsInObj(data_object, "_id_session");
        }

        String id_session_log;

        // A SESSION row is its own session, so its "id" is logged as the session. Other tables log
        // the object's "_id_session", or "" when that key is absent.
        if (tbl_table_object.equals("SESSION")) {
            id_session_log = mymodel_json.StrIsInObj(data_object, "id");
        } else {
            id_session_log = id_session_origin;
        }

        Log.i(TAG, "create_backup start");

        JSONObject insert_trash = new JSONObject();
        mymodel_json.PutStrInObj(insert_trash, "id", mymodel_string.gen_uuid());
        // created_on and updated_on each come from a separate gen_date call.
        mymodel_json.PutStrInObj(insert_trash, "created_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(insert_trash, "updated_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(insert_trash, "sended", "0");

        mymodel_json.PutStrInObj(insert_trash, "id_object", id_object); //contient l'id de l'objet
        mymodel_json.PutStrInObj(insert_trash, "table_object", tbl_table_object);
        mymodel_json.PutStrInObj(insert_trash, "_id_login", id_login);
        mymodel_json.PutStrInObj(insert_trash, "_id_session", id_session_log);

        // The whole object is stored as its JSON text. String concatenation turns a null operation
        // into the text "null".
        mymodel_json.PutStrInObj(insert_trash, "data_object", "" + data_object);
        mymodel_json.PutStrInObj(insert_trash, "operation", "" + operation);

        Log.i(TAG, "insert_trash : " + insert_trash);
        JSONObject insert_backup = mymodel_sqlite.insert_into_sqlite(mContext, MainApp.tbl_trash, insert_trash);

        return mymodel_json.BooleanIsInObj(insert_backup, "error");
    }

}
