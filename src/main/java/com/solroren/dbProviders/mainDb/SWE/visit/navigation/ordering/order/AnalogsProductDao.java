/*
 * Declares the analog-product query entry point; get() returns a fresh AnalogsProductDao_Impl on
 * every call, with no caching.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

public abstract class AnalogsProductDao {
    public abstract List<AnalogsProductModel> getAnalogsProductList(String p0);
    
    public static AnalogsProductDao get() {
        return new AnalogsProductDao_Impl();
    }
}
