/*
 * Runs an editing session for task templates in the database: rows are staged in
 * tblOutletTaskTemplates_EE and tblOutletTaskTemplates_E, and only reach tblOutletTaskTemplates on
 * save. createOutletTaskTemplate and startEdit put a row into _EE. delete either marks a row in _E
 * with MARK_FOR_DELETE or erases the task from every related table at once. save first purges
 * everything marked and then copies all of _E into the main table, while cancel empties _E. Every
 * method is static and runs SQL through MainDbProvider, so the staging tables are the only shared
 * state.
 */
package com.solroren.sw.general.outlets_task.edit;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.db.DbContentFiles;

/**
 * Has no instance state. The SQL strings are built once, at class initialisation, so the default
 * task length read from Preferences is fixed from then on.
 */
public class DbOutletTaskTemplate
{
    /**
     * Status value that flags a template for removal; SQL_MARK_FOR_DELETE writes it and
     * SQL_MARKED_AS_DELETE_TASK looks for it in both _E and _EE.
     */
    public static final int MARK_FOR_DELETE                     = 99;

    //SQL statements
    private static final String SQL_CREATE_TASK_OUTLET_TEMPLATE = "REPLACE INTO tblOutletTaskTemplates_EE ( TaskTemplateId, TaskTemplateCode, Name, Description," +
                                                           " CreationDate, TaskType_ID, UseUserTypeForExecution,UseUserTypeForConfirmation," +
                                                           " TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel," +
                                                           " Status, SyncStatus, ExecutionObligation )" +
                                                           "SELECT '[newId]' TaskTemplateId, '' TaskTemplateCode, '' Name, '' Description, julianday('now', 'localtime') CreationDate, NULL TaskType_ID, 0 UseUserTypeForExecution, 0 UseUserTypeForConfirmation," +
                                                           " (CASE WHEN mu.MMMode = 0 THEN 4 ELSE 3 END) TaskSource, 0 CurrentDayTask, julianday('now', 'localtime') StartDate," +
                                                           " julianday('now', 'localtime', '+"+ Integer.toString(Preferences.getObj().I_TASK_DEFAULT_DAYS.get()-1) +" days') EndDate," +
                                                           " mu.OrgStructureID OrgStructureID,(os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (\u0432\u0430\u043a\u0430\u043d\u0441\u0438\u044f)' else " +
                                                            "'' end else ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end) OrgStructureName, os.Level OrgStructureLevel, "+ ETaskStatus.Active.getValue() +
                                                           " Status, 9 SyncStatus, 0 ExecutionObligation" +
                                                           " FROM tblMobileModuleUser mu" +
                                                           " INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = mu.OrgStructureID" +
                                                           " LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = mu.OrgStructureID AND sl.IsMain=1" +
                                                           " LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id" +
                                                           " LIMIT 1 ";
    /**
     * Empties all of _E, not one template, so cancel also drops any deletion mark staged there;
     * _EE is left as it is.
     */
    private static final String SQL_CLEAN_OUTLET_TASK_TEMPLATES = "DELETE FROM tblOutletTaskTemplates_E";
    /**
     * Copies every _E row into the main table; REPLACE overwrites an existing row that clashes on
     * a unique key instead of failing.
     */
    private static final String SQL_SAVE_OUTLET_TASK_TEMPLATES = "REPLACE INTO tblOutletTaskTemplates (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, " +
            "UseUserTypeForExecution, UseUserTypeForConfirmation, " +
            "TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName," +
            " OrgStructureLevel, ExecutionObligation, Status, SyncStatus) " +
            "SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, " +
            "TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus " +
            "FROM tblOutletTaskTemplates_E ";
    /**
     * Copies one template from vwOutletTaskTemplates into _EE; an id missing from the view makes
     * the SELECT empty and writes nothing.
     */
    private static final String SQL_START_EDIT = "REPLACE INTO tblOutletTaskTemplates_EE (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, " +
                                                                    "UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName," +
                                                                    " OrgStructureLevel, ExecutionObligation, Status, SyncStatus)" +
                                                 " SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, " +
                                                 "UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName," +
                                                 " OrgStructureLevel, ExecutionObligation, Status, SyncStatus FROM vwOutletTaskTemplates"
                                                 + " WHERE TaskTemplateId = '[templateId]'";
    /**
     * isFromDictionary inverts this: a row here means the template is already staged in _E.
     */
    private static final String SQL_IS_FROM_DICTIONARY = "SELECT TaskTemplateId FROM tblOutletTaskTemplates_E WHERE TaskTemplateId = '[TaskTemplateID]'";
    /**
     * Checks only the main table; rows held in _E or _EE do not count.
     */
    private static final String SQL_IS_SAVED_TASK = "SELECT TaskTemplateId FROM tblOutletTaskTemplates WHERE TaskTemplateId = '[TaskTemplateID]'";
    /**
     * Has no WHERE or ORDER BY, so with several _EE rows the id returned is whichever row the
     * database yields first.
     */
    private static final String SQL_GET_UNSAVED_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE";
    /**
     * The LEFT JOIN keeps the template row when it has no completion, with Executed and Confirmed
     * then NULL; several completions give one row each.
     */
    public static final String SQL_TASK_EXECUTED_OR_COMPLETED = "SELECT tc.Executed, tc.Confirmed FROM tblOutletTaskTemplates tt" +
                                                                    " LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId" +
                                                                    " WHERE tt.TaskTemplateId = '[TaskTemplateId]'";

    /**
     * Ids of templates whose Status is MARK_FOR_DELETE in either staging table; UNION ALL may
     * repeat an id, which does not change the IN lists that embed it.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK = "SELECT TaskTemplateId TaskTemplateId" +
                                                                " FROM tblOutletTaskTemplates_E WHERE Status = "+MARK_FOR_DELETE +
                                                                " UNION ALL" +
                                                                " SELECT TaskTemplateId TaskTemplateId" +
                                                                " FROM tblOutletTaskTemplates_EE WHERE Status = "+MARK_FOR_DELETE;

    /**
     * Completion task ids, from both the _E and main completion tables, that belong to a marked
     * template; the content deletes match EntityId against these as well as the template ids.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK_COMPLETION = "SELECT TaskId FROM tblOutletTaskCompletion_E" +
                                                                    " WHERE TaskTemplateId" +
                                                                        " IN (" + SQL_MARKED_AS_DELETE_TASK + ")" +
                                                                     " UNION ALL "+
                                                                     "SELECT TaskId FROM tblOutletTaskCompletion" +
                                                                    " WHERE TaskTemplateId" +
                                                                        " IN (" + SQL_MARKED_AS_DELETE_TASK + ") ";

    /**
     * Order matters because later statements find rows through tables that earlier ones would
     * clear. Files and content go before tblContentByEntity, which their subqueries use to find
     * ContentId. Completions go after the content deletes, because
     * SQL_MARKED_AS_DELETE_TASK_COMPLETION reads them. The template tables come last because they
     * feed SQL_MARKED_AS_DELETE_TASK, and the final statement matches _EE by Status directly.
     */
    public static final String[] SQL_DELETE_MARKED_TASK = new String[]{
            "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskMap_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblContentFiles WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContentFiles_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContent WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContent_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",
            "DELETE FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",
            "DELETE FROM tblOutletTaskCompletion WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskCompletion_E \tWHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates_EE WHERE Status = "+ MARK_FOR_DELETE};


    /**
     * Copies the current view row into _E with Status forced to MARK_FOR_DELETE and every other
     * field kept. The removal then waits for save and is lost if cancel empties _E.
     */
    private static final String SQL_MARK_FOR_DELETE = "REPLACE INTO tblOutletTaskTemplates_E (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, " +
            "UseUserTypeForExecution,UseUserTypeForConfirmation, " +
            "TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, " +
            "ExecutionObligation, Status, SyncStatus) " +
            "SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, " +
            "UseUserTypeForExecution, UseUserTypeForConfirmation, " +
            "TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID,OrgStructureName,OrgStructureLevel,ExecutionObligation, "+
            MARK_FOR_DELETE+", SyncStatus "+
            "FROM vwOutletTaskTemplates " +
            "WHERE TaskTemplateId = '[TaskTemplateId]' ";

    /**
     * Deletes one template at once from the main, _E and _EE forms of each related table, then its
     * completions and its attached content. Here content is matched only by EntityId equal to the
     * template id. In each main or _E group, files and content go before the tblContentByEntity
     * row used to find them.
     */
    private static final String[] SQL_DELETE_TASK_NOT_SYNCED = new String[]{"DELETE FROM tblOutletTaskMap WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskMap_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskCompletion WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskCompletion_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[0],
            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[1],
            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[2],
            "DELETE FROM tblContentFiles WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]' ",
            "DELETE FROM tblContentFiles_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]' "};



    /**
     * Stages a fresh template in _EE and returns its id. OrgStructureName is the structure name
     * plus the main staff member's names in brackets. Each ifnull drops a NULL part together with
     * its leading space, so LName 'A', FName NULL and SName 'C' give ' (A C)'. With no main staff
     * link, a fixed suffix is added only if tblPreferences has pref_id 415 with value 1.
     */
    public static String createOutletTaskTemplate()
    {
        String newTaskTemplateId = Commons.makeNewGuidForDB();
        // Data comes from the first tblMobileModuleUser row joined to tblOrganizationalStructure;
        // with no such row nothing is inserted, yet the id is still returned. TaskSource is 4 when
        // MMMode is 0 and 3 otherwise. EndDate adds I_TASK_DEFAULT_DAYS minus one, so a setting of
        // 7 gives '+6 days', seven days counting today.
        MainDbProvider.execSQL(SQL_CREATE_TASK_OUTLET_TEMPLATE.replace("[newId]",newTaskTemplateId));
        // Fires whether or not the SELECT inserted a row.
        Notifier.tblOutletTaskTemplates_EE.fireEvent();
        return newTaskTemplateId;
    }

    public static void cancel()
    {
        MainDbProvider.execSQL(SQL_CLEAN_OUTLET_TASK_TEMPLATES);
    }

    /**
     * Purging marked templates first keeps the REPLACE from copying rows whose Status is
     * MARK_FOR_DELETE into tblOutletTaskTemplates. _E is not emptied afterwards.
     */
    public static void save()
    {
        deleteMarkedTask();
        MainDbProvider.execSQL(SQL_SAVE_OUTLET_TASK_TEMPLATES);
    }

    /**
     * Unlike createOutletTaskTemplate and delete, fires no _EE notification.
     */
    public static void startEdit(String templateId)
    {
        MainDbProvider.execSQL(SQL_START_EDIT.replace("[templateId]",templateId));
    }

    /**
     * Reads back the id that createOutletTaskTemplate or startEdit left in _EE.
     */
    public static String getUnsavedTaskId()
    {
        return MainDbProvider.queryForString(SQL_GET_UNSAVED_TASK_ID);
    }

    public static boolean isSavedTask(String taskTemplateId)
    {
        return MainDbProvider.hasRows(SQL_IS_SAVED_TASK.replace("[TaskTemplateID]",taskTemplateId));
    }

    /**
     * Returns true whenever the id has no row in _E, including an id that exists in no table at
     * all.
     */
    public static boolean isFromDictionary(String taskTemplateId)
    {
        return !MainDbProvider.hasRows(SQL_IS_FROM_DICTIONARY.replace("[TaskTemplateID]", taskTemplateId));
    }
    
    /**
     * save also runs this; called alone, it purges marked templates without copying _E.
     */
    public static void deleteMarkedTask(){
        MainDbProvider.execBlock(SQL_DELETE_MARKED_TASK);
    }

    /**
     * With cardType true, the removal is staged and takes effect on save. With false, the task is
     * erased from all tables at once, whether saved or not.
     */
    public static void delete(String taskTemplateId, boolean cardType) {

        if (cardType) {
            MainDbProvider.execSQL(SQL_MARK_FOR_DELETE.replace("[TaskTemplateId]", taskTemplateId));
            Notifier.tblOutletTaskTemplates_EE.fireEvent();
            // Returning here keeps the hard-delete loop from running after a template is marked.
            return;
        }

        for (String sql : SQL_DELETE_TASK_NOT_SYNCED) {
            MainDbProvider.execSQL(sql.replace("[TaskTemplateId]", taskTemplateId));
            // Fires after every statement, so one delete notifies listeners 26 times.
            Notifier.tblOutletTaskTemplates_EE.fireEvent();
        }
    }
}
