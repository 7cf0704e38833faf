package com.belvotor.gui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_gps_fct;
import com.belvotor.mymodelsqlite.mymodel_infowindow;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_toast;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the map screen (map, map_draw): map set-up, the device position marker and
 * the overlays drawn for the points. Distances are in metres, bearings in degrees from true
 * north.
 */
public class map_function {
    public static String TAG = "map_function";

    private static final double DEFAULT_ZOOM = 18.0;
    private static final double CIRCLE_RADIUS_M = 0.5;
    private static final double LINE_LENGTH_M = 1.5;
    private static final float LINE_WIDTH = 5f;

    // State of the map screen shown now; pause_map has no arguments.
    private static MapView current_map = null;
    private static Activity map_activity = null;
    private static JSONObject map_tpl = null;
    private static MarkerInfoWindow map_info_window = null;
    private static Marker my_position_marker = null;

    /**
     * Binds the helpers to this map and template, restarts the map after a pause and sets the
     * starting zoom.
     */
    public static void init_map(Activity activity, MapView my_map, JSONObject DataTpl) {
        Log.i(TAG, "init_map start");
        map_activity = activity;
        current_map = my_map;
        map_tpl = DataTpl;
        // The bubble shows rows of the template's table, so it is rebuilt for each template.
        map_info_window = null;
        my_position_marker = null;
        my_map.onResume();
        my_map.getController().setZoom(DEFAULT_ZOOM);
    }

    /**
     * Places the device marker at the last GPS fix (prefs mylat/mylng/mynorth) and centres the
     * map on it.
     */
    public static void show_my_position(Activity activity, MapView my_map, JSONObject DataTpl) {
        GeoPoint position = pref_position(activity);
        if (position == null) {
            mymodel_toast.make_toast(activity, "Position GPS inconnue");
            return;
        }
        place_my_position(my_map, position, pref_double(activity, "mynorth"));
        my_map.getController().setCenter(position);
        my_map.invalidate();
    }

    /**
     * Moves the device marker to the position carried by the button (lat, lng, true_north) or,
     * without one, to the last GPS fix. The map is not re-centred.
     */
    public static void update_my_position(Activity activity, MapView my_map, JSONObject button_object, JSONObject DataTpl) {
        Double lat = to_double(mymodel_json.StrIsInObj(button_object, "lat"));
        Double lng = to_double(mymodel_json.StrIsInObj(button_object, "lng"));
        Double north = to_double(mymodel_json.StrIsInObj(button_object, "true_north"));
        GeoPoint position;
        if (lat != null && lng != null) {
            position = new GeoPoint(lat, lng);
        } else {
            position = pref_position(activity);
            north = pref_double(activity, "mynorth");
        }
        if (position == null) {
            Log.v(TAG, "update_my_position : pas de position");
            return;
        }
        place_my_position(my_map, position, north);
        my_map.invalidate();
    }

    /**
     * Removes the drawn path: every line and circle overlay. Markers and the compass stay.
     */
    public static void clear_path(MapView my_map) {
        List<Overlay> to_remove = new ArrayList<Overlay>();
        for (Overlay overlay : my_map.getOverlays()) {
            if (overlay instanceof Polyline || overlay instanceof Polygon) {
                to_remove.add(overlay);
            }
        }
        my_map.getOverlays().removeAll(to_remove);
        InfoWindow.closeAllInfoWindowsOn(my_map);
        my_map.invalidate();
    }

    /**
     * Pauses the map shown by init_map (tile loading, open bubbles) when its screen goes to the
     * background.
     */
    public static void pause_map() {
        if (current_map == null) {
            return;
        }
        InfoWindow.closeAllInfoWindowsOn(current_map);
        current_map.onPause();
    }

    /**
     * Adds a marker for a table row at its lat/lng; the bubble shows the row and opens its page.
     * info_window null = the map's bubble. Returns null for a missing row or position.
     */
    public static Marker create_poi_by_obj(Activity activity, MapView my_map, JSONObject obj, MarkerInfoWindow info_window, String color) {
        if (obj == null) {
            return null;
        }
        Double lat = to_double(mymodel_json.StrIsInObj(obj, "lat"));
        Double lng = to_double(mymodel_json.StrIsInObj(obj, "lng"));
        if (lat == null || lng == null) {
            Log.v(TAG, "create_poi_by_obj : pas de position pour " + mymodel_json.StrIsInObj(obj, "id"));
            return null;
        }
        Marker marker = new Marker(my_map);
        marker.setPosition(new GeoPoint(lat, lng));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        Drawable icon = marker.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(to_color(color), PorterDuff.Mode.SRC_IN);
            marker.setIcon(icon);
        }
        // mymodel_infowindow reads the row from the title and the id from the id.
        marker.setId(mymodel_json.StrIsInObj(obj, "id"));
        marker.setTitle(obj.toString());
        marker.setInfoWindow(info_window != null ? info_window : map_info_window(activity, my_map));
        my_map.getOverlays().add(marker);
        my_map.invalidate();
        return marker;
    }

    /**
     * Adds a filled circle at lat/lng for the point (row) and returns it so that it can be
     * re-coloured. info_window null = the map's bubble.
     */
    public static Polygon create_circle(MapView my_map, JSONObject point, InfoWindow info_window, Double lat, Double lng, Double true_north, String color) {
        Polygon circle = new Polygon(my_map);
        circle.setPoints(Polygon.pointsAsCircle(new GeoPoint(lat, lng), CIRCLE_RADIUS_M));
        int color_int = to_color(color);
        circle.setFillColor(Color.argb(100, Color.red(color_int), Color.green(color_int), Color.blue(color_int)));
        circle.setStrokeColor(color_int);
        circle.setStrokeWidth(2f);
        if (point != null) {
            circle.setId(mymodel_json.StrIsInObj(point, "id"));
            circle.setTitle(point.toString());
        }
        if (info_window != null) {
            circle.setInfoWindow(info_window);
        } else if (map_activity != null) {
            circle.setInfoWindow(map_info_window(map_activity, my_map));
        }
        my_map.getOverlayManager().add(circle);
        return circle;
    }

    /**
     * Line from lat/lng towards the bearing, showing which way the point faces. The caller adds
     * it to the map.
     */
    public static Polyline create_line_oriented(MapView my_map, Double lat, Double lng, Double bearing, String color) {
        Polyline line = new Polyline(my_map);
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        points.add(new GeoPoint(lat, lng));
        points.add(movePoint(lat, lng, LINE_LENGTH_M, bearing));
        line.setPoints(points);
        line.setColor(to_color(color));
        line.setWidth(LINE_WIDTH);
        return line;
    }

    /**
     * Point reached from lat/lng after distance metres on the bearing (degrees).
     */
    public static GeoPoint movePoint(Double lat, Double lng, double distance, Double bearing) {
        Location start = new Location(TAG);
        start.setLatitude(lat);
        start.setLongitude(lng);
        // CalculateDestinationLocation takes the distance in km.
        Location target = mymodel_gps_fct.CalculateDestinationLocation(start, bearing == null ? 0 : bearing, distance / 1000.0);
        return new GeoPoint(target.getLatitude(), target.getLongitude());
    }

    private static void place_my_position(MapView my_map, GeoPoint position, Double north) {
        if (my_position_marker == null || !my_map.getOverlays().contains(my_position_marker)) {
            my_position_marker = new Marker(my_map);
            my_position_marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            my_position_marker.setInfoWindow(null);
            my_map.getOverlays().add(my_position_marker);
        }
        my_position_marker.setPosition(position);
        if (north != null) {
            // Marker rotation turns counter-clockwise; a bearing turns clockwise.
            my_position_marker.setRotation((float) -north.doubleValue());
        }
    }

    private static MarkerInfoWindow map_info_window(Activity activity, MapView my_map) {
        if (map_info_window == null) {
            String table_name = mymodel_json.StrIsInObj(map_tpl, "table_name");
            map_info_window = new mymodel_infowindow(activity, my_map, map_tpl, mymodel_sqlite.LoadForm(table_name, activity));
        }
        return map_info_window;
    }

    private static GeoPoint pref_position(Context context) {
        Double lat = pref_double(context, "mylat");
        Double lng = pref_double(context, "mylng");
        if (lat == null || lng == null) {
            return null;
        }
        return new GeoPoint(lat, lng);
    }

    private static Double pref_double(Context context, String key) {
        return to_double(mymodel_pref.get_my_value_string_preference(context, key));
    }

    // Signed decimal or null (mymodel_string.StrToDouble turns negative values into 0).
    private static Double to_double(String value) {
        if (value == null || value.trim().equals("")) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Colour name ("BLUE") or "#RRGGBB"; blue when unknown.
    private static int to_color(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLUE;
        }
    }
}
