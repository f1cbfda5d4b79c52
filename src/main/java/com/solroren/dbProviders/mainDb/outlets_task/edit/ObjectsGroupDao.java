package com.solroren.dbProviders.mainDb.outlets_task.edit;

/**
 * Queries of this DAO; ObjectsGroupDao_Impl carries them out.
 */
public abstract class ObjectsGroupDao {
    public abstract java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel> getObjectGroupList(String sql);

    public static ObjectsGroupDao get() {
        return new ObjectsGroupDao_Impl();
    }
}
