package com.belvotor.gui.reserve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;

import org.json.JSONObject;

/**
 * Reserve form of the selected chassis on a full screen, without the schema: no grid case and no
 * zone, so the element pickers list every element of the client (mymodel_sqlite_custom_ELEMENTS
 * tests this class name). FragmentReserve is declared in reserveform_create.
 */
public class CreateReserve extends GenericActivity {

    private static String TAG = "CreateReserveAct";
    private final String broadcast_name = "generic_act";
    private final String broadcast_name_reserve = "broadcast_fragment_reserve";
    Activity mAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAct = this;
        // No case selected: the element lists are not filtered by zone.
        mymodel_pref.put_my_value_string_preference(this, "GRILLE_EQUIV", "");
        mymodel_pref.put_my_value_string_preference(this, "id_selected_case", "");
        mymodel_pref.put_my_value_string_preference(this, "typeZone", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserveform_create);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAct = this;
        // Set before the fragment resumes: the form is shown, and the pickers answer to it.
        mymodel_pref.put_my_value_string_preference(mAct, "Popupisopen", "true");
        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", broadcast_name_reserve);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept while the form is hidden, so a picker opened as a new screen still answers to it.
        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDirective();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Leaves the form; what was not saved is dropped.
     */
    public void BackDirective() {
        SchemaReserveActivity.editmode = false;
        if (!FragmentReserve.ObjectTmpName.equals("")) {
            mymodel_pref.put_my_value_string_preference(mAct, FragmentReserve.ObjectTmpName, "");
        }
        mymodel_pref.put_my_value_string_preference(mAct, "Popupisopen", "false");
        MainApp.service.activityBack(mAct, 1, null);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name = mymodel_json.StrIsInObj(button_object, "function_name");
            Log.i(TAG, "function_name : " + function_name);

            // The form is left without saving ("dismiss_popup") or by a back button.
            if (function_name.equals("dismiss_popup") || function_name.equals("BackDirective")) {
                BackDirective();
            }
        }
    };
}
