package com.solroren.dbProviders.mainDb.SWE.journal;

import java.util.List;

/**
 * Queries of this DAO; DocumentDao_Impl carries them out.
 */
public abstract class DocumentDao {
    public abstract List<DocumentModel> getDocumentList(String queryOutlet);

    public static DocumentDao get() {
        return new DocumentDao_Impl();
    }
}
