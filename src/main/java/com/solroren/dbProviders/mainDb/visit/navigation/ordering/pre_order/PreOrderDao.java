/*
 * Entry point for reading pre-order rows from caller-supplied SQL; get() builds a fresh, stateless
 * implementation on every call.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

import java.util.List;

public abstract class PreOrderDao {

    public static PreOrderDao get () {
        return new PreOrderDao_Impl();
    }

    public abstract List<PreOrder> getPreOrderList(String sql);

    public abstract PreOrder getPreOrder(String sql);

}
