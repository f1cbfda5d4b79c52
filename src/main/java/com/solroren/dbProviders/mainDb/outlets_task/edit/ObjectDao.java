package com.solroren.dbProviders.mainDb.outlets_task.edit;

/**
 * Queries of this DAO; ObjectDao_Impl carries them out.
 */
public abstract class ObjectDao {
    public abstract java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel> getObjectsList(String sql);

    public static ObjectDao get() {
        return new ObjectDao_Impl();
    }
}
