/*
 * Backs a list view whose rows are built from widget descriptions rather than a fixed layout. The
 * constructor resolves the template's table name, replacing "{{...}}" parts from preferences, then
 * finds its primary key and loads its form description. getView inflates or reuses a row and
 * clears the shared cache entry for that position. It then posts a task that measures the row
 * width, stores it in the template and calls LoadLine. LoadLine builds the row's parameters, asks
 * load_widgetW to fill the row, and highlights the row if it is the selected one. When enabled, it
 * attaches a click handler that flashes the row and broadcasts the selection. mCache and mChildren
 * are static, so all instances share them.
 */
package com.belvotor.gui.GenericList;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_color;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_login;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.belvotor.mymodelsqlite.mymodel_widget_simple;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListAdapterW extends BaseAdapter implements View.OnClickListener {
    /** The parent context */
    private  Activity mAct;
    private Context mContext;
    LayoutInflater inflater=null;

    private String TAG = "GenListAdapt";
    private String get_id_page="";

    private JSONArray DATAform = null;
    /**
     * Each constructor reassigns this static list, so every instance passes the most recently
     * supplied children to load_widgetW.
     */
    public static JSONArray mChildren=new JSONArray();
    private JSONArray data;

    private String key_primary_name="";
    private String tpl_table_name="";
    private String id_toolbar_adapter="";
    private JSONObject DataTpl;
    /**
     * Static cache shared by all instances, keyed by row position as a string; it is handed to
     * load_widgetW.
     */
    public static JSONObject mCache=new JSONObject();

    public GenericListAdapterW(Activity a, JSONArray d, JSONObject tpl, String get_id_page2, JSONArray mChildren2) {
        mAct=a;
        mContext=a;
        mChildren=mChildren2;
        DataTpl=tpl;
        tpl_table_name=mymodel_json.StrIsInObj(tpl, "table_name");

        get_id_page=get_id_page2;

        // replace si trouve {{
        Boolean contains = mymodel_string.containsIgnoreCase(tpl_table_name, "{{");
        // The "{{" check ignores case; only then are placeholders in the table name replaced from
        // preferences.
        if (contains){
            Log.v(TAG, "table a accolade donc remplate par pref");
            tpl_table_name=mymodel_string.replace_by_pref(a,tpl_table_name);
        }

        if(key_primary_name.equals("")){
            // The primary key name is found once for the resolved table; LoadLine and the click
            // handler read the row id under this key.
            key_primary_name=mymodel_json.find_primary_key_name(mContext, tpl_table_name);}
        Log.v(TAG, "key_primary_name : " + key_primary_name);

        if (DATAform == null) {
        DATAform = mymodel_sqlite.LoadForm(tpl_table_name, a);}

        data=d;
        id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");

        if(inflater==null)
            inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if(data!=null)
            return mymodel_json.LengthJSonArray(data);
        return 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        //cache
        if(convertView==null) {
            // Both branches remove this position's entry from mCache, so anything cached for the
            // row earlier is discarded before it is drawn again.
            vi = inflater.inflate(R.layout.generic_list_simple_listitem2, null);
            mymodel_json.removeinobj(mCache, "" + position);}
        else{
            mymodel_json.removeinobj(mCache, "" + position);
        }

        final View rowView=vi;
        final JSONObject DataFoundJson2 = mymodel_json.ObjIsInArrayIndex(data, position);
        final LinearLayout zone_button = (LinearLayout)vi.findViewById(R.id.zone_button_adapter);
        // Passing 0 shows no dividers, and the divider drawable is removed as well.
        zone_button.setShowDividers(0);
        zone_button.setDividerDrawable(null);

        LinearLayout BgCell = (LinearLayout)vi.findViewById(R.id.BgCell);
        BgCell.setShowDividers(0);
        BgCell.setDividerDrawable(null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // complete la largeur du parent container
        zone_button.post(new Runnable() {
            @Override
            public void run() {
                int parent_width=0;
                int parent_width_dip=0;
                // The width is read inside a posted task because a freshly inflated view reports
                // 0; posting defers the read to a later turn of the UI thread, when the row
                // normally has a measured width.
                parent_width=zone_button.getWidth();

                parent_width_dip=mymodel_tpl.PxToDp(parent_width);
                Log.i(TAG, "Runnable Layout width : " + parent_width + " (dip => " + parent_width_dip +")");
                // The width goes into the shared DataTpl as a dp string, so each row overwrites
                // the same entry; LoadLine reads it back straight away.
                mymodel_json.PutStrInObj(DataTpl, "width_parent", "" +parent_width_dip);

                // Row content is built only in this task, so it appears after getView has already
                // returned the view.
                LoadLine(DataFoundJson2, zone_button, rowView, position, DataTpl);
            }});

        return vi;
    }

    /**
     * Fills one row: picks its toolbar, gathers page id, select fields, row id and width into
     * DatasJson, and rebuilds the row's cells through load_widgetW. It then sets the background,
     * applying the selection highlight when this row's id matches the one stored in preferences,
     * and attaches the optional click handler.
     */
    public void LoadLine(final JSONObject DataFoundJson, final LinearLayout zone_button, final View rowView, int position, final JSONObject DataTpl){

        // choix de la toolbar
        id_toolbar_adapter=mymodel_login.choose_toolbar(mAct, DataFoundJson, DataTpl);

        String width_parent=mymodel_json.StrIsInObj(DataTpl, "width_parent");

        String id_select_find = mymodel_json.StrIsInObj(DataFoundJson, key_primary_name);
        Log.v(TAG, "id_select_find LIST => " + id_select_find);

        JSONObject DatasJson=mymodel_json.new_obj();
        mymodel_json.PutStrInObj(DatasJson, "_id_page", get_id_page);
        // select_field and select_field_note are copied only when the record has select_field.
        if (DataFoundJson.has("select_field")==true){
            String select_field=mymodel_json.StrIsInObj(DataFoundJson, "select_field");
            String select_field_note=mymodel_json.StrIsInObj(DataFoundJson, "select_field_note");
            mymodel_json.PutStrInObj(DatasJson, "select_field", select_field);
            mymodel_json.PutStrInObj(DatasJson, "select_field_note", select_field_note);
        }

        // si presence de _id page dans data les mettre à jour
        if (DataFoundJson.has("_id_page")){
            String _id_page=mymodel_json.StrIsInObj(DataFoundJson, "_id_page");
            // An empty "_id_page" in the record keeps the adapter's page id; a non-empty one
            // replaces it in DatasJson.
            if (_id_page.equals("")){
            } else {
                mymodel_json.PutStrInObj(DatasJson, "_id_page", _id_page);
            }
        }
        // si presence de _id page dans data les mettre à jour ET retrouver le nouveau table_name si besoin
        if (DataFoundJson.has("_id_page")){
            String _id_page_ext=mymodel_json.StrIsInObj(DataFoundJson, "_id_page");
            Log.v(TAG, "_id_page => " + _id_page_ext);
            // The record's page id is also used to load that page's template, from which its table
            // name is taken.
            JSONObject DataTpl_ext = mymodel_tree.LoadTpl(mAct, _id_page_ext);
            String _id_toolbar_adapter_ext=mymodel_json.StrIsInObj(DataTpl_ext, "id_toolbar_adapter");

            // reprend table_name du template externe s'il est défini
            String table_name_ext=mymodel_json.StrIsInObj(DataTpl_ext, "table_name");
            Log.v(TAG, "table_name_ext x6 => " + table_name_ext);
            // The "{{dyn_table}}" placeholder counts as unset, so the record's table_name is left
            // as it is.
            if (table_name_ext.equals("{{dyn_table}}")) {table_name_ext="";}
            if (!table_name_ext.equals("")) {
                // The record's table_name is replaced before load_widgetW receives the record.
                mymodel_json.PutStrInObj(DataFoundJson, "table_name", table_name_ext);}
        }
        // The row id is passed under both "id_select" and "id_select_find".
        mymodel_json.PutStrInObj(DatasJson, "id_select", id_select_find);
        mymodel_json.PutStrInObj(DatasJson, "width_parent", width_parent);

        mymodel_json.PutStrInObj(DatasJson, "id_select_find", id_select_find);
        LinearLayout zone_button2 = (LinearLayout)rowView.findViewById(R.id.zone_button_adapter2);
        // supprime toute les cellules
        zone_button2.removeAllViews();
        mymodel_widget_simple.load_widgetW(mAct, rowView, mCache, position, DatasJson, zone_button2, DataFoundJson, mChildren);

        String background_line=mymodel_json.StrIsInObj(DataTpl, "background_line");
        // The template's "background_line" colour is applied first, so the selection highlight
        // below can override it.
        zone_button2.setBackgroundColor(mymodel_json.ColorIsInObj(DataTpl, "background_line"));

        Log.v(TAG, "id_select_find " + id_select_find);
        String id_record = mymodel_pref.get_id_in_pref(mContext,tpl_table_name);
        // When the id stored in preferences for this table equals the row id, for example both
        // "42", the row is painted yellow.
        if(id_record.equals(id_select_find)){
            Log.v(TAG, "ligne selectionnée");
            int selection_color= mymodel_color.StringRGBAToColor("#FFFF00");
            zone_button2.setBackgroundColor(selection_color);}

        // click sur ligne
        String enable_click_line=mymodel_json.StrIsInObj(DataTpl, "enable_click_line");
        Log.v(TAG, "enable_click_line : "+ enable_click_line);
        // Only the exact string "true" enables row clicks.
        if (enable_click_line.equals("true")){
            zone_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click handler reads the row's key_primary_name key.
                    String id_select_find = mymodel_json.StrIsInObj(DataFoundJson, key_primary_name);
                    String function_click_line = mymodel_json.StrIsInObj(DataTpl, "function_click_line");
                    String value_click_line = mymodel_json.StrIsInObj(DataTpl, "value_click_line");

                    // The row flashes orange and is reset 1000 ms later to colour 0, which is
                    // transparent. It does not return to the template background or to the
                    // selection yellow.
                    int selection_color= mymodel_string.StrToColor("#FFC400");
                    zone_button2.setBackgroundColor(selection_color);

                    Handler handler=new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("tag", "This'll run 300 milliseconds later");

                            zone_button2.setBackgroundColor(0);
                        }
                    }, 1000);// the time as second argument represents delay.

                    Log.v(TAG, "enable_click_line ok :) ! : "+ id_select_find);
                    Log.v(TAG, "DataFoundJson :) ! : "+ DataFoundJson);
                    Log.v(TAG, "tpl_table_name :) ! : "+ tpl_table_name);
                    Log.v(TAG, "function_click_line :) ! : "+ function_click_line);
                    Log.v(TAG, "value_click_line :) ! : "+ value_click_line);

                    String title_level_2=mymodel_json.StrIsInObj(DataFoundJson, "title_fr");
                    Log.i(TAG, "title_fr " + title_level_2);
                    // The record's "title_fr" is saved as "title_level_2" before anything is sent.
                    mymodel_pref.put_my_value_string_preference(mAct, "title_level_2", title_level_2);

                    if (function_click_line.equals("")){
                    } else{}

                    // Without a table name, no broadcast is sent.
                    if (tpl_table_name.equals("")){
                        Log.v(TAG, "click impossible");
                    } else{
                        Log.v(TAG, "Envoi modale cancel");

                        JSONObject JsonObjGenericFct = new JSONObject();
                        mymodel_json.PutStrInObj(JsonObjGenericFct, "broadcast_name", "generic_act");
                        mymodel_json.PutStrInObj(JsonObjGenericFct, "function_name", "dismiss_popup");

                        // The broadcast carries the click function, the row id, the target page
                        // from "value_click_line" and the table name, addressed to
                        // "broadcast_fragment_modal".
                        JSONObject Params=mymodel_json.new_obj();
                        mymodel_json.PutStrInObj(Params, "function_name", function_click_line);
                        mymodel_json.PutStrInObj(Params, "id_item", id_select_find);
                        mymodel_json.PutStrInObj(Params, "_id_page", value_click_line);
                        mymodel_json.PutStrInObj(Params, "broadcast_name", "broadcast_fragment_modal");
                        mymodel_json.PutStrInObj(Params, "table_name", tpl_table_name);

                        mymodel_broadcast.send_broadcast_obj(mAct, Params);
                    }
                }
            });
        }
    }
    @Override
    public void onClick(View arg0) {
        // Only logs; row clicks are handled by the listener set in LoadLine.
        Log.v(TAG, "GenListAdapter click !");
    }
}
