/*
 * Lists the files of an orders unload: one row per distinct customer id among the matching orders,
 * with a file name made of that id and the current local time.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * One orders file per customer that has orders to unload: the customer id and the file name.
 */
public class DbFilesProvider {

    /**
     * A missing customer id becomes 0, so orders without a customer go into the file named
     * OutletOrders_0_<yyyyMMdd_HHmmss>.xml.
     */
    private static final String SQL_FILES = "SELECT DISTINCT ifnull(ch.Cust_Id, 0) Cust_Id," +
            " 'OutletOrders_' || ifnull(ch.Cust_Id, 0) || '_' || strftime('%Y%m%d_%H%M%S', 'now', 'localtime') || '.xml' FileName" +
            DbOrdersProvider.SQL_ORDERS_FROM + " ORDER BY 1";

    /**
     * status goes into the [status] slot as raw SQL. The date condition is the one the orders
     * query uses, so each file matches the orders later read for its customer.
     */
    public static Cursor getFilesCursor(Double creatingFrom, Double creatingTo, Double executingFrom, Double executingTo,
                                        String status) {
        return MainDbProvider.query(SQL_FILES.replace("[status]", status)
                .replace("[dates]", DbOrdersProvider.getOrderConditionByDate(creatingFrom, creatingTo, executingFrom, executingTo)));
    }
}
