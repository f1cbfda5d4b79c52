/*
 * Checks, under Robolectric, that CoordinatesService passes real GPS fixes to its registered
 * location callbacks, holds back mock fixes while a GeofenceHelper refuses mock locations and
 * reports that state through its mock callback, and that both actions of the GPS-disabled
 * notification work. setUp grants fine location, switches the GPS provider on and fills a fresh
 * main database with the user options the GPS code reads. tearDown closes that database. The
 * deliver helper feeds fixes through the shadow LocationManager and drains the main looper, so
 * callbacks have run before each assertion.
 */
package com.solroren.sw.corelib.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * GPS: CoordinatesService hands the fixes the platform delivers to its listeners, a mock
 * fix is held back and brings up the mock-location dialog (which hides again on a real fix), and
 * the buttons of the GPS-off notification act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class CoordinatesServiceTest {
    /**
     * The Robolectric application of the running test, shared by setUp and both tests for
     * permissions, system services and shadows.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        // The permission grant and the enabled GPS provider let the service's request for GPS
        // updates be served by the shadow LocationManager.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fresh main database for the option rows below. tearDown closes it so the next test
        // starts empty.
        MainDbFixture.create();
        // A sales rep who must give coordinates at the start of a visit.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (MMMode) VALUES (0)");
        // Both options set to '1': GPS is in use, and visit coordinates are enforced for the
        // single user row inserted above.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('UseGPS', '1')");
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('EnforceVisitCoordinates', '1')");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    /**
     * Builds a GPS fix with 5 m accuracy and the given mock flag. Its wall and elapsed times are
     * left unset here, because deliver stamps them at the moment of delivery.
     */
    private static Location fix(double latitude, double longitude, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setMock(mock);
        return location;
    }

    /** Fixes come a second apart, the rate the app asks for. */
    private void deliver(Location... fixes) {
        for (Location fix : fixes) {
            // idleFor advances the main looper's clock by a second. elapsedRealtimeNanos below
            // reads that clock, so consecutive fixes carry stamps one second apart.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // simulateLocation hands the fix to the listeners registered with the shadow manager.
            // The idle that follows runs whatever those listeners posted to the main looper.
            shadowOf(mLocationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fixesReachListenersAndMockFixRaisesTheDialog() {
        // create followed by startCommand with flags 0 and start id 1 puts the service in its
        // started state before callbacks are registered.
        CoordinatesService service = Robolectric.buildService(CoordinatesService.class).create().startCommand(0, 1).get();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        List<Location> received = new ArrayList<>();
        // Collects every fix the service forwards. It must stay empty while only mock fixes
        // arrive.
        service.registerLocationCallback((helper, location) -> received.add(location));
        // As a visit screen does: a mock fix brings up the mock-location dialog.
        service.registerMockLocationCallback((helper, mock) -> {
            if (mock) {
                MockLocationDialog.showMockLocationDialog(activity, true);
            }
        });

        // A visit-coordinates request with enforced coordinates: mock fixes are not accepted.
        GeofenceHelper helper = GeofenceHelper.builder().useMockLocation(false).build();
        // startGPS must return true, otherwise no location request exists for the fixes below to
        // answer.
        assertTrue(helper.startGPS(mApp));

        // Two mock fixes a second apart at the same spot. None may be forwarded, the service must
        // report mock location, and the mock callback shows the dialog, which is then found by its
        // tag.
        deliver(fix(50.4501, 30.5234, true), fix(50.4501, 30.5234, true));
        assertTrue(received.isEmpty());
        assertTrue(service.isMockLocationEnabled());
        MockLocationDialog dialog = (MockLocationDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(MockLocationDialog.DIALOG_TAG);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());

        // A real fix about 0.0001 degrees from the mock one, so the assertion on latitude (50.4502
        // against 50.4501) proves it is this fix that was forwarded.
        Location real = fix(50.4502, 30.5235, false);
        deliver(real);
        // Exactly one fix is forwarded: the real one. The service then clears its mock state and
        // the dialog shown earlier is no longer showing.
        assertEquals(1, received.size());
        assertEquals(real.getLatitude(), received.get(0).getLatitude(), 1e-9);
        assertFalse(received.get(0).isMock());
        assertFalse(service.isMockLocationEnabled());
        assertFalse(dialog.getDialog().isShowing());
        // Ends the GPS request started by the helper above.
        helper.stopGPS();
    }

    @Test
    public void gpsOffNotificationButtonsAct() throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array so the lambda can set the flag while the local stays effectively
        // final.
        boolean[] refused = {false};
        // A static hook on Click. The cancel action must run it once and then reset it to null,
        // which the assertions after the first send check.
        CoordinatesUtils.Click.sRefuseCallback = () -> refused[0] = true;

        CoordinatesUtils.showGPSDisabledNotification(mApp);
        Notification notification = shadowOf(manager).getNotification(R.id.gps_disable_notification);
        // Two actions: index 0 is cancel and index 1 is yes, the order both sends below rely on.
        assertEquals(2, notification.actions.length);
        // Cancel: the refusal is reported once and the notification goes.
        notification.actions[0].actionIntent.send();
        // Running the main looper lets the work triggered by the pending intent finish before the
        // callback and the notification are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused[0]);
        assertNull(CoordinatesUtils.Click.sRefuseCallback);
        assertNull(shadowOf(manager).getNotification(R.id.gps_disable_notification));

        // Yes: the location settings open and the notification goes.
        CoordinatesUtils.showGPSDisabledNotification(mApp);
        shadowOf(manager).getNotification(R.id.gps_disable_notification).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity intent the yes action started. Its action must be the system
        // location-source settings screen.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.getAction());
        assertNull(shadowOf(manager).getNotification(R.id.gps_disable_notification));
    }
}
