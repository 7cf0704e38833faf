/*
 * Static helpers for the sync screens. CalcScreen measures the usable screen area once after
 * layout and stores it in MainApp and in preferences. test_integrity checks that the downloaded
 * configuration tables and the graphic file are present. get_click_button reads a string extra
 * from the launching intent. receive_broadcast mirrors the download activity's receiver for
 * another screen: it updates that screen's text and progress views. When all file tables are done,
 * it launches SyncSqliteDLActivity; for "netD", it starts the sync-in.
 */
package com.belvotor.gui.sync_sqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.mymodelsqlite.mymodel_toast;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncSqliteFunction {

    public static String TAG = "SyncSqliteFunction";




    /**
     * The one-time listener measures the frame and toolbar only after layout, because before the
     * first layout pass the measured sizes are 0.
     */
    static void CalcScreen( final Activity mAct )
    {

        Log.d( TAG, "CalcScreen" );
        //récuperation des layouts d'en-tête et principal
        final RelativeLayout header_class = (RelativeLayout) mAct.findViewById(R.id.toolbar_header);
        final FrameLayout main_class = (FrameLayout) mAct.findViewById(R.id.frame_loading);

        header_class.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            private int original_width;
            private int original_height;

            @Override
            public void onGlobalLayout()
            {

                // If frame_loading is missing, the listener is not removed and runs again on every
                // layout pass.
                if (main_class != null)
                {
                    int width = main_class.getMeasuredWidth();
                    final int height = main_class.getMeasuredHeight();

                    final int hauteur_toolbar = header_class.getMeasuredHeight();

                       // The listener removes itself on its first successful run, so the sizes are
                       // stored once per call to CalcScreen.
                       header_class.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    original_width = width;
                    // Usable height is the frame height minus the toolbar; for example, a 1800 px
                    // frame with a 150 px toolbar gives 1650.
                    original_height = height - hauteur_toolbar;
                    Log.v(TAG,"CalcScreen original_width => " + original_width );
                    Log.v(TAG,"CalcScreen original_height => " + original_height );
                    MainApp.wcalc = original_width;
                    mymodel_pref.put_my_value_string_preference(mAct, "wcalc", String.valueOf(original_width) );
                    // Width is always stored, but height only when positive, so a zero or negative
                    // result keeps any earlier hcalc.
                    if( original_height > 0 )
                    {
                        MainApp.hcalc = original_height;
                        mymodel_pref.put_my_value_string_preference(mAct, "hcalc", String.valueOf(original_height) );
                    }

                    // The density is read only for logging and does not affect the stored sizes.
                    final float scale = mAct.getResources().getDisplayMetrics().density;
                    Log.d(TAG,"mydpi => " + scale );

                }
            }
        });

    }

    /**
     * Sends a progress broadcast, then runs four checks in sequence: driver data, smartphone data,
     * the TOOLBAR table, and the graphic file. Each check runs even after an earlier one fails,
     * and a failure sets the result to false.
     */
    static Boolean test_integrity( Context context )
    {

        Log.v(TAG, "test_integrity");

        String mend_test = "Attention fichier de configuration manquant : " ;
        Boolean test_return = true;

        final String msg_tests = "Tests d'intégrité en cours ..." ;
        mymodel_broadcast.send_broadcast( context , msg_tests, msg_tests);

        //CONSTRUCTION TEST 1 RECUPERATION DES DONNEES DU DRIVER
        JSONObject dataCmd = mymodel_json.get_tbl_json(context, "driver_data", "", "", "", "");

        if ( dataCmd == null)
        {
            mend_test = mend_test + "Driver, " ;

            Log.d(TAG,"TestDriver manquant");
            test_return = false;
        }
        else
        {
            Log.d(TAG,"TestDriver OK");
        }


        JSONObject tpl_smartphone = mymodel_json.get_tbl_json(context, "smartphone_data", "", "", "", "");

        if ( tpl_smartphone == null)
        {
            mend_test = mend_test + "Arbo, " ;
            Log.d(TAG,"TestArbo manquant");
            test_return = false;
        }
        else
        {
            Log.d(TAG,"TestArbo OK");
        }

        JSONObject tpl_toolbar = mymodel_sqlite.get_tbl_sqlite(context, "TOOLBAR", "", "", "", "");

        if ( tpl_toolbar == null)
        {
            mend_test = mend_test + "TOOLBAR, " ;
            Log.d(TAG,"TestTOOLBAR manquant");
            test_return = false;
        }
        else
        {
            Log.d(TAG,"TestTOOLBAR OK");
        }

        //CONSTRUCTION TEST FICHIER BITMAP
        JSONObject arbo_data_file = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "", "", "", "");
        // This branch runs only when the table is present, so the id and ext below are read from it.
        if (arbo_data_file != null)
        {
            String id_test       = mymodel_json.StrIsInObj(arbo_data_file,"id");
            String ext_test      = mymodel_json.StrIsInObj(arbo_data_file,"ext");
            //CONSTRUCTION DU FICHIER CIBLE EN LOCAL SOUS ANDROID
            File mFile_test = mymodel_file.mkdirspec(context,"graphisme_smartphone","");
            // The expected file name joins the table's id and ext with a dot; for example, id "a1"
            // and ext "png" give a1.png inside the graphisme_smartphone folder from mkdirspec.
            String filename_jpeg_test_path  = id_test + "." + ext_test;
            String filename_jpeg_path_test = mFile_test.getPath() + File.separator + filename_jpeg_test_path;
            Log.v(TAG,"filename_jpeg_path_test " + filename_jpeg_path_test);
            //VERIFIER SI LE FICHIER GRAPHIQUE EXISTE

            File file_test = new File(filename_jpeg_path_test);


            if (file_test.exists())
            {
                Log.d( TAG,"file_test ok");
            }
            else
            {
                mend_test = mend_test + "Graphisme fichier manquant, " ;
                test_return = false;
                Log.d(TAG,"file_test ko");
            }

        }
        else
        {
            mend_test = mend_test + "Graphisme, " ;
            test_return = false;
            Log.d(TAG, "TestGraphismFile manquant");
        }


        // A failed check calls remove_preference on the context; only a full pass shows the
        // "Configuration OK" success toast.
        if ( test_return == false )
        {
            mymodel_pref.remove_preference(context);
        }
        else
        {
            Toasty.success(context, "Configuration OK",Toast.LENGTH_SHORT,true).show();
        }

        return test_return;
    }

    /**
     * Returns the "click_button" extra of the activity's intent, with null turned into an empty
     * string so callers can compare it with equals safely.
     */
    public static String get_click_button(Activity mAct )
    {
        Intent intent = mAct.getIntent();
        String get_click_button = "" ;


        try{ get_click_button = intent.getStringExtra( "click_button" ) ; }catch (Exception e) { e.printStackTrace(); }

        if ( get_click_button == null ) {  get_click_button = "" ; }

        Log.d(TAG,"click_button Extra => " + get_click_button);

        return get_click_button;

    }

    /**
     * Extras that are null end the call at once, before any view is touched.
     */
    public static void receive_broadcast(Bundle extras, Activity activity) {

        if (extras != null) {

        } else {
            Log.v(TAG, "extras NULL ");
            return;
        }

        JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);

        String log_data_value = mymodel_json.StrIsInObj(button_object, "log_data");
        String current_info_value = mymodel_json.StrIsInObj(button_object, "current_info");
        int index_task_data_value = mymodel_json.IntIsInObj(button_object, "index_task_data");
        int index_task_config_value = mymodel_json.IntIsInObj(button_object, "index_task_config");
        int tot_task_data_value = mymodel_json.IntIsInObj(button_object, "tot_task_data");


        String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
        Log.v(TAG, "function_name_btn BroadcastReceiver = " + function_name_btn);

        if (function_name_btn.equals("netD") == false) { //TRAITEMENT MISE A JOUR FICHIER, netD GERE LA RECEPTION STATUT DE LA DEMANDE
            Log.v(TAG, "index_task_data_value => " + index_task_data_value + " ");
            Log.v(TAG, "log_data_value => " + log_data_value + " ");
            Log.v(TAG, "current_info_value => " + current_info_value + " ");
            // Views are looked up on each broadcast, so the calling activity's layout must contain
            // message_return, current_info_TxtField and progressBar.
            TextView message_return = (TextView) activity.findViewById(R.id.message_return);
            TextView current_info_TxtField = (TextView) activity.findViewById(R.id.current_info_TxtField);
            ProgressBar mProgressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
            message_return.setTextColor(Color.BLACK);
            message_return.setVisibility(View.VISIBLE);
            current_info_TxtField.setVisibility(View.VISIBLE);

            TextView current_info_Txt = (TextView)activity.findViewById(R.id.current_info_TxtField);

            message_return.setText(log_data_value);
            current_info_Txt.setText(current_info_value);

            mProgressBar.setMax(tot_task_data_value);

            // Progress uses index_task_data when it is non-zero, otherwise index_task_config; with
            // data 0 and config 3, the bar reads 3 of tot_task_data.
            mProgressBar.setProgress(index_task_data_value);
            if ( index_task_data_value == 0 )
            {
                mProgressBar.setProgress( index_task_config_value );
            }
            else{mProgressBar.setProgress( index_task_data_value );}

            Log.v(TAG, "compare index " + index_task_data_value + " / tot " + tot_task_data_value + " ");
            // Matching index and total ends the phase only when the total is non-zero; 0 of 0
            // matches here but does nothing.
            if (tot_task_data_value == index_task_data_value)
                {

                    Log.v(TAG, "fin du traitement téléchargement de toutes les tables fichiers");
                    if( tot_task_data_value != 0 ) {

                        final String msg_end_test = log_data_value + "\nPassage activité suivante ...";

                        Log.i(TAG, "fin du traitement téléchargement de toutes les tables fichiers");

                        // id_page is set even if the driver list below is null; only a non-null
                        // list resets sync_in_started and moves on to SyncSqliteDLActivity.
                        mymodel_pref.put_my_value_string_preference(activity, "id_page", "XRSrCnKl");

                        final JSONArray array_ = mymodel_json.get_tbl_liste_json(activity, "driver_data.json", "", "", "", "");

                        if (array_ != null) {

                            mymodel_pref.put_my_value_string_preference(activity, "sync_in_started", "false");

                            Intent intent_sync_db = new Intent(activity, SyncSqliteDLActivity.class);
                            activity.startActivity(intent_sync_db);
                            // The current activity finishes after starting SyncSqliteDLActivity,
                            // so Back does not return to it.
                            activity.finish();

                        }




                    }

                }

         else
        {
            Log.v(TAG, "continue sur traitement des fichiers");
        }
        }
        else
        {
            Log.i(TAG, "Active netD");
            mymodel_toast.make_toasty(activity, mymodel_json.StrIsInObj(button_object, "msg"), "success");
            // A "netD" broadcast shows its msg as a success toast, then hands control to
            // StartSyncIn.
            mymodel_sync_in.StartSyncIn(activity);
        }
    }


}
