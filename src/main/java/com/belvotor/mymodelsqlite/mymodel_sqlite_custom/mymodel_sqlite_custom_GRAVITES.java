/*
 * Chooses GRAVITE rows for the session and chassis whose ids are stored in preferences.
 * req_element_default returns one default GRAVITE id, and req_element returns a list of rows. Both
 * follow the same chain: SESSION to its _id_clients, and CHASSIS to MODELES to _id_marques. They
 * look first for rows tied to that client and brand, then fall back to the client's rows whose
 * brand is empty or "0". All methods are static and none stores anything in fields.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sort;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_GRAVITES {

    public static String TAG = "mm_custom_GRAVITES";

    public static JSONArray value_default(Activity activity, String table_value, String obj_column) {
        JSONArray obj = null;

        return obj;
    }

    /**
     * Resolves the id in up to three steps: a GRAVITE row for the chassis brand and the session
     * client; else the client's brand-less row with ordre "1"; else the _id_gravite on the CLIENTS
     * record. Example: if the chassis has no _id_modeles, no GRAVITE query runs, data_gravite
     * stays null and the client's _id_gravite is returned.
     */
    public static String req_element_default(Activity activity){
        Log.d(TAG,"req_default GRAVITES START");
        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION","id",mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION"),"","");
        String id_client_session = mymodel_json.StrIsInObj(data_session,"_id_clients");
        Log.d(TAG,"id_client_session : "+id_client_session);
        JSONObject data_client = mymodel_sqlite.get_tbl_sqlite(activity,"CLIENTS","id",id_client_session,"","");
        JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS","id",mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS"),"","");
        String id_modeles_chassis = mymodel_json.StrIsInObj(data_chassis,"_id_modeles");
        JSONObject data_gravite = null;
        if(id_modeles_chassis.equals("")){
            Log.d(TAG,"id_modele_CHASSIS vide donc pour choix par défaut je prendre _id_clients de la session et _id_marques à vide.");
        } else {
            JSONObject data_modeles = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES","id",id_modeles_chassis,"","");
            // Passes both column names and both values joined by "|" in the same order, with
            // "ordre" and "asc" as the sort arguments.
            data_gravite = mymodel_sqlite.get_tbl_sqlite(activity,"GRAVITE","_id_marques|_id_clients",mymodel_json.StrIsInObj(data_modeles,"_id_marques")+"|"+id_client_session,"ordre", "asc");
            String test_id_client_gravite = mymodel_json.StrIsInObj(data_gravite,"_id_clients");
            Log.d(TAG,"test_id_client_gravite : "+test_id_client_gravite);

            // A row is kept only when its client equals the session client; otherwise the
            // brand-less lookup below replaces it.
            if (test_id_client_gravite.equals(id_client_session)){
                //la data gravite est la bonne
            } else {
                // sqlEscapeString wraps the client id in single quotes and doubles any quote
                // inside, so an id of 12 becomes '12'. Brand-less rows are those whose _id_marques
                // is empty or "0".
                String req_default_GRAVITE = "SELECT * FROM GRAVITE WHERE ordre = \"1\" AND (_id_marques = \"\" OR _id_marques = \"0\") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND deleted_on = \"\"";
                Log.d(TAG,"req_default_GRAVITE : "+req_default_GRAVITE);
                JSONArray ObjTESTdefaultGRAVITEList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_default_GRAVITE);
                Log.d(TAG,"ObjTESTdefaultGRAVITEList : "+ObjTESTdefaultGRAVITEList);
                int count = mymodel_json.LengthJSonArray(ObjTESTdefaultGRAVITEList);
                Log.d(TAG,"count : "+count);
                // Only the first row is taken even when count is above one; if this gives null,
                // the client default below is used.
                data_gravite = mymodel_json.ObjIsInArrayIndex(ObjTESTdefaultGRAVITEList,0);
                Log.d(TAG,"ObjTESTdefaultGRAVITES : "+data_gravite);
            }

        }
        String default_gravite_id;

        if(data_gravite!=null){
            Log.d(TAG,"ObjTESTdefaultGRAVITES DIFF DE NULL");
            //la data gravite est différente de nulle
            default_gravite_id = mymodel_json.StrIsInObj(data_gravite,"id");
        } else {
            Log.d(TAG,"ObjTESTdefaultGRAVITES EST NULL DONC PREND CHOIX PAR DEFAUT ASSOCIE A ID CLIENT");
            String _id_gravite = mymodel_json.StrIsInObj(data_client,"_id_gravite");
            Log.d(TAG,"_id_gravite de client est : "+_id_gravite);
            default_gravite_id =_id_gravite;
        }

        return default_gravite_id;
    }

    /**
     * Gets the brand of the selected chassis through its model and the client of the selected
     * session, then leaves the query and its fallback to yo2.
     */
    public static JSONArray req_element(Activity activity){

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        Log.d(TAG,"id_selected_CHASSIS : "+id_selected_CHASSIS);
        JSONObject ChassisObj = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS","id",id_selected_CHASSIS,"","");
        Log.d(TAG,"ChassisObj : "+ChassisObj);
        String id_modele_CHASSIS = mymodel_json.StrIsInObj(ChassisObj,"_id_modeles");
        Log.d(TAG,"id_modele_CHASSIS : "+id_modele_CHASSIS);
        JSONObject ObjModele = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES","id",id_modele_CHASSIS,"","");
        Log.d(TAG,"ObjModele : "+ObjModele);
        String id_marque_CHASSIS = mymodel_json.StrIsInObj(ObjModele,"_id_marques");

        String _id_session = mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION");
        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION","id",_id_session,"","");
        String id_client_session = mymodel_json.StrIsInObj(data_session,"_id_clients");

        JSONArray ResultSpinnerList = yo2(activity,id_client_session,id_marque_CHASSIS);

        return ResultSpinnerList;
    }

    /**
     * Returns the client's GRAVITE rows for the given brand, or, when there are none, the client's
     * rows with an empty or "0" brand. Rows whose deleted_on is not empty are excluded in both
     * queries.
     */
    public static JSONArray yo2(Activity activity, String id_client_session, String id_marque_CHASSIS){
        Log.d(TAG,"requete spinner des gravites ");

        // gravites du client pour la marque, sinon gravites generiques du client
        String req_DOMMAGES = "SELECT * FROM GRAVITE WHERE _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_CHASSIS)+" AND deleted_on = \"\" ORDER BY 'ordre' ASC;";
        JSONArray Array_DOMMAGES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_DOMMAGES);
        int count_DOMMAGES = mymodel_json.LengthJSonArray(Array_DOMMAGES);
        Log.d(TAG,"Array_DOMMAGES GRAVITE x1 : "+Array_DOMMAGES);
        Log.d(TAG,"req_base GRAVITE x1 : "+req_DOMMAGES);
        Log.d(TAG,"count_DOMMAGES x1: "+count_DOMMAGES);
        // Zero brand-specific rows triggers the second query. With one or more, those rows are
        // used alone and brand-less rows are never mixed in.
        if(count_DOMMAGES==0){
            Log.d(TAG,"count_ELEMENTS x2 est à 0 donc test suivant ");
            String req_base_2 = "SELECT * FROM GRAVITE WHERE _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND ( _id_marques = '0'  OR _id_marques = '') AND deleted_on = \"\" ORDER BY 'ordre' ASC;";
            Array_DOMMAGES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_base_2);
            count_DOMMAGES = mymodel_json.LengthJSonArray(Array_DOMMAGES);
            Log.d(TAG,"req_base x2 : "+req_base_2);
            Log.d(TAG,"count_DOMMAGES x2: "+count_DOMMAGES);
            if(count_DOMMAGES>0){
                Log.d(TAG,"req_DOMMAGES x2: "+Array_DOMMAGES);
            }
        }


            // Whichever array was chosen is passed to mymodel_sort.sort_array_by_key_int with key
            // "ordre", and that result is what the caller gets.
            JSONArray sort_liste_dommages = mymodel_sort.sort_array_by_key_int(Array_DOMMAGES, "ordre");
            return sort_liste_dommages;
    }

}
