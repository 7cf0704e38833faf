/*
 * Builds the list of carriers offered for the session's current control.
 * req_element_SESSION_TRANSPORTEURS reads the control id from the session object and loads that
 * CONTROLES row to get its typtransport value. It then hands that value to yo2. yo2 collects the
 * carrier ids linked to that transport mode in TRANSPORTEURS_MODETRANSPORT and loads the matching
 * TRANSPORTEURS rows. When the id list from preset "22" is non-empty, the rows are also limited to
 * that list, and they are sorted by the column and direction held in ObjCurrentTri.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_SESSION_TRANSPORTEURS {

    public static String TAG = "mm_custom_TRANSPORTEURS";

    public static JSONArray req_element_SESSION_TRANSPORTEURS(Activity activity,  JSONObject ObjtmpSESSION, JSONObject ObjCurrentTri) {

        JSONArray data_ELEMENTS = null;

        //récupère id de _id_controles dans document objet Session encours
        String typed_search_controles_id = mymodel_json.StrIsInObj(ObjtmpSESSION, "_id_controles");
        String req_CONTROLES = "SELECT * FROM `CONTROLES` where id =\""+typed_search_controles_id+"\"";
        // An empty control id stops the search and returns null rather than an empty array, so
        // callers must handle null.
        if((typed_search_controles_id.equals(""))){
            Log.d(TAG, "arrêt fonction car pas de id_mode_transport documenté !");
            return null;
        } else {
            Log.d(TAG, "req CONTROLES : "+req_CONTROLES);
        }

        //récupération de objet dans table CONTROLES
        JSONObject ObjCONTROLES = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_CONTROLES);
        Log.d(TAG, "req CONTROLESObj : "+ObjCONTROLES);
        //récup modetransport (ce qui contient id modetransport recherché)
        String typtransport = mymodel_json.StrIsInObj(ObjCONTROLES, "typtransport");
        Log.d(TAG, "typtransport (_id_controles) : "+ typtransport);

        Log.d(TAG, "ObjTmp : "+ObjtmpSESSION);

        //propose les transporteurs associés au mode de transport
        data_ELEMENTS = yo2(activity, typtransport, ObjCurrentTri);

        return data_ELEMENTS;
    }


    /**
     * req_id is matched against the modetransport column, and the method returns whatever the
     * final TRANSPORTEURS query yields.
     */
    public static JSONArray yo2(Activity activity, String req_id, JSONObject ObjCurrentTri){

        JSONArray data = null;


        //préparation du tri
        String list_order_name =  mymodel_json.StrIsInObj(ObjCurrentTri, "list_order_name");
        String list_order_value =  mymodel_json.StrIsInObj(ObjCurrentTri, "list_order_value");

        Log.d(TAG, "yo2 ");

        //récupère contexte "liste de selection transport" et id contenues dans cette liste
        String ids_TRANSPORTEUR_CONTEXT = mymodel_json.StrIsInObj(mymodel_preset.get_preset(activity, "22"), "ids_sqlite");

        Log.d(TAG, "ids_TRANSPORTEUR_CONTEXT : "+ids_TRANSPORTEUR_CONTEXT);
        // The preset's ids_sqlite text is pasted verbatim inside IN (...), so it must already be a
        // comma-separated list of SQL values; when it is empty, the query falls back to every
        // carrier.
        String res_TRANSPORTEURS_CONTEXT = "SELECT * FROM `TRANSPORTEURS` WHERE `id` IN ("+ids_TRANSPORTEUR_CONTEXT+")";
        if((ids_TRANSPORTEUR_CONTEXT.equals(""))){
            Log.d(TAG, "ids_TRANSPORTEUR_CONTEXT vide donc sélectionne tout");
            res_TRANSPORTEURS_CONTEXT = "SELECT * FROM `TRANSPORTEURS`";
        }
        Log.d(TAG, "res_TRANSPORTEURS_CONTEXT : "+res_TRANSPORTEURS_CONTEXT);
        JSONArray RESULT_TRANSPORTEURS_CONTEXT = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, res_TRANSPORTEURS_CONTEXT);
        Log.d(TAG, "RESULT_TRANSPORTEURS_CONTEXT : "+RESULT_TRANSPORTEURS_CONTEXT);


        String req_base = "SELECT * FROM TRANSPORTEURS_MODETRANSPORT WHERE modetransport = '"+req_id+"' ORDER BY modetransport DESC ;";
        JSONArray data_base = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int req_1_length = mymodel_json.LengthJSonArray(data_base);
        String listidmodetransport = "";
        Log.d(TAG, "req_base x1 : "+req_base);
        Log.d(TAG, "req_1_length x1: "+req_1_length);

        if(req_1_length>0) {
            for (int i = 0; i < req_1_length; i++) {
                // Each link row appends its transporteurs value, quoted and followed by a comma;
                // for example, ids 3 and 7 give "'3','7',".
                listidmodetransport = listidmodetransport + "'" + mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(data_base, i), "transporteurs") + "'" + ",";
            }
        }
        //Après formation phrase pour ajout requete requete SQL, il reste une virgule en trop à la liste. on va la supprimer
        if(req_1_length>0) {
            // method drops the trailing comma, turning "'3','7'," into "'3','7'"; this runs only
            // when rows were found, so the string is never empty here.
            listidmodetransport = method(listidmodetransport);
            Log.d(TAG, "suppression dernier virgule : " +listidmodetransport);
        }

        Log.d(TAG, "listidmodetransport x1: "+listidmodetransport);

        // A carrier must appear in both id lists; list_order_name and list_order_value are
        // inserted unchanged, so they must be a column name and a direction such as ASC or DESC.
        String req_base2 = "SELECT * FROM TRANSPORTEURS WHERE id IN ("+listidmodetransport+") AND id IN("+ids_TRANSPORTEUR_CONTEXT+") ORDER BY "+list_order_name+" "+list_order_value+" ;";
        if((ids_TRANSPORTEUR_CONTEXT.equals(""))){//reprend requete si pas de context
            req_base2 = "SELECT * FROM TRANSPORTEURS WHERE id IN ("+listidmodetransport+") ORDER BY "+list_order_name+" "+list_order_value+" ;";
        }
        Log.d(TAG, "req_base2 x1 TRANSPORTEURS : "+req_base2);
        data = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base2);
        int req_2_length = mymodel_json.LengthJSonArray(data);
        Log.d(TAG, "req_2_length x1 TRANSPORTEURS : "+req_2_length);

        return data;
    }


    //supprime le dernier caractère
    public static String method(String str) {
        // Drops exactly one character, so an empty input makes substring throw; the caller guards
        // against this by calling it only after at least one row.
        return str.substring(0, str.length() - 1);
    }
}
