/*
 * Builds a multi-select group of checkboxes for one form field, with options read from a SQLite
 * table. The group is only built when the previous form field already has a value in the record,
 * and the options can be filtered by that value. The selected option ids are kept as JSON array
 * text, such as ["3","7"]. This text is stored in a hidden EditText and, on each checkbox click,
 * under the field's name in the form record. When the field sets option_add_other to "true", an
 * add button opens a dialog that inserts a new option row, appends its id to the hidden text, and
 * broadcasts a CalcForm request naming the field.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_checkboxgroup {

    final static String TAG = "MM_form_checkboxgrp";
    /**
     * Selected ids of the group currently being built; each group's checkbox click handlers keep
     * their own reference to the array built for that group.
     */
    private static JSONArray SaveMe = new JSONArray();

    /**
     * The field description is read from QFormJson[pos].data and the previous field from
     * QFormJson[pos-1]. A pos of 0 makes that second lookup throw JSONException.
     */
    public static void construct_checkboxgroup(
            JSONArray QFormJson,
            int pos,
            String value,
            Activity mAct,
            Boolean is_visible,
            JSONObject Object,
            LinearLayout linearlayoutParent,
            String lg_user
            ) throws JSONException {

        // pos
        JSONObject data = QFormJson.getJSONObject(pos).getJSONObject("data");
        // The getString calls throw JSONException when "title_" + lg_user, "db" or "pos" is
        // missing, unlike the mymodel_json helpers used elsewhere.
        String title = data.getString("title_"+lg_user);
        String title_key = mymodel_json.IsInObj(data, "name");
        String data_req = data.getString("db");
        // This id is given to the hidden value field and to every checkbox of the group, so all of
        // them share one view id.
        int id = Integer.parseInt(data.getString("pos"));

        String option_add_other = "";
        if(data.has("option_add_other")) option_add_other = data.getString("option_add_other");

        // ---
        JSONObject data_pos_moins_1 = QFormJson.getJSONObject(pos-1).getJSONObject("data");
        String data_type_moins_1_key = mymodel_json.IsInObj(data_pos_moins_1,"name");
        String id_prev = mymodel_json.IsInObj(Object, data_type_moins_1_key);
        String data_name_moins_1 = mymodel_json.StrIsInObj(data_pos_moins_1,"db");
        String link_next = mymodel_json.StrIsInObj(data_pos_moins_1,"link_next");

        // -1 non vide
        if(!id_prev.equals("")) {

            //-----------------------------------
            //GENERATE

            SaveMe = new JSONArray();

            //-----------------------------------
            // Stock
            EditText stockValue = new EditText(mAct);
            // A hidden, non-focusable EditText holds the selection text, so the value travels with
            // the layout under view id `id`.
            stockValue.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            stockValue.setHint(title);
            stockValue.setFocusable(false);
            stockValue.setVisibility(View.GONE);
            stockValue.setId(id);

            if (!value.equals("")) {
                stockValue.setText(value);
                // The value must be JSON array text. Otherwise the constructor throws out of this
                // method before the hidden field is added.
                SaveMe = new JSONArray(value);
            }

            linearlayoutParent.addView(stockValue);
            // The handlers capture this call's array through groupSaveMe. A later group resetting
            // the static SaveMe therefore leaves this group's selection alone.
            final JSONArray groupSaveMe = SaveMe;

            //-----------------------------------
            // GET

            JSONArray mJsonArray = null;

            // link entre pageX & prev pageX-1
            if(link_next.equals("true")) {

                try {
                    mJsonArray = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, data_req, data_type_moins_1_key, id_prev, "", "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // standard
            else {

                try {
                    mJsonArray = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, data_req, "", "", "", "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // if option -----------------------------------------------------------------------------------------------------

            // no need to have element to add, only the option add

            if(option_add_other.equals("true")) {

                // option name
                gui_create_label.CreateLabel(mAct,"Ajouter entr\u00e9e dans "+data_req,linearlayoutParent,is_visible);

                // Button add
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        120,
                        120
                );
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                // Button exec
                ImageButton btn_add = new ImageButton(mAct);
                btn_add.setLayoutParams(params);
                btn_add.setBackgroundColor(Color.TRANSPARENT);

                mymodel_image.LoadGuiImageButton(mAct,"btn_add",btn_add);

                linearlayoutParent.addView(btn_add);

                // Copies into final locals so the click handler below can capture them.
                final String db_field = data_req;
                final String name_form_before = data_type_moins_1_key;
                final String id_prev_value = id_prev;
                final String name_string = title_key;
                final TextView tv_stock_value = stockValue;

                btn_add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.v(TAG, "click sur add");
                        // Passes the options table and the previous field's key and value so the
                        // new row is linked to the same parent. It also passes this field's name
                        // for the refresh broadcast and the hidden field whose text gets the new
                        // id.
                        gui_checkboxgroup.createbuilder_checkbox_other(
                                mAct,
                                db_field,
                                name_form_before,
                                id_prev_value,
                                name_string,
                                tv_stock_value
                        );
                    }
                });

            }

            // end option to have element ----------------------------------------------------------------------------

            // only construct if have result
            if(mJsonArray != null) {

                int size = mJsonArray.length();

                // The group label is only added when at least one option row exists.
                if (size > 0) {

                    gui_create_label.CreateLabel(mAct,title,linearlayoutParent,is_visible);

                    //create the checkboxes and add them to the layout dynamically
                    for (int j = 0; j < size; j++) {

                        try {

                            // Each row needs "id" and "title". A row missing either throws, is
                            // logged and skipped, and the loop goes on with the next row.
                            JSONObject objx = mJsonArray.getJSONObject(j);

                            final String checkbox_id = objx.getString("id");
                            String checkbox_title = objx.getString("title");

                            CheckBox checkBox = new CheckBox(mAct);

                            // The tag joins the field name and option id, e.g. "services_12" for
                            // field "services" and option "12".
                            checkBox.setTag(title_key+"_"+checkbox_id);
                            checkBox.setText(checkbox_title);
                            checkBox.setTextColor(Color.BLACK);
                            checkBox.setId(id);

                            // set value
                            if(mymodel_json.IsInJsonArray(SaveMe,checkbox_id)) checkBox.setChecked(true);
                            else checkBox.setChecked(false);

                            final TextView tv_stock_value = stockValue;

                            checkBox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // Inside onClick, isChecked already reports the state after
                                    // this click.
                                    if (((CheckBox) v).isChecked()) {

                                        // integrate
                                        int init = groupSaveMe.length();
                                        try {
                                            groupSaveMe.put(init, checkbox_id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        // remove
                                        for (int service_off = 0; service_off < groupSaveMe.length(); service_off++) {
                                            try {
                                                String test_equal = groupSaveMe.getString(service_off);
                                                if (test_equal.equals(checkbox_id)) {
                                                    groupSaveMe.remove(service_off);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                    // make value
                                    String neo_value = groupSaveMe.toString();
                                    tv_stock_value.setText(neo_value);
                                    mymodel_json.PutStrInObj(Object, title_key, neo_value); // the form saves the record's value

                                }
                            });

                            linearlayoutParent.addView(checkBox);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    } // loop creator


                } // size > 0

            } // check if we have something

        }

    }

    // ======================================================================================================
    // add OTHER
    // ======================================================================================================

    private static void createbuilder_checkbox_other(
            Activity mAct,
            String tablename_str,
            String id_parent_key,
            String id_parent_value,
            String id_current_key,
            TextView tv_stock_value
    ){

        // Shows a dialog built from dialog_add_other whose input field is R.id.username. VALIDER
        // inserts a new option row and adds its id to the selection; ANNULER only hides the
        // keyboard.
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        LayoutInflater inflater = LayoutInflater.from(mAct);

        View viewDialogLayout = inflater.inflate(R.layout.dialog_add_other, null);
        final EditText txtInput = (EditText) viewDialogLayout.findViewById(R.id.username);

        builder.setView(viewDialogLayout)
                .setPositiveButton("VALIDER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The text is taken as typed; an empty entry still creates a row with an
                        // empty title.
                        String text_field = txtInput.getText().toString();

                        // neo
                        mymodel_hardware.keyboardHide(mAct,txtInput);

                        try {

                            // 1
                            JSONObject NeoObj = new JSONObject();

                            // convert
                            String NeosId = mymodel_string.gen_uuid();

                            // 2 insert
                            NeoObj.put("id", NeosId);
                            NeoObj.put("title", text_field);
                            NeoObj.put("android", "1");

                            // The parent link column is only written when the previous field's key
                            // is non-empty.
                            if(!id_parent_key.equals("")) NeoObj.put(id_parent_key, id_parent_value);

                            NeoObj.put("created_on", mymodel_date.gen_date());
                            NeoObj.put("updated_on", mymodel_date.gen_date());

                            // creation
                            mymodel_tool.check_table_sqlite(mAct,tablename_str);

                            // A failed insert is only logged; the new id is still added to the
                            // selection below.
                            try {
                                mymodel_sqlite.insert_into_sqlite(mAct, tablename_str, NeoObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // ----------------------------
                            // insert in value
                            // ----------------------------

                            String string_old_array = tv_stock_value.getText().toString();

                            // Empty or non-array hidden text makes the parse throw and leaves
                            // value_array null. That case starts a one-element array instead, so
                            // "" becomes ["<new id>"] and ["a"] becomes ["a","<new id>"].
                            JSONArray value_array = null;
                            try {
                                value_array = new JSONArray(string_old_array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String final_string_result;
                            if(value_array != null) {
                                value_array.put(value_array.length(), NeosId);

                                // stringify
                                final_string_result = value_array.toString();

                            }
                            else{

                                JSONArray neo_value_array = new JSONArray();
                                neo_value_array.put(0, NeosId);

                                // stringify
                                final_string_result = neo_value_array.toString();

                            }

                            // set value
                            tv_stock_value.setText(final_string_result);

                            // update form
                            JSONObject InJsonObjBroadcast = new JSONObject();
                            // Asks the "generic_act" receiver to run CalcForm, passing this
                            // field's name as key_name.
                            mymodel_json.PutStrInObj(InJsonObjBroadcast, "broadcast_name","generic_act");
                            mymodel_json.PutStrInObj(InJsonObjBroadcast, "function_name","CalcForm");
                            mymodel_json.PutStrInObj(InJsonObjBroadcast, "key_name",id_current_key);
                            mymodel_broadcast.send_broadcast_obj(mAct, InJsonObjBroadcast);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }) // POSITIF
                .setNegativeButton("ANNULER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //neo
                        mymodel_hardware.keyboardHide(mAct,txtInput);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        // Runs right after show(): focuses the input and forces the soft keyboard open.
        txtInput.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }


}
