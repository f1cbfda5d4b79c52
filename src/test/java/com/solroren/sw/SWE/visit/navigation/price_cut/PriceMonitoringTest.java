/*
 * Each test opens a visit whose outlet 100 has price-monitoring list 1 holding product 5, acts on
 * the screen or the visit, and then reads the working table tblCutPriceInfo_E and tblCutPriceInfo
 * directly. Screen tests open PriceCutFragment on its own through VisitScreens.open. The save and
 * cancel tests instead start a full visit with startVisit, using an activity template that holds
 * price monitoring. Row, dialog and keypad actions are followed by SweScreens.idle so that pending
 * fragment work runs before the next lookup.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Price monitoring: the visit lists the products of the outlet's price-monitoring list,
 * and the price type picked for a priced product is recorded with its price in the visit's working
 * set; saving the visit keeps the prices recorded, cancelling it drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceMonitoringTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void thePriceTypePickedForAProductIsRecorded() {
        // Product 5 is put on list 1, which runs from yesterday to tomorrow and is mapped to
        // outlet 100, and two root price types with no ParentID are offered to the picker.
        BizActivity visit = VisitScreens.open(PriceCutFragment.class, "act_PriceMonitoring",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (107, '0')",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, Status) VALUES (5, 'Cola', 'Cola 0.5', 0, 0, 2)",
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, Cycle) VALUES (1, 'Shelf prices', 1, date('now', '-1 day'), date('now', '+1 day'), '1', 0)",
                "INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, SortOrder) VALUES (1, '5', 1)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 1)",
                "INSERT INTO tblUPLPropertiesByCustomer (UPL_Id, Cust_Id, Status) VALUES (1, -1, 2)",
                "INSERT INTO tblPriceTypes (PriceTypeID, ParentID, Name, Status) VALUES ('R', NULL, 'Retail', 2)",
                "INSERT INTO tblPriceTypes (PriceTypeID, ParentID, Name, Status) VALUES ('P', NULL, 'Promo', 2)",
                // the shelf price entered earlier in this visit: a price type can be picked only then
                "INSERT INTO tblCutPriceInfo_E (Ol_Id, UPL_Id, Item_Id, Date, PriceOut, SyncStatus) VALUES (100, 1, '5', julianday('now', 'localtime', 'start of day'), 12.5, 1)");

        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = findList(page.getView());
        List<PriceCutModel> shown = rows(list);
        assertEquals(1, shown.size());
        assertEquals("5", shown.get(0).itemId);

        // Clicking the row's price type area opens the picker as a DialogFragment tagged "dialog";
        // idle lets it be added before the lookup.
        list.getChildAt(0).findViewById(R.id.item_price_cut_price_type_layout).performClick();
        SweScreens.idle();
        DialogFragment picker = (DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("dialog");
        // The picker's list lives in its dialog window, so it is searched from the dialog's decor
        // view rather than from the fragment view.
        ListView types = findList(picker.getDialog().getWindow().getDecorView());
        // two header rows (no type, level up), then the types by name: Promo, Retail
        tapRow(types, 2);

        // The picked type lands on the same working row that already held the price; the 12.5
        // check shows that picking a type leaves PriceOut unchanged.
        assertEquals("P", MainDbProvider.queryForString("SELECT PriceTypeID FROM tblCutPriceInfo_E WHERE Ol_Id=100 AND Item_Id='5'"));
        assertEquals(12.5, MainDbProvider.queryForDouble("SELECT PriceOut FROM tblCutPriceInfo_E WHERE Ol_Id=100 AND Item_Id='5'"), 0.001);
    }

    /** The outlet's price-monitoring list, holding product 5. */
    private static final String[] PRICE_LIST = {
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (107, '0')",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, Status) VALUES (5, 'Cola', 'Cola 0.5', 0, 0, 2)",
            "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, Cycle) VALUES (1, 'Shelf prices', 1, date('now', '-1 day'), date('now', '+1 day'), '1', 0)",
            "INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, SortOrder) VALUES (1, '5', 1)",
            "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 1)",
            "INSERT INTO tblUPLPropertiesByCustomer (UPL_Id, Cust_Id, Status) VALUES (1, -1, 2)"};

    @Test
    public void anEmptiedSalesQuantityIsConfirmed() {
        BizActivity visit = VisitScreens.open(PriceCutFragment.class, "act_PriceMonitoring", PRICE_LIST);
        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        // The working table has no row before this; the click opens the sales-out quantity keypad
        // for product 5.
        findList(page.getView()).getChildAt(0).findViewById(R.id.item_price_cut_row_salout_qty_layout).performClick();
        SweScreens.idle();
        SweScreens.press(page.getView(), "C", "OK");

        // Clearing with C and confirming with OK still writes a row, with SalOut_Qty left NULL
        // rather than 0.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblCutPriceInfo_E WHERE Ol_Id=100 AND Item_Id='5' AND SalOut_Qty IS NULL"));
    }

    @Test
    public void theInfoClosesAfterTenSecondsOnceTheScreenHasSavedItsState() {
        BizActivity visit = VisitScreens.open(PriceCutFragment.class, "act_PriceMonitoring", PRICE_LIST);
        SweScreens.tapToolbarItem(visit, R.id.price_cut_menu_action_bar_info);
        Dialog info = ((DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("InfoDialog")).getDialog();

        // Saving the instance state first means the timed close runs after the fragment manager
        // has saved its state, when fragment transactions committed the usual way are refused.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(visit, new Bundle());
        // Advancing the main looper by ten seconds runs any task due within that time, which is
        // when the info is to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertFalse(info.isShowing());
        // Both the dialog and its fragment must be gone; a dialog that is hidden while its
        // fragment stays registered fails the second check.
        assertNull(visit.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
    }

    /** A second list of the outlet holds product 6 only. */
    @Test
    public void aQuantityIsRecordedOnlyInTheListOfItsProduct() {
        // List 2, mapped to the same outlet, holds only product 6 with SortOrder 2; the first
        // adapter row is checked to be product 5 of list 1 before it is edited.
        BizActivity visit = VisitScreens.open(PriceCutFragment.class, "act_PriceMonitoring", ArrayUtils.addAll(PRICE_LIST,
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, Status) VALUES (6, 'Lemonade', 'Lemonade 0.5', 0, 0, 2)",
                "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, Cycle) VALUES (2, 'Drinks', 1, date('now', '-1 day'), date('now', '+1 day'), '1', 0)",
                "INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, SortOrder) VALUES (2, '6', 2)",
                "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 2)",
                "INSERT INTO tblUPLPropertiesByCustomer (UPL_Id, Cust_Id, Status) VALUES (2, -1, 2)"));
        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        assertEquals("5", ((PriceCutModel) findList(page.getView()).getAdapter().getItem(0)).itemId);

        findList(page.getView()).getChildAt(0).findViewById(R.id.item_price_cut_row_salout_qty_layout).performClick();
        SweScreens.idle();
        SweScreens.press(page.getView(), "C", "3", "OK");

        // group_concat joins every working row as list:item:quantity, so a single "1:5:3.0" proves
        // the 3 went only to list 1 and product 5 and no row was made for list 2 or product 6; the
        // quantity reads back as the real 3.0.
        assertEquals("1:5:3.0", MainDbProvider.queryForString("SELECT group_concat(UPL_Id || ':' || Item_Id || ':' || SalOut_Qty) FROM tblCutPriceInfo_E"));
    }

    /** The outlet's template holds price monitoring, its fields not required (3). */
    private static final String[] MONITORING = {
            "UPDATE tblMobileModuleUser SET AT_ID=7",
            "UPDATE tblOutlets SET AT_ID=7",
            "INSERT INTO tblActivityTemplates (AT_ID, Name) VALUES (7, 'Shops')",
            "INSERT INTO tblActivities (Activity_Id, Name) VALUES (52, 'act_PriceMonitoring')",
            "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (7, 52, 1, 0)",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (107, '3'), (108, '3'), (167, '3')"};

    /**
     * Written straight to the working table once the visit has started, as a price recorded during
     * this visit would be.
     */
    private static final String PRICE_RECORDED =
            "INSERT INTO tblCutPriceInfo_E (Ol_Id, UPL_Id, Item_Id, Date, PriceOut, SyncStatus) VALUES (100, 1, '5', julianday('now', 'localtime', 'start of day'), 12.5, 1)";

    @Test
    public void savingTheVisitKeepsThePrices() {
        // The MONITORING template makes price monitoring an activity of this visit's outlet and
        // user before the visit is started.
        TargetActivity visit = VisitScreens.startVisit(MONITORING);
        MainDbProvider.execSQL(PRICE_RECORDED);

        // Save is clicked on the visit's action bar; waitFor holds until the activity finishes,
        // after which the price must be in tblCutPriceInfo and the working table must be empty.
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
        assertEquals(12.5, MainDbProvider.queryForDouble("SELECT PriceOut FROM tblCutPriceInfo WHERE Ol_Id=100 AND Item_Id='5'"), 0.001);
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblCutPriceInfo_E"));
    }

    @Test
    public void cancellingTheVisitDropsThePrices() {
        TargetActivity visit = VisitScreens.startVisit(MONITORING);
        MainDbProvider.execSQL(PRICE_RECORDED);

        // Back asks for confirmation in a dialog tagged dismiss_visit_dialog; its positive button
        // confirms dropping the visit.
        visit.onBackPressed();
        SweScreens.idle();
        Dialog dialog = ((DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("dismiss_visit_dialog")).getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblCutPriceInfo_E"));
        // Neither table keeps the price, so cancelling moves nothing into tblCutPriceInfo before
        // clearing the working rows.
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblCutPriceInfo"));
    }
}
