/*
 * Two queries over InventorizationModel, one returning a single row and one a list; get() returns
 * a new InventorizationDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import java.util.List;

/**
 * Queries of this DAO; InventorizationDao_Impl carries them out.
 */
public abstract class InventorizationDao {
    public abstract InventorizationModel getInventorizationModel(String query);

    public abstract List<InventorizationModel> getInventorizationModels(String query);

    public static InventorizationDao get() {
        return new InventorizationDao_Impl();
    }
}
