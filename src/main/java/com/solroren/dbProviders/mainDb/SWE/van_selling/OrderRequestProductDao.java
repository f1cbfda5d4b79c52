package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

/**
 * Queries of this DAO; OrderRequestProductDao_Impl carries them out.
 */
public abstract class OrderRequestProductDao {
    public abstract List<OrderRequestProductModel> getOrderRequestProductList(String sql);

    public static OrderRequestProductDao get() {
        return new OrderRequestProductDao_Impl();
    }
}
