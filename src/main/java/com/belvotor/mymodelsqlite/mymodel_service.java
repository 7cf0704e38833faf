/*
 * Works with the ActivityManager list of running services. isMyServiceRunning reports whether any
 * running entry has the given class's fully qualified name. KillService stops each running entry
 * whose class name equals the app package name followed by ".Service.MyLocationService". Both
 * methods pass Integer.MAX_VALUE to getRunningServices so that no running entry is left out of the
 * scan.
 */
package com.belvotor.mymodelsqlite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvotor.app.MainApp;

public class mymodel_service {

    public static final String TAG = "MM_screenshot";


    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// CHECK SERVICE /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

        // A null context returns false here, before getSystemService is called on it.
        if (context == null) {
            Log.i(TAG, "isMyServiceRunning attention null");
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            // Compares only the fully qualified class name, so a match is found whichever process
            // the service runs in.
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;

    }

    public static void KillService(Context context)
    {
        ActivityManager manager = null;

        // The name must equal the running service's class name exactly, including the package
        // prefix taken from MainApp.app_package_name.
        String test_service_name = MainApp.app_package_name + ".Service.MyLocationService";

        Log.i("MM_screenshot", "service_to_destroy : "+test_service_name);

        try
        {

            manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // manager stays null if getSystemService threw, and in that case no service is stopped.
        if (manager != null)
        {
           for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                String service_name = service.service.getClassName()   ;

                Log.i("MM_screenshot", "test_service_name : "+service_name);


                if (test_service_name.equals(service_name))
                {
                    Log.i("MM_screenshot", "trouve stopService : "+test_service_name );
                    // Uses an explicit Intent built from the running entry's own component, so
                    // exactly that service is addressed.
                    context.stopService(new Intent().setComponent(service.service));

                }

            }
        }

    }

}
