/*
 * Builds Android input forms from JSON field definitions loaded per table, then finds and updates
 * those input views through their tags. constructView loads a table's field list and writes a
 * default for every field into a value object. For each field whose id is in the template's
 * selection, it adds a container with a label zone, a left input zone and an optional right
 * toolbar, then passes the field to a builder chosen by its "type"; the builders in this class tag
 * each input view with the field's "name". The lookup methods later walk the view tree through
 * ReadNode to find a view by that tag and read, set or recolor it. Static fields carry shared
 * state: constructView stores the user language and hide-label flag that the builders read, so it
 * must run first, and ReadNode returns its match through FoundView, so lookups must not overlap.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_checkbox;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_create_label;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_datepickerX;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinnerX;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_textarea_html;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static state, so every caller in the process shares the language,
 * hide-label flag, lookup result slot and title cache kept here.
 */
public class mymodel_formX {

    final static String TAG = "MM_form";

    /**
     * When set, choose_layout_root searches for linearlayoutParent under this view instead of the
     * activity. get_value_dynamic_simple tries it only after the activity lookup fails.
     */
    private static View rootView;

    /**
     * Holds the last search descriptor passed to get_EditText_byId2, such as
     * {"name":"ville","type":"8"}. Each lookup overwrites it.
     */
    public static JSONObject dataScan;

    /**
     * Result slot for ReadNode, which has no return value. Callers clear it before a search, read
     * it right after, then clear it again so a stale match cannot leak into the next lookup.
     */
    private static View FoundView;

    private static JSONArray SaveMe = new JSONArray();

    /**
     * User language code written by constructView. The builders read it to form the hint key
     * "title_" + language, and change_value_dynamic passes it on, so they see whatever the latest
     * constructView call stored.
     */
    private static String lg_user;


    /**
     * Keys look like "key_title_client_form" and values are the title field's name, which ends in
     * "_{{lg}}" when the field is translated; find_key_title_name fills and reads it.
     */
    private static JSONObject SpeedKey = new JSONObject(); // cache des clés titre

    /**
     * Rewritten from the template's "form_hide_label" on every constructView call. Inside the
     * field loop an empty value becomes "false", so the builders' log lines show the normalized
     * flag.
     */
    private static String tpl_form_hide_label = "true"; // default value

    /**
     * Maps a table name to a JSONArray of title field definitions; CreateBestValueTitle uses an
     * entry when one exists instead of calling FindBestKeyTitle.
     */
    public static JSONObject speedkeybesttitle = new JSONObject(); //besttitle cache


    /**
     * Returns a new object holding only the fields whose definition has set_default "true", each
     * copied from PrevJsonObj under the same key. Example: fields nom (set_default true, traduit
     * true) and ville (set_default false) with user language "fr" and PrevJsonObj
     * {"nom_fr":"A","ville":"B"} give {"nom_fr":"A"}. A null PrevJsonObj is only logged and the
     * loop still runs.
     */
    public static JSONObject KeepValueSetDefault( Activity mAct, String table_name, JSONObject PrevJsonObj){
        JSONObject NewJsonObj = new JSONObject();

        // Field definitions are entries with an "attr" object (holding the id) and a "data" object
        // (holding name, type and flags). The same shape is read in constructView.
        JSONArray data_form = mymodel_sqlite.LoadForm(table_name, mAct);

        if(PrevJsonObj==null){
            Log.v(TAG,"PrevJsonObj est null");
        }

        // An empty or missing form skips the loop, so the caller gets an empty object.
        int length_form = mymodel_json.LengthJSonArray(data_form);

        if (length_form > 0) {

            for (int count = 0; count < length_form; count++) {

                JSONObject f = mymodel_json.ObjIsInArrayIndex(data_form,count);

                JSONObject attr = mymodel_json.ObjIsInObj(f, "attr"); //extract field attribute

                JSONObject data_one = mymodel_json.ObjIsInObj(f, "data");

                String id_field = mymodel_json.StrIsInObj(attr, "id");

                String name_field = mymodel_json.StrIsInObj(data_one, "name");

                String set_default = mymodel_json.StrIsInObj(data_one, "set_default");

                // A translated field is stored under its name with the user language appended.
                if (mymodel_json.StrIsInObj(data_one, "traduit").equals("true")) name_field = name_field + "_" + mymodel_locale.get_lg_user(mAct);

                // Only fields flagged set_default "true" are kept. The key uses the
                // language-suffixed name, so a translated field copies the value for the current
                // language only.
                if(set_default.equals("true")){

                    String valued = mymodel_json.StrIsInObj(PrevJsonObj,name_field);

                    mymodel_json.PutStrInObj(NewJsonObj,name_field,valued);

                }

            }

        }

        Log.v(TAG,"KeepValueSetDefault NewJsonObj return 2 : " + NewJsonObj);

        return NewJsonObj; // retourne objet formulaire prêt à recevoir valeurs

    }


    /**
     * Appends one form for table DataTplr.table_name to RepeatForm and returns the value object,
     * filled with a default for every field of the form. When DataJsonObj is not null it is filled
     * in place and returned, so the caller's object gains the defaults. RetSelectField, when
     * given, replaces the template's selected-field list. It returns null when the table has no
     * form definition, and returns the object without defaults when no field is selected. Each
     * call adds a new vertical layout, so calling it twice on the same RepeatForm stacks two
     * forms.
     */
    public static JSONObject constructView(LinearLayout RepeatForm, String get_id_item, JSONObject DataTplr, Activity mAct, JSONObject DataJsonObj, Boolean form_from_sqlite, JSONArray RetSelectField) {

        Log.v(TAG, "constructView start x");

        Log.v(TAG, "DataTpl : " + DataTplr);
        Log.v(TAG, "get_id_item : " + get_id_item);

        Log.v(TAG, "DataJson : " + DataJsonObj);

        // Parent width taken from the template and used later to size the label and left zones; a
        // missing value is treated as zero below.
        int width_parent = mymodel_json.IntIsInObj(DataTplr, "width_parent");

        int width_zone_element = width_parent / 2; // static 50%

        // recherche langage user
        lg_user = mymodel_locale.get_lg_user(mAct);

        JSONObject DataReturnObj;

        // A fresh object is made only when the caller passed none. Otherwise, the defaults written
        // in the loop land in the caller's object.
        if (DataJsonObj == null) {

            DataReturnObj = new JSONObject();

        } else {
            DataReturnObj = DataJsonObj;
        }

        LinearLayout.LayoutParams vparamFORM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Wrapper that holds every field container of this form. It is attached to RepeatForm
        // before any field is built.
        LinearLayout LinLayFORM = new LinearLayout(mAct);

        LinLayFORM.setOrientation(LinearLayout.VERTICAL);

        LinLayFORM.setLayoutParams(vparamFORM);

        RepeatForm.addView(LinLayFORM);

        LinLayFORM.removeAllViews();

        // Padding text is handed unparsed to setPaddingLinearlyout; an empty value leaves the
        // wrapper without padding.
        String padding_zone = mymodel_json.StrIsInObj(DataTplr, "padding_zone");

        Log.v(TAG,"padding_zone : " + padding_zone);

        if(!padding_zone.equals("")){

            mymodel_gui.setPaddingLinearlyout(mAct,LinLayFORM,padding_zone);

        }

        JSONArray select_field_form = null;

        // The list of field ids to show comes from "select_field_form", or from "select_field"
        // when that is empty. Text containing "{{" has its placeholders filled from preferences
        // before being parsed as a JSON array, such as ["12","15"] for two fields.
        if (RetSelectField == null) {

            String select_fieldxx = mymodel_json.StrIsInObj(DataTplr, "select_field_form");

            if(select_fieldxx.equals("")){
                select_fieldxx = mymodel_json.StrIsInObj(DataTplr, "select_field");
            }

            if (mymodel_string.containsIgnoreCase(select_fieldxx, "{{")) {
                String pref = mymodel_string.replace_by_pref(mAct, select_fieldxx);

                Log.v(TAG, "SelectFieldForm pref : " + pref);

                select_field_form = mymodel_json.StringToArray(pref);

                Log.v(TAG, "SelectField  Form from pref : " + select_field_form);

            } else {

                Log.v(TAG, "SelectField  Form test_value -->" + select_fieldxx + "<--");
                select_field_form = mymodel_json.StringToArray(select_fieldxx);

            }

        } else {

            select_field_form = RetSelectField;

        }

        int count_form = mymodel_json.LengthJSonArray(select_field_form);

        Log.v(TAG, "count_form : " + count_form);

        // With nothing selected, no field containers or defaults are made; the empty wrapper stays
        // attached to RepeatForm.
        if (count_form == 0) {
            Log.e(TAG, "Attention pas de champ selectionnés pour ce formulaire => " + DataTplr);
            return DataReturnObj;
        }

        // The table name may also hold "{{" placeholders, which are resolved from preferences
        // before the form definition is loaded.
        String tpl_table_name = mymodel_json.StrIsInObj(DataTplr, "table_name");

        Log.e(TAG, "tpl_table_name x2x => " + tpl_table_name);

        if (mymodel_string.containsIgnoreCase(tpl_table_name, "{{")) {
            String pref = mymodel_string.replace_by_pref(mAct, tpl_table_name);

            Log.v(TAG, "tpl_table_name pref : " + pref);

            tpl_table_name = pref;
        }

        // Read into the static field here so the builders called below see this template's value.
        tpl_form_hide_label = mymodel_json.StrIsInObj(DataTplr, "form_hide_label");

        Log.v(TAG, "tpl_form_hide_label tv 1 : " + tpl_form_hide_label);
        // false (ou vide) -> label s'affiche automatiquement

        String focus_field = mymodel_json.StrIsInObj(DataTplr, "focus_field");

        // Each entry of the loaded array is one field definition; the loop below visits all of
        // them, selected or not, so that every field gets a default value.
        JSONArray data_form = mymodel_sqlite.LoadForm(tpl_table_name, mAct);

        JSONArray data_field = new JSONArray();

        JSONObject data_one_up = new JSONObject();

        int length_form = mymodel_json.LengthJSonArray(data_form);

        // A null return here differs from the early return above, which still returns the value
        // object; callers must handle both.
        if (length_form == 0) {

            Log.e(TAG, "arret car length_form est à 0 pour : " + tpl_table_name);

            return null;
        }

        int height_glob = 0;

        // boucle sur les champs du formulaire
        for (int jhy = 0; jhy < length_form; jhy++) {

            // Per field: read its definition, add its default to the value object, and only when
            // its id is selected, build its views.
            JSONObject f = mymodel_json.ObjIsInArrayIndex(data_form,jhy);

            JSONObject attr = mymodel_json.ObjIsInObj(f, "attr"); //extract field attribute

            JSONObject data_one = mymodel_json.ObjIsInObj(f, "data");

            // The parent width is copied into each field's data so the builders can size
            // themselves. If an earlier field without a toolbar turned a zero width into
            // MATCH_PARENT, the later fields receive that value instead.
            mymodel_json.PutIntInObj(data_one, "width_parent", width_parent);

            String id_field = mymodel_json.StrIsInObj(attr, "id");

            mymodel_json.PutStrInObj(data_one, "id", id_field); // ajoute id au formulaire, identifiant pour layout

            String value_id_toolbar = mymodel_json.StrIsInObj(data_one, "value_id_toolbar");

            String pub = mymodel_json.StrIsInObj(data_one, "pub");

            String traduit_title = mymodel_json.StrIsInObj(data_one, "title_"+lg_user);

            String name_field = mymodel_json.StrIsInObj(data_one, "name");

            String type_field = mymodel_json.StrIsInObj(data_one, "type");

            String lw_traduit = mymodel_json.StrIsInObj(data_one, "traduit");

            // Translated fields are stored per language, such as "nom" with "fr" becoming
            // "nom_fr"; the views built below are still tagged with the bare "name".
            if (lw_traduit.equals("true")) {
                name_field = name_field + "_" + lg_user;
            }

            int index_sqlite = mymodel_json.IntIsInObj(data_one, "index_sqlite");

            // create_default receives the value object built so far, so a default can depend on
            // fields handled earlier in the loop. Its result is written under the possibly
            // suffixed name even for unselected fields.
            String field_default_value = mymodel_form_default_value.create_default(mAct, tpl_table_name, data_one, get_id_item, DataReturnObj);

            //ajoute valeur par défaut ...
            mymodel_json.PutStrInObj(DataReturnObj, name_field, field_default_value);

            int count_select_field = mymodel_json.LengthJSonArray(select_field_form);

            // champ affiché dans le formulaire s'il fait partie des champs sélectionnés
            Boolean si_use = false;

            // A field is shown only when its attr id is one of the selected ids; the match is on
            // id, not on name.
            si_use = mymodel_json.IsInJsonArray(select_field_form, id_field);

            if (si_use) {

                // focus_field is compared with the language-suffixed name, so a translated field
                // must be named with its suffix in the template to gain "focus_enable".
                if (focus_field.equals(name_field)) {

                    mymodel_json.PutStrInObj(data_one, "focus_enable", "true");

                }

                String color_detail = "#FF0000";

                int color_detail_int = mymodel_color.StringRGBAToColor(color_detail);

                int height_global_int = mymodel_gui.dpToPxInt(mAct, 250);

                //MATCH_PARENT == width MAX LAYOUT
                LinearLayout.LayoutParams mParamGlob = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // Per-field container, tagged "RelGlob_" plus the field id, holding the label zone
                // above and the left/right row below.
                LinearLayout LinLayGlob = new LinearLayout(mAct);

                LinLayGlob.setOrientation(LinearLayout.VERTICAL);

                LinLayGlob.setLayoutParams(mParamGlob);

                LinLayGlob.setTag("RelGlob_" + id_field); // ajout tag sur LinLay element

                LinLayFORM.addView(LinLayGlob);

                //GLOBAL ZONE TITLE

                String idzone = mymodel_json.StrIsInObj(attr, "id");

                // Width of the toolbar zone. With a toolbar the left zone gets the rest, such as
                // 1080 px minus 300 px (100 dp at density 3) = 780 px; without one the left zone
                // fills the row.
                int dp_size_right = mymodel_gui.dpToPxInt(mAct, 100);

                int size_calc = width_parent - dp_size_right;

                Log.v(TAG, "value_id_toolbar_field : " + value_id_toolbar);

                if (value_id_toolbar.equals("")) {

                    // A zero parent width would give the label zone no width, so it is widened to
                    // MATCH_PARENT; this assignment persists for the remaining fields.
                    if (width_parent == 0) {
                        width_parent = LinearLayout.LayoutParams.MATCH_PARENT;
                    }

                    size_calc = LinearLayout.LayoutParams.MATCH_PARENT;
                }

                LinearLayout.LayoutParams vparamLabel = new LinearLayout.LayoutParams(width_parent, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout LinLayGlobLabel = new LinearLayout(mAct);
                LinLayGlobLabel.setOrientation(LinearLayout.VERTICAL);
                LinLayGlobLabel.setTag("GlobLab");
                LinLayGlobLabel.setLayoutParams(vparamLabel);
                LinLayGlob.addView(LinLayGlobLabel);

                Log.v(TAG, "tpl_form_hide_label spinner : " + tpl_form_hide_label);

                // Normalizing the static flag here means an absent template value is treated
                // exactly like "false".
                if (tpl_form_hide_label.equals("")) {
                    tpl_form_hide_label = "false";
                }

                if (tpl_form_hide_label.equals("false")) {

                    Log.v(TAG, "création label spinner");

                    // The label is built only when labels are not hidden; the label zone itself is
                    // added in both cases.
                    gui_create_label.CreateLabelX(mAct, data_one, LinLayGlobLabel, si_use);

                }

                // Horizontal row that places the input zone on the left and the toolbar zone on
                // the right.
                LinearLayout LinGlobLeftRight = new LinearLayout(mAct);

                LinGlobLeftRight.setOrientation(LinearLayout.HORIZONTAL);

                LinGlobLeftRight.setLayoutParams(mParamGlob);

                LinGlobLeftRight.setTag("GlobLeftRight");

                LinLayGlob.addView(LinGlobLeftRight);
                //GLOBAL ZONE LEFT
                LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(size_calc, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout LinLayGlobLeft = new LinearLayout(mAct);
                LinLayGlobLeft.setOrientation(LinearLayout.VERTICAL);
                LinLayGlobLeft.setLayoutParams(mParam);
                LinLayGlobLeft.setTag("GlobLeft");
                LinGlobLeftRight.addView(LinLayGlobLeft);
                //GLOBAL ZONE RIGHT
                LinearLayout.LayoutParams mParamGlobRight = new LinearLayout.LayoutParams(dp_size_right, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout LinLayGlobRight = new LinearLayout(mAct);
                LinLayGlobRight.setOrientation(LinearLayout.VERTICAL);
                LinLayGlobRight.setLayoutParams(mParamGlobRight);

                LinLayGlobRight.setTag("GlobRight");

                // The right zone is attached only when the field names a toolbar; otherwise the
                // toolbar built below goes into a layout that is not on screen.
                if (!value_id_toolbar.equals("")) {

                    LinGlobLeftRight.addView(LinLayGlobRight);

                }

                Log.v(TAG, "type_field x6 : " + type_field);

                // The whole template is embedded in the field data so builders can read template
                // settings.
                mymodel_json.PutObjInObj(data_one, "DataTpl", DataTplr);

                try {

                    // Dispatch on the field's "type" string. Types with an empty case, and unknown
                    // types, build no input view, so only the label and toolbar zones appear.
                    switch (type_field) {

                        // Date picker builder; it gets the template as well as the field data.
                        case "12":

                            gui_datepickerX.construct_datepicker(LinLayGlobLeft, data_one, field_default_value, mAct, si_use, DataTplr);

                            break;

                        case "1":

                            construct_tv(LinLayGlobLeft, data_one, field_default_value, mAct, si_use);

                            break;

                        case "autocomplete":

                            construct_tv_autocomplete(mAct, LinLayGlobLeft, data_one, field_default_value);

                            break;

                        case "decimal":

                            construct_tvDecimal(LinLayGlobLeft, data_one, field_default_value, mAct, si_use);

                            break;

                        case "num":

                            construct_tvInt(LinLayGlobLeft, data_one, field_default_value, mAct, si_use);

                            break;

                        case "num_save":

                            Log.e(TAG, "rien pour numsave ... ");

                            break;

                        case "2":

                            gui_textarea_html.construct_textarea_html(LinLayGlobLeft, data_one, field_default_value, mAct, si_use);

                            break;

                        // These types build no input view here.
                        case "rating":

                            break;

                        // Same spinner builder as type "8" but with a null template.
                        case "mjjkm180":

                            gui_spinnerX.construct_spinner(LinLayGlobLeft, data_one, field_default_value, mAct, si_use, DataReturnObj, lg_user, null);

                            break;

                        case "8":

                            Log.e(TAG, "construct_spinner start");

                            gui_spinnerX.construct_spinner(LinLayGlobLeft, data_one, field_default_value, mAct, si_use, DataReturnObj, lg_user, DataTplr);

                            break;

                        case "5":

                            // The checkbox builder gets no layout from this method, unlike the
                            // other builders.
                            gui_checkbox.construct_checkbox(data_one, mAct, field_default_value, si_use, lg_user);

                            break;

                        case "createautoname":

                            break;

                        case "datetime-local":

                            break;

                        // CHECKBOX
                        case "checkbox01":

                            gui_checkbox.construct_checkbox(data_one, mAct, field_default_value, si_use, lg_user);

                            break;

                        case "checkboxgroup":

                            break;

                        case "222":

                            break;

                        case "pwd":

                            construct_tv_pwd(LinLayGlobLeft, data_one, field_default_value, mAct, si_use);

                            break;

                        default:

                            break;

                    }

                    //zone toolbar
                    JSONObject button01_this = new JSONObject();

                    // Descriptor for the toolbar: the field id, the field id concatenated with the
                    // item id (field "12" and item "45" give "1245"), the resolved table name and
                    // the field id as parent.
                    mymodel_json.PutStrInObj(button01_this, "id_field", idzone);
                    mymodel_json.PutStrInObj(button01_this, "id_field_photo", idzone + get_id_item);
                    mymodel_json.PutStrInObj(button01_this, "tpl_table_name", tpl_table_name + "");
                    mymodel_json.PutStrInObj(button01_this, "id_parent", idzone + "");
                    // Built for every selected field; with an empty value_id_toolbar the builder
                    // gets an empty id and a right zone that is not attached.
                    mymodel_tpl.TplCreateToolbarSimple(mAct, LinLayGlobRight, value_id_toolbar, button01_this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                height_glob = LinLayGlob.getMeasuredWidth();

                Log.v(TAG, "height_glob x6 : " + height_glob);

            }

        }

        mymodel_json.PutObjInArray(data_field, data_one_up);

        Log.i(TAG, "height_glob form -> " + height_glob);

        // The same object as DataJsonObj when one was passed, now holding every field's default.
        return DataReturnObj;
    }


    /**
     * Returns the form root layout with id linearlayoutParent, searched under rootView when it is
     * set and in the activity otherwise. A lookup that throws, such as a ClassCastException when
     * that id is not a LinearLayout, is caught, and the method then returns null.
     */
    public static LinearLayout choose_layout_root(Activity PmAct) {

        if (PmAct == null) {
            Log.e(TAG, "mAct est NULL");
        }

        LinearLayout linearlayoutParent = null;

        // The activity is used only when rootView is not set.
        if (rootView == null) {

            try {
                linearlayoutParent = (LinearLayout) PmAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                linearlayoutParent = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A missing root ends the method with null, so callers must check the result.
        if (linearlayoutParent == null) {
            Log.e(TAG, "impossible de trouver linearlayoutParent x3");
            return null;
        }

        if (linearlayoutParent == null) {

            Log.e(TAG, "impossible de trouver linearlayoutParent ");

        }

        return linearlayoutParent;

    }



    /**
     * Adds a WebView built by create_webview when the template has text for the user language,
     * read from "text_" plus lg_user. It relies on lg_user having been set by constructView; with
     * no text nothing is added.
     */
    private static void make_text_first(Activity mAct, LinearLayout vr, JSONObject tplData) {
        //RUN TEXTVIEW
        String tpl_text = mymodel_json.StrIsInObj(tplData, "text_"+lg_user);

        WebView mWebView = null;

        // The text is only used to decide; the WebView itself is made from the whole template.
        if (!tpl_text.equals("")) {

            mWebView = mymodel_gui.create_webview(mAct, tplData);

            if (mWebView != null) {

                Log.e(TAG, "TextView est OK avec tpl_text => " + tpl_text + " ");

                vr.addView(mWebView);

            } else {
                Log.e(TAG, "TextView est null alors que tpl_text => " + tpl_text + " ");
            }
        }
    }


    /**
     * Adds a frame holding a clickable picture sized from the template, with an optional
     * background image file. A tap broadcasts data_pic with a function name and the table name.
     * Nothing is built when data_pic is null, and nothing is attached when the ImageView cannot be
     * made or vr is null.
     */
    public static void make_image_first_table(Activity mActR, String table_name, JSONObject data_pic, LinearLayout vr, JSONObject DataTplR) {

        Log.v(TAG, "make_image_first start");

        int width_screen = mymodel_hardware.get_width_screen(mActR);

        Log.v(TAG, "width_screen : " + width_screen + " pixels");

        Log.v(TAG, "width_screen_dip : " + (float) mymodel_tpl.PxToDp(width_screen) + " dip");

        int height_movie_px = mymodel_json.PxIsInObj(mActR, DataTplR, "height_frame");

        int height_zone_img_px = mymodel_json.PxIsInObj(mActR, DataTplR, "height_zone_img_dip");

        Log.v(TAG, "height_movie_px : " + height_movie_px + " px");

        Log.v(TAG, "height_zone_img_px : " + height_zone_img_px + " px");

        // The picture is centered vertically inside the frame. Example: a 300 px frame and a 200
        // px image zone give (300 - 200) / 2 = 50 px top padding; an image zone taller than the
        // frame gives a negative value.
        int padding_top_img_px = (height_movie_px - height_zone_img_px) / 2;

        Log.v(TAG, "padding_top_img_px : " + padding_top_img_px + " px");

        int height_zone_margin_bottom_img11 = mymodel_json.PxIsInObj(mActR, DataTplR, "height_zone_margin_bottom");

        String id_img_background = mymodel_json.StrIsInObj(DataTplR, "id_background");

        Log.v(TAG, "id_img_background video : " + id_img_background);

        if (data_pic != null) {

            Log.v(TAG, "height_movie_px : " + height_movie_px);

            // The frame is created before the image, but it is attached to vr only together with a
            // non-null ImageView.
            FrameLayout frameLayout = mymodel_gui.create_framelayout(mActR, DataTplR);

            int color_detail_int = mymodel_color.StringRGBAToColor("#FF0000");

            // The background image is looked up by its id in the "background_smartphone" picto
            // table; a null file leaves the frame background unchanged.
            if (!id_img_background.equals("")) {

                Log.v(TAG, "id_img_background video ok : " + id_img_background);

                File mZbackgroundFileVideo = mymodel_image.LoadGuiPictoIndexTable(mActR, "background_smartphone", id_img_background, 0);

                if (mZbackgroundFileVideo != null) {

                    Log.v(TAG, "Myfile video ok ... ");

                    mymodel_gui.set_background_file(mZbackgroundFileVideo, frameLayout);

                }
            }

            ImageView MyImgView;

            // The image view gets the full screen width, the image zone height and the padding
            // computed above.
            MyImgView = mymodel_gui.create_imageview_padding(mActR, data_pic, table_name, width_screen, height_zone_img_px, padding_top_img_px);

            if (MyImgView != null) {

                Log.v(TAG, "MyImgView est OK avec id_logo => " + data_pic + " ");

                // The frame is added to vr before the image is added to the frame, so the image's
                // height logged next is still zero before layout.
                if (vr != null) {

                    vr.addView(frameLayout);

                    frameLayout.addView(MyImgView);

                    Log.v(TAG, "size_height_image => " + MyImgView.getHeight());

                    // The listener writes into data_pic itself on every tap, so the caller's
                    // object gains broadcast_name, function_name and table_name.
                    MyImgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // EVENEMENT TOUCHER ICI SUR L'IMAGE

                            Log.d(TAG, "image click");

                            Log.v(TAG, "DataTplR => " + DataTplR);

                            String click_function_name = mymodel_json.StrIsInObj(DataTplR, "click_function_name");

                            Log.v(TAG, "click_function_name => " + click_function_name);

                            // Without "click_function_name" in the template the tap asks for
                            // "play_movie".
                            if (click_function_name.equals("")) {

                                click_function_name = "play_movie";

                            }

                            // mymodel_broadcast sends the whole object; "generic_act" is the
                            // broadcast name also used by the text fields' click handler.
                            mymodel_json.PutStrInObj(data_pic, "broadcast_name", "generic_act");

                            mymodel_json.PutStrInObj(data_pic, "function_name", click_function_name);

                            mymodel_json.PutStrInObj(data_pic, "table_name", table_name);

                            mymodel_broadcast.send_broadcast_obj(mActR, data_pic);
                        }
                    });

                }

            } else {

                Log.e(TAG, "MyImgView est null alors que id_logo => " + data_pic + " ");
            }

        }

    }


    /**
     * Builds a text EditText for one field. It uses "pos" as the view id and the bare "name" as
     * the tag, and the tag is what every lookup method in this class searches for. The hint comes
     * from "title_" plus the static lg_user. Only one of the value_type branches can match,
     * because each compares the same string. The view is attached only when vr is not null.
     */
    private static void construct_tv(LinearLayout vr, JSONObject jdata, String values, Activity mAct, Boolean si_use) throws JSONException {

        int id_this = mymodel_string.JSONStrToInt(jdata, "pos");

        String id_this_str = mymodel_json.StrIsInObj(jdata, "id");

        String title_one = mymodel_json.StrIsInObj(jdata, "title_" + lg_user);

        String name_field = mymodel_json.StrIsInObj(jdata, "name");

        String value_locked = mymodel_json.StrIsInObj(jdata, "locked");

        String request_focus = mymodel_json.StrIsInObj(jdata, "request_focus");


        String value_type_field = mymodel_json.StrIsInObj(jdata, "value_type");

        Log.d(TAG, "FONCTION construct_tv DATA " + id_this + " " + name_field + " => " + values + " => value_type_field : " + value_type_field
                + ", tpl_form_hide_label => " + tpl_form_hide_label);

        final EditText rowTextView = new EditText(mAct);

        rowTextView.setHint(title_one);

        rowTextView.setId(id_this);

        // Tag, not id, is the key used by ReadNode, so renaming or suffixing it would break later
        // reads and writes of this field.
        rowTextView.setTag(name_field); // <<<<--------------------- important, en principe conserver dispo

        // valeur lock, a remplie dans formulaire du dessous !
        if (value_locked.equals("true")) {

            // A locked field cannot be focused or edited. bg_input runs after this, so a
            // configured input background replaces the transparent one.
            rowTextView.setFocusable(false);

            rowTextView.setEnabled(false);

            rowTextView.setCursorVisible(false);

            rowTextView.setBackgroundColor(Color.TRANSPARENT);

        }


        // "integer" limits typing to digits 0-9, and "decimal" further below adds the dot; neither
        // checks the value's format, so "1.2.3" can be typed.
        if (value_type_field.equals("integer")) {

            Log.v(TAG,"value_type_field de type integer passe en numérique seulement");

                rowTextView.setInputType(InputType.TYPE_CLASS_NUMBER);

                //Allow only numeric digits
                rowTextView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        }

        if (value_type_field.equals("decimal")) {

            Log.v(TAG,"value_type_field de type decimal passe en numérique seulement et .");

            rowTextView.setInputType(InputType.TYPE_CLASS_NUMBER);

            //Allow only numeric digits
            rowTextView.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        }

        if (value_type_field.equals("nosuggestion")) {

            Log.v(TAG,"value_type_field de type email désactive auto completion");

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }

        if (value_type_field.equals("mail")) {

            Log.v(TAG,"value_type_field de type email désactive auto completion");

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }

        if (name_field.equals("login")) {

            Log.v(TAG, "ajoute argument pour champ login");

        }

        if (value_type_field.equals("password")) {

            Log.v(TAG, "ajoute argument pour champ password");

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // For this value_type, the AllCaps filter turns typed letters into capitals and the
        // keyboard is asked for capital characters.
        if (value_type_field.equals("FBh4n4zf")) {

            InputFilter[] AllCaps = new InputFilter[1];
            AllCaps[0] = new InputFilter.AllCaps();
            rowTextView.setFilters(AllCaps);
            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        // Styling is applied after the input type, so its layout params and height hold for every
        // value_type.
        bg_input(mAct, rowTextView);

        rowTextView.setText(values);

        // Unselected fields are still built and attached but hidden, so lookups can still find
        // them by tag.
        if (!si_use) {
            rowTextView.setVisibility(View.GONE);
        }

        // Focus is requested at once, then the posted runnable asks again and opens the soft
        // keyboard once the view's message queue runs it, after the view is attached.
        if (request_focus.equals("true")) {

            rowTextView.requestFocus();

            // Posting defers the keyboard request until the view has been attached; showing input
            // on a view that is not yet attached can have no effect.
            rowTextView.post(new Runnable() {
                @Override
                public void run() {
                    rowTextView.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(rowTextView, 1);
                }
            });

        }


        // Every tap sends the broadcast "generic_act" with extra "button_object_str" =
        // {"function_name":"Unlock"}; receivers registered for that action decide what it does.
        rowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("function_name", "Unlock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent ori = new Intent("generic_act");
                ori.putExtra("button_object_str", jsonObject.toString());
                mAct.sendBroadcast(ori);

            }

        });

        // With no parent, the view is built but never shown or reachable by the lookups.
        if (vr != null) {

            vr.addView(rowTextView);
        }
    }

    /**
     * Builds an AutoCompleteTextView whose suggestions come from running the field's "req_list"
     * request on the local database and taking each row's "_id_Immatriculation". Tagging, locking,
     * value_type handling, focus and the Unlock broadcast follow construct_tv. Unlike
     * construct_tv, it has no si_use parameter, so the view is never hidden here.
     */
    private static void construct_tv_autocomplete(Activity mAct, LinearLayout vr, JSONObject data_form, String values) {

        Log.d(TAG, "FONCTION construct_tv_autocomplete data_form : " + data_form);

            String req_list = mymodel_json.StrIsInObj(data_form, "req_list");

            Log.d(TAG, "req_list sugg : " + req_list);

            // One suggestion string per returned row, in row order; zero rows give an empty array
            // and an adapter that shows no list.
            JSONArray data_suggest = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_list);

            Log.d(TAG, "data_suggest sugg : " + data_suggest);

            int count_sugg = mymodel_json.LengthJSonArray(data_suggest);

            // Sized from the row count, so positions line up with data_suggest.
            String suggData[] = new String[count_sugg];

            Log.d(TAG, "count_sugg : " + count_sugg);

            for (int j = 0; j < count_sugg; j++) {

                JSONObject obj = mymodel_json.ObjIsInArrayIndex(data_suggest,j);

                Log.d(TAG, "objet sugg : " + obj);

                // A row lacking that column gives whatever StrIsInObj returns for a missing key.
                String nom = mymodel_json.StrIsInObj(obj, "_id_Immatriculation");

                try {

                    suggData[j] = nom;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Log.d(TAG, "SuggData : " + suggData);


            // select_dialog_item is a platform layout, used here for each dropdown row.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct,
                    android.R.layout.select_dialog_item, suggData);


            // APPLICATION DE FONCTION

            int id_this = mymodel_string.JSONStrToInt(data_form, "pos");

            String title_one = mymodel_json.StrIsInObj(data_form, "title_" + lg_user);

            String name_field = mymodel_json.StrIsInObj(data_form, "name");

            String value_locked = mymodel_json.StrIsInObj(data_form, "locked");

            String request_focus = mymodel_json.StrIsInObj(data_form, "request_focus");

            String value_type_field = mymodel_json.StrIsInObj(data_form, "value_type");

            Log.d(TAG, "FONCTION construct_tv_autocomplete DATA " + id_this + " " + name_field + " => " + values + " => value_type_field " + value_type_field
                    + ", tpl_form_hide_label => " + tpl_form_hide_label);

            final AutoCompleteTextView rowTextView = new AutoCompleteTextView(mAct);

            rowTextView.setHint(title_one);

            rowTextView.setId(id_this);

            rowTextView.setTextColor(Color.RED);

            // A threshold of 1 shows suggestions after the first typed character.
            rowTextView.setThreshold(1);

            rowTextView.setAdapter(adapter);

            // Same tag rule as construct_tv: the field's bare name is what lookups such as
            // get_autocomplete_byIdV and change_value_dynamic match.
            rowTextView.setTag(name_field); // <<<<--------------------- important, en principe conserver dispo

            // valeur lock, a remplie dans formulaire du dessous !
            if (value_locked.equals("true")) {

                rowTextView.setFocusable(false);

                rowTextView.setEnabled(false);

                rowTextView.setCursorVisible(false);

                rowTextView.setBackgroundColor(Color.TRANSPARENT);

            }

        if (value_type_field.equals("nosuggestion")) {

            Log.v(TAG, "value_type_field de type email désactive auto completion");

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }

        if (value_type_field.equals("mail")) {

            Log.v(TAG, "value_type_field de type email désactive auto completion");

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }

        if (value_type_field.equals("password")) {

            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        if (mymodel_json.StrIsInObj(data_form, "value_type").equals("FBh4n4zf")) {

            InputFilter[] AllCaps = new InputFilter[1];
            AllCaps[0] = new InputFilter.AllCaps();
            rowTextView.setFilters(AllCaps);
            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        bg_input(mAct, rowTextView);

        rowTextView.setText(values);

        if (request_focus.equals("true")) {

            rowTextView.requestFocus();

            rowTextView.post(new Runnable() {
                @Override
                public void run() {
                    rowTextView.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(rowTextView, 1);
                }
            });

        }

        // The clicked position is used to read the row from data_suggest; the row is only logged,
        // and the chosen text is set by the widget itself.
        rowTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                Log.v(TAG, "click list item autocomplete");

                Log.v(TAG, "arg2 : " + arg2);
                Log.v(TAG, "arg3 : " + arg3);

                // The position refers to the dropdown's current list, which matches data_suggest
                // order only while no filtering has reordered or shortened it.
                JSONObject click_one = mymodel_json.ObjIsInArrayIndex(data_suggest,arg2);

                Log.v(TAG, "click_one : " + click_one);

            }
        });

        rowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("function_name", "Unlock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent ori = new Intent("generic_act");
                ori.putExtra("button_object_str", jsonObject.toString());
                mAct.sendBroadcast(ori);

            }

        });

        // As in construct_tv, a null parent leaves the view unattached.
        if (vr != null) {

            vr.addView(rowTextView);
        }

    }


    /**
     * Shared styling for text inputs. When the app parameter "input_background" is set, it gives a
     * rounded rectangle in that color with white text. Every input gets full width, a 40 dp
     * height, a 10 dp bottom margin and fixed padding.
     */
    public static void bg_input(Activity mAct, EditText rowTextView) {

        String input_background = mymodel_param.get_param(mAct, "input_background");

        // An empty parameter keeps the platform's default background and text color.
        if (!input_background.equals("")) {

            int color_input_background = mymodel_color.StringRGBAToColor(input_background);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(color_input_background); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(20);
            rowTextView.setBackground(gd);
            rowTextView.setTextColor(Color.WHITE);

        }

        // dp values are converted with the screen density, such as 40 dp giving 120 px at density
        // 3, while the corner radius and padding are raw pixels.
        int height = mymodel_gui.dpToPxInt(mAct, 40);

        int margin_top = mymodel_gui.dpToPxInt(mAct, 0);

        int margin_bottom = mymodel_gui.dpToPxInt(mAct, 10);

        LinearLayout.LayoutParams vparamEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        vparamEdit.topMargin = margin_top;

        vparamEdit.bottomMargin = margin_bottom;

        rowTextView.setHeight(height);

        rowTextView.setPadding(20, 5, 5, 5); // in pixels (left, top, right, bottom)

        // Replaces any layout params set before; the LinearLayout type matches the parents these
        // inputs are added to.
        rowTextView.setLayoutParams(vparamEdit);

    }


   /**
    * Builds a numeric EditText tagged with the field name. It does not call bg_input and does not
    * handle "locked". Here getString throws a JSONException when "title_" plus lg_user is missing;
    * because that happens before addView, the field is then not added, and constructView's catch
    * skips its toolbar.
    */
   private static void construct_tvInt(LinearLayout LinLay, JSONObject dataPrivateTemp, String values, Activity mAct, Boolean si_use) throws JSONException {

        String x_name = mymodel_json.StrIsInObj(dataPrivateTemp, "name");

        int id_this = mymodel_string.JSONStrToInt(dataPrivateTemp, "pos");

        Log.v(TAG,"DEBUT FONCTION construct_tvInt : " + x_name + " : " + id_this);

        Log.v(TAG,"tpl_form_hide_label : " + tpl_form_hide_label);

        final EditText rowTextView = new EditText(mAct);

        rowTextView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Unlike StrIsInObj in the other builders, getString fails on a missing key instead of
        // giving a fallback.
        rowTextView.setHint(dataPrivateTemp.getString("title_" + lg_user));

        rowTextView.setId(id_this);

        rowTextView.setTag(x_name);// <<<<--------------------- important pour ne pas perdre

        rowTextView.setText(values);

        // Attached before being hidden, so an unselected field is still found by tag.
        LinLay.addView(rowTextView);

       if (!si_use) {
           rowTextView.setVisibility(View.GONE);
       }

    }

    /**
     * Decimal counterpart of construct_tvInt: digits and a dot are accepted. A missing title key
     * throws and the field is not added, for the same reason.
     */
    private static void construct_tvDecimal(LinearLayout LinLay, JSONObject dataPrivateTemp, String values, Activity mAct, Boolean si_use) throws JSONException {

        String x_name = mymodel_json.StrIsInObj(dataPrivateTemp, "name");

        int id_this = mymodel_string.JSONStrToInt(dataPrivateTemp, "pos");

        Log.v(TAG,"DEBUT FONCTION construct_tvDecimal " + x_name + " : " + id_this);

        final EditText rowTextView = new EditText(mAct);

        // The key listener set next decides which characters are accepted.
        rowTextView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

        rowTextView.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        rowTextView.setHint(dataPrivateTemp.getString("title_" + lg_user));

        rowTextView.setId(id_this);

        rowTextView.setTag(x_name);// <<<<--------------------- important pour ne pas perdre

        rowTextView.setText(values);

        LinLay.addView(rowTextView);

        if (!si_use) {
            rowTextView.setVisibility(View.GONE);
        }

    }


    /**
     * Builds a password EditText tagged with the field name, with locking and bg_input styling as
     * in construct_tv. vr must not be null here, since addView is called on it without a check.
     */
    private static void construct_tv_pwd(LinearLayout vr, JSONObject jdata, String values, Activity mAct, Boolean si_use) throws JSONException {

        int id_this = mymodel_string.JSONStrToInt(jdata, "pos");

        String title_one = mymodel_json.StrIsInObj(jdata, "title_" + lg_user);

        String name_field = mymodel_json.StrIsInObj(jdata, "name");

        String value_locked = mymodel_json.StrIsInObj(jdata, "locked");

        final EditText rowTextView = new EditText(mAct);

        rowTextView.setHint(title_one);

        rowTextView.setId(id_this);

        rowTextView.setTag(name_field); // <<<<--------------------- important, en principe conserver dispo

        if (value_locked.equals("true")) {

            rowTextView.setFocusable(false);

            rowTextView.setEnabled(false);

            rowTextView.setCursorVisible(false);

            rowTextView.setBackgroundColor(Color.TRANSPARENT);

        }

        // Set before the value_type check, so the branch below can replace it.
        rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        bg_input(mAct, rowTextView);

        // This value_type replaces the password input type with plain capitalized text, so the
        // password variation is dropped for it.
        if (mymodel_json.StrIsInObj(jdata, "value_type").equals("FBh4n4zf")) {

            Log.v(TAG, "ACTIVER STRING UPPERCASE");

            InputFilter[] AllCaps = new InputFilter[1];
            AllCaps[0] = new InputFilter.AllCaps();
            rowTextView.setFilters(AllCaps);
            rowTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        }


        Log.v(TAG, "value_sqlite " + values);

        rowTextView.setText(values);

        if (!si_use) {
            Log.v(TAG, "cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
            rowTextView.setVisibility(View.GONE);
        }

        // Added after hiding, and unselected fields stay in the tree for lookups.
        vr.addView(rowTextView);

    }


    /**
     * Returns the name of the field flagged title_key "true" in the table's form definition, with
     * "_{{lg}}" appended when that field is translated. Example: "client_data" gives form table
     * "client_form"; a field "titre" with traduit "true" gives "titre_{{lg}}", which is then
     * stored in SpeedKey under "key_title_client_form".
     */
    public static String find_key_title_name(Context con, String table_name) {

        // replace removes every occurrence of "_data" in the name, not only a trailing one.
        String table_form = table_name.replace("_data", "");
        table_form = table_form + "_form";

        JSONObject data_key_title_all = mymodel_json.get_tbl_json(con, table_form, "title_key", "true", "", "");

        String key_title = "key_title_"+table_form;

        // A cached name is returned as is; the definition queried above is not used in that case.
        if(SpeedKey.has(key_title)){

            String key_value = mymodel_json.StrIsInObj(SpeedKey,key_title);

            return key_value;

        }

        String data_key_title_all_traduit = mymodel_json.StrIsInObj(data_key_title_all, "traduit");
        String data_key_title_all_name = mymodel_json.StrIsInObj(data_key_title_all, "name");

        // The placeholder is left for the caller to resolve, so the cached value stays valid for
        // any language.
        if (data_key_title_all_traduit.equals("true")) {

            data_key_title_all_name = data_key_title_all_name + "_{{lg}}";

        }

        try {
            SpeedKey.put(key_title,data_key_title_all_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data_key_title_all_name;
    }


    /**
     * Writes the given text, in black, into the title text views under zone_button_top. It goes
     * three levels down: LinearLayout children, then FrameLayout children of those, then
     * TextViews. Only views in the FrameLayout at position 1 of each LinearLayout change; for
     * example [TextView, FrameLayout[TextView]] is changed, while [FrameLayout[TextView]] is not.
     * A missing view or zone ends the method quietly.
     */
    public static void change_value_title_dynamic(Activity mAct, View ObjView, String value_replace_liveform) {

        Log.v(TAG, "change_value_title_dynamic");

        LinearLayout layout_buttons = null;

        // Without a view, nothing can be searched, so the null check below ends the method.
        if (ObjView != null) {

            layout_buttons = (LinearLayout) ObjView.findViewById(R.id.zone_button_top);

        }

        if (layout_buttons == null) {
            Log.e(TAG, "zone_button_top non trouvable arrêt");
            return;
        }

        ViewGroup mViewGroup_lay = null;
        ViewGroup mViewGroup_buttons = null;

        int childCount = layout_buttons.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View v = layout_buttons.getChildAt(i);

            // Children that are not LinearLayouts are skipped rather than descended.
            if (v instanceof LinearLayout) {

                mViewGroup_lay = (ViewGroup) v;

            } else {

                continue;
            }

            int childCount_child = mViewGroup_lay.getChildCount();

            for (int j = 0; j < childCount_child; j++) {

                View v2 = mViewGroup_lay.getChildAt(j);

                if (v2 instanceof FrameLayout) {

                    mViewGroup_buttons = (ViewGroup) v2;

                } else {

                    continue;
                }

                int childCount_childchild = mViewGroup_buttons.getChildCount();

                for (int g = 0; g < childCount_childchild; g++) {

                    View v3 = mViewGroup_buttons.getChildAt(g);

                    if (v3 instanceof Button) {
                        int id3 = v3.getId();
                    }

                    // Button is a TextView subclass, so button labels inside the matching frame
                    // are rewritten too.
                    if (v3 instanceof TextView) {

                        TextView my_value = null;

                        my_value = (TextView) v3;

                        // j is the frame's position within its LinearLayout, not the text view's
                        // position within the frame.
                        if (j == 1) {

                            my_value.setText(value_replace_liveform);

                            my_value.setTextColor(Color.BLACK);

                        }

                    }

                }

            }

        }

    }


    /**
     * Shows a selected reference value in the form. The definition of field get_value_key in
     * "<form_table_name>_form" says where the referenced record lives and how to label it. Views
     * tagged "<key>_type_id" receive the id, views tagged "<key>_type_value" receive the label,
     * and AutoCompleteTextViews tagged with the key inside nested frames receive the id. Example:
     * key "ville", id "7" and label "Lyon" set "ville_type_id" to "7" and "ville_type_value" to
     * "Lyon".
     */
    public static void change_value_dynamic(Activity mAct, View ObjView, String form_table_name, String get_value_key, String get_value_id) {

        Log.v(TAG, "change_value_dynamic start de " + get_value_key + " dans " + form_table_name);

        // Field definitions live in a JSON table named after the form table plus "_form", and are
        // looked up by their "name" column.
        String migzz_data = form_table_name + "_form";

        JSONObject data_key_ok = mymodel_json.get_tbl_json(mAct, migzz_data, "name", get_value_key, "", "");

        if (data_key_ok == null) {

            Log.e(TAG, "KO key_form ! :(");


        } else {

            Log.v(TAG, "OK key_form : " + data_key_ok);


        }

        // db names the table of the referenced records; db_type "mysql" selects the local database
        // reader, and any other value selects the JSON table reader.
        String db_type = mymodel_json.StrIsInObj(data_key_ok, "db_type");
        String db = mymodel_json.StrIsInObj(data_key_ok, "db");

        JSONObject data_obj = null;

        // The record is fetched by its "id" column in either store.
        if(db_type.equals("mysql")){

            data_obj = mymodel_sqlite.get_tbl_sqlite(mAct,db,"id",get_value_id,"","" );

        } else{

            data_obj = mymodel_json.get_tbl_json(mAct, db, "id", get_value_id, "", "");

        }

        String toast = "";

        // With a source table, the label comes from transform_id_to_label, using the static
        // lg_user. Without one, it falls back to the record's "nom" column.
        if (!db.equals("")) {

            toast = mymodel_switch.transform_id_to_label(mAct, null, get_value_id, data_key_ok, lg_user);

            Log.v(TAG, "OK data_obj de " + get_value_id + " : " + data_obj);

        } else {

            toast = mymodel_json.StrIsInObj(data_obj, "nom");

        }

        // No label means nothing is changed, not even the id views.
        if (toast.equals("")) {

            Log.v(TAG, "trouve pas valeur donc arrêt fonction");
            return;
        }


        int childCount = 0;

        LinearLayout linearlayoutParent = null;

        // The root is looked up under ObjView when one is given and in the activity otherwise; a
        // missing root ends the method.
        if (ObjView == null) {
            linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

            if (linearlayoutParent == null) {
                Log.e(TAG, "impossible de trouver le linearlayoutparent");
                return;
            }

            childCount = linearlayoutParent.getChildCount();

        } else {

            linearlayoutParent = (LinearLayout) ObjView.findViewById(R.id.linearlayoutParent);

            if (linearlayoutParent == null) {
                Log.e(TAG, "impossible de trouver le linearlayoutparent");
                return;
            }

            childCount = linearlayoutParent.getChildCount();

        }

        // Only direct children that are Frame-, Relative- or LinearLayouts are opened, and only
        // their children and the FrameLayout grandchildren below are checked, so deeper views are
        // not reached.
        for (int i = 0; i < childCount; i++) {

            View v = linearlayoutParent.getChildAt(i);

            Boolean found_node = false;

            // The three checks may all fall through; any one of them marks the child as a
            // container to open.
            if (v instanceof FrameLayout) {
                found_node = true;
            }

            if (v instanceof RelativeLayout) {
                found_node = true;
            }

            if (v instanceof LinearLayout) {
                found_node = true;
            }

            if (found_node) {

                ViewGroup mViewGroup_buttons = (ViewGroup) v;

                int FrameSubChildCount = mViewGroup_buttons.getChildCount();

                for (int nn2 = 0; nn2 < FrameSubChildCount; nn2++) {

                    View v3 = mViewGroup_buttons.getChildAt(nn2);

                    Object this_nodetag = v3.getTag();

                    String tag_type_id = get_value_key + "_type_id";

                    String tag_type_value = get_value_key + "_type_value";

                    // Autocomplete fields sit one level deeper, inside a FrameLayout, and are
                    // matched by the bare key rather than a suffixed tag.
                    if (v3 instanceof FrameLayout) {

                        ViewGroup mViewGroup_buttons2 = (ViewGroup) v3;

                        int FrameSubChildCount2 = mViewGroup_buttons2.getChildCount();

                        for (int nn3 = 0; nn3 < FrameSubChildCount2; nn3++) {

                            View v5 = mViewGroup_buttons2.getChildAt(nn3);

                            Object this_nodetag_two = "inconnu";

                            if (v5 != null) {
                                try {
                                    this_nodetag_two = v5.getTag();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // equals on the key with the tag as argument is false for a null or
                            // non-String tag.
                            if (v5 instanceof AutoCompleteTextView && get_value_key.equals(this_nodetag_two)) {

                                ((TextView) v5).setText(get_value_id);

                            }

                        }
                    }

                    if (this_nodetag == null) {
                        this_nodetag = "";
                    }

                    // The id view gets the raw id, such as "7", while the value view below gets
                    // the label.
                    if (this_nodetag.equals(tag_type_id) && v3 instanceof TextView) {
                        ((TextView) v3).setText(get_value_id);
                    }

                    // Both tags are checked for every child, so a container can hold one view of
                    // each.
                    if (this_nodetag.equals(tag_type_value) && v3 instanceof TextView) {
                        ((TextView) v3).setText(toast);
                    }

                }

            }

        }

    }


    /**
     * Writes get_value_id into the view tagged get_value_key. When ObjView is a RelativeLayout, it
     * first looks for a direct LinearLayout child tagged "linearlayoutParentxxxx2" and searches
     * under it. Otherwise it searches the activity's layout_general. An empty id ends the method
     * without a change.
     */
    public static void change_value_dynamic_simple(Activity mAct, View ObjView, String get_value_key, String get_value_id) {
        Log.v(TAG, "change_value_dynamic_simple START x1");
        Log.v(TAG, "change get_value_key x1 : " + get_value_key);

        Log.v(TAG, "change get_value_id x1 : " + get_value_id);

        // An empty id never clears a field here, so clearing must use another method.
        if (get_value_id.equals("")) {
            Log.e(TAG, "get_value_id vide donc arrêt : " + get_value_id);
            return;
        }

        int childCount = 2;

        LinearLayout linearlayoutParent = null;

        // Any other kind of ObjView, including null, leads straight to the activity-wide search.
        if (ObjView instanceof RelativeLayout) {

            RelativeLayout my_rel = (RelativeLayout) ObjView;

            childCount = my_rel.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View v = my_rel.getChildAt(i);

                String this_tag_field = "" + v.getTag();

                Boolean si_linear = v instanceof LinearLayout;

                // The loop does not stop on a match, so with several such children the last one is
                // used.
                if (si_linear && this_tag_field.equals("linearlayoutParentxxxx2")) {

                    Log.v(TAG, "ok trouve linearlayoutParentxxxx2 :)");

                    linearlayoutParent = (LinearLayout) v;


                }


            }

        }

        if (get_value_id == null) {

            get_value_id = "";
        }

        //formulaire
        Object ObjField = null;

        // If the inner search throws, the activity-wide search is tried instead.
        try {
            // With no inner parent the activity-wide lookup is used.
            ObjField = (linearlayoutParent != null) ? get_EditText_byIdView(linearlayoutParent, get_value_key) : get_EditText_byId(mAct, get_value_key);
        } catch (Exception e) {
            e.printStackTrace();
            ObjField = get_EditText_byId(mAct, get_value_key);
        }

        if (ObjField != null) {

            Log.i(TAG, "ok trouvé TextView ");

            TextView my_value = null;

            try {

                // A String result, which the lookups return when their root is missing, and any
                // non-text view both fall into this branch and end the method.
                if (ObjField instanceof TextView) {


                    my_value = (TextView) ObjField;
                } else {
                    Log.e(TAG, "objet pas de type TextView, impossible appliquer valeur : " + get_value_id + " pour id texview : " + get_value_key);
                    return;
                }

                my_value.setText(get_value_id);


            } catch (Exception e) {

                Log.e(TAG, "impossible de faire set text pour valeur " + get_value_id + ", avec id textview : " + get_value_key);

                e.printStackTrace();
            }

        } else {

            Log.e(TAG, "pas ok trouvé");
        }

    }


    /**
     * Sets the text of the view tagged get_value_key under ObjView, which must be a LinearLayout
     * or the cast throws before any search. The descriptor carries no type, so the key is searched
     * exactly, without the "_type_id" suffix used for type "8".
     */
    public static void change_value_dynamic_simple2(Activity mAct, View ObjView, String get_value_key, String get_value_id) {

        Log.v(TAG, "change_value_dynamic_simple2 START");

        Log.v(TAG, "change get_value_key : " + get_value_key);

        Log.v(TAG, "change get_value_id : " + get_value_id);
        //recherche champ mettre

        LinearLayout linearlayoutParent = (LinearLayout) ObjView;

        // A failed cast to TextView in the try below is caught and only logged.
        Log.i(TAG, "cherche xx => " + get_value_key);

        JSONObject dataxx = new JSONObject();

        // This overwrites the static dataScan through get_EditText_byId2.
        mymodel_json.PutStrInObj(dataxx, "name", get_value_key);

        // With no match, ReadNode leaves FoundView null and the method logs and returns.
        Object ObjField = get_EditText_byId2(linearlayoutParent, dataxx);

        if (ObjField != null) {

            Log.i(TAG, "ok trouvé");

            TextView my_value = null;

            try {
                my_value = (TextView) ObjField;

                my_value.setText(get_value_id);


            } catch (Exception e) {

                Log.i(TAG, "value error : " + ObjField);

                e.printStackTrace();
            }

        } else {

            Log.e(TAG, "pas ok trouvé : " + get_value_id);
        }

    }

    /**
     * Writes get_value_id into the text view tagged get_value_key under linearlayoutParent, found
     * under ObjView or in the activity. A matching direct TextView child gets the text and ends
     * the method. LinearLayout children are searched one level into grandchildren tagged
     * "LayoutFrame", and RelativeLayout children are searched through their direct children; every
     * match in those two places is updated. Children are visited in order, so a direct TextView
     * match stops the walk before later children.
     */
    public static void remove_modal(Activity mAct, View ObjView, String get_value_key, String get_value_id) {

        Log.v(TAG, "remove_modal START");

        Log.v(TAG, "change get_value_key : " + get_value_key);

        Log.v(TAG, "change get_value_id : " + get_value_id);

        int childCount = 2;

        LinearLayout mViewGroup_lay = null;

        // When no view is given, the activity's root is used.
        if (ObjView != null) {

            try {

                mViewGroup_lay = (LinearLayout) ObjView.findViewById(R.id.linearlayoutParent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{


            try {

                mViewGroup_lay = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(mViewGroup_lay==null){

                try {

                    mViewGroup_lay = (LinearLayout) ObjView.findViewById(R.id.linearlayoutParent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Without a root there is nothing to update.
        if (mViewGroup_lay == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return;
        }


        childCount = mViewGroup_lay.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View v = mViewGroup_lay.getChildAt(i);

            // Direct text children are compared with the bare key; the first match is the only one
            // changed.
            if (v instanceof TextView) {

                Object this_tag_field = v.getTag();

                if (this_tag_field == null) {
                    this_tag_field = "";
                }

                if(this_tag_field.equals(get_value_key)){

                    Log.v(TAG, "OK trouvé le champ texte qui stocke la valeur à stocker dans tbl (id de element)");

                    TextView mView = (TextView) v;

                    try {

                        mView.setText(get_value_id);

                        // Returning here means later children, including nested copies of the
                        // field, keep their old text.
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            // Inside LinearLayout children, only containers tagged "LayoutFrame" are opened.
            if (v instanceof LinearLayout) {

                ViewGroup mViewGroup_buttons = (ViewGroup) v;

                int FrameSubChildCount = mViewGroup_buttons.getChildCount();

                for (int nn2 = 0; nn2 < FrameSubChildCount; nn2++) {

                    View v3 = mViewGroup_buttons.getChildAt(nn2);

                    Object this_nodetag = v3.getTag();

                    if (this_nodetag == null) {
                        this_nodetag = "";
                    }

                    // The "LayoutFrame" container's children are scanned once; a match there does
                    // not end the method.
                    if (this_nodetag.equals("LayoutFrame")) {

                        ViewGroup mViewGroup_buttons2 = (ViewGroup) v3;

                        int FrameSubChildCount2 = mViewGroup_buttons2.getChildCount();

                        for (int nn3 = 0; nn3 < FrameSubChildCount2; nn3++) {

                            View v5 = mViewGroup_buttons2.getChildAt(nn3);

                            Object this_nodetag_two = v5.getTag();

                            if ((this_nodetag_two == null ? "" : this_nodetag_two).equals(get_value_key) && v5 instanceof TextView) {

                                Log.v(TAG, "OK trouve " + nn3 + " et change valeur)");

                                try {

                                    ((TextView) v5).setText(get_value_id);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }

                }

            }

            // RelativeLayout children are checked one level deep by the bare key; a match there is
            // treated as a text view.
            if (v instanceof RelativeLayout) {

                ViewGroup mViewGroup_rel = (ViewGroup) v;

                int RelSubChildCount = mViewGroup_rel.getChildCount();

                for (int nn2 = 0; nn2 < RelSubChildCount; nn2++) {

                    View v3 = mViewGroup_rel.getChildAt(nn2);

                    Object this_nodetag = v3.getTag();

                    if (this_nodetag == null) {
                        this_nodetag = "";
                    }

                    // This branch is where a spinner's stored id field is expected to be found.
                    if (this_nodetag.equals(get_value_key)) {

                        Log.v(TAG, "=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element) " + get_value_key);

                        Log.v(TAG, "=============> get_value_id :  " + get_value_id);

                        ((TextView) v3).setText(get_value_id);

                    }

                }

            }

        }


    }

    /**
     * Colors the views tagged get_value_key under mViewGroup_lay: green when get_value_id is
     * exactly "OK", red otherwise, such as "ok" or "". The walk follows remove_modal. A direct
     * TextView match colors only that view and returns. Matches under "LayoutFrame" grandchildren
     * are all colored. RelativeLayout children are matched by "<key>_type_id" and
     * "<key>_type_value" instead of the bare key.
     */
    public static void change_color_dynamic_simple(LinearLayout mViewGroup_lay, String get_value_key, String get_value_id) {
        Log.v(TAG, "change_value_dynamic_simple START pour " + get_value_key);

        int childCount = 2;

        Integer int_color_setup = Color.RED;

        // The comparison is case-sensitive and exact.
        if(get_value_id.equals("OK")){
            int_color_setup = Color.GREEN;
        }

        if (mViewGroup_lay == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return;
        }

        childCount = mViewGroup_lay.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View v = mViewGroup_lay.getChildAt(i);

            // As in remove_modal, the first direct match ends the method.
            if (v instanceof TextView) {

                Object this_tag_field = v.getTag();

                if (this_tag_field == null) {
                    this_tag_field = "";
                }

                if(this_tag_field.equals(get_value_key)){

                    TextView mView = (TextView) v;

                    try {

                        mView.setBackgroundColor(int_color_setup);

                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            if (v instanceof LinearLayout) {

                ViewGroup mViewGroup_buttons = (ViewGroup) v;

                int FrameSubChildCount = mViewGroup_buttons.getChildCount();

                for (int nn2 = 0; nn2 < FrameSubChildCount; nn2++) {

                    View v3 = mViewGroup_buttons.getChildAt(nn2);

                    Object this_nodetag = v3.getTag();

                    if (this_nodetag == null) {
                        this_nodetag = "";
                    }

                    if (this_nodetag.equals("LayoutFrame")) {

                        ViewGroup mViewGroup_buttons2 = (ViewGroup) v3;

                        int FrameSubChildCount2 = mViewGroup_buttons2.getChildCount();

                        for (int nn3 = 0; nn3 < FrameSubChildCount2; nn3++) {

                            View v5 = mViewGroup_buttons2.getChildAt(nn3);

                            Object this_nodetag_two = v5.getTag();

                            if (this_nodetag_two == null) {
                                this_nodetag_two = "";
                            }

                            if (this_nodetag_two.equals(get_value_key) && v5 instanceof TextView) {

                                try {

                                    ((TextView) v5).setBackgroundColor(int_color_setup);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }

                }

            }

            // Inside RelativeLayouts, the spinner-style suffixed tags are colored, not the bare
            // key.
            if (v instanceof RelativeLayout) {

                ViewGroup mViewGroup_rel = (ViewGroup) v;

                int RelSubChildCount = mViewGroup_rel.getChildCount();

                for (int nn2 = 0; nn2 < RelSubChildCount; nn2++) {

                    View v3 = mViewGroup_rel.getChildAt(nn2);

                    Object this_nodetag = v3.getTag();

                    String tag_type_id = get_value_key + "_type_id";

                    String tag_type_value = get_value_key + "_type_value";

                    if (this_nodetag == null) {
                        this_nodetag = "";
                    }

                    // The id view is treated as a text view without a type check, unlike the value
                    // view below.
                    if (this_nodetag.equals(tag_type_id)) {
                        ((TextView) v3).setBackgroundColor(int_color_setup);
                    }

                    if (this_nodetag.equals(tag_type_value) && v3 instanceof TextView) {
                        ((TextView) v3).setBackgroundColor(int_color_setup);
                    }

                }

            }

        }


    }

    /**
     * Reads the text of the id field stored for a type "8" field named get_value_id. The search
     * tag becomes "<name>_type_id", such as "ville" giving "ville_type_id". The root is looked for
     * in the activity first and under rootView second. The method returns an empty string when no
     * root is found or the match is not an EditText.
     */
    public static String get_value_dynamic_simple(Activity mAct, String get_value_id) {
        Log.v(TAG, "get_value_dynamic_simple START pour " + get_value_id);

        LinearLayout linlay = null;

        try {

            linlay = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // rootView is tried only after the activity search, the reverse of choose_layout_root.
        if (linlay == null) {

            try {
                linlay = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (linlay == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");

            return "";
        }

        JSONObject data_to_save = new JSONObject();

        mymodel_json.PutStrInObj(data_to_save, "name", get_value_id);

        // Type "8" is what makes get_EditText_byId2 add the "_type_id" suffix.
        mymodel_json.PutStrInObj(data_to_save, "type", "8");

        // get_EditText_value_byIdV returns a String in every case, so toString is not called on
        // null here.
        Object ObjField2 = get_EditText_value_byIdV(linlay, data_to_save);

        return ObjField2.toString();

    }


    // recherche récursive de la vue portant le tag "what", résultat dans FoundView
    public static void ReadNode(View v, String what) {

        // ReadNode searches depth first from v for children whose tag text equals what, and never
        // compares v's own tag. It descends into FrameLayout, LinearLayout and RelativeLayout
        // children, including their subclasses, and stops at other view types. A matching child is
        // stored in FoundView and not descended. The search does not stop at the first match, so
        // later matches overwrite earlier ones and the last one in traversal order wins: two
        // EditTexts tagged "nom" in successive field containers leave the second in FoundView.
        String tag_found = "";

        if (v != null) {

            Object obj_tag = v.getTag();

            tag_found = obj_tag + "";

        }

        // The three type checks are separate, but a view can be only one of these classes, so at
        // most one branch runs for it.
        if (v instanceof FrameLayout) {

            FrameLayout b = (FrameLayout) v;

            int childCount = b.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View v2 = b.getChildAt(i);

                Object obj_tag = v2.getTag();

                tag_found = obj_tag + "";

                // In this branch an untagged child's tag text is "null", while the other two
                // branches map a missing tag to "".
                if (tag_found.equals(what)) {
                    FoundView = v2;

                } else {

                    ReadNode(v2, what);

                }

            }

        }

        // This branch also guards getTag with a try, unlike the other two.
        if (v instanceof LinearLayout) {

            LinearLayout b = (LinearLayout) v;

            int childCount = b.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View v2 = b.getChildAt(i);

                Object obj_tag;

                try {
                    obj_tag = v2.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    obj_tag = "";
                }

                if (obj_tag == null) {
                    obj_tag = "";
                }

                tag_found = obj_tag + "";

                if (tag_found.equals(what)) {
                    FoundView = v2;

                } else {

                    ReadNode(v2, what);

                }

            }

        }

        // RelativeLayout children are handled like LinearLayout children: compared first,
        // descended only when they do not match.
        if (v instanceof RelativeLayout) {

            RelativeLayout b = (RelativeLayout) v;

            int childCount = b.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View v2 = b.getChildAt(i);

                Object obj_tag = v2.getTag();

                if (obj_tag == null) {
                    obj_tag = "";
                }

                tag_found = obj_tag + "";

                if (tag_found.equals(what)) {
                    FoundView = v2;

                } else {

                    ReadNode(v2, what);

                }

            }

        }

    }


    /**
     * Finds the view tagged get_value_key anywhere under the activity's layout_general. The result
     * is the view, or null when nothing matches, or an empty String when that root is missing.
     * Callers must check the type of the result before casting.
     */
    public static Object get_EditText_byId(Activity mAct, String get_value_key) {

        Object ReturnView = null;

        // Cleared first so a match left over from an earlier search is not returned.
        FoundView = null;

        RelativeLayout b = null;

        try {

            // The cast throws, and is caught, when layout_general is not a RelativeLayout; that
            // case also leads to the "" return.
            b = (RelativeLayout) mAct.findViewById(R.id.layout_general);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The empty String is a non-null result, so a null check alone does not detect a missing
        // root.
        if (b == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");

            return "";
        }

        ReadNode(b, get_value_key);

        ReturnView = FoundView;

        // Cleared again after reading so the static slot never holds a reference to a view between
        // searches.
        FoundView = null;

        return ReturnView;

    }


    /**
     * Same as get_EditText_byId but searches under the given layout; it returns "" when that
     * layout is null.
     */
    public static Object get_EditText_byIdView(LinearLayout linearlayoutParent, String get_value_key) {

        Object ReturnView = null;

        FoundView = null;

        if (linearlayoutParent == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");

            return "";
        }

        ReadNode(linearlayoutParent, get_value_key);

        ReturnView = FoundView;

        FoundView = null;

        return ReturnView;

    }

    /**
     * Turns a field descriptor into a tag search under the given layout: the tag is the
     * descriptor's "name", with "_type_id" appended when its "type" is "8". For example
     * {"name":"ville","type":"8"} searches "ville_type_id". The descriptor is also stored in the
     * static dataScan, and a null layout yields null because ReadNode does nothing for it.
     */
    public static Object get_EditText_byId2(LinearLayout linearlayoutParent, JSONObject p_dataScan) {

        // Every lookup through this method replaces dataScan, so it reflects only the latest call.
        dataScan = p_dataScan;

        Object ReturnView = null;

        FoundView = null;

        String get_value_key = mymodel_json.StrIsInObj(dataScan, "name");

        String type_field = mymodel_json.StrIsInObj(dataScan, "type");

        // Type "8" fields are read through their stored id view, not their visible widget.
        if (type_field.equals("8")) {

            get_value_key = get_value_key + "_type_id";

        }

        ReadNode(linearlayoutParent, get_value_key);

        ReturnView = FoundView;

        FoundView = null;

        return ReturnView;

    }


    /**
     * Sets the text of the EditText described by data_recherche_field and returns the text read
     * back from it. An empty string comes back when nothing is found or the match is not an
     * EditText.
     */
    public static String set_EditText_byIdV(LinearLayout linearlayoutParent, JSONObject data_recherche_field, String get_string_value_to_replace) {

        Log.i(TAG, "set_EditText_byIdV start");
        Log.i(TAG, "data_field : " + data_recherche_field);

        Object ObjField = get_EditText_byId2(linearlayoutParent, data_recherche_field);
        Log.i(TAG, "set_EditText_byIdV ok : " + ObjField);
        String my_value_in_field = "";

        if (ObjField != null) {
            EditText my_value = null;

            try {

                // AutoCompleteTextView extends EditText, so autocomplete fields are also written
                // by this method.
                if (ObjField instanceof EditText) {

                    Log.i(TAG, "set_EditText_byIdV ok trouve :p " + ObjField);

                    my_value = (EditText) ObjField;

                    Log.i(TAG, "setText :p " + get_string_value_to_replace);
                    my_value.setText(get_string_value_to_replace);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reading back after setText returns what the field holds, which may differ from the
            // argument when input filters such as AllCaps change it.
            if (my_value != null) {
                my_value_in_field = my_value.getText() + "";
            }

        } else {

        return my_value_in_field;
        }

        return my_value_in_field;

    }


    /**
     * Recolors the matching EditText with the color parsed by StrToColor from the given string and
     * returns the field's current text, or an empty string when no EditText matches.
     */
    public static String change_EditText_value_byIdV(LinearLayout linearlayoutParent, JSONObject data_recherche_field, String get_string_value_to_replace) {

        Object ObjField = get_EditText_byId2(linearlayoutParent, data_recherche_field);

        String my_value_in_field = "";

        if (ObjField != null) {
            EditText my_value = null;

            try {

                if (ObjField instanceof EditText) {

                    my_value = (EditText) ObjField;

                    // An exception from StrToColor or from the color call is caught and logged;
                    // the current text is still returned afterwards.
                    my_value.setBackgroundColor(mymodel_string.StrToColor(get_string_value_to_replace));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (my_value != null) {
                my_value_in_field = my_value.getText() + "";
            }

        } else {

            return my_value_in_field;
        }

        return my_value_in_field;

    }


    /**
     * Returns the current text of the EditText described by the descriptor, or an empty string
     * when none matches; a type "8" descriptor reads the "_type_id" view.
     */
    public static String get_EditText_value_byIdV(LinearLayout MyRel, JSONObject data_recherche_field) {

        Object ObjField = get_EditText_byId2(MyRel, data_recherche_field);

        String my_value_in_field = "";

        if (ObjField != null) {
            EditText my_value = null;

            try {

                if (ObjField instanceof EditText) {

                    my_value = (EditText) ObjField;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (my_value != null) {
                my_value_in_field = my_value.getText() + "";
            }

        } else {

            return my_value_in_field;
        }

        return my_value_in_field;

    }


    /**
     * Writes get_string_value_to_replace into the EditText tagged get_value_key anywhere under
     * layout_general. It returns an empty string in every case, so the result does not report
     * whether a field was found.
     */
    public static String put_EditText_value_byIdV(Activity mAct, String get_value_key, String get_string_value_to_replace) {

        //recherche champ mettre
        Object ObjField = get_EditText_byId(mAct, get_value_key);

        String my_value_in_field = "";

        if (ObjField != null) {
            EditText my_value = null;

            try {

                if (ObjField instanceof EditText) {

                    my_value = (EditText) ObjField;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (my_value != null) {
                my_value.setText(get_string_value_to_replace);

            }

        }

        // my_value_in_field is never updated after its initialization, so this is the empty
        // string.
        return my_value_in_field;

    }

    /**
     * Returns true only when the view found for the descriptor is a CheckBox that is checked; a
     * missing view, a view of another type or an unchecked box all give false.
     */
    public static Boolean get_CheckBox_value_byIdV(LinearLayout MyRel, JSONObject data_field_object){

        Log.i(TAG,"get_CheckBox_value_byIdV start" + " => "+data_field_object);

        Object ObjField = get_EditText_byId2(MyRel, data_field_object);

        Boolean result = false;

        if (ObjField != null) {
            CheckBox my_value2 = null;

            try {

                if (ObjField instanceof CheckBox) {

                    Log.e(TAG,"ok type CheckBox => "+ObjField);

                    my_value2 = (CheckBox) ObjField;

                    if(my_value2.isChecked()){

                        result = true;
                        Log.e(TAG,"CheckBox is checked");
                    }else{
                        Log.e(TAG,"CheckBox not checked");
                    }

                } else {

                    Log.e(TAG, "attention pas de type CheckBox");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            return result;
        }

        return result;

    }

    /**
     * Returns the text of the AutoCompleteTextView described by the descriptor, or an empty string
     * when none matches or the match is another view type.
     */
    public static String get_autocomplete_byIdV(LinearLayout linearlayoutParent, JSONObject data_recherche_field){

        Log.i(TAG,"get_autocomplete_byIdV  start");

        Object ObjField = get_EditText_byId2(linearlayoutParent, data_recherche_field);

        Log.i(TAG,"get_autocomplete_byIdV  => " + ObjField);

        String my_value_in_field = "";

        if (ObjField != null) {
            AutoCompleteTextView my_value = null;

            try {

                if (ObjField instanceof AutoCompleteTextView) {

                    Log.i(TAG, "AutoCompleteTextView ok trouve  => " + ObjField);

                    my_value = (AutoCompleteTextView) ObjField;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (my_value != null) {
                my_value_in_field = my_value.getText() + "";
            }else{
                Log.e(TAG,"impossible de trouver la valeur de AutoCompleteTextView");
            }

        } else {

            return my_value_in_field;
        }

        return my_value_in_field;

    }



    /**
     * Builds a display title by joining, in order, the record's values for the table's title
     * fields, separated by " - ". The field list comes from speedkeybesttitle when it has the
     * table and from FindBestKeyTitle otherwise. Example: title fields nom and prenom with
     * DataJson {"nom":"A","prenom":"B"} give "A - B". Empty values are left out.
     */
    public static String CreateBestValueTitle(Context con,JSONObject data_form,String tpl_table_name,String lg_user,JSONObject DataJson){

        JSONArray DataKeyTitle = new JSONArray();

        // The cache is only read here; an entry found is used without checking it against the
        // form.
        if(speedkeybesttitle.has(tpl_table_name)){

            DataKeyTitle = mymodel_json.ArrayIsInObj(speedkeybesttitle,tpl_table_name);

        }else{

            DataKeyTitle = mymodel_formX.FindBestKeyTitle(con,data_form,tpl_table_name);

        }

        int lengthlw = mymodel_json.LengthJSonArray(DataKeyTitle);

        String NewTitle = "";

        // Values are looked up by field name, with the language suffix for translated fields.
        for (int j = 0; j < lengthlw; j++) {

            JSONObject DataObAff = mymodel_json.ObjIsInArrayIndex(DataKeyTitle,j);

            String ikj_jkm_key = mymodel_json.StrIsInObj(DataObAff, "name");

            String lw_traduit = mymodel_json.StrIsInObj(DataObAff, "traduit");

            if (lw_traduit.equals("true")) {
                // Translated title fields are read with the lg_user suffix, or with the user's
                // language when lg_user is empty, as every caller passes it.
                ikj_jkm_key = ikj_jkm_key + "_" + (lg_user.equals("") ? mymodel_locale.get_lg_user(con) : lg_user);
            }

            String ikj_jkm_value = mymodel_json.StrIsInObj(DataJson, ikj_jkm_key);

            // Whether a separator follows depends on the field's position, not on whether later
            // values are empty.
            if(!ikj_jkm_value.equals("")){
                NewTitle = NewTitle + "" + ikj_jkm_value + ( (j<lengthlw-1) ? " - " : "");
            }

        }

        return NewTitle;
    }

    /**
     * Returns the definitions of the fields that make up a record's title, in the order listed.
     * The list comes from data_form_parent's "title_field", or when that is empty from the single
     * field flagged title_key in "<table>_form". An empty table name gives null.
     */
    public static JSONArray FindBestKeyTitle(Context con,JSONObject data_form_parent,String table_name_form){

        if(table_name_form.equals("")){
            return null;
        }

        // title_field may be a JSON array of ids or names, or a ";"-separated list;
        // idform_to_jsonarray accepts both.
        String title_field = mymodel_json.StrIsInObj(data_form_parent, "title_field");

        Log.v(TAG,"title_fieldX 111 : " + title_field);

        // Without an explicit list, the form's title_key field is used alone.
        if(title_field.equals("")){

            JSONObject data_form = mymodel_json.get_tbl_json(con, table_name_form + "_form", "title_key", "true", "", "");

            String list_selected_field = mymodel_json.StrIsInObj(data_form, "name");

            // The bare name is kept: idform_to_jsonarray matches it against the form's field names,
            // and the callers add the language suffix when the field returned is "traduit".
            // A single name is wrapped as a one-element JSON array string, such as ["nom"].
            title_field = "[\"" + list_selected_field + "\"]";

        }

        // The parent form's own field definitions are not used here; matching is done against the
        // loaded form file.
        return idform_to_jsonarray(con,table_name_form,title_field);
    }


    /**
     * Resolves a list of field ids or names to their definitions in the table's form file.
     * ambiguous_ids may be ";"-separated, a JSON array, or a single bare value. For each wanted
     * entry in order, every child whose attr id or data name equals it is appended, so the output
     * follows the list order. A child is appended once per matching entry: "12;nom" where field 12
     * is named "nom" adds it twice.
     */
    public static JSONArray idform_to_jsonarray(Context con,String table_name_form,String ambiguous_ids){

        JSONArray DataAff = new JSONArray();

        // The form file is parsed as an object whose "children" array holds the field definitions,
        // each with "attr" and "data".
        JSONObject data_alignt = mymodel_json.StrToObject(mymodel_sqlite.LoadFormFile(table_name_form, con));

        JSONArray List = new JSONArray();

        // A ";" anywhere selects splitting on it, so a JSON array text containing ";" would be
        // split too.
        if (mymodel_string.containsIgnoreCase(ambiguous_ids, ";")) {
            List = mymodel_string.explode_jsonarray(ambiguous_ids, ";");
        }else{
            List = mymodel_json.StrToArray(ambiguous_ids);
        }

        int length_list = mymodel_json.LengthJSonArray(List);

        // Text that yields no entries is treated as a single id.
        if(length_list==0){
            // Example: "nom" does not parse as a JSON array, so it becomes ["nom"] and is matched
            // as one id or name.
            List = new JSONArray();
            mymodel_json.PutStrInArray(List,ambiguous_ids);
            length_list = mymodel_json.LengthJSonArray(List);
        }

        // A form file without children leaves the inner loop empty, so an empty array is returned.
        JSONArray dchildren = mymodel_json.ArrayIsInObj(data_alignt, "children");

        int length_children = mymodel_json.LengthJSonArray(dchildren);

        // The outer loop runs over the wanted entries, so the result order is the list order, not
        // the form order.
        for (int j = 0; j < length_list; j++){

            String want_this_id = mymodel_json.StrIsInArrayIndex(List,j);

            for (int i = 0; i < length_children; i++) {

                JSONObject f = mymodel_json.ObjIsInArrayIndex(dchildren,i); //extract formulaire

                JSONObject attr = mymodel_json.ObjIsInObj(f, "attr"); //extract field attribute

                JSONObject data_one = mymodel_json.ObjIsInObj(f, "data"); //extract field data

                String value_id_title = mymodel_json.StrIsInObj(attr, "id");

                String value_field_title = mymodel_json.StrIsInObj(data_one, "name");

                // The id is tried first; a child matching by both id and name for the same entry
                // is added only once for that entry.
                if(value_id_title.equals(want_this_id)){

                    DataAff = mymodel_json.PutObjInArray(DataAff,data_one);

                }else if(value_field_title.equals(want_this_id)){

                    DataAff = mymodel_json.PutObjInArray(DataAff,data_one);

                }

            }

        }

        return DataAff;

    }



}
