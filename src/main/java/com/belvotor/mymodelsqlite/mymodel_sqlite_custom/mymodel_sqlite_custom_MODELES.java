/*
 * Builds the list of MODELES rows offered for the selected chassis, with each row's "nom" replaced
 * by its brand and model names joined by a space. req_element stores the selected chassis id,
 * session id and CHASSIS record in static fields, resets hide_button, and calls yo2. yo2 queries
 * the models and, when the chassis has a RESERVES row, passes them through filter_no_id_marque,
 * which reads the stored CHASSIS record and may set hide_button to "true". Because of these shared
 * fields, req_element has to run before yo2 or filter_no_id_marque for them to see the current
 * chassis.
 */
package com.belvotor.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_MODELES {

    public static String TAG = "mm_custom_MODELES";

    /**
     * Set by req_element and read later by yo2 and filter_no_id_marque; they hold the values from
     * the most recent req_element call.
     */
    private static String id_selected_SESSION = "";
    /**
     * filter_no_id_marque reads the chassis model from this record; it stays an empty object until
     * req_element has run.
     */
    private static JSONObject ChassisObj = new JSONObject();
    private static String id_selected_CHASSIS = "";

    /**
     * Set back to "false" at the start of each req_element call, and to "true" when a reserve
     * with a brand is seen.
     */
    private static String hide_button = "false";

    /**
     * Returns an object with "result", the model array from yo2, and "hide", the "true" or "false"
     * string left in hide_button once yo2 finishes.
     */
    public static JSONObject req_element(Activity activity, View v) {

        JSONObject obj = new JSONObject();

        id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity, "id_selected_CHASSIS");
        id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        Log.d(TAG, "id_selected_CHASSIS : " + id_selected_CHASSIS);
        ChassisObj = mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        Log.d(TAG, "ChassisObj : " + ChassisObj);
        String id_modele_CHASSIS = mymodel_json.StrIsInObj(ChassisObj, "_id_modeles");
        Log.d(TAG, "id_modele_CHASSIS : " + id_modele_CHASSIS);
        JSONObject ObjModele = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", id_modele_CHASSIS, "", "");

        hide_button = "false";
        JSONArray data_array_modele = yo2(activity);

        // "hide" ends up "true" only when the chassis has a reserve whose first row points to an
        // element with a non-empty brand.
        mymodel_json.PutArrayInArray(obj, "result", data_array_modele);
        mymodel_json.PutStrInObj(obj, "hide", hide_button);

        return obj;
    }

    /**
     * Builds the list in three stages. A SQL query joins MODELES to MARQUES, names each row "brand
     * model" with printf, and ranks models by how many chassis of the current session use them,
     * then by name. When the selected chassis has reserves, the rows are narrowed by brand.
     * Finally, rows with a non-empty deleted_on are dropped and "nom" takes the joined name.
     */
    public static JSONArray yo2(Activity activity) {

        Log.d(TAG, "Construction de tableau de donnée de la liste des modèles ");
        // The preset's "ids_sqlite" value is split on commas as a list of MARQUES ids that limits
        // the query; when it is empty, the query is rebuilt below without that limit.
        JSONObject obj_mc = mymodel_preset.get_preset(activity, "17");
        String ids_marques_context = mymodel_json.StrIsInObj(obj_mc, "ids_sqlite");
        Log.d(TAG, "ids_MARQUES_CONTEXT : " + ids_marques_context + " ");

        String strSession_id = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

        // totused counts, for each model, the chassis attached to the current session, so models
        // already used in this session sort first, with ties sorted by the joined name.
        String req_base = "\n" +
                "SELECT MODELES.id, printf('%s %s', MARQUES.nom, MODELES.nom) AS nomconcat, MODELES._id_usines, MODELES._id_marques, MODELES.observation, MODELES._id_depart, MODELES.frequence, MODELES._id_marchandise, MODELES.created_on, MODELES.updated_on, MODELES.deleted_on,  \n" +
                " (SELECT COUNT(chass2.id) FROM \n" +
                "\n" +
                "(SELECT CHASSIS.id, CHASSIS._id_modeles FROM CHASSIS, SESSION where CHASSIS._id_session = SESSION.id AND SESSION.id = " + DatabaseUtils.sqlEscapeString(strSession_id) + ") as chass2 \n" +
                "\n" +
                "WHERE chass2._id_modeles = MODELES.id limit 50) as totused\n" +
                "  FROM MODELES, MARQUES\n" +
                "WHERE MODELES._id_marques = MARQUES.id\n" +
                "AND MODELES._id_marques IN (" + sql_in_list(ids_marques_context) + ")\n" +
                "order by totused DESC, nomconcat";

        JSONArray data_chassis_mission = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "CHASSIS", "_id_session", strSession_id, "", "", "");

        Log.d(TAG, "data_chassis_mission : " + data_chassis_mission + " ");

        // nombre de chassis de la session par modele
        int count_chassis = mymodel_json.LengthJSonArray(data_chassis_mission);
        // synth_modele maps each _id_modeles to its number of session chassis. A key is set to 0
        // on first sight so the read, add one, write sequence below works. Example: chassis with
        // models 4, 9, 9 give {"4":1,"9":2}.
        JSONObject synth_modele = new JSONObject();
        for (int i = 0; i < count_chassis; i++) {
            JSONObject obj_chassis = mymodel_json.ObjIsInArrayIndex(data_chassis_mission, i);
            Log.d(TAG, "obj_chassis : " + obj_chassis);
            String key = mymodel_json.StrIsInObj(obj_chassis, "_id_modeles");
            if (synth_modele.has(key)) {
                //do nothing
            } else {
                mymodel_json.PutIntInObj(synth_modele, key, 0);
            }
            int exist_count = mymodel_json.IntIsInObj(synth_modele, key);
            Log.d(TAG, "exist_count : " + exist_count);
            int new_count = exist_count + 1;
            Log.d(TAG, "new_count : " + new_count);
            mymodel_json.PutIntInObj(synth_modele, key, new_count);
        }
        Log.d(TAG, "synth_modele x1 : " + synth_modele);
        // Same counts, with keys inserted from the highest count to the lowest.
        JSONObject reorder_used = reorder_json(synth_modele);
        Log.d(TAG, "reorder_used x1 : " + reorder_used);


        JSONArray out_array = new JSONArray();
        Iterator<?> keysIterator = reorder_used.keys();
        while (keysIterator.hasNext()) {
            String key = (String) keysIterator.next();
            JSONObject test_obj = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", key, "", "");
            mymodel_json.PutStrInObj(test_obj, "nomconcat", create_nomconcat(activity, test_obj));
            mymodel_json.PutObjInArray(out_array, test_obj);
        }
        Log.d(TAG, "out_array x1 : " + out_array);

        JSONArray test_array_model = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,"SELECT * FROM MODELES");
        Log.d(TAG, "other_model x1 : " + test_array_model);

        int count_array_model = mymodel_json.LengthJSonArray(test_array_model);

        for (int i = 0; i < count_array_model; i++) {
            JSONObject test_obj_mod = mymodel_json.ObjIsInArrayIndex(test_array_model, i);
            String scanned_id = mymodel_json.StrIsInObj(test_obj_mod, "id");

            if (reorder_used.has(scanned_id)) {
                Log.w(TAG, "ajoute pas car déjà dans liste préféree");
            } else {
                mymodel_json.PutStrInObj(test_obj_mod, "nomconcat", create_nomconcat(activity, test_obj_mod));
                mymodel_json.PutObjInArray(out_array, test_obj_mod);
            }
        }
        Log.d(TAG, "out_array FIN x1 : " + ids_marques_context);

        Log.d(TAG, "ids_MARQUES_CONTEXT x1 : " + ids_marques_context);
        // With no brand list from the preset, the IN filter would hold a single empty string, so
        // the query is replaced by one without the brand filter that also requires deleted_on to
        // be empty.
        if (ids_marques_context.equals("")) {
            Log.d(TAG, "ids_MARQUES_CONTEXT est vide x1 : " + ids_marques_context);
            req_base = "\n" +
                    "SELECT MODELES.id, printf('%s %s', MARQUES.nom, MODELES.nom) AS nomconcat, MODELES._id_usines, MODELES._id_marques, MODELES.observation, MODELES._id_depart, MODELES.frequence, MODELES._id_marchandise, MODELES.created_on, MODELES.updated_on, MODELES.deleted_on,  \n" +
                    " (SELECT COUNT(chass2.id) FROM \n" +
                    "\n" +
                    "(SELECT CHASSIS.id, CHASSIS._id_modeles FROM CHASSIS, SESSION where CHASSIS._id_session = SESSION.id AND SESSION.id = " + DatabaseUtils.sqlEscapeString(strSession_id) + ") as chass2 \n" +
                    "\n" +
                    "WHERE chass2._id_modeles = MODELES.id limit 50) as totused\n" +
                    "  FROM MODELES, MARQUES\n" +
                    "WHERE MODELES._id_marques = MARQUES.id\n" +
                    "AND MODELES.deleted_on = \"\"\n" +
                    "order by totused DESC, nomconcat";
        }

        JSONArray array_id_modeles = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int count = mymodel_json.LengthJSonArray(array_id_modeles);
        Log.d(TAG, "req_base x1 : " + req_base);
        Log.d(TAG, "count_MODELES x1: " + count);
        Log.d(TAG, "Arr_MODELES x1: " + array_id_modeles);
        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", strSession_id, "", "");
        Log.d(TAG, "data_session : " + data_session);
        String id_client_session = mymodel_json.StrIsInObj(data_session, "_id_clients");
        Log.d(TAG, "_id_client_SESSION : " + id_client_session);

        // Reserves are looked up with the chassis id stored by req_element, not with a preference
        // read here.
        JSONArray array_reserve = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "RESERVES", "_id_chassis", id_selected_CHASSIS, "", "", "");

        int count_reserve = mymodel_json.LengthJSonArray(array_reserve);
        Log.d(TAG, "count_reserve custom modele : " + count_reserve);
        // Only the first reserve decides the brand filter. Its element's _id_marques is passed on,
        // and count is refreshed because the filtered array can be shorter.
        if (count_reserve > 0) {
            JSONObject first_reserve = mymodel_json.ObjIsInArrayIndex(array_reserve, 0);
            Log.d(TAG, "first_reserve : " + first_reserve);
            String id_element = mymodel_json.StrIsInObj(first_reserve, "_id_elements");
            Log.d(TAG, "id_element : " + id_element);
            JSONObject data_element = mymodel_sqlite.get_tbl_sqlite(activity, "ELEMENTS", "id", id_element, "", "");
            Log.d(TAG, "data_element : " + data_element);
            String id_marque_element = mymodel_json.StrIsInObj(data_element, "_id_marques");
            array_id_modeles = filter_no_id_marque(activity,id_marque_element, array_id_modeles,id_client_session);

            count = mymodel_json.LengthJSonArray(array_id_modeles);

        }

        // Rows with a non-empty deleted_on are skipped here, whichever query produced them. Each
        // kept row's "nom" is overwritten with the brand-plus-model name from nomconcat.
        JSONArray cooked_out = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject scanned_model = mymodel_json.ObjIsInArrayIndex(array_id_modeles, i);
            String concat_name = mymodel_json.StrIsInObj(scanned_model, "nomconcat");
            String id_marque = mymodel_json.StrIsInObj(scanned_model, "_id_marques");
            String deleted_on = mymodel_json.StrIsInObj(scanned_model, "deleted_on");

            if(deleted_on.equals("")){
                mymodel_json.PutStrInObj(scanned_model,"nom",concat_name);
                mymodel_json.PutObjInArray(cooked_out, scanned_model);
            }

        }

        return cooked_out;

    }

    /**
     * Turns a comma-separated id list into a quoted SQL IN list, trimming and escaping each part
     * with sqlEscapeString. Example: "3, 7" becomes '3','7'; an empty input still yields one part,
     * giving ''.
     */
    private static String sql_in_list(String csv) {
        StringBuilder sb = new StringBuilder();
        for (String part : csv.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(DatabaseUtils.sqlEscapeString(part.trim()));
        }
        return sb.toString();
    }

    /**
     * Looks up the MARQUES row named by the record's _id_marques and returns its nom, a space,
     * then the record's own nom, so brand "B1" and model "M2" give "B1 M2". Each call issues one
     * query.
     */
    public static String create_nomconcat(Activity activity, JSONObject test_obj) {
        String nom_marque_modele = mymodel_json.StrIsInObj(test_obj, "nom");
        JSONObject record_marques = mymodel_sqlite.get_tbl_sqlite(activity, "MARQUES", "id", mymodel_json.StrIsInObj(test_obj, "_id_marques"), "", "");
        String nom_marque_select = mymodel_json.StrIsInObj(record_marques, "nom");
        String newval = nom_marque_select + " " + nom_marque_modele;
        return newval;
    }

    /**
     * Returns a new object with the same key-to-count pairs, inserted in descending order of
     * count. Values are read with optInt, so a non-numeric value counts as 0. The comparator swaps
     * its arguments to sort high to low, and Collections.sort is stable, so equal counts keep the
     * input key order. Example: {"4":1,"9":3} is rebuilt as {"9":3,"4":1}.
     */
    public static JSONObject reorder_json(JSONObject obj){

        //Prendre eleméments de recherche dans Array JSONObject:
        //Instanciation objet variable
        List<Student> students = new ArrayList<>();
        Iterator<?> keys = obj.keys();
        //Parcour des données datas du JSON pour ajouter dans objet variable
        while (keys.hasNext()) {
            String key = (String) keys.next();
            students.add(new Student(key,obj.optInt(key)));
        }

        //Application du sort avec la clé requete frequency
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student student, Student student1) {
                Log.d(TAG,"test => "+student1.frequency);
                return Integer.compare(student1.frequency, student.frequency);
            }
        });

        //Afficher eleménets Array variables pour verification resutats triés
        Log.d(TAG, "The values of JSONObject in the descending order:");
        JSONObject outobj = new JSONObject();
        for (Student student : students) {
            int frequency = student.frequency;
            String id_modele = student.id_modele;
            Log.d(TAG,"id_modele : " + id_modele + " et frequency : " + frequency);
            mymodel_json.PutIntInObj(outobj,id_modele,frequency);
        }
        return outobj;

    }

    /**
     * Narrows the model rows by brand in one of two modes, chosen by _id_marques_reserve. When it
     * is empty, it collects every non-empty brand on the ELEMENTS rows its query returns and keeps
     * only models whose brand is not among them. When it is set, it records that brand only if an
     * ELEMENTS row of the session client carries it, then keeps only models of that brand; with no
     * such element the result is empty. Input order is kept.
     */
    public static JSONArray filter_no_id_marque(Activity activity, String _id_marques_reserve, JSONArray array_id_modeles,  String id_client_session) {
        Log.d(TAG, "filter_no_id_marque start");
        JSONArray out_array = new JSONArray();
        Log.d(TAG,"_id_client_SESSION : "+id_client_session);
        Log.d(TAG,"_id_marques_reserve : "+_id_marques_reserve);


        // A non-empty reserve brand is what turns hide_button to "true", which req_element returns
        // as "hide".
        if(_id_marques_reserve.equals("")){
            Log.d(TAG,"_id_marques_reserve est vide");
        }else{
            Log.d(TAG,"_id_marques_reserve NON vide");
            hide_button = "true";
        }

        int count = mymodel_json.LengthJSonArray(array_id_modeles);

        /**
         * Determination of car brand
         **/

        String _id_modeles_CHASSIS = mymodel_json.StrIsInObj(ChassisObj, "_id_modeles");
        Log.d(TAG, "_id_modeles CHASSIS => " + _id_modeles_CHASSIS);
        JSONObject data_model = mymodel_sqlite.get_tbl_sqlite(activity, "MODELES", "id", _id_modeles_CHASSIS, "", "");
        Log.d(TAG, "data_model => " + data_model);
        String _id_marques_CHASSIS = mymodel_json.StrIsInObj(data_model, "_id_marques");
        Log.d(TAG, "_id_marques_CHASSIS => " + _id_marques_CHASSIS);
        //Recuperation du nom de la marque de model
        JSONObject data_marque = mymodel_sqlite.get_tbl_sqlite(activity, "MARQUES", "id", _id_marques_CHASSIS, "", "");
        Log.d(TAG, "data_MARQUES => " + data_marque);
        String nom_marque = mymodel_json.StrIsInObj(data_marque, "nom");
        Log.d(TAG, "nom_marque => " + nom_marque);

        JSONArray donnees_array;
        // Used as a set: brand ids are keys and "1" is only a marker, so duplicate brands collapse
        // to one key.
        JSONObject list_id_marque = new JSONObject();
        if (_id_marques_reserve.equals("")) {
            Log.d(TAG, "_id_marques_reserve est vide donc je choisi uniquement les elements ou id_marques est NON vide");

            String requete1 = "SELECT * " +
                    " FROM  `ELEMENTS`" +
                    "  WHERE _id_clients =1 AND _id_marques != \"\"";

            JSONArray data_elements = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, requete1);
            int count_element = mymodel_json.LengthJSonArray(data_elements);
            Log.d(TAG, "count_ELEMENTS_client => " + count_element);

            for(int i=0;i<count_element;i++){
                JSONObject ObjElement = mymodel_json.ObjIsInArrayIndex(data_elements,i);
                Log.d(TAG,"ObjElement client pour marque => "+ObjElement);

                String _id_marques_element = mymodel_json.StrIsInObj(ObjElement, "_id_marques");
                Log.d(TAG,"compare  => "+_id_marques_element+" et _id_marques_reserve : "+_id_marques_reserve);
                Log.d(TAG,"ajoute");
                mymodel_json.PutStrInObj(list_id_marque,_id_marques_element,"1");
            }
            Log.d(TAG,"list_id_marque => "+list_id_marque);

            for (int i = 0; i < count; i++) {
                JSONObject Obj_model = mymodel_json.ObjIsInArrayIndex(array_id_modeles, i);
                Log.d(TAG,"test ObjModel => "+Obj_model);

                String _id_marques_test = mymodel_json.StrIsInObj(Obj_model, "_id_marques");
                Log.d(TAG,"_id_marques_test => "+_id_marques_test);

                //Recuperation du nom de la marque de model
                JSONObject data_marque_test = mymodel_sqlite.get_tbl_sqlite(activity, "MARQUES", "id", _id_marques_test, "", "");
                Log.d(TAG,"test data_marque => "+data_marque_test);
                String nom_marque_test = mymodel_json.StrIsInObj(data_marque_test, "nom");
                Log.d(TAG,"nom_marque_test => "+nom_marque_test);
                String id_marque_test = mymodel_json.StrIsInObj(data_marque_test, "id");
                Log.d(TAG,"id_marque_test => "+id_marque_test);


                // garde les modeles dont la marque n'est liee a aucun element
                if(!list_id_marque.has(id_marque_test)){
                    Log.d(TAG,"id_marque_test vide donc ajoute a liste => "+id_marque_test);
                    mymodel_json.PutObjInArray(out_array, Obj_model);
                }


            }
        }

        if(!_id_marques_reserve.equals("")){

            donnees_array = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "ELEMENTS", "_id_clients", id_client_session, "", "","");
            int count_element = mymodel_json.LengthJSonArray(donnees_array);
            Log.d(TAG, "count_ELEMENTS_client => " + count_element);

            for(int i=0;i<count_element;i++){
                JSONObject ObjElement = mymodel_json.ObjIsInArrayIndex(donnees_array,i);
                Log.d(TAG,"ObjElement client pour marque => "+ObjElement);
                String _id_marques_element = mymodel_json.StrIsInObj(ObjElement, "_id_marques");
                Log.d(TAG,"compare  => "+_id_marques_element+" et _id_marques_reserve : "+_id_marques_reserve);
                // Only an exact string match with the reserve brand is recorded, so list_id_marque
                // holds at most that one key.
                if(_id_marques_element.equals(_id_marques_reserve)){
                    Log.d(TAG,"ajoute");
                    mymodel_json.PutStrInObj(list_id_marque,_id_marques_element,"1");
                }
            }


            for (int i = 0; i < count; i++) {
                JSONObject Obj_model = mymodel_json.ObjIsInArrayIndex(array_id_modeles, i);
                Log.d(TAG,"test ObjModel => "+Obj_model);

                String _id_marques_test = mymodel_json.StrIsInObj(Obj_model, "_id_marques");
                Log.d(TAG,"_id_marques_test => "+_id_marques_test);

                //Recuperation du nom de la marque de model
                JSONObject data_marque_test = mymodel_sqlite.get_tbl_sqlite(activity, "MARQUES", "id", _id_marques_test, "", "");
                Log.d(TAG,"test data_marque => "+data_marque_test);
                String nom_marque_test = mymodel_json.StrIsInObj(data_marque_test, "nom");
                Log.d(TAG,"nom_marque_test => "+nom_marque_test);
                String id_marque_test = mymodel_json.StrIsInObj(data_marque_test, "id");
                Log.d(TAG,"id_marque_test => "+id_marque_test);

                // garde les modeles de la marque de la reserve
                if(list_id_marque.has(id_marque_test)){
                    Log.d(TAG,"id_marque_test vide donc ajoute a liste => "+id_marque_test);
                    mymodel_json.PutObjInArray(out_array, Obj_model);
                }


            }
        }

        Log.d(TAG,"list_id_marque => "+list_id_marque);


        return out_array;

    }


    /**
     Class custom of reorder_json
    **/
    static class Student {
        /**
         * id_modele is a key from the counted object and frequency its count; reorder_json sorts
         * on frequency and writes both back out.
         */
        String id_modele;
        int frequency;

        Student(String id_modele, int frequency){
            this.id_modele=id_modele;
            this.frequency=frequency;
        }
    }



}
