package com.belvotor.Service;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.belvotor.Setting.Setting;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_gps_fct;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_login;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work done by the background services on the data they receive.
 */
public class BackgroundServiceFct {

    public static String TAG = "BackgroundServiceFct";

    /**
     * Handles a location fix: mymodel_gps_fct.DoRecordNewPt stores mylat / mylng / myspeed and
     * decides whether the point goes into trackergps for the selected session. A session whose
     * last point is older than Setting.max_time_before_add_gps gets the point anyway, so a
     * stationary device still leaves a trace. Without a selected session only the prefs change.
     */
    public static void process_gps(Context mContext, Location location) {
        if (mContext == null || location == null) {
            Log.e(TAG, "process_gps contexte ou position null");
            return;
        }
        String id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

        JSONObject decision = mymodel_gps_fct.DoRecordNewPt(mContext, id_session, location);
        mymodel_pref.put_my_value_string_preference(mContext, "mygpsdate", mymodel_date.gen_date());
        Log.v(TAG, "process_gps decision : " + decision);

        if (id_session.equals("")) {
            Log.v(TAG, "process_gps pas de session, point non enregistré");
            return;
        }

        Boolean do_record = mymodel_json.BooleanIsInObj(decision, "do_record");
        if (!do_record) {
            JSONArray last_points = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, "trackergps", "_id_session", id_session, "updated_on", "desc", "1");
            String last_date = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(last_points, 0), "updated_on");
            if (!last_date.equals("") && mymodel_date.twoDatesBetweenTimeNow(last_date) >= Setting.max_time_before_add_gps) {
                Log.v(TAG, "process_gps dernier point trop ancien : " + last_date);
                do_record = true;
            }
        }
        if (!do_record) {
            return;
        }

        String now = mymodel_date.gen_date();
        JSONObject row = mymodel_json.ObjIsInObj(decision, "data");
        mymodel_json.PutStrInObj(row, "id", mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(row, "_id_session", id_session);
        mymodel_json.PutStrInObj(row, "_id_login", mymodel_login.get_id_login(mContext));
        mymodel_json.PutStrInObj(row, "created_on", now);
        mymodel_json.PutStrInObj(row, "updated_on", now);
        mymodel_json.PutStrInObj(row, "sended", "0");
        JSONObject result = mymodel_sqlite.insert_into_sqlite(mContext, "trackergps", row);
        Log.v(TAG, "process_gps insertion trackergps : " + result);
    }
}
