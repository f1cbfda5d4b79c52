/*
 * Robolectric test of the customer's own POS page. Both tests seed the same preference, brand,
 * group and type rows, and they differ only in their tblLocalPOS rows. The first test places LP1
 * at outlet 100 and LP2 at outlet 101, checks that only LP1 is listed, and checks that tapping its
 * "exists" control writes EquipmentExists 1 for the visit. The second test places LP1 and LP3 at
 * outlet 100, taps each row's info button in turn, and checks that the InfoDialog shows that row's
 * own code.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The customer's own POS: the visit lists the local POS of its outlet, and marking one as
 * present writes it into the visit's working set.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPosActivityTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theOutletsLocalPosIsListedAndMarkedPresent() {
        // The brand row has HasEquipment 1, and both POS rows use that brand with type 1.
        BizActivity visit = VisitScreens.open(LocalPosFragment.class, "act_LocalPOS",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (344, '0')",
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, IsConcurrent, Status, HasEquipment) VALUES (1, 'Cool', 0, 2, 1)",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID, Status) VALUES (1, 'Fridges', 1, 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, Status) VALUES (1, 1, 'Two-door fridge', 2)",
                "INSERT INTO tblLocalPOS (LocalPOS_ID, Ol_id, LocalPOS_Code, LocalPOSName, POSType_ID, POSBrand_ID, Serial_No) VALUES ('LP1', 100, 'C-1', 'Own fridge', 1, 1, 'S1')",
                "INSERT INTO tblLocalPOS (LocalPOS_ID, Ol_id, LocalPOS_Code, LocalPOSName, POSType_ID, POSBrand_ID, Serial_No) VALUES ('LP2', 101, 'C-2', 'Other fridge', 1, 1, 'S2')");

        // The page's list is wrapped in a ListViewEmpty, so the inner ListView is reached through
        // getListView.
        ListView list = ((ListViewEmpty) visit.findViewById(R.id.frg_local_pos_list)).getListView();
        List<LocalPosModel> shown = rows(list);
        // LP2 belongs to Ol_id 101, so the outlet filter must leave LP1 alone.
        assertEquals(1, shown.size());
        assertEquals("LP1", shown.get(0).localPOSID);

        // getChildAt(0) is the first laid-out row, which here is the first adapter item because
        // the list is not scrolled.
        list.getChildAt(0).findViewById(R.id.item_local_pos_exists).performClick();
        // idle runs the work queued on the main looper, so the write is finished before the query
        // below.
        SweScreens.idle();

        // The ? placeholder is bound to the visit id, so the row must belong to this visit.
        assertEquals(1, MainDbProvider.queryForLong("SELECT EquipmentExists FROM tblLocalPOSOperations_E "
                + "WHERE OlCard_id=? AND LocalPOS_ID='LP1'", VisitScreens.visitId()));
    }
    @Test
    public void theInfoOfEachLocalPosShowsItsOwnDetails() {
        BizActivity visit = VisitScreens.open(LocalPosFragment.class, "act_LocalPOS",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (344, '0')",
                "INSERT INTO tblPOSBrands (POSBrand_Id, POSBrand_Name, IsConcurrent, Status, HasEquipment) VALUES (1, 'Cool', 0, 2, 1)",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID, Status) VALUES (1, 'Fridges', 1, 2)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name, Status) VALUES (1, 1, 'Two-door fridge', 2)",
                "INSERT INTO tblLocalPOS (LocalPOS_ID, Ol_id, LocalPOS_Code, LocalPOSName, POSType_ID, POSBrand_ID, Serial_No) VALUES ('LP1', 100, 'C-1', 'Own fridge', 1, 1, 'S1')",
                "INSERT INTO tblLocalPOS (LocalPOS_ID, Ol_id, LocalPOS_Code, LocalPOSName, POSType_ID, POSBrand_ID, Serial_No) VALUES ('LP3', 100, 'C-3', 'Second fridge', 1, 1, 'S3')");

        ListView list = ((ListViewEmpty) visit.findViewById(R.id.frg_local_pos_list)).getListView();
        List<LocalPosModel> shown = rows(list);
        // LP1 and LP3 share outlet 100, so both are shown.
        assertEquals(2, shown.size());

        // Each dialog is compared with the model at the same index. If every row's info showed the
        // first row's data, the check would fail at i = 1.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.item_local_pos_info).performClick();
            SweScreens.idle();
            // The dialog is found by its "InfoDialog" tag in the activity's fragment manager.
            DialogFragment info = (DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("InfoDialog");
            assertEquals(shown.get(i).localPOSCode,
                    ((TextView) info.getView().findViewById(R.id.dialog_local_pos_info_code)).getText().toString());
            // Dismissing and idling remove this dialog first, so the next lookup by tag finds the
            // dialog of the next row and not this one.
            info.dismiss();
            SweScreens.idle();
        }
    }
}
