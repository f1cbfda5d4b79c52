/*
 * Each test gets a fresh main database holding one outlet card row, then drives DbEstimateOrder
 * through set, the save query list and the delete query list, checking tblOutletEstimateOrder and
 * its _E working table after each step.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The estimate order entered in a visit lives in the working copy until the visit is saved:
 * saving moves it to tblOutletEstimateOrder, cancelling drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class DbEstimateOrderTest {

    @Before
    public void setUp() {
        MainDbFixture.create();
        // The saved estimate row is expected under OLCard_Id 5, which set is never given, so this
        // card row is where that id comes from.
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH(OLCard_Id, Edit) VALUES(5, 1)");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void saveMovesWorkingCopyAndCancelDropsIt() {
        DbEstimateOrder.set("7", "12.5");
        assertEquals(0, MainDbProvider.queryForLong("SELECT count(*) FROM tblOutletEstimateOrder"));

        // saveWorkingSetQueries only returns SQL; nothing is saved until the test runs each
        // statement, in list order.
        for (String sql : DbEstimateOrder.saveWorkingSetQueries()) {
            MainDbProvider.execSQL(sql);
        }
        // Read through queryForLong, the 12.5 passed to set is checked as 12.
        assertEquals(12, MainDbProvider.queryForLong(
                "SELECT Estimate_qty FROM tblOutletEstimateOrder WHERE OLCard_Id=5 AND Product_Id=7 AND Edit=0"));
        assertEquals(0, MainDbProvider.queryForLong("SELECT count(*) FROM tblOutletEstimateOrder_E"));

        DbEstimateOrder.set("7", "3");
        for (String sql : DbEstimateOrder.deleteWorkingSetQueries()) {
            MainDbProvider.execSQL(sql);
        }
        assertEquals(12, MainDbProvider.queryForLong(
                "SELECT Estimate_qty FROM tblOutletEstimateOrder WHERE OLCard_Id=5 AND Product_Id=7"));
        assertEquals(0, MainDbProvider.queryForLong("SELECT count(*) FROM tblOutletEstimateOrder_E"));
    }
}
