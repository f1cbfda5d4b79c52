package com.solroren.dbProviders.settings.storage;

/**
 * Queries of this DAO; StorageDao_Impl carries them out.
 */
public interface StorageDao {
    Storage getStorage(String key);
}
