package com.solroren.sw.SWE.db.units.Calculator;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Quantities of a product in the saved orders of the outlet of the current visit (the one
 * being edited): the last ordered one and the average.
 */
public class DBCalculator {

    private static final String sOUTLET_ORDERS =
            "FROM tblOutletOrderD d, tblOutletOrderH h, tblOutletCardH c " +
            "WHERE d.Product_Id=? AND d.OrderNo=h.OrderNo AND d.Edit=0 AND h.Edit=0 AND h.OLCard_Id=c.OLCard_Id AND c.Edit=0 " +
            "AND c.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) ";

    private DBCalculator() {
    }

    public static double getLastQty(int productId) {
        return MainDbProvider.queryForDouble(0, "SELECT d.Product_qty " + sOUTLET_ORDERS
                + "ORDER BY h.OLOrderDate DESC, h.OrderNo DESC LIMIT 1", productId);
    }

    public static double getAverageQty(int productId) {
        return MainDbProvider.queryForDouble(0, "SELECT ifnull(avg(d.Product_qty),0) " + sOUTLET_ORDERS, productId);
    }
}
