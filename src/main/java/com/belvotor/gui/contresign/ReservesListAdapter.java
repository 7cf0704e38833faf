/*
 * Backs the reserve ListView. Each row is a map of column values, drawn into the
 * generic_list_simple_listitem layout under the control of the page template and the form it
 * names. The constructor reads the template's table name and row toolbar id, then loads the form.
 * getView converts a row map to JSON and passes it to the toolbar, text and image helpers.
 */
package com.belvotor.gui.contresign;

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
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_map;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservesListAdapter extends BaseAdapter implements View.OnClickListener {


    Activity mAct;
    Context mContext;
    /**
     * Holds the list reference passed in, not a copy; when the caller clears or fills that list,
     * it shows after notifyDataSetChanged.
     */
    private ArrayList<Map<String, String>> data;
    private LayoutInflater inflater = null;
    private String TAG = "ReserveListAdapt";
    private String tpl_table_name = "";
    private String id_toolbar_adapter = "";

    private JSONArray DATAform = null;
    private JSONObject DataTpl;


    public ReservesListAdapter(Activity activity, ArrayList<Map<String, String>> d,JSONObject tpl) {
        Log.d(TAG, "ReservesListAdapter start");
        DataTpl = tpl;

        if (mAct == null) {
            mAct = activity;
            mContext = mAct;
        }

        // The table name from select_field_list_table picks the form and is passed to the toolbar
        // and image helpers.
        tpl_table_name = mymodel_json.StrIsInObj(tpl,"select_field_list_table");



    // Names the toolbar template that TplCreateToolbar2 builds inside each row.
    id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_adapter");
    Log.d(TAG, "id_toolbar_adapter : " + id_toolbar_adapter);
        if(DATAform==null){ DATAform = mymodel_sqlite.LoadForm(tpl_table_name,mAct); }


        data = d;
        if (inflater == null)
            inflater = (LayoutInflater) mAct
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row view is reused as is; the toolbar, text and image are all rebuilt on
        // every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.generic_list_simple_listitem, null);


        View vi = convertView;


        if (convertView == null)
            vi = inflater.inflate(R.layout.generic_list_simple_listitem, null);


        TextView TextCell = (TextView) vi.findViewById(R.id.TextCell);

        // The row map is converted to JSON because the template helpers take a JSONObject.
        Map<String, String> ItemMap = mymodel_map.select_pos_map(data,position);

        JSONObject mentry = mymodel_json.MapToJsonObject(ItemMap);


        LinearLayout parentLinearLayout = (LinearLayout) vi.findViewById(R.id.zone_button_adapter);
        mymodel_tpl.TplCreateToolbar2(mAct, id_toolbar_adapter, parentLinearLayout, mentry,tpl_table_name);




    // The cell text is built from the form and the template's select_field_list settings for this
    // row.
    String Txt2Affiche = mymodel_display.form_to_display (vi, mAct,  mContext,  DATAform, DataTpl, mentry, "select_field_list_table", "select_field_list");

    TextCell.setVisibility(View.VISIBLE);    //rendre visible
    TextCell.setText(Txt2Affiche);

    // The row id for the image helper comes from GenericListFct.find_id with the same position and
    // list.
    String id_in_tpl = GenericListFct.find_id (position, data);

    mymodel_display.img_to_display(vi, mAct,mContext, tpl_table_name,mentry,id_in_tpl);

        return vi;
    }


    public void onClick(View v) {
    }

}
