/*
 * Tells a syncing peer which local tables it may pull and which servers this device knows. It
 * reads the children of driver_data.json and keeps those whose data.sync_in_local is the text
 * true. It adds a companion <db>_file entry when the template marks list_thumb as true. The list
 * goes out as data, alongside server_list taken from the localnetwork table with the newest
 * updated_on first. When driver_data.json has no children key, the body is an empty string.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sync_command {


    public static String TAG = "sync_command" ;
    public static NanoHTTPD.Response sync_command(NanoHTTPD.IHTTPSession session,  Context mContextR){
        Log.d(TAG, "DEBUT API sync_command.php");

        JSONObject jsonObject = new JSONObject() ;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject2 = new JSONObject() ;
        jsonArray.put(jsonObject2);
        try {
            jsonObject.put("req", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Map<String, String> parms = session.getParms();


        String return_simp = "";

        JSONObject driver = mymodel_sqlite.LoadDataFile("driver_data.json", mContextR);
        if(driver.has("children")){
            JSONArray DATAformA = mymodel_json.ArrayIsInObj(driver, "children");
            Log.w("Httpd", "DATAformA : " + DATAformA);

            Log.w("Httpd", "get_arg : " + parms.get("username"));
            JSONObject json_object_reponse = new JSONObject() ;
            JSONArray data_array_json = new JSONArray();

            int lenth = mymodel_json.LengthJSonArray(DATAformA) ;
            for (int i = 0; i < lenth; i++) {
                // Each child holds a data object with the table settings and a tpl object with its
                // display template.
                JSONObject YOK = mymodel_json.ObjIsInArrayIndex(DATAformA, i);
                Log.w("Httpd", "YOK : " + YOK);

                JSONObject YOKDATA = mymodel_json.ObjIsInObj(YOK, "data");
                JSONObject YOKTPL = mymodel_json.ObjIsInObj(YOK, "tpl");

                String name = mymodel_json.StrIsInObj(YOKDATA, "db") ;
                String dbtype = mymodel_json.StrIsInObj(YOKDATA, "db_type") ;
                String sync_in_quick = mymodel_json.StrIsInObj(YOKDATA, "sync_in_quick") ;
                String sync_in_local = mymodel_json.StrIsInObj(YOKDATA, "sync_in_local") ;
                Log.w("Httpd", "name : " + name+ " , sync_in_local : " + sync_in_local);

                // Only the exact text true enables a table; any other value, or a missing key,
                // leaves the table out of the reply.
                if(sync_in_local.equals("true")){
                    JSONObject jsonObject_data = new JSONObject() ;
                    mymodel_json.PutStrInObj(jsonObject_data, "name",name);
                    mymodel_json.PutStrInObj(jsonObject_data,"dbtype", dbtype);
                    mymodel_json.PutStrInObj(jsonObject_data,"sync_in_local",sync_in_local);

                    // Each kept table yields an entry such as {name: article, dbtype: sqlite,
                    // sync_in_local: true}.
                    data_array_json.put(jsonObject_data);

                    Log.w(TAG, "detecter si table "+name+" est accompagnée d'une table fichier") ;
                    // Defaults to false, so a template without J3iw8ay or without list_thumb adds
                    // no file table.
                    String need_tbl_file = "false" ;

                    if( YOKTPL.has("J3iw8ay") ){
                        Log.w("Httpd", "YOKTPL a clé J3iw8ay");
                        JSONObject YOKTPLDATAJ3iw8ay = mymodel_json.ObjIsInObj(YOKTPL, "J3iw8ay");
                        if(YOKTPLDATAJ3iw8ay.has("list_thumb")){
                            Log.w("Httpd", "YOKTPLDATAJ3iw8ay a clé list_thumb");
                            need_tbl_file =	mymodel_json.StrIsInObj(YOKTPLDATAJ3iw8ay, "list_thumb");
                            Log.v("Httpd", "need_tbl_file a comme valeur : "+need_tbl_file);

                        }
                    }


                    // With list_thumb true, the article entry above is followed by {name:
                    // article_file, ...}, the table in which get_upload stores rows for received
                    // files.
                    if(need_tbl_file.equals("true")){
                        Log.v("Httpd", "Ajoute table fichier associée");
                        JSONObject jsonObject_data_file = new JSONObject() ;
                        mymodel_json.PutStrInObj(jsonObject_data_file,"name",name+"_file");
                        mymodel_json.PutStrInObj(jsonObject_data_file,"dbtype",dbtype);
                        mymodel_json.PutStrInObj(jsonObject_data_file,"sync_in_local",sync_in_local);

                        data_array_json.put(jsonObject_data_file);

                    }else{
                        Log.v("Httpd", "pas de table fichier associée");
                    }


                }//si match
            }

            try {
                json_object_reponse.put("data", data_array_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //récupérer la liste des serveurs et l'ajouter à json_object_reponse
            String req_server_list = "SELECT * FROM localnetwork ORDER BY updated_on DESC" ;
            Log.w("Httpd", "req_server_list : "+req_server_list) ;
            JSONArray server_list = 	mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR, req_server_list);
            Log.w("Httpd", "server_list : "+server_list) ;

            try {
                json_object_reponse.put("server_list",server_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return_simp = json_object_reponse.toString();

        }



        // return_simp is still empty when driver_data.json had no children, which gives an empty
        // body with the default OK status.
        return NanoHTTPD.newFixedLengthResponse(return_simp);
    }

}
