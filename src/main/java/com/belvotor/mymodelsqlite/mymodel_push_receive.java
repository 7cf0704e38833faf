package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import org.json.JSONObject;

/**
 * Dispatcher of the push commands (FCM data messages and /broadcast.php of the local API server).
 */
public class mymodel_push_receive {

    public static String TAG = "mm_push_receive";

    /**
     * A message whose "for_broadcast" is set is re-broadcast to that name (the screen's receiver
     * runs its "function_name"). Otherwise "function_name" names the entry point to run:
     * QueueSyncInDlInitGCM, QueueSyncInDataInitGCM, downloadSqliteOrJsonGCM,
     * QueueSyncOutDataInitGCM, QueueSyncOutFileInitGCM, SendSMS, createNotification, create_modale.
     * The sync commands are limited to the tables of "select_table" (";" separated) when given,
     * else they use the table list of the server's driver.
     */
    public static void receive_push(Context mContextR, JSONObject get_json_obj_gcm) {
        Log.d(TAG, "receive_push : " + get_json_obj_gcm);
        if (get_json_obj_gcm == null) {
            return;
        }

        String function_name = mymodel_json.StrIsInObj(get_json_obj_gcm, "function_name");
        String for_broadcast = mymodel_json.StrIsInObj(get_json_obj_gcm, "for_broadcast");
        String select_table = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");

        if (!for_broadcast.equals("")) {
            Log.d(TAG, "relaie " + function_name + " vers " + for_broadcast);
            mymodel_json.PutStrInObj(get_json_obj_gcm, "broadcast_name", for_broadcast);
            mymodel_broadcast.send_broadcast_obj(mContextR, get_json_obj_gcm);
            return;
        }

        // null lets the sync entry points take the table list of the server's driver
        JSONObject obj_tables = get_json_obj_gcm;
        if (select_table.replace(";", "").trim().equals("")) {
            obj_tables = null;
        }
        Activity mAct = null;
        if (mContextR instanceof Activity) {
            mAct = (Activity) mContextR;
        }

        try {
            switch (function_name) {
                case "QueueSyncInDlInitGCM":
                    mymodel_download.QueueSyncInDlInitGCM(mContextR, obj_tables);
                    break;
                case "QueueSyncInDataInitGCM":
                    mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mContextR, obj_tables);
                    break;
                case "downloadSqliteOrJsonGCM":
                    if (obj_tables == null) {
                        Log.e(TAG, "downloadSqliteOrJsonGCM sans select_table, arrêt");
                    } else {
                        mymodel_sync_in.downloadSqliteOrJsonGCM(mContextR, obj_tables);
                    }
                    break;
                case "QueueSyncOutDataInitGCM":
                    mymodel_upload.QueueSyncOutDataInitGCM(mContextR, obj_tables);
                    break;
                case "QueueSyncOutFileInitGCM":
                    mymodel_upload_file.QueueSyncOutFileInitGCM(mContextR, obj_tables);
                    break;
                case "SendSMS":
                    mymodel_sms.SendSMS(mContextR, get_json_obj_gcm);
                    break;
                case "createNotification":
                    mymodel_notification.createNotificationv2(mContextR, get_json_obj_gcm);
                    break;
                case "create_modale":
                    if (mAct != null) {
                        final Activity mActF = mAct;
                        final JSONObject data_modale = get_json_obj_gcm;
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                create_modale(mActF, BGAAlertController.AlertControllerStyle.Alert, data_modale);
                            }
                        });
                    } else {
                        // no screen at hand: the same title and text go to a notification
                        mymodel_notification.createNotificationv2(mContextR, get_json_obj_gcm);
                    }
                    break;
                default:
                    Log.e(TAG, "function_name inconnue : " + function_name);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "erreur commande " + function_name + " : " + e);
        }
    }

    /**
     * Alert with msg_title, msg_text and the buttons of TOOLBAR_CHILDREN for _id_toolbar_bottom;
     * mymodel_modale builds it, in the Alert style that every caller asks for.
     */
    public static void create_modale(Activity mActR, BGAAlertController.AlertControllerStyle my_alert, JSONObject data_full) {
        Log.d(TAG, "create_modale GCM " + my_alert);
        mymodel_modale.create_modale(mActR, data_full);
    }
}
