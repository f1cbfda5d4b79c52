package com.solroren.dbProviders.mainDb.SWE.multilevel;

import java.util.List;

/**
 * Queries of this DAO; MLItemDao_Impl carries them out.
 */
public abstract class MLItemDao {
    public abstract List<MLItemModel> getMLItemModelList(String text);

    public static MLItemDao get() {
        return new MLItemDao_Impl();
    }
}
