/*
 * Lets the user drag a rectangle on a Google map, draws it as a polygon and answers whether a
 * latitude and longitude fall inside it. A touch down anchors one corner and adds an outline, each
 * move sets the opposite corner and derives the other two from screen coordinates, and lifting the
 * finger fills the shape, hands the corners to the marker checker and notifies the callback.
 * Corners travel as eight doubles ordered top-left, bottom-left, bottom-right, top-right, and the
 * restoring constructor and MarkerCheckerImpl read them back in that order. The camera position is
 * kept as extra data so a restored filter can reframe the map.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RectFilter extends MapFilter {

    private GoogleMap mMap;
    private LatLng mTopLeftPoint, mBottomLeftPoint, mTopRightPoint, mBottomRightPoint;
    /**
     * mRight is set to -1 on each touch down and stays there until a move arrives, which tells the
     * up handler whether anything was dragged.
     */
    private float mLeft, mTop, mRight = -1, mBottom;
    private Polygon mRectPolygon;
    /**
     * contains reads only this checker's copy of the corners, so it reflects the last finished
     * drag or restored data, not a rectangle still being dragged.
     */
    private MarkerCheckerImpl mMarkerChecker = new MarkerCheckerImpl();
    private MapFilterCallback mCallback;
    private CameraPosition mCameraPosition;

    public RectFilter(GoogleMap googleMap, MapFilterCallback callback) {
        mMap = googleMap;
        mCallback = callback;
    }

    /**
     * location needs eight values in the corner order above; this constructor draws nothing, so
     * the polygon exists only after draw is called.
     */
    public RectFilter(GoogleMap googleMap, MapFilterCallback callback, double[] location, Parcelable parcelableCamera) {
        mMap = googleMap;
        mCallback = callback;
        mTopLeftPoint = new LatLng(location[0], location[1]);
        mBottomLeftPoint = new LatLng(location[2], location[3]);
        mBottomRightPoint = new LatLng(location[4], location[5]);
        mTopRightPoint = new LatLng(location[6], location[7]);
        mCameraPosition = (CameraPosition) parcelableCamera;
        // A saved camera is restored exactly; otherwise the map animates to fit all four corners
        // with 60 pixels of padding, and the camera is recorded only when that animation finishes,
        // so a cancelled animation leaves it null.
        if (mCameraPosition != null)
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mTopLeftPoint);
            builder.include(mTopRightPoint);
            builder.include(mBottomRightPoint);
            builder.include(mBottomLeftPoint);
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 60), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mCameraPosition = mMap.getCameraPosition();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        mMarkerChecker.setData(location);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onTouch(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLeft = x;
                mTop = y;
                // Resetting here means a tap without movement is not treated as a completed
                // rectangle.
                mRight = -1;
                setStartPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                mCameraPosition = mMap.getCameraPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                mRight = x;
                mBottom = y;
                setEndPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // After a tap with no move, mRight is still -1, so no fill is applied, the checker
                // keeps its old data and the callback is not called.
                if (mRight != -1) {
                    mRectPolygon.setFillColor(Color.argb(179, 208, 223, 248));
                    mMarkerChecker.setData(getFilterData());
                    if (mCallback != null) {
                        mCallback.onFilterDrawComplete();
                    }
                }
                break;
        }
    }

    public void setStartPoint(LatLng start) {
        remove();
        mTopLeftPoint = start;
        // All four corners start at the touch point, so isEmpty stays true until a move spreads
        // them.
        mBottomLeftPoint = mTopRightPoint = mBottomRightPoint = start;
        mRectPolygon = mMap.addPolygon(new PolygonOptions()
                .add(start)
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246)));
    }

    public void setEndPoint(LatLng end) {
        mBottomRightPoint = end;
        // Bottom-left uses the down x with the current y, and top-right the current x with the
        // down y; a down at (100, 50) and a move to (300, 200) give bottom-left at (100, 200) and
        // top-right at (300, 50), keeping the shape square to the screen.
        mBottomLeftPoint = getLocationFromPoint(mMap.getProjection(), mLeft, mBottom);
        mTopRightPoint = getLocationFromPoint(mMap.getProjection(), mRight, mTop);
        mRectPolygon.setPoints(createRectangle());
    }

    @Override
    public void draw(boolean isCallback) {
        // Any earlier polygon is removed first, and the new one is filled at once, unlike the
        // outline added during a drag.
        remove();
        mRectPolygon = mMap.addPolygon(new PolygonOptions()
                .addAll(createRectangle())
                .fillColor(Color.argb(179, 208, 223, 248))
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246)));
        if (mCallback != null && isCallback)
            mCallback.onFilterDrawComplete();
    }

    public List<LatLng> createRectangle() {
        // This order matches getFilterData and the checker, so the polygon and the stored corners
        // trace the same outline.
        return Arrays.asList(mTopLeftPoint, mBottomLeftPoint, mBottomRightPoint, mTopRightPoint);
    }

    @Override
    public boolean contains(double lat, double lng) {
        return mMarkerChecker.contains(lat, lng);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no polygon, or the top-right or bottom-left corner lies within 1e-7 degrees
        // of the top-left one, as happens after a bare tap.
        return mRectPolygon == null || (Math.abs(mTopLeftPoint.latitude - mTopRightPoint.latitude) < 0.0000001 &&
                Math.abs(mTopLeftPoint.longitude - mTopRightPoint.longitude) < 0.0000001) ||
                (Math.abs(mTopLeftPoint.latitude - mBottomLeftPoint.latitude) < 0.0000001 &&
                        Math.abs(mTopLeftPoint.longitude - mBottomLeftPoint.longitude) < 0.0000001);
    }

    @Override
    public double[] getFilterData() {
        return new double[]{mTopLeftPoint.latitude, mTopLeftPoint.longitude, mBottomLeftPoint.latitude, mBottomLeftPoint.longitude,
                mBottomRightPoint.latitude, mBottomRightPoint.longitude, mTopRightPoint.latitude, mTopRightPoint.longitude};
    }

    @Override
    public Parcelable getFilterExtraData() {
        // Null when the framing animation was cancelled before finishing.
        return mCameraPosition;
    }

    @Override
    public void remove() {
        if (mRectPolygon != null) {
            mRectPolygon.remove();
            // Clearing the field makes isEmpty report true and lets a second remove call do
            // nothing.
            mRectPolygon = null;
        }
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public static class MarkerCheckerImpl implements MarkerChecker {
        private ArrayList<LatLng> polyLoc;

        @Override
        public void setData(double[] dataArr) {
            // Only the first eight values are read, paired as latitude then longitude.
            polyLoc = new ArrayList<>(4);
            polyLoc.add(new LatLng(dataArr[0], dataArr[1]));
            polyLoc.add(new LatLng(dataArr[2], dataArr[3]));
            polyLoc.add(new LatLng(dataArr[4], dataArr[5]));
            polyLoc.add(new LatLng(dataArr[6], dataArr[7]));
        }

        // Ray casting point-in-polygon test; edges crossing the antimeridian are shifted by 360 degrees
        @Override
        public boolean contains(double lat, double lng) {
            LatLng test = new LatLng(lat, lng);
            boolean result = false;

            // Ray casting walks each edge from its previous vertex, starting with the edge from
            // the last vertex back to the first, and flips the result at each crossing, so an odd
            // count means inside.
            LatLng last1 = polyLoc.get(polyLoc.size() - 1);

            for (LatLng last2 : polyLoc) {
                double last1Longitude = last1.longitude;
                double last2Longitude = last2.longitude;

                double pointLongitude = test.longitude;
                double minus = last2Longitude - last1Longitude;
                // For an edge from 170 to -170 the difference is -340; with a test longitude of
                // 175, -170 becomes 190, so the edge spans 170 to 190 and minus becomes 20.
                if (Math.abs(minus) > 180) {
                    if (pointLongitude > 0) {
                        while (last1Longitude < 0)
                            last1Longitude += 360;

                        while (last2Longitude < 0)
                            last2Longitude += 360;
                    } else {
                        while (last1Longitude > 0)
                            last1Longitude -= 360;

                        while (last2Longitude > 0)
                            last2Longitude -= 360;
                    }
                    minus = last2Longitude - last1Longitude;
                }
                // The half-open ranges count a vertex shared by two edges only once and ensure
                // minus is never zero below.
                if ((last1Longitude <= pointLongitude && pointLongitude < last2Longitude)
                        || (last1Longitude >= pointLongitude && pointLongitude > last2Longitude)) {
                    // Interpolates the edge's latitude at the test longitude and counts a crossing
                    // when the edge lies north of the point.
                    if (last1.latitude + (pointLongitude - last1Longitude) * ((last2.latitude - last1.latitude) / minus) > test.latitude) {
                        result = !result;
                    }
                }
                last1 = last2;
            }

            return result;
        }
    }
}
