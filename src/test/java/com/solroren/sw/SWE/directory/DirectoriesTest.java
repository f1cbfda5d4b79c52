/*
 * Drives the directories board and each directory it opens under Robolectric. Every test logs in
 * with PROFILE, inserts through MainDbProvider the rows its directory reads, and opens the board
 * at a row position. It then picks up each started screen with the SweScreens helpers, calling
 * follow right after the tap that starts that screen, and checks the adapter models, the views or
 * the database. Background loads are awaited with LoginFixture.waitFor, or held on a
 * PausedExecutorService and released with runAll so the test decides when they finish.
 */
package com.solroren.sw.SWE.directory;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.idle;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.press;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansFragment;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansTypesActivity;
import com.solroren.sw.SWE.directory.price_lists.PriceListActivity;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.directory.sales_plans.SalesPlansListActivity;
import com.solroren.sw.SWE.directory.upl.UplActivity;
import com.solroren.sw.SWE.directory.upl.UplListActivity;
import com.solroren.sw.SWE.directory.warehouse.WarehouseActivity;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The directories board, opened by the main board's tile (an intent with no extras), and
 * each directory it opens: prices of a payform with a product's card (of all payforms for an
 * order type with no active one), a UPL's items, the routes, a daily plan entered on the keypad,
 * a sale plan's rows, the van's stock edited on the keypad, an outlet's debt rounded to the cent
 * and opened down to its invoice, which goes to payment.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

    /**
     * Seed rows passed to logIn. The seven Directories details, in DetailOrder 1 to 7, give the
     * board the seven rows that openDirectory checks, and the tests reach them at positions 0 to 6
     * in that order. Product 10 'Milk' with VAT 20 and outlet 100 'Corner shop' (trading name
     * 'Corner') are the rows the directories list.
     */
    private static final String[] PROFILE = {
            "INSERT INTO tblMobileModuleUserProfilesScreenDetails (DetailID, Group1Name, Group2Name, Group3Name, DetailName, Value, DetailOrder) VALUES "
                    + "(1, 'StartPage', 'Content', 'Directories', 'PriceLists', 1, 1), "
                    + "(2, 'StartPage', 'Content', 'Directories', 'PriorityLists', 1, 2), "
                    + "(3, 'StartPage', 'Content', 'Directories', 'Routes', 1, 3), "
                    + "(4, 'StartPage', 'Content', 'Directories', 'MerchDailyPlans', 1, 4), "
                    + "(5, 'StartPage', 'Content', 'Directories', 'SalePlans', 1, 5), "
                    + "(6, 'StartPage', 'Content', 'Directories', 'Warehouses', 1, 6), "
                    + "(7, 'StartPage', 'Content', 'Directories', 'Debt', 1, 7)",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, ProductCode, VAT, Status, SortOrder, IsConcurrent) VALUES (10, 'Milk', 'Milk 1 l', 'M-10', 20, 2, 1, 0)",
            "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)"
    };

    /**
     * Runs after every test, pass or fail, so a logged-in state never carries into the next test.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /**
     * Starts the board with a bare intent, checks that it lists all seven profile directories, and
     * taps the row at the given position. It returns the board's list, and the caller then follows
     * the activity that the tap started.
     */
    private static ListView openDirectory(int position) {
        Activity board = start(DirectoriesBoardActivity.class, new Intent(LoginFixture.app(), DirectoriesBoardActivity.class));
        ListView list = board.findViewById(R.id.frg_directories_dictionary_list);
        assertEquals(7, list.getAdapter().getCount());
        tapRow(list, position);
        return list;
    }

    /**
     * Payform 1 'Cash' prices Milk at 12.5. The list shows 15.0, which is 12.5 with the product's
     * VAT of 20 percent added (12.5 × 1.2 = 15.0). Tapping the row opens the product card, titled
     * with the short name and showing that price to two places.
     */
    @Test
    public void priceListShowsPricesWithVatAndAProductCard() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (52, '0')");
        MainDbProvider.execSQL("INSERT INTO tblPayForms (PayForm_Id, PayFormName, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status) VALUES (1, 'Cash', 1, 0, 0, 0, 2)");
        MainDbProvider.execSQL("INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 10, 12.5)");

        openDirectory(0);
        PriceListActivity prices = follow(PriceListActivity.class);
        ListView list = findList(prices.findViewById(R.id.activity_frame_layout));
        List<PriceListModel> items = rows(list);
        assertEquals(1, items.size());
        assertEquals("Milk", items.get(0).mName);
        assertEquals(15.0, items.get(0).mPrice, 0.001);

        tapRow(list, 0);
        // The card is a DialogFragment added to the list fragment's child manager under
        // ProductInfoFragment's simple name, so it is looked up there and not in the activity's
        // manager.
        Fragment pricesFragment = prices.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        DialogFragment card = (DialogFragment) pricesFragment.getChildFragmentManager()
                .findFragmentByTag(ProductInfoFragment.class.getSimpleName());
        Dialog dialog = card.getDialog();
        assertEquals("Milk", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // texts gathers every TextView under the card container, so the check finds '15.00' in
        // whichever row shows it.
        assertTrue(texts(dialog.findViewById(R.id.dialog_product_info_container)).contains("15.00"));
    }

    /**
     * Order type 2 'Return' has only payform 2, whose status is 1, while payform 1 of order type 1
     * has status 2. The only price row belongs to payform 1, yet choosing 'Return' in the filter
     * must still list Milk.
     */
    @Test
    public void anOrderTypeWithNoActivePayformShowsThePricesOfAllPayforms() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (52, '0')");
        MainDbProvider.execSQL("INSERT INTO tblOrderTypes (OrderType, OrderTypeName) VALUES (1, 'Sale'), (2, 'Return')");
        MainDbProvider.execSQL("INSERT INTO tblPayForms (PayForm_Id, PayFormName, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, OrderType) VALUES "
                + "(1, 'Cash', 1, 0, 0, 0, 2, 1), (2, 'Old', 1, 0, 0, 0, 1, 2)");
        MainDbProvider.execSQL("INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 10, 12.5)");

        openDirectory(0);
        PriceListActivity prices = follow(PriceListActivity.class);
        ListView list = findList(prices.findViewById(R.id.activity_frame_layout));
        // Opens the filter drawer, then taps the document type filter and, in the list the panel
        // shows next, the 'Return' value. findList is called again before the second tap because
        // the panel's content changes after the first.
        SweScreens.tapToolbarItem(prices, R.id.menu_filter);
        ViewGroup panel = prices.findViewById(R.id.drawer_layout_filter_panel);
        tapFilterRow(findList(panel), prices.getString(R.string.label_general_documenttype));
        tapFilterRow(findList(panel), "Return");
        assertEquals("Milk", ((PriceListModel) rows(list).get(0)).mName);
    }

    /**
     * UPL 4 runs from yesterday to tomorrow by julianday, so it is current now. Its Type '0' has a
     * global lookup row 'Must list', and the test expects one group with one child. The UPL's
     * single item, product 10 with Qty 6, is what the item list must show.
     */
    @Test
    public void uplTypeOpensTheItemsOfItsUpl() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue, Status) VALUES ('tblUPLProperties', 'Type', '0', 'Must list', 2)");
        MainDbProvider.execSQL("INSERT INTO tblUPLProperties (UPL_Id, UPLName, UPLShortName, ObjectType, Begin_time, End_time, Type) VALUES "
                + "(4, 'Dairy must list', 'Dairy', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), '0')");
        MainDbProvider.execSQL("INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, Qty, Priority) VALUES (4, '10', 6, 1)");

        openDirectory(1);
        UplActivity upl = follow(UplActivity.class);
        ExpandableListView types = (ExpandableListView) findList(upl.findViewById(R.id.activity_frame_layout));
        assertEquals(1, types.getExpandableListAdapter().getGroupCount());
        assertEquals(1, types.getExpandableListAdapter().getChildrenCount(0));
        // After group 0 is expanded, flat position 0 is the group header and 1 is its only child,
        // so tapping row 1 opens that UPL. idle lets the expansion settle before the tap.
        types.expandGroup(0);
        idle();
        tapRow(types, 1);

        UplListActivity items = follow(UplListActivity.class);
        List<UplListModel> rows = rows(findList(items.findViewById(R.id.activity_frame_layout)));
        assertEquals(1, rows.size());
        assertEquals("Milk", rows.get(0).name);
        assertEquals(6, rows.get(0).qty);
    }

    /**
     * One active outlet link gives route 5 an outletsCount of "1". Tapping the route starts the
     * outlets screen with the route id 5 under ROUTE_ID_KEY.
     */
    @Test
    public void routesListTheirOutletsAndOpenThem() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, Status) VALUES (5, 'Monday', 0, 2)");
        MainDbProvider.execSQL("INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2)");

        openDirectory(2);
        RouteListActivity routes = follow(RouteListActivity.class);
        ListView list = routes.findViewById(R.id.routes_container);
        List<RouteListModel> rows = rows(list);
        assertEquals("Monday", rows.get(0).name);
        assertEquals("1", rows.get(0).outletsCount);

        tapRow(list, 0);
        // The outlets screen is checked only through its intent and is never built.
        Intent outlets = SweScreens.nextStarted();
        assertEquals(OutletsActivity.class.getName(), outlets.getComponent().getClassName());
        assertEquals(5, outlets.getLongExtra("ROUTE_ID_KEY", 0));
    }

    /**
     * The first plan type opens a list of outlets with the seeded outlet first. Typing 12 on the
     * keypad shows '12.00', and the done action saves the plan and finishes the screen.
     */
    @Test
    public void dailyPlanIsEnteredOnTheKeypadAndSaved() {
        logIn(PROFILE);

        openDirectory(3);
        DailyPlansTypesActivity types = follow(DailyPlansTypesActivity.class);
        tapRow(findList(types.findViewById(R.id.activity_frame_layout)), 0);
        DailyPlansActivity plans = follow(DailyPlansActivity.class);
        DailyPlansFragment fragment = (DailyPlansFragment) plans.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = plans.findViewById(R.id.frg_daily_plans_listview);
        List<DailyPlanModel> outlets = rows(list);
        assertEquals("Corner shop", outlets.get(0).name);

        tapRow(list, 0);
        // The keys C, 1, 2 and OK give a value of 12, which the row model formats as "12.00".
        press(plans.findViewById(R.id.frg_daily_plans_root_container), "C", "1", "2", "OK");
        assertEquals("12.00", ((DailyPlanModel) rows(list).get(0)).getSalesVolume());

        MenuItem done = ((Toolbar) plans.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.daily_plans_menu_action_bar_done);
        // The done item is passed straight to the fragment's menu listener instead of being tapped
        // through the toolbar.
        fragment.onMenuItemClick(done);
        assertTrue(plans.isFinishing());
        // The saved row must have plan type 0, outlet '100', today's local start of day and
        // Merch_Id 7, with SalesVolume 12. The _E table must stay empty.
        assertEquals(12.0, MainDbProvider.queryForDouble("SELECT SalesVolume FROM tblDailyPlanForMerchandiser "
                + "WHERE PlanType = 0 AND Object_Id = '100' AND PlanDate = julianday('now', 'localtime', 'start of day') AND Merch_Id = 7"), 0.001);
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblDailyPlanForMerchandiser_E"));
    }

    /**
     * The uses row sets Field1 and Field4 but not Field2, which the list model shows as by package
     * and by money but not by volume. The two unit rows for product 10, with Field1 30 and 10 and
     * Field4 300 and 100, add up in the details to 40 packages and 400 money.
     */
    @Test
    public void salePlanShowsItsRowsForThePlanPeriod() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblSalePlanPropertiesN (SalePlan_Id, SalePlanName, SalePlanType, SalePlanPeriod, SalePlanDateFrom, SalePlanDateTo) "
                + "VALUES (3, 'June plan', 1, 3, julianday('2024-06-01'), julianday('2024-06-30'))");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnitsUses (SalePlan_Id, Field1, Field2, Field3, Field4) VALUES (3, 1, 0, 0, 1)");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnits (SalePlan_Id, Cust_id, SubjectId, Item_Id, Field1, Field4) VALUES "
                + "(3, 1, 'a', '10', 30, 300), (3, 2, 'b', '10', 10, 100)");

        openDirectory(4);
        SalesPlansListActivity plans = follow(SalesPlansListActivity.class);
        ListView list = findList(plans.findViewById(R.id.activity_frame_layout));
        List<DbSalesPlansListModel> rows = rows(list);
        assertEquals("June plan", rows.get(0).salePlanName);
        assertTrue(rows.get(0).salePlanByPackage && rows.get(0).salePlanByMoney && !rows.get(0).salePlanByVolume);

        tapRow(list, 0);
        // Tapping a plan opens a second SalesPlansListActivity that shows the plan's rows. They
        // load in the background, so the test waits until the adapter has a row.
        SalesPlansListActivity details = follow(SalesPlansListActivity.class);
        LoginFixture.waitFor(() -> {
            ListView detailList = findList(details.findViewById(R.id.activity_frame_layout));
            return detailList != null && detailList.getAdapter() != null && detailList.getAdapter().getCount() > 0;
        });
        List<DbSalePlanDetailsListModel> items = rows(findList(details.findViewById(R.id.activity_frame_layout)));
        assertEquals("Milk", items.get(0).product_name);
        assertEquals(40.0, items.get(0).packages, 0.001);
        assertEquals(400.0, items.get(0).money, 0.001);
    }

    /**
     * Recreates the details screen once its rows have loaded, then checks that the new instance
     * loads them again. The one unit row gives 30 packages.
     */
    @Test
    public void aTurnedSalePlanShowsItsRowsAgain() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblSalePlanPropertiesN (SalePlan_Id, SalePlanName, SalePlanType, SalePlanPeriod, SalePlanDateFrom, SalePlanDateTo) "
                + "VALUES (3, 'June plan', 1, 3, julianday('2024-06-01'), julianday('2024-06-30'))");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnitsUses (SalePlan_Id, Field1, Field2, Field3, Field4) VALUES (3, 1, 0, 0, 1)");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnits (SalePlan_Id, Cust_id, SubjectId, Item_Id, Field1, Field4) VALUES (3, 1, 'a', '10', 30, 300)");

        openDirectory(4);
        SalesPlansListActivity plans = follow(SalesPlansListActivity.class);
        tapRow(findList(plans.findViewById(R.id.activity_frame_layout)), 0);
        // The details activity is built from the started intent through a controller, so that the
        // test can recreate it.
        ActivityController<SalesPlansListActivity> details = Robolectric.buildActivity(SalesPlansListActivity.class, SweScreens.nextStarted()).setup();
        BooleanSupplier loaded = () -> {
            ListView detailList = findList(details.get().findViewById(R.id.activity_frame_layout));
            return detailList != null && detailList.getAdapter() != null && detailList.getAdapter().getCount() > 0;
        };
        LoginFixture.waitFor(loaded);
        // AsyncTask work started from here on is queued on the paused executor. After recreate,
        // idle runs the main looper, then runAll completes the queued loads before the final wait.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        details.recreate();
        idle();
        background.runAll();

        LoginFixture.waitFor(loaded);
        List<DbSalePlanDetailsListModel> items = rows(findList(details.get().findViewById(R.id.activity_frame_layout)));
        assertEquals("Milk", items.get(0).product_name);
        assertEquals(30.0, items.get(0).packages, 0.001);
    }

    /**
     * The search text is entered while the detail load is held on the paused executor. Once runAll
     * lets the load finish, the rows must already be filtered by 'Milk', and a sort must keep that
     * filter. Of the two unit rows, only product 10 has a product row, and one row must remain.
     */
    @Test
    public void aSalePlanSearchedWhileItsRowsLoadIsSearchedAndSortedOnceLoaded() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblSalePlanPropertiesN (SalePlan_Id, SalePlanName, SalePlanType, SalePlanPeriod, SalePlanDateFrom, SalePlanDateTo) "
                + "VALUES (3, 'June plan', 1, 3, julianday('2024-06-01'), julianday('2024-06-30'))");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnitsUses (SalePlan_Id, Field1, Field2, Field3, Field4) VALUES (3, 1, 0, 0, 1)");
        MainDbProvider.execSQL("INSERT INTO tblSalePlanUnits (SalePlan_Id, Cust_id, SubjectId, Item_Id, Field1, Field4) VALUES "
                + "(3, 1, 'a', '10', 30, 300), (3, 1, 'a', '11', 5, 50)");

        openDirectory(4);
        SalesPlansListActivity plans = follow(SalesPlansListActivity.class);
        tapRow(findList(plans.findViewById(R.id.activity_frame_layout)), 0);
        // The executor is overridden before follow builds the details screen, so its load is held
        // and the query set below comes before the rows arrive.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SalesPlansListActivity details = follow(SalesPlansListActivity.class);
        MenuItem search = ((Toolbar) details.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(com.solroren.sw.corelib.R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Milk", false);
        idle();
        background.runAll();
        LoginFixture.waitFor(() -> {
            ListView detailList = findList(details.findViewById(R.id.activity_frame_layout));
            return detailList != null && detailList.getAdapter() != null && detailList.getAdapter().getCount() > 0;
        });

        // Z to A
        SweScreens.tapToolbarItem(details, com.solroren.sw.corelib.R.id.menu_sort);
        // Picks the menu item with id 2 from the sort popup. After idle, the list must still hold
        // only the searched row.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        idle();
        List<DbSalePlanDetailsListModel> items = rows(findList(details.findViewById(R.id.activity_frame_layout)));
        assertEquals(1, items.size());
        assertEquals("Milk", items.get(0).product_name);
    }

    /**
     * Van V1 holds 5 Milk with 2 required. Entering 12 on the keypad of the van cell must change
     * Stock to 12, both in the table and in the row model, while Required stays 2.
     */
    @Test
    public void vanStockIsEditedOnTheKeypadAndSaved() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (52, '0')");
        MainDbProvider.execSQL("INSERT INTO tblWarehouses (W_Id, W_ShortName, StockOrder, StockManagement, VAN) VALUES ('V1', 'Van', 1, 1, 1)");
        MainDbProvider.execSQL("INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, Status) VALUES ('V1', 10, 5, 2, 5, 2)");

        openDirectory(5);
        WarehouseActivity stock = follow(WarehouseActivity.class);
        ListView list = findList(stock.findViewById(R.id.activity_frame_layout));
        ProductWarehouseRowModel milk = (ProductWarehouseRowModel) rows(list).get(0);
        assertEquals(5.0, milk.mVanStocks, 0.001);

        // the list takes the screen and shows the product's row, whose van cell opens the keypad
        assertTrue(list.getHeight() > 0);
        // getChildAt(0) returns a view only for a laid-out row, which is why the list's height is
        // checked first.
        View row = list.getChildAt(0);
        assertEquals("Milk", ((TextView) row.findViewById(R.id.item_warehouse_row_product_name)).getText().toString());
        row.findViewById(R.id.item_warehouse_row_balance_van).performClick();
        idle();
        // press searches the window's decor view, so it finds the keypad wherever it was attached.
        press(stock.getWindow().getDecorView(), "C", "1", "2", "OK");
        assertEquals(12.0, MainDbProvider.queryForDouble("SELECT Stock FROM tblProductStocks WHERE W_Id = 'V1' AND Product_Id = 10"), 0.001);
        assertEquals(2.0, MainDbProvider.queryForDouble("SELECT Required FROM tblProductStocks WHERE W_Id = 'V1' AND Product_Id = 10"), 0.001);
        assertEquals(12.0, ((ProductWarehouseRowModel) rows(list).get(0)).mVanStocks, 0.001);
    }

    /**
     * Outlet 100 owes 250 to distributor 1, through one three-day-old detail: invoice 'N-7' with
     * id '{INV7}', 250 owed of a 300 invoice. The board lists the outlet by its trading name with
     * '250.00'. Tapping it opens a second DebtsListActivity whose levels are opened down to the
     * invoice, and the invoice's pay image starts payment.
     */
    @Test
    public void outletDebtOpensDownToItsInvoiceWhichGoesToPayment() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Distributor')");
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-15, '1'), (-16, '1')");
        MainDbProvider.execSQL("INSERT INTO tblDebtTypes (DebtType_id, DebtType_Name, Status) VALUES (1, 'Goods', 2)");
        MainDbProvider.execSQL("INSERT INTO tblOutletDebts (OL_Id, Cust_Id, Debt, CanSale) VALUES (100, 1, 250, 1)");
        MainDbProvider.execSQL("INSERT INTO tblOutletDebtsDetails (DebtDet_id, OL_Id, Cust_Id, Date, Debt, DebtType_Id, Invoice_No, Invoice_Id, InvoiceSum) "
                + "VALUES (11, 100, 1, julianday('now', '-3 days'), 250, 1, 'N-7', '{INV7}', 300)");

        openDirectory(6);
        DebtsListActivity debts = follow(DebtsListActivity.class);
        ListView list = findList(debts.findViewById(R.id.activity_frame_layout));
        DebtListItemModel corner = (DebtListItemModel) rows(list).get(0);
        assertEquals("Corner", corner.mName);
        assertEquals("250.00", corner.mDebt);

        tapRow(list, 0);
        DebtsListActivity outlet = follow(DebtsListActivity.class);
        ListView levels = findList(outlet.findViewById(R.id.activity_frame_layout));
        for (int level = 0; level < 2; level++) { // the org structure, then the debt type
            // getView builds a fresh row view for each position, and clicking its container opens
            // that level. After the two clicks, each followed by idle, position 2 holds the
            // invoice.
            levels.getAdapter().getView(level, null, levels).findViewById(R.id.item_debt_ml_row_container).performClick();
            idle();
        }
        DebtMLItemModel invoice = (DebtMLItemModel) levels.getAdapter().getItem(2);
        assertEquals("N-7", invoice.mInvoiceNo);
        levels.getAdapter().getView(2, null, levels).findViewById(R.id.item_debt_ml_row_pay_image).performClick();
        Intent payment = SweScreens.nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Payment gets the invoices as a parcelable list and the outlet id as a long, under these
        // extra keys.
        List<DebtMLItemModel> paid = payment.getParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS");
        assertEquals("{INV7}", paid.get(0).mInvoiceId);
        assertEquals(100, payment.getLongExtra("PaymentFragment.OUTLET_ID", 0));
    }

    /**
     * A debt of 12.996 shows as '13.00': rounding to two places carries the third decimal up
     * through the cents into the unit.
     */
    @Test
    public void outletDebtIsRoundedToTheNearestCent() {
        logIn(PROFILE);
        MainDbProvider.execSQL("INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Distributor')");
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-15, '1'), (-16, '1')");
        MainDbProvider.execSQL("INSERT INTO tblOutletDebts (OL_Id, Cust_Id, Debt, CanSale) VALUES (100, 1, 12.996, 1)");

        openDirectory(6);
        DebtsListActivity debts = follow(DebtsListActivity.class);
        DebtListItemModel corner = (DebtListItemModel) rows(findList(debts.findViewById(R.id.activity_frame_layout))).get(0);
        assertEquals("13.00", corner.mDebt);
    }

    /** Taps the filter panel's row of this filter or value. */
    private static void tapFilterRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Filter rows match by filter name and value rows by filterValue. Any other item
            // compares against null, which never equals the label.
            if (label.equals(item instanceof Filter ? ((Filter) item).getFilterName()
                    : item instanceof ListItemValueModel ? ((ListItemValueModel) item).filterValue : null)) {
                tapRow(list, i);
                return;
            }
        }
        // Fails the test and names the label when no row matches.
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the view's own text and, depth first, the text of every descendant TextView, each
     * followed by a newline. A view that is neither a TextView nor a ViewGroup yields an empty
     * string.
     */
    private static String texts(android.view.View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
