package com.belvotor.mymodelsqlite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class mymodel_gps {

    public static String TAG = "mm_gps";

    /**
     * True when fine or coarse location is granted; either is enough to ask for updates.
     */
    public static boolean PermValidGPS(Context mContext) {
        if (mContext == null) {
            return false;
        }
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "PermValidGPS fine " + fine + " coarse " + coarse);
        return fine || coarse;
    }

    /**
     * "true" when the fix comes from a mock location provider, else "false".
     */
    public static String IsFakeGps(Context mContext, Location location) {
        if (location == null) {
            return "false";
        }
        boolean is_mock;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            is_mock = location.isMock();
        } else {
            is_mock = location.isFromMockProvider();
        }
        if (is_mock) {
            Log.e(TAG, "position simulée : " + location);
        }
        return is_mock ? "true" : "false";
    }

    /**
     * Stores a fix in the prefs mylat / mylng (7 decimals) and mygpsdate. Takes longitude first.
     */
    public static void setGeo_gps(Context mContext, double lng, double lat) {
        if (mContext == null) {
            Log.e(TAG, "setGeo_gps contexte null");
            return;
        }
        String lat_str = mymodel_string.removeafterpoint(lat + "", 7);
        String lng_str = mymodel_string.removeafterpoint(lng + "", 7);
        mymodel_pref.put_my_value_string_preference(mContext, "mylat", lat_str);
        mymodel_pref.put_my_value_string_preference(mContext, "mylng", lng_str);
        mymodel_pref.put_my_value_string_preference(mContext, "mygpsdate", mymodel_date.gen_date());
    }
}
