package com.solroren.dbProviders.mainDb.pos.requests;

import java.util.List;

/**
 * Queries of this DAO; OutletModelDao_Impl carries them out.
 */
public abstract class OutletModelDao {
    public abstract OutletModel getOutletModel(long outletId);

    public abstract List<OutletListModel> getOutletListModels(String arg);

    public static OutletModelDao get() {
        return new OutletModelDao_Impl();
    }
}
