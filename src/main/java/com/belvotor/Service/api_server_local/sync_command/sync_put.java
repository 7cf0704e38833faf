/*
 * Imports rows sent over HTTP into a local SQLite table and reports what happened as JSON.
 * Parameters come from the parsed request object first and, if no table name was found there, from
 * the body parsed as JSON. Each row in db_data is looked up by its id. A row that is absent is
 * inserted. A row that is present is overwritten when its incoming updated_on is not older than
 * the stored one; otherwise it is only logged as a conflict. After each successful insert or
 * update, refresh_screen may broadcast a refresh to the list screen.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_put {

    /**
     * Shared log tag for every Log call in both methods of this class.
     */
    public static String TAG = "sync_put";

    /**
     * Importe dans sqlite les données reçues (clé db_data) : insert si l'id n'existe pas,
     * update si la date de mise à jour reçue est au moins aussi récente, sinon conflit.
     *
     * @param session  session http
     * @param context  contexte android
     * @param postBody corps de la requête
     * @param postObj  paramètres de la requête
     * @return réponse json avec les compteurs et les logs
     */
    public static NanoHTTPD.Response sync_put(NanoHTTPD.IHTTPSession session, Context context, String postBody, JSONObject postObj){
        Log.d(TAG, "DEBUT API sync_put.php");
        Log.d(TAG,  "PostObj : " + postObj);
        Log.d(TAG,  "PostGet : " + postBody);

        // Every parameter starts as an empty string, so when postObj is null the equals("")
        // fallback checks below treat it as missing rather than failing on null.
        String get_id_session = "";
        String get_tbl_name = "";
        String get_tbl_type = "";
        String get_sync_type = "";
        String get_id_login = "";
        String get_data_import  = "";

        if (postObj != null) {
            Log.w(TAG,  "POST est ok ! " + postObj);

            get_id_session = mymodel_json.StrIsInObj(postObj,"_id_session");
            Log.w(TAG,  "get_id_session : " + get_id_session);

            get_tbl_name = mymodel_json.StrIsInObj(postObj,"tbl_name");
            Log.w(TAG,  "POST get_tbl_name  : " + get_tbl_name);

            get_tbl_type = mymodel_json.StrIsInObj(postObj,"tbl_type");

            get_sync_type = mymodel_json.StrIsInObj(postObj,"sync_type");
            Log.w(TAG,  "get_sync_type : " + get_sync_type);

            get_id_login = mymodel_json.StrIsInObj(postObj,"_id_login");
            Log.w(TAG,  "get_id_login : " + get_id_login);

            get_data_import = mymodel_json.StrIsInObj(postObj,"db_data");
            Log.w(TAG,  "data_import : " + get_data_import);
        }

        JSONObject jsonObjTmp = mymodel_json.body_to_json(postBody);
        // The body is consulted only when tbl_name is missing. In that case tbl_name and tbl_type
        // are overwritten from the body outright, while the other four fields are only filled when
        // still empty. If tbl_name came from postObj, empty fields are never looked up in the
        // body.
        if(get_tbl_name.equals("")){
            Log.v(TAG,  "get_db_name_import est vide donc utilise postbody : " + jsonObjTmp);

            get_tbl_name = mymodel_json.StrIsInObj(jsonObjTmp,"tbl_name");
            get_tbl_type = mymodel_json.StrIsInObj(jsonObjTmp,"tbl_type");
            if(get_id_login.equals("")){
                get_id_login = mymodel_json.StrIsInObj(jsonObjTmp,"_id_login");
            }
            if(get_id_session.equals("")){
                get_id_session = mymodel_json.StrIsInObj(jsonObjTmp,"_id_session");
            }
            if(get_sync_type.equals("")){
                get_sync_type = mymodel_json.StrIsInObj(jsonObjTmp,"sync_type");
            }
            if(get_data_import.equals("")){
                get_data_import = mymodel_json.StrIsInObj(jsonObjTmp,"db_data");
            }
        }

        Log.v(TAG, "body_to_json : " + jsonObjTmp);
        Log.v(TAG, "get_tbl_name : " + get_tbl_name);

        // S'il n'y a pas de nom de table
        if(get_tbl_name.equals("")) {
            // Early exit: the response holds only error_msg, with no counters, and is still sent
            // with the default OK status of newFixedLengthResponse.
            JSONObject jsonObjResult = null;
            String array_result = "";

            jsonObjResult = new JSONObject();
            mymodel_json.PutStrInObj(jsonObjResult,"error_msg","Pas de nom de table reçu");

            array_result = mymodel_json.PrettyPrintObj(jsonObjResult);
            Log.e(TAG, "attention pas de nom de table recu");

            final NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(array_result);
            r.setMimeType("application/json; charset=UTF-8");
            return(r);
        }



        // Every received row ends in exactly one outcome: inserted, insert error, update, or
        // conflict. So count_received equals count_insert + count_insert_error + count_update +
        // the number of entries in log_insert_conflict.
        int count_received = 0;
        int count_update = 0;
        int count_insert = 0;
        int count_insert_error = 0;
        JSONArray log_insert_update = new JSONArray();
        JSONArray log_insert_conflict = new JSONArray();

        // Parcourt les objets reçus
        Log.v(TAG, "data_import : " + get_data_import);
        // db_data holds a JSON array as text. When it is empty, the loop is skipped and a response
        // with all counters at zero is still returned.
        if(!get_data_import.equals("")){
            Log.v(TAG,  "data_import ok est pas égal à vide");
            JSONArray all_import = mymodel_json.StrToArray(get_data_import);

            // Prend le nombre d'élément à importer / sync
            count_received = mymodel_json.LengthJSonArray(all_import);
            for(int pos_import = 0; pos_import < count_received ; ++pos_import) {

                //  Sélectionne l'objet
                JSONObject item_import = mymodel_json.ObjIsInArrayIndex(all_import,pos_import);
                Log.v(TAG, "item_import " + item_import);

                // The sended value is read here only for logging; the update branch below decides
                // on its own whether to reset it.
                String get_item_import_sended = mymodel_json.StrIsInObj(item_import,"sended");
                Log.v(TAG, "sended : " + get_item_import_sended);

                // test si l'élément existe
                String id_import = mymodel_json.StrIsInObj(item_import,"id");
                // Existence is decided by whether the returned object has an id key, not by the
                // object being null or empty.
                JSONObject data_test = mymodel_sqlite.get_tbl_sqlite(context,get_tbl_name,"id",id_import,"","");
                Log.v(TAG, "data_test ? : " + data_test);

                // S'il n'existe pas
                if(!mymodel_json.TestKeyIsInObj(data_test,"id")){
                    Log.v(TAG, "identifiant existe PAS : " + id_import + " donc INSERT");

                    mymodel_json.TestKeyIsInObj(item_import,"sended").booleanValue();

                    // Insert dans sqlite
                    JSONObject return_insert;
                    return_insert = mymodel_sqlite.insert_into_sqlite(context, get_tbl_name, item_import);
                    Log.v(TAG,  "return_insert : " + return_insert);

                    // regarder s'il y a une erreur lors de l'insertion
                    String error_insert = mymodel_json.StrIsInObj(return_insert,"error");
                    // Only the exact string "false" counts as a successful insert; any other value
                    // of error, including an absent one, increments count_insert_error.
                    if(error_insert.equals("false")){
                        count_insert = count_insert + 1;
                        // The refresh runs once per successful row, so an import of 10 new rows
                        // can send up to 10 broadcasts.
                        refresh_screen(context);
                    } else {
                        count_insert_error = count_insert_error + 1;
                    }

                } else {
                    Log.v(TAG,  "identifiant existe : " + id_import + " donc UPDATE");

                    // comparaison
                    String updated_on_find_in_db = mymodel_json.StrIsInObj(data_test,"updated_on");
                    // Removing '-', ' ' and ':' turns a "YYYY-MM-DD HH:MM:SS" value into a
                    // 14-digit "YYYYMMDDHHMMSS" string. Its numeric order matches time order only
                    // when both sides use that same layout.
                    updated_on_find_in_db = updated_on_find_in_db.replace("-", "");
                    updated_on_find_in_db = updated_on_find_in_db.replace(" ", "");
                    updated_on_find_in_db = updated_on_find_in_db.replace(":", "");
                    String updated_on_import = mymodel_json.StrIsInObj(item_import,"updated_on");
                    updated_on_import = updated_on_import.replace("-", "");
                    updated_on_import = updated_on_import.replace(" ", "");
                    updated_on_import = updated_on_import.replace(":", "");
                    Log.v(TAG,  "COMPARE date maj test : " + updated_on_find_in_db + " et date maj import : " + updated_on_import);

                    // convertit les dates en nombres
                    long updated_on_find_in_db_long = mymodel_json.StrToLong(updated_on_find_in_db);
                    long updated_on_import_db_long = mymodel_json.StrToLong(updated_on_import);

                    // Compare les dates
                    if (updated_on_import_db_long >= updated_on_find_in_db_long) {
                        // The comparison is >=, so equal timestamps also update. Resending an
                        // unchanged row therefore rewrites it and counts it in count_update.
                        Log.v(TAG, "la date de mise à jour de l\\'élément importé est PLUS récente que celle du serveur donc déclenche maj");

                        // Alors on fait la mise à jour
                        // met la clé sended à 0 si elle est présente
                        if(mymodel_json.TestKeyIsInObj(item_import,"sended")){
                            // The reset is written into item_import itself, which is the object
                            // passed to update_sqlite. A key that was absent stays absent.
                            mymodel_json.PutStrInObj(item_import,"sended","0");
                        }

                        // The whole imported object is written over the row whose id matches, so
                        // every column present in the import replaces the stored value.
                        JSONObject return_update = mymodel_sqlite.update_sqlite(context, get_tbl_name,item_import ,"id",id_import);
                        // regarder s'il y a une erreur lors de l'update
                        String error_update = mymodel_json.StrIsInObj(return_update,"error");

                        // Créé l'objet inséré avec les logs
                        JSONObject obj_log = new JSONObject();

                        // Identifiant de l'élément
                        mymodel_json.PutStrInObj(obj_log, "id", id_import);

                        // opération effectuée : update
                        mymodel_json.PutStrInObj(obj_log, "op", "update");

                        // Recopie l'info si tout s'est bien passé ?
                        mymodel_json.PutStrInObj(obj_log, "error", error_update);

                        // Recopie le retour de l'update
                        mymodel_json.PutStrInObj(obj_log, "return_insert", return_update + "");

                        // ajoute dans le tableau de log des updates
                        mymodel_json.PutObjInArray(log_insert_update,obj_log);

                        // Rafraichit l'écran si visible
                        refresh_screen(context);

                        // incremente le compteur d'updates
                        count_update = count_update + 1;

                    } else {

                        // Conflict entries carry only the id and op, not the two timestamps that
                        // were compared.
                        Log.v(TAG, "la date de mise à jour de l\\'élément importé est MOINS récente que celle du serveur donc déclenche PAS maj et envoie probleme conflit");

                        // ajoute l'élément en conflit dans le tableau des conflits
                        JSONObject obj_log = new JSONObject();
                        mymodel_json.PutStrInObj(obj_log, "id", id_import);
                        mymodel_json.PutStrInObj(obj_log, "op", "update_conflict");
                        mymodel_json.PutObjInArray(log_insert_conflict,obj_log);
                    }
                }
            }
        }  else {
            // Reached when db_data was absent from both postObj and the body.
            Log.e(TAG, "data_import ok est vide !");
        }

        // Retour des résultats
        JSONObject array_result;

        // Tableau de collection de données
        array_result = new JSONObject();
        // Every value is stored as a string. The two log arrays are serialized to JSON text here
        // rather than nested, so a client must parse log_insert_update and log_insert_conflict a
        // second time.
        mymodel_json.PutStrInObj(array_result,"id_server", "" + mymodel_hardware.getAndroidId(context));
        mymodel_json.PutStrInObj(array_result,"count_received", "" + count_received);
        mymodel_json.PutStrInObj(array_result,"count_insert", "" + count_insert);
        mymodel_json.PutStrInObj(array_result,"count_insert_error", "" + count_insert_error);
        mymodel_json.PutStrInObj(array_result,"count_update", "" + count_update);
        mymodel_json.PutStrInObj(array_result,"log_insert_update", "" + log_insert_update);
        mymodel_json.PutStrInObj(array_result,"log_insert_conflict", "" + log_insert_conflict);

        String response_result = mymodel_json.PrettyPrintObj(array_result);
        Log.v(TAG, "array_result : " + array_result);
        // newFixedLengthResponse(String) defaults to text/html, which is why the mime type is
        // replaced on the next line.
        final NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(response_result);
        // remplace le mime du text/html par application/json
        r.setMimeType("application/json; charset=UTF-8");
        return(r);
    }


    /**
     * Checks the most recent history entry and acts only when its act_name is exactly
     * "GenericListActivity". In that case it broadcasts a refresh_view request on generic_act with
     * step finish; for any other screen, or no history, nothing is sent.
     */
    public static void refresh_screen(Context context) {
        JSONObject last_hitory = mymodel_history.LastHistory(context);
        Log.v(TAG, "LastHistory : " + last_hitory);

        // The screen is identified by the last recorded history entry, so an activity that does
        // not record itself there will never be refreshed.
        String current_activity_name = mymodel_json.StrIsInObj(last_hitory,"act_name");
        Log.v(TAG, "current_activity_name : " + current_activity_name);

        if(current_activity_name.equals("GenericListActivity")){
            JSONObject obj = new JSONObject();
            mymodel_json.PutStrInObj(obj,"function_name","refresh_view");
            mymodel_json.PutStrInObj(obj,"broadcast_name","generic_act");
            mymodel_json.PutStrInObj(obj,"step","finish");
            mymodel_broadcast.send_broadcast_obj(context, obj);
        }
    }

}
