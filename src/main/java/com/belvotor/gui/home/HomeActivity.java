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

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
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

/**
 * Home without a session (page uP9gPmKM): the module grid of the page's children in
 * smartphone_data.json. HomeActivity2 is the home inside a session.
 */
public class HomeActivity extends GenericActivity {
    private static String TAG = "HomeActivity";

    // AppService records this screen under the same fixed page id.
    private static String get_id_page = "uP9gPmKM";

    private static String broadcast_name = "generic_act";
    private static RelativeLayout.LayoutParams grid_layout_params;

    private static JSONObject DataLogin ;

    private static String tpl_id_toolbar_top = "";

    private Context mContext ;
    Activity mAct;
    RelativeLayout grid_layout;
    TextView TextResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "HOME Create START");
        mAct = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_quad);

        grid_layout = findViewById(R.id.grid_layout);
        grid_layout_params = (RelativeLayout.LayoutParams) grid_layout.getLayoutParams();
        TextResult = findViewById(R.id.TextResult);
    }

    @Override
    public void onResume() {
        // super.onResume resets the history: Home is its root.
        super.onResume();
        Log.d(TAG, "HOME ACTIVITY ON RESUME");
        mContext = this;
        mAct = this;
        mymodel_sync_in.IsStarted = false ;
        DataLogin = HomeFunction.data_user(mContext);
        mymodel_pref.remove_like_preference(mAct,"search_term");

        TextResult.setVisibility(View.VISIBLE);

        mymodel_pref.put_my_value_string_preference( mAct, "current_broadcast_name", broadcast_name );
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        refresh_view();
    }

    private void refresh_view() {
        Log.i(TAG, "refresh_view start");
        new BigCalcul(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Home is the root of the history, so a step back has nowhere to go. The first button of the
     * top toolbar (the back button of every page) decides: a page to reach, through the history or
     * directly; without one, the app goes to the background.
     */
    public void BackDirective(){

        Log.d(TAG, "BackDirective START");
        JSONObject btn_back_obj = null;
        if (!tpl_id_toolbar_top.equals("")) {
            btn_back_obj = mymodel_sqlite.get_tbl_sqlite( mAct, "TOOLBAR_CHILDREN",  "_id_toolbar", tpl_id_toolbar_top , "pos", "asc" );
        }
        Log.d(TAG, "btn_back_obj : " + btn_back_obj);

        String function_name = mymodel_json.StrIsInObj( btn_back_obj, "function_name");
        String target_id_page = mymodel_json.StrIsInObj( btn_back_obj, "_id_page");

        if( function_name.equals("GoToActivityDirectiveWithBack") ){
            AppService.HistoryReadAndFindPage( mAct, btn_back_obj );
        } else if (!target_id_page.equals("") && !target_id_page.equals("{{back}}")) {
            mymodel_tpl.data_tpl_to_intent( mAct, btn_back_obj ) ;
        } else {
            moveTaskToBack(true);
        }
    }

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

            String function_name = mymodel_json.StrIsInObj( button_object, "function_name");

            if( function_name.equals( "take_screenshot" ) ) {
                mymodel_screenshot.take_screenshot(mAct);
            }

            if( function_name.equals( "refresh_view" ) ){
                refresh_view();
            }

            if( function_name.equals( "BackDirective" ) ){
                BackDirective();
            }

            // Names the Wi-Fi share in use; a non-empty "model" means the peer runs the app.
            if ( function_name.equals( "netD" ) ){

                JSONObject data_server = mymodel_json.StrToObject( mymodel_json.StrIsInObj( button_object, "data_server") );
                String model = mymodel_json.StrIsInObj( data_server, "model");
                String message_toasty = "";
                if( !model.equals("") ){
                    String id_server = mymodel_json.StrIsInObj( data_server, "_id_login");
                    JSONObject data_login = mymodel_sqlite.get_tbl_sqlite( mContext, "LOGIN", "id", id_server, "", "" );
                    String nom_server = mymodel_json.StrIsInObj( data_login, "nom");
                    message_toasty = "Actuellement connecté au partage WIFI "+model+" - " + nom_server ;
                }else{
                    message_toasty = "Actuellement connecté à un partage WIFI sans application PROLEX" ;
                }
                mymodel_toast.make_toasty( mAct, message_toasty, "success");
            }

            if( function_name.equals( "GoToActivityDirectiveWithBack" ) ){
                AppService.HistoryReadAndFindPage(mAct, button_object );
            }

            if( function_name.equals( "AddDirective" ) ){
                mymodel_tpl.data_tpl_to_intent( mAct, button_object ) ;
            }

            if ( function_name.equals( "GoToActivityDirective" ) ) {
                String target_id_page_button = mymodel_json.StrIsInObj( button_object, "_id_page");
                if (!target_id_page_button.equals("") && !target_id_page_button.equals("{{back}}")) {
                    mymodel_tpl.data_tpl_to_intent( mAct, button_object ) ;
                }
            }
        }
    };

    /**
     * Template and user data are read off the UI thread; the grid and the toolbars are built in
     * onPostExecute.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;

        private BigCalcul(Activity activity ) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject data_tpl = mymodel_tree.LoadTpl( activity, get_id_page );

            tpl_id_toolbar_top = mymodel_json.StrIsInObj( data_tpl, "id_toolbar_top");

            String tpl_clear_pref_array = mymodel_json.StrIsInObj( data_tpl, "clear_pref_array" );
            Log.d(TAG,"tpl_clear_pref_array => "+ tpl_clear_pref_array);
            mymodel_pref.remove_array_pref( activity, tpl_clear_pref_array );

            mymodel_pref.put_my_value_string_preference(activity, "pref_wifi_ip", mymodel_http.get_my_wifi_ip( activity ) );

            MainApp.get_id_user = mymodel_pref.get_my_value_string_preference(activity, MainApp.key_id_login_pref);

            mymodel_pref.put_my_value_boolean_preference(activity, "inbackground", false);
            mymodel_pref.put_my_value_string_preference(activity, "current_home", get_id_page );

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            GridView gridview = activity.findViewById(R.id.gridview);

            HomeFunction.change_height_home( activity, grid_layout_params ) ;
            mymodel_tpl.TplLoad( activity, get_id_page, null );
            HomeFunction.UpdateDisp( activity, activity , DataLogin, gridview, get_id_page );

            TextView TextResult = activity.findViewById(R.id.TextResult);
            TextResult.setVisibility(View.INVISIBLE);
        }
    }
}
