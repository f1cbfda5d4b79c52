/*
 * Declares the order-product query; get() builds a new OrderProductDao_Impl each time it is
 * called.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

public abstract class OrderProductDao {

    public abstract List<OrderProductListModel> getOrderProductList(String where);

    public static OrderProductDao get() {
        return new OrderProductDao_Impl();
    }
}
