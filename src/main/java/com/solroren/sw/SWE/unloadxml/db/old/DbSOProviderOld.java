/*
 * Reads one saved order by number, with its outlet's code and trading name, which are empty when
 * the outlet is missing.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The fields of one sales order: number, outlet, date and amount with VAT.
 */
public class DbSOProviderOld {

    /**
     * AMOUNT is the order amount plus VAT, each null taken as 0, rounded to two decimals; e.g.
     * 100.5 + 20.004 gives 120.5.
     */
    private static final String SQL_SO = "SELECT oh.OrderNo ORDER_NO, ifnull(o.OLCode, '') CUSTOMER_CODE," +
            " ifnull(o.OLTradingName, '') CUSTOMER_NAME, date(oh.OLOrderDate) ORDER_DATE," +
            " round(ifnull(oh.OLOrderAmount, 0) + ifnull(oh.VAT_Sum, 0), 2) AMOUNT" +
            " FROM tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id AND ch.Edit = 0" +
            " LEFT JOIN tblOutlets o ON o.OL_Id = ch.OL_Id WHERE oh.OrderNo = ? AND oh.Edit = 0";

    public static Cursor getSOCursor(long orderNo) {
        return MainDbProvider.query(SQL_SO, orderNo);
    }
}
