/*
 * Renders each object of a JSON array as a list row shaped by a template object. The constructor
 * reads the table name, field and toolbar settings from the template, loads that table's form, and
 * reads the selected record's id from preferences. getView fills a freshly inflated row with
 * display text, an image and a toolbar for the item at that position, and highlights the selected
 * record.
 */
package com.belvotor.gui.reserve;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestAdapter extends BaseAdapter {
    private String TAG = "GenListAdapt";
    private Context mContext;
    private Activity mAct;
    /**
     * Table correspondant à la liste
     */
    private String tpl_table_name = "";
    /**
     * Built by suffixing the table name, e.g. table "orders" gives "orders_file".
     */
    private String tpl_table_name_file = "";
    /**
     * Utilisé pour afficher les boutons dans l'adapter
     */
    private String tpl_list_btn_edit = "";

    /**
     * Le modèle (template) de la liste
     */
    private JSONObject DataTpl = new JSONObject();
    /**
     * Permet de stocker les champs concernés
     */
    private JSONArray select_fieldA = new JSONArray();
    /**
     * Permet d'afficher la couleur de la ligne
     */
    private String tpl_list_selected_item = "";
    private String tpl_id_toolbar_adapter = "";
    JSONArray AreaList;

    /**
     * Liste des fichiers rattachés aux enregistrements
     */
    private JSONArray ResultFileList = null;


    private JSONArray ArrayToolbar = null;
    private String id_toolbar_adapter = "";

    /**
     * Formulaire chargé pour la table
     */
    private JSONArray DATAform = null;

    private JSONArray data;
    LayoutInflater inflater;
    private String get_id_item = "";

    public TestAdapter(Activity activity, Context context, JSONArray d, JSONObject DataTpl_) {
        mContext = context;
        mAct = activity;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (d != null) {
            // AreaList sets the row count and is assigned only for a non-null array, while data
            // always takes the same array.
            AreaList = d;
        }
        data = d;
        DataTpl = DataTpl_;
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl_, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
        // DATAform starts null, so the constructor loads the form for tpl_table_name here.
        if (DATAform == null) {
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name,activity);
        }

        String select_field = mymodel_json.StrIsInObj(DataTpl, "select_field");
        tpl_list_btn_edit = mymodel_json.StrIsInObj(DataTpl, "list_btn_edit");
        // Converts the template's select_field string into a JSON array through mymodel_json.
        select_fieldA = mymodel_json.StringToArray(select_field);
        tpl_list_selected_item = mymodel_json.StrIsInObj(DataTpl, "list_selected_item");
        tpl_id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        // The key is built from the table name, e.g. "orders" reads "id_selected_orders"; it is
        // read once here, so a later change shows only in a new adapter.
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_" + tpl_table_name);
    }

    @Override
    public int getCount() {
        // Counts AreaList, while getView indexes data; once set, both hold the same array.
        return mymodel_json.LengthJSonArray(AreaList);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the row's JSON object can't be fetched through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call and never reuses convertView; with a null root, the
        // layout's root params are not resolved against the list.
        View vi = inflater.inflate(R.layout.generic_list_simple_listitem, null);
        Log.v(TAG, "ChassisListAdapter getView START => " + position);


        TextView view_list_cell = vi.findViewById(R.id.TextCell);
        RelativeLayout z_line = vi.findViewById(R.id.LineZone);
        JSONObject item = mymodel_json.ObjIsInArrayIndex(data, position);
        // Ligne sélectionnée mise en évidence
        if (mymodel_json.StrIsInObj(item, "id").equals(get_id_item)) {
            z_line.setBackgroundColor(Color.parseColor("#FFFF00"));   //Yellow
        }
        // Builds the row text from the form, the template and the item using the keys
        // select_field_list_table and select_field_list, and is handed the row view too.
        String text_auto_disp =mymodel_display.form_to_display(vi, mAct, mContext, DATAform, DataTpl, item, "select_field_list_table", "select_field_list");
        Log.d(TAG, "text_auto_disp obtenu => " + text_auto_disp);
        view_list_cell.setText(text_auto_disp);
        String id = mymodel_json.StrIsInObj(item, "id");
        // Passes the item's id with the table name to place the record's image in the row.
        mymodel_display.img_to_display(vi, mAct, mContext, tpl_table_name, item, id);
        Log.d(TAG, "tpl_table_name => " + tpl_table_name);
        LinearLayout list_btn_edit = vi.findViewById(R.id.zone_button_adapter);
        // Builds this row's toolbar in zone_button_adapter from the template's toolbar id, the
        // item and the table; tpl_id_toolbar_adapter holds the same value but is not read here.
        mymodel_tpl.TplCreateToolbar2(mAct, id_toolbar_adapter, list_btn_edit, item, tpl_table_name);
        return vi;
    }

}
