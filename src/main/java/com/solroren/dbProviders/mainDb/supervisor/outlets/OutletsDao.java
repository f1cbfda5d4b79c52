package com.solroren.dbProviders.mainDb.supervisor.outlets;

import java.util.List;

/**
 * Queries of this DAO; OutletsDao_Impl carries them out.
 */
public abstract class OutletsDao {
    public abstract List<OutletModel> getOutletModels(String query);

    /**
     * Returns a new instance on every call.
     */
    public static OutletsDao get() {
        return new OutletsDao_Impl();
    }
}
