package com.solroren.dbProviders.mainDb.SWE.spinner;

import java.util.List;

/**
 * Queries of this DAO; SpinnerDao_Impl carries them out.
 */
public abstract class SpinnerDao {
    public abstract List<SpinnerItemModel> getSpinnerItemModels(String selection);

    public static SpinnerDao get() {
        return new SpinnerDao_Impl();
    }
}
