package com.solroren.sw.SWE.utils;

public class Location {

    /**
     * Distance in meters between two points given in degrees, on the WGS84 ellipsoid (the
     * platform's computation).
     */
    public static double distanceBetween(double startLatitude, double startLongitude,
                                         double endLatitude, double endLongitude) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }
}
