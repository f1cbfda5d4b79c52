/*
 * Builds the SQLite queries for a task journal that can be grouped by task or by outlet. Group
 * rows are read through GroupListDao, and the child rows under one group through ItemListDao. Each
 * query is a text template whose bracketed placeholders are filled by chained String.replace
 * calls. The values come from preferences, the tasks and outlet filters, a search string and a
 * sort order. Group lists live in reusable ListCmd objects whose update rebuilds mSqlCmd in place,
 * while child lists are assembled and queried in one static call. Every template keeps only tasks
 * whose start date has passed and whose end date, plus the configured history days, has not.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupListDao;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemListDao;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.List;

/**
 * Has no instance state: every member is static and reads Preferences each time it builds a query,
 * so a changed preference takes effect on the next build.
 */
public class DbTasksJournal {

    /**
     * Returns all outlets mapped to a task inside its visibility window as one comma-separated
     * string. DISTINCT inside group_concat drops repeats, so an outlet with three active tasks
     * appears once, for example "5,9". [task_history] is the only placeholder and must be replaced
     * before the query runs.
     */
    private static final String SQL_ALL_OUTLET_IDS =
            "SELECT group_concat(DISTINCT tm.Ol_Id) FROM vwOutletTaskTemplates tt " +
                    "INNER JOIN vwOutletTaskMap tm " +
                    " ON tt.TaskTemplateId=tm.TaskTemplateId " +
                    "WHERE date('now','localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') ";

    /**
     * Checks a filter combination by building exactly the SQL the task-grouped list would run and
     * returning whatever MainDbProvider.validateSql reports for it.
     */
    public static boolean validateFilter(TasksFilter tasksFilter, OutletFilters outletFilters) {
        // Null orderBy picks the default sort and null selection leaves out the search clause, so
        // only the two filters can change the text being checked.
        TaskListCmd cmd = new TaskListCmd(null, null, tasksFilter, outletFilters);
        return MainDbProvider.validateSql(cmd.getSqlCommand());
    }

    /**
     * The history-day preference is read on every call, so a change to it widens or narrows the
     * window at once. For example, 7 days keeps a task that ended on day 10 listed through day 17.
     */
    public static String getOutletIds() {
        String outletIds = MainDbProvider.queryForString(
                SQL_ALL_OUTLET_IDS
                        .replace("[task_history]",
                        String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get())));
        // group_concat yields NULL when no row matches, so callers get an empty string instead of
        // null when no task is active.
        return outletIds != null ? outletIds : "";
    }

    /**
     * Common type for the two group-list commands, so a screen can hold either one and refresh it
     * through update without knowing which grouping is shown. Subclasses fill mSqlCmd and
     * mSqlFilterExpression, which they inherit from FilterSqlCommand.
     */
    public static abstract class ListCmd extends FilterSqlCommand {

        /**
         * Runs the current mSqlCmd and returns one GroupModel per group row. update must have run
         * first, which both subclass constructors guarantee.
         */
        public abstract List<GroupModel> getGroupItems();

        /**
         * Rebuilds the command text from scratch for the new sort, search and filters; nothing
         * from the previous build is kept.
         */
        public abstract void update(String orderBy,
                                    String querySelection,
                                    TasksFilter tasksFilter,
                                    OutletFilters outletFilters);

    }

    /**
     * Recursive CTE that collects the chosen org structure node and every node below it, following
     * ParentID links down one level per step. Its text ends with a comma because it is inserted
     * before the me CTE, right after WITH. When no node is chosen, the placeholder becomes empty
     * and WITH starts directly with me. The node id arrives already quoted by
     * DatabaseUtils.sqlEscapeString.
     */
    private static final String SQL_WITH_ORGSTRUCTURE_SELECTION =
            "orgStructWithOutlets(OrgStructureID, ParentID) AS(" +
                    " SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os" +
                    " WHERE os.OrgStructureID = [org_structure_id]" +
                    " UNION ALL" +
                    " SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os" +
                    " INNER JOIN orgStructWithOutlets oso" +
                    " ON oso.OrgStructureID = os.ParentID ), ";

    /**
     * Extra join pairing each outlet with its routes and those routes' org structure nodes. It is
     * spliced in only when the outlet filter has at least one selected route. Because it is a LEFT
     * JOIN, it keeps outlets without routes and can repeat an outlet once per route. The DISTINCT
     * counts and GROUP BY clauses in the templates stop such repeats from being counted twice.
     */
    public static final String SQL_ROUTES_FILTER_SUBQUERY =
            "LEFT JOIN ( " +
                    "SELECT ior.OL_Id OL_Id, " +
                    "ir.Route_Id Route_Id, " +
                    "ir.OrgStructureID OrgStructureID " +
                    "FROM tblRoutesSvm ir " +
                    "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id " +
                    "INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID " +
                    ") routes ON routes.ol_Id = o.OL_Id ";

    /**
     * Outlet-grouped list with one row per outlet: how many active tasks it has, how many are
     * executed, and how many have a changed view status. The executed CTE counts distinct tasks
     * per outlet whose Executed is 2, using the same window, filter and search as the main query.
     * That keeps both sides of NotExecuted = childCount - Executed consistent, so 4 tasks with 1
     * executed give NotExecuted 3. HasContent, isOwner and ExecutionObligation are fixed at 0 to
     * match the task-grouped column set. Tasks with Status 99 are left out.
     */
    private static final String SQL_GROUP_OUTLETS_MODE =
            "WITH [with_orgstr_selection] " +
            "me AS (" +
                    "SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1" +
            "), myUserTypes AS (" +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)" +
            "), executed AS (" +
                    "SELECT count(DISTINCT tc.TaskTemplateId) Executed, tc.OL_ID " +
                    "FROM vwOutletTaskCompletion tc " +
                    "INNER JOIN vwOutletTaskTemplates tt " +
                    "ON tt.TaskTemplateId = tc.TaskTemplateId " +
                    "INNER JOIN tblOutlets o " +
                    "ON tc.Ol_Id = o.Ol_Id " +
                    "[routes_subquery] " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND tc.Executed = 2 AND tt.Status <> 99 [filter] [selection] " +
                    "GROUP BY tc.OL_ID), " +
            "stateChanged AS (" +
                    "SELECT tm.OL_ID, tm.TaskTemplateId FROM vwOutletTaskMap tm " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON vs.Ol_Id = tc.OL_Id AND tc.TaskTemplateId=vs.TaskTemplateId " +
                    "WHERE vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)" +
            ")" +
            "SELECT tt.TaskTemplateId TaskTemplateId," +
            "[field_name] Name," +
            "[field_address] OLAddress," +
            "tm.Ol_Id Ol_Id," +
            "ifnull(exec.Executed, 0) Executed, " +
            "(count(DISTINCT tt.TaskTemplateId) - ifnull(exec.Executed, 0))NotExecuted, " +
            "count(DISTINCT tt.TaskTemplateId) childCount," +
            "0 HasContent, " +
            "0 isOwner, " +
            "0 ExecutionObligation, " +
            "count(DISTINCT sc.TaskTemplateId) StatusChanged, " +
            "[lastSoldExpression] LastSold " +
            "FROM vwOutletTaskMap tm " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "[routes_subquery] " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN executed exec ON tm.OL_ID = exec.OL_ID " +
            "LEFT JOIN stateChanged sc ON sc.TaskTemplateId = tt.TaskTemplateId AND tm.OL_ID = sc.OL_ID " +
            "[lastSoldQuery] " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
            "AND tt.TaskTemplateId = tm.TaskTemplateId " +
            "AND tt.Status <> 99 " +
            "[filter] [selection] GROUP BY tm.Ol_Id " +
            "ORDER BY [sort_order] ";


    /**
     * Task-grouped list with one row per task template: how many active outlets it maps to
     * (childCount), how many executed it, and how many show a changed view status. stateChanged
     * keeps task-outlet pairs whose stored ViewStatus differs from the Executed and Confirmed
     * digits joined as text, with missing completion read as 0. For example, Executed 2 and
     * Confirmed 0 give '20', so a stored '00' counts as changed. This template uses the
     * placeholder [$$filter$$], not [filter]. HasContent looks in both the regular and the _E
     * content tables for a status-2 link with a status-2 file.
     */
    private static final String SQL_GROUP_TASKS_MODE =
            "WITH [with_orgstr_selection] " +
            "me AS (" +
                    "SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1" +
            "), myUserTypes AS (" +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)" +
            "), executed AS (" +
                    "SELECT count(DISTINCT tc.OL_ID) Executed, tc.TaskTemplateId " +
                    "FROM vwOutletTaskCompletion tc " +
                    "INNER JOIN vwOutletTaskTemplates tt " +
                    "ON tt.TaskTemplateId = tc.TaskTemplateId " +
                    "INNER JOIN tblOutlets o " +
                    "ON tc.Ol_Id = o.Ol_Id " +
                    "[routes_subquery] " +
                    "LEFT JOIN tblNetworks n " +
                    "ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo " +
                    "ON fo.OL_id = o.OL_Id " +
                    "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND tc.Executed = 2 " +
                    "[$$filter$$] [selection] " +
                    "GROUP BY tc.TaskTemplateId), " +
            "stateChanged AS (" +
                    "SELECT tm.OL_ID, tm.TaskTemplateId FROM vwOutletTaskMap tm " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON vs.Ol_Id = tc.OL_Id AND tc.TaskTemplateId=vs.TaskTemplateId " +
                    "WHERE vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)" +
            ")" +
            "SELECT DISTINCT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "null OLAddress, 0 OL_Id, " +
                    "EXISTS(SELECT 1 FROM tblContentByEntity ce, tblContent c, tblContentFiles cf " +
                            "WHERE ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() +
                            " AND ce.EntityId = tt.TaskTemplateId AND ce.Status = 2 AND c.ContentID = ce.ContentID " +
                            " AND cf.ContentID = c.ContentID AND cf.Status = 2 " +
                    "UNION SELECT 1 FROM tblContentByEntity_E cee, tblContent_E ce, tblContentFiles_E cfe " +
                            "WHERE cee.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() +
                            " AND cee.EntityId = tt.TaskTemplateId AND cee.Status = 2 AND ce.ContentID = cee.ContentID " +
                            " AND cfe.ContentID = ce.ContentID AND cfe.Status = 2 ) HasContent," +
                    "tt.OrgStructureID=me.OrgStructureID isOwner," +
                    "ifnull(exec.Executed, 0) Executed, " +
                    "(count(DISTINCT tm.Ol_Id) - ifnull(exec.Executed, 0))NotExecuted, " +
                    "count(DISTINCT tm.Ol_Id) childCount," +
                    "tt.ExecutionObligation," +
                    "count(DISTINCT sc.OL_ID) StatusChanged, " +
                    "[lastSoldExpression] LastSold " +
            "FROM vwOutletTaskTemplates tt, vwOutletTaskMap tm, me " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
            "[routes_subquery] " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "LEFT JOIN stateChanged sc ON sc.TaskTemplateId = tt.TaskTemplateId AND tm.OL_ID = sc.OL_ID " +
            "[lastSoldQuery] " +
            "WHERE date('now','localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
            "AND tt.TaskTemplateId=tm.TaskTemplateId " +
            "AND tt.Status != 99 " +
            "[$$filter$$] [selection] " +
            "GROUP BY tt.TaskTemplateId " +
            "ORDER BY [sort_order]";

    /**
     * Command for the task-grouped journal built from SQL_GROUP_TASKS_MODE; getGroupItems always
     * runs the text produced by the latest update.
     */
    public static class TaskListCmd extends ListCmd {

        /**
         * Builds the SQL at once, so a new instance is ready for getGroupItems or for validation
         * without a separate update call.
         */
        public TaskListCmd(String orderBy, String querySelection,
                           TasksFilter tasksFilter, OutletFilters outletFilters) {
            update(orderBy, querySelection, tasksFilter, outletFilters);
        }

        @Override
        public void update(String orderBy, String querySelection,
                            TasksFilter tasksFilter, OutletFilters outletFilters) {
            // LastSold defaults to the literal 0, so the column exists even when the last-sold
            // join is off.
            String lastSoldQuery = "";
            String lastSoldJoin = "";
            String lastSoldSelect = "0";
            // Outlet conditions come from the outlet filter's complex filter after
            // FilterHelper.setupGps; with no outlet filter this part is empty.
            String outletFilter = outletFilters != null ? FilterHelper.setupGps(outletFilters.getComplexFilter().toString()) : "";
            // The filter text is the task filter, then a space, then the outlet conditions. When
            // tasksFilter is null the outlet part is dropped as well, and the list runs with no
            // filter at all.
            mSqlFilterExpression = tasksFilter != null
                    ? new StringBuilder(tasksFilter.getComplexFilter()).append(" ").append(outletFilter)
                    : new StringBuilder();
            // With goods-by-order selection enabled, a derived table ls is joined per outlet and
            // its ColorIDBits becomes the LastSold column.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            {
                // Each last-sold color takes two bits: ColorID n shifts the value left by (n-1)*2.
                // The value is 1 when the focus list has UseColorOfCountry 0, and 2 otherwise,
                // including when there is no focus list. For example, ColorID 1 with flag 0 gives
                // 1, and ColorID 2 with no focus list gives 2<<2 = 8, so ColorIDBits is 9.
                // sum(DISTINCT) adds each distinct shifted value once, so repeated types with the
                // same color and flag do not double it.
                lastSoldJoin = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)" +
                        "<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                // In this template the outlet table is aliased o, so the join keys on o.Ol_Id.
                lastSoldQuery = lastSoldJoin.replace("[tblOutletsAlias]", "o");
                lastSoldSelect = "ifnull(ls.ColorIDBits, 0)";
            }

            // String.replace swaps every occurrence. So [task_history], [routes_subquery],
            // [$$filter$$] and [selection], which appear in both the executed CTE and the main
            // query, get identical text, and Executed stays in step with childCount. The org
            // structure CTE is added only when territory mode is off and the outlet filter carries
            // a node id. Without orderBy, rows sort by the obligation field and then by oldest
            // CreationDate. A caller's orderBy goes first, with the obligation field as the
            // tiebreak.
            mSqlCmd = SQL_GROUP_TASKS_MODE
                    .replace("[task_history]",
                            String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[with_orgstr_selection]", !Preferences.getObj().B_USE_TERRITORY.get() &&
                            outletFilters != null && !TextUtils.isEmpty(outletFilters.orgStructureId) ?
                            SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(outletFilters.orgStructureId)) : "")
                    .replace("[routes_subquery]", outletFilters != null &&
                            outletFilters.route != null && outletFilters.route.getSelectedSize() != 0 ? SQL_ROUTES_FILTER_SUBQUERY : "")
                    .replace("[sort_order]", orderBy == null
                            ? ExecutionObligationModel.getOrderingField() + ", tt.CreationDate ASC"
                            : orderBy + ", " + ExecutionObligationModel.getOrderingField())
                    .replace("[selection]", querySelection == null || querySelection.length() == 0 ? "" :
                            Utils.genSearchStr(
                                    new String[]{"tt.Name",
                                            "o.OLName",
                                            "o.OLTradingName"}, querySelection))
                    .replace("[$$filter$$]", mSqlFilterExpression.toString())
                    .replace("[lastSoldExpression]", lastSoldSelect)
                    .replace("[lastSoldQuery]", lastSoldQuery);
        }

        /**
         * Runs the task-grouped query; each returned GroupModel is one task template with its
         * outlet counts.
         */
        @Override
        public List<GroupModel> getGroupItems() {
            return GroupListDao.get().getGroupsList(mSqlCmd);
        }
    }

    /**
     * Factory for the task-grouped command; it does the same as calling the constructor.
     */
    public static TaskListCmd createGroupTasksModeCO(String orderBy, String querySelection,
                                               TasksFilter tasksFilter, OutletFilters outletFilters) {
        return new TaskListCmd(orderBy, querySelection, tasksFilter, outletFilters);
    }

    /**
     * Child rows for one task template: one row per active outlet, plus one header row per status
     * group. headers gives each outlet a SortOrder from 1 to 5 through a CASE tried in order, so
     * Confirmed is consulted only once Executed is 2. The groups are: not executed without a
     * reason, not executed with a reason, executed but unconfirmed, Confirmed 2, and Confirmed 1.
     * The VALUES list is led by a null row under SELECT so its columns are named Header and
     * SortOrder. That row never matches, because equality with a null SortOrder is never true.
     */
    private static final String SQL_CHILD_LIST_TASKS_MODE =
                "WITH [with_orgstr_selection] " +
                "me AS (" +
                        "SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1" +
                "), mySubordinated AS (" +
                        "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                        "UNION ALL " +
                        "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID" +
                "), myUserTypes AS (" +
                        "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)" +
                "), "+
                "taskOutlets AS ( " +
                        "SELECT " +
                        "tt.TaskTemplateId TaskTemplateId," +
                        "tt.CurrentDayTask CurrentDayTask," +
                        "[field_name] Name," +
                        "[field_address] OLAddress," +
                        "ifnull(tc.Executed, 0) Executed," +
                        "ifnull(tc.Confirmed, 0) Confirmed," +
                        "tc.ExecutionComment ExecutionComment," +
                        "tc.ConfirmationComment ConfirmationComment," +
                        "tt.Status Status," +
                        "tc.ExecutedSynced ExecutedSynced," +
                        "tt.ExecutionObligation ExecutionObligation," +
                        "tt.CreationDate CreationDate," +
                        "tt.StartDate StartDate, " +
                        "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired," +
                        "tm.Ol_Id Ol_Id," +
                        "tt.OrgStructureID OrgStructureID," +
                        "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0), 0) StatusChanged, " +
                        "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                        "FROM tblOutletTaskTemplates tt " +
                        "INNER JOIN tblOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                        "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
                        "[routes_subquery] " +
                        "LEFT JOIN tblOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.Ol_Id " +
                        "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                        "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                        "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tm.Ol_Id " +
                        "WHERE tt.TaskTemplateId=[task_template_id] " +
                        "AND date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                        "[filters] [selection] " +
                        "GROUP BY tt.TaskTemplateId, tm.OL_Id" +
                "), " +
                "headers AS ( SELECT " +
                        "he.Header, " +
                        "ot.Ol_Id Ol_Id,  he.SortOrder, " +
                        "ot.StatusChanged StatusChanged " +
                        "FROM taskOutlets ot, (SELECT null Header, null SortOrder union all " +
                        "values ('[not_executed]', 1),('[not_executed_by_reason]', 2),('[executed]', 3),('[not_confirmed]', 4),('[confirmed]', 5)) he " +
                        "WHERE he.SortOrder= CASE " +
                        "WHEN ot.Executed != 2 AND ot.IncompleteByReason = 0 THEN 1 " +
                        "WHEN ot.Executed != 2 AND ot.IncompleteByReason <> 0 THEN 2 " +
                        "WHEN ot.Executed = 2 AND ot.Confirmed = 0 THEN 3 " +
                        "WHEN ot.Confirmed = 2 THEN 4 WHEN ot.Confirmed = 1 THEN 5 " +
                        "END" +
                ") " +
                "SELECT tt.TaskTemplateId TaskTemplateId," +
                        "tt.Name Name," +
                        "tt.OLAddress OLAddress," +
                        "tt.CurrentDayTask CurrentDayTask," +
                        "tt.OL_Id OL_Id," +
                        "tc.Executed Executed," +
                        "tc.Confirmed Confirmed," +
                        "tc.ExecutionComment ExecutionComment," +
                        "tc.ConfirmationComment ConfirmationComment," +
                        "tt.Status Status," +
                        "tc.ExecutedSynced ExecutedSynced," +
                        "tt.ExecutionObligation ExecutionObligation," +
                        "tt.OrgStructureID=me.OrgStructureID isOwner, " +
                        "EXISTS(SELECT 1 FROM tblContentByEntity ce, tblContent c " +
                                "INNER JOIN tblContentFiles cfe ON cfe.ContentID = c.ContentID AND cfe.Status = 2 " +
                                "WHERE ce.EntityTypeId=" + ContentTypes.OutletTaskCompletionContent.getValue() +
                                " AND ce.EntityId=tc.TaskId " +
                                "AND ce.Status=2 " +
                                "AND c.ContentID=ce.ContentID " +
                        "UNION " +
                                "SELECT 1 " +
                                "FROM tblContentByEntity_E cee, tblContent_E ce " +
                                "INNER JOIN tblContentFiles_E cfe ON cfe.ContentID = ce.ContentID AND cfe.Status = 2 " +
                                "WHERE cee.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() +
                                " AND cee.EntityId = tc.TaskId " +
                                "AND cee.Status = 2 " +
                                "AND ce.ContentID = cee.ContentID ) HasExecutionContent," +
                        "(" +
                            "NOT EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0)" +
                            " OR EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id)" +
                        " ) isExecutor," +
                        "(" +
                            "(" +
                                "NOT EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Confirmation!=0)" +
                                 " AND tt.OrgStructureID=me.OrgStructureID" +
                                 " OR (tt.OrgStructureID ISNULL AND tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
                            ")" +
                            " OR (" +
                                    "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id)" +
                                    " AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
                            ")" +
                        ") isConfirmator, " +
                        "DateExpired," +
                        "date(tt.CreationDate) CreationDate," +
                        "tt.StartDate StartDate," +
                        "1 Priority," +
                        "h.SortOrder SortOrder," +
                        "tt.StatusChanged StatusChanged, " +
                        "[lastSoldExpression] LastSold " +
                "FROM taskOutlets tt, me " +
                "LEFT JOIN tblOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tt.Ol_Id " +
                "INNER JOIN headers h ON h.OL_Id = tt.OL_Id " +
                "[lastSoldQuery] " +
                "UNION ALL " +
                    "SELECT " +
                            "null, " +
                            "Header || ' (' || count(Header) || ')', " +
                            "null, 0," +
                            " 0, 0, 0, " +
                            "null, " +
                            "null, 0, 0, 0, 0, " +
                            "0, 0, 0, 0, " +
                            "0, 0, 0, " +
                            "SortOrder, " +
                            "sum(StatusChanged), " +
                            "0 " +
                    "FROM headers " +
                    "GROUP BY Header " +
                "ORDER BY SortOrder, Priority, [sort_order] ";

    /**
     * Command for the outlet-grouped journal built from SQL_GROUP_OUTLETS_MODE. Like TaskListCmd,
     * it builds its SQL in the constructor and again on every update.
     */
    public static class OutletsListCmd extends ListCmd {

        public OutletsListCmd(String orderBy, String querySelection,
                               TasksFilter tasksFilter, OutletFilters outletFilters) {
            update(orderBy, querySelection, tasksFilter, outletFilters);
        }

        @Override
        public void update(String orderBy, String querySelection,
                            TasksFilter tasksFilter, OutletFilters outletFilters) {
            // The chosen name and address columns fill [field_name] and [field_address].
            // [field_name] can also appear in the default sort, so these values are substituted
            // after [sort_order] below.
            String nameField = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? "o.OLTradingName" : "o.OLName";
            String addressField = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? "o.OLDeliveryAddress" : "o.OLAddress";
            String lastSoldQuery = "";
            String lastSoldJoin = "";
            String lastSoldSelect = "0";
            // Same filter rule as TaskListCmd: without a task filter, the outlet filter is ignored
            // too.
            String outletFilter = outletFilters != null ? FilterHelper.setupGps(outletFilters.getComplexFilter().toString()) : "";
            mSqlFilterExpression = tasksFilter != null
                    ? new StringBuilder(tasksFilter.getComplexFilter()).append(" ").append(outletFilter)
                    : new StringBuilder();
            // Same two-bit-per-color LastSold mask as in TaskListCmd, keyed on the outlet alias o.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            {
                lastSoldJoin = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)" +
                        "<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                lastSoldQuery = lastSoldJoin.replace("[tblOutletsAlias]", "o");
                lastSoldSelect = "ifnull(ls.ColorIDBits, 0)";
            }

            // The order of replacements matters here. With no orderBy, [sort_order] becomes
            // "[field_name] COLLATE LOCALIZED ASC", and only the later [field_name] step turns
            // that into the chosen name column. Moving that step earlier would leave a literal
            // placeholder in ORDER BY. The default therefore sorts outlets by their displayed name
            // with locale-aware collation, and a caller's orderBy goes first with the obligation
            // field as the tiebreak. [filter] and [selection] are filled both in the executed CTE
            // and in the main query.
            mSqlCmd = SQL_GROUP_OUTLETS_MODE
                    .replace("[with_orgstr_selection]",
                            !Preferences.getObj().B_USE_TERRITORY.get() &&
                            outletFilters != null && !TextUtils.isEmpty(outletFilters.orgStructureId) ?
                                    SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(outletFilters.orgStructureId)) : "")
                    .replace("[routes_subquery]", outletFilters != null &&
                            outletFilters.route != null && outletFilters.route.getSelectedSize() != 0 ?
                            SQL_ROUTES_FILTER_SUBQUERY : "")
                    .replace("[filter]", mSqlFilterExpression.toString())
                    .replace("[selection]", querySelection == null || querySelection.length() == 0 ? "" :
                            Utils.genSearchStr(
                                    new String[]{"tt.Name",
                                            "o.OLName",
                                            "o.OLTradingName"}, querySelection))
                    .replace("[sort_order]", orderBy != null
                            ? orderBy + ", " + ExecutionObligationModel.getOrderingField()
                            : " [field_name] COLLATE LOCALIZED ASC ")
                    .replace("[field_name]", nameField)
                    .replace("[field_address]", addressField)
                    .replace("[task_history]",
                            String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", lastSoldSelect)
                    .replace("[lastSoldQuery]", lastSoldQuery);
        }

        /**
         * Runs the outlet-grouped query; each returned GroupModel is one outlet with its task
         * counts.
         */
        @Override
        public List<GroupModel> getGroupItems() {
            return GroupListDao.get().getGroupsList(mSqlCmd);
        }
    }

    /**
     * Factory for the outlet-grouped command; it does the same as calling the constructor.
     */
    public static OutletsListCmd createGroupOutletsModeCO(String orderBy, String querySelection,
                                                          TasksFilter tasksFilter, OutletFilters outletFilters) {
        return new OutletsListCmd(orderBy, querySelection, tasksFilter, outletFilters);
    }


    /**
     * Child rows for one outlet: one row per active task there, plus a header row per status
     * group. isExecutor is true when the template lists no user type with Execution set, or lists
     * one of the user's own types. isConfirmator, with AND binding before OR, is true in three
     * cases. The first is when no type has Confirmation set and the user owns the template. The
     * second is when the template has no owner and its executor is below the user in the org tree.
     * The third is when one of the user's types may confirm and either the template has an owner
     * or the executor is below the user.
     */
    private static final String SQL_CHILD_LIST_OUTLETS_MODE =
            "WITH [with_orgstr_selection] " +
            "me AS (" +
                    "SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1" +
            "), mySubordinated AS (" +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
                    "WHERE o.ParentId=r.OrgStructureID" +
            "), myUserTypes AS (" +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)" +
            "), outletTasks AS ( " +
                    "SELECT " +
                            "tt.TaskTemplateId TaskTemplateId," +
                            "tt.Name Name," +
                            "o.OLDeliveryAddress OLAddress," +
                            "tt.CurrentDayTask CurrentDayTask," +
                            "ifnull(tc.Executed, 0) Executed," +
                            "ifnull(tc.Confirmed, 0) Confirmed," +
                            "tc.ExecutionComment ExecutionComment," +
                            "tc.ConfirmationComment ConfirmationComment," +
                            "tt.Status Status," +
                            "tc.ExecutedSynced ExecutedSynced," +
                            "tt.ExecutionObligation ExecutionObligation," +
                            "tt.CreationDate CreationDate," +
                            "tt.StartDate StartDate," +
                            "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired," +
                            "tm.Ol_Id Ol_Id," +
                            "tt.OrgStructureID OrgStructureID," +
                            "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0), 0) StatusChanged, " +
                            "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                    "FROM vwOutletTaskTemplates tt " +
                    "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "[routes_subquery] " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.Ol_Id " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tm.Ol_Id " +
                    "WHERE tm.Ol_Id = [outlet_id] " +
                    "AND date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "[selection] [filters] GROUP BY tt.TaskTemplateId, tm.OL_Id), " +
            "headers AS (" +
                    "SELECT " +
                            "'[not_executed]' " +
                            " Header, " +
                            "ot.TaskTemplateId TaskTemplateId, " +
                            "1 SortOrder, " +
                            "ot.StatusChanged StatusChanged " +
                    "FROM outletTasks ot  " +
                    "WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0  " +
                    "UNION ALL " +
                    "SELECT " +
                            "'[not_executed_by_reason]', " +
                            "ot.TaskTemplateId TaskTemplateId, " +
                            "2 SortOrder, " +
                            "ot.StatusChanged StatusChanged " +
                            "FROM outletTasks ot  " +
                            "WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0  " +
                    "UNION ALL " +
                    "SELECT '[executed]', ot.TaskTemplateId, 3, ot.StatusChanged FROM outletTasks ot WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
                    "UNION ALL " +
                    "SELECT '[not_confirmed]', ot.TaskTemplateId, 4, ot.StatusChanged FROM outletTasks ot WHERE ot.Confirmed = 2 " +
                    "UNION ALL " +
                    "SELECT '[confirmed]', ot.TaskTemplateId, 5, ot.StatusChanged FROM outletTasks ot WHERE ot.Confirmed = 1" +
            ") " +
            "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "tt.OLAddress OLAddress," +
                    "tt.CurrentDayTask CurrentDayTask," +
                    "tt.OL_Id OL_Id," +
                    "tc.Executed Executed," +
                    "tc.Confirmed Confirmed," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment," +
                    "tt.Status Status," +
                    "tc.ExecutedSynced ExecutedSynced," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "tt.OrgStructureID=me.OrgStructureID isOwner," +
                    "EXISTS(SELECT 1 FROM tblContentByEntity ce, tblContent c WHERE ce.EntityTypeId="+ContentTypes.OutletTaskCompletionContent.getValue()+" AND ce.EntityId=tc.TaskId AND ce.Status=2 AND c.ContentID=ce.ContentID " +
                    "UNION " +
                    "SELECT 1 FROM tblContentByEntity_E cee, tblContent_E ce WHERE cee.EntityTypeId = "+ContentTypes.OutletTaskCompletionContent.getValue()+" AND cee.EntityId = tc.TaskId AND cee.Status = 2 AND ce.ContentID = cee.ContentID " +
                    ") HasExecutionContent," +
                    "(" +
                        "NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0)" +
                        " OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id)" +
                    " ) isExecutor," +
                    "(" +
                        "(" +
                            "NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Confirmation!=0)" +
                            " AND tt.OrgStructureID=me.OrgStructureID" +
                            " OR (tt.OrgStructureID ISNULL AND tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
                        ")" +
                        " OR (" +
                                "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id)" +
                                " AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
                        ")" +
                    ") isConfirmator," +
                    " tt.DateExpired DateExpired," +
                    "date(tt.CreationDate) CreationDate," +
                    "tt.StartDate StartDate," +
                    "CASE WHEN tt.ExecutionObligation = 2 THEN 1 " +
                    "WHEN tt.ExecutionObligation = 1 THEN 2 " +
                    "ELSE 0 END ObligationOrder," +
                    "1 Priority," +
                    "h.SortOrder SortOrder," +
                    "tt.StatusChanged StatusChanged, " +
                    "[lastSoldExpression] LastSOld " +
            "FROM outletTasks tt, me " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tt.Ol_Id " +
            "INNER JOIN headers h ON h.TaskTemplateId = tt.TaskTemplateId " +
            "[lastSoldQuery] " +
            "UNION ALL " +
                "SELECT " +
                        "null, " +
                        "Header || ' (' || count(Header) || ')', " +
                        "null, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "null, " +
                        "null, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "0, " +
                        "2, " +
                        "0, " +
                        "SortOrder, " +
                        "sum(StatusChanged), " +
                        "0 " +
                "FROM headers " +
                "GROUP BY Header " +
            "ORDER BY SortOrder, Priority, [sort_order]";

    /**
     * Builds and runs the child list for one task template and returns its outlets and status
     * headers as ItemModel rows in display order. Unlike ListCmd, filters apply only when both the
     * task and the outlet filter are given; if either is null, the query runs unfiltered.
     */
    public static List<ItemModel> createChildTasksModeCO(String taskTemplate, String querySelection,
                                                         String orderBy, TasksFilter tasksFilter, OutletFilters outletFilters) {

        StringBuilder filters = new StringBuilder();
        if (null != tasksFilter && null != outletFilters)
            filters.append(tasksFilter.getComplexFilter()).append(" ").append(outletFilters.getComplexFilter().toString());
        // FilterHelper.setupGps runs on the combined text only when there is any; an empty builder
        // produces no filter clause.
        String filterExpression = TextUtils.isEmpty(filters) ? "" :
                FilterHelper.setupGps(filters.toString());
        // These columns fill [field_name] and [field_address] inside taskOutlets, where the outlet
        // table o is in scope.
        String nameField =
                Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? "o.OLTradingName" : "o.OLName";
        String addressField =
                Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? "o.OLDeliveryAddress" : "o.OLAddress";
        String lastSoldQuery = "";
        String lastSoldJoin = "";
        String lastSoldSelect = "0";
        // With goods-by-order selection enabled, the per-outlet color mask becomes LastSold for
        // outlet rows; header rows always carry 0 in that column.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            lastSoldJoin = " LEFT JOIN (" +
                    "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)" +
                    "<<((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                    "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                    "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                    "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // The outer query has no o alias. tt there is the taskOutlets CTE, whose Ol_Id column
            // identifies the outlet.
            lastSoldQuery = lastSoldJoin.replace("[tblOutletsAlias]", "tt");
            lastSoldSelect = "ifnull(ls.ColorIDBits, 0)";
        }

        // Status labels are localized strings placed inside the quoted header values. A header row
        // then reads as its label followed by the row count in parentheses, for example the label
        // plus " (3)" for three outlets. Header rows have Priority 0 and outlet rows 1, so ORDER
        // BY SortOrder, Priority puts each header right above its group. The caller's orderBy, or
        // CreationDate by default, orders outlets within a group. No bracket token is contained in
        // another ("[executed]" is not inside "[not_executed]"), so the label replacements can run
        // in any order.
        String listTasksByOutletsCommand = SQL_CHILD_LIST_TASKS_MODE
                .replace("[with_orgstr_selection]",
                        !Preferences.getObj().B_USE_TERRITORY.get() &&
                        outletFilters != null && !TextUtils.isEmpty(outletFilters.orgStructureId) ?
                                SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(outletFilters.orgStructureId)) : "")
                .replace("[routes_subquery]", outletFilters != null &&
                        outletFilters.route != null && outletFilters.route.getSelectedSize() != 0 ?
                        SQL_ROUTES_FILTER_SUBQUERY : "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[task_template_id]", DatabaseUtils.sqlEscapeString(taskTemplate))
                .replace("[not_executed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", SalesWorksApplication.getContext().getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[field_name]", nameField)
                .replace("[field_address]", addressField)
                .replace("[filters]", filterExpression)
                .replace("[sort_order]", TextUtils.isEmpty(orderBy) ? "CreationDate" : orderBy)
                .replace("[selection]", querySelection == null || querySelection.length() == 0 ? "" :
                        Utils.genSearchStr(
                                new String[]{"tt.Name",
                                        "o.OLName",
                                        "o.OLTradingName"}, querySelection))
                .replace("[lastSoldExpression]", lastSoldSelect)
                .replace("[lastSoldQuery]", lastSoldQuery);
        // ItemListDao maps every row, headers included; a header row has a null TaskTemplateId and
        // carries its label and count in Name.
        return ItemListDao.get().getItemsList(listTasksByOutletsCommand);
    }

    /**
     * Builds and runs the child list for one outlet and returns its tasks and status headers as
     * ItemModel rows in display order. Filters follow the same both-or-nothing rule as
     * createChildTasksModeCO.
     */
    public static List<ItemModel> createChildOutletsModeCO(String outletId, String querySelection,
                                                         String orderBy, TasksFilter tasksFilter, OutletFilters outletFilters) {

        StringBuilder filters = new StringBuilder();
        if (null != tasksFilter && null != outletFilters)
            filters.append(tasksFilter.getComplexFilter()).append(" ").append(outletFilters.getComplexFilter().toString());
        String filterExpression = TextUtils.isEmpty(filters) ? "" :
                FilterHelper.setupGps(filters.toString());
        String lastSoldQuery = "";
        String lastSoldJoin = "";
        String lastSoldSelect = "0";
        // Same color mask as the other builders, added as LastSold for task rows only.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            lastSoldJoin = " LEFT JOIN (" +
                    "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)" +
                    "<<((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                    "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                    "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                    "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // In the outer query tt is the outletTasks CTE; every row's Ol_Id there is the outlet
            // passed in.
            lastSoldQuery = lastSoldJoin.replace("[tblOutletsAlias]", "tt");
            lastSoldSelect = "ifnull(ls.ColorIDBits, 0)";
        }

        // The outlet id goes through toSqlIdLiteral, so a numeric id is inserted bare and any
        // other value as a quoted literal. With no orderBy, tasks in each group sort by
        // ObligationOrder descending and then by oldest CreationDate. ObligationOrder maps
        // ExecutionObligation 1 to 2, 2 to 1 and all else to 0, so obligation 1 comes first. A
        // caller's orderBy goes first, with ObligationOrder DESC as the tiebreak. Header rows
        // carry ObligationOrder 2 and Priority 0, so they still head their groups.
        String listTasksByOutletsCommand = SQL_CHILD_LIST_OUTLETS_MODE
                .replace("[with_orgstr_selection]",
                        !Preferences.getObj().B_USE_TERRITORY.get() &&
                        outletFilters != null && !TextUtils.isEmpty(outletFilters.orgStructureId) ?
                                SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(outletFilters.orgStructureId)) : "")
                .replace("[routes_subquery]", outletFilters != null &&
                        outletFilters.route != null && outletFilters.route.getSelectedSize() != 0 ?
                        SQL_ROUTES_FILTER_SUBQUERY : "")
                .replace("[outlet_id]", toSqlIdLiteral(outletId))
                .replace("[search]", querySelection != null ? querySelection : "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[not_executed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", SalesWorksApplication.getContext().getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", SalesWorksApplication.getContext().getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[filters]", filterExpression)
                .replace("[sort_order]", TextUtils.isEmpty(orderBy) ?
                        "ObligationOrder DESC, CreationDate ASC " : orderBy + ", ObligationOrder DESC")
                .replace("[selection]", TextUtils.isEmpty(querySelection) ? "" :
                        Utils.genSearchStr(
                                new String[]{"tt.Name",
                                        "o.OLName",
                                        "o.OLTradingName"}, querySelection))
                .replace("[lastSoldExpression]", lastSoldSelect)
                .replace("[lastSoldQuery]", lastSoldQuery);
        // Returns every row in display order, header rows included.
        return ItemListDao.get().getItemsList(listTasksByOutletsCommand);
    }

    /**
     * Turns an id into a SQL literal. A digits-only id such as "123" is inserted as the bare
     * number 123. Any other value, such as "A-1", is escaped and wrapped in quotes by
     * DatabaseUtils.sqlEscapeString.
     */
    private static String toSqlIdLiteral(String value) {
        return TextUtils.isDigitsOnly(value) ? value : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Static route to ListCmd.update: it rebuilds the SQL for whichever grouping the command
     * implements, and the next getGroupItems runs the new text.
     */
    public static void update(ListCmd sqlCmd, String orderBy,
                               String querySelection,
                               TasksFilter tasksFilter,
                               OutletFilters outletFilters) {
        sqlCmd.update(orderBy, querySelection, tasksFilter, outletFilters);
    }
}
