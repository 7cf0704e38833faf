/*
 * Counts, for one session, the rows not yet sent in each table named by a sync command
 * description, and returns the total, a per-table count and a readable report. The table list
 * comes from the "table_list" array of the entry with the given id in "sync_command_data.json".
 * Each table is then queried through mymodel_sqlite. Nothing is counted unless a login id is
 * stored in preferences and the session id is non-empty.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import com.belvotor.app.MainApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_chassis {

    private static String TAG = "count";

    /**
     * The result holds "count" (the sum over all tables), "count_<table>" for each table checked,
     * and "text" with one line per table. "text" and "count" are written up front, so a caller
     * gets "" and 0 when the login or session check fails.
     */
    public static JSONObject count_xxx_not_sended(Activity act_vue, String id_sessionR){
        Log.v(TAG, "count_xxx_not_sended start" );
        JSONObject mReturn = new JSONObject();
        String text = "";
        mymodel_json.PutStrInObj(mReturn,"text",text);
        int count = 0 ;
        mymodel_json.PutIntInObj(mReturn,"count",count);

        if( !mymodel_pref.get_my_value_string_preference(act_vue, MainApp.key_id_login_pref).equals("")
                && !id_sessionR.equals("") ){
            Log.v(TAG, "id_sessionR est pas vide !!" );
            JSONObject CommandObj = mymodel_json.get_tbl_json( act_vue,"sync_command_data.json","id", "kDCgYzNS","","");
            JSONArray TableWithIdSessionArr = mymodel_json.ArrayIsInObj(CommandObj,"table_list");

            Log.v(TAG, "TableWithIdSessionArr : " + TableWithIdSessionArr );
            for(int j = 0; j < mymodel_json.LengthJSonArray(TableWithIdSessionArr) ; j++){
                String table_name =  mymodel_json.StrIsInArrayIndex(TableWithIdSessionArr,j);

                JSONArray get_tbl_liste_sqlite = new JSONArray();
                // Other tables link to the session through "_id_session", while SESSION rows are
                // the session itself and are matched on "id". In both cases the column names and
                // their values are passed pipe-joined in the same order, pairing the session id
                // with sended = 0.
                if( !table_name.equals("SESSION") ) {
                    get_tbl_liste_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_json(act_vue, table_name, "_id_session|sended", id_sessionR + "|0", "", "", "");
                }else {
                    get_tbl_liste_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_json(act_vue, table_name, "id|sended", id_sessionR + "|0", "", "", "");
                }

                int count_xxx = mymodel_json.LengthJSonArray(get_tbl_liste_sqlite);
                // Running total: for example, 3 unsent rows in one table and 2 in the next give
                // "count" 5.
                count = count + count_xxx;

                Log.v(TAG, "test table_name : " + table_name );

                mymodel_json.PutIntInObj(mReturn,"count_" + table_name, count_xxx);

                if( count_xxx > 0) {
                    Log.v(TAG, "count " + table_name + " " + id_sessionR + " not_sended : " + count );

                    // A table with unsent rows gets a warning line and any other table gets an OK
                    // line, so the text has one line per table, in list order.
                    String text_tmp = "ATTENTION " + count_xxx + " " +  table_name + "  non envoyé pour session " + id_sessionR;
                    text+=text_tmp+"\n";

                }else{

                    String text_tmp = "OK " + table_name + " pour la session " + id_sessionR + " sont envoyés";
                    text+=text_tmp+"\n";

                }

            }
        }


        mymodel_json.PutStrInObj(mReturn,"text",text);
        mymodel_json.PutIntInObj(mReturn,"count",count);

        Log.v(TAG, "obj mReturn fin : " + mReturn );
        return mReturn;

    }

}
