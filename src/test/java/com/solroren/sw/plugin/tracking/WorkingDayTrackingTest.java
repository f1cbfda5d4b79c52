/*
 * Tests the working-day plugin end to end under Robolectric. Setup grants fine location and
 * enables GPS, both in the location manager shadow and in the secure settings. It then seeds the
 * main database with a user, GPS use, the tracking preference and a start-page entry for the
 * working day, and resets the cached preferences so they are read again. The test loads the
 * plugins, follows the main-board button into the time-track screen, starts and ends the day with
 * a fix delivered after each tap, and checks the stored row. Teardown empties the main board's
 * items and closes the database.
 */
package com.solroren.sw.plugin.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.plugin.MainboardController;
import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.plugin.tracking.impl.TimeTrackActivity;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The working-day plugin: the plugin's main board button opens the working day, whose start
 * and end wait for a GPS fix and record time and place of the day, which the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class WorkingDayTrackingTest {
    /**
     * The Robolectric application, whose shadow grants the location permission.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Kept so deliver can push fixes through the same manager the screen listens to.
     */
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in two places: the shadow's provider state and the secure setting's list
        // of allowed providers.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        MainDbFixture.create();
        // The user row that the final query filters on; its ID must match the one in that query.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (MobileModuleUserID, MMMode) VALUES ('{5A1E0C11-0000-4000-8000-000000000005}', 0)");
        // Turns GPS use on for the user.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('UseGPS', '1')");
        // time and location of the day required (GpsTrackingMode.RequireTimeAndLocation)
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (397, '4')");
        // Puts the working day on the start page with a value of 1.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserProfilesScreenDetails (Group1Name, Group2Name, Group3Name, DetailName, Value)"
                + " VALUES ('StartPage', 'Content', 'General', 'WorkingDay', 1)");
        // Must follow the inserts: the preference caches are cleared so later reads see the seeded
        // rows.
        Preferences.resetFull();
        UserPrefs.reset();
    }

    @After
    public void tearDown() {
        // Empties the main board's items, so the next test starts with none.
        MainboardController.removeItems();
        MainDbFixture.close();
    }

    @Test
    public void startAndEndOfTheDayAreRecordedWithTheirFix() {
        // the plugins are loaded as the app's loader service does, and the plugin's button opens the day
        Robolectric.buildService(PluginManager.LoaderService.class).create().startCommand(0, 1);
        // If several items are visible, the last one wins.
        IIconButton button = null;
        for (IIconButton item : MainboardController.getItems())
            if (item.isVisible())
                button = item;
        assertNotNull(button);
        // the main board hands its own activity to the button
        Activity board = Robolectric.buildActivity(Activity.class).setup().get();
        // The button starts the screen from the board activity; the shadow records the intent
        // instead of launching it.
        button.onClick(board);
        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(TimeTrackActivity.class.getName(), opened.getComponent().getClassName());
        // The time-track screen is built from the very intent the button produced.
        TimeTrackActivity day = Robolectric.buildActivity(TimeTrackActivity.class, opened).setup().get();

        // the day's start and end buttons are on screen with their words
        Button start = day.findViewById(R.id.time_track_start_working_day);
        // A height above zero shows that the button was laid out, not only created.
        assertTrue(start.getHeight() > 0);
        assertFalse(start.getText().toString().isEmpty());
        // The tap waits for a fix; deliver supplies it and drains the looper.
        start.performClick();
        deliver(50.45, 30.52);
        // the screen shows the recorded start and its place
        TextView startTime = day.findViewById(R.id.r_time_track_start_time);
        assertTrue(startTime.getHeight() > 0);
        assertFalse(startTime.getText().toString().isEmpty());
        // The start-location area becomes visible once the start has been recorded with its place.
        assertEquals(View.VISIBLE, day.findViewById(R.id.time_track_start_location_value_area).getVisibility());
        assertTrue(day.findViewById(R.id.time_track_start_loc_lat).getHeight() > 0);
        // Ending the day follows the same tap-then-fix path as starting it.
        day.findViewById(R.id.time_track_end_working_day).performClick();
        deliver(50.40, 30.60);

        try (Cursor track = MainDbProvider.query("SELECT StartTime, EndTime, StartLatitude, StartLongitude, EndLatitude, EndLongitude"
                + " FROM tblMobileModuleUserTimeTrack WHERE MobileModuleUserID = '{5A1E0C11-0000-4000-8000-000000000005}'")) {
            // The seeded user has exactly this row to read.
            assertTrue(track.moveToFirst());
            assertTrue(track.getDouble(0) > 0);
            // The end time is at or after the start time; both were stored as positive numbers.
            assertTrue(track.getDouble(1) >= track.getDouble(0));
            // Coordinates are compared within 1e-6, so a round trip through double storage still
            // matches the values delivered.
            assertEquals(50.45, track.getDouble(2), 1e-6);
            assertEquals(30.52, track.getDouble(3), 1e-6);
            assertEquals(50.40, track.getDouble(4), 1e-6);
            assertEquals(30.60, track.getDouble(5), 1e-6);
        }
    }

    /** Fresh GPS fixes of the place a second apart, until the dialog takes one as steady. */
    private void deliver(double latitude, double longitude) {
        // Both fixes carry the same coordinates, so whichever one the dialog accepts, the stored
        // place is the one passed in.
        for (int i = 0; i < 2; i++) {
            SweScreens.deliverFix(mLocationManager, latitude, longitude);
        }
        // Drains the main looper, so the dialog's handling and the save finish before the caller
        // reads the screen or the database.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
