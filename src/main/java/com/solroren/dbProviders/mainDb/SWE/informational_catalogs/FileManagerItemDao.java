package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

import java.util.List;

/**
 * Queries of this DAO; FileManagerItemDao_Impl carries them out.
 */
public abstract class FileManagerItemDao {
    public abstract List<FileManagerItem> getFileManagerItemList(String query);

    public static FileManagerItemDao get() {
        return new FileManagerItemDao_Impl();
    }
}
