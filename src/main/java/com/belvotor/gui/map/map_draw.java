/*
 * Draws a session's recorded points on an osmdroid map and lets the user step a highlighted
 * selection through them. init_BigDraw binds the views, reads the session and item ids from
 * preferences, puts a blue marker on the active item and starts BigDraw. BigDraw's onPostExecute
 * runs draw_path and, when an item id is known, highlight_selected_point. draw_path asks
 * filter_point for rows with numeric coordinates and stores one circle and one oriented line per
 * row, so PolygonList, PolylineList and filtered_list share indexes. highlight_selected_point
 * moves the static index_selected, then recolours, centres on and describes that entry.
 */
package com.belvotor.gui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

/**
 * Every field the methods use is static, so all callers share one set of views, lists and
 * selection.
 */
public class map_draw {
    private static String TAG = "mdraw";
    private static ImageView img_item;
    private static MapView my_map ;
    private static String mode_display="";
    private static TextView info_cell;
    /**
     * get_id_item is the item to highlight after drawing; an empty value skips the highlight in
     * onPostExecute.
     */
    private static String get_id_item = "",id_selected_SESSION;
    /**
     * index_selected indexes filtered_list, PolylineList and PolygonList at once; iptTot is the
     * count of valid points from the last filter_point run.
     */
    private static int index_selected=0,iptTot=0;
    /**
     * Loaded only while null, so the CHASSIS form is read once and reused by later init_BigDraw
     * calls.
     */
    private static JSONArray DataForm;
    private static JSONObject  DataPageTpl;
    private static List<Polyline> PolylineList = new ArrayList<Polyline>();
    private static List<Polygon> PolygonList = new ArrayList<Polygon>();
    private static String tpl_table_name ="",table_trackergps="trackergps";
    private static JSONArray filtered_list = new JSONArray();
    Activity mAct;
    Context mContext;
    private static IMapController mapController;


    public map_draw() {} //constructeur vide

    /**
     * Must run before draw_path or highlight_selected_point, since it sets my_map, info_cell,
     * mapController and DataPageTpl, which both use.
     */
    public static void init_BigDraw(Activity activity, String mode_display2, JSONObject DataPageTpl2) {
        Log.i(TAG, "init_BigDraw start");
        my_map = (MapView) activity.findViewById(R.id.map);
        info_cell = (TextView) activity.findViewById(R.id.info_cell);
        img_item = (ImageView) activity.findViewById(R.id.img_item);
        // Fresh lists restart overlay indexes at 0 so they line up with the new filtered_list;
        // overlays already on the map are not removed here.
        PolylineList = new ArrayList<Polyline>();
        PolygonList = new ArrayList<Polygon>();
        mapController = my_map.getController();
        DataPageTpl = DataPageTpl2;
        mode_display = mode_display2;
        tpl_table_name = mymodel_json.StrIsInObj(DataPageTpl2, "table_name");
        String pref_key_name = "id_selected_" + tpl_table_name;
        id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        get_id_item = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);
        Log.v(TAG, "pref_key_name : " + pref_key_name);
        Log.v(TAG, "get_id_item : " + get_id_item);
        Log.v(TAG, "id_selected_SESSION : " + id_selected_SESSION);
        Log.v(TAG, "mode_display : " + mode_display);
        if (DataForm == null) {
            DataForm = mymodel_sqlite.LoadForm("CHASSIS", activity);
        }

        String tpl_active_table = mymodel_pref.get_my_value_string_preference(activity, "tpl_table_name");
        String pref_key_name2 = "id_selected_" + tpl_active_table;
        Log.v(TAG, "x1 -  pref_key_name2 : "  + pref_key_name2);
        get_id_item = mymodel_pref.get_my_value_string_preference(activity, pref_key_name2);
        Log.v(TAG, "mode simple -  tpl_table_name : "  + tpl_active_table + ", get_id_item => " + get_id_item);
        // Loads the active item's row so it gets its own blue marker before the asynchronous
        // drawing starts.
        JSONObject obj_id = mymodel_sqlite.get_tbl_sqlite(activity,tpl_active_table,"id",get_id_item,"","");
        map_function.create_poi_by_obj( activity, my_map,obj_id,null,"BLUE");

        new BigDraw(activity).execute();
    }

    private static void filter_point(Activity activity) {
        JSONArray points = new JSONArray();
        filtered_list = new JSONArray();
        iptTot = 0;
        int nb_pt = 0;
        // "track" is matched case-sensitively and CHASSIS case-insensitively; any other mode
        // leaves nb_pt at 0, so filtered_list stays empty and iptTot stays 0.
        if (mode_display.equals("track")) {
            points = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, table_trackergps, "_id_session|_id_login", id_selected_SESSION, "created_on", "asc","");
            nb_pt = mymodel_json.LengthJSonArray(points);
        }
        if (mode_display.equalsIgnoreCase("CHASSIS")) {
            Log.i(TAG, "draw_chassis start req_sqlite : ");
            // The values are joined with "|" in the same order as the field list
            // "_id_session|deleted_on"; the second value is the two-character string of two double
            // quotes.
            String what_search = id_selected_SESSION + "|" + "\"\"";
            points  = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, "CHASSIS", "_id_session|deleted_on", what_search, "created_on", "asc", "");

            nb_pt = mymodel_json.LengthJSonArray(points);
        }

        for (int i = 0; i < nb_pt; i++) {
            JSONObject point =  mymodel_json.ObjIsInArrayIndex(points,i);
            String id_pt = mymodel_json.StrIsInObj(point,"id");
            String lat_pt = mymodel_json.StrIsInObj(point,"lat");
            String lng_pt = mymodel_json.StrIsInObj(point,"lng");
            String str_true_north = mymodel_json.StrIsInObj(point,"true_north");
            Float true_north_float = mymodel_string.StrToFloat(str_true_north);
            String created_on_pt = mymodel_json.StrIsInObj(point,"created_on");

            Boolean isValid = true;
            if(lat_pt.equals("")){isValid = false; }
            Log.i(TAG,"id_pt : " + id_pt + " true_north_float :  " + true_north_float + "(" + str_true_north + ") lat_pt : " + lat_pt + " lng_pt : " + lng_pt + "  created_on_pt : " + created_on_pt);
           //test si donnée nulle
            if (!lat_pt.matches("-?\\d*\\.?\\d+")){ Log.v(TAG, "lat_pt en erreur"); isValid = false; }else{Log.v(TAG, "lat_pt en ok");}
            // Same pattern as for lat: optional minus, optional digits, optional dot, then at
            // least one digit, so "45.12", "-3" and ".5" pass while "", "45.", "1e5" and " 45"
            // fail.
            if (!lng_pt.matches("-?\\d*\\.?\\d+")){ Log.v(TAG,  "lng_pt en erreur"); isValid = false; }else{Log.v(TAG, "lng_pt en ok");}
            if (lat_pt.equals("")){ isValid = false; }
            if (lat_pt.equals(0)){ isValid = false; }
            // Only rows with valid lat and lng reach filtered_list; true_north is not checked, so
            // a row with an unparsable heading still passes.
            if(isValid){
                mymodel_json.PutObjInArray(filtered_list, point);
            }
            // Recomputed on each pass, so after the loop it equals the size of filtered_list; with
            // no rows the loop never runs and the reset value 0 stands.
            iptTot = mymodel_json.LengthJSonArray(filtered_list);
            Log.v(TAG, "Nbr de points total : " + iptTot);
        }
    }

    /**
     * Appends to PolygonList and PolylineList without clearing them, so it should run once per
     * init_BigDraw or the list indexes drift from filtered_list.
     */
    public static void draw_path(Activity activity)
    {
        String id_parent_iconpoi_car        = mymodel_json.StrIsInObj(DataPageTpl, "iconpoi_car");
        Log.i(TAG, "draw_path start mode_display : " + mode_display );
        Log.v(TAG, "id_parent_iconpoi_car : " + id_parent_iconpoi_car);

        filter_point(activity);

        for (int i = 0; i < iptTot; i++) {
            JSONObject point =  mymodel_json.ObjIsInArrayIndex(filtered_list, i);
            String lat_pt = mymodel_json.StrIsInObj(point,"lat");
            String lng_pt = mymodel_json.StrIsInObj(point,"lng");
            String str_true_north = mymodel_json.StrIsInObj(point,"true_north");
            Double lat_double = mymodel_string.StrToDouble(lat_pt);
            Double lng_double = mymodel_string.StrToDouble(lng_pt);
            Double true_north_double = mymodel_string.StrToDouble(str_true_north);
            Polygon circle = map_function.create_circle( my_map, point, null, lat_double, lng_double, true_north_double, "BLUE");
            // Stored at the same index as its row in filtered_list; highlight_selected_point
            // relies on this to recolour the right circle.
            PolygonList.add(circle);
            Polyline my_line =   map_function.create_line_oriented( my_map,  lat_double,  lng_double,  true_north_double,"BLUE");
            PolylineList.add(my_line);
            my_map.getOverlayManager().add(my_line);
            double distance_double = 1.5;
            // Finds the point 1.5 units from the row along its true_north heading; the circle
            // drawn there goes on the map but not into PolygonList, so it is never recoloured.
            GeoPoint geo_point_target =  map_function.movePoint(lat_double, lng_double, distance_double,true_north_double);
            Double lat_target_double = mymodel_string.StrToDouble("" + geo_point_target.getLatitude());
            Double lng_target_double = mymodel_string.StrToDouble("" + geo_point_target.getLongitude());
            Log.v(TAG,"lat_target_double : " + lat_target_double);
            Log.v(TAG,"lat_target_double : " + lng_target_double);
            Polygon circle1 = map_function.create_circle( my_map, point, null, lat_target_double, lng_target_double, true_north_double, "BLUE");
            try {
                my_map.getOverlayManager().add(circle1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id of the selected row, or "" when index_selected matches no stored line, for
     * example when the list is empty.
     */
    public static String highlight_selected_point(Activity activity, String type_next_stop) {
        String id_selected= "";
        Log.i(TAG, "highlight_selected_point : " + type_next_stop);
        switch (type_next_stop) {
            case "first" :
                Log.i(TAG, "selectionne et centre sur le PREMIER point");
                index_selected = 0;
                break;
            case "next" :
                // With iptTot 5, index 3 becomes 4; at index 4 a toast is shown and the index
                // stays 4.
                if (index_selected <iptTot-1) {
                    index_selected = index_selected + 1;
                }else{
                    mymodel_toast.make_toast(activity, "Pas de point suivant");
                }
                break;
            case "prev" :
                if (type_next_stop.equals("prev")) {
                    if (index_selected > 0) {
                        index_selected = index_selected -1;
                    }else{
                        mymodel_toast.make_toast(activity, "Pas de point précédent");
                    }
                }
                break;
            case "last" :
                Log.i(TAG, "selectionne et centre sur le DERNIER point");
                // With no valid points iptTot is 0 and this gives -1, so no line matches and "" is
                // returned.
                index_selected = iptTot-1;
                break;

            case "CurrentItem" :
                Log.v(TAG, "start search CurrentItem");
                // Keys the lookup on the template table name, unlike init_BigDraw, whose final id
                // came from the active-table preference.
                String pref_key_name = "id_selected_" + tpl_table_name;
                Log.v(TAG, "pref_key_name : " + pref_key_name);
                get_id_item = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);
                Log.v(TAG, "get_id_item : " + get_id_item);
                String id = "";
                // Scans every row without stopping, so the last matching id wins; if none matches,
                // index_selected keeps its previous value.
                for (int icl = 0; icl < iptTot; icl++) {
                    JSONObject obj = mymodel_json.ObjIsInArrayIndex(filtered_list, icl);
                    String _id_login_obj = mymodel_json.StrIsInObj(obj, "id");
                    if (_id_login_obj.equals(get_id_item)) {
                        Log.i(TAG, "trouve index id item en cours");
                        id = "" + icl;
                    }
                }
                if (id.equals("")) {
                    Log.v(TAG, "à pas trouvé get_id_item");
                }else{
                    Log.i(TAG, "a trouvé get_id_item => " + id);
                    index_selected = mymodel_json.StrToInt(id);
                }

                break;
            // An unknown value leaves the index as it was, but the recolouring below still runs.
            default: {
                Log.i(TAG, "default");
            }
        }
        Log.i(TAG, "index_selected : " + index_selected );

        // Fires whenever the result is 0, including "first" and a CurrentItem found at index 0.
        if (index_selected == 0) {
            mymodel_toast.make_toast(activity, "Premier point de la liste");
        }
        if (index_selected == iptTot) {
            mymodel_toast.make_toast(activity, "Dernier point de la liste " + index_selected);
        }
        Log.i(TAG, "index_selected : " + index_selected + " / " + iptTot );

        int count_overlay = PolylineList.size();
        Log.i(TAG, "count_overlay : " + count_overlay  );
        int count_circle = PolygonList.size();
        Log.i(TAG, "count_circle : " + count_circle  );
        // Alpha 100 of 255 gives roughly 39% opaque red for the selection and the same alpha of
        // green for the rest.
        int color_selected = Color.argb(100, 255, 0, 0);
        int color_not_selected = Color.argb(100, 0, 255, 0);
        Polyline line;
        for (int ol = 0; ol < count_overlay; ol++) {
            line = PolylineList.get(ol);
            // Always reads the selected row, not row ol, so every pass of the loop gets the same
            // object.
            JSONObject obj_id = mymodel_json.ObjIsInArrayIndex(filtered_list,index_selected);
            String obj_traceur = mymodel_json.StrIsInObj(obj_id, "_id_hardware");
            Log.v(TAG, "id_hardware " + obj_traceur);
            // Only the line at the selected index updates info_cell, the map centre and img_item;
            // every other line is just turned green.
            if (ol == index_selected) { //selected
                id_selected = mymodel_json.StrIsInObj(obj_id, "id");
                Log.i(TAG, "passe en couleur highlight le point " + id_selected  );
                String text = "tot pt : " + iptTot + "/  " + count_overlay + "\n";
                text += "pt en cours : " + index_selected + " (" + id_selected + ")\n";
                text += mymodel_display.form_to_text(activity, null, activity, DataForm, DataPageTpl, obj_id, "select_field_table", "select_field");
                info_cell.setText(text);
                String lat_pt = mymodel_json.StrIsInObj(obj_id,"lat");
                String lng_pt = mymodel_json.StrIsInObj(obj_id,"lng");
                Double lat_double = mymodel_string.StrToDouble(lat_pt);
                Double lng_double = mymodel_string.StrToDouble(lng_pt);
                GeoPoint geo_point_target = new GeoPoint(lat_double,lng_double);
                // Centres on the selected point without changing the zoom level.
                mapController.setCenter(geo_point_target);
                //img
                mymodel_display.img_to_display2(img_item, activity, activity, DataPageTpl,obj_id);
                line.setColor(color_selected); //red
            } else {
                line.setColor(color_not_selected); //green
            }
        }
        Polygon circle;
        // Circles share the line indexes, so the same index_selected turns one circle red and the
        // rest green.
        for (int ol = 0; ol < count_circle; ol++) {
            circle =  PolygonList.get(ol);
            if (ol == index_selected) { //selected
                circle.setFillColor(color_selected);
                circle.setStrokeColor(color_selected);
            }else{
                circle.setFillColor(color_not_selected);
                circle.setStrokeColor(color_not_selected);
            }
        }
        return id_selected;
    }

    //async
    private static class BigDraw extends AsyncTask<Void, Integer, Void> {
        /**
         * Kept so onPostExecute can pass the activity to draw_path and highlight_selected_point.
         */
        Activity activity;
        public BigDraw(Activity activity){
            this.activity = activity;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
        }
        @Override
        protected Void doInBackground(Void ... params)
        {
            // Overlays are added to my_map on the UI thread, in onPostExecute.
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after the empty doInBackground, so all overlay creation and
            // recolouring happen on the main thread.
            Log.i(TAG, "map onPostExecute");
            draw_path(activity);
            if (!get_id_item.equals("")) {
                highlight_selected_point(activity, "CurrentItem"); //selectionne et center le point en cours de selection
            }

           // Forces a redraw so overlays added and recoloured here become
           // visible.
           my_map. invalidate();
        }
    }

}
