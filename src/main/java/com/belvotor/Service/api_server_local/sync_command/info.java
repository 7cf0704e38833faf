/*
 * Serves an HTML status page for this device. The page shows a heading with the model name and a
 * link to sync_get.php for each mysql table listed in driver_data.json. It also links to the home
 * page and the request form, and ends with CreatePostInfoJSON rendered as HTML. Every link is
 * built from the current Wi-Fi IP and MainApp.port_routeur.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class info {

    public static String TAG = "server_info";

    public static NanoHTTPD.Response info(NanoHTTPD.IHTTPSession session, Context mContextR) {
        Log.d(TAG, "DEBUT API INFO");

        JSONObject jsonObject = new JSONObject() ;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject2 = new JSONObject() ;

        String android_model = Build.MODEL ;
        // Concatenating an empty string turns whatever getWifiIp returns into a String, so it can
        // be spliced into the URLs below.
        String IpWifi=mymodel_hardware.getWifiIp(mContextR)+"" ;
        String android_id= mymodel_hardware.getAndroidId(mContextR) ;
        String register_id=  mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref) ;
        try {
            // add key-value in an object
            jsonObject2.put("model", android_model );
            jsonObject2.put("android_id", android_id );
            jsonObject2.put("active_session", "" );
            jsonObject2.put("register_id", register_id );

            jsonObject2.put("example_sync_get","http://"+IpWifi+"/sync_get.php?db_name_import=track_vector");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // add the hashtable values in the array
        jsonArray.put(jsonObject2);
        try {
            // put the array in an object
            jsonObject.put("req", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String MyJSONObj = jsonObject.toString() ;


        final Map<String, String> parms = session.getParms();
        Log.w("Httpd", "get_arg : " + parms.get("username"));
        // list_table returns only <li> elements, which are inserted directly after the heading.
        String list_table= list_table(mContextR,IpWifi+"") ;

        // Both links point back at this same device on port_routeur, one to the bundled home page
        // and one to the SQL request path.
        String my_home="http://"+IpWifi+":"+MainApp.port_routeur+"/assets/home.html" ;
        String request="http://"+IpWifi+":"+MainApp.port_routeur+"/request" ;
        return NanoHTTPD.newFixedLengthResponse("<html><head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "</head>"+
                "<body><h1>Bienvenue sur "+android_model+" </h1>" +
                list_table+
                "<br><a target=\"_blank\" href=\""+my_home+"\">Accueil</a>"+
                "<br><a target=\"_blank\" href=\""+request+"\">Executer requête</a>"+
                "<br>"+mymodel_json.jsonObj_to_html(mymodel_http.CreatePostInfoJSON(mContextR))+ "</body></html>");


    }

    /**
     * Walks every entry of driver_data.json and emits one link per entry whose db_type is exactly
     * mysql; other types add nothing, and an empty list yields an empty string.
     */
    private static String list_table(Context mContextR, String IpWifi){

        String file_name_data = "driver_data.json";
        JSONArray list_driver = mymodel_json.get_tbl_liste_json(mContextR, file_name_data, "",
                "", "", "");
        Log.w("Httpd", "list_driver : " + list_driver);

        int Length = mymodel_json.LengthJSonArray(list_driver);

        String driver_li = "";
        for (int i = 0; i < Length; i++) {
            JSONObject ObjIsInArrayIndex = mymodel_json.ObjIsInArrayIndex(list_driver, i);

            String get_table_name = mymodel_json.StrIsInObj(ObjIsInArrayIndex, "db");

            String db_type =  mymodel_json.StrIsInObj(ObjIsInArrayIndex, "db_type");
            if(db_type.equals("mysql")){
                String http_path = "http://"+IpWifi+":"+MainApp.port_routeur+"/sync_get.php?tbl_name="+get_table_name;
                driver_li += "<li><a target=\"_blank\" href=\""+http_path+"\">DATA "+get_table_name+"</a></li>";
            }

        }

        return driver_li;

    }

}
