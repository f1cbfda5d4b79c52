package com.solroren.dbProviders.mainDb.supervisor.distribution;

import java.util.List;

/**
 * Queries of this DAO; DistributionDao_Impl carries them out.
 */
public abstract class DistributionDao {
    public abstract List<DistributionModel> getDistributionModels(String query);

    public static DistributionDao get() {
        return new DistributionDao_Impl();
    }
}
