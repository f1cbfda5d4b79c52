package com.solroren.dbProviders.mainDb.outlets_task.edit;

/**
 * Queries of this DAO; SubjectsDao_Impl carries them out.
 */
public abstract class SubjectsDao {
    public abstract java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel> getSubjectsModelList(String sql);

    public static SubjectsDao get() {
        return new SubjectsDao_Impl();
    }
}
