package com.belvotor.Service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_gps;
import com.belvotor.mymodelsqlite.mymodel_service;

/**
 * Polling job scheduled by Util.scheduleJob (job id 0, MainApp.wait_polling_*): it restarts the
 * GPS service MyLocationService when location is granted and the service is not running, then
 * schedules the next run, so the job repeats.
 */
public class TestJobService extends JobService {

    public static String TAG = "TestJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        Log.d(TAG, "onStartJob " + params.getJobId());

        if (!mymodel_gps.PermValidGPS(context)) {
            Log.d(TAG, "pas de permission GPS, service non lancé");
        } else if (mymodel_service.isMyServiceRunning(context, MyLocationService.class)) {
            Log.d(TAG, "service GPS déjà lancé");
        } else {
            Intent intent = new Intent(context, MyLocationService.class);
            intent.setAction("START");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                Log.d(TAG, "service GPS lancé");
            } catch (RuntimeException e) {
                // Android 12+ may refuse a foreground start from the background.
                Log.e(TAG, "lancement service GPS refusé", e);
            }
        }

        // the next run replaces this one (same job id)
        Util.scheduleJob(context);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob " + params.getJobId());
        // onStartJob does its work at once and has already scheduled the next run
        return false;
    }
}
