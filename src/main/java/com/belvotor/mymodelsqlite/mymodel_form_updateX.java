/*
 * Turns a form's on-screen fields and a working JSON record into one updated record for a table,
 * and saves it as a string preference. UpdateView loads the table's field definitions from SQLite
 * and walks them in order: it reads each value from the inflated layout or from the record, blanks
 * any "{{" placeholders, and fills defaults. It then writes SQL fields into the record, collects
 * the other fields into a "jsonExt" array, merges in a preference-stored web object, and saves the
 * result. CheckKeyObj reduces a record to the keys named in the form definitions. The private
 * helpers read text, autocomplete, date and checkbox views by the numeric "pos" id;
 * get_auto_increment also reads confirm_record, which only UpdateView sets.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_autoname;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form_updateX {

    static final String TAG = "mm_update";
    /**
     * Static and shared by every call: each UpdateView overwrites it with its _mode_edit argument,
     * so it always reflects the most recent call.
     */
    private static Boolean mode_edit_value = false;
    /**
     * Also set on each UpdateView call; get_auto_increment reads it to decide whether to store
     * "value_increment", so its result depends on which UpdateView ran last.
     */
    private static Boolean confirm_record = false;
    /**
     * Language suffix taken from the user's locale in UpdateView; it is appended to the names of
     * translated fields.
     */
    private static String lg_user;

    /**
     * Returns the updated record, or null when the activity or the layout root is null; in that
     * case no preference is read or written for the record.
     */
    public static JSONObject UpdateView(Activity a, LinearLayout serial_root_inflate, JSONObject data, JSONObject resultFile, Boolean _mode_edit, Boolean _confirm) {

        Log.i(TAG, "UpdateView START");

        if (a == null) {
            Log.e(TAG, "UpdateView ARRET");
            return null;
        }

        String tpl_table_name = mymodel_json.StrIsInObj(data, "table_name");
        String select_field = mymodel_json.StrIsInObj(data, "select_field_form");
        Log.v(TAG, "select_field_form x1 : " + select_field);
        // A literal "{{pref_field_edit}}" in the definition means the select list is stored in
        // preferences, so it is replaced by that stored string before parsing.
        if(select_field.equals("{{pref_field_edit}}")) {
            Log.v(TAG, "recup dans preference select_field_form ... ");
            String res_ret = mymodel_pref.get_my_value_string_preference(a, "pref_field_edit");
            select_field = res_ret;
            Log.v(TAG, "select_field_form : " + select_field);
        }

        // Same placeholder scheme for the table: "{{pref_db_edit}}" is replaced by the
        // "pref_db_edit" preference, and every later step, including the preference keys, uses the
        // resolved name.
        if(tpl_table_name.equals("{{pref_db_edit}}")) {
            Log.v(TAG, "recup dans preference tpl_table_name ... ");
            String path_db = mymodel_pref.get_my_value_string_preference(a, "pref_db_edit");
            tpl_table_name = path_db;
            Log.v(TAG, "tpl_table_name : " + tpl_table_name);
        }

        // jSelect holds the form ids that must not get a default value in the fallback step below.
        JSONArray jSelect = mymodel_string.StrToJsonArray(select_field);
        lg_user = mymodel_locale.get_lg_user(a);

        LinearLayout root_parent = serial_root_inflate;
        if (root_parent == null) {
            Log.e(TAG, "x1 impossible de retrouver root parent ! arrêt");
            return null;
        }

        int count_ele = root_parent.getChildCount();
        Log.v(TAG, "count_ele ABC1 : " + count_ele);
        // An empty layout is only logged; processing continues, and view-based reads then find
        // nothing.
        if (count_ele == 0) {
            Log.e(TAG, "attention aucun élément dans zone pour formulaire");
        }
        for (int i = 0; i < count_ele; i++) {
            View v = root_parent.getChildAt(i); //toutes les vues dans l'ordre d'insertion. Donc à l'ordre de l'interface
            int ids = v.getId(); // je récupère son ID dans le XML
            Object tag_option = v.getTag(); // et si j'ai un tag dans le XML
        }

        mode_edit_value = _mode_edit;
        confirm_record = _confirm;
        JSONObject jEntry;
        // With no incoming record a fresh object is used, so the result holds only the form's
        // fields plus any merged web object.
        if (resultFile == null) {
            Log.e(TAG, "ResultFile NULL donc réinitialise en objet JSON");
            jEntry = new JSONObject();
        } else {
            jEntry = resultFile;
        }

        if (mode_edit_value) {
            Log.v(TAG, "je suis en mode edit");
        } else {
            Log.v(TAG, "je suis PAS en mode edit");
        }

        if (confirm_record) {
            Log.v(TAG, "je suis en mode enregistrement vers sqlite");
        } else {
            Log.v(TAG, "je suis PAS en mode enregistrement vers sqlite");
        }


        // Each entry of the loaded array carries an "attr" object (with the form "id") and a
        // "data" object (type, name, pos, sql, defaultvalue, traduit); a null array skips the
        // whole field loop.
        JSONArray FormArray = mymodel_sqlite.LoadForm(tpl_table_name, a);

        Log.v(TAG, "tpl_table_name xd4 : " + tpl_table_name);

        String value_field = "";

        int i_pos = 0;
        int i_x = 0;


        JSONObject a_JsonForm;
        JSONObject JsonObjAttr;
        JSONObject JsonObjData;
        String sql_field = "false";
        String name_field = "";
        String type_field = "";
        String id_form = "";
        JSONArray jsonExt = new JSONArray();

        JSONObject json_elem = new JSONObject();

        if (FormArray != null) {

            int len_json = FormArray.length();

            for (i_x = 0; i_x < len_json; i_x++) {

                a_JsonForm = mymodel_json.ObjIsInArrayIndex(FormArray, i_x);
                JsonObjAttr = mymodel_json.ObjIsInObj(a_JsonForm, "attr");
                JsonObjData = mymodel_json.ObjIsInObj(a_JsonForm, "data");

                id_form = mymodel_json.StrIsInObj(JsonObjAttr, "id");

                type_field = mymodel_json.StrIsInObj(JsonObjData, "type");
                String defaultvalue = mymodel_json.StrIsInObj(JsonObjData, "defaultvalue");


                String field_traduit = mymodel_json.StrIsInObj(JsonObjData, "traduit");
                name_field = mymodel_json.StrIsInObj(JsonObjData, "name");
                // Translated fields are stored per language, e.g. name "title" with lg_user "fr"
                // becomes key "title_fr"; every later read and write uses this suffixed key.
                if (field_traduit.equals("true")) {
                    name_field += "_" + lg_user;
                }

                i_pos = mymodel_string.JSONStrToInt(JsonObjData, "pos");
                sql_field = mymodel_json.StrIsInObj(JsonObjData, "sql");
                // Reset on each pass so a value from the previous field never carries over when
                // the type matches no case.
                value_field = "";

                // "num", "decimal" and "8" are normalized to "1" so they share the plain EditText
                // read in the switch.
                if (type_field.equals("num")) {
                    type_field = "1";
                }
                if (type_field.equals("decimal")) {
                    type_field = "1";
                }
                if (type_field.equals("8")) {
                    type_field = "1";
                }

                // Types not listed here leave value_field as "", so only the default and override
                // steps below can give them a value.
                switch (type_field) {

                    case "1":
                        value_field = mymodel_form.get_EditText_value_byIdV(serial_root_inflate, JsonObjData);
                        break;

                    case "2":
                        // Type "2" takes no value from the view; it keeps whatever the record
                        // already holds under this key.
                        value_field = mymodel_json.StrIsInObj(jEntry, name_field);
                        Log.i(TAG, "2 EditText, value_field => " + value_field);
                        break;

                    case "createautoname":

                        // Builds the value from the field's position, its default template, all
                        // form definitions and the current record.
                        value_field = gui_autoname.AutoNameGen(a, i_pos, defaultvalue, FormArray, jEntry);

                        break;

                    case "datetime-local":
                        value_field = mymodel_form.get_EditText_value_byIdV(serial_root_inflate, JsonObjData);
                        Log.i(TAG, "datetime-local value_field : " + value_field);

                        // Only a non-empty entry is converted; an empty one stays "" and goes on
                        // to the default-value step.
                        if (!value_field.equals("")) {

                            value_field = mymodel_date.convert_datetime_to_english(value_field);
                            Log.i(TAG, "datetime-local apres convert_to_english : " + value_field);

                        } else {

                            Log.i(TAG, "pas de date renseigné pour le moment donc assigne date / heure en cours : " + value_field);

                        }

                        break;

                    case "12":
                        Log.i(TAG, "12 process date start");
                        Log.i(TAG, "12 process date data : " + JsonObjData);
                        value_field = mymodel_form.get_EditText_value_byIdV(serial_root_inflate, JsonObjData);
                        Log.i(TAG, "12 value_field : " + value_field);

                        // Unlike datetime-local, the conversion runs even when the field is empty.
                        value_field = mymodel_date.convert_to_english(value_field);

                        break;

                    case "222":
                        value_field = mymodel_form.get_EditText_value_byIdV(serial_root_inflate, JsonObjData);
                        break;

                    case "checkboxgroup":
                        // Checkbox groups are likewise read from the record, not from the layout.
                        value_field = mymodel_json.StrIsInObj(jEntry, name_field);
                        break;

                }

                //on verifie si il y a un {{
                if (Boolean.valueOf(mymodel_string.containsIgnoreCase(value_field, "{{"))) {
                    // Any value containing "{{" (case-insensitive) is treated as an unresolved
                    // placeholder and cleared, so it can never be stored.
                    value_field = "";
                }

                //GESTION DE LA VALEUR PAR DEFAUT
                if (value_field.equals("") && sql_field.equals("true")) {
                    //si la valeur vaut ''
                    //et si ce n'est pas un champ select
                    if (!mymodel_json.IsInJsonArray(jSelect, id_form)) {

                        value_field = mymodel_json.StrIsInObj(jEntry, name_field);

                        if (Boolean.valueOf(mymodel_string.containsIgnoreCase(value_field, "{{"))) {
                            value_field = "";
                        }

                        if (value_field.equals("")) {
                            //si value_field vaut '' et si il y a une default_value
                            if (!defaultvalue.equals("")) {

                                value_field = mymodel_form_default_value.create_default(a, tpl_table_name, JsonObjData, mymodel_json.StrIsInObj(jEntry, "id"), jEntry);

                            }
                        }
                    }
                }

                // These two names are forced after the defaults, whatever was read: "android"
                // always becomes "1" and "updated_on" the current generated date.
                if (name_field.equals("android")) {
                    value_field = "1";
                }
                if (name_field.equals("updated_on")) {
                    value_field = mymodel_date.gen_date();
                }


                //le cas autoname
                if( Boolean.valueOf(mymodel_string.containsIgnoreCase(defaultvalue,"|")) ){

                    value_field = gui_autoname.AutoNameGen(a, i_pos, defaultvalue, FormArray, jEntry);

                }

                // SQL fields go straight into the record; other fields become one-key objects
                // appended to jsonExt, e.g. name "note", value "x" adds {"note":"x"}.
                if (sql_field.equals("true")) {

                    mymodel_json.PutStrInObj(jEntry, name_field, value_field);

                } else {

                    Log.d(TAG, "sql_field est pas à true");
                    json_elem = new JSONObject();
                    json_elem = mymodel_json.PutStrInObj(json_elem, name_field, value_field);
                    jsonExt = mymodel_json.PutObjInArray(jsonExt, json_elem);

                }
            }
        }

        Log.d(TAG, "RETOUR ArrayJson : " + jsonExt);

        // The "jsonExt" key is only attached when at least one non-SQL field was collected.
        if( mymodel_json.LengthJSonArray(jsonExt) > 0){

            Log.d(TAG, "Ajoute jsonExt : " + jsonExt);
            jEntry = mymodel_json.PutArrayInArray(jEntry, "jsonExt", jsonExt);
            Log.d(TAG, "ResultFile avec jsonExt ? => " + jEntry);

        }




        // A pending web object for the same table is kept under "ObjectTmpWeb" + table name; it is
        // merged only when it parses to a non-empty object, with the web object passed as the
        // first argument.
        String key_prefWeb = "ObjectTmpWeb"+tpl_table_name;

        Log.i(TAG, "dans key_prefWeb :" + key_prefWeb);
        String res_ret = mymodel_pref.get_my_value_string_preference(a, key_prefWeb);

        JSONObject JObjectString = mymodel_string.StrToJsonObject(res_ret);
        Log.i(TAG, "ResultWebView :" + JObjectString);

        int length_object = mymodel_json.LengthJSonObject(JObjectString);

        Log.i(TAG, "length_object :" + length_object);

        if (length_object > 0) {

            jEntry = mymodel_json.merge_two_json(JObjectString, jEntry);

        }




        Log.i(TAG,"SAUVEGARDE NOUVELLE VERSION DE OBJECT TMP "+tpl_table_name+" => " + jEntry);
        // The record is saved under "ObjectTmp" + table name, e.g. "ObjectTmpCHASSIS", so each
        // table keeps its own working copy.
        String key_pref = "ObjectTmp" + tpl_table_name;
        Log.i(TAG, "dans pref :" + key_pref);

        // A record that already carries "sended" gets it reset to "0" after this update; records
        // without the key do not gain it.
        if(jEntry.has("sended")) {
            mymodel_json.PutStrInObj(jEntry, "sended", "0");
        }

        // Concatenating with "" stores the object's JSON text form.
        mymodel_pref.put_my_value_string_preference(a, key_pref, ("" + jEntry));

        return jEntry;
    }

    //Verifie le formulaire
    public static JSONObject CheckKeyObj(Context a, String tablename, JSONObject data) {

        Log.d(TAG, "CheckKeyObj start");
        JSONObject NewObject = new JSONObject();
        JSONArray FormArray = mymodel_sqlite.LoadForm(tablename, a);
        JSONObject a_JsonForm;

        JSONObject a_JsonData;


        Log.d(TAG, "FormChassis : " + FormArray);

        int count_field = mymodel_json.LengthJSonArray(FormArray);
        String name_field;
        Log.d(TAG, "count_field : " + count_field);

        for (int i = 0; i < count_field; i++) {

            a_JsonForm = mymodel_json.ObjIsInArrayIndex(FormArray, i);
            a_JsonData = mymodel_json.ObjIsInObj(a_JsonForm, "data");

            Log.d(TAG, "DataField : " + a_JsonData);

            name_field = mymodel_json.StrIsInObj(a_JsonData, "name");

            String ValueRec = mymodel_json.StrIsInObj(data, name_field);
            Log.d(TAG, "NameField : " + name_field + ", ValueRec : " + ValueRec);

            mymodel_json.PutStrInObj(NewObject, name_field, ValueRec);

        }

        Log.d(TAG, "CheckObj end : " + NewObject);

        return NewObject;

    }

    /**
     * Reads the EditText whose id is the field's "pos", from parent_root when given, else from the
     * activity; a view of another class at that id makes the cast throw. Returns "" when no view
     * is found. When confirm_record is true the text is stored as "value_increment": always in
     * "json" storage mode, otherwise only if the CHASSIS row with the record's id has an empty
     * "_is_scan".
     */
    private static String get_auto_increment(View parent_root, JSONObject JsonObjData, JSONObject jEntry, Activity a) throws JSONException {

        String id = mymodel_json.StrIsInObj(jEntry, "id");
        Log.d(TAG, "_is_scan get_auto_increment : " + mymodel_json.StrIsInObj(jEntry, "_is_scan"));
        String value_field = "";

        int i_pos = mymodel_string.JSONStrToInt(JsonObjData, "pos");
        mymodel_json.StrIsInObj(JsonObjData, "name");

        EditText tv;
        if (parent_root != null) {
            tv = (EditText) parent_root.findViewById(i_pos);
        } else {
            tv = (EditText) a.findViewById(i_pos);
        }


        if (tv != null) {

            value_field = tv.getText().toString();
            String id_onglet = mymodel_pref.get_my_value_string_preference(a, "mode_stockage");

            if (confirm_record) {

                if (id_onglet.equals("json")) {

                    mymodel_pref.put_my_value_string_preference(a, "value_increment", value_field);

                } else {

                    JSONObject JTestCode = mymodel_sqlite.get_tbl_sqlite(a, "CHASSIS", "id", id, "", "");
                    String value_is_scan = mymodel_json.StrIsInObj(JTestCode, "_is_scan");


                    if (value_is_scan.equals("")) {

                        mymodel_pref.put_my_value_string_preference(a, "value_increment", value_field);

                    }
                }

            }

        } else {
            return "";
        }

        return value_field;

    }

    /**
     * Scans only the direct children of parent_root, plus one level inside FrameLayout and
     * RelativeLayout children, and returns the text of the first matching TextView in child order,
     * or "" when none matches. EditText extends TextView, so edit fields are matched too.
     */
    private static String get_tv(JSONObject JsonObjData, Activity a, LinearLayout parent_root) throws JSONException {

        TextView t;
        View v;
        Object tag_option;

        int i_pos = mymodel_string.JSONStrToInt(JsonObjData, "pos");
        String name_field = mymodel_json.StrIsInObj(JsonObjData, "name");
        String field_other = mymodel_json.StrIsInObj(JsonObjData, "field_other");
        String field_traduit = mymodel_json.StrIsInObj(JsonObjData, "traduit");

        int count_ele = parent_root.getChildCount();

        for (int j = 0; j < count_ele; j++) {

            v = parent_root.getChildAt(j); //toutes les vues dans l'ordre d'insertion. Donc à l'ordre de l'interface

            // Inside a FrameLayout a TextView matches on a tag equal to the field name.
            if (v instanceof FrameLayout) {

                FrameLayout lyFrame = (FrameLayout) v;
                int len_framelayout = lyFrame.getChildCount();

                for (int j2 = 0; j2 < len_framelayout; j2++) {

                    View v2 = lyFrame.getChildAt(j2);

                    if (v2 instanceof TextView) {

                        t = (TextView) v2;
                        tag_option = t.getTag(); // et si j'ai un tag dans le XML

                        if (name_field.equals(tag_option)) {

                            return t.getText().toString();

                        }


                    }

                }

            }

            // Inside a RelativeLayout the tag must be the field name plus "_type_id", e.g.
            // "color_type_id" for field "color".
            if (v instanceof RelativeLayout) {

                RelativeLayout lyRelatif = (RelativeLayout) v;
                tag_option = lyRelatif.getTag();

                int len_relatif = lyRelatif.getChildCount();

                for (int x = 0; x < len_relatif; x++) {

                    View v2 = lyRelatif.getChildAt(x);

                    if (v2 instanceof TextView) {

                        t = (TextView) v2;
                        tag_option = t.getTag(); // et si j'ai un tag dans le XML

                        if ((name_field + "_type_id").equals(tag_option)) {

                            String value_field = t.getText().toString();
                            Log.e(TAG, "trouve valeur ABC1 " + tag_option + " : " + value_field);
                            return value_field;

                        }

                    }

                }

            }

            // A direct TextView child matches on the plain field name, like the FrameLayout case.
            if (v instanceof TextView) {

                t = (TextView) v;
                tag_option = v.getTag(); // et si j'ai un tag dans le XML

                if (name_field.equals(tag_option)) {

                    return t.getText().toString();

                }

            }

        }

        return "";

    }

    /**
     * Finds the AutoCompleteTextView by "pos". A non-null serial_root_inflate is the only place
     * searched; otherwise parent_root is tried, then the activity. An empty text falls back to "1"
     * for "android" and to a generated date for "updated_on" or "zone"; a missing view returns "".
     */
    private static String get_tvauto(JSONObject JsonObjData, Activity a, LinearLayout parent_root, View serial_root_inflate) throws JSONException {

        int i_pos = mymodel_string.JSONStrToInt(JsonObjData, "pos");
        String name_field = mymodel_json.StrIsInObj(JsonObjData, "name");

        String value_field = "";
        AutoCompleteTextView tv;
        if (serial_root_inflate != null) {
            tv = (AutoCompleteTextView) serial_root_inflate.findViewById(i_pos);
        } else {
            tv = (AutoCompleteTextView) parent_root.findViewById(i_pos);

            if (tv == null) {
                Log.e(TAG, "attention impossible de récupérer objet tv_1 ! ");
                try {

                    // The activity lookup is wrapped so a failure there, such as a view of another
                    // class at this id, only logs and leaves tv null.
                    tv = (AutoCompleteTextView) a.findViewById(i_pos);

                } catch (Exception e) {

                    e.printStackTrace();

                }
                if (tv != null) {

                    Log.e(TAG, "2e test : OK récupérer objet tv_1 ! ");

                } else {

                    Log.e(TAG, "2e test : KO récupérer objet tv_1 ! ");

                }
            }
        }

        if (tv != null) {

            value_field = tv.getText().toString();

            if (value_field.equals("")) {

                if (name_field.equals("android")) {
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => 1");

                    value_field = "1";
                }

                if (name_field.equals("updated_on")) {
                    value_field = mymodel_date.gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + value_field);
                }

            }

            // Reached after the android/updated_on fallbacks, so only other empty fields get here;
            // of those only "zone" gets a value.
            if (value_field.equals("")) {

                Log.v(TAG, "value_field VIDE pour " + name_field);

                if (name_field.equals("zone")) {
                    value_field = mymodel_date.gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + value_field);
                }

            } else {

                Log.i(TAG, "value_field trouvé pour " + name_field + " : " + value_field);

            }



        } else {
            Log.e(TAG, "CHAMP TEXT NON trouvé pour " + name_field + " : ");
            return "";
        }




        return value_field;

    }

    /**
     * Reads the EditText at "pos" from the activity and reverses its three "-"-separated parts,
     * e.g. "a-b-c" becomes "c-b-a"; an empty or missing field returns "".
     */
    private static String get_tv_date(JSONObject data, Activity a) throws JSONException {

        Log.d(TAG, "FONCTION get_tv_date DATA " + data);
        String new_value = "";
        String name_field = "";
        int pos_v = 0;

        try {

            // If "pos" is missing or not a number the exception is only printed, pos_v stays 0 and
            // the lookup below uses id 0.
            String pos = data.getString("pos");
            pos_v = Integer.parseInt(pos);

            if(data.has("name")) {

                name_field = data.getString("name");

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EditText tv = (EditText) a.findViewById(pos_v);
        String value_field = "";

        if (tv != null) {

            value_field = tv.getText().toString();
            Log.d(TAG, "value_field trouvé pour " + name_field + " : " + value_field);

        } else {

            Log.d(TAG, "value_field NON trouvé pour " + name_field + " : ");

        }

        if (!value_field.equals("")) {
            // inverse l'ordre des parties de la date
            String[] parts = value_field.split("-");

            new_value = parts[2] + "-" + parts[1] + "-" + parts[0];

        }

        Log.d(TAG, "new_value " + new_value);

        return new_value;

    }

    /**
     * Returns "1" for checked, "0" for unchecked and "" when no checkbox is found. serial_root is
     * searched when non-null, otherwise the activity; name_field is not used in the lookup.
     */
    private static String get_checkbox(JSONObject JsonObjData, String name_field, Activity a, View serial_root) throws JSONException {

        int i_pos = mymodel_json.IntIsInObj(JsonObjData, "pos");

        CheckBox tv;
        if (serial_root != null) {
            tv = (CheckBox) serial_root.findViewById(i_pos);
        } else {
            tv = (CheckBox) a.findViewById(i_pos);
        }

        if (tv != null) {
            boolean ischecked = tv.isChecked();

            if (ischecked) {
                return "1";
            } else {
                return "0";
            }
        } else {
            return "";
        }

    }

}
