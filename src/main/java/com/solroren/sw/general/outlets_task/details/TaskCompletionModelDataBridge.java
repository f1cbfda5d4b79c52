package com.solroren.sw.general.outlets_task.details;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.sw.corelib.module.DataBridge;

/**
 * Hands a task completion's ids to the content module (DbContentFiles.initSpecialContent), which
 * reads taskId, taskTemplateId and Ol_id.
 */
public class TaskCompletionModelDataBridge extends DataBridge {

    public TaskCompletionModelDataBridge(TaskCompletionModel model) {
        super("TaskCompletionModel");
        put("taskId", model.taskId);
        put("taskTemplateId", model.taskTemplateId);
        put("Ol_id", model.Ol_id);
    }
}
