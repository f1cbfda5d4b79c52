package com.solroren.sw.SWE.time_keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Clock tampering: the system's clock broadcasts reach the time keeper, which keeps the
 * server's time once sync has set it, and a visit stores the time the keeper counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class TimeKeeperTest {
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        MainDbFixture.create();
        SettingsDb.getTimeKeeper().clear();
        TimeKeeperConfig.getInstance().destroy();
    }

    @After
    public void tearDown() {
        TimeKeeperConfig.getInstance().destroy();
        MainDbFixture.close();
    }

    @Test
    public void theKeeperHoldsTheServersTimeAndAVisitStoresIt() {
        // sync sets the server's time, an hour ahead of this device's clock
        long serverTime = System.currentTimeMillis() + HOUR;
        ((TimeKeeper) TimeKeeperConfig.getInstance().getSneak()).setCorrectTime(serverTime);

        broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(ETimeKeeperEvent.eTimeChanged, SettingsDb.getTimeKeeper().getLast().event);
        long kept = ((TimeKeeper) TimeKeeperConfig.getInstance().getSneak()).getCalculatedTime();
        assertTrue(Math.abs(kept - serverTime) < 60000);

        // during a visit a time zone change stores the visit's counted time with its hash
        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, 4711L);
        broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        try (Cursor sneak = MainDbProvider.query("SELECT Delta, Details FROM tblWatchTower WHERE OLCard_Id = 4711")) {
            assertTrue(sneak.moveToFirst());
            assertTrue(Math.abs(sneak.getLong(0) - serverTime) < 60000);
            assertEquals(TimeHash.SHA1(String.valueOf(sneak.getLong(0))), sneak.getString(1));
        }
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
