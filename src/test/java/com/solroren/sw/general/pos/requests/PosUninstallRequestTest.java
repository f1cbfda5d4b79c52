/*
 * Opens the relocation request activity in its uninstall mode, as the equipment's request menu
 * does, adds a new request and saves it twice. The first save, with nothing chosen, leaves the
 * fragment in place and writes no uninstall row. The second save, after a warehouse, a reason and
 * a date are set, writes a row holding the chosen warehouse and reason. The login seeds one
 * warehouse, linked to the outlet's customer, and one reason.
 */
package com.solroren.sw.general.pos.requests;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A POS uninstall request: opened from the equipment's request menu, a new request is
 * refused while its warehouse, date and reason are missing, and kept once they are chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class PosUninstallRequestTest {

    @After
    public void tearDown() {
        // Logs out after each test, pairing with the logIn the test begins with.
        SweScreens.logOut();
    }

    @Test
    public void aRequestNeedsItsWarehouseDateAndReason() {
        // Outlet 100 belongs to customer 1, whose one warehouse is W1; the lookup gives reason key
        // 1, which the saved row is expected to carry.
        logIn("INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Level) VALUES ('{ORG}', 'Team A', 3)",
                "INSERT INTO tblOutlets (OL_Id, OLName, Cust_Id, Status) VALUES (100, 'Corner shop', 1, 2)",
                "INSERT INTO tblPOSWarehouses (POSW_ID, Name) VALUES ('{W1}', 'Main warehouse')",
                "INSERT INTO tblPOSWarehouseByCustomer (Cust_id, POSW_ID) VALUES (1, '{W1}')",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('pos.tblRequestForDeinstall', 'Reason', 1, 'Outlet closed')");

        // as the equipment's request menu opens it
        Intent intent = new Intent(LoginFixture.app(), PosRelocationRequestActivity.class);
        // REQUEST_DEINSTALL selects the uninstall request in this activity; the POS id, name and
        // serial come in as extras rather than from seeded tables.
        intent.putExtra(PosRelocationRequestActivity.REQUEST_TYPE, PosRelocationRequestActivity.REQUEST_DEINSTALL);
        intent.putExtra(PosRelocationRequestActivity.OUTLET_ID, 100L);
        intent.putExtra(PosRelocationRequestActivity.REVIEW_MODE, false);
        intent.putExtra(PosRelocationRequestActivity.POS_ID, 7);
        intent.putExtra(PosRelocationRequestActivity.POS_NAME, "Cooler");
        intent.putExtra(PosRelocationRequestActivity.POS_SERIAL_NUMBER, "SN-7");
        intent.putExtra(PosRelocationRequestActivity.EDIT_MODE, 0);
        PosRelocationRequestActivity screen = start(PosRelocationRequestActivity.class, intent);
        // The add button places PosRequestUninstallFragment in activity_frame_layout.
        screen.findViewById(R.id.frg_pos_relocation_add_btn).performClick();
        SweScreens.idle();
        PosRequestUninstallFragment request = (PosRequestUninstallFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        MenuItem save = ((Toolbar) request.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.equipment_menu_action_bar_save);

        request.onMenuItemClick(save);
        SweScreens.idle();
        // Still resumed means the refused save did not close the fragment.
        assertTrue(request.isResumed());
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblPOSRequestForDeinstall_E"));

        ((Spinner) screen.findViewById(R.id.frg_pos_request_uninstall_warehouse)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.frg_pos_request_uninstall_reason)).setSelection(1);
        // Position 1 has just been set on both spinners; the date picker is opened here, and its
        // positive button accepts the date it shows, so all three fields are set.
        screen.findViewById(R.id.frg_pos_request_uninstall_date).performClick();
        SweScreens.idle();
        // The picker is found by its tag date_picker_dialog, and its dialog is an AppCompat
        // AlertDialog.
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("date_picker_dialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        request.onMenuItemClick(save);
        SweScreens.idle();

        // The row is found by the outlet and POS ids from the intent. W1 and reason 1 are the only
        // seeded choices, so position 1 on each spinner must map to them.
        assertEquals("{W1}", MainDbProvider.queryForString("SELECT POSW_ID FROM tblPOSRequestForDeinstall_E WHERE OL_Id = 100 AND POS_ID = 7"));
        assertEquals(1, MainDbProvider.queryForInt("SELECT Reason FROM tblPOSRequestForDeinstall_E"));
    }
}
