/*
 * Reads and writes the detail view of an outlet task: the template header with the current user's
 * rights on it, the completion record for one outlet, and the outlets, user types and content
 * linked to it. Each query is SQL text with bracketed tokens that String.replace fills before the
 * text goes to a DAO or to MainDbProvider. Completion writes go to tblOutletTaskCompletion when
 * isEditable is true. Otherwise they go to the working table tblOutletTaskCompletion_E, usually
 * after the row is copied there from vwOutletTaskCompletion. Rows stay in the working table until
 * save copies them to the main table or cancel deletes them.
 */
package com.solroren.sw.general.outlets_task.details.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;

/**
 * Every member is static and the class keeps no state of its own, so each method acts on the
 * database as soon as it is called.
 */
public class DbTaskDetail
{
    /**
     * The CTE me takes the org-structure id of the first tblMobileModuleUser row, mySubordinated
     * walks ParentId recursively to collect every node below it, and myUserTypes holds me's user
     * types. isExecutionAbility is 1 when the template restricts execution to no user type, or
     * when one of myUserTypes is allowed. isConfirmationAbility adds a condition in the restricted
     * case: the template must have a creator org structure, or the completion's executor must be a
     * subordinate. hasContent is 1 when a Status 2 file in the main or _E content tables belongs
     * to the template or to the completion's TaskId.
     */
    private static final String S_GET_TASK_TEMPLATE_INFO =
        "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)," +
        "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID UNION ALL SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID),"+
        "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me))" +
        " SELECT" +
        " ot.Name Name," +
        " ifnull(ot.Description,'') Description," +
        " ot.CreationDate CreationDate," +
        " t.TaskType_Name taskType," +
        " ot.PlannedAmount PlannedAmount," +
        " ot.CurrentDayTask CurrentDayTask," +
        " ot.StartDate StartDate," +
        " ot.EndDate EndDate," +
        " (ot.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired," +
        " ifnull(ot.OrgStructureName, '-') creatorName," +
        " srcc.Name StatusName," +
        " ot.Status Status," +
        " src.Name creationModule," +
        " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=ot.OrgStructureLevel), '-') creatorOrgStrLevel," +
        " (SELECT 1 FROM tblContent c INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID INNER JOIN tblContentFiles cf ON c.ContentID = cf.ContentID" +
        " WHERE ce.Status = 2 AND cf.Status = 2 AND ((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = ot.TaskTemplateId) OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId))" +
        " UNION SELECT 1 FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID INNER JOIN tblContentFiles_E cf ON c.ContentID = cf.ContentID" +
        " WHERE ce.Status = 2 AND cf.Status = 2 AND ((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = ot.TaskTemplateId) OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId))" +
        " ) hasContent," +
        " ot.OrgStructureID=me.OrgStructureID AND NOT(ot.Status=2 AND ot.SyncStatus=0) isEditable,"+
        "ot.SyncStatus=0 isSynced,"+
        " (NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=ot.TaskTemplateId AND Execution!=0) OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=ot.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) ) isExecutionAbility,"+
        "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=ot.TaskTemplateId AND Confirmation!=0) ) OR (EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=ot.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) AND (ot.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated) )))  isConfirmationAbility,"+
        "(SELECT 1 FROM tblOutletTaskTemplates_E WHERE TaskTemplateId=ot.TaskTemplateId) isLocal," +
        " ot.ExecutionObligation AS ExecutionObligation" +
        " FROM vwOutletTaskTemplates ot, me " +
        " LEFT JOIN tblTaskTypes t ON t.TaskType_ID = ot.TaskType_ID" +
        " LEFT JOIN vwOutletTaskCompletion tc ON ot.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = [outletId]" +
        " LEFT JOIN (SELECT s.OrgStructureID,s.Name creatorName,l.LValue creatorOrgStrLevel FROM tblGlobalLookup l, tblOrganizationalStructure s WHERE TableName='tblOrganizationalStructure' AND FieldName='Level' AND l.LKey=s.Level) os ON os.OrgStructureID=ot.OrgStructureID " +
        " LEFT JOIN (" +
        " SELECT LKey ID, LValue Name FROM tblGlobalLookup " +
        " WHERE TableName like 'tblOutletTaskTemplates' AND FieldName like 'TaskSource' " +
        " ) src ON src.ID = ot.TaskSource" +
        " LEFT JOIN (" +
        " SELECT LKey ID, LValue Name FROM tblGlobalLookup " +
        " WHERE TableName like 'tblOutletTaskTemplates' AND FieldName like 'Status' " +
        " ) srcc ON srcc.ID = ot.Status" +
        " WHERE ot.TaskTemplateId ='[taskTemplateId]' AND ot.Status <> 99 ";


    /**
     * The ss subquery always yields one row holding the fresh task id, template, outlet, and zero
     * Executed and Confirmed, so the LEFT JOIN never returns an empty result. With no matching
     * completion, the ifnull calls fall back to ss, the names fall back to '-', and SyncStatus
     * falls back to 1. An outlet id of -1 matches completions for every outlet, and rows come
     * newest ExecutionDate first. IncompleteReason is 0 unless the stored key exists in the
     * lookup.
     */
    private static final String S_GET_TASK_CONFIRMATION_INFO =
        " SELECT" +
        " ifnull(tc.TaskId, ss.TaskId) TaskId," +
        " ifnull(tc.Ol_id, ss.Ol_id) Ol_id," +
        " ifnull(tc.TaskTemplateId, ss.TaskTemplateId) TaskTemplateId," +
        " ifnull(tc.Executed, ss.Executed) Executed," +
        " ifnull(tc.ExecutorName, '-') Executor," +
        " tc.ExecutedSynced," +
        " tc.ExecutionComment ExecutionComment," +
        " tc.ExecutionDate ExecutionDate," +
        " ifnull(tc.Confirmed, ss.Confirmed) Confirmed," +
        " ifnull(tc.ConfirmatorName, '-') Confirmator," +
        " tc.ConfirmationComment ConfirmationComment," +
        " tc.ConfirmationDate ConfirmationDate," +
        " tc.ActualAmount ActualAmount," +
        " ifnull(tc.SyncStatus, 1) SyncStatus," +
        " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=tc.ExecutorLevel), '-') executorOrgStrLevel," +
        " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=tc.ConfirmatorLevel), '-') confirmatorOrgStrLevel," +
        " ifnull((SELECT LKey FROM tblGlobalLookup WHERE TableName LIKE '%tblOutletTaskCompletion%' AND FieldName LIKE '%IncompleteReason' AND LKey=tc.IncompleteReason), 0) IncompleteReason" +
        " FROM " +
        " ( SELECT '[taskId]' TaskId, '[taskTemplateId]' TaskTemplateId, [outletId] Ol_id, 0 Executed, 0 Confirmed ) ss " +
        " LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId = ss.TaskTemplateId AND (tc.Ol_id = ss.Ol_id OR ss.Ol_id = -1)" +
        " ORDER BY tc.ExecutionDate DESC ";

    /**
     * Copies every working row into the main table. SyncStatus is rewritten by the SQL expression
     * from SyncStatusFlag.qrySetNotSynced, and REPLACE overwrites any main row that conflicts on a
     * unique constraint.
     */
    public static final String S_SAVE_TASK_COMPLETION =
        "REPLACE INTO tblOutletTaskCompletion (" +
            " TaskId," +
            "Ol_id," +
            "TaskTemplateId," +
            "Executed," +
            "ExecutorId," +
            "ExecutionComment," +
            "ExecutionDate," +
            "ExecutorName," +
            "ExecutorLevel," +
            "Confirmed," +
            "ConfirmatorId," +
            "ConfirmationComment," +
            "ConfirmationDate," +
            "ConfirmatorName," +
            "ConfirmatorLevel," +
            "ActualAmount," +
            "ExecutedSynced," +
            "SyncStatus," +
            " IncompleteReason" +
            " ) SELECT TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate,ExecutorName,ExecutorLevel," +
            "Confirmed,ConfirmatorId,ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount,ExecutedSynced," +
            SyncStatusFlag.qrySetNotSynced("SyncStatus")
            + ", IncompleteReason" +
            " FROM tblOutletTaskCompletion_E";

    /**
     * Deletes the whole working table, not just one task's rows.
     */
    public static final String S_CANCEL_TASK_COMPLETION
        = "DELETE FROM tblOutletTaskCompletion_E ";

    /**
     * Returns a row for each file whose link has the template as EntityId, of any entity type, and
     * which has no viewing record for this outlet and template; cfv.ContentFileID is NULL when the
     * LEFT JOIN finds no such record.
     */
    private static final String S_IS_TASK_CONTENT_VIEWED =
        "SELECT 1 " +
        "FROM tblContentFiles cf " +
        " LEFT JOIN tblContentByEntity ce ON cf.ContentID=ce.ContentID " +
        "LEFT JOIN vwContentFilesViewed cfv ON cfv.ContentFileID=cf.ContentFileID AND cfv.Ol_id=[Ol_id] AND cfv.Item_id='[taskTemplateId]' " +
        "WHERE ce.EntityId ='[taskTemplateId]' AND cfv.ContentFileID ISNULL ";

    /**
     * Lists the names of user types allowed to execute the template, skipping Status 9 rows on
     * both sides, and sorts them with SQLite's LOCALIZED collation; [limit] becomes a LIMIT clause
     * or nothing.
     */
    private static final String S_GET_EXECUTORS_TYPES_LIST = "SELECT ut.UserType_Name UserType_Name FROM tblUserTypes ut " +
            " LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id = ut.UserType_id AND vt.Status!=9" +
            " WHERE ut.Status!=9 AND vt.Execution=1 AND vt.TaskTemplateId='[taskTemplateId]' ORDER BY ut.UserType_Name COLLATE LOCALIZED [limit]";

    /**
     * Same as the executors query, but filters on Confirmation instead of Execution.
     */
    private static final String S_GET_CONFIRMATORS_TYPES_LIST = "SELECT ut.UserType_Name UserType_Name FROM tblUserTypes ut " +
            " LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id = ut.UserType_id AND vt.Status!=9" +
            " WHERE ut.Status!=9 AND vt.Confirmation=1 AND vt.TaskTemplateId='[taskTemplateId]' ORDER BY ut.UserType_Name COLLATE LOCALIZED [limit]";

    /**
     * Both tokens are spliced into the SQL as they are, so [comment] must already have its single
     * quotes doubled, and [amount] must be a number or the word NULL.
     */
    private static final String S_SAVE_EXEC_COMMENT =
        "UPDATE tblOutletTaskCompletion SET ExecutionComment = '[comment]', ActualAmount=[amount] WHERE TaskId ='[taskId]'";

    private static final String S_SAVE_CONFIRM_COMMENT =
        "UPDATE tblOutletTaskCompletion SET ConfirmationComment = '[comment]' WHERE TaskId ='[taskId]'";

    /**
     * [reasonId] goes in unquoted as a number.
     */
    private static final String S_SAVE_NOT_EXEC_REASON =
        "UPDATE tblOutletTaskCompletion SET IncompleteReason = [reasonId] WHERE TaskId ='[taskId]'";

    /**
     * Subquery x reads preference rows -15 and -16, and each sum counts rows whose value is '1'.
     * When a sum is nonzero, the trading name or delivery address replaces OLName or OlAddress;
     * with neither row present the sums are NULL and the plain values are used. GROUP BY o.Ol_id
     * keeps one row per outlet even when the map links it more than once.
     */
    private static final String S_GET_OUTLET_LIST =
        "SELECT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address" +
        " FROM vwOutletTaskTemplates tt" +
        " INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId" +
        " INNER JOIN tblOutlets o ON o.OL_Id = tm.Ol_Id LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
        " WHERE tt.TaskTemplateId='[taskTemplateId]' AND tt.Status <> 99" +
        " GROUP BY o.Ol_id ORDER BY Name COLLATE LOCALIZED [limit]";

    /**
     * outletId only narrows the completion join, so a template with no completion at that outlet
     * still returns its row, with the completion-based columns computed from NULLs.
     */
    public static TaskTemplateModel getTaskTemplateModel(String taskTemplateId, long outletId)
    {
        return TaskTemplateDao.get().getTaskTemplateModel(S_GET_TASK_TEMPLATE_INFO
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[outletId]", Long.toString(outletId)));
    }

    /**
     * Each call puts a new GUID into [taskId], and it becomes the model's TaskId only when no
     * completion row exists yet. The mark and save methods later write under whatever taskId the
     * model carries.
     */
    public static TaskCompletionModel getTaskCompletionModel(String taskTemplateId, long outletId)
    {
        String query = S_GET_TASK_CONFIRMATION_INFO
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[taskId]", Commons.makeNewGuidForDB());
        return TaskCompletionDao.get().getTaskCompletionModel(query);
    }

    /**
     * Returns true when executed is 2, when the template is no longer Draft and is synced, or when
     * it has expired. Example: a Draft template that is synced and not expired, with executed 0,
     * gives false; a non-Draft synced one gives true. Each call runs both full queries.
     */
    public static boolean canEitOnlyEndDate(String taskTemplateId, long outletId)
    {
        TaskTemplateModel taskTemplateModel = getTaskTemplateModel(taskTemplateId, outletId);
        TaskCompletionModel taskCompletionModel = getTaskCompletionModel(taskTemplateId, outletId);

        return taskCompletionModel.executed == 2 || ((taskTemplateModel.status != ETaskStatus.Draft.getValue() && taskTemplateModel.isSynced) || taskTemplateModel.isExpired);
    }

    /**
     * A null limit returns the whole list; a limit of 5 turns [limit] into "LIMIT 5".
     */
    public static List<BindingOutletModel> getOutletList(String taskTemplateId, Integer limit)
    {
        String query = S_GET_OUTLET_LIST.replace("[taskTemplateId]", taskTemplateId)
            .replace("[limit]", limit == null ? "" : "LIMIT " + limit);
        return BindingOutletDao.get().getOutletList(query);
    }

    /**
     * Uses the same limit rule as getOutletList.
     */
    public static List<BindingUserTypeModel> getExecutorsTypesList(String taskTemplateId, Integer limit)
    {
        String query = S_GET_EXECUTORS_TYPES_LIST.replace("[taskTemplateId]", taskTemplateId)
                .replace("[limit]", limit == null ? "" : "LIMIT " + limit);
        return BindingUserTypeDao.get().getExecutorsTypesList(query);
    }

    public static List<BindingUserTypeModel> getConfirmatorsTypesList(String taskTemplateId, Integer limit)
    {
        String query = S_GET_CONFIRMATORS_TYPES_LIST.replace("[taskTemplateId]", taskTemplateId)
                .replace("[limit]", limit == null ? "" : "LIMIT " + limit);
        return BindingUserTypeDao.get().getConfirmatorsTypesList(query);
    }

    /**
     * Writes the completion row with the current user as executor, Executed equal to member, and
     * ExecutionDate set to the current local julian day. ss carries the new values and tc the
     * existing row. os builds the user's org-structure name, adding the main staff member's full
     * name in parentheses, or a fixed suffix when no staff is linked and preference 415 is 1. When
     * member is 1, Confirmed becomes 0, and ConfirmatorId, ConfirmationComment, ConfirmationDate
     * and ActualAmount become NULL because their sub-selects return no row. Otherwise these carry
     * over from tc, and SyncStatus is set to 1.
     */
    public static void markExecuted(TaskCompletionModel taskCompletionModel, int member, boolean isEditable) {
        String query = ("REPLACE INTO tblOutletTaskCompletion (TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate," +
                "ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId,ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus )" +
                " SELECT ss.TaskId, ss.Ol_id, ss.TaskTemplateId, ss.Executed, ss.ExecutorId, tc.ExecutionComment, ss.ExecutionDate," +
                " os.OrgStructureName,os.OrgStructureLevel,(SELECT CASE WHEN ss.Executed == 1 THEN 0 ELSE tc.Confirmed END)," +
                " (SELECT tc.ConfirmatorId WHERE ss.Executed!= 1)," +
                " (SELECT tc.ConfirmationComment WHERE ss.Executed!= 1)," +
                " (SELECT tc.ConfirmationDate WHERE ss.Executed!= 1)," +
                " tc.ConfirmatorName,tc.ConfirmatorLevel," +
                " (SELECT tc.ActualAmount WHERE ss.Executed!=1), tc.ExecutedSynced, ifnull(tc.IncompleteReason, 0), 1" +
                " FROM" +
                " ( SELECT '[taskId]' TaskId, [ol_id] Ol_id, '[taskTemplateId]' TaskTemplateId, [executed] Executed," +
                " (SELECT mm.OrgStructureId FROM tblMobileModuleUser mm) ExecutorId, julianday('now','localtime') ExecutionDate ) ss," +
                " (SELECT (os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (вакансия)' else '' end else ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end)" +
                " OrgStructureName, os.Level OrgStructureLevel FROM (SELECT OrgStructureId FROM tblMobileModuleUser) me" +
                " INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = me.OrgStructureId" +
                " LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = me.OrgStructureID AND sl.IsMain=1 LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id)os " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskId = ss.TaskId")
                .replace("[taskId]", taskCompletionModel.taskId)
                .replace("[taskTemplateId]", taskCompletionModel.taskTemplateId)
                .replace("[ol_id]", String.valueOf(taskCompletionModel.Ol_id))
                .replace("[executed]", String.valueOf(member));
        // The table name is swapped after the tokens are filled. vwOutletTaskCompletion lacks the
        // tbl prefix, so the REPLACE still reads tc from the view. Before that, INSERT OR IGNORE
        // copies the current row into the working table, and does nothing when it conflicts with a
        // row already there.
        if (!isEditable) {
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            MainDbProvider.execSQL("INSERT OR IGNORE INTO tblOutletTaskCompletion_E(TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel," +
                    " ConfirmatorId, ConfirmationDate, ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus) " +
                    "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, ConfirmationDate," +
                    " ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus FROM vwOutletTaskCompletion tc WHERE tc.TaskId='[taskId]' ".replace("[taskId]", taskCompletionModel.taskId));
        }
        MainDbProvider.execSQL(query);
    }


    /**
     * Has the same shape as markExecuted but records the current user as confirmator: Executed is
     * forced to 2, Confirmed is set to member, and the confirmator id, date, name and level come
     * from the current user. The executor fields keep the existing values and fall back to the
     * confirmer's own when no completion row exists. ConfirmationComment, ActualAmount and
     * IncompleteReason carry over, with the reason defaulting to 0.
     */
    public static void markConfirmed(TaskCompletionModel taskCompletionModel, int member, boolean isEditable) {
        String query = "REPLACE INTO tblOutletTaskCompletion (TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate," +
                "ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId,ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount,ExecutedSynced,IncompleteReason,SyncStatus )" +
                " SELECT ss.TaskId, ss.Ol_id, ss.TaskTemplateId, 2, ifnull(tc.ExecutorId, ss.ConfirmatorId), tc.ExecutionComment, ifnull(tc.ExecutionDate, ss.ConfirmationDate)," +
                " ifnull(tc.ExecutorName, os.OrgStructureName),ifnull(tc.ExecutorLevel, os.OrgStructureLevel)," +
                "ss.Confirmed, ss.ConfirmatorId, tc.ConfirmationComment, ss.ConfirmationDate, os.OrgStructureName,os.OrgStructureLevel," +
                "tc.ActualAmount, tc.ExecutedSynced,ifnull(tc.IncompleteReason, 0) IncompleteReason,1" +
                " FROM" +
                " ( SELECT '[taskId]' TaskId, [ol_id] Ol_id, '[taskTemplateId]' TaskTemplateId, [confirmed] Confirmed," +
                " (SELECT mm.OrgStructureId FROM tblMobileModuleUser mm) ConfirmatorId, julianday('now','localtime') ConfirmationDate )ss," +
                " (SELECT (os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (вакансия)' else '' end else ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end)" +
                " OrgStructureName, os.Level OrgStructureLevel FROM (SELECT OrgStructureId FROM tblMobileModuleUser) me" +
                " INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = me.OrgStructureId" +
                " LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = me.OrgStructureID AND sl.IsMain=1 LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id)os" +
                " LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskId = ss.TaskId";

        // Here the table name is swapped before the tokens are filled; the REPLACE writes the
        // whole row, taking earlier values from the view.
        if (!(isEditable))
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
        query = query.replace("[taskId]", taskCompletionModel.taskId)
                .replace("[taskTemplateId]", taskCompletionModel.taskTemplateId)
                .replace("[ol_id]", String.valueOf(taskCompletionModel.Ol_id))
                .replace("[confirmed]", String.valueOf(member));
        MainDbProvider.execSQL(query);
    }

    /**
     * Sets Confirmed to 0 and nulls every confirmation field for one TaskId, leaving the execution
     * fields alone. When not editable, S_COPY_FOR_EDIT first copies the row into the working
     * table, because an UPDATE on a missing row changes nothing.
     */
    public static void markUndefConfirmed(TaskCompletionModel taskCompletionModel, boolean isEditable)
    {
        String query = "UPDATE tblOutletTaskCompletion SET Confirmed = 0, ConfirmationDate = NULL, ConfirmatorId = NULL" +
                ", ConfirmationComment = NULL,ConfirmatorName = NULL,ConfirmatorLevel = NULL" +
                " WHERE TaskId ='[taskId]'";
        if(!(isEditable)){
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            MainDbProvider.execSQL(S_COPY_FOR_EDIT.replace("[taskId]", taskCompletionModel.taskId));
        }
        query = query.replace("[taskId]", taskCompletionModel.taskId);

        MainDbProvider.execSQL(query);
    }

    /**
     * executionComment must be non-null, since its quotes are doubled with String.replace; a null
     * actualAmount is written as NULL. On the non-editable path the row is copied into the working
     * table first, so the UPDATE finds it.
     */
    public static void saveExecComment(TaskCompletionModel taskCompletionModel, boolean isEditable)
    {
        String query = S_SAVE_EXEC_COMMENT.replace("[taskId]", taskCompletionModel.taskId)
            .replace("[comment]", taskCompletionModel.executionComment.replace("'", "''"))
            .replace("[amount]", taskCompletionModel.actualAmount == null ? "NULL" : String.valueOf(taskCompletionModel.actualAmount));
        if(!(isEditable)){
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            MainDbProvider.execSQL("INSERT OR IGNORE INTO tblOutletTaskCompletion_E(TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel," +
                    " ConfirmatorId, ConfirmationDate, ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus) " +
                    "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, ConfirmationDate," +
                    " ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus FROM vwOutletTaskCompletion tc WHERE tc.TaskId='[taskId]' ".replace("[taskId]", taskCompletionModel.taskId));
        }
        MainDbProvider.execSQL(query);
    }

    /**
     * Works like saveExecComment but writes only confirmationComment, which must also be non-null.
     */
    public static void saveConfirmComment(TaskCompletionModel taskCompletionModel, boolean isEditable)
    {
        String query = S_SAVE_CONFIRM_COMMENT.replace("[taskId]", taskCompletionModel.taskId)
            .replace("[comment]", taskCompletionModel.confirmationComment.replace("'", "''"));
        if(!(isEditable)){
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            MainDbProvider.execSQL("INSERT OR IGNORE INTO tblOutletTaskCompletion_E(TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel," +
                    " ConfirmatorId, ConfirmationDate, ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus) " +
                    "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, ConfirmationDate," +
                    " ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus FROM vwOutletTaskCompletion tc WHERE tc.TaskId='[taskId]' ".replace("[taskId]", taskCompletionModel.taskId));
        }
        MainDbProvider.execSQL(query);
    }

    /**
     * When not editable, markExecuted runs before the UPDATE. It copies the row into the working
     * table and rewrites it with Executed 1, or 2 when the model's executed is 2. Executed 1 also
     * clears the confirmation there, and the reason is then set on that working row.
     */
    public static void saveNotExecutedReason(TaskCompletionModel taskCompletionModel, boolean isEditable)
    {
        String query = S_SAVE_NOT_EXEC_REASON.replace("[taskId]", taskCompletionModel.taskId)
                .replace("[reasonId]", taskCompletionModel.incompleteReasonID != 0
                        ? String.valueOf(taskCompletionModel.incompleteReasonID) : String.valueOf(0));
        if(!(isEditable)){
            query = query.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            markExecuted(taskCompletionModel, taskCompletionModel.executed != 2 ? 1 : 2, isEditable);
        }

        MainDbProvider.execSQL(query);
    }

    /**
     * Marks Executed 0 when no reason is chosen and 1 when one is, then stores the reason.
     * Example: reason 3 with isEditable false calls markExecuted with 1. saveNotExecutedReason
     * then calls it again with 1, or 2 if the model's executed is 2, since the first call does not
     * change the model, and finally sets IncompleteReason to 3.
     */
    public static void saveNotExecutedTaskAndReason(TaskCompletionModel taskCompletionModel, boolean isEditable){
        markExecuted(taskCompletionModel, taskCompletionModel.incompleteReasonID == 0 ? 0 : 1, isEditable);
        saveNotExecutedReason(taskCompletionModel, isEditable);
    }

    /**
     * Lookup key 0 is left out of the choices; saveNotExecutedTaskAndReason treats 0 as no reason
     * chosen.
     */
    public static List<SpinnerItemModel> getReasonList()
    {
        return SpinnerDao.get().getSpinnerItemModels(DbOutletTaskRequisite.getGlobalLookupQuery("tblOutletTaskCompletion",
                "IncompleteReason", " AND LKey <> 0 "));
    }

    /**
     * The copy must run before cancel, which deletes every working row; reversing the order would
     * lose the edits.
     */
    public static void save()
    {
        MainDbProvider.execSQL(S_SAVE_TASK_COMPLETION);
        cancel();
    }


    /**
     * Returns true unless a link of this type and id with Status other than 9 has a file whose
     * ReadyToUse is 0. A link with no file row does not block, because the NOTNULL test fails on
     * the LEFT JOIN's NULL, and an entity with no content counts as ready.
     */
    public static boolean isTaskContentsReady(String taskTemplateId, int contentType)
    {
        String query = "SELECT 1 FROM tblContentByEntity ce LEFT JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID " +
            "WHERE ce.EntityTypeId = [typeId] AND ce.EntityId = '[entityId]' AND ce.Status != 9 AND cf.ReadyToUse NOTNULL AND cf.ReadyToUse = 0";

        return !MainDbProvider.hasRows(query.replace("[entityId]", taskTemplateId).replace("[typeId]", String.valueOf(contentType)));
    }

    /**
     * Checks both the main and the working content tables, and returns true only when neither has
     * a live link whose file has a non-zero TransferDirection.
     */
    public static boolean isTaskContentsLoaded(String taskTemplateId, int contentType) {


        String query = "SELECT 1 FROM tblContentByEntity ce LEFT JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID" +
            " WHERE ce.EntityTypeId = [typeId] AND ce.EntityId = '[entityId]' AND ce.Status != 9 AND cf.TransferDirection NOTNULL AND cf.TransferDirection != 0" +
            " UNION ALL" +
            " SELECT 1 FROM tblContentByEntity_E cee LEFT JOIN tblContentFiles_E cfe ON cee.ContentID = cfe.ContentID" +
            " WHERE cee.EntityTypeId = [typeId] AND cee.EntityId = '[entityId]' AND cee.Status != 9 AND cfe.TransferDirection NOTNULL AND cfe.TransferDirection != 0";

        return !MainDbProvider.hasRows(query.replace("[entityId]", taskTemplateId).replace("[typeId]", String.valueOf(contentType)));
    }

    /**
     * Returns true when every linked file has a viewing record for this outlet, and also when no
     * file is linked at all.
     */
    public static boolean isTaskContentsViewed(String taskTemplateId, long outletId)
    {
        String query = S_IS_TASK_CONTENT_VIEWED
            .replace("[taskTemplateId]", taskTemplateId)
            .replace("[Ol_id]", String.valueOf(outletId));

        return !MainDbProvider.hasRows(query);
    }

    public static void cancel()
    {
        MainDbProvider.execSQL(S_CANCEL_TASK_COMPLETION);
    }

    /**
     * A working row counts as empty when it has Executed 0 or 1, Confirmed 0, no execution
     * comment, and no Status 2 content linked by its TaskId.
     */
    private static final String S_CLEAR_EMPTY_TASK_COMPLETION =
      "DELETE FROM tblOutletTaskCompletion_E WHERE Executed IN (1,0) AND Confirmed = 0 AND ExecutionComment ISNULL AND NOT EXISTS " +
        "(SELECT 1 FROM tblContentByEntity_E ce INNER JOIN tblContentFiles_E cf ON ce.ContentID = cf.ContentID AND cf.Status = 2 AND ce.Status = 2 " +
        "WHERE ce.EntityId=TaskId)";

    /**
     * Applies the same emptiness test as the working-table version, this time to the main table
     * and the main content tables.
     */
    private static final String S_CLEAR_EMPTY_TASK_COMPLETION_MAIN_TABLE =
        "DELETE FROM tblOutletTaskCompletion WHERE Executed IN (1,0) AND Confirmed = 0 AND ExecutionComment ISNULL AND NOT EXISTS " +
        "(SELECT 1 FROM tblContentByEntity ce INNER JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID AND cf.Status = 2 AND ce.Status = 2 " +
        "WHERE ce.EntityId=TaskId)";

    /**
     * isEditable selects the main table, otherwise the working table, which matches where the
     * write methods put their rows.
     */
    public static void clearEmptyTaskCompletion(boolean isEditable)
    {
        String query = isEditable ? S_CLEAR_EMPTY_TASK_COMPLETION_MAIN_TABLE : S_CLEAR_EMPTY_TASK_COMPLETION;

        MainDbProvider.execSQL(query);
    }


    /**
     * Copies one task's row from the view into the working table. INSERT OR IGNORE leaves a
     * conflicting working row unchanged, so a second copy in the same edit does not overwrite
     * earlier working changes.
     */
    private static final String S_COPY_FOR_EDIT =
        "INSERT OR IGNORE INTO tblOutletTaskCompletion_E(TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel," +
        " ConfirmatorId, ConfirmationDate, ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus) " +
        "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, ConfirmationDate," +
        " ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, SyncStatus FROM vwOutletTaskCompletion tc WHERE tc.TaskId='[taskId]' ";

    /**
     * Passes the id to OutletInfoDao and runs no query of its own.
     */
    public static OutletInfoModel getOutletInfo(long outletId){
        return OutletInfoDao.get().getOutletInfo(outletId);
     }
}
