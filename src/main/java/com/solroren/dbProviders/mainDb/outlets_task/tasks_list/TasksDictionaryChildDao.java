package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

/**
 * Queries of this DAO; TasksDictionaryChildDao_Impl carries them out.
 */
public abstract class TasksDictionaryChildDao {
    public abstract List<TasksDictionaryChildModel> getTasksDictionaryChilds(String query);

    public static TasksDictionaryChildDao get() {
        return new TasksDictionaryChildDao_Impl();
    }
}
