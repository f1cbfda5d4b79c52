/*
 * Starts the route outlet list, taps its first outlet and works from the card fragment it shows,
 * covering both the start button and the cannot-start label. openCard logs in with the caller's
 * SQL and then inserts outlet 100, route 5 and their link before starting the list. The first test
 * follows the start into the visit screen, finds the working card by Edit=1, saves it and checks
 * the result extra and the stored flags. The second test picks the second reason and saves the
 * card.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The outlet picker of a route opens the outlet's card, its start button runs the
 * visit start (VisitPrefs) into the visit screen for a new working visit, and the visit's save
 * turns the working card into a saved one; "can't start the visit" saves a card marked
 * inaccessible with the reason chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitStartTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void anOutletOfTheRouteIsVisitedAndTheVisitSaved() {
        Fragment card = openCard();
        card.getView().findViewById(R.id.outlet_main_start_visit).performClick();
        SweScreens.idle();
        TargetActivity visit = follow(TargetActivity.class);
        // The working card's id is read while Edit=1 so it can be matched after the save, when the
        // same id must carry Edit=0.
        long olCardId = MainDbProvider.queryForLong("SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 AND OL_Id=100 AND Route_Id=5");

        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        // Idling on each poll lets posted work move forward while the wait keeps checking
        // isFinishing.
        LoginFixture.waitFor(() -> {
            SweScreens.idle();
            return visit.isFinishing();
        });
        // The result intent must carry the saved card's id; the default of 0 makes a missing extra
        // fail.
        assertEquals(olCardId, shadowOf(visit).getResultIntent().getLongExtra(TargetActivity.EXTRAS_SAVED_VISIT_ID_RESULT, 0));
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE OLCard_Id=" + olCardId
                + " AND Edit=0 AND Draft=0 AND SyncStatus=1"));
        // No working card may be left over after the save.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE Edit=1"));
    }

    @Test
    public void anUnavailableOutletGetsAVisitCardWithTheReason() {
        Fragment card = openCard("INSERT INTO tblInaccessibilityReasons (Reason_Id, Reason, Status) VALUES (1, 'Closed', 2), (2, 'No manager', 2)");
        card.getView().findViewById(R.id.outlet_main_cant_start_visit_label).performClick();
        OutletAvailabilityActivity reasons = follow(OutletAvailabilityActivity.class);

        // Index 1 is the second reason, 'No manager', so the stored card must carry Reason_Id 2.
        tapRow(reasons.findViewById(R.id.act_outlet_availability_list), 1);
        reasons.findViewById(R.id.act_outlet_availability_save).performClick();
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE OL_Id=100 AND Route_Id=5 AND Edit=0"
                + " AND Inaccessible=1 AND Reason_Id=2"));
        // Saving the unavailable outlet must not leave a working card behind.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE Edit=1"));
    }

    /** The card of outlet 100, opened from the outlet list of route 5 as the route list opens it. */
    private static Fragment openCard(String... sql) {
        // logIn runs first with the caller's SQL, and the fixed outlet and route rows are added
        // after it.
        logIn(sql);
        MainDbProvider.execSQL("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)");
        MainDbProvider.execSQL("INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, OrgstructureId, Status) VALUES (5, 'Monday', 0, '{ORG}', 2)");
        MainDbProvider.execSQL("INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2)");
        Intent intent = new Intent(LoginFixture.app(), OutletsActivity.class);
        intent.putExtra(OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY, false);
        intent.putExtra(OutletsActivity.EXTRA_FROM_VISIT, true);
        intent.putExtra("ROUTE_ID_KEY", 5L);
        OutletsActivity outlets = start(OutletsActivity.class, intent);
        // The list is found in the window's decor view, and row 0 is outlet 100, the only outlet
        // on route 5.
        tapRow(findList(outlets.getWindow().getDecorView()), 0);
        // The tap shows the card as a fragment under FM_FRG_INFO_TAG; findFragmentByTag returns
        // null if no fragment has that tag.
        return outlets.getSupportFragmentManager().findFragmentByTag(OutletsActivity.FM_FRG_INFO_TAG);
    }
}
