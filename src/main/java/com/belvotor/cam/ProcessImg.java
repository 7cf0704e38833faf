package com.belvotor.cam;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_photo;

import org.json.JSONObject;

/**
 * Hands captured photo bytes to a background insert; the state is held in static fields.
 */
public class ProcessImg {
    private static byte[] data;
    static String TAG="ProcessImg";
    private static String tpl_table_name;
    private static JSONObject DataTpl;
    private static String get_id_page;
    private static  String get_id_item;
    public static void Start(Activity mActR,String id_page,byte[] mdata, JSONObject mDataTpl,String mtpl_table_name, String mget_id_item){

        Log.d(TAG,"ProcessImg start : "+ id_page);

        // Each task copies these fields when it is created, so a later Start does not change
        // what an earlier task saves.
        get_id_page = id_page;
        data = mdata;
        DataTpl = mDataTpl;
        get_id_item = mget_id_item;
        tpl_table_name = mtpl_table_name;


            new MyTask( mActR).execute();





    }

    private static class MyTask extends AsyncTask<String, Integer, String> {

        Activity activity;
        private final String taskIdPage;
        private final byte[] taskData;
        private final JSONObject taskDataTpl;
        private final String taskTableName;
        private final String taskIdItem;

        public MyTask(Activity mActR) {
            activity = mActR;
            taskIdPage = get_id_page;
            taskData = data;
            taskDataTpl = DataTpl;
            taskTableName = tpl_table_name;
            taskIdItem = get_id_item;
        }

        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // This is run in a background thread
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread because saving the photo may be slow; the return value is not
            // used.
            mymodel_photo.InsertMeSwitch( activity,taskIdPage,taskData, taskDataTpl,taskTableName , taskIdItem);

            // Return a String result
            return "this string is passed to onPostExecute";
        }

        // Runs on the UI thread with progress values
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // Runs on the UI thread once the background work is done
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
