package com.solroren.sw.SWE.services;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.plugin.MainboardController;
import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingService;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The merchandiser's GPS tracking: with movement tracking on, the tracking service takes
 * the plugin host's start of tracking, its worker opens a track record and fills it with the fix;
 * a stopped track does not start again when location is turned off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchTrackingTest {
    private final ExecutorService mWorkerThread = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        MerchTrackingService.stopTracking();
        MainboardController.removeItems();
        WorkManagerImpl.setDelegate(null);
        mWorkerThread.shutdownNow();
        SweScreens.logOut();
    }

    @Test
    public void aStartedTrackRecordsTheFix() throws Exception {
        LocationManager locationManager = startTrack();
        for (int i = 0; i < 2; i++) {
            SweScreens.deliverFix(locationManager, 50.45, 30.52);
        }
        // the worker's thread writes the fix into the start record
        LoginFixture.waitFor(() -> MainDbProvider.queryForDouble("SELECT Latitude FROM tblMerchCoordinates") != 0);
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblMerchCoordinates"));
        assertEquals(50.45, MainDbProvider.queryForDouble("SELECT Latitude FROM tblMerchCoordinates"), 1e-9);
        assertTrue(MainDbProvider.queryForDouble("SELECT Stime FROM tblMerchCoordinates") > 0);
    }

    @Test
    public void aStoppedTrackStaysStoppedWhenLocationIsTurnedOffAndOn() throws Exception {
        LocationManager locationManager = startTrack();
        PluginManager.get().stopTrack(LoginFixture.app());
        SweScreens.idle();

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SweScreens.idle();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SweScreens.idle();
        for (WorkInfo cycle : WorkManager.getInstance(LoginFixture.app()).getWorkInfosByTag(MerchTrackingService.TrackingWorkerNested.MERCH_TRACK_TAG).get())
            assertTrue(cycle.getState().toString(), cycle.getState().isFinished());
    }

    /** Movement tracking on, the tracker and the plugins' host started, and the track started: its first record written. */
    private LocationManager startTrack() {
        logIn("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('TrackMovement', '1'), ('ReadCoordinateFrequency', '120')");
        Context app = LoginFixture.app();
        Configuration configuration = new Configuration.Builder().setExecutor(mWorkerThread).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");

        // the app's services: the tracker, and the plugins' host, which starts the track for the working day
        Robolectric.buildService(MerchTrackingService.class).create();
        // the service listens to the providers itself (for their on and off only)
        List<LocationListener> serviceListeners = shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
        Robolectric.buildService(PluginManager.LoaderService.class).create().startCommand(0, 1);
        PluginManager.get().startTrack(app);
        // WorkManager starts the worker from the main thread; it writes the start record, then listens to the GPS
        LoginFixture.waitFor(() -> MainDbProvider.hasRows("SELECT 1 FROM tblMerchCoordinates")
                && !serviceListeners.containsAll(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)));
        return locationManager;
    }
}
