package com.belvotor.gui.reserve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Vehicle schema of the selected chassis: one cell per grid case (GRILLE_EQUIV). A tap on a case
 * opens the reserve form (FragmentReserve, declared in reserveform_create_fragment) in a popup.
 * Pickers opened from that form answer to broadcast_fragment_reserve because the last history
 * entry is this activity.
 */
public class SchemaReserveActivity extends GenericActivity {

    private static String TAG = "SchemaReserveActivity";

    /**
     * True while the reserve form in the popup holds changes not yet saved. FragmentReserve and
     * FragmentModale clear it on save and on "leave without saving".
     */
    public static Boolean editmode = false;

    private final String broadcast_name = "generic_act";

    Activity mAct;
    Context mContext;
    private String get_id_page = "";
    private GridView grid_case;
    private JSONArray list_case = new JSONArray();
    private PopupWindow popup_reserve = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schemareserve_create);
        mAct = this;
        mContext = this;

        grid_case = findViewById(R.id.gridview);
        grid_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open_case(mymodel_json.ObjIsInArrayIndex(list_case, position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mAct = this;
        mContext = this;

        // Runs before the fragments resume: FragmentReserve only refreshes while this is "true".
        boolean popup_open = popup_reserve != null && popup_reserve.isShowing();
        mymodel_pref.put_my_value_string_preference(mContext, "Popupisopen", popup_open ? "true" : "false");
        if (!popup_open) {
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        }
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        mymodel_tpl.TplLoad(mAct, get_id_page, null);
        refresh_view();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        if (popup_reserve != null && popup_reserve.isShowing()) {
            popup_reserve.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fills the schema with the grid cases not deleted, by name.
     */
    private void refresh_view() {
        list_case = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, "GRILLE_EQUIV", "deleted_on", "", "nom", "asc", "");
        int count_case = mymodel_json.LengthJSonArray(list_case);
        Log.d(TAG, "count_case : " + count_case);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < count_case; i++) {
            names.add(mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(list_case, i), "nom"));
        }
        grid_case.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Selects the case for the element lists of the form (prefs GRILLE_EQUIV, id_selected_case,
     * typeZone), then opens the form.
     */
    private void open_case(JSONObject case_obj) {
        String nom_case = mymodel_json.StrIsInObj(case_obj, "nom");
        Log.i(TAG, "open_case : " + nom_case);

        // Stored through Gson, the form that mymodel_sqlite_custom_ELEMENTS.req_element expects.
        mymodel_pref.put_my_value_object_preference(mContext, "GRILLE_EQUIV", case_obj);
        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_case", nom_case);
        mymodel_pref.put_my_value_string_preference(mContext, "typeZone", zone_of_case(nom_case));

        show_popup_reserve();
    }

    /**
     * First zone (";"-separated list in GRILLE_CASES_ZONES) of the case for the merchandise of the
     * chassis model, "1" when the model has none (same rule as the element lists).
     */
    private String zone_of_case(String nom_case) {
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_CHASSIS");
        JSONObject chassis = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        JSONObject modele = mymodel_sqlite.get_tbl_sqlite(mContext, "MODELES", "id", mymodel_json.StrIsInObj(chassis, "_id_modeles"), "", "");
        String id_marchandise = mymodel_json.StrIsInObj(modele, "_id_marchandise");
        if (id_marchandise.equals("")) {
            id_marchandise = "1";
        }
        JSONObject case_zone = mymodel_sqlite.get_tbl_sqlite(mContext, "GRILLE_CASES_ZONES", "nom|_id_marchandise|deleted_on", nom_case + "|" + id_marchandise + "|\"\"", "", "");
        String zone = mymodel_json.StrIsInObj(case_zone, "zone");
        String type_zone = zone.split(";")[0].trim();
        Log.d(TAG, "typeZone : " + type_zone);
        return type_zone;
    }

    /**
     * Shows the reserve form. The fragment is created while its layout is inflated, so the flags
     * it reads are set first.
     */
    private void show_popup_reserve() {
        if (popup_reserve != null && popup_reserve.isShowing()) {
            popup_reserve.dismiss();
        }
        editmode = false;
        mymodel_pref.put_my_value_string_preference(mContext, "Popupisopen", "true");
        // The pickers of the form answer to it, also after a screen opened from the form.
        mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "broadcast_fragment_reserve");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout_popup = inflater.inflate(R.layout.reserveform_create_fragment, null);

        popup_reserve = new PopupWindow(layout_popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup_reserve.setOutsideTouchable(true);
        popup_reserve.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup_reserve.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch in the form starts an edit; saving or leaving without saving ends it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }
                return false;
            }
        });
        popup_reserve.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "popup reserve dismiss, editmode : " + editmode);
                mymodel_pref.put_my_value_string_preference(mContext, "Popupisopen", "false");
                mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "");
                // Closed with nothing pending (saved, or left without saving): the form's
                // temporary object is dropped. Pending changes stay in it for the next opening.
                if (!editmode && !FragmentReserve.ObjectTmpName.equals("")) {
                    mymodel_pref.put_my_value_string_preference(mContext, FragmentReserve.ObjectTmpName, "");
                }
                editmode = false;
                mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
                // The same layout is inflated again on the next case: its fragment must be gone.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fooFragment);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
                popup_reserve = null;
                refresh_view();
            }
        });
        popup_reserve.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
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
     * Closes the reserve form when it is open, else leaves the schema.
     */
    public void BackDirective() {
        if (popup_reserve != null && popup_reserve.isShowing()) {
            popup_reserve.dismiss();
            return;
        }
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

            // Sent by the form when it is left without saving.
            if (function_name.equals("dismiss_popup")) {
                if (popup_reserve != null && popup_reserve.isShowing()) {
                    popup_reserve.dismiss();
                }
            }

            // Sent by the form so that its fields take the keyboard again.
            if (function_name.equals("setFocusable")) {
                if (popup_reserve != null && popup_reserve.isShowing()) {
                    popup_reserve.setFocusable(true);
                    popup_reserve.update();
                }
            }

            if (function_name.equals("refresh_view")) {
                refresh_view();
            }

            if (function_name.equals("BackDirective")) {
                BackDirective();
            }

            if (function_name.equals("GoToActivityDirective")) {
                String target_id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                if (!target_id_page.equals("") && !target_id_page.equals("{{back}}")) {
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }
            }
        }
    };
}
