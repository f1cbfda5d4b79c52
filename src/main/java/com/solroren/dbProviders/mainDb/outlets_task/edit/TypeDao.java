package com.solroren.dbProviders.mainDb.outlets_task.edit;

/**
 * Queries of this DAO; TypeDao_Impl carries them out.
 */
public abstract class TypeDao {
    public abstract java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel> getTypeModelList(String sql);

    public static TypeDao get() {
        return new TypeDao_Impl();
    }
}
