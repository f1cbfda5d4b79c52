/*
 * Reads the saved lines of one order for the orders XML, sorted by product id, with an empty
 * product code when the product is missing.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Lines of one order for the orders XML; columns are named after UnloadXmlNames.
 */
public class DbSOItemProvider {

    /**
     * A line without a base price reports its own price as the base price. Prices are rounded to
     * two decimals; a missing discount or VAT becomes 0.
     */
    private static final String SQL_ITEMS = "SELECT d.Product_Id PRODUCT_ID, ifnull(p.ProductCode, '') PRODUCT_CODE," +
            " d.Product_qty PRODUCT_QTY, round(d.Price, 2) PRICE, round(ifnull(d.BasePrice, d.Price), 2) BASE_PRICE," +
            " ifnull(d.Discount, 0) DISCOUNT, ifnull(d.VAT, 0) VAT" +
            " FROM tblOutletOrderD d LEFT JOIN tblProducts p ON p.Product_Id = d.Product_Id" +
            " WHERE d.OrderNo = ? AND d.Edit = 0 ORDER BY d.Product_Id";

    public static Cursor getSOItemCursor(long orderNo) {
        return MainDbProvider.query(SQL_ITEMS, orderNo);
    }
}
