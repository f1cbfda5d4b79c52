package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

import java.util.List;

/**
 * Queries of this DAO; ActivityTypesDao_Impl carries them out.
 */
public abstract class ActivityTypesDao {
    public abstract List<ActivityTypesModel> getActivityTypesList();

    public static ActivityTypesDao get() {
        return new ActivityTypesDao_Impl();
    }
}
