/*
 * Declares a per-product list query and a single-row summary query over the same columns; get()
 * returns a new SalePlanDetailsDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import java.util.List;

public abstract class SalePlanDetailsDao {

    public abstract List<DbSalePlanDetailsListModel> getSalesPlanDetailsList(String orderBy);

    public abstract DbSalePlanDetailsListModel getSalesPlanDetailsSummary(String orderBy);

    public static SalePlanDetailsDao get() {
        return new SalePlanDetailsDao_Impl();
    }
}
