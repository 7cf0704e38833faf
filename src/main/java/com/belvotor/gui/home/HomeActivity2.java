/*
 * Runs the home screen for the selected session. Each resume reloads the user data, registers a
 * broadcast receiver for button actions, checks the selected session in SQLite and copies some of
 * its fields into preferences. refresh_view either saves the session JSON and starts BigCalcul,
 * or, when the session lookup returns null, shows a toast and then either opens a sync page or
 * leaves through BackDirective. BigCalcul loads the page template and writes preferences on a
 * worker thread, then resizes the grid and renders the template on the UI thread. Static fields
 * carry state between the activity, the static task and BackDirective.
 */
package com.belvotor.gui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_chassis;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import org.json.JSONObject;

public class HomeActivity2 extends GenericActivity {
    private static String TAG = "HomeActivity2";

    /**
     * Set to a fixed page id on every resume. BigCalcul reads it to load and render the template
     * and saves it as "current_home".
     */
    private static String get_id_page ;

    private static String broadcast_name = "generic_act" ;
    /**
     * Static because BigCalcul is a static nested class and passes these params to
     * change_height_home. Captured once in onCreate.
     */
    private static RelativeLayout.LayoutParams grid_layout_params;

    /**
     * Refreshed on every resume and handed to UpdateDisp in onPostExecute.
     */
    private static JSONObject DataLogin ;

    /**
     * Stays empty until a BigCalcul run writes it from its template. BackDirective uses it to find
     * the back button, so a back press before the first run finishes looks up the toolbar id "".
     */
    private static String tpl_id_toolbar_top = "";

    private Context mContext ;
    Activity mAct;
    RelativeLayout grid_layout;
    TextView TextResult;

    /**
     * Only set to true, at the end of doInBackground. Nothing here resets it.
     */
    static boolean in_home;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "HOME Create START");
        mAct = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_quad);

        grid_layout = findViewById(R.id.grid_layout);
        // This cast succeeds only while grid_layout's parent in menu_quad is a RelativeLayout.
        grid_layout_params = (RelativeLayout.LayoutParams) grid_layout.getLayoutParams();
        TextResult = findViewById(R.id.TextResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "HOME SESSION ACTIVITY ON RESUME");
        mContext = this;
        mAct = this;
        // Cleared on every return to this screen.
        mymodel_sync_in.IsStarted = false ;
        get_id_page = "4PU951w8" ;
        DataLogin = HomeFunction.data_user(mContext);
        mymodel_pref.remove_like_preference(mAct,"search_term");

        // Stays visible while BigCalcul runs, because onPostExecute hides it again.
        TextResult.setVisibility(View.VISIBLE);

        // The receiver is registered here and removed in onPause, so button broadcasts are handled
        // only while this screen is in the foreground.
        mymodel_pref.put_my_value_string_preference( mAct, "current_broadcast_name", broadcast_name );
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        // refresh_view may call BackDirective, which blanks id_selected_SESSION, so the reads
        // below can return the cleared values.
        refresh_view(mAct);

        String test_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        String test_id_chassis = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_CHASSIS_slide");
        Log.d(TAG, "test_id AAV : " + test_id_chassis);
        // The column list and the value list pair up by position around "|". For chassis "c1" and
        // session "s1" the filter becomes id=c1 and _id_session=s1. The result is only logged.
        JSONObject data_chassis_test = mymodel_sqlite.get_tbl_sqlite( mContext,  "CHASSIS", "id|_id_session", test_id_chassis +"|"+ test_id_session, "", "" );
        Log.d(TAG, "data_chassis_test AAV : " + data_chassis_test);


        FragmentManager fm = getSupportFragmentManager( );
        // Walks the back stack from the top entry down. It only logs the indices, and the
        // findFragmentByTag result is discarded.
        for ( int entry = fm.getBackStackEntryCount( ) - 1; entry >= 0; entry--) {
            String fragment_name = fm.getBackStackEntryAt(entry).getName();
            fm.findFragmentByTag( fragment_name );
            Log.i(TAG, " liste fragment " + entry+ " " );
        }

        // Runs after refresh_view, even when refresh_view has begun leaving through BackDirective.
        PutSessionInpref(mAct);
    }

    /**
     * Reads the session id through get_id_in_pref with "SESSION", not through the
     * "id_selected_SESSION" key that refresh_view reads. It then stores that session's
     * _id_clients, _id_controles and _id_arrivees under the form_SESSION__ keys, which later forms
     * can read.
     */
    private static void PutSessionInpref(Activity act){

        Log.i(TAG, "PutSessionInpref start");
        String id_selected_session = mymodel_pref.get_id_in_pref(act, "SESSION");
        Log.i(TAG, "id_selected_session : " + id_selected_session);
        JSONObject curDataSession = mymodel_sqlite.get_tbl_sqlite( act, "SESSION", "id", id_selected_session, "", "" );
        Log.d(TAG, "data_current_session : " + curDataSession);
        String form_SESSION_id_clients = mymodel_json.StrIsInObj(curDataSession, "_id_clients");
        String form_SESSION_id_controles = mymodel_json.StrIsInObj(curDataSession, "_id_controles");
        String form_SESSION_id_arrivees = mymodel_json.StrIsInObj(curDataSession, "_id_arrivees");
        Log.d(TAG, "form_SESSION__id_clients : " + form_SESSION_id_clients);
        Log.d(TAG, "form_SESSION__id_controles : " + form_SESSION_id_controles);
        Log.d(TAG, "form_SESSION__id_arrivees : " + form_SESSION_id_arrivees);

        mymodel_pref.put_my_value_string_preference(act, "form_SESSION__id_clients", form_SESSION_id_clients );
        mymodel_pref.put_my_value_string_preference(act, "form_SESSION__id_controles", form_SESSION_id_controles );
        mymodel_pref.put_my_value_string_preference(act, "form_SESSION__id_arrivees", form_SESSION_id_arrivees );

    }

    /**
     * A null session row means the session is no longer available. Unsent chassis keep the user
     * here and send them to a sync page, while a fully synced session leaves the screen.
     */
    private void refresh_view(Activity act) {

        Log.i(TAG, "refresh_view start");

        String pref_id_session = mymodel_pref.get_my_value_string_preference(act, "id_selected_SESSION");
        Log.i(TAG, "pref_id_session : " + pref_id_session );

        JSONObject DataSession = mymodel_sqlite.get_tbl_sqlite( act, "SESSION", "id", pref_id_session, "", "" );
        Log.i(TAG, "DataSession : " + DataSession );

        if( DataSession == null ){
            Log.d(TAG,"Attention session désactiveé");

            // Counts the session's chassis not yet sent, using the same session id.
            JSONObject data_press_count = mymodel_chassis.count_xxx_not_sended(act, pref_id_session);
            int count_chassis_not_sended = mymodel_json.IntIsInObj( data_press_count,"count") ;
            Log.i(TAG, "count_chassis_not_sended : " + count_chassis_not_sended );

            // With one or more unsent items, this shows an error toast and opens the template with
            // the fixed id. Execution then falls through and still starts BigCalcul.
            if( count_chassis_not_sended >0  ){

                Log.d(TAG,"Commence synchro sortante"  );
                mymodel_toast.make_toasty(act,"Attention session désactivée, "+count_chassis_not_sended+" élément(s) à synchroniser ...","error");
                mymodel_tpl.data_tpl_to_intent_id(act,"ocW3b6XP") ;

            }else{

                Log.d(TAG,"Tous les chassis sont synchronisés donc sort de la session");
                mymodel_toast.make_toasty(act,"Attention session désactivée tous les éléments sont bien synchronisés, sortie automatique","error");

                BackDirective();
                return;
            }

        }else{
            // ecriture dataSession dans tmp
            mymodel_pref.put_my_value_string_preference(act, "SESSIONtmp", ""+DataSession +"" );
        }

        // Started in every branch except right after BackDirective has begun leaving the
        // screen.
        new BigCalcul(this).execute();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This runs the same removal as onPause, on the same name and receiver.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the back key and onBackPressed both end in
        // BackDirective and not in the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            BackDirective();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Clears every session and chassis selection in preferences, then navigates either through the
     * history-based page lookup or through activityBack. The choice depends on the function_name
     * of the first top-toolbar button.
     */
    public void BackDirective(){

        Log.d(TAG, "BackDirective START");
        // Takes the toolbar's children ordered by pos ascending, so the first button by position
        // decides how back navigation works.
        JSONObject btn_back_obj = mymodel_sqlite.get_tbl_sqlite( mAct, "TOOLBAR_CHILDREN",  "_id_toolbar", tpl_id_toolbar_top , "pos", "asc" );
        Log.d(TAG, "btn_back_obj : " + btn_back_obj);

        String function_name = mymodel_json.StrIsInObj( btn_back_obj, "function_name");

        mymodel_pref.remove_my_value_string_preference(mAct, "way_increment" );
        mymodel_pref.remove_my_value_string_preference(mAct, "value_increment" );

        mymodel_pref.put_my_value_string_preference(mAct,"id_selected_SESSION","") ;
        mymodel_pref.put_my_value_string_preference(mAct, "id_selected_CHASSIS_slide", "");
        mymodel_pref.put_my_value_string_preference(mAct,"id_selected_CHASSIS","") ;
        mymodel_pref.put_my_value_string_preference(mAct,"pSelectedChassis","") ;

        // Uses mContext, which is assigned only in onResume, so this step depends on a resume
        // having happened first.
        mymodel_pref.put_my_value_string_preference(mContext,"ObjectTmpRESERVES","") ;


        // These keys were removed just above, so the logged values show what the preference layer
        // returns after a removal.
        String pref_value_increment = mymodel_pref.get_my_value_string_preference(mAct, "value_increment" );
        String pref_way_increment = mymodel_pref.get_my_value_string_preference(mAct, "way_increment" );
        Log.v(TAG,"HOME2 back pref_value_increment ok x1 : "+pref_value_increment);
        Log.v(TAG,"HOME2 back pref_way_increment ok x1 : "+pref_way_increment);

        // When the button is GoToActivityDirectiveWithBack, its object drives the history lookup.
        // Any other function name falls back to activityBack.
        if( function_name.equals("GoToActivityDirectiveWithBack") ){

            Log.i(TAG, "GoToActivityDirectiveWithBack START ");
            AppService.HistoryReadAndFindPage( mAct, btn_back_obj );
        }else {

            MainApp.service.activityBack(mAct, 1, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");

        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }


    /**
     * Dispatches on the function_name of the "button_object_str" extra. The checks are separate
     * ifs compared against distinct strings, so one name triggers at most one action. The screen
     * is turned on before the null-extras check, so even an intent without extras wakes it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            mymodel_hardware.ScreenOn(mAct);
            if (extras == null) {
                Log.i(TAG, "extras NULL ;p");
                return;
            }
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str",extras);

            String request_raw = mymodel_extra.GetExtraStr("request_raw",extras);

            String function_name = mymodel_json.StrIsInObj( button_object, "function_name");


            if( function_name.equals( "take_screenshot" ) ) {
                mymodel_screenshot.take_screenshot(mAct);
            }

            if ( function_name.equals( "CalcList" ) ){

                Log.i(TAG,"Execute fonction  CalcList");
                // CalcList only logs whether a raw request came with the broadcast. It does not
                // act on it.
                if( !request_raw.equals("") ) {
                    Log.i(TAG, "request_raw pas vide");
                    Log.i(TAG, "le bouton change la requete en cours => " + request_raw);
                } else {
                    Log.i(TAG, "request_raw est vide");
                }
            }


            if( function_name.equals( "refresh_view" ) ){
                refresh_view(mAct);
            }

            if( function_name.equals( "BackDirective" ) ){
                BackDirective();
            }

            // data_server arrives as a JSON string inside the button object. When it has a model,
            // the LOGIN row whose id matches its _id_login supplies the server name. Without a
            // model, the toast reports a share without the app.
            if ( function_name.equals( "netD" ) ){

                String data_server_str = mymodel_json.StrIsInObj( button_object, "data_server");
                Log.i(TAG,"data_server : "+data_server_str);
                JSONObject data_server = mymodel_json.StrToObject( data_server_str );
                Log.i(TAG,"data_serverO : "+data_server);
                String model = mymodel_json.StrIsInObj( data_server, "model");
                String message_toasty = "";
                if( !model.equals("") ){
                    String id_server = mymodel_json.StrIsInObj( data_server, "_id_login");

                    JSONObject data_login = mymodel_sqlite.get_tbl_sqlite( mContext, "LOGIN", "id", id_server, "", "" );

                    Log.i(TAG,"data_login : "+data_login);
                    String nom_server = mymodel_json.StrIsInObj( data_login, "nom");
                    Log.i(TAG,"model : "+model);
                    Log.i(TAG,"nom_server : "+nom_server);
                    message_toasty = "Actuellement connecté au partage WIFI "+model+" - " + nom_server ;
                }else{
                    message_toasty = "Actuellement connecté à un partage WIFI sans application PROLEX" ;
                }
                mymodel_toast.make_toasty( mAct, message_toasty, "success");
            }


            // Here the broadcast's button object drives the history lookup, whereas BackDirective
            // passes the toolbar's back button.
            if( function_name.equals( "GoToActivityDirectiveWithBack" ) ){
                Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                AppService.HistoryReadAndFindPage(mAct, button_object );
            }

            if( function_name.equals( "AddDirective" ) ){

                mymodel_tpl.data_tpl_to_intent( mAct, button_object ) ;

            }

            if ( function_name.equals( "GoToActivityDirective" ) ) {

                if ( button_object != null){

                    String target_id_page_button = mymodel_json.StrIsInObj( button_object, "_id_page");

                    Log.i(TAG, "button_object ok donc redirection => " + button_object);

                    // An empty target or the "{{back}}" placeholder produces no redirect.
                    if (!target_id_page_button.equals("") && !target_id_page_button.equals("{{back}}")) {
                        Log.i(TAG, "id page ok " + target_id_page_button + " pour ce bouton donc redirection ");
                        mymodel_tpl.data_tpl_to_intent( mAct, button_object ) ;
                    }
                }

            }

        }
    };



    /**
     * Static, so it keeps no hidden reference to the outer instance. It reaches the screen through
     * the stored activity and shares data only through the outer class's static fields.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;

        private BigCalcul(Activity activity ) {
            this.activity = activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            JSONObject data_tpl = mymodel_tree.LoadTpl( activity, get_id_page );


            // Written from the worker thread and read later by BackDirective on the UI thread.
            tpl_id_toolbar_top = mymodel_json.StrIsInObj( data_tpl, "id_toolbar_top");

            String tpl_clear_pref_array = mymodel_json.StrIsInObj( data_tpl, "clear_pref_array" );
            Log.d(TAG,"tpl_clear_pref_array => "+ tpl_clear_pref_array);
            // The template's clear_pref_array value is passed as is to remove_array_pref, so each
            // page template can decide which preferences to drop on entry.
            mymodel_pref.remove_array_pref( activity, tpl_clear_pref_array );


            String ip = mymodel_http.get_my_wifi_ip( activity ) ;
            mymodel_pref.put_my_value_string_preference(activity, "pref_wifi_ip", ip );

            MainApp.get_id_user = mymodel_pref.get_my_value_string_preference(activity, "id_user");

            String pref_id_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

            // An empty session id opens the template with the fixed id. Execution does not return,
            // so the lookups below still run with "".
            if( pref_id_session.equals("") ){
                Log.e(TAG,"pref_id_session vide !!" );
                mymodel_tpl.data_tpl_to_intent_id( activity, "uP9gPmKM" );
            }

            JSONObject DataSession = mymodel_sqlite.get_tbl_sqlite( activity, "SESSION", "id", pref_id_session, "", "" );

            // Finds the SESSION_form entry whose title_key is "true", and its name gives the
            // session column that holds the title. If that name were "nom", title_session would be
            // DataSession's "nom" value.
            JSONObject SESSION_form_key_name_title = mymodel_json.get_tbl_json( activity, "SESSION_form",  "title_key", "true", "", "" );
            String key_name_title = mymodel_json.StrIsInObj( SESSION_form_key_name_title, "name" );
            Log.v(TAG,"key_name_title => "+key_name_title);
            String title_session = mymodel_json.StrIsInObj( DataSession, key_name_title );
            Log.i(TAG,"title_session => "+ title_session +" pref_id_session : "+ pref_id_session);
            Log.d(TAG,"DataSession => "+ DataSession);
            mymodel_pref.put_my_value_string_preference( activity,"pref_title_session" , title_session ) ;

            // Marks the app as foreground and records this page as the current home for other
            // screens to read.
            mymodel_pref.put_my_value_boolean_preference(activity, "inbackground", false);
            in_home = true ;
            mymodel_pref.put_my_value_string_preference(activity, "current_home", get_id_page );


            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the grid is resized and filled only once
         * the template and preferences have been written.
         */
        @Override
        protected void onPostExecute(Void result) {

            GridView gridview = activity.findViewById(R.id.gridview);

            HomeFunction.change_height_home( activity, grid_layout_params ) ;
            mymodel_tpl.TplLoad( activity, get_id_page, null );
            HomeFunction.UpdateDisp( activity, activity , DataLogin, gridview, get_id_page );

            TextView TextResult = activity.findViewById(R.id.TextResult);
            // Looked up again through the activity because the static task cannot reach the outer
            // TextResult field.
            TextResult.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }


}
