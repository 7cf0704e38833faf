package com.belvotor.mymodelsqlite;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_sort {

    static public String TAG = "mm_sort";

    // --------------------------------------------------------------------
    // Algorithme pour ordoner par ordre croisant avec des nombres entiers
    // --------------------------------------------------------------------
    static public JSONArray sort_array_by_key_int(
            JSONArray items,
            final String key_sort
    ) {

        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            try {
                jsonValues.add(items.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort( jsonValues, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                String valA = "";
                String valB = "";
                try {
                    valA = (String) a.get(key_sort);
                    valB = (String) b.get(key_sort);
                }
                catch (JSONException e) {
                }

                return Integer.compare(mymodel_json.StrToInt(valA), mymodel_json.StrToInt(valB));
            }
        });

        for (int i = 0; i < items.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        Log.d(TAG,"sortedJsonArray x1: " + sortedJsonArray);
        return sortedJsonArray;
    }

    // --------------------------------------------------------------------
    // Algorithme pour ordoner par ordre croisant avec des chaines de caractères
    // --------------------------------------------------------------------
    static public JSONArray sort_array_by_key_string(
            JSONArray items,
            final String key_sort
    ) {

        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            try {
                jsonValues.add(items.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort( jsonValues, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                String valA = "";
                String valB = "";
                try {
                    valA = (String) a.get(key_sort);
                    valB = (String) b.get(key_sort);
                }
                catch (JSONException e) {
                }

                return valA.compareTo(valB);
            }
        });

        for (int i = 0; i < items.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        Log.d(TAG,"sortedJsonArray x1: " + sortedJsonArray);
        return sortedJsonArray;
    }
}
