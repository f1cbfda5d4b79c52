/*
 * Robolectric test of POS inventory in a visit. It binds a real BluetoothLEService so the page can
 * connect to it. It then seeds an inventory period around today for customer 1, plus two inventory
 * POS with scan codes, located at outlets 100 and 200. On the opened page it checks that only POS
 * 7 is listed. It feeds back a scan of "QR7" and checks that Result 1 is written for that POS and
 * the visit in tblPOSInventoryItems_E. Last, it checks that the add button starts
 * InventoryEditActivity with the visit id.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.general.outlet_inventorization.InventoryEditActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * POS inventory: in the outlet's current inventory period the visit lists the outlet's
 * inventory POS; scanning a POS's QR label records it as present in the visit's working set, and
 * the add button opens the inventory edit screen for the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PosInventoryTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aScannedPosIsRecordedPresent() {
        // the screen takes BLE label finds from the app's label service while it is shown
        BluetoothLEService labels = Robolectric.buildService(BluetoothLEService.class).create().get();
        // The service is created first so that onBind returns its real binder. Registering that
        // binder means any bindService call for this component name is answered with it instead of
        // finding no service.
        shadowOf(LoginFixture.app()).setComponentNameAndServiceForBindService(new ComponentName(LoginFixture.app(), BluetoothLEService.class),
                labels.onBind(new Intent(LoginFixture.app(), BluetoothLEService.class)));
        // Setting Cust_id = 1 on outlet 100 ties the outlet to the period through
        // tblPOSInventoryPeriodByCustomer. StartDate and EndDate are julianday values of yesterday
        // and tomorrow, so the period is current on whatever day the test runs.
        BizActivity visit = VisitScreens.open(InventorizationFragment.class, "act_POSInventarisation",
                "UPDATE tblOutlets SET Cust_id = 1 WHERE OL_Id = 100",
                "INSERT INTO tblPOSInventoryPeriods (InvPeriodId, Type, StartDate, EndDate, Destination, DLM) VALUES ('{P1}', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), 2, julianday('now'))",
                "INSERT INTO tblPOSInventoryPeriodByCustomer (InvPeriodId, Cust_id) VALUES ('{P1}', 1)",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID, Status) VALUES (3, 'Coolers', 1, 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, Status) VALUES (4, 3, 'Cooler', 2)",
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, Status) VALUES (5, 'Frost', 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, POSBrand_Id, IsInvent, IsConcurrent, ScanCode, Status) VALUES (7, 'Cooler A', 4, 5, 1, 0, 'QR7', 2)",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, POSBrand_Id, IsInvent, IsConcurrent, ScanCode, Status) VALUES (8, 'Cooler B', 4, 5, 1, 0, 'QR8', 2)",
                "INSERT INTO tblPOSLocation (POS_ID, Ol_id, POSQty) VALUES (7, 100, 1)",
                "INSERT INTO tblPOSLocation (POS_ID, Ol_id, POSQty) VALUES (8, 200, 1)");
        // The page is cast to InventorizationFragment because the test later calls its
        // onMenuItemClick and onActivityResult directly.
        InventorizationFragment page = (InventorizationFragment) visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = findList(page.getView());
        // The list is filled after the page opens, so waitFor polls until the adapter exists and
        // has rows. Without it, rows() could read an empty list.
        LoginFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<InventorizationModel> shown = rows(list);
        assertEquals(1, shown.size());
        // POS 8 sits at outlet 200, so only POS 7, the one at outlet 100, may be shown.
        assertEquals(7, (int) shown.get(0).posId);

        Toolbar toolbar = page.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar);
        // The camera permission is granted before the menu click, and the next assertion expects
        // the scanner activity to start straight away.
        shadowOf(visit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onMenuItemClick(toolbar.getMenu().findItem(R.id.equipment_menu_action_bar_qr_codes));
        assertEquals(CaptureActivity.class.getName(), SweScreens.nextStarted().getComponent().getClassName());
        // Instead of running the scanner, the test hands its result to the page as a "SCAN_RESULT"
        // extra with RESULT_OK. idle then lets the queued work finish before the database is read.
        page.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR7"));
        SweScreens.idle();
        // The row is looked up by POS id and by this visit's OlCard_id. A scan recorded under
        // another visit would therefore not count.
        assertEquals(1, MainDbProvider.queryForLong("SELECT Result FROM tblPOSInventoryItems_E WHERE POS_ID = 7 AND OlCard_id = " + VisitScreens.visitId()));

        page.getView().findViewById(R.id.frg_inventorization_add_fab).performClick();
        Intent edit = SweScreens.nextStarted();
        assertEquals(InventoryEditActivity.class.getName(), edit.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against the visit id.
        assertEquals(VisitScreens.visitId(), edit.getLongExtra("key_ol_card_id", 0));
    }
}
