/*
 * Opens the visit's POS screen with preference 111 set and two POS of one type, each located at a
 * different outlet. It then drives PosListFragment directly: it reads the adapter rows, checks the
 * row layout against the header, feeds a scan result through onActivityResult, and fires the
 * request menu item and a details click, reading each started Intent or added fragment.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.general.pos.PosDetailsFragment;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * POS equipment: the visit lists the POS placed at its outlet (not those of other
 * outlets), its row on screen with the quantity cells under their column titles; a scanned QR
 * code marks its POS as identified, a row opens the POS details, and the request menu item hands
 * the outlet to the POS request screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PosEquipmentTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    /**
     * Only the x coordinate and width are compared, since the cell sits below its title; a cell
     * shifted sideways or sized differently from its column fails here.
     */
    private static void assertUnder(View title, View cell) {
        int[] titleAt = new int[2];
        int[] cellAt = new int[2];
        title.getLocationOnScreen(titleAt);
        cell.getLocationOnScreen(cellAt);
        assertEquals(titleAt[0], cellAt[0]);
        assertEquals(title.getWidth(), cell.getWidth());
    }

    @Test
    public void theOutletsPosAreListedIdentifiedAndOpened() {
        // POS 8 is placed at outlet 200 only, so a single shown row that is POS 7 shows rows from
        // other outlets are filtered out.
        BizActivity visit = VisitScreens.open(PosFragment.class, "act_POS",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (111, '1')",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID, Status) VALUES (3, 'Coolers', 1, 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, Status) VALUES (4, 3, 'Cooler', 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, IsInvent, IsConcurrent, ScanCode, SortOrder, Status) VALUES (7, 'Cooler A', 4, 1, 0, 'QR7', 1, 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, IsInvent, IsConcurrent, ScanCode, SortOrder, Status) VALUES (8, 'Cooler B', 4, 1, 0, 'QR8', 2, 2)",
                "INSERT INTO tblPOSLocation (POS_ID, Ol_id, POSQty) VALUES (7, 100, 1)",
                "INSERT INTO tblPOSLocation (POS_ID, Ol_id, POSQty) VALUES (8, 200, 1)");
        FragmentManager fm = visit.getSupportFragmentManager();
        PosListFragment list = (PosListFragment) fm.findFragmentByTag(PosListFragment.class.getName());
        ListView rows = findList(list.getView());
        List<PosEquipmentModel> shown = rows(rows);
        assertEquals(1, shown.size());
        assertEquals(7, shown.get(0).mPosId);
        // the row is on screen, its install and ordered cells under their column titles
        View row = rows.getChildAt(0);
        // A zero height would mean the row was never laid out, making the screen positions
        // compared below meaningless.
        assertTrue(row.getHeight() > 0);
        assertUnder(list.getView().findViewById(R.id.frg_pos_equipment_setup_column_container),
                row.findViewById(R.id.holder_item_equipment_installed_qty));
        assertUnder(list.getView().findViewById(R.id.frg_pos_equipment_ordered_column),
                row.findViewById(R.id.holder_item_equipment_ordered_qty));

        Toolbar toolbar = list.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar);
        // Camera permission is granted before the QR item is clicked, and the next assertion
        // expects the scanner activity to be the next one started.
        shadowOf(visit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        list.onMenuItemClick(toolbar.getMenu().findItem(R.id.equipment_menu_action_bar_qr_codes));
        assertEquals(CaptureActivity.class.getName(), SweScreens.nextStarted().getComponent().getClassName());
        // The scanner is not run; its result is handed straight to the fragment, with QR7 matching
        // POS 7's ScanCode.
        list.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR7"));
        // Pausing and resuming makes the list reload, and waitFor is needed because the adapter
        // can be null until that reload sets it.
        list.onPause();
        list.onResume();
        LoginFixture.waitFor(() -> rows.getAdapter() != null && ((PosEquipmentModel) rows.getAdapter().getItem(0)).mIsQRRecognized);

        list.onMenuItemClick(toolbar.getMenu().findItem(R.id.equipment_menu_action_bar_pos_add_request));
        Intent started = SweScreens.nextStarted();
        assertEquals(PosRelocationRequestActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 means a missing extra fails the check unless the outlet id itself is 0.
        assertEquals(VisitScreens.OUTLET_ID, started.getLongExtra(PosRelocationRequestActivity.OUTLET_ID, 0));

        list.onDetailsClick(0);
        // idle lets the fragment transaction started by onDetailsClick run before the details
        // fragment is looked up by tag.
        SweScreens.idle();
        PosDetailsFragment details = (PosDetailsFragment) fm.findFragmentByTag(PosDetailsFragment.class.getName());
        assertEquals(7, details.getArguments().getInt("pos_id_key", -1));
    }
}
