/*
 * A shape drawn on the territory map (circle, rectangle or line corridor) that filters outlets
 * by their coordinates. MapFilterActivity feeds it the touches, stores its data and extra data,
 * and TerritoryFragment later tests outlets with the MarkerChecker of the same type.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Point;
import android.location.Location;
import android.os.Parcelable;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLDataProxy;

public abstract class MapFilter {

    /**
     * 1 circle, 2 rectangle, 3 line: the codes MapFilterActivity and TerritoryFragment switch on.
     */
    public abstract int getType();

    /**
     * A touch on the map (a MotionEvent action) at screen coordinates.
     */
    public abstract void onTouch(int action, float x, float y);

    public abstract void draw(boolean isCallback);

    public abstract boolean contains(double lat, double lng);

    public abstract boolean isEmpty();

    public abstract double[] getFilterData();

    public abstract Parcelable getFilterExtraData();

    public abstract void remove();

    public abstract void setSize(int size);

    public abstract int getSize();

    public abstract boolean isResizable();

    /**
     * The map location under a screen point.
     */
    protected LatLng getLocationFromPoint(Projection projection, float x, float y) {
        return projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    /**
     * Distance in meters between the centre and a point of the edge.
     */
    protected static double toRadiusMeters(LatLng center, LatLng radius) {
        float[] result = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, radius.latitude, radius.longitude, result);
        return result[0];
    }

    public static class Utils {

        /**
         * The outlet-set subject type under which the filter's shape is stored.
         */
        public static String getSubjType(MapFilter filter) {
            switch (filter.getType()) {
                case 1:
                    return OLDataProxy.CIRCLE_FILTER_SUBJECT_TYPE;
                case 2:
                    return OLDataProxy.RECT_FILTER_SUBJECT_TYPE;
                default:
                    return OLDataProxy.LINE_FILTER_SUBJECT_TYPE;
            }
        }
    }
}
