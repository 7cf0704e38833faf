package com.belvotor.gui.gps;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;

import org.osmdroid.util.GeoPoint;

import java.util.Locale;

/**
 * Screen waiting for a steady GPS fix. LocationListener_custom (module "GPSWaitActivity") hands
 * each fix to updatesheet_distance_gps.
 */
public class GPSWaitActivity extends GenericActivity {

    private static final String TAG = "GPSWaitActivity";

    // Previous fix; the distance to it shows whether the position has settled.
    private GeoPoint last_geo_point = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_wait);
    }

    /**
     * Shows the new fix and the distance in metres from the previous one (0 for the first fix).
     */
    public void updatesheet_distance_gps(final GeoPoint geo_point) {
        if (geo_point == null) {
            return;
        }
        final double distance_m = (last_geo_point == null) ? 0 : last_geo_point.distanceToAsDouble(geo_point);
        last_geo_point = geo_point;
        Log.i(TAG, "fix " + geo_point + " distance : " + distance_m + " m");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView gps_text = findViewById(R.id.gps_text);
                TextView sheet_text = findViewById(R.id.sheet_text);
                if (gps_text != null) {
                    gps_text.setText(String.format(Locale.ROOT, "%.6f, %.6f", geo_point.getLatitude(), geo_point.getLongitude()));
                }
                if (sheet_text != null) {
                    sheet_text.setText(String.format(Locale.ROOT, "Distance : %.1f m", distance_m));
                }
            }
        });
    }
}
