package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import java.util.List;

/**
 * Queries of this DAO; PriceCutDao_Impl carries them out.
 */
public abstract class PriceCutDao {
    public abstract List<PriceCutModel> getPriceCutList(String query);

    public static PriceCutDao get() {
        return new PriceCutDao_Impl();
    }
}
