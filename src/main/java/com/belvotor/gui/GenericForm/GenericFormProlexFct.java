/*
 * Trims a form's list of selectable field names according to the transport type of the control
 * whose id is in the hidden values. For a "SESSION" call it looks up that control in the CONTROLES
 * table and reads its typtransport letter. Unless the type is "M", it blanks the hidden
 * "_id_navires". For types "F", "R" and "B" it also drops "navire" entries from the field list.
 * The array passed in is changed in place and returned; any other TypeFct returns it untouched.
 */
package com.belvotor.gui.GenericForm;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericFormProlexFct {

    private static final String TAG="HackProlex";

    //genericform
    public static JSONArray HackProlex (Context mContext, String TypeFct, JSONArray  SelectFieldArr, JSONObject Hidden){
        if (TypeFct.equals("SESSION")) {
            Log.d(TAG, "repars origine template de selectfieldform");
            Log.d(TAG, "SelectFieldForm " + SelectFieldArr.toString());
            String id_controle=mymodel_json.StrIsInObj(Hidden, "_id_controles");
            Log.d(TAG, "id_controle selectionné : " +  id_controle);

            int DataLength=0;
            // The length is taken before any removal, so the scan below runs over the original
            // entries.
            DataLength = SelectFieldArr.length();

            JSONObject DataControle=mymodel_sqlite.get_tbl_sqlite(mContext, "CONTROLES", "id", id_controle, "", "");
            String type_control=mymodel_json.StrIsInObj(DataControle, "typtransport");
            Log.d(TAG, "type_control ? : " +  type_control);

                // This test runs before the empty-to-"R" default, so a control with a blank
                // transport type also has its "_id_navires" cleared.
                if (type_control.equals("M")){
                    Log.d(TAG, "type_control est maritime donc garde id navire");
                }
                else{
                    Log.d(TAG, "supprime id navire");
                    try {
                        Hidden.put("_id_navires", "");
                    } catch (JSONException e) {e.printStackTrace();}
                }

                // si pas de controle alors presume c'est routier
                if (type_control.equals("")){
                    // A blank type is treated as road: with typtransport "" the value becomes "R",
                    // and a "navire" entry at, say, index 2 is queued for removal.
                    type_control="R";
                }
                Log.d(TAG, "type_control : " +  type_control);

                // Positions are collected first, and the array is only changed after the scan
                // ends, so the scan's bound DataLength stays valid.
                JSONArray ArrRemove = new JSONArray();
                for (int l1 = 0; l1 < DataLength; l1++) {
                    try {
                        String val = "";
                        try {
                            // If an element cannot be read, val stays "" and matches none of the
                            // rules below.
                            val = SelectFieldArr.get(l1).toString();
                        } catch (JSONException e) {e.printStackTrace();}
                        Log.d(TAG, "id_controle value_key : " + val);

                        if (type_control.equals("") && (val.equals("navire"))){
                                Log.d(TAG, "supprime champ navire car vide ");
                        }

                        if (type_control.equals("M") && (val.equals("transport"))){
                                Log.d(TAG, "supprime transport car maritime");
                        }
                        if (type_control.equals("F") && (val.equals("navire"))){
                                Log.d(TAG, "supprime navire");
                                ArrRemove.put(l1);
                        }
                        if (type_control.equals("R") && (val.equals("navire"))){
                                Log.d(TAG, "supprime navire");
                                ArrRemove.put(l1);
                        }
                        if (type_control.equals("B") && (val.equals("navire"))){
                                Log.d(TAG, "supprime navire");
                                ArrRemove.put(l1);
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            Log.d(TAG, "x2 SelectFieldForm  AVANT SUPPRESSION : " +  SelectFieldArr.toString());
            Log.d(TAG, "ArrRemove : " +  ArrRemove);
            int ArrRemoveLen = mymodel_json.LengthJSonArray(ArrRemove);
            int int_remove = -1;
            // Queued positions are removed in the order collected. For example, with
            // ["a","navire","b"] and type "R", index 1 is queued and the list becomes ["a","b"].
            for (int xi=0;xi<ArrRemoveLen; xi++){
                try {
                    int_remove = ArrRemove.getInt(xi);
                    Log.d(TAG, "int_remove : " + int_remove);
                    SelectFieldArr.remove(int_remove);
                } catch (JSONException e) {e.printStackTrace();}
            }

            Log.d(TAG, "x2 SelectFieldForm  APRES SUPPRESSION : " +  SelectFieldArr.toString());
            Log.d(TAG, "x2 ResultFile  spe : " +  Hidden.toString());
        }

        return SelectFieldArr;
    }

}
