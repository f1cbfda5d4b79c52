package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import java.util.List;

/**
 * Queries of this DAO; ProductTotalDao_Impl carries them out.
 */
public abstract class ProductTotalDao {
    public abstract List<ProductTotalListModel> getProductTotalList(String query);

    public static ProductTotalDao get() {
        return new ProductTotalDao_Impl();
    }
}
