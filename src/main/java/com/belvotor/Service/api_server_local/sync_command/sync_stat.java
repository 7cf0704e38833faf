package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns one statistics object per row of the requested table, then one summary object counting
 * CHASSIS, RESERVES and SIGNATURE rows attached to none of those rows.
 */
public class sync_stat {

    public static String TAG = "sync_get";


    /**
     * Statistiques des sessions : pour chaque ligne de la table demandée, compte les CHASSIS,
     * RESERVES et SIGNATURE liés, puis ajoute les comptes des éléments hors sessions.
     *
     * Paramètres acceptés dans le corps (clé=valeur&...) :
     * key_select colonnes à sélectionner, par défaut *
     * tbl_name / db_name_import / db_name nom de la table
     * tbl_type / db_type type de table, par défaut mysql
     *
     * @param session  session http
     * @param context  contexte android
     * @param postBody corps de la requête
     * @param postObj  paramètres de la requête
     * @return réponse json avec les statistiques
     */
    public static NanoHTTPD.Response sync_stat(NanoHTTPD.IHTTPSession session, Context context, String postBody, JSONObject postObj){
        Log.d(TAG, "DEBUT API sync_stat.php");
        Log.d(TAG,  "paramsObj : " + postObj);
        Log.d(TAG,  "postBody : " + postBody);

        String get_id_session = "";
        String table_name = "";
        String table_type = "";

        session.getParms();
        if (postObj != null) {
            Log.w(TAG,  "paramsObj SG est ok ! " + postObj);

            get_id_session = mymodel_json.StrIsInObj(postObj,"_id_session");
            Log.w("Httpd",  "get_id_session : " + get_id_session);

            // récupère le nom de la table
            table_name = mymodel_json.StrIsInObj(postObj,"db_name_import");
            Log.w("Httpd",  "get_db_name_import : " + table_name);

            // Table name lookup order in postObj is db_name_import, then db_name, then tbl_name.
            // tbl_type is read only from the body.
            if(table_name.equals("")){
                Log.w("Httpd",  "get_db_name_import est vide donc test dans clé  db_name");
                table_name = mymodel_json.StrIsInObj(postObj,"db_name");
                Log.w("Httpd",  "get_db_name_import : " + table_name);
            }
            if(table_name.equals("")){
                table_name = mymodel_json.StrIsInObj(postObj,"tbl_name");
                Log.w("Httpd",  "get_db_name_import trouve dans get tbl_name : " + table_name);
            }

            table_type = mymodel_json.StrIsInObj(postObj,"db_type_import");
            Log.w("Httpd",  "get_db_type_import : " + table_type);

            if(table_type.equals("")){
                Log.w("Httpd",  "get_db_name_import est vide donc test dans clé  db_name");
                table_type = mymodel_json.StrIsInObj(postObj,"db_type");
                Log.w("Httpd",  "get_db_name_import : " + table_name);
            }

            String data_array_exist = mymodel_json.StrIsInObj(postObj,"ids");
            Log.d(TAG, "valeur de data_array_exist : " + data_array_exist);
            int cpt_exist = mymodel_json.StrToArray(data_array_exist).length();
            Log.d(TAG, "data_array_existA cpt_exist : " + cpt_exist);

        }

        // A null body is treated as empty, so no pairs are parsed.
        if(postBody == null) {
            postBody = "";
        }

        // par défaut toutes les colonnes
        String key_select = "*";
        // Body pairs are read after postObj, so a table name or type given there wins. Among
        // tbl_name, db_name_import and db_name, the last one in the body is kept. Values are used
        // as sent, not URL-decoded: "a%20b" stays "a%20b".
        if(!postBody.equals("")) {
            // recherche les paramètres dans le corps
            Log.d(TAG, "recherche valeur dans url => " + postBody);

            String[] separated_and = postBody.split("&");
            int length_separated_and = separated_and.length;
            Log.d(TAG, "separated_and => " + length_separated_and);

            // parcours les paires clé=valeur
            for (int i = 0; i < length_separated_and; ++i) {
                String left_equal = "";
                String right_equal = "";
                Log.d(TAG, "separated_and  " + i + " => " + separated_and[i]);
                // Examples: "k=" splits into one part, so the value stays "". "k=a=b" keeps only
                // "a". "=v" gives an empty key that matches nothing.
                String[] separated_equal = separated_and[i].split("=");
                Log.d(TAG, "length_separated_equal => " + separated_equal.length);

                // met à gauche le contenu qui est à gauche du égal
                left_equal = separated_equal[0];

                if (separated_equal.length > 1) {
                    // prend le contenu à droite si plus grand que 1 sinon reste vide
                    right_equal = separated_equal[1];
                }

                if(left_equal.equals("key_select")){
                    Log.v(TAG, "trouve clé id_session : " + get_id_session);
                    key_select = right_equal;
                }

                if(left_equal.equals("_id_session")){
                    Log.v(TAG, "trouve clé _id_session : " + right_equal);
                    get_id_session = right_equal;
                }
                if(left_equal.equals("where_value")){
                    Log.v(TAG, "trouve clé where_value : " + right_equal);
                }
                if(left_equal.equals("where_key")){
                    Log.v(TAG, "trouve clé where_key : " + right_equal);
                }

                // trouve la table avec la clé tbl_name
                if(left_equal.equals("tbl_name")){
                    Log.v(TAG, "key est tbl_name avec value : " + right_equal);
                    table_name = right_equal;
                }

                // clé callback, seulement loggée
                if(left_equal.equals("callback")){
                    Log.v(TAG, "key est callback avec value : " + right_equal);
                }

                // trouvé table_name alternative peut utiliser tbl_name
                if(left_equal.equals("db_name_import")){
                    Log.w(TAG, "key est table_name avec value : " + right_equal);
                    table_name = right_equal;
                }

                // trouvé table_name alternative peut utiliser tbl_name
                if(left_equal.equals("db_name")){
                    Log.w(TAG, "key est table_name (db_name) avec value : " + right_equal);
                    table_name = right_equal;
                }

                // trouvé table_type
                if(left_equal.equals("db_type")){
                    Log.w(TAG, "key est db_type avec value : " + right_equal);
                    table_type = right_equal;
                }

                // trouvé table_type
                if(left_equal.equals("tbl_type")){
                    Log.w(TAG, "key est db_type avec value : " + right_equal);
                    table_type = right_equal;
                }

            }
        }

        // détermine le type de table à ouvrir ou remplit par defaut par mysql
        if(table_type.equals("")){
            table_type = "mysql";
        }

        // Tableau des données
        JSONArray data_all  = new JSONArray();


        // s'il y a des données à récupérer de sqlite
        Log.v(TAG, "tbl_name trouvé : '" + table_name + "' , tbl_type : '" + table_type + "'");
        // A query runs only for type "mysql", which is also the default when no type is given. Any
        // other type leaves data_all empty, and the response holds just the summary. The table
        // must have a CREATED_ON column, and rows come newest first. The table name is wrapped in
        // double quotes with inner quotes doubled: a"b becomes "a""b".
        if(!table_name.equals("") && table_type.equals("mysql")){
            Log.w("Httpd",  "get_db_name_import trouvé : " + table_name + " (mysql)");
            // récupère les données en fonction du nom de la table

            data_all = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT " + quote_columns(key_select) + " FROM \"" + table_name.replace("\"", "\"\"") + "\" ORDER BY CREATED_ON DESC");

            // Recupère le nombre de données
            int count_return = mymodel_json.LengthJSonArray(data_all);
            Log.v(TAG, "count_return : " + count_return);

        }


        // Initialise les variables à fournir en "retour" du tableau
        JSONArray array_result;

        // Variables
        int count_session;
        // Sum of cpt_chassis over all listed rows.
        int total_chassis_session;


        // Puis parcours les données
        int count_data_all = mymodel_json.LengthJSonArray(data_all);

        array_result = new JSONArray();
        count_session = 0;
        total_chassis_session = 0;

        String string_array_in = "";

        // Three queries per row, each counting matches by fetching them. The id goes into single
        // quotes with quotes doubled: O'x becomes 'O''x'.
        for (int i =0 ; i < count_data_all ; ++i) {
            JSONObject obj_item = mymodel_json.ObjIsInArrayIndex(data_all,i);
            String id_session = mymodel_json.StrIsInObj(obj_item,"id");
            String nom_session = mymodel_json.StrIsInObj(obj_item,"nom");
            String date_session = mymodel_json.StrIsInObj(obj_item,"created_on");
            String deleted_session = mymodel_json.StrIsInObj(obj_item,"deleted_on");

            // identifiant échappé pour les littéraux SQL
            String id_session_sql = id_session.replace("'", "''");

            // Récupère le nombre de chassis
            JSONArray chassis_session = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT * FROM CHASSIS where _id_session = '" + id_session_sql + "'");
            int cpt_chassis = mymodel_json.LengthJSonArray(chassis_session);
            // Récupère le nombre de reserves
            JSONArray reserves = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT * FROM RESERVES where _id_session = '" + id_session_sql + "'");
            int cpt_reserves = mymodel_json.LengthJSonArray(reserves);

            // Récupère le nombre de signatures
            JSONArray signature = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT * FROM SIGNATURE where _id_session = '" + id_session_sql + "'");
            int cpt_signature = mymodel_json.LengthJSonArray(signature);

            // Remplit l'objet
            JSONObject object_in = new JSONObject();
            mymodel_json.PutStrInObj(object_in,"id_session", id_session);
            mymodel_json.PutStrInObj(object_in,"nom_session", nom_session);
            mymodel_json.PutStrInObj(object_in,"date_session", date_session);
            mymodel_json.PutStrInObj(object_in,"deleted_session", deleted_session);
            mymodel_json.PutIntInObj(object_in,"count_CHASSIS", cpt_chassis);
            mymodel_json.PutIntInObj(object_in,"count_RESERVES", cpt_reserves);
            mymodel_json.PutIntInObj(object_in,"count_SIGNATURE", cpt_signature);

            // joute l'élément et ses données dans le tableau général
            mymodel_json.PutObjInArray(array_result,object_in);

            // ajoute dans le total du chassis pour cette séssion
            total_chassis_session = cpt_chassis + total_chassis_session;

            // joute dans le compteur sessions
            count_session = count_session + 1;

            Log.v(TAG, "comp " +count_data_all+" => " + i);
            // ajoute dans la chaine
            if(count_data_all - 1 == i){
                Log.v(TAG, "fin ? => " + i);
                string_array_in = string_array_in + "'" + id_session_sql + "'";
            } else {
                string_array_in = string_array_in + "'" + id_session_sql + "',";
            }

        }

        // Récupère le total des sessions
        JSONObject obj_item_last = new JSONObject();
        mymodel_json.PutIntInObj(obj_item_last,"count_session", count_session);

        // Total du nombre de chassis
        mymodel_json.PutIntInObj(obj_item_last,"count_tot_chassis", total_chassis_session);

        // Requete qui liste chassis pas dans la sessions
        String req1 = "SELECT * FROM CHASSIS WHERE _id_session NOT IN (" + string_array_in + ")";
        // Counts CHASSIS rows whose _id_session matches no listed row. A NULL _id_session never
        // satisfies NOT IN, so such rows are not counted. With no listed rows the list is empty,
        // and SQLite then matches every row. req1 itself is echoed in the response.
        JSONArray out_session_chassis = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, req1);
        int count_result = mymodel_json.LengthJSonArray(out_session_chassis);
        mymodel_json.PutStrInObj(obj_item_last,"req_out_chassis",req1);
        mymodel_json.PutIntInObj(obj_item_last,"count_outside_chassis", count_result);
        // The first outside CHASSIS row is returned as a sample.
        mymodel_json.PutObjInObj(obj_item_last, mymodel_json.ObjIsInArrayIndex(out_session_chassis,0),"exemple_chassis");

        // Requête qui liste reserves en dehors de la sessions
        JSONArray out_session_reserves = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT * FROM RESERVES WHERE _id_session NOT IN(" + string_array_in + ")");
        int count_result_out_reserves = mymodel_json.LengthJSonArray(out_session_reserves);

        // Requête qui liste signature en dehors de la sessions
        JSONArray out_session_signature = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, "SELECT * FROM SIGNATURE WHERE _id_session NOT IN(" + string_array_in + ")");
        int count_result_out_signature = mymodel_json.LengthJSonArray(out_session_signature);
        mymodel_json.PutIntInObj(obj_item_last,"count_outside_SIGNATURE", count_result_out_signature);

        // le nombre de reserves en dehors des sessions est renvoyé sous la clé ex_chassis
        mymodel_json.PutIntInObj(obj_item_last,"ex_chassis", count_result_out_reserves);

        // The summary is always the last element. count_session equals the number of elements
        // before it.
        mymodel_json.PutObjInArray(array_result,obj_item_last);

        // Tableau des statistiques en texte
        String return_result = mymodel_json.pretty_print(array_result);

        // Renvoie les données
        final NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(return_result);
        // remplace le mime du text/html par application/json
        r.setMimeType("application/json; charset=UTF-8");
        return(r);
    }

    /**
     * Transforme la liste de colonnes (séparées par des virgules) en identifiants SQL entre guillemets.
     */
    private static String quote_columns(String key_select) {
        // Quotes each comma-separated name: "id, nom ,*" gives "id", "nom", *. Blank entries are
        // skipped, so "id,,nom" gives "id", "nom".
        StringBuilder columns = new StringBuilder();
        for (String column : key_select.split(",")) {
            String name = column.trim();
            if (name.equals("")) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(", ");
            }
            // "*" stays bare; quoted it would name a column literally called *.
            if (name.equals("*")) {
                columns.append("*");
            } else {
                columns.append("\"").append(name.replace("\"", "\"\"")).append("\"");
            }
        }
        return columns.toString();
    }

}
