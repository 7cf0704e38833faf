/*
 * Backs a list view with a JSON array of records, drawing each row from a page template. A row has
 * a toolbar, a text cell rendered through the table's form description, and an image. When the
 * template names a select_field_form_table, the row also gets an inline form bound to a companion
 * record. The constructor reads the template's table name and toolbar id and loads the form
 * description. It also swaps the toolbar id when a stored preference names a particular last
 * button. getView then uses these fields for every row, setting each part again from the record at
 * the given position, since rows may be recycled.
 */
package com.belvotor.gui.GenericList;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListAdapter extends BaseAdapter implements View.OnClickListener {
    /** The parent context */
    private Context mContext;
    private  Activity mAct;
    LayoutInflater inflater=null;

    private String TAG = "GenListAdapt";
    private JSONObject SpeedKey=new JSONObject();
    /**
     * Form description of the template's table, loaded once in the constructor and passed to
     * form_to_display for every row.
     */
    private JSONArray DATAform = null;
    JSONArray data=null;

    private String tpl_list_selected_item="";
    private String tpl_table_name="";
    private String id_toolbar_adapter="";
    private String tpl_id_toolbar_adapter="";
    private JSONObject DataTpl;

    public GenericListAdapter(Activity a, JSONArray d, JSONObject tpl, String EditMode) {
        DataTpl=tpl;
        mAct=a;
        mContext=a;
        tpl_table_name=mymodel_json.StrIsInObj(tpl, "table_name");
        tpl_list_selected_item=mymodel_json.StrIsInObj(DataTpl, "list_selected_item");
        tpl_id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");

        if (DATAform == null) {
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name, a);}

        data=d;
        // The toolbar id is read again here so it can be overridden below, while
        // tpl_id_toolbar_adapter keeps the template's value.
        id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        Log.v(TAG, "id_toolbar_adapter : " + id_toolbar_adapter);
        // si le dernier bouton cliquer est chassis non scanné
        String last_id_button_clicked = mymodel_pref.get_my_value_string_preference(a, "last_id_button_clicked");
        Log.v(TAG, "last_id_button_clicked : " + last_id_button_clicked);

        // The preference is read once at construction, so changing it later does not change the
        // toolbar of an adapter already built.
        if (last_id_button_clicked.equals("PmyufKmc")==true){
            Log.v(TAG, "si on clique sur chassis non sc&nnes la toolbar est différente : " + last_id_button_clicked);
            id_toolbar_adapter="ddsuZzmm";
        }

        if(inflater==null)
            inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With null data the list shows no rows; otherwise the count comes from the array.
     */
    public int getCount() {
        if(data!=null)
            return mymodel_json.LengthJSonArray(data);
        return 0;
    }

    /**
     * getItem and getItemId both return the position itself, so a caller wanting the record must
     * read it from data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        String id_select_find="";
        JSONObject DataFoundJson=null;

        // A new row is inflated only when no recycled view is given; a recycled one has its
        // toolbar, text, image and form filled again below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.generic_list_simple_listitem, null);


        DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
        LinearLayout zone_button = (LinearLayout)vi.findViewById(R.id.zone_button_adapter);
        mymodel_tpl.TplCreateToolbar2(mAct, id_toolbar_adapter, zone_button, DataFoundJson, tpl_table_name);

        TextView title_find=(TextView)vi.findViewById(R.id.TextCell);
        // The cell text is built from the template's "select_field_table" and "select_field"
        // entries applied to this record.
        String Key = mymodel_display.form_to_display(vi, mAct, mContext, DATAform, DataTpl, DataFoundJson, "select_field_table","select_field");
        title_find.setText(Key);

        id_select_find=mymodel_json.StrIsInObj(DataFoundJson, "id");
        Log.v(TAG, "id_select_find => " + id_select_find);
        Log.v(TAG, "DataFoundJson_find => " + DataFoundJson);
        mymodel_display.img_to_display(vi, mAct, mContext, tpl_table_name, DataFoundJson, id_select_find);

        // test si il y a des selectfieldFORM
        String select_form_field_table=mymodel_json.StrIsInObj(DataTpl, "select_field_form_table");
        Log.v(TAG, "select_form_field_table => " + select_form_field_table);
        if (!select_form_field_table.equals("")){
            LinearLayout zone_button2 = (LinearLayout)vi.findViewById(R.id.BgCell);
            // The companion record id joins the chassis id stored in preferences with the row id:
            // chassis "12" and row "7" give "12_7".
            String id_conformite = mymodel_pref.get_id_in_pref(mAct,"CHASSIS");
            String id_record_retrieve = id_conformite +"_"+ id_select_find;
            Log.v(TAG, "id_record retrieve => " + id_record_retrieve + ", tpl_table_name : " + tpl_table_name);

            JSONObject ResultFile = mymodel_sqlite.get_tbl_sqlite(mContext, select_form_field_table, "id", id_record_retrieve, "", "");
            Log.v(TAG, "ResultFile => " + ResultFile);

            // When the table has no such record, a default is built in memory from the two ids,
            // with empty quantity and deleted_on and both timestamps from gen_date; nothing is
            // written to the table here.
            if (ResultFile==null) {
                ResultFile = mymodel_json.new_obj();
                mymodel_json.PutStrInObj(ResultFile, "id", id_record_retrieve);
                mymodel_json.PutStrInObj(ResultFile, "chassis_id", id_conformite);
                mymodel_json.PutStrInObj(ResultFile, "elements_id", id_select_find);
                mymodel_json.PutStrInObj(ResultFile, "checklist_id", id_select_find);
                mymodel_json.PutStrInObj(ResultFile, "quantity", "");
                mymodel_json.PutStrInObj(ResultFile, "created_on", mymodel_date.gen_date());
                mymodel_json.PutStrInObj(ResultFile, "updated_on", mymodel_date.gen_date());
                mymodel_json.PutStrInObj(ResultFile, "deleted_on", "");
                Log.v(TAG, "ResultFile init => " + ResultFile);
            } else{
                // An existing record gets checklist_id set to the current row id, matching what
                // the default record would hold.
                mymodel_json.PutStrInObj(ResultFile, "checklist_id", id_select_find);
                Log.v(TAG, "ResultFile complete => " + ResultFile);
            }

                Boolean FullScreen=false;
                String SelectFieldForm=mymodel_json.StrIsInObj(DataTpl, "select_field_form");
                Log.v(TAG, "SelectFieldFormStr => " + SelectFieldForm);
                // The same template entry is read twice: as a string for the hidden values and as
                // an array of fields for constructView.
                JSONArray SelectFieldArray=mymodel_json.ArrayIsInObj(DataTpl, "select_field_form");

                JSONObject Hidden=new JSONObject();
                mymodel_json.PutStrInObj(Hidden, "table_name", select_form_field_table);
                mymodel_json.PutStrInObj(Hidden, "select_field_form", SelectFieldForm);

                if (id_record_retrieve.equals("")){}
                else{
                    Log.v(TAG, "DataFoundJsonxxxxxx => " + DataFoundJson);
                    // The inline form is built only for records that carry an "id" key; Hidden
                    // passes the target table and the field list with the composed record id.
                    if (DataFoundJson.has("id")) {
                        mymodel_form.constructView("", id_record_retrieve,  Hidden, mAct, ResultFile, FullScreen, SelectFieldArray, zone_button2);}
                }            }

        return vi;
    }

    @Override
    public void onClick(View arg0) {
        // Only logs; no other click handling happens here.
        Log.v(TAG, "GenListAdapter click !");
    }
}
