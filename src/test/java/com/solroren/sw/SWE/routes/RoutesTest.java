/*
 * Drives the routes screens through Robolectric over one fixture, ROUTES, loaded at log-in: Monday
 * is scheduled today and Tuesday tomorrow, and Monday links three outlets, one of them with Status
 * 9. The first test reaches the routes from the main board's drawer and expands Monday's group.
 * The second starts the route list directly as part of a visit and checks the intent it hands on
 * to the outlets screen.
 */
package com.solroren.sw.SWE.routes;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The main board's Visits tile (territory off) opens the routes for a visit: today's route
 * is marked, each route counts its active outlets, and a route opens its outlets for the visit.
 * The drawer's Visits entry shows the routes on its Routes tab, each route opening onto its
 * outlets.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Runs after every test, so the next test starts logged out.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /**
     * Route 5 links outlets 100, 101 and 102, but 102 carries Status 9 rather than 2, so Monday's
     * expected count is 2, not 3. Route 6 links only 101. The calculated-days rows give route 5
     * today's local julian date and route 6 tomorrow's, which makes Monday the current day.
     */
    private static final String[] ROUTES = {
            "INSERT INTO tblActivities (Activity_Id, Name, UseForAnyOutletStatus) VALUES (1, 'act_Ordering', 0)",
            "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner', 2), "
                    + "(101, 'Kiosk', 'Kiosk', 2), (102, 'Closed bar', 'Bar', 9)",
            "INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, OrgstructureId, Status) VALUES (5, 'Monday', 0, '{ORG}', 2), (6, 'Tuesday', 0, '{ORG}', 2)",
            "INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2), (101, 5, 2), (102, 5, 2), (101, 6, 2)",
            "INSERT INTO tblRouteCalculetedDays (Route_Id, OrgStructureID, Date, NextDate, Status) VALUES "
                    + "(5, '{ORG}', julianday(date('now', 'localtime')), julianday(date('now', 'localtime', '+7 days')), 2), "
                    + "(6, '{ORG}', julianday(date('now', 'localtime', '+1 day')), julianday(date('now', 'localtime', '+8 days')), 2)",
            "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                    + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 1, 'Visits', 'StartPage', 'Content', 'General', 1)"};

    @Test
    public void theVisitsRoutesTabShowsEachRouteOpeningOntoItsOutlets() {
        logIn(ROUTES);
        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        SweScreens.openFromDrawer(board, "VISITS");
        ((TabLayout) board.findViewById(R.id.act_routes_tab_layout)).getTabAt(1).select();
        // Lets the tab switch and the list layout finish on the main looper before the list is
        // measured.
        SweScreens.idle();

        ExpandableListView list = board.findViewById(R.id.routes_list);
        // A non-zero height shows the list was laid out and visible, not only filled.
        assertTrue(list.getHeight() > 0);
        View monday = list.getChildAt(0);
        assertEquals("Monday", ((TextView) monday.findViewById(R.id.item_route_row_name)).getText().toString());
        // Two, not three: the Status 9 outlet of route 5 is left out of the count.
        assertEquals("2", ((TextView) monday.findViewById(R.id.item_route_row_outlets_count)).getText().toString());

        // the route's chevron opens its outlets under it
        monday.findViewById(R.id.item_route_row_group_selector).performClick();
        // Expanding the group is posted work, so the looper is drained before the children are
        // read.
        SweScreens.idle();
        // The expanded group's first child sits at position 1, directly under the Monday row at 0.
        View outlet = list.getChildAt(1);
        assertTrue(outlet.getHeight() > 0);
        assertEquals("Corner shop", ((TextView) outlet.findViewById(R.id.item_outletlist_display_name)).getText().toString());
    }

    @Test
    public void todaysRouteIsMarkedAndARouteOpensItsOutletsForAVisit() {
        logIn(ROUTES);

        Intent visits = new Intent(LoginFixture.app(), RouteListActivity.class);
        // Marks the list as opened for a visit; the same flag must come back on the outlets
        // intent.
        visits.putExtra("START_FROM_DOCUMENT", true);
        RouteListActivity routes = start(RouteListActivity.class, visits);
        ListView list = routes.findViewById(R.id.routes_container);
        List<RouteListModel> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Monday", rows.get(0).name);
        assertEquals("2", rows.get(0).outletsCount);
        // Only route 5 has today's date in tblRouteCalculetedDays, so only Monday is flagged.
        assertTrue(rows.get(0).isCurrentDay);
        assertEquals("Tuesday", rows.get(1).name);

        tapRow(list, 0);
        // The tap does not run the outlets screen; nextStarted returns the intent the row asked to
        // start.
        Intent outlets = SweScreens.nextStarted();
        assertEquals(OutletsActivity.class.getName(), outlets.getComponent().getClassName());
        // 5 is Monday's Route_Id; the default 0 would mean the extra was absent.
        assertEquals(5, outlets.getLongExtra("ROUTE_ID_KEY", 0));
        assertTrue(outlets.getBooleanExtra("START_FROM_DOCUMENT", false));
        assertTrue(outlets.getBooleanExtra("OutletsActivity.EXTRA_FROM_VISIT", false));
    }
}
