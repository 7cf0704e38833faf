/*
 * Renders each module map built by UpdateDisp as a grid cell with its title and an icon. getView
 * reuses a recycled cell when one is given, otherwise inflates home_grid_item, then looks up the
 * graphisme_smartphone_file row whose article_id is the entry's id_file, ordered by pos ascending,
 * and passes that row to mymodel_image to load into the cell's image view.
 */
package com.belvotor.gui.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeImageAdapter extends BaseAdapter {
    String TAG = "HomeAdapter";
    private Context context;
    private Activity mAct;

    /**
     * Kept by reference, not copied, so the count and cells follow the list given by the caller.
     */
    private ArrayList<HashMap<String, String>> data;


    public HomeImageAdapter(Activity mAct, Context context,ArrayList<HashMap<String, String>> data) {

        Log.v(TAG,"HomeImageAdapter start  ...");

        this.context = context;
        this.mAct = mAct;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the map; the entry is read from the list passed
        // to the constructor.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.home_grid_item, null);
        }

        HashMap<String, String> DataItem = data.get(position);

        //cas du text
        TextView MyTextView = (TextView) convertView.findViewById(R.id.grid_item_text);
        ImageView MyimageView = (ImageView) convertView.findViewById(R.id.grid_item_image);

        String title = DataItem.get("title");
        String id_file = DataItem.get("id_file");

        // This database lookup runs on every bind, including each time scrolling reuses a cell.
        JSONObject ObjectGui = mymodel_sqlite.get_tbl_sqlite(mAct,"graphisme_smartphone_file","article_id", id_file,"pos","asc");

        //content
        MyTextView.setText(title);

        mymodel_image.LoadGuiImageViewOffOn(mAct, ObjectGui,"graphisme_smartphone",MyimageView);




        return convertView;
    }

}
