/*
 * Wraps Android system services for the device and the current screen: toolbar view lookup,
 * memory, display orientation and state, soft keyboard hiding, app and device identifiers,
 * battery, Wi-Fi and mobile data status, vibration, and two dialogs that send the user to network
 * settings. Every method is static and most take an Activity or Context, querying the service
 * fresh on each call. No state is kept between calls. isConnected is the one method that builds on
 * two others.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.belvotor.R;

import org.json.JSONObject;

public class mymodel_hardware {

    public static String TAG = "mm_hardware";

    /**
     * Returns null when the cast fails (the exception is printed) or when the current layout has
     * no toolbar_header view, so callers must check for null.
     */
    public static RelativeLayout GetToolbarHeader(Activity mAct) {
        /***
         * je recupere l'entete de la page en cours
         */
        RelativeLayout fl_main = null;
        try {
            fl_main = (RelativeLayout) mAct.findViewById(R.id.toolbar_header);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fl_main;
    }

    /**
     * Works like GetToolbarHeader but for toolbar_footer: it returns null when the view is absent
     * or is not a RelativeLayout.
     */
    public static RelativeLayout GetToolbarFooter(Activity mAct) {
        /***
         * je recupere le footer de la page en cours
         */
        RelativeLayout fl_main = null;
        try {
            fl_main = (RelativeLayout) mAct.findViewById(R.id.toolbar_footer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fl_main;
    }

    /**
     * Returns meg as available memory in whole MiB (bytes divided by 1048576) and percentAvail as
     * an integer percentage. For example, 1.5 GiB free of 4 GiB gives meg 1536 and percentAvail
     * 37. Multiplying before dividing keeps precision in long arithmetic.
     */
    public static JSONObject isfreeram(Activity mActR) {
        JSONObject mi = new JSONObject();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mActR.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        long availableMegs = memoryInfo.availMem / 1048576L;
        // Available memory as a whole percentage of total memory.
        long percentAvail = memoryInfo.availMem * 100L / memoryInfo.totalMem;

        mymodel_json.PutLongInObj(mi, "meg", availableMegs);
        mymodel_json.PutLongInObj(mi, "percentAvail", percentAvail);
        return mi;
    }

    /**
     * Compares raw display width and height. Equal sides count as landscape, so 1080 by 1080
     * returns true.
     */
    public static boolean IsScreenLandscape(Activity mActR) {

        Boolean iscontainheader = false;
        Display display = mActR.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Log.v("log_tag", "display width is " + width);
        Log.v("log_tag", "display height is " + height);

        if (width < height) {
            // screen is portrait
            return false;
        } else {

            return true;
            // screen is landscape
        }
    }

    /**
     * Acts only while an input method is accepting text. The toggle hides the keyboard at once,
     * and after 2000 ms the window's soft input mode is set to always hidden. new Handler() binds
     * to the calling thread's Looper, so this must run on a thread that has one, such as the UI
     * thread.
     */
    public static void keyboardHideGen2(final Activity mAct) {
        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0); // forze le clavier fermer

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }, 2000);

        }
    }

    /**
     * Returns Build.DEVICE, the device code name, which differs from the Build.MODEL value
     * returned by getAndroidModel.
     */
    public static String get_model_hardware() {

        return "" + Build.DEVICE;
    }

    /**
     * Returns widthPixels from the default display's metrics.
     */
    public static int get_width_screen(Activity mActR) {
        DisplayMetrics dm = new DisplayMetrics();
        mActR.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    /**
     * The flag belongs to this activity's window, so the screen stays awake only while that window
     * is shown.
     */
    public static void ScreenOn(Activity mActR) {
        mActR.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }




    /**
     * True when any display reports a state other than STATE_OFF, so dozing or unknown states
     * count as on; with no displays it returns false.
     */
    public static boolean isScreenOn(Context myc) {
        DisplayManager dm = (DisplayManager) myc.getSystemService(Context.DISPLAY_SERVICE);
        boolean screenOn = false;
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                screenOn = true;
            }
        }
        return screenOn;
    }

    /**
     * Only changes the window's soft input mode; keyboardHideGen2 pairs this with an immediate
     * hide.
     */
    public static void keyboardHideGen(Activity mAct) {
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * v must not be null, because its window token is read directly.
     */
    public static void keyboardHide(Context mContext, View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns versionName, or an empty string when the package lookup throws.
     */
    public static String get_app_version(Context mActR) {
        String localv = "";
        try {
            PackageInfo pInfo = mActR.getPackageManager().getPackageInfo(mActR.getPackageName(), 0);
            localv = pInfo.versionName;
            int nb = pInfo.versionCode;
        } catch (Exception e) {
        }
        return localv;
    }



    public static String getAndroidModel(Context mc) {
        String localv = android.os.Build.MODEL;
        return localv;
    }




    /**
     * Returns the Settings.Secure.ANDROID_ID string, read through the context's content resolver.
     */
    public static String getAndroidId(Context mc) {
        String localv = android.provider.Settings.Secure.getString(mc.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return localv;
    }


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, so nothing
     * stays registered. Level over scale gives a percentage, so 3 of 5 gives 60.0. When either
     * extra is missing, 50.0 is returned instead.
     */
    public static float getBatteryLevel(Context mc) {
        Intent batteryIntent = mc.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;
    }
    /**
     * Converts the int address from the current Wi-Fi connection info into dotted IPv4 text with
     * Formatter.formatIpAddress.
     */
    public static String getWifiIp(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        String ret = "" + ip;
        return ret;
    }
    /**
     * Reports whether the Wi-Fi radio is on, not whether it has joined a network.
     */
    public static Boolean isWifiEnabled(Context mc) {
        Boolean isWifiConnected = false;
        WifiManager wifi;
        wifi = (WifiManager) mc.getSystemService(Context.WIFI_SERVICE);
        if(wifi.isWifiEnabled()){
            isWifiConnected = true;
        }
        return isWifiConnected;
    }

    /**
     * True only when the mobile network's state is CONNECTED. A null NetworkInfo throws inside the
     * try and yields false.
     */
    public static Boolean isGSMEnabled(Context mc) {
       Boolean enabled = false;
        ConnectivityManager cm = (ConnectivityManager) mc.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        try {
            if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
               enabled = true;
            } else {
                enabled = false;
            }
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
        return enabled;
    }


    /**
     * Checks the active network of any type; a null active network gives false.
     */
    public static boolean isNetworkAvailable(Context mc) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mc.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Unlike isNetworkAvailable, this counts Wi-Fi as soon as the radio is on, even when no
     * network is joined.
     */
    public static Boolean isConnected(Context mc) {
        Boolean result = false;
        Boolean isGsmConnected = isGSMEnabled(mc);
        Boolean isWifiConnected = isWifiEnabled(mc);
        // True when mobile data is connected or Wi-Fi is enabled.
        if(isGsmConnected || isWifiConnected){
           result = true;
        }
        return result;
    }


    public static void vibrateMe(Activity mAct) {
        Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 400 milliseconds
        v.vibrate(400);
    }

    /**
     * Does nothing when EditView is null; otherwise it hides the keyboard for that view's window.
     */
    public static void hide_keyboard_popupwindow(Context myContext, View EditView) {
        Log.d(TAG, "hide_keyboard_popupwindow");
        if(EditView != null){
            InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(EditView.getWindowToken(), 0);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Activer 4G opens the data
     * roaming settings screen and Non only dismisses; the app itself changes no setting.
     */
    public static void showGSMDisabledAlertToUser(final Activity mActR){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActR);
        alertDialogBuilder.setMessage("La fonctionnalité Données mobiles est désactivée sur votre appareil. Voulez vous l'activer ?")
                .setCancelable(false)
                .setPositiveButton("Activer 4G",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGSMSettingIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                mActR.startActivity(callGSMSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Non",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Same dialog as showGSMDisabledAlertToUser, except the positive button opens the Wi-Fi
     * settings screen.
     */
    public static void showWIFIDisabledAlertToUser(final Activity mActR){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActR);
        alertDialogBuilder.setMessage("La fonctionnalité WIFI est désactivée sur votre appareil. Voulez vous l'activer ?")
                .setCancelable(false)
                .setPositiveButton("Activer le WIFI",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGSMSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                mActR.startActivity(callGSMSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Non",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }





}
