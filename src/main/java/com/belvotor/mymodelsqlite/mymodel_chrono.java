/*
 * Rate-limits repeated tasks by remembering, per task id, the System.nanoTime of the task's last
 * run in a JSON object mirrored to the "MemExec" preference. Each method first restores that
 * object from preferences while it is still null, so the stamps survive process restarts. The test
 * methods report whether the task is still inside its waiting window and, once it is not, stamp
 * the current time. RemoveTimeExec forgets a task's stamp.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_chrono {

	public static long startTime = System.currentTimeMillis();
    public static String TAG     = "mm_chrono";



    /**
     * Loaded lazily; null means not yet read from preferences, not empty.
     */
    public static JSONObject MemExec = null;

    /**
     * Resets the timer for a unique task.
     */
    public static void RemoveTimeExec(Context act_vue, String task_id) {
        if (null == MemExec) {
            String str = mymodel_pref.get_my_value_string_preference(act_vue, "MemExec");
            if(!str.equals("")) {
                MemExec = mymodel_json.StrToObject(str);
                Log.v(TAG, "MemExec restauré : " + MemExec);
            }else{
                MemExec = new JSONObject();
            }
        }

        mymodel_json.RemoveStrInObj(MemExec,task_id);

        // Saved after every change so a restarted process sees the removal.
        mymodel_pref.put_my_value_string_preference(act_vue, "MemExec", ""+MemExec);

    }

    /**
     * Retourne true tant que le temps imparti (max_time_sec) depuis la derniere execution n'est pas depassé
     */
    public static Boolean TestTimeExec(Context act_vue, String task_id,long max_time_sec){
        if(null==MemExec){
            String str = mymodel_pref.get_my_value_string_preference(act_vue,"MemExec");
            if( !str.equals("") ){
                MemExec = mymodel_json.StrToObject(str);
                Log.v(TAG,"MemExec restauré : " + MemExec);
            }else{
                MemExec = new JSONObject();
            }
        }

        // Example with max_time_sec 60: a stamp 30 s old gives sec 30 and returns true with the
        // stamp kept. A stamp 90 s old falls through, is replaced by the current time and returns
        // false, so calls over the next 60 s return true.
        long current_timenano = System.nanoTime();
        long timenano_ago   = mymodel_json.LongIsInObj(MemExec,task_id);

        long sec = (current_timenano - timenano_ago) / 1000000000;

        // nanoTime has an arbitrary origin that can change between runs, so a restored stamp can
        // lie in the future; a negative difference is re-stamped and reported as not waiting.
        if(sec < 0){
            mymodel_json.PutLongInObj(MemExec,task_id,current_timenano);
            mymodel_pref.put_my_value_string_preference(act_vue,"MemExec",""+MemExec);
            return false;
        }
        if(sec < max_time_sec){
            //PasEncoreTempsImpartie
            return true;
        }
        current_timenano = System.nanoTime();
        mymodel_json.PutLongInObj(MemExec,task_id,current_timenano);
        mymodel_pref.put_my_value_string_preference(act_vue,"MemExec",""+MemExec);

        return false;
    }

    public static Boolean TestTimeExecMilli(Context act_vue, String task_id,long max_time_milli){
        if(null==MemExec){
            String str = mymodel_pref.get_my_value_string_preference(act_vue,"MemExec");
            if( !str.equals("") ){
                MemExec = mymodel_json.StrToObject(str);
                Log.v(TAG,"MemExec restauré : " + MemExec);
            }else{
                MemExec = new JSONObject();
            }
        }

        long stopTime = System.currentTimeMillis();
        long current_timenano = System.nanoTime();
        // Same logic as TestTimeExec at millisecond resolution, dividing nanoseconds by 1000000;
        // for example, a 250 ms old stamp against a 500 ms limit returns true.
        long elapsedTime = (current_timenano - mymodel_json.LongIsInObj(MemExec,task_id)) / 1000000;
        if(elapsedTime < 0){
            Log.v(TAG,"max_time_sec inferieur à 0 " + task_id + " (" + startTime + ") secondes donc continue :p");
            mymodel_json.PutLongInObj(MemExec,task_id,current_timenano);
            mymodel_pref.put_my_value_string_preference(act_vue,"MemExec",""+MemExec);
            return false;
        }
        if(elapsedTime < max_time_milli){
            //PasEncoreTempsImpartie
            return true;
        }
        // The stored stamp is nanoTime, while startTime ends up holding the wall-clock
        // milliseconds read at entry.
        startTime = System.nanoTime();
        mymodel_json.PutLongInObj(MemExec,task_id,startTime);
        mymodel_pref.put_my_value_string_preference(act_vue,"MemExec",""+MemExec);
        startTime = stopTime;
        return false;
    }



}
