/*
 * Robolectric tests of ordering in a visit. Static arrays of SQL (SHOP, TREE, VISIT, PRE_ORDER)
 * are combined with `with` and passed to VisitScreens.open or startVisit to seed the database.
 * Every new document first passes the header activity, which doneHeader drives and whose result it
 * hands back to the visit. The page helpers (next, order, preOrder, orderBonus) move the pager or
 * enter quantities on the keypad through SweScreens.press. orderInVisit, firstActivity,
 * savedOrder, copyDialog and nextVisit chain whole visits so that saving, templates and copying
 * can be checked against the tblOutletOrderH and tblOutletOrderD rows. tearDown logs out after
 * each test.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.press;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivity;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.SimpleSpinnerModelLong;
import com.solroren.sw.SWE.visit.journal.DocumentTemplatesActivity;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.DiscountDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.NumberPickerPropertyWidget;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.OrderSignatureActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PayFormDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderFragment;
import com.solroren.sw.SWE.visit.summary.SummaryDataEntry;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Arrays;
import java.util.List;

/**
 * The order of a visit: the ordering activity opens the document header first; once it
 * is done, the order list offers the priced products with their stock, and the keypad enters
 * quantities into the working copy of the order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /** A customer with a sale order type, a cash pay form, a warehouse; Cola and Tea priced and stocked, Milk stocked only. */
    static final String[] SHOP = {
            "UPDATE tblOutlets SET Cust_Id=1, OLDirector='Bob', ReturnOrderOnly=0, VisitFrequency=7 WHERE OL_Id=100",
            "UPDATE tblMobileModuleUser SET OrderNoMinValue=1, OrderNoMaxValue=1000, OLCardMinValue=1, OLCardMaxValue=1000",
            "INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Dist')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (133, '0')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (350, '0')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (364, '0')",
            "INSERT INTO tblOrderTypes (OrderType, OrderTypeName, Status, IsReturn) VALUES (1, 'Sale', 2, 0)",
            "INSERT INTO tblPayFormTypes (PayFormType, PayFormTypeName, Status) VALUES (1, 'Cash', 2)",
            "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (1, 'Cash', 1, 1, 1, 1, 0, 0, 0, 2, 2)",
            "INSERT INTO tblWarehouses (W_Id, W_ShortName, Cust_Id, Priority, VAN, StockAccounting, StockNegative) VALUES ('{W1}', 'Main', 1, 1, 0, 1, 0)",
            "INSERT INTO tblWarehouseRelations (W_Id, OrderType) VALUES ('{W1}', 1)",
            "INSERT INTO tblProductCategory (ProdCategory_Id, ProdCategoryName, ProdCategoryShortName, SortOrder, IsConcurrent, Status) VALUES (1, 'Drinks', 'Drinks', 1, 0, 2)",
            "INSERT INTO tblProductGroups (ProdGroup_Id, ProdGroupName, ProdGroupShortName, SortOrder, IsConcurrent, ProdCategory_Id, Status) VALUES (1, 'Soft', 'Soft', 1, 0, 1, 2)",
            "INSERT INTO tblProductTypes (ProductType_Id, ProductTypeShortName, ProdTypeName, ProdGroup_Id, SortOrder, IsConcurrent, Status) VALUES (1, 'Cola', 'Cola', 1, 1, 0, 2)",
            "INSERT INTO tblProductTypes (ProductType_Id, ProductTypeShortName, ProdTypeName, ProdGroup_Id, SortOrder, IsConcurrent, Status) VALUES (2, 'Tea', 'Tea', 1, 2, 0, 2)",
            "INSERT INTO tblUnits (UNIT_Id, UNIT_Name, Status) VALUES (1, 'pcs', 2)",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, IsTare, VAT, Unit_Id, ProdCategory_Id, ProdGroup_Id, ProductType_Id, Status) VALUES (5, 'Cola', 'Cola 0.5', 0, 0, 0, 0, 0, 1, 1, 1, 1, 2)",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, IsTare, VAT, Unit_Id, ProdCategory_Id, ProdGroup_Id, ProductType_Id, Status) VALUES (6, 'Tea', 'Tea 0.5', 0, 0, 0, 0, 0, 1, 1, 1, 2, 2)",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, IsTare, VAT, Unit_Id, ProdCategory_Id, ProdGroup_Id, ProductType_Id, Status) VALUES (7, 'Milk', 'Milk 1l', 0, 0, 0, 0, 0, 1, 1, 1, 2, 2)",
            "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 5, 10)",
            "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 6, 4)",
            "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W1}', 5, 3, 2)",
            "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W1}', 6, 9, 2)",
            "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W1}', 7, 9, 2)"};

    /** The pager opens on the product tree, at the level of the product types. */
    static final String[] TREE = {
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-1117, '1')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-1116, '0')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-1115, '0')"};

    /** The outlet's visit template holds the ordering. */
    static final String[] VISIT = with(SHOP, "UPDATE tblMobileModuleUser SET AT_ID=7", "UPDATE tblOutlets SET AT_ID=7",
            "INSERT INTO tblActivityTemplates (AT_ID, Name) VALUES (7, 'Shops')",
            "INSERT INTO tblActivities (Activity_Id, Name) VALUES (1, 'act_Ordering')",
            "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (7, 1, 1, 0)");

    /**
     * Returns a new array of the rows followed by the extra ones, and neither input changes. For
     * example, with({a, b}, c) gives {a, b, c}, and with(SHOP, TREE) passes TREE as the varargs
     * array. This lets tests extend the shared fixtures safely.
     */
    static String[] with(String[] rows, String... more) {
        // copyOf keeps the first rows and pads the array with nulls up to the combined length, and
        // arraycopy then fills those slots.
        String[] all = Arrays.copyOf(rows, rows.length + more.length);
        System.arraycopy(more, 0, all, rows.length, more.length);
        return all;
    }


    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /** The header of a new document, filled with the defaults it offers and done. */
    static Fragment doneHeader(BizActivity visit) {
        // -1 leaves the pay form spinner at the selection it opens with.
        return doneHeader(visit, -1);
    }

    /** The header of a new document with the pay form at the position given (-1: the default), done. */
    static Fragment doneHeader(BizActivity visit, int payForm) {
        // Opening the visit or adding a document starts the header for a result, and this picks up
        // that intent. Each call therefore consumes one pending header start.
        Intent header = shadowOf(visit).getNextStartedActivityForResult().intent;
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, header);
        DocumentPrefFragment fragment = (DocumentPrefFragment) pref.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // A non-negative position selects that spinner item. idle lets the selection be handled
        // before done is pressed.
        if (payForm >= 0) {
            ((Spinner) pref.findViewById(R.id.frg_document_preference_pay_form)).setSelection(payForm);
            SweScreens.idle();
        }
        MenuItem done = ((Toolbar) fragment.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.document_pref_menu_action_bar_done);
        // Pressing done makes the header set its result. The next line delivers that result to the
        // visit by hand with receiveResult, because the header was started separately with
        // SweScreens.start.
        fragment.onMenuItemClick(done);
        shadowOf(visit).receiveResult(header, shadowOf(pref).getResultCode(), shadowOf(pref).getResultIntent());
        SweScreens.idle();
        // Once the result is handled, the frame layout holds the ordering pager, which the callers
        // use.
        return visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }

    /** The pager's next page (a tap later than the double-tap guard of the previous one). */
    static void next(Fragment pager) {
        // Advancing the main looper clock by one second puts this tap past the guard that ignores
        // quick repeated taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
    }

    /** Types a quantity on the keypad of the first row. */
    static void order(Fragment page, String qty) {
        // The same one-second advance here keeps two order calls in a row from being taken as a
        // double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = findList(page.getView());
        // Tapping the first row's order value opens the keypad on the page.
        list.getChildAt(0).findViewById(R.id.item_frg_order_row_order_value_click).performClick();
        SweScreens.idle();
        // Pressing "C" first means the typed digits replace any earlier quantity. For example,
        // order(page, "10") after "2" enters 10 and not 210.
        press(page.getView(), "C");
        // split("") breaks the quantity into single characters, so "10" is pressed as the keys "1"
        // and "0".
        press(page.getView(), qty.split(""));
        press(page.getView(), "OK");
    }

    /** A laid-out row shows the product's name, then its quantity on the same line to the right. */
    static void nameFirst(View row, int nameId, String name, int quantityId) {
        TextView nameView = row.findViewById(nameId);
        View quantity = row.findViewById(quantityId);
        assertEquals(name, nameView.getText().toString());
        // getLocationInWindow fills x at index 0 and y at index 1.
        int[] at = new int[2];
        int[] qtyAt = new int[2];
        nameView.getLocationInWindow(at);
        quantity.getLocationInWindow(qtyAt);
        // The name must have a width, and its right edge must be at or left of the quantity's left
        // edge.
        assertTrue(nameView.getWidth() > 0 && at[0] + nameView.getWidth() <= qtyAt[0]);
        // The two vertical ranges must overlap: the name's top is above the quantity's bottom, and
        // the quantity's top is above the name's bottom. Together these put both views on the same
        // line.
        assertTrue(at[1] < qtyAt[1] + quantity.getHeight() && qtyAt[1] < at[1] + nameView.getHeight());
    }

    @Test
    public void theKeypadOrdersTheProductsOfTheTreeRowWithinStock() {
        // Adding TREE makes the pager open on the product tree instead of the product list.
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP, TREE));
        Fragment pager = doneHeader(visit);
        // The expected value is order number 1, the lowest allowed by OrderNoMinValue, with pay
        // form 1 and warehouse {W1}, which serves order type 1.
        assertEquals("1/1/{W1}", MainDbProvider.queryForString("SELECT OrderNo||'/'||PayForm_Id||'/'||W_Id FROM tblOutletOrderH WHERE Edit=1"));

        // The tree is the pager's first child fragment. The idleFor after it lets its rows lay out
        // and clears the tap guard.
        RecyclerView tree = pager.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.product_recycle_list_id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tree row must be Tea, the product type with SortOrder 2.
        assertEquals("Tea", ((TextView) tree.getChildAt(1).findViewById(R.id.item_product_filter_level_name)).getText().toString());
        tree.getChildAt(1).findViewById(R.id.item_product_filter_list_row_without_divider).performClick();
        SweScreens.idle();

        // Choosing Tea opens the order page on that type, which holds Tea (6, priced 4) and Milk
        // (7, stocked but unpriced).
        Fragment page = pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        List<OrderProductListModel> shown = rows(findList(page.getView()));
        // Milk has no price in the pay form's price list: it is not offered
        assertEquals(1, shown.size());
        // The concatenation checks name, price and stock together: price 4 is formatted as 4.00,
        // and the stock 9 from tblProductStocks reads 9.0.
        assertEquals("Tea 4.00 9.0", shown.get(0).productName + " " + shown.get(0).productPrice + " " + shown.get(0).productStockValue);

        order(page, "2");
        nameFirst(findList(page.getView()).getChildAt(0), R.id.item_frg_order_row_product_name, "Tea", R.id.item_frg_order_row_order_value_click);
        // Edit=1 selects the working copy that the keypad writes to.
        assertEquals(2, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=6 AND Edit=1"), 0);
        assertEquals(4, MainDbProvider.queryForDouble("SELECT Price FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=6"), 0);
        // The pager's amount is 2 × 4 = 8.00.
        assertEquals("Amount: 8.00", ((TextView) pager.getView().findViewById(R.id.order_sum)).getText().toString());

        // 10 is above the stock of 9: refused, the 2 stay
        order(page, "10");
        // The refusal shows a toast with the app's msg_stock_negative text.
        assertEquals(visit.getString(R.string.msg_stock_negative), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=6"), 0);
    }

    @Test
    public void theTotalPageListsTheOrderedLinesWithTheirSum() {
        // Without TREE the pager opens straight on the order page, whose first row is Cola (price
        // 10, stock 3).
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");

        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
        Fragment total = pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        List<ProductTotalListModel> lines = rows(findList(total.getView()));
        assertEquals(1, lines.size());
        // The total line for Cola is 2 ordered × 10 = 20.0.
        assertEquals("Cola 0.5 2.0 20.0", lines.get(0).mProductName + " " + lines.get(0).mProductQty + " " + lines.get(0).mOrderSumValue);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rows are laid out first, and the name-before-quantity check then runs on the total
        // page's own row ids.
        nameFirst(findList(total.getView()).getChildAt(0), R.id.row_frg_order_total_product_name, "Cola", R.id.item_frg_order_total_order_value_area);
        assertEquals("Amount: 20.00", ((TextView) pager.getView().findViewById(R.id.order_sum)).getText().toString());
    }

    @Test
    public void confirmingTheTotalPagesClearedPadKeepsTheOrderedQuantity() {
        // the warehouse accounts its stock, so the total page checks the quantity entered
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        next(pager);
        Fragment total = pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        // Tapping the line's value area opens the keypad on the total page.
        findList(total.getView()).getChildAt(0).findViewById(R.id.item_frg_order_total_order_value_area).performClick();
        SweScreens.idle();
        // Only clear and OK are pressed, with no digits. The assertion requires the 2 ordered
        // earlier to stay and not turn into 0.
        press(total.getView(), "C", "OK");
        assertEquals(2, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=5 AND Edit=1"), 0);
    }

    @Test
    public void leavingTheSignaturePadUnsignedSavesNoSignature() {
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        next(pager);
        Fragment total = pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        ((OrderTotalFragment) total).onMenuItemClick(((Toolbar) total.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.order_total_menu_action_bar_signature));
        // follow starts the activity that the signature menu item launched.
        OrderSignatureActivity pad = SweScreens.follow(OrderSignatureActivity.class);
        // The pad is left with no strokes drawn.
        pad.onBackPressed();
        // This counts working headers of order 1 that have a signature, and it must be 0.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletOrderH WHERE OrderNo=1 AND Edit=1 AND Signature IS NOT NULL"));
    }

    @Test
    public void aRowOpensItsProductDetailAndTheCustomerSigns() {
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        // doneHeader returns the pager, and the order page is its child fragment tagged with
        // OrderFragment's class name.
        Fragment page = doneHeader(visit).getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        order(page, "2");
        findList(page.getView()).getChildAt(0).findViewById(R.id.row_frg_order_details).performClick();
        SweScreens.idle();

        // The detail activity opened by the row's details button is started with follow.
        OrderDetailActivity detail = SweScreens.follow(OrderDetailActivity.class);
        assertEquals("Cola", ((TextView) detail.findViewById(R.id.frg_order_detail_product_name)).getText().toString());
        assertEquals("Drinks", ((TextView) detail.findViewById(R.id.frg_order_detail_product_category)).getText().toString());
        // the stock of 3 less the 2 ordered
        assertEquals("1", ((TextView) detail.findViewById(R.id.frg_order_detail_order_stock)).getText().toString());
        // A height above 0 means the quantity holder is laid out and shown in the detail.
        assertTrue(detail.findViewById(R.id.holder_frg_order_detail_order_value).getHeight() > 0);
        // The detail is closed so the visit's pager is on top again for the signature steps.
        detail.finish();

        // the customer signs on the total page's menu; leaving the pad keeps the signature in the order
        Fragment pager = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
        Fragment total = pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        ((OrderTotalFragment) total).onMenuItemClick(((Toolbar) total.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.order_total_menu_action_bar_signature));
        OrderSignatureActivity pad = SweScreens.follow(OrderSignatureActivity.class);
        View widget = pad.findViewById(R.id.frt_order_signature_widget);
        // The loop draws one stroke whose position depends on the action constant. DOWN (0) goes
        // to (10, 10), MOVE (2) to (50, 50) and UP (1) to (30, 30).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action * 20, 10 + action * 20, 0));
        pad.onBackPressed();
        // A non-empty blob in the working header means the drawn signature was saved when leaving
        // the pad.
        assertTrue(MainDbProvider.queryForBlob("SELECT Signature FROM tblOutletOrderH WHERE OrderNo=1 AND Edit=1").length > 0);
    }

    @Test
    public void theDetailGetsTheVisitsDistributionModeApartFromTheFacingMode() {
        // the facing mode (preference 133) is 0; the visit captures its distribution as stock (1)
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", SHOP);
        Fragment page = doneHeader(visit).getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        // The distribution mode is set on the visit model after the header is done, so it is
        // already in place when the details button is tapped.
        visit.getBizModel().getVisit().setDistributionMode(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findList(page.getView()).getChildAt(0).findViewById(R.id.row_frg_order_details).performClick();
        SweScreens.idle();

        OrderDetailActivity detail = SweScreens.follow(OrderDetailActivity.class);
        // The two modes are read from the arguments of the detail's fragment, and they must stay
        // separate values.
        Bundle args = detail.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout).getArguments();
        assertEquals(1, args.getInt(OrderDetailFragment.ARG_DISTRIBUTION_MODE_ID));
        assertEquals(0, args.getInt(OrderDetailFragment.ARG_FACING_MODE_ID));
        detail.finish();
    }

    @Test
    public void thePayFormsDiscountScaleSetsTheOrderDiscountWhichTheDialogChanges() {
        // The discount scale gives Discount 5 (at most 10) to amounts from 0 to 1000, and
        // DiscountCorrection is set on pay form 1.
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "UPDATE tblPayForms SET DiscountCorrection=1 WHERE PayForm_Id=1",
                "INSERT INTO tblDiscounts (Discount_Id, PayForm_Id, AmountFrom, AmountTo, Discount, DiscountMax) VALUES (1, 1, 0, 1000, 5, 10)"));
        Fragment pager = doneHeader(visit);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();
        // The order amount of 2 × 10 = 20 falls within 0 to 1000, so the scale's 5 is written to
        // the header by the time the total page is reached.
        assertEquals(5, MainDbProvider.queryForDouble("SELECT Discount FROM tblOutletOrderH WHERE OrderNo=1"), 0);

        OrderTotalFragment total = (OrderTotalFragment) pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        total.onMenuItemClick(((Toolbar) total.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.order_total_menu_action_bar_discount));
        SweScreens.idle();
        // The dialog is found through the total fragment's parent manager under
        // DiscountDialog.TAG.
        DialogFragment discount = (DialogFragment) total.getParentFragmentManager().findFragmentByTag(DiscountDialog.TAG);
        ((NumberPickerPropertyWidget) discount.getView().findViewById(R.id.dialog_discount_discount)).setCurrentNumber(7.0);
        discount.getView().findViewById(R.id.dialog_discount_yes).performClick();
        SweScreens.idle();
        assertEquals(7, MainDbProvider.queryForDouble("SELECT Discount FROM tblOutletOrderH WHERE OrderNo=1"), 0);
    }

    @Test
    public void theHeaderSetsThePayFormAndAVisitHoldsSeveralDocuments() {
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (2, 'Credit', 1, 1, 1, 1, 0, 0, 0, 2, 2)"));
        // Spinner position 1 is the second pay form, and the test expects that to be PayForm_Id 2.
        Fragment pager = doneHeader(visit, 1);
        assertEquals(2, MainDbProvider.queryForInt("SELECT PayForm_Id FROM tblOutletOrderH WHERE OrderNo=1"));

        // addDocument starts a new header for a result, and the following doneHeader consumes it.
        pager.getView().findViewById(R.id.addDocument).performClick();
        doneHeader(visit);
        // Both documents of the visit must be present, as OrderNo/Edit pairs 1/1 and 2/2.
        assertEquals("1/1,2/2", MainDbProvider.queryForString("SELECT group_concat(OrderNo||'/'||Edit) FROM tblOutletOrderH WHERE OLCard_Id=" + VisitScreens.visitId()));

        // Delete applies to the shown document, the second one. After the dialog's positive
        // button, only order 1 remains and the label reads 1/1.
        pager.getView().findViewById(R.id.delete).performClick();
        SweScreens.idle();
        Dialog dialog = ((DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("DELETE_DIALOG_TAG")).getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        assertEquals("1", MainDbProvider.queryForString("SELECT group_concat(OrderNo) FROM tblOutletOrderH"));
        assertEquals("Document (1/1)", ((TextView) pager.getView().findViewById(R.id.document_number)).getText().toString());
    }

    /** The visit screen of a new visit whose template holds the ordering, opened on it, one Cola ordered. */
    static TargetActivity orderInVisit() {
        // VISIT's template holds only act_Ordering, so the first activity of the visit screen is
        // the ordering.
        TargetActivity visit = VisitScreens.startVisit(VISIT);
        BizActivity shell = firstActivity(visit);
        Fragment pager = doneHeader(shell);
        // Without TREE, the pager's first child fragment is the order page, and its first row is
        // Cola.
        order(pager.getChildFragmentManager().getFragments().get(0), "1");
        // Finishing the shell returns to the visit screen, which holds the save and cancel actions
        // used by the callers.
        shell.finish();
        SweScreens.idle();
        return visit;
    }

    /** The first activity of the visit screen, opened with a tap on it. */
    static BizActivity firstActivity(TargetActivity visit) {
        RecyclerView list = visit.findViewById(R.id.frg_target_list);
        // The one-second advance clears the tap guard before the activity card is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.frg_target_item_cv).performClick();
        SweScreens.idle();
        // follow starts the BizActivity that the tap launched.
        return SweScreens.follow(BizActivity.class);
    }

    @Test
    public void savingTheVisitWritesTheOrderAndCancellingDropsIt() {
        TargetActivity visit = orderInVisit();
        // waitFor polls until the visit screen is finishing after the save menu item, and only
        // then are the rows checked.
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
        // The saved order must hold order 1 with one Cola (5) at price 10, and both its header and
        // line must have Edit 0.
        assertEquals("1/5/1.0/10.0", MainDbProvider.queryForString("SELECT h.OrderNo||'/'||d.Product_Id||'/'||d.Product_qty||'/'||d.Price"
                + " FROM tblOutletOrderH h, tblOutletOrderD d WHERE h.Edit=0 AND d.Edit=0 AND d.OrderNo=h.OrderNo"));
        // After saving, no order line may be left with a non-zero Edit.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletOrderD WHERE Edit!=0"));
        // Logging out between the halves makes the second visit start afresh, and tearDown logs
        // out once more at the end.
        SweScreens.logOut();

        visit = orderInVisit();
        // Back opens the "dismiss_visit_dialog", whose positive button drops the visit.
        visit.onBackPressed();
        SweScreens.idle();
        Dialog dialog = ((DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("dismiss_visit_dialog")).getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        // The sum of both counts must be 0, so neither headers nor lines may survive a cancelled
        // visit.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletOrderH") + MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletOrderD"));
    }

    @Test
    public void finishedWorkWithOrdersTakesTheOrderingOutOfTheVisit() {
        // as the main board's "finish work with orders" leaves it, where the user may ask for that
        TargetActivity visit = VisitScreens.startVisit(with(VISIT,
                "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('AllowRequestsToCompleteOrders', '1')",
                "INSERT INTO tblMobileModuleOrderFinishing (OrderingFinished, OrderingRequest, DateLastOrder, TimeLastOrder, SyncStatus) VALUES (1, 0, date(), julianday('now', 'localtime'), 1)"));
        // The seeded order-finishing row has OrderingFinished set, and the template's only
        // activity is the ordering, so the visit list must be empty.
        assertEquals(0, ((RecyclerView) visit.findViewById(R.id.frg_target_list)).getAdapter().getItemCount());
    }

    @Test
    public void orderingWithDistributionTakesTheStockCountedOnTheRow() {
        // the visit counts the stock on the shelf (distribution capture mode 1)
        TargetActivity visit = VisitScreens.startVisit(with(SHOP, "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (20, '1')",
                "UPDATE tblMobileModuleUser SET AT_ID=7", "UPDATE tblOutlets SET AT_ID=7",
                "INSERT INTO tblActivityTemplates (AT_ID, Name) VALUES (7, 'Shops')",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (2, 'act_OrderingDistribution')",
                "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (7, 2, 1, 0)"));
        // The template holds act_OrderingDistribution as its only activity, and its order page is
        // looked up by tag.
        Fragment page = doneHeader(firstActivity(visit)).getChildFragmentManager()
                .findFragmentByTag(OrderFragment.class.getName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first row is Cola, and tapping its distribution value opens the keypad for that
        // column.
        findList(page.getView()).getChildAt(0).findViewById(R.id.item_frg_order_row_distribution_value).performClick();
        SweScreens.idle();
        press(page.getView(), "C", "4", "OK");
        // The typed 4 must land in IsPresent of the working tblOutletDistribution row for Cola and
        // this visit.
        assertEquals(4, MainDbProvider.queryForDouble("SELECT IsPresent FROM tblOutletDistribution WHERE Product_Id=5 AND Edit=1 AND OLCard_Id=" + VisitScreens.visitId()), 0);
    }

    @Test
    public void anOrderSavedAsATemplateStartsTheNextOrderWithItsLines() {
        TargetActivity visit = VisitScreens.startVisit(VISIT);
        BizActivity shell = firstActivity(visit);
        Fragment pager = doneHeader(shell);
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        pager.getView().findViewById(R.id.nextPage).performClick();
        SweScreens.idle();

        // the total page's menu opens the outlet's templates, whose button saves the order under a name
        OrderTotalFragment total = (OrderTotalFragment) pager.getChildFragmentManager().findFragmentByTag(OrderTotalFragment.class.getName());
        // The template menu item on the total page starts DocumentTemplatesActivity, which follow
        // then opens.
        total.onMenuItemClick(((Toolbar) total.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.order_total_menu_action_bar_template));
        DocumentTemplatesActivity templates = SweScreens.follow(DocumentTemplatesActivity.class);
        templates.findViewById(R.id.act_document_templates_save).performClick();
        SweScreens.idle();
        // The name dialog is found by DocumentTemplatesSaveDialog.TAG.
        AlertDialog name = (AlertDialog) ((DialogFragment) templates.getSupportFragmentManager()
                .findFragmentByTag(DocumentTemplatesSaveDialog.TAG)).getDialog();
        // find walks the dialog's view tree to reach its text field.
        find(name.getWindow().getDecorView(), EditText.class).setText("Weekly");
        name.getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        JournalTemplateModel saved = (JournalTemplateModel) findList(templates.getWindow().getDecorView()).getAdapter().getItem(0);
        assertEquals("Weekly", saved.mTemplateName);
        // The template's lines are stored under its id, here Cola with the quantity 2.
        assertEquals("5/2.0", MainDbProvider.queryForString("SELECT Product_Id||'/'||Product_qty FROM tblOutletOrderDTmpl WHERE Template_Id='" + saved.mTemplateId + "'"));

        // the row's "edit name" puts the order into that template under the name typed
        ListView list = findList(templates.getWindow().getDecorView());
        // getView with a null convertView builds a fresh row, so its menu button can be clicked
        // without the list being laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_frg_journal_template_menu).performClick();
        // The row menu opens as a popup window, and its content view holds the list of menu items.
        ListView menu = findList(shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView());
        assertEquals(templates.getString(R.string.label_order_details_context_edit_name), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // Item 0 is the "edit name" entry checked on the line above.
        menu.performItemClick(menu, 0, 0);
        SweScreens.idle();
        name = (AlertDialog) ((DialogFragment) templates.getSupportFragmentManager().findFragmentByTag(DocumentTemplatesSaveDialog.TAG)).getDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Weekly cola");
        name.getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // Renaming changes the template in place, so the list must still hold a single template
        // with the new name.
        assertEquals("Weekly cola", ((JournalTemplateModel) list.getAdapter().getItem(0)).mTemplateName);
        assertEquals(1, list.getAdapter().getCount());
        // The templates screen and the ordering shell are closed so the visit can be saved from
        // its own menu.
        templates.finish();
        shell.finish();
        SweScreens.idle();
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);

        // the next visit, started as the template's "create by template" in the outlet's journal starts it
        Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(saved.mTemplateId);
        // The next visit is opened while S_DOCUMENT_TEMPLETE_ID holds the saved template's id, and
        // its header is done. The new working lines must be order number 2 at Cola's price of 10.
        doneHeader(firstActivity(nextVisit()));
        // the template's 2 Cola, cut to the 1 the first order left in stock
        assertEquals("2/5/1.0/10.0", MainDbProvider.queryForString("SELECT OrderNo||'/'||Product_Id||'/'||Product_qty||'/'||Price FROM tblOutletOrderD WHERE Edit=1"));
    }

    /** The outlet's visit offers a pre-order, with the customer's pre-order pay form: the pager opens on it. */
    static final String[] PRE_ORDER = with(VISIT,
            "INSERT INTO tblActivities (Activity_Id, Name) VALUES (3, 'act_PreOrder')",
            "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (7, 3, 2, 0)",
            "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (3, 'Pre', 1, 1, 1, 1, 0, 1, 0, 2, 2)",
            "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (3, 5, 9)");

    /** The pre-order page, with a quantity typed on the keypad of its first row. */
    static Fragment preOrder(Fragment pager, String qty) {
        // In the PRE_ORDER setup the pre-order page is reached by its class-name tag, and idleFor
        // clears the tap guard.
        Fragment pre = pager.getChildFragmentManager().findFragmentByTag(PreOrderFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findList(pre.getView()).getChildAt(0).findViewById(R.id.item_frg_pre_order_row_quantity_holder).performClick();
        SweScreens.idle();
        // qty is pressed as a single key, so it must be one key label such as "3".
        press(pre.getView(), "C", qty, "OK");
        return pre;
    }

    @Test
    public void thePreOrderPageTakesQuantitiesWhichItsTotalCountsAndTheVisitKeeps() {
        TargetActivity visit = VisitScreens.startVisit(PRE_ORDER);
        BizActivity shell = firstActivity(visit);
        Fragment pager = doneHeader(shell);
        // Three Cola are entered on the pre-order page.
        Fragment pre = preOrder(pager, "3");
        List<PreOrder> offered = rows(findList(pre.getView()));
        // The shown price of 9.00 comes from the price list of pre-order pay form 3.
        assertEquals("Cola 9.00", offered.get(0).mProductName + " " + ((TextView) findList(pre.getView()).getChildAt(0)
                .findViewById(R.id.item_frg_pre_order_row_price)).getText());
        // The entered 3 is held in the working pre-order line for Cola.
        assertEquals(3, MainDbProvider.queryForDouble("SELECT PreQty FROM tblPreOrderD_E WHERE Product_Id=5"), 0);

        // one of the three ordered: the pre-order total, the last page, counts the two left
        next(pager);
        // On the order page after the pre-order, one Cola is ordered.
        order(pager.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "1");
        next(pager);
        // The second and third next calls reach the pre-order total, the pager's last page.
        next(pager);
        PreOrderTotalFragment total = (PreOrderTotalFragment) pager.getChildFragmentManager().findFragmentByTag(PreOrderTotalFragment.class.getName());
        // The total row shows 2, which is the 3 pre-ordered less the 1 ordered.
        assertEquals("Cola 2", ((PreOrder) rows(findList(total.getView())).get(0)).mProductName + " "
                + ((TextView) findList(total.getView()).getChildAt(0).findViewById(R.id.item_frg_pre_order_row_quantity_holder)).getText());
        total.onMenuItemClick(((Toolbar) total.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.pre_order_menu_total_values));
        SweScreens.idle();
        // The summary dialog is a child of the total fragment and is tagged with
        // SummaryDialogFragment's simple name.
        DialogFragment summary = (DialogFragment) total.getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
        List<SummaryDataEntry> values = rows(summary.getView().findViewById(R.id.frg_summary_dialog_list));
        // The third value is 18.00, which is 2 × the pre-order price of 9.
        assertEquals("1 2.0 18.00", values.get(0).getValue() + " " + values.get(1).getValue() + " " + values.get(2).getValue());

        summary.dismiss();
        shell.finish();
        SweScreens.idle();
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
        // The saved pre-order keeps pay form 3 and the PreQty of 3 entered on the pre-order page,
        // not the 2 shown on the total.
        assertEquals("3/5/3.0", MainDbProvider.queryForString("SELECT h.PayForm_id||'/'||d.Product_Id||'/'||d.PreQty FROM tblPreOrderH h, tblPreOrderD d WHERE d.PreOrder_Id=h.PreOrder_Id"));
    }

    @Test
    public void theUplFilterOfThePreOrderChecksEachListTheOrderHasSelected() {
        // This test only logs in with three running lists mapped to outlet 100 and opens no
        // screen. The DAO is called directly.
        SweScreens.logIn(
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, WarehouseBinding) VALUES (1, 'Shelf', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), '0', 0)",
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, WarehouseBinding) VALUES (2, 'Promo', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), '0', 0)",
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, WarehouseBinding) VALUES (3, 'Season', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), '0', 0)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 1)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 2)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 3)");
        StringBuilder checked = new StringBuilder();
        // The call is made for outlet 100 with the selection "1,3". Each returned model gives its
        // name and whether it is checked.
        for (UplFilterModel upl : UplFilterDao.get().getUplFilter(100, false, 1, "1,3", 0)) {
            checked.append(upl.mFilterName).append(upl.mChecked ? "+ " : "- ");
        }
        // Lists 1 (Shelf) and 3 (Season) are in the selection and must be checked, and list 2
        // (Promo) must not.
        assertEquals("Shelf+ Promo- Season+ ", checked.toString());
    }

    @Test
    public void anotherPayFormForThePreOrderDropsTheProductsItDoesNotPrice() {
        // Pay form 4, "Pre late", is added as a pre-order form that prices only Tea (6).
        Fragment pager = doneHeader(VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(PRE_ORDER,
                "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (4, 'Pre late', 1, 1, 1, 1, 0, 1, 0, 2, 2)",
                "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (4, 6, 5)")));
        PreOrderFragment pre = (PreOrderFragment) preOrder(pager, "3");
        pre.onMenuItemClick(((Toolbar) pre.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.pre_order_menu_payform));
        SweScreens.idle();
        // The pay form choice is found under the "tag_dialog_payform" tag in the page's parent
        // manager.
        AlertDialog payForms = (AlertDialog) ((DialogFragment) pre.getParentFragmentManager().findFragmentByTag("tag_dialog_payform")).getDialog();
        // Item 1 of the dialog must be "Pre late", and clicking it switches the pre-order to that
        // form.
        assertEquals("Pre late", ((PayFormDialog.Model) payForms.getListView().getAdapter().getItem(1)).name);
        payForms.getListView().performItemClick(payForms.getListView(), 1, -1);
        SweScreens.idle();

        // Cola has no price under it: the pre-order loses it once the user agrees
        AlertDialog reduction = (AlertDialog) ((DialogFragment) pre.getParentFragmentManager().findFragmentByTag("tag_dialog_reduction")).getDialog();
        // The reduction dialog, tagged "tag_dialog_reduction", lists Cola as the product the new
        // form does not price.
        assertEquals("Cola", findList(reduction.getWindow().getDecorView()).getAdapter().getItem(0));
        reduction.getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // After agreeing, the working header must hold pay form 4 and no working pre-order lines:
        // "4/0".
        assertEquals("4/0", MainDbProvider.queryForString("SELECT h.PayForm_id||'/'||(SELECT count(*) FROM tblPreOrderD_E) FROM tblPreOrderH_E h"));
        LoginFixture.waitFor(() -> findList(pre.getView()) != null); // the list comes back once reloaded
        List<PreOrder> offered = rows(findList(pre.getView()));
        // Tea, priced under pay form 4, is now offered first.
        assertEquals("Tea", offered.get(0).mProductName);
    }

    @Test
    public void theBonusPageOrdersTheOutletsBonusWithinItsBalance() {
        // pricing is on and the outlet holds 5 of a bonus product: the pager opens on the bonus page
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (113, '1')",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, IsTare, VAT, Unit_Id, ProdCategory_Id, ProdGroup_Id, ProductType_Id, Status) VALUES (8, 'Gift', 'Gift cap', 0, 0, 1, 0, 0, 1, 1, 1, 1, 2)",
                "INSERT INTO tblPriceList (PayForm_Id, Product_Id, Price) VALUES (1, 8, 1)",
                "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock, Status) VALUES ('{W1}', 8, 9, 2)",
                "INSERT INTO tblOutletBonuses (BonuseId, OL_Id, OrderedQty, Qty) VALUES (8, 100, 0, 5)"));
        // The bonus page is found by its class-name tag in the pager.
        Fragment bonus = doneHeader(visit).getChildFragmentManager().findFragmentByTag(PricingBonusOrderingFragment.class.getName());
        orderBonus(bonus, "2");
        // The working line must be order 1 for the bonus product 8, with quantity 2 at its list
        // price of 1.
        assertEquals("1/8/2.0/1.0", MainDbProvider.queryForString("SELECT OrderNo||'/'||Product_Id||'/'||Product_qty||'/'||Price FROM tblOutletOrderD WHERE Edit=1"));
        // The outlet's bonus record in the working table counts the 2 ordered.
        assertEquals(2, MainDbProvider.queryForDouble("SELECT OrderedQty FROM tblOutletBonuses_E WHERE BonuseId=8 AND OL_Id=100"), 0);

        // 6 is above the outlet's 5: refused, the 2 stay
        orderBonus(bonus, "6");
        // The refusal is shown as an ErrorMessageDialog child of the bonus page.
        assertTrue(bonus.getChildFragmentManager().findFragmentByTag(PricingBonusOrderingFragment.ErrorMessageDialog.class.getName()) != null);
        assertEquals(2, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE Product_Id=8 AND Edit=1"), 0);
    }

    /**
     * Like preOrder, this clears the tap guard, opens the first row's keypad and presses qty as a
     * single key between clear and OK.
     */
    private static void orderBonus(Fragment bonus, String qty) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findList(bonus.getView()).getChildAt(0).findViewById(R.id.item_frg_pricing_bonus_ordering_row_ordered_qty_container).performClick();
        SweScreens.idle();
        press(bonus.getView(), "C", qty, "OK");
    }

    @Test
    public void theDetailOrdersAFullAnalogForTheProductsShortfall() {
        // Tea fully replaces Cola, of which only 3 are in stock
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (458, '1')",
                "INSERT INTO tblProductAnalogs (Product_Id, AnalogProduct_Id, IsFullReplacement, SortOrder, IsReverse) VALUES (5, 6, 1, 1, 0)"));
        // The first row of the order page is Cola, the product with the full analog.
        Fragment page = doneHeader(visit).getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findList(page.getView()).getChildAt(0).findViewById(R.id.row_frg_order_details).performClick();
        SweScreens.idle();
        OrderDetailActivity detail = SweScreens.follow(OrderDetailActivity.class);
        View analogs = detail.findViewById(R.id.frg_order_detail_full_analogs_list);
        // The analog list of Cola's detail must name Tea.
        assertEquals("Tea", ((TextView) analogs.findViewById(R.id.frg_order_detail_full_analog_name)).getText().toString());

        analogs.findViewById(R.id.frg_order_detail_full_analog_qty_holder).performClick();
        SweScreens.idle();
        // The keys are searched from the detail window's decor view, because the keypad belongs to
        // the detail activity.
        press(detail.getWindow().getDecorView(), "C", "2", "OK");
        // The 2 are ordered as Tea (6) in the working order lines.
        assertEquals(2, MainDbProvider.queryForDouble("SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo=1 AND Product_Id=6 AND Edit=1"), 0);
        // The analog table links Cola (5) to Tea (6) with the 2 ordered.
        assertEquals("5/6/2.0", MainDbProvider.queryForString("SELECT Product_Id||'/'||AnalogProduct_Id||'/'||Product_qty FROM tblOutletOrderDAnalog_E WHERE OrderNo=1"));
    }

    @Test
    public void aMonitoredProductsDetailsButtonOpensItsProductDetails() {
        // pricing on; the outlet's price monitoring lists Cola itself (a product list)
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (113, '1')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (107, '0')",
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, Cycle) VALUES (1, 'Shelf prices', 1, date('now', '-1 day'), date('now', '+1 day'), '1', 0)",
                "INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, SortOrder) VALUES (1, '5', 1)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 1)",
                "INSERT INTO tblUPLPropertiesByCustomer (UPL_Id, Cust_Id, Status) VALUES (1, 1, 2)"));
        // The price-cut page is found by its class-name tag after the header is done.
        Fragment cut = doneHeader(visit).getChildFragmentManager().findFragmentByTag(PriceCutFragment.class.getName());
        // The first row is Cola, listed as item '5' of list 1, and its details button opens the
        // product detail.
        findList(cut.getView()).getChildAt(0).findViewById(R.id.row_frg_distribution_details).performClick();
        SweScreens.idle();
        ProductDetailActivity details = SweScreens.follow(ProductDetailActivity.class);
        assertEquals("Cola Drinks", ((TextView) details.findViewById(R.id.frg_distribution_detail_product_name)).getText() + " "
                + ((TextView) details.findViewById(R.id.frg_distribution_detail_product_category)).getText());
        details.finish();
    }

    @Test
    public void theHeaderDatesTheDeliveryByTheWarehouseAndRefusesAPastDateOrNoAddress() {
        // the warehouse delivers two days after the order
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP, "UPDATE tblWarehouses SET DeliveryDelay=2"));
        // The header is started by hand instead of through doneHeader, so its fields can be
        // checked and changed before done.
        Intent header = shadowOf(visit).getNextStartedActivityForResult().intent;
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, header);
        DocumentPrefFragment fragment = (DocumentPrefFragment) pref.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        TextView executeTo = pref.findViewById(R.id.frg_document_preference_execute_to);
        // The expected text is the date two days from now formatted with DateUtils.formatDateTime,
        // and the execute-to field must match it exactly.
        assertEquals(DateUtils.formatDateTime(pref, day.getTimeInMillis(), 98326), executeTo.getText().toString());
        MenuItem done = ((Toolbar) fragment.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.document_pref_menu_action_bar_done);

        // no delivery address: refused
        ((TextView) pref.findViewById(R.id.frg_document_preference_delivery)).setText("");
        // Done with an empty delivery field must show the delivery warning and leave the header
        // open.
        fragment.onMenuItemClick(done);
        SweScreens.idle();
        assertEquals(pref.getString(R.string.msg_document_pref_delivery), warning());
        assertFalse(pref.isFinishing());
        ((TextView) pref.findViewById(R.id.frg_document_preference_delivery)).setText("Main st. 1");

        // a day already past: today instead
        executeTo.performClick();
        SweScreens.idle();
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // onDateSet is called directly with yesterday. Calendar.MONTH is zero-based and is passed
        // as it is, which is how a date picker reports months.
        fragment.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        SweScreens.idle();
        // The warning for a past date is read and closed through warning().
        assertEquals(pref.getString(R.string.msg_document_pref_perf_date), warning());
        fragment.onMenuItemClick(done);
        SweScreens.idle();
        assertTrue(pref.isFinishing());
        // The expression yields 1 when the stored execution date equals today's local date.
        assertEquals(1, MainDbProvider.queryForInt("SELECT date(OrderExecutionDate)=date('now','localtime') FROM tblOutletOrderH"));
    }

    @Test
    public void theHeaderTakesTheResponsiblePersonChosenForAnOutletWithoutContacts() {
        // no director, accountant or marketing manager: the new document has no responsible person
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "UPDATE tblOutlets SET OLDirector=NULL, OLAccountant=NULL, OLMarkManager=NULL WHERE OL_Id=100"));
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, shadowOf(visit).getNextStartedActivityForResult().intent);
        // the customer choice lists the three empty contacts; the rep types a name and takes it
        pref.findViewById(R.id.frg_document_preference_customer_btn).performClick();
        SweScreens.idle();
        // The customer choice dialog is found by DocumentPrefFragment's tag constant.
        DialogFragment choice = (DialogFragment) pref.getSupportFragmentManager().findFragmentByTag(DocumentPrefFragment.EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
        ((EditText) choice.getDialog().findViewById(R.id.dialog_document_pref_customer_choice_edit_text)).setText("Ann");
        choice.getDialog().findViewById(R.id.dialog_document_pref_customer_choice_ok).performClick();
        // The typed name is in the working header after the dialog's OK alone, before done is
        // pressed.
        assertEquals("Ann", MainDbProvider.queryForString("SELECT ResponsiblePerson FROM tblOutletOrderH WHERE Edit=1"));
    }

    @Test
    public void aLegalFaceWhoseDebtForbidsSaleLeavesOnlyReturnDocuments() {
        // legal faces and their debts shown; the outlet's one legal face may not buy
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", with(SHOP,
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (403, '1')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (423, '1')",
                "INSERT INTO tblOrderTypes (OrderType, OrderTypeName, Status, IsReturn) VALUES (2, 'Return', 2, 1)",
                "INSERT INTO tblPayForms (PayForm_Id, PayFormName, PayFormType, OrderType, Cust_Id, IsBasePayment, IsRecommended, IsPreOrder, LockedByHistory, status, PricePrecision) VALUES (2, 'Refund', 1, 2, 1, 1, 0, 0, 0, 2, 2)",
                "INSERT INTO tblWarehouseRelations (W_Id, OrderType) VALUES ('{W1}', 2)",
                "INSERT INTO tblParentCompanies (PComp_Id, PComp_Name, Cust_id) VALUES ('{P1}', 'Shop Ltd', 1)",
                "INSERT INTO tblOutletByParentCompanies (OL_Id, PComp_Id, Cust_id) VALUES (100, '{P1}', 1)",
                "INSERT INTO tblOutletDebts (OL_Id, Cust_Id, Pcomp_id, CanSale, Debt) VALUES (100, 1, '{P1}', 0, 500)"));
        Intent header = shadowOf(visit).getNextStartedActivityForResult().intent;
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, header);
        DocumentPrefFragment fragment = (DocumentPrefFragment) pref.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The shipment label must read that shipping isn't allowed.
        assertEquals(pref.getString(R.string.label_visit_ship_isnt_allowed),
                ((TextView) pref.findViewById(R.id.frg_document_preference_allow_shipment)).getText().toString());
        Spinner documents = pref.findViewById(R.id.frg_document_preference_document);
        // Only one document type is offered, and it is the return type.
        assertEquals(1, documents.getCount());
        assertEquals("Return", ((SimpleSpinnerModelLong) documents.getItemAtPosition(0)).mValue);

        fragment.onMenuItemClick(((Toolbar) fragment.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.document_pref_menu_action_bar_done));
        SweScreens.idle();
        assertTrue(pref.isFinishing());
        // The saved header is a return (IsReturn 1) under the legal face {P1}.
        assertEquals("1 {P1}", MainDbProvider.queryForString("SELECT IsReturn||' '||PComp_id FROM tblOutletOrderH"));
    }

    /** The message of the warning shown, which is then closed with its OK. */
    private static String warning() {
        // warning() takes the most recent dialog, reads its message, closes it with its positive
        // button and idles before returning the message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        return message;
    }

    @Test
    public void theHeaderCopiesAPreviousOrderIntoTheNewDocument() {
        // the saved order is offered; copying it fills the new document within the stock left
        savedOrder();
        // savedOrder left a saved order of 2 Cola, and copyDialog opens the copy dialog from the
        // next visit's header.
        DialogFragment dialog = copyDialog();
        ListView documents = dialog.getView().findViewById(R.id.fa_copy_visit_list_view);
        // The saved order number 1 must be the first document offered.
        assertEquals(1, ((CopyDocumentModel) documents.getAdapter().getItem(0)).id);
        // A row built by getView is clicked to select the document, and the order checkbox is then
        // checked.
        documents.getAdapter().getView(0, null, documents).performClick();
        SweScreens.idle();
        assertTrue(((CheckBox) dialog.getView().findViewById(R.id.fa_copy_visit_checkbox_order)).isChecked());
        dialog.getView().findViewById(R.id.btn_visit_details_copy).performClick();
        SweScreens.idle();
        // The copy becomes order 2 with one Cola, the 3 in stock less the 2 saved before.
        assertEquals("2/5/1.0", MainDbProvider.queryForString("SELECT OrderNo||'/'||Product_Id||'/'||Product_qty FROM tblOutletOrderD WHERE Edit=1"));
    }

    /** The rep may copy documents; a visit ordered 2 Cola and was saved. */
    static void savedOrder(String... more) {
        // The inner with adds the copy option and the currency rows to VISIT, and the outer with
        // appends the caller's extra rows.
        TargetActivity visit = VisitScreens.startVisit(with(with(VISIT, "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('CopyDoc', '1')",
                "INSERT INTO tblCurrencies (CurrencyID, CurrencyShortName) VALUES (1, 'UAH')", "INSERT INTO tblCountry (CurrencyID) VALUES (1)"), more));
        BizActivity shell = firstActivity(visit);
        // Two Cola are ordered on the first visit's order page.
        order(doneHeader(shell).getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName()), "2");
        shell.finish();
        SweScreens.idle();
        // Saving finishes the visit screen, after which the order is stored.
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
    }

    /** The copy dialog of the next visit's new document, opened from the header's menu. */
    static DialogFragment copyDialog() {
        BizActivity shell = firstActivity(nextVisit());
        // The next visit's first activity starts a header for a result, and it is opened here
        // without being done.
        Intent header = shadowOf(shell).getNextStartedActivityForResult().intent;
        DocumentPrefActivity pref = SweScreens.start(DocumentPrefActivity.class, header);
        DocumentPrefFragment fragment = (DocumentPrefFragment) pref.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        MenuItem copy = ((Toolbar) fragment.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.document_pref_menu_action_bar_copy);
        fragment.onMenuItemClick(copy);
        SweScreens.idle();
        // The copy dialog is tagged "DIALOG_TAG_COPY" in the header activity.
        return (DialogFragment) pref.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_COPY");
    }

    @Test
    public void aCopiedOrderKeepsItsHeaderPromoUnderTheNewDocument() {
        // the customer works with promos; the saved order has a header promo
        savedOrder("UPDATE tblCustomers SET pref_568=1", "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (565, '1')");
        // A header promo row is added to saved order 1 after the save.
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderHPromo (OrderNo, ActivationOrder, ActionType, PromoActivities_ID, Discount, Protected, Edit) VALUES (1, 1, 1, 9, 5.0, 0, 0)");
        DialogFragment dialog = copyDialog();
        ListView documents = dialog.getView().findViewById(R.id.fa_copy_visit_list_view);
        documents.getAdapter().getView(0, null, documents).performClick();
        SweScreens.idle();
        dialog.getView().findViewById(R.id.btn_visit_details_copy).performClick();
        SweScreens.idle();
        // The copy must put the header promo into the working promo lines under the new order
        // number 2, with Product_Id -1.
        assertEquals(2, MainDbProvider.queryForInt("SELECT OrderNo FROM tblOutletOrderDPromo_E WHERE Product_Id=-1"));
    }

    /** The visit screen of the outlet's next visit, as the visit start opens it. */
    static TargetActivity nextVisit() {
        // BizModel.create is called for route 0 and the test outlet before the visit screen
        // starts.
        BizModel.create(0, VisitScreens.OUTLET_ID);
        Intent next = new Intent(LoginFixture.app(), TargetActivity.class);
        next.putExtra("KEY_ROUTE_ID", 0L);
        next.putExtra("KEY_OUTLET_ID", VisitScreens.OUTLET_ID);
        // The extras carry route 0, the outlet id and visit mode 1.
        next.putExtra("KEY_VISIT_MODE", 1);
        return SweScreens.start(TargetActivity.class, next);
    }

    /** The first view of this type under the root. */
    static <V extends View> V find(View root, Class<V> type) {
        // The search is depth-first and checks the root before its children.
        if (type.isInstance(root))
            return type.cast(root);
        // Only a ViewGroup has children. A plain view that does not match ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        // null means no view of the type is found anywhere under the root.
        return null;
    }
}
