/*
 * Static helpers for the chassis screens. do_calcul builds the ordered chassis list of a session
 * from its reserves. find_index_selected_CHASSIS locates the slide-selected chassis in such a list
 * and writes its 1-based position into the activity title. Given null, it rebuilds the list
 * through do_calcul using the stored session.
 */
package com.belvotor.gui.contresign;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.TextView;

import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_login;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDetailFct {

    private static String TAG = "";

    /**
     * Joins each non-deleted reserve of the session to its chassis and groups by CHASSIS.id, so
     * each chassis with at least one such reserve yields one row. Reserves with no matching
     * chassis share one group with a NULL id. In SQLite, the other columns come from one of the
     * group's rows. The final order is set by the sort below, not by the SQL ORDER BY.
     */
    public static JSONArray do_calcul(Context mContext,String get_id_session) {

        Log.d(TAG,"mixListChassis NULL donc calcule x11");


            String request_raw_LeftR = "SELECT * FROM RESERVES LEFT JOIN CHASSIS ON RESERVES._id_chassis = CHASSIS.id WHERE RESERVES._id_session =  " + DatabaseUtils.sqlEscapeString(get_id_session) + " AND RESERVES.deleted_on =  \"\" GROUP BY CHASSIS.id ORDER BY _is_scan DESC";
            Log.d(TAG,"reqALEFT : " + request_raw_LeftR);
           JSONArray mixListChassisTmp = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,request_raw_LeftR);
        Log.d(TAG,"mixListChassisTmp1 LEFT : " + mixListChassisTmp);


        JSONObject data_login = mymodel_login.data_user(mContext);
        Log.d(TAG,"data_login right : " + data_login);


        JSONArray mixListChassis = mymodel_json.new_array();

        int count_mixListChassisTmp = mymodel_json.LengthJSonArray(mixListChassisTmp);

        for (int i = 0; i < count_mixListChassisTmp; i++) {


            JSONObject mentry = mymodel_json.ObjIsInArrayIndex(mixListChassisTmp, i);
            Log.d(TAG,"item right : " + mentry);

            // The sort key is a plain concatenation, with no separator: zone A, file 03,
            // emplacement 12 give "A0312".
            String zone  = mymodel_json.StrIsInObj(mentry,"zone");
            String file  = mymodel_json.StrIsInObj(mentry,"file");
            String emplacement  = mymodel_json.StrIsInObj(mentry,"emplacement");
            Log.d(TAG,"zone : " + zone);
            Log.d(TAG,"file : " + file);
            Log.d(TAG,"emplacement : " + emplacement);

            // clé de tri combinée zone + file + emplacement
            mymodel_json.PutStrInObj(mentry, "zonefileemplacement", zone + file + emplacement);

            mymodel_json.PutObjInArray(mixListChassis, mentry);

        }


        // Ascending order on the combined key decides page order and the 1-based numbers shown in
        // titles.
        mixListChassis = mymodel_json.sortJsonArray(mixListChassis, "zonefileemplacement", "asc");
        Log.d(TAG,"mixListChassisS : " + mixListChassis);

        int count_mixListChassis = mymodel_json.LengthJSonArray(mixListChassis);
        // This pass only logs the sorted keys; the list is not changed.
        for (int i = 0; i < count_mixListChassis; i++) {
            JSONObject mentry = mymodel_json.ObjIsInArrayIndex(mixListChassis, i);
            Log.d(TAG,"item relecture ordonnée : " + mentry);

            String zonefileemplacement = mymodel_json.StrIsInObj(mentry,"zonefileemplacement");

            Log.d(TAG,"zonefileemplacement : " + zonefileemplacement);

        }


        return mixListChassis;
    }



    // Renvoie la position (à partir de 1) du chassis sélectionné et met à jour le titre de l'activité
    public static int find_index_selected_CHASSIS(Activity mAct, JSONArray mixListChassisTmp){
        Log.d(TAG, "find_index_selected_CHASSIS start");
        int pselected = 0;
        Context mContext = mAct;

        // The title view is looked up by resource name in the activity layout and may be null, so
        // it is checked before the update.
        int titleId = mAct.getResources().getIdentifier("title_activity","id", mAct.getPackageName());
        TextView dyn_title = (TextView) mAct.findViewById(titleId);

        String id_task = "";

        id_task = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_CHASSIS_slide");
        Log.d(TAG,"id_selected_CHASSIS_slide : " +id_task);

        String get_id_session = "";


        if(mixListChassisTmp == null) {

            get_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");
            mixListChassisTmp = do_calcul(mContext,get_id_session);
        }


            int count_mixListChassis = mymodel_json.LengthJSonArray(mixListChassisTmp);

            Log.d(TAG, "ok count_mixListChassis => : " + count_mixListChassis);


            // The last matching entry wins. With no match, pselected stays 0, so the method
            // returns 1.
            for (int i = 0; i < count_mixListChassis; i++) {
                JSONObject mentry_chassis = mymodel_json.ObjIsInArrayIndex(mixListChassisTmp,i);
                String get_Idc = mymodel_json.StrIsInObj(mentry_chassis,"_id_chassis");
                Log.d(TAG, "compare " + get_Idc  + " et " + id_task + "  => : " + i);
                if(get_Idc.equals(id_task)) {
                    Log.d(TAG, "ok trouve index du chassis => : " + i);
                    pselected = i;
                }
            }


            // Converts to 1-based: a chassis at index 2 of 5 returns 3, and the title becomes " C7
            // 3 / 5" for chassis C7.
            pselected++;

            if (dyn_title != null) {
                dyn_title.setText(" "+ id_task +" "+ (pselected) +" / " + count_mixListChassis);
            }

        return pselected;
    }



}
