package com.solroren.sw.supervisor.services.gps.event;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The supervisor's GPS writer service. On start it moves the fixes the coordinates stack
 * holds for the running event sessions into the session's GPS row of the main database, and drops
 * them from the stack.
 */
@RunWith(RobolectricTestRunner.class)
public class MDBWriterTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aReadyFixIsWrittenToItsSession() {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventExecutionSessionD (SessionId, ItemTypeId, ItemId) VALUES ('{S1}', 0, '100')");
        OutletCoordinates fix = new OutletCoordinates("{S1}", 60, 2460000.5, false, false);
        fix.mLatitude = 50.45;
        fix.mLongitude = 30.52;
        SettingsDb.getEventCoordStack().replace(fix);

        Robolectric.buildService(MDBWriter.class).create();
        SweScreens.idle();

        assertEquals(50.45, MainDbProvider.queryForDouble("SELECT Latitude FROM tblEventSessionGPS WHERE SessionId = '{S1}'"), 1e-9);
        assertEquals(30.52, MainDbProvider.queryForDouble("SELECT Longitude FROM tblEventSessionGPS WHERE SessionId = '{S1}'"), 1e-9);
        assertTrue(SettingsDb.getEventCoordStack().getReadyCoordinates("'{S1}'").isEmpty());
    }
}
