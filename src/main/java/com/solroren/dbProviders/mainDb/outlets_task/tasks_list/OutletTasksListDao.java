/*
 * Declares two reads that each take query text: a list of OutletTasksListModel and one
 * OutletTaskTemplateModel; get() builds a new OutletTasksListDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

/**
 * Queries of this DAO; OutletTasksListDao_Impl carries them out.
 */
public abstract class OutletTasksListDao {
    public abstract List<OutletTasksListModel> getOutletTasksList(String query);

    public abstract OutletTaskTemplateModel getOutletTaskTemplateModel(String query);

    public static OutletTasksListDao get() {
        return new OutletTasksListDao_Impl();
    }
}
