/*
 * Finds the rows of the local SQLite ELEMENTS table that apply to the current session, chassis and
 * grid case, all of which are read from stored preferences. req_element_default returns one
 * element id, taken first from the per-case defaults table and otherwise from zone-filtered
 * ELEMENTS. req_element chooses between yo1, which takes its zones from GRILLE_CASES_ZONES, and
 * yo2, which takes its zone from the typeZone preference. Each lookup tries a client-plus-brand
 * match first and widens to brand-less rows when nothing comes back. The running activity's class
 * name also changes which queries run.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_ELEMENTS
{
    public static String TAG = "mm_custom_ELEMENTS" ;

    /**
     * Turns any value into a single-quoted SQL literal, with inner quotes doubled, so that ids can
     * be concatenated into raw queries. String.valueOf makes a null argument become the text null
     * rather than throwing.
     */
    private static String quote(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value)) ;
    }


    /**
     * Returns the id of the default element for the selected case, or an empty string when no rule
     * matches. Client, brand and goods type all come from the session and chassis preferences,
     * which callers must have set before calling.
     */
    public static String req_element_default(Context this_Activity)
    {
        Log.d(TAG, "req_element_default START") ;

        String order_key = mymodel_sqlite.find_order_key(this_Activity) ;

        // 0 - SESSION
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_SESSION");
        JSONObject SessionClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "SESSION", "id",id_selected_SESSION, "", "") ;
        // The client id is read from the session row, and every ELEMENTS query below is restricted
        // to it.
        String id_clients = mymodel_json.StrIsInObj(SessionClickedObj,"_id_clients") ;

        // 1 - chassis
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_CHASSIS");
        JSONObject chassisClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "CHASSIS", "id",id_selected_CHASSIS, "", "") ;
        // The goods type here comes from the chassis row, whereas req_element reads it from the
        // model row.
        String id_marchandise = mymodel_json.StrIsInObj(chassisClickedObj,"_id_marchandise") ;


        // 1.1 - modele
        String id_modele = mymodel_json.StrIsInObj(chassisClickedObj,"_id_modeles") ;
        JSONObject modeObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "MODELES", "id",id_modele, "", "") ;
        // The brand is reached through chassis, then model, then MODELES._id_marques.
        String id_marque = mymodel_json.StrIsInObj(modeObj,"_id_marques") ;


        // 2- Trouver thème
        String caseClicked = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_case");
        // The case is matched on the GRILLE_EQUIV nom column, not its id, and a null result
        // selects the zone-based branch below.
        JSONObject caseClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "GRILLE_EQUIV", "nom", caseClicked, "", "");
        Log.d(TAG, "caseClicked : " + caseClickedObj) ;

        /////////////////////////////////////////////////////////////
        // si l'utilisateur a personnalisé l'affichage des éléments //
        // 3- get default element (personnalisation)                //
        /////////////////////////////////////////////////////////////

        String req_default_element = "" ;
        JSONArray array_elements = null ;
        String return_string = "";
        int length_array = 0 ;

        if ( caseClickedObj != null )
        {
            Log.d(TAG, "default ELEMENT caseClicked DIFF DE NULL : " + caseClicked);
            String id_grille_case =  mymodel_json.StrIsInObj( caseClickedObj, "id") ;
            String nom_grille_case =  mymodel_json.StrIsInObj( caseClickedObj, "nom") ;
            // Rows whose deleted_on is not empty count as deleted, so the test excludes them.
            req_default_element = "SELECT * FROM GRILLE_CASES_ELEMENTS_DEFAUT WHERE _id_case = " + quote(nom_grille_case) +  " AND _id_marchandise = " + quote(id_marchandise) + " AND deleted_on = \"\"" ;
            Log.d(TAG, "req_default element : " + req_default_element) ;
            array_elements = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_default_element) ;
            length_array = mymodel_json.LengthJSonArray(array_elements) ;
            Log.d(TAG, "ReturnDefautlSqlite : " + array_elements) ;
            Log.d(TAG, "length_array elements : " + length_array) ;

            // élément par défaut lié au client et à la marque, sinon au client sans marque
            return_string = "" ;
            // The loop does not break, so when several default ids exist for this client and
            // brand, the last matching row in result order wins.
            for (int i = 0 ; i < length_array ; i++)
            {
                String id_element = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(array_elements, i), "_id_elements") ;
                String req_element_client = "SELECT * FROM ELEMENTS WHERE id = " + quote(id_element) + " AND _id_marques = " + quote(id_marque) + "  AND _id_clients = " + quote(id_clients) + " AND deleted_on = \"\"" ;
                Log.d(TAG, "req_default_element : " + req_element_client) ;
                if ( mymodel_sqlite.get_tbl_sqlite_raw(this_Activity, req_element_client) != null )
                {
                    return_string = id_element ;
                }
            }
            // This second pass runs only when no default was tied to the chassis brand, and it
            // accepts elements stored with an empty brand for the same client.
            if ( return_string.equals("") )
            {
                Log.d(TAG, "test 2 pour trouver valeur par défaut") ;
                for (int i = 0 ; i < length_array ; i++)
                {
                    String id_element = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(array_elements, i), "_id_elements") ;
                    String req_element_client = "SELECT * FROM ELEMENTS WHERE id = " + quote(id_element) + " AND _id_marques = \"\"  AND _id_clients = " + quote(id_clients) + " AND deleted_on = \"\"" ;
                    Log.d(TAG, "req_default_element test 2 defaut : " + req_element_client) ;
                    if ( mymodel_sqlite.get_tbl_sqlite_raw(this_Activity, req_element_client) != null )
                    {
                        return_string = id_element ;
                    }
                }
            }
        }
        else
        {
            // With no case row, the typeZone preference drives the choice; only the values ENS and
            // ACC build a query here.
            String typeZone = mymodel_pref.get_my_value_string_preference(this_Activity, "typeZone");
            Log.d(TAG, "default ELEMENT caseClicked EST NULL : " + caseClicked + " - typeZone : " + typeZone );
            if ( ! typeZone.equals("") )
            {
                if ( typeZone.equals("ENS") )
                {
                    String typeZone_ENS  = typeZone ;
                    // For ENS, the zone must contain ENS, and both the client and the brand must
                    // match.
                    req_default_element = "SELECT * from ELEMENTS where (zone LIKE " + quote("%" + typeZone_ENS + "%") + ") AND _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque) +  " AND deleted_on = \"\" " +"ORDER BY " + order_key;
                }
                if ( typeZone.equals("ACC") )
                {
                    String typeZone_ACC = typeZone ;
                    // For ACC, rows whose zone contains N/C also qualify, besides those containing
                    // ACC.
                    req_default_element = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE " + quote("%" + typeZone_ACC + "%") + ") AND _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque) + " AND deleted_on = \"\"  " + "ORDER BY " + order_key ;
                }
                Log.d(TAG, "SQL ELEMENTS FORMULE 1 : "+req_default_element );
                array_elements = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_default_element);
                // When the brand-specific query returns nothing, the brand filter is relaxed: ENS
                // accepts a brand of 0 or empty, and ACC accepts only an empty brand but also
                // matches NC.
                if (mymodel_json.LengthJSonArray(array_elements) == 0)
                {
                    if ( typeZone.equals("ENS") )
                    {
                        req_default_element = "SELECT * from ELEMENTS where (zone LIKE " + quote("%" + typeZone + "%") + ") AND _id_clients = " + quote(id_clients) + " AND (_id_marques = \"0\" OR _id_marques = \"\" )" + " AND deleted_on = \"\" " + "ORDER BY " + order_key ;
                    }
                    if ( typeZone.equals("ACC") )
                    {
                        req_default_element = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE '%NC%' OR zone LIKE " + quote("%" + typeZone + "%") + ") AND _id_clients = " + quote(id_clients) + " AND _id_marques = \"\"" + " AND deleted_on = \"\" " + "ORDER BY " + order_key;
                    }
                    JSONArray array_elements2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_default_element) ;
                    int length_array_elem = mymodel_json.LengthJSonArray(array_elements2) ;
                     Log.d(TAG, "SQL ELEMENTS FORMULE 2 : "+req_default_element ) ;
                    // Only the first row in order_key order is used, so the sort key decides which
                    // element becomes the default.
                    JSONObject obj_Elem = mymodel_json.ObjIsInArrayIndex(array_elements2,0) ;
                    return_string = mymodel_json.StrIsInObj(obj_Elem, "id") ;
                }
                else
                {
                    JSONObject obj_Elem = mymodel_json.ObjIsInArrayIndex(array_elements,0) ;
                    return_string = mymodel_json.StrIsInObj(obj_Elem, "id") ;
                }
            }
        }


        Log.d(TAG, "id_element_defaut return_string : " +return_string) ;

        // return id
        return return_string ;
    }


    /**
     * Entry point for the element list. It derives the brand and goods type from the selected
     * chassis's model and dispatches to yo1 or yo2.
     */
    public static JSONArray req_element(Activity this_Activity)
    {
        // 1 - chassis
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_CHASSIS");
        JSONObject chassisClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "CHASSIS", "id",id_selected_CHASSIS, "", "") ;
        Log.d(TAG, "ChassisObj : "+chassisClickedObj) ;

        // 1.1 - modele
        String id_modele = mymodel_json.StrIsInObj(chassisClickedObj,"_id_modeles") ;
        JSONObject modeObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "MODELES", "id",id_modele, "", "") ;
        String id_marchandise = mymodel_json.StrIsInObj(modeObj,"_id_marchandise") ;
        String id_marque = mymodel_json.StrIsInObj(modeObj,"_id_marques") ;

        // 1.2 - si nameValuePairs
        JSONObject CaseClickedObj = mymodel_pref.get_my_value_object_preference(this_Activity, "GRILLE_EQUIV");
        // The stored case object is checked for a nameValuePairs wrapper key, and yo1 reads the
        // case name from inside that key.
        boolean is_caseClickedObj_with_nameValuePairs = CaseClickedObj.has("nameValuePairs") ;
        if ( is_caseClickedObj_with_nameValuePairs )
        {
            Log.d(TAG, "CaseClickedObj a clé nameValuePairs") ;
            return yo1(this_Activity, CaseClickedObj, id_marque, id_marchandise);
        }
        else
        {
            Log.d(TAG, "CaseClickedObj a pas clé nameValuePairs") ;
            Log.d(TAG, "id_marchandise : " + id_marchandise) ;
            Log.d(TAG, "id_marque_chassis : " + id_marque) ;

            String typeZone = mymodel_pref.get_my_value_string_preference(this_Activity, "typeZone");
            Log.d(TAG, "typeZone : " + typeZone) ;


            // Without the wrapper, an empty typeZone still goes to yo1, while any other zone value
            // goes to yo2.
            if ( typeZone.equals("") )
            {
                return yo1(this_Activity, CaseClickedObj, id_marque, id_marchandise);
            }
            else
            {
                return yo2(this_Activity, id_marque);
            }
        }
    }


    /**
     * Builds the element list from the typeZone preference, widening the query when a stage
     * returns no rows. GenericFormActivity replaces the result with a zone-free list.
     */
    public static JSONArray yo2(Activity this_Activity, String id_marque_chassis)
    {
        Log.d(TAG, "yo2 start") ;

        String typeZone = mymodel_pref.get_my_value_string_preference(this_Activity, "typeZone");
        // A null preference is normalised to empty, so the equals checks below never see null.
        typeZone = typeZone == null ? "" : typeZone ;
        String id_selected_session = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_SESSION");
        String current_activity_name = this_Activity.getClass().getName();
        JSONObject SessionClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "SESSION", "id",id_selected_session, "", "") ;
        String id_clients = mymodel_json.StrIsInObj(SessionClickedObj,"_id_clients") ;
        String order_key = mymodel_sqlite.find_order_key(this_Activity) ;


        JSONArray data_ELEMENTS ;
        String req_base ;
        if ( typeZone.equals("ACC") )
        {
            // GROUP BY id collapses duplicate rows that share an element id.
            req_base = "SELECT * from ELEMENTS where zone LIKE " + quote("%" + typeZone + "%") + " AND _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque_chassis) + " AND deleted_on = \"\"" + " GROUP BY id ORDER BY " + order_key;
            Log.d(TAG, "req_base_acc x1 : "+req_base) ;
            data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
            int count_ELEMENTS = mymodel_json.LengthJSonArray(data_ELEMENTS);
            Log.d(TAG, "count_ELEMENTS req_base_acc : " + count_ELEMENTS);
            // The ACC fallback drops the brand to an empty value and also accepts zones containing
            // N/C or NC.
            if ( count_ELEMENTS == 0 )
            {
                Log.d(TAG, "count_ELEMENTS x11 est à 0 donc test suivant ") ;
                String typeZone_ACC  = typeZone ;
                req_base = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE '%NC%' OR zone LIKE " + quote("%" + typeZone_ACC + "%") + ") AND _id_clients = " + quote(id_clients) + " AND _id_marques = \"\"" +  " AND deleted_on = \"\" "+ "ORDER BY " + order_key;
                data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
                int count_ELEMENTS2 = mymodel_json.LengthJSonArray(data_ELEMENTS);
                Log.d(TAG, "req_base2 pour x11 : "+req_base) ;
                Log.d(TAG, "count_ELEMENTS req_base2 : " + count_ELEMENTS2);
            }
        }
        else
        {
            Log.d(TAG, "typeZone pas egal a ACC ") ;
            // Non-ACC zones, including ENS, start with a single zone LIKE filter plus client and
            // brand.
            req_base = "SELECT * from ELEMENTS where zone LIKE " + quote("%" + typeZone + "%") + " AND _id_clients = " + quote(id_clients) + "  AND _id_marques = " + quote(id_marque_chassis) +  " AND deleted_on = \"\" "+ "ORDER BY " + order_key;
            // si typeZone est vide
            if ( typeZone.equals("") )
            {
                // An empty typeZone skips the zone filter. If the brand is also empty, only the
                // client restriction remains.
                req_base = "SELECT * from ELEMENTS where _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque_chassis) +  " AND deleted_on = \"\""+ " GROUP BY id " + "ORDER BY " + order_key;
                if ( id_marque_chassis.equals("")  ) req_base = "SELECT * from ELEMENTS where _id_clients = " + quote(id_clients) +  " AND deleted_on = \"\""+ " GROUP BY id " + "ORDER BY " + order_key;
            }
            data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base) ;
            int count_ELEMENTS = mymodel_json.LengthJSonArray(data_ELEMENTS);
            Log.d(TAG, "req_base3 : "+req_base) ;
            Log.d(TAG, "count_ELEMENTS req_base3 : " + count_ELEMENTS);

            // The second stage for non-ACC zones accepts brand 0 or empty. With an empty typeZone,
            // it returns every live element of the client.
            if ( count_ELEMENTS == 0 )
            {
                Log.d(TAG, "count_ELEMENTS x12 est à 0 donc test suivant ") ;
                String typeZone_ECS  = typeZone ;
                req_base = "SELECT * from ELEMENTS where zone LIKE " + quote("%" + typeZone_ECS + "%") + " AND _id_clients = " + quote(id_clients) + " AND (_id_marques =\"0\" OR _id_marques =\"\")" +  " AND deleted_on = \"\" " + "ORDER BY " + order_key;

                // si typeZone est vide
                if ( typeZone.equals("") )
                {
                    req_base = "SELECT * from ELEMENTS where _id_clients = " + quote(id_clients) +  " AND deleted_on = \"\" " + "ORDER BY " + order_key;
                }

                data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
                int count_ELEMENTS3 = mymodel_json.LengthJSonArray(data_ELEMENTS);
                Log.d(TAG, "req elements si pas de relation client + marque, alors client + marque 0 ou vide  : "+req_base) ;
                Log.d(TAG, "count_ELEMENTS x12 : " + count_ELEMENTS3);
            }
        }

        current_activity_name = this_Activity.getClass().getName();
        Log.d(TAG, "current_activity_name : " + current_activity_name);
        // In GenericFormActivity, whatever was found above is discarded in favour of a zone-free
        // list for the client and brand, falling back to every element of the client.
        if ( current_activity_name.equals("com.belvotor.gui.GenericForm.GenericFormActivity") )
        {
            Log.e(TAG, "on est dans activité créer une réserve") ;
            req_base = "SELECT * from ELEMENTS where _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque_chassis) + " AND deleted_on = \"\" ORDER BY " + order_key + " asc";
            Log.d(TAG, "req_base_5 x1 : "+req_base) ;
            data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);

            int count_ELEMENTS = mymodel_json.LengthJSonArray(data_ELEMENTS);
            if ( count_ELEMENTS  == 0 )
            {
                req_base = "SELECT * from ELEMENTS where _id_clients = " + quote(id_clients) + " AND deleted_on = \"\" ORDER BY " + order_key + " asc";
                Log.d(TAG, "req_base_5 x111 : "+req_base) ;
                data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
                int count_ELEMENTS3 = mymodel_json.LengthJSonArray(data_ELEMENTS);
                Log.d(TAG, "count_ELEMENTS x111 : " + count_ELEMENTS3);
            }
            return data_ELEMENTS ;
        }
        else
        {
            Log.e(TAG, "on est PAS dans activité créer une réserve") ;
            return data_ELEMENTS ;
        }
    }


    /**
     * Builds the element list for a grid case whose name sits under nameValuePairs, filtered by
     * the zones that GRILLE_CASES_ZONES lists for that case and goods type. Each returned object
     * also gets a title_fr label.
     */
    public static JSONArray yo1(Activity this_Activity, JSONObject CaseClickedObj, String id_marque_chassis, String id_marchandise)
    {
        Log.d(TAG, "yo1 start") ;

        String default_langue =  mymodel_locale.get_lg_user(this_Activity) ;
        String req_base = "" ;
        JSONArray data_ELEMENTS = null ;
        int count_ELEMENTS = 0 ;

        // The case name is read from inside the nameValuePairs wrapper that req_element checked
        // for.
        String nom_grille_case =  mymodel_json.StrIsInObj( mymodel_json.ObjIsInObj(CaseClickedObj, "nameValuePairs"), "nom") ;
        // An empty goods type falls back to the value 1 before the zone lookup.
        id_marchandise = id_marchandise.equals("") ? "1" : id_marchandise ;

        // 1 - GRILLE_CASES_ZONE
        // Trouver les zones en fonction du thème et de la marchandise
        String order_key = mymodel_sqlite.find_order_key(this_Activity) ;

        // Only the first zone row in order_key order is used, even when several rows share the
        // case name and goods type.
        req_base = "select * from GRILLE_CASES_ZONES where nom = " + quote(nom_grille_case) + " AND _id_marchandise = " + quote(id_marchandise) + " AND deleted_on = \"\" order by " + order_key + " asc" ;

        JSONObject ZoneClickedObj = mymodel_sqlite.get_tbl_sqlite_raw(this_Activity, req_base);
        String zone = mymodel_json.StrIsInObj( ZoneClickedObj, "zone") ;
        // Zones are stored as a ";"-separated list. Example: "ENS;ACC" becomes the array [ENS,
        // ACC], which prints as "[ENS, ACC]"; stripping the brackets gives "ENS, ACC". That text
        // is kept for reference. Each zone gets its own LIKE pattern, and an element matches when
        // its ZONE column contains any one of them.
        String[] zones = zone.split(";");
        String zone_replace = Arrays.toString(zones).replaceAll("[\\[\\]]", "");
        StringBuilder zone_like = new StringBuilder();
        // Example: with zone text ENS;ACC, the condition becomes (ZONE LIKE '%ENS%' OR ZONE LIKE
        // '%ACC%'). Empty zone text splits into one empty entry and gives ZONE LIKE '%%', which
        // matches any non-null zone.
        for (String one_zone : zones)
        {
            if (zone_like.length() > 0) zone_like.append(" OR ");
            zone_like.append("ZONE LIKE ").append(quote("%" + one_zone + "%"));
        }
        String zone_condition = "(" + zone_like + ")";




        JSONArray array_elements = null ;


        String id_selected_session = mymodel_pref.get_my_value_string_preference(this_Activity, "id_selected_SESSION");
        String current_activity_name = this_Activity.getClass().getName();
        JSONObject SessionClickedObj = mymodel_sqlite.get_tbl_sqlite(this_Activity, "SESSION", "id",id_selected_session, "", "") ;
        String id_clients = mymodel_json.StrIsInObj(SessionClickedObj,"_id_clients") ;


        // Only in CreateReserve is a zone-free client-plus-brand query tried first. When it
        // returns rows, they are kept as the result.
        if ( current_activity_name.equals("com.belvotor.gui.reserve.CreateReserve") )
        {
            Log.d(TAG, "ELEMENTX pas dans activité avec zone (edit ?)") ;
            Log.d(TAG, "ELEMENTX REQUETE => "+ "Select * from ELEMENTS where id_clients = \"" + id_clients + "\" AND _id_marques = '" + id_marque_chassis + "'" +  " AND deleted_on = \"\" order by " + order_key + " asc") ;

            req_base = "Select * from ELEMENTS where _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque_chassis) +  " AND deleted_on = \"\" order by " + order_key + " asc" ;
            Log.d(TAG, "req_base x1 : "+req_base) ;
            data_ELEMENTS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
            count_ELEMENTS = mymodel_json.LengthJSonArray(data_ELEMENTS);
            Log.d(TAG, "count_ELEMENTS x1 : "+req_base) ;

        }

        Log.d(TAG, "ELEMENTX Nombre d'élément après la requete 1 => ") ;

        Log.d(TAG, "ELEMENTX 2 - Si la requête qui associe client et marque échoué alors je sélectionné tous les éléments sauf ceux qui appartiennent à une marque") ;

        // The zone query runs only when the CreateReserve query above found nothing, or in any
        // other activity.
        req_base = "SELECT * FROM ELEMENTS WHERE " + zone_condition + " AND _id_clients = " + quote(id_clients) + " AND _id_marques = " + quote(id_marque_chassis) + " AND deleted_on = \"\" order by " + order_key + " asc";
        Log.d(TAG, "req_base x2 => "+req_base) ;
        array_elements = count_ELEMENTS > 0 ? data_ELEMENTS : mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base) ;

        data_ELEMENTS = array_elements ;
        int count_ELEMENTS2 = mymodel_json.LengthJSonArray(data_ELEMENTS);
        Log.d(TAG, "count_ELEMENTS  x2 => "+count_ELEMENTS2) ;

        // When the zone query matched no branded element, both branches retry with brand 0 or
        // empty, keeping the same zone condition and client.
        if ( count_ELEMENTS2 == 0 )
        {

            Log.d(TAG, "ELEMENTX 3 - Si la requête qui associe client et marque échoué alors je sélectionné tous les éléments sauf ceux qui appartiennent à une marque") ;


            Log.d(TAG, "ELEMENTX 3 - current_activity_name : " + current_activity_name) ;


            if ( current_activity_name.equals("com.belvotor.gui.reserve.CreateReserve") )
            {
                Log.d(TAG, "ELEMENTX 3 - pas dans activité avec zone (edit ?)") ;

                req_base = "SELECT * FROM ELEMENTS WHERE " + zone_condition + " AND _id_clients = " + quote(id_clients) + " AND (_id_marques = '0' OR _id_marques = '')" +  " AND deleted_on = \"\" order by " + (order_key.isEmpty() ? "" : order_key) + " asc";
                Log.d(TAG, "req_base x3 => "+req_base) ;
                array_elements = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base) ;

                Log.d(TAG, "data_ELEMENTS x3 => "+array_elements) ;

                count_ELEMENTS = mymodel_json.LengthJSonArray(array_elements);

            }
            else
            {
                req_base = "SELECT * FROM ELEMENTS WHERE " + zone_condition + " AND _id_clients = " + quote(id_clients) + " AND (_id_marques = '0' OR _id_marques = '')" +  " AND deleted_on = \"\" order by "+ order_key +" asc";
                Log.d(TAG, "req_base x3 => "+req_base) ;
                array_elements = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this_Activity, req_base);
                int count_ELEMENTS6 = mymodel_json.LengthJSonArray(array_elements);
                Log.d(TAG, "ELEMENTX 4 Nombre d'élément après la requete 2 => "+count_ELEMENTS6) ;

            }


        }

        JSONObject ElementObj ;
        // Results are copied into a fresh array, so a zero count returns an empty array rather
        // than the query result.
        JSONArray my_array_elements = new JSONArray() ;
        count_ELEMENTS = mymodel_json.LengthJSonArray(array_elements) ;

        for (int i = 0 ; i < count_ELEMENTS  ; i++)
        {

            ElementObj = mymodel_json.ObjIsInArrayIndex(array_elements, i) ;
            // Sets the display label to nom followed by the code in parentheses. For example, nom
            // Porte and code P1 give Porte (P1).
            mymodel_json.PutStrInObj(ElementObj, "title_fr", mymodel_json.StrIsInObj(ElementObj,"nom") + " (" + mymodel_json.StrIsInObj(ElementObj,"code") + ")") ;
            mymodel_json.PutObjInArray(my_array_elements, ElementObj) ;

        }
        return my_array_elements ;

    }
}
