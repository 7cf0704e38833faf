/*
 * Lists the NAVIRES rows of one transporteur, taking the transporteur id from item and the sort
 * column and direction from lo. The id is escaped as a string literal, the column is backquoted,
 * and the direction is limited to ASC or DESC.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_SESSION_NAVIRES {

    public static String TAG = "mm_custom_NAVIRES";

    public static JSONArray req_element_SESSION_NAVIRES(Activity activity, JSONObject item, JSONObject lo){

        String list_order_name = mymodel_json.StrIsInObj(lo,"list_order_name");
        String list_order_desc = mymodel_json.StrIsInObj(lo,"list_order_desc");
        String list_order_value = mymodel_json.StrIsInObj(lo,"list_order_value");

        // list_order_value gives the direction unless it is blank, in which case list_order_desc
        // is used.
        String req_base = "SELECT * FROM `NAVIRES` where _id_transporteurs ="+DatabaseUtils.sqlEscapeString(mymodel_json.StrIsInObj(item,"_id_transporteurs"))+" ORDER BY "+quote_identifier(list_order_name)+" "+order_direction(list_order_value.trim().isEmpty() ? list_order_desc : list_order_value);
        Log.d(TAG,"req NAVIRES : "+req_base);
        JSONArray data_array_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_base);
        int count = mymodel_json.LengthJSonArray(data_array_sqlite);
        Log.d(TAG,"req_base x1 : "+req_base);
        Log.d(TAG,"req_1_length x1 : "+count);

        return data_array_sqlite;
    }

    /**
     * Quotes each dot-separated part and doubles any backquote inside it, so "NAVIRES.nom" becomes
     * `NAVIRES`.`nom`.
     */
    private static String quote_identifier(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.trim().split("\\.", -1)) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            sb.append("`").append(part.replace("`", "``")).append("`");
        }
        return sb.toString();
    }

    /**
     * Any other text, including an empty one, yields an empty string, which leaves SQLite's
     * default ascending order.
     */
    private static String order_direction(String direction) {
        String d = direction.trim();
        if (d.equalsIgnoreCase("ASC") || d.equalsIgnoreCase("DESC")) {
            return d;
        }
        return "";
    }

}
