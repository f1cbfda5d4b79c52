/*
 * Establishes a reference wall-clock time on a WorkManager background thread and stores it in a
 * private shared-preferences file, together with the elapsedRealtime at which it was stored, the
 * last location, a time zone ID and a success flag. doWork starts a one-shot GeofenceHelper
 * location request and blocks on a monitor until the location callback, the two-minute timeout
 * callback or onStopped sets mIsNotified. A network fix asks the GeoNames API for the local time
 * at that position; a fix from another provider uses the fix time, shifted when a saved zone
 * differs from the system zone. On timeout the time comes from the last saved location online,
 * else from the previous stored time advanced by elapsed time, else from the system clock. The
 * static readers give other code the current estimate and the success flag.
 */
package com.solroren.sw.corelib.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;


import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

import retrofit2.Response;

public class TrueTimeWorker extends Worker {

    public static final String CODE_SERVICE_FOR_TRUE_TIME_SINGLE = "TRUE_TIME_SINGLE_WORKER.TAG";
    public static final String CODE_SERVICE_FOR_TRUE_TIME_TIMER_REPEAT = "TRUE_TIME_PERIODIC_WORKER.TAG";
    public static final String UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT = "UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT";
    public static final String UNIQUE_NAME_FOR_TRUE_TIME_SINGLE = "UNIQUE_NAME_FOR_TRUE_TIME_SINGLE";
    /**
     * Two minutes, in milliseconds, given to GeofenceHelper before its timeout callback runs.
     */
    private static final int TIMEOUT_FOR_LOCATION_NETWORK_MANAGER = 120_000;
    private static final Logger LOG = Logger.getLogger(TrueTimeWorker.class);
    private static final String TAG = TrueTimeWorker.class.getSimpleName();
    /**
     * Preferences file name and keys shared by the instance helpers and the static readers; the
     * stored time is a string in DATE_FORMAT_PATTERN.
     */
    public static String SHARED_PREF_FOR_TRUE_TIME = "shared_pref_true_time";
    public static String SHARED_PREF_KEY_REAL_TIME = "online_real_time";
    public static String SHARED_PREF_KEY_LAST_LOCATION = "last_location_real_time";
    public static String SHARED_PREF_KEY_TIME_ZONE = "time_zone_real_time";
    public static String SHARED_PREF_KEY_IS_SUCCEED_SERVICE = "true_time_is_succeed";
    public static String SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME = "last_elapsed_real_time";
    public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private SharedPreferences mSharedPreferences;
    /**
     * Starts true so doWork returns success when no location provider is enabled and nothing
     * waits; the timeout callback sets it false to request a retry.
     */
    private AtomicBoolean mWorkerResult = new AtomicBoolean(true);
    /**
     * Set from callbacks on another thread; the network flag also keeps a later non-network fix
     * from overwriting a time already obtained from the internet.
     */
    private boolean mIsGpsCorrectAnswer;
    private boolean mIsNetworkCorrectAnswer;
    /**
     * Monitor for the wait in doWork; mIsNotified guards it, so a notify that comes before the
     * wait, or a spurious wake-up, can neither leave the worker blocked nor release it early.
     */
    private final Object mSynchronizedObject = new Object();
    private boolean mIsNotified;
    /**
     * Placeholder until doWork builds the real helper, so onStopped has an object to call stopGPS
     * on even when no location request was started.
     */
    private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

    public TrueTimeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork start ");
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "isGpsProviderEnabled " + isGpsProviderEnabled);
        Log.d(TAG, "isNetworkProviderEnabled " + isNetworkProviderEnabled);

        // With neither provider enabled no request is made and the method falls through to
        // success, leaving the stored values unchanged.
        if (isGpsProviderEnabled || isNetworkProviderEnabled) {
            // we have located info -- proceed with full duty cycle
            mGeofenceHelper = GeofenceHelper.builder().setLocationCallback((geofenceHelper, location) -> {

                Log.d(TAG, "in LocationCallback ");
                // Network fixes are used only with an internet connection, since their time comes
                // from GeoNames; the position is saved first so a later timeout can reuse it.
                if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    if (isNetworkProviderEnabled && isInternetAvailable()) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        saveLocation(latitude, longitude);
                        mIsNetworkCorrectAnswer = getRealTimeFromInternet(latitude, longitude, true);
                    }
                } else if (!mIsNetworkCorrectAnswer) {
                    // Reached for fixes from any other provider, unless a network fix already
                    // produced an internet time.
                    saveLocation(location.getLatitude(), location.getLongitude());
                    // for case, when user change time zone between acquiring time
                    String systemTimeZone = TimeZone.getDefault().getID();
                    // A saved zone exists only after an earlier GeoNames answer; without one the
                    // fix time is not used and the internet is asked instead.
                    if (!getTimeZone().isEmpty()) {
                        if (!systemTimeZone.equals(getTimeZone())) {
                            long nowMillis = System.currentTimeMillis();
                            int currentOffsetFromUTC = TimeZone.getTimeZone(systemTimeZone).getOffset(nowMillis);
                            int nextOffsetFromUTC = TimeZone.getTimeZone(getTimeZone()).getOffset(nowMillis);
                            // Example: a system zone at UTC+2 gives 7,200,000 ms and a saved zone
                            // at UTC+3 gives 10,800,000 ms, so totalOffset is 3,600,000 and the
                            // stored time is one hour later than the fix time shown in the system
                            // zone.
                            int totalOffset = nextOffsetFromUTC - currentOffsetFromUTC;

                            // Shift the location time by the full offset between the saved and the system time zone
                            // and save the corrected date
                            Date date = new Date(location.getTime());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            cal.add(Calendar.MILLISECOND, totalOffset);
                            saveTime(getSystemClockTimeInCorrectPattern(cal.getTime()), true);
                        } else {
                            saveTime(getSystemClockTimeInCorrectPattern(new Date(location.getTime())), true);
                        }

                        // Stored with the success flag set, so the receiver stops scheduling new
                        // runs.
                        mIsGpsCorrectAnswer = true;
                        LOG.debug("Successfully from GPS");
                    } else if (isInternetAvailable()) {
                        // GPS_PROVIDER
                        getRealTimeFromInternet(location.getLatitude(), location.getLongitude(), true);
                    }
                }
                // Any delivered fix leaves a success result, then wakes the thread waiting in
                // doWork.
                mWorkerResult.set(true);
                synchronized (mSynchronizedObject) {
                    mIsNotified = true;
                    mSynchronizedObject.notify();
                }

            }).setTimeout(TIMEOUT_FOR_LOCATION_NETWORK_MANAGER).setTimeoutExpiredCallback(geofenceHelper -> {
                Log.d(TAG, "in TimeoutExpiredCallback ");
                // The timeout replaces the stored time only when neither callback path reported a
                // correct answer; otherwise it just wakes doWork. Falling back sets a retry
                // result.
                if (!(mIsGpsCorrectAnswer || mIsNetworkCorrectAnswer)) {
                    calcTimeWithoutLocaleListener();
                    mWorkerResult.set(false);
                }
                synchronized (mSynchronizedObject) {
                    mIsNotified = true;
                    mSynchronizedObject.notify();
                }

            }).useOneLocation(true).build();
            mGeofenceHelper.startGPS(CoreApplication.getContext());
            try {
                // acquire location info and if this info stays valid, substitute current time and stop worker
                synchronized (mSynchronizedObject) {
                    while (!mIsNotified) {
                        mSynchronizedObject.wait(); // Wait for result from the location manager
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "doWork interrupted", e);
                // Interruption stops the location request before asking WorkManager to run the
                // work again.
                mGeofenceHelper.stopGPS();
                return Result.retry();
            }
        }
        // A location callback leaves success; a timeout without a correct answer leaves retry.
        Result result = mWorkerResult.get() ? Result.success() : Result.retry();
        Log.d(TAG, "doWork end, result " + result.toString());
        return result;
    }

    @Override
    public void onStopped() {
        // Wakes a doWork that is still waiting, so its thread can return once WorkManager stops
        // the work, then releases the location request.
        synchronized (mSynchronizedObject) {
            Log.d(TAG, "onStopped");
            mIsNotified = true;
            mSynchronizedObject.notify();
        }
        mGeofenceHelper.stopGPS();
    }

    /**
     * Returns true only when GeoNames answers successfully with a non-empty time; the zone is
     * saved only when present, so an older saved zone stays otherwise. isSucceed goes straight
     * into the stored success flag.
     */
    private boolean getRealTimeFromInternet(double mLatitude, double mLongitude, boolean isSucceed) {
        Response<GeoNameModel> geoNameModel = RetrofitProvider.GeoNameAPI.getGeoNameModel(mLatitude, mLongitude);
        if (geoNameModel != null && geoNameModel.isSuccessful()) {
            if (geoNameModel.body() != null) {
                GeoNameModel geoNameM = geoNameModel.body();
                if (geoNameM != null && geoNameM.getTime() != null && !geoNameM.getTime().isEmpty()) {
                    // we used geoname, but we don't have seconds, so add 00
                    saveTime(geoNameM.getTime().concat(":00"), isSucceed);
                    if (geoNameM.getTimezoneId() != null && !geoNameM.getTimezoneId().isEmpty()) {
                        saveTimeZone(geoNameM.getTimezoneId());
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fallback order for a timed-out run: GeoNames for the last saved position, then the stored
     * time advanced by elapsed time, then the system clock. Every time written here carries a
     * false success flag.
     */
    private void calcTimeWithoutLocaleListener() {
        boolean isTimeFromInternet = false;
        if (isInternetAvailable() && !getLastLocation().isEmpty()) {
            // get internet time if there are last location
            String[] parts = getLastLocation().split(File.pathSeparator);
            isTimeFromInternet = getRealTimeFromInternet(Double.valueOf(parts[0]), Double.valueOf((parts[1])), false);
        }
        if (!isTimeFromInternet) {
            calculateTimeBaseOnPreviousTimeOrSystemClock();
        }
    }


    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }


    /**
     * Written with apply, so the disk write is asynchronous while the new value is visible at once
     * to the readers below.
     */
    private void saveLocation(double latitude, double longitude) {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        String location = String.valueOf(latitude) + File.pathSeparatorChar + String.valueOf(longitude);
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putString(SHARED_PREF_KEY_LAST_LOCATION, location);
        ed.apply();
    }


    private String getLastLocation() {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_LAST_LOCATION, "");
    }


    private void saveTime(String time, boolean isServiceSucceed) {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putString(SHARED_PREF_KEY_REAL_TIME, time);
        // elapsedRealtime is unaffected by wall-clock changes, so later readers can advance this
        // time by the real interval since it was stored.
        ed.putLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
        ed.putBoolean(SHARED_PREF_KEY_IS_SUCCEED_SERVICE, isServiceSucceed);
        ed.apply();
    }

    private void saveTimeZone(String timeZone) {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putString(SHARED_PREF_KEY_TIME_ZONE, timeZone);
        ed.apply();
    }

    private String getTimeZone() {
        // An empty string means no zone has been saved.
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_TIME_ZONE, "");
    }

    private String getLastRealTime() {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_REAL_TIME, "");
    }

    private long getLastElapsedTime() {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, 0);
    }

    private String getSystemClockTimeInCorrectPattern(Date date) {
        // Formats in the default time zone and locale, as SimpleDateFormat does when given only a
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        return sdf.format(date);
    }


    private void calculateTimeBaseOnPreviousTimeOrSystemClock() {
        // elapsedRealtime counts from boot, and zero means no mark was saved since the last boot
        // (the time keeper's receiver drops it on BOOT_COMPLETED). A current value not
        // above the stored one can only come from an earlier boot, or from no time having passed.
        // In either case only the system clock is left.
        if (getLastElapsedTime() != 0 && (SystemClock.elapsedRealtime() > getLastElapsedTime())) {
            long millis = SystemClock.elapsedRealtime() - getLastElapsedTime();

            // Whole seconds only: a mark 65,900 ms old adds 65 seconds, so a stored 10:15:00
            // becomes 10:16:05.
            int second = (int) (millis / 1000);

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            Date date = null;

            try {
                date = sdf.parse(getLastRealTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, second);
            saveTime(getSystemClockTimeInCorrectPattern(cal.getTime()), false);
        } else {
            // we can't use saved time, and trying use system clock
            saveTime(getSystemClockTimeInCorrectPattern(new Date()), false);
        }
    }


    /**
     * Static readers for callers without a worker instance; they use the application context with
     * the same file and keys.
     */
    private static String getLastRealTimeForTimingController() {
        return CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE).getString(SHARED_PREF_KEY_REAL_TIME, "");
    }

    private static long getLastElapsedTimeForTimingController() {
        return CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE).getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, 0);
    }

    /**
     * False until a run stores a time with the success flag; any fallback time written later sets
     * it back to false.
     */
    public static boolean isSuccessfulTrueService() {
        return CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE).getBoolean(SHARED_PREF_KEY_IS_SUCCEED_SERVICE, false);
    }

    /**
     * Current estimate of the true time: the stored time plus the whole seconds since it was
     * stored, or the system clock when no mark from this boot exists or the clock has not advanced
     * past it.
     */
    public static Date getRealTimeForTimingsController() {
        if (getLastElapsedTimeForTimingController() != 0 && (SystemClock.elapsedRealtime() > getLastElapsedTimeForTimingController())) {
            long millis = SystemClock.elapsedRealtime() - getLastElapsedTimeForTimingController();

            // An int holds about 68 years of seconds, so the narrowing cast keeps the value for
            // any realistic uptime.
            int second = (int) (millis / 1000);

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            Date date = null;

            try {
                date = sdf.parse(getLastRealTimeForTimingController());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, second);
            return cal.getTime();
        }
        return new Date();
    }
}
