/*
 * Keeps a per-outlet view status for each task template in tblOutletTaskViewStatus and counts the
 * tasks that should raise a notification. A ViewStatus is the Executed digit followed by the
 * Confirmed digit, each defaulting to 0, so "00" means neither is set. updateTaskStatus either
 * refreshes one outlet's row or rewrites every mapped outlet for the template.
 * getTasksNotificationCount compares the stored statuses with the current task map and completion
 * data.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class DbTaskStatusChange
{
    /**
     * Seeds "00" rows only for templates that have no row at all yet, so a template already
     * present never gains rows for newly mapped outlets here.
     */
    private static final String SQL_WRITE_NEW_TASKS_FOR_SUPERVISOR =
            "REPLACE INTO tblOutletTaskViewStatus" +
            "(TaskTemplateId, Ol_id, ViewStatus) " +
            "SELECT DISTINCT tm.TaskTemplateId, tm.Ol_Id, '00' " +
            "FROM vwOutletTaskMap tm " +
            "WHERE tm.TaskTemplateId NOT IN " +
                    "(SELECT DISTINCT TaskTemplateId FROM tblOutletTaskViewStatus)";

    /**
     * Writes the current status of one template for every outlet mapped to it, for example
     * Executed 2 and Confirmed null gives "20", and an outlet with no completion row gives "00".
     */
    private static final String SQL_ADD_NEW_TASK_VIEWED =
            "REPLACE INTO tblOutletTaskViewStatus" +
            "(TaskTemplateId, Ol_id, ViewStatus) " +
            "SELECT DISTINCT tm.TaskTemplateId, tm.Ol_Id, ''||ifnull(tc.Executed, 0)||ifnull(tc.Confirmed, 0) " +
            "FROM vwOutletTaskMap tm LEFT JOIN " +
            "vwOutletTaskCompletion tc on tc.TaskTemplateId = tm.TaskTemplateId AND tc.Ol_Id = tm.Ol_Id " +
            "WHERE tm.TaskTemplateId = '[task_template_id]'";

    /**
     * The outer ifnull gives "00" when the outlet has no completion row for the template.
     */
    private static final String SQL_UPDATE_TASK_STATUS_IN_OUTLET =
            "UPDATE tblOutletTaskViewStatus " +
            "SET ViewStatus = ifnull((SELECT ''||ifnull(Executed, 0)||ifnull(Confirmed, 0) " +
                "FROM vwOutletTaskCompletion " +
                "WHERE TaskTemplateId = '[task_template_id]' AND Ol_id = [outlet_id]), '00') " +
            "WHERE TaskTemplateId = '[task_template_id]' AND Ol_id = [outlet_id]";

    private static final String SQL_EXISTS_TASK_INFO =
            "SELECT 1 FROM tblOutletTaskViewStatus " +
            "WHERE TaskTemplateId = '[task_template_id]'";

    /**
     * Counts templates that have at least one mapped outlet with no status row, including when the
     * LEFT JOIN finds no row.
     */
    private static final String SQL_NEW_SYNCED_TASKS_COUNT =
            "SELECT count(DISTINCT tm.TaskTemplateId) " +
            "FROM vwOutletTaskMap tm LEFT JOIN tblOutletTaskViewStatus vs " +
            "ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "WHERE vs.ViewStatus ISNULL";


    /**
     * Counts templates with Executed = 2 whose stored status differs from the current digits, for
     * example a stored "00" against a current "21".
     */
    private static final String SQL_EXECUTED_SYNCED_TASKS_COUNT =
            "SELECT count(DISTINCT tm.TaskTemplateId) " +
            "FROM vwOutletTaskMap tm INNER JOIN tblOutletTaskViewStatus vs " +
            "ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "INNER JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=vs.TaskTemplateId AND tc.Executed = 2 AND vs.Ol_Id = tc.OL_Id " +
            "WHERE vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)";


    public static void writeNewTasks()
    {
        MainDbProvider.execSQL(SQL_WRITE_NEW_TASKS_FOR_SUPERVISOR);
    }

    public static void writeTaskStatus(String taskTemplateId)
    {
        MainDbProvider.execSQL(SQL_ADD_NEW_TASK_VIEWED.replace("[task_template_id]", taskTemplateId));
    }

    public static void updateTaskStatus(String taskTemplateId, long outletId)
    {
        // Refreshes a single outlet only when the template already has some row and a real outlet
        // id was given; otherwise all mapped outlets of the template are rewritten.
        if (existsTaskInfo(taskTemplateId) && outletId != -1L)
            MainDbProvider.execSQL(SQL_UPDATE_TASK_STATUS_IN_OUTLET
                    .replace("[task_template_id]", taskTemplateId)
                    .replace("[outlet_id]", String.valueOf(outletId)));
        else
            writeTaskStatus(taskTemplateId);
    }

    private static boolean existsTaskInfo(String taskTemplateId)
    {
        return MainDbProvider.hasRows(SQL_EXISTS_TASK_INFO.replace("[task_template_id]", taskTemplateId));
    }

    public static int getTasksNotificationCount() {

        // SalesWorks mode counts unseen templates, and every other mode counts executed templates
        // whose status changed since it was stored.
        return MainDbProvider.queryForInt(
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                        ? SQL_NEW_SYNCED_TASKS_COUNT
                        : SQL_EXECUTED_SYNCED_TASKS_COUNT
        );
    }
}
