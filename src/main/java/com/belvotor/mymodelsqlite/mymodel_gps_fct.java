/*
 * Decides for each incoming location fix whether it should be stored as a new track point, and
 * provides spherical geometry helpers for the map. DoRecordNewPt saves the fix into preferences,
 * builds the point's JSON, reads the session's stored points from the trackergps table newest
 * first, and gates recording on the point count, the elapsed time and the distance; it can also
 * post a stats notification. optiPoints reads the same table oldest first to build map markers.
 * CalculateBearing and CalculateDestinationLocation do great-circle math through DegToRad,
 * RadToDeg and the shared Earth radius.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

public class mymodel_gps_fct {

    private static String TAG = "GpsFct";


    /**
     * Earth radius that CalculateDestinationLocation uses to turn a distance into an angle; it is
     * in kilometres, so distances passed there must be in kilometres too.
     */
    public static double radius = 6371;


    /**
     * Returns an object holding do_record and a data object with the point; callers read do_record
     * to decide whether to insert data. The fix is written to the myspeed, mylat, mylng and
     * my_loc_time preferences before any decision is made, so those values update even when
     * do_record ends up false.
     */
    public static JSONObject DoRecordNewPt(Context mContext, String _id_session, Location loc_final) {
        Boolean do_record = false;
        JSONObject OutJsonObject = new JSONObject();
        // Written early so the key exists from the start; both return paths write it again.
        mymodel_json.PutBoolInObj(OutJsonObject, "do_record", do_record);
        /**
         * je capture les valeurs
         */
        String lat = loc_final.getLatitude() + "";
        String lng = loc_final.getLongitude() + "";
        long loc_time = loc_final.getTime();
        String n = mymodel_pref.get_my_value_string_preference(mContext, "mynorth");
        float speed_ms = loc_final.getSpeed();
        // Location speed is in metres per second, and multiplying by 3600/1000 gives km/h,
        // truncated by the int cast; for example 5.5 m/s becomes 19 km/h.
        int speed_kmh = (int) ((loc_final.getSpeed() * 3600) / 1000);
        String mylocationfake = mymodel_gps.IsFakeGps(mContext, loc_final);
        /**
         * je set les globals preference
         */
        mymodel_pref.put_my_value_string_preference(mContext, "myspeed", speed_ms + "");
        mymodel_pref.put_my_value_string_preference(mContext, "mylat", lat + "");
        mymodel_pref.put_my_value_string_preference(mContext, "mylng", lng + "");
        mymodel_pref.put_my_value_string_preference(mContext, "my_loc_time", loc_time + "");
        /**
         * j'insere le point s'il est > a la distance minimum entre points
         */
        int i_time_limit = 30;
        if (speed_kmh > 2) { // marche pied

            i_time_limit = 20;
        }
        if (speed_kmh > 10) { // velo

            i_time_limit = 5;
        }
        if (speed_kmh > 20) { // scooter

            i_time_limit = 2;
        }
        if (speed_kmh > 30) { // voiture/deux_roues

            i_time_limit = 2;
        }
        if (speed_kmh > 120) { // vtc

            i_time_limit = 10;
        }
        // Coordinates are cut with removeafterpoint at 7 for storage and comparison; the 5-digit
        // copies below are used only in the notification text.
        if (!lat.equals("")) {
            lat = mymodel_string.removeafterpoint(lat, 7);
            lng = mymodel_string.removeafterpoint(lng, 7);
        }
        String lat2 = mymodel_string.removeafterpoint(lat, 5);
        String lng2 = mymodel_string.removeafterpoint(lng, 5);

        /**
         * je prepare les donnees du nouveau point
         */
        JSONObject DataJSon = new JSONObject();
        mymodel_json.PutStrInObj(DataJSon, "lat", lat);
        mymodel_json.PutStrInObj(DataJSon, "lng", lng);
        mymodel_json.PutStrInObj(DataJSon, "n", n);
        mymodel_json.PutStrInObj(DataJSon, "s", speed_ms + "");
        mymodel_json.PutStrInObj(DataJSon, "myfakelocation", mylocationfake);

        /**
         * je recherche les points d'enregistrement ici
         */
        JSONArray JsonArrayTrack = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, "trackergps", "_id_session", _id_session, "updated_on", "desc", "");
        int nbpointsTemp = mymodel_json.LengthJSonArray(JsonArrayTrack);
        Log.v(TAG, " Points dans la session : " + nbpointsTemp);
        if (nbpointsTemp == 1) {
            Log.i(TAG, " 1er point dans la session ");
        }
        /**
         * Au debut, j'enregistre toujours tous les points dans les 10 points
         * puis j'insere
         */
        if (nbpointsTemp < 10) {
            Log.i(TAG, " Moins de 10 points");
            mymodel_json.PutBoolInObj(OutJsonObject, "do_record", true);
            mymodel_json.PutObjInObj(OutJsonObject, "data", DataJSon);
            return OutJsonObject;
        }
        Log.i(TAG, "trouve plus de 10 points");
        int lastindex_point = 0;
        JSONObject JSONObjectLast = mymodel_json.ObjIsInArrayIndex(JsonArrayTrack, lastindex_point); // je recupere le premier avec ordre decroissant de date
        String id_session = mymodel_json.StrIsInObj(JSONObjectLast, "id");
        String lat_last = mymodel_json.StrIsInObj(JSONObjectLast, "lat");
        String lng_last = mymodel_json.StrIsInObj(JSONObjectLast, "lng");
        String time_last_insert = mymodel_json.StrIsInObj(JSONObjectLast, "updated_on");
        // Time since the last stored point's updated_on, divided by 1000 before it is compared
        // with i_time_limit.
        long distance_today = mymodel_date.twoDatesBetweenTimeNow(time_last_insert) / 1000;
        /**
         * je convertis les strings en double
         */
        Double dlat_last = mymodel_string.StrToDouble(lat_last);
        Double dlng_last = mymodel_string.StrToDouble(lng_last);
        Double dlat = mymodel_string.StrToDouble(lat);
        Double dlng = mymodel_string.StrToDouble(lng);
        // Distance from the last stored point, scaled by 100 so it can be compared with the fixed
        // threshold of 100 below.
        Double distance_point = GeoGeometry.distance(dlat, dlng, dlat_last, dlng_last) * 100;
        // Records only when the last point has coordinates, enough time has passed for the current
        // speed tier, and the scaled distance exceeds 100. For example, at 15 km/h a point needs
        // at least 5 elapsed units. If any test fails, do_record stays false.
        if (!(lat_last.equals("") && lng_last.equals("")) && (distance_today >= i_time_limit) && (distance_point > 100)) {
            do_record = true;
        }
        /**
         * texte de la notification des stats gps
         */
        String sama = speed_kmh + "km/h," + lat2 + "," + lng2 + "," + mymodel_string.explode(mymodel_date.gen_date(), " ")[1];
        /**
         * Gestion des notifications gps stats
         * */
        JSONObject NotifyObject = new JSONObject();
        mymodel_json.PutStrInObj(NotifyObject, "msg_title", sama);
        mymodel_json.PutStrInObj(NotifyObject, "msg_text", sama);
        mymodel_json.PutStrInObj(NotifyObject, "priority", "LOW");
        /**
         * je recupere le GPS Stats
         */
        if (mymodel_param.get_param_str(mContext, "notif_gps_stat").equals("true")) {
            mymodel_notification.createNotificationv2(mContext, NotifyObject);
        }
        mymodel_json.PutBoolInObj(OutJsonObject, "do_record", do_record);
        mymodel_json.PutObjInObj(OutJsonObject, "data", DataJSon);
        return OutJsonObject;
    }


    /**
     * teste si le point est dans la zone visible de la carte
     */
    public static Boolean isInBoundingBpx(MapView mMapView, Double dlat, Double dlng) {
        // Reads the map's current projection, so the result follows the area visible at call time
        // and changes as the user pans or zooms.
        BoundingBox bBox = mMapView.getProjection().getBoundingBox();
        Double lat = dlat;
        Double lng = dlng;
        Boolean moly = bBox.contains(lat, lng);
        if (moly) {
            return true;
        }
        return false;
    }

    /**
     * @param mAct
     * @param mMapView
     * @param _id_sess
     * @return
     *         return la liste des points de la session (a partir du deuxieme) pour tracer des markers
     *         pas d'objet JSON ni de POLYLINE
     */
    public static ArrayList<GeoPoint> optiPoints(Activity mAct, MapView mMapView, String _id_sess) {

        Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.i(TAG, " ->->->Start optiPoints<-<-<- ");
        ArrayList<GeoPoint> ListPoint = new ArrayList<GeoPoint>();
        /**
         * j'appelle ici la liste de tous les points de la session
         * avec date ascendante
         */
        JSONArray get_trackergps = mymodel_sqlite.get_tbl_liste_sqlite_json_compress(mAct, "trackergps", "_id_session", _id_sess, "created_on", "asc", "");
        int all_nb_gps = mymodel_json.LengthJSonArray(get_trackergps);
        Double Dlat = 0.00;
        Double Dlng = 0.00;
        for (int i = 1; i < all_nb_gps; i++) {
            int i_sub = i - 1;
            JSONObject JSONObjectTmpSub = mymodel_json.ObjIsInArrayIndex(get_trackergps, i_sub);
            JSONObject JSONObjectTmpIn = mymodel_json.ObjIsInArrayIndex(get_trackergps, i);
            /**
             * je recupere le temps du dernier updated
             * date dernier point
             * date dernier point updated
             */
            String timeLast_First = mymodel_json.StrIsInObj(JSONObjectTmpIn, "updated_on");
            String timeLast_Second = mymodel_json.StrIsInObj(JSONObjectTmpSub, "updated_on");
            /**
             * je recupere les vals
             */
            Dlat = mymodel_string.StrToDouble(mymodel_json.StrIsInObj(JSONObjectTmpIn, "lat"));
            Dlng = mymodel_string.StrToDouble(mymodel_json.StrIsInObj(JSONObjectTmpIn, "lng"));
            Double Dlat_last = mymodel_string.StrToDouble(mymodel_json.StrIsInObj(JSONObjectTmpSub, "lat"));
            Double Dlng_last = mymodel_string.StrToDouble(mymodel_json.StrIsInObj(JSONObjectTmpSub, "lng"));
            /**
             * ajout du point a la liste
             */
            ListPoint.add(new LabelledGeoPoint(Dlat, Dlng, "Point #" + i));

        }

        return ListPoint;
    }


    /**
     * Initial great-circle bearing from mylocation to mlLoc, in degrees. atan2 gives -180 to 180;
     * adding 360 and taking modulo 360 maps this to 0 up to 360, so -90 becomes 270 while 45 stays
     * 45.
     */
    public static double CalculateBearing(Location mylocation, Location mlLoc) {
        double lat1 = DegToRad(mylocation.getLatitude());
        double lat2 = DegToRad(mlLoc.getLatitude());

        double dLon = DegToRad(mlLoc.getLongitude() - mylocation.getLongitude());

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = RadToDeg(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Projects a point along a great circle from mylocation. Dividing the distance by radius gives
     * the angular distance, the destination formulas give latitude and longitude in radians, and
     * these are converted back to degrees on a new Location.
     */
    public static Location CalculateDestinationLocation(Location mylocation, double bearing, double distance) {
        /** bearing should be in degrees and distance in km */

        double distanceRadians = distance / radius;

        double bearingRadians = DegToRad(bearing);

        Log.d(TAG, "calc lat1 : " + mylocation.getLatitude());
        Log.d(TAG, "calc lon1 : " + mylocation.getLongitude());

        double lat1 = DegToRad(mylocation.getLatitude());
        double lon1 = DegToRad(mylocation.getLongitude());


        Log.d(TAG, "calc lat1 degree : " + lat1);
        Log.d(TAG, "calc lon1 degree : " + lon1);

        double rder = Math.asin(Math.sin(lat1) * Math.cos(distanceRadians)
                + Math.cos(lat1) * Math.sin(distanceRadians)
                * Math.cos(bearingRadians));
        double rlon = lon1
                + Math.atan2(
                Math.sin(bearingRadians) * Math.sin(distanceRadians)
                        * Math.cos(lat1),
                Math.cos(distanceRadians) - Math.sin(lat1) * Math.sin(rder));

        //normalize lon to -180..+180
        double lon2 = (rlon + 3 * Math.PI) % (2 * Math.PI) - Math.PI;


        Log.d(TAG, "intermediaryLat : " + rder);
        Log.d(TAG, "intermediaryLng : " + lon2);

        double lat2_n = RadToDeg(rder);
        double lng2_n = RadToDeg(lon2);

        Log.d(TAG, "lat2_n : " + lat2_n);
        Log.d(TAG, "lng2_n : " + lng2_n);

        // Only latitude and longitude are set on the returned Location.
        Location destinationLocation = new Location("dummyprovider");
        destinationLocation.setLatitude(lat2_n);
        destinationLocation.setLongitude(lng2_n);

        return new Location(destinationLocation);
    }

    /**
     * Degrees to radians, so 180 gives pi; RadToDeg below is the inverse.
     */
    public static double DegToRad(double gps_val) {

        double temp = (gps_val * Math.PI) / 180;
        return temp;
    }

    public static double RadToDeg(double gps_val) {

        double temp = (gps_val * 180) / Math.PI;
        return temp;
    }
}
