/*
 * Reads values from an Android Bundle by key without throwing: each exception is caught and
 * printed, and each getter falls back to a default. Strings default to "", ints to 0 and JSON to
 * an empty JSONObject. The list getter returns null when the string is missing or empty.
 */
package com.belvotor.mymodelsqlite;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class mymodel_extra {

    static final String TAG = "MM_EXTRA";

    /**
     * A null Bundle throws inside the try and is caught. A missing key makes getString return
     * null, which becomes "".
     */
    public static String GetExtraStr(String nom_extra, Bundle extras) {

        String return_value = "";
        try {
            return_value = extras.getString(nom_extra);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(return_value == null) {
            return_value="";
        }
        return return_value;
    }

    /**
     * A string that isn't valid JSON makes the JSONObject constructor throw; the exception is
     * caught, and the empty object is returned.
     */
    public static JSONObject GetExtraJson(String nom_extra, Bundle extras) {
        JSONObject json_extra =new JSONObject();
        try {
            String return_value = extras.getString(nom_extra);
            if (return_value == null) {

            } else {
                if (return_value.equals("")) {
                    Log.e(TAG, "return_value est vide ! ");
                } else {
                    json_extra = new JSONObject(return_value);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return json_extra;
    }

    public static int GetExtraInt(String nom_extra, Bundle extras) {

        int return_value = 0;

        try {
            // getInt also returns 0 for a missing key, so callers can't tell a missing value from
            // a stored 0.
            return_value = extras.getInt(nom_extra);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return return_value;
    }

    public static ArrayList<Map<String, String>> GetExtraListHash(String nom_extra, Bundle extras) {

        String return_value = "";
        try {
            return_value = extras.getString(nom_extra);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(return_value == null) {
            return_value="";
        }
        ArrayList<Map<String, String>> listContent = null;
        if(return_value.equals("")) {

        } else {
            listContent = mymodel_json.JsonToListHashMap(return_value);
        }
        return listContent;
    }


}
