/*
 * Shows a logout confirmation screen whose message comes from the page template. On confirmation
 * it clears stored preferences and opens the login screen; on cancel it steps back in the app's
 * navigation history. The two buttons built here and broadcast messages carrying a function_name
 * both lead into logout or BackDirective. The receiver is handed to mymodel_broadcast in onResume
 * and removed in onPause, so messages are handled only between those two calls.
 */
package com.belvotor.gui.logout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONObject;

public class LogoutActivity extends GenericActivity {

    Activity mAct;
    Context mContext;
    /**
     * The map screen uses the same name; it is passed with mMessageReceiver to both the register
     * and the remove helper.
     */
    String broadcast_name = "generic_act";
    private String get_id_page;
    private String TAG="logout";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;mContext = this;
        setContentView(R.layout.logout);
        // The language code picks the template key below: for "fr" the message is read from the
        // "text_logout_fr" entry of data_tpl.
        String get_lg_user= mymodel_locale.get_lg_user(mAct);

        TextView myTitle =  findViewById(R.id.text_info);
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        JSONObject DataFull =  mymodel_tpl.LoadTplNew(mAct, get_id_page,null);
        Log.d(TAG,"DataFull home => "+DataFull.toString());
        JSONObject data_tpl =  mymodel_json.ObjIsInObj(DataFull,"data_tpl");
        String text_logout = mymodel_json.StrIsInObj(data_tpl,"text_logout_"+get_lg_user);
        Log.d(TAG,"text_logout => "+text_logout);
        myTitle.setText(text_logout);
        Button btn_ok =  findViewById(R.id.btn_ok);
        Button btn_ko =  findViewById(R.id.btn_ko);
        // Only "fr" gets French labels; every other language code gets the English ones.
        if (get_lg_user.equals("fr")) {
            btn_ok.setText("Oui");
            btn_ko.setText("Non");
        } else {
            btn_ok.setText("Yes");
            btn_ko.setText("No");
        }


        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logout();
            }

        });
        btn_ko.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BackDirective();
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME logout");
        mContext = this; mAct = this;

        // On resume the page id is taken from the current history entry rather than from the
        // "id_page" preference read in onCreate.
        JSONObject history = AppService.get_current_history(this);
        get_id_page = mymodel_json.StrIsInObj(history,"id_page");
        mymodel_tpl.TplLoad(mAct, get_id_page,null);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);


    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each message carries a JSON button object under the extra "button_object_str". Its
            // function_name selects the action, and names matching none of the checks do nothing.
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", intent.getExtras());
            String function_name = mymodel_json.StrIsInObj(button_object,"function_name");
            Log.i(TAG, "reception button_object " + button_object);
            if(function_name.equals("take_screenshot")){mymodel_screenshot.take_screenshot(mAct);}
            if(function_name.equals("BackDirective")){
                Log.i(TAG, "Active BackDirective");
                BackDirective();
            }
            // A broadcast "confirm" has the same effect as pressing the OK button.
            if(function_name.equals("confirm")){
                Log.i(TAG, "Active logout");
                logout();
            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackDirective();
    }
    /**
     * Steps one entry back through the shared service before closing this screen.
     */
    public void BackDirective(){
        MainApp.service.activityBack(mAct, 1);
        finish();
    }
    public void logout(){
        mymodel_pref.remove_preference(mContext);
        Intent loginActivity = new Intent(LogoutActivity.this, LoginSqliteActivity.class);
        startActivity(loginActivity);
        // finish() only schedules the close, so the statements after it still run and the default
        // SharedPreferences are wiped as well as the helper's removal; apply() writes the cleared
        // state asynchronously.
        finish();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sp.edit().clear().apply();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }


    }
