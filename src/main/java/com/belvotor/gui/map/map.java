/*
 * Displays an osmdroid map with a compass and template-driven drawing of items, and reacts to
 * broadcast commands that switch display mode, move the selection, update the position or
 * navigate. onCreate sets up tiles, zoom controls and a compass orientation provider. onResume
 * reloads the page template from the current history, restores the selected item id from
 * preferences and hands the template to map_function and map_draw. Each received broadcast ends by
 * saving the selected item id under a key built from the template's table_name. onPause pauses the
 * map, saves the osmdroid configuration and stops the compass and the receiver.
 */
package com.belvotor.gui.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;

public class map extends GenericActivity implements IOrientationConsumer {

    Activity mAct;
    Context mContext;
    String broadcast_name = "generic_act";
    String TAG="map";
    private String get_id_page;
    float gpsspeed, gpsbearing;

    /**
     * mode_display and tpl_table_name are static, so their values are shared by every instance of
     * this screen.
     */
    private static String mode_display = "chassis";
    String id_selected_SESSION = "";
    private static String tpl_table_name = "";
    String get_id_item ="";
    JSONObject DataTpl = null;

    MapView my_map = null;
    IOrientationProvider compass = null;
    int deviceOrientation = 0;
    /**
     * These position fields feed the GeomagneticField in onOrientationChanged; all of them start
     * at zero.
     */
    float lat=(float)0.0;float lon=(float)0.0;
    float alt=(float)0.0;
    long timeOfFix =(long)0.0;

    Float trueNorth=(float)0.0;
    @Override
    public void onOrientationChanged(float orientationToMagneticNorth, IOrientationProvider source) {

        synchronized (trueNorth) {

            // Declination depends on position, altitude and time, so it is rebuilt from the
            // current fields on each orientation update.
            GeomagneticField geomagneticField = new GeomagneticField(lat, lon, alt, timeOfFix);
            trueNorth = orientationToMagneticNorth + geomagneticField.getDeclination();

            // Brings headings past 360 back into range: magnetic 350 with declination 15 gives
            // 365, which is stored as 5.
            if (trueNorth > 360f) {
                trueNorth -= 360f;
            }

            float mAng;
            if (gpsspeed > 0.01f) {
                mAng = gpsbearing;
            } else {
                mAng = trueNorth;
            }

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;mContext = this;
        setContentView(R.layout.map);

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        mymodel_tpl.TplLoad(mAct, get_id_page, null);

        // The osmdroid configuration is loaded from the default SharedPreferences here and saved
        // back to them in onPause.
        Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        my_map = findViewById(R.id.map);
        // Uses the MAPNIK tile source with both the built-in zoom buttons and pinch gestures
        // enabled.
        my_map.setTileSource(TileSourceFactory.MAPNIK);
        my_map.setBuiltInZoomControls(true);
        my_map.setMultiTouchControls(true);


        CompassOverlay mCompassOverlay = new CompassOverlay(this, my_map);
        mCompassOverlay.enableCompass();
        my_map.getOverlays().add(mCompassOverlay);


        float test_az = mCompassOverlay.getOrientation();
        Log.d(TAG, "test_az : " + test_az);
        // This separate provider reports to this activity's onOrientationChanged, independently of
        // the overlay's own compass.
        compass = new InternalCompassOrientationProvider(this);
        compass.startOrientationProvider(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME MAP");
        mContext = this; mAct = this;
        my_map = findViewById(R.id.map);

        JSONObject history = AppService.get_current_history(mContext);
        get_id_page = mymodel_json.StrIsInObj(history,"id_page");
        DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page,null);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);



        id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mContext, id_selected_SESSION);
        Log.e(TAG, "x1 id_selected_SESSION : " + id_selected_SESSION);
        // The selection key is derived from the template: a table_name of "CHASSIS" gives
        // "id_selected_CHASSIS", the same key the GoToActivityDirective branch writes explicitly.
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        String pref_key_name = "id_selected_"+tpl_table_name;
        Log.v(TAG, "x1MAP -  pref_key_name : " + pref_key_name);
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
        Log.v(TAG, "x1MAP -  get_id_item : " + get_id_item);

        // The map is initialised and shown at the device position before drawing. Every resume
        // resets the mode to chassis, whatever mode was chosen earlier.
        map_function.init_map(mAct, my_map, DataTpl);
        map_function.show_my_position(mAct, my_map, DataTpl);

        mode_display = "chassis";

        map_draw.init_BigDraw(mAct, "chassis", DataTpl);

    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "mMessageReceiver map");
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", intent.getExtras());
            // The checks are separate ifs rather than an else chain. Names matching none of them
            // still reach the saving step at the end.
            String function_name = mymodel_json.StrIsInObj(button_object,"function_name");
            Log.i(TAG, "button_object : " + button_object);
            if(function_name.equals("BackDirective")){
                Log.i(TAG, "Active BackDirective");
                BackDirective();
            }

            if(function_name.equals("GoToActivityDirective")){
                // Stores the current item under "id_selected_CHASSIS" whatever the table_name is,
                // then hands the button object to the template helper.
                mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS",get_id_item);
                mymodel_tpl.data_tpl_to_intent(mAct, button_object);
            }
            if(function_name.equals("update_map")){
                map_function.update_my_position(mAct, my_map, button_object,DataTpl);
            }
            if(function_name.equals("show_chassis")){
                mode_display = "chassis";
                mymodel_pref.put_my_value_string_preference(mAct, "current_mode", mode_display);
                Log.v(TAG, "create_zone");
                map_draw.init_BigDraw(mAct, mode_display, DataTpl);
            }
            if(function_name.equals("clear_path")){
                Log.i(TAG, "Active clear_path");
                map_function.clear_path(my_map);
            }
            // Switches to track mode and clears the drawn path without redrawing anything here.
            if(function_name.equals("show_track")){
                mode_display = "track";
                mymodel_pref.put_my_value_string_preference(mAct, "current_mode", mode_display);
                map_function.clear_path(my_map);

            }
            // Saves the current mode unchanged, then calls show_my_position with the loaded
            // template.
            if(function_name.equals("show_my_position")){
                mymodel_pref.put_my_value_string_preference(mAct, "current_mode", mode_display);
                map_function.show_my_position(mAct, my_map, DataTpl);

            }


            // These navigation branches replace get_id_item with the id that map_draw returns for
            // the given direction.
            if(function_name.equals("CurrentItem")){
                Log.i(TAG, "Active CurrentItem");
                get_id_item = map_draw.highlight_selected_point(mAct, "CurrentItem");
            }
            if(function_name.equals("PrevItem")){
                Log.i(TAG, "Active PrevItem");
                get_id_item = map_draw.highlight_selected_point(mAct, "prev");
            }
            if(function_name.equals("NextItem")){
                Log.i(TAG, "Active NextItem");
                get_id_item = map_draw.highlight_selected_point(mAct, "next");
            }
            if(function_name.equals("FirstItem")){
                Log.i(TAG, "Active FirstItem");
                get_id_item = map_draw.highlight_selected_point(mAct, "first");
            }
            if(function_name.equals("LastItem")){
                Log.i(TAG, "Active LastItem");
                get_id_item = map_draw.highlight_selected_point(mAct, "last");
            }
            // Runs after every message, including unmatched ones. It rewrites the selection key
            // for the current table and drops that table's "ObjectTmp" entry.
            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_"+tpl_table_name, get_id_item);
            mymodel_pref.remove_my_value_object_preference(mAct, "ObjectTmp"+tpl_table_name);
            Log.v(TAG, "get_id_item ("+tpl_table_name+") deviens : "+get_id_item);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        map_function.pause_map();
        Configuration.getInstance().save(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        // The compass stop is wrapped so that any exception there is printed and the receiver is
        // still removed below.
        try {
            compass.stopOrientationProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }
        compass = null;
        try {
            mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackDirective();
    }
    /**
     * Same back step as the logout screen: one history entry back through the shared service, then
     * finish.
     */
    public void BackDirective(){
        MainApp.service.activityBack(mAct, 1);
        finish();
    }
}
