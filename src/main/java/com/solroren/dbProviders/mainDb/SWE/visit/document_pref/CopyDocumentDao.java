package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import java.util.List;

/**
 * Queries of this DAO; CopyDocumentDao_Impl carries them out.
 */
public abstract class CopyDocumentDao {
    public abstract List<CopyDocumentModel> getCopyDocumentList(String sql);

    public static CopyDocumentDao get() {
        return new CopyDocumentDao_Impl();
    }
}
