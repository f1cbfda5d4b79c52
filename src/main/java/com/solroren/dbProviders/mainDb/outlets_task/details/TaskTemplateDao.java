package com.solroren.dbProviders.mainDb.outlets_task.details;

/**
 * Queries of this DAO; TaskTemplateDao_Impl carries them out.
 */
public abstract class TaskTemplateDao {
    public abstract com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel getTaskTemplateModel(String sql);

    public static TaskTemplateDao get() {
        return new TaskTemplateDao_Impl();
    }
}
