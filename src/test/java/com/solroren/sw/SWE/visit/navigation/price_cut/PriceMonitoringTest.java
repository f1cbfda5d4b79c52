package com.solroren.sw.SWE.visit.navigation.price_cut;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 3 (price monitoring): the visit lists the products of the outlet's price-monitoring list,
 * and the price type picked for a priced product is recorded with its price in the visit's working
 * set.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceMonitoringTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void thePriceTypePickedForAProductIsRecorded() {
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

        list.getChildAt(0).findViewById(R.id.item_price_cut_price_type_layout).performClick();
        SweScreens.idle();
        DialogFragment picker = (DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView types = findList(picker.getDialog().getWindow().getDecorView());
        // two header rows (no type, level up), then the types by name: Promo, Retail
        tapRow(types, 2);

        assertEquals("P", MainDbProvider.queryForString("SELECT PriceTypeID FROM tblCutPriceInfo_E WHERE Ol_Id=100 AND Item_Id='5'"));
        assertEquals(12.5, MainDbProvider.queryForDouble("SELECT PriceOut FROM tblCutPriceInfo_E WHERE Ol_Id=100 AND Item_Id='5'"), 0.001);
    }
}
