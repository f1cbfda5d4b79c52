package com.solroren.sw.corelib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The true-time worker with the network down, started as the app starts it: GPS comes on, the
 * receiver queues the worker. With no fix in time the worker falls back to the clock, marks the
 * time as not true and asks to run again; once a time zone is known, a GPS fix's own time is
 * recorded as the true time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class TrueTimeWorkerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ExecutorService mWorkerThread = Executors.newSingleThreadExecutor();
    private LocationManager mLocationManager;
    private SharedPreferences mStore;

    @Before
    public void setUp() {
        // A WorkManager of this test's app (another test of the run may have set one up already).
        Configuration configuration = new Configuration.Builder().setExecutor(mWorkerThread).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(mApp, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mStore = mApp.getSharedPreferences(TrueTimeWorker.SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('TrueTimeService', '1')");
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        MainDbFixture.close();
        mWorkerThread.shutdownNow();
    }

    /**
     * GPS comes on: the receiver the app registers queues the worker, which waits for a fix on the
     * worker thread. While it waits, whileWaiting runs and the clock moves on a second at a time
     * until the worker has ended; the state it ended in is returned.
     */
    private WorkInfo.State gpsSwitchedOn(Runnable whileWaiting) throws Exception {
        new TrueTimeBroadcastReceiver().onReceive(mApp, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // At most a minute of real time in all (6000 rounds of 10 ms).
        int rounds = 0;
        // WorkManager starts a worker from the main thread.
        while (shadowOf(mLocationManager).getLocationUpdateListeners().isEmpty()) {
            assertTrue("the worker did not start", rounds++ < 6000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Queued behind the waiting worker: done once the worker has returned its result.
        Future<?> ended = mWorkerThread.submit(() -> { });
        whileWaiting.run();
        while (!ended.isDone()) {
            assertTrue("the worker did not end", rounds++ < 6000);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        // WorkManager's own queue records the result before it answers this query.
        for (WorkInfo info : WorkManager.getInstance(mApp)
                .getWorkInfosForUniqueWork(TrueTimeWorker.UNIQUE_NAME_FOR_TRUE_TIME_SINGLE).get(60, TimeUnit.SECONDS)) {
            if (info.getState() != WorkInfo.State.CANCELLED) {
                return info.getState();
            }
        }
        throw new AssertionError("no work");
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
    public void clockFallbackOrGpsTimeIsRecorded() throws Exception {
        // No fix within the two minutes: the clock's time, not a true one, and a retry (the work
        // goes back to the queue).
        assertEquals(WorkInfo.State.ENQUEUED, gpsSwitchedOn(() -> { }));
        assertFalse(TrueTimeWorker.isSuccessfulTrueService());
        assertFalse(mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, "").isEmpty());

        // With a time zone learned earlier, a GPS fix's own time is the true time.
        mStore.edit().putString(TrueTimeWorker.SHARED_PREF_KEY_TIME_ZONE, TimeZone.getDefault().getID()).commit();
        long fixTime = System.currentTimeMillis() - 3_600_000L;
        assertEquals(WorkInfo.State.SUCCEEDED, gpsSwitchedOn(() -> {
            for (int i = 0; i < 2; i++) {
                // Two fixes a second apart make a steady position.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                Location location = fix(fixTime);
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(mLocationManager).simulateLocation(location);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }));
        assertTrue(TrueTimeWorker.isSuccessfulTrueService());
        assertEquals(new SimpleDateFormat(TrueTimeWorker.DATE_FORMAT_PATTERN).format(new Date(fixTime)),
                mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, ""));
    }

    @Test
    public void afterARebootTheClockIsUsed() throws Exception {
        // The time saved before the reboot is an hour behind the clock.
        SimpleDateFormat format = new SimpleDateFormat(TrueTimeWorker.DATE_FORMAT_PATTERN);
        mStore.edit().putString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, format.format(new Date(System.currentTimeMillis() - 3_600_000L)))
                .putLong(TrueTimeWorker.SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, SystemClock.elapsedRealtime()).commit();
        // The device reboots and is by now up longer than it was when the time was saved.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);

        assertTrue(Math.abs(TrueTimeWorker.getRealTimeForTimingsController().getTime() - System.currentTimeMillis()) < 60_000);
        // No fix: the worker's fallback saves the clock's time too.
        assertEquals(WorkInfo.State.ENQUEUED, gpsSwitchedOn(() -> { }));
        assertTrue(Math.abs(format.parse(mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, "")).getTime()
                - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void gpsTimeIsShiftedByAHalfHourZoneDifference() throws Exception {
        // The time zone learned earlier is 5h30m ahead of the device's.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            mStore.edit().putString(TrueTimeWorker.SHARED_PREF_KEY_TIME_ZONE, "Asia/Kolkata").commit();
            long fixTime = System.currentTimeMillis() - 3_600_000L;
            assertEquals(WorkInfo.State.SUCCEEDED, gpsSwitchedOn(() -> {
                for (int i = 0; i < 2; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                    Location location = fix(fixTime);
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(mLocationManager).simulateLocation(location);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }));
            assertEquals(new SimpleDateFormat(TrueTimeWorker.DATE_FORMAT_PATTERN).format(new Date(fixTime + 19_800_000L)),
                    mStore.getString(TrueTimeWorker.SHARED_PREF_KEY_REAL_TIME, ""));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
