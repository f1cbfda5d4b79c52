package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

/**
 * Queries of this DAO; DocumentProductDao_Impl carries them out.
 */
public abstract class DocumentProductDao {
    public abstract List<DocumentProductModel> getDocumentProductList(String sql);

    public static DocumentProductDao get() {
        return new DocumentProductDao_Impl();
    }
}
