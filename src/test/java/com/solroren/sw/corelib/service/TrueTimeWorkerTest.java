package com.solroren.sw.corelib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The true-time job with the network down: a GPS fix gives the time once a time zone is known
 * (and counts as a true time); with no fix in time the worker falls back to the clock, marks the
 * time as not true and asks to run again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class TrueTimeWorkerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocationManager mLocationManager;
    private SharedPreferences mStore;

    @Before
    public void setUp() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mStore = mApp.getSharedPreferences(TrueTimeWorker.SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
    }

    /** Runs the worker on a thread of its own while this thread drives the main looper. */
    private Future<ListenableWorker.Result> start(ExecutorService thread) throws InterruptedException {
        TrueTimeWorker worker = TestListenableWorkerBuilder.from(mApp, TrueTimeWorker.class).build();
        Future<ListenableWorker.Result> result = thread.submit((Callable<ListenableWorker.Result>) worker::doWork);
        for (int i = 0; i < 100 && shadowOf(mLocationManager).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Location fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.4501);
        location.setLongitude(30.5234);
        location.setAccuracy(5f);
        location.setTime(time);
        return location;
    }

    @Test
    public void gpsTimeOrClockFallbackIsRecorded() throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // No fix within the two minutes: the clock's time, not true, and a retry.
            Future<ListenableWorker.Result> noFix = start(thread);
            shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
            assertEquals(ListenableWorker.Result.retry(), noFix.get(5, TimeUnit.SECONDS));
            assertFalse(TrueTimeWorker.isSuccessfulTrueService());
            assertFalse(mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, "").isEmpty());

            // With a time zone learned earlier, the GPS fix's own time is taken as the true time.
            mStore.edit().putString(TrueTimeWorker.SHARED_PREF_KEY_TIME_ZONE, TimeZone.getDefault().getID()).commit();
            long fixTime = System.currentTimeMillis() - 3_600_000L;
            Future<ListenableWorker.Result> withFix = start(thread);
            shadowOf(mLocationManager).simulateLocation(fix(fixTime));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(mLocationManager).simulateLocation(fix(fixTime));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ListenableWorker.Result.success(), withFix.get(5, TimeUnit.SECONDS));
            assertTrue(TrueTimeWorker.isSuccessfulTrueService());
            assertEquals(new SimpleDateFormat(TrueTimeWorker.DATE_FORMAT_PATTERN).format(new Date(fixTime)),
                    mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, ""));
        } finally {
            thread.shutdownNow();
        }
    }
}
