package com.belvotor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;

/** Base of the app's screens: each resume and pause goes through AppService, which keeps the history. */
public class GenericActivity extends AppCompatActivity {

    /**
     * "CleanFragment" on "generic_activity" (sent when a popup hosting a fragment closes) removes
     * that fragment ("unique_tag"), so the popup's layout can be inflated again.
     */
    private final BroadcastReceiver popupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String function_name = mymodel_json.StrIsInObj(mymodel_extra.GetExtraJson("button_object_str", intent.getExtras()), "function_name");
            Fragment popup = getSupportFragmentManager().findFragmentByTag("unique_tag");
            if (function_name.equals("CleanFragment") && popup != null) {
                getSupportFragmentManager().beginTransaction().remove(popup).commit();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MainApp.service.activityResume(this);
        mymodel_broadcast.create_broadcast(this, "generic_activity", popupReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApp.service.activityPause(this);
        mymodel_broadcast.remove_broadcast(this, "generic_activity", popupReceiver);
    }
}
