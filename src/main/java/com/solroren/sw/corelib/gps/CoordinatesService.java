/*
 * Hosts GPS and geofence state in a started Android service that other code reaches only through
 * the static apply and run helpers, because onBind returns null. onCreate publishes the running
 * service as a static instance and onDestroy clears it, so the helpers work only between those two
 * callbacks. Callers add location and mock-location listeners to the public lists, and
 * GeofenceHelper reads the shared mGeofenceHelper and the listener collections. onStartCommand
 * promotes the service to the foreground on API 26 and later, and onDestroy stops GPS through both
 * the instance helper and GeofenceHelper.stopAll.
 */
package com.solroren.sw.corelib.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CoordinatesService extends Service {

    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    public interface OnTimeoutEndListener {
        void onTimeoutEnd();
    }

    public interface OnGpsOnRefuseCallback {
        void onGpsOnRefuse();
    }

    private static final Logger LOG = Logger.getLogger(CoordinatesService.class);

    /**
     * Set in onCreate and cleared in onDestroy; apply and run read it to decide whether a service
     * is available.
     */
    private static CoordinatesService instance;

    /**
     * Tri-state: null means no recent answer, which isMockLocationEnabled passes on to callers
     * unchanged.
     */
    private Boolean mIsMockLocationEnabled = null;

    /**
     * Starts as the object from GeofenceHelper.buildNull so that onDestroy and stopGPS can call
     * stopGPS before any real helper is assigned.
     */
    public GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
    public final Map<String, OnTimeoutEndListener> mOnTimeoutEndListeners = new HashMap<>();
    public final List<GeofenceHelper.MockLocationCallback> mOnMockLocationListeners = new ArrayList<>();
    public final List<GeofenceHelper.LocationCallbackHelper> mOnLocationListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.debug("Initialize Location service (onCreate)");
        instance = this;
        mOnTimeoutEndListeners.clear();
        LocationManager locationManager = (LocationManager) CoreApplication.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider is only logged here; the service still starts.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOG.warn("GPS provider was disabled");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int CONST_SERVICE_NOTIFICATION_ID = 2;

        // Below API 26 no foreground notification is posted and the service runs as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification serviceNotification = CoreApplication.getApplication()
                    .getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running));
            startForeground(CONST_SERVICE_NOTIFICATION_ID, serviceNotification);
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final int SUMMARY_SERVICE_NOTIFICATION_ID = 100;
            notificationManager.notify(
                    SUMMARY_SERVICE_NOTIFICATION_ID,
                    CoreApplication.getApplication().getSummaryNotificationInstance()
            );
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and republishes instance.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stop the service when the application's task is removed
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared first so apply and run stop handing out this service while GPS is being stopped.
        instance = null;
        mGeofenceHelper.stopGPS();
        GeofenceHelper.stopAll();
        super.onDestroy();
    }

    public static void apply(final Action1<CoordinatesService> action) {
        // Reading the field once into a local keeps the null check and the call on the same object
        // even if onDestroy clears instance in between.
        final CoordinatesService service = instance;
        if (service != null)
            action.run(service);
        else {
            Log.e(CoordinatesService.class.getSimpleName(), "CoordinatesService == null \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * Returns defaultValue when no service is running, logging the caller's stack trace; for
     * example run(s -> s.isMockLocationEnabled(), null) yields null before onCreate.
     */
    public static <R> R run(Function1<CoordinatesService, R> function, R defaultValue) {
        if (instance == null)
            Log.e(CoordinatesService.class.getSimpleName(), "CoordinatesService == null \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        final CoordinatesService service = instance;
        return service == null || defaultValue instanceof CoordinatesService ? defaultValue : function.run(service);
    }

    /**
     * Starts a new thread for every call and returns it already running, so the caller can join or
     * interrupt it.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread(runnable);
        t.start();
        return t;
    }

    public void setMockLocationEnabled(Boolean mIsMockLocationEnabled) {
        this.mIsMockLocationEnabled = mIsMockLocationEnabled;
        // Passes ThreadUtils.sleep a 3000 ms value and a callback that sets the flag back to null.
        ThreadUtils.sleep(3000L, () -> this.mIsMockLocationEnabled = null);
    }

    @Nullable
    public Boolean isMockLocationEnabled() {
        return mIsMockLocationEnabled;
    }

    public void registerLocationCallback(GeofenceHelper.LocationCallbackHelper callback) {
        mOnLocationListeners.add(callback);
    }

    public void unregisterLocationCallback(GeofenceHelper.LocationCallbackHelper callback) {
        mOnLocationListeners.remove(callback);
    }

    public void registerMockLocationCallback(GeofenceHelper.MockLocationCallback callback) {
        mOnMockLocationListeners.add(callback);
    }

    public void unregisterMockLocationCallback(GeofenceHelper.MockLocationCallback callback) {
        mOnMockLocationListeners.remove(callback);
    }

    public static void stopGPS() {
        apply(service -> service.mGeofenceHelper.stopGPS());
    }

}
