/*
 * Static helpers over one shared Android SQLite database opened through an ORMLite helper: they
 * build SQL text, run it, and turn cursor rows into JSON objects, JSON arrays, maps or string
 * lists. The static fields dbHelp and db hold the connection, and most methods call GetDb first so
 * that db points at a readable database before any query. Readers look up and store results in
 * mymodel_cache under the table name and the final SQL text, and writers call ClearCache for the
 * same table before changing it. Form descriptions are read from JSON files in a "config" folder
 * and tied to column positions through an "index_sqlite" field. Server imports go process_import,
 * then DeleteFromJsonArray, then InsertFromJsonArray, which sends rows in groups of ten through
 * active_bulk_insert and insert_raw. Failed inserts and list reads inspect the SQLite error text
 * and either retry with a quoted token or ask mymodel_sync_in to download a table description.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.belvotor.ormlite.DatabaseHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

/**
 * Every member is static, so all callers share the same connection fields and the same error
 * counters.
 */
public class mymodel_sqlite {
    static final String TAG = "mm_sqlite";
    /**
     * Keyed by table name. insert_into_sqlite sets a table's entry to 1 when an insert fails with
     * a message containing "length=0; index=0". Only the first such failure for a table puts the
     * table_name flag into that call's result. Nothing in this class removes entries, so a flag
     * stays for the life of the process.
     */
    public static JSONObject count_error =  new JSONObject();
    /**
     * Becomes 1 after correct_column's first table-description download for an unknown column, so
     * later column errors do not start another download. Nothing here sets it back to 0.
     */
    public static int try_correct = 0;

    /**
     * Created on first use through OpenHelperManager. CloseDb closes it and sets it to null, and
     * the next GetDb creates it again.
     */
    static  DatabaseHelper dbHelp;
    /**
     * Refreshed by every GetDb call. Methods that use db directly depend on GetDb having run
     * first. Several other methods call dbHelp.getReadableDatabase() themselves.
     */
    static SQLiteDatabase db;

    /**
     * Finds the reserves tied to every chassis that shares the current chassis's model within the
     * current session. The current CHASSIS row is read by the id stored in preferences, and its
     * _id_modeles selects the sibling chassis. Their ids are joined into a quoted IN list for the
     * RESERVES query, newest updated_on first. The request text is saved under the preference
     * "req_reserves_prev". The return value is null when no reserve matches, because the list
     * reader yields null for zero rows.
     */
    static public JSONArray custom_reserves(Context c){

        mymodel_json.new_array();
        JSONObject data_chassis =  mymodel_sqlite.get_tbl_sqlite(c,"CHASSIS", "id", mymodel_pref.get_id_in_pref(c,"CHASSIS"),"","");
        Log.d(TAG,"data_chassis pour requête spéciale : "+data_chassis);

        String _id_modele_test =  mymodel_json.StrIsInObj(data_chassis ,"_id_modeles");
        String id_chassis_add_list = "";
        Log.d(TAG,"_id_modeles : "+_id_modele_test );

        String req_chassis_add = "SELECT * FROM CHASSIS WHERE _id_session = \""+mymodel_pref.get_id_in_pref(c,"SESSION")+"\" AND _id_modeles = \""+_id_modele_test+"\"";
        JSONArray data_from_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(c,req_chassis_add);
        int count =  mymodel_json.LengthJSonArray(data_from_sqlite);
        // Each sibling id is appended as a double-quoted value plus a comma. For ids a and b this
        // builds "a","b", with one trailing comma that the next block removes.
        for(int i = 0; i < count; i++){
            JSONObject obj = mymodel_json.ObjIsInArrayIndex(data_from_sqlite,i);
            Log.d(TAG,"_id_modele_test : "+  mymodel_json.StrIsInObj(data_chassis ,"_id_modeles"));
            id_chassis_add_list +="\""+mymodel_json.StrIsInObj(obj,"id")+"\",";
        }
        int length_cut = 0;
        int length_max = 0;
        // The substr call takes from 0 to length minus 1, which drops the trailing comma. For the
        // 8-character text "a","b", it gets 7 and keeps "a","b". An empty list is left as it is.
        if(!id_chassis_add_list.equals("")){
            length_cut = id_chassis_add_list.length();
            Log.d(TAG, "length cut : "+length_cut);
            length_max = length_cut -1;
            Log.d(TAG,"length max : "+length_max);
            id_chassis_add_list =  mymodel_string.substr(id_chassis_add_list,0,length_max);
            Log.d(TAG,"id_chassis_add_list cut : "+id_chassis_add_list);
        }

        String req_reserves = "SELECT * FROM RESERVES WHERE _id_chassis IN ("+id_chassis_add_list+") ORDER BY updated_on DESC";
        Log.d(TAG,"req_reserves : "+req_reserves);

        JSONArray list_reserves = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(c,req_reserves);
        Log.d(TAG,"list_reserves : "+list_reserves);
        int count_reserves =  mymodel_json.LengthJSonArray(list_reserves);
        Log.d(TAG,"count_reserves : "+count_reserves);
        mymodel_pref.put_my_value_string_preference(c,"req_reserves_prev", req_reserves);
        return list_reserves;
    }
    /**
     * Proposes the next slot number from the most recently created scanned, non-deleted chassis in
     * the current session. get_tbl_sqlite_raw keeps only the first row, so the DESC order is what
     * picks the newest one.
     */
    static public int  Find_best_emplacement(Context c){
        Log.d(TAG,"Find_best_emplacement start");

        String req = "SELECT * FROM CHASSIS WHERE _is_scan != \"\" AND _id_session = \""+mymodel_pref.get_id_in_pref(c,"SESSION")+"\" AND deleted_on = \"\" ORDER BY created_on DESC";
        JSONObject last_chassis =  get_tbl_sqlite_raw(c,req);
        Log.d(TAG,"last_chassis : "+ last_chassis);

        int last_emplacement =  mymodel_json.IntIsInObj(last_chassis,"emplacement");
        Log.d(TAG,"last_emplacement : "+last_emplacement);

        String  pref_way_increment =  mymodel_pref.get_my_value_string_preference(c,"way_increment");
        Log.d(TAG,"pref_way_increment : "+pref_way_increment);

        // The preference "way_increment" picks the direction. "0" counts down, and any other
        // value, including "1" or an empty string, counts up. With a last emplacement of 12, "0"
        // gives 11 and "1" gives 13.
        int new_emplacement = last_emplacement + 1;
        if(pref_way_increment.equals("1")){

        }else if(pref_way_increment.equals("0")){
            new_emplacement = last_emplacement - 1;
        }
        Log.d(TAG,"new_emplacement : "+new_emplacement);
        return  new_emplacement;
    }
    /**
     * Counts how often each value of key appears across the array, adding the counts into SynthR
     * and returning that same object. Starting from an empty SynthR, rows whose key values are
     * red, blue, red give {"red":2,"blue":1}. SynthR must not be null because has() is called on
     * it directly. Counts already present in SynthR are carried forward.
     */
    static  public JSONObject compile_key(JSONArray data_json ,String key,JSONObject SynthR ){
        Log.d(TAG,"compile_key start, array_in => "+data_json);
        int countLabels = mymodel_json.LengthJSonArray(data_json);

        for (int i = 0; i < countLabels; i++) {

            JSONObject obj_check =  mymodel_json.ObjIsInArrayIndex(data_json,i);
            Log.d(TAG, "obj_check => "+obj_check);

            String keyV =  mymodel_json.StrIsInObj(obj_check, key);
            int addVal = 0;
            Log.d(TAG, "SynthR => "+SynthR+" => keyV ");
            // A value already present in SynthR starts from its stored count. A new value starts
            // from 0, so the increment below writes 1.
            if(SynthR.has(keyV)){
                addVal = mymodel_json.IntIsInObj(SynthR, keyV);
                Log.d(TAG,"valeur deja present dans synth => "+addVal);
            }else{
                Log.d(TAG,"pas clé "+keyV);
            }
            addVal++;
            mymodel_json.PutIntInObj(SynthR, keyV, addVal);
        }
        return SynthR;
    }
    /**
     * Returns the row count of a table. An empty name returns 0 without touching the database, and
     * a query or cursor failure also yields 0.
     */
    static public int count_table( Context c , String table_name){

        if(table_name.equals("")){
            Log.v(TAG, "check_tbl_exist erreur pas de nom de table : "+table_name);
            return 0;
        }
        GetDb(c);
        String req = "SELECT Count(*) FROM "+table_name;
        Log.d(TAG,"count start requete : "+req);
        Cursor c_result;
        try{
            c_result = db.rawQuery(req,null);
        } catch (Exception e1) {
            c_result = null;
        }
        int resultNbr = 0;
        try {
            if(c_result != null){
                // A cursor starts before its first row, so it must be moved onto the single result
                // row before getInt(0) can read the COUNT value.
                c_result.moveToFirst();
                resultNbr = c_result.getInt(0);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        CloseCursor(c_result);
        return resultNbr;
    }
    /**
     * Opens or reuses the shared helper and stores a readable database in db. It returns true only
     * when getReadableDatabase succeeds, and false after logging the exception otherwise.
     */
    static public  Boolean GetDb( Context c ){
        Boolean status_db = false;
        // The database name is assigned on every call, ahead of the lazy helper creation just
        // below, so the helper created on the first call sees the current internal-storage name.
        DatabaseHelper.DATABASE_NAME = mymodel_file.get_internal_storage_db_name(c);

        if (dbHelp ==  null)
            dbHelp = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        try {
            db = dbHelp.getReadableDatabase();

            status_db = true;
        } catch (Exception e) {
            String errorMessage = e + "";
            Log.e(TAG, "GetDb error " + errorMessage);
            status_db = false;

            mymodel_string.containsIgnoreCase( errorMessage, "length=0; index=0");
        }
        return status_db;
    }
    /**
     * Same shape as count_table, but counts only rows whose sended column equals the text '0'. An
     * empty name returns 0, and a failed query returns 0.
     */
    static public int  count_table_not_sended( Context c , String table_name ){

        if(table_name.equals("")){
            Log.v(TAG, "check_tbl_exist erreur pas de nom de table : "+table_name);
            return 0;
        }
        GetDb(c);
        String req = "SELECT Count(*) FROM "+table_name+" WHERE sended = '0'";
        Cursor c_result;
        try{
            c_result = db.rawQuery(req,null);
        } catch (Exception e1) {
            c_result = null;
        }
        int resultNbr = 0;
        try {
            if(c_result != null){
                c_result.moveToFirst();
                resultNbr = c_result.getInt(0);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        CloseCursor(c_result);
        return resultNbr;
    }
    /**
     * Checks for a table by listing every table name in sqlite_master and comparing each one to
     * table_name. The comparison is exact and case-sensitive.
     */
    static public  Boolean check_tbl_exist( Context c , String table_name){

        GetDb(c);
        // When GetDb leaves db null, the method answers true without querying.
        if(db == null){
            return true;
        }
        Boolean table_exist = false;
        String req = "SELECT name FROM sqlite_master WHERE type='table';";
        Cursor c_result = db.rawQuery(req,null);
        int countRecords =  0;
        if(c_result != null){
            countRecords = c_result.getCount();
        }else{
            Log.e(TAG, "check_tbl_exist result est null" );
        }
        int numColumns = 0;
        // The query returns one column per row, so the inner loop compares that single name.
        // numColumns, which is logged afterwards, is therefore the column count of the last row,
        // not the number of tables.
        if(countRecords > 0){
            c_result.moveToFirst();
            do {
                try {
                    numColumns = c_result.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for(int i = 0; i < numColumns; i++){

                    try {
                        c_result.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String value;
                    if(c_result != null){
                        try {
                            value = c_result.getString(i);
                            if(value.equals(table_name)){
                                table_exist = true;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } while(c_result.moveToNext());
        }
        Log.d(TAG,"table_name :  "+table_name+" => "+numColumns);
        if (!table_exist){
            Log.e(TAG, "table_existe pas : "+table_name);
        }
        CloseCursor(c_result);
        return table_exist;
    }
    /**
     * Returns the CREATE TABLE text stored in sqlite_master's "sql" column for one table, or null
     * when no table has that name. The cursor is closed before returning in both cases.
     */
    public static String getOneTableDbSchema(
            SQLiteDatabase sqLiteDatabase,
            String tableName) {

        String query = "SELECT * FROM `sqlite_master` "
                + "WHERE `type` = 'table'"
                + " AND `name` = '" + tableName + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        String schemaInString = null;
        if (cursor.moveToFirst()) {
            schemaInString = cursor.getString(cursor.getColumnIndex("sql"));
        }
        cursor.close();
        return schemaInString;
    }
    public static List<String> getTableColumns(
            SQLiteDatabase db, String tableName) {
        List<String> ar = new ArrayList<>();
        Cursor c = db.rawQuery(
                "pragma table_info("
                        + tableName +");", null);
        while (c.moveToNext()) {
            ar.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return ar;
    }
    /**
     * Drops the table through sqlite_exec_raw, so the statement also passes through
     * replace_str_with_value before it runs.
     */
    public static void dropTable(Context c,String table_name){
        Log.e("mm_sqlite","dropTable start");
        String request = "DELETE FROM "+table_name;

        String request2 = "DROP TABLE "+table_name;

        Log.e("mm_sqlite","request2 : "+request2);
        sqlite_exec_raw(c,request2);
    }

    /**
     * SQLite rebuild of a table without some columns, all inside one transaction. The kept column
     * names are read first. The CREATE TABLE body is then filtered, the old table renamed to
     * <name>_old, a new table created under the old name, the kept columns copied, and the old
     * table dropped. setTransactionSuccessful is reached only if every step succeeds, so any
     * exception makes endTransaction roll back. For T(a TEXT, b TEXT, c TEXT) with {"b"}, the copy
     * list is "a , c" and the new body is "a TEXT, c TEXT".
     */
    static public void dropColumn(Context c,String table_name ,  String[] columnsToDel) {
        Log.e("mm_sqlite","dropColumn start");
        GetDb(c);
        db.beginTransaction();
        try {
        List<String> columnsSet = getTableColumns(db, table_name);
        columnsSet.removeAll(Arrays.asList(columnsToDel));
        String columnsSeperated = TextUtils.join(" , ", columnsSet);

        // A missing table makes this null, so indexOf throws inside the try and the transaction
        // ends without being marked successful.
        String oneTable = getOneTableDbSchema(db,table_name);

        // The body is taken between the first "(" and the last ")", so nested parentheses such as
        // DECIMAL(10,2) stay inside it for removeColumnDefs to handle.
        int from = oneTable.indexOf("(");
        int to = oneTable.lastIndexOf(")");
        String arg3 = removeColumnDefs(oneTable.substring(from + 1, to), columnsToDel);

        // The rename must come before CREATE TABLE so the original name is free, and the copy must
        // come before the DROP so no data is lost.
        db.execSQL("ALTER TABLE "+table_name+" RENAME TO "+table_name+"_old;");
        db.execSQL("CREATE TABLE "+table_name+" ("+arg3+");");
        db.execSQL("INSERT INTO "+table_name+"(" + columnsSeperated + ") SELECT " + columnsSeperated + " FROM "+table_name+"_old;");
        db.execSQL("DROP TABLE "+table_name+"_old;");


        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Splits a column-definition list on the commas that do not sit inside parentheses, and drops
     * the parts whose leading name is in columnsToDel. The lookahead rejects a comma followed by
     * non-parenthesis characters and then ")". The comma in DECIMAL(10,2) is followed by "2)" and
     * is not split, while a comma before " b TEXT" is split.
     */
    private static String removeColumnDefs(String defs, String[] columnsToDel) {
        List<String> kept = new ArrayList<>();
        for (String part : defs.split(",(?![^()]*\\))")) {
            // The name is the first whitespace-separated token with backticks, double quotes and
            // square brackets removed, so `price`, "price" and [price] all match price. Kept parts
            // keep their own spacing when joined with ",".
            String name = part.trim().split("\\s+")[0].replaceAll("[`\"\\[\\]]", "");
            if (!Arrays.asList(columnsToDel).contains(name)) kept.add(part);
        }
        return TextUtils.join(",", kept);
    }
    /**
     * Runs a raw query and returns its first row as a JSON object of strings, or null when there
     * are no rows or the query fails. An empty or blank request returns an empty object instead.
     * The request is rewritten by replace_str_with_value and unescape before the cache lookup, so
     * the cache key is the SQL that actually runs. The table part of the key is the word after the
     * last "from".
     */
    static public JSONObject get_tbl_sqlite_raw(Context c , String request_raw){
        JSONObject resultValues = new JSONObject();
        request_raw = mymodel_string.trim(request_raw);
        if(request_raw.equals("")){
            Log.e(TAG, "erreur req vide :p" );
            return  resultValues;
        }
        GetDb(c);
        String table_name = "";

        Cursor c_result = null;
        try{
            request_raw = mymodel_string.replace_str_with_value(c,request_raw,true);
            request_raw = mymodel_string.unescape(request_raw);
            table_name = FindTableNameInRequest(request_raw);
            // A non-null cached object is returned before any query runs.
            JSONObject check_cache = mymodel_cache.GetCacheObj(table_name,request_raw,"get_tbl_sqlite_raw");

            if(check_cache != null){
                return check_cache;
            }

            // Any exception while rewriting, reading the cache or querying lands in the catch
            // below. That leaves the cursor null, so the method returns null.
            c_result = dbHelp.getReadableDatabase().rawQuery(request_raw,null);
        } catch (Exception e1) {
            Log.d(TAG,"table existe pas : "+request_raw);
            c_result = null;
        }
        int countRecords = 0;
        if(c_result != null){
            try {
                countRecords = c_result.getCount();
            } catch (Exception e) {
                Log.e(TAG,"erreur req =>"+request_raw+"<=");
                e.printStackTrace();
            }
        }
        if(countRecords > 0){
            if(c_result != null){
                // Only the first row is read, whatever the query returns.
                c_result.moveToFirst();
            }else{
                Log.e(TAG,"pas de retour");
            }
            int numColumns = 0;
            try {
                numColumns = c_result.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(int i = 0; i < numColumns; i++){
                String str_title_column;
                try {
                    str_title_column = c_result.getColumnName(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    str_title_column = "";
                }
                String value;
                if(c_result != null){
                    try {
                        value = c_result.getString(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = "";
                    }
                }else{
                    value = "";
                }

                try {
                    // getString returns null for an SQL NULL, and org.json's put with a null value
                    // removes the key, so NULL columns are absent from the result rather than
                    // stored as empty strings.
                    resultValues.put(str_title_column, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(countRecords == 0){
            resultValues = null;
        }

        CloseCursor(c_result);
        // The result is stored even when it is null for zero rows, under the same table name and
        // request used for the lookup.
        mymodel_cache.CreateCache(table_name,request_raw,resultValues,"get_tbl_sqlite_raw");
        return resultValues;
    }
    /* requete propre avec table_name */
    public static JSONObject get_tbl_sqlite( Context c, String table_name , String key , String value ,String order_key,String order_sense){
        // Builds select * from "<table>" with an optional filter from PipeToSelect and an optional
        // ORDER BY, then returns the first row as a JSON object or null. A null or empty table
        // name returns null at once. For ("CHASSIS","id","42","","") the request is select * from
        // "CHASSIS" where id = '42'. order_key must not be null because equals is called on it.
        if(table_name == null)table_name="";
        if(table_name.equals("")){
            Log.e(TAG, "get_tbl_sqlite attention nom de la table est vide !" );
            return  null;
        }
        JSONObject resultValues = new JSONObject();
        GetDb(c);
        String req = "select * from "+sqlIdent(table_name);

        req = PipeToSelect(req,key,value);
        if(!order_key.equals(""))req = req +" ORDER BY "+order_key+" "+order_sense;

        // The cache is checked after the SQL text is complete, so different filters or orders use
        // different keys.
        JSONObject cached =   mymodel_cache.GetCacheObj(table_name,req,"get_tbl_sqlite");
        if(cached != null){
            return cached;
        }

        Cursor c_result = null;
        try{
            c_result = db.rawQuery(req,null);
        } catch (Exception e1) {
            c_result = null;
        }
        int countRecords = 0;
        if(c_result != null){
            try{
                countRecords = c_result.getCount();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if(countRecords > 0){
            if(c_result != null){
                c_result.moveToFirst();
            }else{
                Log.e(TAG,"pas de retour");
            }
            int numColumns = 0;
            try {
                numColumns = c_result.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(int i = 0; i < numColumns; i++){
                String str_title_column;
                try {
                    str_title_column = c_result.getColumnName(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    str_title_column = "";
                }
                String value_sqlite;
                if(c_result != null){
                    try {
                        value_sqlite = c_result.getString(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        value_sqlite = "";
                    }
                }else{
                    value_sqlite = "";
                }

                try {
                    // As in get_tbl_sqlite_raw, a NULL column value removes the key rather than
                    // storing an empty string.
                    resultValues.put(str_title_column, value_sqlite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(countRecords == 0){
            resultValues = null;
        }

        CloseCursor(c_result);
        mymodel_cache.CreateCache(table_name,req,resultValues,"get_tbl_sqlite");
        return resultValues;
    }
    /**
     * Like get_tbl_sqlite, but returns {"count": number of rows, "result": first row}. It uses no
     * cache. It returns null when check_tbl_exist reports that the table is missing. With zero
     * rows, "result" is an empty object rather than null.
     */
    public static JSONObject get_tbl_sqlite_stat( Context c, String table_name , String key , String value ,String order_key,String order_sense){
        JSONObject resultValues = new JSONObject();
        JSONObject resultValues_stat = new JSONObject();
        Boolean is_table_exist = false;
        is_table_exist = mymodel_sqlite.check_tbl_exist(c,table_name);
        Cursor c_result = null;
        if(!is_table_exist){
            Log.e(TAG,"get_tbl_sqlite table existe pas !"+" "+table_name);
            return null;
        }
        GetDb(c);
        String req = "select * from "+sqlIdent(table_name);
        req = PipeToSelect(req,key,value);
        if(!order_key.equals(""))req = req +"ORDER BY "+order_key+" "+order_sense;
        try{
            c_result = db.rawQuery(req,null);
        } catch (Exception e1) {
            e1.printStackTrace();
            c_result = null;
        }
        int countRecords = 0;
        if(c_result != null){
            countRecords = c_result.getCount();
        }
        if(countRecords > 0){
            if(c_result != null){
                c_result.moveToFirst();
            }else{
                Log.d(TAG,"pas de retour");
            }
            int numColumns = 0;
            try {
                numColumns = c_result.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(int i = 0; i < numColumns; i++){
                String str_title_column;
                try {
                    str_title_column = c_result.getColumnName(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    str_title_column = "";
                }
                String value_sqlite;
                if(c_result != null){
                    try {
                        value_sqlite = c_result.getString(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        value_sqlite = "";
                    }
                }else{
                    value_sqlite = "";
                }

                try {
                    resultValues.put(str_title_column, value_sqlite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            resultValues_stat.put("count", countRecords);
            resultValues_stat.put("result", resultValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CloseCursor(c_result);
        return resultValues_stat;
    }
    /**
     * Updates one row and reports the outcome. The cache is cleared and the input is filtered
     * through check_object before the SET list is built. Each key is quoted as an identifier and
     * each value as a text literal. {"name":"O'Neil","qty":"3"} with primary_key id and id 7 gives
     * UPDATE T SET "name" = 'O''Neil',"qty" = '3' WHERE id = '7', with the key order following the
     * JSON object's iteration. The result holds "req", "msg" and "update_ok". On failure, "msg"
     * holds the request text while the exception is only logged.
     */
    public static JSONObject update_sqlite(Context c, String table_name, JSONObject to_synchronize ,String primary_key,String id){

        mymodel_cache.ClearCache(table_name);
        JSONObject success = new JSONObject();
        JSONObject to_synchronize_check =  mymodel_json.check_object(c,table_name,to_synchronize);
        GetDb(c);
        // A null result from check_object stops the update with update_ok false and no SQL run.
        if(to_synchronize_check == null){
            mymodel_json.PutStrInObj(success,"msg","update ko");
            mymodel_json.PutBoolInObj(success,"update_ok",false);
            return success;
        }
        int count = to_synchronize_check.length();
        Iterator<String> keys;
        keys = to_synchronize_check.keys();
        String req_sqlite_key = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String new_val = "";
            try {

                new_val =   to_synchronize_check.getString(key);
                if(!key.equals("")){
                    req_sqlite_key = req_sqlite_key + sqlIdent(key)+" = "+sqlText(new_val)+",";
                }
            } catch (JSONException e) {
            }

        }
        int length_req_sqlite_key = req_sqlite_key.length();
        // Removes the comma left after the last assignment.
        req_sqlite_key = req_sqlite_key.substring(0, (length_req_sqlite_key-1));
        String req_raw = "UPDATE "+table_name+" SET "+req_sqlite_key+" WHERE "+primary_key+" = "+sqlText(id);
        mymodel_json.PutStrInObj(success,"req",req_raw);
        try {
            dbHelp.getReadableDatabase().execSQL(req_raw);
            mymodel_json.PutStrInObj(success,"msg","update ok");
            mymodel_json.PutBoolInObj(success,"update_ok",true);

        } catch (Exception e) {
            String mm_error_mm = ""+e;
            mm_error_mm = "Erreur update : "+mm_error_mm;
            mymodel_json.PutStrInObj(success,"msg",""+req_raw);
            mymodel_json.PutBoolInObj(success,"update_ok",false);

            Log.e("mm_sqlite",mm_error_mm);
        }
        CloseCursor(null);


        return success;
    }
    /**
     * Increments a per-table counter stored as JSON in the preference "stat_sqlite", shaped like
     * {"CHASSIS":{"insert":2,"update":1}}. Calling it with ("CHASSIS","insert") on that value
     * stores an insert count of 3. The whole object is written back as a string.
     */
    public static void put_state( Context c, String key_table,String state){
        Log.v(TAG, "put_state start");
        String state_sqlite_raw = mymodel_pref.get_my_value_string_preference(c,"stat_sqlite");

        JSONObject state_sqlite =   mymodel_json.StrToObject(state_sqlite_raw);
        JSONObject obj_key =   mymodel_json.ObjIsInObj(state_sqlite,key_table);
        int val_state =  mymodel_json.IntIsInObj(obj_key,state);
        val_state++;
        mymodel_json.PutIntInObj(obj_key,state,val_state);
        mymodel_json.PutObjInObj(state_sqlite,key_table,obj_key);
        String  new_stat_sqlite = ""+state_sqlite;
        if (!new_stat_sqlite.equals("")){

            mymodel_pref.put_my_value_string_preference(c,"stat_sqlite",new_stat_sqlite);
            Log.v(TAG, "updated state_sqlite : "+state_sqlite);
        }
    }
    /**
     * Sums one counter per table from the "stat_sqlite" preference, skipping the tables named in
     * the exclusion list. {"A":{"update":2,"insert":5},"B":{"update":1}} gives 5 for A plus 1 for
     * B, a total of 6.
     */
    public static int  get_state( Context c){
        Log.v(TAG, "get_state start");
        String state_sqlite_raw = mymodel_pref.get_my_value_string_preference(c,"stat_sqlite");
        JSONObject ssr_obj =   mymodel_json.StrToObject(state_sqlite_raw);

        Iterator<String> iterator_key = ssr_obj.keys();

        int global_state = 0;
        JSONObject insert_update_obj = new JSONObject();

        // The text is split by StrToArraySpec, and a key is skipped when StrIsInArray finds it in
        // the result.
        JSONArray exlude = mymodel_json.StrToArraySpec("HARDWARE;trackergps;PUSH_RECEIPT;DBBACKUP;DBBACKUP_file");

        while (iterator_key.hasNext()) {
            String iteration_key_ssr = iterator_key.next();
            if(!mymodel_json.StrIsInArray(exlude, iteration_key_ssr) )
            {
                Log.v(TAG, "test : "+iteration_key_ssr);
                insert_update_obj = new JSONObject();
                // la valeur "insert" remplace la valeur "update" quand les deux sont présentes
                int state_value = 0;
                try {
                    insert_update_obj = mymodel_json.StrToObject(ssr_obj.get(iteration_key_ssr).toString());
                    Log.v(TAG, "mObj : "+insert_update_obj);
                    if (  insert_update_obj.has("update")  ){
                        state_value = mymodel_json.IntIsInObj(insert_update_obj,"update");
                        Log.v(TAG, "value update : "+state_value);
                    }

                    if (  insert_update_obj.has("insert") ){
                        state_value = mymodel_json.IntIsInObj(insert_update_obj,"insert");
                        Log.v(TAG, "value insert : "+state_value);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, "key state_sqlite "+iteration_key_ssr+" : "+ state_value );
                global_state = global_state + state_value;
            }


        }
        Log.v(TAG, "stat_sqlite_retrieve return : "+global_state);
        return global_state;
    }
    /**
     * Insert-or-update keyed on the "id" field. The row is looked up by id: no match inserts, and
     * a match updates the row with that id. An object without an id, or with an empty one, returns
     * an empty object and writes nothing.
     */
    public static JSONObject insert_update_sqlite(Context c, String table_name,JSONObject to_synchronize  ){
        mymodel_cache.ClearCache(table_name);
        JSONObject to_synchronize_return = new JSONObject();
        String value = "";
        String key = "id";
        value = mymodel_json.StrIsInObj(to_synchronize,key);
        if(!value.equals("")){

            JSONObject  objoc = mymodel_sqlite.get_tbl_sqlite(c,table_name,"id",value,"","");
            if(objoc == null){
                to_synchronize_return =   insert_into_sqlite(c,table_name,to_synchronize);
            }else{
                to_synchronize_return =   update_sqlite(c,table_name,to_synchronize,"id",value);
            }
        }

        return to_synchronize_return;
    }
    /**
     * Inserts only when no row has the same id. A missing id returns null. If the lookup yields no
     * id, the insert result is returned with "exist":"false". Otherwise the return value is a new
     * object holding only "exist":"true", and nothing is written.
     */
    public static JSONObject insert_into_sqlite_if_no_exist(Context c, String table_name,JSONObject to_synchronize_no_table ){
        JSONObject to_synchronize = new JSONObject();
        String id_test_exist = mymodel_json.StrIsInObj(to_synchronize_no_table,"id");
        if(id_test_exist.equals("")){
            return null;
        }

        JSONObject existing = mymodel_sqlite.get_tbl_sqlite(c,table_name,"id",id_test_exist,"","");
        String result_test = mymodel_json.StrIsInObj(existing,"id");
        if(result_test.equals("")){
            Log.v("mm_sqlite","id_test_exist vide "+id_test_exist);
            JSONObject inserted = insert_into_sqlite(c,table_name,to_synchronize_no_table);
            mymodel_json.PutStrInObj(inserted,"exist","false");
            String test_session =  mymodel_json.StrIsInObj(to_synchronize_no_table,"_id_session");
            return inserted;
        }

        mymodel_json.PutStrInObj(to_synchronize,"exist","true");
        return to_synchronize;
    }
    /**
     * Joins each object's value for key into a double-quoted, comma-separated list for an IN
     * clause. [{id:1},{id:2}] gives "1","2". An empty array gives an empty string. The last
     * element gets no trailing comma, so the text needs no trimming.
     */
    public static String array_to_ids(JSONArray data_j,String key){
        int count = mymodel_json.LengthJSonArray(data_j);
        int lastone = count - 1 ;
        String id_ok = "";
        for(int i = 0; i < count; i++){

            JSONObject obj = mymodel_json.ObjIsInArrayIndex(data_j,i);
            String id = mymodel_json.StrIsInObj(obj,key);

            if(i == lastone){
                id_ok = id_ok +"\""+id+"\"";
            }else{
                id_ok = id_ok +"\""+id+"\""+",";
            }
        }

        return id_ok;
    }
    /**
     * Inserts one JSON object as a row and returns a status object. It returns an empty object
     * when the database cannot be opened or the table name is empty, and null when check_object
     * rejects the input. "error" starts as "true" and becomes "false" only after execSQL succeeds,
     * and "sql" holds the request at the end. Failures are sorted by message text: unknown
     * columns, empty-result errors and missing tables each get their own handling.
     */
    public static JSONObject insert_into_sqlite(Context c, String table_name,JSONObject to_synchronize ){

        JSONObject success = new JSONObject();

        if(!GetDb(c))  {
            Log.e(TAG, "insert_into_sqlite arrêt" );
            return  success;
        }
        String req_raw = "";
        if(table_name.equals("")){
            Log.v(TAG, "insert_into_sqlite arrêt pas de table indiqué");
            return  success;
        }
        to_synchronize =  mymodel_json.check_object(c,table_name,to_synchronize);
        Log.v(TAG,"InsertObject : "+to_synchronize);

        mymodel_json.PutStrInObj(success,"error","true");

        if(count_error.has(table_name)){
            Log.v(TAG,"insert_into_sqlite "+table_name);
            mymodel_json.PutStrInObj(success,"sql","");

        }

        mymodel_cache.ClearCache(table_name);

        if(table_name.equals("")){
            Log.e(TAG, "insert_into_sqlite arrêt car le nom de la table est vide" );
            mymodel_json.PutStrInObj(success,"table_vide","erreur table vide");
        }
        if(to_synchronize == null)
        {
            return null;
        }

        Iterator<String> keys;
        keys = to_synchronize.keys();
        String req_sqlite_key = "";
        String req_sqlite_value = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String new_val = "";
            try {
                new_val = to_synchronize.getString(key);
                // Each value goes through addslashes before being wrapped in single quotes.
                new_val = mymodel_string.addslashes(new_val);
                if(!key.equals("")){

                    // Key names are wrapped in backticks with any backtick doubled, and the table
                    // name gets the same treatment below.
                    req_sqlite_key = req_sqlite_key + "`"+key.replace("`", "``")+"`,";
                    req_sqlite_value = req_sqlite_value +"'"+ new_val+"',";
                }

            } catch (JSONException e) {
            }

        }

        int length_req_sqlite_key = req_sqlite_key.length();
        // An object with no usable keys returns the status with "error" still "true" and no SQL
        // run.
        if(length_req_sqlite_key == 0){
            Log.e(TAG,"Longeur de req_sqlite_key  = 0 : donc arret" );
            return success;
        }

        if(length_req_sqlite_key > 0){
            req_sqlite_value =  req_sqlite_value.substring(0, req_sqlite_value.length() - 1);
            req_sqlite_key =  req_sqlite_key.substring(0, req_sqlite_key.length() - 1);

            req_raw = "INSERT INTO `"+table_name.replace("`", "``")+"` ("+ req_sqlite_key +") VALUES ("+req_sqlite_value+")";

            Log.v(TAG, "requête INSERT : " + req_raw);

            try {

                db.execSQL(req_raw);
                mymodel_json.PutStrInObj(success,"error","false");
                mymodel_json.PutStrInObj(success,"inserted","true");

            } catch (Exception e) {

                String mm_error_mm =  e.getMessage();
                Log.e(TAG,"INSERT ERREUR  x21 :"+req_raw +" => "+mm_error_mm);
                String contains_error = "has no column named";
                Boolean no_such_column =  mm_error_mm.toLowerCase().contains(contains_error.toLowerCase());
                // An unknown column suggests an outdated local table description. When
                // check_table_sqlite reports table_is_ok, the description is downloaded again by
                // table name with db_type "mysql".
                if( no_such_column ){

                    Log.e(TAG,"detecte table manquante essaie de resynchroniser nomenclature de la table");

                    JSONObject  mReturn = mymodel_tool.check_table_sqlite(c,table_name);
                    Log.e(TAG,"test_table_exist_data x2 "+table_name+" : "+mReturn);
                    Boolean table_is_ok =   mymodel_json.BooleanIsInObj( mReturn, "table_is_ok");
                    if(table_is_ok){
                        Log.v(TAG,table_name+" existe donc essai téléchargement nomenclature");

                        JSONObject load_load_db_driver_data = new JSONObject();

                        mymodel_json.PutStrInObj(load_load_db_driver_data,"db",table_name);
                        mymodel_json.PutStrInObj(load_load_db_driver_data,"db_type","mysql");

                        mymodel_sync_in.downloadConfig(c, load_load_db_driver_data);
                    }else{
                        Log.v(TAG,table_name+" existe pas donc arrêt");
                    }
                }else{
                    Log.e(TAG, "erreur sqlite x3 : "+mm_error_mm+", req_insert "+req_raw);

                    // This error text marks the table in count_error. Only the first occurrence
                    // for a table also puts the table name with value 1 into this call's result.
                    Boolean is_void_error = mymodel_string.containsIgnoreCase( mm_error_mm, "length=0; index=0");
                    if( is_void_error ){
                        if(count_error.has(table_name)){
                            Log.v(TAG,"insert_into_sqlite "+table_name);
                        }else{
                            Log.e(TAG, "erreur restart");
                            mymodel_json.PutIntInObj(success,table_name,1);
                        }
                        mymodel_json.PutIntInObj(count_error,table_name,1);

                    }

                    Boolean contains_no_such_table =   mymodel_string.containsIgnoreCase( mm_error_mm, "no such table");
                    if( contains_no_such_table ){
                        Log.e(TAG,"detecte contains_no_such_table : "+mm_error_mm);
                        String  erreur_message = mm_error_mm;

                        // Captures the text between "no such table: " and the next " (", taking
                        // the shortest match. A message such as no such table: FOO (code 1) yields
                        // FOO. Each match asks downloadConfigSimple for that table and passes the
                        // failed row under "insert_me".
                        Pattern p = Pattern.compile("no such table: (.*?) \\(", Pattern.DOTALL);
                        Matcher m = p.matcher(erreur_message);

                        while (m.find()) {
                            String  failed_table = m.group(1);
                            Log.e(TAG,"detecte table : "+failed_table);
                            JSONObject  mReturn = mymodel_tool.check_table_sqlite(c,table_name);
                            Boolean table_is_ok =   mymodel_json.BooleanIsInObj( mReturn, "table_is_ok");
                            if(table_is_ok){
                                Log.v(TAG,table_name+" existe pas donc arrêt");

                                JSONObject load_load_db_driver_data = new JSONObject();

                                mymodel_json.PutStrInObj(load_load_db_driver_data,"db",failed_table);

                                mymodel_json.PutStrInObj(load_load_db_driver_data,"db_type","mysql");

                                mymodel_json.PutStrInObj(load_load_db_driver_data,"title_fr",failed_table);
                                mymodel_json.PutObjInObj(load_load_db_driver_data,"insert_me",to_synchronize);


                                mymodel_sync_in.downloadConfigSimple(c, load_load_db_driver_data);
                            }
                        }

                    }
                    // check_table_sqlite runs once more for every failure that is not an
                    // unknown-column error, and its result is only logged.
                    JSONObject mReturn =  mymodel_tool.check_table_sqlite(c,table_name);
                    Log.e(TAG,"mReturn x2 : "+mReturn);
                }
                mymodel_json.PutStrInObj(success,"error","true");
            }

        }


        mymodel_json.PutStrInObj(success,"sql",""+req_raw);

        return success;
    }
    /**
     * Runs any statement with execSQL and reports {"error":"false"} or {"error":"true"}. Before
     * the statement runs, the cache for the table found by FindTableInReq is cleared, and
     * ClearCacheFull is called too.
     */
    public static JSONObject insert_raw(Context c, String request_raw){
        JSONObject success = new JSONObject();
        Log.v(TAG, "insert_raw start");
        String table_name = FindTableInReq(request_raw);
        Log.v(TAG, "TableFind insert_raw" + " : " + table_name);

        mymodel_cache.ClearCache(table_name);
        mymodel_cache.ClearCacheFull();
        GetDb(c);
        try {
            db.execSQL(request_raw);
            mymodel_json.PutStrInObj(success,"error","false");


        } catch (Exception e) {
            String mm_error_mm =""+e.getMessage() ;
            Log.e(TAG,"INSERT ERREUR "+mm_error_mm+" pour requete : "+request_raw);

            mymodel_json.PutStrInObj(success,"error","true");

        }
        return  success;
    }
    /**
     * Builds only the column part of a multi-row insert, e.g. {"id":"5","name":"x"} gives INSERT
     * OR IGNORE INTO "T" ("id","name") followed by a space. The VALUES part comes from
     * insert_into_get_value_sqlite for each row. The column order here must match the key order of
     * every row, so all rows in one batch need the same keys.
     */
    public static String insert_into_get_column_sqlite(Context c, String table_name, JSONObject to_synchronize ){

        JSONObject success = new JSONObject();

        mymodel_json.PutStrInObj(success,"error","true");

        String req_raw = "";
        if(table_name.equals("")){
            Log.v(TAG, "insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj(success,"table_vide","erreur table vide");
        }

        GetDb(c);
        Iterator<String> keys;
        keys = to_synchronize.keys();
        String req_sqlite_key = "";
        String req_sqlite_value = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String new_val = "";
            try {
                new_val = to_synchronize.getString(key);

                req_sqlite_key = req_sqlite_key + sqlIdent(key)+",";
                req_sqlite_value = req_sqlite_value + sqlText(new_val)+",";
            } catch (JSONException e) {

            }
        }

        req_sqlite_key =  req_sqlite_key.substring(0, req_sqlite_key.length() - 1);
        req_sqlite_value =  req_sqlite_value.substring(0, req_sqlite_value.length() - 1);
        // rows kept because they are not sent yet (sended 0) stay as they are
        req_raw = "INSERT OR IGNORE INTO "+sqlIdent(table_name)+" ("+ req_sqlite_key +") ";
        return req_raw;
    }
    /**
     * Builds one parenthesised value tuple with a trailing comma, e.g. {"id":"5","name":"O'Neil"}
     * gives ('5','O''Neil'), so tuples can be appended one after another. The caller strips the
     * last comma. The values follow this row's own key iteration order, which must match the
     * column list built from the first row.
     */
    public static String insert_into_get_value_sqlite(Context c, String table_name, JSONObject to_synchronize ){
        mymodel_cache.cleanKey(table_name);
        JSONObject success = new JSONObject();

        mymodel_json.PutStrInObj(success,"error","true");

        String req_raw = "";
        if(table_name.equals("")){
            Log.v(TAG, "insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj(success,"table_vide","erreur table vide");
        }

        GetDb(c);
        Iterator<String> keys;
        keys = to_synchronize.keys();
        String req_sqlite_key = "";
        String req_sqlite_value = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String new_val = "";
            try {
                new_val = to_synchronize.getString(key);

                req_sqlite_key = req_sqlite_key + sqlIdent(key)+",";
                req_sqlite_value = req_sqlite_value + sqlText(new_val)+",";
            } catch (JSONException e) {

            }
        }

        req_sqlite_key =  req_sqlite_key.substring(0, req_sqlite_key.length() - 1);
        req_raw = "("+req_sqlite_value.substring(0, req_sqlite_value.length() - 1)+"),";
        return req_raw;
    }
    /**
     * Runs a delete statement as given and returns {"req", "error"}, adding "error_msg" with the
     * exception text on failure. The cache is cleared for the table found after the first UPDATE,
     * INTO or FROM word.
     */
    public static JSONObject delete_raw(Context c, String request_raw){
        Log.v(TAG, "delete_raw start : "+request_raw);
        JSONObject success = new JSONObject();

        mymodel_json.PutStrInObj(success,"req",request_raw);

        String table_name = FindTableInReq(request_raw);
        Log.v(TAG, "TableFind" + " : " + table_name);

        mymodel_cache.ClearCache(table_name);
        GetDb(c);
        try {
            db.execSQL(request_raw);
            mymodel_json.PutStrInObj(success,"error","false");

            return  success;
        } catch (Exception e) {
            String mm_error_mm =""+e.toString() ;
            Log.e(TAG,"delete_raw ERREUR "+mm_error_mm);
            mymodel_json.PutStrInObj(success,"error","true");
            mymodel_json.PutStrInObj(success,"error_msg",mm_error_mm);
            return  success;
        }
    }
    /**
     * Returns the word right after the first token that is exactly UPDATE, INTO or FROM, splitting
     * on single spaces. "DELETE FROM T WHERE id=1" gives T. A lowercase from does not match, so
     * the result is empty. Quotes are kept, so DELETE FROM "T" gives "T" with its double quotes.
     */
    public static String FindTableInReq(String request_raw){
        String request_raw_test = request_raw;
        String[] list_explode = mymodel_string.explode( request_raw_test, " ");
        int count_array = list_explode.length;

        String table_name_fin ="";
        String value_get = "";
        for(int i = 0; i < count_array; i++){
            value_get = mymodel_string.get_explode(list_explode,i);
            if(value_get.equals("UPDATE") || value_get.equals("INTO") || value_get.equals("FROM")){
                i++;
                value_get = mymodel_string.get_explode(list_explode,i);
                table_name_fin = value_get;
                break;
            }
        }
        return table_name_fin;
    }
    /**
     * Runs one statement after replace_str_with_value, and returns "req_raw", "msg_result" and the
     * booleans "success" and "error". An empty request returns early with only "msg" set. The
     * cache for the table named after UPDATE, INTO or FROM is cleared before anything else.
     */
    public static JSONObject sqlite_exec_raw(Context c, String request ){
        mymodel_cache.ClearCache(FindTableInReq(request));
        JSONObject success = new JSONObject();
        Boolean error = false;
        Boolean check = false;
        if(request == null)
        {
            Log.e(TAG,"requête vide est null");
            mymodel_json.PutStrInObj(success,"msg","requete null");
        }
        if(request.equals("")){
            Log.e(TAG,"requête vide "+request);
            mymodel_json.PutStrInObj(success,"msg","requete vide ");
            return  success;
        }

        request =   mymodel_string.replace_str_with_value(c,request,true);
        mymodel_json.PutStrInObj(success,"req_raw",""+request);

        GetDb(c);
        try {
            db.execSQL(request);

            mymodel_json.PutStrInObj(success,"msg_result","requête réussie");
            mymodel_json.PutBoolInObj(success,"success",true);
            mymodel_json.PutBoolInObj(success,"error",error);
            return  success;
        } catch (Exception e) {
            String mm_error_mm ="req_raw ERREUR "+e.toString() ;
            Log.e(TAG,mm_error_mm);
            mymodel_json.PutStrInObj(success,"msg_result",mm_error_mm);
            mymodel_json.PutBoolInObj(success,"success",check);
            mymodel_json.PutBoolInObj(success,"error",true);
            return  success;
        }

    }
    /**
     * Deletes rows where primary equals value. The table is quoted as an identifier, value as a
     * text literal, and primary is inserted as given. The result carries the SQL in "req" and a
     * boolean "success".
     */
    public static JSONObject delete_sqlite(Context c, String table_name,String primary,String value){
        mymodel_cache.ClearCache(table_name);
        JSONObject success = new JSONObject();
        GetDb(c);
        String req = "DELETE FROM "+sqlIdent(table_name)+" WHERE "+primary+" = "+sqlText(value);
        mymodel_json.PutStrInObj(success,"req",req);
        try {
            db.execSQL(req);
            mymodel_json.PutBoolInObj(success,"success",true);
        } catch (Exception e) {
            Log.e(TAG,"DELETE ERREUR");
            mymodel_json.PutBoolInObj(success,"success",false);
            e.printStackTrace();
        }
        CloseCursor(null);

        return success;
    }
    /**
     * Closes the helper and sets it to null, so the next GetDb creates a new one under the
     * database name current at that time. db is not reset here and is only refreshed by the next
     * GetDb.
     */
    static public void CloseDb()
    {
        if (dbHelp != null) {
            dbHelp.close();
            dbHelp = null;
        }
    }
    /**
     * Extracts the table name from an SQLite error that contains "while compiling: UPDATE <name>
     * SET". Text ending in while compiling: UPDATE CHASSIS SET x=1 gives CHASSIS. With several
     * matches the last one wins, and with none the result is empty.
     */
    static public  String detect_table(String test_error){
        Log.e(TAG,"detect_table start");
        Log.e(TAG,"test_error : "+test_error);
        Pattern p = Pattern.compile("while compiling: UPDATE (.*?) SET", Pattern.DOTALL);
        Matcher m = p.matcher(test_error);
        int max = 0;
        String table_name = "";
        while (m.find()) {
            Log.e(TAG,"FIND xxx => "+max);
            System.out.println(m.group(1));
            table_name= m.group(1);
            Log.e(TAG,"FIND table_name xxx => "+table_name);
            max++;
        }
        if(table_name.equals("")){
            Log.e(TAG,"table non trouvée");
        }
        return table_name;
    }
    /**
     * Reacts to an SQLite error message. For a missing table named in an UPDATE, it requests that
     * table's description. For an unknown column, it wraps the offending word in double quotes
     * inside request_raw and returns the changed request. A cause of no such column: Test (code 1)
     * yields Test, so = Test becomes = "Test". SQLite reads a double-quoted word that matches no
     * column as a string literal, so the retried query treats it as a value.
     */
    static public  String correct_column(Context c,String cause,String request_raw){
        Log.v(mymodel_sqlite.TAG,"correct_column start");
        Boolean no_such_table =   mymodel_string.containsIgnoreCase( cause, "no such table:");
        String contain_error_column =    "no such column:";
        if(no_such_table){
            Log.v(mymodel_sqlite.TAG,"erreur table existe pas, contact serveur pour obtenir la nomenclature");

            String table_form = detect_table(cause);
            Log.v(mymodel_sqlite.TAG,"table_name form : "+table_form);
            if(!table_form.equals("")){
                JSONObject load_load_db_driver_data = new JSONObject();
                mymodel_json.PutStrInObj(load_load_db_driver_data,"db",table_form);
                mymodel_json.PutStrInObj(load_load_db_driver_data,"db_type","mysql");
                mymodel_sync_in.downloadConfigSimple(c, load_load_db_driver_data);
            }
        }
        Boolean sery =   mymodel_string.containsIgnoreCase( cause, contain_error_column);
        if(sery){
            Log.v(mymodel_sqlite.TAG,"erreur de nom de colonne détecté x1");
            String part2 = mymodel_string.explode(cause,contain_error_column)[1];
            Log.v(mymodel_sqlite.TAG,"part2 x1 : "+part2);
            String value_to_find = mymodel_string.explode(mymodel_string.trim(part2)," ")[0];
            Log.e(mymodel_sqlite.TAG,"value_name AS x1 : "+value_to_find);
            request_raw = mymodel_string.StrReplace(request_raw,value_to_find,"\""+value_to_find+"\"");
            Log.v(mymodel_sqlite.TAG,"request_raw corrigé : "+request_raw);

            JSONObject data_table = mymodel_json.get_tbl_json(c,"driver_data","db",detect_table(request_raw),"","");


            if(data_table != null){
                // The description download for a column error happens once per process, and
                // try_correct blocks later attempts.
                if(try_correct == 0){

                    mymodel_sync_in.downloadConfigSimple(c,data_table);

                    try_correct = 1;
                }
            }
        }
        return  request_raw;

    }

    /**
     * Runs a list query and wraps the outcome as {"req": final SQL, "data": rows or null}. After a
     * column error it also adds "req_mod" and, if the retry fails, "error". It uses no cache. NULL
     * values become empty strings through get_value_cursor.
     */
    public static JSONObject get_tbl_liste_sqlite_jsonS_raw2(Context c,String request_raw ){
        JSONObject msg = new JSONObject();
        GetDb(c);
        Boolean ok_request = true;
        if(request_raw == null)ok_request = false;
        if(request_raw.equals(""))ok_request = false;

        if(!ok_request){
            Log.e(mymodel_sqlite.TAG,"request_raw vide donc arrêt");
        }


        // {{now}}, {{now_start_month}} and {{now_end_month}} become double-quoted dates from
        // mymodel_date, so a request can compare against them directly.
        request_raw= request_raw.replace("{{now}}","\""+mymodel_date.gen_date()+"\"");
        request_raw= request_raw.replace("{{now_start_month}}","\""+mymodel_date.gen_date_start_month()+"\"");
        request_raw= request_raw.replace("{{now_end_month}}","\""+mymodel_date.gen_date_end_month()+"\"");



        JSONArray results_json = null;
        Cursor c_result = null;
        if(ok_request){

            request_raw = mymodel_string.replace_str_with_value(c,request_raw,true);
            // Escaped quotes \" from stored requests are turned back into plain " before running.
            request_raw = mymodel_string.StrReplace(request_raw, "\\\"","\"");
            mymodel_json.PutStrInObj(msg,"req",request_raw);

            try {
                c_result = db.rawQuery(request_raw,null);
            } catch (Exception e) {

                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String test_error = errors.toString();
                Log.v(mymodel_sqlite.TAG,"test_error : "+test_error);

                // The full stack trace text is searched, so the marker is found wherever SQLite
                // placed it. The word after the marker is quoted and the query is retried once.
                Boolean sery =  mymodel_string.containsIgnoreCase( test_error, "no such column:");
                if( sery ){
                    Log.v(mymodel_sqlite.TAG,"erreur de nom de colonne détecté x2");
                    String part2 = mymodel_string.explode(test_error,"no such column:")[1];
                    Log.v(mymodel_sqlite.TAG,"part2 : "+part2);

                    String value_to_find = mymodel_string.explode(mymodel_string.trim(part2)," ")[0];
                    Log.e(mymodel_sqlite.TAG,"value_name AS x2 : "+value_to_find);

                    String request_raw_mod = mymodel_string.StrReplace(request_raw, value_to_find,"\""+value_to_find+"\"");
                    Log.v(mymodel_sqlite.TAG,"request_raw corrigé : "+request_raw_mod);
                    mymodel_json.PutStrInObj(msg,"req_mod",request_raw_mod);
                    try{

                        c_result = dbHelp.getReadableDatabase().rawQuery(request_raw_mod,null);

                    } catch (Exception e1) {
                        mymodel_json.PutStrInObj(msg,"error",""+e1);
                        c_result = null;
                    }


                }

            }


            if(c_result != null){
                int numberOfLines2 = c_result.getCount();

                if(numberOfLines2 > 0){
                    results_json = new JSONArray();
                    int countColumn = c_result.getColumnCount();
                    c_result.moveToFirst();
                    do {
                        JSONObject new_json_obj = new JSONObject();
                        try {
                            countColumn = c_result.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for(int p=0;p<countColumn ;p++){
                            String key_to_find = c_result.getColumnName(p);
                            String value_get = get_value_cursor(c_result,p);

                            mymodel_json.PutStrInObj(new_json_obj,key_to_find,value_get);
                        }

                        mymodel_json.PutObjInArray(results_json,new_json_obj);
                    } while (c_result.moveToNext());
                }
            }
            CloseCursor(c_result);
        }
        mymodel_json.PutArrayInObj(msg, "data",results_json);
        return msg;

    }
    /**
     * Returns the word that follows the last word containing "from", ignoring case, with words
     * split on spaces. "SELECT * FROM A WHERE x IN (SELECT id FROM B)" gives B) with its
     * parenthesis, because the later FROM wins and the split keeps punctuation. The result is only
     * used as the cache table key.
     */
    static public String FindTableNameInRequest(String request_raw) {
        String tableName = "";
        String previousWord = "";

        JSONArray data = mymodel_string.explode_jsonarray(request_raw," ");
        int count = mymodel_json.LengthJSonArray(data);

        String currentWord = "";
        for (int i=0; i < count; i++) {
            currentWord =   mymodel_json.StrIsInArrayIndex(data, i);
            if ( mymodel_string.containsIgnoreCase( previousWord, "from")) {
                tableName = currentWord;
            }

            previousWord = currentWord;
        }
        return tableName;
    }
    /**
     * Re-indexes an array of objects into one object keyed by each element's value for key.
     * [{id:"1",...},{id:"2",...}] gives {"1":{...},"2":{...}}. When two elements share a value,
     * the later one replaces the earlier.
     */
    public static JSONObject PutIdKeyResult(JSONArray data,String key ){
        JSONObject data_obj_final = new JSONObject();
        int countRecords =  mymodel_json.LengthJSonArray(data);

        for(int i = 0; i < countRecords; ++i){
            JSONObject obj_check =   mymodel_json.ObjIsInArrayIndex(data, i);
            String obj_check_id =  mymodel_json.StrIsInObj(obj_check, key);
            mymodel_json.PutObjInObj(data_obj_final, obj_check_id, obj_check);
        }
        return data_obj_final;
    }
    /**
     * Runs the raw list query, then keys the rows by key_use_for_id through PutIdKeyResult.
     */
    public static JSONObject get_tbl_liste_sqlite_jsonS_rawO(Context c,String request_raw, String key_use_for_id  ){
        JSONArray data =   mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(c,request_raw);
        return PutIdKeyResult(data,key_use_for_id);
    }
    /**
     * Main list reader. It returns every row as a JSON object of strings, or null when there are
     * no rows or the request is empty. Date placeholders and replace_str_with_value run first.
     * args are bound to ? placeholders by rawQuery. Results are cached under the table after the
     * last FROM and the SQL plus Arrays.toString(args), e.g. the SQL followed by [5] for one
     * argument or [] for none.
     */
    public static JSONArray get_tbl_liste_sqlite_jsonS_raw(Context c,String request_raw, String... args ){
        GetDb(c);
        Boolean ok_request = true;
        if(request_raw == null)ok_request = false;

        String table_name = "";
        if(request_raw.equals(""))ok_request = false;
        if(!ok_request){
            Log.e(mymodel_sqlite.TAG,"request_raw vide donc arrêt");
        }

        request_raw= request_raw.replace("{{now}}","\""+mymodel_date.gen_date()+"\"");
        request_raw= request_raw.replace("{{now_start_month}}","\""+mymodel_date.gen_date_start_month()+"\"");
        request_raw= request_raw.replace("{{now_end_month}}","\""+mymodel_date.gen_date_end_month()+"\"");
        JSONArray data_return = null;
        if(ok_request){

            request_raw = mymodel_string.replace_str_with_value(c,request_raw,true);
            request_raw = mymodel_string.StrReplace(request_raw, "\\\"","\"");
            table_name = FindTableNameInRequest(request_raw);
            JSONArray check_from_cache = mymodel_cache.GetCacheArray(table_name,request_raw+Arrays.toString(args),"get_tbl_liste_sqlite_jsonS_raw");
            if(check_from_cache != null){
                return check_from_cache;
            }

            Cursor c_result = null;
            try {
                c_result = db.rawQuery(request_raw,args);
            } catch (Exception e) {

                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String test_error = errors.toString();
                Boolean sery =  mymodel_string.containsIgnoreCase( test_error, "no such column:");
                String testValue = "";

                // Both markers are tested, and the last one found in the list order is the one
                // used to cut the message. A column name after "no such column:" or a token after
                // "unrecognized token:" is stripped of its double quotes, quoted again in the
                // request, and the query is retried once with the same arguments.
                JSONArray marker_error_json = mymodel_json.StrToArray("[\"no such column:\",\"unrecognized token:\"]");
                int count =  mymodel_json.LengthJSonArray(marker_error_json);
                String maxim_maker = "";
                for(int i = 0; i < count; ++i){
                    testValue =  mymodel_json.StrIsInArrayIndex(marker_error_json,i);
                    Log.v(TAG,"test : "+testValue);
                    Boolean containsSuchColumn = mymodel_string.containsIgnoreCase( test_error,testValue);
                    Log.v(mymodel_sqlite.TAG,"containsSuchColumn : "+sery);
                    if(containsSuchColumn){
                        sery = true;
                        maxim_maker = testValue;
                    }
                }
                if( sery ){
                    Log.v(mymodel_sqlite.TAG,"erreur de nom de colonne détecté x3");
                    String part2 = mymodel_string.explode(test_error,maxim_maker)[1];

                    String value_to_find = mymodel_string.trim(part2);
                    String[] part3 = mymodel_string.explode(value_to_find," ");
                    value_to_find = mymodel_string.StrReplace(part3[0],"\"","");

                    request_raw = mymodel_string.StrReplace(request_raw, value_to_find,"\""+value_to_find+"\"");
                    try{

                        c_result = db.rawQuery(request_raw,args);
                    } catch (Exception e1) {
                        c_result = null;
                    }
                }
            }
            if(c_result != null){
                int numberOfLines2 = c_result.getCount();
                if(numberOfLines2 > 0){
                    data_return = new JSONArray();
                    int countColumn = c_result.getColumnCount();
                    c_result.moveToFirst();
                    do {
                        JSONObject new_json_obj = new JSONObject();
                        try {
                            countColumn = c_result.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for(int p=0;p<countColumn ;p++){
                            String key_to_find = c_result.getColumnName(p);
                            String value_get = "";
                            try{
                                // get_value_cursor already turns failures and NULL into "", and
                                // the extra try here also logs the request when a value read
                                // throws.
                                value_get = get_value_cursor(c_result,p);
                            }catch (Exception ex){
                                Log.e(mymodel_sqlite.TAG,"request_raw error get_value_cursor => "+request_raw);
                                ex.printStackTrace();
                            }

                            mymodel_json.PutStrInObj(new_json_obj,key_to_find,value_get);
                        }
                        mymodel_json.PutObjInArray(data_return,new_json_obj);
                    } while (c_result.moveToNext());
                }else{
                    data_return = null;
                }
            }

            CloseCursor(c_result);
        }else{
            data_return = null;
        }

        // The null for an empty result is also passed to CreateCacheArray, under the request text
        // as it stands after any retry.
        mymodel_cache.CreateCacheArray(table_name,request_raw+Arrays.toString(args),data_return,"get_tbl_liste_sqlite_jsonS_raw");
        return data_return;
    }
    /**
     * Reads column p as a string and returns "" for a null cursor, a read error, or an SQL NULL.
     * Readers that use it therefore keep NULL columns as empty strings, unlike the readers that
     * put the raw value into JSON.
     */
    public static String get_value_cursor(Cursor c_result, int p){
        String value_get;
        if(c_result != null){
            try {
                value_get = c_result.getString(p);
            } catch (Exception e) {
                e.printStackTrace();
                value_get = "";
            }
        }else{
            value_get = "";
        }
        if(value_get == null){
            value_get = "";
        }

        return value_get;
    }
    /**
     * Runs the request after the same date-placeholder and value substitution as the list readers,
     * then steps through every row reading column 0 and column 1 as doubles.
     */
    public static ArrayList<GeoPoint> get_tbl_liste_sqlite_jsonS_raw_geo(Context c,String request_raw ){
        GetDb(c);
        ArrayList<GeoPoint> mArrList = new ArrayList<GeoPoint>();
        Boolean ok_request = true;
        if(request_raw == null)ok_request = false;
        if(request_raw.equals(""))ok_request = false;
        if(!ok_request){
            Log.e(mymodel_sqlite.TAG,"request_raw vide donc arrêt");
        }
        request_raw= request_raw.replace("{{now}}","\""+mymodel_date.gen_date()+"\"");
        request_raw= request_raw.replace("{{now_start_month}}","\""+mymodel_date.gen_date_start_month()+"\"");
        request_raw= request_raw.replace("{{now_end_month}}","\""+mymodel_date.gen_date_end_month()+"\"");
        Cursor c_result;
        if(ok_request){
            request_raw = mymodel_string.replace_str_with_value(c,request_raw,true);
            try {
                c_result = dbHelp.getReadableDatabase().rawQuery(request_raw,null);

            } catch (Exception e) {
                e.printStackTrace();
                c_result = null;
            }
            if(c_result != null ){
                int numberOfLines2 = c_result.getCount();
                if(numberOfLines2 > 0){
                    JSONArray results_json = new JSONArray();
                    int countColumn = c_result.getColumnCount();
                    c_result.moveToFirst();
                    JSONObject new_json_obj = new JSONObject();
                    Double currentLat = null;
                    Double currentLng = null;
                    do {
                        try {
                            countColumn = c_result.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentLat = c_result.getDouble(0);
                        currentLng = c_result.getDouble(1);
                    } while (c_result.moveToNext());
                }
            }
            CloseCursor(c_result);
        }
        return mArrList;
    }

    /**
     * Builds map points from JSON stored in a table. obj's "req" is run through
     * get_tbl_sqlite_raw, which caches it. The first row's "data_pref" column is parsed as an
     * array of {"lat","lng"} objects, and each object becomes a LabelledGeoPoint labelled "Point
     * #" plus its index. A data_pref of [{"lat":"48.1","lng":"-1.6"}] gives one point labelled
     * Point #0.
     */
    public static ArrayList<GeoPoint> get_tbl_liste_sqlite_jsonS_raw_geo_pref(Context c,JSONObject obj){
        Log.d(mymodel_sqlite.TAG,"get_tbl_liste_sqlite_jsonS_raw_geo_pref start");
        ArrayList<GeoPoint> mArrList = new ArrayList<GeoPoint>();
        String request_raw= mymodel_json.StrIsInObj(obj,"req");

        JSONObject check_cache = get_tbl_sqlite_raw(c,request_raw);

        Log.v(mymodel_sqlite.TAG,"dataLayer : "+check_cache );
        String ListPoiTmpStr =  mymodel_json.StrIsInObj(check_cache,"data_pref");
        Log.v(mymodel_sqlite.TAG,"ListPoiTmpStr : "+ListPoiTmpStr );

        JSONArray dataPointLayer =   mymodel_string.StrToJsonArray(ListPoiTmpStr);
        int count_result =  mymodel_json.LengthJSonArray(dataPointLayer);
        Log.d(TAG,"count_result => "+count_result);
        if(dataPointLayer != null) {
            if(count_result > 0){
                for(int i = 0; i < count_result; ++i){
                    JSONObject obj_check =   mymodel_json.ObjIsInArrayIndex(dataPointLayer, i);

                    Double currentLat = mymodel_json.DoubleIsInObj(obj_check,"lat");
                    Double currentLng = mymodel_json.DoubleIsInObj(obj_check,"lng");

                    String currentLngStr = mymodel_json.StrIsInObj(obj_check,"lng");

                    Log.d(mymodel_sqlite.TAG,"Double test => "+currentLng );
                    Log.d(mymodel_sqlite.TAG,"Double test lngS => "+currentLngStr );

                    mArrList.add(new LabelledGeoPoint(currentLat, currentLng, "Point #"+i));
                }
            }

        }
        Log.d(mymodel_sqlite.TAG,"get_tbl_liste_sqlite_jsonS_raw_geo_pref end");
        return mArrList;
    }
    /**
     * Reads every matching row of a table as JSON objects. It returns an empty array for an empty
     * table name and null when the query matches nothing. The filter comes from PipeToSelect.
     * order_key is wrapped in double quotes, while order_sense and limit are appended as given.
     * The array is cached under the table name and the final SQL.
     */
    public static JSONArray get_tbl_liste_sqlite_json( Context c , String table_name ,String column,String key, String order_key, String order_sense, String limit) {

        GetDb(c);

        if (table_name.equals("")) {
            Log.e(mymodel_sqlite.TAG, "get_tbl_liste_sqlite_json table_name vide, arrêt requête");
            return new JSONArray();
        }

        String req = "SELECT * FROM "+sqlIdent(table_name);

        try {
            req = PipeToSelect(req,column,key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!order_key.equals("")) {
            req = req +" ORDER BY \""+order_key+"\" "+order_sense;
        }
        if (!limit.equals("")) {
            req = req +" LIMIT "+limit;
        }
        // Every occurrence of the text now in the built request is replaced by gen_date's value,
        // so a filter key of now selects by the current date.
        req = mymodel_string.StrReplace(req,"now", mymodel_date.gen_date());
        JSONArray mm_return = null;
        JSONArray cached = mymodel_cache.GetCacheArray(table_name, req, "get_tbl_liste_sqlite_json");

        if(cached != null){
            return cached;
        }

        Cursor c_result = null;
        try {
            c_result = db.rawQuery(req, null);

        } catch (Exception e) {
            Log.e(TAG, "erreur sur cette requête => "+req );
        }
        int numberOfLines2 = 0;
        if (c_result != null) {
            try {
                numberOfLines2 = c_result.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        if(numberOfLines2 > 0){
            mm_return = new JSONArray();
            // One object is reused for every row. Each row's columns overwrite its keys, and a
            // NULL column removes its key because put is given null.
            JSONObject new_json_obj = new JSONObject();
            int countColumn = c_result.getColumnCount();
            c_result.moveToFirst();
            int pos = 0;
            do {

                try {
                    countColumn = c_result.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for(int p = 0 ;p < countColumn; p++){
                    String key_to_find;
                    try {
                        key_to_find = c_result.getColumnName(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                        key_to_find = "";
                    }
                    String value_get;
                    if(c_result != null){
                        try {
                            value_get =   c_result.getString(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_get = "";
                        }
                    }else{
                        value_get = "";
                    }

                    try {
                        new_json_obj.put(key_to_find, value_get);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Copying through toString stores an independent snapshot, so later rows that
                    // write into the reused object do not change entries already in the array.
                    mm_return.put(pos,new JSONObject(new_json_obj.toString()));
                } catch (Exception e ) {
                    Log.d("mm_sqlite" , "Erreur de ? : ");
                    e.printStackTrace();
                }
                pos++;
            } while (c_result.moveToNext());
        }
        CloseCursor(c_result);


        mymodel_cache.CreateCacheArray(table_name, req, mm_return, "get_tbl_liste_sqlite_json");

        return mm_return;

    }
    /**
     * Like get_tbl_liste_sqlite_json, but each row object omits columns whose value is NULL or
     * empty. The table name is inserted as given, and the cache is looked up under this method's
     * own tag.
     */
    public static JSONArray get_tbl_liste_sqlite_json_compress( Context c , String table_name ,String column,String key, String order_key, String order_sense, String limit) {

        GetDb(c);

        if (table_name.equals("")) {
            Log.e(mymodel_sqlite.TAG, "table_name vide, arrêt requête");
            return new JSONArray();
        }
        String req = "SELECT * FROM "+table_name;

        try {
            req = PipeToSelect(req,column,key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!order_key.equals("")) {
            req = req +" ORDER BY \""+order_key+"\" "+order_sense;
        }
        if (!limit.equals("")) {
            req = req +" LIMIT "+limit;
        }
        req = mymodel_string.StrReplace(req,"now", mymodel_date.gen_date());
        JSONArray mm_return = null;
        JSONArray cached = mymodel_cache.GetCacheArray(table_name, req, "get_tbl_liste_sqlite_json_compress");

        if(cached != null){
            return cached;
        }

        Cursor c_result = null;
        try {
            c_result = db.rawQuery(req, null);

        } catch (Exception e) {
            Log.e(TAG, "erreur sur cette requête => "+req );
            e.printStackTrace();
        }
        int numberOfLines2 = 0;
        if (c_result != null) {
            try {
                numberOfLines2 = c_result.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        if(numberOfLines2 > 0){
            mm_return = new JSONArray();
            JSONObject new_json_obj = new JSONObject();
            int countColumn = c_result.getColumnCount();
            c_result.moveToFirst();
            int pos = 0;
            do {

                try {
                    countColumn = c_result.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for(int p = 0 ;p < countColumn; p++){
                    String key_to_find;
                    try {
                        key_to_find = c_result.getColumnName(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                        key_to_find = "";
                    }
                    String value_get;
                    if(c_result != null){
                        try {
                            value_get =   c_result.getString(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_get = "";
                        }
                    }else{
                        value_get = "";
                    }

                    if(value_get == null){
                        value_get = "";
                    }

                    try {
                        if (!value_get.equals("")) {
                            new_json_obj.put(key_to_find, value_get);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    mm_return.put(pos,new JSONObject(new_json_obj.toString()));
                } catch (Exception e ) {
                    Log.d("mm_sqlite" , "Erreur de ? : ");
                    e.printStackTrace();
                }
                pos++;
                // A fresh object per row is needed here: since empty values are skipped rather
                // than put, a reused object would keep the previous row's value for those keys.
                new_json_obj = new JSONObject();
            } while (c_result.moveToNext());
        }
        CloseCursor(c_result);
        return mm_return;
    }
    /**
     * Returns the first column of every row as a list, skipping empty strings. It returns null
     * when the query fails or yields no rows.
     */
    public static ArrayList<String> get_tbl_liste_sqlite_map_str(Context c ,String req ) {
        Log.d(TAG, "get_tbl_liste_sqlite_map_str ");
        GetDb(c);
        Cursor c_result = null;
        ArrayList<String> mm_return = new ArrayList<>();
        try {
            c_result = db.rawQuery(req, null);

        } catch (Exception e) {
            e.printStackTrace();
            c_result = null;
        }
        Log.v(TAG, "req get_tbl_liste_sqlite => " + req);
        int numberOfLines2 = 0;
        if (c_result != null) {
            int col_count = c_result.getColumnCount();
            numberOfLines2 = c_result.getCount();
        }
        if(numberOfLines2 == 0){
            Log.e(TAG, "requete renvoie aucun résultat x11 => " + req);
            return null;
        }
        c_result.moveToFirst();
        do {
            String str_to_add = c_result.getString(0);
            if(str_to_add.equals("")){
                Log.e(TAG, "value_sqlite est vide donc ajoute pas");
            }else{
                mm_return.add(str_to_add);
            }

        } while (c_result.moveToNext());

        CloseCursor(c_result);
        return mm_return;
    }
    /**
     * Appends one map per row to mixListReserves, creating the list when it is null. The form from
     * LoadForm supplies each field's "name" and "index_sqlite", and the map gets name to column
     * value. NULL and empty values are left out. The query must return columns in the order the
     * form's index_sqlite values were computed against, which LoadForm takes from SELECT * on the
     * same table.
     */
    public static ArrayList<Map<String, String>> get_tbl_liste_sqlite_map( Context c ,  ArrayList<Map<String, String>> mixListReserves, String form_name , String req ) {

        if(mixListReserves == null){
            Log.e(TAG, "mixListReserves est NULL " );
            mixListReserves = new ArrayList<Map<String, String>>();
        }
        GetDb(c);

        Cursor c_result = null;
        try {
            c_result = db.rawQuery(req, null);

        } catch (Exception e) {
            e.printStackTrace();
            c_result = null;
        }
        int numberOfLines2 = 0;
        if (c_result != null) {
            int col_count = c_result.getColumnCount();
            numberOfLines2 = c_result.getCount();
        }
        if(numberOfLines2 == 0){
            Log.e(TAG, "requete renvoie aucun résultat x12 => " + req);
            return null;
        }
        JSONArray form_root = LoadForm(form_name,c);

        String title_column = "";

        c_result.moveToFirst();
        do {
            Map<String, String> indice = new HashMap<>();
            try {
                // If LoadForm returns null, the length call throws inside this try, so each row is
                // logged and no map is added for it.
                for (int i = 0; i < form_root.length(); i++) {

                    // retreive data and form
                    JSONObject obj_form = (JSONObject)form_root.getJSONObject(i).get("data");

                    title_column =   mymodel_json.StrIsInObj(obj_form,"name");

                    int index_sqlite = 0;
                    try {
                        // A field without index_sqlite reads column 0.
                        index_sqlite =  obj_form.getInt("index_sqlite");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String value_sqlite;
                    try {
                        value_sqlite =   c_result.getString( index_sqlite );
                    } catch (Exception e) {
                        e.printStackTrace();
                        value_sqlite = "";
                    }
                    if(!(value_sqlite == null || value_sqlite.equals(""))){
                        indice.put(title_column,value_sqlite);
                    }
                }

                mixListReserves.add(indice);

            }catch (Exception ex)
            {
                Log.e(TAG, "Erreur de création OBJ JSON : ");
                ex.printStackTrace();
            }

        } while (c_result.moveToNext());
        CloseCursor(c_result);
        return mixListReserves;
    }
    /**
     * Builds a WHERE clause from the "select" object inside obj_item, joining key = 'value' pairs
     * with AND. {"select":{"a":"1","b":"x"}} appended to SELECT * FROM T gives SELECT * FROM T
     * WHERE a = '1' AND b = 'x', with a trailing space. Keys are inserted as given, and values are
     * quoted with sqlText.
     */
    private static String JsonToSelect( String req , JSONObject obj_item ){

        JSONObject select_obj = mymodel_json.ObjIsInObj(obj_item,"select");
        Iterator<String> keys;
        keys = select_obj.keys();
        String request_part = req+" WHERE ";

        // The keys are counted first, so the second pass knows which pair is last and should get
        // no trailing AND.
        int total = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            Log.v(mymodel_sqlite.TAG, "x0 - key iter : " + key);
            total++;
        }
        int inc = 0;
        keys = select_obj.keys();
        String part_select = "";
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object new_val = select_obj.get(key);
                String is_end = "AND ";
                if (inc == total - 1) {
                    is_end = "";
                }
                // A key consisting of the two characters "" is treated as an empty name.
                if (key.equals("\"\"")) {
                    key = "";
                }
                part_select += key + " = " + sqlText(String.valueOf(new_val)) + " " + is_end;
                inc++;
            } catch (JSONException e) {
            }
        }
        request_part += part_select;
        return request_part;
    }
    /**
     * Appends a WHERE clause. A column string containing | means several conditions, paired by
     * position with the |-separated values. A value containing % switches from = to LIKE. Column
     * "a|b" with key "x%|5" gives WHERE "a" LIKE 'x%' AND "b" = '5' with a trailing space. A
     * single column is inserted unquoted, and an empty column leaves the request unchanged.
     */
    private static String PipeToSelect(String request_part, String column, String key){

        /* valeurs multiples séparées par pipe */
        Boolean isFilterMultiple =  StringUtils.containsIgnoreCase( column, "|");

        if(isFilterMultiple){
            String[] column_array = column.split(Pattern.quote("|"));
            // String.split drops trailing empty pieces, so key "1|" gives one value. Columns
            // without a matching value compare to '' through the inc < key_count check.
            String[] key_array = key.split(Pattern.quote("|"));
            int column_count = column_array.length;
            int key_count = key_array.length;
            request_part = request_part+" WHERE ";
            String part_select = "";
            String current_key = "";
            String current_column = "";
            String append_and = "";
            String single_value = "";
            for(int inc = 0; inc < column_count; inc++){
                current_column = column_array[inc];
                try {
                    if(inc < key_count){
                        current_key = key_array[inc];
                    }else{
                        current_key = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    current_key = "";
                }
                append_and = "";
                if (inc < column_count-1)append_and = "AND ";
                single_value = current_key;
                // In the multiple form, a value of two double-quote characters stands for an empty
                // string.
                if(single_value.equals("\"\"")) single_value = "";
                String max_operator = "=";
                if(single_value.contains("%")){
                    max_operator = "LIKE";
                }
                part_select += sqlIdent(current_column)+" "+max_operator+" "+sqlText(single_value)+" "+append_and;
            }
            request_part = request_part+part_select;
        }else{

            if(key == null)key = "";
            String max_operator = "=";
            if(key.contains("%")){
                max_operator = "LIKE";
            }
            if(!column.equals("")){
                request_part = request_part+" where "+column+" "+max_operator+" "+sqlText(key);
            }

        }
        return request_part;
    }
    /**
     * Quotes an identifier for SQLite by wrapping it in double quotes and doubling any inside:
     * my"col becomes "my""col". A null name becomes "null", because String.valueOf turns null into
     * that text.
     */
    private static String sqlIdent(String name){
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
    /**
     * Quotes a text literal by wrapping it in single quotes and doubling any inside: O'Neil
     * becomes 'O''Neil'. A null value becomes 'null'.
     */
    private static String sqlText(String value){
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    /**
     * Accepts null and swallows close errors, so every path can call it with whatever cursor it
     * holds, including none.
     */
    private static  void CloseCursor(Cursor c_result)
    {
        if (c_result != null) {
            try {
                c_result.close();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Reads config/<field>_form.json and removes its first and last characters. A file containing
     * "{...}" with surrounding quotes yields {...}. A read that throws leaves the result null.
     * Nothing is parsed or cached here.
     */
    public static String LoadFormFile(String field, Context c) {
        File folder = mymodel_file.mkdirspec(c, "config", "");
        String File_Name = field + "_form.json";
        String filePath = folder.getPath() + File.separator + File_Name;

        String data_form = null;
        try {
            data_form = mymodel_file.read_file(filePath);
            //on supprime les guillements
            if (!data_form.equals("")) {
                data_form = data_form.substring(1, data_form.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data_form;
    }

    /**
     * Loads and parses config/<table_name>, with no suffix, as a JSON object, caching it under
     * table_name + "DataFile". As in LoadFormFile, the first and last characters of the text are
     * removed before parsing. Malformed content returns null, and that null is cached as well.
     */
    public static JSONObject LoadDataFile(String table_name ,Context c){

        Log.v(TAG,"LoadFormFile start for : " +table_name);

        JSONObject data =   mymodel_cache.GetCacheObj(table_name,table_name+"DataFile","LoadDataFile");
        if(data != null){
            return data;
        }
        File folder = mymodel_file.mkdirspec(c, "config", "");
        String filePath = folder.getPath() + File.separator + table_name;
        Log.v(TAG,"chemin vers nomenclature "+table_name+" => " +filePath);
        String data_form = null;
        try {
            data_form = mymodel_file.read_file(filePath);
            //on supprime les guillements
            if (!data_form.equals("")) {
                data_form = data_form.substring(1, data_form.length() - 1);
                Log.v(TAG, "response_tmp xxx1 " + data_form);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "response_tmp " + data_form);
        JSONObject data_obj;
        try {
            // A failed read leaves data_form null. Concatenating it with "" gives the text null,
            // which does not parse as an object, so the method returns null.
            data_obj = new JSONObject("" + data_form);
        } catch (Throwable t) {
            data_obj = null;
            Log.e(TAG, "Could not parse malformed JSON: \"" + data_form + "\"");
        }

        mymodel_cache.CreateCache(table_name,table_name+"DataFile",data_obj,"LoadDataFile");
        return  data_obj;
    }
    /**
     * Returns the "children" array of config/<field>_form.json as stored, without sorting, column
     * matching or caching. It returns null when the file is missing, when its content does not
     * parse, or when there is no "children" key.
     */
    static public JSONArray LoadFormJson(Context c, String field){

        File folder = mymodel_file.mkdirspec(c, "config", "");
        String File_Name = field + "_form.json";
        String filePath = folder.getPath() + File.separator + File_Name;

        String data_form = null;

        if(!mymodel_file.FileExists(filePath)){
            return null;
        }

        Log.v(TAG,"chemin vers nomenclature "+field+" => " +filePath);

        try {
            data_form = mymodel_file.read_file(filePath);
            //on supprime les guillements
            if (!data_form.equals("")) {
                data_form = data_form.substring(1, data_form.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray column_array = null;
        JSONObject obj_form = null;
        try {
            obj_form = new JSONObject("" + data_form);
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + data_form + "\"");
        }

        try {
            if (obj_form != null && obj_form.has("children")) {
                column_array = (JSONArray) obj_form.get("children");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "count_children form : " +mymodel_json.LengthJSonArray( column_array));

        return column_array;
    }

    /**
     * Loads a form description and ties each field to its column position in the table. Children
     * of config/<table_name>_form.json are sorted by their data "pos" value. Each field whose
     * "name" matches a column gets "index_sqlite" set to that column's index. The result is cached
     * under the table name, and the cache lookup runs before any other check.
     */
    static public JSONArray LoadForm(String table_name, Context c) {

        JSONArray data_array =   mymodel_cache.GetCacheArray(table_name,table_name,"LoadForm");
        if(data_array != null){
            return data_array;
        }


        GetDb(c);
        if (table_name.equals("")) {
            Log.e(TAG, "ERREUR PAS DE NOM DE TABLE");
            return null;
        }
        File folder = mymodel_file.mkdirspec(c, "config", "");
        String File_Name = table_name + "_form.json";
        String filePath = folder.getPath() + File.separator + File_Name;

        Cursor c_result = null;
        String req_value = "";

        if(!mymodel_file.FileExists(filePath)){
            return null;
        }

        // WHERE 0 is always false, so the query returns no rows but still exposes the table's
        // column names in order.
        req_value = "SELECT * FROM " + table_name + " WHERE 0";
        GetDb(c);
        try {
            c_result = db.rawQuery(req_value, null);

        } catch (Exception e) {
            e.printStackTrace();
            c_result = null;
        }

        String data_form = null;
        try {
            data_form = mymodel_file.read_file(filePath);
            //on supprime les guillements
            if(!data_form.equals("")){
                data_form = data_form.substring(1, data_form.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray chassisform_children = null;
        JSONObject obj_form = null;
        try {
            obj_form = new JSONObject(""+ data_form);
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + data_form + "\"");
        }

        try {
            if (obj_form != null && obj_form.has("children")) {
                chassisform_children = (JSONArray) obj_form.get("children");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<JSONObject> data_list = new ArrayList<>();
        if(chassisform_children != null){
            for (int inc = 0; inc < chassisform_children.length(); inc++) {
                try {
                    data_list.add(chassisform_children.getJSONObject(inc));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // now sort the collection
            Collections.sort(data_list, new Comparator<JSONObject>() {

                private static final String KEY_NAME = "pos";
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = ((JSONObject)a.get("data")).getString(KEY_NAME);
                        valB = ((JSONObject)b.get("data")).getString(KEY_NAME);
                    }
                    catch (JSONException e) {
                    }

                    return valA.compareTo(valB);
                }
            });
        }


        int col_count = 0;
        if (c_result != null) {
            try {
                col_count = c_result.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String column_name_sqlite = "";
        for (int i = 0; i < col_count; i++) {
            try {
                column_name_sqlite = c_result.getColumnName(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        JSONArray content_column = new JSONArray();
        if(chassisform_children != null){
            for (int i = 0; i < chassisform_children.length(); i++) {

                try {
                    // data_list holds the same objects as chassisform_children, so index_sqlite
                    // written through child i in file order is also visible on the sorted object
                    // appended below from data_list.get(i). Fields that match no column get no
                    // index_sqlite, and readers then fall back to column 0.
                    JSONObject obj_form_column =  (JSONObject)chassisform_children.getJSONObject(i).get("data");

                    String title_column =   mymodel_json.StrIsInObj(obj_form_column,"name");


                    String table_android = "";
                    if(obj_form_column.has("table_android")){
                        table_android =  obj_form_column.getString("table_android");
                    }

                    String field = "true";

                    if(field.equals("true")){
                        for (int p = 0; p < col_count; p++) {
                            try {
                                if(c_result.getColumnName(p).equals(title_column)){

                                    obj_form_column.put("index_sqlite",p);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG,e.toString());
                                break;
                            }
                        }
                        content_column.put(data_list.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Log.e(TAG,"chassisform_children est null");
        }
        CloseCursor(c_result);
        mymodel_cache.CreateCacheArray(table_name,table_name,content_column,"LoadForm");
        return content_column;

    }
    /* recupere l'id de la table */
    public static JSONArray getIdsForTable( Context context , String table_name, String column, String key, String id_session ) {
        // Picks which ids to report for a table, with rules applied in a fixed order. It selects
        // "id,updated_on", or * when the "type_synchro" preference is sync_in_local, plus sended
        // when the form table lists a sended field. A form with _id_session and a non-empty
        // id_session filters by session. Otherwise a sended field filters to sended = "1". A
        // non-empty column replaces both filters with column = key, adding the session when given.
        // On the SESSION table a non-empty id_session overrides everything with id = id_session.
        Log.v("mm_sqlite" , "table_name "+table_name);
        // get_tbl_json looks up an entry whose name is _id_session, or sended on the next line,
        // under table_name + "_form". A non-null result is taken to mean the table has that field.
        JSONObject DataFieldSession =   mymodel_json.get_tbl_json( context ,table_name+"_form","name","_id_session","", "");
        JSONObject DataFieldSended =  mymodel_json.get_tbl_json( context ,table_name+"_form","name","sended","", "");
        String only_these_fields = "id,updated_on";
        String type_synchro =  mymodel_pref.get_my_value_string_preference(context,"type_synchro");

        if(type_synchro.equals("sync_in_local")){
            Log.v(TAG, "dans le cas des synchro locales on envoie tout");
            only_these_fields = "*";
        }

        if(DataFieldSended != null){
            only_these_fields = only_these_fields.concat(",sended");
            Log.v("mm_sqlite", "pour table : "+table_name+" on rajoute le champ sended : "+only_these_fields+" => ");

        }

        String req = "SELECT "+only_these_fields+" FROM "+sqlIdent(table_name);

        if(DataFieldSession != null){
            Log.v("mm_sqlite", "DataFieldSession "+table_name+" EST OK" );
            String current_id_session =  id_session;
            if(!current_id_session.equals("")){
                Log.v("mm_sqlite", "  "+"current_id_session "+current_id_session+" EST PAS VIDE" );
                req = "SELECT "+only_these_fields+" FROM "+sqlIdent(table_name)+" WHERE  _id_session = "+sqlText(current_id_session);
                Log.v("mm_sqlite", "  "+"req est : "+req+" ");
            }

        }else if(DataFieldSended!=null){
            Log.v("mm_sqlite", "et DataFieldSended existe" );
            req = req + " WHERE sended = \"1\"";
        }else{
            Log.v("mm_sqlite", "MAIS DataFieldSended existe pas" );
        }
        if(!column.equals("")){

            req = "SELECT "+only_these_fields+" FROM "+sqlIdent(table_name)+" WHERE " + column + " = " + sqlText(key);
            if(!id_session.equals("")){
                req = "SELECT "+only_these_fields+" FROM "+sqlIdent(table_name)+" WHERE " + column + " = " + sqlText(key) +" AND _id_session = "+sqlText(id_session);
            }
        }
        if(table_name.equals("SESSION")){
            if(!id_session.equals("")){
                req = "SELECT "+only_these_fields+" FROM "+sqlIdent(table_name)+" WHERE id = " + sqlText(id_session);
                Log.v("mm_sqlite","EXCEPTION tester que id _session en cours car on est sur la table session et on a une valeur de id session");
                Log.v("mm_sqlite","req EXCEPTION SESSION : "+req);
            }
        }
        // Goes through the cached raw list reader, so the result is null when nothing matches.
        JSONArray id_obj =  get_tbl_liste_sqlite_jsonS_raw(context, req);
        int count_result =  mymodel_json.LengthJSonArray(id_obj);
        if(DataFieldSended != null){
            for(int p = 1; p < count_result; p++){
                JSONObject obj_check =   mymodel_json.ObjIsInArrayIndex(id_obj, p);
                if( !obj_check.has("sended")){
                    Log.i("mm_sqlite","manque sended je passe à 0");
                }
            }
        }
        if(count_result == 0){
            req = "SELECT * FROM "+sqlIdent(table_name);
            mymodel_json.LengthJSonArray(get_tbl_liste_sqlite_jsonS_raw(context, req));
        }
        return id_obj;

    }

    /**
     * Applies one server response to a table. "data_remove" lists ids to delete, and "data" lists
     * rows to insert. Deletions run before insertion, so an id that is both removed and re-sent
     * ends with the new row. The returned {"table_name","insert_count","update_count"} is filled
     * only when "data" is present, and update_count is the number of removals. With 3 rows and 2
     * removals for T it gives {"table_name":"T","insert_count":3,"update_count":2}.
     */
    public static JSONObject process_import( Context c ,JSONObject post_results ,String table_name) {
        Log.d(TAG,"process_import "+table_name);
        JSONObject new_json_obj =  new JSONObject();
        if(post_results != null){

            JSONArray data = null;
            JSONArray data_remove = null;
            try {
                if(post_results.has("data")){
                    data = post_results.getJSONArray("data");
                }else{
                    Log.v(TAG,"pas clé data pour ce tableau "+table_name);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
            int count_update = 0;
            try {
                if(post_results.has("data_remove")){

                    Log.v(TAG,"OK clé data_remove pour "+table_name);
                    data_remove = post_results.getJSONArray("data_remove");
                    count_update = data_remove.length();
                }else{
                    Log.v(TAG,"pas clé data_remove pour "+table_name);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }

            if(data_remove != null){
                DeleteFromJsonArray(c, table_name, data_remove);
            }
            if(data != null){

                int count_insert = data.length();
                try {
                    new_json_obj.put("table_name", table_name);
                    new_json_obj.put("insert_count", count_insert);
                    new_json_obj.put("update_count", count_update);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.i(TAG,"RECEPTION DONNEES "+table_name+" insert_count "+count_insert+"/ count_update (remove) : "+count_update);

                // check_table_sqlite runs on the table before any rows are inserted into it.
                JSONObject return_one =  mymodel_tool.check_table_sqlite(c,table_name);
                Log.v(TAG,"return_check : "+table_name+" => "+return_one);

                InsertFromJsonArray(c, table_name, data);

            }

        }
        return new_json_obj;

    }
    /**
     * Inserts rows in groups of 10. Each row adds a value tuple and a quoted id to the running
     * strings, and every tenth row triggers active_bulk_insert before both strings are emptied. A
     * last call sends the remainder. 23 rows make groups at indices 9 and 19, then a final group
     * of 3. With exactly 20 rows the last call gets empty strings and does nothing. The column
     * list is built once from the first row.
     */
    public static JSONObject InsertFromJsonArray( Context c, String table_name, JSONArray data  ) {
        Log.d(TAG,"Insert dans la table "+table_name+" de "+data.length()+ " ligne(s) ");
        JSONObject new_json_obj = new JSONObject();
        int countRecords = mymodel_json.LengthJSonArray(data);
        if(countRecords == 0){
            Log.d(TAG,"aucun élément à insérer");
            mymodel_json.PutStrInObj(new_json_obj,"error_info","aucun élément à insérer");
            mymodel_json.PutBoolInObj(new_json_obj,"error",true);
            return  new_json_obj;
        }

        Log.d(TAG,countRecords+" éléments à insérer ... ");

        Log.d(TAG,"insert en bulk");
        int limit = 10;
        JSONObject first_obj = mymodel_json.ObjIsInArrayIndex(data, 0);
        String req_single = insert_into_get_column_sqlite(c,table_name,first_obj);
        String val_string = "";
        String id_array_string = "";
        String value  = "";
        for(int p = 0; p < data.length(); p++){
            JSONObject obj_from_json = mymodel_json.ObjIsInArrayIndex(data, p);
            value  = insert_into_get_value_sqlite(c,table_name,obj_from_json);
            val_string = val_string+value;
            id_array_string = id_array_string+sqlText(mymodel_json.StrIsInObj(obj_from_json,"id"))+",";
            // (p + 1) % limit is 0 at p = 9, 19, 29 and so on, which is after each tenth row.
            if((p + 1) % limit == 0){
                Log.d(TAG,"déclenche insert par groupe pour "+table_name+" de 10 ("+p+")");
                active_bulk_insert(c,table_name,id_array_string,req_single,val_string,obj_from_json);
                id_array_string = "";
                val_string = "";
            }

        }
        active_bulk_insert(c,table_name,id_array_string,req_single,val_string,first_obj);
        mymodel_cache.cleanKey(table_name);


        mymodel_json.PutStrInObj(new_json_obj,"error_info","aucun élément à insérer");
        mymodel_json.PutBoolInObj(new_json_obj,"error",true);
        return  new_json_obj;
    }
    /**
     * Replaces, in place, every value containing a single quote with its addslashes form, and
     * returns the same object. Values without a quote are left unchanged.
     */
    public static JSONObject auto_protect_obj(JSONObject obj) {

        String value = "";
        String protect_string = "";
        Iterator<String> keyIT = obj.keys();

        while (keyIT.hasNext()) {

            String key = keyIT.next();
            value =   mymodel_json.StrIsInObj(obj,key);
            if(mymodel_string.ifstringcontains(value,"'")){
                Log.d(TAG,"valeur "+value+" contient quote");
                protect_string = mymodel_string.addslashes(value);
                Log.d(TAG,"protect_string => "+protect_string);
                mymodel_json.PutStrInObj(obj, key, protect_string);
            }else{
                Log.d(TAG,"valeur "+value+" contient pas quote");
            }

        }
        return obj;
    }
    /**
     * Wraps every word that follows a word exactly equal to "=" in double quotes, unless it
     * already starts with one. Words are split on single spaces, and the result keeps a trailing
     * space. a = b AND c = "d" becomes a = "b" AND c = "d". a=b is one word and stays as it is. An
     * empty input returns "".
     */
    public static String auto_protect(String str) {
        Log.d("mm_sqlite", "auto_protect start");
        if(str.equals("")){
            Log.d("mm_sqlite", "arrêt requete vide");
            return  "";
        }

        String result = "";
        String[] explodedTab = mymodel_string.explode(str, " ");
        int countFrag = explodedTab.length;
        Log.d("mm_sqlite", "countFrag : "+countFrag);

        int inc = 0;
        String precursor = "";
        String value  = "";
        String total = "";
        Boolean has_quote = false;

        while(inc < countFrag){
            value = mymodel_string.get_explode(explodedTab, inc);
            total = value+" ";
            if(precursor.equals("=")){

                has_quote = mymodel_string.containsIgnoreCase("\"", value);

                if(!value.startsWith("\"")){
                    total = "\""+value+"\" ";
                }
            }


            result = result+total;
            precursor = value;
            inc++;
        }

        return  result;
    }

    /**
     * Builds the name of the language-specific title column, such as title_fr when get_lg_user
     * returns fr.
     */
    public static String find_order_key(Context c){
        String req = "title_"+mymodel_locale.get_lg_user(c);
        return  req;
    }
    /**
     * Writes one group of rows. It first deletes the rows whose ids are in the group, limited to
     * rows with sended = 1 when the form declares a sended field, so rows never sent are not
     * replaced. It then strips the trailing comma from the tuples and runs the insert prefix with
     * VALUES through insert_raw. Ids '1','2', become DELETE FROM "T" WHERE id in ('1','2').
     * Afterwards the row with obj_from_json's id is read back and logged.
     */
    public static void active_bulk_insert(Context c,String table_name, String id_array_string, String req_single, String val_string,JSONObject obj_from_json){
        Log.d(TAG,"active_bulk_insert start" );
        if(!id_array_string.equals("")){
            String value = id_array_string.substring(0,id_array_string.length()-1);

            String req_delete = "DELETE FROM "+sqlIdent(table_name)+" WHERE id in ("+value+")";
            Log.d(TAG,"Eléments à supprimer x1 ... " );
            JSONObject DataFieldSended =  mymodel_json.get_tbl_json( c ,table_name+"_form","name","sended","", "");
            if(DataFieldSended != null){
                req_delete = req_delete + " AND sended = 1";
            }
            Log.i(TAG,"req_delete_prepare : "+req_delete );
            JSONObject return_sql =  mymodel_sqlite.sqlite_exec_raw(c,req_delete);
            Log.d(TAG,"ReturnDelete : "+return_sql );
            mymodel_cache.ClearCache(table_name);
        }else{
            Log.d(TAG,"aucun élément à supprimer ... " );
        }
        int length_string = mymodel_string.StrLength(val_string);

        if(length_string > 0){
            Log.d(TAG,"ok length_string superieur à 1" );
            // Decrementing the length drops the comma after the last tuple, so
            // ('1','a'),('2','b'), becomes ('1','a'),('2','b').
            length_string--;
            String ValueStrLi = val_string.substring(0,length_string);
            Log.d(TAG,"value_string tronqué devient => "+ValueStrLi );
            String req_full = req_single+" VALUES "+ValueStrLi;
            Log.i(TAG,"debut insert raw req_full x2 : "+req_full );
            JSONObject ReturnInsert =  mymodel_sqlite.insert_raw(c,req_full);
            Log.d(TAG,"return_insert : "+ReturnInsert );
            String id_test = mymodel_json.StrIsInObj(obj_from_json,"id") ;
            Log.d(TAG,"id_test : "+id_test);
            JSONObject test =  mymodel_sqlite.get_tbl_sqlite(c,table_name,"id",id_test,"","") ;
            Log.d(TAG,"test : "+test);
        }else{
            Log.e(TAG,"attention pb sur insert !" );
        }
    }
    /**
     * Deletes each id in a JSON array of id strings, except rows that hold a "sended" value of ""
     * or "0", which count as never sent. Empty ids are skipped. A row not found locally still goes
     * to delete_sqlite, and that statement matches nothing. get_tbl_sqlite leaves out NULL
     * columns, so a row whose sended is NULL has no "sended" key and is deleted.
     */
    private static void DeleteFromJsonArray( Context c, String table_name, JSONArray data ) {
        Log.d(TAG,"Delete de "+data.length()+ " ligne(s) dans la table "+table_name);
        for(int i = 0; i < data.length() ; i++) {
            String value_id = "";
            try {
                value_id = data.getString(i);
                if(!value_id.equals("")) {
                    Boolean delete_action = true;
                    JSONObject tmp_json_obj = get_tbl_sqlite(c,table_name,"id",value_id,"","");
                    if(tmp_json_obj != null){
                        if(tmp_json_obj.has("sended")){
                            String value_test_send =  mymodel_json.StrIsInObj(tmp_json_obj,"sended");
                            if(value_test_send.equals("")){
                                delete_action = false;
                                Log.e(TAG,"A jamais été envoyé annule la suppression, id_delete " + value_id + " pour "+table_name);
                            }
                            if(value_test_send.equals("0")){
                                delete_action = false;
                                Log.e(TAG,"A jamais été envoyé annule la suppression, id_delete " + value_id + " pour "+table_name);
                            }
                        }
                    }
                    if(delete_action){
                        JSONObject delete_stat = delete_sqlite(c,table_name,"id",value_id);
                    }else{
                        Log.d(TAG,"Suppression annulée");
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,e.toString());
            }
        }
    }

    /**
     * Indexes the rows created today by the value of index_by and saves the map as JSON text in
     * the preference "index_<index_by>_<table_name>". Indexing CHASSIS by _is_scan stores it under
     * index__is_scan_CHASSIS. Today's rows are those whose created_on starts with gen_date_only().
     * Rows with an empty index value are skipped, and when two rows share a value the later one
     * wins.
     */
    public static void get_indexed_table(Context c ,String table_name ,String index_by) {
        JSONObject index_list = new JSONObject();
        String req_pointage = "SELECT * FROM "+table_name+" WHERE created_on LIKE '"+ mymodel_date.gen_date_only()+"%'";
        Log.d(TAG,"req_pointage : "+ req_pointage);

        JSONArray id_obj =  get_tbl_liste_sqlite_jsonS_raw(c, req_pointage);
        int count_result = mymodel_json.LengthJSonArray(id_obj);
        for(int i = 0;i < count_result; i++){
            JSONObject obj = mymodel_json.ObjIsInArrayIndex(id_obj, i);
            String _id_valueTable =  mymodel_json.StrIsInObj(obj, "id");
            String _id_valueTable_scan =  mymodel_json.StrIsInObj(obj, "_is_scan");
            String chassis_is = mymodel_json.StrIsInObj(obj, index_by);
            if(!chassis_is.equals("")){
                mymodel_json.PutObjInObj(index_list,chassis_is,obj);
            }
        }

        Log.d(TAG,"list_pointageIxd produit : "+ index_list);
        mymodel_pref.put_my_value_string_preference(c,"index_"+index_by+"_"+table_name,index_list+"");
    }

    /**
     * Reads the rows of obj_item's "table_name" filtered by the pairs in its "select" object,
     * returning an array of row objects or null. It uses dbHelp directly without GetDb and reads
     * no cache.
     */
    static public JSONArray get_tbl_liste_sqlite_jsonS(Context c, JSONObject obj_item){
        String table_name = mymodel_json.StrIsInObj(obj_item,"table_name");
        table_name= mymodel_json.StrIsInObj(obj_item,"table_name");
        String req_column = "*";
        JSONArray sql_result_json = null;
        if(dbHelp ==  null)
            dbHelp = OpenHelperManager.getHelper(c, DatabaseHelper.class);

        String req = "SELECT "+req_column+" FROM "+table_name;

        req = JsonToSelect(req,obj_item);

        Cursor c_result = null;
        try {
            c_result = dbHelp.getReadableDatabase().rawQuery(req,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(c_result != null){
            int numberOfLines2 = c_result.getCount();
            if(numberOfLines2 > 0){
                sql_result_json = new JSONArray();
                JSONObject new_json_obj = new JSONObject();
                int countColumn = c_result.getColumnCount();
                c_result.moveToFirst();
                int pos = 0;
                do {

                    try {
                        countColumn = c_result.getColumnCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(int p = 0 ;p < countColumn; p++){
                        String key_to_find;
                        try {
                            key_to_find = c_result.getColumnName(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                            key_to_find = "";
                        }
                        String value_get;
                        if(c_result != null){
                            try {
                                value_get =   c_result.getString(p);
                            } catch (Exception e) {
                                e.printStackTrace();
                                value_get = "";
                            }
                        }else{
                            value_get = "";
                        }

                        try {
                            new_json_obj.put(key_to_find, value_get);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // As in get_tbl_liste_sqlite_json, the reused row object is copied through
                        // toString so each array entry is a separate snapshot.
                        sql_result_json.put(pos,new JSONObject(new_json_obj.toString()));
                    } catch (Exception e ) {
                        Log.e("mm_sqlite" , "Erreur de création obj JSON : ");
                        e.printStackTrace();
                    }
                    pos++;
                } while (c_result.moveToNext());
            }

        }
        CloseCursor(c_result);

        return sql_result_json;
    }

    /**
     * Returns one HashMap per row, mapping each form field's "name" to the value at its
     * index_sqlite column, or null when nothing matches. The form comes from LoadFormAll, which
     * takes an Activity, hence the parameter type. A field without "title_fr" or "name" throws
     * getString inside the row's try, so that whole row is logged and left out.
     */
    public static ArrayList<HashMap<String, String>> get_tbl_liste_sqlite_hashmap( Activity c, String table_name , String column, String key, String order_key, String order_sense, String limit) {

        ArrayList<HashMap<String, String>> data_list =new ArrayList<HashMap<String, String>>();
        if(dbHelp ==  null)
            dbHelp = OpenHelperManager.getHelper(c, DatabaseHelper.class);

        String req = "SELECT * FROM "+table_name;

        req = PipeToSelect(req,column,key);

        if(!order_key.equals("")){
            Log.v(TAG,"req sqlitehash key_order_name OK => "+order_key);
            req = req +" ORDER BY "+order_key+" "+order_sense;
        }

        Cursor c_result = null;
        try {
            c_result = dbHelp.getReadableDatabase().rawQuery(req,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int col_count  = 0;
        int count_result = 0;

        if(c_result != null){
            col_count =  c_result.getColumnCount();
            count_result = c_result.getCount();

        }

        if(count_result == 0){
            Log.e(TAG, "Aucun resultat pour cette requête "+req);
            data_list = null;
        }

        if(count_result > 0){

            String  form_name =table_name;

            JSONArray data_array = LoadFormAll(  form_name, c);

            if(c_result != null){
                c_result.moveToFirst();
                JSONObject new_json_obj;

                do {

                    HashMap<String, String> cash_list = new HashMap<String, String>();

                    new_json_obj = new JSONObject();
                    try {
                        for (int i = 0; i < (data_array.length()); i++) {

                            // retreive data and form
                            JSONObject obj_form = (JSONObject)data_array.getJSONObject(i).get("data");

                            if(obj_form.has("pub")){
                                String value_pub = obj_form.getString("pub");
                            }

                            if(obj_form.has("table_android")){
                                String table_android = obj_form.getString("table_android");
                            }

                            String title_column = obj_form.getString("title_fr");
                            String title_name = obj_form.getString("name");
                            int index_sqlite = 0;
                            try {
                                // A field without index_sqlite reads column 0.
                                if(obj_form.has("index_sqlite")){
                                    index_sqlite =  obj_form.getInt("index_sqlite");
                                }else{
                                    Log.e(TAG, "erreur pas de clé index_sqlite" );
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String value_sqlite = "";
                            if(c_result != null){
                                try {
                                    value_sqlite =   c_result.getString( index_sqlite );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    value_sqlite = "";
                                }
                            }else{
                                value_sqlite = "";
                            }

                            try {
                                cash_list.put(title_name,value_sqlite);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }

                        if(data_list != null){
                            data_list.add(cash_list);
                        }else{
                            Log.e(TAG, "data_list EST NULL " );
                        }

                    }catch (Exception ex)
                    {
                        Log.e(TAG, "Erreur de ? : ");
                        ex.printStackTrace();
                    }

                } while (c_result.moveToNext());

            }

        }
        CloseCursor(c_result);
        if(c_result != null){
            c_result.close();
        }
        return data_list;
    }


    /**
     * Deletes the row with the given id, with table_name inserted as given. The returned object
     * holds only "req". A failure is logged and not reported back. The overload with four
     * parameters quotes the table name and reports success.
     */
    static public JSONObject delete_sqlite( Context c, String table_name, String value) {
        JSONObject success = new JSONObject();
        if (dbHelp ==  null)
            dbHelp = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        String req = "DELETE FROM "+table_name+" WHERE id = "+sqlText(value);
        try {
            dbHelp.getReadableDatabase().execSQL(req);
        } catch (Exception e) {
            Log.e("mm_sqlite","DELETE ERREUR");
            e.printStackTrace();
        }
        CloseCursor(null);
        mymodel_json.PutStrInObj(success,"req",""+req);
        return success;
    }

    /**
     * Like LoadForm, but uncached. It opens its own helper through OpenHelperManager, does not
     * check that the form file exists, and does not check for an empty name. A failed schema query
     * leaves the cursor null, so getColumnCount throws inside the try and no field gets
     * index_sqlite. A child without "name" is skipped by the JSONException catch.
     */
    static private JSONArray LoadFormAll(String table_name, Activity c) {
        Log.d(TAG, "chargement du fichier JSON de nomenclature "+table_name);
        DatabaseHelper helper = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        Cursor c_result = null;
        String req_value = "";
        Log.d(TAG, "table_name "+table_name);
        req_value = "SELECT * FROM "+table_name+" WHERE 0";
        try {
            c_result = helper.getReadableDatabase().rawQuery(req_value,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File folder = mymodel_file.mkdirspec(c,"config","");
        String File_Name = table_name+"_form.json";
        String filePath = folder.getPath() + File.separator + File_Name;

        String data_form = null;
        try {
            data_form = mymodel_file.read_file(filePath);
            if(!data_form.equals("")) {
                data_form = data_form.substring(1, data_form.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray chassisform_children = null;
        JSONObject obj_form = null;
        try {
            obj_form = new JSONObject(""+data_form);
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + data_form + "\"");
        }

        try {
            if (obj_form != null &&obj_form.has("children") ) {
                chassisform_children = (JSONArray) obj_form.get("children");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> data_list = new ArrayList<>();
        if(chassisform_children != null){
            for (int i = 0; i < chassisform_children.length(); i++) {
                try {
                    data_list.add(chassisform_children.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // now sort the collection
            Collections.sort(data_list, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "pos";
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = ((JSONObject)a.get("data")).getString(KEY_NAME);
                        valB = ((JSONObject)b.get("data")).getString(KEY_NAME);
                    }
                    catch (JSONException e) {
                    }

                    return valA.compareTo(valB);
                }
            });
        }

        int col_count = 0;
        try {
            col_count = c_result.getColumnCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String column_name_sqlite = "";
        for (int i = 0; i < col_count; i++) {
            try {
                column_name_sqlite = c_result.getColumnName(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        JSONArray content_column = new JSONArray();
        if(chassisform_children != null){
            for (int i = 0; i < chassisform_children.length(); i++) {
                try {
                    JSONObject obj_form_column =  (JSONObject)chassisform_children.getJSONObject(i).get("data");

                    String title_column =   obj_form_column.getString("name");
                    String table_android = "";
                    if(obj_form_column.has("table_android")){
                        table_android = obj_form_column.getString("table_android");
                    }
                    String field = "true";

                    if(field.equals("true")){
                        for (int p = 0; p < col_count; p++) {
                            try {
                                if(c_result.getColumnName(p).equals(title_column)){

                                    obj_form_column.put("index_sqlite",p);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v(TAG,e.toString());
                                break;
                            }
                        }
                        content_column.put(data_list.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return content_column;
    }

    /**
     * Counts matching rows with the same filter, ORDER BY, LIMIT and now substitution as
     * get_tbl_liste_sqlite_json. It returns 0 for an empty table name or a failed query. COUNT(*)
     * yields a single row, so ORDER BY and LIMIT only change the SQL text.
     */
    public static int get_tbl_liste_sqlite_count( Context c , String table_name ,String column,String key, String order_key, String order_sense, String limit) {
        if (dbHelp ==  null)
            dbHelp = OpenHelperManager.getHelper(c, DatabaseHelper.class);
        if (table_name.equals("")) {
            Log.e(mymodel_sqlite.TAG, "table_name vide, arrêt requête");
            return 0;
        }

        String req = "SELECT count(*) FROM "+table_name;

        try {
            req = PipeToSelect(req,column,key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!order_key.equals("")){
            req = req +" ORDER BY \""+order_key+"\" "+order_sense;
        }
        if(!limit.equals("")){
            req = req +" LIMIT "+limit;
        }
        req = mymodel_string.StrReplace(req,"now", mymodel_date.gen_date());
        Cursor c_result = null;
        try {
            c_result = dbHelp.getReadableDatabase().rawQuery(req,null);
        } catch (Exception e) {
            Log.e(TAG, "erreur sur cette requête => "+req );
            e.printStackTrace();
        }
        int count_result = 0;
        if(c_result != null){
            c_result.moveToFirst();
            count_result = c_result.getInt(0);
        }else{
            Log.e(TAG, "c_result NULL pour count");
        }
        Log.v(TAG, "count_result : "+count_result);
        CloseCursor(c_result);
        return count_result;
    }

    /**
     * Returns the current device's most recent scanned chassis in the session, as a template. Rows
     * are filtered by session and by the "my_id_hardware" preference and ordered by _is_scan
     * descending, and only the row at index 0 is kept. The modeleslibre, immat and remarque fields
     * are then set to empty strings. With no match, the result is an object holding just those
     * three empty fields.
     */
    public static JSONObject MyLastChassis(Context c, String id_session){
        Log.d(TAG,"MyLastChassis");
        String req = "select * from CHASSIS where _is_scan != \"\" AND _id_session = \""+id_session+"\" AND _id_hardware=\""+mymodel_pref.get_my_value_string_preference(c,"my_id_hardware")+"\" order by _is_scan desc";
        Log.d(TAG,"MyLastChassis req : "+req);
        JSONArray data_last = get_tbl_liste_sqlite_jsonS_raw(c,req);
        JSONObject last_obj_scan = new JSONObject();
        int count_last = mymodel_json.LengthJSonArray(data_last);
        Log.d(TAG,"count_last req : "+count_last);
        if(count_last > 0){
            for(int i = 0; i < count_last; i++){
                JSONObject obj = mymodel_json.ObjIsInArrayIndex(data_last,i);
                Log.d(TAG,"AA created_on :  "+mymodel_json.StrIsInObj(obj,"created_on")+" /  updated_on "+mymodel_json.StrIsInObj(obj,"updated_on")+"  : "+obj);
                if(i == 0){
                    Log.d(TAG,"AA dernier chassis : "+obj);
                    last_obj_scan = obj;
                }
            }
        }
        JSONObject cleaned_obj = mymodel_json.PutStrInObj(mymodel_json.PutStrInObj(mymodel_json.PutStrInObj(last_obj_scan,"modeleslibre",""),"immat",""),"remarque","");
        Log.d(TAG,"last_obj_scan req apres clean : "+cleaned_obj);
        return cleaned_obj;
    }
}
