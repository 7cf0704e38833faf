/*
 * Keeps an in-memory, two-level JSON cache. The top level maps a page id to a page object, and
 * each page object maps an action id to a cached JSON object, a string, or (under an
 * "array"-prefixed key) a JSON array. The Create methods fetch or make the page object, write one
 * entry into it and store it back. The Get methods walk the same two levels and return null when
 * either level is missing. The two HTTP handlers return the cache, or the stored preferences, as
 * pretty-printed text for inspection.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_cache {

    private static String TAG = "mm_cache";

    /**
     * Shared by every method here and replaced wholesale by ClearCacheFull, so a reference taken
     * before a full clear keeps pointing to the discarded entries.
     */
    public static JSONObject CacheGetTblJson = new JSONObject();

    static public void CreateCache(final String id_page, final String id_action, final JSONObject get_json_obj, String opt) {

        // An empty action id caches nothing, so no page object is created for it.
        if (id_action.equals("")) {
            return;
        }

        JSONObject id_pageObj = new JSONObject();
        // Reusing the existing page object keeps the other actions already cached for this page;
        // starting from a fresh object would drop them.
        if (CacheGetTblJson.has(id_page)) {
            id_pageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
        }
        mymodel_json.PutObjInObj(id_pageObj, id_action, get_json_obj);

        // Writing the page object back is what adds it to the top level when it was just created.
        mymodel_json.PutObjInObj(CacheGetTblJson, id_page, id_pageObj);

    }


    static public void CreateCacheArray(String id_page, final String id_action, final JSONArray id_action_array, String opt) {

        cleanKey(id_action);
        cleanKey(id_page);

        JSONObject id_pageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
        if (null == id_pageObj) {
            id_pageObj = new JSONObject();
        }

        // Arrays share the page object with plain entries; the prefix lets action "x" hold an
        // object under "x" and an array under "arrayx" without clashing.
        String key_name = "array" + id_action;

        mymodel_json.PutArrayInObj(id_pageObj, key_name, id_action_array);

        mymodel_json.PutObjInObj(CacheGetTblJson, id_page, id_pageObj);

    }

    /**
     * Returns the object cached by CreateCache for this page and action, or null when the page or
     * the action is absent.
     */
    static public JSONObject GetCacheObj(String id_page, String id_action, String opt) {

        cleanKey(id_page);
        cleanKey(id_action);

        if (CacheGetTblJson.has(id_page)) {
            JSONObject idpageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
            if (idpageObj.has(id_action)) {
                return mymodel_json.ObjIsInObj(idpageObj, id_action);
            }
        }

        return null;
    }

    static public JSONArray GetCacheArray(String id_page, String id_action, String opt) {

        cleanKey(id_page);

        // Must build the same prefixed key as CreateCacheArray, or arrays stored there are never
        // found.
        String key_name = "array" + id_action;
        if (CacheGetTblJson.has(id_page)) {
            JSONObject idpageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
            if (idpageObj.has(key_name)) {
                return mymodel_json.ArrayIsInObj(idpageObj, key_name);
            }
        }

        return null;
    }


    static public void CreateCacheString(String id_page, final String id_action, String id_action_array) {

        JSONObject id_pageObj = new JSONObject();
        if (CacheGetTblJson.has(id_page)) {
            id_pageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
        }
        mymodel_json.PutStrInObj(id_pageObj, id_action, id_action_array);

        mymodel_json.PutObjInObj(CacheGetTblJson, id_page, id_pageObj);

    }


    /**
     * Reads back an entry written by CreateCacheString; returns null when the page or the action
     * key is absent.
     */
    static public String GetCacheString(String id_page, String id_action) {

        cleanKey(id_page);

        if (CacheGetTblJson.has(id_page)) {
            JSONObject idpageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, id_page);
            if (idpageObj.has(id_action)) {
                return mymodel_json.StrIsInObj(idpageObj, id_action);
            }
        }

        return null;
    }

    /**
     * A null or unknown page id leaves the cache unchanged.
     */
    static public void ClearCache(String id_page) {
        if (id_page != null) {

            if (CacheGetTblJson.has(id_page)) {
                CacheGetTblJson.remove(id_page);
                CacheGetTblJson.remove("array" + id_page);
            }

        }

    }

    /**
     * Drops all pages at once by swapping in a new empty object.
     */
    static public void ClearCacheFull() {
        CacheGetTblJson = new JSONObject();
    }


    static public String cleanKey(String key) {

        return mymodel_md5.StrToMd5(key);

    }


    /**
     * Builds one "key : value" line per top-level page id, in the order the JSON key iterator
     * yields them.
     */
    static public String DisplayCacheString() {
        Iterator<?> keys = CacheGetTblJson.keys();
        String str_tmp = "";
        while (keys.hasNext()) {
            String key = (String) keys.next();

            String id_page_text = mymodel_json.StrIsInObj(CacheGetTblJson, key);
            str_tmp += key + " : " + id_page_text + "\n";
        }
        return str_tmp;
    }


    /**
     * Debug endpoint. It reads "request_value" (unescaped through mymodel_http.unescape_post) and
     * "key" from the POST body, then logs the page object whose id equals "key". It always answers
     * with the whole cache pretty-printed, whatever key was sent.
     */
    public static NanoHTTPD.Response ShowCache(NanoHTTPD.IHTTPSession session, Context built_in_var_context, JSONObject PostBodyObj, JSONObject paramsObj) {

        Log.d(TAG, "DEBUT API CACHE");
        Log.d(TAG, "PostBodyObj => " + PostBodyObj);
        Log.d(TAG, "paramsObj => " + paramsObj);
        String request_value2 = mymodel_json.StrIsInObj(PostBodyObj, "request_value");
        Log.d(TAG, "request_value2 => " + request_value2);
        request_value2 = mymodel_http.unescape_post(request_value2);
        Log.d(TAG, "request_value22 => " + request_value2);

        String keyR = mymodel_json.StrIsInObj(PostBodyObj, "key");
        Log.d(TAG, "keyR => " + keyR);

        Iterator<?> keys = CacheGetTblJson.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONObject id_pageObj = mymodel_json.ObjIsInObj(CacheGetTblJson, key);

            if (keyR.equals(key)) {
                String Icache = request_value2;
                Log.d(TAG, "keyR => " + Icache);
                String tmpstrdebug = mymodel_json.pretty_print_obj(id_pageObj);
                Log.d(TAG, "key = " + key + " value = " + tmpstrdebug);
            }

        }
        String all_str = mymodel_json.pretty_print_obj(CacheGetTblJson);
        return NanoHTTPD.newFixedLengthResponse(all_str);

    }


    /**
     * Returns every stored preference as pretty-printed JSON; the session, POST body and params
     * are not read.
     */
    public static NanoHTTPD.Response ShowPref(NanoHTTPD.IHTTPSession session, Context built_in_var_context, JSONObject PostBodyObj, JSONObject paramsObj) {


        JSONObject outMe = mymodel_pref.getAll_preference(built_in_var_context);
        Log.d(TAG, "outMe => " + outMe);

        String pp = mymodel_json.pretty_print_obj(outMe);

        return NanoHTTPD.newFixedLengthResponse(pp);

    }

}
