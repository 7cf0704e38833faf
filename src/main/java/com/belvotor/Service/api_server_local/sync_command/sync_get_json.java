/*
 * Two request handlers for a NanoHTTPD server, each returning a JSON body, or a JSONP body when a
 * callback is given. Both build their inputs the same way. First they take a name and a type from
 * the parsed params object. Then they scan postBody as "&"-separated key=value pairs, and any
 * matching pair overwrites what came before. sync_get_json reads a "<name>.json" table filtered by
 * a key and value when the type is "json", and falls back to a tree page load whose result it
 * reads from the static MainApp.result_recursive_json. LoadTpl only uses id_page from the body to
 * fetch a template, and it logs the name and type without using them.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_tree;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class sync_get_json {
    /**
     * Public and not final, so any code can change the tag. Only the debug and verbose lines use
     * it; most warnings are logged under "Httpd".
     */
    public static  String TAG = "sync_get_json";
    /**
     * session is never read. paramsObj and postBody may each be null. Pairs in postBody are
     * applied after paramsObj, so a name or type in the body wins over the same setting in the
     * params object.
     */
    public static NanoHTTPD.Response sync_get_json(NanoHTTPD.IHTTPSession session, Context context , String postBody, JSONObject paramsObj) {
        Log.d(TAG, "DEBUT API sync_get_json.php");
        Log.d(TAG, "paramsObj : " + paramsObj);
        Log.d(TAG, "postBody : " + postBody);

        // Set on the response at the end, so JSON and JSONP bodies are both labelled
        // application/json.
        String mimeType = "application/json; charset=UTF-8";
        String get_id_session = "";
        String get_db_name_import = "";
        String get_db_type_import = "";


        // With a null paramsObj the name and type stay "", so only postBody can then choose a
        // table.
        if (paramsObj!=null){
            Log.w(TAG, "paramsObj SG est ok ! " + paramsObj);
            get_id_session =  mymodel_json.StrIsInObj( paramsObj, "_id_session");
            Log.w("Httpd", "get_id_session : " + get_id_session);

            get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "db_name_import");
            Log.w("Httpd", "get_db_name_import : " + get_db_name_import);

            // The name lookup falls back in order: db_name_import, then db_name, then tbl_name.
            // The first non-empty value is kept.
            if (get_db_name_import.equals("")){
               Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "db_name");
                Log.w("Httpd", "get_db_name_import : " + get_db_name_import);
            }

            if (get_db_name_import.equals("")){
                get_db_name_import =  mymodel_json.StrIsInObj( paramsObj, "tbl_name");
                Log.w("Httpd", "get_db_name_import trouve dans get tbl_name : " + get_db_name_import);
            }

            get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type_import");
            Log.w("Httpd", "get_db_type_import : " + get_db_type_import);

            // The type falls back from db_type_import to db_type only. tbl_type is honoured only
            // in the body scan below.
            if (get_db_type_import.equals("")){
                Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type");
                Log.w("Httpd", "get_db_name_import : " + get_db_name_import);
            }


        }


        // These start from the params-object values and are overwritten by matching body pairs.
        String get_tbl_name = get_db_name_import;
        String get_type = get_db_type_import;
        String get_id_item = "";
        String get_key_where = "";
        String get_callback = "";

        String url = postBody;
        // A null body is treated as empty, so the split loop is skipped.
        if (postBody == null){
            url="";
        }
        if (!url.equals("")) {
            Log.d(TAG, "recherche valeur dans url => " + url);
            // For example, "tbl_name=users&db_type=json&where_key=id&where_value=7" gives four
            // segments. Values are not URL-decoded, so "%20" stays as written.
            String[] separated_and = url.split("&");
            int length_separated_and = separated_and.length;
            Log.d(TAG, "separated_and => " + length_separated_and);
            for(int sep=0;sep<length_separated_and;sep++){
                String string_separated_and_current = separated_and[sep];
                Log.d(TAG, "separated_and  " + sep + " => " + string_separated_and_current);
                //on va exploser selon le signe = => donc normalement on a 2 valeurs
                String[] separated_equal = string_separated_and_current.split("=");
                // For "a=b=c", only "b" is kept as the value. "flag" and "flag=" both give length
                // 1, because split drops trailing empty strings, so the value stays "".
                int length_separated_equal = separated_equal.length;
                Log.d(TAG, "length_separated_equal => " + length_separated_equal);
                String value = "";
                // An empty segment, as in "a=1&&b=2", gives key "" and matches no branch.
                String key = separated_equal[0];
                if (length_separated_equal >1){
                    value = separated_equal[1];
                }
                Log.v(TAG, "key => " + key);
                Log.v(TAG, "value => " + value);



                // The session id from the body is only logged.
                if (key.equals("_id_session")){
                    Log.v("Httpd", "trouve clé _id_session : " + value);
                }

                // where_value is the match value for the table lookup, and it is also the page id
                // for the fallback below.
                if (key.equals("where_value")){
                    Log.v("Httpd", "trouve clé where_value : " + value);
                    get_id_item = value;
                }
                if (key.equals("where_key")){
                    Log.v("Httpd", "trouve clé where_key : " + value);
                    get_key_where = value;
                }
                // tbl_name, db_name_import and db_name all set the same variable, so the last one
                // in the body wins. For example, "db_name=a&tbl_name=b" gives "b".
                if (key.equals("tbl_name")){
                    Log.v("Httpd", "key est tbl_name avec value : " + value);
                    get_tbl_name = value;
                }
                if (key.equals("callback")){
                    Log.v("Httpd", "key est callback avec value : " + value);
                    get_callback = value;
                }

                if (key.equals("db_name_import")){
                    Log.w("Httpd", "key est table_name avec value : " + value);
                    get_tbl_name = value;
                }
                if (key.equals("db_name")){
                    Log.w("Httpd", "key est table_name (db_name) avec value : " + value);
                    get_tbl_name = value;
                }

                // db_type and tbl_type both set the type, and again the later pair wins.
                if (key.equals("db_type")){
                    Log.w("Httpd", "key est db_type avec value : " + value);
                    get_type = value;
                }

                if (key.equals("tbl_type")){
                    Log.w("Httpd", "key est db_type avec value : " + value);
                    get_type = value;
                }

            } //fin for
        }//end url not null


        // Starts as an empty object, so an empty name or a non-json type yields the body "{}".
        JSONObject ListDataA = new JSONObject();
        Log.v(TAG, "tbl_name trouvé : '" + get_tbl_name + "' , tbl_type : '" +get_type+ "'" );
        if (!get_tbl_name.equals("")) {

            Log.v(TAG, "tbl_name diff de vide");
            // The match is exact and case-sensitive. Any type other than "json" leaves the empty
            // object.
            if (get_type.equals("json")) {
                Log.v(TAG, "get_db_type_import est json");
                Log.w("Httpd", "get_db_name_import trouvé : " + get_tbl_name + " (JSON) cherche "  + get_id_item + " dans clé  : "+ get_key_where);
                // The file name is the table name plus ".json". The key and value pairs narrow the
                // result, and the last two arguments are passed as empty strings.
                ListDataA = mymodel_json.get_tbl_json_full(context,
                        get_tbl_name + ".json",
                        get_key_where,
                        get_id_item, "", "");
                // A null result is treated as a failure. The response then becomes whatever
                // MainApp.result_recursive_json holds after LoadPage runs with where_value.
                if (ListDataA == null){ //si error
                    mymodel_tree.LoadPage(context,get_id_item);
                    ListDataA = MainApp.result_recursive_json;
                    Log.w("Httpd", "DataInside trouvé par load page : " + ListDataA);
                }

                Log.w("Httpd", "DataInside trouvé : " + ListDataA);

            } else {
                Log.v(TAG, "get_db_type_import est PAS json");
            }
        }

        String answer_string = "";
        // If the fallback field is null, or toString throws, the body stays the empty string.
        if (ListDataA != null){
            try {
                // Indented by two spaces per level, unlike LoadTpl's compact output.
                answer_string = ListDataA.toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.w("Httpd", "sync_get answer string : " + answer_string );


        // With callback=cb the body becomes "cb({...})". With an empty answer it becomes "cb()".
        if (!get_callback.equals("")) {
            Log.w("Httpd", "retour pour jsonp");
            answer_string = get_callback + "(" + answer_string + ")";
        }
        // The default mime type of the fixed-length response is replaced on the next line.
        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(answer_string);
        res.setMimeType(mimeType);
        return res;
    }; //fin function sync_get_json



    //=================================================================================
    // FONCTION LOAD TEMPLATE EN JSON  ********************
    public static NanoHTTPD.Response LoadTpl(NanoHTTPD.IHTTPSession session, Context context , String postBody, JSONObject paramsObj) {
        // Logs the same start message as sync_get_json, so log lines alone do not tell which
        // handler ran.
        Log.d(TAG, "DEBUT API sync_get_json.php");
        Log.d(TAG, "paramsObj : " + paramsObj);
        Log.d(TAG, "postBody : " + postBody);

        String mimeType = "application/json; charset=UTF-8";
        String get_id_session = "";
        String get_db_name_import = "";
        String get_db_type_import = "";


        // Same fallback chain as in sync_get_json, but here the results only reach the log line
        // below.
        if (paramsObj!=null){
            Log.w(TAG, "paramsObj SG est ok ! " + paramsObj);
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

            get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type_import");
            Log.w("Httpd", "get_db_type_import : " + get_db_type_import);

            if (get_db_type_import.equals("")){
                Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_type_import =  mymodel_json.StrIsInObj( paramsObj, "db_type");
                Log.w("Httpd", "get_db_name_import : " + get_db_name_import);
            }


        }


        String get_tbl_name = get_db_name_import;
        String get_type = get_db_type_import;
        // id_page comes only from the body. If it is absent, "" is passed to the template loader.
        String id_page = "";
        String get_callback = "";

        String url = postBody;
        if (postBody == null){
            url="";
        }
        if (!url.equals("")) {
            Log.d(TAG, "recherche valeur dans url => " + url);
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
                String key = separated_equal[0];
                if (length_separated_equal >1){
                    value = separated_equal[1];
                }
                Log.v(TAG, "key => " + key);
                Log.v(TAG, "value => " + value);



                if (key.equals("_id_session")){
                    Log.v("Httpd", "trouve clé _id_session : " + value);
                }

                // Unlike sync_get_json, where_key and where_value are only logged here.
                if (key.equals("where_value")){
                    Log.v("Httpd", "trouve clé where_value : " + value);
                }
                if (key.equals("where_key")){
                    Log.v("Httpd", "trouve clé where_key : " + value);
                }
                if (key.equals("tbl_name")){
                    Log.v("Httpd", "key est tbl_name avec value : " + value);
                    get_tbl_name = value;
                }

                // This is the only body value that changes which data is returned.
                if (key.equals("id_page")){
                    Log.v("Httpd", "key est id_page avec value : " + value);
                    id_page = value;
                }

                if (key.equals("callback")){
                    Log.v("Httpd", "key est callback avec value : " + value);
                    get_callback = value;
                }

                if (key.equals("db_name_import")){
                    Log.w("Httpd", "key est table_name avec value : " + value);
                    get_tbl_name = value;
                }
                if (key.equals("db_name")){
                    Log.w("Httpd", "key est table_name (db_name) avec value : " + value);
                    get_tbl_name = value;
                }

                if (key.equals("db_type")){
                    Log.w("Httpd", "key est db_type avec value : " + value);
                    get_type = value;
                }

                if (key.equals("tbl_type")){
                    Log.w("Httpd", "key est db_type avec value : " + value);
                    get_type = value;
                }

            } //fin for
        }//end url not null


        // Name and type are logged but take no part in the lookup.
        Log.v(TAG, "tbl_name trouvé : '" + get_tbl_name + "' , tbl_type : '" +get_type+ "'" );


        // Called whatever the name and type are. Only id_page decides the result.
        JSONObject ListDataA= mymodel_tree.LoadTpl(context,id_page);


        // Compact form, with no indentation and no JSONException handling.
        String answer_string = ListDataA.toString();
        Log.w(TAG, "answerObj : " + ListDataA );
        Log.w(TAG, "sync_get answer string : " + ListDataA );


        // Same JSONP wrapping as in sync_get_json, applied to the compact string.
        if (!get_callback.equals("")) {
            Log.w("Httpd", "retour pour jsonp");
            answer_string = get_callback + "(" + answer_string + ")";
        }
        // Built the same way as in the first handler, with the JSON mime type set afterwards.
        NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(answer_string);
        res.setMimeType(mimeType);
        return res;
    }; //fin function LoadTpl
};// end obj sync_get_json
