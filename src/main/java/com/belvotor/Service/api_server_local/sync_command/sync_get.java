/*
 * Serves a local HTTP sync request by reading a table name, table type, session id, select columns
 * and where conditions, first from the parsed params object and then from the raw post body. The
 * post body is parsed second, so its values override those from the params object. For a "mysql"
 * table it builds a parameterized SELECT run through the SQLite helper and falls back to the
 * table's JSON file when no rows come back. For a "json" table it reads the JSON file directly.
 * The rows and the client's list of existing ids go to function_compare.sync_compare_date, whose
 * string is returned as JSON, wrapped as JSONP when a callback is given.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_get {
    public static  String TAG = "sync_get";
    /**
     * Returns the comparison result as a fixed-length response; the database is only queried when
     * a table name was found in either source.
     */
    public static NanoHTTPD.Response sync_get(NanoHTTPD.IHTTPSession session, Context context , String postBody, JSONObject paramsObj) {
        Log.d(TAG, "DEBUT API sync_get.php");
        Log.d(TAG, "paramsObj : " + paramsObj);
        Log.d(TAG, "postBody : " + postBody);

        String mimeType = "application/json; charset=UTF-8";
        String result = "";
        String get_id_session = "";
        String get_db_name_import = "";
        String get_db_type_import = "";
        JSONArray data_array_exist = new JSONArray();

        session.getParms();


        if (paramsObj!=null){
            Log.w(TAG, "paramsObj SG est ok ! " + paramsObj);
            // The table name falls back in order from db_name_import to db_name to tbl_name, each
            // key being read only while the name found so far is still "".
            get_id_session =  mymodel_json.StrIsInObj( paramsObj, "_id_session");
            Log.w("Httpd", "get_id_session : " + get_id_session);

            get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "db_name_import");
            Log.w("Httpd", "get_db_name_import : " + get_db_name_import);

            if (get_db_name_import.equals("")){
               Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "db_name");
                Log.w("Httpd", "get_db_name_import : " + get_db_name_import);
            }

            if (get_db_name_import.equals("")){
                get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "tbl_name");
                Log.w("Httpd", "get_db_name_import trouve dans get tbl_name : " + get_db_name_import);
            }

            // The table type falls back from db_type_import to db_type in the same way.
            get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type_import");
            Log.w("Httpd", "get_db_type_import : " + get_db_type_import);

            if (get_db_type_import.equals("")){
                Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type");
                Log.w("Httpd", "get_db_name_import : " + get_db_name_import);
            }

            String data_exist = mymodel_json.StrIsInObj( paramsObj, "ids");
            Log.d(TAG, "valeur de data_array_exist : " + data_exist);

            //tableau des champ existant qu'on DOIT importer /synchroniser
            data_array_exist = mymodel_json.StrToArray(data_exist);


            int cpt_exist = data_array_exist.length();
            Log.d(TAG, "data_array_existA cpt_exist : " + cpt_exist);




        }


        // These defaults come from paramsObj and are overwritten by any matching key in the post
        // body below.
        String get_tbl_name = get_db_name_import;
        String get_type = get_db_type_import;
        String get_id_item = "";
        String get_key_where = "";
        String get_key_select = "*";
        String get_callback = "";

        // The body is parsed as an ampersand-separated key=value string; a null body becomes "" so
        // parsing is skipped.
        String url = postBody;
        if (postBody == null){
            url="";
        }
        if (!url.equals("")) {
            Log.d(TAG, "recherche valeur dans url => " + url);
            // For example "tbl_name=users&where_key=id&where_value=5" gives three pairs, setting
            // the table to users and the condition to id = 5; values are not URL-decoded here.
            String[] separated_and = url.split("&");
            int length_separated_and = separated_and.length;
            Log.d(TAG, "separated_and => " + length_separated_and);
            for(int sep=0;sep<length_separated_and;sep++){
                String string_separated_and_current = separated_and[sep];
                Log.d(TAG, "separated_and  " + sep + " => " + string_separated_and_current);
                //on va exploser selon le signe = => donc normalement on a 2 valeurs
                String[] separated_equal = string_separated_and_current.split("=");
                int length_separated_equal = separated_equal.length;
                Log.d(TAG, "length_separated_equal => " + length_separated_equal);
                String value = "";
                // A pair without "=" gets an empty value, and for "a=b=c" only "b" is kept as the
                // value.
                String key = separated_equal[0];
                if (length_separated_equal >1){
                    value = separated_equal[1];
                }
                Log.v(TAG, "key => " + key);
                Log.v(TAG, "value => " + value);
                // Each key is tested on its own, so a key repeated in the body keeps its last
                // value; tbl_name, db_name_import and db_name all write the same table name, and
                // the last of them in the body wins.
                if (key.equals("key_select")){
                    Log.v(TAG, "trouve clé id_session : " + get_id_session);
                    get_key_select = value;
                }


                if (key.equals("_id_session")){
                    Log.v(TAG, "trouve clé _id_session : " + value);
                    get_id_session = value;
                }

                if (key.equals("where_value")){
                    Log.v(TAG, "trouve clé where_value : " + value);
                    get_id_item = value;
                }
                if (key.equals("where_key")){
                    Log.v(TAG, "trouve clé where_key : " + value);
                    get_key_where = value;
                }
                if (key.equals("tbl_name")){
                    Log.v(TAG, "key est tbl_name avec value : " + value);
                    get_tbl_name = value;
                }
                if (key.equals("callback")){
                    Log.v(TAG, "key est callback avec value : " + value);
                    get_callback = value;
                }

                if (key.equals("db_name_import")){
                    Log.w(TAG, "key est table_name avec value : " + value);
                    get_tbl_name = value;
                }
                if (key.equals("db_name")){
                    Log.w(TAG, "key est table_name (db_name) avec value : " + value);
                    get_tbl_name = value;
                }

                // Both db_type and tbl_type set the table type, with the same last-wins rule.
                if (key.equals("db_type")){
                    Log.w(TAG, "key est db_type avec value : " + value);
                    get_type = value;
                }

                if (key.equals("tbl_type")){
                    Log.w(TAG, "key est db_type avec value : " + value);
                    get_type = value;
                }

            } //fin for
        }//end url not null


        // Any type other than "json" or "mysql" matches neither branch below and leaves the row
        // list empty.
        if (get_type.equals("")) get_type = "mysql"; //si get type est vide on met par défaut mysql
        JSONArray ListDataA = new JSONArray();
        Log.v(TAG, "tbl_name trouvé : '" + get_tbl_name + "' , tbl_type : '" +get_type+ "'" );
        if (!get_tbl_name.equals("")) {
            // For the json type only the <table>.json file is read, because the SQLite block below
            // requires the mysql type.
            if (get_type.equals("json")) {
                Log.v(TAG, "tbl_name type JSON récupére les données");
                ListDataA = mymodel_json.get_tbl_liste_json(context, get_tbl_name + ".json",  "", "",  "", "");
            }
        }

        if (!get_tbl_name.equals("")) {

            //on assemble la requete
            // Names go into the query as they are, so only plain column and table names pass;
            // every value is bound as a parameter.
            if (get_type.equals("mysql") && get_tbl_name.matches("\\w+") && get_key_select.matches("\\*|\\w+(,\\w+)*") && get_key_where.matches("(\\w+(\\|\\w+)*)?")) {
                Log.w("Httpd", "get_db_name_import trouvé : " + get_tbl_name + " (mysql)");
                // With key_select=name,age and table users this starts as "SELECT name,age FROM
                // users".
                String req = "SELECT " + get_key_select +  " FROM "+get_tbl_name;
                boolean has_where = false;
                ArrayList<String> args = new ArrayList<String>();

                // Looks in the <table>_form description for an entry whose name is _id_session; a
                // non-null result means the table has that column, and the session filter is then
                // added only when a session id was supplied.
                Object test_id_session_existe = mymodel_json.get_tbl_json( context, get_tbl_name + "_form",  "name", "_id_session", "", "");
                //si null la table xxx_form ne comporte pas de champ _id_session
                if (test_id_session_existe != null) {
                    Log.w("Httpd", "la table " + get_tbl_name + " comporte un champ _id_session");
                    if (!get_id_session.equals("")) {
                        Log.w("Httpd", "get_id_session est pas vide => " + get_id_session);
                        req += " WHERE _id_session = ?";
                        args.add(get_id_session);
                        has_where = true;
                        Log.w(TAG, "la requête devient : " + req);
                    };
                };

                if (!get_key_where.equals("")) {

                    // A key such as "a|b" with where_value "1|%222%22" becomes "WHERE a = ? AND b
                    // = ?" with arguments 1 and 2, after %22 and double quotes are stripped from
                    // each value.
                    boolean multi = mymodel_string.ifstringcontains(get_key_where,"|");
                    if (multi){
                        Log.v(TAG, "la clé  " + get_key_where + " comporte le signe | ");
                        String[] key_multi = mymodel_string.StrExplode(get_key_where,"\\|");
                        // where_value must split into at least as many parts as where_key, since
                        // each key index is read from this array.
                        String[] value_multi = mymodel_string.StrExplode(get_id_item,"\\|");
                        int length_explode = key_multi.length;

                            for(int x=0;x<length_explode;x++){
                            String key_add = key_multi[x];
                            String value_add = value_multi[x];

                            Log.v(TAG, "key_add : " + key_add);
                            value_add = value_add.replace("%22","");
                            value_add = value_add.replace("\"","");

                                // The first condition opens the WHERE clause only if the session
                                // filter has not already done so; every later one is joined with
                                // AND.
                                if (x==0 && !has_where){
                                    req += " WHERE "+key_add+" = ?";
                                } else {
                                    req += " AND "+key_add+" = ?";
                                }
                                args.add(value_add);
                            //end x
                            }

                        Log.w(TAG, "la requête (multi) devient : " + req);


                    } else {
                        Log.v(TAG, "la clé comporte PAS le signe | ");
                        Log.v(TAG, "get_id_item est pas vide => " + get_id_item);
                        // A single key adds one condition bound to where_value, for example "
                        // WHERE id = ?" with argument 5.
                        req += (has_where ? " AND " : " WHERE ") + get_key_where + " = ?";
                        args.add(get_id_item);
                        Log.w(TAG, "la requête devient : " + req);
                    };
                } else { //si vide donc on récupére toutes les données
                    Log.v(TAG, "get_id_item est vide ... ");
                    if (req.equals("")){
                        req = "SELECT * FROM "+get_tbl_name;
                        Log.v(TAG, "req : " + req);
                    } else {
                        Log.v(TAG, "mais req est pas vide => " + req);
                    }
                }
                // The collected arguments are bound to the ? placeholders in the order the
                // conditions were appended.
                ListDataA = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(context, req, args.toArray(new String[0]));

                int count_return = mymodel_json.LengthJSonArray(ListDataA);

                Log.v(TAG, "count_return : " + count_return);


                // An empty SQLite result is retried against <table>.json, so a table kept only as
                // a JSON file is still served under the mysql type.
                if (count_return == 0){
                    //si pas en sqlite test en JSON
                    Log.v(TAG, "si pas en sqlite test en JSON");
                    ListDataA =  mymodel_json.get_tbl_liste_json(context, get_tbl_name + ".json",  "", "",  "", "");
                }

            };
        };



        // When no table name was found, an empty row list is still compared against the existing
        // ids.
        result = function_compare.sync_compare_date(context,get_tbl_name,ListDataA,data_array_exist);


        if (!get_callback.equals("")) {
            Log.v(TAG, "retour pour jsonp");
            // With callback=cb the body becomes cb(<result>) so it can be loaded as JSONP.
            result = get_callback + "(" + result + ")";
        }
        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(result);
        // The JSON MIME type is set even when the body is JSONP-wrapped.
        res.setMimeType(mimeType);
        return res;
    };//end function sync_get
};//end obj sync_get
