/*
 * Works out the typology choices for the chassis and session selected in preferences. The session
 * row supplies the client, and the chassis row leads through MODELES to the brand.
 * req_element_default returns one default id: the first row with that brand, value_default 1 and
 * that client. If that row's _id_clients does not equal the session client, it uses the client's
 * rows with no brand instead, and if still nothing is found it takes the client's _id_typologies.
 * req_element and yo2 return the full list for the client and brand, falling back to the client's
 * brand-less rows when none exist.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_TYPOLOGIES {
    //contient traitement pour les éléments associés à la table "TYPOLOGIES"

    public static String TAG = "mm_custom_TYPOLOGIES";

    /**
     * Shared static state: each req_element call overwrites it with the selected chassis's
     * _id_modeles, so readers see the model of the last chassis looked up.
     */
    public static String id_modele_CHASSIS = "mm_custom_TYPOLOGIES"; //champ _id_modeles du CHASSIS pour trouver l'association avec MARQUES dans MODELES

    public static String req_element_default(Activity activity) {

        String data_ELEMENTS_default = "";

        Log.d(TAG, "req_default TYPOLOGIE START");

        JSONObject ObjTmp = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION", "id", mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION"),"","");
        String id_client_session = mymodel_json.StrIsInObj(ObjTmp, "_id_clients");
        Log.d(TAG, "id_client_session : "+id_client_session);
        JSONObject ObjCLIENT = mymodel_sqlite.get_tbl_sqlite(activity, "CLIENTS", "id", id_client_session,"","");
        Log.d(TAG, "ObjCLIENT : "+ObjCLIENT);

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        Log.d(TAG,"id_selected_CHASSIS : "+id_selected_CHASSIS);
        JSONObject Objchassis = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS,"","");
        String id_modeles = mymodel_json.StrIsInObj(Objchassis, "_id_modeles");
        JSONObject Objmodele = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", id_modeles,"","");
        String id_marques_default = mymodel_json.StrIsInObj(Objmodele, "_id_marques");

        //DECLARE PARAMETRES DE RECHERCHE en supposant que value_default est toujours (1).
        String typed_search_nomenclatures_production = "1";
        //on recherche un élément via la fonction liste
        JSONArray select_fx_list_SPINNER = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "TYPOLOGIES", "_id_marques|value_default|_id_clients|deleted_on", id_marques_default + "|" +typed_search_nomenclatures_production+"|"+id_client_session+"|", "", "", "");
        Log.d(TAG, "ObjTESTdefaultTYPOLOGIESList x1 : "+select_fx_list_SPINNER);
        //comme valeur par défaut propose toujours le premier dans la liste rendue
        JSONObject Objdefault = mymodel_json.ObjIsInArrayIndex(select_fx_list_SPINNER, 0);
        String id_clients_nomenclature = mymodel_json.StrIsInObj(Objdefault,"_id_clients");
        Log.d(TAG, "id_clients_nomenclature x1 : "+id_clients_nomenclature);

        // Brand-less rows are those whose _id_marques is empty or '0'; the first such row replaces
        // Objdefault, and the null check below covers the case where the lookup yields nothing.
        if(!id_clients_nomenclature.equals(id_client_session)) {//par défaut : pas le même id client donc requete à l'ancienne
            Log.w(TAG, "pas le meme id client donc requete alternative");

            String req_default_NOMENCLATORE = "SELECT * FROM TYPOLOGIES WHERE value_default = \""+1+"\" AND (_id_marques = \""+""+"\" OR _id_marques = \""+0+"\") AND _id_clients = \""+id_client_session+"\" AND deleted_on = \"\"";
            Log.d(TAG, "req_default_element : "+req_default_NOMENCLATORE);
            JSONArray ObjTESTdefaultNOMENCLATORElist = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_default_NOMENCLATORE);
            Log.d(TAG, "ObjTESTdefaultTYPOLOGIESList : "+ObjTESTdefaultNOMENCLATORElist);
            int count = mymodel_json.LengthJSonArray(ObjTESTdefaultNOMENCLATORElist);
            Log.d(TAG, "count : "+count);
            Objdefault = mymodel_json.ObjIsInArrayIndex(ObjTESTdefaultNOMENCLATORElist, 0);

        }

        //prend dernière valeur "Objdefault" ; si Objdefault est nul alors prend le champ "_id_typologies" dans élément Client
        Log.d(TAG, "ObjTESTdefaultTYPOLOGIES : "+Objdefault);
        // For example, with session client 5 and chassis brand 2: a default row for brand 2 and
        // client 5 is returned first, else client 5's brand-less default, else the CLIENTS row's
        // _id_typologies.
        if(Objdefault != null) {
            String id_prendre_par_defaut = mymodel_json.StrIsInObj(Objdefault, "id");
            return id_prendre_par_defaut;
        }else {
            String id_prendre_par_defaut = mymodel_json.StrIsInObj(ObjCLIENT, "_id_typologies");
            return id_prendre_par_defaut;
        }

    }   //end get name default

    public static JSONArray req_element(Activity activity) {

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        Log.d(TAG,"id_selected_CHASSIS : "+id_selected_CHASSIS);
        JSONObject ObjCHASSIS = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS,"","");
        Log.d(TAG, "ChassisObj : " + ObjCHASSIS);
        // Writing the shared field here is what makes it reflect the current chassis for any other
        // code that reads it.
        id_modele_CHASSIS = mymodel_json.StrIsInObj(ObjCHASSIS,"_id_modeles");
        Log.d(TAG,"id_modele_CHASSIS : "+id_modele_CHASSIS);

        JSONObject ObjModele = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", id_modele_CHASSIS,"","");
        Log.d(TAG, "ObjModele : " + ObjModele);
        String id_marques = mymodel_json.StrIsInObj(ObjModele,"_id_marques");

        JSONObject ObjTmp = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION", "id", mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION"),"","");
        String id_client_session = mymodel_json.StrIsInObj(ObjTmp, "_id_clients");



        JSONArray data_ELEMENTS_typologies = yo2(activity, id_client_session, id_marques);

        mymodel_sqlite.find_order_key(activity);

        Log.d(TAG, "data_ELEMENTS typologies : " + data_ELEMENTS_typologies);

        return data_ELEMENTS_typologies;
    }

    /**
     * A non-empty brand-specific list fully replaces the generic one; the two lists are never
     * merged.
     */
    public static JSONArray yo2(Activity activity, String id_client, String id_marques){

        JSONArray data;

        //clé de tri appliquée au ORDER BY
        String checked_key = mymodel_sqlite.find_order_key(activity);

        Log.d(TAG, "spinner calcul liste typologies ");
        String req_base = "SELECT * FROM TYPOLOGIES WHERE _id_clients = '"+id_client+"' AND _id_marques = '"+id_marques+"' AND deleted_on = \"\" ORDER BY "+checked_key+" ASC";
        Log.d(TAG, "req_base : " + req_base);
        data = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int count_base = mymodel_json.LengthJSonArray(data);
        Log.d(TAG, "req_base x1 : "+data);
        Log.d(TAG, "count_TYPOLOGIES x1: "+count_base);

        //SI REQUETE REMONTE AUCUN ELEMENT
        if ((count_base == 0)){
            Log.d(TAG, "count_ELEMENTS x2 est à 0 donc test suivant ");

            String req_base_alternative = "SELECT * FROM TYPOLOGIES WHERE _id_clients = '" + id_client + "' AND (_id_marques = '0'  OR _id_marques = '') AND deleted_on = \"\" ORDER BY " + checked_key + " ASC";
            JSONArray data_alternative = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base_alternative);
            int count_alternative = mymodel_json.LengthJSonArray(data_alternative);
            Log.d(TAG, "req_base x2 : " + req_base_alternative);
            Log.d(TAG, "count_TYPOLOGIES x2: " + count_alternative);

            data = data_alternative;
        }

        return data;
    }

}
