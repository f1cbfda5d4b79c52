package com.solroren.sw.SWE.visit.navigation.distribution;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Distribution: the visit lists for presence, facing and stock the products the visit's
 * customer deals in (by activity type), not the others, and not bonus products; a row opens the
 * product's details. The list is laid out with its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionActivityTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theCustomersProductsAreListed() throws InterruptedException {
        BizActivity visit = VisitScreens.open(DistributionFragment.class, "act_Distribution",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (52, '0')",
                "INSERT INTO tblProductCategory (ProdCategory_Id, ProdCategoryName) VALUES (1, 'Drinks')",
                "INSERT INTO tblProductGroups (ProdGroup_Id, ProdGroupName, ProdCategory_Id) VALUES (2, 'Soft drinks', 1)",
                "INSERT INTO tblProductTypes (ProductType_Id, ProdTypeName, ProdGroup_Id) VALUES (3, 'Cola', 2)",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, Status, ProdCategory_Id, ProdGroup_Id, ProductType_Id) VALUES (5, 'Cola', 'Cola 0.5', 0, 0, 0, 2, 1, 2, 3)",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, Status) VALUES (6, 'Gift', 'Gift cap', 0, 0, 1, 2)",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, IsConcurrent, IsProductWeight, IsBonuse, Status) VALUES (7, 'Beer', 'Beer 0.5', 0, 0, 0, 2)",
                "INSERT INTO tblProductsActTypesLinks (Product_id, ActivityType) VALUES (5, 1)",
                "INSERT INTO tblProductsActTypesLinks (Product_id, ActivityType) VALUES (6, 1)",
                "INSERT INTO tblProductsActTypesLinks (Product_id, ActivityType) VALUES (7, 2)",
                // the visit's customer: none is set up, so the visit holds -1
                "INSERT INTO tblCustomersActTypesLinks (Cust_id, ActivityType) VALUES (-1, 1)");

        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = loaded(page);
        List<DistributionModel> shown = rows(list);
        assertEquals(1, shown.size());
        assertEquals(5, shown.get(0).mProductId);
        // the list is laid out and its row built with the product's name
        assertTrue(list.getHeight() > 0);
        assertEquals("Cola", ((TextView) list.getChildAt(0).findViewById(R.id.distribution_frg_row_name)).getText().toString());

        DistributionListFragment products = (DistributionListFragment) page.getChildFragmentManager()
                .findFragmentByTag(DistributionListFragment.class.getName());
        products.onDetailsClick(0);
        SweScreens.idle();
        Fragment details = page.getChildFragmentManager().findFragmentByTag(ProductDetailsFragment.class.getName());
        assertEquals("Cola", ((TextView) details.getView().findViewById(R.id.frg_distribution_detail_product_name)).getText().toString());
    }

    /** The list once its loader thread has delivered the rows and the first row is laid out. */
    private static ListView loaded(Fragment page) {
        LoginFixture.waitFor(() -> {
            ListView list = findList(page.getView());
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
        });
        return findList(page.getView());
    }
}
