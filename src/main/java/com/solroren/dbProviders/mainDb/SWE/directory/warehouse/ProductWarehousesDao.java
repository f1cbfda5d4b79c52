package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

import java.util.List;

/**
 * Queries of this DAO; ProductWarehousesDao_Impl carries them out.
 */
public abstract class ProductWarehousesDao {
    public abstract List<ProductWarehouseRowModel> getProductWarehousesList(String query);

    public static ProductWarehousesDao get() {
        return new ProductWarehousesDao_Impl();
    }
}
