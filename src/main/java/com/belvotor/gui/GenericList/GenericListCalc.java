/*
 * Loads a list of rows for a generic list screen in the background and hands it back through
 * shared preferences and a broadcast. CalcData clears the shared result and starts a BigCalcul
 * task. The task reads a raw request from preferences, fills in the session and login
 * placeholders, runs it against SQLite and may start a one-time download for one page. It then
 * narrows the rows by the stored search term and by search_new's per-field criteria. MyArrResult
 * and count_mixlist are static and shared by the task and search_new. onPostExecute stores the
 * result as a JSON string under tmp_result before it broadcasts completion.
 */
package com.belvotor.gui.GenericList;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.belvotor.app.AppService;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_sync_in;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListCalc {
    private static String TAG = "BIGC";
    /**
     * Holds the rows between the task's steps. onPreExecute sets it to null, and it stays null if
     * the query throws, so readers must check for null.
     */
    private static JSONArray MyArrResult = new JSONArray();
    /**
     * Row count of MyArrResult. It is set after the query and set again at the end of
     * doInBackground, once the filters have run.
     */
    private static int count_mixlist = 0;

    /**
     * Each call builds a new task, because an AsyncTask can run only once. Following AsyncTask
     * rules, call this from the main thread so that onPreExecute and onPostExecute run there.
     */
    public static void CalcData(Activity activity){
        Log.d(TAG,"CalcData START");
        MyArrResult = new JSONArray();
        BigCalcul bigCalcul = new BigCalcul(activity);
        try {
            // Returns at once. The work goes on in doInBackground, and the result shows up later
            // through the preferences and the broadcast.
            bigCalcul.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the rows that match every stored search criterion. The loop reads the static
     * MyArrResult up to count_mixlist, not the passed array, so it depends on doInBackground
     * having set both. The passed array is returned only when there are no criteria.
     */
    public static JSONArray search_new(Activity activity, JSONArray myArrResult, JSONObject DataTplR){
        Log.d(TAG,"search_new start");

        JSONObject current_history = AppService.get_current_history(activity);
        Log.d(TAG,"current_history x1  => "+current_history);
        Log.d(TAG,"DataTplR x1  => "+DataTplR);

        String table_name = mymodel_json.StrIsInObj(DataTplR,"table_name");
        String id_page = mymodel_json.StrIsInObj(current_history,"id_page");

        // The criteria key is always the base table name plus _SEARCH. For example, both
        // "RESERVES_SEARCH" and "RESERVES" give the key "RESERVES_SEARCH".
        String table_name2 = mymodel_string.StrReplace(table_name,"_SEARCH","");

        String key_pref_store = table_name2 +"_SEARCH";
        Log.d(TAG,"key_pref_store x1  => "+key_pref_store);

        JSONObject SESSION_SEARCH = mymodel_pref.get_ObjectTmp_in_pref(activity,key_pref_store);
        // Entries with empty values are dropped so that blank search fields do not filter
        // anything. The metadata keys removed below are never used as criteria.
        JSONObject SESSION_SEARCH_OBJ = mymodel_json.remove_value_empty_object(SESSION_SEARCH);
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"android");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"id");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"_id_login");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"start");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"end");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"created_on");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"updated_on");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"status");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"datearrivee");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"_id_visible");
        mymodel_json.removeinobj(SESSION_SEARCH_OBJ,"sended");
        Log.v(TAG,"SESSION_SEARCH : "+SESSION_SEARCH_OBJ);


        int count_key = mymodel_json.count_key(SESSION_SEARCH_OBJ);
        Log.v(TAG,"count_key : "+count_key);
        // pas d'elements de filtrage, on envoie retour donnée d'origine sans structure données
        if(count_key == 0){
            // With no criteria the input comes back unchanged, and the shared MyArrResult is not
            // replaced.
            return myArrResult;
        }
        // il y a des elements à filtrer
        if(count_key > 0){
            Log.v(TAG,"Active filtres de recherche :p");
            int count_criteria = mymodel_json.LengthJSonObject(SESSION_SEARCH_OBJ);

            JSONArray newarray = new JSONArray();
            for(int i = 0; i < count_mixlist; i++){
                // donnée en boucle
                JSONObject Ligne_origine = mymodel_json.ObjIsInArrayIndex(MyArrResult, i);
                Log.v(TAG,"objet à étudier : "+Ligne_origine);

                // Counts the criteria this row satisfies. A criterion can only match a row key
                // with the same name, so each criterion adds at most one.
                int found_search = 0;
                Iterator marraykeys = Ligne_origine.keys();
                while(marraykeys.hasNext()){
                    String key_map = marraykeys.next()+"";
                    String ValueOrigine = mymodel_json.StrIsInObj(Ligne_origine,key_map);

                    Iterator arraykeys = SESSION_SEARCH_OBJ.keys();
                    while(arraykeys.hasNext()){
                        String key_search_string = arraykeys.next()+"";
                        String ValueSearch = mymodel_json.StrIsInObj(SESSION_SEARCH_OBJ,key_search_string);

                        if(
                            key_map.equals(key_search_string)
                        ){
                            Boolean isEqualBool = mymodel_string.containsIgnoreCase(ValueOrigine, ValueSearch);
                            if(key_map.equals("locked"))
                            {
                                if( ValueOrigine.equals(""))
                                {
                                    Log.v(TAG,"session non effectuée, ValueSearch : "+ValueSearch);
                                    if(ValueSearch.equals("done")){
                                        isEqualBool = false;
                                    }
                                    if(ValueSearch.equals("todo")){
                                        isEqualBool = true;
                                    }
                                }
                                if(! ValueOrigine.equals(""))
                                {
                                    if(ValueSearch.equals("done")){
                                        isEqualBool = true;
                                    }
                                    if(ValueSearch.equals("todo")){
                                        isEqualBool = false;
                                    }
                                }
                            }
                            if( isEqualBool ){
                                Log.v(TAG,"ok contient clé : "+key_map+" ValueSearch : "+ValueSearch+" VS value : "+ValueOrigine);
                                found_search++;
                            } else {
                                Log.v(TAG,"PAS ok valeur clé : "+key_map+" ValueSearch : "+ValueSearch+" VS value : "+ValueOrigine);
                            }
                        }
                    }
                }
                Log.v(TAG,"found_search clé : "+found_search+" VS count_criteria : "+count_criteria);
                // A row is kept only if every criterion matched. For example, with criteria
                // {"city":"par","locked":"done"}, the row {"city":"Paris","locked":"1"} scores 2
                // of 2 and is kept. The same row with locked "" scores 1 and is dropped.
                if(found_search == count_criteria){
                    mymodel_json.PutObjInArray(newarray, Ligne_origine);
                }
            }

            // Replaces the shared result, so the filtered list is what onPostExecute stores.
            MyArrResult = newarray;
        }
        return MyArrResult;
    }

    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        /**
         * Mirror of the count_sync preference. The preference is what stops the download from
         * repeating across runs.
         */
        public static int count_sync;
        /**
         * When set, it is saved under improve_reqArr in onPostExecute. onPreExecute clears it at
         * the start of each run.
         */
        JSONObject improve_reqArr;

        public BigCalcul(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG,"onPreExecute");
            super.onPreExecute();

            JSONObject actionobj = new JSONObject();
            mymodel_json.PutStrInObj(actionobj,"broadcast_name","generic_act");
            mymodel_json.PutStrInObj(actionobj,"step","onPreExecute");
            mymodel_broadcast.send_broadcast_obj(activity,actionobj);
            // Resets the shared state on the main thread before doInBackground starts, so an
            // earlier run's rows are never reused.
            count_mixlist = 0;
            MyArrResult = null;
            improve_reqArr = null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG,"DEBUT doInBackground");

            JSONObject current_history = AppService.get_current_history(activity);
            String get_id_page = mymodel_json.StrIsInObj(current_history, "id_page");
            Log.d(TAG,"get_id_page allow : "+get_id_page);
            // progress bar to zero on begin
            publishProgress(0);

            String request_raw = mymodel_pref.get_my_value_string_preference(activity, "request_raw");
            Log.i(TAG, "list doInBackground request_raw : " + request_raw);

            String DataTpl = mymodel_pref.get_my_value_string_preference(activity, "DataTpl");
            JSONObject DataTplR = mymodel_json.StrToObject(DataTpl);
            String tpl_select_field = mymodel_json.StrIsInObj(DataTplR,"select_field");
            Log.i(TAG, "tpl_select_field doInBackground : "+tpl_select_field);
            Log.i(TAG, "request_raw doInBackground : "+request_raw);
            // 1) recherche id_session
            String str_id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
            // 2) recherche id_login
            String str_id_login = mymodel_pref.get_my_value_string_preference(activity, "id_login");

            // Each placeholder is replaced by the quoted preference value. For example, an id of
            // 42 turns {{id_selected_SESSION}} into "42" with the quotes. replace_str_with_value
            // then does any further substitution.
            request_raw = request_raw.replace("{{id_selected_SESSION}}",'"'+str_id_selected_SESSION+'"');
            request_raw = request_raw.replace("{{id_login}}",'"'+str_id_login+'"');
            request_raw = mymodel_string.replace_str_with_value(activity,request_raw, false);


            Log.i(TAG, "request_raw 2 doInBackground : "+request_raw);
            try {
                MyArrResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, request_raw);

                if(get_id_page.equals("RoRVdio3")){

                }

                // The unfiltered row count is also saved as pref_number_item before any search
                // narrows the list.
                if(MyArrResult != null) {count_mixlist = MyArrResult.length(); mymodel_pref.put_my_value_string_preference(activity, "pref_number_item" ,count_mixlist+"");}
                Log.d(TAG, "compte mixList : "+count_mixlist);

                // REQUETE RESEAU
                count_sync = mymodel_pref.get_my_value_int_preference(activity, "count_sync");
                Log.d(TAG,"count_sync : "+count_sync);
                // gestion sync
                if(get_id_page.equals("YwaGMP2R1")){
                    // The download runs only once, because the counter is raised and saved before
                    // the request is sent. Later runs on this page read 1 and skip it.
                    if(count_sync == 0){
                        count_sync++;
                        mymodel_pref.put_my_value_int_preference(activity, "count_sync" , count_sync);
                        Log.d(TAG,"faire une requête réseau car pas de données : "+count_sync);
                        JSONObject d = mymodel_json.new_obj();
                        mymodel_json.PutStrInObj(d, "select_table", "RESERVES;RESERVES_file");
                        mymodel_json.PutStrInObj(d, "android", "0");
                        // Asks for the RESERVES and RESERVES_file tables. This run does not wait
                        // for the rows it loads.
                        mymodel_sync_in.downloadSqliteOrJsonGCM(activity,d);
                    }
                }

                // RECHERCHE TERME EN COURS
                String search_term = mymodel_pref.get_my_value_string_preference(activity, "search_term");
                // A row is kept when any one of its field values contains the search term,
                // ignoring case. An empty term leaves the list as it is.
                if(!search_term.equals("")){
                    Log.d(TAG, "début recherche liste car terme en cours "+search_term+" ... ");

                    // match search filter
                    JSONArray newarray = new JSONArray();

                    if(!search_term.equals("")){
                        for(int i = 0; i < count_mixlist; i++){
                            JSONObject ligne = mymodel_json.ObjIsInArrayIndex(MyArrResult, i);
                            Iterator marraykeys = ligne.keys();
                            while(marraykeys.hasNext()){
                                String key_map = (String) marraykeys.next();
                                String StrIsInObj = mymodel_json.StrIsInObj(ligne, key_map);
                                if(mymodel_string.containsIgnoreCase(StrIsInObj,search_term)){
                                    newarray.put(ligne);
                                    // one match is enough, keep the row only once
                                    break;
                                }
                            }
                        }
                        MyArrResult = newarray;
                    }
                }
                // pas de filtre de recherche
                else {
                    Log.e(TAG, "pas de filtre de recherche sur les résultats");
                }

                // The per-field criteria are applied after the free-text term, so a row must pass
                // both filters.
                MyArrResult = search_new(activity, MyArrResult, DataTplR);

            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Recounts the rows after filtering, so the logged count matches what gets stored.
            if( MyArrResult != null) count_mixlist = MyArrResult.length();
            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG,"post execute count_mixlist ==>"+count_mixlist);

            String tmp_result = "";
            if(MyArrResult != null){
                tmp_result = MyArrResult.toString();
            }
            // Stores an empty string when there is no result, so readers of tmp_result never see
            // the rows from an earlier run.
            mymodel_pref.put_my_value_string_preference(activity, "tmp_result", tmp_result);


            if(improve_reqArr != null){
                mymodel_pref.put_my_value_string_preference(activity,"improve_reqArr",improve_reqArr.toString());
            }

            // Broadcast last, after the preferences are written, so a receiver that reads
            // tmp_result sees this run's rows.
            JSONObject actionobj = new JSONObject();
            mymodel_json.PutStrInObj(actionobj,"broadcast_name","generic_act");
            mymodel_json.PutStrInObj(actionobj,"function_name","onPostExecute");
            mymodel_broadcast.send_broadcast_obj(activity,actionobj);

        }


    }

}
