/*
 * Checks ForceSynchronizationHelper.checkAndStartSynchronization against the last-sync time stored
 * in preference -661, with a 60-minute MandatorySyncTimeInterval and ForceSyncType 2 set in the
 * user options at login. The single test calls it twice on a plain activity and moves the stored
 * time from 10 to 61 minutes ago in between. Each time it reads the return value, the started
 * activity and a counter passed as the export callback.
 */
package com.solroren.sw.SWE.force_synchronization;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forced synchronization: with a mandatory sync interval of an hour in force mode, an
 * export asked for within the hour is left to its caller; once the hour since the last sync is
 * over, the main board is started to synchronize instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedSyncTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /**
     * Ten minutes is inside the hour, so the call returns false and starts nothing. At 61 minutes
     * it returns true and starts the main board with the start_synchtonization_activity flag. The
     * counter ends at 0, so the callback ran in neither call.
     */
    @Test
    public void theSyncIsForcedOnceTheIntervalIsOver() {
        logIn("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('MandatorySyncTimeInterval', '60'), ('ForceSyncType', '2')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-661, datetime('now', 'localtime', '-10 minutes'))");
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger exports = new AtomicInteger();

        assertFalse(ForceSynchronizationHelper.checkAndStartSynchronization(screen, exports::incrementAndGet));
        assertNull(shadowOf(screen).getNextStartedActivity());

        MainDbProvider.execSQL("UPDATE tblPreferences SET PrefValue = datetime('now', 'localtime', '-61 minutes') WHERE Pref_Id = -661");
        assertTrue(ForceSynchronizationHelper.checkAndStartSynchronization(screen, exports::incrementAndGet));
        Intent board = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainBoardActivity.class.getName(), board.getComponent().getClassName());
        assertTrue(board.getBooleanExtra("start_synchtonization_activity", false));
        assertEquals(0, exports.get());
    }
}
