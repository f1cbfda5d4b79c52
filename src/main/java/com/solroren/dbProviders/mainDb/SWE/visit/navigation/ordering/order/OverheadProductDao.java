package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

/**
 * Queries of this DAO; OverheadProductDao_Impl carries them out.
 */
public abstract class OverheadProductDao {
    public abstract List<OverheadProductModel> getOverheadProductList(String sql);

    public static OverheadProductDao get() {
        return new OverheadProductDao_Impl();
    }
}
