/*
 * Holds an Android LocationListener that, for each new fix, stores it as a GeoPoint in locGeoPoint
 * and passes longitude and latitude to mymodel_gps.setGeo_gps. When the module name given at
 * construction is "GPSWaitActivity", it also forwards the point to that activity's
 * updatesheet_distance_gps. The provider and status callbacks do nothing.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.belvotor.gui.gps.GPSWaitActivity;

import org.osmdroid.util.GeoPoint;

public class LocationListener_custom {

    private static final String TAG = "LocationListener_custom";
    private final String module;
    private com.belvotor.gui.gps.GPSWaitActivity GPSWaitActivity = null;

    /**
     * The constructor does not set this; the caller must assign it before location updates arrive,
     * because it is passed to setGeo_gps.
     */
    public Context mContext;
    public GeoPoint locGeoPoint;

    public LocationListener_custom(String nom_module, com.belvotor.gui.gps.GPSWaitActivity remote) {
        Log.i("LocationListener_custom", "LocationListener_custom");
        this.module = nom_module;
        this.GPSWaitActivity = remote;
    }

    public LocationListener myLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {


            locGeoPoint = new GeoPoint(location.getLatitude(),
                    location.getLongitude());


            // Passes longitude first and latitude second, the reverse of the GeoPoint constructor
            // above.
            mymodel_gps.setGeo_gps(mContext, location.getLongitude(), location.getLatitude());

            Log.i(TAG, "module => " + module + " locGeoPoint => " + locGeoPoint);
            // The constant is on the left of equals, so a null module name simply skips the
            // forwarding.
            if ("GPSWaitActivity".equals(module)) {
                // Any exception from the forwarded call, including a null activity, is caught and
                // printed, so it does not escape the location callback.
                try {
                    GPSWaitActivity.updatesheet_distance_gps(locGeoPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }; // LocationListener
}
