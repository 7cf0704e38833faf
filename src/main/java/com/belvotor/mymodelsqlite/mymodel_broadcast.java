/*
 * Wraps LocalBroadcastManager, which delivers intents only inside this app. It registers and
 * unregisters receivers by action name, and sends JSON payloads as a string in the
 * "button_object_str" extra, the key receivers such as SyncSqliteOutActivity read back.
 * send_log_ui skips broadcasting entirely and writes straight into two text views of an activity.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotor.R;
import com.belvotor.app.MainApp;

import org.json.JSONObject;

public class mymodel_broadcast {

    static final String TAG = "mm_broadcast";

    /**
     * The receiver gets only intents whose action equals broadcast_name.
     */
    public static void create_broadcast(Context mContext, String broadcast_name, BroadcastReceiver mMessageReceiver) {
        Log.v(TAG, "create_broadcast start pour " + broadcast_name);

        // Register the receiver for local intents whose action is broadcast_name.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter(broadcast_name));
    }

    /**
     * broadcast_name is only logged; unregisterReceiver removes the receiver from every action it
     * was registered for.
     */
    public static void remove_broadcast(Context mContext, String broadcast_name, BroadcastReceiver mMessageReceiver) {
        Log.v(TAG, "remove_broadcast start : " + broadcast_name);

        // Unregister the receiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Sets view text directly, so it must be called on the UI thread. It returns early on a null
     * activity, and both views are set only when the message_return view exists in the current
     * layout.
     */
    public static void send_log_ui(Activity mAct, String message_return, String log_data) {

        Log.v(TAG, "send_log_ui activity ");

        if (mAct == null) {
            Log.v(TAG, "send_log_ui activity est NULL");
            return;
        }

        Log.v(TAG, "send_log_ui message_return => " + message_return);
        Log.v(TAG, "send_log_ui log_data => " + log_data);

        TextView message_return_view = (TextView) mAct.findViewById(R.id.message_return);
        TextView log_data_view = (TextView) mAct.findViewById(R.id.current_info_TxtField);

        if (message_return_view != null) {
            message_return_view.setText(message_return);
            log_data_view.setText(log_data);
        }
    }

    /**
     * The intent's action comes from the payload's own "broadcast_name" key, and that key stays
     * inside the sent JSON. An empty name logs an error and sends nothing.
     */
    public static void send_broadcast_obj(Context mContext, JSONObject broadcast_data) {

        // on converti l'objet json en str pour passage en extra de type str
        Log.d(TAG, "send_broadcast_obj start");
        Log.d(TAG, "ObjBroadcast : " + broadcast_data);

        String broadcast_name = mymodel_json.StrIsInObj(broadcast_data, "broadcast_name");
        Log.d(TAG, "broadcast_name : " + broadcast_name);

        if (broadcast_name.equals("")) {
            Log.e(TAG, "attention broadcast name est vide, arrêt :p");
            Log.d(TAG, "ObjBroadcast : " + broadcast_data);
            return;
        }

        String str = mymodel_json.ObjToStr(broadcast_data);

        Intent intent = new Intent(broadcast_name);

        intent.putExtra("button_object_str", str);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    // BROADCAST POUR MISE A JOUR VUE
    public static void send_broadcast(Context mContext, String current_info_value, String log_data_value) {

        // Builds a fixed "RefreshView" payload carrying current_info and log_data. It is sent on
        // the literal action "generic_act_sync", so only receivers registered under that exact
        // string get it.
        JSONObject gogo = new JSONObject();
        mymodel_json.PutStrInObj(gogo, "function_name", "RefreshView");
        mymodel_json.PutStrInObj(gogo, "current_info", current_info_value);
        mymodel_json.PutStrInObj(gogo, "log_data", log_data_value);

        Intent intent = new Intent("generic_act_sync");

        intent.putExtra("button_object_str", gogo.toString());

        Log.v(TAG, "send_broadcast " + MainApp.broadcast_name_sync + " : " + gogo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
