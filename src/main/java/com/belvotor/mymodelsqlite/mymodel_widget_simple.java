/*
 * Renders a page's widgets one at a time into a vertical container, taking the widget list either
 * from the SQLite row in smartphone_widget_setup for the page or straight from the caller.
 * load_widget or load_widgetW resets the pass counter and timer, stores the call's context in
 * static fields and calls start_widget for the index held in setup_widget's "index_widget". Each
 * start_widget builds one widget by its id and then calls after_render, directly or, for "form",
 * after layout. after_render charges that widget's recorded height against the remaining space,
 * writes progress to mCache under pos_line, advances index_widget and starts the next widget until
 * the last index is done. All working state is static, so a new load replaces the list, counters,
 * cache reference and position used by any chain still running.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_widget_simple {

    public static String TAG = "mm_widget_simple";

    /**
     * Widget definitions for the current page; each entry holds its template in an "item" object,
     * read by position in start_widget.
     */
    private static JSONArray DataWidget = new JSONArray();
    /**
     * Index of the last widget, count_widget - 1; after_render ends the chain when index_widget
     * reaches it, and it is stored as "m" in the cache.
     */
    private static int max_index_widget = 0;
    private static int count_widget = 0;
    /**
     * Remaining vertical space in dp: starts at the container's height, drops by each processed
     * widget's recorded height, and is handed to the next widget's template in both dp and pixels;
     * reset to 0 after the last widget.
     */
    private static int space_left_dip = 0;
    private static String get_id_page ;
    /**
     * Key of this chain's progress entry in mCache, used as a string.
     */
    private static int pos_line = 0;
    private static String width_parentR = "";
    /**
     * One {id, height} entry per processed widget, appended in order, so an entry's position
     * matches the index of the widget that added it; cleared after the last widget.
     */
    static JSONArray tot_height_array = new JSONArray();
    /**
     * Record of the calling row; form_to_display reads its table_name, id and index to fill SQL
     * placeholders and click parameters.
     */
    static JSONObject DataFoundJsonR = new JSONObject();
    /**
     * Progress per pos_line as {c: count_pass when written, m: last index, t: elapsed ms}, stored
     * as strings; start_widget declines to render when c equals or exceeds m.
     */
    static JSONObject mCache = new JSONObject();
    static String id_select_findR = "";
    /**
     * Set once count_pass goes past max_index_widget and not cleared here, so any later overrun is
     * logged as an error.
     */
    public static Boolean is_started = false;
    /**
     * Number of after_render calls since the last load; written to the cache as "c" before being
     * incremented.
     */
    public static int count_pass = 0;
    /**
     * Counts widget starts that passed the cache check; here it is only incremented and logged.
     */
    public static int count_start_widget = 0;
    public static JSONArray list_pointage = null;
    public static JSONObject list_pointageIxd = null;



    /**
     * Reads the widget list stored as a JSON string in the "json" column of the
     * smartphone_widget_setup row whose id is setup_widget's _id_page, then starts the chain. When
     * that value comes back empty, a warning toast is shown and nothing is rendered or cached.
     */
    public static void load_widget(Activity activity, View view, JSONObject mCacheP, int pos_line_p, JSONObject setup_widget, LinearLayout linearlayout_setup ,JSONObject DataFoundJson){

        // Resetting the pass counter and timer makes the cache entry describe only this load.
        count_pass = 0;

        startDate = new Date();

        pos_line = pos_line_p;
        mCache = mCacheP;

        DataFoundJsonR = DataFoundJson;
        id_select_findR = mymodel_json.StrIsInObj(setup_widget, "id_select_find");
        String _id_page = mymodel_json.StrIsInObj(setup_widget, "_id_page");
        width_parentR = mymodel_json.StrIsInObj(setup_widget, "width_parent");
        get_id_page = _id_page;

        JSONObject DataWidgetSqlite =  mymodel_sqlite.get_tbl_sqlite(activity, "smartphone_widget_setup", "id", _id_page, "", "");
        Log.v(TAG, "DataWidgetSqlite " + get_id_page + " : " + DataWidgetSqlite);

        String json_widget_str  = mymodel_json.StrIsInObj(DataWidgetSqlite, "json");

        if(json_widget_str.equals("")){
            String msg = "Configuration en cours ... x1 : get_id_page : " + get_id_page;
            Log.e(TAG, msg  + " => json_widget_str : " + json_widget_str);
            mymodel_toast.make_toasty(activity, msg, "warning");
            return;
        }

        DataWidget  = mymodel_json.StrToArray(json_widget_str);

        Log.v(TAG, "DataWidget " + get_id_page + " : " + DataWidget);


        count_widget = mymodel_json.LengthJSonArray(DataWidget);
        max_index_widget = count_widget - 1;

        Log.v(TAG, "count_widget : " + count_widget);

        // The container's current pixel height, converted to dp, is the starting budget; a
        // container not yet laid out reports a height of 0.
        space_left_dip = mymodel_tpl.PxToDp(linearlayout_setup.getHeight());
        start_widget(activity, view , linearlayout_setup, setup_widget);
    }

    /**
     * Same setup as load_widget, but uses the caller's widget array instead of reading the
     * database, so there is no toast path.
     */
    public static void load_widgetW(Activity activity, View view, JSONObject mCacheP, int pos_line_p, JSONObject setup_widget, LinearLayout linearlayout_setup,  JSONObject DataFoundJson, JSONArray DataWidgetP){

        count_pass = 0;

        startDate = new Date();

        pos_line = pos_line_p;
        mCache = mCacheP;

        Log.v(TAG, "load_widgetW start x1");

        DataFoundJsonR = DataFoundJson;
        String _id_page = mymodel_json.StrIsInObj(setup_widget, "_id_page");
        width_parentR =  mymodel_json.StrIsInObj(setup_widget, "width_parent");

        id_select_findR = mymodel_json.StrIsInObj(setup_widget, "id_select_find");

        Log.v(TAG, "id_select_findRW : " + id_select_findR);

        get_id_page = _id_page;

        // The caller's array is held by reference; start_widget writes space and selection values
        // into its items.
        DataWidget  = DataWidgetP;

        count_widget = mymodel_json.LengthJSonArray(DataWidgetP);
        max_index_widget = count_widget - 1;

        space_left_dip = mymodel_tpl.PxToDp(linearlayout_setup.getHeight());
        start_widget(activity, view, linearlayout_setup, setup_widget);
    }

    /**
     * Finishes one widget and drives the chain: charges the widget's height, records progress,
     * then either ends at the last index or bumps index_widget and renders the next widget.
     * Example with three widgets (max 2) after a fresh load: the passes write c=0, 1, 2 with m=2
     * and the third pass stops; a later start_widget for the same pos_line sees c == m and returns
     * without rendering.
     */
    public static void after_render(Activity activity, View view, LinearLayout linearlayout_setup, JSONObject setup_widget){

        int index_widget = mymodel_json.IntIsInObj(setup_widget,"index_widget");
        // The height entry is looked up by widget index; every widget appends exactly one entry,
        // with "form", "form_to_display" and unknown ids appending a zero height.
        JSONObject item_height = mymodel_json.ObjIsInArrayIndex(tot_height_array,index_widget);
        int item_height_int = mymodel_json.IntIsInObj(item_height,"height");
        // E.g. 600 dp left and a subtitle with height_frame 40 leaves 560 dp for the next widget.
        space_left_dip = space_left_dip - item_height_int;

        Date endDate = new Date();
        long milliseconds = endDate.getTime() - startDate.getTime();


        // ajout dans mCache count_pass
        JSONObject item = new JSONObject();
        mymodel_json.PutStrInObj(item, "c", count_pass + "");
        mymodel_json.PutStrInObj(item, "m", max_index_widget + "");
        mymodel_json.PutStrInObj(item, "t", milliseconds + "");

        // start_widget reads c and m from this entry to decide whether this line still needs
        // rendering.
        mymodel_json.PutObjInObj(mCache, pos_line + "", item);

        // signale un passage de plus que le nombre de widgets
        if(count_pass > max_index_widget) {
            if(is_started){
                Log.e(TAG, "arrete car trop commencé ! count_pass : " + count_pass + " VS " + "max_index_widget : " + max_index_widget );
            }
            is_started = true;
        }

        // Incremented after writing, so "c" lags by one: the cache shows c == m when the last
        // widget's pass of a fresh load is written.
        count_pass = count_pass + 1;

        // Last widget done: height bookkeeping is reset so the next load starts from an empty
        // array and no carried-over space.
        if(index_widget == max_index_widget){

            tot_height_array = new JSONArray();
            space_left_dip = 0;

            return;
        }
        else{
            // setup_widget is the caller's object and carries the cursor between calls; after the
            // chain ends it still holds the last index.
            mymodel_json.PutIntInObj(setup_widget, "index_widget", index_widget + 1);
        }

        linearlayout_setup.getHeight();
        start_widget(activity, view, linearlayout_setup, setup_widget);
    }



    /**
     * Renders the widget at setup_widget's index_widget unless the cache entry for pos_line shows
     * the line completed (c == m) or overran (c > m). Before building, it writes the current space
     * budget, width_parent and id_select into the widget's item template, so the builders read
     * them from there.
     */
    public static void start_widget(Activity activity, View view, LinearLayout linearlayout_setup, JSONObject setup_widget){


        int index_widget = mymodel_json.IntIsInObj(setup_widget,"index_widget");

        if(mCache != null){
            if(mCache.has(pos_line + "")){

                JSONObject item_mCache =  mymodel_json.ObjIsInObj(mCache, pos_line + "");

                int c_item_mCache = mymodel_json.IntIsInObj(item_mCache, "c");
                int m_item_mCache = mymodel_json.IntIsInObj(item_mCache, "m");

                if(c_item_mCache == m_item_mCache) {
                    Log.v(TAG, "arrêt car déjà affichée : " + item_mCache);
                    return;
                }
                else if(c_item_mCache > m_item_mCache) {  // arrêt de sécurité si bug
                    Log.v(TAG, "arrêt bug : " + item_mCache);
                    return;
                }
            }
        }
        count_start_widget = count_start_widget + 1;
        Log.v(TAG, "start_widget count_start_widget : " + count_start_widget);

        // Item at the current index; its template is changed in place and written back.
        JSONObject setup_widgetR = mymodel_json.ObjIsInArrayIndex(DataWidget,index_widget);
        JSONObject widget_tpl = mymodel_json.ObjIsInObj(setup_widgetR, "item");
        String widget_id = mymodel_json.StrIsInObj(widget_tpl, "id");
        // The budget is kept in dp and converted back to pixels for builders that work in pixels.
        mymodel_json.PutIntInObj(widget_tpl,"space_left_pixel", mymodel_gui.dpToPxInt(activity, space_left_dip));
        mymodel_json.PutIntInObj(widget_tpl,"space_left_dip", space_left_dip);
        mymodel_json.PutStrInObj(widget_tpl,"width_parent", width_parentR);

        String id_select = mymodel_json.StrIsInObj(setup_widget,"id_select");


        mymodel_json.PutStrInObj(widget_tpl, "id_select", id_select);

        mymodel_json.PutObjInObj(setup_widgetR,  "item", widget_tpl);

        Log.v(TAG, "widget_id " + index_widget + " : " + widget_id);

        // A widget id matching no case renders nothing and the chain moves on to the next widget.
        switch (widget_id) {


            case "form":

                Log.v(TAG, "w1 -  form start X1");

                String select_field_form = mymodel_string.unescape(mymodel_json.StrIsInObj(widget_tpl, "select_field"));
                JSONArray SelectFieldForm = mymodel_json.StrToArray(select_field_form);
                int length = mymodel_json.LengthJSonArray(SelectFieldForm);

                Log.v(TAG, "w1 -  SelectFieldForm : " + SelectFieldForm);
                Log.v(TAG, "w1 -  Length : " + length);


                String table_name_form = mymodel_json.StrIsInObj(widget_tpl, "table_name");

                String pref_key_name = "id_selected_" + table_name_form;
                String pref_key_ObjectTmp = "ObjectTmp" + table_name_form;

                Log.v(TAG, "w1 - relecture objet resultfile  pref_key_name : " + pref_key_name);
                Log.v(TAG, "w1 - relecture objet resultfile  pref_key_ObjectTmp : " + pref_key_ObjectTmp);

                JSONObject _ResultFile = mymodel_pref.get_my_value_object_preference(activity, pref_key_ObjectTmp);

                Log.v(TAG, "w1 -  ResultFile : " + _ResultFile);

                String id_select_find_field = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);

                LinearLayout.LayoutParams linearlayout_full;
                linearlayout_full = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // An empty full width, wrap content vertical layout is appended as the form's
                // slot.
                LinearLayout FullGlob = new LinearLayout(activity);
                FullGlob.setOrientation(LinearLayout.VERTICAL);
                FullGlob.setLayoutParams(linearlayout_full);

                linearlayout_setup.addView(FullGlob);

                Log.v(TAG, "w1 -  FullGlob : " + _ResultFile);

                // after_render runs after layout so FullGlob has been measured. This widget adds
                // a zero height entry, so space_left_dip is not reduced for it.
                add_zero_height(widget_id);
                // start_widget returns right after posting; the rest of the chain continues later
                // on the UI thread when the runnable runs, and the measured height is only logged.
                FullGlob.post(new Runnable() {
                    public void run() {
                        int height_parent = FullGlob.getHeight();
                        Log.v(TAG, "w1 -  height_parent : " + height_parent);
                        after_render(activity, view, linearlayout_setup, setup_widget);
                    }
                });
                return;


            // Wraps a subtitle zone in a frame layout and charges the template's height_frame
            // rather than a measured height, then continues in the same call.
            case "subtitle":
                FrameLayout FrameLayoutSubtitle = mymodel_gui.create_framelayout(activity, widget_tpl);
                linearlayout_setup.addView(FrameLayoutSubtitle);
                View subtitleZone = mymodel_tpl.create_subtitle_zone(activity, widget_tpl);
                FrameLayoutSubtitle.addView(subtitleZone);

                int height_frame3 = mymodel_json.IntIsInObj(widget_tpl, "height_frame");
                JSONObject item_height_tot3 = new JSONObject();
                mymodel_json.PutStrInObj(item_height_tot3, "id", widget_id);
                mymodel_json.PutIntInObj(item_height_tot3, "height", height_frame3);
                mymodel_json.PutObjInArray(tot_height_array, item_height_tot3);

                Log.v(TAG, "finish add subtitle");

                after_render(activity, view, linearlayout_setup, setup_widget);
                return;

            // Adds a padded nested layout holding a web view; like subtitle, it charges
            // height_frame from the template and continues synchronously.
            case "webview":

                String padding_zone_cfg = mymodel_json.StrIsInObj(widget_tpl, "padding_zone");
                LinearLayout linearlayout_imbriqued = mymodel_tpl.create_linearlayout2(activity, "linearlayout_" + mymodel_json.StrIsInObj(widget_tpl, "id_tmp"), linearlayout_setup);
                mymodel_style.apply_padding_zone(activity, linearlayout_imbriqued, padding_zone_cfg);

                View webviewZone = mymodel_gui.create_webview(activity, widget_tpl);
                linearlayout_imbriqued.addView(webviewZone);

                int height_frame5 = mymodel_json.IntIsInObj(widget_tpl, "height_frame");

                JSONObject item_height_tot5 = new JSONObject();
                mymodel_json.PutStrInObj(item_height_tot5, "id", widget_id);
                mymodel_json.PutIntInObj(item_height_tot5, "height", height_frame5);
                mymodel_json.PutObjInArray(tot_height_array, item_height_tot5);
                after_render(activity, view, linearlayout_setup, setup_widget);
                return;

            case "form_to_display":
                // simple linearlayout

                Log.v(TAG, "index_widgetR " + index_widget + " --> form_to_display start");

                // Both placeholders stand for values the caller puts in setup_widget; each check
                // compares the unchanged template string, so at most one substitution applies.
                String select_field_tpl = mymodel_json.StrIsInObj(widget_tpl, "select_field");

                if(select_field_tpl.equals("{{dyn_select_field}}")) {
                    String real_value = mymodel_json.StrIsInObj(setup_widget, "select_field");
                    Log.v(TAG, "real_value : " + real_value);
                    mymodel_json.PutStrInObj(widget_tpl, "select_field", real_value);
                }
                if(select_field_tpl.equals("{{dyn_select_field_note}}")) {
                    String real_value = mymodel_json.StrIsInObj(setup_widget, "select_field_note");
                    Log.v(TAG, "real_value dyn_select_field_note : " + real_value);
                    Log.v(TAG, "real_value note setup_widgetR : " + setup_widget);

                    mymodel_json.PutStrInObj(widget_tpl, "select_field", real_value);
                }



                String sql_raw = mymodel_json.StrIsInObj(widget_tpl, "sql_raw");
                Log.v(TAG, "sql_raw2 : " + sql_raw);
                // Turns escaped quotes \' stored in the template into plain quotes before
                // placeholders are filled.
                sql_raw = mymodel_string.StrReplace(sql_raw,"\\'", "\'");
                String function_name3 = mymodel_json.StrIsInObj(widget_tpl, "function_name");


                // An empty query skips rendering entirely; the chain still moves on below.
                if(sql_raw.equals("")) {
                    Log.e(TAG, "attention sql raw est vide :p");
                }

                if(!sql_raw.equals("")) {

                    // Substitution order is {{id_selected}} first, then the table placeholders,
                    // then replace_str_with_value. Example: id_select 42 turns "where
                    // id={{id_selected}}" into "where id='42'".
                    sql_raw = mymodel_string.string_replace(sql_raw,"{{id_selected}}", "'" + id_select + "'");

                    Log.v(TAG, "sql_raw2 apres transformation : " + sql_raw);

                    // opération forme dyn_table_store
                    String table_name_form3 = mymodel_json.StrIsInObj(widget_tpl, "table_name_form");


                    // {{dyn_table_store}} resolves to the calling record's table_name plus
                    // "_store", so product becomes product_store, and {{dyn_id_rel}} to its quoted
                    // id; the resolved name is written back to the template for the click handler.
                    if (table_name_form3.equals("{{dyn_table_store}}")) {

                        Log.e(TAG, "phase importante pour modale dynamique");

                        String table_dyn = mymodel_json.StrIsInObj(DataFoundJsonR, "table_name");
                        String id_tmp = mymodel_json.StrIsInObj(DataFoundJsonR, "id");

                        Log.e(TAG, "table_dyn : " + table_dyn);
                        Log.e(TAG, "id_tmp : " + id_tmp);

                        sql_raw = mymodel_string.string_replace(sql_raw,"{{dyn_table_store}}", table_dyn + "_store");
                        sql_raw = mymodel_string.string_replace(sql_raw,"{{dyn_id_rel}}", "'" + id_tmp + "'");

                        mymodel_json.PutStrInObj(widget_tpl, "table_name_form", table_dyn + "_store");
                    }

                    // opération sur dyn_table
                    if (table_name_form3.equals("{{dyn_table}}")) {

                        String table_dyn = mymodel_json.StrIsInObj(DataFoundJsonR, "table_name");


                        // With no table_name in the calling record, the query falls back to the
                        // table named zone.
                        if(table_dyn.equals("")){
                            Log.v(TAG, "attention table_dyn vide dans DataFoundJsonR : " + DataFoundJsonR);
                            table_dyn = "zone";
                        }

                        String id_rel = mymodel_json.StrIsInObj(DataFoundJsonR, "id");


                        sql_raw = mymodel_string.string_replace(sql_raw,"{{dyn_table}}", table_dyn);
                        sql_raw = mymodel_string.string_replace(sql_raw,"{{dyn_id_rel}}", "'" + id_rel + "'");

                        mymodel_json.PutStrInObj(widget_tpl, "table_name_form", table_dyn);

                        Log.v(TAG, "sql_raw2 apres dyn_table : " + sql_raw);

                    }

                    sql_raw = mymodel_string.replace_str_with_value(activity, sql_raw, true);
                    // index comes from the calling record, not the query result, and is copied
                    // into the result as a string for the renderer.
                    int index = mymodel_json.IntIsInObj(DataFoundJsonR, "index");

                    JSONObject DataFoundJson = mymodel_sqlite.get_tbl_sqlite_raw(activity, sql_raw);

                    Log.v(TAG, "ftd DataFoundJson : " + DataFoundJson);

                    mymodel_json.PutStrInObj(DataFoundJson, "index", index + "");
                    mymodel_json.PutStrInObj(widget_tpl, "id_select", mymodel_json.StrIsInObj(setup_widget,  "id_select"));

                    LinearLayout linearlayout_imbriqued2 = mymodel_gui.create_linearlayout_cfg(activity,  widget_tpl);
                    linearlayout_setup.addView(linearlayout_imbriqued2);

                    // Local copy fixes the calling record as it is now, since the static
                    // DataFoundJsonR is replaced by any later load before a click happens.
                    JSONObject DataFoundJsonRF = DataFoundJsonR;

                    mymodel_display.form_to_display_simple(activity, view,linearlayout_imbriqued2, widget_tpl, DataFoundJson);

                    String frame_color_image = mymodel_json.StrIsInObj(widget_tpl, "frame_color_image");

                    if(!frame_color_image.equals("")) {
                        int color_tpl = mymodel_string.StrToColor(frame_color_image);
                        linearlayout_imbriqued2.setBackgroundColor(color_tpl);
                    }


                    // Clicks are wired only when the template names a function.
                    if(!function_name3.equals("")){

                        linearlayout_imbriqued2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Log.v(TAG, "mParent click DataFoundJson : " + DataFoundJson);

                                Log.v(TAG, "mParent click DataFoundJsonRF x2 : " + DataFoundJsonRF);

                                String ind = mymodel_json.StrIsInObj(DataFoundJsonRF, "index");
                                Log.v(TAG, "mParent click index : " + ind);

                                String id_item = mymodel_json.StrIsInObj(DataFoundJson, "id");
                                Log.v(TAG, "mParent click widget_tpl : " + widget_tpl);

                                Log.v(TAG, "mParent click id_select_findR : " + id_item);

                                String function_name = mymodel_json.StrIsInObj(widget_tpl, "function_name");

                                String label_btn2 = mymodel_json.StrIsInObj(widget_tpl, "button_value");

                                Log.v(TAG, "mParent function_name : " + function_name);

                                String table_name_edit = mymodel_json.StrIsInObj(widget_tpl, "table_name_form");

                                Log.v(TAG, "mParent table_name_form : " + table_name_edit);

                                // Stores the edit context in preferences before broadcasting: the
                                // table, a fixed field name "rate", a fixed text field list and
                                // the calling record's index.
                                mymodel_pref.put_my_value_string_preference(activity, "table_name_edit", table_name_edit + "");
                                mymodel_pref.put_my_value_string_preference(activity, "field_name_edit", "rate");
                                mymodel_pref.put_my_value_string_preference(activity, "table_form_edit", "[\"text\"]");
                                mymodel_pref.put_my_value_string_preference(activity, "index_edit", ind);

                                mymodel_pref.put_my_value_string_preference(activity, "pref_db_edit", table_name_edit);
                                mymodel_pref.put_my_value_string_preference(activity, "pref_field_edit", "[\"text\"]");



                                Log.v(TAG, "mParent click id_item : " + id_item);
                                mymodel_pref.put_id_in_pref(activity, table_name_edit, id_item);
                                // Broadcast named generic_act carrying the function name, clicked
                                // row id, table name and button label.
                                JSONObject param = new JSONObject();
                                mymodel_json.PutStrInObj(param, "broadcast_name", "generic_act");
                                mymodel_json.PutStrInObj(param, "function_name", function_name);
                                mymodel_json.PutStrInObj(param, "id_item", id_item);

                                mymodel_json.PutStrInObj(param, "table_name_form", table_name_edit);
                                mymodel_json.PutStrInObj(param, "table_name", table_name_edit);
                                mymodel_json.PutStrInObj(param, "button_value", label_btn2);

                                mymodel_broadcast.send_broadcast_obj(activity, param);
                            }
                        });
                    }
                }
                add_zero_height(widget_id);
                after_render(activity, view, linearlayout_setup, setup_widget);
                return;

            // The chain continues only while the index is within the list; past the end it stops
            // without recording height or progress.
            default:
                if(index_widget <= max_index_widget) {
                    add_zero_height(widget_id);
                    after_render(activity, view, linearlayout_setup, setup_widget);
                }
                return;

        }
    }

    /**
     * Appends a zero height entry so tot_height_array stays aligned with widget indices when a
     * widget's height is not charged.
     */
    private static void add_zero_height(String widget_id){
        JSONObject item_height_zero = new JSONObject();
        mymodel_json.PutStrInObj(item_height_zero, "id", widget_id);
        mymodel_json.PutIntInObj(item_height_zero, "height", 0);
        mymodel_json.PutObjInArray(tot_height_array, item_height_zero);
    }

    /**
     * Set by each load and read by after_render to time the chain in milliseconds.
     */
    static Date startDate;

}
