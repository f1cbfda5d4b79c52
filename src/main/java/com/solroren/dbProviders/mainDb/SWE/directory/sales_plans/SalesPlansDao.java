/*
 * Declares the sale plan list query; get() returns a new SalesPlansDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import java.util.List;

public abstract class SalesPlansDao {

    public abstract List<DbSalesPlansListModel> getSalesPlansList(String orderBy);

    public static SalesPlansDao get() {
        return new SalesPlansDao_Impl();
    }
}
