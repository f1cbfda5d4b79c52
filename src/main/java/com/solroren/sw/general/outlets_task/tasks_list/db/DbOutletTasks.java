/*
 * Builds SQL for an outlet's task list and related yes/no checks, runs it against the main
 * database, and saves or discards task edits. Large query templates hold bracketed placeholders
 * that are filled by plain string replacement and then passed to the DAO or to MainDbProvider.
 * DbOutletTasksListCmd keeps the finished list query in the inherited mSqlCmd, and rebuilds all of
 * it on each update. The static checks reuse the same templates with different fillings. Edits
 * live in tables with an _E suffix: saving copies them into the main tables and then empties them,
 * and cancelling only empties them.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class DbOutletTasks
{
    /**
     * Any row in the template shadow table counts as unsaved data, so rows left only in the other
     * _E tables are not detected by hasUnsavedData.
     */
    private static final String HAS_UNSAVED_DATA_QUERY =
            "SELECT 1 FROM tblOutletTaskTemplates_E";

    /**
     * Text for [selection] in hasRequiredTasks; it starts with AND because it is appended after
     * the existing WHERE conditions. The acv.ItemId ISNULL test only works together with
     * OBLIGATORY_VIEWED_JOIN, since acv is defined by that join. It keeps tasks with
     * ExecutionObligation 1 that have no visited-activity row and whose completion is missing or
     * has Executed other than 2.
     */
    private static final String OBLIGATORY_SELECTION =
            "AND acv.ItemId ISNULL " +
            "AND tt.ExecutionObligation=1" +
            " AND (tc.Executed <> 2 OR tc.Executed ISNULL)";

    /**
     * LEFT JOIN substituted for [ObligatoryViewedJoin]; [SessionId] must be replaced first, and
     * the value is inserted as raw text between quotes. The activity name comes from
     * ETransportActivity.svm_Task once, when the class loads.
     */
    private static final String OBLIGATORY_VIEWED_JOIN =
            "LEFT JOIN tblActivityVisited acv ON acv.OlCard_Id = '[SessionId]'" +
                    " AND acv.ItemId = tt.TaskTemplateId" +
                    " AND acv.ActivityId = '" + ETransportActivity.svm_Task.getName() + "'";

    /**
     * One row is returned per matching template, and callers only test whether the first value is
     * positive. [OUTLET] and [EXECUTION_OBLIGATION] must both be replaced before running. A
     * template is allowed when the user's type may execute it, when no user-type row permits
     * execution at all (utNoType is NULL), or when it has no OrgStructureID. It must also be
     * active today (date range inclusive), have no completion or Executed = 1, and have Status 2.
     */
    private static final String CHECK_TASKS = "SELECT 1 FROM  vwOutletTaskTemplates tt " +
            " INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
            " LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            " LEFT JOIN (SELECT osut.UserType_id FROM tblMobileModuleUser m INNER JOIN tblOrganizationalStructureUserTypes osut ON osut.OrgStructureID = m.OrgStructureID) " +
            " myType LEFT JOIN vwOutletTaskTemplateUserTypes utHasType ON tt.TaskTemplateId = utHasType.TaskTemplateId " +
            " AND utHasType.UserType_id=myType.UserType_id LEFT JOIN (SELECT TaskTemplateId FROM vwOutletTaskTemplateUserTypes " +
            " WHERE Execution!=0 GROUP BY TaskTemplateId) utNoType ON utNoType.TaskTemplateId = tt.TaskTemplateId WHERE date('now', 'localtime') " +
            " BETWEEN date(tt.StartDate) AND date(tt.EndDate) " +
            " AND (utHasType.Execution != 0 OR utNoType.TaskTemplateId ISNULL OR tt.OrgStructureID IS NULL) " +
            " AND (tc.TaskTemplateId ISNULL OR tc.Executed = 1) AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] " +
            " AND tm.Ol_Id=[OUTLET] " +
            " AND tt.Status =2" +
            " GROUP BY tt.TaskTemplateId";

    /**
     * Unlike CHECK_TASKS, this query is not limited to one outlet but to outlets with a
     * tblOutletCardH row where Edit <> 0, and only [EXECUTION_OBLIGATION] is filled in. The user
     * type is compared with a scalar subquery, so only one type of the first mobile-module user is
     * used. A non-zero value for preference 399 skips the user-type test, and a missing preference
     * row counts as 0 through ifnull.
     */
    public static final String RULE_CHECK_TASKS = "SELECT 1 FROM  vwOutletTaskTemplates tt " +
            " INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
            " INNER JOIN (" +
                " SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0" +
            " ) visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id" +
            " LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            " WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate) " +
            " AND (" +
            " (NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes " +
            " WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
            " OR " +
            " EXISTS(" +
                " SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                " WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                " AND tut.UserType_id = (" +
                    " SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    " WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)" +
                " )" +
            " )" +
            ")" +
            " OR " +
            " ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
            ")" +
            " AND (tc.TaskTemplateId ISNULL OR tc.Executed = 1) AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] " +
            " AND tt.Status =2" +
            " GROUP BY tt.TaskTemplateId";

    /**
     * The me CTE takes the first mobile-module user's org structure. mySubordinated walks ParentId
     * links recursively to collect every structure below it, and myUserTypes holds that user's
     * types. DateExpired is 1 when EndDate is before today's start as a julian day. HasContent is
     * 1 when content with both link and file status 2 is attached to the template or to the
     * completion's TaskId, in the main or _E tables, and NULL otherwise. In StatusChanged, ||
     * binds tighter than !=, so ViewStatus is compared with Executed||Confirmed: Executed 2 and
     * Confirmed 0 give '20', and a stored '10' yields 1. The outlet map keeps all rows unless
     * preference 480 is '1', in which case only owners of the outlet are kept. [$$filter$$] and
     * [selection] follow the WHERE conditions directly, so each must be empty or start with AND.
     */
    private final static String GET_TASK_LIST_QUERY =
            "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
                    "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                        "UNION ALL SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID)," +
                    " myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)) " +
                    "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "ifnull(tt.Description,'') Description," +
                    "strftime('%d.%m.', tt.CreationDate) CreationDate," +
                    "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired, " +
                    "tc.Executed Executed," +
                    "tc.Confirmed Confirmed," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment, " +
                    "(SELECT 1 FROM tblContent c " +
                    "INNER JOIN tblContentByEntity ce " +
                    "ON c.ContentID = ce.ContentID " +
                    "INNER JOIN tblContentFiles cf " +
                    "ON c.ContentID = cf.ContentID " +
                    "WHERE ce.Status = 2 AND cf.Status = 2" +
                    " AND ((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId)" +
                    " OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId))" +
                    " UNION SELECT 1 FROM tblContent_E c " +
                    "INNER JOIN tblContentByEntity_E ce " +
                    "ON c.ContentID = ce.ContentID " +
                    "INNER JOIN tblContentFiles_E cf " +
                    "ON c.ContentID = cf.ContentID " +
                    "WHERE ce.Status = 2 AND cf.Status = 2" +
                    " AND ((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId)" +
                    " OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId))) HasContent," +
                    "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) " +
                    "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                    ") CanBeExecuted, " +
                    "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Confirmation!=0) " +
                    "AND tt.OrgStructureID=me.OrgStructureID " +
                    "OR (tt.OrgStructureID ISNULL AND tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))) " +
                    "OR (EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
                        "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated)))" +
                    ") CanBeConfirmed, " +
                    "tc.SyncStatus SyncStatus," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "tc.ExecutedSynced ExecutedSynced," +
                    "tc.ActualAmount ActualAmount,"+
                    "tt.PlannedAmount PlannedAmount,"+
                    "tt.Status Status,"+
                    "ifnull(vs.ViewStatus ISNULL, 1) isNew," +
                    "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != '' "+
                        "||ifnull(tc.Executed,0)"+
                        "||ifnull(tc.Confirmed,0), 0) StatusChanged," +
                    "tc.IncompleteReason <> 0 IncompleteByReason " +
                    "FROM vwOutletTaskTemplates tt," +
                    " me INNER JOIN (SELECT m.TaskTemplateId, m.Ol_Id FROM vwOutletTaskMap m LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=m.OrgStructureId AND oo.Ol_id=m.Ol_id WHERE m.Ol_Id=[ol_id] AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) GROUP BY m.TaskTemplateId, m.Ol_Id) tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    " LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                    " LEFT JOIN tblOutletTaskViewStatus vs ON tt.TaskTemplateId = vs.TaskTemplateId AND tm.Ol_Id = vs.Ol_Id " +
                    " [ObligatoryViewedJoin]" +
                    " WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days')" +
                    " AND (CanBeExecuted OR [showAllTasks]) AND tt.Status <> 99" +
                    " [$$filter$$] " +
                    "[selection] "+
                    "GROUP BY tt.TaskTemplateId " +
                    "ORDER BY [sort_order]";

    /**
     * Holds the list query for one outlet. getSqlCommand, which is used by the static checks
     * below, returns the text that the last update call built.
     */
    public static class DbOutletTasksListCmd
            extends FilterSqlCommand
    {
        /**
         * Gives the default sort order, with no selection and no filter.
         */
        public DbOutletTasksListCmd(long olId, boolean showAll)
        {
            update(olId, showAll, null, null, null);
        }

        public DbOutletTasksListCmd(long olId, boolean showAll, String sortOder, String selection, TasksFilter tasksFilter)
        {
            update(olId, showAll, sortOder, selection, tasksFilter);
        }

        /**
         * Runs whatever the last update produced, so call update again after changing the outlet,
         * sort or filter.
         */
        public List<OutletTasksListModel> getItems()
        {
            return OutletTasksListDao.get().getOutletTasksList(mSqlCmd);
        }

        /**
         * A null sortOder yields the mode-specific ordering field followed by tt.CreationDate ASC.
         * A caller's sortOder replaces both parts, and an empty selection becomes nothing.
         */
        public void update(long olId, boolean showAll, String sortOder, String selection, TasksFilter tasksFilter)
        {
            // The filter text is the complex filter followed by the rules filter and a space. It
            // is rebuilt from scratch each time, so filters from earlier calls never build up, and
            // FilterHelper.setupGps processes it before it goes into [$$filter$$].
            mSqlFilterExpression = tasksFilter == null ? new StringBuilder() : new StringBuilder(tasksFilter.getComplexFilter());
            if (tasksFilter != null && !TextUtils.isEmpty(tasksFilter.getRulesFilter()))
            {
                mSqlFilterExpression.append(tasksFilter.getRulesFilter())
                        .append(" ");
            }

            // SalesWorks mode changes two things. When showAll is false, tasks the user cannot
            // execute still appear if they are owned by the user's org structure and have
            // SyncStatus != 0, while other modes put 0 there and keep only executable tasks. The
            // default ordering also comes from getOrderingFieldSw instead of getOrderingField.
            boolean isSW = false;
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
                isSW = true;

            //TODO refactor
            mSqlCmd = GET_TASK_LIST_QUERY.replace("[showAllTasks]",
                    showAll ? "1" : (isSW ? " (tt.OrgStructureID = me.OrgStructureID AND tt.SyncStatus !=0 )" : "0"))
                    .replace("[ol_id]", String.valueOf(olId))
                    .replace("[sort_order]", sortOder == null ? (isSW ? ExecutionObligationModel.getOrderingFieldSw() : ExecutionObligationModel.getOrderingField()) + ", tt.CreationDate ASC" : sortOder)
                    .replace("[selection]", TextUtils.isEmpty(selection) ? "" : selection)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[ObligatoryViewedJoin]", "");
        }
    }

    private static final String GET_OUTLET_ID_FOR_EVENT_EXECUTION = "SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0 LIMIT 1";

    /**
     * [$$SessionId$$] is replaced with raw text inside quotes, and only the first outlet item
     * (ItemTypeId 0) of that session is read.
     */
    private static final String GET_OUTLET_ID_FOR_REVIEW_EVENT = "SELECT ItemId FROM tblEventExecutionSessionD WHERE SessionId = '[$$SessionId$$]' AND ItemTypeId = 0 LIMIT 1";

    public static DbOutletTasksListCmd getOutletTasksList(long olId, boolean showAll)
    {
        return new DbOutletTasksListCmd(olId, showAll);
    }

    public static DbOutletTasksListCmd getOutletTasksList(long olId, boolean showAll, String sortOder, String selection, TasksFilter tasksFilter)
    {
        return new DbOutletTasksListCmd(olId, showAll, sortOder, selection, tasksFilter);
    }

    /**
     * Fills CHECK_TASKS for the given outlet with obligation 2. The result is true only when
     * queryForLong gives a positive value, meaning at least one template matched.
     */
    public static boolean hasRecomendedTasks(long olId)
    {
        final String query = CHECK_TASKS
                .replace("[OUTLET]", Long.toString(olId))
                .replace("[EXECUTION_OBLIGATION]",
                        String.valueOf(2));

        return MainDbProvider.queryForLong(query) > 0;
    }

    public static long getOutletIdForReviewEvent(String sessionId)
    {
        return MainDbProvider.queryForLong(GET_OUTLET_ID_FOR_REVIEW_EVENT.replace("[$$SessionId$$]", sessionId));
    }

    // Удаление все записей ресурсов Блока импорта для отмены редактирования
    public static void cancelEditSession()
    {
        // Runs the six DELETE statements of CANCEL_WORKING_SET and leaves the main tables
        // untouched.
        MainDbProvider.execBlock(CANCEL_WORKING_SET);
    }

    // Копирование данных из таблиц Блока импорта в основные таблицы
    public static void saveEditSession()
    {
        // Runs before the copy block, so it runs while the _E tables still hold this session's
        // rows.
        DbOutletTaskTemplate.deleteMarkedTask();

        // Копирование данных блока импорта и очистка блока импорта
        MainDbProvider.execBlock(SAVE_WORKING_SET_QUERIES);
    }

    // Проверка на наличие не сохраненных данных
    public static boolean hasUnsavedData()
    {
        return MainDbProvider.hasRows(HAS_UNSAVED_DATA_QUERY);
    }

    // Проверка на наличие данных для текущей активности
    public static boolean hasDataForActivity()
    {
        return true;
    }

    // Проверка наличия данных для активности в режиме Обзор
    public static boolean hasReviewDataForActivity(String sessionId)
    {
        // Looks up the session's outlet and builds a show-all list query for it, so tasks are not
        // limited by the user type. Any returned row counts as review data.
        return MainDbProvider.hasRows(getOutletTasksList(getOutletIdForReviewEvent(sessionId), true).getSqlCommand());
    }

    public static boolean checkStatusTasks(boolean isRequired)
    {
        String query;
        // When this preference is set, every task in the date window counts, whatever the user
        // type or owner.
        boolean b_show_all_tasks_for_outlet = Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get();
        // [task_history] widens the window past EndDate by that many days, the same way the list
        // query does.
        query = CHECK_STATUS_CHECK_TASKS
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()));

        // Used only in SalesWorks mode when showing all tasks is off, so that tasks owned by the
        // user's structure count beside executable ones. Unlike update, it has no SyncStatus test.
        String msg = " (tt.OrgStructureID = (SELECT OrgStructureID FROM me LIMIT 1))";
        String show_all_tasks = b_show_all_tasks_for_outlet ? "1" : (Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks ? "0" : msg);

        // Required check: for each obligation group that has tasks, the count with Executed 2 must
        // be zero. Example: countReq 3, countRec 0, countNotRec 0 and req 0 match the first WHEN,
        // so the row passes. Combinations not listed, such as only countNotRec > 0, fall to ELSE
        // 0.
        if (isRequired)
            query = query.replace("[CONDITION]", " CASE " +
                    "WHEN countRec = 0 AND countNotRec = 0 AND countReq > 0 THEN req = 0 " +
                    "WHEN countRec > 0 AND countNotRec = 0 AND countReq = 0 THEN rec = 0 " +
                    "WHEN countRec > 0 AND countNotRec = 0 AND countReq > 0 THEN req = 0 AND rec = 0" +
                    " WHEN countRec = 0 AND countNotRec > 0 AND countReq > 0 THEN req = 0 AND notRec = 0 " +
                    "WHEN countRec > 0 AND countNotRec > 0 AND countReq = 0 THEN notRec = 0 AND rec = 0 " +
                    "WHEN countRec > 0 AND countNotRec > 0 AND countReq > 0 THEN notRec = 0 AND rec = 0 AND req = 0 " +
                    "ELSE 0 END");
        else // запрос для рекомендованных
            query = query.replace("[CONDITION]", " CASE " + "WHEN countRec = 0 AND countNotRec > 0" +
                    " AND countReq = 0 THEN notRec <> countNotRec " +
                    "WHEN countRec > 0 AND countNotRec = 0 AND countReq = 0" +
                    " THEN rec <> countRec " +
                    "WHEN countRec > 0 AND countNotRec = 0 AND countReq > 0" +
                    " THEN req <> countReq OR rec <> countRec " +
                    "WHEN countRec = 0 AND countNotRec > 0 AND countReq > 0" +
                    " THEN notRec <> countNotRec OR req <> countReq " +
                    "WHEN countRec > 0 AND countNotRec > 0 AND countReq = 0" +
                    " THEN notRec <> countNotRec OR rec <> countRec " +
                    "WHEN countRec > 0 AND countNotRec > 0 AND countReq > 0 " +
                    "THEN notRec <> countNotRec OR rec <> countRec OR req <> countReq " +
                    "ELSE 0 END");
        // Replaced last; the SalesWorks text refers to the me CTE that CHECK_STATUS_CHECK_TASKS
        // defines.
        query = query.replace("[showAllTasks]", show_all_tasks);
        // The outer query returns 1 only when some tasks were counted and [CONDITION] holds, so
        // true means both.
        return MainDbProvider.queryForLong(query) != 0;
    }

    // Проверка корректности SQL списка задач с учетом фильтра
    public static boolean validateOutletTasksListQuery(long olId, TasksFilter tasksFilter)
    {
        // Builds the show-all list query with only the filter added, so validateSql judges the
        // filter text inside the real query.
        return MainDbProvider.validateSql(new DbOutletTasksListCmd(olId, true, null, null, tasksFilter).getSqlCommand());
    }

    // Проверка наличия обязательных невыполненных и непросмотренных задач
    public static boolean hasRequiredTasks(long olId, String sessionId)
    {
        // Show-all is forced and the user filter is left empty, so only OBLIGATORY_SELECTION
        // limits the rows. True when some obligatory task for the outlet is neither executed with
        // status 2 nor visited in this session.
        return MainDbProvider.hasRows(GET_TASK_LIST_QUERY.replace("[showAllTasks]", "1")
                .replace("[ol_id]", String.valueOf(olId))
                .replace("[sort_order]", " tt.CreationDate ASC")
                .replace("[selection]", OBLIGATORY_SELECTION)
                .replace("[$$filter$$]", "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[ObligatoryViewedJoin]", OBLIGATORY_VIEWED_JOIN.replace("[SessionId]", sessionId)));
    }

    /**
     * The inner aggregate has no GROUP BY, so it yields one row even when no tasks match; the sums
     * are then NULL, which is why the outer WHERE uses IFNULL and asks for at least one task.
     * ifnull(tc.Executed,1) treats a missing completion as 1, so it is never counted in req, rec
     * or notRec. Only templates mapped to outlets with a tblOutletCardH row where Edit <> 0 are
     * counted.
     */
    public static final String CHECK_STATUS_CHECK_TASKS = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)," +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)) " +
            "SELECT 1 FROM (SELECT sum(tt.ExecutionObligation=1 AND ifnull(tc.Executed,1) =2)req, " +
            "sum(tt.ExecutionObligation=2 AND ifnull(tc.Executed,1) =2) rec, " +
            "sum(tt.ExecutionObligation=0 AND ifnull(tc.Executed,1) =2) notRec, " +
            "sum(tt.ExecutionObligation=1) countReq," +
            "sum(tt.ExecutionObligation=2) countRec," +
            "sum(tt.ExecutionObligation=0) countNotRec, " +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0)" +
            " OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) ) CanBeExecuted " +
            "FROM  vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId INNER JOIN ( SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0 ) visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') AND (CanBeExecuted OR [showAllTasks]) AND tt.Status <> 99" +
            " ) WHERE (IFNULL(countReq, 0) + IFNULL(countNotRec, 0) + IFNULL(countRec, 0)) > 0 AND [CONDITION]";

    /**
     * Run in array order as pairs: REPLACE copies a shadow table into its main table, overwriting
     * rows that clash on a key, and then DELETE empties the shadow table. Each copy must come
     * before its delete, or the edits would be lost.
     */
    public static final String[] SAVE_WORKING_SET_QUERIES = new String[]
            {
                    "REPLACE INTO tblOutletTaskTemplates (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation," +
                            " TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, Status, SyncStatus, ExecutionObligation)" +
                            " SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation," +
                            " TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, Status, SyncStatus, ExecutionObligation FROM tblOutletTaskTemplates_E",
                    "DELETE FROM tblOutletTaskTemplates_E",

                    "REPLACE INTO tblOutletTaskTemplateBySubject (TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
                            " SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_E",
                    "DELETE FROM tblOutletTaskTemplateBySubject_E",

                    "REPLACE INTO tblOutletTaskTemplateSubjectTypes (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName)" +
                            " SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_E",
                    "DELETE FROM tblOutletTaskTemplateSubjectTypes_E",

                    "REPLACE INTO tblOutletTaskTemplateUserTypes (TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
                            " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status FROM tblOutletTaskTemplateUserTypes_E",
                    "DELETE FROM tblOutletTaskTemplateUserTypes_E",

                    "REPLACE INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status)" +
                            " SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_E",
                    "DELETE FROM tblOutletTaskMap_E",

                    "REPLACE INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId," +
                            " ExecutorName, ExecutorLevel, Executed, ExecutionComment, ConfirmatorId, ConfirmatorName, ConfirmatorLevel," +
                            " ConfirmationDate, ConfirmationComment, Confirmed, ActualAmount, SyncStatus, IncompleteReason)" +
                            " SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, ExecutorName ,ExecutorLevel, Executed," +
                            " ExecutionComment, ConfirmatorId, ConfirmatorName, ConfirmatorLevel, ConfirmationDate, ConfirmationComment," +
                            " Confirmed, ActualAmount, SyncStatus, IncompleteReason FROM tblOutletTaskCompletion_E",
                    "DELETE FROM tblOutletTaskCompletion_E"
            };

    /**
     * Empties the same six shadow tables that SAVE_WORKING_SET_QUERIES copies from, without
     * copying anything.
     */
    public static final String[] CANCEL_WORKING_SET = new String[]
            {
                    "DELETE FROM tblOutletTaskTemplates_E",
                    "DELETE FROM tblOutletTaskTemplateBySubject_E",
                    "DELETE FROM tblOutletTaskTemplateSubjectTypes_E",
                    "DELETE FROM tblOutletTaskTemplateUserTypes_E",
                    "DELETE FROM tblOutletTaskMap_E",
                    "DELETE FROM tblOutletTaskCompletion_E"
            };
}
