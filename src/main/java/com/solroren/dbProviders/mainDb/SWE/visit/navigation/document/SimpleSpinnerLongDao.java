/*
 * Same shape as SimpleSpinnerDao, but its rows carry a long id instead of a string one.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

/**
 * Queries of this DAO; SimpleSpinnerLongDao_Impl carries them out.
 */
public abstract class SimpleSpinnerLongDao {
    public abstract ResultSet<SimpleSpinnerLongEntity> getSimpleSpinnerList(String deliveryTypeSelect);

    /**
     * Returns a new instance on every call; none is cached.
     */
    public static SimpleSpinnerLongDao get() {
        return new SimpleSpinnerLongDao_Impl();
    }
}
