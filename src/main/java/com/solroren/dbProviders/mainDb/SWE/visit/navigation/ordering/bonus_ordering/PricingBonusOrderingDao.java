/*
 * Loads bonus ordering rows from a caller-built SQL string; get() returns a new implementation on
 * every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

import java.util.List;

public abstract class PricingBonusOrderingDao {

    public static PricingBonusOrderingDao get() {
        return new PricingBonusOrderingDao_Impl();
    }

    public abstract List<PricingBonusOrderingModel> getPricingBonusOrderingList(String pricingbonusordering);
}
