/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast delivered to it is
 * accepted and ignored.
 */
package com.belvotor.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanNetworkReceiver extends BroadcastReceiver {
public static final String TAG = "ScanNetworkReceiver";

    public ScanNetworkReceiver() {}


    @Override
    public void onReceive(Context context, Intent intent) {
    } // onReceive
} // ScanNetworkReceiver
