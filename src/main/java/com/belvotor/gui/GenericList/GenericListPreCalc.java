/*
 * Narrows checklist and element ids for the selected chassis and saves them in preferences as
 * SQL-ready id lists. Both methods walk the same chain: the session row gives the client id, the
 * selected chassis row gives the model id, and the model row gives the brand and goods ids.
 * filter_elements_checklist keeps checklist ids whose merged value equals 3 after combining the
 * goods, client and brand link tables. filter_elements_chassis stores element ids for the goods
 * type and, separately, the client's brand elements flagged vo = 1.
 */
package com.belvotor.gui.GenericList;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListPreCalc {
    private static String TAG = "GenericListPreCalc";

    /**
     * Stops without writing the preference when the chassis row, its model id or the model's brand
     * id is empty, so a previously stored ids_selected_ELEMENTS_CHECKLIST stays in place.
     */
    public static void filter_elements_checklist(Context mContext) {
        Log.d(TAG, "filter_elements_checklist start");

        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(
                mContext,
                "SESSION",
                "id",
                mymodel_pref.get_id_in_pref(mContext, "SESSION"),
                "",
                ""
        );

        Log.d(TAG, "data_session PRECALC => " + data_session);

        String _id_clients = mymodel_json.StrIsInObj(data_session, "_id_clients");

        // get pref id
        String id_chassis_test = mymodel_pref.get_id_in_pref(mContext, "CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS => " + id_chassis_test);

        JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(
                mContext,
                "CHASSIS",
                "id",
                id_chassis_test,
                "",
                ""
        );

        Log.d(TAG, "data_chassis x1 => " + data_chassis);

        // The id is read back from the fetched row rather than from the preference, so a
        // preference pointing at a missing chassis also stops here.
        String id_chassis = mymodel_json.StrIsInObj(data_chassis, "id");

        if (id_chassis.equals("")) {
            Log.e(TAG, "arret id id_chassis_test est vide");
            return;
        }

        String _id_modeles = mymodel_json.StrIsInObj(data_chassis, "_id_modeles");



        Log.d(TAG,"_id_clients => " + _id_clients);

        if (_id_modeles.equals("")) {
            Log.e(TAG, "arret id _id_modeles est vide");
            return;
        }

        Log.d(TAG,"_id_modeles => " + _id_modeles);

        JSONObject data_modele = mymodel_sqlite.get_tbl_sqlite(
            mContext,
            "MODELES",
            "id",
            _id_modeles,
            "",
            ""
        );

        Log.d(TAG, "data_modele => " + data_modele);

        String _id_marques = mymodel_json.StrIsInObj(data_modele, "_id_marques");
        String _id_marchandise = mymodel_json.StrIsInObj(data_modele, "_id_marchandise");

        Log.d(TAG,"_id_marques => " + _id_marques);

        Log.d(TAG, "data_chassis x2 => " + data_chassis);
        Log.d(TAG,"_id_marchandise => " + _id_marchandise);
        Log.d(TAG,"_id_clients => " + _id_clients);

        // genere liste
        // compare avec une autre

        String req_CHECKLIST = "SELECT * FROM CHECKLIST";

        Log.d(TAG,"req_CHECKLIST => " + req_CHECKLIST);

        JSONArray data_CHECKLIST = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                req_CHECKLIST);

        Log.d(TAG, "data_CHECKLIST => " + data_CHECKLIST);

        // Models with no goods id fall back to goods id 1.
        _id_marchandise = _id_marchandise.equals("") ? "1" : _id_marchandise;

        // Each value placed in a quoted SQL literal has that literal's quote character doubled, so
        // a"b becomes a""b.
        String req_1 = "SELECT * FROM CHECKLIST_MARCHANDISE WHERE marchandise_id = \"" + _id_marchandise.replace("\"", "\"\"") + "\"";

        Log.d(TAG,"req_1 => " + req_1);

        JSONArray data_CHECKLIST_MARCHANDISE = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                req_1);

        Log.d(TAG, "data_CHECKLIST_MARCHANDISE => " + data_CHECKLIST_MARCHANDISE);

        String req_CHECKLIST_CLIENTS = "SELECT * FROM CHECKLIST_CLIENTS WHERE clients_id = '" + _id_clients.replace("'", "''") + "'";

        Log.d(TAG, "req_CHECKLIST_CLIENTS => " + req_CHECKLIST_CLIENTS);

        JSONArray data_CHECKLIST_CLIENTS2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                req_CHECKLIST_CLIENTS);

        Log.d(TAG, "CHECKLIST_CLIENTS data => " + data_CHECKLIST_CLIENTS2);
        int length_data_CHECKLIST_CLIENTS2 = mymodel_json.LengthJSonArray(data_CHECKLIST_CLIENTS2);
        Log.d(TAG, "count_CHECKLIST_CLIENTS => " + length_data_CHECKLIST_CLIENTS2);

        if (_id_marques.equals("")) {
            Log.e(TAG, "arret id marque est vide");
            return;
        }

        String req_CHECKLIST_MARQUES = "SELECT * FROM CHECKLIST_MARQUES WHERE marques_id = '" + _id_marques.replace("'", "''") + "'";

        JSONArray data_CHECKLIST_MARQUES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                req_CHECKLIST_MARQUES);

        int length_data_CHECKLIST_MARQUES = mymodel_json.LengthJSonArray(data_CHECKLIST_MARQUES);

        // When no rows exist for this brand, the rows with an empty marques_id serve as the
        // brand-independent default.
        if (length_data_CHECKLIST_MARQUES==0) {
            data_CHECKLIST_MARQUES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                    mContext,
                    "SELECT * FROM CHECKLIST_MARQUES WHERE marques_id = ''");
        }

        Log.d(TAG, "data_CHECKLIST_MARQUES => " + data_CHECKLIST_MARQUES);

        // The three link results go through compile_key in a chain: each call starts from the
        // object the previous call returned, with checklist_id as the key.
        JSONObject synth_1 = mymodel_sqlite.compile_key(
                data_CHECKLIST_MARCHANDISE,
                "checklist_id",
                new JSONObject());

        Log.d(TAG, "Synth 1 => " + synth_1);

        JSONObject synth_2 = mymodel_sqlite.compile_key(
                data_CHECKLIST_CLIENTS2,
                "checklist_id",
                synth_1);

        Log.d(TAG, "Synth 2 => " + synth_2);

        JSONObject synth_3 = mymodel_sqlite.compile_key(
                data_CHECKLIST_MARQUES,
                "checklist_id",
                synth_2);

        Log.d(TAG, "Synth 3 => " + synth_3);

        String ids_sum = "";

        Iterator<String> iter = synth_3.keys();
        while (iter.hasNext()) {
            String ky = iter.next();

            int test_int = mymodel_json.IntIsInObj(synth_3, ky);

            Log.d(TAG, "test_int => " + test_int);

            // Only keys whose value is exactly 3 enter the list, each single-quoted and followed
            // by a comma, so keys 4 and 9 build '4','9', and that string goes through
            // removeLastCharOptional before it is stored.
            if (test_int==3) {
                Log.d(TAG, "obj 3 => " + ky);
                ids_sum = ids_sum + "\'" + ky.replace("'", "''") + "',";
            }
        }

        ids_sum = mymodel_string.removeLastCharOptional(ids_sum);
        Log.d(TAG,"ids_sum => " + ids_sum);

        mymodel_pref.put_my_value_string_preference(mContext,
                "ids_selected_ELEMENTS_CHECKLIST",
                ids_sum);
    }

    /**
     * Has no early returns: empty ids from missing rows flow into the queries, and the resulting
     * lists, even empty ones, are still written to both preferences.
     */
    public static void filter_elements_chassis(Context mContext) {
        // construit une liste d'id d'elements

        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(
                mContext,
                "SESSION",
                "id",
                mymodel_pref.get_id_in_pref(mContext, "SESSION"),
                "",
                ""
        );

        Log.d(TAG,"filter_elements_chassis data_session => " + data_session);

        String _id_clients = mymodel_json.StrIsInObj(data_session, "_id_clients");

        // get pref id
        String id_chassis_test =  mymodel_pref.get_id_in_pref(mContext, "CHASSIS");

        JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(
                mContext,
                "CHASSIS",
                "id",
                id_chassis_test,
                "",
                ""
        );

        Log.d(TAG, "data_chassis x3 => " + data_chassis);

        String _id_modeles = mymodel_json.StrIsInObj(data_chassis, "_id_modeles");

        Log.d(TAG,"_id_clients => " + _id_clients);
        Log.d(TAG,"_id_modeles => " + _id_modeles);

        JSONObject data_modele = mymodel_sqlite.get_tbl_sqlite(
                mContext,
                "MODELES",
                "id",
                _id_modeles,
                "",
                ""
        );

        Log.d(TAG, "data_modele => " + data_modele);

        String _id_marques = mymodel_json.StrIsInObj(data_modele, "_id_marques");
        String _id_marchandise = mymodel_json.StrIsInObj(data_modele, "_id_marchandise");

        Log.d(TAG,"_id_marques => " + _id_marques);

        Log.d(TAG, "data_chassis => " + data_chassis);
        Log.d(TAG,"_id_marchandise => " + _id_marchandise);
        Log.d(TAG,"_id_clients => " + _id_clients);

        //get element selected using id marchandise
        String filter_elm_marchandise = "SELECT * FROM ELEMENTS_MARCHANDISE WHERE marchandise_id = \"" + _id_marchandise.replace("\"", "\"\"") + "\"";

        // Ids of ELEMENTS_MARCHANDISE rows for the model's goods type are stored as
        // ids_selected_ELEMENTS through array_to_ids, regardless of client or brand.
        JSONArray elm_marchandise = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                filter_elm_marchandise
        );

        String ids_selected_ELEMENTS = mymodel_sqlite.array_to_ids(elm_marchandise, "id");

        Log.d(TAG,"liste ELEMENTS_MARCHANDISE => " + elm_marchandise);
        Log.d(TAG,"ids_selected_ELEMENTS => " + ids_selected_ELEMENTS);

        mymodel_pref.put_my_value_string_preference(mContext,
                "ids_selected_ELEMENTS",
                ids_selected_ELEMENTS);


        // genere liste
        // compare avec une autre
        String filter_ELEMENTS = "SELECT * FROM ELEMENTS WHERE _id_clients = \"" + _id_clients.replace("\"", "\"\"") + "\" AND _id_marques = \"" + _id_marques.replace("\"", "\"\"") + "\" AND vo = 1";

        JSONArray elm_chassis = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                mContext,
                filter_ELEMENTS
        );

        int count_test_1 = mymodel_json.LengthJSonArray(elm_chassis);

        // If the client has no elements for this brand, the fallback uses the client's elements
        // whose brand is empty; vo = 1 applies in both queries.
        if (count_test_1==0) {
            // cherche un modele vide
            filter_ELEMENTS = "SELECT * FROM ELEMENTS WHERE _id_clients = \"" + _id_clients.replace("\"", "\"\"") + "\" AND _id_marques = \"\" AND vo = 1";

            elm_chassis = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(
                    mContext,
                    filter_ELEMENTS
            );

            count_test_1 = mymodel_json.LengthJSonArray(elm_chassis);

            Log.d(TAG, "count_test_1 => " + count_test_1);
        }


        Log.d(TAG,"liste ELEMENTS => " + elm_chassis);

        int i_selected = mymodel_json.LengthJSonArray(elm_chassis);
        String ids_selected_ELEMENTS_CHASSIS = "";

        // construit un IDS
        for (int im = 0; im < i_selected; im++) {
            //Get json data
            JSONObject mobj = mymodel_json.ObjIsInArrayIndex(elm_chassis, im);

            Log.d(TAG,"mobj => " + mobj);

            String x_id = mymodel_json.StrIsInObj(mobj, "id");

            // Builds double-quoted, comma-joined ids for an IN list, so ids 4 and 9 give "4","9",
            // before removeLastCharOptional is applied; with no rows the loop adds nothing.
            ids_selected_ELEMENTS_CHASSIS = ids_selected_ELEMENTS_CHASSIS + "\"" + x_id.replace("\"", "\"\"") + "\",";
        }

        ids_selected_ELEMENTS_CHASSIS = mymodel_string.removeLastCharOptional(ids_selected_ELEMENTS_CHASSIS);
                String req_ELEMENTS_MARCHANDISE = "SELECT * FROM ELEMENTS_MARCHANDISE WHERE marchandise_id = '" + _id_marchandise.replace("'", "''") + "' AND elements_id IN (" + ids_selected_ELEMENTS_CHASSIS + ")";

        Log.d(TAG,"req_ELEMENTS_MARCHANDISE => " + req_ELEMENTS_MARCHANDISE);

        mymodel_pref.put_my_value_string_preference(mContext,
                "ids_selected_ELEMENTS_CHASSIS",
                ids_selected_ELEMENTS_CHASSIS);
    }
}
