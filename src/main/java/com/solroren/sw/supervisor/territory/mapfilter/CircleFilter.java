/*
 * Lets the user draw a circular area on a Google map and then tests whether coordinates fall
 * inside it. A touch-down fixes the center, each move resizes the circle, and the finishing event
 * fills the circle and commits {latitude, longitude, radius} to MarkerCheckerImpl. contains()
 * reads only that committed data. The same three-value array, plus the camera position, is what
 * the restore constructor takes to rebuild a saved filter.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.solroren.sw.SWE.utils.Location;

public class CircleFilter extends MapFilter {

    /**
     * Radius in meters as passed to the map circle, capped at 99999 by validateRadius and written
     * as the third filter value.
     */
    private double mRadius;
    private LatLng mStartPoint;
    private Circle mCircle;
    private MapFilterCallback mCallback;
    protected GoogleMap mMap;
    /**
     * Camera at the moment a drag began, or the restored one; handed out as extra data so a saved
     * filter can reopen on the same view.
     */
    private CameraPosition mCameraPosition;

    /**
     * Holds the last committed center and radius, so hit tests ignore the live circle while a drag
     * is still in progress.
     */
    private MarkerCheckerImpl mMarkerChecker = new MarkerCheckerImpl();

    public CircleFilter(GoogleMap map, MapFilterCallback callback) {
        mMap = map;
        mCallback = callback;
    }

    /**
     * Rebuilds a saved filter from {latitude, longitude, radius} and an optional CameraPosition.
     * No circle is added here, so getSize returns 0 and isEmpty is true until draw is called.
     */
    public CircleFilter(GoogleMap map, MapFilterCallback callback, double[] data, Parcelable position) {
        mMap = map;
        mCallback = callback;

        mStartPoint = new LatLng(data[0], data[1]);
        mCameraPosition = (CameraPosition) position;
        mRadius = data[2];
        // A saved camera is restored exactly; otherwise the camera is fitted to the points one
        // radius north, east, south and west of the center, with 60 pixels of padding, so a 1000 m
        // radius frames a box about 2 km across.
        if (mCameraPosition != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 0));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 90));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 180));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 270));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 60),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mCameraPosition = mMap.getCameraPosition();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }

        mMarkerChecker.setData(data);
    }


    /**
     * Up or cancel dereferences mCircle, so they rely on a preceding down having created it.
     */
    @Override
    public void onTouch(int event, float x, float y) {
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                setStartPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                // The camera is captured at drag start so the extra data matches the view the
                // circle was drawn on.
                mCameraPosition = mMap.getCameraPosition();
                break;

            case MotionEvent.ACTION_MOVE:
                setEndPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mCircle.setFillColor(Color.argb(179, 208, 223, 248));
                mMarkerChecker.setData(getFilterData());
                if (mCallback != null) {
                    mCallback.onFilterDrawComplete();
                }
                break;
        }
    }

    /**
     * Adds a zero-radius circle with no fill at the touch point; it grows during moves and gets
     * its fill only when the gesture ends.
     */
    public void setStartPoint(LatLng location) {
        mCircle = mMap.addCircle(new CircleOptions()
                .center(location).radius(0)
                .strokeWidth(3).strokeColor(Color.rgb(133, 176, 246))
                .fillColor(0x0));
        mStartPoint = location;
        mRadius = 0;
    }

    public void setEndPoint(LatLng location) {
        // The radius is recomputed from the fixed center to the current touch on every move and
        // capped before the circle is resized.
        mRadius = toRadiusMeters(mStartPoint, location);
        validateRadius();
        mCircle.setRadius(mRadius);
    }

    /**
     * Replaces any existing circle with a filled one at the stored center and radius; the callback
     * fires only when finished is true, so intermediate redraws stay silent.
     */
    @Override
    public void draw(boolean finished) {
        remove();
        mCircle = mMap.addCircle(new CircleOptions()
                .center(mStartPoint).radius(mRadius)
                .strokeWidth(3).strokeColor(Color.rgb(133, 176, 246))
                .fillColor(Color.argb(179, 208, 223, 248)));
        if (mCallback != null && finished) {
            mCallback.onFilterDrawComplete();
        }
    }

    /**
     * Does nothing until a circle exists; otherwise the new radius is capped, applied, committed
     * to the checker and reported.
     */
    @Override
    public void setSize(int size) {
        if (mCircle != null) {
            mRadius = size;
            validateRadius();
            mCircle.setRadius(mRadius);
            mMarkerChecker.setData(getFilterData());
            mCallback.onFilterDrawComplete();
        }
    }

    /**
     * Caps the radius, so 150000 becomes 99999 while 500 is kept.
     */
    private void validateRadius() {
        if (mRadius > 99999) {
            mRadius = 99999;
        }
    }

    /**
     * Reads the drawn circle and truncates, so a radius of 120.7 gives 120; without a circle it
     * returns 0, which isEmpty relies on.
     */
    @Override
    public int getSize() {
        if (mCircle == null)
            return 0;
        else
            return (int) mCircle.getRadius();
    }

    @Override
    public boolean contains(double lat, double lng) {
        return mMarkerChecker.contains(lat, lng);
    }

    @Override
    public boolean isEmpty() {
        return getSize() == 0;
    }

    /**
     * The center is read from the drawn circle, so a circle must exist; this three-value layout is
     * what setData and the restore constructor expect.
     */
    @Override
    public double[] getFilterData() {
        return new double[]{mCircle.getCenter().latitude, mCircle.getCenter().longitude, mRadius};
    }

    @Override
    public Parcelable getFilterExtraData() {
        return mCameraPosition;
    }

    @Override
    public void remove() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    /**
     * A point counts as inside when its distance to the stored center is at most the radius, so
     * points on the boundary are included.
     */
    public static class MarkerCheckerImpl implements MarkerChecker {

        private double mLatitude;
        private double mLongitude;
        private double mRadius;

        public MarkerCheckerImpl() {
        }

        @Override
        public void setData(double[] data) {
            mLatitude = data[0];
            mLongitude = data[1];
            mRadius = data[2];
        }

        @Override
        public boolean contains(double lat, double lon) {
            return Location.distanceBetween(lat, lon, mLatitude, mLongitude) <= mRadius;
        }
    }

}
