/*
 * Drives the repair request screen as the equipment's request menu starts it. A save with no
 * breakage chosen shows a dialog and writes no repair row. After a breakage is picked in the
 * breakages dialog, the save writes the repair and its breakage link. The test logs in with seeded
 * tables and logs out in tearDown.
 */
package com.solroren.sw.general.pos.requests;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
 * Repairs: a POS's repair request, opened from the equipment's request menu, is refused
 * without a breakage; with one chosen in the breakages dialog (its list and buttons laid out) it
 * is saved with its breakage.
 */
@RunWith(RobolectricTestRunner.class)
public class PosRepairRequestTest {

    @After
    public void tearDown() {
        // Logs out after each test, pairing with the logIn the test begins with.
        SweScreens.logOut();
    }

    @Test
    public void aRepairRequestNeedsABreakage() {
        // POS 7, of type 1, stands at outlet 100. Both breakages are linked to type 1, but
        // breakage 2 has status 9, so the dialog is expected to offer only breakage 1.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblOutletPOS (OL_Id, POS_Id, Status) VALUES (100, 7, 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, Serial_No, Invent_No, POSType_Id, IsInvent) VALUES (7, 'Cooler', 'SN-7', 'INV-7', 1, 1)",
                "INSERT INTO tblPOSBreakage (POSBreakage_Id, POSBreakage_Name, Status) VALUES (1, 'Compressor', 2), (2, 'Retired', 9)",
                "INSERT INTO tblPOSBreakagePOSTypesLinks (POSBreakage_Id, POSType_Id) VALUES (1, 1), (2, 1)");

        // as the equipment's request menu opens it
        Intent intent = new Intent(LoginFixture.app(), PosRepairRequestActivity.class);
        // The extras are read under the literal keys pos_id, outlet_id and review_mode; outlet_id
        // is put as a long.
        intent.putExtra("pos_id", 7);
        intent.putExtra("outlet_id", 100L);
        intent.putExtra("review_mode", false);
        PosRepairRequestActivity screen = start(PosRepairRequestActivity.class, intent);
        // The add button places the repair request fragment in activity_frame_layout, where the
        // next statement finds it.
        screen.findViewById(R.id.frg_pos_repair_add_request).performClick();
        SweScreens.idle();
        PosRequestRepairFragment request = (PosRequestRepairFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        MenuItem save = ((Toolbar) request.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.equipment_menu_action_bar_save);

        // Calling onMenuItemClick directly saves as pressing the toolbar's save item would.
        request.onMenuItemClick(save);
        SweScreens.idle();
        // The refusal shows as a dialog, which is dismissed so it does not stay up for the rest of
        // the test; no repair row may exist yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblPOSRepairs_E"));

        screen.findViewById(R.id.frg_pos_repair_request_breakages).performClick();
        SweScreens.idle();
        // The last PosBreakagesDialogFragment among the activity's fragments is taken.
        PosBreakagesDialogFragment breakages = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof PosBreakagesDialogFragment)
                breakages = (PosBreakagesDialogFragment) fragment;
        ListView list = breakages.requireView().findViewById(R.id.dialog_pos_breakage_list);
        assertEquals(1, list.getAdapter().getCount()); // the live breakage of the POS's type only
        // The dialog lays out its row, and its Cancel beside OK.
        assertTrue(list.getHeight() > 0 && list.getChildCount() == 1);
        assertTrue(breakages.requireView().findViewById(R.id.dialog_pos_breakage_button_cancel).getHeight() > 0);
        // Picking row 0 and pressing OK sets breakage 1 on the request before the second save.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        breakages.requireView().findViewById(R.id.dialog_pos_breakage_button_ok).performClick();
        request.onMenuItemClick(save);
        SweScreens.idle();

        // The saved repair keeps outlet 100 from the intent, and its breakage link is found
        // through the single repair's POSRepairs_Id.
        assertEquals(100, MainDbProvider.queryForInt("SELECT OL_Id FROM tblPOSRepairs_E WHERE POS_Id = 7"));
        assertEquals(1, MainDbProvider.queryForInt("SELECT POSBreakage_Id FROM tblPOSRepairsBreakagesLinks_E"
                + " WHERE POSRepairs_Id = (SELECT POSRepairs_Id FROM tblPOSRepairs_E)"));
    }
}
