/*
 * Builds an Android input form at runtime from a form definition loaded through
 * mymodel_sqlite.LoadForm, adding one widget per rubric to the LinearLayout with id
 * linearlayoutParent. constructView walks the rubrics in order and reads each rubric's "attr" and
 * "data" objects. It maps the "type" string to a numeric case, then hands the rubric to a local
 * builder or a gui_* helper, and returns the value object with an entry per field name. The static
 * fields lg_user, rootView and tpl_form_hide_label are set at the start of constructView and read
 * by the private builders during that call. KeepValueSetDefault separately reduces a previous
 * value object to the fields flagged "set_default".
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_autoincrement;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_button_plus_minus;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_checkbox;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_checkboxgroup;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_create_label;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_datepicker;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_radioactivity;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_scan_field;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_textarea_view;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_toolbar_state;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form_view {

    /**
     * Log tag shared by every message in this class.
     */
    static final String TAG = "MM_form" ;

    LinearLayout linearlayoutParent;
    Context mContext;

    /**
     * User language code, refreshed by each constructView call. It selects the "title_<code>" key
     * for labels and hints, so "fr" reads "title_fr", and it suffixes translated field names.
     */
    private static String lg_user ;

    /**
     * Root view from the latest constructView call; when it is null the parent layout is looked up
     * in the activity instead.
     */
    private static View rootView;

    private static JSONArray SaveMe = new JSONArray();


    private static JSONObject SpeedKey = new JSONObject();


    //tpl gui
    private static String tpl_form_hide_label = "true";

    /**
     * prend le PrevJsonObj passé dans la fonction et créée un nouveau json en gardant uniquement les datas qui sont marquées "set_default" du formulaire
     */
    public  static JSONObject KeepValueSetDefault(final Activity mAct, String table_name, JSONObject PrevJsonObj ) {
        JSONObject NewJsonObj = new JSONObject();
        // The form definition comes from table_name. Each rubric whose data.set_default is exactly
        // "true" (case-sensitive) copies the value stored under its data.name from PrevJsonObj.
        // For example, with rubric name "qty" flagged and PrevJsonObj {"qty":"3","note":"x"}, the
        // result is {"qty":"3"}.
        JSONArray content_f1 = mymodel_sqlite.LoadForm(table_name, mAct);

        // A null PrevJsonObj is only logged; the loop below still runs and reads from it through
        // StrIsInObj.
        if  (PrevJsonObj == null)
            Log.v(TAG, "PrevJsonObj est null" ) ;

        Log.v(TAG, "KeepValueSetDefault lecture form 1 : " ) ;
        int nbr_rubrik_f2 = mymodel_json.LengthJSonArray(content_f1);
        // When the rubric count is zero or less, the loop is skipped and an empty object is
        // returned.
        if(nbr_rubrik_f2 > 0 ) { // 1

            for (int i = 0; i < nbr_rubrik_f2; i++) {

                JSONObject rubrik_f2 = mymodel_json.ObjIsInArrayIndex(content_f1,i);
                JSONObject attr_f2 = mymodel_json.ObjIsInObj(rubrik_f2, "attr");
                JSONObject data_f2 = mymodel_json.ObjIsInObj(rubrik_f2, "data");

                String id_field = mymodel_json.StrIsInObj(attr_f2, "id");
                String name_field = mymodel_json.StrIsInObj(data_f2, "name");

                String setdefault_field = mymodel_json.StrIsInObj(data_f2, "set_default");
                if(setdefault_field.equals("true")){
                    String value_field = mymodel_json.StrIsInObj(PrevJsonObj, name_field);

                    mymodel_json.PutStrInObj(NewJsonObj,name_field,value_field);
                }

            } // 1

        } // if

        Log.v(TAG, "KeepValueSetDefault NewJsonObj return 3 : " + NewJsonObj) ;

        return NewJsonObj;
    }

    /**
     * construction de view
     */
    public static JSONObject constructView(String table_name, JSONObject tpl_options, final Activity mAct,
                                           JSONObject value_sqlite, Boolean cache_box, JSONArray select_fields, View rootView) {

        Log.v(TAG, "constructView start" ) ;

        Log.v(TAG, "DataJson : " + value_sqlite);

        // Set before any builder runs, because construct_tv, construct_tvInt and construct_tv_pwd
        // read lg_user rather than taking it as a parameter.
        lg_user = mymodel_locale.get_lg_user(mAct);
        mymodel_form_view.rootView = rootView;

        Log.v(TAG, "lg_user : " + lg_user);

        // Replaced with an empty object so the PutStrInObj calls below always have a target.
        if(value_sqlite == null){
            value_sqlite = new JSONObject();
        }

        if(mAct == null){
            Log.e(TAG, "mAct est NULL");
        }

        LinearLayout linearlayoutParent = null;

        // The lookup prefers the supplied root view (for example a fragment's view) and falls back
        // to the activity when none is given.
        if (mymodel_form_view.rootView == null) {
            try {
                linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                linearlayoutParent = (LinearLayout) mymodel_form_view.rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a parent layout nothing is built and null is returned instead of a value object,
        // so callers must handle null.
        if (linearlayoutParent == null) {
            // Gérer le cas où linearlayoutParent est null pour éviter un NullPointerException
            Log.e(TAG, "impossible de trouver linearlayoutParent " );
            return null;
        }else{

            // Clears widgets from any earlier call so a rebuild replaces the form instead of
            // appending to it.
            linearlayoutParent.removeAllViews();

        }

        JSONArray SelectFieldForm;
        // An explicit select_fields list takes precedence over the template's "select_field_form"
        // array. Either list decides which rubric ids are shown.
        if(select_fields == null){
            SelectFieldForm = mymodel_json.ArrayIsInObj(tpl_options, "select_field_form");
        }else{
            SelectFieldForm = select_fields;
        }

        //construction du form

        String table_form = mymodel_json.StrIsInObj(tpl_options, "table_name");

        // Stored statically because construct_tv_pwd reads it: a label is created only when the
        // value is "false". It is also passed on to gui_spinner.
        tpl_form_hide_label = mymodel_json.StrIsInObj(tpl_options, "form_hide_label");

        // The definition is loaded with the template's "table_name" value, which may differ from
        // the table_name argument.
        JSONArray content_f1 = mymodel_sqlite.LoadForm( table_form,mAct);


        // The strict getters below throw JSONException when a rubric lacks "attr", "data" or "id".
        // That ends the whole loop, keeps the widgets already added, and returns value_sqlite as
        // filled so far.
        try {

            JSONArray arrayObj = new JSONArray();
            JSONObject rubrik_json;
            rubrik_json = new JSONObject();

            //lecture des rubliques du formulaire à construire

            int nbr_rubrik_f2 = mymodel_json.LengthJSonArray(content_f1);

            for (int i = 0; i < nbr_rubrik_f2; i++) {

                JSONObject rubrik_f2 = content_f1.getJSONObject(i);
                JSONObject attr_f2 = (JSONObject) rubrik_f2.get("attr");
                JSONObject data_f2 = (JSONObject) rubrik_f2.get("data");

                String id_field = attr_f2.getString("id");
                String hidden_field = mymodel_json.StrIsInObj(data_f2, "pub");
                // The title key depends on the language, for example "title_en"; a rubric without
                // that key gets whatever StrIsInObj returns for a missing entry.
                String title_field = mymodel_json.StrIsInObj(data_f2, "title_" + lg_user);
                String name_field = mymodel_json.StrIsInObj(data_f2, "name");
                String type_field = mymodel_json.StrIsInObj(data_f2, "type");

                String trad_field = mymodel_json.StrIsInObj(data_f2, "traduit");
                Log.v(TAG, "x222 - title_field : " + title_field + " trad_field : " + trad_field);

                // For a translated field, values are read and written under the suffixed name, so
                // "label" with lg_user "en" becomes "label_en".
                if (trad_field.equals("true")) {
                    name_field = name_field + "_" + lg_user;
                    Log.v(TAG, "x222 - name_field est traduit il devient : " + name_field);
                } else {
                    Log.v(TAG, "x222 - name_field est PAS traduit il RESTE : " + name_field);
                }

                String defaultvalue_field = mymodel_json.StrIsInObj(data_f2, "defaultvalue");

                int index_sqlite = mymodel_json.IntIsInObj(data_f2, "index_sqlite");

                //récupère la valeur si elle existe et la remet dans value_sqlite
                String value_field = mymodel_json.StrIsInObj(value_sqlite, name_field);
                // Writing the value back gives the returned object an entry for every rubric name,
                // including names absent from the input.
                value_sqlite = mymodel_json.PutStrInObj(value_sqlite, name_field, value_field);

                Log.v(TAG, "ID field : " + id_field + " => value_sqlite => " + value_field + " - title_field : " + title_field + " ,defaultvalue_field : " + defaultvalue_field + ",  type_field :  " + type_field + " et hidden ? : " + hidden_field + ",  index_sqlite : " + index_sqlite + " ");

                // The flag stays null if the lookup throws. It is passed to every builder as its
                // visibility flag, where false hides the widget.
                Boolean field_shown = null;

                try {
                    field_shown = mymodel_json.IsInJsonArray(SelectFieldForm, id_field);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type strings are first mapped to case numbers. Any type not listed keeps -1 and
                // reaches the default branch, so no widget is added for it.
                int val = -1;

                switch (type_field) {
                    case "1":
                        val = 0;
                        break;

                    case "pwd":
                        val = 1;
                        break;

                    case "222":
                        val = 6;
                        break;

                    case "5":
                        val = 14;
                        break;

                    case "checkbox01":
                        val = 15;
                        break;

                    case "checkboxgroup":
                        val = 5;
                        break;

                    case "8":
                        val = 8;
                        break;

                    case "12":
                        val = 4;
                        break;

                    case "num":
                        val = 10;
                        break;

                    case "num_save":
                        val = 11;
                        break;

                    case "minus_plus":
                        val = 12;
                        break;

                    case "2":
                        val = 7;
                        break;

                    case "radio_activity":
                        val = 9;
                        break;

                    case "createautoname":
                        val = 3;
                        break;

                    case "mjjkm180":
                        val = 13;
                        break;

                    case "scan_field":
                        val = 2;
                        break;

                    case "toolbar_state":
                        val = 16;
                        break;
                }


                // Dispatch by case number. Builders that receive content_f1 and i read their
                // rubric from the array themselves; the others get data_f2 or rubrik_f2 directly.
                switch (val) {
                    case 0:
                        construct_tv(linearlayoutParent, data_f2, value_field, mAct, field_shown);
                        break;

                    case 1:
                        construct_tv_pwd(linearlayoutParent, data_f2, value_field, mAct, field_shown);
                        break;

                    case 2://code barre
                        gui_scan_field.construct_scan_field(content_f1, table_form, i, value_field, mAct, field_shown, value_sqlite,linearlayoutParent);
                        break;

                    case 4: //calendrier
                        gui_datepicker.construct_datetimepicker(linearlayoutParent, rubrik_f2, value_sqlite, value_field, mAct, field_shown, tpl_options);
                        break;

                    case 3: //createautoname
                        // The "createautoname" type is recognised but adds no widget.
                        break;

                    case 5://checkboxgroup
                        gui_checkboxgroup.construct_checkboxgroup(content_f1, i, value_field, mAct, field_shown, value_sqlite, linearlayoutParent, lg_user);
                        break;

                    case 6: //textarea
                    case 7: //multiligne
                        // Types "222" and "2" share the same textarea builder.
                        gui_textarea_view.construct_textarea(data_f2, value_field, mAct, field_shown, linearlayoutParent);
                        break;

                    case 8://spinner select classique
                        // The spinner builder's return value replaces the stored value under
                        // name_field, so the returned object reflects the spinner's selection.
                        value_sqlite = mymodel_json.PutStrInObj(value_sqlite, name_field, gui_spinner.construct_spinner(content_f1, i, value_field, mAct, field_shown, value_sqlite, SelectFieldForm, linearlayoutParent, tpl_form_hide_label, cache_box, lg_user));
                        break;

                    case 9: //spin_activity
                        gui_radioactivity.construct_radio_activity(content_f1, table_form, i, value_field, mAct, field_shown, value_sqlite, linearlayoutParent, lg_user);
                        break;

                    case 10://text integer
                        construct_tvInt(linearlayoutParent, data_f2, value_field, mAct, field_shown);
                        break;

                    case 11://text save autoincrement
                        Log.e(TAG, "rien pour numsave ... ");
                        gui_autoincrement.construct_autoinc(content_f1, i, value_field, mAct, field_shown, value_sqlite, linearlayoutParent);
                        break;

                    case 12://button moins plus
                        gui_button_plus_minus.construct_button_plus_minus(content_f1, i, value_field, mAct, field_shown, linearlayoutParent);
                        break;



                    case 13://chosenjs
                        // Type "mjjkm180" uses the same spinner builder as "8", but its return
                        // value is not stored.
                        gui_spinner.construct_spinner(content_f1, i, value_field, mAct, field_shown, value_sqlite, SelectFieldForm, linearlayoutParent, tpl_form_hide_label, cache_box, lg_user);
                        break;

                    case 15://checkbox01
                        // Types "checkbox01" and "5" call the same builder with identical
                        // arguments.
                        gui_checkbox.construct_checkbox(data_f2, mAct, value_field, field_shown, lg_user);
                        break;

                    case 14://checkbox
                        gui_checkbox.construct_checkbox(data_f2, mAct, value_field, field_shown, lg_user);
                        break;

                    case 16://toolbar_state
                        gui_toolbar_state.construct_toolbar_state(content_f1, table_form, i, value_field, mAct, field_shown, linearlayoutParent, lg_user);

                        break;

                    default:
                        break;

                }


            }


            try {
                arrayObj.put(rubrik_json);

            } catch (Exception e) {
                e.printStackTrace();

            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v(TAG, "fin generation du formulaire");

        // Holds the loaded values merged with any values the spinner builder wrote back.
        return value_sqlite;
    }

    //cré une edittext voir tv_pwd
    private static void construct_tv(LinearLayout linearlayoutParent, JSONObject data_field, String value_sqlite, final Activity mAct, Boolean cache_box) throws JSONException {
        // The view id comes from the rubric's "pos" value. The tag is the database field name,
        // which lets callers match the EditText to its column.
        int id_f = mymodel_string.JSONStrToInt(data_field, "pos");
        String name_field = mymodel_json.StrIsInObj(data_field, "title_" + lg_user);
        String tag_field = mymodel_json.StrIsInObj(data_field, "name");
        String locked_field = mymodel_json.StrIsInObj(data_field, "locked");
        String request_focus_field = mymodel_json.StrIsInObj(data_field, "request_focus");

        tpl_form_hide_label.equals("false");

        final EditText tv_1 = new EditText(mAct);

        tv_1.setHint(name_field);

        tv_1.setId(id_f);

        tv_1.setTag(tag_field);

        // A locked field stays visible but is not focusable or editable, and it drops its
        // background.
        if (locked_field.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }

        String effect_state = mymodel_json.StrIsInObj(data_field,"value_type");
        // When value_type matches this marker, typed text is forced to upper case by both the
        // filter and the keyboard flag.
        if (effect_state.equals("FBh4n4zf")) {
            tv_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        tv_1.setText(value_sqlite);
        // A hidden field is set to GONE but stays in the layout with its text, so its value
        // remains readable from the view tree.
        if (!cache_box) {
            tv_1.setVisibility(View.GONE);
        }

        if (request_focus_field.equals("true")) {
            tv_1.requestFocus();

            // Posting defers the touch focus and soft keyboard until the view is attached, since
            // addView runs only at the end of this method.
            tv_1.post(new Runnable() {
                @Override
                public void run() {
                    tv_1.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // A flag value of 1 is InputMethodManager.SHOW_IMPLICIT.
                    lManager.showSoftInput(tv_1, 1);
                }
            });
        }

        // Each tap sends a broadcast with broadcast_name "generic_act" and function_name "Unlock"
        // through mymodel_broadcast.
        tv_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                mymodel_json.PutStrInObj(jsonObject,"broadcast_name","generic_act");
                mymodel_json.PutStrInObj(jsonObject,"function_name","Unlock");
                mymodel_broadcast.send_broadcast_obj(mAct, jsonObject);

            }

        });

        linearlayoutParent.addView(tv_1);

    }


    //construction d'un edit text numérique
    private static void construct_tvInt(LinearLayout linearlayoutParent, JSONObject data_field, String value_sqlite, Activity mAct, Boolean cache_box) throws JSONException {
        int id_f = mymodel_string.JSONStrToInt(data_field, "pos");
        // Unlike the other builders, this uses getString, so a missing "title_<lg_user>" key
        // throws JSONException and aborts the rest of constructView's loop.
        String name_field = data_field.getString("title_" + lg_user);

        final EditText tv_1 = new EditText(mAct);

        // Number input type, so the keyboard offers digits only. No tag, lock or label handling is
        // applied here.
        tv_1.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_1.setHint(name_field);

        tv_1.setId(id_f);
        tv_1.setText(value_sqlite);
        linearlayoutParent.addView(tv_1);

        if (!cache_box) {
            tv_1.setVisibility(View.GONE);
        }

    }


    /**
     * Builds a masked text field, preceded by a label when form_hide_label is "false".
     */
    private static void construct_tv_pwd(LinearLayout linearlayoutParent, JSONObject data_field, String value_sqlite, Activity mAct, Boolean cache_box) throws JSONException {
        int id_f = mymodel_string.JSONStrToInt(data_field, "pos");
        String name_field = mymodel_json.StrIsInObj(data_field, "title_" + lg_user);
        String tag_field = mymodel_json.StrIsInObj(data_field, "name");
        String locked_field = mymodel_json.StrIsInObj(data_field, "locked");

        //on doit creer un label :
        if (tpl_form_hide_label.equals("false")) {
            Log.v(TAG, "création label");
            gui_create_label.CreateLabel(mAct, name_field, linearlayoutParent, cache_box);
        }

        final EditText tv_1 = new EditText(mAct);

        tv_1.setHint(name_field);

        tv_1.setId(id_f);//id

        tv_1.setTag(tag_field);//nom du champ dans la base

        if (locked_field.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }

        // Password variation masks the typed characters.
        tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        String effect_state = mymodel_json.StrIsInObj(data_field,"value_type");
        // When value_type matches this marker, the input type is replaced by text with capital
        // letters, so the password variation set above no longer applies.
        if (effect_state.equals("FBh4n4zf")) {
            Log.v(TAG, "ACTIVER STRING UPPERCASE");
            tv_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        Log.v(TAG, "value_sqlite set");
        tv_1.setText(value_sqlite);

        // Hidden password fields still carry their value, so the stored text stays available from
        // the view.
        if (!cache_box) {
            Log.v(TAG, "cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
            tv_1.setVisibility(View.GONE);
        }

        linearlayoutParent.addView(tv_1);
    }

}
