/*
 * Drives a searchable, deletable list screen through static helpers that share state in static
 * fields and in preferences. EnableTextListener reads the table name and search column from the
 * list config and restores the term last saved for that session and table. On every edit it
 * rewrites the stored base SQL with a LIKE filter and broadcasts the result so the list layout
 * recomputes. Deletion takes two steps: DeleteMe or DeleteMePos saves the scroll position and
 * opens a confirmation dialog, then DeleteMeConfirm soft-deletes the row and broadcasts a refresh.
 * improve_req reads tpl_table_name, so EnableTextListener has to run before it.
 */
package com.belvotor.gui.GenericList;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.mymodelsqlite.mymodel_backup;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericListFct {
    private static String TAG = "ListSearch";
    /**
     * Last text seen in the search box; restored from preferences on enable, then overwritten by
     * the watcher on each edit.
     */
    private static String search_term = "";
    /**
     * Working copy of the base query, read again from the request_raw preference on each edit,
     * with any earlier LIKE clause stripped.
     */
    private static String request_raw = "";
    /**
     * Column compared with LIKE, taken from key_search_engine in the list config.
     */
    private static String key_req = "";
    /**
     * Table name from the list config; it keys the saved search term and names the form template
     * read by improve_req, so it stays empty until EnableTextListener has run.
     */
    private static String tpl_table_name = "";
    /**
     * Holds only the watcher added by the latest EnableTextListener call; DisableTextListener
     * removes that one.
     */
    private static TextWatcher x_watcher;

    //Disable TextListener trigger request
    public static void DisableTextListener(final Activity mAct) {
        // With the watcher detached, code can set the search box text without sending a new query
        // broadcast.
        EditText someEditText = (EditText)  mAct.findViewById(R.id.SearchInput);

        someEditText.removeTextChangedListener(x_watcher);
    }

    //Activate TextListener trigger request
    public static void EnableTextListener(final Activity mAct, JSONObject obj_list) {

        // Selected session id, combined with the table name into the preference key so that each
        // session and table keep their own search term.
        final String key_select = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

        tpl_table_name = mymodel_json.StrIsInObj(obj_list, "table_name");
        key_req = mymodel_json.StrIsInObj(obj_list, "key_search_engine");

        final EditText EditTextSearch = (EditText)  mAct.findViewById(R.id.SearchInput);
        ImageView btn_clear = (ImageView)  mAct.findViewById(R.id.button_clear);

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearFct(EditTextSearch);
            }
        });

        mymodel_image.LoadGuiImageView(mAct, "btn_close", btn_clear);

        // Key example: session 12 and table CLIENTS give search_term12CLIENTS; the watcher
        // rebuilds the same key when it saves.
        String key_store = "search_term" + key_select + tpl_table_name;
        search_term = mymodel_pref.get_my_value_string_preference(mAct, key_store);

        Log.d(TAG, "search_term_key restauré => " + key_store);
        Log.d(TAG, "search_term restauré => " + search_term);

        // The text is restored before the watcher is attached, so restoring it does not fire a
        // query broadcast.
        if(!search_term.equals("")) {
            EditTextSearch.setText(search_term);
        }

        EditTextSearch.addTextChangedListener(
                x_watcher = new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        Log.d(TAG,"afterTextChanged generic list => " + s);

                        if(search_term==null) {
                            search_term = "";
                        }

                        // Every edit is saved at once, including clearing the box, so the term
                        // survives leaving the screen.
                        search_term = "" + s ;

                        String key_store = "search_term" + key_select + tpl_table_name;

                        Log.d(TAG,"key_store => " + key_store);

                        mymodel_pref.put_my_value_string_preference(
                                mAct, key_store, search_term);

                        // The length decides later whether a LIKE clause is appended; zero means
                        // the unfiltered query is broadcast.
                        int valu = search_term.length();

                        // TODO astuce efface partie AND key LIKE term
                        request_raw = mymodel_pref.get_my_value_string_preference(
                                mAct, "request_raw");

                        // supprime au cas ou existe déjà //%$term%
                        if (mymodel_string.containsIgnoreCase(request_raw,"LIKE")) {
                            // Splitting on AND and keeping only pieces that contain = or ORDER BY
                            // drops the previous LIKE term. Example: SELECT * FROM T WHERE a = 1
                            // AND name LIKE "%ab%" ORDER BY pos gives two pieces. The first keeps
                            // its = and, holding SELECT, gets no AND prefix. The second has no =
                            // but has ORDER BY, so only ORDER BY pos survives, giving SELECT *
                            // FROM T WHERE a = 1 ORDER BY pos.
                            String[] arr_remove_search = request_raw.split("AND");

                            String obj = "";

                            // reconstitue la requéte sans LIKE
                            for(String value: arr_remove_search) {
                                // A piece with = is kept whole and, unless it holds SELECT, is
                                // rejoined with an AND prefix; a piece with neither = nor ORDER
                                // BY, such as the old LIKE term, is discarded.
                                int is_like = mymodel_string.containsIgnoreCase(
                                    value,"=") ? 1 : 0;

                                String and_relation = "";

                                if (mymodel_string.containsIgnoreCase(value,"SELECT")) {
                                    and_relation = "";
                                } else {
                                    and_relation = "AND ";
                                }

                                if(is_like>0) {
                                    obj = obj + and_relation + value;
                                } else if (mymodel_string.containsIgnoreCase
                                        (value,"ORDER BY")) {
                                    String[] arr_replace = value.split
                                            ("ORDER BY");

                                    // If nothing follows ORDER BY in the piece, the split leaves
                                    // no second element; the exception is caught and the ORDER BY
                                    // part is skipped.
                                    try {
                                        obj = obj + "ORDER BY " + arr_replace[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            Log.v(TAG, "requete CLEAN : " + obj);

                            request_raw = obj;
                        }
                        else {
                            Log.v(TAG, "requete existante contient PAS déjà un LIKE");
                        }

                        // si une chaine est présente
                        String new_request_raw = "";
                        // The filter has to sit before ORDER BY, so the query is cut there and the
                        // tail is reattached afterwards.
                        String[] array_request = request_raw.split("ORDER BY");
                        int array_len = array_request.length;
                        String request_start = "" + array_request[0];

                        // Example with term ab and key name: SELECT * FROM T WHERE a = 1 ORDER BY
                        // pos becomes SELECT * FROM T WHERE a = 1 AND name LIKE "%ab%" ORDER BY
                        // pos.
                        if (valu > 0) {

                            // double quotes are escaped so the term stays inside the SQL string literal
                            new_request_raw = new_request_raw + request_start + " AND " + key_req + " LIKE \"%" + search_term.replace("\"", "\"\"") + "%\"";

                            String request_end = "";
                            if (array_len > 0) {
                                // With no ORDER BY the split yields one element, so index 1 throws
                                // and request_end stays empty; the query then simply ends with the
                                // LIKE clause.
                                try {
                                    request_end = " ORDER BY " + array_request[1];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            new_request_raw = new_request_raw + request_end;
                        } else {
                            // An empty box broadcasts the base query with any old LIKE removed,
                            // which shows the full list again.
                            new_request_raw = request_raw;
                        }

                        Log.v(TAG, "déclenche broadcast");
                        Log.v(TAG, "new_request_raw devient : " + new_request_raw);

                        // The page id of the current history entry picks the receiver function.
                        // The single page id checked here also saves the term under chassis_search
                        // and asks for CalcListNetwork; every other page gets CalcList.
                        final String current_id = mymodel_json.StrIsInObj(AppService.get_current_history(mAct), "id_page");

                        String function_name;

                        if (current_id.equals("vd2CtLLi")) {
                            Log.v(TAG, "faire une recherche");
                            mymodel_pref.put_my_value_string_preference(mAct, "chassis_search", search_term);

                            function_name = "CalcListNetwork";
                        } else {
                            function_name = "CalcList";
                        }

                        // The payload goes to the receiver registered as generic_act, carrying
                        // both the rebuilt query and the raw term.
                        JSONObject obj = mymodel_json.new_obj();
                        mymodel_json.PutStrInObj(obj,"broadcast_name","generic_act");
                        mymodel_json.PutStrInObj(obj,"function_name",function_name);
                        mymodel_json.PutStrInObj(obj,"request_raw",new_request_raw);
                        mymodel_json.PutStrInObj(obj,"search_term",search_term);


                        // déclenche broadcast mon list layout
                        mymodel_broadcast.send_broadcast_obj(
                                mAct,
                                obj);

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        Log.d(TAG,"beforeTextChanged => " + s);
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        Integer i = s.length();

                        if (i != 0) {
                            Log.d(TAG,"onTextChanged => " + s);
                        }
                    }

                });
    }

    /**
     * While the watcher is attached, setting empty text fires it, which saves the empty term and
     * broadcasts the unfiltered query.
     */
    private static void ClearFct(EditText EditTextSearch) {
        Log.d(TAG,"ClearFct");

        EditTextSearch.setText("");
    }

    /**
     * Scans the whole list and returns the id of the row at position. An out-of-range position or
     * a row without an id yields an empty string.
     */
    public static String find_id(int position, List<Map<String, String>> ListMap) {
        String value_id = "";

        for(int i = 0; i < ListMap.size(); i++) {

            // cherche l'id de cette position

            if (i == position) {

                try {
                    String x_id = ListMap.get(i).get("id");

                    if (x_id == null) {
                        x_id = "";
                    }

                    value_id = x_id;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return value_id;
    }

    /**
     * Saves the list scroll position first, then opens a dialog whose ConfirmDelete action carries
     * the element id. The message is French only when the user language is fr.
     */
    public static void DeleteMe(final Activity mAct, String tbl_name, String element_id, String table_name, String key_select){
        // récupere l'id de cet element, on va le supp
        final String id_up = element_id;
        Log.d(TAG,"DeleteMe : " + id_up);

        // Passing null makes StorePosList look up the list view by id itself.
        StorePosList(mAct, null, table_name, key_select);

        String lg = mymodel_locale.get_lg_user(mAct);
        String msg = "";

        if (lg.equals("fr")) {
            msg = "Confirmer suppression";
        }
        else {
            msg = "Confirm deletion\n";
        }

        mymodel_gui.CreateBuilder(
                mAct,
                msg,
                id_up,
                "ConfirmDelete");
    }

    /**
     * Same flow as DeleteMe, except that the id is resolved from the row position and the message
     * is always in French.
     */
    public static void DeleteMePos(final Activity mAct, String tbl_name, int elem_pos, List<Map<String, String>> ListMap, String table_name,String key_select){
        // récupere l'id de cet element, on va le supp

        final String id_up = find_id(elem_pos,ListMap);
        Log.d(TAG,"id_up : " + id_up);

        StorePosList(mAct, null, table_name, key_select);

        String msg = "Confirmer suppression";

        mymodel_gui.CreateBuilder(
                mAct,
                msg,
                id_up,
                "ConfirmDelete");
    }

    /**
     * Soft delete: the row stays in the table with deleted_on and updated_on stamped and sended
     * set to 0. Queries that filter on an empty deleted_on, as improve_req does, stop returning
     * it. An empty or null id only logs an error.
     */
    public static void DeleteMeConfirm(final Activity mAct, String tbl_name, String elem_id){
        Log.d(TAG, "DeleteMeConfirm START");

        elem_id = elem_id == null ? "" : elem_id;

        if (!elem_id.equals("")){
            // Row read before the update; this pre-delete copy is what goes to the backup with the
            // d flag.
            JSONObject test_delete = mymodel_sqlite.get_tbl_sqlite(mAct, tbl_name, "id", elem_id, "", "");
            Log.d(TAG,"test_delete : " + test_delete);

            JSONObject mobj = new JSONObject();

            try {
                mobj.put("deleted_on", mymodel_date.gen_date());
                mobj.put("updated_on", mymodel_date.gen_date());
                mobj.put("sended", "0");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mymodel_sqlite.update_sqlite(mAct, tbl_name, mobj, "id", elem_id);

            // The refresh goes to whatever receiver name is stored in current_broadcast_name,
            // asking it to run CalcList.
            String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");

            // cherche le broadcastreceiver associé à cette activity
            Log.d(TAG,"DeleteMeConfirm brodcast 2 : " + broadcast_name);

            mymodel_backup.create_backup(mAct, tbl_name, test_delete, "d");

            JSONObject test_delete2 = mymodel_sqlite.get_tbl_sqlite(mAct, tbl_name, "id", elem_id, "", "");
            Log.d(TAG,"test_delete2 : " + test_delete2);

            JSONObject obj = new JSONObject();

            mymodel_json.PutStrInObj(obj, "broadcast_name", broadcast_name);
            mymodel_json.PutStrInObj(obj, "function_name", "CalcList");

            // déclenche broadcast mon list layout
            mymodel_broadcast.send_broadcast_obj(
                    mAct,
                    obj);

        }
        else {
            Log.e(TAG,"id_to_delete est vide");
        }
    }

    /**
     * Saves the first visible position and its pixel offset below the top padding. Example: first
     * visible row 7 drawn 15 px above the padded top stores index 7 and top -15. The keys append
     * the table name and selection key, matching RestorePosList.
     */
    public static void StorePosList(Activity mAct, ListView x_mList, String table_name, String key_select) {

        Log.d(TAG,"StorePosList start ");

        if (x_mList == null) {
            x_mList = (ListView) mAct.findViewById(R.id.menu_listview);
        }
        if (x_mList != null) {
            View v =  x_mList.getChildAt(0);
            // With no child laid out, the offset defaults to 0.
            int list_top = (v == null) ? 0 : (v.getTop() - x_mList.getPaddingTop());
            int list_index = x_mList.getFirstVisiblePosition();
            Log.d(TAG,"save pos liste top : " + list_top);

            int value_top = list_top;
            int value_index = list_index;

            Log.d(TAG,"StorePosList value alt : " + value_top);
            Log.d(TAG,"StorePosList value index : " + value_index);

            // sauve la position de la liste
            mymodel_pref.put_my_value_int_preference(mAct, "list_index" + table_name + key_select, value_index);
            mymodel_pref.put_my_value_int_preference(mAct, "list_top" + table_name + key_select, value_top);
        }
        else {
            Log.d(TAG,"list_layout est vide ! ");
        }
    }

    /**
     * Reads the index and offset that StorePosList saved under the same table and selection keys,
     * then scrolls the given list to them; generic_list_layout must be non-null.
     */
    public static void RestorePosList(Activity mAct, ListView generic_list_layout, String table_name, String key_select) {
        int position_index, position_top;

        Log.d(TAG,"RestorePosList start ");

        position_top = mymodel_pref.get_my_value_int_preference(mAct, "list_top" + table_name + key_select);
        position_index = mymodel_pref.get_my_value_int_preference(mAct, "list_index" + table_name + key_select);

        // récupere la position de la listes
        int list_top_restore = position_top;
        int list_index_restore = position_index;

        Log.d(TAG,"pos_restore list_top_restore : " + " " + list_top_restore);
        Log.d(TAG,"pos_restore list_index_restore : " + " " + list_index_restore);

        generic_list_layout.setSelectionFromTop(list_index_restore, list_top_restore);

        generic_list_layout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * For each counter field of the form template, counts how many rows of its list query share
     * each value of the compared column, returning a map of field name to a map of value to count.
     * Fields come from the file tpl_table_name_form.json, filtered to the given ids and sorted by
     * pos; array_value_to_calc supplies the ids placed in the WHERE clause.
     */
    public static JSONObject improve_req(Context mContext,
                                         String array_value_to_calc_ids,
                                         JSONArray array_value_to_calc)
    {
        Log.i(TAG, "list_ids doInBackground : ");

        JSONObject obj_parent = new JSONObject();

        // template list
        String path_tpl_tablename = tpl_table_name + "_form.json";

        JSONArray ArraJsonSelected = mymodel_json.get_tbl_liste_json(
                mContext,
                path_tpl_tablename,
                "id",
                array_value_to_calc_ids,
                "pos",
                "asc");

        Log.d(TAG,"ArraJsonSelected => " + ArraJsonSelected);

        //Lenght obj selected required
        int i_selected = mymodel_json.LengthJSonArray(ArraJsonSelected);
        Log.d(TAG,"i_selected => " + i_selected);

        //Open lines ArrayJson
        for (int i = 0; i < i_selected ; i++) {
            //Get json data
            JSONObject mobj = mymodel_json.ObjIsInArrayIndex(ArraJsonSelected, i);

            mymodel_json.StrIsInObj(mobj,"name");

            String name_field = mymodel_json.StrIsInObj(mobj,"name");
            Log.d(TAG,"name_field => " + name_field);

            String type_field = mymodel_json.StrIsInObj(mobj,"type");
            String req_list = mymodel_json.StrIsInObj(mobj,"req_list");

            if(type_field.equals("counter")){
                String req_border = req_list;

                // Construit les ids de la requête
                // filtre les ids


                String[] separated1 = req_border.split("WHERE");
                // The template query is taken apart around WHERE and =. Example: SELECT * FROM T
                // WHERE fk = "{{id_item}}" GROUP BY fk gives the prefix SELECT * FROM T, the
                // column fk and, once the placeholder is removed, the tail GROUP BY fk.
                String separated0 = "0";
                String separated2 = "";

                try {
                    separated0 = separated1[0];
                    separated0 = separated0.trim();
                    separated2 = separated1[1];
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG,"separated1 => " + separated2);

                String[] separated4 = separated2.split("=");
                String table_field;
                String separated20 = "";

                try {
                    Log.d(TAG,"separated2 => " + separated4);

                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                table_field = separated4[0].trim();
                separated20 = separated4[1];

                Log.d(TAG,"Sep0 => " + separated0);
                Log.d(TAG,"Sep1 => " + separated2);
                Log.d(TAG," Sep20 => " + table_field);
                Log.d(TAG," Sep21 => " + separated20);

                String separated30 = separated20.replace("\"{{id_item}}\"", "");
                Log.d(TAG," Sep30 => " + separated30);

                // récupere que derniere partie
                if (!separated30.contains("GROUP BY")) {
                    // Only a GROUP BY tail is kept; any other text after the placeholder is
                    // dropped.
                    separated30 = "";
                } else {
                    Log.d(TAG," Sep30 contiens group by => " + separated30);
                }

                String array_ids = mymodel_json.ExtractId(array_value_to_calc, table_field, "OR");

                req_list = req_list.replace("*", array_ids);

                String my_req = separated0 ;
                // Example: the prefix and tail above give SELECT * FROM T WHERE (ids) AND
                // deleted_on = "" GROUP BY fk. When no ids come back, only the deleted_on filter
                // remains, so rows with a non-empty deleted_on are never counted.
                my_req = separated0 + " WHERE (" + array_ids + ") AND deleted_on = \"\"" + separated30;

                if (array_ids.equals("")) {
                    my_req = separated0 + " WHERE deleted_on = \"\"" + separated30;
                }

                Log.d(TAG," to_replace xx12 => " + my_req);

                JSONArray mArray = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                        mContext,
                        my_req);

                int lenght_header = mymodel_json.LengthJSonArray(mArray);

                JSONObject map = new JSONObject();

                // init head de nos json objets
                for (int j = 0; j < lenght_header; j++) {
                    // The first pass seeds every value found with 0, so the second pass can read a
                    // number before incrementing it.
                    JSONObject mobj1 = mymodel_json.ObjIsInArrayIndex(mArray, j);
                    String value_id = mymodel_json.StrIsInObj(mobj1,table_field);

                    try {
                        map.put(value_id, 0);

                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.d(TAG," retest XY " + lenght_header);

                // The second pass adds one per row; rows with the values a, a, b give
                // {"a":2,"b":1}.
                for (int j = 0; j < lenght_header; j++) {
                    JSONObject mobj1 = mymodel_json.ObjIsInArrayIndex(mArray, j);
                    Integer count = 0;

                    String value_id = mymodel_json.StrIsInObj(mobj1,table_field);

                    try {
                        count = map.getInt(value_id);
                    }
                    catch(JSONException e) {
                        count = 0;
                        e.printStackTrace();
                    }

                    // prepare le chiffre
                    count = count + 1;

                    try {
                        map.put(value_id, count);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The result is keyed by the template field name, so if two counter fields
                    // share a name, only the later map is kept.
                    obj_parent.put(name_field, map);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            } // endif counter
        }

        return obj_parent;
    }

}
