package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

import java.util.List;

/**
 * Queries of this DAO; RepairDao_Impl carries them out.
 */
public abstract class RepairDao {
    public abstract List<RepairRequestModel> getRepairRequestModels(String QUERY);

    public static RepairDao get() {
        return new RepairDao_Impl();
    }
}
