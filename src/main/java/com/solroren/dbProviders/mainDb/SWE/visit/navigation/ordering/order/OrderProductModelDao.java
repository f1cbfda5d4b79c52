package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

/**
 * Queries of this DAO; OrderProductModelDao_Impl carries them out.
 */
public abstract class OrderProductModelDao {
    public abstract OrderProductModel getOrderProduct(String sql);

    public static OrderProductModelDao get() {
        return new OrderProductModelDao_Impl();
    }
}
