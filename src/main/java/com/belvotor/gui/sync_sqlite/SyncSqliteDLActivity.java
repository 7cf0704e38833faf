/*
 * Runs the download phase of a SQLite sync and then sends the user to the next screen. onCreate
 * reads the page id and session id from preferences and styles the title and progress bar from
 * that page's template. It then registers mMessageReceiver under the app's sync broadcast name and
 * starts BigCalcul, which queues the file downloads off the UI thread. Each broadcast either
 * reports one file's progress or, for "netD", starts the actual download. When the last task
 * reports "finish", the receiver clears the sync flags and picks HomeActivity2, the login screen
 * or HomeActivity from the history, the stored login, the session and the optional signature
 * check.
 */
package com.belvotor.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_checklogin;
import com.belvotor.mymodelsqlite.mymodel_download;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen has no home or retry action during the download: onResume hides both buttons, and the
 * Back key is redirected to a home screen.
 */
public class SyncSqliteDLActivity extends GenericActivity {

    private Button btn_try_again;
    private TextView message_return_file,  t ;
    private String TAG = "DLMAIN";
    protected MainApp mMyApp ;
    private ImageView btn_home;
    ImageView app_title;
    private ProgressBar progressBarData;
    Context mContext;
    Activity mAct;
    String current_id_session ="";
    /**
     * Holds the template's check_sign text; the default "false" means the signature check runs
     * only when the template sets exactly "true".
     */
    String tpl_check_sign = "false";
    /**
     * Captured once in onCreate and used only by BackDirective; the finish path reads the session
     * again into current_id_session at that moment.
     */
    String get_id_session = "";
    String get_id_page = "";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState ) ;
        setContentView( R.layout.sync_sqlite_dl);

        Log.d( TAG, "SYNCHRO SQLITE TELECHARGEMENT" );

        mContext = this;
        mAct=this;

        String lg_user = mymodel_locale.get_lg_user(this);

        btn_try_again=findViewById(R.id.try_again);
        message_return_file=findViewById(R.id.message_return_file);
        mMyApp = (MainApp) getApplicationContext();
        t = (TextView) findViewById(R.id.title_activity);
        btn_home=findViewById(R.id.btn_home);
        progressBarData= findViewById(R.id.progressBarData);
        app_title = findViewById(R.id.app_title);


        // id_page chooses which template LoadTpl returns; onResume and LoadMyTpl read it again
        // instead of reusing this value, because the preference can change between calls.
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");

        JSONObject new_tplarg = mymodel_tree.LoadTpl(mAct, get_id_page);

        String color_progress_bar = mymodel_json.StrIsInObj(new_tplarg,"color_progress_bar");
        tpl_check_sign = mymodel_json.StrIsInObj(new_tplarg,"check_sign");
        Log.d(TAG, "tpl_check_sign => " + tpl_check_sign );
        progressBarData= mymodel_gui.mProgressBar( mContext, progressBarData, color_progress_bar );

        mymodel_hardware.ScreenOn(mAct);
        mymodel_image.LoadGuiImageView(mAct,"splash_logo",app_title);

        // Only "fr" and "en" set a title; any other language code leaves the text from the layout.
        if(lg_user.equals("fr"))
        {
            t.setText("D\u00e9marrage");
        }
        if(lg_user.equals("en"))
        {
            t.setText("Start");
        }

        //determiner la couleur des barres de progression
        String new_color_pb = mymodel_json.StrIsInObj(new_tplarg,"color_progress_bar");
        Log.i(TAG,"color_progress_bar : " + new_color_pb);

        // The bar is looked up again and reset to 0 before the template colour is applied, so each
        // start shows an empty bar.
        progressBarData= (ProgressBar)findViewById(R.id.progressBarData);
        progressBarData.setProgress( 0 );
        progressBarData=mymodel_gui.mProgressBar(mContext,progressBarData,new_color_pb);

        LoadMyTpl();

        // Registration happens before the background task is started, so the receiver is in place
        // before any download work begins.
        mymodel_broadcast.create_broadcast(this, mMyApp.broadcast_name_sync, mMessageReceiver);
        // The task has no result and onPostExecute is empty, so completion is detected only
        // through the finish broadcast.
        new BigCalcul().execute();

    }

    public void onResume()
    {
        super.onResume();
        Log.d( TAG, "SYNCACTIVITYDL ON RESUME =================================" );

        mContext = this;
        mAct=this;

        mymodel_image.cleancacheglide(mAct);

        // Records this screen as the saved activity and clears get_id_message on every resume.
        mymodel_pref.put_my_value_string_preference( mContext, "saved_name_activity", "SyncSqliteDLActivity" );
        mymodel_pref.put_my_value_string_preference( mContext, "get_id_message", "" );

        SetUpActivity();
        // The retry button is hidden on each resume, not just on first creation.
        btn_try_again.setVisibility( View.INVISIBLE );

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        JSONObject new_tplarg = mymodel_tree.LoadTpl(mAct, get_id_page);

        String new_color_pb = mymodel_json.StrIsInObj(new_tplarg,"color_progress_bar");
        Log.i(TAG,"color_progress_bar 2 : " + new_color_pb);

        progressBarData= (ProgressBar)findViewById(R.id.progressBarData);
        progressBarData.setProgress( 0 );
        progressBarData=mymodel_gui.mProgressBar(mContext,progressBarData,new_color_pb);
        LoadMyTpl();


    }


    /************ GUI *************/
    private void LoadMyTpl()
    {
        // Reloads the template for the current id_page and reapplies its progress bar colour; any
        // exception from styling is printed and swallowed, so a bad template does not stop the
        // screen.
        JSONObject new_tplarg;
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        Log.d( TAG, "SyncDL get_id_page : " +  get_id_page);
        new_tplarg = mymodel_tree.LoadTpl(mAct, get_id_page);
        // The null check guards only the log; StrIsInObj is still called with the possibly null
        // template.
        if(new_tplarg!=null)
        {
            Log.d( TAG, "SyncDL DataTpl on resume : " + new_tplarg.toString() );
        }
        String new_color_pb = mymodel_json.StrIsInObj(new_tplarg,"color_progress_bar");
        try
        {
            progressBarData=mymodel_gui.mProgressBar(mContext,progressBarData,new_color_pb);
        }
        catch (Exception e ) { e.printStackTrace(); }

    }

    @Override
    public void onStart() {
        super.onStart() ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver under the same broadcast name used in onCreate, so it keeps
        // receiving while the screen is paused.
        mymodel_broadcast.remove_broadcast(mAct, mMyApp.broadcast_name_sync, mMessageReceiver);
    }

    protected void onStop() {
        super.onStop();
    }

    /************* BROADCAST ***************/

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        // Every broadcast carries a JSON object in the "button_object_str" extra; a bundle without
        // extras is ignored.
        public void onReceive(Context context, Intent intent) {
            try {


                Bundle extras = intent.getExtras();

                if (extras != null) {


                    JSONObject button_object = mymodel_extra.GetExtraJson( "button_object_str", extras);

                    String log_data_value           = mymodel_json.StrIsInObj(button_object,"log_data");
                    int index_task_data_value       = mymodel_json.IntIsInObj(button_object,"index_task_data");
                    int tot_task_data_value         = mymodel_json.IntIsInObj(button_object,"tot_task_data");
                    String task_value     = mymodel_json.StrIsInObj(button_object,"task");

                    String function_name_btn = mymodel_json.StrIsInObj(button_object,"function_name");
                    Log.v(TAG, "function_name_btn BroadcastReceiver = " + function_name_btn);

                    // Any function_name other than "netD" is treated as a per-file progress
                    // report.
                    if( function_name_btn.equals("netD") == false )
                    {

                        //compte rendu ecran unitaire du fichier en cours
                        message_return_file.setText(log_data_value);
                        progressBarData.setMax(tot_task_data_value);
                          // The bar shows one more than the reported index, so with tot_task_data
                          // 5 and index_task_data 2 it reads 3 of 5.
                          progressBarData.setProgress(index_task_data_value+1);


                        // Completion needs all three conditions: task "finish", a positive total
                        // and an index equal to it; for example, total 4 with index 3 only logs
                        // that work continues.
                        if( task_value.equals("finish") && tot_task_data_value > 0 )
                        {
                            if( tot_task_data_value == index_task_data_value )
                            {
                                //FIN DU TRAITEMENT : DESENREGISTREMENT DU RECEVEUR ET REMISE A FAUX DES INDICATEURS DE SYNCHRO
                                mymodel_broadcast.remove_broadcast(mAct, "", mMessageReceiver);
                                // Both sync flags are reset to "false" before any navigation, so a
                                // later screen does not see a sync still pending.
                                mymodel_pref.put_my_value_string_preference( mContext, "sync_dl_finished", "false" );
                                Log.d( TAG, "fin du traitement des TACHES de fichiers " + tot_task_data_value );

                                mymodel_pref.put_my_value_string_preference( mContext, "sync_pending", "false" );

                                // The session is read again here rather than taken from onCreate,
                                // so a session selected during the download is taken into account.
                                current_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");
                                Log.d( TAG, "current_id_session " + current_id_session );

                                JSONArray history__ = mymodel_history.HistoryLoad(mAct);
                                Log.i(TAG, "HOME HistoryLoad : " + history__);

                                int length_history = mymodel_json.LengthJSonArray( history__ );
                                Log.i(TAG, "HOME length_history : " + length_history);

                                String BeforeHist_act_name = "";

                                if ( length_history > 0 )
                                {
                                    // Takes the entry just before the last one in the history;
                                    // with 3 entries it reads index 1.
                                    int index_before_hist = length_history - 2;

                                    JSONObject BeforeHist = mymodel_json.ObjIsInArrayIndex( history__, index_before_hist );
                                    Log.i(TAG, "HOME BeforeHist : " + BeforeHist);

                                    BeforeHist_act_name = mymodel_json.StrIsInObj(BeforeHist,"act_name");
                                    Log.i(TAG, "HOME act_name : " + BeforeHist_act_name);

                                    String BeforeHist_class_name = mymodel_json.StrIsInObj(BeforeHist,"act_name");
                                    Log.i(TAG, "HOME class_name : " + BeforeHist_class_name);

                                }

                                //l'activité précédente était une Liste donc on dirige vers home 2
                                if( BeforeHist_act_name.equals("GenericListActivity") ) BeforeHist_act_name = "HomeActivity2";

                                Intent intentSubActivity = null;

                                //Si l'activité précédente est HomeActivity2 (ou une liste)
                                if( BeforeHist_act_name.equals("HomeActivity2") ) {
                                    // id_page is written before the next screen starts; this
                                    // activity reads the same key to choose its own template.
                                    mymodel_pref.put_my_value_string_preference(mContext, "id_page", "4PU951w8");
                                    intentSubActivity = new Intent(mContext, HomeActivity2.class);
                                    startActivity(intentSubActivity);
                                    finish();

                                }
                                else
                                {
                                    // When the previous screen was not HomeActivity2 or a list,
                                    // routing depends on the stored id_login: an empty value leads
                                    // to the login screen.
                                    String id_login    = mymodel_pref.get_my_value_string_preference(mContext, "id_login");

                                    if( id_login.equals("") )
                                    {
                                        mymodel_pref.put_my_value_string_preference(mContext, "id_page", "IQgEqB6g");
                                        intentSubActivity = new Intent(mContext, LoginSqliteActivity.class);
                                        startActivity(intentSubActivity);
                                        finish();
                                    }
                                    else
                                    {

                                        Log.i(TAG, "tpl_check_sign ? : " + tpl_check_sign);
                                        // signature_ok stays true unless the template asks for the
                                        // check; if checksignature returns false, this branch
                                        // starts nothing and the activity stays open.
                                        Boolean signature_ok = true ;
                                        if( current_id_session.equals("")) //si pas de session dirige vers home avec login et mdp
                                        {
                                            if( tpl_check_sign.equals("true")) signature_ok = mymodel_checklogin.checksignature(mAct);
                                            if( signature_ok == true )
                                            {
                                                Log.i(TAG, "SignatureOK dirige vers home1");
                                                mymodel_pref.put_my_value_string_preference(mContext, "id_page", "uP9gPmKM");
                                                intentSubActivity = new Intent(mContext, HomeActivity.class);
                                                startActivity(intentSubActivity);
                                                finish();
                                            }

                                        }
                                        // This test is the opposite of the one above, so at most
                                        // one of the two branches runs.
                                        if( current_id_session.equals("") == false ) //si session dirige vers home2
                                        {
                                            mymodel_pref.put_my_value_string_preference(mContext, "id_page", "4PU951w8");
                                            intentSubActivity = new Intent(mContext, HomeActivity2.class);
                                            startActivity(intentSubActivity);
                                            finish();
                                        }

                                    }
                                }//fin else
                            }
                            else
                            {
                                Log.d(TAG, "continue sur traitement des fichiers");
                            }
                        }
                    }
                    else
                    {
                        Log.i(TAG, "Active netD");

                        String msg = mymodel_json.StrIsInObj(button_object,"msg");
                        mymodel_toast.make_toasty(mAct,  msg , "success");

                        // A "netD" broadcast shows its msg as a success toast, then starts the
                        // download itself.
                        mymodel_download.startDownload(mAct);
                    }

                }

            } catch (Exception e) {
                // Any exception while handling a broadcast is only logged with its message, so a
                // malformed broadcast does not crash the activity.
                Log.i(TAG, "erreur intent broadcast liste => " + e.getMessage() ) ;
            }
        }
    };

    void SetUpActivity ()
    {
        Log.d(TAG, "SETUP ACTIVITY" );
        btn_home.setVisibility(View.INVISIBLE);
    }

    /*********** GESTION EVENEMENT ***************/

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and replaced by BackDirective, so it never simply pops this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            BackDirective();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void BackDirective()
    {
        Log.d(TAG, "BackDirective get_id_session : " + get_id_session);
        // Chooses the home screen from the session captured in onCreate: no session leads to
        // HomeActivity, otherwise to HomeActivity2; either way this activity finishes.
        if( get_id_session.equals("")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
        else
         {
            startActivity(new Intent(this, HomeActivity2.class));
            finish();

        }

    }

    /**
     * The receiver stays registered while the screen is hidden, so the end of the download still
     * moves on; it is removed at destroy.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(TAG, "onPause");
    }


    //**** TRAITEMENTS ASYNCHRONES LONGS *****//
    private class BigCalcul extends AsyncTask<Void, Integer, Void >
    {
        // Before running code in the separate thread
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
        }

        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on a worker thread; it only initialises the download queue with mContext, and
            // progress then arrives through broadcasts.
            mymodel_download.QueueDownloadFileInit(mContext);
            return null;
        }

        // After completing execution of the above code in the background thread
        @Override
        protected void onPostExecute(Void result)
        {
        }
    }//fin ASYNC TASK

}
