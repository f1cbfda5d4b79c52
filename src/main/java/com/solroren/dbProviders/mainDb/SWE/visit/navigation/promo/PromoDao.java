package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

import java.util.List;

/**
 * Queries of this DAO; PromoDao_Impl carries them out.
 */
public abstract class PromoDao {
    public abstract List<PromoModel> getPromoList(String param);

    public static PromoDao get() {
        return new PromoDao_Impl();
    }
}
