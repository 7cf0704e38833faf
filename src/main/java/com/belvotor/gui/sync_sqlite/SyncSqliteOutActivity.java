/*
 * Runs the outgoing SQLite data sync and shows its progress on screen. Each onResume builds the
 * display, which registers mMessageReceiver for local broadcasts on "generic_act", finds the views
 * and keeps the screen on. It then reads the page id and its next page, and starts BigCalcul,
 * which queues the outgoing sync off the UI thread. Progress and control messages come back as
 * local broadcasts whose "button_object_str" extra holds JSON, and the receiver acts on its
 * "function_name" and "step" values. onPause unregisters the receiver, so messages are only
 * handled between onResume and onPause.
 */
package com.belvotor.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.belvotor.mymodelsqlite.mymodel_upload;
import com.belvotor.mymodelsqlite.mymodel_upload_file;

import org.json.JSONObject;

public class SyncSqliteOutActivity extends GenericActivity {

    String TAG = "syncsqliteOut";
    Context mContext;
    Activity mAct;
    ImageView app_title;
    /**
     * Set on each onResume from the "id_page" preference and used to load DataTpl.
     */
    String get_id_page = "";
    String broadcast_name = "generic_act";
    /**
     * The template's "id_next_page". When a "finish" step arrives, a non-empty value opens that
     * page and an empty one starts the final synthesis instead.
     */
    String tpl_id_next_page = "";
    JSONObject DataTpl = null;

    TextView message_return_data;
    ProgressBar progressBarData;
    LinearLayout zone_progress;

    /**
     * Created on the first "ButtonSyncServ" message and kept, so later messages reuse it instead
     * of adding a second button to zone_progress.
     */
    Button btnTag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_out);
        Log.d(TAG, "SYNCHRO OUT SQLITE x1");

        mContext = this;
        mAct = this;
    }

    /**
     * Called from every onResume. The receiver registered here is paired with the removal in
     * onPause, so each resume registers it again.
     */
    public void CreateDisplay() {
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        message_return_data = (TextView) findViewById(R.id.message_return_data);
        zone_progress = (LinearLayout) findViewById(R.id.zone_progress);
        // mContext is this activity, so the cast always holds.
        progressBarData = (ProgressBar) ((Activity) mContext).findViewById(R.id.progressBarData);

        if (message_return_data != null) {
            message_return_data.setText("");
        }

        // This local shadows the field and is read from the current history entry, while onResume
        // reads the field from preferences.
        String get_id_page = mymodel_json.StrIsInObj(AppService.get_current_history(mContext), "id_page");
        Log.d(TAG, "get_id_page : " + get_id_page);
        JSONObject dataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        String color_progress_bar = mymodel_json.StrIsInObj(dataTpl, "color_progress_bar");
        // mymodel_gui.mProgressBar returns the bar to use, so the field is reassigned with its
        // result.
        progressBarData = mymodel_gui.mProgressBar(mContext, progressBarData, color_progress_bar);

        // Keep the screen on
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mymodel_tpl.TplLoad(mAct, get_id_page, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the newest one rather than
        // the one that first started the activity.
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display, and with it the receiver, is set up before the sync task starts, so
        // broadcasts sent by the sync have a listener.
        this.CreateDisplay();
        app_title = (ImageView) findViewById(R.id.app_title);

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        // An empty result means the template has no next page, which decides the branch taken on
        // the "finish" step.
        tpl_id_next_page = mymodel_json.StrIsInObj(this.DataTpl, "id_next_page");

        mymodel_image.LoadGuiImageView(mAct, "splash_logo", app_title);

        // A new task is started on every resume, so the sync is requested again each time the
        // activity returns to the foreground.
        new BigCalcul(mAct).execute();
    }

    /**
     * Static nested task that holds only the activity reference it is given. Its results reach the
     * UI through the local broadcasts handled by mMessageReceiver, not through onPostExecute,
     * which does nothing.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {

        private Activity activity;

        private BigCalcul(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //lance envoi données sortantes sqlite
            mymodel_upload.QueueSyncOutDataInitGCM(activity, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Resets "SV_ALT" to empty, asks MainApp.service to step back once, then finishes this
     * activity. Used by the back key and by a "BackDirective" message.
     */
    public void BackDirective() {
        Log.d(TAG, " BUTTON click");

        mymodel_pref.put_my_value_string_preference(mContext, "SV_ALT", "");

        MainApp.service.activityBack(mAct, 1);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // LocalBroadcastManager removes this receiver from every action it was registered for.
        // broadcast_name is only logged.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Reads its JSON from the "button_object_str" extra, the same key
     * mymodel_broadcast.send_broadcast_obj writes. The checks are separate ifs, not else-ifs, so
     * one message can match a function branch and also the "finish" step branch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "mMessageReceiver reception ...");
            Bundle bundle = intent.getExtras();
            mymodel_hardware.ScreenOn(mAct);

            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
            String log_data = mymodel_json.StrIsInObj(button_object, "log_data");

            String step = mymodel_json.StrIsInObj(button_object, "step");
            Log.v(TAG, "valeur de step ? : " + step);
            Log.v(TAG, "button_object ? : " + button_object);

            Integer index_task_data = mymodel_json.IntIsInObj(button_object, "index_task_data");
            Integer tot_task_data_value = mymodel_json.IntIsInObj(button_object, "tot_task_data");
            String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");

            Log.i(TAG, "function_name_btn : " + function_name_btn);

            if (function_name_btn.equals("BackDirective")) {
                Log.i(TAG, "Active BackDirective");
                BackDirective();
            }

            // maj temps restant upload
            if (function_name_btn.equals("netD")) {
                Log.i(TAG, "Active netD");

                final String msg = mymodel_json.StrIsInObj(button_object, "msg");

                // Shows the message in the view and also as a success toast before calling
                // mymodel_upload.netD.
                message_return_data.setText(msg);
                mymodel_toast.make_toasty(mContext, msg, "success");
                mymodel_upload.netD(mAct);
            }

            // Appel final avant fermeture action
            if (function_name_btn.equals("FinalSynthEnd")) {
                Log.i(TAG, "FinalSynthEnd start");

                String text_msg = mymodel_json.StrIsInObj(button_object, "text_msg");
                Log.i(TAG, "text_msg : " + text_msg);

                message_return_data.setText(text_msg);
                // Clears "SV_ALT", the same key the resend button sets to "1".
                mymodel_pref.put_my_value_string_preference(mContext, "SV_ALT", "");
            }

            // bouton permettant de relancer l'envoi des chassis déjà envoyés
            if (function_name_btn.equals("ButtonSyncServ")) {
                Log.i(TAG, "Active ButtonSyncServ");

                if (btnTag == null) {
                    btnTag = new Button(mContext);
                    btnTag.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    btnTag.setText("Demander synchro sortantes chassis déjà envoyés ( en cas de problème )");
                    // The button is added to zone_progress but starts invisible.
                    btnTag.setVisibility(View.INVISIBLE);
                    zone_progress.addView(btnTag);
                }

                // action bouton
                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(TAG, "Relance vérification ...");
                        mymodel_pref.put_my_value_string_preference(mContext, "SV_ALT", "1");
                        mymodel_upload.QueueSyncOutDataInitGCM(mContext, null);
                    }
                });
            }

            // Checked apart from function_name, so a message carrying "finish" alongside a
            // function name runs both branches.
            if (step.equals("finish")) {

                Log.i(TAG, "FINISH RECU");
                Log.i(TAG, "tpl_id_next_page : " + tpl_id_next_page);

                // donc si on a next page une suite et on passe à activité suivante , SINON on passe à final synthèse uniquement
                if (!tpl_id_next_page.equals("")) {
                    Log.i(TAG, "OK next page donc passe activité suivante");
                    JSONObject data_tpl_next_page = new JSONObject();
                    mymodel_json.PutStrInObj(data_tpl_next_page, "_id_page", tpl_id_next_page);
                    // Sends only "_id_page" to mymodel_tpl.data_tpl_to_intent, which opens the
                    // next page.
                    mymodel_tpl.data_tpl_to_intent(mAct, data_tpl_next_page);
                } else {
                    Log.i(TAG, "pas next page donc active final synth");
                    mymodel_upload_file.InitSynthEnd(mContext);
                }
            }

            // A message with no function name is a progress log. index_task_data is shown as if
            // zero-based: index 2 with tot_task_data 5 sets the bar to 3 of 5.
            if (function_name_btn.equals("")) {

                Log.i(TAG, "function_name_btn vide donc affiche log ");

                Log.i(TAG, "RECEPTION log => " + log_data);
                message_return_data.setText(log_data);
                Log.v(TAG, "tot_task_data_value => " + tot_task_data_value);
                progressBarData.setMax(tot_task_data_value);
                progressBarData.setProgress(index_task_data + 1);

                // Only logs; the bar has already been updated above.
                if (tot_task_data_value > 0) {
                    Log.i(TAG, "tot_task_data_value " + tot_task_data_value + " sup à 0");
                    Log.i(TAG, index_task_data + " et tot_task_data_value => " + tot_task_data_value);
                }
            }
        }
    };
}
