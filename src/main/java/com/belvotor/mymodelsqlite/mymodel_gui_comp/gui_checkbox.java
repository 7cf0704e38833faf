/*
 * Builds Android CheckBox views for form fields described by JSON and appends them to a vertical
 * LinearLayout. Both methods read the view id from the field's "pos" and the label from its
 * "title_" + language entry, turn "true"/"false" into "1"/"0", and check the box only for "1".
 * construct_checkbox finds the parent layout itself and takes the value as an argument.
 * construct_checkbox_v2 takes the parent and a record JSON, reads the value from that record, and
 * for visible boxes adds a click handler. The handler toggles the record's "check" flag, saves the
 * record to SQLite, and then adjusts and focuses a "quantity" field if one is found.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONException;
import org.json.JSONObject;

public class gui_checkbox {
    final static String TAG = "MM_form_checkbox";

    public static void construct_checkbox(
            JSONObject data,
            Activity mAct,
            String value,
            Boolean is_visible,
            String lg_user
    ) throws JSONException {

        // The title key is built from the user language, so lg_user "fr" reads "title_fr"; pos
        // becomes the checkbox's view id.
        int pos = mymodel_json.IntIsInObj(data, "pos");
        String title = mymodel_json.StrIsInObj(data, "title_" + lg_user);

        // check
        if(value.equals("true") ) value = "1";
        if(value.equals("false") ) value = "0";

        // construct
        LinearLayout linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

        CheckBox QCheckBox = new CheckBox(mAct);
        QCheckBox.setText(title);
        QCheckBox.setTextColor(Color.BLACK);
        QCheckBox.setId(pos);

        if(value.equals("1")) QCheckBox.setChecked(true);
        else QCheckBox.setChecked(false);

        // visible
        if(!is_visible) QCheckBox.setVisibility(View.GONE);

        // In the end of set param
        if (linearlayoutParent != null) linearlayoutParent.addView(QCheckBox);

    }

    // -------------------------------------------------------------------------------------------
    public static void construct_checkbox_v2(
            LinearLayout linearlayoutParent,
            final JSONObject DataFieldJson,
            final Activity mAct,
            final JSONObject DataJson,
            Boolean is_visible,
            String lg_user) throws JSONException {

        Log.d(TAG,"start construct_checkbox_v2 start");

        final int pos = mymodel_json.IntIsInObj(DataFieldJson, "pos");
        final String title = mymodel_json.StrIsInObj(DataFieldJson, "title_" + lg_user);
        final String name_field = mymodel_json.StrIsInObj(DataFieldJson, "name");

        Log.d(TAG,"name_field : " + name_field);

        // ----- FILL
        String value = mymodel_json.StrIsInObj(DataJson, name_field);
        // Same normalisation as construct_checkbox, applied to the record's entry named by the
        // field's "name".
        Log.d(TAG,"value_sqlite : " + value);

        // check
        if(value.equals("true") ) value = "1";
        if(value.equals("false") ) value = "0";

        // construct
        final CheckBox QCheckBox = new CheckBox(mAct);
        QCheckBox.setText(title);
        QCheckBox.setTextColor(Color.BLACK);
        QCheckBox.setId(pos);

        if(value.equals("1")) QCheckBox.setChecked(true);
        else QCheckBox.setChecked(false);

        // visible
        if(!is_visible) QCheckBox.setVisibility(View.GONE);
        else {

        // The handler is only attached when the box is visible; hidden boxes are still added to
        // the parent below.
        QCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d(TAG,"onClick DataFieldJson "+DataFieldJson);
                Log.d(TAG,"click ok sur checkbox : "+DataJson);

                // si clicked
                String value = mymodel_json.StrIsInObj(DataJson,name_field);

                // new value
                String new_value = "1";
                if(value.equals("1")) new_value = "0";

                Log.v(TAG,"new_value checkbox : "+new_value);

                // -------------------------
                // UPDATE SQLITE
                // -------------------------
                String table_name = mymodel_json.StrIsInObj(DataFieldJson, "tpl_table_name");
                Log.v(TAG,"tpl_table_name : "+table_name);

                Log.v(TAG,"id_chassis : "+mymodel_pref.get_id_in_pref(mAct,"CHASSIS"));

                // process
                mymodel_json.removeinobj(DataJson, "value");

                String id = mymodel_json.StrIsInObj(DataJson, "id");
                mymodel_json.PutStrInObj(DataJson, "check", new_value);
                mymodel_json.PutStrInObj(DataJson, "updated_on", mymodel_date.gen_date());
                mymodel_json.PutStrInObj(DataJson, "android", "1");
                mymodel_json.PutStrInObj(DataJson, "sended", "0");
                mymodel_json.PutStrInObj(DataJson, "deleted_on", "");

                // save
                JSONObject return_q = mymodel_sqlite.insert_update_sqlite(mAct, table_name, DataJson);
                Log.v(TAG,"return_insert_update " + table_name + " : " + return_q);

                Object Ofound_view;
                // The lookup falls back to the activity-wide search only when the layout search
                // throws; a null result from the first search is kept as is.
                try {
                    Ofound_view = mymodel_formX.get_EditText_byIdView(linearlayoutParent,"quantity");
                } catch (Exception e) {
                    e.printStackTrace();
                    Ofound_view = mymodel_formX.get_EditText_byId(mAct, "quantity");
                }

                if(Ofound_view != null){

                    Log.v(TAG,"ok found : "+Ofound_view);

                    // FOUNDED
                    TextView view_quantity = (TextView) Ofound_view;

                    // Reads the quantity currently typed in the field.
                    String current_value = view_quantity.getText().toString();
                    Log.v(TAG,"ok current_value : "+current_value);

                    // 0
                    if(new_value.equals("")){
                        view_quantity.setText("0");
                    }

                    // "" si 0
                    if(new_value.equals("0")){
                        view_quantity.setText("");
                    }

                    // 1 si vide
                    if(current_value.equals("")) {
                        view_quantity.setText("1");

                        // process
                        mymodel_json.PutStrInObj(DataJson, "check", new_value);
                        mymodel_json.PutStrInObj(DataJson, "quantity", "1");
                        mymodel_json.PutStrInObj(DataJson, "updated_on", mymodel_date.gen_date());
                        mymodel_json.PutStrInObj(DataJson, "deleted_on", "");
                        mymodel_json.PutStrInObj(DataJson, "android", "1");
                        mymodel_json.PutStrInObj(DataJson, "sended", "0");

                        mymodel_sqlite.insert_update_sqlite(mAct,"ELEMENTS_CHASSIS",DataJson);

                    }

                    // Focuses the quantity field and asks for the soft keyboard so the user can
                    // type a number at once.
                    view_quantity.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view_quantity, InputMethodManager.SHOW_IMPLICIT);

                }
                else{
                    Log.v(TAG,"ko found : "+Ofound_view);
                }

            }
        }); // onclick

        }

        // ADD
        linearlayoutParent.addView(QCheckBox);

    }
}
