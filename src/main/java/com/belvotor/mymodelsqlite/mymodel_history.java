/*
 * Keeps a navigation history as a JSON array serialized into the jsonObjectHistory string
 * preference. Reads go through HistoryLoad, which parses that string, and every change writes the
 * whole array back. HistoryReset empties the history by storing an empty string. Trimming keeps a
 * prefix of the array, either all but the last nbdel entries or the first indexmax ones.
 * LastHistory and PrevHistory read the final two positions.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_history {


    public static String TAG = "mm_history";


    /**
     * Stores an empty string, which HistoryLoad treats as an empty array, and returns a new empty
     * array.
     */
    public static JSONArray HistoryReset(Context mc){
        Log.v(TAG, "HistoryReset");
        JSONArray json_array_history = new JSONArray();
        mymodel_pref.put_my_value_string_preference(mc, "jsonObjectHistory", "");
        return json_array_history;
    }
    /**
     * Keeps the indices below length minus nbdel and saves the result, so 5 entries with nbdel 2
     * keep indices 0 to 2. An nbdel equal to or above the length empties the history; nbdel 0 or
     * negative keeps every entry.
     */
    public static JSONArray RemoveStepHistory(Context mc, int nbdel){
        JSONArray json_array_history = HistoryLoad(mc);
        int history_length_before_remove = json_array_history.length();
        Log.v(TAG, "history_length_before_remove "+history_length_before_remove);
        int index_ok_supeq = history_length_before_remove - nbdel;
        Log.v(TAG, "index à partir duquel je vais exclure " + index_ok_supeq);

        JSONArray newjarray = new JSONArray();
        /**
         * J'enleve les nbdel derniers elements
         */
        for (int i_del = 0; i_del < history_length_before_remove; i_del++) {
            String has_date = "";
            String act_name = "";
            try {
                // created_on and act_name are read for each entry, but only the index decides what
                // is kept, so an entry missing them is still copied.
                JSONObject jsonObject = json_array_history.getJSONObject(i_del);
                has_date = jsonObject.getString("created_on");
                act_name = jsonObject.getString("act_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(i_del < index_ok_supeq){
                try {
                    newjarray.put(json_array_history.get(i_del));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Log.v(TAG, "i_del " + i_del + " strict sup à : "+nbdel+" ");
            }
        }
        int history_length_after_remove = newjarray.length();
        Log.v(TAG, "history_length_after_remove "+history_length_after_remove);
        Log.v(TAG, "JSONARRAY History a la fin de suppression avant sauvegarde" + newjarray.toString());
        SaveHistory(mc, newjarray);
        return newjarray;
    }
    public static void SaveHistory(Context mc, JSONArray jArrayHistory){
        Log.v(TAG, "SaveHistory start");
        int length = mymodel_json.LengthJSonArray(jArrayHistory);
        mymodel_pref.put_my_value_string_preference(mc, "jsonObjectHistory", jArrayHistory.toString());
    }
    /**
     * Returns an empty array when the preference is empty or holds text that does not parse as a
     * JSON array.
     */
    public static JSONArray HistoryLoad(Context mc){
        String my_history = mymodel_pref.get_my_value_string_preference(mc, "jsonObjectHistory");
        JSONArray jArrayHistory = new JSONArray();
        if(!my_history.equals("")){
            try {
                jArrayHistory = new JSONArray(my_history);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jArrayHistory;
    }
    /**
     * Unlike RemoveStepHistory, this counts from the start: it keeps the first indexmax entries
     * and writes them straight to the preference. An indexmax of 0 or less empties the history.
     */
    public static JSONArray RemoveHistory(Context mc, int indexmax){

        /**
         * recuperation de l'historique
         */

        JSONArray json_array_history = HistoryLoad(mc);

        int length_array_history = json_array_history.length();
        /**
         * je garde les elements d'index inferieur a indexmax
         */

        JSONArray newjarray = new JSONArray();



        for (int i_del = 0; i_del < length_array_history; i_del++) {
            String has_date = "";
            String act_name = "";
            try {
                JSONObject jsonObject = json_array_history.getJSONObject(i_del);
                has_date = jsonObject.getString("created_on");
                act_name = jsonObject.getString("act_name");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(i_del < indexmax){
                try {
                    newjarray.put(json_array_history.get(i_del));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        int nbF = newjarray.length();
        mymodel_pref.put_my_value_string_preference(mc, "jsonObjectHistory", newjarray.toString());
        return newjarray;
    }
    /**
     * Returns the entry at length minus 1. On an empty history the index falls back to 0, and the
     * result is whatever ObjIsInArrayIndex gives for that index.
     */
    public static JSONObject LastHistory(Context mc) {
        JSONArray json_array_history = HistoryLoad(mc);
        int index_last = mymodel_json.LengthJSonArray(json_array_history);
        if(index_last > 0){
            index_last = index_last - 1;
        }else{
            index_last = 0;
        }
        Log.v(TAG, "index_last : "+index_last);
        JSONObject InJsonObject = mymodel_json.ObjIsInArrayIndex(json_array_history, index_last);
        return InJsonObject;
    }
    /**
     * Returns the entry before the last, at length minus 2, so 3 entries give index 1. With 0 or 1
     * entries the index is 0, so a single-entry history returns that same entry.
     */
    public static JSONObject PrevHistory(Context mc) {
        JSONArray json_array_history = HistoryLoad(mc);
        int index_prev = mymodel_json.LengthJSonArray(json_array_history);
        if(index_prev > 1){
            index_prev = index_prev - 2;
        }else{
            index_prev = 0;
        }
        JSONObject InJsonObject = mymodel_json.ObjIsInArrayIndex(json_array_history, index_prev);
        return InJsonObject;
    }
}
