package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_textarea;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_toolbar_state;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form {

    static final String TAG = "MM_form";

    /**
     * Overwritten by get_EditText_byId2 with the last field config it was given, so it holds
     * whichever lookup ran most recently.
     */
    public static JSONObject dataScan;

    /**
     * Set from mymodel_locale by each constructView call and read by the builders to pick "title_"
     * + lg_user and the suffix of translated field names. A builder run before any constructView
     * call would look up "title_null".
     */
    private static String lg_user;
    /**
     * Written by removeView and constructView, even with null. get_value_dynamic_simple and
     * change_color_dynamic_simple fall back to it when the activity has no linearlayoutParent, so
     * they search the root of the last form that was built or cleared.
     */
    private static View rootView = null;
    /**
     * Cache for find_key_title_name, keyed "key_title_" + form table. Only that method touches it
     * and nothing removes entries, so the first title field name found for a table is kept for the
     * life of the process.
     */
    private static JSONObject SpeedKey = new JSONObject();
    /**
     * Replaced by each constructView call with the template's "form_hide_label". A label is only
     * created when the value is exactly "false". constructView2 turns "" into "false", but
     * constructView keeps "" as it is, and then construct_tv_pwd adds no label.
     */
    private static String tpl_form_hide_label = "true";
    /**
     * Holds the last typed text per record id. construct_tv writes it for "quantity" fields and
     * reads it back when the field is rebuilt, so a typed quantity survives a rebuild of the form.
     * construct_tvInt writes every number field into the same map under the same kind of key, so
     * both field kinds share one slot per record.
     */
    private static JSONObject DataTmp = new JSONObject();

    //#############################################################################################################################################
    public static String get_EditText_value_byIdV(LinearLayout rootView, JSONObject dataScan) {
        // Returns the text of the EditText that get_EditText_byId2 finds for this field config. A
        // type "8" config is looked up under name + "_type_id". The result is "" when nothing is
        // found or the view found is not an EditText.
        Object rid = mymodel_form.get_EditText_byId2(rootView, dataScan);
        String finalValueFocus2 = "";
        if (rid != null) {
            EditText pm = null;
            try {
                if (rid instanceof EditText) {
                    pm = (EditText) rid;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (pm != null) {
                // Concatenating with "" turns the Editable into a String and gives "null" only if
                // getText returned null.
                finalValueFocus2 = "" + pm.getText();
            }
        }
        return finalValueFocus2;
    }
    /**
     * Searches the activity's layout_general RelativeLayout for a child whose tag equals dataScan
     * and returns that view, or null when none matches. When layout_general is missing it returns
     * "" instead of null, so callers that only check for null treat that as a hit.
     * put_EditText_value_byIdV then ignores it because "" is not an EditText.
     */
    public static Object get_EditText_byId(Activity mAct, String dataScan) {

        RelativeLayout root2 = null;

        // Clears the shared result slot first so a hit left over from an earlier search cannot be
        // returned for this tag.
        FoundView = null;

        try {
            // A layout_general that is not a RelativeLayout makes the cast throw. The catch leaves
            // root2 null, and the method then returns "".
            root2 = (RelativeLayout) mAct.findViewById(R.id.layout_general);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (root2 == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return "";
        }
        //--------------------------------------------------------------------------------------------------------
        mymodel_form.ReadNode(root2, dataScan);
        View foundView = FoundView;
        // Emptying the static after copying it keeps the next lookup from starting with this view
        // already set.
        FoundView = null;
        //--------------------------------------------------------------------------------------------------------

        return foundView;
    }
    /**
     * Writes value into the EditText tagged id_element under layout_general. A missing view, a
     * view of another type, or a missing root changes nothing, and the return value is always "".
     */
    public static String put_EditText_value_byIdV(Activity mAct, String id_element, String value) {
        Object rid = mymodel_form.get_EditText_byId(mAct, id_element);
        if (rid != null) {
            EditText pm = null;
            try {
                if (rid instanceof EditText) {
                    pm = (EditText) rid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pm != null) {
                pm.setText(value);
            }
        }
        return "";
    }
    public static Object get_EditText_byId2(LinearLayout rootNode, JSONObject j_cfg) {

        // Stores the config in the public dataScan field as a side effect before searching.
        mymodel_form.dataScan = j_cfg;
        FoundView = null;

        String name = mymodel_json.StrIsInObj(j_cfg, "name");
        String type = mymodel_json.StrIsInObj(j_cfg, "type");
        // Spinner-type fields ("8") keep their selected id in a separate view tagged name +
        // "_type_id", so the search targets that view. For example, name "pays" with type "8"
        // searches for the tag "pays_type_id".
        if (type.equals("8")) {
            name = name + "_type_id";
        }

        mymodel_form.ReadNode(rootNode, name);
        View foundView = FoundView;
        FoundView = null;
        //--------------------------------------------------------------------------------------------------------

        return foundView;
    }
    /**
     * Single shared result slot for ReadNode. Every caller in this class sets it to null before a
     * search and again after copying it out.
     */
    private static View FoundView;
    // parcours recursif des layouts, garde dans FoundView la vue dont le tag vaut posTag
    public static void ReadNode(View rootNode, String posTag) {

        // ReadNode descends only into FrameLayout, LinearLayout and RelativeLayout children. A
        // child whose tag matches is stored and not searched further. The search never stops
        // early, so when several views carry the tag, the last one in depth-first child order ends
        // up in FoundView.
        if (rootNode != null) {
            String tvV = "" + rootNode.getTag();
        }
        if (rootNode instanceof FrameLayout) {
            FrameLayout nodeFrame = (FrameLayout) rootNode;
            int childCount = nodeFrame.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View nodeChild = nodeFrame.getChildAt(index);
                // In the FrameLayout branch a null tag becomes the string "null", so only a posTag
                // of "null" would match an untagged child here.
                String tvf = "" + nodeChild.getTag();
                if (tvf.equals(posTag)) {
                    FoundView = nodeChild;
                }
                else {
                    mymodel_form.ReadNode(nodeChild, posTag);
                }
            }
        }
        if (rootNode instanceof LinearLayout) {
            LinearLayout boitlayout = (LinearLayout) rootNode;
            int childCount2 = boitlayout.getChildCount();
            for (int index = 0; index < childCount2; ++index) {
                View nodeChild = boitlayout.getChildAt(index);
                Object tvf;
                try {
                    tvf = nodeChild.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    tvf = "";
                }
                // A null tag is treated as "" so equals can be called on it. As a result, a posTag
                // of "" matches every untagged child in LinearLayout and RelativeLayout nodes.
                if (tvf == null) {
                    tvf = "";
                }
                // Object.equals against a String matches only tags that are Strings equal to
                // posTag. Tags of other types never match.
                if (tvf.equals(posTag)) {
                    FoundView = nodeChild;
                }
                else {
                    mymodel_form.ReadNode(nodeChild, posTag);
                }
            }
        }
        if (rootNode instanceof RelativeLayout) {
            RelativeLayout boitlayout = (RelativeLayout) rootNode;
            int childCount2 = boitlayout.getChildCount();
            for (int index = 0; index < childCount2; ++index) {
                View nodeChild = boitlayout.getChildAt(index);
                Object tvf2 = nodeChild.getTag();
                // Same null handling as the LinearLayout branch. The three branches are separate
                // ifs, so a view matching more than one of these types would be scanned once per
                // matching branch.
                if (tvf2 == null) {
                    tvf2 = "";
                }
                if (tvf2.equals(posTag)) {
                    FoundView = nodeChild;
                }
                else {
                    mymodel_form.ReadNode(nodeChild, posTag);
                }
            }
        }
    }

    //------------------------------------------------------------
    // formulaire special pour qu'une marchandise modele soit réutilisé pour une autre
    //------------------------------------------------------------
    public static JSONObject KeepValueSetDefault(Activity mAct, String select_field_form, JSONObject PrevjsonObj) {

        // Builds a fresh record that keeps only the fields whose form definition has "set_default"
        // equal to "true", copying their values from the previous record. If the kept fields
        // include _id_modeles, it also copies that model's _id_marchandise from the MODELES table.
        // For example, with set_default on "_id_modeles" and "couleur", the result holds those two
        // values plus the model's _id_marchandise.
        JSONObject NewJsonObj = new JSONObject();

        JSONArray json_array_form = mymodel_sqlite.LoadForm(select_field_form, mAct);

        // A null previous record is only logged, and the method goes on reading from it.
        if (PrevjsonObj == null) {
            Log.v(TAG, "PrevJsonObj est null");
        }

        Log.v(TAG, "KeepValueSetDefault lecture form 2 : " + "");
        // With no form definitions the loop is skipped and the result stays empty, so the model
        // lookup below does not run either.
        int count_same_form = mymodel_json.LengthJSonArray(json_array_form);
        if (count_same_form > 0) {
            for (int index_form = 0; index_form < count_same_form; ++index_form) {
                JSONObject dataForm = mymodel_json.ObjIsInArrayIndex(json_array_form, index_form);
                JSONObject attrForm = mymodel_json.ObjIsInObj(dataForm, "attr");
                JSONObject DataForm = mymodel_json.ObjIsInObj(dataForm, "data");
                String id_form = mymodel_json.StrIsInObj(attrForm, "id");
                String name_form = mymodel_json.StrIsInObj(DataForm, "name");
                String is_set_default = mymodel_json.StrIsInObj(DataForm, "set_default");
                // A translated field is stored under its name with the user language appended.
                if (mymodel_json.StrIsInObj(DataForm, "traduit").equals("true")) name_form = name_form + "_" + mymodel_locale.get_lg_user(mAct);
                // Only the exact string "true" keeps a value. Any other value, including "", drops
                // the field from the new record.
                if (is_set_default.equals("true")) {
                    String value_name = mymodel_json.StrIsInObj(PrevjsonObj, name_form);
                    mymodel_json.PutStrInObj(NewJsonObj, name_form, value_name);
                }
            }
        }

        Log.v(TAG, "KeepValueSetDefault NewJsonObj return 1 : " + NewJsonObj);

        String model_id = mymodel_json.StrIsInObj(NewJsonObj, "_id_modeles");
        Log.v(TAG, "id_modele : " + model_id);

        // The check uses has(), not emptiness. A kept but empty _id_modeles still triggers a
        // MODELES lookup with an empty id.
        if (NewJsonObj.has("_id_modeles")) {
            String table_modele = "MODELES";
            String where_key_model = "id";

            JSONObject data_modele = mymodel_sqlite.get_tbl_sqlite(mAct, table_modele, where_key_model, model_id, "", "");
            Log.v(TAG, "data_modele : " + data_modele);

            String id_marchandise = mymodel_json.StrIsInObj(data_modele, "_id_marchandise");
            Log.v(TAG, "id_marchandise 2 : " + id_marchandise);

            // _id_marchandise is written even when the lookup gives nothing, so the key is always
            // present once _id_modeles was kept.
            mymodel_json.PutStrInObj(NewJsonObj, "_id_marchandise", id_marchandise);
        }

        return NewJsonObj;
    }
    //------------------------------------------------------------
    public static Boolean removeView(Activity mAct, View view) {
        // Empties the linearlayoutParent found inside the given view, or inside the activity when
        // view is null. It returns null when that layout cannot be found and true after clearing.
        // The result is a Boolean object, so callers must check it for null before unboxing. The
        // given view is also stored in the static rootView, including null.
        Log.v(TAG, "removeView start");
        mymodel_form.rootView = view;
        LinearLayout root333 = null;
        // A null activity is only logged. With view also null, the lookup below throws inside its
        // try, root333 stays null and the method returns null.
        if (mAct == null) {
            Log.e(TAG, "mAct est NULL");
        }
        if (mymodel_form.rootView == null) {
            try {
                root333 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // The cast throws when the view with this id is not a LinearLayout. The exception
                // is caught and the method then returns null.
                root333 = (LinearLayout) mymodel_form.rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (root333 == null) {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
            return null;
        }
        if (root333 != null) {
            // removeAllViews drops every field view built earlier, so tag lookups on this root
            // find nothing until a form is built again.
            root333.removeAllViews();
        }
        else {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
        }
        return true;
    }
    //------------------------------------------------------------
    public static JSONObject constructView2(LinearLayout linearlayout, String get_id_item, JSONObject DataTpl, Activity mAct, JSONObject DataJson, Boolean visible, JSONArray select_field_arr) {

        // Appends a new vertical container to linearlayout and builds one block per selected field
        // in it. First it resolves the list of field ids to show and the table name, with {{...}}
        // placeholders filled from preferences. It then loads the table's form definitions,
        // computes a default for every field into DataJson, and for shown fields adds a label row
        // plus a field column and an optional 100dp toolbar column. It returns DataJson, but
        // returns early without fields when none are selected, and returns null when the table has
        // no definitions.
        Log.v(TAG, "constructView start x");
        Log.v(TAG, "DataTpl : " + DataTpl);
        Log.v(TAG, "get_id_item : " + get_id_item);
        Log.v(TAG, "DataJson : " + DataJson);

        String value_sqlite = "";
        // width_parent is the available row width from the template, read as an int. It may be
        // changed to MATCH_PARENT inside the loop, as noted there.
        int width_parent = mymodel_json.IntIsInObj(DataTpl, "width_parent");
        int width_parent2 = width_parent / 2;

        lg_user = mymodel_locale.get_lg_user(mAct);

        // Replacing a null DataJson gives the default builder and the field builders an object to
        // write into. The caller gets this new object back as the result.
        if (DataJson == null) {
            DataJson = new JSONObject();
        }

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutSub = new LinearLayout(mAct);
        layoutSub.setOrientation(LinearLayout.VERTICAL);
        layoutSub.setLayoutParams(lp1);
        linearlayout.addView(layoutSub);
        layoutSub.removeAllViews();

        String value_padding_zone = mymodel_json.StrIsInObj(DataTpl, "padding_zone");
        Log.v(TAG, "padding_zone : " + value_padding_zone);

        JSONArray select_field_form_array;
        // An explicit array from the caller wins. Otherwise the template's "select_field_form" is
        // used, or "select_field" when that is empty.
        if (select_field_arr == null) {
            String select_field_form = mymodel_json.StrIsInObj(DataTpl, "select_field_form");
            if (select_field_form.equals("")) {
                select_field_form = mymodel_json.StrIsInObj(DataTpl, "select_field");
            }

            // A "{{" marker means the string contains preference placeholders. replace_by_pref
            // fills them before the text is parsed into a JSON array of field ids.
            Boolean contain_pref = mymodel_string.containsIgnoreCase(select_field_form, "{{");
            if (contain_pref) {
                String select_field_form_pref = mymodel_string.replace_by_pref(mAct, select_field_form);
                Log.v(TAG, "SelectFieldForm pref : " + select_field_form_pref);
                select_field_form_array = mymodel_json.StringToArray(select_field_form_pref);
                Log.v(TAG, "SelectField  Form from pref : " + select_field_form_array);
            }
            else {
                String test_value = select_field_form;
                Log.v(TAG, "SelectField  Form test_value -->" + test_value + "<--");
                select_field_form_array = mymodel_json.StringToArray(test_value);
            }
        }
        else {
            select_field_form_array = select_field_arr;
        }

        int length_array_select_field_form = mymodel_json.LengthJSonArray(select_field_form_array);
        Log.v(TAG, "count_form : " + length_array_select_field_form);

        // With no selected fields, DataJson is returned unchanged and the empty container added
        // above stays in linearlayout.
        if (length_array_select_field_form == 0) {
            Log.e(TAG, "Attention pas de champ selectionnés pour ce formulaire => " + DataTpl);
            return DataJson;
        }

        String select_field_form;
        select_field_form = mymodel_json.StrIsInObj(DataTpl, "table_name");

        Log.e(TAG, "tpl_table_name x2x => " + select_field_form);
        // The table name may also carry {{...}} placeholders, resolved the same way before it is
        // used to load the form.
        boolean verify_sql_speck = mymodel_string.containsIgnoreCase(select_field_form, "{{");
        String tpl_table_name = select_field_form;
        if (verify_sql_speck) {
            tpl_table_name = mymodel_string.replace_by_pref(mAct, select_field_form);
            Log.v(TAG, "tpl_table_name pref : " + tpl_table_name);
        }

        select_field_form = tpl_table_name;
        // This sets the shared static that both the label step below and construct_tv_pwd read.
        tpl_form_hide_label = mymodel_json.StrIsInObj(DataTpl, "form_hide_label");

        Log.v(TAG, "tpl_form_hide_label tv 1 : " + tpl_form_hide_label);
        // focus_field is compared with the field name after any language suffix has been added, so
        // a translated field must be named with its suffix in the template, for example "nom_fr".
        String value_focus_field = mymodel_json.StrIsInObj(DataTpl, "focus_field");
        JSONArray json_array_form = mymodel_sqlite.LoadForm(select_field_form, mAct);
        JSONArray item_array = new JSONArray();
        JSONObject item_obj = new JSONObject();

        int length_form = mymodel_json.LengthJSonArray(json_array_form);

        // This failure returns null, while an empty selection returns DataJson. Callers must
        // handle both results.
        if (length_form == 0) {
            Log.e(TAG, "arret car length_form est à 0 pour : " + select_field_form);
            return null;
        }
        int height_glob = 0;
        for (int index_form = 0; index_form < length_form; index_form++) {
            JSONObject dataForm = mymodel_json.ObjIsInArrayIndex(json_array_form, index_form);

            JSONObject attrForm = mymodel_json.ObjIsInObj(dataForm, "attr");
            JSONObject DataForm = mymodel_json.ObjIsInObj(dataForm, "data");
            String object_data_id = mymodel_json.StrIsInObj(attrForm, "id");

            // Each definition gets the current width_parent and its attr id copied into its data
            // so the builders can read them. Because width_parent can become -1 in an earlier
            // pass, later definitions may receive -1.
            mymodel_json.PutIntInObj(DataForm, "width_parent", width_parent);
            mymodel_json.PutStrInObj(DataForm, "id", object_data_id);

            String value_id_toolbar = mymodel_json.StrIsInObj(DataForm, "value_id_toolbar");
            String value_pub = mymodel_json.StrIsInObj(DataForm, "pub");
            String value_title = mymodel_json.StrIsInObj(DataForm, "title_" + lg_user);
            String name_field = mymodel_json.StrIsInObj(DataForm, "name");
            String type_field = mymodel_json.StrIsInObj(DataForm, "type");

            String trad_field = mymodel_json.StrIsInObj(DataForm, "traduit");
            if (trad_field.equals("true")) {
                name_field = name_field + "_" + lg_user;
            }

            int index_sqlite_loop = mymodel_json.IntIsInObj(DataForm, "index_sqlite");
            // The default is computed and stored for every definition, shown or not, so hidden
            // fields still end up in DataJson with a value.
            value_sqlite = mymodel_form_default_value.create_default(mAct, select_field_form, DataForm, get_id_item, DataJson);
            mymodel_json.PutStrInObj(DataJson, name_field, value_sqlite);

            int count_select_field_formx3 = mymodel_json.LengthJSonArray(select_field_form_array);
            // Visibility is decided by the definition's attr id, not by its name.
            Boolean field_shown = mymodel_json.IsInJsonArray(select_field_form_array, object_data_id);

            if (field_shown) {
                if (value_focus_field.equals(name_field)) {
                    mymodel_json.PutStrInObj(DataForm, "focus_enable", "true");
                }
                int mColor = mymodel_color.StringRGBAToColor("#FF0000");
                int padding22 = mymodel_gui.dpToPxInt(mAct, 250);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                //********** Conteneur glob **********
                LinearLayout LinearLayoutGlob = new LinearLayout(mAct);
                LinearLayoutGlob.setOrientation(LinearLayout.VERTICAL);
                LinearLayoutGlob.setLayoutParams(lp2);
                // The tag "RelGlob_" + attr id lets ReadNode find a field's whole block later.
                LinearLayoutGlob.setTag("RelGlob_" + object_data_id);
                layoutSub.addView(LinearLayoutGlob);

                //********** GLOB 3 **********
                String id_type_field = mymodel_json.StrIsInObj(attrForm, "id");

                // width_parent4 is the toolbar column width: the int dpToPxInt gives for 100. The
                // field column gets the rest. For example, if that call gives 300 and width_parent
                // is 1080, the field column is 780 wide.
                int width_parent4 = mymodel_gui.dpToPxInt(mAct, 100);
                int width_parent5 = width_parent - width_parent4;

                Log.v(TAG, "value_id_toolbar_field : " + value_id_toolbar);
                if (value_id_toolbar.equals("")) {
                    // width_parent is set to MATCH_PARENT (-1) only in a block with no toolbar and
                    // only when it was 0. The change lasts for later loop passes. A later field
                    // that does have a toolbar then has its field column fill the space left
                    // beside the toolbar.
                    if (width_parent == 0) {
                        width_parent = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                    // Without a toolbar, the field column spans the whole row whatever
                    // width_parent holds.
                    width_parent5 = LinearLayout.LayoutParams.MATCH_PARENT;
                }

                // The label column uses width_parent, so it follows both the template value and
                // any earlier switch to MATCH_PARENT.
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width_parent, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout LinearLayoutGlob3 = new LinearLayout(mAct);
                LinearLayoutGlob3.setOrientation(LinearLayout.VERTICAL);
                LinearLayoutGlob3.setTag("GlobLab");
                LinearLayoutGlob3.setLayoutParams(lp3);
                LinearLayoutGlob.addView(LinearLayoutGlob3);

                // ************* LABEL **************
                Log.v(TAG, "tpl_form_hide_label spinner : " + tpl_form_hide_label);
                // An empty setting means labels are shown. The normalized "false" stays in the
                // static for later fields and for construct_tv_pwd.
                if (tpl_form_hide_label.equals("")) {
                    tpl_form_hide_label = "false";
                }

                if (tpl_form_hide_label.equals("false")) {
                    Log.v(TAG, "création label spinner");
                    // The label is added to the top column of the block, above the horizontal
                    // field row.
                    gui_create_label.CreateLabelX(mAct, DataForm, LinearLayoutGlob3, field_shown);
                }
                //********** GLOB 2 **********
                LinearLayout LinearLayout2 = new LinearLayout(mAct);
                LinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout2.setLayoutParams(lp2);
                LinearLayout2.setTag("GlobLeftRight");
                LinearLayoutGlob.addView(LinearLayout2);

                //********** GLOB 1 **********
                // ************* LAYOUT LE GLOBAL CHAMP AFFICHE SUR LE FORMULAIRE **************
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(width_parent5, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A MATCH_PARENT field column would push the toolbar off the row. Width 0 with
                // weight 1 makes the field column take only the space the toolbar leaves.
                if (width_parent == LinearLayout.LayoutParams.MATCH_PARENT && !value_id_toolbar.equals("")) {
                    lp5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                }
                LinearLayout LinearLayout3 = new LinearLayout(mAct);
                LinearLayout3.setOrientation(LinearLayout.VERTICAL);
                LinearLayout3.setLayoutParams(lp5);
                LinearLayout3.setTag("GlobLeft");
                LinearLayout2.addView(LinearLayout3);

                // ************* LAYOUT LES TOOLBAR DE ACTION ASSOCIE COTE DROIT DU FORMULAIRE **************
                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(width_parent4, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout LinearLayout4 = new LinearLayout(mAct);
                LinearLayout4.setOrientation(LinearLayout.VERTICAL);
                LinearLayout4.setLayoutParams(lp6);
                LinearLayout4.setTag("GlobRight");

                // The toolbar column is always created but is attached only when the field names a
                // toolbar. TplCreateToolbarSimple below is still called, with the detached column,
                // when there is none.
                if (!value_id_toolbar.equals("")) {
                    LinearLayout2.addView(LinearLayout4);
                }

                Log.v(TAG, "type_field x6 : " + type_field);
                // The whole template is embedded in the field definition so builders such as the
                // date picker can read template settings.
                mymodel_json.PutObjInObj(DataForm, "DataTpl", DataTpl);

                try {
                    // This form supports fewer types than constructView. "8" and "num_save" only
                    // log, unknown types add nothing, and the checkbox cases pass no layout, so
                    // where their view goes is up to gui_checkbox.
                    switch (type_field) {
                        case "1":// text
                            // construct_tv's text watcher reads "tpl_table_name" from the
                            // definition to know which table and preference key to save to, so it
                            // must be set before the builder runs.
                            mymodel_json.PutStrInObj(DataForm, "tpl_table_name", select_field_form);
                            construct_tv(LinearLayout3, DataForm, DataJson, mAct, field_shown);
                            break;
                        case "8":
                            Log.e(TAG, "construct_spinner start");
                            break;
                        case "num":
                            construct_tvInt(LinearLayout3, DataForm, DataJson, value_sqlite, mAct, field_shown);
                            break;
                        case "num_save":
                            Log.e(TAG, "rien pour numsave ... ");
                            break;
                        case "pwd": //password input not encrypted
                            construct_tv_pwd(LinearLayout3, DataForm, value_sqlite, mAct, field_shown);
                            break;
                        case "12":
                            Log.i(TAG, "construct_datetimepicker start mymodel_form");
                            gui_datepicker.construct_datetimepicker(LinearLayout3, DataForm, DataJson, value_sqlite, mAct, field_shown, DataTpl);
                            break;
                        case "datetime-local":
                            gui_datepicker.construct_datetimepicker(LinearLayout3, DataForm, DataJson, value_sqlite, mAct, field_shown, DataTpl);
                            break;
                        case "5":
                        case "checkbox01":
                            gui_checkbox.construct_checkbox(DataForm, mAct, value_sqlite, field_shown, lg_user);
                            break;
                        default:
                            break;
                    }

                    String id2 = get_id_item + id_type_field;

                    // Describes the field to the toolbar. "id_field_photo" is the attr id followed
                    // by the item id; for example, attr id "abc" and item "42" give "abc42".
                    JSONObject data_modele = new JSONObject();
                    mymodel_json.PutStrInObj(data_modele, "id_field", id_type_field);
                    mymodel_json.PutStrInObj(data_modele, "id_field_photo", id_type_field + get_id_item);
                    mymodel_json.PutStrInObj(data_modele, "tpl_table_name", "" + select_field_form);
                    mymodel_json.PutStrInObj(data_modele, "id_parent", "" + id_type_field);

                    mymodel_tpl.TplCreateToolbarSimple(mAct, LinearLayout4, value_id_toolbar, data_modele);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stores the block's measured width, which is only logged after the loop.
                height_glob = LinearLayoutGlob.getMeasuredWidth();
                Log.v(TAG, "height_glob x6 : " + height_glob);
            }
        }
        mymodel_json.PutObjInArray(item_array, item_obj);
        Log.i(TAG, "height_glob form -> " + height_glob);

        return DataJson;
    }
    /**
     * Rebuilds linearlayoutParent, found in rootView or the activity, from the definitions of the
     * template's table_name. For each definition it resolves the value through a chain of
     * default-token rules, writes it into data_data under the (suffixed) field name, decides
     * visibility, and calls the builder for the field type. All builders add their views directly
     * to linearlayoutParent. It returns the filled data object, or null when linearlayoutParent
     * cannot be found.
     */
    public static JSONObject constructView(String form_id_toolbar_action, String set_profil_id_clients_field, JSONObject dataForm, Activity mAct, JSONObject data_data_json, Boolean visible, JSONArray select_field_array, View rootView) {

        String value_sqlite = "";
        Log.v(TAG, "constructView start");
        Log.v(TAG, "DataJson : " + data_data_json);
        lg_user = mymodel_locale.get_lg_user(mAct);

        // Shared with the other lookup helpers, which fall back to this root.
        mymodel_form.rootView = rootView;

        JSONObject data_data = new JSONObject();
        // A given object is filled in place and returned, so the caller's object receives every
        // resolved value.
        if (data_data_json == null) {
            data_data = new JSONObject();
        }
        else {
            data_data = data_data_json;
        }

        LinearLayout root222 = null;
        if (mAct == null) {
            Log.e(TAG, "mAct est NULL");
        }
        // Without a rootView the activity's layout is searched. With one, only the rootView is
        // searched, and there is no fallback to the activity.
        if (mymodel_form.rootView == null) {
            try {
                root222 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                root222 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (root222 == null) {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
            return null;
        }
        if (root222 != null) {
            root222.removeAllViews();
        }
        else {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
        }

        if ("6jeCJ1rI".equals(form_id_toolbar_action)) {
            Log.e(TAG, "ajoute toolbar");
            JSONObject attrForm = new JSONObject();
        }

        JSONArray tab_form_jsonArray = null;

        // The caller's array overrides the template's "select_field_form" list of attr ids to
        // show.
        if (select_field_array == null) {
            tab_form_jsonArray = mymodel_json.ArrayIsInObj(dataForm, "select_field_form");
        }
        else {
            tab_form_jsonArray = select_field_array;
        }

        String tpl_table_name = mymodel_json.StrIsInObj(dataForm, "table_name");
        // Unlike constructView2, an empty value is kept as "", which construct_tv_pwd treats as
        // "do not add a label".
        tpl_form_hide_label = mymodel_json.StrIsInObj(dataForm, "form_hide_label");
        Log.v(TAG, "DATAform tpl_table_name : " + tpl_table_name);

        // An empty definition list means the loop below does nothing and data_data comes back
        // unchanged apart from the SESSION step.
        JSONArray json_array_form = mymodel_sqlite.LoadForm(tpl_table_name, mAct);
        JSONArray item_array = new JSONArray();
        JSONObject item_obj = null;
        // une erreur sur un champ arrete la generation du reste du formulaire
        try {
            item_obj = new JSONObject();
            int index_sqlite_loop = 0;
            Log.v(TAG, "lecture item sqlite index_sqlite_loop : " + index_sqlite_loop);
            int length_form = mymodel_json.LengthJSonArray(json_array_form);

            for (int index_form = 0; index_form < length_form; index_form++) {

                // getJSONObject, get and getString throw when a definition lacks an entry, attr,
                // data or attr id. The outer catch then ends the whole build, leaving the fields
                // built so far.
                JSONObject dataForm2 = json_array_form.getJSONObject(index_form);
                JSONObject attrForm = (JSONObject) dataForm2.get("attr");
                JSONObject DataForm = (JSONObject) dataForm2.get("data");

                String object_data_id = attrForm.getString("id");
                mymodel_json.PutStrInObj(DataForm, "id", object_data_id);

                String tv_title = mymodel_json.StrIsInObj(DataForm, "title_" + lg_user);
                String tv_name_field = mymodel_json.StrIsInObj(DataForm, "name");
                String type_field = mymodel_json.StrIsInObj(DataForm, "type");
                String trad_field = mymodel_json.StrIsInObj(DataForm, "traduit");
                String value_field_position = mymodel_json.StrIsInObj(DataForm, "pos");
                if (trad_field.equals("true")) {
                    tv_name_field = tv_name_field + "_" + lg_user;
                }

                String field_default_value = mymodel_json.StrIsInObj(DataForm, "defaultvalue");

                try {
                    // A missing or non-numeric index_sqlite is replaced by 0. It is only used in
                    // the log line below.
                    index_sqlite_loop = DataForm.getInt("index_sqlite");
                } catch (JSONException e) {
                    e.printStackTrace();
                    index_sqlite_loop = 0;
                }

                // The starting value is the stored value under the (possibly suffixed) field name,
                // or "" when the record has none.
                if (data_data != null) {
                    if (data_data.has(tv_name_field)) {
                        value_sqlite = data_data.getString(tv_name_field);
                    }
                    else {
                        value_sqlite = "";
                    }
                }
                else {
                    value_sqlite = "";
                }

                // When no profile id is given, a {{new_id}} field always gets a fresh UUID,
                // replacing any stored id, so each build without a profile id produces a new id.
                if (set_profil_id_clients_field.equals("") && field_default_value.equals("{{new_id}}")) {
                    value_sqlite = mymodel_string.gen_uuid();
                }

                // {{new_date}} fills the current date when the value is empty or still holds the
                // literal token. Any other stored date is kept.
                if (field_default_value.equals("{{new_date}}")) {
                    Log.v(TAG, "defaultvalue_field  est {{new_date}} ");
                    if (value_sqlite.equals("")) {
                        value_sqlite = mymodel_date.gen_date();
                        Log.v(TAG, "valeur est vide donc {{new_date}} donc " + value_sqlite);
                    }
                    else {
                        Log.v(TAG, "valeur est pas vide donc PAS {{new_date}} " + value_sqlite);
                        if (value_sqlite.equals("{{new_date}}")) {
                            value_sqlite = mymodel_date.gen_date();
                        }
                        else {
                            Log.v(TAG, "pas de mod. garde la valeur tel que");
                        }
                    }
                }

                // {{new_date_2}} overwrites the value on every build, even a stored one.
                if (field_default_value.equals("{{new_date_2}}")) {
                    value_sqlite = mymodel_date.gen_date_two();
                    Log.v(TAG, "defini {{new_date_2}} => " + value_sqlite);
                }

                // This case-insensitive match catches any token containing "id_selected". The
                // braces are stripped and the rest is used as a preference key. For example,
                // "{{id_selected_site}}" reads preference "id_selected_site". The stripped name
                // stays in field_default_value, so the final fallback below uses the stripped
                // form.
                if (field_default_value.matches("(?i).*id_selected.*")) {
                    field_default_value = field_default_value.replace("{{", "").replace("}}", "");
                    if (value_sqlite.equals("") || value_sqlite.equals(field_default_value)) {
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, field_default_value);
                        value_sqlite = get_value_id_selected;
                    }
                }

                // Unlike {{new_date}}, a stored literal "{{new_date_up}}" is not replaced here.
                // Only an empty value gets the date.
                if (field_default_value.equals("{{new_date_up}}")) {
                    if (value_sqlite.equals("")) {
                        value_sqlite = mymodel_date.gen_date();
                    }
                }

                // Coordinates come from the preferences "mylat" and "mylng" and are used only when
                // the field is empty. Both tokens also match the generic "my" rule below, which
                // retries the same key when the value is still empty.
                if (field_default_value.equals("{{mylat}}")) {
                    if (value_sqlite.equals("")) {
                        String mtag_ = "mylat";
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, mtag_);
                        value_sqlite = get_value_id_selected;
                    }
                }

                // Fills an empty field with the device's Android id from mymodel_hardware.
                if (field_default_value.equals("{{_id_hardware}}")) {
                    if (value_sqlite.equals("")) {
                        value_sqlite = mymodel_hardware.getAndroidId(mAct);
                    }
                }
                if (field_default_value.equals("{{mylng}}")) {
                    if (value_sqlite.equals("")) {
                        String mtag_ = "mylng";
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, mtag_);
                        value_sqlite = get_value_id_selected;
                    }
                }

                // id_login is read from preferences only when the field is still empty.
                if (field_default_value.equals("{{id_login}}")) {
                    if (value_sqlite.equals("")) {
                        String mtag_ = "id_login";
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, mtag_);
                        value_sqlite = get_value_id_selected;
                    }
                }

                if (tv_name_field.equals("zone")) {
                    if (value_sqlite.equals("")) {
                        String value_sqlite2 = mymodel_json.StrIsInObj(null, "zone");
                        value_sqlite = value_sqlite2;
                    }
                }
                if (tv_name_field.equals("file")) {
                    if (value_sqlite.equals("")) {
                        String value_sqlite2 = mymodel_json.StrIsInObj(null, "file");
                        value_sqlite = value_sqlite2;
                    }
                }

                // Any token containing "my" in any case, when the value is still empty, becomes a
                // preference key without braces. For example, "{{mytown}}" reads preference
                // "mytown". If that preference gives back "", field_default_value is left as
                // "mytown" and the fallback below stores that text.
                if (field_default_value.matches("(?i).*my.*")) {
                    if (value_sqlite.equals("")) {
                        field_default_value = field_default_value.replace("{{", "").replace("}}", "");
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, field_default_value);
                        value_sqlite = get_value_id_selected;
                    }
                }

                if (field_default_value.equals("{{id_login}}")) {
                    if (value_sqlite.equals("")) {
                        String get_value_id_selected = mymodel_pref.get_my_value_string_preference(mAct, "id_login");
                        value_sqlite = get_value_id_selected;
                    }
                }

                // A stored literal token is cleared first, so both an empty value and
                // "{{new_date_only}}" end up with today's date.
                if (field_default_value.equals("{{new_date_only}}")) {
                    if (value_sqlite.equals("{{new_date_only}}")) {
                        value_sqlite = "";
                    }

                    if (value_sqlite.equals("")) {
                        value_sqlite = mymodel_date.gen_date_only();
                    }
                }

                // Last resort: any non-empty default text, including a token no rule above
                // resolved, becomes the value. For example, a default "0" on an empty field yields
                // "0".
                if (value_sqlite.equals("")) {
                    if (!field_default_value.equals("")) {
                        value_sqlite = field_default_value;
                    }
                }

                // When editing a given profile, its id always replaces the value of the field
                // named "id", after all default rules.
                if (!set_profil_id_clients_field.equals("")) {
                    if (tv_name_field.equals("id")) {
                        value_sqlite = set_profil_id_clients_field;
                    }
                }

                // For the field with attr id 4CSGwRFc, when it is empty, the data gathered so far
                // is first saved under "ObjectTmp" + table. The value is then taken from the login
                // data's _id_clients.
                if (object_data_id.equals("4CSGwRFc")) {
                    Log.v(TAG, "cas spécifique id client");
                    if (value_sqlite.equals("")) {
                        String key_tt = "ObjectTmp" + tpl_table_name;
                        String get_tmp = data_data.toString();
                        mymodel_pref.put_my_value_string_preference(mAct, key_tt, get_tmp);
                        Log.v(TAG, "cas specifique id client value_sqlite vide");
                        JSONObject data_obj = mymodel_preset.get_data_login(mAct);
                        value_sqlite = mymodel_json.StrIsInObj(data_obj, "_id_clients");
                        Log.v(TAG, "mVal client : " + value_sqlite);
                    }
                }
                // Same pattern for attr id 3lsnpcih, taking _id_arrivees from the login data.
                if (object_data_id.equals("3lsnpcih")) {
                    Log.v(TAG, "cas specifique id arrivee");
                    if (value_sqlite.equals("")) {
                        String key_tt = "ObjectTmp" + tpl_table_name;
                        String get_tmp = data_data.toString();
                        mymodel_pref.put_my_value_string_preference(mAct, key_tt, get_tmp);
                        Log.v(TAG, "cas specifique id arrivee value_sqlite vide");
                        JSONObject data_obj = mymodel_preset.get_data_login(mAct);
                        value_sqlite = mymodel_json.StrIsInObj(data_obj, "_id_arrivees");
                        Log.v(TAG, "mVal arrivee : " + value_sqlite);
                    }
                }

                // type de transport
                if (object_data_id.equals("oloC9Hdt")) {
                    // Here the fallback comes from preset "7" and its "iddefault" entry instead of
                    // the login data.
                    Log.v(TAG, "cas specifique id controle (type de transport) " + tv_name_field);
                    if (value_sqlite.equals("")) {
                        String key_tt = "ObjectTmp" + tpl_table_name;
                        String get_tmp = data_data.toString();
                        mymodel_pref.put_my_value_string_preference(mAct, key_tt, get_tmp);
                        Log.v(TAG, "cas specifique id controle value_sqlite vide");
                        JSONObject data_obj = mymodel_preset.get_preset(mAct, "7");
                        value_sqlite = mymodel_json.StrIsInObj(data_obj, "iddefault");
                        Log.v(TAG, "mVal iddefault controle : " + value_sqlite);
                    }
                }

                // PutStrInObj's return value is kept, so data_data now holds this field's final
                // value before the builder sees it.
                data_data = mymodel_json.PutStrInObj(data_data, tv_name_field, value_sqlite);

                // visibilite du champ
                Boolean field_shown;

                // field_shown says whether the field id is in the selected list, and the builders below
                // hide the field when it is false.
                try {
                    field_shown = mymodel_json.IsInJsonArray(tab_form_jsonArray, object_data_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    field_shown = null;
                }

                if (field_shown) {
                    Log.v(TAG, "OK is in ID field " + tv_name_field + " (" + value_field_position + ") : " + object_data_id + " => value_sqlite => " + value_sqlite + " - trad_field : " + trad_field + " - title_field : " + tv_title + " ,defaultvalue_field : " + field_default_value + ",  type_field :  " + type_field + "   index_sqlite : " + index_sqlite_loop + " ");
                }

                // le champ navire n'est visible que pour un controle de type maritime
                if (object_data_id.equals("navire")) {
                    Log.i(TAG, "supprimer champ navire si besoin start");
                    // For the "navire" field the CONTROLES record linked by _id_controles decides
                    // visibility. The field is shown only when its typtransport is "M", overriding
                    // the selection list both ways: a selected field is hidden otherwise, and an
                    // unselected one is shown for "M".
                    String value_id_controles2 = mymodel_json.StrIsInObj(data_data, "_id_controles");
                    JSONObject data_controles2 = mymodel_sqlite.get_tbl_sqlite(mAct, "CONTROLES", "id", value_id_controles2, "", "");
                    Log.v(TAG, "data_controles : " + data_controles2);
                    String typtransport = mymodel_json.StrIsInObj(data_controles2, "typtransport");
                    Log.v(TAG, "typtransport : " + typtransport);

                    Log.v(TAG, "value_id_controles : " + value_id_controles2);

                    field_shown = false;
                    if (typtransport.equals("M")) {
                        Log.v(TAG, "type controle de type maritime montre liste deroulante navire");
                        field_shown = true;
                    }
                }

                // Every builder writes to linearlayoutParent, or decides itself where to place
                // views when no layout is passed ("5"). For "8" the spinner's return value is
                // stored back into data_data, while "mjjkm180" calls the same spinner builder but
                // ignores its result. Unknown types add no view, but their value is already in
                // data_data.
                switch (type_field) {

                    case "1":// text
                        // construct_tv's watcher reads the table name from the definition, so it
                        // is set just before that builder.
                        mymodel_json.PutStrInObj(DataForm, "tpl_table_name", tpl_table_name);
                        construct_tv(root222, DataForm, data_data, mAct, field_shown);
                        break;

                    case "pwd": //password input not encrypted
                        construct_tv_pwd(root222, DataForm, value_sqlite, mAct, field_shown);
                        break;

                    case "scan_field":
                        gui_scan_field.construct_scan_field(json_array_form, tpl_table_name, index_form, value_sqlite, mAct, field_shown, data_data, root222);
                        break;

                    case "12":
                        Log.i(TAG, "construct_datetimepicker start");
                        gui_datepicker.construct_datetimepicker(root222, DataForm, data_data, value_sqlite, mAct, field_shown, dataForm);
                        break;

                    case "checkboxgroup":
                        mymodel_json.PutStrInObj(DataForm, "tpl_table_name", tpl_table_name);
                        gui_checkboxgroup.construct_checkboxgroup(json_array_form, index_form, value_sqlite, mAct, field_shown, data_data, root222, lg_user);
                        break;

                    case "222":
                    case "2":
                        gui_textarea.construct_textarea(DataForm, data_data, value_sqlite, mAct, field_shown, root222);
                        break;

                    case "8":
                        data_data = mymodel_json.PutStrInObj(data_data, tv_name_field, gui_spinner.construct_spinner(json_array_form, index_form, value_sqlite, mAct, field_shown, data_data, tab_form_jsonArray, root222, tpl_form_hide_label, visible, lg_user));
                        break;

                    case "radio_activity":
                        gui_radioactivity.construct_radio_activity(json_array_form, tpl_table_name, index_form, value_sqlite, mAct, field_shown, data_data, root222, lg_user);
                        break;

                    case "num":
                        construct_tvInt(root222, DataForm, data_data, value_sqlite, mAct, field_shown);
                        break;

                    case "num_save":
                        Log.e(TAG, "num_save start : " + value_sqlite + " => " + data_data);
                        gui_autoincrement.construct_autoinc(json_array_form, index_form, value_sqlite, mAct, field_shown, data_data, root222);
                        break;

                    case "minus_plus":
                        gui_button_plus_minus.construct_button_plus_minus(json_array_form, index_form, value_sqlite, mAct, field_shown, root222);
                        break;

                    case "mjjkm180":
                        gui_spinner.construct_spinner(json_array_form, index_form, value_sqlite, mAct, field_shown, data_data, tab_form_jsonArray, root222, tpl_form_hide_label, visible, lg_user);
                        break;

                    case "5":
                        gui_checkbox.construct_checkbox(DataForm, mAct, value_sqlite, field_shown, lg_user);
                        break;

                    case "checkbox01":
                        mymodel_json.PutStrInObj(DataForm, "tpl_table_name", tpl_table_name);
                        gui_checkbox.construct_checkbox_v2(root222, DataForm, mAct, data_data, field_shown, lg_user);
                        break;

                    case "toolbar_state":
                        gui_toolbar_state.construct_toolbar_state(json_array_form, tpl_table_name, index_form, value_sqlite, mAct, field_shown, root222, lg_user);
                        break;

                    default:
                        break;
                }
            }
            // Only reached when every definition was processed without an exception.
            item_array.put(item_obj);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "fin generation du formulaire");

        // For the SESSION table the complete data is also saved under "ObjectTmp" + "SESSION"
        // after building, even if the loop stopped early.
        if (tpl_table_name.equals("SESSION")) {
            String key_tt2 = "ObjectTmp" + tpl_table_name;
            String get_tmp2 = data_data.toString();
            mymodel_pref.put_my_value_string_preference(mAct, key_tt2, get_tmp2);
        }

        return data_data;
    }

    //-----------------------------------------------------------------------------------------
    //text
    private static void construct_tv(LinearLayout LinearLayout3, JSONObject value_form, JSONObject DataJson, Activity mAct, Boolean ok) throws JSONException {

        // Builds a single-line EditText whose tag is the raw field name and whose id is the "pos"
        // value. Its initial text comes from DataJson under the possibly language-suffixed key,
        // and each edit is saved as described on onTextChanged. Tag lookups therefore use the base
        // name, while the data is stored under the suffixed key.
        final JSONObject DataForm = value_form;
        int value_field_position = mymodel_string.JSONStrToInt(value_form, "pos");
        String tv_title = mymodel_json.StrIsInObj(DataForm, "title_" + lg_user);
        String tv_name_field = mymodel_json.StrIsInObj(DataForm, "name");
        String locked = mymodel_json.StrIsInObj(DataForm, "locked");
        mymodel_json.StrIsInObj(DataForm, "request_focus");

        String value_type = mymodel_json.StrIsInObj(DataForm, "value_type");

        // For a translated field the data key carries the language. For example, name "libelle",
        // traduit "true" and lg_user "fr" give "libelle_fr".
        final String data_key = mymodel_json.StrIsInObj(DataForm, "traduit").equals("true") ? tv_name_field + "_" + lg_user : tv_name_field;
        String value_sqlite = mymodel_json.StrIsInObj(DataJson, data_key);
        EditText tv_1 = new EditText(mAct);
        tv_1.setHint(tv_title);
        tv_1.setId(value_field_position);
        tv_1.setTag(tv_name_field);
        // A locked field can neither be focused nor edited and has no visible background, but it
        // still shows its value.
        if (locked.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }

        // The value of Configuration.KEYBOARD_12KEY is passed as the raw input type. As an int it
        // equals InputType.TYPE_CLASS_PHONE (both are 3), so the keyboard for "quantity" is chosen
        // by that number.
        if (tv_name_field.equals("quantity")) {
            tv_1.setRawInputType(Configuration.KEYBOARD_12KEY);
        }
        // For value_type FBh4n4zf, input is forced to upper case by both a filter and the keyboard
        // flag. setInputType here replaces any raw input type set above.
        if (value_type.equals("FBh4n4zf")) {
            tv_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        tv_1.setText(value_sqlite);

        // A quantity typed earlier for the same record id, kept in DataTmp, replaces the stored
        // value, so the last typed quantity survives a rebuild.
        if (tv_name_field.equals("quantity")) {
            String id__ = mymodel_json.StrIsInObj(DataJson, "id");
            if (mymodel_form.DataTmp.has(id__)) {
                String value_quantity = mymodel_json.StrIsInObj(mymodel_form.DataTmp, id__);
                tv_1.setText(value_quantity);
            }
        }
        // A hidden field is GONE but stays in the layout, so tag lookups can still read and set
        // its text.
        if (!ok) {
            tv_1.setVisibility(View.GONE);
        }

        tv_1.setMaxLines(1);
        tv_1.setSingleLine(true);
        // A tap sends the broadcast "generic_act" with function "Unlock" through
        // mymodel_broadcast. Receivers live outside this class.
        tv_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                JSONObject jsonObject = new JSONObject();
                String broadcast_name = "generic_act";
                mymodel_json.PutStrInObj(jsonObject, "broadcast_name", broadcast_name);
                String function_name = "Unlock";
                mymodel_json.PutStrInObj(jsonObject, "function_name", function_name);

                mymodel_broadcast.send_broadcast_obj(mAct, jsonObject);
            }
        });

        tv_1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke updates DataJson and saves it to preferences under "ObjectTmp" +
            // table. For the quantity field it also saves the text in DataTmp under the record id
            // returned by check_object and writes it into that record's "quantity". The record
            // gets updated_on set to now and the check flag set. The record is saved to
            // SQLite only when it carries a non-empty checklist_id or elements_id. An empty
            // checklist_id returns early, which also skips the elements_id save.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.v(TAG, "onTextChanged input text => " + s);
                Log.v(TAG, "dataForm => " + String.valueOf(DataForm));
                Log.v(TAG, "DataJson => " + String.valueOf(DataJson));

                String name_field = mymodel_json.StrIsInObj(DataForm, "name");
                String tpl_table_name = mymodel_json.StrIsInObj(DataForm, "tpl_table_name");

                Log.v(TAG, "onTextChanged tpl_table_name : " + tpl_table_name);
                // object_json is the record that check_object returns for this table and the
                // current form data. Its "id" is the key used for DataTmp.
                JSONObject object_json = mymodel_json.check_object(mAct, tpl_table_name, DataJson);

                String aff = "" + s;
                String key = mymodel_json.StrIsInObj(object_json, "id");
                if (name_field.equals("quantity")) {
                    mymodel_json.PutStrInObj(DataTmp, key, aff);

                    mymodel_json.PutStrInObj(object_json, "quantity", aff);
                }
                mymodel_json.PutStrInObj(object_json, "updated_on", mymodel_date.gen_date());
                mymodel_json.PutStrInObj(object_json, "deleted_on", "");
                mymodel_json.PutStrInObj(object_json, "check", "1");

                Log.v(TAG, "onTextChanged : " + name_field + " -> " + s);
                // Editing "immat" also sets _id_vovn to "1" in the form data, not in the SQLite
                // record.
                if (name_field.equals("immat")) {
                    mymodel_json.PutStrInObj(DataJson, "_id_vovn", "1");
                }
                // Storing under data_key keeps the form data in step with the key the field was
                // filled from.
                mymodel_json.PutStrInObj(DataJson, data_key, "" + s);
                String key2 = "ObjectTmp" + tpl_table_name;

                String get_tmp2 = DataJson.toString();
                mymodel_pref.put_my_value_string_preference(mAct, key2, get_tmp2);

                if (object_json.has("checklist_id")) {
                    Log.v(TAG, "checklist_id ok key");

                    String checklist_id_test = mymodel_json.StrIsInObj(object_json, "checklist_id");
                    Log.v(TAG, "checklist_id_test : " + checklist_id_test);

                    if (checklist_id_test.equals("")) {
                        Log.e(TAG, "checklist_id_test KO : " + checklist_id_test);
                        return;
                    }
                    else {
                        mymodel_json.PutStrInObj(object_json, "checklist_id", checklist_id_test);
                        // METTRE A JOUR SQLITE
                        JSONObject ret = mymodel_sqlite.insert_update_sqlite(mAct, tpl_table_name, object_json);
                        Log.v(TAG, "return_insert_update : " + ret);
                    }
                }

                if (object_json.has("elements_id")) {
                    Log.v(TAG, "elements_id ok key");

                    String elements_id_test = mymodel_json.StrIsInObj(object_json, "elements_id");

                    if (elements_id_test.equals("")) {
                        Log.e(TAG, "elements_id_test KO : " + elements_id_test);
                    }
                    else {
                        mymodel_json.PutStrInObj(object_json, "elements_id", elements_id_test);
                        // METTRE A JOUR SQLITE
                        JSONObject ret = mymodel_sqlite.insert_update_sqlite(mAct, tpl_table_name, object_json);
                        Log.v(TAG, "return_insert_update : " + ret);
                    }
                }
            }
        });
        LinearLayout3.addView(tv_1);
    }
    //-----------------------------------------------------------------------------------------
    //text
    private static void construct_tv_list(LinearLayout layout_element, JSONObject value_form, String value_sqlite, Activity mAct, Boolean ok) throws JSONException {
        // Builds an EditText like construct_tv, but always sets the 12-key raw input type and adds
        // no text watcher. Edits made in this field are therefore not copied into any data object
        // or preference by this method.
        final JSONObject dataForm2 = value_form;
        int value_field_position = mymodel_string.JSONStrToInt(value_form, "pos");
        String tv_title = mymodel_json.StrIsInObj(dataForm2, "title_" + lg_user);
        String tv_name_field = mymodel_json.StrIsInObj(dataForm2, "name");
        String locked = mymodel_json.StrIsInObj(dataForm2, "locked");
        mymodel_json.StrIsInObj(dataForm2, "request_focus");

        EditText tv_1 = new EditText(mAct);
        tv_1.setHint(tv_title);
        tv_1.setId(value_field_position);
        tv_1.setTag(tv_name_field);
        if (locked.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }

        String value_type = mymodel_json.StrIsInObj(dataForm2, "value_type");

        // Applied to every field here, not only "quantity". For value_type FBh4n4zf, setInputType
        // below replaces it.
        tv_1.setRawInputType(Configuration.KEYBOARD_12KEY);
        if (value_type.equals("FBh4n4zf")) {
            tv_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        tv_1.setText(value_sqlite);
        if (!ok) {
            tv_1.setVisibility(View.GONE);
        }
        if ("false".equals("true")) {
            tv_1.requestFocus();
            tv_1.post(new Runnable() {
                @Override
                public void run() {
                    tv_1.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tv_1, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        tv_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                String broadcast_name = "generic_act";
                mymodel_json.PutStrInObj(jsonObject, "broadcast_name", broadcast_name);
                String function_name = "Unlock";
                mymodel_json.PutStrInObj(jsonObject, "function_name", function_name);
            }
        });
        // The focus listener only logs the starting value, and its length computation has no
        // effect.
        tv_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                String idd = "" + tv_1.getId();
                String tag = "" + tv_1.getTag();

                Log.v(TAG, "onFocusChange ok " + value_sqlite);
                if (!hasFocus) {
                    Log.v(TAG, "onFocusChange lose " + value_sqlite);
                    tv_1.getText().toString().trim().length();
                }
            }
        });

        layout_element.addView(tv_1);
    }
    //-----------------------------------------------------------------------------------------
    //int -
    private static void construct_tvInt(LinearLayout editableZone, JSONObject DataForm, JSONObject DataJson, String value_sqlite, Activity mAct, Boolean ok) throws JSONException {

        // Builds a number-only EditText with the id taken from "pos". It sets no tag, so the
        // tag-based lookups in this class cannot find it; only the view id identifies it. Each
        // change is written to DataTmp under the record id and to DataJson under the field name,
        // then saved to preferences under "ObjectTmp" + table, without any SQLite write.
        int id = mymodel_string.JSONStrToInt(DataForm, "pos");

        EditText daycareName = new EditText(mAct);
        daycareName.setInputType(InputType.TYPE_CLASS_NUMBER);
        // getString throws JSONException when the definition has no title for the current
        // language. constructView then stops building, while constructView2 skips to the next
        // field.
        daycareName.setHint(DataForm.getString("title_" + lg_user));
        daycareName.setId(id);
        daycareName.setText(value_sqlite);
        // The view is added before visibility is set. A hidden number field is still present and
        // keeps its value.
        editableZone.addView(daycareName);
        if (!ok) {
            daycareName.setVisibility(View.GONE);
        }

        daycareName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v(TAG, "onTextChanged input text => " + s);
                Log.v(TAG, "dataForm => " + String.valueOf(DataForm));
                Log.v(TAG, "DataJson => " + String.valueOf(DataJson));

                String name_field = mymodel_json.StrIsInObj(DataForm, "name");
                String tpl_table_name = mymodel_json.StrIsInObj(DataForm, "tpl_table_name");

                Log.v(TAG, "onTextChanged tpl_table_name : " + tpl_table_name);
                JSONObject object_json = mymodel_json.check_object(mAct, tpl_table_name, DataJson);

                String aff = "" + s;
                String key = mymodel_json.StrIsInObj(object_json, "id");
                // The same DataTmp slot is used for the record's quantity text in construct_tv, so
                // the last edit of either field wins for that record id.
                mymodel_json.PutStrInObj(DataTmp, key, aff);
                Log.v(TAG, "onTextChanged : " + name_field + " -> " + s);
                // The raw name is used, without a language suffix, even for a translated field.
                mymodel_json.PutStrInObj(DataJson, name_field, "" + s);
                String key2 = "ObjectTmp" + tpl_table_name;
                String get_tmp2 = DataJson.toString();
                mymodel_pref.put_my_value_string_preference(mAct, key2, get_tmp2);
            }
        });
    }
    //-----------------------------------------------------------------------------------------
    //password
    private static void construct_tv_pwd(LinearLayout layout_element, JSONObject dataForm, String value_sqlite, Activity mAct, Boolean ok) throws JSONException {

        // Builds a password EditText tagged with the field name and id "pos". A label is added
        // above it only when tpl_form_hide_label is exactly "false". No watcher is attached, so
        // edits reach the data only through lookups that read the view.
        int value_field_position = mymodel_string.JSONStrToInt(dataForm, "pos");
        String tv_title = mymodel_json.StrIsInObj(dataForm, "title_" + lg_user);
        String tv_name_field = mymodel_json.StrIsInObj(dataForm, "name");
        String locked = mymodel_json.StrIsInObj(dataForm, "locked");

        if (tpl_form_hide_label.equals("false")) {
            Log.v(TAG, "création label");
            gui_create_label.CreateLabel(mAct, tv_title, layout_element, ok);
        }

        EditText daycareName = new EditText(mAct);
        daycareName.setHint(tv_title);
        daycareName.setId(value_field_position);
        daycareName.setTag(tv_name_field);
        if (locked.equals("true")) {
            daycareName.setFocusable(false);
            daycareName.setEnabled(false);
            daycareName.setCursorVisible(false);
            daycareName.setBackgroundColor(Color.TRANSPARENT);
        }
        // For value_type FBh4n4zf, the second setInputType call replaces this one, so such a field
        // uses capitalized plain text input instead of the password variation.
        daycareName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        String value_type = mymodel_json.StrIsInObj(dataForm, "value_type");

        if (value_type.equals("FBh4n4zf")) {
            Log.v(TAG, "ACTIVER STRING UPPERCASE");
            daycareName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            daycareName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        Log.v(TAG, "value_sqlite " + value_sqlite);
        daycareName.setText(value_sqlite);
        if (!ok) {
            Log.v(TAG, "cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
            daycareName.setVisibility(View.GONE);
        }
        layout_element.addView(daycareName);
    }
    //-----------------------------------------------------------------------------------------
    public static String find_key_title_name(Context mAct, String tbl_key) {

        // Derives the form table from the data table name by removing every "_data" and adding
        // "_form", then finds the definition marked title_key "true". For example, "CLIENTS_data"
        // gives "CLIENTS_form". The result is that definition's name, with "_{{lg}}" appended when
        // it is translated, so callers can fill in the language later.
        String mtag_ = tbl_key;
        mtag_ = mtag_.replace("_data", "");
        String title_key_form = mtag_ + "_form";

        // The JSON lookup runs before the cache check, so it happens on every call even when the
        // answer is already cached.
        JSONObject key_form = mymodel_json.get_tbl_json(mAct, title_key_form, "title_key", "true", "", "");
        String key_name = "key_title_" + title_key_form;

        String title_field = "";
        // A cached name is returned as it is. An empty name found on the first call is cached too
        // and keeps being returned.
        if (SpeedKey.has(key_name)) {
            String get_key = mymodel_json.StrIsInObj(SpeedKey, key_name);
            return get_key;
        }
        else {
            String traduit = mymodel_json.StrIsInObj(key_form, "traduit");
            title_field = mymodel_json.StrIsInObj(key_form, "name");
            if (traduit.equals("true")) {
                title_field = title_field + "_{{lg}}";
            }
            try {
                SpeedKey.put(key_name, title_field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return title_field;
    }
    //-----------------------------------------------------------------------------------------
    public static void change_value_title_dynamic(Activity mAct, View rootView, String value_title) {

        // Finds zone_button_top in rootView, or in the activity when rootView is null. In each
        // LinearLayout child, it looks only at the FrameLayout in position 1, and sets value_title
        // on every TextView inside it.
        Log.v(TAG, "change_value_title_dynamic start");
        LinearLayout root333 = null;
        if (rootView != null) {
            Log.v(TAG, "rootView est pas null donc cherche zone_button_top");
            root333 = (LinearLayout) rootView.findViewById(R.id.zone_button_top);
            // With a rootView that lacks zone_button_top, the method stops without trying the
            // activity.
            if (root333 == null) {
                Log.v(TAG, "arret car pas de linearlayout dans rootview");
                return;
            }
            else {
                Log.v(TAG, "linearlayout zone_button_top trouve");
            }
        }
        else {
            Log.v(TAG, "linearlayout zone_button_top cherche dans general");
            root333 = (LinearLayout) mAct.findViewById(R.id.zone_button_top);
        }

        if (root333 == null) {
            Log.v(TAG, "arret car pas de linearlayout ...");
            return;
        }

        int count_ele = root333.getChildCount();
        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();

            if (v22 instanceof LinearLayout) {
                ViewGroup dock2 = (ViewGroup) v22;
                int count_ele2 = dock2.getChildCount();
                for (int index_f2 = 0; index_f2 < count_ele2; index_f2++) {
                    View v222 = dock2.getChildAt(index_f2);

                    if (v222 instanceof FrameLayout) {
                        ViewGroup dock4 = (ViewGroup) v222;
                        int count_ele4 = dock4.getChildCount();
                        for (int index_f4 = 0; index_f4 < count_ele4; index_f4++) {
                            View v22222 = dock4.getChildAt(index_f4);

                            if (v22222 instanceof Button) {
                                int value_id5 = v22222.getId();
                            }
                            // Button extends TextView, so a Button inside that frame also gets the
                            // title text.
                            if (v22222 instanceof TextView) {
                                int value_id4 = v22222.getId();

                                // le titre est dans le second element de la barre
                                if (index_f2 == 1) {
                                    TextView t = (TextView) v22222;
                                    t.setText(value_title);
                                }
                            }
                        }
                    }
                    if (v222 instanceof Button) {
                        int value_id3 = v222.getId();
                    }
                    if (v222 instanceof ImageButton) {
                        int value_id2 = v222.getId();
                    }
                    if (v222 instanceof ImageView) {
                        int value_id2 = v222.getId();
                    }
                }
            }
        }
    }
    //-----------------------------------------------------------------------------------------
    public static void change_value_dynamic(Activity mAct, View rootView, String select_field_form, String get_value_key, String get_value_id) {

        // Looks up the definition named get_value_key in select_field_form + "_form" and reads its
        // source table ("db") and kind ("db_type"). It turns get_value_id into a display title and
        // writes the id and the title into the matching views under linearlayoutParent. For
        // example, key "pays" sets the view tagged "pays_type_id" to the id and the view tagged
        // "pays_type_value" to the title.
        Log.v(TAG, "change_value_dynamic start de " + get_value_key + " dans " + select_field_form);

        LinearLayout root333 = null;

        JSONObject form_obj = mymodel_json.get_tbl_json(mAct, select_field_form + "_form", "name", get_value_key, "", "");

        if (form_obj == null) {
            Log.e(TAG, "KO key_form ! :(");
        }
        else {
            Log.v(TAG, "OK key_form : " + form_obj);
        }

        String db_type = mymodel_json.StrIsInObj(form_obj, "db_type");
        String db_name = mymodel_json.StrIsInObj(form_obj, "db");

        JSONObject FocusA = null;
        // Only db_type "mysql" reads the record through the SQLite helper. Any other value,
        // including "", reads the JSON table.
        if (db_type.equals("mysql")) {
            FocusA = mymodel_sqlite.get_tbl_sqlite(mAct, db_name, "id", get_value_id, "", "");
        }
        else {
            FocusA = mymodel_json.get_tbl_json(mAct, db_name, "id", get_value_id, "", "");
        }

        int count_ele = 0;

        String title = "";
        // With a source table the title comes from transform_id_to_label. Without one it is the
        // record's "nom".
        if (!db_name.equals("")) {
            title = mymodel_switch.transform_id_to_label(mAct, null, get_value_id, form_obj, lg_user);
            Log.v(TAG, "OK data_obj de " + get_value_id + " : " + FocusA);
        }
        else {
            title = mymodel_json.StrIsInObj(FocusA, "nom");
        }

        // An empty title stops the method before any view changes, so not even the id is written.
        if (title.equals("")) {
            Log.v(TAG, "trouve pas valeur donc arrêt fonction");
            return;
        }

        // Without a rootView the activity is searched, and with one only the rootView is searched.
        // Either way a missing linearlayoutParent ends the method.
        if (rootView == null) {
            root333 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

            if (root333 == null) {
                Log.e(TAG, "impossible de trouver le linearlayoutparent");
                return;
            }
            count_ele = root333.getChildCount();
        }
        else {
            root333 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            if (root333 == null) {
                Log.e(TAG, "impossible de trouver le linearlayoutparent");
                return;
            }
            count_ele = root333.getChildCount();
        }

        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();

            boolean is_layout = false;
            if (v22 instanceof FrameLayout) {
                try {
                    if (v22.getTag() != null) {
                        String tag = v22.getTag().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                is_layout = true;
            }
            if (v22 instanceof RelativeLayout) {
                is_layout = true;
            }
            if (v22 instanceof LinearLayout) {
                is_layout = true;
            }

            if (is_layout) {
                try {
                    if (v22 != null) {
                        if (v22.getTag() != null) {
                            String v222 = v22.getTag().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ViewGroup linearlayout2 = (ViewGroup) v22;
                int child_count2 = linearlayout2.getChildCount();
                for (int index_7 = 0; index_7 < child_count2; index_7++) {
                    View linearlayout2_child = linearlayout2.getChildAt(index_7);
                    Object val2 = linearlayout2_child.getTag();
                    String type_id = get_value_key + "_type_id";
                    String type_value = get_value_key + "_type_value";

                    if (linearlayout2_child instanceof FrameLayout) {

                        ViewGroup linearlayout3 = (ViewGroup) linearlayout2_child;
                        int child_count3 = linearlayout3.getChildCount();
                        for (int index_8 = 0; index_8 < child_count3; index_8++) {
                            View linearlayout3_child = linearlayout3.getChildAt(index_8);

                            Object tag = "inconnu";
                            if (linearlayout3_child != null) {
                                try {
                                    tag = linearlayout3_child.getTag();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Inside a FrameLayout child, only an AutoCompleteTextView whose tag
                            // is exactly the key gets the id.
                            if (linearlayout3_child instanceof AutoCompleteTextView && get_value_key.equals(tag)) {
                                TextView t = (TextView) linearlayout3_child;
                                t.setText(get_value_id);
                            }
                        }
                    }
                    if (val2 == null) {
                        val2 = "";
                    }

                    // The TextView check also accepts subclasses such as EditText, and the values
                    // are written to direct children of each layout only.
                    if (val2.equals(type_id) && linearlayout2_child instanceof TextView) {
                        TextView t = (TextView) linearlayout2_child;
                        t.setText(get_value_id);
                    }
                    if (val2.equals(type_value) && linearlayout2_child instanceof TextView) {
                        TextView t = (TextView) linearlayout2_child;
                        t.setText(title);
                    }
                }
            }
        }
    }
    //-----------------------------------------------------------------------------------------
    public static void change_value_dynamic_simple2(Activity mAct, View rootView, String get_value_key, String get_value_id) {

        // Finds the view tagged get_value_key anywhere under rootView through ReadNode and sets
        // its text. rootView must be a LinearLayout or null, because the cast happens outside any
        // try. A null root finds nothing and only logs. The config has no type, so no "_type_id"
        // suffix is added, and the lookup overwrites the public dataScan.
        Log.v(TAG, "change_value_dynamic_simple2 START");
        Log.v(TAG, "change get_value_key : " + get_value_key);
        Log.v(TAG, "change get_value_id : " + get_value_id);
        Log.i(TAG, "cherche xx => " + get_value_key);

        JSONObject data_field = new JSONObject();
        mymodel_json.PutStrInObj(data_field, "name", get_value_key);

        Object rid = mymodel_form.get_EditText_byId2((LinearLayout) rootView, data_field);

        if (rid != null) {

            Log.i(TAG, "ok trouvé");
            try {
                // A found view that is not a TextView makes the cast throw. The exception is
                // caught and logged, and nothing changes.
                TextView pm = (TextView) rid;
                pm.setText(get_value_id);
            } catch (Exception e) {
                Log.i(TAG, "value error : " + rid);
                e.printStackTrace();
            }
        }
        else {
            Log.e(TAG, "pas ok trouvé : " + get_value_id);
        }
    }
    //-----------------------------------------------------------------------------------------
    public static void change_value_dynamic_simple(Activity mAct, View rootView, String get_value_key, String get_value_id) {

        // Sets the text of the view tagged get_value_key under linearlayoutParent, searching three
        // fixed shapes: direct TextView children, TextViews inside "LayoutFrame"-tagged
        // grandchildren of LinearLayout children, and tagged children of RelativeLayout children.
        // Deeper views are not reached.
        Log.v(TAG, "change_value_dynamic_simple START");
        Log.v(TAG, "change get_value_key : " + get_value_key);
        Log.v(TAG, "change get_value_id : " + get_value_id);

        LinearLayout root333 = null;

        if (rootView != null) {
            try {
                root333 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                root333 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (root333 == null) {
                try {
                    root333 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (root333 == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return;
        }

        int count_ele = root333.getChildCount();
        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();

            Object tag = v22.getTag();

            if (v22 instanceof TextView) {
                if (tag == null) tag = "";

                // A direct TextView child ends the method at the first match. Matches in the
                // nested shapes below do not return, so every match there is set.
                if (tag.equals(get_value_key)) {
                    Log.v(TAG, "OK trouvé le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
                    try {
                        TextView t = (TextView) v22;
                        t.setText(get_value_id);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (v22 instanceof LinearLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();

                    if (tag2 == null) tag2 = "";
                    // Only grandchildren tagged exactly "LayoutFrame" are opened. Their children
                    // are compared with the key.
                    if (tag2.equals("LayoutFrame")) {
                        ViewGroup boitlayout2 = (ViewGroup) nodeChild;
                        int childCount3 = boitlayout2.getChildCount();

                        for (int index2 = 0; index2 < childCount3; ++index2) {

                            View nodeChild2 = boitlayout2.getChildAt(index2);
                            Object tag3 = nodeChild2.getTag();

                            if (tag3 == null) tag3 = "";

                            if (tag3.equals(get_value_key)) {
                                if (nodeChild2 instanceof TextView) {
                                    Log.v(TAG, "OK trouve " + index2 + " et change valeur)");
                                    try {
                                        TextView t = (TextView) nodeChild2;
                                        t.setText(get_value_id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // is spinner
            if (v22 instanceof RelativeLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();

                    if (tag2 == null) tag2 = "";

                    // Here the RelativeLayout child must carry the key itself, not the "_type_id"
                    // or "_type_value" forms used by the color and read helpers. The cast is
                    // unchecked, so the tagged child must be a TextView.
                    if (tag2.equals(get_value_key)) {
                        Log.v(TAG, "=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element)");

                        TextView t = (TextView) nodeChild;
                        t.setText(get_value_id);
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    public static void change_color_dynamic_simple(Activity mAct, String get_value_key, String get_value_id) {

        // Colors the view tagged get_value_key green when get_value_id is exactly "OK", and red
        // for any other value, searching the same three shapes as change_value_dynamic_simple. For
        // a spinner held in a RelativeLayout, both the key + "_type_id" and key + "_type_value"
        // children are colored.
        Log.v(TAG, "change_value_dynamic_simple START pour " + get_value_key);

        int color = Color.RED;
        if (get_value_id.equals("OK")) {
            color = Color.GREEN;
        }
        LinearLayout root333 = null;
        try {
            root333 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the activity has no linearlayoutParent, the static rootView from the last
        // removeView or constructView call is searched instead.
        if (root333 == null) {
            try {
                root333 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
                RelativeLayout final_root = (RelativeLayout) mAct.findViewById(R.id.layout_general);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (root333 == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return;
        }

        int count_ele = root333.getChildCount();
        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();

            Object tag = v22.getTag();

            if (v22 instanceof TextView) {
                if (tag == null) tag = "";
                // A direct TextView match ends the method after coloring it.
                if (tag.equals(get_value_key)) {
                    try {
                        TextView x = (TextView) v22;
                        x.setBackgroundColor(color);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (v22 instanceof LinearLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();

                    if (tag2 == null) tag2 = "";
                    if (tag2.equals("LayoutFrame")) {
                        ViewGroup boitlayout2 = (ViewGroup) nodeChild;
                        int childCount3 = boitlayout2.getChildCount();
                        for (int index2 = 0; index2 < childCount3; ++index2) {

                            View nodeChild2 = boitlayout2.getChildAt(index2);
                            Object tag3 = nodeChild2.getTag();

                            if (tag3 == null) tag3 = "";

                            if (tag3.equals(get_value_key)) {
                                if (nodeChild2 instanceof TextView) {
                                    try {
                                        TextView x = (TextView) nodeChild2;
                                        x.setBackgroundColor(color);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // is spinner
            if (v22 instanceof RelativeLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();

                    String get_value_key_type_id = get_value_key + "_type_id";
                    String get_value_key_type_value = get_value_key + "_type_value";

                    if (tag2 == null) tag2 = "";

                    // This child is cast without a type check, so a view tagged key + "_type_id"
                    // must be a TextView.
                    if (tag2.equals(get_value_key_type_id)) {
                        TextView x = (TextView) nodeChild;
                        x.setBackgroundColor(color);
                    }
                    if (tag2.equals(get_value_key_type_value)) {

                        if (nodeChild instanceof TextView) {
                            TextView x = (TextView) nodeChild;
                            x.setBackgroundColor(color);
                        }
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    public static String get_value_dynamic_simple(Activity mAct, String get_value_key) {

        // Returns the text of the first view matching get_value_key under linearlayoutParent,
        // trying for each child in order: a direct TextView, a "LayoutFrame" grandchild's
        // TextView, any TextView below a FrameLayout, then a RelativeLayout spinner child. It
        // returns "" when nothing matches or no root is found.
        LinearLayout root333 = null;

        try {
            root333 = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the static rootView when the activity has no linearlayoutParent.
        if (root333 == null) {
            try {
                root333 = (LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
                RelativeLayout final_root = (RelativeLayout) mAct.findViewById(R.id.layout_general);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String value_type_value = "";
        if (root333 == null) {
            Log.v(TAG, "impossible de retrouver root parent ! arrêt");
            return "";
        }

        int count_ele = root333.getChildCount();
        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();
            Object tag = v22.getTag();

            if (v22 instanceof TextView) {

                if (tag == null) tag = "";
                if (tag.equals(get_value_key)) {
                    try {
                        TextView textView = (TextView) v22;
                        return textView.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (v22 instanceof LinearLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();

                    if (tag2 == null) tag2 = "";
                    if (tag2.equals("LayoutFrame")) {
                        ViewGroup boitlayout2 = (ViewGroup) nodeChild;
                        int childCount3 = boitlayout2.getChildCount();
                        for (int index2 = 0; index2 < childCount3; ++index2) {

                            View nodeChild2 = boitlayout2.getChildAt(index2);
                            Object tag3 = nodeChild2.getTag();

                            if (tag3 == null) tag3 = "";

                            if (tag3.equals(get_value_key)) {

                                if (nodeChild2 instanceof TextView) {
                                    try {
                                        TextView textView = (TextView) nodeChild2;
                                        return textView.getText().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // is date (gui_datepicker: the field sits in a FrameLayout)
            if (v22 instanceof FrameLayout && v22.findViewWithTag(get_value_key) instanceof TextView) {
                // findViewWithTag searches the FrameLayout itself and all its descendants, so the
                // date field is found at any depth inside it.
                return ((TextView) v22.findViewWithTag(get_value_key)).getText().toString();
            }

            // is spinner
            if (v22 instanceof RelativeLayout) {

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object tag2 = nodeChild.getTag();
                    if (tag2 == null) tag2 = "";

                    String get_value_key_type_id = get_value_key + "_type_id";
                    String get_value_key_type_value = get_value_key + "_type_value";

                    // Inside a spinner layout, children are checked in index order, and the first
                    // one tagged with either the "_type_id" or "_type_value" form is returned. For
                    // key "pays", whichever of "pays_type_id" and "pays_type_value" comes first is
                    // read. The "_type_id" child is cast without a check and must be a TextView.
                    if (tag2.equals(get_value_key_type_id)) {
                        TextView textView = (TextView) nodeChild;
                        return textView.getText().toString();
                    }
                    if (tag2.equals(get_value_key_type_value)) {

                        if (nodeChild instanceof TextView) {
                            TextView textView = (TextView) nodeChild;
                            try {
                                value_type_value = textView.getText().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return value_type_value;
                        }
                    }
                }
            }
        }
        return "";
    }

    //-----------------------------------------------------------------------------------------
    public static void hide_button(Activity mAct, View rootView, String get_value_key) {

        // Searches rootView's zone_button_bottom, which requires a non-null rootView; otherwise
        // the lookup fails and the method returns. Its only visible effect is to hide, in every
        // LinearLayout child, each view tagged "VaEFon8P", whatever get_value_key is. The other
        // branches only log or read text.
        Log.v(TAG, "hide_button START pour " + get_value_key);

        LinearLayout root333 = null;

        try {
            root333 = (LinearLayout) rootView.findViewById(R.id.zone_button_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (root333 == null) {
            Log.e(TAG, "impossible de retrouver root parent ! arrêt");
            return;
        }

        Log.v(TAG, "ok trouve toolbar_footer");
        int count_ele = root333.getChildCount();
        Log.v(TAG, "count_ele : " + count_ele);
        for (int index_f = 0; index_f < count_ele; index_f++) {
            View v22 = root333.getChildAt(index_f);
            int value_id = v22.getId();
            Object LabelFor = v22.getTag();
            String type = "";
            Log.v(TAG, "" + index_f + " value_id : " + value_id + " LabelFor : " + LabelFor);

            if (v22 instanceof Button) {
                type = "Button";
                Object LabelFor3 = v22.getTag();
                if (LabelFor3 == null) LabelFor3 = "";
                Log.v(TAG, "trouve bouton : " + LabelFor3);
                if (LabelFor3.equals(get_value_key)) {
                    Log.v(TAG, "OK trouvé le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
                }
            }
            if (v22 instanceof LinearLayout) {
                type = "LinearLayout";
                ViewGroup dock2 = (ViewGroup) v22;
                int count_ele2333 = dock2.getChildCount();
                for (int index_f2 = 0; index_f2 < count_ele2333; index_f2++) {
                    View v2222 = dock2.getChildAt(index_f2);
                    Object LabelFor3 = v2222.getTag();
                    Log.v(TAG, "test ele " + index_f2 + " LabelFor3-1 ? : " + LabelFor3);
                    if (LabelFor3 == null) LabelFor3 = "";
                    // The hidden tag is fixed, so get_value_key plays no part in what becomes
                    // GONE.
                    if (LabelFor3.equals("VaEFon8P")) {
                        v2222.setVisibility(View.GONE);
                    }
                    if (LabelFor3.equals("LayoutFrame")) {
                        ViewGroup boitlayout2 = (ViewGroup) v2222;

                        int count_ele4 = boitlayout2.getChildCount();
                        Log.v(TAG, "count_ele4 dans frame ? : " + count_ele4);
                        for (int index_f4 = 0; index_f4 < count_ele4; index_f4++) {
                            View v22222 = boitlayout2.getChildAt(index_f4);
                            Object LabelFor2 = v22222.getTag();

                            if (LabelFor2 == null) LabelFor2 = "";

                            if (LabelFor2.equals(get_value_key)) {
                                if (v22222 instanceof TextView) {
                                    try {
                                        TextView t = (TextView) v22222;
                                        String valueTXT22 = t.getText().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (v22 instanceof RelativeLayout) {
                type = "RelativeLayout";
                Log.v(TAG, "Entre dans relative layout ...");

                ViewGroup boitlayout = (ViewGroup) v22;
                int childCount2 = boitlayout.getChildCount();
                for (int index = 0; index < childCount2; ++index) {

                    View nodeChild = boitlayout.getChildAt(index);
                    Object LabelFor3 = nodeChild.getTag();
                    if (LabelFor3 == null) LabelFor3 = "";

                    String get_value_key_type_id = get_value_key + "_type_id";
                    String get_value_key_type_value = get_value_key + "_type_value";

                    if (LabelFor3.equals(get_value_key_type_id)) {
                        Log.v(TAG, "OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
                    }

                    if (LabelFor3.equals(get_value_key_type_value)) {
                        Log.v(TAG, "OK trouvé SPINNER le champ texte qui stocke la valeur montrée à l'écran du spinner");
                        if (nodeChild instanceof TextView) {
                            try {
                                TextView t = (TextView) nodeChild;
                                String valueTXT22 = t.getText().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            Log.v(TAG, "index ele " + type + " x : " + index_f + " value_id " + value_id + " LabelFor => " + LabelFor);
        }
    }
    //------------------------------------------------------------
    // met a jour le type de marchandise du chassis selon son modele
    //------------------------------------------------------------
    public static JSONObject fix_model(Context mAct, JSONObject chassisObjR) {

        // Sets the CHASSIS row's _id_marchandise from its model. The id comes from the MODELES row
        // matching _id_modeles, with deleted_on also given in the lookup, or is "1" when
        // modeleslibre is filled. The row is also marked sended "0". The passed object itself is
        // returned unchanged; only the SQLite row is updated.
        Log.d(TAG, "fix_model start");
        Log.d(TAG, "fix_model chassisObjR : " + chassisObjR);

        String ChassisObj_id = mymodel_json.StrIsInObj(chassisObjR, "id");

        String modeleslibre = mymodel_json.StrIsInObj(chassisObjR, "modeleslibre");

        String id_modele = mymodel_json.StrIsInObj(chassisObjR, "_id_modeles");

        // Keys and values are joined with "|": "id" is paired with id_modele and "deleted_on" with
        // the two-character text "\"\"".
        JSONObject ModeleFile = mymodel_sqlite.get_tbl_sqlite(mAct, "MODELES", "id|deleted_on", id_modele + "|\"\"", "", "");

        Log.d(TAG, "ModeleFile : " + ModeleFile + " pour id_modele " + id_modele);

        String id_marchandise = "";
        if (ModeleFile != null) {
            Log.d(TAG, "prend schéma par défaut ...");
            id_marchandise = mymodel_json.StrIsInObj(ModeleFile, "_id_marchandise");
            Log.d(TAG, "id_marchandise du modele : " + id_marchandise);
        }
        else {
            id_marchandise = "";
        }
        // A non-empty modeleslibre overrides whatever the model gave.
        if (!modeleslibre.equals("")) {
            Log.v(TAG, "marchandise avec modele libre donc prend par defaut voiture");
            id_marchandise = "1";
        }

        // With no merchandise id the CHASSIS row is left untouched.
        if (!id_marchandise.equals("")) {
            Log.v(TAG, "id_marchandise trouvé donc déclenche le schéma " + id_marchandise);

            JSONObject aff_icon_obj = mymodel_json.new_obj();
            mymodel_json.PutStrInObj(aff_icon_obj, "_id_marchandise", id_marchandise);
            mymodel_json.PutStrInObj(aff_icon_obj, "sended", "0");
            Log.d(TAG, "mise a jour type de chassis");
            mymodel_sqlite.update_sqlite(mAct, "CHASSIS", aff_icon_obj, "id", ChassisObj_id);
        }

        return chassisObjR;
    }

    /**
     * Finds the EditText for this field config through get_EditText_byId2 and sets its text. It
     * returns the text read back, or "" when no EditText is found. Setting the text fires any
     * TextWatcher on the field, such as construct_tv's, which saves the value to preferences and
     * possibly SQLite.
     */
    public static String set_EditText_byIdV(LinearLayout rootView, JSONObject dataScan, String finalValueFocus) {
        Log.i(TAG, "set_EditText_byIdV start");
        Log.i(TAG, "data_field : " + dataScan);
        Object rid = mymodel_form.get_EditText_byId2(rootView, dataScan);
        Log.i(TAG, "set_EditText_byIdV ok : " + rid);
        String finalValueFocus2 = "";
        if (rid != null) {
            EditText pm = null;
            try {
                if (rid instanceof EditText) {
                    Log.i(TAG, "set_EditText_byIdV ok trouve :p " + rid);
                    pm = (EditText) rid;
                    Log.i(TAG, "setText :p " + finalValueFocus);
                    pm.setText(finalValueFocus);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (pm != null) {
                finalValueFocus2 = "" + pm.getText();
            }
        }
        return finalValueFocus2;
    }

    /**
     * Finds the view tagged name_field under the given layout through ReadNode, without adding any
     * "_type_id" suffix and without touching dataScan. It returns "" for a null root, the found
     * view, or null when no view carries the tag.
     */
    public static Object get_EditText_byIdView(LinearLayout rootView, String name_field) {
        FoundView = null;

        if (rootView == null) {
            Log.e(TAG, "impossible de retrouver root parent ! arrêt");
            return "";
        }
        mymodel_form.ReadNode(rootView, name_field);
        //--------------------------------------------------------------------------------------------------------
        View foundView = FoundView;
        FoundView = null;
        //--------------------------------------------------------------------------------------------------------

        return foundView;
    }
}
