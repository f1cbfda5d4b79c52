package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Files of the sales-order interface XML: one per customer with orders created in the date range.
 */
public class DbFilesProviderOld {

    static final String SQL_ORDERS_FROM = " FROM tblOutletCardH ch INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id AND oh.Edit = 0" +
            " WHERE ch.Edit = 0 AND ([status]) AND oh.OLOrderDate >= ? AND oh.OLOrderDate < ?";

    private static final String SQL_FILES = "SELECT DISTINCT ifnull(ch.Cust_Id, 0)," +
            " 'SO_' || ifnull(ch.Cust_Id, 0) || '_' || strftime('%Y%m%d_%H%M%S', 'now', 'localtime') || '.xml'" +
            SQL_ORDERS_FROM + " ORDER BY 1";

    /**
     * The range covers whole days, from the day of dateFrom to the day of dateTo.
     */
    public static Cursor getFilesCursor(double dateFrom, double dateTo, String status) {
        return MainDbProvider.query(SQL_FILES.replace("[status]", status), dayStart(dateFrom), dayStart(dateTo) + 1);
    }

    static double dayStart(double julianDay) {
        return Math.floor(julianDay - 0.5) + 0.5;
    }
}
