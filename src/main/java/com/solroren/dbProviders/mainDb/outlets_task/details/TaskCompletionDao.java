package com.solroren.dbProviders.mainDb.outlets_task.details;

/**
 * Queries of this DAO; TaskCompletionDao_Impl carries them out.
 */
public abstract class TaskCompletionDao {
    public abstract TaskCompletionModel getTaskCompletionModel(String sql);

    public static TaskCompletionDao get() {
        return new TaskCompletionDao_Impl();
    }
}
