/*
 * Builds a radio group for one form zone from rows of a SQLite table named in the zone
 * configuration, each row showing its localized title and a radio_on or radio_off picture. The
 * current choice sits in a hidden EditText whose id is the zone index, so the surrounding form can
 * read the chosen row id. construct_radio_activity reads the configuration, queries the rows and
 * creates the container once, and loop_button_fct_radio then draws the group. After each click the
 * group redraws itself, unless the clicked row names a page, in which case a navigation broadcast
 * is sent instead.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvotor.mymodelsqlite.mymodel_broadcast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.belvotor.mymodelsqlite.mymodel_image.LoadGuiPicto;
import static com.belvotor.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.belvotor.mymodelsqlite.mymodel_json.ObjIsInArrayIndex;
import static com.belvotor.mymodelsqlite.mymodel_json.PutStrInObj;
import static com.belvotor.mymodelsqlite.mymodel_json.StrIsInObj;
import static com.belvotor.mymodelsqlite.mymodel_pref.get_my_value_string_preference;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_liste_sqlite_json;

public class gui_radioactivity {


    final static String TAG = "MM_form_radio";
    /**
     * Set by each construct_radio_activity call and read on every redraw, so the most recent call
     * decides the title language of all groups, including ones redrawn later.
     */
    private static String lg_user = "";

    /**
     * Entry index of mGlobalArrayZone must hold a "data" object with a "db" key; otherwise
     * getJSONObject or getString throws JSONException. selected_value must be non-null because
     * equals is called on it.
     */
    public static void construct_radio_activity(JSONArray mGlobalArrayZone, String tbl_name, final int index, String selected_value, final Activity mAct, Boolean is_visible, JSONObject zone_conf, final LinearLayout layout_par, final String lg_from_act) throws JSONException {

        JSONObject MyData = mGlobalArrayZone.getJSONObject(index);
        MyData = MyData.getJSONObject("data");
        lg_user = lg_from_act;

        //////// champ dans configuration .json
        ///////// ==> il y a aussi des données par défaut
        final String db_name = MyData.getString("db");

        final String field_list_order_name = StrIsInObj(MyData, "field_list_order_name");

        final String list_order_desc_v = StrIsInObj(MyData, "list_order_desc");

        final String field_list_filter_name = "list_filter_name";
        final String list_filter_name = StrIsInObj(MyData, field_list_filter_name);

        final String field_list_filter_value = "list_filter_value";
        final String list_filter_value = StrIsInObj(MyData, field_list_filter_value);

        final String defaultvalue_title = "defaultvalue";
        final String defaultvalue = StrIsInObj(MyData, defaultvalue_title);
        // An empty selected value falls back to the configured defaultvalue, which can itself be
        // empty.
        if (selected_value.equals("")) {
            Log.e(TAG, "attention valeur est vide donc remplace par valeur par défaut documentée dans la nomenclature");
            selected_value = defaultvalue;
        }
        // The table, filter pair and ordering all come from the zone's data object; the last
        // argument is passed empty.
        final JSONArray MyResult = get_tbl_liste_sqlite_json(mAct, db_name, list_filter_name, list_filter_value, field_list_order_name, list_order_desc_v, "");
        if (MyResult == null) {
            Log.e(TAG, "MyResult tbl_name_field  KO :(  " + db_name);
        }
        final int number_of_button = LengthJSonArray(MyResult);

        if (number_of_button == 0) {// il n'y a pas d'elements pour menu à afficher
            Log.v(TAG, "suppression des radio de la vue => TODO");
        }
        // With no rows nothing is added to layout_par, so the zone gets neither a container nor a
        // hidden value field.
        if ((number_of_button > 0)) {

            LinearLayout MainZone = new LinearLayout(mAct);
            RelativeLayout.LayoutParams lparams_main_zone = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lparams_main_zone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lparams_main_zone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            MainZone.setLayoutParams(lparams_main_zone);
            // The container is attached before it is filled; when is_visible is false it stays
            // attached but GONE, so the hidden value field still exists.
            layout_par.addView(MainZone);
            if (!is_visible) {
                MainZone.setVisibility(View.GONE);
            }

            loop_button_fct_radio(mAct, MainZone, number_of_button, MyResult, selected_value, tbl_name, index);
        }
    }

    /**
     * Takes the rows and count that were already fetched, so a redraw does not query the database
     * again.
     */
    private static void loop_button_fct_radio(final Activity mAct, final LinearLayout zone_button_dyn, final int number_of_button, final JSONArray MyResult, final String selected_value, final String tbl_name, final int index) {
        // supprime tous les boutons actuels avant d'en recreer de nouveaux
        zone_button_dyn.removeAllViews();
        // add la row qui va contenir toutes les boutons en colonne
        LinearLayout.LayoutParams param_row_zone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10);
        final LinearLayout row_layout = new LinearLayout(mAct);
        row_layout.setLayoutParams(param_row_zone);
        zone_button_dyn.addView(row_layout);
        // Recreated on every redraw; the removeAllViews call above drops the old one, so only one
        // view with this id exists in the container at a time.
        final EditText tv_1 = new EditText(mAct);
        // The id is the zone index so form code can find the value; it holds the selected row id.
        tv_1.setId(index);
        tv_1.setText(selected_value);
        tv_1.setVisibility(View.GONE);
        zone_button_dyn.addView(tv_1);

        for (int cell_radio = 0; cell_radio < number_of_button; cell_radio++) {
            JSONObject MMObj;
            try {
                MMObj = MyResult.getJSONObject(cell_radio);
            } catch (JSONException e) {
                e.printStackTrace();
                MMObj = null;
            }
            String id = StrIsInObj(MMObj, "id");
            final String title = StrIsInObj(MMObj, "title_" + lg_user);
            // Every cell has weight 5, so cells always share the row equally; three rows give a
            // third of the width each.
            LinearLayout.LayoutParams param_ev_cell_zone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 5);
            FrameLayout one_cell_zone = new FrameLayout(mAct);
            one_cell_zone.setLayoutParams(param_ev_cell_zone);
            one_cell_zone.setTag(cell_radio);
            row_layout.addView(one_cell_zone);

            // 50 dp converted to pixels: at density 2.0 the picture is 100 by 100 px.
            float scale = mAct.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50*scale);
            final RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(dpAsPixels, dpAsPixels);
            lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            final ImageButton img_bt = new ImageButton(mAct);
            img_bt.setBackgroundResource(0);
            img_bt.setLayoutParams(lparams);
            img_bt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            /// ajout text centre
            final TextView tv_e = new TextView(mAct);
            tv_e.setText(title);
            tv_e.setTextColor(Color.BLACK);
            tv_e.setLayoutParams(param_ev_cell_zone);
            tv_e.setGravity(Gravity.CENTER);
            one_cell_zone.addView(tv_e);


            File MyPictoPath = null;

            // Compares the selected value with the row id; after a click the selected value is the
            // clicked row id.
            if (selected_value.equals(id)) {
                MyPictoPath = LoadGuiPicto(mAct, "radio_on");
            } else {
                MyPictoPath = LoadGuiPicto(mAct, "radio_off");
            }
            // When no picture file is found, the cell shows only its title and can still be
            // clicked through the overlay button.
            if (MyPictoPath != null) {
                if (mAct != null) {
                    // Glide loads the file into the image button; no placeholder is shown while it
                    // loads.
                    Glide.with(mAct).load(MyPictoPath).placeholder(null).into(img_bt);
                    one_cell_zone.addView(img_bt);
                }
            } else {
                Log.e(TAG, "trouve pas picto ... radio_on ou radio_off");
            }

            //////////// add button 2 pour capter click sur text + images
            Button tv_em = new Button(mAct);
            // With no background the button is invisible, and with the title's layout params it
            // covers the whole cell above the title and picture.
            tv_em.setBackgroundResource(0);
            tv_em.setLayoutParams(param_ev_cell_zone);
            // The tag holds the row position, which the click handler reads back to find the row
            // in MyResult.
            tv_em.setTag(cell_radio);
            one_cell_zone.addView(tv_em);

            tv_em.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    String tag_value = "";
                    try {
                        tag_value = arg0.getTag().toString();
                        Log.d(TAG, "tag_value OK " + tag_value);
                    } catch (Exception E) {
                        E.printStackTrace();
                        Log.e(TAG, "tag_value KO ");
                    }

                    // The tag is the position set when the cell was built, e.g. the third cell
                    // gives 2 and reads row 2 of MyResult.
                    int index_clicked = Integer.parseInt(tag_value);
                    Log.e(TAG, "radio index_clicked => " + index_clicked);
                    String id_clicked = StrIsInObj(ObjIsInArrayIndex(MyResult, index_clicked), "id");
                    // The hidden field is updated first, so the form sees the clicked id even when
                    // the page branch below skips the redraw.
                    tv_1.setText(id_clicked);
                    String value_click_data = tv_1.getText().toString();
                    String id_page_clicked = StrIsInObj(ObjIsInArrayIndex(MyResult,index_clicked), "id_page");
                    Log.d(TAG, "id_page_clicked OK : " + id_page_clicked);
                    // A row with id_page opens that page using the stored id_selected_<tbl_name>
                    // and leaves the radio display unchanged; other rows redraw with the clicked
                    // row id selected.
                    if (!id_page_clicked.equals("")) {
                        Log.d(TAG, "redirection vers autre page");
                        JSONObject button_object = new JSONObject();
                        String pref_key_name = "id_selected_" + tbl_name;
                        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
                        // id_item is not the clicked row id but the value stored under
                        // id_selected_<tbl_name>, e.g. id_selected_color for a table named color.
                        String id_selected = get_my_value_string_preference(mAct, pref_key_name);

                        PutStrInObj(button_object, "broadcast_name", "generic_act");
                        PutStrInObj(button_object, "_id_page", id_page_clicked);
                        PutStrInObj(button_object, "id_item", id_selected);
                        PutStrInObj(button_object, "function_name", "GoToActivityDirective");

                        Log.d(TAG, "prépare button_object "+button_object.toString());
                        mymodel_broadcast.send_broadcast_obj(mAct, button_object);
                    }
                    else
                    {
                        // The redraw replaces every view in zone_button_dyn, including this
                        // button, using id_clicked as the selected value.
                        loop_button_fct_radio(mAct, zone_button_dyn, number_of_button, MyResult, id_clicked, tbl_name, index);
                    }
                }
            });

        }
    }


}
