/*
 * Handles a click on a button whose behaviour is described by a JSON object. When the item is in
 * the store, the "_up" variants of function_name and _id_page overwrite the originals inside
 * button_obj itself, so the change stays in that object. The selected row id is saved to
 * preferences, and an optional raw SQL statement runs with that id substituted. A broadcast name
 * is then resolved. Finally the object is broadcast when a function name remains, or handed to the
 * template-to-intent path otherwise.
 */
package com.belvotor.mymodelsqlite.mymodel_button;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONException;
import org.json.JSONObject;

public class button_click {

    final static String TAG = "MM_button_click";

    /**
     * Nothing happens when button_obj is null; data_found supplies the selected row id, and
     * id_data keys the per-list preferences.
     */
    public static void fct_click_button_obj(Activity mAct, String id_data, Boolean itemInStore, JSONObject button_obj,JSONObject data_found) {
        if(button_obj != null) {
            String id_item_select = mymodel_json.StrIsInObj(data_found, "id");
            String function_name = mymodel_json.StrIsInObj(button_obj,"function_name");

            String function_name_up = "";
            // Only a non-empty function_name_up replaces function_name, both in the object and in
            // the local that decides the routing below.
            if (itemInStore) {
                function_name_up = mymodel_json.StrIsInObj(button_obj, "function_name_up");
                if(!function_name_up.equals("")) {
                    try {
                        button_obj.put("function_name", function_name_up);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function_name = function_name_up;
                }
            }

            String clear_pref_array = mymodel_json.StrIsInObj(button_obj,"clear_pref_array");

            String _id_page = mymodel_json.StrIsInObj(button_obj, "_id_page");
            String _id_page_up = mymodel_json.StrIsInObj(button_obj, "_id_page_up");
            if(itemInStore) {
                if(!_id_page_up.equals("")) {
                    try {
                        button_obj.put("_id_page", _id_page_up);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only when the row has an id is it stored under "id_selected_" plus id_data, with the
            // matching "ObjectTmp" entry removed.
            if(!id_item_select.equals("")) {
                try {
                    button_obj.put("id_item", id_item_select);
                    mymodel_pref.put_my_value_string_preference(mAct, "id_selected_" + id_data, id_item_select);
                    mymodel_pref.remove_my_value_string_preference(mAct,  "ObjectTmp" + id_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String request_raw = mymodel_json.StrIsInObj(button_obj, "request_raw");
            if(!request_raw.equals("")) {
                // Single quotes in the id are doubled so it fits inside a quoted SQL literal: with
                // id a'b, WHERE id='{{id_selected_item}}' becomes WHERE id='a''b'.
                request_raw = request_raw.replace("{{id_selected_item}}", id_item_select.replace("'", "''"));
                mymodel_sqlite.sqlite_exec_raw(mAct, request_raw);
            }

            // Resolution order: the preference, then the button's own broadcast_name, then a
            // forced value for one fixed button id, then "generic_act" when still empty.
            String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
            Log.d(TAG,"btn préparé broadcast_name (current_broadcast_name) : " + broadcast_name + " , " + button_obj);

            // si broadcast_name a une valeur on prend la valeur du broadcast_name pour passer au prochaine activity ou fragment
            if(!mymodel_json.StrIsInObj(button_obj, "broadcast_name").equals("")) {
                broadcast_name = mymodel_json.StrIsInObj(button_obj, "broadcast_name");
                Log.d(TAG,"btn a broadcast name : " + broadcast_name);
            }

            // On sauvegarde a chaque fois l'ID du dernier bouton cliqué
            String id = mymodel_json.StrIsInObj(button_obj,"id");
            mymodel_pref.put_my_value_string_preference(mAct, "last_id_button_clicked", id);
            if(id.equals("704Afm3C")) broadcast_name = "generic_act";
            if (broadcast_name.equals("")) broadcast_name = "generic_act";

            // Duplication only records the id to copy and clears function_name, so control goes to
            // the template path instead of a broadcast.
            if (function_name.equals("duplicate_item")) {
                // on prépare l'id a dupliquer
                mymodel_pref.put_my_value_string_preference(mAct,"current_duplicate_id_item", id_item_select);
                function_name = "";
            }
            if(!function_name.equals("")) {
                Log.d(TAG,"function_name OK broadcast ->" + broadcast_name + "<- " + function_name);
                // The resolved broadcast name and the substituted SQL are written back so the
                // receiver sees them; they remain in button_obj afterwards.
                mymodel_json.PutStrInObj(button_obj, "broadcast_name", broadcast_name);
                mymodel_json.PutStrInObj(button_obj, "request_raw", request_raw);
                mymodel_broadcast.send_broadcast_obj(mAct,button_obj);
            } else {
                mymodel_tpl.data_tpl_to_intent(mAct, button_obj);
            }
        }
    }
}
