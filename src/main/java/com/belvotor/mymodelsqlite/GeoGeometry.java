package com.belvotor.mymodelsqlite;

/**
 * Geometry on the earth sphere.
 */
public class GeoGeometry {

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees, on a
     * sphere of mymodel_gps_fct.radius km.
     */
    public static double distance(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(long2 - long1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return mymodel_gps_fct.radius * 1000 * c;
    }
}
