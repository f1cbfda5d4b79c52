/*
 * Opens SettingsBoardActivity for a user logged in with MMMode 1, reads the board's rows as
 * ModuleRunnerConfig items and taps the one titled label_main_menu_settings. The OpenScreens rule
 * starts the board, and its follow method picks up the SettingsActivity the tap launched. The test
 * then checks the action-bar title, that the PreferenceFragment in main_frame uses the preferences
 * file named after the package, and that its screen holds one preference.
 */
package com.solroren.sw.supervisor.settings;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A supervisor's settings board offers, beside the outlet settings, his own settings; the
 * row opens them under the settings title, kept in the preferences file named after the package.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorSettingsTest {
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theSettingsBoardOpensTheSupervisorsSettings() {
        logIn("UPDATE tblMobileModuleUser SET MMMode=1");

        SettingsBoardActivity board = mScreens.start(SettingsBoardActivity.class, new Intent(LoginFixture.app(), SettingsBoardActivity.class));
        ListView list = board.findViewById(R.id.settings_board_list);
        List<String> titles = new ArrayList<>();
        // The titles come from each row's getTitle, so the checks below compare against the string
        // resources, not against row positions.
        for (ModuleRunnerConfig row : SweScreens.<ModuleRunnerConfig>rows(list))
            titles.add(row.getTitle());
        // The board has exactly two rows, and one of them is the outlet settings.
        assertEquals(2, titles.size());
        assertTrue(titles.contains(board.getString(R.string.label_settings_outlets)));

        // The row to tap is looked up by its title. If that title were missing, indexOf would give
        // -1.
        SweScreens.tapRow(list, titles.indexOf(board.getString(R.string.label_main_menu_settings)));
        SettingsActivity settings = mScreens.follow(SettingsActivity.class);
        // The page is read through getFragmentManager, the framework manager, because it is an
        // android.preference.PreferenceFragment rather than an androidx fragment.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main_frame);
        assertEquals(board.getString(R.string.label_main_menu_settings), settings.getSupportActionBar().getTitle().toString());
        assertEquals(settings.getPackageName(), page.getPreferenceManager().getSharedPreferencesName());
        assertEquals(1, page.getPreferenceScreen().getPreferenceCount());
    }
}
