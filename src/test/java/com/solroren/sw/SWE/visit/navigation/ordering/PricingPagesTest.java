package com.solroren.sw.SWE.visit.navigation.ordering;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * With pricing on, the order pager starts with the pricing group: the price-cut
 * page (the outlet's price-monitoring list) and the pricing page (the outlet's contracts whose
 * price cut is done).
 */
@RunWith(RobolectricTestRunner.class)
public class PricingPagesTest {

    /**
     * Pricing on; the outlet's zone has a contract on the Cola line, whose shelf price the
     * price-monitoring list asks for and the visit has recorded.
     */
    static final String[] COLA_DEAL = OrderingTest.with(OrderingTest.SHOP,
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (113, '1')",
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (107, '0')",
            "INSERT INTO tblUPLProperties (UPL_Id, UPLName, ObjectType, Begin_time, End_time, Type, Cycle) VALUES (1, 'Shelf prices', 3, date('now', '-1 day'), date('now', '+1 day'), '1', 0)",
            "INSERT INTO tblUPLPropertiesByItem (UPL_Id, Item_Id, SortOrder) VALUES (1, 'H1', 1)",
            "INSERT INTO tblOutletUPLMap (OL_Id, UPL_Id) VALUES (100, 1)",
            "INSERT INTO tblUPLPropertiesByCustomer (UPL_Id, Cust_Id, Status) VALUES (1, 1, 2)",
            "INSERT INTO tblProductCombine (HLCode, ProductCombineShortName, IsConcurrent, Status) VALUES ('H1', 'Cola line', 0, 2)",
            "INSERT INTO tblOutletAltClassificationLinks (OL_Id, OAType_Id, Status) VALUES (100, 1, 2)",
            "INSERT INTO tblPRContractZone (PrctId, OAType_Id, Status) VALUES (1, 1, 2)",
            "INSERT INTO tblPRContractTemplate (PrctId, Name, Description, HLCode, CalculationScheme, DateStart, Status) VALUES (1, 'Cola deal', 'Shelf price', 'H1', 1, julianday('now', '-1 day'), 2)",
            "INSERT INTO tblCutPriceInfo_E (Ol_Id, UPL_Id, Item_Id, Date, PriceOut, SyncStatus) VALUES (100, 1, 'H1', julianday('now', 'localtime', 'start of day'), 12.5, 1)");

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void withPricingThePagerOpensOnThePriceCutAndTheOutletsContracts() {
        BizActivity visit = VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", COLA_DEAL);
        Fragment pager = OrderingTest.doneHeader(visit);
        Fragment cut = pager.getChildFragmentManager().findFragmentByTag(PriceCutFragment.class.getName());
        List<PriceCutModel> monitored = rows(findList(cut.getView()));
        assertEquals("H1", monitored.get(0).itemId);

        OrderingTest.next(pager);
        View pricing = pager.getChildFragmentManager().findFragmentByTag(PricingFragment.class.getName()).getView();
        assertEquals("Cola deal 12.50", ((TextView) pricing.findViewById(R.id.frg_pricing_name)).getText() + " "
                + ((TextView) pricing.findViewById(R.id.frg_pricing_price_target)).getText());
    }

    @Test
    public void aLoweredBonusQuantityGoesBackToTheContractsStock() {
        // Cola is on the line of the outlet's contract, which has 3 left to give as bonus
        VisitScreens.open(OrderingPagerFragment.class, "act_Ordering", OrderingTest.with(COLA_DEAL,
                "UPDATE tblProducts SET HLCode='H1' WHERE Product_Id=5",
                "INSERT INTO tblPROutletContracts_E (OlContractId, prctId, OL_Id, Stock, Violation, State, Status, Edit) VALUES (10, 1, 100, 3, 0, 1, 2, 0)"));
        // the change the order detail makes when the bonus line goes down by 2
        DbOutletContract.pricingBonusStockChange(5, -2);
        assertEquals(5, MainDbProvider.queryForDouble("SELECT Stock FROM tblPROutletContracts_E WHERE OlContractId=10"), 0);
    }
}
