package com.solroren.sw.general.outlets_task.details;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Queries about a task template as a whole.
 */
public class DbTask {

    private static final String SQL_EDITING_IN_EVENT =
            "SELECT 1 FROM tblOutletTaskTemplates_E WHERE TaskTemplateId=? AND Status!=99";

    /**
     * True while the template has changes held in the current event's working tables (_E), which
     * the event saves or drops as a whole.
     */
    public static boolean checkTaskEditingInEvent(String taskTemplateId) {
        return taskTemplateId != null && MainDbProvider.hasRows(SQL_EDITING_IN_EVENT, taskTemplateId);
    }
}
