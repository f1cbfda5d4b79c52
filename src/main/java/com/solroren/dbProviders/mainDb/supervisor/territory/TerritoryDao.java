/*
 * Declares the territory queries, each taking ready SQL text; get builds a new TerritoryDao_Impl
 * on every call, so callers always receive that implementation.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class TerritoryDao {
    public TerritoryDao() {
    }

    public static TerritoryDao get() {
        return new TerritoryDao_Impl();
    }

    public abstract List<CustomFieldModel> getCustomFieldModels(String QUERY);

    public abstract List<EventModel> getEventModels(String QUERY);

    public abstract List<MerchAuditOutletsModel> getMerchAuditOutletsModels(String QUERY);

    public abstract List<OutletModel> getOutletModels(String QUERY);

    public abstract ResultSet<OutletTerritoryEntity> getOutletTerritoryEntitys(String QUERY);
}
