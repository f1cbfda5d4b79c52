package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

/**
 * Queries of this DAO; DocumentDao_Impl carries them out.
 */
public abstract class DocumentDao {
    public abstract List<DocumentListModel> getDocumentList(String sql);

    public static DocumentDao get() {
        return new DocumentDao_Impl();
    }
}
