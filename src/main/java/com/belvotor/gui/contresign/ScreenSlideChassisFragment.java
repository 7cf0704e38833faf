/*
 * Shows one chassis record as text on a pager page. onCreateView inflates the layout and loads the
 * page template for the current history's id_page. It then loads the form for the template's
 * parent table. showMyChassis reads the chassis id from the fragment arguments, fetches the
 * matching CHASSIS row from SQLite and renders it through the form and template into info_chassis.
 * The template and form are cached in fields, so a recreated view on the same fragment reuses
 * them.
 */
package com.belvotor.gui.contresign;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenSlideChassisFragment extends Fragment implements ViewPager.OnPageChangeListener , View.OnClickListener{

    TextView info_chassis;
    Context mContext;
    private JSONArray DATAform = null;
    private String TAG = "FragmentChassis";
    private String id_chassis = "";
    JSONObject DataTpl = null;
    String get_id_page = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ScreenSlideChassisFragment onCreateView");
        FragmentActivity activity = getActivity();
        mContext = getContext();

        ViewGroup Layout = (ViewGroup) inflater.inflate(R.layout.activity_screen_detail_chassis, container,false);

        info_chassis = Layout.findViewById(R.id.info_chassis);
        get_id_page = mymodel_json.StrIsInObj(AppService.get_current_history(mContext), "id_page");
        Log.i(TAG, "ScreenSlideChassisFragment get_id_page : "+get_id_page);
        if(DataTpl == null){
           DataTpl = mymodel_tree.LoadTpl(activity, get_id_page);
        }

        // The template key select_field_parent_table names the SQLite table whose form definition
        // drives the display.
        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "select_field_parent_table");
        Log.v(TAG, "ScreenSlideChassisFragment tpl_table_name : "+tpl_table_name);
        if (DATAform == null) {
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name,activity);
        }

        Log.v(TAG, "FRAGMENT CHASSIS START LOAD TOOLBAR");
        mymodel_tpl.TplLoad(activity,get_id_page, Layout);

        showMyChassis();
        return Layout;
    }

    private void showMyChassis() {
        Log.d(TAG, "FONCTION showMyChassis");
        try {
            Bundle bundle = this.getArguments();
            // A missing argument bundle throws here; the catch below swallows it and leaves
            // info_chassis unchanged.
            String chassisArrayp = (String) bundle.getSerializable("chassisArrayp");
            // The adapter sends "{}" when an element could not be read. That string is not empty,
            // so it is still parsed and queried.
            if (!chassisArrayp.equals("")) {
                JSONObject jsonArray = new JSONObject(chassisArrayp);
                id_chassis = mymodel_json.StrIsInObj(jsonArray, "_id_chassis");
                Log.d(TAG, "id_chassis dans detail : " + id_chassis);

                Log.d(TAG, "marque id preference en mémoire");
                // Looks up the CHASSIS row whose id column equals the page's _id_chassis.
                JSONObject get_one_row = mymodel_sqlite.get_tbl_sqlite(mContext,"CHASSIS", "id", id_chassis,"","");

                String display = mymodel_display.form_to_display(null,getActivity(), mContext, DATAform, DataTpl, get_one_row, "select_field_parent_table", "select_field_parent");

                if(info_chassis != null){
                    info_chassis.setText(display);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll callback clears the chassis text; only showMyChassis fills it again, and that
        // runs when the view is created.
        info_chassis.setText("");
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }
}
