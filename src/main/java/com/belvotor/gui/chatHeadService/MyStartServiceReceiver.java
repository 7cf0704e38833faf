/*
 * Broadcast receiver whose onReceive hands the receiving context to Util.scheduleJob, which
 * forwards it to com.belvotor.Service.Util.scheduleJob. Any Exception thrown while scheduling is
 * printed and swallowed, so it never leaves onReceive.
 */
package com.belvotor.gui.chatHeadService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MyStartServiceReceiver extends BroadcastReceiver {

    private IBinder mBinder;
    private String mData;

    private static WindowManager windowManager;
    private Intent i;
    private int hcalc;
    private Context mContext;
    Calendar cur_cal = Calendar.getInstance();
    private int nb_receive_not = 0, nb_receive__mess = 0;
    private static int nb_bulle;
    private static LinearLayout row2;
    private static LinearLayout row2_2;
    private static LinearLayout rowclean;
    private static LinearLayout rowclean_2;


    private WindowManager.LayoutParams params = null;
    private WindowManager.LayoutParams params_clean = null;
    private WindowManager.LayoutParams params2 = null;
    private WindowManager.LayoutParams params_clean2 = null;


    private ArrayList<HashMap<String, String>> list_message = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Util.scheduleJob(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
