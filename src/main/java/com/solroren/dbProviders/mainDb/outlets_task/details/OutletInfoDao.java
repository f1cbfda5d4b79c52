package com.solroren.dbProviders.mainDb.outlets_task.details;

/**
 * Queries of this DAO; OutletInfoDao_Impl carries them out.
 */
public abstract class OutletInfoDao {
    public abstract OutletInfoModel getOutletInfo(long outletId);

    public static OutletInfoDao get() {
        return new OutletInfoDao_Impl();
    }
}
