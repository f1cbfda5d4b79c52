package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

/**
 * Queries of this DAO; SimpleSpinnerDao_Impl carries them out.
 */
public abstract class SimpleSpinnerDao {
    public abstract ResultSet<SimpleSpinnerEntity> getSimpleSpinnerList(String deliveryTypeSelect);

    public static SimpleSpinnerDao get() {
        return new SimpleSpinnerDao_Impl();
    }
}
