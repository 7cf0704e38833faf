/*
 * Static helpers that request Android runtime permissions and report back to the caller through a
 * JSON broadcast. The Dexter-based ask_ methods ask for one or more permissions, and when the
 * check finishes they send an object carrying "function_name" and "broadcast_name" through
 * mymodel_broadcast. ask_gps chains location requests through ActivityCompat, whose results come
 * back in the activity's onRequestPermissionsResult under fixed request codes. The is… methods
 * check grants synchronously, while hasAppPermission checks only whether the manifest declares a
 * permission, which gates the SMS requests.
 */
package com.belvotor.mymodelsqlite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import org.json.JSONObject;

public class mymodel_perm {

    /**
     * Log tag shared by every method here; it is public and non-final, so other code can change
     * it.
     */
    public static String TAG = "mm_perm";

    /**
     * The callback is asynchronous: this returns at once, and the broadcast is sent later from
     * Dexter's listener.
     */
    public static void ask_phone_call(Activity mActR, String broadcast_nameR, String function_on_grantedR) {
        Log.i(TAG,"ask_phone_call START x1");

        Dexter.withContext(mActR)
                .withPermissions(
                        Manifest.permission.CALL_PHONE
                )
                .withListener(new MultiplePermissionsListener() {
                    // The report is not read, so the same broadcast is sent once the check
                    // completes, whatever was granted or denied.
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onGranted CALL_PHONE ");

                        Log.d(TAG, "function_name : " + function_on_grantedR);
                        // The object sent has two string keys: "function_name", the action the
                        // receiver should run, and "broadcast_name", used by mymodel_broadcast to
                        // route it.
                        JSONObject button_object = new JSONObject();
                        mymodel_json.PutStrInObj(button_object, "function_name", function_on_grantedR);
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_nameR);
                        mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                    }
                    // In a rationale case the request is continued without showing a rationale.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Same parameter order as ask_phone_call (broadcast name, then function name), and it sends
     * the same two-key object when the check completes.
     */
    public static void ask_write_external_storage(Activity mActR, String broadcast_nameR, String function_on_grantedR) {
        Log.i(TAG,"ask_write_external_storage START x1");

        Log.d(TAG, "POUR ANDROID SUP A 5.0 ");

        Dexter.withContext(mActR)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onGranted WRITE_EXTERNAL_STORAGE ");

                        Log.d(TAG, "function_name : " + function_on_grantedR);

                        // Built with mymodel_json.new_obj() rather than new JSONObject(), unlike
                        // the other listeners; the keys written are identical.
                        JSONObject button_object = mymodel_json.new_obj();
                        mymodel_json.PutStrInObj(button_object, "function_name", function_on_grantedR);
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_nameR);
                        Log.d(TAG, "button_object : " + button_object);
                        mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        Log.d(TAG, "onPermissionRationaleShouldBeShown WRITE_EXTERNAL_STORAGE ");
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Argument order differs from the other ask_ methods: function name comes before broadcast
     * name, so callers must pass them in this order.
     */
    public static void ask_photo(Activity mActR, String function_on_granted, String broadcast_name) {
        Log.i(TAG,"ask_photo START");

        Log.i(TAG,"ask_photo START sup android 22 cam");
        // Asks for four permissions in one Dexter request, and a single onPermissionsChecked call
        // covers all of them.
        Dexter.withContext(mActR)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_NUMBERS,
                        Manifest.permission.SEND_SMS
                )

                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onGranted CAMERA :)");
                        Log.d(TAG, "function_name : " + function_on_granted);
                        JSONObject button_object = new JSONObject();
                        mymodel_json.PutStrInObj(button_object, "function_name", function_on_granted);
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_name);
                        mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                    }
                    // Unlike ask_phone_call and ask_write_external_storage, the rationale callback
                    // here does nothing with the token.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {}
                }).check();
    }

    public static void ask_photo_micro(Activity mActR, String broadcast_name, String function_on_granted) {
        Log.i(TAG,"ask_photo_micro START");

        // Despite the log text in the listener, this asks for storage and microphone, not the
        // camera.
        Dexter.withContext(mActR)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )

                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onGranted CAMERA :)");
                        Log.d(TAG, "function_name : " + function_on_granted);
                        JSONObject button_object = new JSONObject();
                        mymodel_json.PutStrInObj(button_object, "function_name", function_on_granted);
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_name);
                        mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {}
                }).check();
    }

    /**
     * Advances location setup by at most one step per call. It stops when "perm_gps" is "false",
     * otherwise it requests fine location, then background location on Android Q and later, and
     * sends "GoToNextActivity" only once both are settled.
     */
    public static void ask_gps(Activity mact, JSONObject button_object, String broadcast_name) {
        Log.i(TAG,"ask_gps START");

        String tpl_perm_gps = mymodel_json.StrIsInObj(button_object, "perm_gps");
        Log.i(TAG,"tpl_perm_gps : " + tpl_perm_gps);

        // Only the exact string "false" skips the requests; any other value continues.
        if (tpl_perm_gps.equals("false")) {
            return;

        }

        Log.d(TAG, "demande permission GPS : " + Build.VERSION.SDK_INT );
        // Fine location is requested first, and in that case background is not also requested
        // during the same call.
        if (ActivityCompat.checkSelfPermission(mact, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, "demande permission GPS pour fine 2");

            Log.d(TAG, "pas permission gps alors demande");
            ask_fine(mact,broadcast_name);

        }
        else {
            Log.d(TAG, "demande permission GPS x2 : " + Build.VERSION.SDK_INT );
            // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q), so on older devices a
            // granted fine permission goes straight to the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(mact, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG, "demande permission GPS ask_background start");
                ask_background(mact,broadcast_name);
            }
            else {
                Log.d(TAG, "demande permission GPS x3 : " + Build.VERSION.SDK_INT );

                // A fresh object is built, so keys in the incoming button_object are not
                // forwarded; only the fixed function name and the caller's broadcast name are
                // sent.
                JSONObject button_object2 = mymodel_json.new_obj();

                mymodel_json.PutStrInObj(button_object2, "function_name", "GoToNextActivity");
                mymodel_json.PutStrInObj(button_object2, "broadcast_name", broadcast_name);
                mymodel_broadcast.send_broadcast_obj(mact, button_object2);
            }
        }

    }

    /**
     * The result goes to the activity's onRequestPermissionsResult with request code 43393;
     * nothing is broadcast from here.
     */
    public static void ask_background(Activity mact, String broadcast_name) { // ACCESS_BACKGROUND_LOCATION
        Log.d(TAG, "ACCESS_BACKGROUND_LOCATION start");

        ActivityCompat.requestPermissions(mact,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 43393);
    }

    /**
     * The result goes to the activity's onRequestPermissionsResult with request code 43392.
     */
    public static void ask_fine(Activity mact, String broadcast_name) { // ACCESS_FINE_LOCATION
        Log.d(TAG, "ACCESS_FINE_LOCATION start");

        ActivityCompat.requestPermissions(mact,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 43392);
    }

    /**
     * Despite its name, this reports only whether ACCESS_FINE_LOCATION is granted, not whether the
     * device's location service is switched on.
     */
    public static Boolean isLocationEnabled(Context mContextR) {
        Log.d(TAG, "isLocationEnabled start");
        Boolean service_gps_ok = false;

        if (ContextCompat.checkSelfPermission(mContextR, Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED)
        {

            return service_gps_ok;
        }
        else {
            service_gps_ok = true;
            return service_gps_ok;
        }
    }

    /**
     * Returns true only when ACCESS_BACKGROUND_LOCATION is currently granted.
     */
    public static Boolean isLocationBGEnabled(Context mContextR) {
        Log.d(TAG, "isLocationBGEnabled start");

        Boolean service_gps_bg_ok = false;

        if (ContextCompat.checkSelfPermission(mContextR, Manifest.permission.ACCESS_BACKGROUND_LOCATION )
                != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(TAG, "service gps ACCESS_BACKGROUND_LOCATION est PAS activé");

            return service_gps_bg_ok;
        }
        else {
            service_gps_bg_ok = true;
            return service_gps_bg_ok;
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    public static Boolean isWriteEnabled(Context mContextR) {
        Boolean service_write_ok = false;

        if (ContextCompat.checkSelfPermission(mContextR, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(TAG, "service write est PAS activé");

            return service_write_ok; // false
        }
        else {
            service_write_ok = true;

            return service_write_ok; // true
        }
    }

    /**
     * Tells whether the package declares permissionName in its manifest, not whether it has been
     * granted. It returns false when the package is not found or declares no permissions.
     */
    public static boolean hasAppPermission(Context context, String packageName, String permissionName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, so it is
            // checked before looping.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (permission.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the method falls through to return false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests RECEIVE_SMS only when the manifest declares it, and otherwise does nothing. Instead
     * of broadcasting, it records the outcome in a preference, and button_objectR is not used.
     */
    public static void ask_sms_receive(Activity mA, Context mContextR, JSONObject button_objectR) {
        Log.i(TAG, "ask_sms_receive START");

        // Uses the activity's own package name, so the check is against this app's manifest.
        Boolean permission_manifest = hasAppPermission(mContextR, mA.getPackageName(), Manifest.permission.RECEIVE_SMS);

        if (permission_manifest) {
            Log.i(TAG, "le manifest a permission RECEIVE_SMS");

            Dexter.withContext(mA)
                    .withPermissions(
                            Manifest.permission.RECEIVE_SMS
                    )

                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            Log.d(TAG, "onGranted CAMERA :)");
                            Log.d(TAG, "onGranted ACCESS_FINE_LOCATION & ACCESS_COARSE_LOCATION, broadcast_name");
                            Log.d(TAG, "onGranted RECEIVE_SMS");


                            // Stored as the string "true" under "perm_sms_ok" whenever the check
                            // completes, since the report is not inspected.
                            mymodel_pref.put_my_value_string_preference(mContextR, "perm_sms_ok", "true");

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        }
                    }).check();
        }
    }

    /**
     * Requests SEND_SMS directly through ActivityCompat, but only if the manifest declares it.
     */
    public static void ask_send_sms(Activity mact) {
        Log.i(TAG, "ask_send_sms START");

        Boolean permission_manifest = hasAppPermission(mact, mact.getPackageName(), Manifest.permission.SEND_SMS);

        if (permission_manifest) {
            Log.i(TAG, "le manifest a permission SEND_SMS");

            // The result goes to the activity's onRequestPermissionsResult with request code
            // 43391.
            ActivityCompat.requestPermissions(mact, new String[]{Manifest.permission.SEND_SMS}, 43391);

        }
    }

}
