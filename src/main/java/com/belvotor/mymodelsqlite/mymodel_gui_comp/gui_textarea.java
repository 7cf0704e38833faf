/*
 * Builds a five-line text field for one form field described by a JSON object, adds a label and
 * the field to the given layout, and keeps a working copy of the record current as the user types.
 * The field takes its id from the descriptor's "pos", its tag from "name" and its starting text
 * from the stored value. On each change the listener stamps the shared DataJson record with an
 * update time, clears its deletion mark and writes the typed text under the field name. It then
 * saves the whole record as a string preference keyed by "ObjectTmp" plus the template table name.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONException;
import org.json.JSONObject;

public class gui_textarea
{

    static final String TAG = "MM_form_textarea";

    /**
     * data is the field descriptor, DataJson the record the listener changes in place, and
     * value_sqlite the starting text.
     */
    public static void construct_textarea(final JSONObject data, final JSONObject DataJson, String value_sqlite,
                                          final Activity mAct,
                                          Boolean enabled,
                                          final LinearLayout zone_champ_text_dyn) throws JSONException {

        Log.v (TAG, "FONCTION construct_textarea DATA " + data);

        // If "pos" is missing or not an integer, both exceptions are caught and logged, so the
        // field gets id 0.
        int field_position = 0;

        try {
            field_position = Integer.parseInt (data.getString ("pos"));
        } catch (NumberFormatException h) {
            h.printStackTrace ();
        } catch (JSONException e) {
            e.printStackTrace ();
        }

        String title_field = "";

        // The title is read under whatever key find_order_key returns; a descriptor without that
        // key gives an empty label.
        String key_order_sqlite = mymodel_sqlite.find_order_key (mAct);

        if (data.has (key_order_sqlite))
            title_field = data.getString (key_order_sqlite);

        Log.v (TAG, "title_field : " + title_field);

        gui_create_label.CreateLabel (mAct, title_field, zone_champ_text_dyn, enabled);

        String field_name = mymodel_json.StrIsInObj (data, "name");
        EditText edittext = new EditText (mAct);

        edittext.setId (field_position);

        // A height of 250 pixels with top gravity makes the text start at the top of a tall box.
        edittext.setHeight (250);
        edittext.setGravity (Gravity.TOP);
        edittext.setLines (5);

        edittext.setTag (field_name);

        String field_value_type = mymodel_json.StrIsInObj (data, "value_type");

        // Only this value_type turns on capitals: the AllCaps filter converts typed and pasted
        // letters, and the input type asks the keyboard for capitals while keeping multi-line
        // input.
        if (field_value_type.equals ("FBh4n4zf")) {
            Log.v (TAG, "ACTIVER STRING UPPERCASE");
            edittext.setFilters ( new InputFilter[] {new InputFilter.AllCaps()});
            edittext.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        Log.v (TAG, "value_sqlite " + value_sqlite);
        // The text is set before the listener is attached, so loading the stored value does not
        // write back to DataJson or the preference.
        edittext.setText (value_sqlite);

        zone_champ_text_dyn.addView (edittext);

        // A disabled field stays attached and keeps its tag and text; GONE only takes it out of
        // the layout.
        if (!enabled) {
            edittext.setVisibility (View.GONE);
        }

        edittext.addTextChangedListener (new TextWatcher () {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence input_text, int start, int before, int count) {

                Log.v (TAG, "onTextChanged input text => " + input_text);

                Log.v (TAG, "dataForm => " + data);
                Log.v (TAG, "DataJson => " + DataJson);

                // The field name and table name are read again from the descriptor on every
                // change.
                String field_name = mymodel_json.StrIsInObj (data, "name");
                String tpl_table_name = mymodel_json.StrIsInObj (data, "tpl_table_name");
                Log.v (TAG, "onTextChanged tpl_table_name : " + tpl_table_name);

                // Every edit refreshes updated_on and empties deleted_on, so any change marks the
                // record as not deleted.
                mymodel_json.PutStrInObj (DataJson, "updated_on", mymodel_date.gen_date ());
                mymodel_json.PutStrInObj (DataJson, "deleted_on", "");

                Log.v (TAG, "onTextChanged : " + field_name + " -> " + input_text);
                mymodel_json.PutStrInObj(DataJson, field_name, "" + input_text);
                // The whole record is serialized on each change and overwrites the last copy; for
                // example, tpl_table_name "client" is saved under "ObjectTmpclient".
                mymodel_pref.put_my_value_string_preference (mAct, "ObjectTmp" + tpl_table_name, DataJson.toString());
            }
        });
    }
}
