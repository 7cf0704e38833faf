package com.belvotor.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.mymodelsqlite.mymodel_toast;

import org.json.JSONObject;

/**
 * Launcher: runs the incoming sync (driver, forms, data of every table) and shows its progress.
 * SyncSqliteFunction.receive_broadcast moves on to SyncSqliteDLActivity when the queue ends.
 * Notifications open it with the extra "full_data".
 */
public class SyncSqliteActivity extends GenericActivity {

    private static String TAG = "SyncSqliteActivity";
    Context mContext;
    Activity mAct;
    // Class name of the screen that opened this one (extra "click_button"), "" at app start.
    String click_button = "";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState ) ;
        setContentView( R.layout.sync_sqlite );

        Log.d( TAG, "SYNCHRO SQLITE ENTRANTE" );

        mContext = this;
        mAct = this;

        mymodel_hardware.ScreenOn(mAct);

        // Stores MainApp.wcalc/hcalc, which the home grid needs.
        SyncSqliteFunction.CalcScreen(mAct);

        click_button = SyncSqliteFunction.get_click_button(mAct);

        // A launch starts a new history, as the login screen does before it restarts the sync:
        // the end of the sync is announced to this screen only while the history is empty or ends
        // on a sync or session page (mymodel_sync_in.ShowLogFile).
        if (click_button.equals("")) {
            mymodel_history.HistoryReset(mContext);
        }

        // A missing configuration wipes the preferences, so the run starts from nothing.
        Boolean config_ok = SyncSqliteFunction.test_integrity(mContext);
        Log.d( TAG, "test_integrity : " + config_ok );

        start_sync(read_full_data(getIntent()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d( TAG, "onNewIntent" );
        start_sync(read_full_data(intent));
    }

    public void onResume()
    {
        super.onResume();
        Log.d( TAG, "SYNCACTIVITY ON RESUME" );
        mContext = this;
        mAct = this;
        mymodel_broadcast.create_broadcast(mAct, MainApp.broadcast_name_sync, mMessageReceiver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(TAG, "onPause");
        mymodel_broadcast.remove_broadcast(mAct, MainApp.broadcast_name_sync, mMessageReceiver);
    }

    /**
     * Reads the notification data ("full_data", JSON text) and shows its title and text. Returns
     * an empty object when the screen was not opened from a notification.
     */
    private JSONObject read_full_data(Intent intent) {
        JSONObject full_data = new JSONObject();
        if (intent != null && intent.getExtras() != null) {
            full_data = mymodel_extra.GetExtraJson("full_data", intent.getExtras());
        }
        Log.d( TAG, "full_data : " + full_data );
        String msg_title = mymodel_json.StrIsInObj(full_data, "msg_title");
        if (!msg_title.equals("")) {
            mymodel_broadcast.send_log_ui(mAct, msg_title, mymodel_json.StrIsInObj(full_data, "msg_text"));
        }
        return full_data;
    }

    /**
     * Starts the whole incoming queue. A "type_synchro" in the data is used as is; without it
     * the network is probed first (mymodel_network.best_mode_network).
     */
    private void start_sync(JSONObject data_sync) {
        new BigCalcul(data_sync).execute();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name = mymodel_json.StrIsInObj(button_object, "function_name");

            // The only netD here comes from the probe in QueueSyncInInit, which starts the queue
            // itself right after it: a second StartSyncIn would run the queue twice.
            if (function_name.equals("netD")) {
                Log.i(TAG, "netD : synchro déjà lancée");
                mymodel_toast.make_toasty(mAct, mymodel_json.StrIsInObj(button_object, "msg"), "success");
                return;
            }
            SyncSqliteFunction.receive_broadcast(extras, mAct);
        }
    };

    /*********** GESTION EVENEMENT ***************/

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDirective();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opened from a screen (a sync module): back returns to it. At app start there is no screen
     * behind, so the app goes to the background.
     */
    public void BackDirective()
    {
        Log.d(TAG, "BackDirective click_button : " + click_button);
        if (!click_button.equals("")) {
            AppService.go_act(mAct, click_button);
        } else {
            moveTaskToBack(true);
        }
    }

    // The network probe may block, so the queue is initialised off the main thread. The activity
    // is not passed: QueueSyncInInit only uses it to write the log views, which belong to the
    // UI thread; progress comes back through mMessageReceiver.
    private class BigCalcul extends AsyncTask<Void, Integer, Void>
    {
        JSONObject data_sync;

        BigCalcul(JSONObject data_sync) {
            this.data_sync = data_sync;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            mymodel_sync_in.QueueSyncInInit(null, mContext, data_sync);
            return null;
        }
    }
}
