/*
 * Reads the saved lines of one order, sorted by product id.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Lines of one sales order: product code, quantity and price.
 */
public class DbSOItemProviderOld {

    /**
     * MATERIAL is the product code, or the product id when the code is null or the product is
     * missing.
     */
    private static final String SQL_ITEMS = "SELECT ifnull(p.ProductCode, d.Product_Id) MATERIAL, d.Product_qty QUANTITY," +
            " round(d.Price, 2) PRICE FROM tblOutletOrderD d LEFT JOIN tblProducts p ON p.Product_Id = d.Product_Id" +
            " WHERE d.OrderNo = ? AND d.Edit = 0 ORDER BY d.Product_Id";

    public static Cursor getSOItemCursor(long orderNo) {
        return MainDbProvider.query(SQL_ITEMS, orderNo);
    }
}
