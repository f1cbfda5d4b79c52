/*
 * Builds and runs SQLite queries for the daily reports of an outlet visit: which report groups
 * (full, short, TRAX, TRAX Live) are offered, which questionnaires each group holds, how far the
 * visit has got with them, and the item rows and document names behind them. Each query is a
 * static SQL template with bracketed placeholders. The public methods fill those placeholders with
 * outlet, customer and visit-card ids, resource strings and the TRAX test-mode flag, then hand the
 * text to MainDbProvider or a DAO. The QuestIds column of the group query is the id list that
 * getDailyReportItems turns into an item command. Results depend on the device's local date,
 * because every window is computed from SQLite's now in localtime, and the outer class keeps no
 * state between calls.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import android.database.DatabaseUtils;

import java.util.List;

public class DbDailyReport {

    /**
     * Destination value that the queries pair with IsMain = 1 for the full report; the SQL
     * compares against the literal 2 rather than this constant, so the two have to change
     * together.
     */
    public static final int DESTINATION_FULL_DAILY_REPORT = 2;
    /**
     * Destination value for the short report, paired with IsMain = 0 in the same queries, where it
     * appears as the literal 3.
     */
    public static final int DESTINATION_SHORT_DAILY_REPORT = 3;
    /**
     * Placed as the QuestIds text of group 4 in SQL_DAILY_REPORT, a group that gathers no survey
     * documents, so that row carries an id string instead of null.
     */
    public static final String FAKE_DOCUMENT_ID = "{00000000-0000-0000-0000-000000000000}";

    /**
     * traxParams supplies the counts behind groups 3 and 4, per TraxType. It counts parameters
     * active today whose cycle window holds today, but only when preference 415 is non-zero, the
     * outlet's owner has activity type 1, and subject rows tie the parameter to this outlet. The
     * current user's org structure must also have used fewer sessions of that type on other visits
     * in the window than timesInPeriod, which is 2 for cycle 4. Zero-count seed rows for types 0
     * and 1 come before the counts, and only the two highest rows are kept.
     */
    public static List<DailyReportTypeModel> getDailyReportTypeList(long olId, long olCardId, int custId) {
        // The DAO gets SQL text. IsAvailable per group: group 1 when it has documents or, in test
        // mode, a non-null id list; group 2 when it has documents. Group 3 needs type 0 TRAX
        // parameters, pet-care main documents, and no type 0 session on a card with Edit <> 0
        // matching the session id stored in preference -1200. Group 4 works the same way for type
        // 1 with preference -1210. Group 1 leaves out pet-care documents while type 0 parameters
        // exist, unless test mode is on. The fixed groups list is LEFT JOINed to reports, so all
        // four rows return in GroupId order.
        return DailyReportTypeDao.get().getDailyReportTypeList(getDailyReportGroups(olId, olCardId, custId));
    }

    /**
     * Returns a command object rather than a list, so the caller decides when to run it. questIds
     * goes into an IN (...) clause verbatim, so it must already be comma-separated quoted SQL
     * literals, like the QuestIds column of groups 1 and 2, for example 'A','B'.
     */
    public static DbDailyReportItemsCmd getDailyReportItems(String questIds) {
        return new DbDailyReportItemsCmd(questIds);
    }

    /**
     * Returns the lowest progress state across the questionnaires the visit currently offers. A
     * questionnaire scores 2 when its response for this outlet and card is confirmed (Draft = 0)
     * or a TRAX session with ProcessedState 2 covers it, and 1 when a draft or a TRAX session in
     * state 0 or 1 exists. It scores 0 when nothing was recorded, and a 0 also appears when TRAX
     * is available but the card has no session. Example: one confirmed and one draft questionnaire
     * give rows 2 and 1, so the result is 1. Arguments come in the order olCardId, outletId,
     * custId.
     */
    public static int getReportStatus(long olCardId, long outletId, int custId) {
        // Read once so that the two test-mode placeholders below always get opposite values from
        // the same reading.
        boolean useTestMode = UserPrefs.getObj().USE_TRAX_TEST_MODE.get();
        String sql = SQL_ACTIVITY_STATE;
        // String.replace swaps every occurrence, so an id repeated across the CTEs gets the same
        // value everywhere.
        sql = sql.replace("[outletId]", String.valueOf(outletId));
        sql = sql.replace("[Cust_id]", String.valueOf(custId));
        sql = sql.replace("[olCardId]", String.valueOf(olCardId));
        // [not_test_mode] decides whether the card's TRAX sessions count as covering
        // questionnaires in the 0-state branch. With test mode on it becomes 0, so only real
        // responses keep a questionnaire out of state 0.
        sql = sql.replace("[not_test_mode]", useTestMode ? "0" : "1");
        // With test mode on, [use_test_mode] = 1 keeps pet-care documents in group 1 even when
        // TRAX parameters exist.
        sql = sql.replace("[use_test_mode]", useTestMode ? "1" : "0");

        // The query returns the single aggregate min(Result), and the cast to int loses nothing
        // for the state codes 0, 1 and 2.
        return (int) MainDbProvider.queryForLong(sql);
    }

    /**
     * Holds a questionnaire id list and the item SQL built from it. getItems runs the query again
     * on each call, so its results reflect the database at that moment.
     */
    public static class DbDailyReportItemsCmd {

        /**
         * Inserted into the IN list as given, so it must already be valid SQL literals.
         */
        private String mQuestIds;
        /**
         * Derived from mQuestIds by update(); getItems reads only this field.
         */
        private String mSqlCmd;

        public DbDailyReportItemsCmd(String questIds) {
            mQuestIds = questIds;
            // Builds the command right away, so getItems works without a separate update() call.
            update();
        }

        public List<DailyReportModel> getItems() {
            // The visit used inside the SQL is the outlet card currently marked Edit = 1, not one
            // passed in here.
            return DailyReportDao.get().getDailyReportItems(mSqlCmd);
        }

        public void update() {
            // Rebuilds from the template each time, so repeated calls never stack replacements.
            // Example: ids 'A','B' produce WHERE qv.Document_Id IN ('A','B').
            mSqlCmd = SQL_DAILY_REPORT_ITEMS.replace("[quest_ids]", mQuestIds);
        }

    }

    /**
     * Returns one row per report group: 1 full, 2 short, 3 TRAX, 4 TRAX Live. surveysAll takes
     * questionnaires with no ActivityId, Destination above 1, subject rows for this outlet
     * (ItemTypeId 0) and customer (ItemTypeId 4), and a cycle window that holds today. Windows:
     * cycle 1 is today, 2 this Monday to Sunday, 3 the same but starting a week earlier, 4 the
     * month, 5 the quarter, 8 to 11 report periods, else ValidFromDate to ValidToDate. Quarter
     * example: in August, (8-1)/3*3 = 6 months past January 1 starts the window, and +9 months -1
     * day ends it on 30 September.
     */
    private static final String SQL_DAILY_REPORT =
            "WITH groups(TypeName, IsTrax, GroupId)AS(" +
                    " SELECT '[full_type_name]' TypeName, 0 IsTrax, 1 GroupId" +
                    " UNION ALL" +
                    " SELECT '[short_type_name]' TypeName, 0 IsTrax, 2 GroupId" +
                    " UNION ALL" +
                    " SELECT '[trax_type_name]' TypeName, 1 IsTrax, 3 GroupId" +
                    " UNION ALL" +
                    " SELECT '[trax_live_name]' TypeName, 1 IsTrax, 4 GroupId)," +
                    "surveysAll(Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare) AS (SELECT h.Document_id Document_id, qv.IsMain IsMain, qv.Destination Destination, c.DateTo DateTo, c.DateFrom DateFrom, qv.Cycle Cycle, ifnull(dc.Parent = 5, 0) IsPetCare FROM tblDocuments h" +
                    " INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id" +
                    " LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId" +
                    " INNER JOIN (SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE ValidFromDate END DateFrom," +
                    "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate END DateTo,Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod FROM tblQuestionnaireOnVisit LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose WHERE date('now', 'localtime')BETWEEN date(ValidFromDate) AND date(ValidToDate)) c ON c.Document_Id = h.Document_Id" +
                    " WHERE h.ActivityId IS NULL AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) AND qv.Destination > 1 " +
                    "AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND mc.ItemId=[Cust_id] AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR" +
                    " NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)))" +
                    " AND( /*[VISIT_EDIT_CONDITION]*/(qv.Cycle == 6 OR EXISTS( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 )" +
                    " OR ((SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod FROM ( SELECT count(DISTINCT rq.Response_id) usedQuestTimes FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rsd.Response_id = rh.Response_id AND rq.Visit_id != [olCardId] AND rq.Ol_id = [outletId] AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)) q," +
                    " (SELECT count(s.SessionId) usedTraxTimes FROM tblTraxSessions s INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id WHERE s.Document_ID = h.Document_id AND s.OlCard_id != [olCardId] AND och.OL_Id = [outletId] AND date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)) t )" +
                    "/*[HEADERS_CONDITION]*/))))," +
                    " twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) )," +
                    " traxParams(ParamsCount, TraxType) AS (" +
                    //subquery for case when no TRAX parameters available
                    " SELECT * FROM (" +
                    " SELECT 0 count, 0 UNION ALL SELECT 0 count, 1 UNION ALL" +
                    " SELECT count(tp.ParameterId),tp.TraxType FROM tblTraxParameters tp INNER JOIN" +
                    "( SELECT ParameterId," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +
                    " WHEN 2 THEN rp.ReportPeriodDateFrom WHEN 3 THEN rpd.DateFrom WHEN 4 THEN rpd.DateFrom" +
                    " WHEN 5 THEN twp.periodDateFrom" +
                    " ELSE tp.DateFrom" +
                    " END ValidFrom," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 2 THEN rp.ReportPeriodDateTo WHEN 3 THEN rpd.DateTo WHEN 4 THEN rpd.DateTo" +
                    " WHEN 5 THEN twp.periodDateTo" +
                    " ELSE tp.DateTo" +
                    " END ValidTo, Cycle, CASE Cycle WHEN 4 THEN 2 ELSE 1 END timesInPeriod" +
                    " FROM tblTraxParameters tp" +
                    " LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
                    " LEFT JOIN tblReportPeriodDetails rpd ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo" +
                    " LEFT JOIN twoWeeksPeriods twp ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo" +
                    ") c ON c.ParameterId = tp.ParameterId" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND EXISTS(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOwners oo, tblOrganizationalStructureActivityTypes oa, tblTraxParameterSubjects so, tblTraxParameterSubjects su WHERE oo.Ol_id=[outletId] AND oo.OrgStructureID=oa.OrgStructureID AND oa.ActivityType=1 AND tp.ParameterId=so.ParameterId AND su.ParameterId=so.ParameterId AND oo.OrgStructureID=so.OrgStructureID AND so.ItemTypeId=0 AND so.ItemId='[outletId]' AND oo.OrgStructureID=su.OrgStructureID AND su.ItemTypeId=1 AND su.ItemId=oo.OrgStructureID)" +
                    " AND ( SELECT usedTimes < timesInPeriod FROM ( SELECT count(DISTINCT ts.SessionId) usedTimes FROM tblTraxSessions ts INNER JOIN tblOutletCardH och ON ts.OlCard_id=och.OLCard_Id AND och.OL_Id = [outletId] WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo AND ts.OlCard_id != [olCardId] AND ts.TraxType = tp.TraxType AND och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)))" +
                    "GROUP BY tp.TraxType ) ORDER BY count DESC LIMIT 2), " +
                    // retrieve calculated reports for each group
                    "reports (QuestCount, QuestIds, GroupId) AS " +
                    "( SELECT count(s.Document_id) QuestCount, '''' || group_concat(s.Document_id, ''',''') || '''' QuestIds, 1 GroupId FROM surveysAll s WHERE s.IsMain = 1 AND s.Destination = 2" +
                    " AND ((SELECT ParamsCount FROM traxParams WHERE TraxType = 0) = 0 OR ((SELECT ParamsCount FROM traxParams WHERE TraxType = 0) <> 0 AND IsPetCare = 0) OR [use_test_mode])" +
                    "UNION ALL SELECT count(s.Document_id) QuestCount, '''' || group_concat(s.Document_id, ''',''') || '''' QuestIds, 2 GroupId FROM surveysAll s WHERE s.IsMain = 0 AND s.Destination = 3" +
                    " UNION ALL SELECT (SELECT ParamsCount FROM traxParams WHERE TraxType = 0) QuestCount, group_concat(s.Document_id, ''',''') QuestIds, 3 GroupId FROM surveysAll s WHERE s.IsMain = 1 AND s.Destination = 2 AND s.IsPetCare = 1" +
                    " UNION ALL SELECT (SELECT ParamsCount FROM traxParams WHERE TraxType = 1) QuestCount, '" + FAKE_DOCUMENT_ID + "' QuestIds, 4 GroupId " +
                    ")" +
                    "SELECT TypeName, IsTrax, " +
                    " CASE groups.GroupId" +
                    " WHEN 1 THEN (QuestCount > 0 OR ([use_test_mode] AND QuestIds IS NOT NULL))" +
                    " WHEN 2 THEN QuestCount > 0" +
                    " WHEN 3 THEN QuestCount > 0 AND QuestIds IS NOT NULL AND" +
                    " NOT EXISTS(SELECT 1 FROM tblTraxSessions ts INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = ts.OlCard_id" +
                    " WHERE ch.Edit <> 0 AND ts.TraxType = 0 AND ts.SessionId = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1200))" +
                    " WHEN 4 THEN QuestCount > 0 AND NOT EXISTS ( SELECT 1 FROM tblTraxSessions ts INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = ts.OlCard_id WHERE ch.Edit <> 0 AND ts.TraxType = 1 AND ts.SessionId = ( SELECT PrefValue FROM tblPreferences WHERE Pref_Id = - 1210) )" +
                    " END IsAvailable," +
                    " groups.GroupId GroupId, QuestIds, QuestCount, groups.GroupId = 4 TraxType FROM groups LEFT JOIN reports" +
                    " ON groups.GroupId = reports.GroupId" +
                    " ORDER BY groups.GroupId";

    /**
     * Carries its own copy of surveysAll, twoWeeksPeriods and traxParams from SQL_DAILY_REPORT, so
     * a change to one needs the same change in the other. Its groups CTE has one row per document
     * id instead of a joined id list, and group 3 rows exist only when the first traxParams row
     * has a positive count. rh and rq merge draft (tmp) and confirmed (tbl) headers and responses;
     * draft rows take Ol_id from their outlet card, and only Status 2 headers are kept. trax
     * exposes group 3's availability, so TRAX sessions can stand in for its documents.
     */
    private static final String SQL_ACTIVITY_STATE =
            "WITH surveysAll(Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare) AS (SELECT h.Document_id Document_id, qv.IsMain IsMain, qv.Destination Destination, c.DateTo DateTo, c.DateFrom DateFrom, qv.Cycle Cycle, ifnull(dc.Parent = 5, 0) IsPetCare FROM tblDocuments h" +
                    " INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id" +
                    " LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId" +
                    " INNER JOIN (SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE ValidFromDate END DateFrom," +
                    "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate END DateTo,Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod FROM tblQuestionnaireOnVisit LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose WHERE date('now', 'localtime')BETWEEN date(ValidFromDate) AND date(ValidToDate)) c ON c.Document_Id = h.Document_Id" +
                    " WHERE h.ActivityId IS NULL AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) AND qv.Destination > 1 " +
                    "AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND mc.ItemId=[Cust_id] AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR" +
                    " NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)))" +
                    " AND( /*[VISIT_EDIT_CONDITION]*/(qv.Cycle == 6 OR EXISTS( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 )" +
                    " OR ((SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod FROM ( SELECT count(DISTINCT rq.Response_id) usedQuestTimes FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rsd.Response_id = rh.Response_id AND rq.Visit_id != [olCardId] AND rq.Ol_id = [outletId] AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)) q," +
                    " (SELECT count(s.SessionId) usedTraxTimes FROM tblTraxSessions s INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id WHERE s.Document_ID = h.Document_id AND s.OlCard_id != [olCardId] AND och.OL_Id = [outletId] AND date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)) t )" +
                    "/*[HEADERS_CONDITION]*/))))," +
                    " twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) )," +
                    " traxParams(ParamsCount, TraxType) AS (" +
                    //subquery for case when no TRAX parameters available
                    " SELECT * FROM (" +
                    " SELECT 0 count, 0 UNION ALL SELECT 0 count, 1 UNION ALL" +
                    " SELECT count(tp.ParameterId),tp.TraxType FROM tblTraxParameters tp INNER JOIN" +
                    "( SELECT ParameterId," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +
                    " WHEN 2 THEN rp.ReportPeriodDateFrom WHEN 3 THEN rpd.DateFrom WHEN 4 THEN rpd.DateFrom" +
                    " WHEN 5 THEN twp.periodDateFrom" +
                    " ELSE tp.DateFrom" +
                    " END ValidFrom," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 2 THEN rp.ReportPeriodDateTo WHEN 3 THEN rpd.DateTo WHEN 4 THEN rpd.DateTo" +
                    " WHEN 5 THEN twp.periodDateTo" +
                    " ELSE tp.DateTo" +
                    " END ValidTo, Cycle, CASE Cycle WHEN 4 THEN 2 ELSE 1 END timesInPeriod" +
                    " FROM tblTraxParameters tp" +
                    " LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
                    " LEFT JOIN tblReportPeriodDetails rpd ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo" +
                    " LEFT JOIN twoWeeksPeriods twp ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo" +
                    ") c ON c.ParameterId = tp.ParameterId" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND EXISTS(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOwners oo, tblOrganizationalStructureActivityTypes oa, tblTraxParameterSubjects so, tblTraxParameterSubjects su WHERE oo.Ol_id=[outletId] AND oo.OrgStructureID=oa.OrgStructureID AND oa.ActivityType=1 AND tp.ParameterId=so.ParameterId AND su.ParameterId=so.ParameterId AND oo.OrgStructureID=so.OrgStructureID AND so.ItemTypeId=0 AND so.ItemId='[outletId]' AND oo.OrgStructureID=su.OrgStructureID AND su.ItemTypeId=1 AND su.ItemId=oo.OrgStructureID)" +
                    " AND ( SELECT usedTimes < timesInPeriod FROM ( SELECT count(DISTINCT ts.SessionId) usedTimes FROM tblTraxSessions ts INNER JOIN tblOutletCardH och ON ts.OlCard_id=och.OLCard_Id AND och.OL_Id = [outletId] WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo AND ts.OlCard_id != [olCardId] AND ts.TraxType = tp.TraxType AND och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)))" +
                    "GROUP BY tp.TraxType ) ORDER BY count DESC LIMIT 2)," +
                    " groups(QuestIds, GroupId, IsTrax, DateTo, DateFrom, Cycle, IsAvailable)AS(" +
                    " SELECT s.Document_id Document_id, 1 GroupId, 0 IsTrax, s.DateTo DateTo, s.DateFrom DateFrom, s.Cycle Cycle, 1 IsAvailable FROM surveysAll s WHERE s.IsMain = 1 AND s.Destination = 2 " +
                    " AND ((SELECT ParamsCount FROM traxParams) = 0 OR ((SELECT ParamsCount FROM traxParams) <> 0 AND IsPetCare = 0) OR [use_test_mode])" +
                    " UNION ALL SELECT s.Document_id, 2 GroupId, 0, s.DateTo, s.DateFrom, s.Cycle, 1 FROM surveysAll s WHERE s.IsMain = 0 AND s.Destination = 3" +
                    " UNION ALL SELECT s.Document_id, 3 GroupId, 1, s.DateTo, s.DateFrom, s.Cycle, 1 FROM surveysAll s WHERE s.IsMain = 1 AND s.Destination = 2 AND s.IsPetCare = 1 AND (SELECT ifnull(ParamsCount, 0) > 0 FROM traxParams))," +
                    //rh combines draft and confirmed response headers
                    " rh(Document_id, Response_id, Dlm) AS ( SELECT Document_id, Response_id, Dlm FROM tmpResponsesH WHERE Status=2 " +
                    //union with confirmed response headers
                    " UNION ALL " +
                    " SELECT Document_id, Response_id, Dlm FROM tblResponsesH WHERE Status=2 " +
                    " ), " +
                    //rq combines draft and confirmed questionnaire responses with their outlet id
                    "rq(Response_id, Visit_id, Ol_id, Draft) AS (" +
                    " SELECT tqr.Response_id, tqr.Visit_id, inC.Ol_id, tqr.Draft FROM tmpQuestionnaireResponse tqr" +
                    " INNER JOIN tblOutletCardH inC ON inC.OlCard_Id = tqr.Visit_id" +
                    //union with confirmed questionnaire responses
                    " UNION ALL " +
                    " SELECT qr.Response_id, qr.Visit_id, qr.Ol_id, qr.Draft FROM tblQuestionnaireResponse qr" +
                    " )," +
                    " trax (IsAvailable) AS(SELECT IsAvailable FROM groups WHERE isTrax = 1)" +
                    " SELECT min(Result) FROM (" +
                    " SELECT 2 Result FROM groups s WHERE s.IsAvailable AND NOT EXISTS(" +
                    " SELECT 1 WHERE s.QuestIds NOT IN(SELECT rh.Document_id FROM rq INNER JOIN rh ON rh.Response_id=rq.Response_id WHERE rq.Draft = 0 AND rq.OL_id = [outletId] AND rq.Visit_Id = [olCardId]" +
                    " UNION ALL" +
                    " SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND ts.ProcessedState = 2 AND ts.OlCard_id = [olCardId]) )" +
                    "UNION ALL" +
                    " SELECT 1 FROM groups s WHERE s.IsAvailable AND NOT EXISTS(" +
                    " SELECT 1 WHERE s.QuestIds NOT IN(SELECT rh.Document_id FROM rq INNER JOIN rh ON rh.Response_id=rq.Response_id WHERE rq.Draft = 1 AND rq.OL_id = [outletId] AND rq.Visit_Id = [olCardId]" +
                    " UNION ALL" +
                    " SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND ts.ProcessedState IN(0, 1) AND ts.OlCard_id = [olCardId]) )" +
                    "UNION All " +
                    " SELECT 0 FROM groups s WHERE s.IsAvailable AND EXISTS(" +
                    " SELECT 1 WHERE s.QuestIds NOT IN(SELECT rh.Document_id FROM rq INNER JOIN rh ON rh.Response_id=rq.Response_id WHERE rq.OL_id = [outletId] AND rq.Visit_Id = [olCardId]" +
                    " UNION ALL" +
                    " SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND [not_test_mode] AND ts.OlCard_id = [olCardId]) )" +
                    "OR ((SELECT IsAvailable FROM trax) = 1 AND NOT EXISTS" +
                    " (SELECT 1 FROM tblTraxSessions WHERE OlCard_id = [olCardId]))) ";

    /**
     * Lists one row per id in [quest_ids]: full reports first, then IsObligatory = 1, then by
     * IsObligatory descending. visit is the outlet card with Edit = 1, and with no such card its
     * subqueries yield null. r merges each document's latest Status 2 draft with its latest
     * confirmed response from a non-edited visit at the same outlet. IsAnswered is true only when
     * that response belongs to the edited card. LastFillinDate is null unless
     * DisplayLastResponseDate is set; otherwise it is mm/dd/yyyy, or 00/00/0000 when no date
     * exists.
     */
    private static final String SQL_DAILY_REPORT_ITEMS = "WITH visit AS (SELECT Ol_Id, OLCard_Id FROM tblOutletCardH WHERE Edit=1) " +
            "SELECT qv.Document_Id QuestionnaireId," +
            "h.Name Name," +
            "qv.IsObligatory IsObligatory," +
            "r.Visit_id=(select OlCard_id from visit) IsAnswered," +
            "CASE WHEN h.DisplayLastResponseDate!=0 THEN ifnull(strftime('%m/%d/%Y',lr.DocLastResponseDate),'00/00/0000') ELSE null END LastFillinDate, " +
            "r.Draft Draft," +
            "qv.IsMain IsFullReport " +
            "FROM tblDocuments h " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id " +
            "LEFT JOIN ( " +
            "SELECT t.Document_Id, qr.Draft, t.Dlm, qr.Visit_id FROM tmpResponsesH t " +
            "INNER JOIN tmpQuestionnaireResponse qr ON t.Response_Id = qr.Response_Id " +
            "WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) " +
            "UNION ALL " +
            "SELECT rh.Document_Id, qr.Draft, rh.Dlm, qr.Visit_id FROM tblResponsesH rh " +
            "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id " +
            "INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id AND och.Ol_id=(SELECT Ol_Id FROM visit) AND och.Edit = 0 " +
            "INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id " +
            "WHERE rh.Status = 2 AND rh.Dlm =(SELECT max(Dlm) FROM tblResponsesH WHERE rh.Document_Id = Document_Id) " +
            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " + //response has single or table answers
            "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) " + //skip documents that already have a draft
            "AND (qVisit.Cycle <> 6 OR och.OlCard_Id =(SELECT OLCard_Id FROM visit)) " + //cycle 6 counts only the current visit
            ") r ON r.Document_Id = qv.Document_Id " +
            "LEFT JOIN tblDocumentLastResponseDates lr ON lr.DocumentId = h.Document_Id AND lr.OL_id=(SELECT Ol_Id FROM visit) " +
            "WHERE qv.Document_Id IN ([quest_ids]) " +
            "GROUP BY QuestionnaireId " +
            "ORDER BY isFullReport DESC, qv.IsObligatory=1 DESC, qv.IsObligatory DESC";


    private static final String SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING =
            " NOT EXISTS ( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = [olCardId] ) AND ";

    private static final String SQL_HEADERS_CONDITION =
            " AND " +
            "NOT EXISTS ( SELECT 1 " +
            "FROM tblTraxSessions s " +
            "WHERE s.Document_ID = h.Document_id " +
            "AND s.OlCard_id = [olCardId] " +
            "AND s.Failed ISNULL " +
            "AND s.TraxType = 0) ";

    /**
     * Yields one row holding 1 when any group of SQL_DAILY_REPORT is available or the card already
     * has a TRAX session; otherwise it yields no row. The group query is embedded as a subquery,
     * so its placeholders are still filled by the caller. The type-name placeholders sit inside
     * quoted literals and never affect IsAvailable, and the condition markers stay as SQL
     * comments.
     */
    private static final String SQL_HAS_DAILY_REPORTS =
            "SELECT 1 WHERE " +
                    "(SELECT max(IsAvailable) " +
                    "FROM (" + SQL_DAILY_REPORT + "))" +
                    " OR EXISTS (SELECT 1 FROM tblTraxSessions ts WHERE ts.OlCard_id = [olCardId]) " +
                    "";


    /**
     * Leaves both condition markers empty. A survey in its current window stays visible in three
     * cases: its cycle is 6, this card answered it and has Edit = 0, or the window holds fewer
     * uses than timesInPeriod (2 for cycle 9, else 1). Uses are responses with single answers from
     * other visits at this outlet plus TRAX sessions on other visits, both dated inside the
     * window. Example: cycle 9 with one earlier response gives 1 < 2, so it is still offered.
     */
    public static String getDailyReportGroups(long olId, long olCardId, int custId) {
        return getDailyReportGroups(olId, olCardId, custId, false);
    }

    /**
     * When hasFinishedReportsConditions is true, both fragments go in: surveys with any response
     * header on this visit drop out, and the usage branch also needs no unfailed type 0 TRAX
     * session on this card. The fragments are inserted before the id placeholders are filled
     * because they contain [olCardId] themselves; reversing the order would leave that text in the
     * SQL. Type names come from string resources at call time, except the fixed TRAX Live text.
     */
    public static String getDailyReportGroups(long olId, long olCardId, int custId, boolean hasFinishedReportsConditions) {
        // The built text also derives twoWeeksPeriods: within each report period, detail rows are
        // ordered by DateFrom, each row is paired with the next, and only odd-numbered rows are
        // selectable. Example: details D1 to D4 give D1–D2 and D3–D4 as usable spans, while D2–D3
        // and D4 alone are skipped. Cycle 10 surveys and cycle 5 TRAX parameters take their window
        // from the span that contains today.
        return SQL_DAILY_REPORT
                .replace("/*[HEADERS_CONDITION]*/", hasFinishedReportsConditions ? SQL_HEADERS_CONDITION : "")
                .replace("/*[VISIT_EDIT_CONDITION]*/", hasFinishedReportsConditions ? SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING : "")
                .replace("[outletId]", String.valueOf(olId))
                .replace("[Cust_id]", String.valueOf(custId))
                .replace("[olCardId]", String.valueOf(olCardId))
                .replace("[state]", String.valueOf(0))
                .replace("[full_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_full))
                .replace("[short_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_short))
                .replace("[trax_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_trax))
                .replace("[trax_live_name]", "TRAX Live")
                .replace("[use_test_mode]", UserPrefs.getObj().USE_TRAX_TEST_MODE.get() ? "1" : "0");
    }

    /**
     * Returns false without querying unless the B_MARS_MODE preference is on. Arguments come in
     * the order olCardId, olId, custId, which differs from getDailyReportGroups.
     */
    public static boolean hasDailyReports(long olCardId, long olId, int custId) {
        boolean result = false;
        if (Preferences.getObj().B_MARS_MODE.get()) {
            // The order of these replacements does not matter, since none of the inserted values
            // contains another placeholder.
            String sqlCmd = SQL_HAS_DAILY_REPORTS.replace("[olCardId]", String.valueOf(olCardId));
            // The query yields 1 only when a group is available or the card has a TRAX session.
            result = MainDbProvider.queryForLong(sqlCmd.replace("[outletId]", String.valueOf(olId))
                    .replace("[Cust_id]", String.valueOf(custId))
                    .replace("[use_test_mode]", UserPrefs.getObj().USE_TRAX_TEST_MODE.get() ? "1" : "0")
            ) > 0;
        }
        return result;
    }

    /**
     * docId passes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
     * doubles any inner quote, so the template leaves [report_id] unquoted.
     */
    public static String getDailyReportName(final String docId) {
        String name = MainDbProvider.queryForString(SQL_GET_REPORT_NAME.replace("[report_id]", DatabaseUtils.sqlEscapeString(docId)));
        // A missing document or a null name yields an empty string, so callers never receive null.
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * [report_id] receives a literal that is already quoted by getDailyReportName.
     */
    private static final String SQL_GET_REPORT_NAME = "SELECT Name FROM tblDocuments WHERE Document_Id = [report_id]";

}
