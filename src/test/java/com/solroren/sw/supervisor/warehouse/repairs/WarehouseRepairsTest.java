/*
 * Opens a warehouse visit whose event kind is svm_POSRepairInWarehouse through a shared helper,
 * adding POS 8 in warehouse {W1}, then checks the repairs page. Each row's scan button starts the
 * barcode CaptureActivity for a result, and the test feeds back a SCAN_RESULT extra by hand. The
 * code is stored on that POS's tblPOS_E row; the same code given to a second POS brings a toast
 * and is not stored.
 */
package com.solroren.sw.supervisor.warehouse.repairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.inventorization.WarehousePosRecordTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Warehouse repairs page: the warehouse's POS due for repair are listed, the QR code
 * scanned for one is kept on it in the visit, and the same code is refused for another.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseRepairsTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void aPosDueForRepairGetsItsScannedCode() {
        // Only POS 8 is added here; the first row's Fridge 7 comes with the helper's visit.
        EventExecuteActivity visit = WarehousePosRecordTest.openWarehouseVisit(mScreens, "svm_POSRepairInWarehouse",
                "INSERT INTO tblPOS (POS_Id, POS_Name, POSType_Id, POSBrand_Id, IsInvent, Serial_No, TechnicalCondition)"
                        + " VALUES (8, 'Fridge 8', 1, 1, 1, 'SN8', '1')",
                "INSERT INTO tblPOSLocation (POS_ID, POSW_ID) VALUES (8, '{W1}')");
        ViewPager pages = visit.findViewById(R.id.view_pager);
        // The repairs page is the pager's first page.
        assertEquals(visit.getString(R.string.warehouse_repairs_event_title), pages.getAdapter().getPageTitle(0));

        ListView list = ((ListViewEmpty) visit.findViewById(R.id.frg_pos_equipment_listview)).getListView();
        // Header rows are skipped, so this is the first POS row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Fridge 7", ((TextView) row.findViewById(R.id.item_warehouse_pos_name)).getText().toString());
        // Camera permission is granted before the click, as the scanner needs the camera.
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.CAMERA);
        row.findViewById(R.id.item_warehouse_pos_scan).performClick();
        SweScreens.idle();
        ShadowActivity.IntentForResult scanner = shadowOf(visit).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());

        // The scanner's reply is delivered by hand through the visit's shadow, carrying the code
        // in SCAN_RESULT.
        shadowOf(visit).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-7"));
        SweScreens.idle();
        assertEquals("QR-7", MainDbProvider.queryForString("SELECT ScanCode FROM tblPOS_E WHERE POS_Id = 7"));

        // the same code scanned for the other POS is refused
        row = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("Fridge 8", ((TextView) row.findViewById(R.id.item_warehouse_pos_name)).getText().toString());
        row.findViewById(R.id.item_warehouse_pos_scan).performClick();
        SweScreens.idle();
        scanner = shadowOf(visit).getNextStartedActivityForResult();
        shadowOf(visit).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-7"));
        SweScreens.idle();
        assertEquals(visit.getString(R.string.msg_pos_qr_already_assign_to_pos), ShadowToast.getTextOfLatestToast());
        // The refused code is not written to POS 8.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblPOS_E WHERE POS_Id = 8 AND ScanCode = 'QR-7'"));
    }
}
