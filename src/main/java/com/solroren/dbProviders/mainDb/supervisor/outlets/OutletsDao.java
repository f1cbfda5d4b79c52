package com.solroren.dbProviders.mainDb.supervisor.outlets;

import java.util.List;

/**
 * Queries of this DAO; OutletsDao_Impl carries them out.
 */
public abstract class OutletsDao {
    public abstract List<OutletModel> getOutletModels(String query);
}
