package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Orders of one customer for the sales-order interface file; the first column is the order number.
 */
public class DbOrdersProviderOld {

    private static final String SQL_ORDERS = "SELECT oh.OrderNo" + DbFilesProviderOld.SQL_ORDERS_FROM +
            " AND ifnull(ch.Cust_Id, 0) = ? ORDER BY oh.OrderNo";

    public static Cursor getOrdersCursor(int custId, double dateFrom, double dateTo, String status) {
        return MainDbProvider.query(SQL_ORDERS.replace("[status]", status), DbFilesProviderOld.dayStart(dateFrom),
                DbFilesProviderOld.dayStart(dateTo) + 1, custId);
    }
}
