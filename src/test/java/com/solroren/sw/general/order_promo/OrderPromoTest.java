/*
 * Robolectric tests of promos on a visit's order. Each opens a visit on the ordering page with the
 * SHOP rows, finishes the order header screen by its done action, and types a quantity of 2 for
 * Cola. Then it either opens the promo list from the total page and ticks or inspects a promo, or
 * reads the order row's promo price chooser. Results are checked in the order tables, the stock
 * table and the shown views; with states kept through activity recreation on a landscape tablet.
 * Each test logs out afterwards.
 */
package com.solroren.sw.general.order_promo;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.press;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivity;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The promos applicable to a visit's order, opened from the order total page's promo
 * button; in manual promo mode the user ticks a promo and its mechanic applies to the order. In the
 * easy-pricing promo mode an order row's price chooser offers the promo price; the price the user
 * picks sets the line's discount.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPromoTest {

    /** A customer, a cash pay form and a warehouse with Cola priced and stocked; promo mode manual. */
    private static final String[] SHOP = {
            "UPDATE tblOutlets SET Cust_Id=1, OLDirector='Bob', ReturnOrderOnly=0, VisitFrequency=7 WHERE OL_Id=100",
            "UPDATE tblMobileModuleUser SET OrderNoMinValue=1, OrderNoMaxValue=1000",
            "INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Dist')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (133, '0'), (350, '0'), (364, '0'), (534, '2')",
            "INSERT INTO tblOrderTypes (OrderType, OrderTypeName, Status, IsReturn) VALUES (1, 'Sale', 2, 0)",
            "INSERT INTO tblPayFormTypes (PayFormType, PayFormTypeName, Status) VALUES (1, 'Cash', 2)",
            "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (1, 'Cash', 1, 1, 1, 1, 0, 0, 0, 2, 2)",
            "INSERT INTO tblWarehouses (W_Id, W_ShortName, Cust_Id, Priority, VAN, StockAccounting) VALUES ('{W1}', 'Main', 1, 1, 0, 1)",
            "INSERT INTO tblWarehouseRelations (W_Id, OrderType) VALUES ('{W1}', 1)",
            "INSERT INTO tblProductCategory (ProdCategory_Id, ProdCategoryName, ProdCategoryShortName, SortOrder, IsConcurrent, Status) VALUES (1, 'Drinks', 'Drinks', 1, 0, 2)",
            "INSERT INTO tblProductGroups (ProdGroup_Id, ProdGroupName, ProdGroupShortName, SortOrder, IsConcurrent, ProdCategory_Id, Status) VALUES (1, 'Soft', 'Soft', 1, 0, 1, 2)",
            "INSERT INTO tblProductTypes (ProductType_Id, ProductTypeShortName, ProdTypeName, ProdGroup_Id, SortOrder, IsConcurrent, Status) VALUES (1, 'Cola', 'Cola', 1, 1, 0, 2)",
            "INSERT INTO tblUnits (UNIT_Id, UNIT_Name, Status) VALUES (1, 'pcs', 2)",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, VAT, Unit_Id, ProdCategory_Id, ProdGroup_Id, ProductType_Id, Status) VALUES (5, 'Cola', 'Cola 0.5', 0, 0, 0, 0, 1, 1, 1, 1, 2)",
            "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 5, 10)",
            "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W1}', 5, 30, 2)",
            // a running promo of the outlet whose mechanic (a script the server sends, not yet
            // checked by the app) gives 10% off Cola; an expired one with the same mechanic
            "INSERT INTO tblPromoMechanics (PromoMechanic_ID, Name, ScriptMM, ScriptProcessingResult) VALUES (3, 'Cola discount',"
                    + " 'SELECT d.Product_Id, NULL Price, 10 Discount, NULL OrderedQty FROM orderDetails d WHERE d.Product_Id=5', 0)",
            "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, PromoMechanic_ID, ObjectType, WarehouseBinding)"
                    + " VALUES (500, 'Cola week', date('now', '-1 day'), date('now', '+6 day'), 3, 0, 0),"
                    + " (501, 'Cola last year', date('now', '-1 year'), date('now', '-360 day'), 3, 0, 0)",
            "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)",
            "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id, OrgStructureId) VALUES (500, 100, '{ORG}'), (501, 100, '{ORG}')"};

    @After
    public void tearDown() {
        // Ends the session the visit screens opened, so each test starts from its own data.
        SweScreens.logOut();
    }

    @Test
    public void anApplicablePromoIsListedForTheOrderAndTickingItAppliesIt() {
        // Opens the ordering page of a visit to outlet 100 with the SHOP rows loaded; the order
        // header screen is started for a result and is finished by doneHeader.
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        Fragment pager = doneHeader(visit);
        // Types 2 for Cola, the only product and so the first row of the order page.
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        // Moves the pager to the next page, where the promo button is expected to be visible.
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();

        View promo = pager.getView().findViewById(R.id.promo);
        assertEquals(View.VISIBLE, promo.getVisibility());
        promo.performClick();
        // Builds the promo activity the button started, so its fragments can be read.
        OrderPromoActivity promos = SweScreens.follow(OrderPromoActivity.class);
        Fragment host = promos.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = listOf(host.getChildFragmentManager().getFragments().get(0).getView());
        List<PromoModel> shown = rows(list);
        // Only "Cola week" is listed: "Cola last year" has the same mechanic and outlet but ended
        // in the past.
        assertEquals(1, shown.size());
        // Each row carries the promo name and the mechanic name.
        assertEquals("Cola week Cola discount", shown.get(0).mPromoName + " " + shown.get(0).mPromoMechanic);

        // The row is read again after the tick, as the list may rebind its rows.
        CheckBox tick = list.getChildAt(0).findViewById(R.id.item_order_promo_row_check);
        tick.performClick();
        SweScreens.idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_order_promo_row_check)).isChecked());
        // The header records the ticked promo as "500#1,", and the mechanic sets a 10 discount on
        // the Cola line.
        assertEquals("500#1,", MainDbProvider.queryForString("SELECT AppliedPromoInfo FROM tblOutletOrderH WHERE OrderNo=1 AND Edit=1"));
        assertEquals(10, MainDbProvider.queryForDouble("SELECT Discount FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=5 AND Edit=1"), 0);
        // Closes the promo screen this test opened.
        promos.finish();
    }

    @Test
    public void theRowsPriceChooserOffersThePromoPriceAndTheChosenPriceSetsTheLinesDiscount() {
        // the easy-pricing promo mode, on for the customer and activated: a running promo (type 0)
        // gives 10% off Cola by product
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "UPDATE tblCustomers SET pref_568='1' WHERE Cust_Id=1",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (565, '1')",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, PromoMechanic_ID, ObjectType, WarehouseBinding, PromoType, UseProductsByCustomerLinks)"
                        + " VALUES (600, 'Cola price', date('now', '-1 day'), date('now', '+6 day'), 3, 0, 0, 0, 0)",
                "INSERT INTO tblPromoActivitiesByItem (PromoActivities_ID, Item_id, Qty, Sale) VALUES (600, '5', 1, 10)",
                "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id, OrgStructureId) VALUES (600, 100, '{ORG}')"));
        // Here the test stays on the order page itself, where each row holds the price chooser.
        Fragment page = doneHeader(visit).getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        order(page, "2");

        // The chooser sits in the first row, the Cola line the quantity was typed into.
        ValueChooserView chooser = findList(page.getView()).getChildAt(0).findViewById(R.id.item_frg_order_row_promo_price_chooser);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        PromoPriceChooserAdapter prices = chooser.getAdapter();
        // The base price is Cola's list price of 10; the promo price takes 10% off, 10 × 0.9 =
        // 9.0.
        assertEquals("10.0 9.0", prices.getItemValue(PromoPriceChooserAdapter.PRICE_MODE_BASE) + " "
                + prices.getItemValue(PromoPriceChooserAdapter.PRICE_MODE_PROMO));
        // the promo price comes chosen, its discount on the line; the user picks the base price
        assertEquals(PromoPriceChooserAdapter.PRICE_MODE_PROMO, prices.getSelectedItemPosition());
        // With the promo price chosen, the line carries the 10 discount.
        assertEquals(10, MainDbProvider.queryForDouble("SELECT Discount FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=5 AND Edit=1"), 0);
        // The chooser's children are offset by one from the price modes, so the base price button
        // is child 1 + PRICE_MODE_BASE.
        chooser.getChildAt(1 + PromoPriceChooserAdapter.PRICE_MODE_BASE).performClick();
        SweScreens.idle();
        // Choosing the base price drops the line's discount to 0.
        assertEquals(0, MainDbProvider.queryForDouble("SELECT Discount FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=5 AND Edit=1"), 0);
    }

    @Test
    public void aGiftPromoTakesItsQuantityFromTheOrdersWarehouseOnly() {
        // the mechanic gives one Cola as a gift; Cola is stocked in a second warehouse too
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "UPDATE tblPromoMechanics SET ScriptMM='SELECT d.Product_Id, NULL Price, NULL Discount, 1 OrderedQty FROM orderDetails d WHERE d.Product_Id=5' WHERE PromoMechanic_ID=3",
                "INSERT INTO tblWarehouses (W_Id, W_ShortName, Cust_Id, Priority, VAN, StockAccounting) VALUES ('{W2}', 'Second', 2, 2, 0, 1)",
                "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W2}', 5, 30, 2)"));
        // The same path as the first test: header done, 2 Colas, then to the total page and the
        // promo list.
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
        pager.getView().findViewById(R.id.promo).performClick();
        OrderPromoActivity promos = SweScreens.follow(OrderPromoActivity.class);
        Fragment host = promos.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = listOf(host.getChildFragmentManager().getFragments().get(0).getView());

        list.getChildAt(0).findViewById(R.id.item_order_promo_row_check).performClick();
        SweScreens.idle();
        // Ordered 2 plus the gift of 1 gives 3 on the Cola line.
        assertEquals(3, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=5 AND Edit=1"), 0);
        // The second warehouse keeps its stock of 30, so the gift took nothing from it.
        assertEquals(30, MainDbProvider.queryForDouble("SELECT Stock FROM tblProductStocks WHERE W_Id='{W2}' AND Product_Id=5"), 0);
        promos.finish();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTabletTurnedAndTurnedBackAtOnceKeepsThePromosDetailsBeside() {
        // Adds one more preference row to SHOP for this test; the qualifiers set a landscape
        // tablet, where the list and details are meant to show side by side.
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-654, '2026-12-18 08:00:00')"));
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
        pager.getView().findViewById(R.id.promo).performClick();
        // Kept as a controller, not a plain activity, so the test can recreate it and later run it
        // through to destroy.
        ActivityController<OrderPromoActivity> promos = Robolectric.buildActivity(OrderPromoActivity.class, SweScreens.nextStarted()).setup();
        SweScreens.idle();
        Fragment host = promos.get().getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // Tapping the first promo's info opens that promo's details in the pane beside the list.
        listOf(host.getChildFragmentManager().findFragmentByTag("FRAGMENT_PROMO_LIST_TAG").getView())
                .getChildAt(0).findViewById(R.id.item_order_promo_row_info).performClick();
        SweScreens.idle();

        // turned to portrait and straight back, before the portrait screen opens the details
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        // Rebuilds the activity in portrait, then lets its posted work run before turning back.
        promos.recreate();
        SweScreens.idle();
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        // Back in landscape; the idle of one second lets delayed posts run before the pane is
        // read.
        promos.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        host = promos.get().getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The details fragment must exist again under its tag and show the promo picked before the
        // turns, "Cola week".
        View pane = host.getChildFragmentManager().findFragmentByTag("FRAGMENT_PROMO_DETAILS_TAG").getView();
        assertEquals("Cola week", ((TextView) pane.findViewById(R.id.promo_detail_header_name)).getText().toString());
        // Takes the recreated activity through to destroy, since the controller built it outside
        // the helpers.
        promos.pause().stop().destroy();
    }

    /**
     * Returns a new array with the extra rows after the base rows, leaving the base array
     * unchanged; SHOP plus two statements gives SHOP.length + 2 rows, run in that order.
     */
    private static String[] with(String[] rows, String... more) {
        String[] all = Arrays.copyOf(rows, rows.length + more.length);
        System.arraycopy(more, 0, all, rows.length, more.length);
        return all;
    }

    /**
     * Depth-first search for the first ListViewEmpty, returning the ListView it wraps; a plain
     * ListView is not matched, and null means none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListViewEmpty)
            return ((ListViewEmpty) view).getListView();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The header of the new order, with the defaults it offers, done (as the user leaves it). */
    private static Fragment doneHeader(BizActivity visit) {
        // The visit started the header screen for a result; its intent is reused to start the
        // screen and to return the result.
        Intent header = shadowOf(visit).getNextStartedActivityForResult().intent;
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, header);
        DocumentPrefFragment fragment = (DocumentPrefFragment) pref.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The done item from the header's toolbar menu is passed to the fragment's own handler, as
        // a tap would.
        fragment.onMenuItemClick(((Toolbar) fragment.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.document_pref_menu_action_bar_done));
        // Hands the header's result code and intent back to the visit, as the system would on
        // return, so the visit goes on to the ordering page.
        shadowOf(visit).receiveResult(header, shadowOf(pref).getResultCode(), shadowOf(pref).getResultIntent());
        SweScreens.idle();
        // The page now in the visit's frame, the ordering pager the tests continue with.
        return visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }

    /** Types a quantity for the first row on the keypad. */
    private static void order(Fragment page, String qty) {
        // Lets the order page's delayed work run for a second, so the first row is laid out before
        // it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking the row's order value opens the keypad that press then types on.
        findList(page.getView()).getChildAt(0).findViewById(R.id.item_frg_order_row_order_value_click).performClick();
        SweScreens.idle();
        press(page.getView(), "C", qty, "OK");
    }
}
