package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

/**
 * Queries of this DAO; TasksDictionaryGroupDao_Impl carries them out.
 */
public abstract class TasksDictionaryGroupDao {
    public abstract List<TasksDictionaryGroupModel> getTasksDictionaryGroups(String query);

    public static TasksDictionaryGroupDao get() {
        return new TasksDictionaryGroupDao_Impl();
    }
}
