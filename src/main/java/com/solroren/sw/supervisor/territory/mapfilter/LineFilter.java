/*
 * Lets the user drag a line on a Google map and turns it into a rectangle that extends a given
 * width on both sides of the line, then tests coordinates against that rectangle. A touch-down
 * records the screen start and freezes the map projection and camera. Each move redraws a straight
 * polyline, and the finishing event converts the width to pixels and builds the four corners in
 * screen space. Those corners are mapped back to LatLng through the frozen projection, drawn as a
 * polygon and loaded into MarkerCheckerImpl. getFilterData packs corners, center-relative screen
 * endpoints, width and camera into 18 doubles, which the second constructor reads back to rebuild
 * the shape.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineFilter extends MapFilter {

    private Polyline mPolyline;
    private Polygon mSquarePolygon;
    /**
     * Half-width of the rectangle in screen pixels, derived from mSizeMeters at the current
     * camera; when it is 0, drawRect falls back to the meter-based corners.
     */
    private float mSizePixels;
    private GoogleMap mMap;
    private LatLng mStartPoint;
    /**
     * Projection captured at touch-down. All later screen-to-LatLng conversions use it, so the
     * corners stay tied to the view the line was drawn on.
     */
    private Projection mFilterProjection;

    /**
     * Screen coordinates: (x1,y1) and (x2,y2) are the line ends, and (x3,y3) and (x4,y4) are those
     * ends shifted sideways by mSizePixels. x2 stays 0 until a move is seen.
     */
    private float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3, y3, x4, y4;
    private int mSizeMeters = 100;

    /**
     * Screen center of the map view. Endpoints are saved relative to it, so a restored filter
     * lands at the same screen position.
     */
    private int xCenter, yCenter;

    /**
     * Last computed corners, in the order start-left, end-left, end-right, start-right; it stays
     * empty until drawRect runs.
     */
    private ArrayList<LatLng> mPolyLoc = new ArrayList<>();

    private MapFilterCallback mCallback;

    private MarkerCheckerImpl mMarkerCheckerImpl = new MarkerCheckerImpl();
    private CameraPosition mCameraPosition;

    public LineFilter(SupportMapFragment supportMapFragment, GoogleMap map, MapFilterCallback callback) {
        mMap = map;
        mCallback = callback;
        // The center is taken from the view's measured size, so the view must already have been
        // laid out.
        View view = supportMapFragment.getView();
        xCenter = view.getMeasuredWidth() / 2;
        yCenter = view.getMeasuredHeight() / 2;
    }

    /**
     * Rebuilds a saved filter from the 18-value layout written by getFilterData. The polyline is
     * drawn here, but the rectangle only appears after draw is called.
     */
    public LineFilter(SupportMapFragment supportMapFragment, GoogleMap map, MapFilterCallback callback, double[] data, Parcelable position) {
        this(supportMapFragment, map, callback);

        mCameraPosition = (CameraPosition) position;

        // This undoes the center-relative saving: if xCenter is 500 and data[8] is 120, x1 becomes
        // 380.
        x1 = (float) (xCenter - data[8]);
        y1 = (float) (yCenter - data[9]);
        x2 = (float) (xCenter - data[10]);
        y2 = (float) (yCenter - data[11]);
        mSizeMeters = (int) data[12];

        // If no camera was passed, one is rebuilt from the target, zoom, tilt and bearing saved at
        // indices 13 to 17.
        if (mCameraPosition == null) {
            mCameraPosition = new CameraPosition(
                    new LatLng(data[13],
                            data[14]),
                    (float) data[15],
                    (float) data[16],
                    (float) data[17]);
        }
        // The camera must be moved before the projection is read, so the saved screen points map
        // to the same geographic spots they had when the filter was saved.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        mFilterProjection = map.getProjection();

        mStartPoint = getLocationFromPoint(mMap.getProjection(), x1, y1);
        setEndPoint(getLocationFromPoint(mFilterProjection, x2, y2));

        // The pixel width is recomputed for the restored zoom, while the hit test uses the saved
        // corners directly.
        mSizePixels = metersToEquatorPixels(mSizeMeters);
        mMarkerCheckerImpl.setData(data);
    }

    @Override
    public void onTouch(int event, float x, float y) {
        switch (event) {
            // Fixing the start, the projection and the camera together keeps the whole gesture in
            // one frame of reference, even if the map changes afterwards.
            case MotionEvent.ACTION_DOWN:
                x1 = x;
                y1 = y;
                x2 = 0;
                y2 = 0;
                mStartPoint = getLocationFromPoint(mMap.getProjection(), x1, y1);
                mFilterProjection = mMap.getProjection();
                mCameraPosition = mMap.getCameraPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                x2 = x;
                y2 = y;
                setEndPoint(getLocationFromPoint(mFilterProjection, x2, y2));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that never produced a move leaves x2 at 0 and draws no rectangle.
                if (x2 != 0) {
                    onDraw();
                }
                break;
        }
    }

    /**
     * Replaces the previous preview line with a line from the fixed start to the current point;
     * the width comes from a dimension resource, so it is the same on every move.
     */
    public void setEndPoint(LatLng location) {
        removePolyline();
        PolylineOptions options = new PolylineOptions();
        Resources resources = SalesWorksApplication.getContext().getResources();
        options.add(mStartPoint, location);
        mPolyline = mMap.addPolyline(options.color(Color.BLUE));
        mPolyline.setWidth(resources.getDimensionPixelSize(R.dimen.map_line_filter_width));
    }

    /**
     * Redraws the rectangle from the current state; the callback fires only when finished is true.
     */
    @Override
    public void draw(boolean finished) {
        drawRect();
        if (mCallback != null && finished) {
            mCallback.onFilterDrawComplete();
        }
    }

    private void onDraw() {

        // The width is first recomputed in pixels for the current zoom, and then the rectangle is
        // built and committed.
        setSize(mSizeMeters);
        drawRect();
        mMarkerCheckerImpl.setData(getFilterData());

        if (mCallback != null) {
            mCallback.onFilterDrawComplete();
        }
    }

    /**
     * The polygon is created with just the start point and then given the full corner list;
     * mPolyLoc copies those corners for isEmpty and getFilterData.
     */
    private void drawRect() {
        removePolygon();
        calculatePoints();

        mSquarePolygon = mMap.addPolygon(new PolygonOptions()
                .add(mStartPoint)
                .fillColor(Color.argb(179, 208, 223, 248))
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246)));

        List<LatLng> points;

        if (mSizePixels != 0)
            points = createRectangleByPx();
        else
            points = createRectangleByLatLng(mSizeMeters);

        mSquarePolygon.setPoints(points);

        mPolyLoc = new ArrayList<>(points);
    }

    /**
     * Updates the width, rebuilds the rectangle and the hit-test data, and notifies the callback,
     * which must be set.
     */
    @Override
    public void setSize(int sizeMeters) {
        mSizeMeters = sizeMeters;
        mSizePixels = metersToEquatorPixels(mSizeMeters);

        drawRect();
        mMarkerCheckerImpl.setData(getFilterData());
        mCallback.onFilterDrawComplete();
    }

    @Override
    public int getSize() {
        return mSizeMeters;
    }

    /**
     * @param aMeters Distance in meters which you want convert
     * @return Distance in pixels corresponding to distance in meters
     * on this point
     */
    public int metersToEquatorPixels(float aMeters) {

        // Converts meters to pixels at the camera target. It first measures how many meters 0.5
        // degrees of longitude covers there, to get degrees per meter, then places a point aMeters
        // east of the target and returns the horizontal pixel distance between the two points. At
        // the equator, 0.5 degrees is about 55.6 km, so 100 m comes to about 0.0009 degrees.
        LatLng point = new LatLng(mMap.getCameraPosition().target.latitude,
                mMap.getCameraPosition().target.longitude);
        int deegres = 1;

        Location c1 = new Location("");
        c1.setLatitude(point.latitude);
        c1.setLongitude(point.longitude);

        Location c2 = new Location("");
        c2.setLatitude(point.latitude);
        c2.setLongitude(point.longitude + 0.5);
        double metersForDeegre = (0.5d / c1.distanceTo(c2));

        LatLng testLatLng = new LatLng(point.latitude, point.longitude + (metersForDeegre * deegres) * aMeters);

        Projection mapProjection = mMap.getProjection();
        Point iconPoint = mapProjection.toScreenLocation(point);
        Point iconPoint2 = mapProjection.toScreenLocation(testLatLng);

        return Math.abs(iconPoint2.x - iconPoint.x);
    }

    /**
     * Computes the sideways offset for both ends. atan2 runs on screen coordinates, where y grows
     * downward.
     */
    private void calculatePoints() {

        float xR = x2 - x1;
        float yR = y2 - y1;

        double angle = (float) Math.atan2(yR, xR);

        /* Swap start and end points so that the angle is never positive */
        if (angle > 0) {
            float tmp = x1;
            x1 = x2;
            x2 = tmp;
            tmp = y1;
            y1 = y2;
            y2 = tmp;
            calculatePoints();
            return;
        }

        // The offset is turned a right angle from the line. For a line from (0,0) to (10,-10),
        // atan2 gives -pi/4 and angle becomes pi/4; with a width of 10 px, (x3,y3) is about
        // (7.07,7.07), which is perpendicular to the direction (1,-1). A horizontal line gives
        // angle pi/2, so the offset points straight down the screen.
        angle = Math.PI / 2 - Math.abs(angle);

        x3 = (float) (x1 + mSizePixels * Math.cos(angle));
        y3 = (float) (y1 + mSizePixels * Math.sin(angle));

        x4 = (float) (x2 + mSizePixels * Math.cos(angle));
        y4 = (float) (y2 + mSizePixels * Math.sin(angle));
    }

    /**
     * The first two corners mirror the offset to the other side of the line, so the rectangle is 2
     * x mSizePixels wide and centered on the line.
     */
    private List<LatLng> createRectangleByPx() {
        return Arrays.asList(getLocationFromPoint(mFilterProjection, x1 - (x3 - x1), y1 - (y3 - y1)),
                getLocationFromPoint(mFilterProjection, x2 - (x3 - x1), y2 - (y3 - y1)),
                getLocationFromPoint(mFilterProjection, x4, y4),
                getLocationFromPoint(mFilterProjection, x3, y3));
    }

    /**
     * The fallback when the pixel width is 0. Both ends are shifted size meters north and east;
     * the mirrored corners reuse the offset measured at the first end, while start2 is computed at
     * the second end's latitude.
     */
    private List<LatLng> createRectangleByLatLng(int size) {
        LatLng end = getLocationFromPoint(mFilterProjection, x1, y1);
        LatLng end2 = getLocationFromPoint(mFilterProjection, x2, y2);
        LatLng start = countCorrectRectPosByDistance(end, size);
        LatLng start2;

        double latX = end.latitude - (start.latitude - end.latitude);
        double lngY = end.longitude - (start.longitude - end.longitude);
        LatLng mirroredEnd = new LatLng(latX, lngY);

        start2 = countCorrectRectPosByDistance(end2, size);
        latX = end2.latitude - (start.latitude - end.latitude);
        lngY = end2.longitude - (start.longitude - end.longitude);
        LatLng mirroredEnd2 = new LatLng(latX, lngY);

        return Arrays.asList(mirroredEnd, mirroredEnd2, start2, start);
    }

    /**
     * Shifts a point sizeMeters north and sizeMeters east. The longitude step is divided by
     * cos(latitude) because meridians converge: 100 m is about 0.0009 degrees of latitude, and at
     * 60 degrees latitude it is about 0.0018 degrees of longitude.
     */
    private LatLng countCorrectRectPosByDistance(LatLng latLng, int sizeMeters) {

        double lat = latLng.latitude;
        double lng = latLng.longitude;

        // 6378137 is the equatorial Earth radius in meters
        double toRaF1 = (sizeMeters / 6378137.0);
        double toRaF2 = (sizeMeters / (6378137 * Math.cos(Math.PI * lat / 180)));

        lat = lat + toRaF1 * 180 / Math.PI;
        lng = lng + toRaF2 * 180 / Math.PI;

        return new LatLng(lat, lng);
    }

    @Override
    public boolean contains(double lat, double lng) {
        return mPolyLoc != null && contains(new LatLng(lat, lng));
    }

    @Override
    public boolean isEmpty() {

        // A rectangle counts as empty when corners 0 and 1 coincide within 1e-7 degrees, meaning a
        // zero-length line, or corners 0 and 3 coincide, meaning zero width.
        if (mPolyLoc == null || mPolyLoc.isEmpty()) {
            return true;
        }

        double delta = 1E-7;
        return
                Math.abs(mPolyLoc.get(0).latitude - mPolyLoc.get(1).latitude) < delta
                        && Math.abs(mPolyLoc.get(0).longitude - mPolyLoc.get(1).longitude) < delta

                        || Math.abs(mPolyLoc.get(0).latitude - mPolyLoc.get(3).latitude) < delta
                        && Math.abs(mPolyLoc.get(0).longitude - mPolyLoc.get(3).longitude) < delta;
    }

    public boolean contains(LatLng latLng) {
        return mMarkerCheckerImpl.contains(latLng.latitude, latLng.longitude);
    }


    /**
     * Even-odd point-in-polygon test over four corners stored in the order used by the first eight
     * filter values.
     */
    public static class MarkerCheckerImpl implements MarkerChecker {

        private ArrayList<LatLng> polyLoc;

        @Override
        public void setData(double[] data) {
            polyLoc = new ArrayList<>(4);
            polyLoc.add(new LatLng(data[0], data[1]));
            polyLoc.add(new LatLng(data[2], data[3]));
            polyLoc.add(new LatLng(data[4], data[5]));
            polyLoc.add(new LatLng(data[6], data[7]));
        }

        /**
         * This method find out is specified point is contains in area which bordered by polyLoc list.
         *
         * @param lat Latitude of specified point
         * @param lon Longitude of specified point
         * @return True if specified point is contains in specified area otherwise false
         */
        @Override
        public boolean contains(double lat, double lon) {
            LatLng latLng = new LatLng(lat, lon);
            boolean result = false;
            // The ray runs toward higher latitude: each edge that spans the point's longitude and
            // crosses above the point flips the result, so an odd number of crossings means
            // inside.
            LatLng p1 = polyLoc.get(polyLoc.size() - 1);
            double latLngLon = latLng.longitude;

            for (LatLng p2 : polyLoc) {
                double p1Lon = p1.longitude;
                double p2Lon = p2.longitude;
                double p2p1Lon = p2Lon - p1Lon;

                // An edge spanning more than 180 degrees crosses the antimeridian. Both ends are
                // shifted by 360 degrees onto the point's side only for this edge, since p1 is
                // then set from the original p2.
                if (Math.abs(p2p1Lon) > 180.0) {

                    if (latLngLon > 0.0) {
                        while (p1Lon < 0.0) p1Lon += 360.0;
                        while (p2Lon < 0.0) p2Lon += 360.0;
                    } else {
                        while (p1Lon > 0.0) p1Lon -= 360.0;
                        while (p2Lon > 0.0) p2Lon -= 360.0;
                    }
                    p2p1Lon = p2Lon - p1Lon;
                }


                // Because of the strict inequality on one side, p1Lon and p2Lon always differ when
                // this branch runs, so the division is never by zero.
                if (((p1Lon <= latLngLon && p2Lon > latLngLon) || (p1Lon >= latLngLon && p2Lon < latLngLon))
                        && ((p1.latitude + (latLngLon - p1Lon) * ((p2.latitude - p1.latitude) / p2p1Lon)) > latLng.latitude)) {
                    result = !result;
                }
                p1 = p2;
            }
            return result;
        }
    }

    /**
     * Requires four corners and a camera, so it must be called only after drawRect and a
     * touch-down or restore. Indices 0 to 7 hold the corners, 8 to 11 the endpoints relative to
     * the view center, 12 the width in meters, and 13 to 17 the camera.
     */
    @Override
    public double[] getFilterData() {

        double[] filterData = new double[18];

        filterData[0] = mPolyLoc.get(0).latitude;
        filterData[1] = mPolyLoc.get(0).longitude;

        filterData[2] = mPolyLoc.get(1).latitude;
        filterData[3] = mPolyLoc.get(1).longitude;

        filterData[4] = mPolyLoc.get(2).latitude;
        filterData[5] = mPolyLoc.get(2).longitude;

        filterData[6] = mPolyLoc.get(3).latitude;
        filterData[7] = mPolyLoc.get(3).longitude;

        filterData[8] = xCenter - x1;
        filterData[9] = yCenter - y1;

        filterData[10] = xCenter - x2;
        filterData[11] = yCenter - y2;

        filterData[12] = mSizeMeters;

        filterData[13] = mCameraPosition.target.latitude;
        filterData[14] = mCameraPosition.target.longitude;
        filterData[15] = mCameraPosition.zoom;
        filterData[16] = mCameraPosition.tilt;
        filterData[17] = mCameraPosition.bearing;

        return filterData;
    }

    @Override
    public Parcelable getFilterExtraData() {
        return mCameraPosition;
    }

    @Override
    public void remove() {
        removePolyline();
        removePolygon();
    }

    private void removePolyline() {
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    private void removePolygon() {
        if (mSquarePolygon != null) {
            mSquarePolygon.remove();
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
