/*
 * Filters rows for the modal search in two ways. ClassicSearch filters an in-memory list by
 * checking whether one title column contains the term. SpecialSearch runs a LIKE query on each
 * table listed in the form and merges the rows, tagging each with its source table.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSearchFctX {
    private static String TAG = "FragmentSearchFct";
    
    /**
     * Returns a new array with the matching rows in their original order. An empty term keeps
     * every row, because contains("") is always true.
     */
    public static JSONArray ClassicSearch(Activity mAct, JSONArray MyResult, JSONObject DATAform, JSONObject data, String modal_field) {

        JSONArray res = new JSONArray();

        Log.d(TAG, "ClassicSearch start");
        String get_search_term = mymodel_json.StrIsInObj(data, "search_term");
        Log.d(TAG, "get_search_term : " + get_search_term);

        int length_list = mymodel_json.LengthJSonArray(MyResult);
        Log.d(TAG, "length_list => " + length_list);

        String db_field = mymodel_json.StrIsInObj(DATAform, "db");
        // The term here and each row value in the loop both pass through strtolower before
        // contains, so both sides are compared in the same form.
        get_search_term = mymodel_string.strtolower(get_search_term);
        // Only the first key returned is used. When its "traduit" flag is "true", the column of the
        // user's language (modal_field, FragmentBroadcastX passes it) is searched instead, for
        // example "nom" becomes "nom_fr".
        JSONArray liste_key_search_engine = mymodel_formX.FindBestKeyTitle(mAct, DATAform, db_field);
        Log.d(TAG, "FindBestKeyTitle x1 => " + liste_key_search_engine);
        JSONObject FindTTitle = mymodel_json.ObjIsInArrayIndex(liste_key_search_engine,0);
        
        String title_key_field = mymodel_json.StrIsInObj(FindTTitle, "name");
        String is_traduit_zz = mymodel_json.StrIsInObj(FindTTitle,"traduit");
        Log.d(TAG,"trad_title x1 => "+is_traduit_zz);
        if(is_traduit_zz.equals("true")){
            title_key_field = title_key_field + "_" + modal_field;
        }
        Log.d(TAG,"trad_title x1 => "+is_traduit_zz);
        for (int j = 0; j < length_list; j++) {

            JSONObject row = mymodel_json.ObjIsInArrayIndex(MyResult, j);
            // A row is kept when the chosen column contains the term anywhere. For example, the
            // term "ab" keeps a row whose value is "xaby".
            boolean trouve = mymodel_string.strtolower(mymodel_json.StrIsInObj(row, title_key_field)).contains(get_search_term);

            if (trouve) {
                mymodel_json.PutObjInArray(res,row);
            }

        }

        return res;
    }

    /**
     * Queries every table named in form's "search_table_name" and returns all matching rows in one
     * array, each tagged with its table.
     */
    public static JSONArray SpecialSearch(Activity mAct, JSONArray MyResult, JSONObject DATAform, JSONObject data, JSONObject form, String modal_field) {
        JSONArray res = new JSONArray();

        Log.d(TAG, "SpecialSearch start");
        String get_search_term = mymodel_json.StrIsInObj(data, "search_term");

        int length_list = mymodel_json.LengthJSonArray(MyResult);
        Log.d(TAG, "length_list => " + length_list);

        Log.d(TAG, "Recherche speciale");
        JSONObject obj_title = new JSONObject();
        mymodel_json.PutStrInObj(obj_title, "name", "title_fr");
        mymodel_json.PutStrInObj(obj_title, "type", "1");
        JSONObject FindKeyTitle = mymodel_json.find_title_key_obj(mAct, DATAform, modal_field);
        JSONArray liste_key_search_engine_specific = new JSONArray();
        mymodel_json.PutObjInArray(liste_key_search_engine_specific, FindKeyTitle);
        mymodel_json.PutObjInArray(liste_key_search_engine_specific, obj_title);

        Log.d(TAG, "obj_title : " + obj_title);
        JSONArray res_total = new JSONArray();

        String get_tables_name = mymodel_json.StrIsInObj(form, "search_table_name");
        // For example, "a;b" gives two queries, and their rows are appended in that order.
        String[] split_table_name = mymodel_string.explode(get_tables_name, ";");

        // quotes doubled so the term stays inside the SQL literal
        String safe_search_term = get_search_term == null ? null : get_search_term.replace("'", "''");

        for (String table_nameX : split_table_name) {
            Log.d(TAG, "table_nameX => " + table_nameX);

            // Compares with an empty string, so rows whose deleted_on is NULL are excluded as
            // well, because NULL = '' is not true in SQL.
            String SpecialCondition = " AND deleted_on = ''";

            // The table name is inserted as written, so each entry must be a valid table name. A
            // "%" or "_" typed in the term acts as a LIKE wildcard, and SQLite's LIKE ignores case
            // for ASCII letters by default.
            String req = "SELECT * FROM " + table_nameX + " WHERE title_fr LIKE '%" + safe_search_term + "%'" + SpecialCondition;

            Log.d(TAG, "req => " + req);

            JSONArray temp_result = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req);

            int count_temp_result = mymodel_json.LengthJSonArray(temp_result);
            Log.d(TAG, "count_temp_result => " + count_temp_result);
            for (int y = 0; y < count_temp_result; y++) {
                JSONObject TmpObj = new JSONObject();
                TmpObj = mymodel_json.ObjIsInArrayIndex(temp_result, y);
                Log.d(TAG, "TmpObj => " + TmpObj);
                // Adding "table_name" lets the caller tell which table a row came from. A column
                // of the same name in the table is overwritten.
                mymodel_json.PutStrInObj(TmpObj, "table_name", table_nameX);
                mymodel_json.PutObjInArray(res_total, TmpObj);
            }
        }
        mymodel_json.PutArrayInObj(new JSONObject(), "result", res_total);

        return res_total;
    }
}
