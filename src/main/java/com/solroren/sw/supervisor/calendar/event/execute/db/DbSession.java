/*
 * Manages one event execution session by working on edit copies of the session tables (the _E
 * tables) and then moving them into the permanent tables. A session is opened either by
 * createNewSession, which first discards all working data and writes new header and detail rows,
 * or by startEditSession, which copies a saved session into the edit tables. Other methods read or
 * change that working copy, and saveAll then hands control to each module's save step before
 * clearing everything with cancelAll. The class has no fields. All shared state lives in the
 * database, and many queries use LIMIT 1 or a single-row read because they assume the edit tables
 * hold one session at a time.
 */
package com.solroren.sw.supervisor.calendar.event.execute.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.SessionDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.DbPsCalculation;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.investment.db.DbInvestment;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbSession {

    /**
     * Deletes every row of the edit header and detail tables, not only the current session's rows,
     * so the edit tables are empty again after a save or a cancel.
     */
    private static final String[] CANCEL_SQL = new String[]{
            "DELETE FROM tblEventExecutionSessionH_E",
            "DELETE FROM tblEventExecutionSessionD_E"
    };

    /**
     * Copies a saved session's header, details and scanned codes into the edit tables;
     * startEditSession replaces [SessionId] in each statement. REPLACE INTO overwrites a row that
     * conflicts on a unique key instead of failing.
     */
    private static final String[] START_SESSION_EDIT_SQL = new String[]{
            "REPLACE INTO tblEventExecutionSessionH_E(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode) SELECT SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode FROM tblEventExecutionSessionH WHERE SessionId='[SessionId]'",
            "REPLACE INTO tblEventExecutionSessionD_E(SessionId, ItemTypeId, ItemId) SELECT SessionId, ItemTypeId, ItemId FROM tblEventExecutionSessionD WHERE SessionId='[SessionId]'",
            "REPLACE INTO tblOutletCardScanCode_E (Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id) SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id FROM tblOutletCardScanCode WHERE SessionId='[SessionId]'"};

    /**
     * Moves scanned codes from the edit table to the permanent one, keeping each edit row's
     * SyncStatus, and then empties the edit table. save() runs these only when the scan-codes user
     * preference is non-zero.
     */
    private static final String[] SAVE_SCANNED_CODES_QUERIES = {
            "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus) SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus FROM tblOutletCardScanCode_E ",
            "DELETE FROM tblOutletCardScanCode_E"};

    /**
     * Returns 1 when the session in the edit header is already saved and 0 when it is new. With an
     * empty edit table the subquery yields NULL, no row matches, and the count is 0.
     */
    private static final String IS_SESSION_EXISTING = "SELECT count(1) " +
            "FROM tblEventExecutionSessionH " +
            "WHERE SessionId= (SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1) ";

    /**
     * Used when the session already exists: the new elapsed seconds are added to the stored
     * Duration, so stored 600 plus an edit of 120 gives 720. BeginDate, EventId and status are
     * kept, and only comment, inaccessibility, reason and POS mode are taken from the edit copy.
     */
    private static final String UPDATE_H_SQL = "UPDATE tblEventExecutionSessionH SET " +
            "Duration = Duration +[duration]," +
            "Comment = (SELECT Comment FROM tblEventExecutionSessionH_E LIMIT 1), " +
            "SyncStatus = 1," +
            "Inaccessible = (SELECT Inaccessible FROM tblEventExecutionSessionH_E LIMIT 1)," +
            "ReasonId = (SELECT ReasonId FROM tblEventExecutionSessionH_E LIMIT 1), " +
            "POSCategoryMode = (SELECT POSCategoryMode FROM tblEventExecutionSessionH_E LIMIT 1) " +
            "WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)";

    /**
     * Used for a new session: each edit header row is inserted with the literal number of seconds
     * in place of [duration] and SyncStatus set to 1.
     */
    private static final String SAVE_H_SQL = "INSERT INTO tblEventExecutionSessionH " +
            "(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode) SELECT " +
            "SessionId, EventId, OrgStructureID, BeginDate, ([duration]), Comment, Status, Inaccessible, ReasonId, (1), DelegatedOrgStructureID, POSCategoryMode FROM tblEventExecutionSessionH_E";

    /**
     * Upserts every edit detail row into the permanent table. It only adds or overwrites rows and
     * removes none.
     */
    private static final String SAVE_D_SQL = "REPLACE INTO tblEventExecutionSessionD (SessionId, ItemTypeId, ItemId) " +
            "SELECT SessionId, ItemTypeId, ItemId FROM tblEventExecutionSessionD_E";

    /**
     * Has no WHERE clause, so it sets the comment on every edit header row. The caller must double
     * single quotes before substituting.
     */
    private static final String SAVE_CURRENT_SESSION_COMMENT = "UPDATE tblEventExecutionSessionH_E SET Comment = '[Comment]' ";

    private static final String GET_CURRENT_SESSION_COMMENT = "SELECT Comment FROM tblEventExecutionSessionH_E LIMIT 1";

    /**
     * Returns -1 when the current session has no ReasonId.
     */
    private static final String GET_CURRENT_SESSION_INACCESSIBILITY_REASON = "SELECT ifnull(ReasonId, -1) FROM tblEventExecutionSessionH_E WHERE SessionId = '[SessionId]'";

    private static final String IS_ONLY_ONE_OUTLET = "SELECT count(DISTINCT Ol_id) " +
            "FROM vwOutletTaskMap " +
            "WHERE TaskTemplateId='[task_template_id]'";

    private static final String IS_EVENT_EXECUTED = "SELECT 1 FROM tblEventExecutionSessionH " +
            "WHERE EventId='[EventId]' LIMIT 1";

    /**
     * Counts the detail rows of the event's most recent saved session, chosen by BeginDate. The
     * count is 0 both when that session has no details and when the event has no session at all.
     */
    private static final String IS_EVENT_EXECUTED_EMPTY = "SELECT count(1) " +
            "FROM tblEventExecutionSessionD esd " +
            "WHERE esd.SessionId = " +
            "(SELECT ees.SessionId " +
            "FROM tblEventExecutionSessionH ees " +
            "WHERE ees.EventId='[EventId]' ORDER BY ees.BeginDate DESC LIMIT 1)";

    /**
     * The inner join returns a name only while the event of the edit session still exists in
     * tblEvents.
     */
    private static final String GET_RESTORE_EXECUTION_EVENT_NAME = "SELECT Name " +
            "FROM tblEventExecutionSessionH_E ees " +
            "INNER JOIN tblEvents e ON ees.EventId=e.EventId";

    private static final String GET_RESTORE_EXECUTION_EVENT_ID = "SELECT ees.EventId " +
            "FROM tblEventExecutionSessionH_E ees " +
            "INNER JOIN tblEvents e ON ees.EventId=e.EventId";

    /**
     * Covers every session of the event with Status 2 whose org structure is the first
     * tblMobileModuleUser row, not just the latest one. Because the joins are LEFT joins, a
     * session without outlet details still yields a row with a NULL OL_Id.
     */
    private static final String GET_LAST_SESSION_OUTLETS = "SELECT o.OL_Id OL_Id " +
            "FROM tblEventExecutionSessionH h " +
            "LEFT JOIN tblEventExecutionSessionD d ON d.SessionId=h.SessionId " +
            "LEFT JOIN tblOutlets o ON o.OL_Id=d.ItemId " +
            "AND d.ItemTypeId = [ItemTypeOutlet] WHERE h.EventId='[EventId]' " +
            " AND h.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)" +
            " AND h.Status=2";

    /**
     * The first branch selects the Reason_Id 0 row, and the second adds the remaining reasons
     * sorted by Reason text.
     */
    private static final String GET_INACCESSIBILITY_REASONS = "SELECT Reason_Id, Reason " +
            "FROM tblInaccessibilityReasons WHERE Status = 2 AND Reason_Id=0 " +
            "UNION ALL SELECT Reason_Id, Reason FROM( " +
            "SELECT Reason_Id, Reason FROM tblInaccessibilityReasons WHERE Status = 2 AND Reason_Id<>0 ORDER BY Reason)";

    /**
     * Builds one line made of org name, staff name and card time for the outlet's latest outlet
     * card. For example, LName 'L', FName 'F' and a NULL SName give " (L F)". If LName is NULL the
     * whole first term is NULL, so coalesce falls back to s.Name and then to [stuffName].
     * [condition] adds joins, [whereCondition] adds filters, and a missing org gives an empty
     * prefix.
     */
    private static final String GET_LAST_VISIT_INFO = "SELECT ifnull(os.Name, '') || " +
            "coalesce( ' (' || s.LName || ifnull(' ' || s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]' ) || " +
            "' - ' || strftime( '[dateFormat]', julianday( date(och.OLCardDate) || time(och.BeginTime))) " +
            "FROM tblOutletCardH och [condition] " +
            "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 " +
            "LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
            "WHERE och.OL_Id = [outletId] " +
            "[whereCondition] ORDER BY julianday(date(och.OLCardDate) || time(och.BeginTime)) DESC LIMIT 1";

    /**
     * Same text as GET_LAST_VISIT_INFO, but limited to cards of the event's audited merchandiser
     * (item type 2) on the audit date (item type 3), each taken from tblEventItems rows with
     * Status 2. The derived column is aliased "date" and compared to OLCardDate. Because the date
     * is fixed, the sort uses BeginTime only.
     */
    private static final String GET_AUDIT_MERCH_INFO = "SELECT ifnull(os.Name, '') || " +
            "coalesce( ' (' || s.LName || ifnull(' ' || s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]' ) || " +
            "' - ' || strftime( '[dateFormat]', julianday( date(och.OLCardDate) || time(och.BeginTime))) " +
            "FROM tblOutletCardH och [condition] " +
            "INNER JOIN " +
            "( SELECT ei.ItemId date " +
            "FROM tblEventItems ei " +
            "WHERE ei.EventId = '[eventId]' " +
            "AND ei.ItemTypeId = 3 " +
            "AND ei.Status = 2 LIMIT 1 ) " +
            "ON och.OLCardDate = date " +
            "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 " +
            "LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
            "WHERE och.OrgStructureID = " +
            "( SELECT ei.ItemId " +
            "FROM tblEventItems ei " +
            "WHERE ei.EventId = '[eventId]' " +
            "AND ei.ItemTypeId = 2 " +
            "AND ei.Status = 2 LIMIT 1 ) " +
            "AND och.OL_Id = [outletId] [whereCondition] " +
            "ORDER BY och.BeginTime DESC LIMIT 1";

    private static final String GET_SESSION_BEGIN_DATE = "SELECT BeginDate FROM tblEventExecutionSessionH_E ";

    /**
     * Yields the edit BeginDate only while the given session is absent from the permanent header
     * table, that is, only for a new session.
     */
    private static final String GET_VISIT_BEGIN_DATE_IF_NOT_EDIT = "SELECT BeginDate " +
            "FROM tblEventExecutionSessionH_E " +
            "WHERE NOT EXISTS ( " +
            "SELECT * " +
            "FROM tblEventExecutionSessionH " +
            "WHERE SessionId = '[SessionId]' )";
    private static final String GET_CURRENT_SESSION_BEGIN_DATE = "SELECT BeginDate FROM tblEventExecutionSessionH_E LIMIT 1";

    private static final String GET_COMMENT_BY_SESSION = "SELECT Comment " +
            "FROM tblEventExecutionSessionH " +
            "WHERE SessionId = '[$$sSessionId$$]'";

    /**
     * Returns 1 when the edit comment differs from the saved one. When there is no saved row, or
     * its comment is NULL, any non-empty edit comment counts. A NULL edit comment makes the
     * comparison NULL, which is not 1. For example, saved 'a' and edited 'b' give 1.
     */
    private static final String HAS_UNSAVED_COMMENT_SQL = "SELECT CASE " +
            "WHEN h.Comment IS NULL THEN he.Comment <> '' " +
            "ELSE he.Comment <> h.Comment END FROM tblEventExecutionSessionH_E he " +
                "LEFT JOIN tblEventExecutionSessionH h ON he.SessionId = h.SessionId";

    /**
     * The bracketed names are placeholders that String.replace substitutes in both the select list
     * and the WHERE clause. With finish set, the query reads the Finish columns and requires
     * FinishLatitude to be non-null.
     */
    private static final String GET_EVENT_SESSION_GPS_SQL = "SELECT g.[Latitude], g.[Longitude] " +
            "FROM tblEventExecutionSessionH_E s, tblEventSessionGPS g " +
            "WHERE s.SessionId=g.SessionId AND g.[Latitude] IS NOT NULL";

    /**
     * Discards all working data first, then writes a new header and details under a fresh GUID.
     * Outlets and sections are sorted in place, which changes the caller's lists. Audit
     * merchandiser and date are read before the transaction begins.
     */
    public static String createNewSession(String eventId, final ArrayList<Long> outlets,
                                          final ArrayList<String> sections, ArrayList<String> posIds,
                                          final int accessibility, final int reason) {
        cancelAll();
        final String sessionId = Commons.makeNewGuidForDB();
        Collections.sort(outlets);
        Collections.sort(sections);
        final String auditMerch = DbAudit.getAuditMerch(eventId);
        final Double auditDate = DbAudit.getAuditDate(eventId);
        MainDbProvider.runInTransaction(() -> {
            // After sorting, the smallest outlet id is used: outlets [42, 7] become [7, 42], so 7
            // is passed. An empty list passes -1.
            final long firstOutletId = outlets.size() > 0 ? outlets.get(0) : -1;
            // The reason is stored only when accessibility is 1; any other value stores a NULL
            // reason.
            SessionDao.get().startNewSessionHEdit(sessionId, eventId, "", accessibility == 1, (accessibility == 1) ? reason : null, firstOutletId);

            // item types: 0 - outlet, 1 - section, 4 - POS, 2 - audited merchandiser, 3 - audit date
            for (Long outletId : outlets) {
                SessionDao.get().startNewSessionDEdit(sessionId, 0, Long.toString(outletId));
            }
            for (String s : sections) {
                SessionDao.get().startNewSessionDEdit(sessionId, 1, s);
            }
            for (String pos : posIds) {
                SessionDao.get().startNewSessionDEdit(sessionId, 4, pos);
            }
             // Audit rows are written only when both values exist. The date is stored as text from
             // String.valueOf, so 12.0 becomes "12.0".
             if(auditDate != null && auditMerch != null){
                SessionDao.get().startNewSessionDEdit(sessionId, 2,
                        auditMerch);
                SessionDao.get().startNewSessionDEdit(sessionId, 3,
                        String.valueOf(auditDate));
            }
            boolean fillInProgress = true;
            DbDistribution.prepare(fillInProgress);
        });
        return sessionId;
    }

    /**
     * Loads an already saved session into the edit tables and prepares the distribution, content
     * and inventorization working sets in one transaction. Unlike createNewSession, it does not
     * call cancelAll first.
     */
    public static void startEditSession(final String sessionId) {
        MainDbProvider.runInTransaction(() -> {
            for (String query : START_SESSION_EDIT_SQL) {
                query = query.replace("[SessionId]", sessionId);
                MainDbProvider.execBatch(query);
            }
            DbDistribution.prepare(false);
            DbContentFiles.initWorkingSet();
            DbInventorization.startEdit();
        });
    }

    public static void saveAll(String eventId, long outletId) {
        // Questionnaire headers are added only for a new session, not when re-editing a saved one.
        if(!isEditingSession()) {
            DbQuestionnaireList.addHeadersForQuestionnaire(eventId, outletId);
        }
        // Must run before DbSession.save: save() calls cancel(), which empties the edit tables.
        // After that, the current session and outlet ids can no longer be read.
        DbPosEquipment.saveEditSession(getOutletIdForCurrentSession(), getCurrentSessionId());
        DbInventorization.save();
        com.solroren.sw.general.outlet_inventorization.db.DbInventorization.saveSupervisorMode();
        DbSession.save();
        DbInvestment.save();
        DbDistribution.save();
        DbQResponses.saveWorkingSet();
        DbTaskDetail.save();
        DbOutletTasks.saveEditSession();
        DbContentFiles.saveWorkingSet(null);
        // Discards what remains of every module's working set. By this point the edit header is
        // already empty, so the current session id is "".
        DbSession.cancelAll();
    }

    /**
     * Discards every module's working data without saving. Callers use it both on cancel and at
     * the end of saveAll.
     */
    public static void cancelAll() {
        DbPsCalculation.cancelCalcResultsSV();

        final String sessionId = getCurrentSessionId();
        // getCurrentSessionId never returns null, so delete always runs, with "" when no session
        // is open.
        if (sessionId != null) OutletCardGPSDBUnit.delete(sessionId);
        DbPosEquipment.cancelEditSession();
        DbInventorization.cancel();
        com.solroren.sw.general.outlet_inventorization.db.DbInventorization.cancelSupervisorMode();
        cancel();
        DbInvestment.cancel();
        DbDistribution.cancel();
        DbQResponses.deleteWorkingSet();
        DbContentFiles.cancelWorkingSet();
        DbTaskDetail.cancel();
        DbOutletTasks.cancelEditSession();
    }

    /**
     * Short-circuits: it returns true as soon as one module reports changes, and later checks are
     * not queried.
     */
    public static boolean hasUnsavedData() {
        return hasUnsavedComment()
                || DbInvestment.hasUnsavedData()
                || DbDistribution.hasUnsavedData()
                || DbOutletTasks.hasUnsavedData()
                || DbQResponses.hasUnsavedData()
                || com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasUnsavedData()
                || DbPosEquipment.hasUnsavedData()
                || DbInventorization.hasUnsavedData();
    }

    private static boolean hasUnsavedComment() {
        return MainDbProvider.queryForLong(HAS_UNSAVED_COMMENT_SQL) == 1;
    }

    /*
     Session and session items block
    */
    private static void save() {
        // Newness and duration are read from the edit tables before anything is written, because
        // cancel() at the end empties them.
        boolean newSession = !isSessionExisting();
        final String duration = String.valueOf(getDurationForCurrentSession());
        String sql = newSession ? SAVE_H_SQL : UPDATE_H_SQL;
        sql = sql.replace("[duration]", duration);

        MainDbProvider.execSQL(sql);

        MainDbProvider.execSQL(SAVE_D_SQL);

		if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            MainDbProvider.execBlock(SAVE_SCANNED_CODES_QUERIES);
        }

        // Clears the edit header and details, ending the session's working copy.
        cancel();
    }

    public static void cancel() {
        for (String query : CANCEL_SQL) {
            MainDbProvider.execBatch(query);
        }
    }

    /*
    Session list block
    */
    public static List<Session> getOutletsSessionList(String todayDate, int mode) {
        // Mode 4 selects by CountDaysSession, and any other mode selects by
        // NumberDaysEditingSessions.
        String selectBy = (mode == 4) ? "CountDaysSession" : "NumberDaysEditingSessions";
        return SessionDao.get().getOutletsSessionList(selectBy, todayDate, 0, 4);
    }

    /**
     * True only when the session in the edit tables is also in the permanent table, meaning a
     * saved session is being edited. A new session gives false.
     */
    public static boolean isEditingSession() {
        final String SQL = "SELECT count(1) FROM tblEventExecutionSessionH_E he " +
                "INNER JOIN tblEventExecutionSessionH h on h.SessionId = he.SessionId";
        long size = MainDbProvider.queryForLong(SQL);
        return size > 0;
    }

    public static boolean isTaskOnlyForCurrentOutlet(String taskTemplateId) {
        String sql = IS_ONLY_ONE_OUTLET
                .replace("[task_template_id]", taskTemplateId);
        long outletCount = MainDbProvider.queryForLong(sql);
        // Zero or several distinct outlets both give false.
        return (outletCount == 1);
    }

    public static String getCurrentSessionComment() {
        return MainDbProvider.queryForString(GET_CURRENT_SESSION_COMMENT);
    }

    public static String getCommentBySession(String sessionID) {
        // The id is inserted between quotes as a literal.
        String sql = GET_COMMENT_BY_SESSION.replace("[$$sSessionId$$]", sessionID);

        return MainDbProvider.queryForString(sql);
    }

    public static void saveCurrentSessionComment(String comment) {
        String SQL = SAVE_CURRENT_SESSION_COMMENT
                .replace(
                        "[Comment]",
                        comment.replace("'", "''")
                );
        MainDbProvider.execBatch(SQL);
    }

    public static boolean isEventExecuted(final String eventId) {
        String sql = IS_EVENT_EXECUTED
                .replace("[EventId]", eventId);
        return MainDbProvider.hasRows(sql);
    }

    public static boolean isEventExecutedEmpty(final String eventId) {
        String sql = IS_EVENT_EXECUTED_EMPTY
                .replace("[EventId]", eventId);
        long result = MainDbProvider.queryForLong(sql);
        // Also true when the event has no saved session, because the count over no rows is 0.
        return 0 == result;
    }

    private static boolean isSessionExisting() {
        return MainDbProvider.queryForLong(IS_SESSION_EXISTING) != 0;
    }

    private static long getDurationForCurrentSession() {
        double beginDate = MainDbProvider.queryForDouble(GET_CURRENT_SESSION_BEGIN_DATE);
        // Converts the Julian-day BeginDate to a Date and returns whole elapsed seconds. Integer
        // division truncates, so 90500 ms gives 90.
        return (System.currentTimeMillis() - JulianDay.julianDayToDate(beginDate).getTime()) / 1000;
    }

    public static String getRestoreExecutionEventName() {
        return MainDbProvider.queryForString(GET_RESTORE_EXECUTION_EVENT_NAME);
    }

    public static String getRestoreExecutionEventId() {
        return MainDbProvider.queryForString(GET_RESTORE_EXECUTION_EVENT_ID);
    }

    public static ArrayList<String> getLastSessionOutlets(final String eventId) {
        String sql = GET_LAST_SESSION_OUTLETS
                .replace("[EventId]", eventId)
                .replace("[ItemTypeOutlet]", String.valueOf(0));

        ArrayList<String> outlets = new ArrayList<>();

        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                // A NULL OL_Id from the LEFT joins is added to the list as null.
                outlets.add(cursor.getString(0));
            }
        }
        return outlets;
    }

    public static List<InaccessibleReasonModel> getInaccessibilityReasons() {
        return EventDao.get().getInaccessibleReasonModels(GET_INACCESSIBILITY_REASONS);
    }

    public static String getCurrentSessionId() {
        String sql = "SELECT SessionId FROM tblEventExecutionSessionH_E";
        String sessionId = MainDbProvider.queryForString(sql);
        // Returns "" rather than null when no session is open.
        return (sessionId == null) ? "" : sessionId;
    }

    public static long getOutletIdForCurrentSession() {
        final String sql = "SELECT ItemId FROM tblEventExecutionSessionD_E " +
                "WHERE ItemTypeId = 0";
        return MainDbProvider.queryForLong(sql);
    }

    public static long getOutletIdForSession(String sessionId) {
        final String sql = "SELECT ItemId FROM tblEventExecutionSessionD " +
                "WHERE ItemTypeId = 0" +
                " AND SessionId = '" + sessionId + "'";
        return MainDbProvider.queryForLong(sql);
    }

    public static String getLastVisitInfo(long outletId) {
        String sql = GET_LAST_VISIT_INFO
                .replace("[dateFormat]", "%d/%m/%Y %H:%M")
                .replace("[condition]", "")
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[whereCondition]", " ")
                .replace("[stuffName]",
                        (Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                );
        String lastVisitInfo = MainDbProvider.queryForString(sql);
        return (lastVisitInfo == null) ? "" : lastVisitInfo;
    }

    public static String getLastDistributionInfo(long outletId) {
        String sql = GET_LAST_VISIT_INFO
                .replace("[dateFormat]", "%d/%m/%Y")
                .replace("[condition]", "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = och.OLCard_Id " +
                        "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = och.OLCard_Id  ")
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[whereCondition]", "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) ")
                .replace("[stuffName]",
                        (Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                );
        String lastVisitInfo = MainDbProvider.queryForString(sql);
        return (lastVisitInfo == null) ? "" : lastVisitInfo;
    }

    /**
     * Shows the audited merchandiser's card for this outlet on the event's audit date, or "" when
     * there is none.
     */
    public static String getAuditMerchInfo(String eventId, final long outletId) {
        String sql = GET_AUDIT_MERCH_INFO
                .replace("[dateFormat]", "%d/%m/%Y %H:%M")
                .replace("[condition]", "")
                .replace("[eventId]", eventId)
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[whereCondition]", " ")
                .replace("[stuffName]",
                        (Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                );
        String lastVisitInfo = MainDbProvider.queryForString(sql);
        return (lastVisitInfo == null) ? "" : lastVisitInfo;
    }

    /**
     * Distribution variant of getAuditMerchInfo: date only, and only cards with facing or
     * distribution rows.
     */
    public static String getAuditMerchDistributionInfo(String eventId, final long outletId) {
        String sql = GET_AUDIT_MERCH_INFO
                .replace("[dateFormat]", "%d/%m/%Y")
                .replace("[condition]", "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = och.OLCard_Id " +
                        "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = och.OLCard_Id  ")
                .replace("[eventId]", eventId)
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[whereCondition]", "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) ")
                .replace("[stuffName]",
                        (Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                );
        String lastVisitInfo = MainDbProvider.queryForString(sql);
        return (lastVisitInfo == null) ? "" : lastVisitInfo;
    }

    /**
     * Always returns a two-element array. Both entries stay null when no GPS row for the current
     * session has the selected latitude set.
     */
    public static Float[] getCoorinatesForCurrentSession(boolean finish) {
        Float[] points = new Float[2];
        String sql = GET_EVENT_SESSION_GPS_SQL
                .replace("[Latitude]", finish ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", finish ? "FinishLongitude" : "Longitude");

        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor != null && cursor.moveToFirst()) {
                points[0] = cursor.getFloat(0);
                points[1] = cursor.getFloat(1);
            }
        }
        return points;
    }

    /**
     * Uses the current edit session id. A NULL reason comes back as -1 from the query's ifnull.
     */
    public static int getInaccessibilityReasonIdForCurrentSession() {
        final String SQL = GET_CURRENT_SESSION_INACCESSIBILITY_REASON
                .replace("[SessionId]", DbSession.getCurrentSessionId());
        return (int) MainDbProvider.queryForLong(SQL);
    }

    /**
     * Clears the reason only on the current session's edit header, leaving the Inaccessible flag
     * as it is.
     */
    public static void setAccessibleReasonIdToNull(){
        final String SQL = "UPDATE tblEventExecutionSessionH_E SET ReasonId = NULL " +
                "WHERE SessionId = '[SessionId]'"
                .replace("[SessionId]", DbSession.getCurrentSessionId());
        MainDbProvider.execSQL(SQL);
    }

    public static double getSessionBeginDateIfNotEdit(String sessionId) {
        final String query = GET_VISIT_BEGIN_DATE_IF_NOT_EDIT.replace("[SessionId]", sessionId);
        // Returns a value only for a session not yet saved. What an empty result gives depends on
        // MainDbProvider.queryForDouble.
        return MainDbProvider.queryForDouble(query);
    }

    /**
     * Reads the edit header's BeginDate as a Julian day number.
     */
    public static double getSessionBeginDate() {
        return MainDbProvider.queryForDouble(GET_SESSION_BEGIN_DATE);
    }
}
