/*
 * Builds and runs the SQLite queries behind a task list that can be viewed per task template or
 * per outlet. Group rows come from two ListCmd subclasses, child rows come from two static
 * methods, and there is also a total counter, a summary cursor per obligation and lookup lists for
 * filter pickers. Each query is a constant template whose bracketed placeholders are filled with
 * String.replace from preferences, localized labels, caller selection and order text, and the
 * filter text of a TasksFilter. Group commands keep the assembled SQL in the inherited mSqlCmd, so
 * update must run before getGroupItems reads it; the constructors do this. Every task query keeps
 * only templates whose date window contains today.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;
import java.util.Locale;

/**
 * Holds only static query templates, static entry points and nested command classes. It has no
 * instance state, so every method rebuilds its SQL from the current preference values on each
 * call.
 */
public class DbAllTasks
{
    //..Aggregate queries..//

    /**
     * Tasks grouped list. Bracketed placeholders are replaced at runtime.
     */
    private static final String SQL_GROUP_ALL_MY_TASK = "WITH executed AS (SELECT count(DISTINCT tc.OL_ID) Executed, tc.TaskTemplateId FROM vwOutletTaskCompletion tc " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
            "AND tc.Executed = 2 [filter] GROUP BY tc.TaskTemplateId), " +
            "newTasks AS (SELECT tm.TaskTemplateId FROM vwOutletTaskMap tm " +
                      "LEFT JOIN tblOutletTaskViewStatus vs ON tm.TaskTemplateId = vs.TaskTemplateId " +
                      "WHERE vs.ViewStatus ISNULL )" +
            "SELECT tt.TaskTemplateId TaskTemplateId,tt.Name Name,ifnull(tt.OrgStructureName, '-') OwnerOrAddress,tm.Ol_Id OL_Id," +
            "ifnull(exec.Executed, 0) Executed, " +
            "max(count(DISTINCT tm.Ol_Id) - ifnull(exec.Executed, 0), 0) NotExecuted, count(DISTINCT tm.Ol_Id) childCount," +
            "(SELECT 1 FROM tblContent c " +
            "INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
            "WHERE ce.Status = 2 AND (" +
            "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
            "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)) " +
            ") HasContent,tt.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) isOwner,tt.ExecutionObligation ExecutionObligation,s.LKey Source," +
            "ttype.TaskType_Name TaskType, strftime('%d.%m.%Y', tt.StartDate) StartDate, strftime('%d.%m.%Y', tt.EndDate) EndDate," +
            " newTasks.TaskTemplateId = tt.TaskTemplateId isNew, [lastSoldExpression] LastSold FROM vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
            "INNER JOIN (SELECT * FROM tblGlobalLookup WHERE TableName LIKE '%tblOutletTaskTemplates' AND FieldName LIKE '%TaskSource') s ON s.LKey = tt.TaskSource " +
            "LEFT JOIN tblTaskTypes ttype ON ttype.TaskType_ID = tt.TaskType_ID " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId " +
            "LEFT JOIN newTasks ON newTasks.TaskTemplateId = tt.TaskTemplateId " +
            "[lastSoldQuery] " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
            "AND((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
            "OR EXISTS( SELECT 1 FROM vwOutletTaskTemplateUserTypes tut WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
            "AND tut.UserType_id = ( SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN" +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) OR " +
            "ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) " +
            "AND tt.Status <> 99 [filter] [selection] GROUP BY tm.TaskTemplateId ORDER BY [order_by]";

    /**
     * Outlets grouped list. Bracketed placeholders are replaced at runtime.
     */
    private static final String SQL_GROUP_ALL_MY_OUTLETS = "WITH executed AS (SELECT count(DISTINCT tc.TaskTemplateId) Executed, tc.OL_ID FROM vwOutletTaskCompletion tc " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
            "AND tc.Executed = 2 [filter] [selection] GROUP BY tc.OL_ID)" +
            "SELECT tt.TaskTemplateId TaskTemplateId,[field_name] Name,[field_address] OwnerOrAddress,tm.Ol_Id Ol_Id," +
            "ifnull(exec.Executed, 0) Executed, " +
            "max(count(DISTINCT tt.TaskTemplateId) - ifnull(exec.Executed, 0), 0) NotExecuted, count(DISTINCT tt.TaskTemplateId) childCount," +
            "0 HasContent, 0 Source, 0 ExecutionObligation, null TaskType, 0 isOwner, " +
            "strftime('%d.%m.%Y', tt.StartDate) StartDate, strftime('%d.%m.%Y', tt.EndDate) EndDate, 0 isNew, [lastSoldExpression] LastSold " +
            "FROM vwOutletTaskMap tm " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN tblOrganizationalStructure orgs ON orgs.OrgStructureID = tt.OrgStructureID " +
            "LEFT JOIN tblOrganizationalStructureUserTypes orgsut ON orgsut.OrgStructureID = orgs.OrgStructureID " +
            "LEFT JOIN executed exec ON tm.OL_ID = exec.OL_ID " +
            "[lastSoldQuery] " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
            "AND((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
            "OR EXISTS( SELECT 1 FROM vwOutletTaskTemplateUserTypes tut WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
            "AND tut.UserType_id = ( SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN" +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) OR " +
            "ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) " +
            "AND tt.Status <> 99 [filter] [selection] GROUP BY tm.OL_Id ORDER BY [order_by] ";

    /**
     * Common table expression that is spliced into SQL_GET_ALL_TASKS only when executed counts are
     * requested. It counts, per template, the distinct outlets whose completion row has Executed =
     * 2. The trailing "), " lets it sit in front of the newTasks CTE in the same WITH list. Its
     * window ends on EndDate itself ('+0 days'), with no history extension.
     */
    private static final String EXECUTED_TASKS_SUBQUERY =
            "executed AS( " +
                    "SELECT " +
                        "count(DISTINCT tc.OL_ID) Executed, " +
                        "tc.TaskTemplateId " +
                    "FROM " +
                        "vwOutletTaskCompletion tc " +
                        "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
                        "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
                        "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                        "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE " +
                        "date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+0 days') " +
                        "AND tc.Executed = 2 " +
                    "GROUP BY " +
                        "tc.TaskTemplateId " +
             "), ";

    /**
     * Sums one value per active template. The inner query groups by template and the outer sum
     * adds the groups together. The EXECUTED placeholders are written as SQL block comments, so
     * the template still parses when they are replaced with an empty string. Unlike the list
     * queries, the window ends on EndDate and no history days are added.
     */
    private static final String SQL_GET_ALL_TASKS = "WITH " +
            "/*[EXECUTED_SUB]*/" +
            "newTasks AS ( " +
                "SELECT tm.TaskTemplateId FROM vwOutletTaskMap tm " +
                "LEFT JOIN tblOutletTaskViewStatus vs ON tm.TaskTemplateId = vs.TaskTemplateId " +
                "WHERE vs.ViewStatus ISNULL " +
            ") " +
        " SELECT sum([returnField]) FROM( SELECT [innerSelection] FROM vwOutletTaskTemplates tt " +
        "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
        "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
        "/*[EXECUTED_JOIN]*/ " +
        "LEFT JOIN newTasks ON newTasks.TaskTemplateId = tt.TaskTemplateId " +
        "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date( tt.EndDate, 'localtime') " +
        "AND(" +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes " +
                "WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
            "OR EXISTS( " +
                "SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 AND tut.UserType_id = ( " +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(" +
                        "SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1))" +
                    ")" +
                ")" +
            " OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) " +
            "AND tt.Status <> 99 " +
        "GROUP BY tm.TaskTemplateId) ";

    /**
     * Produces one row per ExecutionObligation value that still has open work today. The tasks CTE
     * collects templates that have at least one mapped outlet without a completion row
     * (tc.TaskTemplateId ISNULL), and the outlets CTE collects outlets with at least one such open
     * template. The final select groups templates by obligation and keeps only obligations where
     * both totals are above zero. [TASK_OBLIGATION] must be a comma-separated list of integers for
     * the IN clause.
     */
    private static final String GET_NOT_EXEC_TASKS_IN_OUTLETS = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
            "tasks(TaskTemplateId, ExecutionObligation) AS (SELECT tm.TaskTemplateId,tt.ExecutionObligation FROM vwOutletTaskMap tm " +
                "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
                "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime') AND tt.Status <> 99 " +
                "AND (NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) " +
                "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) ) " +
                "AND tt.ExecutionObligation IN([TASK_OBLIGATION]) AND tc.TaskTemplateId ISNULL " +
                "GROUP BY tt.TaskTemplateId, tt.ExecutionObligation ), " +
            "outlets(Ol_Id, ExecutionObligation) AS (SELECT tm.Ol_Id,tt.ExecutionObligation FROM vwOutletTaskMap tm " +
                "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
                "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime') AND tt.Status <> 99 " +
                "AND tt.ExecutionObligation IN([TASK_OBLIGATION]) AND tc.TaskTemplateId ISNULL " +
                "GROUP BY tm.Ol_Id, tt.ExecutionObligation )" +
            "SELECT TaskTemplateId,ExecutionObligation," +
                "(SELECT DISTINCT COUNT(TaskTemplateId)FROM tasks WHERE tasks.ExecutionObligation = tt.ExecutionObligation) totalTasks," +
                "(SELECT DISTINCT COUNT(Ol_Id) FROM outlets WHERE outlets.ExecutionObligation = tt.ExecutionObligation) totalOutlets " +
            "FROM vwOutletTaskTemplates tt GROUP BY tt.ExecutionObligation HAVING totalTasks > 0 AND totalOutlets > 0";

    /**
     * Common base for the two group list commands. The mSqlFilterExpression and mSqlCmd fields
     * used by the subclasses are inherited from FilterSqlCommand.
     */
    public static abstract class ListCmd extends FilterSqlCommand
    {
        /**
         * Rebuilds the group SQL from the filter, an extra WHERE fragment and an ORDER BY
         * fragment. A null orderBy selects the subclass default ordering.
         */
        public abstract void update(TasksFilter complexFilter, String selection, String orderBy);

        /**
         * Runs the SQL assembled by the last update call and maps each row to a group model.
         */
        public abstract List<TasksDictionaryGroupModel> getGroupItems();
    }

    /**
     * Delegates to the command's own update so the next getGroupItems call reflects the new
     * filter, selection and order.
     */
    public static void updateGroup(ListCmd listCmd, TasksFilter complexFilter, String selection, String orderBy)
    {
        listCmd.update(complexFilter, selection, orderBy);
    }

    /**
     * Returns the sum over active templates of either the executed outlet count or the mapped
     * outlet count. For example, two templates mapped to 3 and 4 outlets give 7 when
     * isUseExecutedCount is false. If 1 and 0 of those outlets are executed, the result is 1 when
     * it is true.
     */
    public static int getTasksCount(boolean isUseExecutedCount)
    {
        final int count;
        // The four replacements must agree with each other: the inner column alias must match
        // [returnField], and the executed CTE and its LEFT JOIN are both inserted or both removed.
        // Otherwise exec.Executed would reference a missing alias.
        final String sql = SQL_GET_ALL_TASKS.replace("[returnField]", isUseExecutedCount ?
                "Executed" : "childCount").replace("[innerSelection]",
                isUseExecutedCount? "ifnull(exec.Executed, 0) Executed ": "count(DISTINCT tm.Ol_Id) childCount ")
                .replace("/*[EXECUTED_SUB]*/", isUseExecutedCount ? EXECUTED_TASKS_SUBQUERY : "")
                .replace("/*[EXECUTED_JOIN]*/", isUseExecutedCount ? "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId " : "");

        final Cursor cursor = MainDbProvider.query(sql);
        try
        {
            // An empty result gives 0. A sum over no groups is NULL in SQLite, and getInt reads
            // that NULL as 0.
            count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        finally
        {
            // The cursor is closed even when reading it throws, so the count query never leaves a
            // cursor open.
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * The constructor immediately assembles the SQL with the default order, so the returned
     * command is ready for getGroupItems.
     */
    public static DbTasksGroupListCmd createGroupTask(TasksFilter complexFilter, String selection)
    {
        return new DbTasksGroupListCmd(complexFilter, selection);
    }

    /**
     * Builds the task group SQL with no selection and the default order only to test the filter
     * text. It returns whatever MainDbProvider.validateSql reports for that statement.
     */
    public static boolean validateGroupTaskQuery(TasksFilter complexFilter)
    {
        return MainDbProvider.validateSql(new DbTasksGroupListCmd(complexFilter, null).getSqlCommand());
    }


    /**
     * Child list in tasks mode: outlets of one task, grouped under status headers.
     */
    private static final String SQL_CHILD_LIST_TASKS_MODE = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
            "UNION ALL SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
            "taskOutlets AS ( " +
                "SELECT tt.TaskTemplateId TaskTemplateId,[field_name] Name,[field_address] OwnerOrAddress," +
                "ifnull(tc.Executed, 0) Executed,ifnull(tc.Confirmed, 0) Confirmed,tc.ExecutionComment ExecutionComment," +
                "tc.ConfirmationComment ConfirmationComment,tt.ExecutionObligation ExecutionObligation,tm.OL_Id OL_Id,tt.CreationDate CreationDate,tt.OrgStructureID OrgStructureID, " +
                "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                "FROM vwOutletTaskTemplates tt INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                "INNER JOIN tblOutlets o ON tm.OL_Id = o.Ol_Id " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId " +
                "AND tc.Ol_id=tm.OL_Id " +
                "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                "WHERE tt.TaskTemplateId=[task_template_id] " +
                "AND date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                "[filters] " +
                "GROUP BY tt.TaskTemplateId, tm.OL_Id" +
             "), " +    //..End of outlets
            "headers AS (" +
                "SELECT '[not_executed]'  Header, ot.Ol_Id Ol_Id, 1 SortOrder FROM taskOutlets ot  " +
                "WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0  " +
                "UNION ALL " +
                "SELECT '[not_executed_by_reason]', ot.Ol_Id, 2 SortOrder FROM taskOutlets ot " +
                "WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0  " +
                "UNION ALL " +
                "SELECT '[executed]', ot.Ol_Id, 3 FROM taskOutlets ot WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
                "UNION ALL " +
                "SELECT '[not_confirmed]', ot.Ol_Id, 4 FROM taskOutlets ot WHERE ot.Confirmed = 2 " +
                "UNION ALL " +
                "SELECT '[confirmed]', ot.Ol_Id, 5 FROM taskOutlets ot WHERE ot.Confirmed = 1) " +
            "SELECT tt.TaskTemplateId TaskTemplateId,tt.Name Name,tt.OwnerOrAddress OwnerOrAddress," +
                "tt.OL_Id OL_Id,tc.Executed Executed,tc.Confirmed Confirmed,tc.ExecutionComment " +
                "ExecutionComment,tc.ConfirmationComment ConfirmationComment,tt.ExecutionObligation ExecutionObligation," +
                "0 isOwner, " +
                "EXISTS(SELECT 1 FROM tblContent c " +
                "INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
                "WHERE ce.Status = 2 AND (" +
                "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)) " +
                ") HasContent,0 TaskSource, null StartDate, null EndDate, 1 Priority,h.SortOrder SortOrder,tt.CreationDate CreationDate,ifnull(vs.ViewStatus ISNULL, 1) isNew, [lastSoldExpression] LastSold " +
            "FROM taskOutlets tt, me " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId " +
            "AND tc.Ol_id=tt.Ol_Id " +
            "INNER JOIN headers h ON h.OL_Id = tt.OL_Id " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId " +
            "AND vs.Ol_id = tt.Ol_Id " +
            "[lastSoldQuery] " +
            "UNION ALL SELECT null, Header || ' (' || count(Header) || ')'," +
            " null, 0, 0, 0, null, null, 0, 0, 0, 0, null, null, 0, SortOrder, 0, 0, 0 FROM headers GROUP BY Header " +
            "ORDER BY SortOrder, Priority, [sort_order] ";


    /**
     * Returns the outlets of one task template as child rows, with a synthetic header row in front
     * of each status group. Header rows have a null TaskTemplateId, a name such as "Label (3)"
     * that counts the rows in that group, and Priority 0. Item rows have Priority 1, so ordering
     * by SortOrder and then Priority places each header directly above its items. orderBy must
     * name a result column such as CreationDate, because the ORDER BY applies to the whole UNION
     * ALL.
     */
    public static List<TasksDictionaryChildModel> createChildTasksModeCO(String taskTemplateId, String orderBy, TasksFilter complexFilter)
    {
        // The preference chooses which outlet column fills the Name field of each child row.
        String field_name = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ?
                "o.OLTradingName" : "o.OLName";

        // Likewise chooses which address column fills OwnerOrAddress.
        String field_address = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ?
                "o.OLDeliveryAddress" : "o.OLAddress";
        // Optional join that packs last-sold colours per outlet into one integer. Each ColorID
        // gets a two-bit slot holding 1 when UseColorOfCountry is 0 and 2 otherwise (including
        // null). For example, ColorID 3 with flag 0 gives 1<<4 = 16 and ColorID 1 with no focus
        // list gives 2<<0 = 2, for a total of 18. The alias is tt because the outer query reads
        // outlets through the taskOutlets CTE. A null value means the preference is off, and then
        // LastSold becomes the constant 0.
        String sqlLastSoldGoodsJoin = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ?
                " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1" +
                        " else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                        " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                        " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                        " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                        " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "tt") : null;

        // The context supplies the localized header labels. These are pasted between single quotes
        // in the headers CTE.
        Context context = CoreApplication.getContext();

        // sqlEscapeString wraps the id in quotes and doubles any inner quote, so ab'c becomes
        // 'ab''c'. [task_history] extends the visible window past EndDate: with EndDate on the
        // 10th and 3 history days, the rows show through the 13th. The label placeholders keep
        // their brackets, so "[executed]" does not match inside "[not_executed]" or
        // "[not_executed_by_reason]".
        String sql = SQL_CHILD_LIST_TASKS_MODE
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[task_template_id]", DatabaseUtils.sqlEscapeString(taskTemplateId))
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[field_name]", field_name)
                .replace("[field_address]", field_address)
                .replace("[filters]", complexFilter != null ? FilterHelper.setupGps(complexFilter.getComplexFilter()) : "" )
                .replace("[sort_order]", TextUtils.isEmpty(orderBy) ? "CreationDate" : orderBy)
                .replace("[lastSoldExpression]", sqlLastSoldGoodsJoin != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", sqlLastSoldGoodsJoin != null ? sqlLastSoldGoodsJoin : "");

        // The DAO runs the SQL and converts each row, including the header rows, into a
        // TasksDictionaryChildModel.
        return TasksDictionaryChildDao.get().getTasksDictionaryChilds(sql);
    }



    /**
     * Child list in outlets mode: tasks of one outlet, grouped under status headers.
     */
    private static final String SQL_CHILD_LIST_OUTLETS_MODE = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, " +
                "me WHERE o.ParentId=me.OrgStructureID " +
                "UNION ALL " +
                "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
                    "WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
            "outletTasks AS ( " +
                "SELECT tt.TaskTemplateId TaskTemplateId,tt.Name Name,ifnull(tc.Executed, 0) Executed," +
                "ifnull(tc.Confirmed, 0) Confirmed,ifnull(tt.OrgStructureName, '-') OwnerOrAddress," +
                        "tc.ExecutionComment ExecutionComment,tc.ConfirmationComment ConfirmationComment," +
                        "tt.ExecutionObligation ExecutionObligation,tm.OL_Id Ol_Id,tt.OrgStructureID OrgStructureID," +
                        "tt.CreationDate CreationDate,tt.StartDate StartDate,tt.TaskSource TaskSource,tt.EndDate EndDate, ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                    "FROM vwOutletTaskTemplates tt " +
                    "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.OL_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId " +
                    "AND tc.Ol_id=tm.OL_Id " +
                    "WHERE tm.OL_Id = [outlet_id] " +
                    "AND tt.Status <> 99 " +
                    "AND date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                    "OR EXISTS( SELECT 1 FROM vwOutletTaskTemplateUserTypes tut WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                    "AND tut.UserType_id = ( SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN" +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) OR " +
                    "ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) [selection] " +
                    "[filters] " +
                    "GROUP BY tt.TaskTemplateId, tm.OL_Id" +
            "), " +    //..End of outlets
            "headers AS (" +
                "SELECT '[not_executed]'  Header, ot.TaskTemplateId TaskTemplateId, 1 SortOrder FROM outletTasks ot  " +
                "WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0  " +
                "UNION ALL " +
                "SELECT '[not_executed_by_reason]', ot.TaskTemplateId TaskTemplateId, 2 SortOrder FROM outletTasks ot " +
                "WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0  " +
                "UNION ALL " +
                "SELECT '[executed]', ot.TaskTemplateId, 3 FROM outletTasks ot WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
                "UNION ALL " +
                "SELECT '[not_confirmed]', ot.TaskTemplateId, 4 FROM outletTasks ot WHERE ot.Confirmed = 2 " +
                "UNION ALL " +
                "SELECT '[confirmed]', ot.TaskTemplateId, 5 FROM outletTasks ot WHERE ot.Confirmed = 1) " +
            "SELECT tt.TaskTemplateId TaskTemplateId,tt.Name Name,tt.OwnerOrAddress OwnerOrAddress," +
                    "tt.OL_Id OL_Id,tc.Executed Executed,tc.Confirmed Confirmed,tc.ExecutionComment " +
                    "ExecutionComment,tc.ConfirmationComment ConfirmationComment," +
                    "tt.ExecutionObligation ExecutionObligation,tt.OrgStructureID=me.OrgStructureID isOwner," +
                    "EXISTS(SELECT 1 FROM tblContent c " +
                    "INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
                    "WHERE ce.Status = 2 AND (" +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)) " +
                    ") HasContent," +
                    "s.LKey AS TaskSource, strftime('%d.%m.%Y', tt.StartDate) StartDate, strftime('%d.%m.%Y', tt.EndDate) EndDate, tt.CreationDate CreationDate," +
                    "CASE WHEN tt.ExecutionObligation = 2 THEN 1 WHEN tt.ExecutionObligation = 1 THEN 2 ELSE 0 END ObligationOrder," +
                    "1 Priority,h.SortOrder SortOrder,ifnull(vs.ViewStatus ISNULL, 1) isNew, [lastSoldExpression] LastSold " +
            "FROM outletTasks tt, me " +
            "INNER JOIN (SELECT * FROM tblGlobalLookup WHERE TableName = 'tblOutletTaskTemplates' AND FieldName = 'TaskSource') s ON s.LKey = tt.TaskSource " +
            "INNER JOIN headers h ON h.TaskTemplateId = tt.TaskTemplateId " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId " +
            "AND tc.Ol_id=tt.Ol_Id " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId " +
            "AND vs.Ol_id = tt.Ol_Id " +
            "[lastSoldQuery] " +
            "UNION ALL SELECT null, Header || ' (' || count(Header) || ')'," +
            " null, 0, 0, 0, 0, null, null, 0, 0, 0, null, null, 0, 0, 0, SortOrder, 0, 0 FROM headers GROUP BY Header " +
            "ORDER BY SortOrder, Priority, [sort_order]";


    /**
     * Returns the tasks of one outlet as child rows, grouped under status headers the same way as
     * the tasks mode. outletId is pasted as is, so it must already be a SQL literal.
     * outletSelection lands after a closed WHERE condition and therefore must start with a
     * connector such as AND, or be null or empty. Rows here also carry ObligationOrder, which is 0
     * on header rows.
     */
    public static List<TasksDictionaryChildModel> createChildOutletsModeCO(String outletId, String outletSelection, String orderBy, TasksFilter complexFilter)
    {
        // Same colour-bit join as in the tasks mode. The alias is tt because outletTasks exposes
        // the outlet id under that alias.
        String sqlLastSoldGoodsJoin = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ?
                " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1" +
                        " else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                        " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                        " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                        " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                        " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "tt") : null;

        Context context = CoreApplication.getContext();
        // The default ordering sorts on ObligationOrder DESC. Since obligation 2 maps to 1 and
        // obligation 1 maps to 2, obligation 1 rows come first, then obligation 2, then all
        // others, each by CreationDate. A caller order such as "Name" becomes "Name,
        // ObligationOrder DESC". The first [selection] replace already fills every occurrence, so
        // the later replace finds nothing left.
        String sql = SQL_CHILD_LIST_OUTLETS_MODE
                .replace("[outlet_id]", outletId)
                .replace("[selection]", outletSelection != null ? outletSelection : "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[filters]", complexFilter != null ? FilterHelper.setupGps(complexFilter.getComplexFilter()) : "" )
                .replace("[sort_order]", TextUtils.isEmpty(orderBy) ? "ObligationOrder DESC, CreationDate ASC " : orderBy + ", ObligationOrder DESC")
                .replace("[selection]", TextUtils.isEmpty(outletSelection) ? "" : outletSelection)
                .replace("[lastSoldExpression]", sqlLastSoldGoodsJoin != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", sqlLastSoldGoodsJoin != null ? sqlLastSoldGoodsJoin : "");

        // Header rows and item rows come back together in one list, already in display order.
        return TasksDictionaryChildDao.get().getTasksDictionaryChilds(sql);
    }

    /**
     * Like createGroupTask, the SQL is built in the constructor with the default order.
     */
    public static DbOutletsGroupListCmd createGroupOutlets(TasksFilter complexFilter, String selection)
    {
        return new DbOutletsGroupListCmd(complexFilter, selection);
    }

    /**
     * Builds the outlet group SQL with no selection and the default order only to check it with
     * MainDbProvider.validateSql.
     */
    public static boolean validateGroupOutletsQuery(TasksFilter complexFilter)
    {
        return MainDbProvider.validateSql(new DbOutletsGroupListCmd(complexFilter, null).getSqlCommand());
    }

    /**
     * Fills the obligation list with "2, 1"; Locale.ENGLISH keeps the digits ASCII. The caller
     * receives an open Cursor and is responsible for closing it. Each row carries one template id,
     * its ExecutionObligation, and the open task and outlet totals for that obligation.
     */
    public static Cursor getNotExecTasks()
    {
        // Obligations 2 and 1
        return MainDbProvider.query(GET_NOT_EXEC_TASKS_IN_OUTLETS
                .replace("[TASK_OBLIGATION]", String.format(Locale.ENGLISH, "%d, %d",
                        Integer.valueOf(2), Integer.valueOf(1))));
    }


    //...Filter value lists...//
    private static final String SQL_FETCH_NETWORKS = "SELECT n.Network_Id AS FilterIntId, '' AS FilterStringId, n.Network_Name AS FilterValue, 1 sortOrder " +
            "FROM tblNetworks n [ol_ids_scope] [all_outlets] ORDER BY sortOrder ASC, Network_Name COLLATE LOCALIZED";

    /**
     * Extra row appended to the networks list through UNION ALL. Its id is -2, and its sortOrder
     * of 2 places it after every real network, which all have sortOrder 1. Because this field is
     * static, the label is read once when the class loads, using the application context available
     * at that time.
     */
    private static final String sGET_OPTION_ALL_OUTLETS = "UNION ALL SELECT -2 FilterIntId,NULL AS FilterStringId,'"
            + SalesWorksApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets)
            + "' FilterValue, 2 AS sortOrder ";

    /**
     * Each lookup query returns the FilterIntId, FilterStringId and FilterValue columns that
     * ListItemValueModel reads, sorted with the LOCALIZED collation.
     */
    private static final String SQL_FETCH_FORMATS = "SELECT Format_id AS FilterIntId, '' AS FilterStringId, FormatName AS FilterValue " +
            "FROM tblFormats ORDER BY FormatName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_PROXIMITY_FACTORS = "SELECT Proximity_id AS FilterIntId, '' AS FilterStringId, ProximityName AS FilterValue " +
            "FROM tblProximityFactors ORDER BY ProximityName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_OUTLET_SEGMENTS = "SELECT SegmentId AS FilterIntId, '' AS FilterStringId, SegmentName AS FilterValue " +
            "FROM tblOutletSegments ORDER BY SegmentName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_EXTERNAL_FORMATS = "SELECT ExternalFormat_ID AS FilterIntId, '' AS FilterStringId, ExternalFormatName AS FilterValue " +
            "FROM tblNetworkExternalFormats ORDER BY ExternalFormatName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_NETWORK_TIERS = "SELECT NetworkTier_ID AS FilterIntId, '' AS FilterStringId, NetworkTierName AS FilterValue " +
            "FROM tblNetworkTiers ORDER BY NetworkTierName COLLATE LOCALIZED ASC";

    /**
     * outletIds is pasted into an IN list and must be a comma-separated list of ids. Only networks
     * of those outlets are listed, followed by the extra option row. An empty string gives IN (),
     * which SQLite accepts and which matches nothing, so only the extra row remains.
     */
    public static List<ListItemValueModel> getNetworksFilter(String outletIds)
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_NETWORKS
                .replace("[ol_ids_scope]", "WHERE n.Network_Id IN (SELECT o.Network_Id FROM tblOutlets o WHERE o.OL_Id IN (" + outletIds + ")) ")
                .replace("[all_outlets]", sGET_OPTION_ALL_OUTLETS)
        ).asList(ListItemValueModel::new);
    }

    /**
     * Returns every format. The list does not depend on which outlets have tasks.
     */
    public static List<ListItemValueModel> getFormats()
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_FORMATS)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getProximityFactors()
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_PROXIMITY_FACTORS)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOutletSegments()
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_OUTLET_SEGMENTS)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getExternalFormats()
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_EXTERNAL_FORMATS)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getNetworkTiers()
    {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_NETWORK_TIERS)
                .asList(ListItemValueModel::new);
    }



    /**
     * Group command for the tasks view: one row per task template. Each row has the distinct
     * outlet count as childCount, the outlets executed within the window as Executed, and
     * NotExecuted = max(childCount - Executed, 0). For example, 5 outlets with 2 executed give
     * NotExecuted 3, and an executed count above the outlet count is clamped to 0. isNew is 1 when
     * some mapping of the template has no view-status row, otherwise null.
     */
    public static class DbTasksGroupListCmd extends ListCmd
    {
            DbTasksGroupListCmd(TasksFilter complexFilter, String selection)
            {
                // Filling mSqlCmd here means getGroupItems works right after construction, without
                // a separate update call.
                update(complexFilter, selection, null);
            }


        /**
         * The filter is substituted into both the executed CTE and the outer WHERE, so Executed
         * and childCount are limited by the same expression. selection is placed only in the outer
         * WHERE, so it narrows childCount but not Executed. Both texts follow a complete condition
         * and must begin with a connector such as AND.
         */
        public void update(TasksFilter complexFilter, String selection, String orderBy)
        {
            // Keeps the raw filter text in the inherited field. A null filter leaves it empty.
            mSqlFilterExpression = complexFilter != null ? new StringBuilder(complexFilter.getComplexFilter()) : new StringBuilder();

            boolean isempty  = TextUtils.isEmpty(mSqlFilterExpression);

            // An empty filter skips setupGps entirely, so [filter] is simply removed.
            final String filterExpression = isempty ? "" :
                    FilterHelper.setupGps(mSqlFilterExpression.toString());

            // Same colour-bit join as the child lists, but aliased to o, because this query joins
            // tblOutlets directly as o.
            String sqlLastSoldGoodsJoin = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ?
                    " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1" +
                            " else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                            " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                            " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                            " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                            " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o") : null;

            // With no explicit order, the result of ExecutionObligationModel.getOrderingField() is
            // used, followed by tt.CreationDate ASC as a tiebreak.
            mSqlCmd = SQL_GROUP_ALL_MY_TASK
                    .replace("[filter]", filterExpression)
                    .replace("[selection]", selection == null ? "" : selection)
                    .replace("[order_by]", orderBy == null ? ExecutionObligationModel.getOrderingField()
                            + ", tt.CreationDate ASC" : orderBy)
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", sqlLastSoldGoodsJoin != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", sqlLastSoldGoodsJoin != null ? sqlLastSoldGoodsJoin : "");
        }

        /**
         * Reads whatever SQL the most recent update stored. Calling update again changes what this
         * returns.
         */
        public List<TasksDictionaryGroupModel> getGroupItems()
        {
            return TasksDictionaryGroupDao.get().getTasksDictionaryGroups(mSqlCmd);
        }
    }

    /**
     * Group command for the outlets view: one row per outlet. Executed counts the distinct
     * templates completed there, and NotExecuted and childCount count templates instead of
     * outlets. The task-only columns are filled with 0 or null so these rows fit the same group
     * model as task rows.
     */
    public static class DbOutletsGroupListCmd extends ListCmd
    {
        /**
         * The constructor runs update with a null orderBy, so the default outlet-name ordering is
         * in place at once.
         */
        DbOutletsGroupListCmd(TasksFilter complexFilter, String selection)
        {
            update(complexFilter, selection, null);
        }

        public List<TasksDictionaryGroupModel> getGroupItems()
        {
            return TasksDictionaryGroupDao.get().getTasksDictionaryGroups(mSqlCmd);
        }

        /**
         * Here [selection] also goes into the executed CTE, so it narrows both Executed and
         * childCount, unlike the tasks view.
         */
        public void update(TasksFilter complexFilter, String selection, String orderBy)
        {
            // The preference chooses the outlet column used for both Name and the default sort.
            String field_name = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ?
                    "o.OLTradingName" : "o.OLName";

            String field_address = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ?
                    "o.OLDeliveryAddress" : "o.OLAddress";

            mSqlFilterExpression = complexFilter != null ? new StringBuilder(complexFilter.getComplexFilter()) : new StringBuilder();

            // An empty or absent filter leaves [filter] blank rather than passing an empty string
            // to setupGps.
            boolean isempty  = TextUtils.isEmpty(mSqlFilterExpression);

            final String filterExpression = isempty ? "" :
                    FilterHelper.setupGps(mSqlFilterExpression.toString());

            // Same colour-bit join as the task group command, aliased to o for this query's
            // tblOutlets join.
            String sqlLastSoldGoodsJoin = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ?
                    " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1" +
                            " else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits" +
                            " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot" +
                            " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id" +
                            " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id" +
                            " GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o") : null;

            // [order_by] is replaced before [field_name], so the default order becomes, for
            // example, "o.OLName COLLATE LOCALIZED ASC". A caller order that contains [field_name]
            // is expanded the same way. Reordering these replace calls would leave the placeholder
            // in the SQL.
            mSqlCmd = SQL_GROUP_ALL_MY_OUTLETS
                    .replace("[filter]", filterExpression)
                    .replace("[selection]", selection == null ? "" : selection)
                    .replace("[order_by]", orderBy == null ? " [field_name] COLLATE LOCALIZED ASC " : orderBy)
                    .replace("[field_name]", field_name)
                    .replace("[field_address]", field_address)
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", sqlLastSoldGoodsJoin != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", sqlLastSoldGoodsJoin != null ? sqlLastSoldGoodsJoin : "");
        }
    }
}
