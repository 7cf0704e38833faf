/*
 * Renders one form field into a LinearLayout from three JSON inputs: the field definition, the
 * template options and the data row. The text shown is the row's value or the field default,
 * optionally prefixed by a localised title. When that text is empty, a small icon button is shown
 * instead of a text view. Clicks go through CliCkMe, which picks the target function, inserts a
 * row into the form table when no data row was given, records the row index in preferences and
 * broadcasts a "generic_act" request. The user language is read once and kept in a static field.
 */
package com.belvotor.mymodelsqlite.mymodel_display_comp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_style;

import org.json.JSONArray;
import org.json.JSONObject;

public class ftd_input {

    public static String TAG = "ftd_input";
    /**
     * Filled on the first ftd_input call and kept for the life of the class, so every later call
     * reuses that first value.
     */
    static private String lg_user = "";

    // ftd_input sans radioGroup
    public static void ftd_input(Activity mActR, LinearLayout mLayoutR, Context mContextR, JSONObject DataForm, JSONObject DataTplR, JSONObject data_foundR, int i) {

        if (lg_user.equals("")) {
            lg_user = mymodel_locale.get_lg_user(mContextR);
        }
        String hide_label = mymodel_json.StrIsInObj(DataTplR, "hide_label");
        // With lg_user "fr", the title is read from "title_fr".
        String title = mymodel_json.StrIsInObj(DataForm, "title_" + lg_user);
        String traduit = mymodel_json.StrIsInObj(DataForm,"traduit");
        String paddingtext = mymodel_json.StrIsInObj(DataTplR, "paddingtext");

        String field_name = mymodel_json.StrIsInObj(DataForm,"name");
        String defaultvalue = mymodel_json.StrIsInObj(DataForm,"defaultvalue");
        // A translated field reads the per-language column: name "text" becomes "text_fr".
        if (traduit.equals("true")) {
            field_name = field_name + "_" + lg_user;
        }
        String value = mymodel_json.StrIsInObj(data_foundR,field_name);

        // if it exists, we take the value, otherwise we keep the default value
        if ((!value.equals("")) || (defaultvalue.equals(""))) {
            defaultvalue = value;
        }

        int int_length_value = mymodel_string.StrLength(defaultvalue);
        if (int_length_value > 0) {
            // Only the text_fr field is shortened, and only beyond 20 characters, down to its
            // first 15: a 25-character text shows 15, but an 18-character text stays whole.
            if (field_name.equals("text_fr")) {
                // on redecoupe le texte si trop long pour eviter de trop remonter l'interface
                int end = 15;
                if (int_length_value > 20) {
                    defaultvalue = mymodel_string.substr(defaultvalue,0,end);
                }
            }
        }

        String id_select = mymodel_json.StrIsInObj(DataTplR,"id_select");

        String text_label = "";
        // With title "Name" and value "Paul" the label is "Name : Paul"; hide_label "true" or an
        // empty title gives just "Paul".
        if (hide_label.equals("true")) {
            text_label = text_label + defaultvalue;
        } else {
            text_label = text_label + (title.equals("") ? defaultvalue : title + " : " + defaultvalue);
        }

        // After trimming, an empty value with no title shown leaves an empty label, which selects
        // the icon branch; with a title, "Name : " trims to "Name :" and still yields a text view.
        text_label = mymodel_string.trim(text_label);
        final JSONObject DataTplR2 = DataTplR;

        // dimensionne les champs on charge un json de style et non celui du template
        JSONObject data_cfg = mymodel_json.new_obj();
        mymodel_json.PutStrInObj(data_cfg,"width_frame","MATCH_PARENT");
        mymodel_json.PutStrInObj(data_cfg,"height_frame", "WRAP_CONTENT");

        String function_name_form = mymodel_json.StrIsInObj(DataTplR,"function_name_form");

        // creation du bouton ou bien du textview
        if (text_label.equals("")) {

            // The icon case uses a fixed icon id, a frame 20 high and a 24 by 24 image on white.
            mymodel_json.PutStrInObj(data_cfg,"frame_color_image","#FFFFFF");
            mymodel_json.PutStrInObj(data_cfg,"height_frame","20");
            mymodel_json.PutStrInObj(data_cfg,"id_icon","lSB3zPMd");
            mymodel_json.PutStrInObj(data_cfg,"padding_top","0");
            mymodel_json.PutStrInObj(data_cfg,"width","24");
            mymodel_json.PutStrInObj(data_cfg,"height","24");


            String function_name = mymodel_json.StrIsInObj(DataTplR,"function_name");

            ImageButton imagebutton = mymodel_gui.create_imagebutton(mActR, data_cfg);
            mLayoutR.addView(imagebutton);
            // The icon is always clickable, while the text view only gets a listener when
            // function_name_form is set.
            imagebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    CliCkMe(mActR, DataForm, DataTplR2, data_foundR, id_select);
                }

            });
        } else {
            // gén textview
            TextView textView = mymodel_gui.create_textview_cfg(mActR, text_label, data_cfg);
            // apply style link
            String select_field_style = mymodel_json.StrIsInObj(DataTplR,"select_field_style");
            // clear \ from string
            select_field_style = mymodel_string.stripslashes(select_field_style);
            // Once backslashes are stripped, select_field_style holds a JSON array of style
            // references; only the first entry is applied, so ["s1","s2"] applies "s1".
            if(!select_field_style.equals("")) {
                final JSONArray stylearray = mymodel_json.StrToArray(select_field_style);
                int nbArray = mymodel_json.LengthJSonArray(stylearray);
                if (nbArray > 0) {
                    String data_string_styleRef = mymodel_json.StrIsInArrayIndex(stylearray, 0);
                    mymodel_style.apply_style_text(mActR, textView, text_label, data_string_styleRef);
                }
            }

            // applique un padding sur le label
            // 8,0,8,0
            if(!paddingtext.equals("")) {
                // Four comma-separated values give left, top, right and bottom padding in pixels:
                // "8,0,8,0" pads 8 on each side horizontally and nothing vertically.
                String[] tab_padding = mymodel_string.explode(paddingtext, ",");
                String padding_left = mymodel_string.get_explode(tab_padding, 0);
                String padding_top = mymodel_string.get_explode(tab_padding, 1);
                String padding_right = mymodel_string.get_explode(tab_padding, 2);
                String padding_bottom = mymodel_string.get_explode(tab_padding, 3);
                textView.setPadding(mymodel_string.StrToInt(padding_left),mymodel_string.StrToInt(padding_top),
                                    mymodel_string.StrToInt(padding_right),mymodel_string.StrToInt(padding_bottom));
            }
            if(!function_name_form.equals("")) {
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CliCkMe(mActR, DataForm, DataTplR2, data_foundR, id_select);
                    }
                });
            }
            mLayoutR.addView(textView);
        }
    }

    /**
     * Finds the style_smartphone row whose id is entry idx of the template's style array, so idx 1
     * uses the second entry. When that row has an id, the label's text size is set in raw pixels
     * from its font_size.
     */
    private static void apply_style(Context mContextR, JSONObject DataTplR, int idx, TextView label) {
        Log.v(TAG,"apply_style start");
        String select_field_style = mymodel_json.StrIsInObj(DataTplR,"select_field_style");
        Log.v(TAG,"select_field_style : " + select_field_style);
        if(!select_field_style.equals("")) {
            final JSONArray array_style_tpl = mymodel_json.StringToArray(mymodel_string.unescape(select_field_style));
            int nb_style = mymodel_json.LengthJSonArray(array_style_tpl);
            JSONObject style_data = mymodel_sqlite.get_tbl_sqlite(mContextR, "style_smartphone", "id",
                    mymodel_json.StrIsInArrayIndex(array_style_tpl,idx), "", ""
            );
            Log.v(TAG,"style_data : " + style_data);
            String id = mymodel_json.StrIsInObj(style_data,"id");
            if (!id.equals("")) {
                int font_size = mymodel_json.IntIsInObj(style_data,"font_size");
                Log.v(TAG,"font_size : " + font_size);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            }

        }
    }

    /**
     * Prepares the edit preferences for an item and broadcasts an open request to "generic_act".
     * The item id comes from DataFoundJson and the index from DataFoundJsonRF. The function is
     * widget_tpl's function_name or, when empty, its function_name_form. The edited field is fixed
     * to "rate", and the form and field lists are fixed to ["text"].
     */
    private static void ClickMeParent(Activity mActR, JSONObject DataFoundJson, JSONObject DataFoundJsonRF, JSONObject widget_tpl){
        Log.v(TAG,"mParent click DataFoundJson : " + DataFoundJson);
        Log.v(TAG,"mParent click DataFoundJsonRF : " + DataFoundJsonRF);
        String index = mymodel_json.StrIsInObj(DataFoundJsonRF, "index");
        Log.v(TAG,"mParent click index : " + index);

        // on va chercher l'id du parent
        String id_select_findR = mymodel_json.StrIsInObj(DataFoundJson, "id");
        Log.v(TAG,"mParent click widget_tpl : " + widget_tpl);

        Log.v(TAG,"mParent click id_select_findR : " + id_select_findR);
        String function_name = mymodel_json.StrIsInObj(widget_tpl,"function_name");
        if (function_name.equals("")) {
            function_name = mymodel_json.StrIsInObj(widget_tpl,"function_name_form");
        }

        String button_value = mymodel_json.StrIsInObj(widget_tpl,"button_value");
        Log.v(TAG,"mParent function_name : " + function_name);
        String table_name_form = mymodel_json.StrIsInObj(widget_tpl,"table_name_form");
        Log.v(TAG,"mParent table_name_form : " + table_name_form);
        mymodel_pref.put_my_value_string_preference(mActR, "table_name_edit", "" + table_name_form);
        mymodel_pref.put_my_value_string_preference(mActR, "field_name_edit", "rate");
        mymodel_pref.put_my_value_string_preference(mActR, "table_form_edit", "[\"text\"]");
        mymodel_pref.put_my_value_string_preference(mActR, "index_edit", index);
        mymodel_pref.put_my_value_string_preference(mActR, "pref_db_edit", table_name_form);
        mymodel_pref.put_my_value_string_preference(mActR, "pref_field_edit", "[\"text\"]");
        Log.v(TAG,"mParent click id_item : " + id_select_findR);
        mymodel_pref.put_id_in_pref(mActR, table_name_form, id_select_findR);
        JSONObject intent = new JSONObject();
        mymodel_json.PutStrInObj(intent,"broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(intent,"function_name", function_name);
        mymodel_json.PutStrInObj(intent,"id_item", id_select_findR);
        mymodel_json.PutStrInObj(intent,"table_name_form", table_name_form);
        mymodel_json.PutStrInObj(intent,"table_name", table_name_form);
        mymodel_json.PutStrInObj(intent,"button_value", button_value);
        // envoi le broadcast en interne a l'APP
        mymodel_broadcast.send_broadcast_obj(mActR, intent);
    }

    /**
     * Resolves the form table name and the function to call, creates the row first when data_found
     * is null, then broadcasts the request.
     */
    private static void CliCkMe(Activity mAct, JSONObject DataForm, JSONObject DataTplR,
                                JSONObject data_found, String id_select

    ){

        Log.v(TAG,"CliCkMe start");

        String table_name_field = mymodel_json.StrIsInObj(DataForm,"db");
        String table_name_form = mymodel_json.StrIsInObj(DataTplR, "table_name_form");
        table_name_form = mymodel_string.replace_str_with_value(mAct, table_name_form, false);

        String function_name_form = mymodel_json.StrIsInObj(DataTplR,"function_name_form");
        Log.v(TAG,"onClick mTextViewR2 (id_control) (id_select) : " + id_select);
        // The row's own id is preferred; the template's id_select is the fallback.
        String id_select2 = mymodel_json.StrIsInObj(data_found, "id");

        if (id_select2.equals("")) {
            id_select2 = id_select;
        }
        Log.v(TAG,"onClick id_select2 : " + id_select2);
        Log.v(TAG,"onClick id_select (data de la ligne) : " + id_select);
        Log.v(TAG,"onClick data_found : " + data_found);
        Log.v(TAG,"onClick table_name_field : " + table_name_field);
        Log.v(TAG,"onClick table_name_form : " + table_name_form);

        Log.v(TAG,"onClick DataTplR : " + DataTplR);
        // function_name_form takes priority over function_name.
        String function_name = (function_name_form.equals("") ? mymodel_json.StrIsInObj(DataTplR,"function_name") : function_name_form);
        // With no data row, a row is inserted into the resolved form table, keyed by id_select2
        // or, when that is still empty, by a freshly generated UUID.
        if (data_found == null) {
            Log.v(TAG,"cas special store on va créer entrée qui n'existe pas x2");
            // on va créé l'entrée si inexistante
            if (id_select2.equals("")) {
                Log.v(TAG,"nouvel id store : " + id_select2);
                // génère un nouvel id
                id_select2 = mymodel_string.gen_uuid();
            } else {
                Log.w(TAG,"recup d'un id store existant : " + id_select2);
            }

            final JSONObject new_object = mymodel_json.new_obj();
            // The lookup uses the function's form file, e.g. "edit_form.json" for function "edit";
            // only when it returns an id is the session id stored in the new row.
            final JSONObject FieldSession = mymodel_json.get_tbl_json(mAct, function_name + "_form.json", "name", "_id_session", "", "");
            Log.v(TAG,"FieldSession : " + FieldSession);
            final String IsExist_Field = mymodel_json.StrIsInObj(FieldSession,"id");
            final String id_session = mymodel_pref.get_id_in_pref(mAct, "SESSION");
            mymodel_json.PutStrInObj(new_object,"id",id_select2);
            mymodel_json.PutStrInObj(new_object,"id_rel",id_select);
            if (!IsExist_Field.equals("")) mymodel_json.PutStrInObj(new_object,"_id_session",id_session);
            mymodel_json.PutStrInObj(new_object,"created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(new_object,"updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(new_object,"android","");
            mymodel_json.PutStrInObj(new_object,"sended","0");

            Log.v(TAG,"new_object : " + new_object);

            final JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mAct, table_name_form, new_object);
            Log.v(TAG,"return_insert : " + return_insert);
        }

        // index_edit is rewritten on every click, before the function check, so it changes even
        // when nothing is broadcast.
        String index = mymodel_json.StrIsInObj(data_found,"index");
        Log.v(TAG,"mParent click index : " + index);
        mymodel_pref.put_my_value_string_preference(mAct, "index_edit", index);
        String button_value = mymodel_json.StrIsInObj(DataTplR,"button_value");
        Log.v(TAG,"button_value DataTplR : " + button_value);
        // _id_page
        String _id_page = mymodel_json.StrIsInObj(DataForm, "_id_page");
        // After an insert this is the new row's id, so the broadcast targets the row just created.
        String id_item_to_go = id_select2;

        if(function_name.equals("GoToActivityDirective")) {
        }

        // With no function name nothing is sent, but any insert and the index preference above
        // have already happened.
        if(function_name.equals("")) {
            // ne fait rien
            Log.v(TAG,"pas de nom de fonction sur cet élément");
        } else {
            Log.v(TAG,"ok nom de fonction sur cet élément");
            Log.v(TAG,"function_name : " + function_name);
            Log.v(TAG,"_id_page : " + _id_page);
            Log.v(TAG,"id_item_to_go : " + id_item_to_go);

            JSONObject intent = new JSONObject();
            mymodel_json.PutStrInObj(intent,"broadcast_name", "generic_act");
            mymodel_json.PutStrInObj(intent,"function_name", function_name);
            mymodel_json.PutStrInObj(intent,"_id_page", _id_page);
            mymodel_json.PutStrInObj(intent,"id_item", id_item_to_go);
            mymodel_json.PutStrInObj(intent,"id_select", id_select);
            mymodel_json.PutStrInObj(intent,"button_value", button_value);
            mymodel_json.PutStrInObj(intent,"table_name", "");
            // DataForm travels as its JSON text, table_name is sent empty and table_name_form
            // carries the resolved name.
            mymodel_json.PutStrInObj(intent,"DataForm", ""+DataForm);
            mymodel_json.PutStrInObj(intent,"table_name_form", ""+table_name_form);
            // envoi le broadcast en interne a l'APP
            mymodel_broadcast.send_broadcast_obj(mAct, intent);
        }
    }
}
