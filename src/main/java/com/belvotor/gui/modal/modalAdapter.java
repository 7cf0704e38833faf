/*
 * Adapts a JSONArray of rows to a ListView. Each row is shown as a single text cell whose label is
 * read from the row under the key given as title_name_list. The image, the button zone and
 * linearlayoutParent are hidden on every bind. getItem and getItemId both return the position.
 * onClick only logs.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_json;

import org.json.JSONArray;
import org.json.JSONObject;

public class modalAdapter extends BaseAdapter implements View.OnClickListener {

    LayoutInflater inflater = null;
    private String TAG;
    private Activity mAct;
    private Context mContext;
    private JSONArray data;
    private JSONObject DataTpl;
    private String id_toolbar_adapter = "";
    private String title_name_list;

    public modalAdapter(Activity mAct, JSONArray data, JSONObject DataTplX, String title_name_listX) {

        TAG = "modalAdapter";
        JSONObject obj = new JSONObject();
        DataTpl = DataTplX;
        this.mAct = mAct;
        mContext = mAct;
        title_name_list = title_name_listX;

        Log.d(TAG, "modalAdapter START : " + title_name_list);
        this.data = data;

        // Read from the template's "id_toolbar_adapter" key when the adapter is built.
        id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");

        if (inflater == null)
            inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Returns the position, not the JSON row, so callers must index data themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null array gives 0 rows, which shows an empty list.
        if (data != null) {
            int res = mymodel_json.LengthJSonArray(data);
            return res;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are reused, and because every visibility and the text are set again
        // below, no state from an earlier row leaks into the next.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.generic_list_simple_listitem, null);

        TextView TextCell = vi.findViewById(R.id.TextCell);

        ImageView img = vi.findViewById(R.id.img);
        img.setVisibility(View.GONE);
        LinearLayout zone_button_adapter = vi.findViewById(R.id.zone_button_adapter);
        zone_button_adapter.setVisibility(View.GONE);
        LinearLayout linearlayoutParent = vi.findViewById(R.id.linearlayoutParent);

        // Set to GONE on every bind, including recycled views.
        linearlayoutParent.setVisibility(View.GONE);


        JSONObject DataFoundJson = new JSONObject();
        DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
        Log.i(TAG, "DataFoundJson size => " + DataFoundJson);

        String label_value = "";

        Log.i(TAG, "title_name_list => " + title_name_list);

        // The label is the row's value under title_name_list. With the key "title_fr" and the row
        // {"title_fr":"X"}, the cell shows "X".
        label_value = mymodel_json.StrIsInObj(DataFoundJson, title_name_list);
        Log.i(TAG, "label_value => " + label_value);
        TextCell.setText(label_value);


        return vi;
    }

    @Override
    public void onClick(View v) {

        // Only logs. The adapter does not register itself as a listener on any view here.
        Log.v(TAG, "GenListAdapter click !");


    }
}
