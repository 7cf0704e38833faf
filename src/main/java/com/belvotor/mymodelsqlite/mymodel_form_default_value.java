/*
 * Works out the value a form field should hold and rewrites request strings by replacing {{...}}
 * placeholders with values from preferences, the SQLite store, date helpers, the locale and the
 * login. create_default keeps the value already stored in the row when it is usable. Otherwise it
 * builds a default in this order: auto_default for preference substitution, then specific for
 * exact placeholder cases, then an optional SQL query default. request_sqlite_transform_default
 * splits a request into tokens and resolves each one through auto_default_simple, specific_simple
 * or replace_by_pref. The only shared state is the static lg_user, which caches the user's
 * language for translated field names.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_form_default_value {

    /**
     * Log tag used by every method here.
     */
    public static String TAG = "mm_default";
    /**
     * Cached language code, used to suffix translated field names; it is reread in create_default
     * as long as it is still empty, so an empty answer from get_lg_user is retried on the next
     * call.
     */
    private static String lg_user = "";

    /**
     * Returns the stored row value when it is non-empty, has no "{{" marker and the field is not
     * updated_on; otherwise returns a computed default, or IdValue for the id field.
     */
    public static String create_default(Context _context, String TableName, JSONObject field, String IdValue, JSONObject row) {

        /*
         * Remplacer le {{pref_name}}
         */

        if (lg_user.equals("")) {
            // lg_user starts as "", so the locale is read on first use.
            lg_user = mymodel_locale.get_lg_user(_context);
        }

        String FieldName = mymodel_json.StrIsInObj(field, "name");
        // A translated field is stored under its name plus the language, e.g. name "title",
        // traduit "true" and lg_user "fr" give the key "title_fr", which is then read from the
        // row.
        if(mymodel_json.StrIsInObj(field, "traduit").equals("true")){
            FieldName = FieldName + "_"+lg_user;
        }
        String DefaultValueField = "";
        DefaultValueField = mymodel_json.StrIsInObj(field, "defaultvalue");

        String NewValueSqlite = mymodel_json.StrIsInObj(row,FieldName);

        // A stored value still holding a placeholder marker is treated as empty, so it goes
        // through the default path again instead of being kept.
        if (mymodel_string.containsIgnoreCase(NewValueSqlite, "{{") == true) {
            Log.v(TAG, "valeur contient accolade pas normal passe en correction");
            NewValueSqlite = "";
        }

        // updated_on never keeps its stored value, so it is recomputed on each call.
        if (NewValueSqlite.equals("") == false && FieldName.equals("updated_on") ==false) {
            //ON RENSEIGNE LA VALEUR DE LA BASE
            return NewValueSqlite;
        }


        // specific only runs when preference substitution produced nothing, and it receives the
        // current empty candidate so that its "only when empty" branches can fill it.
        String return_value = auto_default(_context,field);
        if (return_value.equals("")) {
            return_value = specific(_context,TableName, IdValue,field,return_value,null);
        }


        // A default containing "select" (any case) is run as a raw SQLite query after auto_protect
        // and placeholder replacement; a non-empty query result overrides whatever auto_default or
        // specific produced.
        if (mymodel_string.containsIgnoreCase(DefaultValueField, "select") == true) {

            Log.v(TAG, "defaultvalue_field contient un select donc execute requete : " + DefaultValueField);

            String ReqChange = mymodel_string.replace_str_with_value(_context,mymodel_sqlite.auto_protect(DefaultValueField),false);
            Log.v(TAG, "req_change :p => " + ReqChange);
            JSONObject JSonResultQuery = mymodel_sqlite.get_tbl_sqlite_raw(_context,ReqChange);
            Log.v(TAG, "req_x :p => " + JSonResultQuery);
            String last_value = "";

            // Walks every key of the result object and keeps the value of whichever key the
            // iterator yields last, so a single-column result gives that column's value.
            if(JSonResultQuery!=null){
                // garde la derniere valeur du resultat
                Iterator<String> iter = JSonResultQuery.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    last_value =mymodel_json.StrIsInObj(JSonResultQuery,key);
                    Log.d(TAG, "key: "+ key +" Value: "+ last_value);
                }

                Log.d(TAG, "value trouvée : "+last_value);
                if(last_value.equals("") == false){
                    Log.d(TAG, "value_sqlite devient : "+last_value);
                    return_value = last_value;
                }

            }

        }


        // When every step above produced nothing, the literal defaultvalue text itself falls
        // through as the result.
        if(!return_value.equals("")) {
            DefaultValueField = return_value;
        }



        // _id_elements with no default at all is filled by the element helper instead of staying
        // empty.
        if (FieldName.equals("_id_elements") == true && DefaultValueField.equals("")) {

            DefaultValueField = mymodel_sqlite_custom_ELEMENTS.req_element_default(_context);

        }

        // A non-empty IdValue always wins for the id field, over any computed default.
        if (IdValue.equals("") == false && FieldName.equals("id")) {
            NewValueSqlite = IdValue;
        } else {
            NewValueSqlite = DefaultValueField;
        }


        return NewValueSqlite;
    }

    /**
     * Strips "{{new_date_plus_" and "}}", then takes the text before the first "_" as an hour
     * count, e.g. "{{new_date_plus_3_h}}" gives "3_h", then "3", then AddXhour(new_date, 3);
     * returns "" when the marker is absent or the count is empty.
     */
    public static String AddHourByDefaultString(String new_date, String DefaultValueField) {

        String add_value = "";

        if (mymodel_string.containsIgnoreCase(DefaultValueField, "{{new_date_plus_") == true) {
            Log.v(TAG, "valeur par defaut pour ajouter des heures sur base en cours");
            add_value = mymodel_string.string_replace(DefaultValueField, "{{new_date_plus_", "");
            add_value = mymodel_string.string_replace(add_value, "}}", "");
            Log.v(TAG, "add_value : "+add_value);

            String NumberToAdd = "" + mymodel_string.explode(add_value, "_")[0];
            Log.v(TAG, "NumberToAdd x1 : " + NumberToAdd);

            if (NumberToAdd.equals("") == false) {
                String return_value = mymodel_date.AddXhour(new_date, mymodel_string.StrToInt(NumberToAdd));

                Log.v(TAG, "Nouvelle valeur avec heure ajoutée : " + return_value);
                return return_value;
            }

        }

        return "";
    }

    public static String AddDayByDefaultString(String new_date, String DefaultValueField) {

        String add_value = "";

        // Reads the day count the same way, e.g. "{{new_date_day_plus_2}}" gives "2".
        if (mymodel_string.containsIgnoreCase(DefaultValueField, "{{new_date_day_plus_") == true) {
            Log.v(TAG, "valeur par defaut pour ajouter des jours sur base en cours");
            add_value = mymodel_string.string_replace(DefaultValueField, "{{new_date_day_plus_", "");
            add_value = mymodel_string.string_replace(add_value, "}}", "");
            Log.v(TAG, "add_value : "+add_value);

            String NumberToAdd = "" + mymodel_string.explode(add_value, "_")[0];
            Log.v(TAG, "NumberToAdd : " + NumberToAdd);

            if (NumberToAdd.equals("") == false) {

                int NumberTo = mymodel_string.StrToInt(NumberToAdd);
                Log.v(TAG, "Nouvelle valeur avec heure ajoutée : ");

            }

        }

        return "";
    }

    /**
     * Resolves defaultvalue strings that match known placeholders exactly; return_value is the
     * current candidate, and most branches only replace it while it is empty. The two session
     * placeholders return at once and skip the later cases.
     */
    private static String specific(Context _context,String TableName, String IdValue, JSONObject fields,String return_value,JSONObject row){

        String DefaultValueField = mymodel_json.StrIsInObj(fields,"defaultvalue");
        String FieldName =mymodel_json.StrIsInObj(fields,"name");


        // Looks up the SESSION row whose id is the session id kept in preferences and returns its
        // _id_client column.
        if (DefaultValueField.equals("{{pref_id_client_session}}")) {
            Log.v(TAG, "cas specifique pref_id_client_session");
            String id_session = mymodel_pref.get_id_in_pref(_context, "SESSION");

            String id_client = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(_context, "SESSION", "id", id_session, "", ""),"_id_client");
            Log.v(TAG, "retourne pref_id_client_session " + id_session + " => " + id_client + " ");
            return id_client;
        }

        if (DefaultValueField.equals("{{pref_title_session}}")) {
            Log.v(TAG, "cas specifique pref_title_session");
            String id_session = mymodel_pref.get_id_in_pref(_context, "SESSION");

            // The column holding the session title is resolved through find_title_key_name rather
            // than named directly.
            String title_session = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(_context, "SESSION", "id", id_session, "", ""), mymodel_json.find_title_key_name(_context,"SESSION"));
            Log.v(TAG, "retourne title_session " + id_session + " => " + title_session + " ");
            return title_session;
        }

        // A fresh UUID is generated only when the caller supplied no IdValue.
        if(IdValue.equals("") == true && DefaultValueField.equals("{{new_id}}")) {
            return_value = mymodel_string.gen_uuid();
        }

        // The current date replaces an empty candidate or one still equal to the literal
        // placeholder; any other candidate is kept unchanged.
        if (DefaultValueField.equals("{{new_date}}")) {
            Log.v(TAG, "defaultvalue_field  est {{new_date}} ");
            if (return_value.equals("")) {
                return_value = mymodel_date.gen_date();
            } else if (return_value.equals("{{new_date}}")) {
                return_value = mymodel_date.gen_date();
            } else {
                Log.v(TAG, "pas de mod. garde la valeur tel que");
            }


        }

        if (DefaultValueField.equals("{{new_date_2}}") && return_value.equals("")) {
            return_value = mymodel_date.gen_date_two();
            Log.v(TAG, "defini {{new_date_2}} => " + return_value);
        }



        // Always overwrites the candidate with the current date plus one hour.
        if (DefaultValueField.equals("{{new_date_plus_onehour}}")) {
            Log.v(TAG, "defaultvalue_field  new_date_plus_onehour ");

            String return_value_1 = mymodel_date.gen_date();
            Log.v(TAG, "return_value 1 : "+return_value_1);

            return_value = mymodel_date.AddOnehour(return_value_1);
            Log.v(TAG, "return_value 2 : "+ return_value);
        }


        // This prefix check also matches "{{new_date_plus_onehour}}", so that value is excluded
        // here and keeps the result of the one-hour case above.
        if (mymodel_string.containsIgnoreCase(DefaultValueField,"{{new_date_plus_") == true && DefaultValueField.equals("{{new_date_plus_onehour}}") == false) {
           // Other hour offsets are parsed by AddHourByDefaultString; its result replaces the
           // candidate even when it is "".
           String newdate = AddHourByDefaultString(mymodel_date.gen_date(),DefaultValueField);
           return_value = newdate;
        }

        if (mymodel_string.containsIgnoreCase(DefaultValueField,"{{new_date_day_plus_") == true) {
            Log.v(TAG, "return_value 2 : "+ return_value);

            String newdate = AddDayByDefaultString(mymodel_date.gen_date(),DefaultValueField);
            return_value = newdate;
        }





        if (DefaultValueField.equals("{{new_date_up}}") && return_value.equals("")) {
            return_value = mymodel_date.gen_date();
        }






        // POSITION D'UN POINT
        if (DefaultValueField.equals("{{mylat}}") && return_value.equals("")) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "mylat");
            if (return_value.equals("")) {
                return_value = mymodel_pref.get_my_value_string_preference(_context, "mylatip");

            }
        }

        // Uses the device's Android id when nothing else filled the value.
        if (DefaultValueField.equals("{{_id_hardware}}") && return_value.equals("")) {
            return_value = mymodel_hardware.getAndroidId(_context);

        }

        // POSITION D'UN POINT
        if (DefaultValueField.equals("{{mylng}}") && return_value.equals("")) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "mylng");
            if (return_value.equals("")) {
                return_value = mymodel_pref.get_my_value_string_preference(_context, "mylngip");
            }
        }

        // Both {{id_login}} and {{_id_login}} read the same "id_login" preference.
        if (DefaultValueField.equals("{{id_login}}") && return_value.equals("")) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "id_login");
        }

        if (DefaultValueField.equals("{{_id_login}}") && return_value.equals("")) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "id_login");
            Log.v(TAG, "value_sqlite vide donc " + return_value);
        }

        // Loads the LOGIN row for the current login id and takes its "nom" column; an empty name
        // leaves the candidate empty.
        if (DefaultValueField.equals("{{login_name}}")) {
            Log.v(TAG, "defaultvalue_field est {{login_name}} ");


            if (return_value.equals("")) {
                Log.v(TAG, "value_sqlite  est vide  ");
                String id_login = mymodel_login.get_id_login(_context);

                String name = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(_context, "LOGIN", "id", id_login, "", ""), "nom");
                Log.v(TAG, "name : " + name);
                if (name.equals("") == false) {
                    return_value = name;
                }

            } else {
                Log.v(TAG, "value_sqlite  est pas vide " + return_value);
            }
        }

        // The next position is the count of existing rows, so with 4 rows the new one gets "4". If
        // the table's "_form" definition has a field named _id_session, only rows of the current
        // session are counted, filtered also on deleted_on; otherwise the filter is on deleted_on
        // alone.
        if (DefaultValueField.equals("{{new_pos}}")) {
            Log.v(TAG, "defaultvalue_field est {{new_pos}} donc compte  " + TableName + " existant pour trouver position suivante");
            if (return_value.equals("")) {
                String id_session = mymodel_pref.get_id_in_pref(_context, "SESSION");

                String id_champ_session = mymodel_json.StrIsInObj(mymodel_json.get_tbl_json(_context, "" + TableName + "_form","name","_id_session","",""),"id");

                JSONArray list = new JSONArray();
                if (id_champ_session.equals("")) {
                    Log.v(TAG, "pas de champ session pour table : " + TableName + " ...");
                    list = mymodel_sqlite.get_tbl_liste_sqlite_json(_context,TableName,"deleted_on","","","","");
                } else {
                    list = mymodel_sqlite.get_tbl_liste_sqlite_json(_context,TableName,"_id_session|deleted_on", id_session + "|" + "\"\"" , "","","");
                }
                return_value =""+mymodel_json.LengthJSonArray(list);
                Log.v(TAG, "nouvelle position => " + return_value);
            }

        }

        // zone and file are copied from the row's columns of the same name when nothing else
        // produced a value.
        if (FieldName.equals("zone") && return_value.equals("")) {
            return_value = mymodel_json.StrIsInObj(row, "zone");
        }


        if (FieldName.equals("file") && return_value.equals("")) {
            return_value = mymodel_json.StrIsInObj(row, "file");
        }

        // A candidate still equal to the literal placeholder is cleared first, so it is replaced
        // by the current language.
        if (DefaultValueField.equals("{{get_lg}}")) {
            Log.v(TAG, "defaultvalue_field  est {{get_lg}} ");
            if (return_value.equals("{{get_lg}}")) {
                return_value = "";
            }

            if (return_value.equals("")) {
                Log.v(TAG, "value_sqlite est vide pour get_lg ");
                String _lg_user = mymodel_locale.get_lg_user(_context);
                return_value = _lg_user;
                Log.v(TAG, "donc change par => "+return_value);
            }

        }

        // If the "id_login" preference lookup above left the value empty, the id is taken from
        // mymodel_login instead.
        if (DefaultValueField.equals("{{id_login}}")) {
            if (return_value.equals("{{id_login}}")) {
                return_value = "";
            }

            if (return_value.equals("")) {
                String _lg_user = mymodel_login.get_id_login(_context);
                return_value = _lg_user;
            }
        }


        // Returns the date-only string at once when the candidate is empty or still the literal
        // placeholder.
        if (DefaultValueField.equals("{{new_date_only}}")) {
            if (return_value.equals("{{new_date_only}}")) {
                return_value = "";
            }

            if (return_value.equals("")) {
                return mymodel_date.gen_date_only();
            }
        }

        return return_value;
    }

    /**
     * Resolves one placeholder with no row context, and every matching branch overwrites the
     * value. A value containing a double quote is unquoted, resolved and quoted again, e.g.
     * "\"{{new_date}}\"" becomes the date inside quotes. Unquoted plain text is returned as is,
     * while quoted text that matches no placeholder yields "".
     */
    public static String specific_simple(Context _context,String defaultvalue_field){

        Boolean add_cote = mymodel_string.containsIgnoreCase(defaultvalue_field, "\"");
        String return_value = "";
        if(defaultvalue_field.equals("") ==false){

            if(add_cote==true){
                Log.v(TAG, "supprime double quote");
                defaultvalue_field = mymodel_string.StrReplace(defaultvalue_field,"\"","");
                Log.v(TAG, "defaultvalue_field devient : "+defaultvalue_field);
            }else{
                return_value = defaultvalue_field;
            }
        }

        if (defaultvalue_field.equals("{{new_id}}")) {
           return_value = mymodel_string.gen_uuid();
        }

        if (defaultvalue_field.equals("{{pref_title_session}}")) {
            Log.v(TAG, "cas specifique pref_title_session ");
            String id_session = mymodel_pref.get_id_in_pref(_context, "SESSION");

            String title_session = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(_context, "SESSION", "id", id_session, "", ""), mymodel_json.find_title_key_name(_context,"SESSION"));
            Log.v(TAG, "retourne title_session " + id_session + " => " + title_session + " ");
            return_value = title_session;
        }

        if (defaultvalue_field.equals("{{new_date}}")) {
            Log.v(TAG, "defaultvalue_field est {{new_date}} ");
            return_value = mymodel_date.gen_date();
        }

        if (defaultvalue_field.equals("{{new_date_2}}") ) {
            return_value = mymodel_date.gen_date_two();
        }

        if (defaultvalue_field.equals("{{new_date_plus_onehour}}")) {
            Log.v(TAG, "defaultvalue_field  new_date_plus_onehour ");

            String j = mymodel_date.gen_date();
            Log.v(TAG, "return_value 1 : "+j);

            String retour0 = mymodel_date.AddOnehour(j);
            Log.v(TAG, "return_value 2 : "+retour0);
            return_value = retour0;
        }

        if (defaultvalue_field.equals("{{new_date_up}}") ) {
            return_value = mymodel_date.gen_date();
        }

        if (defaultvalue_field.equals("{{mylat}}")) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "mylat");
        }

        if (defaultvalue_field.equals("{{_id_hardware}}")) {
            return_value = mymodel_hardware.getAndroidId(_context);

        }

        if (defaultvalue_field.equals("{{mylng}}") ) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "mylng");
        }

        if (defaultvalue_field.equals("{{id_login}}")) {
           return_value.equals("{{id_login}}");
               return_value = mymodel_pref.get_my_value_string_preference(_context, "id_login");
        }

        if (defaultvalue_field.equals("{{_id_login}}") ) {
            return_value = mymodel_pref.get_my_value_string_preference(_context, "id_login");
        }

        if (defaultvalue_field.equals("{{login_name}}")) {
                String id_login = mymodel_login.get_id_login(_context);
                String name = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(_context, "LOGIN", "id", id_login, "", ""), "nom");
                Log.v(TAG, "name : " + name);
                return_value = name;
        }


        if (defaultvalue_field.equals("{{get_lg}}")) {
            Log.v(TAG, "defaultvalue_field  est {{get_lg}} ");
            return_value = mymodel_locale.get_lg_user(_context);
         }

        if (defaultvalue_field.equals("{{new_date_only}}")) {
                return_value = mymodel_date.gen_date_only();
        }

        // Quotes are put back only around a non-empty result.
        if(return_value.equals("")== false && add_cote==true){
            Log.v(TAG, "remet double quote pour "+return_value);
            return_value = "\""+return_value+"\"";
        }

        return return_value;
    }

    /**
     * Returns "" when the field has no defaultvalue; otherwise each ";"-separated part goes
     * through replace_by_pref and the parts are joined with ";".
     */
    private static String auto_default(Context _context, JSONObject fields) {

        String FieldName =mymodel_json.StrIsInObj(fields,"name");
        String DefaultValueField = mymodel_json.StrIsInObj(fields,"defaultvalue");

        if (DefaultValueField.equals("")) {
            return "";

        }



        if (mymodel_string.StrExist(DefaultValueField,";") == true) {

            String[] separate = mymodel_string.StrExplode(DefaultValueField, ";");
            String add_value = "";
            for (String part : separate) {
                String add_value_loop = mymodel_string.replace_by_pref(_context, part);
                add_value = add_value + ";" + add_value_loop;
            }

            if (add_value.equals("")) {
                return "";
            }



            return add_value;
        } else {

            String return_value = mymodel_string.replace_by_pref(_context, DefaultValueField);

            return return_value;
        }

    }

    /**
     * Same substitution as auto_default but driven by a bare default string. Placeholders that are
     * not split by ";" go through specific_simple first.
     */
    public static String auto_default_simple(Activity _context,String DefaultValueField) {

        String return_value = "";

        if (DefaultValueField.equals("")) {
            Log.v(TAG, "pas de defaultvalue_field donc retourne valeur vide");
            return "";

        }



        if (mymodel_string.StrExist(DefaultValueField,";") == true) {

            Log.v(TAG, "dans pref il y a un separateur ; ");

            // Parts are joined with ";" only between them, e.g. "a;b" gives "A;B" when each part
            // maps to its capital letter.
            String[] separate = mymodel_string.StrExplode(DefaultValueField, ";");
            String add_value = "";
            int i = 0;
            for (String part : separate) {

                Log.v(TAG, "part "+i+" => "+part+" ");

                String add_value_loop = mymodel_string.replace_by_pref(_context, part);
                Log.v(TAG, "replace_by_pref x1 iter "+i+"  => " + add_value_loop + " ");

                String sep = "";
                if(i!=0){
                    sep = ";";
                }
                add_value = add_value + sep + add_value_loop;

                Log.v(TAG, "progression add_value x1 => " + add_value + " ");
                i++;
            }

            if (add_value.equals("") == false) {

                Log.v(TAG, "je supprime \";\" entre deux valeurs par simplement ; => : " + add_value + " ");

                // Collapses quoted neighbours into one quoted list, e.g. "\"x\";\"y\"" becomes
                // "\"x;y\"".
                add_value = mymodel_string.StrReplace(add_value, "\";\"",";");


                return_value = add_value;
            }


            Log.v(TAG, "add_value => " + add_value + " ");
            return return_value;
        } else {

            // When specific_simple resolves nothing, preference substitution is tried on the whole
            // string.
            String return_value_change = specific_simple(_context,DefaultValueField);

            if (return_value_change.equals("") == true) {

                return_value = mymodel_string.replace_by_pref(_context, DefaultValueField);

                return return_value;
            }

            return return_value_change;
        }

    }

    /**
     *
     * Ici on réparti les demandes à traiter pour tranformation en parametre/valeur simple
     * C'est la valeur après transformation que l'on reparametre à la request initiale
     *
     **/
    public static String request_sqlite_transform_default(Activity _context, String requete) {


        // Rewrites a request token by token, splitting on spaces. A token containing "=" keeps its
        // key and has its value resolved by auto_default_simple, e.g. "id={{new_id}}" becomes
        // "id=" plus a new UUID. Other tokens go through preference substitution and then the
        // placeholder cases.
        Log.v(TAG, "request_sqlite_transform_default start => "+requete+" ");

        //remplacer les cas particuliers de part et d'autres du = sans se soucier de ce qui est dans le champ
        // attention impact si : séparteur = dans le champ il faut integrer une protecton

            String return_new_request = "";

            String[] SplitReqFinal =  mymodel_string.ExplodeString(requete," ");

            for (String part : SplitReqFinal) {

                String part_changed = "";

                Boolean contient_egual = mymodel_string.containsIgnoreCase(part,"=");
                if (contient_egual == true) {
                    Log.v(TAG, "part contient egal => "+part+" ");

                        String part_key_egual = "";
                        String part_value = "";

                        String[] SplitReqPart = mymodel_string.ExplodeString(part,"=");

                        if (SplitReqPart.length > 0) {

                            // The key is the text before the first piece boundary and the value
                            // the piece right after it; the rebuilt token is appended with no
                            // added spaces.
                            part_key_egual = SplitReqPart[0];
                            part_value = SplitReqPart[1];

                            Log.v(TAG, "part_key =>"+part_key_egual+" - part_value "+part_value+" ");

                            String part_value_change = auto_default_simple(_context,part_value);

                            Log.v(TAG, "part_changed egual :  ");
                            part_changed = part_key_egual + "=" + part_value_change;
                            Log.v(TAG, "part_changed KV => : "+part_changed+" ");
                            return_new_request = return_new_request + part_changed;
                            Log.v(TAG, "return_new_request en cours de construction x1 => : "+return_new_request+" ");

                        }


                   // comprend tout le reste
                } else {

                    Log.v(TAG, "contient pas egal ... ");
                    // When preference substitution gives "", quotes are removed, specific_simple
                    // is tried and quotes are restored around a non-empty result. If that also
                    // gives "", the token itself is used, with its quotes removed.
                    part_changed = mymodel_string.replace_by_pref(_context,part);
                    Log.v(TAG, "part_changed "+part_changed+" ");

                    if(part_changed.equals("")) {

                        Log.v(TAG, "transformation echouee passe sur cas specifique pour "+part+" => ... ");
                        Boolean add_cote = mymodel_string.containsIgnoreCase(part, "\"");

                        if (add_cote == true) {
                            part = mymodel_string.StrReplace(part, "\"", "");
                        }// après c'est je réajoute les doubles quote

                        part_changed = specific_simple(_context, part);
                        if (part_changed.equals("") == false) {
                            // Remet les doubles quote pour les valeurs retournées
                            if(add_cote == true){
                                part_changed = "\""+part_changed+"\"";
                            }else{
                                part_changed = ""+part_changed;
                            }

                        }

                        if (part_changed.equals("")) {
                            part_changed = part;
                        }

                        Log.v(TAG, "apres specific simple x2 =>"+part_changed+"<=");
                    }
                        // Plain tokens are padded with a space on each side, so "a=1 AND b=2" is
                        // rebuilt as "a=1 AND b=2" with doubled spaces around AND.
                        return_new_request = return_new_request +" "+ part_changed+" ";
                    Log.v(TAG, "return_new_request en cours de construction x2 => : "+return_new_request+" ");
                }
            }


        Log.v(TAG, "return_new_request FIN => "+return_new_request);

        return return_new_request;
    }
}
