/*
 * Turns the id stored for a list field into the label to show. list_content describes the source:
 * db names the table, db_type picks mymodel_json.get_tbl_json or mymodel_sqlite.get_tbl_sqlite for
 * reading it, and mymodel_json.find_title_key_value gives the label column. When no row is found
 * the label comes from the field named by list_field_other, and an empty id takes that field
 * straight from my_json.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_switch {

    private static String TAG = "mm_switch";
    public static String transform_id_to_label(Activity returnActivity, JSONObject my_json, String my_id_list, JSONObject list_content, String color_value) {

        String return_label_value = "";

        String name = mymodel_json.StrIsInObj(list_content, "name");
        String table_name = mymodel_json.StrIsInObj(list_content, "db");
        String db_type = mymodel_json.StrIsInObj(list_content, "db_type");
        String list_field_other = mymodel_json.StrIsInObj(list_content, "list_field_other");
        Log.v(TAG, "transform_id_to_label convertir id en cours " + my_id_list + " de la liste vers un label en lisant dans table " + table_name + " " + db_type + " => " + list_content);


        if (!my_id_list.equals("")) {
            // find title_key_field in JSON dynamic
            String title_name_list = mymodel_json.find_title_key_value(returnActivity, list_content, color_value);
            Log.v(TAG, "title_name_list => " + title_name_list);

            // Search in table_name for this value const String KEY_ID

            JSONObject find_value_obj = null;
            // Only the db_type values json and mysql trigger a lookup, and mysql reads the local
            // SQLite table; any other value leaves find_value_obj null and leads to the fallback
            // branch.
            if (db_type.equals("json")) {     find_value_obj = mymodel_json.get_tbl_json(returnActivity, table_name, "id", my_id_list, "", ""); } // recuperer value en fonction id
            if (db_type.equals("mysql")) {
                find_value_obj = mymodel_sqlite.get_tbl_sqlite(returnActivity, table_name, "id", my_id_list, "", "");
                Log.v(TAG, "find_value_obj SQLITE " + table_name + " pour id " + my_id_list + " => " + find_value_obj);
            } // recuperer value en fonction id

            if (find_value_obj != null) {
                Log.v(TAG, "find_value_obj OK : " + find_value_obj);
                return_label_value = mymodel_json.StrIsInObj(find_value_obj, title_name_list);
                Log.v(TAG, "return_label_value ( pas autre ) : " + return_label_value);
            }
            else { // Pas trouvé => pas de mytable (ex: categorie)
                // find_value_obj is null here; when this read gives an empty string, the
                // list_field_other field of my_json is used instead.
                return_label_value = mymodel_json.StrIsInObj(find_value_obj, list_field_other);
                if (return_label_value.equals("")) {
                    return_label_value = mymodel_json.StrIsInObj(my_json, list_field_other);
                }
                Log.v(TAG, " return_label_value ( autre ) " + list_field_other + " => " + find_value_obj + " : " + return_label_value);
            }
        }
        else { // id == "" valeur => other !
            // An empty id skips every lookup and takes the label straight from the
            // list_field_other field of my_json.
            return_label_value = mymodel_json.StrIsInObj(my_json, list_field_other);
        }
        return return_label_value;
    }
}
