/*
 * Checks that starting MDBWriter, and later its HANDLE_COORDINATE broadcast, moves fixes from the
 * settings database's coordinate stack into tblOutletCardGPS. The user's card range is set to
 * 1000–1999 at log-in, so card 1001 is written while card 5001 is left in the stack.
 */
package com.solroren.sw.SWE.services;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriter;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The coordinate writer: the fixes queued in the settings database for the user's visit
 * cards move into the main database when the writer starts and whenever a fix is announced; the
 * finish fix joins the start fix of its card, and a card outside the user's range stays queued.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateWriterTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void queuedFixesMoveIntoTheVisitCards() {
        logIn("UPDATE tblMobileModuleUser SET OLCardMinValue = 1000, OLCardMaxValue = 1999",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id) VALUES (1001, 1, 10)");
        // Card 1001 lies inside the range set above and has a card header row; card 5001 lies
        // outside it.
        queue(1001, false, 50.45, 30.52);
        queue(5001, false, 49.0, 24.0);

        // Creating the service is enough to drain the stack; the first pass needs no broadcast.
        Robolectric.buildService(MDBWriter.class).create();
        assertEquals(50.45, MainDbProvider.queryForDouble("SELECT Latitude FROM tblOutletCardGPS WHERE OLCard_Id = 1001"), 1e-9);
        assertEquals(30.52, MainDbProvider.queryForDouble("SELECT Longitude FROM tblOutletCardGPS WHERE OLCard_Id = 1001"), 1e-9);
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblOutletCardGPS WHERE OLCard_Id = 5001"));
        // Exactly one fix, card 5001's, is still queued.
        assertEquals(1, SettingsDb.getVisCoordStack().readReadyCoordinates(0, Long.MAX_VALUE).size());

        queue(1001, true, 50.46, 30.53);
        // A later fix reaches the writer only through this broadcast, which is handled once the
        // looper is idle.
        LoginFixture.app().sendBroadcast(new Intent(MDBWriter.HANDLE_COORDINATE));
        SweScreens.idle();
        assertEquals(50.46, MainDbProvider.queryForDouble("SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = 1001"), 1e-9);
        // The finish fix fills the Finish columns of the existing row and leaves the start
        // latitude unchanged.
        assertEquals(50.45, MainDbProvider.queryForDouble("SELECT Latitude FROM tblOutletCardGPS WHERE OLCard_Id = 1001"), 1e-9);
    }

    /**
     * Builds a fix for the given card at the given position and stores it in the settings stack
     * with replace; isFinish picks between a start fix and a finish fix.
     */
    private static void queue(long olCardId, boolean isFinish, double latitude, double longitude) {
        OutletCoordinates fix = new OutletCoordinates(olCardId, 60000, 0, false, isFinish);
        fix.mLatitude = latitude;
        fix.mLongitude = longitude;
        SettingsDb.getVisCoordStack().replace(fix);
    }
}
