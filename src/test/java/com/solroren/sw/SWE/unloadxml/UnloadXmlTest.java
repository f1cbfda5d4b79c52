/*
 * Robolectric tests that put today's unsent order into a logged-in sales rep's database, start the
 * unload screen, tap its unload-and-share button and check what comes out. Each test seeds rows
 * through SweScreens.logIn and reports external storage as mounted with free space at the files
 * path before starting the activity. After the tap and an idle of the main looper, the started
 * chooser intent carries the share intent and its file URIs. The first test also reads two of the
 * written files back and checks the visit's sync status. The second test checks the custom-fields
 * files for two visits with different customers.
 */
package com.solroren.sw.SWE.unloadxml;

import static com.solroren.sw.SWE.utils.SweScreens.idle;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.unloadxml.db.old.FormUnloadXmlOld;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Today's unsent order, unloaded from the screen the main board's tile opens with "unload
 * and share": the sales-order file (earlier format) and the orders file with its lines (and its
 * custom-fields file) are written and shared, and the visit then counts as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnloadXmlTest {

    /**
     * Closes the database fixture that logIn opened, so the next test's logIn builds its database
     * again.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void todaysOrderIsWrittenToXmlFilesAndShared() throws IOException {
        // Outlet 100 has code C-100 and product 10 has code M-10. Visit 50 is dated today with
        // SyncStatus 1, order 900 is due tomorrow with the comment 'Back door', and its one line
        // is 10 units at price 10. The assertions below look for these values in the files.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLCode, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'C-100', 'Main st. 1', 2)",
                "INSERT INTO tblProducts (Product_Id, ProductShortName, ProductCode, Status) VALUES (10, 'Milk', 'M-10', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, Cust_Id, SyncStatus) VALUES (50, 0, 100, 7, julianday('now', 'localtime'), 1, 1)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, OLOrderDate, OrderExecutionDate, PayForm_Id, OLOrderAmount, VAT_Sum, Comments) "
                        + "VALUES (900, 0, 50, julianday('now', 'localtime'), julianday('now', 'localtime', '+1 day'), 1, 100, 20, 'Back door')",
                "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Edit, Price, BasePrice, Product_qty, VAT) VALUES (900, 10, 0, 10, 10, 10, 20)");
        // The storage state and the block counts for the files path (100,000 in total, 50,000 free
        // and available) are set before the screen starts, ahead of any write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FormUnloadXml.getFilesPath(), 100_000, 50_000, 50_000);

        // start builds, sets up and resumes the activity, then idles the main looper.
        UnloadXmlActivity unload = start(UnloadXmlActivity.class, new Intent(LoginFixture.app(), UnloadXmlActivity.class));
        unload.findViewById(R.id.unload_xml_frg_btn_unload_and_share).performClick();
        // Runs the work the tap posted, so the chooser has been started before nextStarted is
        // read.
        idle();

        // The chooser wraps the share; the share itself is its EXTRA_INTENT, and the files are in
        // that intent's EXTRA_STREAM list.
        Intent chooser = SweScreens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three URIs: the sales-order file, the orders file and the custom-fields file.
        assertEquals(3, files.size());

        // The orders file holds values as attributes (OrderNo="900"), while the sales-order file
        // below holds them as elements (<OrderNo>900</OrderNo>).
        String orders = read(FormUnloadXml.getPathToOrders());
        assertTrue(orders, orders.contains("OrderNo=\"900\""));
        assertTrue(orders, orders.contains("OLCode=\"C-100\""));
        assertTrue(orders, orders.contains("<OutletOrderDetail Product_Id=\"10\" ProductCode=\"M-10\""));
        String salesOrders = read(FormUnloadXmlOld.getPathToFile());
        assertTrue(salesOrders, salesOrders.contains("<OrderNo>900</OrderNo>"));
        assertTrue(salesOrders, salesOrders.contains("<Comment>Back door</Comment>"));
        assertTrue(salesOrders, salesOrders.contains("<Material>M-10</Material>"));

        // The visit was seeded with SyncStatus 1; 0 after the unload means it counts as sent.
        assertEquals(0, MainDbProvider.queryForInt("SELECT SyncStatus FROM tblOutletCardH WHERE OLCard_Id = 50"));
    }

    @Test
    public void ordersOfTwoCustomersGetOneCustomFieldsFileEach() {
        // Visits 50 and 51 are at the same outlet with Cust_Id 1 and 2, and orders 900 and 901
        // belong to them. No order lines or products are seeded, so only the headers are exported.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLCode, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'C-100', 'Main st. 1', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, Cust_Id, SyncStatus) VALUES "
                        + "(50, 0, 100, 7, julianday('now', 'localtime'), 1, 1), (51, 0, 100, 7, julianday('now', 'localtime'), 2, 1)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, OLOrderDate, OrderExecutionDate, PayForm_Id, OLOrderAmount, VAT_Sum) VALUES "
                        + "(900, 0, 50, julianday('now', 'localtime'), julianday('now', 'localtime', '+1 day'), 1, 100, 20), "
                        + "(901, 0, 51, julianday('now', 'localtime'), julianday('now', 'localtime', '+1 day'), 1, 50, 10)");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FormUnloadXml.getFilesPath(), 100_000, 50_000, 50_000);

        UnloadXmlActivity unload = start(UnloadXmlActivity.class, new Intent(LoginFixture.app(), UnloadXmlActivity.class));
        unload.findViewById(R.id.unload_xml_frg_btn_unload_and_share).performClick();
        idle();

        Intent share = SweScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> customFields = new ArrayList<>();
        for (Uri file : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Only the custom-fields files are counted; they are picked out by the start of their
            // file name.
            if (file.getLastPathSegment().startsWith("OutletOrderCustomField_"))
                customFields.add(file.getPath());
        }
        assertEquals(customFields.toString(), 2, customFields.size());
        for (String file : customFields)
            assertTrue(file, file.matches(".*/(\\d+)/OutletOrderCustomField_\\1_.*"));
    }

    /**
     * Reads the whole file at the path the form class reports and decodes it as UTF-8.
     */
    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
