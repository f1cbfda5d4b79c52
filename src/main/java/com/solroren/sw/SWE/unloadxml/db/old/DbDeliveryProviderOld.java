/*
 * Reads the delivery of one saved order. The address is the order's own, else the outlet's, else
 * empty; the execution day is given as a date, or empty text. A row comes back only when the
 * order's visit is saved.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Delivery of one sales order: the address and the day of execution.
 */
public class DbDeliveryProviderOld {

    private static final String SQL_DELIVERY = "SELECT coalesce(oh.OLDeliveryAddress, o.OLDeliveryAddress, '') DELIVERY_ADDRESS," +
            " ifnull(date(oh.OrderExecutionDate), '') DELIVERY_DATE" +
            " FROM tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id AND ch.Edit = 0" +
            " LEFT JOIN tblOutlets o ON o.OL_Id = ch.OL_Id WHERE oh.OrderNo = ? AND oh.Edit = 0";

    public static Cursor getDeliveryCursor(long orderNo) {
        return MainDbProvider.query(SQL_DELIVERY, orderNo);
    }
}
