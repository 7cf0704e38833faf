package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sort;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_TAILLEDOMMAGES {

    public static String TAG = "mm_custom_TAILLEDOMMAGES";

    /**
     * Returns the id of the default TAILLEDOMMAGE for the selected chassis brand and the session
     * client. It tries the brand-specific row with ordre 1 first. If that fails, it falls back to
     * the client's brand-less row with ordre 1.
     */
    public static String req_element_default(Activity activity) {

        String data_ELEMENTS_default = "";

        Log.d(TAG, "req_default TAILLEDOMMAGE START");

        JSONObject ObjTmp = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION", "id", mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION"),"","");
        String id_client = mymodel_json.StrIsInObj(ObjTmp, "_id_clients");
        JSONObject Objclient = mymodel_sqlite.get_tbl_sqlite(activity, "CLIENTS", "id", id_client,"","");

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        Log.d(TAG,"id_selected_CHASSIS : "+id_selected_CHASSIS);
        JSONObject Objchassis = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS,"","");
        String id_modeles = mymodel_json.StrIsInObj(Objchassis, "_id_modeles");
        JSONObject Objmodele = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", id_modeles,"","");
        String id_marques_default = mymodel_json.StrIsInObj(Objmodele, "_id_marques");


        //en supposant que l'ordre par défaut des Dommages va toujours être 1
        String typed_search_clients_value_default = "1";
        //on recherche un élément via la fonction liste
        JSONArray select_fx_list_SPINNER = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "TAILLEDOMMAGE", "_id_marques|ordre|_id_clients", id_marques_default + "|" +typed_search_clients_value_default+"|"+id_client, "ordre", "asc","");
        Log.d(TAG, "ObjTESTdefaultTAILLEDOMMAGEList : "+select_fx_list_SPINNER);
        //comme valeur par défaut propose toujours le premier dans la liste rendue
        JSONObject Objdefault = mymodel_json.ObjIsInArrayIndex(select_fx_list_SPINNER, 0);
        String id_clients_DOMMAGES = mymodel_json.StrIsInObj(Objdefault,"_id_clients");

        Log.d(TAG, "id_clients_DOMMAGES : "+id_clients_DOMMAGES);



        // A first row is accepted only if it carries the session client. Any other case goes to
        // the brand-less query.
        if(id_clients_DOMMAGES.equals(id_client)) {//id client est bien trouvé

            data_ELEMENTS_default = mymodel_json.StrIsInObj(Objdefault, "id"); //ON RECUPERE ICI SIMPLEMENT DIRECTEMENT LA VALEUR D'UN ELEMENT DE TABLEAU VIA LE CHAMP id

        } else {//par défaut : pas le même id client donc requete à l'ancienne
            Log.w(TAG, "pas le meme id client pour DOMMAGES donc requete alternative");
            Log.d(TAG, "un objet DOMMAGE existe PAS par association id marque ("+id_marques_default+") et valeur ordre défaut 1 dans table TAILLEDOMMAGE");
            Log.d(TAG, "DONC PREND CHOIX PAR DEFAUT ASSOCIE A ID CLIENT");

            // Rows whose _id_marques is empty or "0" act as the client-wide fallback. deleted_on =
            // "" keeps only rows that are not deleted.
            String req_default_TAILLEDOMMAGE = "SELECT * FROM TAILLEDOMMAGE WHERE ordre = \""+1+"\" AND (_id_marques = \""+""+"\" OR _id_marques = \""+0+"\") AND _id_clients = \""+id_client+"\" AND deleted_on = \"\"";
            Log.d(TAG, "req_default_TAILLEDOMMAGE : " + req_default_TAILLEDOMMAGE);
            JSONArray ObjTESTdefaultDOMMAGEList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_default_TAILLEDOMMAGE);
            Log.d(TAG, "ObjTESTdefaultDOMMAGEList : " + ObjTESTdefaultDOMMAGEList);
            int count = mymodel_json.LengthJSonArray(ObjTESTdefaultDOMMAGEList);
            Log.d(TAG, "count : " + count);
            // With several matches only the first is used. This query has no ORDER BY, so which
            // row comes first is left to SQLite.
            JSONObject ObjTESTdefaultDOMMAGE = mymodel_json.ObjIsInArrayIndex(ObjTESTdefaultDOMMAGEList, 0);//choisit uniquement table de rang zéro
            Log.d(TAG, "ObjTESTdefaultDOMMAGE : " + ObjTESTdefaultDOMMAGE);
            String id_prendre_par_defaut = mymodel_json.StrIsInObj(ObjTESTdefaultDOMMAGE, "id");
            Log.d(TAG, "retourne id ObjTESTdefaultTAILLEDOMMAGE : " + id_prendre_par_defaut);

            data_ELEMENTS_default = id_prendre_par_defaut;

        }



        return data_ELEMENTS_default;
    }   //end get name default

    /**
     * Resolves the client from the session and the brand from the chassis model. It gets the list
     * from yo2, then orders it by "ordre".
     */
    public static JSONArray req_element(Activity activity, JSONObject ObjtmpTAILLEDOMMAGE) {


        //recherche des informations depuis Objets CHASSIS et SESSION pour retrouver INFORMATION MODELE et pour avoir _id client
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        JSONObject Objtmp = mymodel_sqlite.get_tbl_sqlite(activity,"SESSION", "id", mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION"),"","");
        String id_client = mymodel_json.StrIsInObj(Objtmp, "_id_clients");
        //déclare des variables AVANT
        String id_modeles  = "";
        String id_marques = "";
        //trouver du sqlite dans CHASSIS le champ id_modeles puis trouver le id_marques dans table MODELES
        Objtmp = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS,"","");
        id_modeles = mymodel_json.StrIsInObj(Objtmp,"_id_modeles");
        // With no model on the chassis, id_marques stays "". The first query in yo2 then matches
        // _id_marques = '', which returns brand-less rows directly.
        if((!id_modeles.equals(""))){
            Objtmp = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES", "id", id_modeles,"","");
            id_marques = mymodel_json.StrIsInObj(Objtmp,"_id_marques"); // va servir de variable de recherche dans la table TAILLEDOMMAGE
        }
        JSONArray data_ELEMENTS_ORDERING_final = null;


        // Appelle pour obtenir une liste
        JSONArray data_ELEMENTS = yo2(activity, id_client, id_marques);


        // Après obtention de la liste, met elle en ordre
        data_ELEMENTS_ORDERING_final = mymodel_sort.sort_array_by_key_int(data_ELEMENTS, "ordre");
        Log.d(TAG, "data_ELEMENTS x1: " + data_ELEMENTS_ORDERING_final);

        return data_ELEMENTS_ORDERING_final;
    }

    /**
     * Brand-specific rows win. Only when the client has none are the brand-less rows ("0" or "")
     * returned, and the two sets are never merged.
     */
    public static JSONArray yo2(Activity activity, String id_client, String id_marques){

        JSONArray data = null;

        //clé de tri appliquée au ORDER BY
        String checked_key = mymodel_sqlite.find_order_key(activity);
        // checked_key is inserted unchanged into ORDER BY, so it must be a column name.
        String req_base = "SELECT * FROM `TAILLEDOMMAGE` WHERE _id_clients = '"+id_client+"' AND _id_marques = '"+id_marques+"' AND deleted_on = \"\" ORDER BY "+checked_key+" ASC;";
        Log.d(TAG, "requete pour taille dommage : " + req_base + " ");
        data = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int count_base = mymodel_json.LengthJSonArray(data);
        Log.d(TAG, "req_base x1 : "+req_base);
        Log.d(TAG, "count_DOMMAGES x1: "+count_base);

        if ((count_base == 0)){
            Log.d(TAG, "count_ELEMENTS x2 TAILLEDOMMAGE est à 0 donc test suivant ");

            String req_base_alternative = "SELECT * FROM TAILLEDOMMAGE WHERE _id_clients = '" + id_client + "' AND (_id_marques = '0'  OR _id_marques = '') AND deleted_on = \"\" ORDER BY " + checked_key + " ASC;";
            JSONArray data_alternative = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base_alternative);
            int count_alternative = mymodel_json.LengthJSonArray(data_alternative);
            Log.d(TAG, "req_base x2 : " + req_base_alternative);
            Log.d(TAG, "count_DOMMAGES x2: " + count_alternative);
            data = data_alternative;
        }
        return data;
    }

}
