/*
 * Opens SettingsBoardActivity after log-in and reaches its pages by tapping rows; each row's
 * adapter item is a ModuleRunnerConfig whose title names the page. openPage finds a page by its
 * title string and follows the SettingsSwitchActivity that the tap starts. The tests then check
 * the GPS page's controls against values set at log-in, the visits switch against
 * B_VISIT_TOMORROW_DAY, and the print page against the device stored in SettingsDb.
 */
package com.solroren.sw.SWE.settings;

import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The sales rep's settings board lists the pages of these folders (outlets, visits,
 * documents, products, GPS, print, scanning); the visits page, opened from it, switches the visit
 * of the next working day on and keeps the choice; the GPS page shows its values, labelled, in
 * controls that do not change them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /**
     * Taps every row whose title equals the given string resource, then returns the page activity
     * the tap started; the title must be present on the board.
     */
    private static SettingsSwitchActivity openPage(int title) {
        SettingsBoardActivity board = start(SettingsBoardActivity.class, new Intent(LoginFixture.app(), SettingsBoardActivity.class));
        ListView list = board.findViewById(R.id.settings_board_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ModuleRunnerConfig) list.getAdapter().getItem(i)).getTitle().equals(board.getString(title)))
                tapRow(list, i);
        return follow(SettingsSwitchActivity.class);
    }

    @Test
    public void theGpsPageShowsItsValuesLabelledAndUnchangeable() {
        // Preference 329 and ReadCoordinateFrequency supply the two button texts checked below, 5
        // and 30, and TrackMovement 1 turns the tracking switch on.
        logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (329, '5')",
                "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('TrackMovement', '1'), ('ReadCoordinateFrequency', '30')");
        SettingsSwitchActivity gps = openPage(R.string.label_settings_gps);

        SwitchCompat track = gps.findViewById(R.id.gps_settings_visit_tacking_check_box);
        assertTrue(track.isChecked());
        // The switch mirrors the option but is disabled, so the user cannot change it here.
        assertFalse(track.isEnabled());
        // A non-empty text shows the switch carries its label.
        assertFalse(track.getText().toString().isEmpty());
        Button duration = gps.findViewById(R.id.gps_settings_visit_gps_duration_button);
        assertEquals("5", duration.getText().toString());
        // A positive height shows the duration button is laid out, not hidden.
        assertTrue(duration.getHeight() > 0);
        assertEquals("30", ((Button) gps.findViewById(R.id.gps_settings_visit_merch_tracking_freq_button)).getText().toString());
    }

    @Test
    public void theVisitsPageKeepsItsSwitch() {
        logIn();
        SettingsBoardActivity board = start(SettingsBoardActivity.class, new Intent(LoginFixture.app(), SettingsBoardActivity.class));
        ListView list = board.findViewById(R.id.settings_board_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((ModuleRunnerConfig) list.getAdapter().getItem(i)).getTitle());
        for (int page : new int[]{R.string.label_settings_outlets, R.string.label_main_menu_visits, R.string.label_settings_documents,
                R.string.label_settings_production, R.string.label_settings_gps, R.string.label_settings_print, R.string.label_settings_scanning})
            assertTrue(titles.toString(), titles.contains(board.getString(page)));

        // The starting value is read rather than assumed, so the test holds whatever the default
        // is.
        boolean before = Preferences.getObj().B_VISIT_TOMORROW_DAY.get();
        tapRow(list, titles.indexOf(board.getString(R.string.label_main_menu_visits)));
        SettingsSwitchActivity visits = follow(SettingsSwitchActivity.class);
        // The page activity hosts the visits page as a fragment in its frame layout.
        assertTrue(visits.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) instanceof VisitsSettingsFragment);

        SwitchCompat tomorrow = visits.findViewById(R.id.visits_settings_tomorrow_day_switch);
        assertEquals(before, tomorrow.isChecked());
        tomorrow.performClick();
        // Each click writes the preference at once; the second click restores the starting value,
        // so the stored setting ends where it began.
        assertEquals(!before, Preferences.getObj().B_VISIT_TOMORROW_DAY.get());
        tomorrow.performClick();
        assertEquals(before, Preferences.getObj().B_VISIT_TOMORROW_DAY.get());
    }

    @Test
    public void thePrintPageKeepsTheChosenDevice() {
        logIn();
        // Stores a Wi-Fi Epson printer at address printer-7 as the active device before the page
        // opens.
        SettingsDb.getPrint().updateActive(DeviceType.WIFI, "printer-7", EPrinters.EpsonPrinter);
        openPage(R.string.label_settings_print);
        SweScreens.idle();

        // Opening the print page and letting it settle must not overwrite the stored address.
        assertEquals("printer-7", SettingsDb.getPrint().getActive().address);
    }
}
