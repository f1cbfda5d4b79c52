/*
 * Robolectric tests of the van selling screens, each seeding a logged-in sales rep's database
 * through SweScreens.logIn. DATA holds the rows they share: one product, a central warehouse W1
 * and a van warehouse V1. The first two tests start the main board, open the VANSELLING drawer
 * entry and read the adapter rows of each ViewPager page through page(). The other two start the
 * document and new-request activities directly with hand-built intents and check the list rows or
 * database rows that result. tearDown closes the database after each test.
 */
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
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Van selling, opened from the board's drawer, lists today's requests (newest first, the
 * sort it starts with), documents and van stock; a van loading document opened from the documents tab (the intent VanDocumentsFragment
 * builds) lists its products with their quantities, and a product opens its card; a new van
 * request opened from the requests tab starts a working request for the first central and van
 * warehouses, which Back saves as a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSellingTest {

    /**
     * W1 has VAN 0 and V1 has VAN 1. The last test relies on this when it expects V1 as the
     * request's van and W1 as its central warehouse. Row 10 is the product that the stock and
     * document lists show as 'Milk'.
     */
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
    public void theBoardOpensVanSellingWithItsRequestsDocumentsAndStock() {
        // The profile row turns on the VanSelling start page. Requests 11 and 12 are dated today
        // at 01:00 and 02:00, and the lookup row names order type 1 'Loading' for document 77
        // (number 5). The stock row puts 24 milk in van V1.
        logIn(DATA[0], DATA[1], DATA[2],
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                        + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 1, 'VanSelling', 'StartPage', 'Content', 'General', 1)",
                "INSERT INTO tblWarehouseOrderRequestH (WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, Status) VALUES "
                        + "('{R1}', 1, 11, julianday('now', 'localtime', 'start of day', '+1 hours'), 'W1', 'V1', 1), "
                        + "('{R2}', 1, 12, julianday('now', 'localtime', 'start of day', '+2 hours'), 'W1', 'V1', 1)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('tblWarehouseOrderH', 'OrderType', '1', 'Loading')",
                "INSERT INTO tblWarehouseOrderH (WOrderId, OrderDate, OrderType, W_id, W_id_VAN, OrderNo) VALUES (77, julianday('now'), 1, 'W1', 'V1', 5)",
                "INSERT INTO tblProductStocks (W_Id, Product_Id, Stock) VALUES ('V1', 10, 24)");
        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        // openFromDrawer opens the drawer, taps the entry tagged VANSELLING, lets the drawer close
        // and returns the fragment the board added under that tag.
        Fragment vanSelling = SweScreens.openFromDrawer(board, "VANSELLING");
        ViewPager pager = vanSelling.getView().findViewById(R.id.frg_van_view_pager);

        List<RequestListModel> requests = rows(findList(page(pager, 0)));
        // Request 12 (02:00) comes before request 11 (01:00), which is the newest-first order.
        assertEquals(Arrays.asList("12", "11"), Arrays.asList(requests.get(0).requestNumber, requests.get(1).requestNumber));
        List<DocumentListModel> documents = rows(findList(page(pager, 1)));
        // The type text 'Loading' comes from the tblGlobalLookup row for order type 1, not from
        // the document row itself.
        assertEquals("5 Loading", documents.get(0).documentNumber + " " + documents.get(0).documentType);
        List<RemainderProductModel> stock = rows(findList(page(pager, 2)));
        // The stock is held as a floating number, so it is cast to int to print 24 rather than
        // 24.0.
        assertEquals("Milk 24", stock.get(0).productName + " " + (int) stock.get(0).number);
    }

    @Test
    public void aRequestWithTwoDocumentsIsListedOnce() {
        // One request, R1, has two warehouse orders, 78 and 79, both pointing to it through
        // WRequestId.
        logIn(DATA[0], DATA[1], DATA[2],
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                        + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 1, 'VanSelling', 'StartPage', 'Content', 'General', 1)",
                "INSERT INTO tblWarehouseOrderRequestH (WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, Status) VALUES "
                        + "('{R1}', 1, 11, julianday('now', 'localtime', 'start of day', '+1 hours'), 'W1', 'V1', 1)",
                "INSERT INTO tblWarehouseOrderH (WOrderId, OrderDate, OrderType, W_id, W_id_VAN, OrderNo, WRequestId) VALUES "
                        + "(78, julianday('now'), 1, 'W1', 'V1', 6, '{R1}'), (79, julianday('now'), 1, 'W1', 'V1', 7, '{R1}')");
        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        ViewPager pager = SweScreens.openFromDrawer(board, "VANSELLING").getView().findViewById(R.id.frg_van_view_pager);

        List<RequestListModel> requests = rows(findList(page(pager, 0)));
        // Two linked documents still give a single row for the request.
        assertEquals(1, requests.size());
        assertEquals("11", requests.get(0).requestNumber);
    }

    /** The view of the pager's page, once the user has moved to it. */
    private static View page(ViewPager pager, int position) {
        // Jumps without smooth scrolling and then idles, so the page's fragment has been created
        // and has a view.
        pager.setCurrentItem(position, false);
        SweScreens.idle();
        // Asks the adapter for the fragment at that position and returns that fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void documentListsItsProductsAndOpensAProductCard() {
        // Passes the whole DATA array as the varargs of logIn.
        logIn(DATA);
        MainDbProvider.execSQL("INSERT INTO tblWarehouseOrderH (WOrderId, OrderDate, OrderType, W_id, W_id_VAN, OrderNo, Comment) "
                + "VALUES (77, julianday('now'), 1, 'W1', 'V1', 5, 'Morning load')");
        // One line of document 77: 24 units of product 10.
        MainDbProvider.execSQL("INSERT INTO tblWarehouseOrderD (WOrderId, Product_Id, Qty) VALUES (77, 10, 24)");

        // The extras match what the documents tab builds: the id as a string, the type as a short
        // and the display name of the document type.
        Intent intent = new Intent(LoginFixture.app(), DocumentDetailActivity.class);
        intent.putExtra("KEY_ID", "77");
        intent.putExtra("KEY_TYPE", (short) 2);
        intent.putExtra("EXTRAS_DOCUMENT_TYPE", "Loading");
        DocumentDetailActivity document = start(DocumentDetailActivity.class, intent);
        // The product list is the first visible list inside the activity's frame layout.
        ListView list = findList(document.findViewById(R.id.activity_frame_layout));
        List<DocumentProductModel> products = rows(list);
        assertEquals(1, products.size());
        assertEquals("Milk", products.get(0).productName);
        // The quantity is a floating number, so it is compared with a tolerance of 0.001.
        assertEquals(24, products.get(0).quantity, 0.001);

        // tapRow first waits two seconds, past the double-tap guard. The product card shows as a
        // fragment tagged with ProductInfoFragment's simple name.
        tapRow(list, 0);
        assertNotNull(document.getSupportFragmentManager().findFragmentByTag(ProductInfoFragment.class.getSimpleName()));
    }

    @Test
    public void newRequestIsSavedAsDraftOnBack() {
        logIn(DATA);

        // The request screen is opened as a new, editable request of type 1.
        Intent intent = new Intent(LoginFixture.app(), CreateRequestActivity.class);
        intent.putExtra("KEY_TYPE", (short) 1);
        intent.putExtra("KEY_EDITABLE", true);
        intent.putExtra("KEY_REQUEST_TYPE", (short) 1);
        CreateRequestActivity request = start(CreateRequestActivity.class, intent);
        // As soon as the screen starts, a working copy of the request exists in
        // tblWarehouseOrderRequestH_E with the van warehouse V1.
        assertEquals("V1", MainDbProvider.queryForString("SELECT W_id_VAN FROM tblWarehouseOrderRequestH_E"));

        // After Back, the activity is finishing, the working table is empty and the main table
        // holds the request with Status 0 (the draft) for W1.
        request.onBackPressed();
        assertTrue(request.isFinishing());
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblWarehouseOrderRequestH_E"));
        assertEquals("W1", MainDbProvider.queryForString("SELECT W_id FROM tblWarehouseOrderRequestH WHERE Status = 0"));
    }
}
