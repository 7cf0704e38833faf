/*
 * Loads a page description by id from the config file smartphone_data.json. LoadPage reads that
 * file, drops its first and last characters to unwrap a single object from its array, parses it
 * and searches it with FindRecursiveJSON. LoadTpl discards LoadPage's return value and instead
 * reads data, tpl and children from MainApp.result_recursive_json, so it relies on that shared
 * field holding the page after LoadPage runs. It returns the template named by data's "t" key,
 * with an empty title_page and the page's children attached.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_tree {

    final static String TAG = "mm_tree";

    /**
     * For data {"t":"list"}, this returns tpl's "list" object with title_page "" and ChildrenPage
     * added.
     */
    public static JSONObject LoadTpl( Context ctx,   String id_get_page) {

        JSONObject data = null;
        JSONObject obj_tpl_screen_ClonechmapNode = null;
        JSONArray ChildrenPage = null;
        String ch_id_temp = "";

        // An empty id is only logged; loading still goes ahead.
        if (id_get_page.equals("")) {
            Log.e(TAG, "ATTENTION get_id_page EST VIDE ");
        }
        LoadPage(ctx, id_get_page) ;

        data = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "data");
        JSONObject tpl = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "tpl");
        ChildrenPage = mymodel_json.ArrayIsInObj(MainApp.result_recursive_json, "children");

        // tpl
        String datat = "";

        try {
            datat= data.getString("t");
        } catch (JSONException e) {
            Log.d(TAG, "erreur json impossible à décoder");
            mymodel_sync_in.StartSyncIn(ctx);
            e.printStackTrace();
        }

        obj_tpl_screen_ClonechmapNode = mymodel_json.ObjIsInObj(tpl, datat);

        if (obj_tpl_screen_ClonechmapNode != null) {

            String id_lien =  mymodel_json.StrIsInObj(obj_tpl_screen_ClonechmapNode, "next_activity");
            JSONObject obj_lien = mymodel_sqlite.get_tbl_sqlite(ctx, "smartphone_tpl", "id", id_lien,"", "");
            ch_id_temp =  mymodel_json.StrIsInObj(obj_lien, "package_name");

        } else {
            ch_id_temp = "";
        }

        try {
            obj_tpl_screen_ClonechmapNode.put("title_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj_tpl_screen_ClonechmapNode.put("ChildrenPage", ChildrenPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_tpl_screen_ClonechmapNode;
    }

    public static JSONObject LoadPage(Context ctx, String id) {

        JSONObject result_json = null;

        id.equals("");

        String menu_filename = "smartphone_data" ;
        File myDir =mymodel_file.mkdirspec(ctx, "config", "");
        String jsonfile =  myDir.getPath()+ File.separator +menu_filename+".json";

        //récupère le fichier smartphone_data.json
        String full_json_file = null;
        try {
            full_json_file = mymodel_file.read_file(jsonfile);

            //enlève les [] englobants
            if (! full_json_file.equals(""))  {
                try {
                    // Drops the first and last characters, so "[{...}]" becomes "{...}"; the file
                    // must hold exactly one object inside its brackets.
                    full_json_file = full_json_file.substring(1, full_json_file.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject obj_full_json_file = null;

        try {
            // An empty file leaves the object null, and the method then returns null.
            if (! full_json_file.equals("")) {
                obj_full_json_file = new JSONObject(full_json_file);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + full_json_file + "\"");
        }

        if (obj_full_json_file != null) {

            try {
                result_json = mymodel_json.FindRecursiveJSON(ctx, obj_full_json_file, null, id, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result_json;
    }

}
