/*
 * Converts the children array of a JSON object into a list of maps with id and ext keys, one for
 * each child that is a JSON object.
 */
package com.belvotor.mymodelsqlite;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_hashmap {


    public static String TAG = "mm_hash";

    /**
     * Returns null for a null input and an empty list when there is no children key. children is
     * read as a string and reparsed with StrToArray, and a parse failure also gives an empty list.
     * Field reading stops at the first missing field, so a missing ext leaves ext and deleted_on
     * empty, and the map is still added. deleted_on is only logged and never stored.
     */
    public static ArrayList<HashMap<String, String>> JSONtoArrayList(JSONObject JSONObjectTmp) {
        Log.d(TAG, "JSONtoArrayList");
        JSONArray JSONArrayImg = null;
        if(JSONObjectTmp != null){
            // liste des fichiers
            ArrayList<HashMap<String, String>> ListPath = new ArrayList<HashMap<String, String>>();
            String JSONObjectTmpString = JSONObjectTmp.toString();
            Log.d(TAG, "JSONObjectTmpString => " + JSONObjectTmpString);
            if(JSONObjectTmp.has("children")){
                try {
                    String MyArrayImgField = "children";
                    String testchildren = mymodel_json.StrIsInObj(JSONObjectTmp, MyArrayImgField);
                    Log.d(TAG, "testchildren => " + testchildren);
                    JSONArrayImg = mymodel_json.StrToArray(testchildren);
                    Log.d(TAG, "MyArrayImg => " + JSONArrayImg);
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONArrayImg = new JSONArray();
                }
            }
            if(JSONArrayImg != null){
                for( int i = 0; i < JSONArrayImg.length() ; i++ ){
                    try {
                        // An entry that is not an object throws here and is skipped without adding
                        // a map.
                        JSONObject c = JSONArrayImg.getJSONObject(i);
                        // Storing each json item in variable
                        String id = "";
                        String ext = "";
                        String deleted_on = "";
                        try {
                            id = c.getString("id");
                            ext = c.getString("ext");
                            deleted_on = c.getString("deleted_on");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        Log.d(TAG, "OK id_file json "+id);
                        Log.d(TAG, "OK ext_file json "+ext);
                        Log.d(TAG, "OK deleted_on_file json "+deleted_on);
                        try {

                            map.put("id", id);
                            map.put("ext", ext);
                            ListPath.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                Log.d(TAG, "pas image dans ce json");
            }
            return ListPath;
        }else{
            Log.e(TAG, "ObjectTmp est null");
        }
        return null;
    }
}
