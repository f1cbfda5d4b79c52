/*
 * Checks the route summary header in two setups: the route outlet list opened the way the route
 * list opens it, and the main board's Visits entry with the setup rows that select today's route
 * screen. The first test builds three outlets with one order each today, only two of them on route
 * 5, and expects the sum with VAT and the count of those two. The second makes route 5 due today
 * with one order and reaches the screen by opening the drawer, clicking the item tagged VISITS and
 * letting the drawer settle. collect walks the view tree and gathers each summary value's text in
 * order.
 */
package com.solroren.sw.SWE.visit.summary;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The outlet list of a route heads with the route's summary of the day: the sum (with
 * VAT) and the count of today's orders at the route's outlets, an outlet off the route left out.
 * In the Mars mode the visits screen is today's route: the same summary over the outlets of the
 * routes due today, above the list of those outlets.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theRouteHeadsWithTodaysOrders() {
        // Outlet 102 has the largest order but is not on route 5; leaving it out gives 100+20 +
        // 50+10 = 180.00, and orders 2001 and 2002 give the count of 2.
        SweScreens.logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner', 2), (101, 'Kiosk', 'Kiosk', 2), (102, 'Bar', 'Bar', 2)",
                "INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, OrgstructureId, Status) VALUES (5, 'Monday', 0, '{ORG}', 2)",
                "INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2), (101, 5, 2)",
                "INSERT INTO tblProducts (Product_Id, ProductName, ProductShortName, ProductVolume, SortOrder) VALUES (1, 'Milk 1l', 'Milk', 1, 1)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, SyncStatus) VALUES "
                        + "(300, 0, 100, datetime('now', 'localtime'), 1), (301, 0, 101, datetime('now', 'localtime'), 1), (302, 0, 102, datetime('now', 'localtime'), 1)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, PayForm_Id, OLOrderAmount, VAT_Sum) VALUES "
                        + "(2001, 0, 300, 1, 100, 20), (2002, 0, 301, 1, 50, 10), (2003, 0, 302, 1, 500, 100)",
                "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Edit, Price, Product_qty) VALUES (2001, 1, 0, 10, 10), (2002, 1, 0, 10, 5), (2003, 1, 0, 10, 50)");

        // as the route list opens it
        Intent intent = new Intent(LoginFixture.app(), OutletsActivity.class);
        // These extras match what the route list sends, so the screen opens on its route path for
        // route 5.
        intent.putExtra(OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY, false);
        intent.putExtra(OutletsActivity.EXTRA_FROM_VISIT, true);
        intent.putExtra("ROUTE_ID_KEY", 5L);
        OutletsActivity outlets = SweScreens.start(OutletsActivity.class, intent);

        List<String> values = new ArrayList<>();
        collect(outlets.findViewById(R.id.act_outletlist_header_summary), values);
        // collect returns the values in view order, so the sum comes before the count.
        assertEquals(Arrays.asList("180.00", "2"), values);
    }

    @Test
    public void todaysRouteHeadsWithTodaysOrders() {
        // Only outlet 100 has an order today, 100 plus 20 VAT, so the header should show 120.00
        // and a count of 1 while both route outlets are still listed.
        SweScreens.logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (415, '1')",
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                        + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 1, 'Visits', 'StartPage', 'Content', 'General', 1)",
                "INSERT INTO tblCurrencies (CurrencyID, CurrencyShortName) VALUES (1, 'UAH')",
                "INSERT INTO tblCountry (CurrencyID) VALUES (1)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2), (101, 'Kiosk', 'Kiosk', 'Main st. 2', 2)",
                "INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, OrgstructureId, Status) VALUES (5, 'Monday', 0, '{ORG}', 2)",
                "INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2), (101, 5, 2)",
                "INSERT INTO tblRouteCalculetedDays (Route_Id, OrgStructureID, Date, NextDate, Status) VALUES "
                        + "(5, '{ORG}', julianday(date('now', 'localtime')), julianday(date('now', 'localtime', '+7 days')), 2)",
                "INSERT INTO tblProducts (Product_Id, ProductName, ProductShortName, ProductVolume, SortOrder) VALUES (1, 'Milk 1l', 'Milk', 1, 1)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, Route_Id, OLCardDate, OrgStructureID, SyncStatus, Draft, QuickOrder) "
                        + "VALUES (300, 0, 100, 7, 5, datetime('now', 'localtime'), '{ORG}', 1, 0, 0)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, PayForm_Id, OLOrderAmount, VAT_Sum) VALUES (2001, 0, 300, 1, 100, 20)",
                "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Edit, Price, Product_qty) VALUES (2001, 1, 0, 10, 10)");

        // as the login opens the main board, and the drawer's Visits entry
        MainBoardActivity board = SweScreens.start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        DrawerLayout layout = board.findViewById(R.id.drawer_layout_root);
        ListView drawer = findList(board.findViewById(R.id.drawer_layout_navigation_panel));
        // The drawer opens without animation, and the test idles before reading its adapter items.
        layout.openDrawer(Gravity.LEFT, false);
        SweScreens.idle();
        // The entry is found by its tag rather than by position, and performItemClick gets a
        // freshly built row view for each item tagged VISITS.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if ("VISITS".equals(((NavigationMenuAdapter.NavItem) drawer.getAdapter().getItem(i)).getTag()))
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        // Idling for a second lets the posted click handling and the drawer's closing run before
        // the frame is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the frame Robolectric does not draw settles the closing drawer
        SweScreens.idle();

        List<String> values = new ArrayList<>();
        collect(board.findViewById(R.id.route_header_summary), values);
        assertEquals(Arrays.asList("120.00", "1"), values);
        ListView outlets = findList(board.findViewById(R.id.today_route_list_view));
        // Both outlets on route 5 appear, including 101, which has no card today.
        assertEquals(2, outlets.getAdapter().getCount());
        // the list is laid out with its rows
        assertTrue(outlets.getHeight() > 0);
        // The first row's name view must show the first adapter item's name, which proves that
        // rows were bound and not just counted.
        assertEquals(((TodayOutletModel) outlets.getAdapter().getItem(0)).mName,
                ((TextView) outlets.getChildAt(0).findViewById(R.id.item_today_outlet_name)).getText().toString());
    }

    /**
     * Visits the tree depth first in child order and adds the text of each view with the summary
     * value id; a view with that id that is not a TextView would throw on the cast.
     */
    private static void collect(View view, List<String> values) {
        if (view.getId() == R.id.item_frg_summary_value)
            values.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), values);
    }
}
