/*
 * Entry point for reading product tree rows; get() builds a fresh implementation on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

import com.solroren.dbAnnotations.ResultSet;

public abstract class OrderingDao {

    public static OrderingDao get() {
        return new OrderingDao_Impl();
    }

    public abstract ResultSet<ProductTreeListEntity> getProductTreeListEntitys(String orderprod2);
}
