package com.solroren.dbProviders.mainDb.outlets_task.edit;

/**
 * Queries of this DAO; UserTypesDao_Impl carries them out.
 */
public abstract class UserTypesDao {
    public abstract java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel> getUserTypesList(String taskTemplateId);

    public static UserTypesDao get() {
        return new UserTypesDao_Impl();
    }
}
