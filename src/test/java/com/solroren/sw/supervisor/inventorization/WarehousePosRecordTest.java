/*
 * Drives the warehouse inventory flow through real screens on Robolectric. openWarehouseVisit
 * seeds a warehouse event, its warehouse, inventory period, POS type, brand, condition and one
 * located POS, then opens the event execution screen on the page it is given. Each test opens the
 * first listed POS in InventoryDetailsActivity and picks "unable to scan" from the result popup.
 * It then sets further fields, saves through the menu and checks the row written to
 * tblPOSWarehouseInventoryItems_E. The first test also returns the details result to the visit and
 * checks the list row. The second checks the saved brand after a change away and back, with no
 * production date.
 */
package com.solroren.sw.supervisor.inventorization;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.inventorization.details.InventoryDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A warehouse visit of today's event lists the warehouse's POS on its inventory page; the
 * POS opened there is marked "unable to scan" with its technical condition and a comment, and the
 * saved record comes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehousePosRecordTest {

    /**
     * One OpenScreens rule serves both tests and is also passed to openWarehouseVisit. follow
     * fetches the activity that the current screen has just started.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theWarehousePosIsViewedEditedAndSaved() {
        EventExecuteActivity visit = openWarehouseVisit(mScreens, "svm_WarehousePosInventory");
        ViewPager pages = visit.findViewById(R.id.view_pager);
        // Page 0 comes from the single activity that openWarehouseVisit adds to template 6, named
        // by the page argument.
        assertEquals(visit.getString(R.string.label_mk_inventorization_title), pages.getAdapter().getPageTitle(0));

        ListView list = ((ListViewEmpty) visit.findViewById(R.id.frg_inventorization_listview)).getListView();
        // Fridge 7 is the one POS the base seed places in warehouse {W1}, so it is the first list
        // row.
        assertEquals("Fridge 7", ((TextView) list.getChildAt(0).findViewById(R.id.item_inventorization_mk_row_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.clickableZoneContainer).performClick();
        // The request intent is kept so that receiveResult can later answer exactly this request.
        Intent request = shadowOf(visit).peekNextStartedActivityForResult().intent;
        InventoryDetailsActivity details = mScreens.follow(InventoryDetailsActivity.class);
        assertEquals("SN7", ((TextView) details.findViewById(R.id.item_inventorization_mk_row_serial_no)).getText().toString());

        // Clicking the result field opens a popup whose content view is a ListView of results.
        details.findViewById(R.id.item_inventorization_mk_row_result).performClick();
        ListView results = (ListView) shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView();
        // Position 0 is the "unable to scan" result, which the query below expects stored as
        // Result = 4.
        results.getAdapter().getView(0, null, results).performClick(); // unable to scan
        // Lets the work posted by the click run before the next field is changed.
        SweScreens.idle();
        ((Spinner) details.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner)).setSelection(1);
        SweScreens.idle();
        ((EditText) details.findViewById(R.id.frg_dialog_edit_equipment_mk_comment)).setText("Label torn off");
        // The save menu item should store the record and finish the details screen, which the next
        // assertion checks.
        shadowOf(details).clickMenuItem(R.id.inventorization_menu_action_bar_save);
        assertTrue(details.isFinishing());

        // All seeded keys must match: POS 7 in warehouse {W1} for period {P1}. Spinner position 1
        // must come out as TechnicalConditionID 1, the seeded 'Working' condition, and the comment
        // must be kept verbatim.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblPOSWarehouseInventoryItems_E WHERE POS_ID = 7"
                + " AND POSW_ID = '{W1}' AND InvPeriodId = '{P1}' AND Result = 4 AND TechnicalConditionID = 1 AND Comment = 'Label torn off'"));
        // Returning RESULT_OK with the details screen's own result intent lets the visit update
        // its list. The first row then carries result 4.
        shadowOf(visit).receiveResult(request, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        SweScreens.idle();
        assertEquals(4, (int) ((InventorizationModel) list.getAdapter().getItem(0)).result);
    }

    /**
     * A POS with no production date, marked "unable to scan": its brand picked away and back keeps
     * the details screen open, and the record is saved with that brand.
     */
    @Test
    public void aBrandPickedBackForAPosWithNoProductionDateIsSaved() {
        // The extra rows clear POS 7's production date and add brand Arctic (id 2) through Fridge
        // 8 of the same type. The brand spinner then has two entries.
        EventExecuteActivity visit = openWarehouseVisit(mScreens, "svm_WarehousePosInventory",
                "UPDATE tblPOS SET YearProduction = NULL WHERE POS_Id = 7",
                // a second brand of the type, listed before Coldy
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, IsConcurrent, Status) VALUES (2, 'Arctic', 0, 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, POSBrand_Id, IsInvent) VALUES (8, 'Fridge 8', 1, 2, 1)");
        ListView list = ((ListViewEmpty) visit.findViewById(R.id.frg_inventorization_listview)).getListView();
        list.getChildAt(0).findViewById(R.id.clickableZoneContainer).performClick();
        InventoryDetailsActivity details = mScreens.follow(InventoryDetailsActivity.class);

        details.findViewById(R.id.item_inventorization_mk_row_result).performClick();
        ListView results = (ListView) shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView();
        results.getAdapter().getView(0, null, results).performClick(); // unable to scan
        SweScreens.idle();
        Spinner brands = details.findViewById(R.id.item_inventorization_mk_row_brand_spinner);
        // Arctic sits at position 0 and Coldy at 1, so these two selections change the brand and
        // then restore it.
        brands.setSelection(0); // Arctic
        SweScreens.idle();
        brands.setSelection(1); // Coldy again, the brand it was loaded with
        SweScreens.idle();
        ((Spinner) details.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner)).setSelection(1);
        SweScreens.idle();
        shadowOf(details).clickMenuItem(R.id.inventorization_menu_action_bar_save);
        // The screen finishing shows that the save went through even without a production date.
        assertTrue(details.isFinishing());

        // POSBrand_ID 1 is Coldy, the brand POS 7 was seeded with. YearProduction must remain NULL
        // because it was cleared before the screen opened.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblPOSWarehouseInventoryItems_E WHERE POS_ID = 7"
                + " AND POSBrand_ID = 1 AND YearProduction IS NULL"));
    }

    /** Today's warehouse event with a POS in its warehouse (and more rows), its visit opened with the given page. */
    public static EventExecuteActivity openWarehouseVisit(OpenScreens screens, String page, String... more) {
        // MMMode 1 and AT_ID 6 put the user on template 6, which the event type and the template
        // detail also use. The event runs today from 10:00 to 11:00 local time and holds warehouse
        // {W1} as item type 4. The period spans ten days on either side of now, so it is current
        // when the test runs. tblPOSLocation puts POS 7 in {W1}.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1, AT_ID = 6",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (3, 'Warehouse audit', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (3, 4, 0, 0, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, AT_ID, Status) VALUES ('{T3}', 3, 'Stock check', 6, 2)",
                "INSERT INTO tblEvents (EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                        + " VALUES ('{E3}', '{T3}', 'Count the fridges', julianday('now', 'localtime', 'start of day', '+10 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+11 hours'), 1, '{ORG}', 0, 0)",
                "INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E3}', 4, '{W1}', 2)",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (1, '" + page + "')",
                "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (6, 1, 1, 0)",
                "INSERT INTO tblPOSWarehouses (POSW_ID, ExternalCode, Name) VALUES ('{W1}', 'WH1', 'Main warehouse')",
                "INSERT INTO tblPOSWarehousesByOrganizationalStructure (POSW_ID, OrgStructureID) VALUES ('{W1}', '{ORG}')",
                "INSERT INTO tblPOSInventoryPeriods (InvPeriodId, Name, IsPhotoObligatory, Dlm, Destination, AppearanceEvaluation,"
                        + " StartInventPeriod, EndInventPeriod) VALUES ('{P1}', 'Year end', 0, julianday('now'), 1, 0,"
                        + " julianday('now', '-10 days'), julianday('now', '+10 days'))",
                "INSERT INTO tblPOSInventoryPeriodByWarehouse (InvPeriodId, POSW_ID, Status) VALUES ('{P1}', '{W1}', 2)",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID, AddPOSCharack, Status) VALUES (1, 'Fridges', 1, 0, 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, IsInvent, AutomaticRequestForRepair, Status) VALUES (1, 1, 'Two-door fridge', 1, 1, 2)",
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, IsConcurrent, Status) VALUES (1, 'Coldy', 0, 2)",
                "INSERT INTO tblPOSTechnicalConditions (ID, Name, ForWarehouseInventory) VALUES (1, 'Working', 1)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, POSBrand_Id, IsInvent, Serial_No, TechnicalCondition, YearProduction)"
                        + " VALUES (7, 'Fridge 7', 1, 1, 1, 'SN7', '1', julianday('2020-01-01'))",
                "INSERT INTO tblPOSLocation (POS_ID, POSW_ID) VALUES (7, '{W1}')");
        // Extra statements run after the base seed, so they may update its rows as well as add new
        // ones.
        for (String sql : more)
            MainDbProvider.execSQL(sql);

        // as the event info starts a warehouse's visit once its equipment category is chosen
        ArrayList<String> warehouses = new ArrayList<>();
        // The screen takes warehouse ids as a list extra, here the single seeded warehouse.
        warehouses.add("{W1}");
        // EXTRA_KEY_EQUIPMENT_CATEGORY 1 equals the POSCategory_ID of the seeded Fridges group,
        // which owns the type of POS 7.
        return screens.start(EventExecuteActivity.class, new Intent(LoginFixture.app(), EventExecuteActivity.class)
                .putExtra("EXTRA_EVENT_ID", "{E3}").putExtra("EXTRA_EVENT_TITLE", "Count the fridges")
                .putExtra("EXTRA_WAREHOUSES_ID", warehouses).putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true)
                .putExtra("EXTRA_KEY_EQUIPMENT_CATEGORY", 1));
    }
}
