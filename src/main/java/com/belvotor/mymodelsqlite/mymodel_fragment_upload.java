package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the outgoing data sync: the unsent rows of one table for one session, sent to the
 * server in fragments of frag_size rows.
 */
public class mymodel_fragment_upload {

    public static String TAG = "mm_fragment_upload";

    // Number of rows sent in one sync_put request
    public static int frag_size = 50;

    // Ids already handed out for the table being sent (reset by fragment 0)
    private static Set<String> ids_fragmented = new HashSet<String>();

    /**
     * Returns {data_to_send_data, table_name_data, current_id_session}: the rows of the table
     * driver_item.db whose sended equals pref SV_ALT ("0" when empty) for the session
     * data_session[index_session] (SESSION by its id, tables with an _id_session field by it;
     * other tables, or no session, give all those rows).
     */
    public static JSONObject calc_full_data(Context mContextR, JSONArray data_session, int index_session, JSONObject driver_item) {
        String table_name = mymodel_json.StrIsInObj(driver_item, "db");
        JSONObject current_session = mymodel_json.ObjIsInArrayIndex(data_session, index_session);
        String id_session = mymodel_json.StrIsInObj(current_session, "id");

        String value_sended = mymodel_pref.get_my_value_string_preference(mContextR, "SV_ALT");
        if (value_sended.equals("")) {
            value_sended = "0";
        }

        JSONArray data_to_send = null;
        if (!table_name.equals("")) {
            String column = "sended";
            String key = value_sended;
            if (!id_session.equals("")) {
                if (table_name.equals("SESSION")) {
                    column += "|id";
                    key += "|" + id_session;
                } else if (mymodel_json.get_tbl_json(mContextR, table_name + "_form", "name", "_id_session", "", "") != null) {
                    column += "|_id_session";
                    key += "|" + id_session;
                }
            }
            data_to_send = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name, column, key, "", "", "");
        }
        if (data_to_send == null) {
            data_to_send = new JSONArray();
        }
        Log.v(TAG, "calc_full_data " + table_name + " session " + id_session + " : " + data_to_send.length());

        JSONObject result = new JSONObject();
        mymodel_json.PutArrayInObj(result, "data_to_send_data", data_to_send);
        mymodel_json.PutStrInObj(result, "table_name_data", table_name);
        mymodel_json.PutStrInObj(result, "current_id_session", id_session);
        return result;
    }

    /**
     * Returns the next fragment (at most frag_size rows not handed out since fragment 0 of this
     * table) and sets the boolean pref "frag_enable" while rows remain after it. Rows are told
     * apart by id, so the fragments follow each other whether or not the server marked the sent
     * rows in between.
     */
    public static JSONArray fragment_me(Context mContextR, JSONArray data_to_send, int index_fragment) {
        if (index_fragment == 0) {
            ids_fragmented.clear();
        }
        if (data_to_send == null) {
            mymodel_pref.put_my_value_boolean_preference(mContextR, "frag_enable", false);
            return null;
        }

        JSONArray fragment = new JSONArray();
        int remaining = 0;
        int count = data_to_send.length();
        for (int i = 0; i < count; i++) {
            JSONObject row = mymodel_json.ObjIsInArrayIndex(data_to_send, i);
            String id_row = mymodel_json.StrIsInObj(row, "id");
            if (ids_fragmented.contains(id_row)) {
                continue;
            }
            if (fragment.length() < frag_size) {
                mymodel_json.PutObjInArray(fragment, row);
                ids_fragmented.add(id_row);
            } else {
                remaining++;
            }
        }

        mymodel_pref.put_my_value_boolean_preference(mContextR, "frag_enable", remaining > 0);
        Log.v(TAG, "fragment_me " + index_fragment + " : " + fragment.length() + " lignes, reste " + remaining);
        return fragment;
    }
}
