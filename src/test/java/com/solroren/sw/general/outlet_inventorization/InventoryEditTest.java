/*
 * Runs the inventory editor in Robolectric against seeded data: a supervisor login (MMMode 1),
 * outlet 100 of customer 1, an inventory period open from ten days before now to ten days after
 * and linked to that customer, one POS group, type and brand, and session {S1}. The editor
 * activity is started with the intent extras it reads. The fragment's save item is pressed twice.
 * The first press, with nothing picked, must raise a dialog and keep the screen. The second, after
 * the group, type and brand spinners are set, must finish the screen with RESULT_OK and stage one
 * item row for the session.
 */
package com.solroren.sw.general.outlet_inventorization;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new POS of the outlet's inventory, added in a supervisor's session as the outlet
 * inventory page opens the editor, is refused until its group, type and brand are chosen, then
 * staged for the session under the outlet's current inventory period.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryEditTest {

    /**
     * Logging out after each test keeps the login made by one test from reaching the next.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aNewPosNeedsItsGroupTypeAndBrand() {
        // Each string is SQL run as part of the login. The period's row per customer ties period
        // {P1} to customer 1, the Cust_Id of outlet 100. The type's POSGroup_Id 1 puts it under
        // the seeded group.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOutlets (OL_Id, OLName, Cust_Id, Status) VALUES (100, 'Corner shop', 1, 2)",
                "INSERT INTO tblPOSInventoryPeriods (InvPeriodId, Name, StartDate, EndDate, Destination, IsPhotoObligatory, Dlm)"
                        + " VALUES ('{P1}', 'Q4', julianday('now', '-10 days'), julianday('now', '+10 days'), 2, 0, 1)",
                "INSERT INTO tblPOSInventoryPeriodByCustomer (InvPeriodId, Cust_id, Status) VALUES ('{P1}', 1, 2)",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, Status) VALUES (1, 'Coolers', 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, IsInvent, IsConcurrent, Status) VALUES (10, 1, 'Cooler 300L', 1, 0, 2)",
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, IsConcurrent, Status) VALUES (5, 'Frost', 0, 2)",
                "INSERT INTO tblEventExecutionSessionH_E (SessionId, OrgStructureID, BeginDate) VALUES ('{S1}', '{ORG}', julianday('now'))");

        // as the outlet inventory page of a session opens it for a new POS
        Intent intent = new Intent(LoginFixture.app(), InventoryEditActivity.class);
        // The extras name the session, the seeded outlet and an inventory type. 100L and (short) 1
        // fix the Bundle types, so a reader using another typed getter would get its default
        // instead of these values.
        intent.putExtra("key_session_id", "{S1}");
        intent.putExtra("key_outlet_id", 100L);
        intent.putExtra("key_inventory_type", (short) 1);
        InventoryEditActivity screen = start(InventoryEditActivity.class, intent);
        // The editor fragment sits in the activity's frame layout. Its own toolbar holds the save
        // item, so the click goes straight to the fragment's menu listener, not through the
        // activity's options menu.
        InventoryEditFragment editor = (InventoryEditFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        MenuItem save = ((Toolbar) editor.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.inventorization_menu_action_bar_save);

        // Saving before a group, type or brand is chosen must show a dialog and leave the activity
        // running.
        editor.onMenuItemClick(save);
        SweScreens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(screen.isFinishing());

        ((Spinner) screen.findViewById(R.id.frg_dialog_edit_equipment_type_spinner)).setSelection(1);
        // Group position 1 is 'Coolers', since position 0 is the empty row. The type spinner is
        // read only after idle, because its rows follow the chosen group: 2 = the empty row plus
        // type 10.
        SweScreens.idle();
        Spinner types = screen.findViewById(R.id.frg_dialog_edit_equipment_model_spinner);
        assertEquals(2, types.getCount()); // the empty row and the group's type
        // Position 1 of each spinner selects the one seeded value: type 10 here and brand 5 on the
        // next line.
        types.setSelection(1);
        ((Spinner) screen.findViewById(R.id.frg_dialog_edit_equipment_brand_spinner)).setSelection(1);
        SweScreens.idle();
        // With all three chosen, the same save item now finishes the screen.
        editor.onMenuItemClick(save);
        SweScreens.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Joining four columns checks the staged row in one query: type 10, brand 5, outlet 100,
        // and period {P1}, the period current for the outlet's customer.
        assertEquals("10,5,100,{P1}", MainDbProvider.queryForString("SELECT POSType_ID||','||POSBrand_ID||','||OL_Id||','||InvPeriodId"
                + " FROM tblPOSInventoryItems_E WHERE SessionId = '{S1}'"));
    }
}
