/*
 * Records the device position periodically while tracking is on. START_TRACK and STOP_TRACK
 * broadcasts switch tracking, and a WorkManager job runs one cycle per interval. Each cycle writes
 * a track record, then asks GeofenceHelper for one fresh fix, and the record is written again when
 * the fix arrives or the timeout ends. Tracking state lives in static fields shared by the
 * service, the worker and the request callbacks. stopTracking and each cycle lock the class
 * monitor, so they never interleave. While the provider is off, actions that cannot take effect
 * are buffered and replayed when it comes back.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MerchTrackingService extends Service {

    private static final Logger LOG = Logger.getLogger(MerchTrackingService.class);
    public static final String TAG_GPS = "GPSTracker";
    public static final String ON_MBOARD_ENTER = "ON_MBOARD_ENTER";
    public static final String START_TRACK = "START_TRACK";
    public static final String STOP_TRACK = "STOP_TRACK";
    public static final String KEY_EXTRAS_GPS_DIALOG_CLICKED = "KEY_EXTRAS_GPS_DIALOG_CLICKED";
    private static final long MILLISECONDS_IN_SEC = 1000;
    /**
     * True only after the dialog's yes button, since every start intent resets it from its extra.
     * While true, ON_MBOARD_ENTER does not show the dialog.
     */
    private boolean mIsGpsDialogClicked = false;
    /**
     * Pause, in milliseconds, left between a fix timeout and the next cycle.
     */
    public static final long MIN_GPS_PAUSE = 30 * 1000;
    /**
     * Last seen provider state. START_TRACK and STOP_TRACK act only while it is true.
     */
    public static Boolean isGpsOn = false;
    /**
     * Record of the current cycle, waiting for a fix or a timeout. It is null when no fix is
     * awaited.
     */
    private static MerchTrackingObject mTrackingObject = null;
    private static GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

    /**
     * True while no tracking runs. The worker and request callbacks read it, so it is static.
     */
    private static boolean mIsStoped = true;
    /**
     * Guards the provider callbacks and the replay of buffered actions.
     */
    private final Object synchronizedObject = new Object();

    /**
     * Cycle period and fix timeout in milliseconds. initTimeConst sets them when the service is
     * created with tracking enabled.
     */
    private static Long INTERVAL;
    private static Long TIMEOUT;


    @Override
    public void onCreate() {
        LOG.info("On Create");

        // On Android 8.0 and later a service started through startForegroundService must call
        // startForeground soon after it starts. This service uses id 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int mId = 2;
            startForeground(mId, CoreApplication.getApplication().getServiceNotification(
                    getString(R.string.label_notification_coordinates_service_is_running)));
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }

        try {
            // With movement tracking off, the service stops before registering the listener or the
            // receiver. onDestroy then cannot unregister, and its catch logs that this is not an
            // error.
            if (!UserPrefs.getObj().TRACK_MOVEMENT.get())
                stopSelf();
            else {
                LocationManager locationManager = (LocationManager) (SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
                if (locationManager != null) {
                    // The largest minimum time and distance ask for as few deliveries as possible.
                    // The listener is registered for its provider enabled and disabled callbacks.
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
                }

                // Sets the starting provider state, which the listener keeps current afterwards.
                isGpsOn = CoordinatesUtils.isProviderEnabled();

                initTimeConst();
                initReceivers();
            }
        } catch (RuntimeException ex) {
            // A RuntimeException here stops the service. One example is the SecurityException that
            // requestLocationUpdates throws without location permission.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.info("On startCommand");
        mIsGpsDialogClicked = intent.getBooleanExtra(KEY_EXTRAS_GPS_DIALOG_CLICKED, false);
        boolean canTrack = MainDbProvider.isOpened() && MerchTrackDbHelper.needToTrack();

        // Tracking resumes here only on a restart that redelivers the last intent after the system
        // killed the service, and only if the database is open and tracking is needed. A normal
        // start leaves tracking to the START_TRACK broadcast.
        if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY && canTrack) {
            mIsStoped = false;
            initWorkerTask();
            LOG.info("onStartCommand flag=START_FLAG_REDELIVERY " + "\n" + "  mIsStoped = " + mIsStoped);
        }
        // If the service is killed, the system restarts it and redelivers the last intent, which
        // leads to the branch above.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents stops the service.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LOG.debug(TAG_GPS + "onDestroy");
        mGeofenceHelper.stopGPS();
        try {
            // stopTracking cancels queued cycles, so no worker runs on after the service is gone.
            stopTracking();
            LocationManager locationManager = (LocationManager) (SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
            locationManager.removeUpdates(mLocationListener);
            unregisterReceiver(mBoardReceiver);
        } catch (Exception e) {
            LOG.debug(TAG_GPS + "  Merch Tracking is disabled");
            LOG.debug(TAG_GPS + "  Exception in on destroy Not an error !!!");
        }
        LOG.info("On Destroy END:");
    }

    private void initTimeConst() {
        INTERVAL = UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get() * MILLISECONDS_IN_SEC;
        // The interval is stored as the timeout preference and read back, so TIMEOUT starts equal
        // to INTERVAL.
        Preferences.getObj().L_MERCH_TRACKING_TIMEOUT.set(INTERVAL);

        TIMEOUT = Preferences.getObj().L_MERCH_TRACKING_TIMEOUT.get();
        // Example: a frequency of 120 s gives INTERVAL 120000. Since 120000 is less than 120000 +
        // 30000, TIMEOUT becomes 90000. A frequency of 20 s gives TIMEOUT 0, because 20000 − 30000
        // is negative.
        if ((INTERVAL < (TIMEOUT + MIN_GPS_PAUSE)) || TIMEOUT.equals(0L))
            TIMEOUT = INTERVAL - MIN_GPS_PAUSE >= 0 ? INTERVAL - MIN_GPS_PAUSE : 0L;
    }

    /**
     * One tracking cycle run by WorkManager. Each run schedules the next, so runs repeat every
     * INTERVAL until stopTracking cancels them.
     */
    public static class TrackingWorkerNested extends Worker {
        public static final String MERCH_TRACK_TAG = "MERCH_TRACKING_TASK";

        public TrackingWorkerNested(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // This is the class monitor that the static synchronized stopTracking also holds, so a
            // stop cannot fall in the middle of a cycle.
            synchronized (MerchTrackingService.class) {
                // A run that starts after stopTracking does nothing and does not reschedule.
                if (mIsStoped)
                    return Result.success();
                // Drops a fix request left over from the previous cycle, whose record was already
                // written without a location.
                mTrackingObject = null;
                mGeofenceHelper.stopGPS();
                if (isGpsOn) {
                    // The record is written first with only the start time, so the cycle is stored
                    // even if no fix comes.
                    mTrackingObject = new MerchTrackingObject(null, null, System.currentTimeMillis());

                    LOG.debug(TAG_GPS + "    Write Stime and Intervals");
                    MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                    // This is the TIMEOUT computed in initTimeConst, which leaves a pause before
                    // the next cycle.
                    long timeout = TIMEOUT;
                    LocationRequest request = new LocationRequest(timeout);

                    // Asks for one fresh, non-mock fix rather than the last known one. Both
                    // callbacks are passed on to the request above.
                    mGeofenceHelper = GeofenceHelper.builder()
                            .setLocationCallback((gfHelper, location) -> request.onLocationObtained(location))
                            .setTimeoutExpiredCallback(gfHelper -> request.onTimeoutExpired())
                            .setTimeout(timeout)
                            .useLastLocation(false)
                            .useOneLocation(true)
                            .useMockLocation(false)
                            .build();
                    mGeofenceHelper.startGPS(CoreApplication.getContext());
                }

                // The next run is scheduled whether or not a fix was requested, so a cycle with
                // the provider off only keeps the loop going.
                scheduleTrack(INTERVAL);
            }
            return Result.success();
        }

        @Override
        public void onStopped() {
            LOG.debug(TAG_GPS + "    onStopped ");
            // This run is also stopped when it replaces itself in scheduleTrack; the cycle goes on then.
            if (mIsStoped) {
                mTrackingObject = null;
                mGeofenceHelper.stopGPS();
            }
        }

        /**
         * Passes GeofenceHelper results into the shared tracking record. A fix that arrives after
         * stopTracking finds mIsStoped set and is not written.
         */
        public static class LocationRequest extends PLRequestObject {

            public LocationRequest(long timeout) {
                super(timeout);

                if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
                    setProviders(1);
            }

            @Override
            public void onLocationObtained(Location location) {
                // The record is written again with the fix and satellite count, then cleared so
                // that a later timeout does not write it a third time.
                if (mTrackingObject != null && !mIsStoped) {
                    mTrackingObject.location = location;
                    mTrackingObject.satQty = getSatQty();

                    MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                    mTrackingObject = null;
                    if (location != null) {
                        LOG.debug(TAG_GPS + "   ----------------------------- Accuracy = " + location.getAccuracy());
                    } else {
                        LOG.debug(TAG_GPS + "   ------ Location is null");
                    }
                } else {
                    LOG.debug(TAG_GPS + "   ------ mTrackingObject != null   " + (mTrackingObject != null));
                    LOG.debug(TAG_GPS + "   ------ !mIsStoped   " + !mIsStoped);
                }
            }

            @Override
            public void onTimeoutExpired() {
                LOG.debug(TAG_GPS + "    onTimeoutExpired     --------------------------------------");
                // GPS is stopped first, whether or not tracking is still on. The record is then
                // written as it stands, without a location.
                mGeofenceHelper.stopGPS();
                if (!mIsStoped) {
                    LOG.info("\n Request Timeout\n");
                    MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                    mTrackingObject = null;
                }
            }
        }
    }


    private void initReceivers() {
        IntentFilter mBoardFilter = new IntentFilter();
        mBoardFilter.addAction(ON_MBOARD_ENTER);
        mBoardFilter.addAction(START_TRACK);
        mBoardFilter.addAction(STOP_TRACK);
        // From Android 13, API 33, the receiver is registered as not exported, so it gets only
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mBoardReceiver, mBoardFilter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(mBoardReceiver, mBoardFilter);
    }

    /**
     * Starts the first cycle without delay. Any run already queued is replaced.
     */
    private void initWorkerTask() {
        LOG.debug(TAG_GPS + "    MerchTrackingService >> MerchTrackingBroadcastReceiver >> initWorkerTask");
        scheduleTrack(0L);
    }

    /**
     * onLocationChanged is empty, because the listener serves only the provider callbacks. Each of
     * the three providers reports separately, so both callbacks check the overall state through
     * CoordinatesUtils before acting.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            if (CoordinatesUtils.isProviderEnabled()) {
                LOG.debug(TAG_GPS + "   onProviderEnabled");
                synchronized (synchronizedObject) {
                    isGpsOn = true;
                    // Replays, in arrival order, the actions that came while the provider was off.
                    mBoardReceiver.applyBufferedActions();
                }
            }
        }

        @Override
        public void onProviderDisabled(String s) {
            if (!CoordinatesUtils.isProviderEnabled()) {
                LOG.debug(TAG_GPS + "   onProviderDisabled");
                synchronized (synchronizedObject) {
                    isGpsOn = false;
                    // A running track is buffered to start again with the provider, so that a stop
                    // received meanwhile is replayed after it.
                    if (!mIsStoped) mBoardReceiver.mActionBuffer.add(START_TRACK);
                    stopTracking();
                }
            }
        }
    };

    /**
     * Applies tracking actions when they can take effect and buffers the rest. Example: tracking
     * runs, the provider goes off and START_TRACK is buffered. A STOP_TRACK then arrives and is
     * buffered too. When the provider returns, START_TRACK starts tracking and STOP_TRACK stops
     * it, so the final state follows the last action.
     */
    private final class MerchTrackingBroadcastReceiver extends BroadcastReceiver {
        private List<String> mActionBuffer = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null)
                onReceiveAction(action);
        }

        private void onReceiveAction(String action) {
            // ON_MBOARD_ENTER is handled here and never buffered. It only checks the provider and
            // may ask the user to turn location on.
            if (action.equals(ON_MBOARD_ENTER)) {
                LocationManager locationManager = (LocationManager) (SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
                if (locationManager != null && !CoordinatesUtils.isProviderEnabled()) {
                    if (!mIsGpsDialogClicked)
                        GpsDisabledActivityDialog.showDialog();
                    isGpsOn = false;
                }
            } else if (action.equals(START_TRACK) && isGpsOn && mIsStoped) {
                mIsStoped = false;
                initWorkerTask();
            } else if (action.equals(STOP_TRACK) && isGpsOn && !mIsStoped) {
                LOG.debug(TAG_GPS + "   ----------- onReceiveAction  STOP_TRACK");
                stopTracking();
            } else {
                // Besides actions that come while the provider is off, this also buffers
                // START_TRACK while tracking runs and STOP_TRACK while it is stopped.
                mActionBuffer.add(action);
            }
        }

        public void applyBufferedActions() {
            // The buffer is swapped out before replay. Actions buffered again during replay go to
            // the new list, and the loop never changes the list it iterates.
            List<String> tmp = mActionBuffer;
            mActionBuffer = new ArrayList<>();
            for (String action : tmp)
                onReceiveAction(action);
        }
    }

    private final MerchTrackingBroadcastReceiver mBoardReceiver = new MerchTrackingBroadcastReceiver();

    /**
     * Unique work named MERCH_TRACK_TAG with REPLACE keeps one cycle in line, and enqueuing
     * cancels any pending or running one. The delay is in milliseconds.
     */
    public static void scheduleTrack(long delay) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TrackingWorkerNested.class)
                .addTag(TrackingWorkerNested.MERCH_TRACK_TAG)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putLong("TIMEOUT", delay).build())
                .build();
        WorkManager.getInstance(CoreApplication.getContext())
                .enqueueUniqueWork(TrackingWorkerNested.MERCH_TRACK_TAG,
                        ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Holds the class monitor that doWork locks, so it waits out a running cycle. Clearing
     * mTrackingObject and setting mIsStoped makes any later fix callback drop its result.
     */
    public static synchronized void stopTracking() {
        LOG.debug(TAG_GPS + "   ----------- stopTracking");
        mIsStoped = true;
        mTrackingObject = null;
        mGeofenceHelper.stopGPS();
        // Cancels both queued and running cycles by their tag.
        WorkManager.getInstance(CoreApplication.getContext()).cancelAllWorkByTag(TrackingWorkerNested.MERCH_TRACK_TAG);
    }
}
