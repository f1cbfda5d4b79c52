package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

/**
 * Queries of this DAO; RemainderProductDao_Impl carries them out.
 */
public abstract class RemainderProductDao {
    public abstract List<RemainderProductModel> getRemainderProductList(String sql);

    public static RemainderProductDao get() {
        return new RemainderProductDao_Impl();
    }
}
