/*
 * Wraps one private SharedPreferences file, "MyPreferences", with typed get, put and remove
 * helpers, and builds key schemes on top of them for selected ids, temporary objects, form fields,
 * "post" values and indexed rows. The single-key getters catch read errors and return defaults
 * such as "", false, 0 or an empty JSONObject, while writers log or drop their exceptions. The
 * int, boolean, string and JSON writers use commit, and the object writer and the removers use
 * apply. The file also keeps a static in-memory log gated by a per-device debug flag from the
 * HARDWARE table. reset_log starts it and enables the flag, create_log fills it, write_log flushes
 * it to a file, and send_log copies that file into a dated backup and queues it for upload.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.belvotor.app.MainApp;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and every getSharedPreferences call names "MyPreferences" in private
 * mode, so the key families built here ("id_selected_", "ObjectTmp", "index_", "form_",
 * "form_sqlite_", "post") share one namespace, and remove_preference clears all of them.
 */
public class mymodel_pref {
    public static String TAG = "mm_pref";

    /**
     * Shared log buffer: each entry is a JSONObject with "i" for the message and "t" for a
     * timestamp; reset_log replaces it, create_log appends to it and write_log reads it.
     */
    private static JSONArray mylog_content =new JSONArray();

    /**
     * Only reset_log assigns this, and it only ever sets it to true, so once enabled it stays on
     * for the rest of the process.
     */
    private static Boolean debug_hardware =false;

    /**
     * Stores the selected id under "id_selected_"+object_name. For example, object_name "client"
     * with value "42" writes "id_selected_client" = "42". A null pref_value writes nothing and
     * keeps any earlier id.
     */
    public static void put_id_in_pref(Context c, String object_name, String pref_value) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            Log.v(TAG, "put_id_in_pref start  : "+pref_key_idname_selected+" => "+pref_value);
            mymodel_pref.put_my_value_string_preference(c,pref_key_idname_selected,pref_value);
        }

        /**
         * Removes the same "id_selected_" key that put_id_in_pref writes. The removal uses apply,
         * so later reads in this process already see it gone.
         */
        public static void remove_id_in_pref(Context c, String object_name) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            Log.v(TAG, "put_id_in_pref start  : "+pref_key_idname_selected);
            mymodel_pref.remove_my_value_string_preference(c,pref_key_idname_selected);
        }

        /**
         * Gives "" when no id is stored, because the string getter turns a missing key, a stored
         * "null" text and read errors into "".
         */
        public static String get_id_in_pref(Context c, String object_name) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            String pref_value =  mymodel_pref.get_my_value_string_preference(c,pref_key_idname_selected);
            Log.v(TAG, "get_id_in_pref start "+pref_key_idname_selected+" => "+pref_value);
            return pref_value;
        }

        /**
         * Serialises pref_value with Gson under "ObjectTmp"+object_name, which has no separator
         * (for example "ObjectTmpclient"). get_ObjectTmp_in_pref reads the same key and unwraps
         * the Gson form.
         */
        public static void put_ObjectTmp_in_pref(Context c, String object_name, JSONObject pref_value) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            mymodel_pref.put_my_value_object_preference(c,"ObjectTmp"+object_name,pref_value);
        }

        /**
         * Returns an empty JSONObject when nothing usable is stored under the "ObjectTmp" key.
         */
        public static JSONObject get_ObjectTmp_in_pref(Context c, String object_name) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            return mymodel_pref.get_my_value_object_preference(c, "ObjectTmp" + object_name);
        }
        /**
         * Writes a ready-made JSON string to the same "ObjectTmp" key as put_ObjectTmp_in_pref, so
         * each overwrites the other. Plain JSON text without a nameValuePairs wrapper is parsed as
         * is on read.
         */
        public static void save_ObjectTmp_in_pref(Context c, String object_name,String CleJSon) {
            String pref_key_idname_selected = "id_selected_"+object_name;
            mymodel_pref.put_my_value_string_preference(c,"ObjectTmp"+object_name,CleJSon);
        }

        /**
         * Clears the cache entry for object_name, then removes both the selected-id key and the
         * temporary-object key, so neither get_id_in_pref nor get_ObjectTmp_in_pref finds a stored
         * value afterwards.
         */
        public static void remove_ObjectTmp_in_pref(Context c, String object_name) {
            Log.v(TAG, "remove_ObjectTmp_in_pref start");
            mymodel_cache.ClearCache(object_name);
            String pref_key_name = "id_selected_"+object_name;
            String pref_key_ObjectTmp = "ObjectTmp"+object_name;
            Log.v(TAG, "pref_key_name3 : "+pref_key_name);
            Log.v(TAG, "pref_key_ObjectTmp3 : "+pref_key_ObjectTmp);


            mymodel_pref.remove_my_value_string_preference(c, pref_key_name);
            mymodel_pref.remove_my_value_string_preference(c, pref_key_ObjectTmp);
        }
        /**
         * Reads the row stored under "index_"+field+"_"+value and converts the text to a
         * JSONObject. For example, field "code" and value "A1" read "index_code_A1".
         */
        public static JSONObject get_my_value_object_indexed_table_preference(Context context ,String field,String value) {
            String mykey = "index_"+field+"_"+value;
            String myvalue = get_my_value_string_preference(context,mykey);
            return mymodel_json.StrToObject(myvalue);
        }

        // encode un objet json dans les préférences pour reprendre après la value d'un form
        public static void FormInPref(Context context,String FormId,JSONObject Obj) {
            // Saves each non-empty field of Obj as text under "form_"+FormId+"_"+key so a form can
            // be filled in again later. A null Obj is logged and nothing is written.
            Log.i(TAG, "FormInPref start");
            if(Obj == null) {
                Log.e(TAG, "FormInPref stop erreur null");
                return;
            }
            Iterator<String> keys = Obj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = Obj.get(key);
                    // Only a String "" is skipped. JSONObject.NULL is not equal to "", so it is
                    // stored as the text "null", which the string getter then reads back as "".
                    if(value.equals("")) {
                        // valeur vide ignorée
                    } else {
                        String mykey = "form_"+FormId+"_"+key;


                        // Any value whose text contains "[" is parsed as an array, and this test
                        // runs on the text form. The raw value is still written further down as
                        // well.
                        if(mymodel_string.ifstringcontains(value+"","[")){
                            Log.d(TAG, "valeur de type array json");
                            JSONArray My_arrayJson = mymodel_json.StrToArray(value+"");
                            int LengthJSonArray = mymodel_json.LengthJSonArray(My_arrayJson);

                            String ids_sqlite= "";
                            // format sqlite de ID
                            String virgule_sqlite =",",
                                    ids_sqlite_tmp="";
                            // Quotes each element and puts commas only between elements. For
                            // ["3","7"], i=0 gives "'3'," and i=1, the last index, drops the
                            // comma, which leaves "'3','7'". An empty array leaves ids_sqlite as
                            // "".
                            for (int i = 0; i < LengthJSonArray; i++) {
                                virgule_sqlite =",";
                                ids_sqlite_tmp  = mymodel_json.StrIsInArrayIndex(My_arrayJson,i);
                                if(i==(LengthJSonArray-1)){
                                    virgule_sqlite ="";
                                }
                                ids_sqlite= ids_sqlite+"'" + ids_sqlite_tmp + "'"+virgule_sqlite;

                            }
                            Log.d(TAG, "ids_sqlite : " + ids_sqlite);
                            // The quoted list is stored next to the raw value, e.g. FormId "f1"
                            // and key "tags" give "form_sqlite_f1_tags" beside "form_f1_tags".
                            String key_pref_sqlite = "form_sqlite_"+FormId+"_" +key;
                            Log.d(TAG, "key_pref_sqlite : " + key_pref_sqlite);
                            put_my_value_string_preference(context, key_pref_sqlite, ids_sqlite);


                        }

                            // Runs for array values too, so every non-empty field keeps its raw
                            // text under the "form_" key.
                            put_my_value_string_preference(context, mykey, value + "");
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        }

        // encode chaque paire clé valeur d'un objet json dans les préférences
        public static void ObjToKeyValuePref(Context context,JSONObject Obj) {
            // Copies each pair of Obj into preferences as text under "post"+key. Obj must not be
            // null, because keys() is called outside the try.
            Log.v(TAG, "ObjToKeyValuePref start");
            Iterator<String> keys = Obj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = Obj.get(key);
                    // supprime clé en mémoire
                    String mykey = "post"+key;

                    // The cache entry cleared here has the same "post"-prefixed name as the
                    // preference written next.
                    mymodel_cache.ClearCache(mykey);

                    // envoi dans les prefs
                    put_my_value_string_preference(context,mykey,value+"");

                } catch (JSONException e) {} }
        }



        // récupère toutes les préférences
        public static JSONObject getAll_preference(Context context) {
            // Returns every stored entry as text in one JSONObject keyed by the full preference
            // key. Non-string values become text through toString, so an int 5 comes back as "5"
            // and a boolean as "true" or "false".
            Log.v(TAG,"getAll_preference start");
            JSONObject OldRequirePrefJSon = new JSONObject();
            Map<String,?> keys = context.getSharedPreferences(
                    "MyPreferences", Context.MODE_PRIVATE).getAll();

            for(Map.Entry<String,?> entry : keys.entrySet()){
                String keycurent = entry.getKey()+"";
                String[] exp = mymodel_string.explode(keycurent,"_");
                keycurent = mymodel_string.get_explode(exp,0);

                    mymodel_json.PutStrInObj(OldRequirePrefJSon,entry.getKey()+"",entry.getValue().toString());

            }
            return OldRequirePrefJSon;
        }


        // ajoute en préférence une clé et valeur + -
        public static void put_my_value_int_preference(Context context,String mykey,int myvalue){
            // commit writes before returning, and any error is only logged. A value written here
            // must be read with get_my_value_int_preference: the getString-based getters fail on
            // it and return their defaults.
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(mykey,myvalue);
                editor.commit();
            }  catch (Exception e) {
                Log.i(TAG, "ERREUR ENREGISTREMENT" +e.toString());} }

        // test si clé existe
        public static Boolean exist_my_value_string_preference(Context context, String mykey) {
            // Reads with a null default so that an absent key shows up as null; a missing key is
            // logged and gives false.
            Boolean MyValue = false;
            String myvalue ="";
            if(context == null){
               Log.e(TAG, "get_my_value_string_preference context NULL ! ");
            }
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                myvalue = settings.getString(mykey, null);
            } catch (Exception e) {e.printStackTrace();}
            if(myvalue == null){
                Log.v(TAG, "mykey "+mykey+" existe PAS");
            } else {
                MyValue =  true;
            }
             return MyValue;
        }
        // récupère en préférence une clé et valeur
        public static String get_my_value_string_preference(Context context, String mykey) {
            // A missing key, a stored "null" text, a null context (the NullPointerException is
            // caught) or a non-string value all give "". Callers can't tell an empty stored string
            // from an absent key.
            String myvalue;

            if(context == null){
                Log.e(TAG, "get_my_value_string_preference context NULL ! ");
            }

            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                myvalue = settings.getString(mykey, "");
            } catch (Exception e) {
                myvalue  = "";
                e.printStackTrace();
            }
            if (myvalue == null) {
                myvalue = "";
            }
            if (myvalue.equals("null")) {
                myvalue = "";
            }
            return myvalue;
        }
        // supprime les clés listées (séparées par des virgules) dans clear_pref_list_onback
        public static void remove_list_preference(Context context,JSONObject MyObj) {
            Log.v(TAG, "remove_list_preference");


            String clear_pref_list_onback = mymodel_json.StrIsInObj(MyObj,"clear_pref_list_onback");

            if(clear_pref_list_onback != null){
                String[] tmp_array_cle = clear_pref_list_onback.split(",");
                int lg_tmp_array_cle = tmp_array_cle.length;
                if(lg_tmp_array_cle > 0) {
                    for (int i = 0; i < lg_tmp_array_cle; i++) {
                        String clePref = tmp_array_cle[i];
                        if(clePref != null) {
                            Log.e(TAG, "Supprime clé : " + clePref);
                            remove_my_value_string_preference( context, clePref);
                            }
                     }
                    }
                }


    }



        // supprime toutes les préférences commençant par une clé
    public static void remove_like_preference(Context context,String key_term) {
        // Removes every key whose first key_term-length characters equal key_term. For example,
        // "form_12_" (8 characters) removes "form_12_name" but not "form_123_name", whose first 8
        // characters are "form_123".
        Log.v(TAG,"remove_like_preference start => "+key_term);

        int length_term = mymodel_string.StrLength(key_term);
        Log.v(TAG,"length_term : "+length_term);

        JSONObject ListePref = new JSONObject();
        Map<String,?> keys = context.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE).getAll();

        // boucle sur prefs
        for(Map.Entry<String,?> entry : keys.entrySet()){
            String mykey =  entry.getKey()+"";
            String myvalue = entry.getValue().toString();
            String mykeyzero = mymodel_string.substr(mykey,0,length_term );
            if(mykeyzero.equals(key_term )) {
                remove_my_value_string_preference(context,mykey);
            }
        }
    }
        // enregistre en préférence un obj json

        public static void put_my_value_json_preference(final Context context,String mypref,JSONObject myvalue){
            // Stores myvalue.toString(), which is plain JSON, whereas
            // put_my_value_object_preference goes through Gson. A null object writes nothing, and
            // write errors are dropped without logging.
            if (myvalue != null) {
                String JsonStr = myvalue.toString();
                try {
                    SharedPreferences settings = context.getSharedPreferences(
                            "MyPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(mypref,JsonStr);
                    editor.commit();
                }  catch (Exception e) {
                }
            }
        }

        // sauve en préférence une clé et valeur
        public static void put_my_value_string_preference(final Context context,String mypref,String myvalue){
            // A null value writes nothing, so clearing a key needs
            // remove_my_value_string_preference. Write errors are dropped without logging.
            if (myvalue != null) {
                try {
                    SharedPreferences settings = context.getSharedPreferences(
                            "MyPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(mypref,myvalue);
                    editor.commit();
                }  catch (Exception e) {
                }
            }
        }
        // récupère en préférence une clé et valeur
        public static Boolean get_my_value_boolean_preference(Context context, String mykey) {
            // Returns false for a null context, a missing key, or a non-boolean value under the
            // key; the ClassCastException in that last case is caught and myvalue stays false.
            Boolean myvalue =  false;

            if(context == null){
                return myvalue;
            }
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                myvalue = settings.getBoolean(mykey, false);
            } catch (Exception e) {e.printStackTrace();}
            return myvalue;
        }
        // enregistre en préférence une clé et valeur
        public static void put_my_value_boolean_preference(Context context,String mykey,Boolean myvalue){
            // A null myvalue fails while unboxing inside the try, so it is only logged and the old
            // value stays.
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(mykey,myvalue);
                editor.commit();
            }  catch (Exception e) {
                Log.v(TAG, "ERREUR ENREGISTREMENT" +e.toString());
            }

        }


        // supprime en préférence une clé
        public static void remove_my_value_object_preference(Context context,String mykey) {
            // Does the same removal as remove_my_value_string_preference. apply updates the
            // in-memory preferences at once and writes to disk in the background.
            try {

                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(mykey);
                editor.apply();
            }  catch (Exception e) {
                Log.v(TAG, "ERREUR ENREGISTREMENT => " +e.toString());
            }
        };


        // supprime en préférence une clé
        public static void remove_my_value_string_preference(Context context,String mykey) {
            // Used by the id, ObjectTmp, list, prefix and array removers. Because apply updates
            // the in-memory map before it returns, a read right after, as in remove_array_pref,
            // already sees the key as gone.
            try {

                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(mykey);
                editor.apply();
            }  catch (Exception e) {
                Log.v(TAG, "ERREUR ENREGISTREMENT => " +e.toString());
            }
        }
        // enregistre en préférence un obj json
        public static void put_my_value_object_preference(Context context,
                                                          String mykey, Object myobjetpref) {
            // Serialises any object with Gson and stores the text with apply. An Android org.json
            // JSONObject comes out wrapped as {"nameValuePairs":{...}}, which the JSONObject
            // getter below unwraps.
            try {

                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                Gson gson = new Gson();

                String data = gson.toJson(myobjetpref);
                editor.putString(mykey, data);
                editor.apply();
            }  catch (Exception e) {
                Log.v(TAG, "ERREUR ENREGISTREMENT => " +e.toString());
            }
        }
        /**
         * Reads the text and parses it to a JSONObject. A missing key, a stored "null" text or
         * invalid JSON gives the empty object created just before parsing, because a failed
         * constructor call leaves MyObj unassigned.
         */
        public static JSONObject get_my_value_object_preference(Context context
                ,String mypref) {
            String myvalue;
            try {

                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                myvalue = settings.getString(mypref, "");
            } catch (Exception e) {
                myvalue  = "";
                e.printStackTrace();
            }
            if (myvalue == null) {myvalue = "";};
            if (myvalue.equals("null")) {myvalue = "";};
            JSONObject MyObj =  new JSONObject() ;
            if(!myvalue.equals("")){
                try {
                    MyObj = new JSONObject(myvalue);
                    // Undoes the Gson wrapping one level deep: a stored
                    // {"nameValuePairs":{"id":"5"}} comes back as {"id":"5"}.
                    if(MyObj.has("nameValuePairs")) {
                        MyObj =  mymodel_json.ObjIsInObj(MyObj,"nameValuePairs");
                        Log.e(TAG,"attention clé avec nameValuePairs donc supprime => "+MyObj);
                    }

                } catch (JSONException e) {
                    Log.e(TAG,"erreur string to json sur myvalue => "+myvalue);
                    e.printStackTrace();
                }
            }
            return MyObj;
        }

        // récupère en préférence une clé et valeur
        public static Long get_my_value_long_preference(Context context, String mykey) {
            // Expects the long as decimal text stored with putString. A missing key makes
            // parseLong(null) throw, and the catch returns 0. Non-numeric text, or a value stored
            // with putInt (getString throws on it), also gives 0.
            String myvalue = "0";
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                myvalue = settings.getString(mykey, null);
                Long return_value =  Long.parseLong(myvalue);
                return return_value;

            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }

    // récupère en préférence une clé et valeur
    public static Double get_my_value_double_preference(Context context, String mykey) {
        // Uses the same text scheme as the long getter. A missing key returns 0.0 directly;
        // unparsable text or a non-string value returns 0.0 through the catch.
        String myvalue = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "MyPreferences", Context.MODE_PRIVATE);
            myvalue = settings.getString(mykey, null);
            if(myvalue != null){
                Double return_value = Double.parseDouble(myvalue);
                return return_value;
            } else {
                return 0.0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }
        // récupère en préférence une clé et valeur + -
        public static int get_my_value_int_preference(Context context, String mykey) {
            // Returns 0 when the key is missing, the context is null, or the stored value is not
            // an int. A null key is only logged, and the read still runs.
            int myvalue = 0;

            if(mykey == null){
                Log.e("mm_int", "ERREUR mykey EST NULL");


            }
            if(context != null){
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                try {
                    myvalue = settings.getInt(mykey, 0);
                } catch (Exception e) {e.printStackTrace();}
            } else {
                Log.e("mm_int", "ERREUR CONTEXT NULL DANS get_my_value_int_preference");
            }


            return myvalue;

        }

    // récupère en préférence une clé et valeur json
        public static Object get_my_value_object_preference(Context context, String mykey, Class<?> cls){
            // Decodes the stored JSON text into an instance of cls with Gson. A missing key turns
            // into "" before decoding, and if decoding throws, the result is Gson's decoding of
            // "{}" instead.
            String json="";
            try {
                SharedPreferences settings = context.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                json = settings.getString(mykey, null);
                Log.d(TAG,"OK RECUPERATION JSON : "+json);
            }catch (Exception e) {
                Log.e(TAG,"ERREUR RECUPERATION : "+e.toString());
            }
            if(json==null){ json = "";}
            if(json.equals("")){
            }

            try {
                Gson gson = new Gson();
                return gson.fromJson(json, cls);
            }catch (Exception e) {
                Log.e(TAG,"ERREUR DECODE JSON : "+e.toString());
                Gson gson = new Gson();
                return gson.fromJson("{}", cls);
            }
        }

        // clear all préférences
        public static void remove_preference(Context context){
            // Clears every key in "MyPreferences", including all the id, form, post, index and
            // ObjectTmp keys, and commits at once.
            SharedPreferences settings = context.getSharedPreferences(
                    "MyPreferences", Context.MODE_PRIVATE);
            settings.edit().clear().commit();
        }


    // supprime des préférences les clés séparées par des virgules
    public static void remove_array_pref(Context context,String BtnClearPrefArray) {
        // Removes each comma-separated key, then reads it back to log whether it is gone. Text
        // without a comma removes nothing, so a single key is removed only when followed by a
        // comma: "a," splits to ["a"] because split drops trailing empty parts.
        Log.v(TAG, "remove_array_pref start");
        String[] tmp_array_cle = new String[]{};

        Boolean btn_clear_pref_array_conteint_virgule = mymodel_string.ifstringcontains(BtnClearPrefArray, ",");

        if(btn_clear_pref_array_conteint_virgule == true) {
            Log.v(TAG, "btn_clear_pref_array contient une virgule donc je considére que c'est un tableau");
            try{
                tmp_array_cle = BtnClearPrefArray.split(",");
            }catch (Exception e) { e.printStackTrace(); }

            int lg_tmp_array_cle = tmp_array_cle.length;
            if(lg_tmp_array_cle > 0) {
                for (int i = 0; i < lg_tmp_array_cle; i++) {
                    String clePref = tmp_array_cle[i];
                    Log.i(TAG,"Supprime des preferences ... : "+clePref);
                    remove_my_value_string_preference(context, clePref);
                    String testis_deleted = get_my_value_string_preference(context, clePref);
                    Log.i(TAG,"testis_deleted ? "+testis_deleted);

                    // After removal the string getter returns its default "", so "" here means the
                    // key is gone, or that it held "" or "null".
                    if(testis_deleted.equals("")) {
                        Log.i(TAG, "test ok");
                    } else { Log.e(TAG, "test KO :("); }
                    }
                }
            } else {
            Log.v(TAG, "btn_clear_pref_array contiens  PAS une virgule donc je considére que c'est un tableau");
        }
    }



 // mylog
 public static void reset_log(Context context) {
     // Starts a fresh log: it replaces the buffer with a single "START LOG" entry and empties the
     // test_log file. It then turns debug_hardware on if this device's HARDWARE row, found by
     // Android id, has debug "1". It must run before create_log, or entries are dropped.
     Log.v("LLOG", "reset_log start");
     mylog_content = new JSONArray();
     JSONObject MO = new JSONObject();
     mymodel_json.PutStrInObj(MO,"i", "START LOG");
     mymodel_json.PutStrInObj(MO,"t", mymodel_date.gen_time_sec_milli());
     mymodel_json.PutObjInArray(mylog_content,MO);
     mymodel_file.EmptyFile(context,"test_log");
     // recherche si debug activé
     String get_id_hardware = mymodel_hardware.getAndroidId(context);
     Log.e(TAG,"get_id_hardware : "+get_id_hardware);
     JSONObject data_hardware = mymodel_sqlite.get_tbl_sqlite(context,"HARDWARE","id",get_id_hardware,"","");
     if(mymodel_json.StrIsInObj(data_hardware,"debug").equals("1") ){
         Log.e(TAG,"Active debug hardware");
         debug_hardware = true;
     }
 }
 // mylog
     public static void write_log(Context context) {
         // Appends each buffered entry to test_log as a "<t> : <i>" line. The buffer is not
         // cleared, so a second call writes the same entries again; only reset_log empties both
         // the buffer and the file.
         Log.v("LLOG", "write_log start");
         int length_log = mymodel_json.LengthJSonArray(mylog_content);
         Log.v("LLOG", "length_log : "+length_log);
         String log = "";
         for (int i = 0; i < length_log; i++) {
             JSONObject MO =mymodel_json.ObjIsInArrayIndex(mylog_content,i);
             Log.v("LLOG","MO : "+MO);
             String my_message = mymodel_json.StrIsInObj(MO,"i");
             String my_time = mymodel_json.StrIsInObj(MO,"t");
             log = log+""+my_time+" : "+my_message+"\n";
             String text_time_message = my_time+" : "+my_message+"\n";
             mymodel_file.writeToFileAppend(context,""+text_time_message,"test_log");
         }

     }
    // mylog
     public static void create_log(String message) {
         // Always sends the message to Logcat, but buffers the entry only while debug_hardware is
         // true.
         Log.v("", message);
         if(debug_hardware == false ) {
             return;
         }
         JSONObject MO = new JSONObject();
         mymodel_json.PutStrInObj(MO,"i", ""+message);
         mymodel_json.PutStrInObj(MO,"t", mymodel_date.gen_time_sec_milli());
         mymodel_json.PutObjInArray(mylog_content,MO);
     }
     // mylog
      public static void send_log(Context context) {
          // Needs both the in-memory flag and a new read of debug "1" from the HARDWARE row.
          // Setting debug off in the table stops sending even after reset_log has turned the flag
          // on.
          Log.e(TAG,"send_log start");
          if(debug_hardware == false ) {
              Log.e(TAG,"debug_hardware pas activé donc arrêt");
              return;
          }
          String get_id_hardware = mymodel_hardware.getAndroidId(context);
          Log.e(TAG,"get_id_hardware : "+get_id_hardware);
          JSONObject data_hardware = mymodel_sqlite.get_tbl_sqlite(context,"HARDWARE","id",get_id_hardware,"","");
          if(!mymodel_json.StrIsInObj(data_hardware,"debug").equals("1") ){
              Log.e(TAG,"arret fonction car debug pas activé");
              return;
          }
          Log.e(TAG,"ok fonction car debug activé");
          Log.e(TAG,"data_hardware : "+data_hardware);
          String DirBasePath = "/data/data/" + MainApp.app_package_name + "/databases/";
          String src = DirBasePath + "test_log";

          /* nom du fichier basé sur la date */
          String destName = "" + mymodel_date.gen_date_num();

          /* Get Path mDBBACKUPDirBasePath */
          File mDBBACKUP;
          // mkdirspec gives the DBBACKUP directory. The log is looked for there as "test_log" and
          // copied beside it to a file named after gen_date_num plus ".txt".
          mDBBACKUP = mymodel_file.mkdirspec(context,"DBBACKUP","");
          String mDBBACKUPDirBasePath = mDBBACKUP.getPath() + File.separator
                  + "test_log";

          /* Le chemin du fichier log */
          File dst = new File(mDBBACKUPDirBasePath);

          /* Vérifier si le fichier existe */
          if (dst.exists()) {
              Log.e(TAG, "fichier log existe déjà => " + src);

              if (mDBBACKUP.exists()) {
                  Log.e(TAG, "chemin de destination existe déjà => " + mDBBACKUP);
              } else {
                  Log.e(TAG, "chemin de destination existe pas déjà don crée => " + mDBBACKUP);
                  mymodel_file.mkdirspec(context,"DBBACKUP","");
              }

              String destName_txt = "" + destName + ".txt";
              String destPath = mDBBACKUP.getPath() + File.separator
                      + destName_txt;

              /* Le chemin de destination d'exportation / fichier */
              dst = new File(destPath);
              // Copie le fichier
              Boolean copieOk = mymodel_file.copyFile(new File(mDBBACKUPDirBasePath), dst);
              if (copieOk) {
                  Log.d(TAG, "Copie OK ...de  " + src + " vers " + destPath
                          + "\n");
              } else {
                  Log.d(TAG, "Copie KO ...de  " + src + " vers " + destPath
                          + "\n");
              }
              // supprime la table DBBACKUP

              JSONObject opok1 = mymodel_sqlite.sqlite_exec_raw(context, "DROP TABLE DBBACKUP");
              Log.e(TAG, "opok1 : " + opok1);
              //vérifie que la table existe sinon la crée
              mymodel_tool.check_table_sqlite(context, "DBBACKUP");
              // After the DROP TABLE above, check_table_sqlite rebuilds DBBACKUP. If either table
              // is still missing, the send stops before any row is inserted or upload queued.
              Boolean table_exist_or_not = mymodel_sqlite.check_tbl_exist(context, "DBBACKUP");
              if (table_exist_or_not == false) {
                  Log.e(TAG, "table DBBACKUP existe pas arrêt downloadSqlite ...");
                  return;
              }
              //vérifie que la table object UploadFile existe sinon la crée
              mymodel_tool.check_table_sqlite(context, "DBBACKUP_file");
              table_exist_or_not = mymodel_sqlite.check_tbl_exist(context, "DBBACKUP_file");
              if (table_exist_or_not == false) {
                  Log.e(TAG, "table DBBACKUP_file existe pas arrêt UploadSqlite ...");
                  return;
              }
              Log.e(TAG, "table DBBACKUP_file existe bien continue UploadSqlite ...");
              //---------------------------------------------------------------------


              JSONArray ListTest = mymodel_sqlite.get_tbl_liste_sqlite_json(context, "DBBACKUP", "", "", "", "", "");
              Log.e(TAG,"ListTest : "+ListTest);

              JSONObject sqlite_data = new JSONObject();
              // The same destName is used as the DBBACKUP row id, the file record id and its
              // article_id. That one value links the backup row, the queued upload record and the
              // copied .txt file.
              mymodel_json.PutStrInObj(sqlite_data,"id",destName);
              mymodel_json.PutStrInObj(sqlite_data,"created_on", mymodel_date.gen_date());
              mymodel_json.PutStrInObj(sqlite_data,"updated_on", mymodel_date.gen_date());
              mymodel_sqlite.insert_into_sqlite(context,"DBBACKUP",sqlite_data);

              JSONObject sqlite_data_upload_file = new JSONObject();
              mymodel_json.PutStrInObj(sqlite_data_upload_file,"id",destName);
              mymodel_json.PutStrInObj(sqlite_data_upload_file,"ext","txt");
              mymodel_json.PutStrInObj(sqlite_data_upload_file,"article_id",destName);
              mymodel_json.PutStrInObj(sqlite_data_upload_file,"created_on", mymodel_date.gen_date());
              mymodel_json.PutStrInObj(sqlite_data_upload_file,"updated_on", mymodel_date.gen_date());

              // Queues the file record, with ext "txt", for upload under the DBBACKUP object.
              mymodel_upload_file.QueueUploadFileUploadOne(context, "DBBACKUP", sqlite_data_upload_file);
          } else {
              Log.e(TAG, "fichier log existe pas déjà");
          }
      }

}
