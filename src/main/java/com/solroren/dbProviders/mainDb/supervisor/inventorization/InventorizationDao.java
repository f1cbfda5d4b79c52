/*
 * Declares reads that take select text: inventorization rows as a list or as one model,
 * warehouses, and plain serial number strings. get() returns a new InventorizationDao_Impl on each
 * call.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import java.util.List;

/**
 * Queries of this DAO; InventorizationDao_Impl carries them out.
 */
public abstract class InventorizationDao {
    public abstract List<InventorizationModel> getInventorizationModels(String selectQuery);

    public abstract List<Warehouse> getWarehouses(String selectQuery);

    public abstract InventorizationModel getInventorizationModel(String selectQuery);

    public abstract List<String> getListSerialNo(String selectQuery);

    public static InventorizationDao get() {
        return new InventorizationDao_Impl();
    }
}
