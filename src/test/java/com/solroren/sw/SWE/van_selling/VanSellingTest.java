package com.solroren.sw.SWE.van_selling;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 8: a van loading document opened from the documents tab (the intent VanDocumentsFragment
 * builds) lists its products with their quantities, and a product opens its card; a new van
 * request opened from the requests tab starts a working request for the first central and van
 * warehouses, which Back saves as a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSellingTest {

    private static final String[] DATA = {
            "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (52, '0')",
            "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductName, Status) VALUES (10, 'Milk', 'Milk 1 l', 2)",
            "INSERT INTO tblWarehouses (W_Id, W_ShortName, VAN, Priority, StockOrder) VALUES ('W1', 'Central', 0, 1, 0), ('V1', 'Van 1', 1, 1, 0)"
    };

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void documentListsItsProductsAndOpensAProductCard() {
        logIn(DATA);
        MainDbProvider.execSQL("INSERT INTO tblWarehouseOrderH (WOrderId, OrderDate, OrderType, W_id, W_id_VAN, OrderNo, Comment) "
                + "VALUES (77, julianday('now'), 1, 'W1', 'V1', 5, 'Morning load')");
        MainDbProvider.execSQL("INSERT INTO tblWarehouseOrderD (WOrderId, Product_Id, Qty) VALUES (77, 10, 24)");

        Intent intent = new Intent(LoginFixture.app(), DocumentDetailActivity.class);
        intent.putExtra("KEY_ID", "77");
        intent.putExtra("KEY_TYPE", (short) 2);
        intent.putExtra("EXTRAS_DOCUMENT_TYPE", "Loading");
        DocumentDetailActivity document = start(DocumentDetailActivity.class, intent);
        ListView list = findList(document.findViewById(R.id.activity_frame_layout));
        List<DocumentProductModel> products = rows(list);
        assertEquals(1, products.size());
        assertEquals("Milk", products.get(0).productName);
        assertEquals(24, products.get(0).quantity, 0.001);

        tapRow(list, 0);
        assertNotNull(document.getSupportFragmentManager().findFragmentByTag(ProductInfoFragment.class.getSimpleName()));
    }

    @Test
    public void newRequestIsSavedAsDraftOnBack() {
        logIn(DATA);

        Intent intent = new Intent(LoginFixture.app(), CreateRequestActivity.class);
        intent.putExtra("KEY_TYPE", (short) 1);
        intent.putExtra("KEY_EDITABLE", true);
        intent.putExtra("KEY_REQUEST_TYPE", (short) 1);
        CreateRequestActivity request = start(CreateRequestActivity.class, intent);
        assertEquals("V1", MainDbProvider.queryForString("SELECT W_id_VAN FROM tblWarehouseOrderRequestH_E"));

        request.onBackPressed();
        assertTrue(request.isFinishing());
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblWarehouseOrderRequestH_E"));
        assertEquals("W1", MainDbProvider.queryForString("SELECT W_id FROM tblWarehouseOrderRequestH WHERE Status = 0"));
    }
}
