/*
 * Builds a name string from the current values of other form fields. AutoNameGen takes a
 * "|"-separated list of field names and finds each one in All_source by its data name. It reads
 * the on-screen EditText whose id is that entry's pos, then formats the text by field type: plain
 * input, date, or a list id looked up in its table. Each piece is appended with a trailing hyphen,
 * and the last hyphen is removed before returning.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import org.json.JSONArray;
import org.json.JSONObject;

public class gui_autoname {

    static final String TAG = "MM_form_autoname";

    public static String AutoNameGen(Activity mAct, int position, String autoname_values, JSONArray All_source, JSONObject data) {

        Log.d(TAG, "AutoNameGen START");
        // The bar is escaped because split takes a regular expression; "a|b" gives two names,
        // searched in that order, so the parts of the result follow the list order.
        String[] SplitTable = autoname_values.split("\\|");
        int autoname_values_length = SplitTable.length;
        String autoname_value = "";
        String value_found = "";

        for (int a = 0; a < autoname_values_length; a++) {
            String SearchIn = SplitTable[a];
            Log.v(TAG, "value_field_ex : " + a + " " + SearchIn);
            // The inner loop does not stop at a match, so two entries with the same name both add
            // their value, and a name listed twice is added twice.
            for (int b = 0; b < All_source.length(); b++) {
                //json_array_source
                JSONObject source_b = mymodel_json.ObjIsInArrayIndex(All_source, b);
                JSONObject data_b = mymodel_json.ObjIsInObj(source_b, "data");
                String name_field_ex = mymodel_json.StrIsInObj(data_b, "name");
                String tbl_name_field_search = mymodel_json.StrIsInObj(data_b, "db");
                String type_field = mymodel_json.StrIsInObj(data_b, "type");
                // pos is the view id the field was given on screen, such as the id set from pos by
                // the auto-increment field.
                int pos_field = mymodel_string.JSONStrToInt(data_b, "pos");

                if (name_field_ex.equals(SearchIn)) {

                    Log.v(TAG, "trouve  " + SearchIn + " info dans la nomenclature sur ce champ : ");
                    /// obtenir la valeur du champ
                    EditText editText_autoname = null;
                    try {
                        // findViewById casts to EditText inside the try, so a view of another
                        // class with this id counts as not found; no view at all gives null.
                        editText_autoname = mAct.findViewById(pos_field);
                    } catch (Exception ex) {
                        // etape suivante
                    }
                    if (editText_autoname != null) {
                        value_found = editText_autoname.getText().toString();
                        Log.v(TAG, "value_found trouvé pour " + name_field_ex + " : " + value_found);
                    } else {
                        Log.v(TAG, "value_found NON trouvé pour " + name_field_ex + " : ");
                        // we go to the end and continu with next value
                        value_found = "";
                    }
                    // An empty field adds nothing, not even a hyphen, and type codes other than 1,
                    // 12 and 8 are skipped.
                    if (!value_found.equals("")) {

                        // type 1 - INPUT SIMPLE
                        if (type_field.equals("1")) {
                            //obtenir ce qu'on trouve dans ce champ
                            Log.v(TAG, "champ de type INPUT SIMPLE EX : " + name_field_ex + " position : " + position);
                            // Example: "red box" adds "red-box-" to the result.
                            value_found = value_found.replace(" ", "-");
                            autoname_value = autoname_value + value_found + "-";
                            Log.d(TAG, "INPUT autoname_value devient : " + autoname_value);
                        }
                        // 12 - DATE
                        if (type_field.equals("12")) {
                            Log.v(TAG, "champ de type DATE EX : " + name_field_ex);
                            String[] MyTable = value_found.split("-");
                            int SplitTableLength = MyTable.length;
                            if (SplitTableLength > 0) {

                                // premier element !
                                String length_ele = null;
                                try {
                                    length_ele = MyTable[0];
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (length_ele != null) {

                                    int length_ele_int = length_ele.length();
                                    Log.v(TAG, "length_ele : " + length_ele_int);
                                    // Both date orders end as year, month, day: "2017-03-24" and
                                    // "24-03-2017" both give "20170324".
                                    if (length_ele_int == 4 && SplitTableLength > 2) {
                                        Log.v(TAG, "length_ele de 4 : " + length_ele_int);
                                        // 0:2017
                                        value_found = MyTable[0] + MyTable[1] + MyTable[2];// 2017-03-24
                                    }
                                    if (length_ele_int == 2 && SplitTableLength > 2) {
                                        Log.v(TAG, "length_ele de 2 : " + length_ele_int);
                                        // 0:24
                                        value_found = MyTable[2] + MyTable[1] + MyTable[0];// 24-03-2017
                                    }
                                    // Any other first-part length, or fewer than three parts,
                                    // appends the date unchanged.
                                    Log.d(TAG, "DATE autoname_value deviens : " + value_found);
                                    autoname_value = autoname_value + value_found + "-";
                                }
                            }
                        }
                        // 8 - LISTE
                        if (type_field.equals("8")) {
                            //// MISE EN FORME de la valeur trouvé de l'id liste
                            Log.v(TAG, "champ de type LISTE déroulante EX : " + name_field_ex);
                            Log.v(TAG, "tbl_name_field_search : " + tbl_name_field_search);
                            String id_value = value_found;
                            Log.v(TAG, "id_value : " + id_value);
                            //// on doit obtenir la valeur nom du champ

                            if (!tbl_name_field_search.equals("")) {
                                // Looks up the row of the list's table whose id equals the stored
                                // value; null means no row, and the field then adds nothing.
                                JSONObject result_json = mymodel_sqlite.get_tbl_sqlite(mAct, tbl_name_field_search, "id", id_value, "", "");
                                if (result_json != null) {
                                    Log.v(TAG, "Data trouvée : " + result_json.toString());
                                    // on cherche un champ different de ID ex: "name"
                                    String title_key = mymodel_form.find_key_title_name(mAct, tbl_name_field_search);
                                    Log.v(TAG, "title_key : " + title_key);
                                    //// on doit obtenir la valeur du title_key
                                    value_found = mymodel_json.StrIsInObj(result_json, title_key);
                                    Log.v(TAG, "value_found : " + value_found);

                                    if (!value_found.equals("")) {
                                        value_found = value_found.replace(" ", "-");
                                        autoname_value = autoname_value + value_found + "-";
                                        Log.d(TAG, "LISTE autoname_value deviens : " + autoname_value);
                                    } else {
                                        Log.v(TAG, "value_found est vide pour " + name_field_ex + " !");
                                    }
                                } else {
                                    Log.v(TAG, "Data NON trouvée pour " + tbl_name_field_search + ", id_value : " + id_value);

                                }
                            } else {
                                Log.e(TAG, "tbl_name_field_search est vide ");
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "autoname_value FINAL devient : " + autoname_value);
        int length_string = autoname_value.length();
        Log.d(TAG, "autoname_value length_string : " + length_string);

        String last_string = "";
        try {
            // On an empty result substring(-1) throws StringIndexOutOfBoundsException, which is
            // caught, so last_string stays empty and "" is returned.
            last_string = autoname_value.substring(length_string - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "last_string : " + last_string);

        // si dernier char = "-"
        if (last_string.equals("-")) {
            //on enleve le dernier char !
            try {
                // Example: "red-box-20170324-" ends as "red-box-20170324".
                autoname_value = autoname_value.substring(0, length_string-1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d(TAG, "autoname_value FINAL devient : " + autoname_value);
        return autoname_value;
    }
}
