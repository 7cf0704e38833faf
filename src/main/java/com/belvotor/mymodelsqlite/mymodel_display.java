/*
 * Builds display text and widgets for list cells from JSON form descriptions. Each form entry (an
 * "attr"/"data" pair) is kept only if its attr id is in the item's select list. Its value is read
 * from the session row and reshaped by field type: cached or queried counters, foreign-key title
 * lookups and timestamp conversion. It is then appended as a "title : value" line. The three text
 * builders share the static select_fieldA, lg_user and SpeedKey, so each call overwrites what the
 * previous one left. The image methods show the earliest non-deleted file row of the <table>_file
 * table through Glide, and toolbar_to_display fills a layout with navigation buttons.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvotor.R;
import com.belvotor.gui.Avatar.AvatarList;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.mymodelsqlite.mymodel_display_comp.ftd_input;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * display data
 */
public class mymodel_display {
    /**
     * Tag used by every Log call in this class.
     */
    static public String TAG = "mm_display";

    /**
     * Node ids allowed for display, parsed from the item's select list. Each text builder
     * reassigns it before its loop, but only after the empty-list check, so an early return leaves
     * the previous call's list in place.
     */
    private static JSONArray select_fieldA = null;
    /**
     * Cache from "key_title_<table>" to the column holding a row's title in that table.
     * form_to_display replaces it with an empty object before each lookup. form_to_text keeps
     * whatever is stored, so its entries last as long as the class stays loaded.
     */
    private static JSONObject SpeedKey = new JSONObject();
    /**
     * Language code of the current user, refreshed at the start of each builder. It selects
     * title_<lg> labels and the suffix added to translated column names.
     */
    private static String lg_user = "";

    /**
     * Returns the cell text for an item using the form description loaded for the SESSION source.
     * For input-type fields it also calls ftd_input, which adds widgets to the BgCell parameter;
     * vi is only used to reset its own BgCell background. It returns "" when select_field is
     * empty, "notitle" when no field produced text, and otherwise the joined lines.
     */
    public static String form_to_display_simple(final Activity mActR, final View vi, LinearLayout BgCell, JSONObject current_item_data, JSONObject current_session_data) {
        String id_select = "";
        String hide_label = "";
        String retour_2 = "";
        int nb_display_field = 0;
        // Set first because both the label key (title_<lg>) and translated column names depend on
        // it.
        lg_user = mymodel_locale.get_lg_user(mActR);


        // id_select and hide_label are item settings; id_select only feeds the log.
        id_select = mymodel_json.StrIsInObj(current_item_data, "id_select");
        hide_label = mymodel_json.StrIsInObj(current_item_data, "hide_label");
        Log.v(TAG, "form_to_display start id_select => " + id_select);

        //fond de la cellule de la vue (distinct du layout passe aux champs de saisie)
        LinearLayout BgCell_vi = null;
        // The lookup sits in a try block because the cast throws if the BgCell view is not a
        // LinearLayout. In that case BgCell_vi stays null and the failure is only logged.
        if (vi != null) {
            try {
                BgCell_vi = (LinearLayout) vi.findViewById(R.id.BgCell);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "attention vi est NULL");
        }
        if (BgCell_vi != null) {
            // Transparent here, whereas form_to_display starts from white and may turn the cell
            // red for counters.
            BgCell_vi.setBackgroundColor(Color.TRANSPARENT);
        } else {
            Log.e(TAG, "KO vi est KO initialise couleur");
        }

        //---------------------------------------------
        //lecture table de description form ici!
        String table_name_form = "";
        // The form table name goes through placeholder substitution and is only used in the log
        // below.
        table_name_form = mymodel_json.StrIsInObj(current_item_data, "table_name_form");
        table_name_form = mymodel_string.replace_str_with_value(mActR, table_name_form, false);

        //--------------------------------------------
        //le formulaire est toujours lu depuis la table SESSION
        final String form_source = "SESSION";
        // The form array holds one object per field, each with attr.id (the node id) and data
        // (name, type, title_<lg>, db, value_type and so on).
        JSONArray req_list_form_ref_arr = mymodel_sqlite.LoadForm(form_source, mActR);
        if (form_source.equals("form")) {
            String prefDef3 = "[\n    {\n        \"attr\": {\n            \"id\": \"root\",\n            \"rel\": \"drive\"\n        },\n        \"data\": {\n            \"title\": \"form\"\n        },\n        \"children\": [\n            {\n                \"attr\": {\n                    \"id\": \"title\",\n                    \"rel\": \"folder\"\n                },\n                \"data\": {\n                    \"created_on\": \"2015-02-05 18:28:29\",\n                    \"name\": \"title\",\n                    \"type\": \"1\",\n                    \"require\": \"true\",\n                    \"traduit\": \"true\",\n                    \"title\": \"title\",\n                    \"title_fr\": \"Titre\",\n                    \"title_en\": \"Title\",\n                    \"title_es\": \"titulo\",\n                    \"table\": \"true\"\n                }\n            }\n\t\t]\n\t}\n]\n";
            req_list_form_ref_arr = mymodel_json.ArrayIsInArray(mymodel_json.StrToArray(prefDef3), "children");
        }
        JSONArray DATAform = req_list_form_ref_arr;
        // A null form is only logged. The field loop below runs only when the reported length is
        // positive.
        if (DATAform == null) {
            Log.e(TAG, "attention DATAform est NULL");
        }

        //---------------------------------------------
        //si select field est vide!
        String select_field_value = mymodel_json.StrIsInObj(current_item_data, "select_field");
        // Placeholders are substituted and the text unescaped before parsing. For example, a
        // select_field of ["title","zone"] yields select_fieldA with those two node ids.
        select_field_value = mymodel_string.unescape(mymodel_string.replace_str_with_value(mActR, select_field_value, false));
        Log.v(TAG, "select_field_value TEST xd2 " + table_name_form + " : " + select_field_value);
        // An empty select list ends the call with "", which callers can tell apart from the
        // "notitle" result.
        if (select_field_value.equals("")) {
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE x2");
            return "";
        }
        select_fieldA = mymodel_json.StringToArray(select_field_value);

        // The improve_reqArr preference holds precomputed counts as a JSON string keyed by column
        // name, each value mapping item ids to ints. For example, {"comments":{"42":3}} gives "3"
        // for the column comments when the session id is 42. An empty preference leaves
        // improve_reqArr null.
        String improve_reqArr_prefName = "improve_reqArr";
        String improve_reqArr_prefDef = mymodel_pref.get_my_value_string_preference(mActR, improve_reqArr_prefName);
        JSONObject improve_reqArr = null;
        if (!improve_reqArr_prefDef.equals("")) {
            improve_reqArr = mymodel_json.StrToObject(improve_reqArr_prefDef);
        }
        // The session row's id is the key into each column's count object.
        String id_item = mymodel_json.StrIsInObj(current_session_data, "id");

        //---------------------------------------------

        int	DATAformL = mymodel_json.LengthJSonArray(DATAform);
        // The length is logged at error level on every call, not only on failure.
        Log.e(TAG, "DATAformL : " + DATAformL);
        if (DATAformL > 0) {
            for (int i = 0; i < DATAformL; i++) {

                // ObjIsInArrayIndex and ObjIsInObj extract the entry and its parts; the attr id
                // and data name below come from them.
                JSONObject index_form_obj = mymodel_json.ObjIsInArrayIndex(DATAform, i);
                JSONObject AttrJS = mymodel_json.ObjIsInObj(index_form_obj, "attr");
                JSONObject DataJS = mymodel_json.ObjIsInObj(index_form_obj, "data");
                String nodeid = mymodel_json.StrIsInObj(AttrJS, "id");
                String name_field = mymodel_json.StrIsInObj(DataJS, "name");//name_field -> column_name

                // The attr id is copied into the data object so ftd_input receives it with the
                // field definition. This mutates the shared form array entry in place.
                mymodel_json.PutStrInObj(DataJS, "id", nodeid);

                //----------------------------------------
                //seuls les champs listes dans select_field sont affiches
                if (mymodel_json.IsInJsonArray(select_fieldA, nodeid)) {

                    // For lg_user "fr" the label comes from title_fr; an entry without that key
                    // yields the StrIsInObj result for an absent key.
                    String title_field = mymodel_json.StrIsInObj(DataJS, "title_" + lg_user);
                    String trad_key = mymodel_json.StrIsInObj(DataJS, "primary_key");//trad_key -> is_primary_key
                    String traduit_key = mymodel_json.StrIsInObj(DataJS, "traduit");
                    String type_field = mymodel_json.StrIsInObj(DataJS, "type");
                    String table_name_field = mymodel_json.StrIsInObj(DataJS, "db");//table_name_field aka foreign_key_table
                    String value_type_field = mymodel_json.StrIsInObj(DataJS, "value_type");//value_type_field -> value_type

                    Log.v(TAG, "INFO FIELD x2 - " + nodeid + "  - name_field => " + name_field + " , trad_key : " + traduit_key + " et " + trad_key + " et type_field " + type_field + " et table_name_field ->" + table_name_field + ", value_type_field =>" + value_type_field);

                    // A translated column gets the language suffix, so name "title" with lg_user
                    // "en" is read from title_en. The suffixed name is also the one used for the
                    // counter key and the separator checks below.
                    if (traduit_key.equals("true")) {
                        name_field = name_field + "_" + lg_user;
                    }

                    String field_value = mymodel_json.StrIsInObj(current_session_data, name_field);

                    //----------------------------------
                    if (type_field.equals("autocomplete")) {
                        // The types autocomplete, 1, createautoname, 2 and 222 each add an input
                        // widget through ftd_input. nb_display_field passes how many listed fields
                        // came before this one. The value is still added to the returned text as
                        // well.
                        ftd_input.ftd_input(mActR, BgCell, mActR, DataJS, current_item_data, current_session_data, nb_display_field);
                    }
                    if (type_field.equals("1")) {
                        ftd_input.ftd_input(mActR, BgCell, mActR, DataJS, current_item_data, current_session_data, nb_display_field);
                    }
                    if (type_field.equals("createautoname")) {
                        ftd_input.ftd_input(mActR, BgCell, mActR, DataJS, current_item_data, current_session_data, nb_display_field);
                    }
                    if (type_field.equals("2")) {
                        ftd_input.ftd_input(mActR, BgCell, mActR, DataJS, current_item_data, current_session_data, nb_display_field);
                    }
                    if (type_field.equals("222")) {
                        ftd_input.ftd_input(mActR, BgCell, mActR, DataJS, current_item_data, current_session_data, nb_display_field);
                    }
                    //----------------------------------
                    if (type_field.equals("counter_n")) {
                        // counter_n takes its value from the cached counts: an absent item id
                        // gives "0", and an absent column throws from getJSONObject and also gives
                        // "0". Without the preference the type becomes counter2, which no branch
                        // below handles, so the raw session value is shown.
                        if (improve_reqArr != null) {
                            JSONObject counter3_improve_reqArrS = null;
                            try {
                                counter3_improve_reqArrS = improve_reqArr.getJSONObject(name_field);
                                if (counter3_improve_reqArrS.has(id_item)) {
                                    field_value = "" + counter3_improve_reqArrS.getInt(id_item);
                                } else {
                                    field_value = "0";
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                field_value = "0";
                            }
                        } else {
                            type_field = "counter2";
                        }
                    }
                    //------------------

                    //toolbar_state : rien a calculer ici
                    if (type_field.equals("toolbar_state")) {
                    }
                    //-------------------------------------

                    //radio
                    if (type_field.equals("radio_activity")) {
                        // radio_activity stores a foreign id. The value is replaced with the
                        // title_<lg> column of the row with that id in the table named by "db".
                        JSONObject foreign_key_row = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_field, "id", field_value, "", "");//SELECT
                        field_value = mymodel_json.StrIsInObj(foreign_key_row, "title_" + lg_user);
                    }

                    if (type_field.equals("222")) {
                        Log.v(TAG, "start type field 222  => : " + field_value);
                    }

                    if (trad_key.equals("true")) {
                    }

                    //------------------------------------------------------
                    if (!type_field.equals("toolbar_state")) {

                        // Timestamp values are reformatted by StrDateEntoFr before display.
                        if (value_type_field.equals("timestamp")) {
                            field_value = mymodel_string.StrDateEntoFr(field_value);
                        }


                        // zone and file values end with " - " so they run together on one line;
                        // every other field ends with a newline. A translated zone field is named
                        // zone_<lg> at this point and so gets a newline.
                        String separateur = "\n";
                        if (name_field.equals("zone")) {
                            separateur = " - ";
                        } else {
                            separateur = "\n";
                        }
                        if (name_field.equals("file")) {
                            separateur = " - ";
                        }


                        // With hide_label "true" only values are appended; otherwise each gets its
                        // label. In both modes an empty value adds nothing, separator included.
                        if (hide_label.equals("true")) {
                            Log.v(TAG, "8 show_label ok =>" + field_value + "<=");
                            if (!field_value.equals("")) {retour_2 += "" + field_value + separateur;}
                        } else {
                            if (!field_value.equals("")) {
                                retour_2 += "" + title_field + " : " + field_value + separateur;
                            }
                        }
                    } else {
                        Log.e(TAG, "type_field EST DE  type toolbar_state");
                    }
                    //------------------------------------------------------

                    nb_display_field++;
                }
            }
        } else {
            Log.e(TAG, "lecture de dataform ..KO :'");
        }


        // Collapses the doubled dash sequence that appears when a " - " separator is followed by a
        // value that itself begins with " - ".
        retour_2 = mymodel_string.string_replace(retour_2, " -  - ", " - ");

        Log.v(TAG, "form_to_display END retour 2 => " + retour_2);
        // An empty result becomes "notitle" so it differs from the "" returned for an empty select
        // list.
        if (retour_2.equals("")) {
            retour_2 = "notitle";
        }
        return retour_2;
    }


    /**
     * formatter la vue pour mettre correctement les infos
     *
     * @param vi           input vue principal (liste)
     */
    public static String form_to_display(final View vi, Activity mActR, Context context, JSONArray DATAform, JSONObject current_item_data, JSONObject current_session_data, String table_name_form, String select_field_key) {
        // Builds cell text from a form description supplied by the caller, reading the select list
        // from the item key the caller names. Only form entries whose data has index_sqlite are
        // rendered. It returns "" when the select list is empty or the form is null. The cell
        // background is reset to white and turned red when a counter_n count is above zero.
        String title_field = "", type_field = "", value_type_field = "", trad_key = "", field_value = "";
        String retour_2 = "";
        String req_list = "";
        //LinearLayout
        LinearLayout BgCell = null;

        lg_user = mymodel_locale.get_lg_user(mActR);
        Log.v(TAG, "form_to_display start => " + lg_user);
        if(vi!=null){
            // Each call paints the cell white before any counter can set red, so the color depends
            // only on this item's counts.
            BgCell = (LinearLayout) vi.findViewById(R.id.BgCell);
            BgCell.setBackgroundColor(Color.WHITE);
        }else{
            Log.e(TAG, "attention vi est NULL");
        }


        JSONArray DATAform_loc_JSONArray = DATAform;
        if (DATAform_loc_JSONArray == null) {
            Log.e(TAG, "attention DATAform est NULL");
        }

        // The key is a parameter, unlike the fixed "select_field" of the simple variant, so one
        // item can carry several select lists.
        String select_field_value2 = mymodel_json.StrIsInObj(current_item_data, select_field_key);
        Log.d(TAG, "select_field_value : " + select_field_value2);
        if (select_field_value2.equals("")) {
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE");
            return "";
        }
        //--
        select_fieldA = mymodel_json.StringToArray(select_field_value2);

        //-----------------
        //optim pour ne pas avoir à refaire à chaque fois la req pour le calcul des counters n
        String improve_reqArr_prefName = "improve_reqArr";
        // Same counter cache as the simple variant, read through the given context.
        String improve_reqArr_prefDef = mymodel_pref.get_my_value_string_preference(context, improve_reqArr_prefName);
        JSONObject improve_reqArr = null;
        if (!improve_reqArr_prefDef.equals("")) {
            improve_reqArr = mymodel_json.StrToObject(improve_reqArr_prefDef);
        }
        JSONObject counter3_improve_reqArrS = null;
        String id_item = mymodel_json.StrIsInObj(current_session_data, "id");

        //------------------------------------------------------------------------

        if (DATAform_loc_JSONArray == null) {
            Log.e(TAG, "lecture de dataform ..KO :'");
            return "";
        }

        retour_2 = "";
        int	DATAformL = DATAform_loc_JSONArray.length();
        // A zero length is only logged; the loop then does not run and "" is returned.
        if (DATAformL == 0) {
            Log.e(TAG, "Longueur DATAformL est vide");
        }

        for (int i = 0; i < DATAformL; i++) {

            // Reads from DATAform directly, the same array held by the local alias.
            JSONObject index_form_obj = mymodel_json.ObjIsInArrayIndex(DATAform, i);
            JSONObject AttrJS = mymodel_json.ObjIsInObj(index_form_obj, "attr");
            JSONObject DataJS = mymodel_json.ObjIsInObj(index_form_obj, "data");

            String nodeid = mymodel_json.StrIsInObj(AttrJS, "id");
            String name_field = mymodel_json.StrIsInObj(DataJS, "name");//name_field -> column_name

            //----------------------------------------
            //seuls les champs listes dans select_field sont affiches
            if (mymodel_json.IsInJsonArray(select_fieldA, nodeid)) {

                title_field = mymodel_json.StrIsInObj(DataJS, "title_" + lg_user);
                trad_key = mymodel_json.StrIsInObj(DataJS, "primary_key");//trad_key -> is_primary_key
                type_field = mymodel_json.StrIsInObj(DataJS, "type");
                String table_name_field = mymodel_json.StrIsInObj(DataJS, "db");//table_name_field aka foreign_key_table
                value_type_field = mymodel_json.StrIsInObj(DataJS, "value_type");//value_type_field -> value_type
                req_list = mymodel_json.StrIsInObj(DataJS, "req_list");

                // Entries without index_sqlite are logged and produce no text. Here the column
                // name gets no language suffix.
                if (DataJS.has("index_sqlite")) {
                    field_value = "";
                    try {
                        field_value = mymodel_json.StrIsInObj(current_session_data, name_field);

                        // Same lookup as in the simple variant. A positive count also turns the
                        // cell red; for example, a count of 3 shows "3" on a red background.
                        if (type_field.equals("counter_n")) {
                            if (improve_reqArr != null) {
                                try {
                                    counter3_improve_reqArrS = improve_reqArr.getJSONObject(name_field);
                                    if (counter3_improve_reqArrS.has(id_item)) {
                                        int counter_value = counter3_improve_reqArrS.getInt(id_item);
                                        field_value = "" + counter_value;
                                        if (counter_value > 0 && BgCell != null) {
                                            BgCell.setBackgroundColor(Color.RED);
                                        }
                                    } else {
                                        field_value = "0";
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    field_value = "0";
                                }
                            } else {
                                type_field = "counter2";
                            }
                        }
                        //------------------

                        //counter
                        if (type_field.equals("counter")) {
                            // counter runs the field's req_list query after replacing {{id_item}}
                            // with the session id and shows the number of rows returned. An empty
                            // req_list shows "0". A failure sets "0" and rethrows to the outer
                            // handler, which skips the remaining type handling; the field is still
                            // appended.
                            try {
                                req_list = req_list.replace("{{id_item}}", id_item);
                                JSONArray req_list_formatt_arr;
                                if (!req_list.equals("")) {
                                    req_list_formatt_arr = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, req_list);
                                } else {
                                    Log.e(TAG, "list_req_list est vide je vais donc composer automatiquement une requete en me fondant sur le nom de la table et identifiant element");
                                    req_list_formatt_arr = null;
                                }
                                if (req_list_formatt_arr != null) {
                                    field_value = req_list_formatt_arr.length() + "";
                                } else {
                                    field_value = "0";
                                }
                            } catch (Exception e1) {
                                //en cas d'erreur le compteur vaut 0 et le reste du champ est ignore
                                field_value = "0";
                                throw e1;
                            }
                        }

                        //toolbar_state : rien a calculer ici
                        if (type_field.equals("toolbar_state")) {
                        }

                        // The foreign id is replaced with the title_<lg> column of the referenced
                        // row, as in the simple variant.
                        if (type_field.equals("radio_activity")) {
                            JSONObject foreign_key_row = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_field, "id", field_value, "", "");//SELECT
                            field_value = mymodel_json.StrIsInObj(foreign_key_row, "title_" + lg_user);
                        }

                        // Type 8 holds a foreign id into the table named by "db", and "0" counts
                        // as no reference. With an id, the title column is found from the
                        // <db>_form table entry whose title_key is "true": its name, plus _<lg>
                        // when traduit is "true". For example, db "client", name "label", traduit
                        // "true" and lg_user "fr" read client.label_fr.
                        if (type_field.equals("8")) {
                            if (field_value.equals("0")) {
                                field_value = "";
                            }
                            if (!field_value.equals("")) {
                                JSONObject foreign_key_row = mymodel_sqlite.get_tbl_sqlite(context, table_name_field, "id", field_value, "", "");

                                String form_table_name_field_value = table_name_field + "_form";
                                String SpeedKey_name = "key_title_" + table_name_field;
                                //le cache des cles de titre est vide a chaque evaluation
                                SpeedKey = new JSONObject();
                                String field_title_at_lg_user;
                                if (SpeedKey.has(SpeedKey_name)) {
                                    field_title_at_lg_user = mymodel_json.StrIsInObj(SpeedKey, SpeedKey_name);
                                } else {
                                    // Because the cache was just emptied, this form lookup runs
                                    // for every type 8 field shown.
                                    JSONObject foreign_key_form_value_json = mymodel_json.get_tbl_json(context, form_table_name_field_value, "title_key", "true", "", "");
                                    String traduit_key = mymodel_json.StrIsInObj(foreign_key_form_value_json, "traduit");
                                    field_title_at_lg_user = mymodel_json.StrIsInObj(foreign_key_form_value_json, "name");
                                    if (traduit_key.equals("true")) {
                                        field_title_at_lg_user = field_title_at_lg_user + "_" + lg_user;
                                    }
                                    // put can throw JSONException; the outer catch handles it and
                                    // the id stays as the value.
                                    SpeedKey.put(SpeedKey_name, field_title_at_lg_user);
                                }
                                String foreign_title = mymodel_json.StrIsInObj(foreign_key_row, field_title_at_lg_user);
                                if (foreign_title.equals("")) {
                                    foreign_title = mymodel_json.StrIsInObj(foreign_key_row, field_title_at_lg_user);
                                }
                                // The foreign id is kept when the referenced row has no title in
                                // that column.
                                if (!foreign_title.equals("")) {
                                    field_value = foreign_title;
                                }
                            } else {
                                // With no foreign id, the value comes from the session column
                                // named by the field's list_field_other entry, if that column is
                                // non-empty.
                                String field_value_list_field_other = mymodel_json.StrIsInObj(current_session_data, mymodel_json.StrIsInObj(DataJS, "list_field_other"));
                                if (!field_value_list_field_other.equals("")) {
                                    field_value = field_value_list_field_other;
                                }
                            }
                        }

                        if (trad_key.equals("true")) {
                        }
                    } catch (Exception e) {
                        // Any exception in the type handling leaves field_value as it was at that
                        // point, and the field is still rendered below.
                        e.printStackTrace();
                    }

                    //------------------------------------------------------
                    if (!type_field.equals("toolbar_state")) {

                        // Same timestamp conversion and separator rule as in the simple variant.
                        if (value_type_field.equals("timestamp")) {
                            field_value = mymodel_string.StrDateEntoFr(field_value);
                        }


                        String separateur = "\n";
                        if (name_field.equals("zone")) {
                            separateur = " - ";
                        } else {
                            separateur = "\n";
                        }
                        if (name_field.equals("file")) {
                            separateur = " - ";
                        }

                        // Fields labelled "id" or "tocheck" are shown without a label, and so is
                        // any field with an empty label. Unlike the simple variant, empty values
                        // are still appended.
                        if (title_field.equals("id")) {
                            title_field = "";
                        }
                        if (title_field.equals("tocheck")) {
                            title_field = "";
                        }
                        //test si le title est vide et affiche alors la value
                        if (title_field.equals("")) {
                            retour_2 += "" + field_value + separateur;
                        } else {
                            retour_2 += "" + title_field + " : " + field_value + separateur;
                        }
                    }
                    //------------------------------------------------------
                } else {
                    Log.e(TAG, "data form a pas indexsqlite");
                }
            }

        }

        // Concatenation of every rendered field, each followed by its separator.
        return retour_2;
    }


    /**
     * Same flow as form_to_display, with these differences: every field is written as "title :
     * value", even with an empty title or value; the cell color is not reset, but it turns red
     * when a counter is not "0"; counter_n has no branch here, so its raw column value is shown.
     * SpeedKey keeps its entries between calls.
     */
    public static String form_to_text(final Activity mActR, final View vi, Context context, JSONArray DATAform, JSONObject current_item_data, JSONObject current_session_data, String table_name_form, String select_field_key) {
        String title_field = "";
        String name_field = "";
        String type_field = "";
        String value_type_field = "";
        String trad_key = "";
        String field_value = "";
        String table_name_field = "";

        String retour_2 = "";
        String req_list = "";

        LinearLayout BgCell = null;
        lg_user = mymodel_locale.get_lg_user(mActR);

        // Without vi there is no cell to color, and counters only set the text.
        if  (vi  !=  null)  {  
            BgCell  =  (LinearLayout)  vi.findViewById(R.id.BgCell);  
        }

        if (DATAform == null) {
            Log.e(TAG, "attention DATAform est NULL");
        }

        String select_field_value2 = mymodel_json.StrIsInObj(current_item_data, select_field_key);
        Log.v(TAG, "select_field_value TEST : " + select_field_value2);
        if (select_field_value2.equals("")) {
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE");
            return "";
        }   
        // Shared select list, replaced only after the empty check, as in the other builders.
        select_fieldA = mymodel_json.StringToArray(select_field_value2);

        //------------------------------------------------------------------------

        if (DATAform != null) {

            retour_2 = "";

            int	DATAformL = DATAform.length();
            if (DATAformL == 0) {
                Log.e(TAG, "Longueur DATAformL est vide");
            }

            for (int i = 0; i < DATAformL; i++) {

                JSONObject index_form_obj = mymodel_json.ObjIsInArrayIndex(DATAform, i);

                JSONObject AttrJS = mymodel_json.ObjIsInObj(index_form_obj, "attr");
                JSONObject DataJS = mymodel_json.ObjIsInObj(index_form_obj, "data");

                String  nodeid = mymodel_json.StrIsInObj(AttrJS, "id");
                name_field = mymodel_json.StrIsInObj(DataJS, "name");

                //----------------------------------------
                //seuls les champs listes dans select_field sont affiches
                if (mymodel_json.IsInJsonArray(select_fieldA, nodeid)) {

                    title_field = mymodel_json.StrIsInObj(DataJS, "title_" + lg_user);
                    trad_key = mymodel_json.StrIsInObj(DataJS, "primary_key");
                    type_field = mymodel_json.StrIsInObj(DataJS, "type");
                    table_name_field = mymodel_json.StrIsInObj(DataJS, "db");
                    value_type_field = mymodel_json.StrIsInObj(DataJS, "value_type");
                    req_list = mymodel_json.StrIsInObj(DataJS, "req_list");

                    if (DataJS.has("index_sqlite")) {
                        Log.v(TAG, "DataForm " + name_field + " a index sqlite");

                        field_value = "";
                        try {
                            // The column name is used as stored, without a language suffix.
                            field_value = mymodel_json.StrIsInObj(current_session_data, name_field);

                            if (field_value.equals("")) {
                            }

                            if (type_field.equals("counter")) {
                                try {
                                    // {{id_item}} is replaced with the session row's id and the
                                    // query result is counted; an empty req_list gives "0".
                                    req_list = req_list.replace("{{id_item}}", mymodel_json.StrIsInObj(current_session_data, "id"));
                                    JSONArray req_list_formatt_arr;
                                    if (req_list.equals("")) {
                                        req_list_formatt_arr = null;
                                    } else {
                                        req_list_formatt_arr = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, req_list);
                                    }
                                    lg_user = mymodel_locale.get_lg_user(mActR);
                                    if (req_list_formatt_arr != null) {
                                        field_value = req_list_formatt_arr.length() + "";
                                    } else {
                                        field_value = "0";
                                    }
                                } catch (Exception e1) {
                                    //en cas d'erreur le compteur vaut 0 et le reste du champ est ignore
                                    field_value = "0";
                                    throw e1;
                                }
                                // Any count other than "0" paints the cell red. After a rethrown
                                // failure this line is not reached.
                                if (!field_value.equals("0") && BgCell != null) {
                                    BgCell.setBackgroundColor(Color.RED);
                                }
                            }
                            //toolbar_state : rien a calculer ici
                            if (type_field.equals("toolbar_state")) {
                            }
                            if (type_field.equals("radio_activity")) {
                                JSONObject foreign_key_row = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_field, "id", field_value, "", "");//SELECT
                                field_value = mymodel_json.StrIsInObj(foreign_key_row, "title_" + lg_user);
                            }
                            // The order is the reverse of form_to_display, and "0" is not treated
                            // as empty here, so "0" triggers a lookup of the row with id 0.
                            if (type_field.equals("8")) {
                                if (field_value.equals("")) {
                                    String field_value_list_field_other = mymodel_json.StrIsInObj(current_session_data, mymodel_json.StrIsInObj(DataJS, "list_field_other"));
                                    if (!field_value_list_field_other.equals("")) {
                                        field_value = field_value_list_field_other;
                                    }
                                } else {
                                    JSONObject foreign_key_row = mymodel_sqlite.get_tbl_sqlite(context, table_name_field, "id", field_value, "", "");

                                    String form_table_name_field_value = table_name_field + "_form";

                                    String field_value_default_for_guess;
                                    String field_title_at_lg_user;
                                    String SpeedKey_name = "key_title_" + table_name_field;
                                    // A cache hit reuses the column found earlier for this table,
                                    // so the <db>_form query runs once per table per process. For
                                    // example, the key "key_title_client" stores "label_fr".
                                    if (SpeedKey.has(SpeedKey_name)) {
                                        field_title_at_lg_user = mymodel_json.StrIsInObj(SpeedKey, SpeedKey_name);
                                    } else {
                                        JSONObject foreign_key_form_value_json = mymodel_json.get_tbl_json(context, form_table_name_field_value, "title_key", "true", "", "");
                                        String traduit_key = mymodel_json.StrIsInObj(foreign_key_form_value_json, "traduit");
                                        field_title_at_lg_user = mymodel_json.StrIsInObj(foreign_key_form_value_json, "name");
                                        if (traduit_key.equals("true")) {
                                            field_title_at_lg_user = field_title_at_lg_user + "_" + lg_user;
                                        }
                                        SpeedKey.put(SpeedKey_name, field_title_at_lg_user);
                                    }
                                    field_value_default_for_guess = mymodel_json.StrIsInObj(foreign_key_row, field_title_at_lg_user);
                                    if (field_value_default_for_guess.equals("")) {
                                        field_value_default_for_guess = mymodel_json.StrIsInObj(foreign_key_row, field_title_at_lg_user);
                                    }
                                    if (!field_value_default_for_guess.equals("")) {
                                        field_value = field_value_default_for_guess;
                                    }

                                }
                            }
                            if (trad_key.equals("true")) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //------------------------------------------------------
                        if (!type_field.equals("toolbar_state")) {

                            if (value_type_field.equals("timestamp")) {
                                field_value = mymodel_string.StrDateEntoFr(field_value);
                            }

                            String return_newLine = "\n";
                            if (name_field.equals("zone")) {
                                return_newLine = " - ";
                            } else {
                                return_newLine = "\n";
                            }
                            if (name_field.equals("file")) {
                                return_newLine = " - ";
                            }
                            // Unlike form_to_display, the label is always written, so an empty
                            // title gives " : value".
                            retour_2 += "" + title_field + " : " + field_value + return_newLine;
                        } else {
                            Log.e(TAG, "type_field est de type toolbar_state");
                        }
                        //------------------------------------------------------
                    } else {
                        Log.e(TAG, "data form a pas indexsqlite");
                    }
                }



            }
        } else {
            Log.e(TAG, "lecture de dataform ..KO :'");
        }

        // Logged with the form_to_display tag text.
        Log.v(TAG, "form_to_display END retour => " + retour_2);
        return retour_2;
    }


    /**
     * affiche l'image encapsulé
     */
    public static void img_to_display(final View vi, final Activity mActR, final Context mContext, final String tpl_table_name, final JSONObject itemObject, String id_select_find) {
        // Shows the first file attached to a list item in its cell image, or hides the image and
        // widens the title when the item's table has no file table. A found file is loaded locally
        // through Glide or handed to the downloader. A click stores the table and item id and
        // opens a page.
        File mDirFile = null;
        String id_file = "";
        String ext_file = "";
        String id_session = "";

        // A cast failure is caught here and leaves the view null.
        SquareImageView img = null;
        TextView title = null;
        try {
            img = (SquareImageView) vi.findViewById(R.id.img);
            title = (TextView) vi.findViewById(R.id.TextCell);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // File rows point to their item through article_id, matched against this id.
        String id_item = mymodel_json.StrIsInObj(itemObject, "id");

        //read img et file

        String table_name = tpl_table_name + "_file";
        //check table fichier existe !
        boolean IsTableExist = mymodel_sqlite.check_tbl_exist(mActR, table_name);
        // With no <table>_file table the image is removed from the layout and the title is widened
        // and aligned right. Both views are used here without a null check.
        if (!IsTableExist) {
            Log.d(TAG, "pas de table fichier donc arrêt");
            img.setVisibility(View.GONE);
            float vi_list2_title_width = 300f;
            // Convert the dps to pixels, based on density scale
            float scale = mActR.getResources().getDisplayMetrics().density;
            // Converts 300 dp to pixels with rounding; at density 2.0 this gives 300*2+0.5 =
            // 600.5, truncated to 600.
            int pixels = (int) (vi_list2_title_width * scale + 0.5f);
            title.setWidth(pixels);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            title.setLayoutParams(layoutParams);
            return;
        }

        //récupere le fichier de ce document
        String order_field = "created_on";
        String order_type = "asc";
        String id_select_filter = "article_id";

        String id_select_filter_value = id_item;

        String deleted_on_field = "deleted_on";
        // Columns and values are passed pipe-separated: article_id equals the item id, and
        // deleted_on equals the quoted empty value. Rows are ordered by created_on ascending, and
        // the call gives back one JSONObject or null.
        JSONObject ResultFile = mymodel_sqlite.get_tbl_sqlite(mActR, table_name, id_select_filter + "|" + deleted_on_field, id_select_filter_value + "|\"\"", order_field, order_type);

        if (ResultFile != null) {
            try {
                // Each key is read in its own try block, so an absent ext still keeps the id; only
                // _id_session is optional.
                id_file = ResultFile.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                ext_file = ResultFile.getString("ext");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (ResultFile.has("_id_session")) {
                    id_session = ResultFile.getString("_id_session");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // la gestion de click et lancement du form
        if (img != null) {
            // INVISIBLE keeps the image's space in the layout while no file is confirmed.
            img.setVisibility(View.INVISIBLE);
        }

        if (!id_file.equals("")) {

            // The path is the directory for this table and session plus "<id>.<ext>"; for example,
            // id 17 and ext jpg give <dir>/17.jpg.
            mDirFile = mymodel_file.mkdirspec(mContext, tpl_table_name, id_session);
            String final_file = mDirFile.getPath() + File.separator + id_file + "." + ext_file;
            Log.v(TAG, "Lecture du fichier : " + final_file);
            File imgFile = null;
            try {
                imgFile = new File(final_file);
            } catch (Exception e) {
                Log.e(TAG, "Erreur lecture fichier : " + final_file);
                e.printStackTrace();
            }

            if (imgFile != null) {
                // The click handler is set whether or not the file exists locally. It stores the
                // table name and item id as preferences, then opens a page object carrying
                // id_select_find.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
                        mymodel_pref.put_my_value_string_preference(mContext, "id_item", id_select_find);
                        //Object
                        JSONObject pageObj = mymodel_json.new_obj();
                        mymodel_json.PutStrInObj(pageObj, "_id_page", "b5DZbHDT");
                        mymodel_json.PutStrInObj(pageObj, "id_item", id_select_find);
                        mymodel_tpl.data_tpl_to_intent(mActR, pageObj);
                    }
                });

                if (imgFile.exists()) {
                    img.setVisibility(View.VISIBLE);
                    // Glide first shows a 10% size thumbnail and skips the fade animation.
                    Glide.with(mContext)
                            .load(final_file)
                            .dontAnimate()
                            .thumbnail(0.1f)
                            .into(img);
                } else {
                    Log.e(TAG, "fichier existe pas x2 ! : " + final_file);

                    // The file is not on disk, so the view is made visible and the downloader gets
                    // the file row and the target ImageView.
                    img.setVisibility(View.VISIBLE);
                    mymodel_download.downloadOneFile(mActR, ResultFile, tpl_table_name, img);


                }
            }
        } else {
            // No file row: the image stays invisible.
            if (img != null) {
                img.setVisibility(View.INVISIBLE);
            }

        }

    }

    //permet d'afficher une image
    public static String img_to_display2(final ImageView img, final Activity mActR, final Context mContext, JSONObject CurrentItemData, JSONObject PrimaryKeydata) {
        // Shows the first non-deleted file of a record in the given ImageView. The table comes
        // from select_field_table in CurrentItemData and the record id from PrimaryKeydata. Unlike
        // img_to_display, a file absent on disk is only logged, not downloaded. A click opens
        // AvatarList. The return value is always null.
        Log.d(TAG, "img_to_display2");
        String tpl_table_name = mymodel_json.StrIsInObj(CurrentItemData, "select_field_table");
        Log.d(TAG, "tpl_table_name : " + tpl_table_name);
        String value_primary_key = mymodel_json.StrIsInObj(PrimaryKeydata, "id");
        Log.d(TAG, "value_primary_key : " + value_primary_key);


        String id_file = "";
        String ext_file = "";
        String id_session = "";

        // The file table uses the same <table>_file naming and the same query as img_to_display.
        String table_name = tpl_table_name + "_file";

        //récupere le fichier de ce document
        JSONObject resultFile = null;
        String order_field = "created_on";
        String order_type = "asc";
        String id_select_filter = "article_id";
        String id_select_filter_value = value_primary_key;
        String deleted_on_field = "deleted_on";
        resultFile = mymodel_sqlite.get_tbl_sqlite(mActR, table_name, id_select_filter + "|" + deleted_on_field, id_select_filter_value + "|\"\"", order_field, order_type);

        // A null result leaves id_file empty, so the image is hidden below.
        if (resultFile == null) {
            Log.e(TAG, "ResultFile est null");
        } else {
            Log.d(TAG, "ResultFileList : " + resultFile.toString());
            try {
                id_file = resultFile.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                ext_file = resultFile.getString("ext");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (resultFile.has("_id_session")) {
                    id_session = resultFile.getString("_id_session");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "id_file : " + id_file + "  ext_file : " + ext_file);
        }

        // The file path is built the same way as in img_to_display.
        if (!id_file.equals("")) {
            File mDirFile = mymodel_file.mkdirspec(mContext, tpl_table_name, id_session);
            String final_file = mDirFile.getPath() + File.separator + id_file + "." + ext_file;
            Log.v(TAG, "Lecture du fichier : " + final_file);
            File imgFile = null;
            try {
                imgFile = new File(final_file);
            } catch (Exception e) {
                Log.e(TAG, "Erreur lecture fichier : " + final_file);
                e.printStackTrace();
            }

            if (imgFile != null) {
                if (imgFile.exists()) {
                    img.setVisibility(View.VISIBLE);
                    // The load is skipped without a context, and Glide errors are caught so the
                    // image just stays empty.
                    if (mContext != null) {
                        try {
                            Glide.with(mContext)
                                    .load(final_file)
                                    .dontAnimate()
                                    .thumbnail(0.1f)
                                    .into(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clears the stored id_item before opening the avatar list.
                            mymodel_pref.put_my_value_string_preference(mContext, "id_item", "");
                            Intent newActivity = new Intent(mContext, AvatarList.class);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
                            // an Activity.
                            newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(newActivity);
                        }
                    });

                } else {
                    // The image keeps whatever visibility it had before.
                    Log.e(TAG, "fichier existe pas ! : " + final_file);
                }
            }



        } else {
            if (img != null) {
                img.setVisibility(View.INVISIBLE);
            }

        }


        // Callers get null in every case.
        return null;
    }


    /**
     * ajoute les boutons de la toolbar dans le layout designe par layout_id_name
     */
    public static void toolbar_to_display(final View vi, final Activity mAct, final Context mContext, final String tpl_table_name, final ArrayList<Map<String, String>> data,
                                          JSONArray toolbar_arr, int position, String layout_id_name) {
        // Clears the layout found by name and adds one equal-weight button per toolbar entry,
        // labelled from title_fr whatever the user's language. Each click stores edit mode and the
        // selected id, then opens the entry's page.
        int toolbar_arrL;
        // layout_id_name is the resource name of a layout id in this package, resolved at run time.
        LinearLayout toolbar_layout = (LinearLayout) vi.findViewById(mAct.getResources().getIdentifier(
                layout_id_name, "id", mAct.getPackageName()));
        //on efface le contenu du layout
        toolbar_layout.removeAllViews();

        // A null array gives zero buttons, but the layout has already been cleared.
        if (toolbar_arr != null) {

            Log.v(TAG, "ArrayToolbar : " + toolbar_arr);
            toolbar_arrL = toolbar_arr.length();
        } else {
            toolbar_arrL = 0;
        }


        if (toolbar_arrL > 0) {
            for (int i = 0; i < toolbar_arrL; i++) {

                // An entry that is not an object leaves this empty object, which gives a button
                // with an empty label and no page.
                JSONObject line = new JSONObject();
                try {
                    line = toolbar_arr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String button_name = mymodel_json.StrIsInObj(line, "title_fr");
                String button_id_page = mymodel_json.StrIsInObj(line, "_id_page");

                Log.d(TAG, "button_name : " + button_name);

                Button btn = new Button(mAct);//rappel : si il y a null la pas possible de faire cela car le context est A NULL ou layout est a NULL
                // Weight 1 for every button splits the toolbar width equally.
                btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                btn.setText(button_name);
                // Final copy so the click listener can capture the page id.
                final String final_button_id_page = button_id_page;

                //bouton
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the row is bound; find_id resolves it
                        // against data at click time.
                        Log.d(TAG, "click btn_edit position : " + position);

                        mymodel_pref.put_my_value_string_preference(mContext, "ModeAct", "EDIT");
                        String id_select_find = GenericListFct.find_id(position, data);
                        Log.d(TAG, "click btn_edit id_select_find : " + id_select_find);

                        // The key is per table, for example id_selected_SESSION for the SESSION
                        // table.
                        String pref_key_name = "id_selected_" + tpl_table_name;
                        Log.d(TAG, "tpl_table_name : " + tpl_table_name);
                        Log.d(TAG, "pref_key_name : " + pref_key_name);
                        mymodel_pref.put_my_value_string_preference(mContext, pref_key_name, id_select_find);

                        // Selecting a SESSION row also makes it the current session id.
                        if (tpl_table_name.equals("SESSION")) {
                            mymodel_pref.put_my_value_string_preference(mContext, "id_session", id_select_find);
                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_SESSION", id_select_find);
                            Log.d(TAG, "session en cours enregistre : " + id_select_find);
                        }


                        // The button's page id is sent as both _id_page and id_next_page, together
                        // with the clicked item id.
                        if (!final_button_id_page.equals("")) {
                            JSONObject button_object = new JSONObject();
                            try {
                                button_object.put("_id_page", final_button_id_page);
                                button_object.put("id_next_page", final_button_id_page);
                                button_object.put("id_item", id_select_find);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.v(TAG, "button_object " + button_object.toString());
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        } else {
                            // An entry without _id_page still saves the selection preferences but
                            // opens nothing.
                            Log.e(TAG, "button_id_page est vide !");
                        }
                    }
                });
                toolbar_layout.addView(btn);

            }
        }
    }
}
