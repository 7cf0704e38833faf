package com.belvotor.gui.contresign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONObject;

/**
 * Host of FragmentDetailChassis (declared in valide_reserve) on its page: the page's top toolbar,
 * whose title_activity the fragment sets to the chassis shown, above the pager.
 */
public class DetailChassisActivity extends GenericActivity {

    private static String TAG = "DetailChassisActivity";
    private final String broadcast_name = "generic_act";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valide_reserve);
    }

    @Override
    public void onResume() {
        super.onResume();
        mymodel_pref.put_my_value_string_preference(this, "current_broadcast_name", broadcast_name);
        mymodel_broadcast.create_broadcast(this, broadcast_name, mMessageReceiver);
        mymodel_tpl.TplLoad(this, mymodel_pref.get_my_value_string_preference(this, "id_page"), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mymodel_broadcast.remove_broadcast(this, broadcast_name, mMessageReceiver);
    }

    /** The toolbar's back button. */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", intent.getExtras());
            String function_name = mymodel_json.StrIsInObj(button_object, "function_name");
            Log.d(TAG, "function_name : " + function_name);
            if (function_name.equals("BackDirective")) {
                MainApp.service.activityBack(DetailChassisActivity.this, 1, null);
            }
        }
    };
}
