/*
 * Reads this package's DistributionModel rows from SQL text, either as a list or as one row. get()
 * returns a new DistributionDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import java.util.List;

/**
 * Queries of this DAO; DistributionDao_Impl carries them out.
 */
public abstract class DistributionDao {
    public abstract List<DistributionModel> getDistributionModels(String sql);

    public abstract DistributionModel getDistributionModel(String sql);

    public static DistributionDao get() {
        return new DistributionDao_Impl();
    }
}
