/*
 * Handles a broadcast by reading the stored "stop_service" preference and, when it reads "false",
 * running a phone-and-table sync walk on a background AsyncTask. QueueSyncPhone and QueueSyncTable
 * share two index fields and call each other. A phone step clears the phone details, resets the
 * table index and starts the table step at 0. When the table index reaches the end of
 * ArrayTableToSync, the table step broadcasts the phone's model and IP, advances the phone index
 * and calls the phone step again, which ends once its index equals 4.
 */
package com.belvotor.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.ormlite.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncNetworkReceiver extends BroadcastReceiver {
    public static final String TAG = "SyncNetworkReceiver";
    private Context context;
    DhcpInfo d;
    public DatabaseHelper dbHelp;
    private JSONObject post_data_to_read = new JSONObject();

    private String ip_smartphone = "";
    private String model_smartphone = "";
    private Integer index_queue_table = 0 ;
    private Integer index_queue_smartphone = 0 ;
    /**
     * Tables are visited in this order, and the array's length (4) bounds both the table index and
     * the phone index.
     */
    private String[] ArrayTableToSync = {"ACTION","SESSION","CHASSIS","RESERVES" };
    Integer notification_id = 123;
    String notificationTitle="";
    String notificationText="";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG,"SyncNetworkReceiver ");
        // Kept in a field because QueueSyncTable later needs it to send the broadcast.
        this.context = context;


        //  パラメータを設定
        try {
            // A JSONException here is only logged, so the receiver goes on with whatever keys were
            // already put.
            post_data_to_read.put("id_user",    MainApp.get_id_user);
            post_data_to_read.put("current_enterprise",    MainApp.id_app);

        } catch (JSONException e) {
            e.printStackTrace();

            Log.d(TAG,e.toString());
        }

        String stop_service_run = mymodel_pref.get_my_value_string_preference(this.context,"stop_service");
        Log.d(TAG,"stop_service ? "+stop_service_run);

        // The task starts only when the stored string is exactly "false". Any other value leaves
        // the sync idle.
        if(stop_service_run.equals("false")) {

            Log.d(TAG, "service activé ");

            // Runs the walk off the main thread, the thread onReceive is called on.
            new ScanIpTask().execute();
        }
        else{

            Log.d(TAG, "service NON activé ");
        }

    }



    private class ScanIpTask extends AsyncTask<Void, String, Void> {
        static final String subnet = "192.168.0.";
        static final int timeout = 500;
        static final int lower = 0;
        static final int upper = 255;

        @Override protected void onPreExecute() {
            Log.d(TAG,"  onPreExecute ScanIpTask ");

        }

        @Override protected void onProgressUpdate(String... values) {



        }

        /**
         * Calls showHardware on the task's worker thread and returns no result.
         */
        @Override protected Void doInBackground(Void... arg0) {
            Log.d(TAG,"  doInBackground XXXXX sync");
            showHardware();

            return null;
        }

        @Override protected void onPostExecute(Void result) {

        }

    }

    /**
     * The parameter shadows the field of the same name. The check and the lookup use the
     * parameter, while the reset below writes the field.
     */
    public void QueueSyncTable(Integer index_queue_table){

         Integer size_array_table = ArrayTableToSync.length;
        Log.d(TAG,"INDEX QueueSyncTable a tester "+index_queue_table );

            // size table to sync
            if (index_queue_table== size_array_table) {

                Log.d(TAG,"Plus de table à synchroniser  "+index_queue_table +" / "+size_array_table+" réinitialisation de l'index des tables");

                //sendBroadcast

                Log.d(TAG,"sendBroadcast()");
                // Example: called with 4 while the phone index field is 1, this broadcasts the
                // current model and IP, resets the table index to 0, sets the phone index to 2 and
                // calls QueueSyncPhone(2).
                JSONObject broadcast = new JSONObject();
                mymodel_json.PutStrInObj(broadcast,"broadcast_name","chatroom");
                mymodel_json.PutStrInObj(broadcast,"model_smartphone",this.model_smartphone);
                mymodel_json.PutStrInObj(broadcast,"ip_smartphone",this.ip_smartphone);
                mymodel_broadcast.send_broadcast_obj(context,broadcast);
                this.index_queue_table = 0;


                Log.d(TAG,"je passe au téléphone suivant ...");
                // index + 1
                this.index_queue_smartphone += 1;
                QueueSyncPhone(this.index_queue_smartphone);

                return;
            }
            else {

                String table_name = null;

                try{
                    // Indices 0 to 3 yield ACTION, SESSION, CHASSIS or RESERVES. An out-of-range
                    // index is caught and leaves table_name null.
                    table_name = ArrayTableToSync[index_queue_table];
                }catch(Exception e) {
                    e.printStackTrace();
                }


                Log.d(TAG,"Synchronisation engagée "+index_queue_table +" / "+size_array_table+" => table_name "+table_name);

            }
    }

    /**
     * Also shadows its field, and the end check reads the parameter, so callers pass the index to
     * be tested.
     */
    public void QueueSyncPhone(Integer index_queue_smartphone){

        Integer size_array_table = ArrayTableToSync.length;
        Log.d(TAG,"QueueSyncPhone a tester "+index_queue_smartphone );

        // With 4 tables, indices 0 to 3 start a phone, and 4 ends the walk and sets the phone
        // index back to 0.
        if (index_queue_smartphone== size_array_table) {

            Log.d(TAG,"Plus de téléphone à synchroniser  "+index_queue_smartphone +" / "+size_array_table+" réinitialisation de l'index des téléphones");
            this.index_queue_smartphone = 0;

            return;
        }

        // Cleared before each phone, so the log lines and notification text below show empty
        // details.
        this.ip_smartphone = "";
        this.model_smartphone = "";

        Log.d(TAG,"/***********************************/");
        Log.d(TAG,"TELEPHONE : "+index_queue_smartphone);
        Log.d(TAG,"IP : "+this.ip_smartphone);
        Log.d(TAG,"MODELE : "+this.model_smartphone);
        Log.d(TAG,"/***********************************/");

        notificationTitle = "Synchronisation de "+ this.model_smartphone +" ("+ this.ip_smartphone+")";
        notificationText  = notificationTitle;

        Log.d(TAG,"Synchronisation engagée du smartphone :  "+index_queue_smartphone +" sur "+size_array_table);


        // lancement de la synchronisation
        index_queue_table = 0;
        // Writes the field, then starts the table step at the first table.
        QueueSyncTable(index_queue_table);


    }

    public void showHardware() {

        Log.d(TAG,"showHardware ");


        try {

            // lancement de la synchronisation
            QueueSyncPhone(0);

        } catch (Exception e) {

            // Any exception from the walk is logged here instead of leaving doInBackground.
            Log.d(TAG,"showAllReserve ==> "+e);
            return;
        }

    }


}
