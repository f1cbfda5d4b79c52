/*
 * Counts one customer's orders over whole days for the file header, and also returns the range's
 * first and last days as dates.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Sales-order header of a file: how many orders it holds and their date range.
 */
public class DbSOHeaderProviderOld {

    private static final String SQL_SO_HEADER = "SELECT count(*) ORDERS_COUNT, date(?) DATE_FROM, date(?) DATE_TO" +
            DbFilesProviderOld.SQL_ORDERS_FROM + " AND ifnull(ch.Cust_Id, 0) = ?";

    public static Cursor getSOHeaderCursor(int custId, double dateFrom, double dateTo, String status) {
        double from = DbFilesProviderOld.dayStart(dateFrom);
        double to = DbFilesProviderOld.dayStart(dateTo);
        // The arguments follow the ? marks: DATE_FROM and DATE_TO first, then the range bounds,
        // then the customer. to is the start of the last day, so DATE_TO shows that day while the
        // upper bound is to + 1.
        return MainDbProvider.query(SQL_SO_HEADER.replace("[status]", status), from, to, from, to + 1, custId);
    }
}
