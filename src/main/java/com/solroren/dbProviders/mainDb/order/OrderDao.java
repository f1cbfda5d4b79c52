package com.solroren.dbProviders.mainDb.order;

/**
 * Queries of this DAO; OrderDao_Impl carries them out.
 */
public abstract class OrderDao {
    public abstract Payform getPayform(int PayformID, int PayformType);

    public static OrderDao get() {
        return new OrderDao_Impl();
    }
}
