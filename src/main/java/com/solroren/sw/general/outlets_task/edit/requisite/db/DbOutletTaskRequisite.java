package com.solroren.sw.general.outlets_task.edit.requisite.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTaskTemplateModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListDao;

import java.util.List;

/**
 * The requisites of the task template being created or edited. The wizard works on the copy in
 * tblOutletTaskTemplates_EE (made by DbOutletTaskTemplate.createOutletTaskTemplate or startEdit);
 * save moves it to the main table or to the event's _E table, cancel drops it.
 */
public class DbOutletTaskRequisite {

    private static final String SQL_TEMPLATE =
            "SELECT ot.TaskTemplateId TaskTemplateId, ot.Name Title, ifnull(ot.Description,'') Description," +
            " ot.CreationDate Date, ot.StartDate StartDate, ot.EndDate EndDate, ot.Status Status," +
            " ot.CurrentDayTask DayIndicator, ot.PlannedAmount PlannedAmount," +
            " (SELECT LValue FROM tblGlobalLookup WHERE TableName='tblOutletTaskTemplates' AND FieldName='TaskSource' AND LKey=ot.TaskSource) TaskSource," +
            " ifnull(ot.OrgStructureName,'-') Author," +
            " ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName='tblOrganizationalStructure' AND FieldName='Level' AND LKey=ot.OrgStructureLevel),'-') OrgStrLvl," +
            " ifnull(ot.TaskType_ID,0) TaskType, ifnull(ot.ExecutionObligation,0) ExecutionObligation" +
            " FROM tblOutletTaskTemplates_EE ot WHERE ot.TaskTemplateId='[templateId]'";

    /**
     * The fields a requisite page writes; anything else is refused.
     */
    private static final String[] FIELDS = {"Name", "Description", "CreationDate", "StartDate", "EndDate",
            "Status", "TaskType_ID", "ExecutionObligation", "PlannedAmount", "CurrentDayTask"};

    /**
     * A task needs its title.
     */
    private static final String SQL_CAN_SAVE =
            "SELECT 1 FROM tblOutletTaskTemplates_EE WHERE length(trim(ifnull(Name,'')))>0";

    private static final String COLUMNS = "TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID," +
            " PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate," +
            " EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status";

    private static final String[] SQL_SAVE_TO_MAIN_TABLE = {
            "REPLACE INTO tblOutletTaskTemplates (" + COLUMNS + ", SyncStatus) SELECT " + COLUMNS + ", "
                    + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutletTaskTemplates_EE",
            "DELETE FROM tblOutletTaskTemplates_EE"
    };

    private static final String[] SQL_SAVE_TO_TEMP_TABLE = {
            "REPLACE INTO tblOutletTaskTemplates_E (" + COLUMNS + ", SyncStatus) SELECT " + COLUMNS + ", "
                    + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutletTaskTemplates_EE",
            "DELETE FROM tblOutletTaskTemplates_EE"
    };

    private static final String SQL_CANCEL = "DELETE FROM tblOutletTaskTemplates_EE";

    private static final String SQL_TASK_TYPES =
            "SELECT 0 ColumnId, '' ColumnName, 0 priority WHERE EXISTS(SELECT 1 FROM tblTaskTypes WHERE ifnull(Status,2)!=9)" +
            " UNION ALL SELECT TaskType_ID, TaskType_Name, 1 FROM tblTaskTypes WHERE ifnull(Status,2)!=9" +
            " ORDER BY priority, ColumnName COLLATE LOCALIZED";

    /**
     * Writes one requisite of the template; the value is bound, a null value clears the field.
     */
    public static void saveField(String taskTemplateId, String field, String value) {
        boolean known = false;
        for (String f : FIELDS) {
            known |= f.equals(field);
        }
        if (!known || taskTemplateId == null)
            return;
        MainDbProvider.execSQL("UPDATE tblOutletTaskTemplates_EE SET " + field + "=? WHERE TaskTemplateId=?",
                value, taskTemplateId);
        Notifier.tblOutletTaskTemplates_EE.fireEvent();
    }

    public static boolean canSave() {
        return MainDbProvider.hasRows(SQL_CAN_SAVE);
    }

    /**
     * true writes to the main table, false to the event's _E table; the edit copy is dropped either
     * way. The row is marked as not synced so the next sync sends it.
     */
    public static void save(boolean saveIntoMainTable) {
        MainDbProvider.execBlock(saveIntoMainTable ? SQL_SAVE_TO_MAIN_TABLE : SQL_SAVE_TO_TEMP_TABLE);
        Notifier.tblOutletTaskTemplates_EE.fireEvent();
    }

    public static void cancel() {
        MainDbProvider.execSQL(SQL_CANCEL);
    }

    public static OutletTaskTemplateModel getOutletTaskTemplateModel(String taskTemplateId) {
        if (taskTemplateId == null)
            return null;
        return OutletTasksListDao.get().getOutletTaskTemplateModel(
                SQL_TEMPLATE.replace("[templateId]", taskTemplateId.replace("'", "''")));
    }

    /**
     * The statuses a task can take, from tblGlobalLookup.
     */
    public static List<SpinnerItemModel> getStatusListCursor() {
        return SpinnerDao.get().getSpinnerItemModels(getGlobalLookupQuery("tblOutletTaskTemplates", "Status", ""));
    }

    /**
     * The task types, led by an empty row (id 0, no type) when there are any.
     */
    public static List<SpinnerItemModel> getTypeTaskListCursor() {
        return SpinnerDao.get().getSpinnerItemModels(SQL_TASK_TYPES);
    }

    /**
     * The values of a looked-up field as ColumnId/ColumnName rows; condition is added to the WHERE
     * clause as it is (e.g. " AND LKey <> 0 ").
     */
    public static String getGlobalLookupQuery(String tableName, String fieldName, String condition) {
        return "SELECT LKey ColumnId, LValue ColumnName FROM tblGlobalLookup WHERE TableName='" + tableName
                + "' AND FieldName='" + fieldName + "'" + (condition == null ? "" : condition) + " ORDER BY LKey";
    }
}
