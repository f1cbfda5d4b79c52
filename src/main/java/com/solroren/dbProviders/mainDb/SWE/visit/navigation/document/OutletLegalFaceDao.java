package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

/**
 * Queries of this DAO; OutletLegalFaceDao_Impl carries them out.
 */
public abstract class OutletLegalFaceDao {
    public abstract ResultSet<OutletLegalFaceEntity> getOutletLegalFaceList(String deliveryTypeSelect);

    public static OutletLegalFaceDao get() {
        return new OutletLegalFaceDao_Impl();
    }
}
