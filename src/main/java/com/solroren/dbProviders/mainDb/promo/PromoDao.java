package com.solroren.dbProviders.mainDb.promo;

import java.util.List;

/**
 * Queries of this DAO; PromoDao_Impl carries them out.
 */
public abstract class PromoDao {
    public abstract List<PromoOutletsModel> getPromoOutletsModels(String query);

    public abstract List<PromoActivityModel> getPromoActivityModels(String query);

    public static PromoDao get() {
        return new PromoDao_Impl();
    }
}
