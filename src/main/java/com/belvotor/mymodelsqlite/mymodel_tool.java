/*
 * Keeps local SQLite tables in line with JSON form definitions read from the app's config folder
 * or, failing that, from assets. get_all_table_sqlite and check_all_table_sqlite walk
 * driver_data.json and pass each exported mysql-typed table to check_table_sqlite. That method
 * creates the table from its form when it is absent, then has CheckField add any form column
 * SQLite lacks. The shared static dbHelp and DataLG are assigned only in check_table_sqlite, so
 * CreateTable-based paths such as create_table_sqlite, correct_field and remove_column depend on
 * an earlier check_table_sqlite call for their helper. Column rebuilds run as raw SQL rename,
 * drop, recreate and copy steps.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.belvotor.ormlite.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_tool {
    /**
     * Helper used by every method that is not handed one. It is set lazily in check_table_sqlite
     * and is null before that; then getReadableDatabase throws inside CreateTable's try, the
     * failure is logged and false is returned.
     */
    static  DatabaseHelper dbHelp;
    public static  String TAG = "mm_tool";
    /**
     * Language codes from the "lg" array of param_smartphone_data, loaded once and then reused.
     * CheckField creates one column per entry for translated fields, and adds none while this is
     * null.
     */
    public static  JSONArray DataLG ;

    /**
     * Rebuilds a table when its stat object (the "stat" key, as in check_table_sqlite's result)
     * lists field errors and the rows of the matching "<table>_form" table contain no entry named
     * "_id_session". Nothing happens unless field_error has at least one entry.
     */
    public static void ValidField(Context context, String table_name, JSONObject ret_tbl_sqlite_stat){
        JSONObject ret_stat = mymodel_json.ObjIsInObj(ret_tbl_sqlite_stat,"stat");
        JSONArray field_error = mymodel_json.ArrayIsInObj(ret_stat,"field_error");
        int length_field_error = mymodel_json.LengthJSonArray(field_error);

        if (length_field_error>0) {
            Log.e(TAG, "attention la table doit etre reconstruite car certains champ n'ont pas le bon typage ... : " + table_name + " => " + field_error);
            JSONArray data_form_table = mymodel_json.get_tbl_liste_json2(context, table_name + "_form", "", "", "", "");
            Log.d(TAG, "data_form_table : " + data_form_table);

            // The flag only ever turns true, so one matching row anywhere in the form is enough to
            // skip the rebuild.
            Boolean field_id_session_exist = false;

            int length_data_form_table = mymodel_json.LengthJSonArray(data_form_table);
            int k = 0;
            while (k < length_data_form_table) {
                JSONObject data_form_table_tmp = mymodel_json.ObjIsInArrayIndex(data_form_table, k);
                String name_form_tmp = mymodel_json.StrIsInObj(data_form_table_tmp, "name");

                if (name_form_tmp.equals("_id_session")) {
                    field_id_session_exist = true;
                }

                k++;
            }

            // The rebuild drops the table and its rows, so it runs only when _id_session is absent
            // from the form.
            if (field_id_session_exist) {
                Log.d(TAG, "le champ id_session existe");
            }
            else {
                Log.e(TAG, "le champ id_session existe pas : " + table_name);
                correct_field(context, table_name);
            }
        }

    }

    /**
     * Drops the table, then recreates it from its JSON form, so existing rows are lost. The order
     * matters: CREATE TABLE on a name that still exists would fail. Recreation uses the static
     * dbHelp, so check_table_sqlite must have run first.
     */
    public static void correct_field(Context context, String table_name){
        Log.v(TAG, "correct_field start");
        remove_table_sqlite(context, table_name);
        create_table_sqlite(context, table_name);
    }


    /**
     * Issues DROP TABLE through mymodel_sqlite.delete_raw and returns that call's result object as
     * is. The name is inserted without quotes.
     */
    public static JSONObject remove_table_sqlite(Context context, String table_name){
        Log.v(TAG, "remove_table_sqlite start");

        //requete suppression table
        String requete = "DROP TABLE "+table_name;

        JSONObject return_drop = mymodel_sqlite.delete_raw(context, requete);
        Log.d(TAG,"return_drop : "+return_drop);

        return return_drop;
    }

    /**
     * Loads the form and creates the table only when the form has entries. With no entries, a
     * table dropped just before stays absent.
     */
    public static void create_table_sqlite(Context context, String table_name){
        Log.v(TAG, "create_table_sqlite start");

        JSONArray form_children = LoadMyform(context,table_name);
        Log.d(TAG, "form_children x2 : "+form_children);

        int count_form = mymodel_json.LengthJSonArray(form_children);
        Log.v(TAG, "count_form : "+count_form);

        if (count_form > 0) {
            CreateTable(form_children, table_name, dbHelp);
        }
        else{
            Log.v(TAG, "attention form existe pas pour creation table : "+table_name);
        }
    }


    /**
     * Builds and runs CREATE TABLE from the form entries, each read from its "data" object. Types
     * map as follows: "phone" or empty become TEXT, "bigint(20)" becomes int, and value_type
     * "integer" forces int. Translated fields get one column per fixed suffix, _fr and _en, with
     * no key; other fields may add PRIMARY KEY unique. Example: id (int, primary_key true) plus
     * title (traduit true, no type) gives CREATE TABLE `t` (`id` int  PRIMARY KEY unique
     * ,`title_fr` TEXT,`title_en` TEXT). Returns true only when execSQL succeeds.
     */
    public static Boolean CreateTable(JSONArray my_form , String table_name, DatabaseHelper dbHelp){
        // The language list here is fixed. When DataLG holds other codes, CheckField later adds
        // the matching columns.
        JSONArray AllLg = new JSONArray();
        AllLg.put("fr");
        AllLg.put("en");

        int i = 0;
        int j=0;
        String result_syntax = "";
        String result_syntax_last = "";
        Boolean create_table_ok = false;

        if (my_form != null) {
            for (i=0;i< my_form.length(); i++){
                try {
                    // A JSONException, such as a missing data object or name, skips only that
                    // entry because the catch sits inside the loop.
                    JSONObject form_data = (JSONObject) my_form.getJSONObject(i).get("data");
                    String field_name = form_data.getString("name");
                    String array_lg_create_table_traduit = mymodel_json.StrIsInObj(form_data, "traduit");
                    String array_lg_create_table_primary_key = mymodel_json.StrIsInObj(form_data, "primary_key");
                    String champ_type_sql = mymodel_json.StrIsInObj(form_data, "type_sql");
                    String champ_value_type = mymodel_json.StrIsInObj(form_data, "value_type");

                    if(champ_type_sql.equals("phone")){
                        champ_type_sql = "TEXT";
                    }

                    if(champ_type_sql.equals("")){
                        champ_type_sql = "TEXT";
                    }


                    if(champ_type_sql.equals("bigint(20)")){
                        champ_type_sql = "int";
                    }

                    // This test runs after the type_sql rewrites, so value_type "integer"
                    // overrides any type_sql.
                    if(champ_value_type.equals("integer")){
                        Log.v(TAG, "value_type est de type integer"+champ_value_type);
                        champ_type_sql = "int";
                    }

                    if(array_lg_create_table_traduit.equals("true")){

                        j=0;
                        while (j < AllLg.length()) {
                            String field_name_final = field_name+"_"+AllLg.get(j).toString();
                            String field_name_final_protect = "`"+field_name_final+"`";
                            // Every column piece ends with a comma; the last comma is cut off
                            // before the statement is run.
                            result_syntax = result_syntax + field_name_final_protect+" "+champ_type_sql+",";
                            j++;
                        }

                    }
                    else{

                        String field_name_final = field_name;
                        String field_name_final_protect = "`"+field_name_final+"`";
                        result_syntax = result_syntax + field_name_final_protect +" "+champ_type_sql+" ";

                        if(array_lg_create_table_primary_key.equals("true")){
                            result_syntax = result_syntax + " PRIMARY KEY unique ";
                        }

                        result_syntax = result_syntax +",";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        result_syntax_last = "CREATE TABLE "+"`"+table_name+"`"+" ";

        // If no entry was usable, result_syntax is empty; nothing is executed and false is
        // returned.
        if(result_syntax.length() > 0){
            // substring drops only the trailing comma, so "`a` TEXT ," becomes "`a` TEXT ".
            result_syntax_last += "("+result_syntax.substring(0, result_syntax.length()-1)+")";
            try{
                // Any failure here is caught, logged with the full statement and reported as
                // false. This includes an existing table of the same name or a null helper.
                SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
                sqLiteDatabase.execSQL(result_syntax_last);
                create_table_ok = true;
            }
            catch (Exception e){
                Log.e(TAG,"ERREUR CREATION DE LA TABLE "+table_name+" => "+result_syntax_last);
                e.printStackTrace();
            }
        }
        else{
            Log.e(TAG,"ERREUR LONGUEUR CARACTERE "+table_name);
        }

        return create_table_ok;
    }


    /**
     * Reads config/driver_data.json, strips its first and last characters and parses the rest as
     * one object whose "children" list describes data sources. For each child with data.db_type
     * "mysql" and data.export_api "true", the table named by data.db is passed to
     * check_table_sqlite. Other children are only logged.
     */
    public static void get_all_table_sqlite(Activity activity){
        Log.v(TAG, "get_all_table_sqlite START ");
        File dir_driver_data_sqlite = mymodel_file.mkdirspec(activity,"config","");

        String driver_data_json_sqlite = dir_driver_data_sqlite.getPath()+File.separator+"driver_data.json";
        String file_content_bd_driver_prepare=null;
        try {
            file_content_bd_driver_prepare = mymodel_file.read_file(driver_data_json_sqlite);
            // Cutting one character from each end turns text such as "[{...}]" into "{...}" for
            // JSONObject. If the read fails, the content stays null, the parse below fails, and no
            // table is touched.
            file_content_bd_driver_prepare = file_content_bd_driver_prepare.substring(1,file_content_bd_driver_prepare.length()-1);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        JSONObject driver_fixe=null;

        try {
            driver_fixe = new JSONObject(file_content_bd_driver_prepare);
            Log.d(TAG, driver_fixe.toString());
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + file_content_bd_driver_prepare + "\"");
        }


        if (driver_fixe != null){

            try {
                JSONArray JsonArray = driver_fixe.getJSONArray("children");
                String data_array = JsonArray.toString();

                // The loop reads from a reparsed copy of children, bounded by the original's
                // length, which is the same.
                JSONArray array_copy = new JSONArray(data_array);

                int i = 0;

                while (i < JsonArray.length()) {
                    JSONObject jsonObj = array_copy.getJSONObject(i);

                    JSONObject attr_val = null;
                    try {
                        attr_val = jsonObj.getJSONObject("attr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject data_val = null;
                    try {
                        data_val = jsonObj.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Only db, db_type and export_api decide whether a table is checked; id and
                    // title_fr are just logged.
                    String id_driver = mymodel_json.IsInObj(attr_val,"id");
                    String title_driver = mymodel_json.IsInObj(data_val,"title_fr");
                    String table_name_driver = mymodel_json.IsInObj(data_val,"db");
                    String table_type_driver = mymodel_json.IsInObj(data_val,"db_type");
                    String export_for_smartphone = mymodel_json.IsInObj(data_val,"export_api");

                    Log.d(TAG, "ok id_driver : "+id_driver);
                    Log.d(TAG, "ok title_driver : "+title_driver);
                    Log.d(TAG, "ok table_name_driver : "+table_name_driver);
                    Log.d(TAG, "ok table_type_driver : "+table_type_driver);
                    Log.d(TAG, "ok export_for_smartphone : "+export_for_smartphone);

                    // Both tests are exact, case-sensitive string matches.
                    if(table_type_driver.equals("mysql") && export_for_smartphone.equals("true")  ){
                        Log.d(TAG, "ok engage vérification : "+table_type_driver);
                        String table_name = table_name_driver;
                        check_table_sqlite(activity, table_name);
                    }

                    i++;
                }

            }
            catch(JSONException err){
                // A missing "children" array ends the walk before any table is checked. A
                // non-object child also lands here and stops the remaining children.
                err.printStackTrace();
                Log.v(TAG,err.toString());
            }

        }
    }

    /**
     * Same walk as get_all_table_sqlite over config/driver_data.json; only the log tag for the
     * parsed document differs.
     */
    public static void check_all_table_sqlite(Activity activity){
        Log.v(TAG, "check_all_table_sqlite START ");
        File dir_driver_data_sqlite = mymodel_file.mkdirspec(activity,"config","");

        String driver_data_json_sqlite = dir_driver_data_sqlite.getPath()+File.separator+"driver_data.json";
        String file_content_bd_driver_prepare=null;
        try {
            file_content_bd_driver_prepare = mymodel_file.read_file(driver_data_json_sqlite);
            file_content_bd_driver_prepare = file_content_bd_driver_prepare.substring(1,file_content_bd_driver_prepare.length()-1);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        JSONObject driver_fixe=null;

        try {
            driver_fixe = new JSONObject(file_content_bd_driver_prepare);
            Log.d("My App", driver_fixe.toString());
        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + file_content_bd_driver_prepare + "\"");
        }


        if (driver_fixe != null){

            try {
                JSONArray JsonArray = driver_fixe.getJSONArray("children");
                String data_array = JsonArray.toString();

                JSONArray array_copy = new JSONArray(data_array);

                int i = 0;

                while (i < JsonArray.length()) {
                    JSONObject jsonObj = array_copy.getJSONObject(i);

                    JSONObject attr_val = null;
                    try {
                        attr_val = jsonObj.getJSONObject("attr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject data_val = null;
                    try {
                        data_val = jsonObj.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    String id_driver = mymodel_json.IsInObj(attr_val,"id");
                    String title_driver = mymodel_json.IsInObj(data_val,"title_fr");
                    String table_name_driver = mymodel_json.IsInObj(data_val,"db");
                    String table_type_driver = mymodel_json.IsInObj(data_val,"db_type");
                    String export_for_smartphone = mymodel_json.IsInObj(data_val,"export_api");

                    Log.d(TAG, "ok id_driver : "+id_driver);
                    Log.d(TAG, "ok title_driver : "+title_driver);
                    Log.d(TAG, "ok table_name_driver : "+table_name_driver);
                    Log.d(TAG, "ok table_type_driver : "+table_type_driver);
                    Log.d(TAG, "ok export_for_smartphone : "+export_for_smartphone);

                    if(table_type_driver.equals("mysql") && export_for_smartphone.equals("true")  ){
                        Log.d(TAG, "ok engage vérification : "+table_type_driver);
                        String table_name = table_name_driver;
                        check_table_sqlite(activity, table_name);
                    }

                    i++;
                }

            }
            catch(JSONException err){
                err.printStackTrace();
                Log.v(TAG,err.toString());
            }

        }
    }

    /**
     * Makes one table match its form and returns {"table_is_ok": bool, "stat": CheckField result}.
     * It first gets the shared helper through OpenHelperManager and, once, the language list, then
     * loads the form. Without a form it returns table_is_ok false and no stat. With a form it
     * creates the table if absent and runs CheckField in either case, so new form columns reach
     * older tables. table_is_ok becomes true only if get_tbl_sqlite_stat returns an object
     * carrying "result".
     */
    public static JSONObject check_table_sqlite(Context context, String table_name ){
        Boolean table_is_ok = false;
        Boolean create_table_ok = false;
        JSONObject return_obj = new JSONObject();

        if(dbHelp == null){
            dbHelp = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }

        JSONObject App_Param_data = mymodel_json.get_tbl_json(context,"param_smartphone_data","","","","");
        // Because DataLG stays null, a missing param_smartphone_data on one call is retried on the
        // next; once set, it is never reloaded.
        if (DataLG == null) {
            if (App_Param_data != null) {
                DataLG = mymodel_json.ArrayIsInObj(App_Param_data, "lg");
                int count_lang = DataLG.length();
            }else {
                Log.e(TAG, "Data param_smartphone erreur");
            }
        }

        JSONArray form_children = LoadMyform(context,table_name);


        // Existence is tested before creation, so CreateTable is not run against a table that
        // already exists here.
        Boolean table_exist = mymodel_sqlite.check_tbl_exist(context,table_name);

        if (form_children != null) {
            if (!table_exist) {
                 create_table_ok = CreateTable(form_children, table_name, dbHelp);
                 if(create_table_ok){
                     Log.v(TAG,"table_is_ok : "+create_table_ok);
                 }
            }

            // This also runs right after a successful creation. In that case the only columns it
            // can add are translated ones for DataLG codes other than fr and en.
            JSONObject stat = CheckField(context,form_children, table_name, dbHelp);

            JSONObject ret_tbl_sqlite_stat = mymodel_sqlite.get_tbl_sqlite_stat(context, table_name,"","","","");
            JSONObject array_sqlite2 = null;
            if (ret_tbl_sqlite_stat != null) {
                array_sqlite2 = mymodel_json.ObjIsInObj(ret_tbl_sqlite_stat, "result");
            }
            // A null here after the creation step means the table still cannot be read.
            if (array_sqlite2 == null){
                Log.e(TAG,"GROS PROBLEME CAR APRES PHASE DE CREATION ET TEST LA TABLE EXISTE PAS "+table_name);
            }else{
                table_is_ok = true;
            }

            mymodel_json.PutBoolInObj(return_obj, "table_is_ok",table_is_ok);
            mymodel_json.PutObjInObj(return_obj,"stat",stat);

        }else{
            Log.e(TAG,"GROS PROBLEME CAR NOMENCLATURE EXISTE PAS pour "+table_name);
            // This branch writes no "stat" key.
            mymodel_json.PutBoolInObj(return_obj, "table_is_ok",table_is_ok);

        }

        return return_obj;

    }

    /**
     * Same builder as CreateTable, except that only an empty type_sql is rewritten, to TEXT.
     * phone, bigint(20) and value_type pass through as written. RemoveDeprecatedField uses it to
     * recreate a table after dropping it. Returns true only when execSQL succeeds.
     */
    public static Boolean SyntaxCreateTable(JSONArray my_form , String table_name, DatabaseHelper dbHelp){
        JSONArray AllLg = new JSONArray();
        AllLg.put("fr");
        AllLg.put("en");

        int i = 0;
        int j=0;
        String result_syntax = "";
        String result_syntax_last = "";
        Boolean create_table_ok = false;

        if (my_form != null) {
            for (i=0;i< my_form.length(); i++){
                try {
                    JSONObject form_data = (JSONObject) my_form.getJSONObject(i).get("data");
                    String field_name = form_data.getString("name");
                    String array_lg_create_table_traduit = mymodel_json.StrIsInObj(form_data, "traduit");
                    String array_lg_create_table_primary_key = mymodel_json.StrIsInObj(form_data, "primary_key");
                    String champ_type_sql = mymodel_json.StrIsInObj(form_data, "type_sql");
                    if(champ_type_sql.equals("")){
                        champ_type_sql = "TEXT";
                    }

                    if(array_lg_create_table_traduit.equals("true")){

                        j=0;
                        while (j < AllLg.length()) {
                            String field_name_final = field_name+"_"+AllLg.get(j).toString();
                            String field_name_final_protect = "`"+field_name_final+"`";
                            result_syntax = result_syntax + field_name_final_protect+" "+champ_type_sql+",";
                            j++;
                        }

                    }
                    else{

                        String field_name_final = field_name;
                        String field_name_final_protect = "`"+field_name_final+"`";
                        result_syntax = result_syntax + field_name_final_protect +" "+champ_type_sql+" ";

                        if(array_lg_create_table_primary_key.equals("true")){
                            result_syntax = result_syntax + " PRIMARY KEY unique ";
                        }

                        result_syntax = result_syntax +",";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The table name is backquoted, so names that clash with SQL keywords still parse.
        result_syntax_last = "CREATE TABLE "+"`"+table_name+"`"+" ";

        if(result_syntax.length() > 0){
            result_syntax_last += "("+result_syntax.substring(0, result_syntax.length()-1)+")";
            try{
                SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
                sqLiteDatabase.execSQL(result_syntax_last);
                create_table_ok = true;
            }
            catch (Exception e){
                Log.e(TAG,"ERREUR CREATION DE LA TABLE "+table_name+" => "+result_syntax_last);
                e.printStackTrace();
            }
        }
        else{
            Log.e(TAG,"ERREUR LONGUEUR CARACTERE "+table_name);
        }

        return create_table_ok;
    }


    /**
     * Walks the form and asks FieldExist, for every column the form implies, whether SQLite has
     * it; missing columns are added through AddColumnSqlite, always as TEXT. It also builds a
     * column-definition string like CreateTable's, trailing comma kept, returned under
     * "create_table_syntax_column". It collects under "field_error" the non-translated columns
     * whose stored type is "phone" while the form type differs. Both keys are returned even when
     * table_array is null: an empty string and an empty array.
     */
    public static JSONObject CheckField(Context context, JSONArray table_array, String table_name, DatabaseHelper dbHelp){
        JSONObject stat = new JSONObject();
        Boolean field_exist = false;
        JSONArray field_error = new JSONArray();

        String field_create_requete = "";
        if (table_array != null) {

            for (int i=0;i< table_array.length(); i++){
                JSONObject table_child = mymodel_json.ObjIsInArrayIndex(table_array,i);
                JSONObject data_form = mymodel_json.ObjIsInObj(table_child,"data");


                String form_child_name = mymodel_json.StrIsInObj(data_form,"name");
                String form_child_traduction = mymodel_json.StrIsInObj(data_form,"traduit");
                String form_child_primary_key = mymodel_json.StrIsInObj(data_form,"primary_key");
                String form_child_type_sql = mymodel_json.StrIsInObj(data_form,"type_sql");
                // Treating an empty type_sql as TEXT matches CreateTable, so the comparison with
                // the stored type sees the same value.
                if(form_child_type_sql.equals("")){
                    form_child_type_sql = "TEXT";
                }

                // This only logs; the type stays "phone" here, whereas CreateTable stores such
                // columns as TEXT.
                if(form_child_type_sql.equals("phone")){
                    Log.e(TAG,"Attention champ phone a simplement un type TEXT en sqlite (sinon 0 disparait)");
                }

                if(form_child_traduction.equals("true")  ){

                    // Translated fields are handled only when DataLG is loaded; otherwise they add
                    // neither syntax nor columns.
                    if (DataLG != null) {
                        for (int j1 = 0; j1 < DataLG.length(); j1++){
                            // If an entry cannot be read, the column falls back to the _fr suffix.
                            String lgtmp="fr";
                            try {
                                lgtmp = DataLG.get(j1).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                            String create_name = form_child_name+"_"+lgtmp;
                            String create_name_tmp = "`"+create_name+"`";
                            field_create_requete += create_name_tmp+" "+form_child_type_sql+",";

                            JSONObject ret_field_exist = FieldExist(context, data_form, table_name, create_name, dbHelp);
                            // field_exist is overwritten for every column, so it reflects only the
                            // current one.
                            field_exist = mymodel_json.BooleanIsInObj(ret_field_exist,"exist");

                            if (!field_exist) {
                                AddColumnSqlite(table_name, create_name, dbHelp);
                            }
                        }
                    }

                }
                else{
                    String create_name = form_child_name;

                    field_create_requete += "`"+create_name+"`"+" "+form_child_type_sql+"";

                    if(form_child_primary_key.equals("true")){
                        field_create_requete += " PRIMARY KEY unique ";
                    }

                    field_create_requete += ",";
                    JSONObject ret_field_exist = FieldExist(context, data_form, table_name, create_name, dbHelp);
                    field_exist = mymodel_json.BooleanIsInObj(ret_field_exist, "exist");

                    if (!field_exist) {
                        AddColumnSqlite(table_name, create_name, dbHelp);
                    }
                    else{

                        String ret_typage = mymodel_json.StrIsInObj(ret_field_exist,"type");
                        if (!ret_typage.equals("")){
                            if(!form_child_type_sql.equals(ret_typage)){
                                if (ret_typage.equals("phone"))   {
                                    Log.e(TAG, "attention différence entre le type de champ de config et le type de champ dans db : "+table_name);
                                    mymodel_json.PutObjInArray(field_error,ret_field_exist);
                                }
                            }
                        }


                    }
                }

            }
        }

        mymodel_json.PutStrInObj(stat,"create_table_syntax_column",field_create_requete);
        mymodel_json.PutArrayInObj(stat,"field_error",field_error);

        return stat;
    }


    /**
     * The "\A" delimiter matches only at the start of input, so the first token is the whole
     * stream; an empty stream yields "". Decoding uses the platform default charset.
     */
    static String convertStreamToString(InputStream is) {

        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Joins lines without their terminators, so "a\nb" becomes "ab"; decoding uses the default
     * charset. An IOException is logged and the text read so far is returned.
     */
    static String readstream2(InputStream is){
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String read;

        try {
            while((read=br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Decodes the stream as UTF-8 in chunks of up to 1024 chars and keeps line breaks. read
     * returns -1 at end of stream, which ends the loop.
     */
    static String readstream(InputStream is) {
        Log.d(TAG,"readstream start");
        Reader reader = null;
        char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        try {
            reader = new InputStreamReader(is, "UTF-8");
            while (true) {
                // The count is reset for each chunk. On an IOException it stays 0, nothing is
                // appended and the read is tried again.
                int chunk_length=0;
                try {
                    chunk_length = reader.read(buffer, 0, buffer.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (chunk_length < 0)
                    break;
                out.append(buffer, 0, chunk_length);
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"out : "+out);
        return out.toString();

    }

    /**
     * Loads a table's form from config/<table>_form.json. If that yields an empty string, it reads
     * sqlite_db/<table>_form.json from the APK assets instead. In both cases the first and last
     * characters are cut off and the rest is parsed as an object. The method returns its
     * "children" array, or null when parsing fails or there is no "children" key.
     */
    public static JSONArray LoadMyform(Context context, String table_name) {
        File dir_form = mymodel_file.mkdirspec(context,"config","");
        String form_filename = table_name+"_form.json";
        String path_full = dir_form.getPath() + File.separator + form_filename;

        JSONArray form_child_array = null;
        String form_file_content = null;
        try {
            form_file_content = mymodel_file.read_file(path_full);
            // An empty file skips the trimming, so the check below falls back to assets.
            if (!form_file_content.equals("")) {
                form_file_content = form_file_content.substring(1, form_file_content.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (form_file_content.equals("")){

            Log.e(TAG,"trouve pas nomenclature lit dans assets");

            // Asset paths always use "/", whatever the platform separator.
            String path_full_in = "sqlite_db"+"/"+form_filename;
            Log.e(TAG,"path_full_in => "+path_full_in);
            try {
                form_file_content = readstream2(context.getAssets().open(path_full_in));
                // A missing asset is caught; the content then stays empty, parsing fails and the
                // result is null.
                form_file_content = form_file_content.substring(1, form_file_content.length() - 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        JSONObject obj_form = null;

        try {
            obj_form = new JSONObject(form_file_content);
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + form_file_content + "\"");
        }


        try {
            if (obj_form != null) {
                if (obj_form.has("children")) {
                    form_child_array = (JSONArray) obj_form.get("children");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Copies the children into a list and sorts that list by data.pos.
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        if (form_child_array != null){
            for (int i = 0; i < form_child_array.length(); i++) {
                try {
                    jsonValues.add(form_child_array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Collections.sort( jsonValues, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "pos";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    // pos is compared as text, so "10" sorts before "9". If a read fails, whatever
                    // was not read stays "" and is compared as such, which orders it first.
                    try {
                        valA = ( (JSONObject) a.get("data")).getString(KEY_NAME);
                        valB = ((JSONObject) b.get("data")).getString(KEY_NAME);
                    }
                    catch (JSONException e) {
                    }

                    return valA.compareTo(valB);
                }
            });
        }


        return form_child_array;
    }


    private static JSONObject FieldExist(Context context, JSONObject form_table_tmp, String table_name, String create_name, DatabaseHelper dbHelper) {
        JSONObject field_exist_stat = new JSONObject();

        Boolean return_bool = false;

        String champ_value_type = mymodel_json.StrIsInObj(form_table_tmp,"value_type");
        if(champ_value_type.equals("")){
            champ_value_type = mymodel_json.StrIsInObj(form_table_tmp,"value_type");
        }

        if(champ_value_type.equals("integer")){
            champ_value_type = "int";
        }


        JSONArray array_sqlite2 = new JSONArray();

        String requete = "PRAGMA table_info("+"\""+table_name+"\")";
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery(requete, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    // In table_info rows, index 0 is the column id, 1 the column name and 2 its
                    // declared type.
                    String column_name = cursor.getString(1);
                    String column_type = cursor.getString(2);
                    JSONObject row_val = new JSONObject();
                    mymodel_json.PutStrInObj(row_val, "name",column_name);
                    mymodel_json.PutStrInObj(row_val, "type",column_type);
                    mymodel_json.PutObjInArray(array_sqlite2,row_val);

                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        int length_array_sqlite = mymodel_json.LengthJSonArray(array_sqlite2);
        if (length_array_sqlite > 0) {
            for (int i = 0; i < length_array_sqlite; i++) {
                JSONObject row_val_tmp = mymodel_json.ObjIsInArrayIndex(array_sqlite2,i);
                String column_name_tmp = mymodel_json.StrIsInObj(row_val_tmp,"name");
                String column_type_tmp = mymodel_json.StrIsInObj(row_val_tmp,"type");
                if (column_name_tmp.equals(create_name)) {
                    return_bool = true;
                    mymodel_json.PutBoolInObj(row_val_tmp, "exist", return_bool);

                    //vérifier le type de le champ
                    if(champ_value_type.equals("integer")){
                        Log.v(TAG,"test type integer pour "+table_name);
                        if(!champ_value_type.equals(column_type_tmp)){
                            Log.e(TAG,"ERREUR DIFFERENCE "+champ_value_type+" VS "+column_type_tmp);
                            remove_column(context,table_name,column_name_tmp);
                        }
                    }


                    field_exist_stat = row_val_tmp;
                }
            }
        }

        if (!return_bool) {

            Log.e(TAG,"trouve pas champ "+create_name+" dans la table "+table_name);
        }

        return field_exist_stat;
    }

    /**
     * Renames the table to <table>_backup and recreates it from the form with CreateTable; only if
     * that succeeds are all backup rows copied across with INSERT ... SELECT *. Returns false only
     * when no form is found, which leaves the table renamed; otherwise it returns true whatever
     * the SQL results were. Uses the static dbHelp.
     */
    public static Boolean remove_column(Context context, String nom_table,String nom_table_col){
        Log.d(TAG,"remove_column start");

        String nom_table_backup = nom_table+"_backup";
        String req_alter_tot = "ALTER TABLE '"+nom_table+"' RENAME TO '"+nom_table_backup+"'";
        Log.d(TAG,"req_alter_tot => "+req_alter_tot);
        JSONObject return_exec = mymodel_sqlite.sqlite_exec_raw(context,req_alter_tot);
        Log.d(TAG,"return_exec => "+return_exec);

        // SELECT * copies by column position, so the backup's columns must match the recreated
        // table's in number and order.
        String return_req_copy = "INSERT INTO "+nom_table+" SELECT * FROM "+nom_table_backup;


        Boolean create_table_ok = false;

        JSONArray form_children = LoadMyform(context,nom_table);

        // The rename has just freed the name, so this is normally false and creation goes ahead.
        Boolean table_exist = mymodel_sqlite.check_tbl_exist(context,nom_table);

        if (form_children != null) {
            if (!table_exist) {
                create_table_ok = CreateTable(form_children, nom_table, dbHelp);
                if (create_table_ok){
                    Log.e(TAG,"table_is_ok "+create_table_ok);
                    JSONObject return_exec_copy = mymodel_sqlite.sqlite_exec_raw(context,return_req_copy);
                    Log.d(TAG,"return_req_copy => "+return_exec_copy);
                }
            }
        }else{
            Log.e(TAG,"GROS PROBLEME CAR NOMENCLATURE EXISTE PAS");

            return false;
        }

        return true;
    }
    /**
     * Finds SQLite columns the form no longer lists and rebuilds the table without them. Each
     * column name is compared with the form names, or name_fr and name_en for translated fields.
     * For an unlisted column, the form's columns are copied into a temporary <table>_backup, the
     * table is dropped and recreated with SyntaxCreateTable, and the rows are copied back before
     * the backup is dropped.
     */
    private static void RemoveDeprecatedField(Context context, String table_name, JSONArray form_children, DatabaseHelper dbHelp){

        Log.v(TAG,"RemoveDeprecatedField start");
        Log.v(TAG,"chercher si des champs sqlite existant ne sont plus référencés dans nomenclature JSON");

        int i;

        int length_form = mymodel_json.LengthJSonArray(form_children);
        Log.d(TAG,"   length_form "+length_form+" ");

        // WHERE 0 returns no rows, but the cursor still exposes the table's column names.
        String requete = "SELECT * FROM "+table_name+" WHERE 0"; //obtenir la liste des champ en sqlite
        Log.v(TAG,"requete pour obtenir liste des champs : "+requete);
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery(requete, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        int columnCount = 0;
        try {
            // A failed query leaves cursor null; the exception is caught and the zero count skips
            // all work.
            columnCount = cursor.getColumnCount();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (columnCount > 0){
            for(i=0;i<columnCount;i++){
                try {
                    String column_name_sqlite = cursor.getColumnName(i);
                    Boolean column_name_boo = false;

                    Log.d(TAG,"start verif  "+ column_name_sqlite);
                    String separatorr = ",";
                    String vieuxnumero = "";
                    String column_name_sqlite_new = "";

                    int j;
                    for (j=0;j<length_form;j++){
                        JSONObject indiv = mymodel_json.ObjIsInArrayIndex(form_children, j);
                        JSONObject data_form_indiv = mymodel_json.ObjIsInObj(indiv, "data");
                        String name_form = mymodel_json.StrIsInObj(data_form_indiv, "name");
                        String name_form_lg_bool = mymodel_json.StrIsInObj(data_form_indiv, "traduit");

                        // No separator follows the last form entry, so the list has no trailing
                        // comma. Example: id plus translated title gives "id,title_fr,title_en".
                        if (j == length_form - 1) {
                            separatorr = "";
                        } else {
                            separatorr = ",";
                        }


                        // Translated fields here always use _fr and _en, not DataLG. The list is
                        // rebuilt for every SQLite column although it depends only on the form.
                        String name_form_col = name_form + "_fr";
                        String name_form_col_suite = name_form + "_en";

                        if (name_form_lg_bool.equals("true"))
                            column_name_sqlite_new += name_form_col + "," + name_form_col_suite + separatorr;
                        else {
                            column_name_sqlite_new += name_form + separatorr;
                        }

                        if (name_form_lg_bool.equals("true")) {
                            Log.v(TAG, "compare column_name_sqlite " + column_name_sqlite + " et name_form " + name_form + "  " + vieuxnumero);
                            if (name_form_col.equals(column_name_sqlite)) {
                                column_name_boo = true;
                            }
                            if (name_form_col_suite.equals(column_name_sqlite)) {
                                column_name_boo = true;
                            }
                        } else {
                            if (name_form.equals(column_name_sqlite)) {
                                column_name_boo = true;
                            }
                        }

                    }

                    if (!column_name_boo){
                        Log.e(TAG,"verif ce champ "+column_name_sqlite+" est pas dans nomenclature donc suppression");

                        String new_table_name = table_name + "_backup";

                        // Dropping a leftover backup first keeps the CREATE below from failing; if
                        // no backup exists, this DROP fails and is only logged.
                        JSONObject opok1 = mymodel_sqlite.sqlite_exec_raw(context, "DROP TABLE "+new_table_name);
                        Log.v(TAG,"opok1 : "+opok1);
                        // The column list has no types, which is enough to hold values for the
                        // copy. TEMPORARY keeps the table out of the main schema.
                        JSONObject opok2 = mymodel_sqlite.sqlite_exec_raw(context, "CREATE TEMPORARY TABLE "+new_table_name+" ("+column_name_sqlite_new+");");
                        Log.v(TAG,"opok2 : "+opok2);

                        String sqlite3 = "INSERT INTO "+new_table_name+" SELECT "+column_name_sqlite_new+" FROM "+table_name+";";
                        Log.v(TAG,"sqlite3 : "+sqlite3);
                        JSONObject opok3 = mymodel_sqlite.sqlite_exec_raw(context, sqlite3);
                        Log.v(TAG,"opok3 : "+opok3);


                        String sqlite4 = "DROP TABLE "+table_name;
                        Log.v(TAG,"sqlite4 : "+sqlite4);
                        JSONObject opok4 = mymodel_sqlite.sqlite_exec_raw(context, sqlite4);
                        Log.v(TAG,"Suppression table originale opok4 : "+opok4);

                        Boolean table_is_ok = mymodel_tool.SyntaxCreateTable(form_children,table_name , dbHelp);
                        Log.v(TAG,"table_is_ok : "+table_is_ok);

                        // Rows come back only through the form's column list, so data in the
                        // dropped columns is not restored.
                        String sqlite5 = "INSERT INTO "+table_name+" SELECT "+column_name_sqlite_new+" FROM "+new_table_name+";";
                        JSONObject opok5 = mymodel_sqlite.sqlite_exec_raw(context, sqlite5);
                        Log.v(TAG,"opok5 : "+opok5);

                        String sqlite6 = "DROP TABLE "+new_table_name+";";
                        JSONObject opok6 = mymodel_sqlite.sqlite_exec_raw(context, sqlite6);
                        Log.v(TAG,"opok6 : "+opok6);
                    }else{
                        Log.v(TAG,"verif ce champ "+column_name_sqlite+" est dans nomenclature");
                    }
                }catch (Exception e){
                    // An error on one column is logged and the loop moves on to the next.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Adds the column as TEXT whatever the form says. Only if the ALTER succeeded does it set the
     * column to '' in every row, so existing rows hold an empty string rather than NULL. Failures
     * are logged, not thrown.
     */
    private static void AddColumnSqlite(String table_name, String create_name, DatabaseHelper dbHelp) {

        Log.e(TAG,"ATTENTION LE CHAMP "+create_name+" EXISTE PAS JE VAIS DONC LE CREER");

        // Single quotes around the table and column names are accepted by SQLite as identifier
        // quoting here.
        String req = "ALTER TABLE '"+table_name+"' ADD COLUMN "+"'"+create_name+"' TEXT;";
        Log.d(TAG,"REQUETE AJOUTER CHAMP => "+req);
        Boolean creation_ok = false;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
            sqLiteDatabase.execSQL(req);
            creation_ok = true;
        }
        catch (Exception e){
            Log.e(TAG,"ERREUR INSERTION DU CHAMP => "+req);
            e.printStackTrace();
        }


        if (creation_ok) {
            // This updates every row with no WHERE clause, so on a large table it costs a full
            // write pass.
            String update_field = "UPDATE '"+table_name +"' SET `"+create_name+"` = '';";
            Log.v(TAG,"REQUETE CHAMP VIDE => "+update_field);
            try {
                SQLiteDatabase sqLiteDatabase2 = dbHelp.getReadableDatabase();
                sqLiteDatabase2.execSQL(update_field);
            } catch (Exception e) {
                Log.v(TAG,"ERREUR REQUETE VIDE => "+update_field);
                e.printStackTrace();
            }
        }

    }
}
