/*
 * Turns fused location updates into filtered fixes for callers, optionally with a timeout.
 * Builder.build wraps the caller's location and mock callbacks so each one also reaches the
 * listeners held by CoordinatesService. startGPS picks a cache size, requests updates on the main
 * looper, registers the helper in a static list and may start a timer. Each update is cached and
 * sent only once the cache is full and the newest fix is close to the cache mean. stopGPS is the
 * only path that removes updates, deregisters the helper and cancels the timer.
 */
package com.solroren.sw.corelib.geofences;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class GeofenceHelper {
    
    /**
     * Request code passed to Permissions.checkPermission; onRequestPermissionsResult only handles
     * results carrying this code.
     */
    private static final int REQ_PERMISSION = 999;
    private static final int UPDATE_INTERVAL = 1000;
    private static final int FASTEST_INTERVAL = 900;
    private static final Logger LOG = Logger.getLogger(GeofenceHelper.class);
    private static final String TAG = GeofenceHelper.class.getSimpleName();
    public static final String TAG_GPS = "GPSTracker";
    /**
     * Metres: the newest fix must lie within this distance of the cache mean for isAccurate to
     * pass.
     */
    private static final int LOCATION_ACCURACY_STRICT = 20;
    /**
     * Metres: a fix whose reported accuracy is not below this is never sent, either by filtering
     * or by the timeout.
     */
    private static final int LOCATION_ACCURACY_MAX = 100;
    /**
     * Helpers between a successful startGPS and stopGPS; stopAll walks a copy because stopGPS
     * removes entries from it.
     */
    private static final List<GeofenceHelper> sGeofenceHelpers = new ArrayList<>();
    /**
     * Number of recent fixes that must agree before one is sent; startGPS overwrites it on every
     * start.
     */
    private int mCacheSize = 10;
    private static final List<String> sWhiteListDevices = new ArrayList<>();

    static {
        sWhiteListDevices.add("asus-asus-p01y");
    }
    private static final List<String> sBlackListDevices = new ArrayList<>();

    static {
        sBlackListDevices.add("samsung-samsung-sm-t385");
    }
    private final FusedLocationProviderClient mFusedLocationClient;
    private final boolean mUseLastLocation;
    private final boolean mOneLocation;
    private final boolean mUseMockLocation;
    private final boolean mUseNoLocation;
    private final long mTimeout;
    private final LocationCallbackHelper mLocationCallbackHelper;
    private final MockLocationCallback mMockLocationCallback;
    private final TimeoutExpiredCallback mTimeoutExpiredCallback;
    private final LocationCallback mLocationCallback;
    /**
     * Rolling cache of recent fixes, oldest first. It is trimmed in filterSendingLocation and
     * cleared after a successful delivery.
     */
    private final LinkedList<Location> mCoordinatesList = new LinkedList<>();
    private CountDownTimer mTimer = null;
    /**
     * Set by stopGPS so that a timer post still queued on the main looper does nothing.
     */
    private boolean mIsStoped = false;
    private Location mLastLocation;

    private GeofenceHelper(boolean useLastLocation, boolean oneLocation, boolean useMockLocation, boolean useNoLocation, long timeout
            , LocationCallbackHelper locationCallbackHelper, MockLocationCallback mockLocationCallback, TimeoutExpiredCallback timeoutExpiredCallback) {
        mLocationCallbackHelper = locationCallbackHelper;
        mMockLocationCallback = mockLocationCallback;
        mTimeoutExpiredCallback = timeoutExpiredCallback;
        mTimeout = timeout;
        mUseLastLocation = useLastLocation;
        mOneLocation = oneLocation;
        mUseMockLocation = useMockLocation;
        mUseNoLocation = useNoLocation;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(CoreApplication.getContext());
        // Runs on the main looper given in startLocationUpdates, so cache and timer code share one
        // thread.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mLastLocation = locationResult.getLastLocation();
                filterSendingLocation(mLastLocation);
            }
        };
    }

    /**
     * Stops every running helper. The copy is needed because each stopGPS call removes that helper
     * from sGeofenceHelpers mid-iteration.
     */
    public static void stopAll() {
        for (GeofenceHelper helper : new ArrayList<>(sGeofenceHelpers)) {
            helper.stopGPS();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static GeofenceHelper buildNull() {
        return Builder.NULL_OBJECT;
    }

    @Override
    public String toString() {
        return "GeofenceHelper{" +
                "mUseLastLocation=" + mUseLastLocation +
                ", mOneLocation=" + mOneLocation +
                ", mUseMockLocation=" + mUseMockLocation +
                ", mUseNoLocation=" + mUseNoLocation +
                ", mTimeout=" + mTimeout +
                ", mCoordinatesList=" + mCoordinatesList +
                ", mIsStoped=" + mIsStoped +
                '}';
    }

    public static class Builder {
        /**
         * Shared no-op instance returned by buildNull. It is created when Builder is first loaded,
         * which already obtains a fused client from CoreApplication's context. startGPS returns
         * false, stopGPS does nothing and permission results are reported unhandled.
         */
        private static final GeofenceHelper NULL_OBJECT = new GeofenceHelper(true, true, true, true, 0
                , (helper, location) -> {
        }, (helper, mockSettingsON) -> {
        }, (helper) -> {
        }) {
            @Override
            public boolean startGPS(Context context) {
                return false;
            }

            @Override
            public void stopGPS() {

            }

            @Override
            public boolean onRequestPermissionsResult(Context context, int requestCode, int[] grantResults) {
                return false;
            }
        };

        private boolean mUseLastLocation;
        private boolean mOneLocation;
        private boolean mUseMockLocation;
        private boolean mUseNoLocation;
        private long mTimeout;
        private LocationCallbackHelper mLocationCallbackHelper;
        private MockLocationCallback mMockLocationCallback;
        private TimeoutExpiredCallback mTimeoutExpiredCallback;

        private Builder() {
        }

        public Builder useLastLocation(boolean useLastLocation) {
            mUseLastLocation = useLastLocation;
            return this;
        }

        public Builder useOneLocation(boolean oneLocation) {
            mOneLocation = oneLocation;
            return this;
        }

        public Builder useMockLocation(boolean useMockLocation) {
            mUseMockLocation = useMockLocation;
            return this;
        }

        public Builder useNoLocation(boolean useNoLocation) {
            mUseNoLocation = useNoLocation;
            return this;
        }

        public Builder setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        public Builder setLocationCallback(LocationCallbackHelper locationCallbackHelper) {
            mLocationCallbackHelper = locationCallbackHelper;
            return this;
        }

        public Builder setMockLocationCallback(MockLocationCallback mockSettingsONCallback) {
            mMockLocationCallback = mockSettingsONCallback;
            return this;
        }

        public Builder setTimeoutExpiredCallback(TimeoutExpiredCallback timeoutExpiredCallback) {
            mTimeoutExpiredCallback = timeoutExpiredCallback;
            return this;
        }

        /**
         * Always resets useNoLocation to false, so every built helper may send fixes whatever the
         * caller set. The delivered callbacks first call the caller's own callback, if one was
         * set. They then call a snapshot of the matching CoordinatesService listeners, catching
         * each listener's exception so the rest still run.
         */
        public GeofenceHelper build() {
            useNoLocation(false);
            LocationCallbackHelper locationCallbackHelper = (helper, location) -> {
                if (mLocationCallbackHelper != null)
                    mLocationCallbackHelper.onLocationChanged(helper, location);

                CoordinatesService.apply((service) -> {
                    List<LocationCallbackHelper> locationListeners = new ArrayList<>(service.mOnLocationListeners);
                    for (LocationCallbackHelper locationListener : locationListeners) {
                        try {
                            locationListener.onLocationChanged(helper, location);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            };
            MockLocationCallback mockLocationCallback = (helper, mockSettingsON) -> {
                if (mMockLocationCallback != null)
                    mMockLocationCallback.isMockLocationEnabled(helper, mockSettingsON);

                // Records the mock flag on the service before telling its mock listeners.
                CoordinatesService.apply((service) -> {
                    service.setMockLocationEnabled(mockSettingsON);

                    List<MockLocationCallback> mockLocationListeners = new ArrayList<>(service.mOnMockLocationListeners);
                    for (MockLocationCallback mockLocationListener : mockLocationListeners) {
                        try {
                            mockLocationListener.isMockLocationEnabled(helper, mockSettingsON);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            };

            return new GeofenceHelper(
                    mUseLastLocation, mOneLocation, mUseMockLocation, mUseNoLocation
                    , mTimeout, locationCallbackHelper, mockLocationCallback
                    , mTimeoutExpiredCallback);
        }

    }

    /**
     * The cache size is 10 on the listed device, 6 below Android O and 2 otherwise. It returns
     * whether the location provider is enabled. When it is disabled, nothing is requested or
     * registered and no timer starts. When the permission is still pending, the helper is
     * registered and the timer runs anyway.
     */
    public boolean startGPS(Context context) {
        if (isBlackListDevice()) {
            mCacheSize = 10;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mCacheSize = 6;
        } else {
            mCacheSize = 2;
        }
        Log.d(TAG, "startGPS");
        mIsStoped = false;
        boolean isEnabled = CoordinatesUtils.isProviderEnabled();
        if (isEnabled) {
            startLocationUpdates(context);
            sGeofenceHelpers.add(this);
            if (mTimeout > 0) {
                // The timer is built on the main thread, which CountDownTimer needs for its looper
                // and which matches the location callbacks. If stopGPS ran before this post
                // executes, no timer is created.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mIsStoped)
                        return;
                    // The single interval equals the timeout, so onTick is irrelevant and onFinish
                    // fires once after timeout+1 ms (e.g. 30000 gives 30001 ms).
                    mTimer = new CountDownTimer(mTimeout + 1, mTimeout) {

                        public void onTick(long millisUntilFinished) {

                        }

                        // Falls back to the oldest cached fix with accuracy under 100 m, skipping
                        // the distance check. Only if none qualifies are updates stopped and the
                        // timeout callback told. After a fallback send without one-location mode,
                        // updates keep running and no new timer starts.
                        public void onFinish() {
                            boolean sent = false;
                            List<Location> locations = new ArrayList<>(mCoordinatesList);
                            for (Location location : locations) {
                                if (!mUseNoLocation
                                        && location.getAccuracy() < LOCATION_ACCURACY_MAX) {
                                    sendLocation(location);
                                    sent = true;
                                    break;
                                }
                            }

                            if (!sent) {
                                stopGPS();
                                mTimeoutExpiredCallback.onTimeoutExpired(GeofenceHelper.this);
                            }
                        }
                    }.start();
                });
            }
        }

        return isEnabled;
    }

    // Without an Activity the permission cannot be requested, so it is treated as granted
    private boolean checkPermission(Context context) {
        return !(context instanceof Activity) || Permissions.checkPermission((Activity) context, Permissions.getPermissionToLocation(), REQ_PERMISSION);
    }

    /**
     * Cancelling after removing updates means no further fix or timeout can arrive from this
     * helper.
     */
    public void stopGPS() {
        mIsStoped = true;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        sGeofenceHelpers.remove(this);

        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Resumes the work that checkPermission deferred: a granted result starts updates, and a
     * denied one calls the empty permissionsDenied. The return value says only whether the request
     * code matched.
     */
    public boolean onRequestPermissionsResult(Context context, int requestCode, int[] grantResults) {
        boolean handled = requestCode == REQ_PERMISSION;
        if (handled) {
            if (Permissions.validatePermission(grantResults)) {
                startLocationUpdates(context);
            } else
                permissionsDenied();
        }

        return handled;
    }

    private void startLocationUpdates(Context context) {
        if (!checkPermission(context))
            return;

        // High accuracy with 1000 ms updates and no faster than 900 ms between them.
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    private void permissionsDenied() {

    }

    /**
     * The fix is appended, then the oldest is dropped once the size exceeds the cache size. A fix
     * is sent only if its accuracy is under 100 m and isAccurate passes.
     */
    private void filterSendingLocation(Location location) {
        mCoordinatesList.addLast(location);

        if (mCoordinatesList.size() > mCacheSize)
            mCoordinatesList.removeFirst();

        if (!mUseNoLocation
                && location.getAccuracy() < LOCATION_ACCURACY_MAX
                && isAccurate()) {
            sendLocation(location);
        }
    }

    /**
     * Outside the listed white-list device, both conditions must hold: the cache is full and the
     * newest fix is under 20 m from the mean. With a cache of 2 holding fixes A then B, the mean
     * is their midpoint, so B is sent only when A and B are less than 40 m apart. On the
     * white-list device every fix under 100 m accuracy passes immediately.
     */
    private boolean isAccurate() {
        float distance = getDistanceToAverage();
        return (mCoordinatesList.size() >= mCacheSize && distance < LOCATION_ACCURACY_STRICT)
                || isWhiteListDevice();
    }

    /**
     * Averages latitude and longitude over the cached fixes and measures from the newest fix to
     * that point. It is called only after an append, so the list is never empty here.
     */
    private float getDistanceToAverage() {
        int size = mCoordinatesList.size();
        int offset = Math.max(size - mCacheSize, 0);

        double meanLat = 0;
        double meanLng = 0;

        List<Location> coordinatesList = new ArrayList<>(mCoordinatesList);
        for (Location location : coordinatesList) {
            meanLat += location.getLatitude();
            meanLng += location.getLongitude();
        }

        meanLat /= (double) (size - offset);
        meanLng /= (double) (size - offset);

        Location lastLocation = mCoordinatesList.get(size - 1);
        return getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), meanLat, meanLng);
    }

    /**
     * Location.distanceBetween writes the distance in metres into the first array slot.
     */
    private float getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] result = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
        return result[0];
    }

    /**
     * In one-location mode, updates stop before the callbacks run, so no later fix can be
     * delivered. The mock callback always receives the fix's mock flag. The location callback
     * receives the fix only when mocks are allowed or the fix is real. Clearing the cache then
     * means the next send needs a freshly filled cache.
     */
    final void sendLocation(Location location) {
        if (mOneLocation)
            stopGPS();

        boolean isMockLocation = location.isFromMockProvider();
        try {
            mMockLocationCallback.isMockLocationEnabled(this, isMockLocation);

            if (mUseMockLocation || !isMockLocation) {
                mLocationCallbackHelper.onLocationChanged(this, location);

                mCoordinatesList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isWhiteListDevice() {
        // Key built from brand, manufacturer and model, lowercased before lookup. Both device
        // lists are stored in that form.
        String manufacturer = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
        return sWhiteListDevices.contains(manufacturer.toLowerCase());
    }

    /**
     * Only affects the cache size chosen in startGPS.
     */
    private boolean isBlackListDevice() {
        String manufacturer = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
        return sBlackListDevices.contains(manufacturer.toLowerCase());
    }

    public interface LocationCallbackHelper {
        void onLocationChanged(GeofenceHelper helper, Location location);
    }

    /**
     * mockSettingsON carries isFromMockProvider of the fix being sent, reported even when that fix
     * is then withheld.
     */
    public interface MockLocationCallback {
        void isMockLocationEnabled(GeofenceHelper helper, boolean mockSettingsON);
    }

    /**
     * Called only after the timeout found no usable cached fix and updates were already stopped.
     */
    public interface TimeoutExpiredCallback {
        void onTimeoutExpired(GeofenceHelper helper);
    }

}
