/*
 * Logs the result code of broadcasts it receives, naming only RESULT_OK and the generic-failure
 * code; SendSMS registers it for incoming SMS while resumed.
 */
package com.belvotor.gui.SendSMS;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * Logs the result code of the SMS broadcasts it receives
 */

public class SmsBR extends BroadcastReceiver {
    private String TAG = "SendSMSBR" ;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other result codes match no case and are ignored without logging.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.i(TAG, "RESULT_OK") ;
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.i(TAG, "RESULT_ERROR_GENERIC_FAILURE") ;
                break;
        }
    }
}
