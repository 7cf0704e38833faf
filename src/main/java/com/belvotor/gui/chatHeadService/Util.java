/*
 * Forwards job scheduling unchanged to com.belvotor.Service.Util.scheduleJob.
 */
package com.belvotor.gui.chatHeadService;

import android.content.Context;

public class Util {


    public static void scheduleJob(Context context) {
        com.belvotor.Service.Util.scheduleJob(context);
    }

}
