/*
 * Estimate order of the visit being edited. set records a product's estimate in the working copy
 * tblOutletEstimateOrder_E under the card with Edit=1; saveWorkingSetQueries copies the working
 * copy into tblOutletEstimateOrder as saved rows (Edit=0) and empties it, deleteWorkingSetQueries
 * discards it.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.List;

public class DbEstimateOrder {

    private static final String SET_QUERY = "REPLACE INTO tblOutletEstimateOrder_E(OLCard_Id, Product_Id, Estimate_qty, Edit) " +
            "SELECT OLCard_Id, ?, ?, 1 FROM tblOutletCardH WHERE Edit=1";

    public static void set(String productId, String value) {
        MainDbProvider.execSQL(SET_QUERY, productId, value);
    }

    public static List<String> saveWorkingSetQueries() {
        List<String> queries = new ArrayList<>();
        queries.add("REPLACE INTO tblOutletEstimateOrder(OLCard_Id, Product_Id, Estimate_qty, Edit) " +
                "SELECT OLCard_Id, Product_Id, Estimate_qty, 0 FROM tblOutletEstimateOrder_E");
        queries.add("DELETE FROM tblOutletEstimateOrder_E");
        return queries;
    }

    public static List<String> deleteWorkingSetQueries() {
        List<String> queries = new ArrayList<>();
        queries.add("DELETE FROM tblOutletEstimateOrder_E");
        return queries;
    }
}
