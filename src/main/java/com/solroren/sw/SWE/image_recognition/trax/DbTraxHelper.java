/*
 * Keeps the local record of Trax sessions in tblTraxSessions and runs the SQL checks that decide
 * whether an exam may start in the open visit. writeTraxSessionInfo inserts one row per exam
 * document. getSessionsXml exports rows still in SESSION_STATE_NEW for upload.
 * markSessionsPushReceived then moves those rows to SESSION_STATE_PUSH_RECEIVED so they are not
 * exported again, and writeFailedSession flags a row as failed. Each query is a static SQL
 * template whose bracketed placeholders are filled by String.replace before MainDbProvider runs
 * it. Throughout, the open visit is the tblOutletCardH row with Edit = 1.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.CoreApplication;

import java.util.List;

/**
 * The methods are static and the class keeps no fields of its own; all shared state lives in the
 * tables reached through MainDbProvider.
 */
public class DbTraxHelper
{
    /**
     * Trax session state - new session was created, no TRAX push received, no data received
     */
    public static final int SESSION_STATE_NEW = 0;
    /**
     * Trax session state - TRAX push received, no data received
     */
    public static final int SESSION_STATE_PUSH_RECEIVED = 1;
    /**
     * Trax session state - TRAX push received, TRAX data received
     */
    public static final int SESSION_STATE_DATA_RECEIVED = 2;
    //region Trax live exam and trax standart type
    public static final int STANDART_TRAX_TYPE = 0;
    /**
     * These are the values stored in tblTraxSessions.TraxType, and the availability queries match
     * them as the literals 0 and 1.
     */
    public static final int TRAX_LIVE = 1;
    //endregion

    private static final String SQL_WRITE_SESSION_INFO =
            "INSERT INTO tblTraxSessions(" +
                    "SessionId, " +
                    "OlCard_id, " +
                    "Document_ID, " +
                    "Timestamp, " +
                    "ProcessedState, " +
                    "SyncStatus, " +
                    "TraxType) VALUES (" +
                    "'{[session_id]}', " +
                    "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit == 1), " +
                    "'[document_id]', " +
                    "julianday('now', 'localtime'), " +
                    "[state], " +
                    "[sync_status], " +
                    "[traxType])";

    /**
     * [state] takes a numeric state. [sessions] is spliced in unquoted, so the caller's text must
     * already be a comma-separated list of SQL string literals in the stored braced form, for
     * example '{a}','{b}'.
     */
    private static final String SQL_MARK_SESSIONS_INFO_STATE =
            "UPDATE tblTraxSessions SET ProcessedState = [state] WHERE SessionId IN ([sessions])";

    /**
     * Builds one XML fragment per row in SQL for sessions still in SESSION_STATE_NEW with
     * SyncStatus 9, the two values writeTraxSessionInfo writes. Optional elements are wrapped in
     * ifnull because concatenating NULL yields NULL: a missing Reason_Id drops only the
     * <Reason_id> element. Elements without ifnull need non-null columns, since one NULL there
     * turns the whole row's string into NULL. Comments sit inside CDATA so free text with markup
     * characters stays inside its element.
     */
    private final static String SQL_UPLOAD_SESSIONS_XML =
            "SELECT " +
                    " '<session>'||'<OlCard_id>'||och.OLCard_Id||'</OlCard_id>'" +
                    "||'<Ol_id>'||och.OL_Id||'</Ol_id>'" +
                    "||'<OlCardDate>'||datetime(och.OLCardDate)||'</OlCardDate>'" +
                    "||'<BeginTime>'||datetime(och.BeginTime)||'</BeginTime>'" +
                    "||'<EndTime>'||datetime(och.EndTime)||'</EndTime>'" +
                    "||'<Inaccessible>'||och.Inaccessible||'</Inaccessible>'" +
                    "||ifnull('<Reason_id>'||och.Reason_Id||'</Reason_id>', '')" +
                    "||'<DistributionCaptureMode>'||och.DistributionCaptureMode||'</DistributionCaptureMode>'" +
                    "||ifnull('<Comments>'||'<![CDATA['||och.Comments||']]>'||'</Comments>', '')" +
                    "||ifnull('<CommentsDestination>'||och.CommentsDestination||'</CommentsDestination>', '')" +
                    "||ifnull('<Route_Id>'||och.Route_Id||'</Route_Id>', '')" +
                    "||ifnull('<VisitTimeSec>'||och.VisitTimeSec||'</VisitTimeSec>', '')" +
                    "|| '<FacingCaptureMode>'||och.FacingCaptureMode||'</FacingCaptureMode>'" +
                    "||'<Cust_id>'||och.Cust_Id||'</Cust_id>'" +
                    "||'<OlCardType>'||och.OLCardType||'</OlCardType>'" +
                    "||'<QuickOrder>'||och.QuickOrder||'</QuickOrder>'" +
                    "||ifnull('<OrgStructureID>'||och.OrgStructureID||'</OrgStructureID>', '')" +
                    "||ifnull('<DelegatedOrgStructureID>'||och.DelegatedOrgStructureID||'</DelegatedOrgStructureID>', '')" +
                    "||ifnull('<EndTimeChange>'||datetime(och.EndTimeChange)||'</EndTimeChange>', '')" +
                    "||'<SessionId>'||ts.SessionId||'</SessionId>'" +
                    "||'<Document_id>'||ts.Document_ID||'</Document_id>'" +
                    "||ifnull('<Failed>'||ts.Failed||'</Failed>', '')" +
                    "||'<Timestamp>'||datetime(ts.Timestamp)||'</Timestamp>'" +
                    "||'<TraxType>'||ts.TraxType||'</TraxType>'" +
                    "||'</session>'" +
                    " FROM tblTraxSessions ts" +
                    " INNER JOIN tblOutletCardH och ON ts.OlCard_id = och.OLCard_Id" +
                    " WHERE ts.ProcessedState = " + SESSION_STATE_NEW +
                    " AND ts.SyncStatus = 9";

    /**
     * Finds a session of the given visit that no saved header covers. The LEFT JOIN looks for a
     * tblOutletCardH row with Edit = 0 whose end time (EndTimeChange if set, else EndTime) is at
     * or after the session timestamp, and v.OlCard_id IS NULL keeps only sessions without such a
     * match. Example: a session at julian day 10.5 on a visit saved with end 10.6 matches and is
     * not reported. If the visit exists only as its open row with Edit = 1, nothing matches and
     * the session counts as unsaved.
     */
    private static final String SQL_EXISTS_UNSAVED_SESSION =
            "SELECT 1" +
                    " FROM tblTraxSessions t" +
                    " LEFT JOIN tblOutletCardH v ON v.OlCard_id=t.OlCard_id AND v.Edit=0 AND ifnull(v.EndTimeChange, v.EndTime)>=t.Timestamp" +
                    " WHERE t.OlCard_id=[olCardId]" +
                    " AND v.OlCard_id IS NULL" +
                    " LIMIT 1";

    /**
     * Selects SessionId and TraxType for the visit open for editing, skipping any SessionId equal
     * to a PrefValue stored under Pref_Id -1200 or -1210. The selected column names are the ones
     * TraxSessionModel reads.
     */
    private static final String SQL_SESSION_NOT_ENDED_FOR_CURRENT_VISIT =
            "SELECT SessionId, TraxType FROM tblTraxSessions" +
            " WHERE OlCard_id = (" +
            " SELECT OlCard_id FROM tblOutletCardH WHERE Edit = 1" +
            " ) AND SessionId NOT IN (" +
            " SELECT PrefValue FROM tblPreferences WHERE Pref_Id IN (-1200, -1210))";

    /**
     * Strips both braces from the stored id, so a stored '{ab-12}' comes back as ab-12. Only rows
     * whose Message is NULL and whose type matches [TraxType] qualify.
     */
    private static final String SQL_SESSION_ID_FOR_CURRENT_VISIT =
            "SELECT replace(replace(SessionId, '{', ''), '}', '')" +
            " FROM tblTraxSessions" +
            " WHERE Message ISNULL" +
            " AND TraxType = [TraxType]" +
            " AND OlCard_id = (SELECT OlCard_id FROM tblOutletCardH WHERE Edit = 1)";

    /**
     * Yields a row when the org structure in tblMobileModuleUser is linked to ActivityType 1
     * through tblOrganizationalStructureActivityTypes and tblActivityTypes, and Pref_Id 415 holds
     * a nonzero value.
     */
    private static final String SQL_TRAX_AVAILABLE_FOR_ACTIVITY_TYPE =
            "SELECT 1" +
            " FROM tblMobileModuleUser mm INNER JOIN tblOrganizationalStructureActivityTypes osat" +
            " ON mm.OrgStructureID = osat.OrgStructureID" +
            " INNER JOIN tblActivityTypes at" +
            " ON at.ActivityType = osat.ActivityType" +
            " WHERE at.ActivityType = 1" +
            " AND EXISTS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)";

    /**
     * A WITH-clause fragment with no leading WITH, for callers to prefix; it needs [outletId] and
     * [olCardId] replaced. twoWeeksPeriods pairs each report-period detail row with the next one
     * in the same ReportPeriodID (ordered by DateFrom) and takes the pair's earliest start and
     * latest end. row_number % 2 is 1 on odd rows and the join on toChoose keeps only those,
     * giving pairs of rows 1 and 2, 3 and 4, and so on. traxParams seeds zero-count rows for types
     * 0 and 1, then counts per type the parameters active today whose window still has room,
     * keeping the two highest counts.
     */
    public final static String SQL_TRAX_PARAMETERS_COUNT_SELECTION =
            "twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
                    "SELECT" +
                    " min(DateFrom) OVER w AS periodDateFrom," +
                    " max(DateTo) OVER w AS periodDateTo," +
                    " (row_number() OVER w) % 2 AS odd_row_number" +
                    " FROM tblReportPeriodDetails" +
                    " WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)" +
            " )," +
            " traxParams(ParamsCount, TraxType) AS (" +
                " SELECT * FROM (" +
                " SELECT 0 count, 0" +
                " UNION ALL" +
                " SELECT 0 count, 1" +
                " UNION ALL" +
                    " SELECT count(tp.ParameterId),tp.TraxType" +
                    " FROM tblTraxParameters tp" +
                        " INNER JOIN(" +
                            " SELECT ParameterId," +
                            " CASE Cycle" +
                            " WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +//Weekly
                            " WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +//Per Two Weeks
                            " WHEN 2 THEN rp.ReportPeriodDateFrom" +//Once a period
                            " WHEN 3 THEN rpd.DateFrom" +//Once a day
                            " WHEN 4 THEN rpd.DateFrom" +//Twice a day
                            " WHEN 5 THEN twp.periodDateFrom" +//Semimonthly
                            " ELSE tp.DateFrom END ValidFrom," +
                            " CASE Cycle" +
                            " WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Weekly
                            " WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Per Two Weeks
                            " WHEN 2 THEN rp.ReportPeriodDateTo" +//Once a period
                            " WHEN 3 THEN rpd.DateTo" +//Once a day
                            " WHEN 4 THEN rpd.DateTo" +//Twice a day
                            " WHEN 5 THEN twp.periodDateTo" +//Semimonthly
                            " ELSE tp.DateTo END ValidTo," +
                            " Cycle," +
                            " CASE Cycle WHEN 4 THEN 2" +//Times in period = 1 or 2
                            " ELSE 1 END timesInPeriod" +
                            " FROM tblTraxParameters tp" +
                                " LEFT JOIN tblReportPeriods rp" +
                                " ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
                                " LEFT JOIN tblReportPeriodDetails rpd" +
                                " ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo"+
                                " LEFT JOIN twoWeeksPeriods twp" +
                                " ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo" +
                                " AND twp.toChoose" +
                                " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                                " AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo"+
                        ") c" +
                                " ON c.ParameterId = tp.ParameterId" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND EXISTS(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)" +//User is Sales Rep
                    " AND EXISTS(" +
                        "SELECT 1" +
                        " FROM tblOutletOwners oo," +
                        " tblOrganizationalStructureActivityTypes oa," +
                        " tblTraxParameterSubjects so," +
                        " tblTraxParameterSubjects su" +
                        " WHERE oo.Ol_id=[outletId]" +
                        " AND oo.OrgStructureID=oa.OrgStructureID" +
                        " AND oa.ActivityType=1" +
                        " AND tp.ParameterId=so.ParameterId" +
                        " AND su.ParameterId=so.ParameterId" +
                        " AND oo.OrgStructureID=so.OrgStructureID" +
                        " AND so.ItemTypeId=0" +
                        " AND so.ItemId='[outletId]'" +
                        " AND oo.OrgStructureID=su.OrgStructureID" +
                        " AND su.ItemTypeId=1" +
                        " AND su.ItemId=oo.OrgStructureID)" +
                    " AND (" +
                        " SELECT usedTimes < timesInPeriod" +
                        " FROM (" +
                            " SELECT count(DISTINCT ts.SessionId) usedTimes" +
                            " FROM tblTraxSessions ts" +
                                " INNER JOIN tblOutletCardH och" +
                                " ON ts.OlCard_id=och.OLCard_Id" +
                                " AND och.OL_Id = [outletId]" +
                            " WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo" +
                            " AND ts.OlCard_id != [olCardId]" +
                            " AND ts.TraxType = tp.TraxType" +
                            " AND och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                        ")" +
                    ")" +
                "GROUP BY tp.TraxType" +
                " ) ORDER BY count DESC LIMIT 2" +
            ")";

    /**
     * A WITH-clause fragment listing surveys whose window covers today for the outlet and
     * customer; it reads twoWeeksPeriods, which the caller must define in the same WITH. Quarterly
     * windows start (month-1)/3*3 months after the year start: month 5 gives 3, so the window runs
     * from the start of month 4 to the day before month 7. A survey passes if Cycle is 6, if the
     * given visit already has a response on a saved header, or if earlier responses plus Trax
     * sessions for the document at this outlet stay below timesInPeriod. For Cycle 9, one response
     * and no session gives 1 < 2, so it passes.
     */
    public static final String SQL_DAILY_REPORT_SURVEYS_SELECTION =
            "surveysAll(Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare) AS (" +
            "SELECT" +
            " h.Document_id Document_id," +
            " qv.IsMain IsMain," +
            " qv.Destination Destination," +
            " c.DateTo DateTo," +
            " c.DateFrom DateFrom," +
            " qv.Cycle Cycle," +
            " ifnull(dc.Parent = 5, 0) IsPetCare" +
            " FROM" +
            " tblDocuments h" +
            " INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id" +
            " LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId" +
            " INNER JOIN (" +
            "SELECT" +
            " Document_Id," +
            " CASE Cycle" +
            " WHEN 1 THEN julianday('now', 'localtime', 'start of day')" +//Daily
            " WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +//Weekly
            " WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +//Per Two Weeks
            " WHEN 4 THEN julianday('now', 'localtime', 'start of month')" +//Monthly
            " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month')" +//Quarterly
            " WHEN 8 THEN rpd.DateFrom" +//Once a day
            " WHEN 9 THEN rpd.DateFrom" +//Twice a day
            " WHEN 10 THEN twp.periodDateFrom" +//Once a halfperiod (1,3 or 5)
            " WHEN 11 THEN rp.ReportPeriodDateFrom" +//Once a period (Mondays)
            " ELSE ValidFromDate END DateFrom," +
            "CASE Cycle" +
            " WHEN 1 THEN julianday('now', 'localtime', 'start of day')" +//Daily
            " WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Weekly
            " WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Per Two Weeks
            " WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day')" +//Monthly
            " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day')" +//Quarterly
            " WHEN 8 THEN rpd.DateTo" +//Once a day
            " WHEN 9 THEN rpd.DateTo" +//Twice a day
            " WHEN 10 THEN twp.periodDateTo" +//Once a halfperiod (1,3 or 5)
            " WHEN 11 THEN rp.ReportPeriodDateTo" +//Once a period (Mondays)
            " ELSE ValidToDate END DateTo," +
            "Cycle," +
            " CASE Cycle WHEN 9 THEN 2" +
            " ELSE 1" +
            " END timesInPeriod" +
            " FROM tblQuestionnaireOnVisit" +
            " LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
            " LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo" +
            " LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose" +
            " WHERE date('now', 'localtime')BETWEEN date(ValidFromDate) AND date(ValidToDate)" +
            ") c ON c.Document_Id = h.Document_Id" +
            " WHERE h.ActivityId IS NULL" +
            " AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
            " AND qv.Destination > 1 AND EXISTS(" +
            "SELECT 1" +
            " FROM tblDocumentSubjects m, tblDocumentSubjects mc" +
            " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId" +
            " WHERE h.Document_ID=m.Document_ID" +
            " AND m.ItemTypeId=0" +
            " AND m.ItemId=[outletId]" +
            " AND h.Document_ID=mc.Document_ID" +
            " AND mc.ItemTypeId=4" +
            " AND mc.ItemId=[Cust_id]" +
            " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
            " AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) IN(" +
            "SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(" +
            "SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
            "UNION" +
            " SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)" +
            ")" +
            ")" +
            " AND(" +
            " /*[VISIT_EDIT_CONDITION]*/" +
            "(qv.Cycle == 6" +
            " OR EXISTS(" +
            " SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
            " WHERE h.Document_id = rh.Document_id" +
            " AND rh.Response_id = rq.Response_id" +
            " AND rq.Visit_id = och.OLCard_id" +
            " AND rq.Visit_id = [olCardId]" +
            " AND och.Edit = 0" +
            " )" +
            " OR (" +
            "(" +
            "SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod" +
            " FROM (" +
            " SELECT count(DISTINCT rq.Response_id) usedQuestTimes" +
            " FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd" +
            " WHERE h.Document_id = rh.Document_id" +
            " AND rh.Response_id = rq.Response_id" +
            " AND rsd.Response_id = rh.Response_id" +
            " AND rq.Visit_id != [olCardId]" +
            " AND rq.Ol_id = [outletId]" +
            " AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)) q," +
            " (SELECT count(s.SessionId) usedTraxTimes" +
            " FROM tblTraxSessions s" +
            " INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id" +
            " WHERE s.Document_ID = h.Document_id" +
            " AND s.OlCard_id != [olCardId]" +
            " AND och.OL_Id = [outletId]" +
            " AND date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)) t" +
            " )" +
            "/*[HEADERS_CONDITION]*/" +
            ")" +
            ")" +
            "))";

    /**
     * Combines the survey fragment with the Trax parameter CTEs and returns 1 when
     * [traxLiveCondition] holds. It also returns 1 when a survey row with IsMain 1, Destination 2
     * and IsPetCare 1 exists, the standard parameter count is above zero, and no standard session
     * was taken today at this outlet on another visit. In traxParams a Cycle 4 parameter allows
     * two sessions per window, so after one earlier session 1 < 2 and the parameter still counts;
     * a second session drops it. Weekly windows run Monday to Sunday: on a Wednesday, -7 days then
     * 'weekday 0' land on last Sunday, and +1 day gives this Monday.
     */
    private static final String SQL_TRAX_AVAILABLE_FOR_VISIT =
            "WITH " + SQL_DAILY_REPORT_SURVEYS_SELECTION +
                    ", twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
                    "SELECT" +
                    " min(DateFrom) OVER w AS periodDateFrom," +
                    " max(DateTo) OVER w AS periodDateTo," +
                    " (row_number() OVER w) % 2 AS odd_row_number" +
                    " FROM tblReportPeriodDetails" +
                    " WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)" +
                    " )," +
                    " traxParams(ParamsCount, TraxType) AS (" +
                    " SELECT * FROM (" +
                    " SELECT 0 count, 0" +
                    " UNION ALL" +
                    " SELECT 0 count, 1" +
                    " UNION ALL" +
                    " SELECT count(tp.ParameterId),tp.TraxType" +
                    " FROM tblTraxParameters tp" +
                    " INNER JOIN(" +
                    " SELECT ParameterId," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +//Weekly
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +//Per Two Weeks
                    " WHEN 2 THEN rp.ReportPeriodDateFrom" +//Once a period
                    " WHEN 3 THEN rpd.DateFrom" +//Once a day
                    " WHEN 4 THEN rpd.DateFrom" +//Twice a day
                    " WHEN 5 THEN twp.periodDateFrom" +//Semimonthly
                    " ELSE tp.DateFrom END ValidFrom," +
                    " CASE Cycle" +
                    " WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Weekly
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +//Per Two Weeks
                    " WHEN 2 THEN rp.ReportPeriodDateTo" +//Once a period
                    " WHEN 3 THEN rpd.DateTo" +//Once a day
                    " WHEN 4 THEN rpd.DateTo" +//Twice a day
                    " WHEN 5 THEN twp.periodDateTo" +//Semimonthly
                    " ELSE tp.DateTo END ValidTo," +
                    " Cycle," +
                    " CASE Cycle WHEN 4 THEN 2" +//Times in period = 1 or 2
                    " ELSE 1 END timesInPeriod" +
                    " FROM tblTraxParameters tp" +
                    " LEFT JOIN tblReportPeriods rp" +
                    " ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
                    " LEFT JOIN tblReportPeriodDetails rpd" +
                    " ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo"+
                    " LEFT JOIN twoWeeksPeriods twp" +
                    " ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo" +
                    " AND twp.toChoose" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo"+
                    ") c" +
                    " ON c.ParameterId = tp.ParameterId" +
                    " WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
                    " AND EXISTS(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)" +//User is Sales Rep
                    " AND EXISTS(" +
                    "SELECT 1" +
                    " FROM tblOutletOwners oo," +
                    " tblOrganizationalStructureActivityTypes oa," +
                    " tblTraxParameterSubjects so," +
                    " tblTraxParameterSubjects su" +
                    " WHERE oo.Ol_id=[outletId]" +
                    " AND oo.OrgStructureID=oa.OrgStructureID" +
                    " AND oa.ActivityType=1" +
                    " AND tp.ParameterId=so.ParameterId" +
                    " AND su.ParameterId=so.ParameterId" +
                    " AND oo.OrgStructureID=so.OrgStructureID" +
                    " AND so.ItemTypeId=0" +
                    " AND so.ItemId='[outletId]'" +
                    " AND oo.OrgStructureID=su.OrgStructureID" +
                    " AND su.ItemTypeId=1" +
                    " AND su.ItemId=oo.OrgStructureID)" +
                    " AND (" +
                    " SELECT usedTimes < timesInPeriod" +
                    " FROM (" +
                    " SELECT count(DISTINCT ts.SessionId) usedTimes" +
                    " FROM tblTraxSessions ts" +
                    " INNER JOIN tblOutletCardH och" +
                    " ON ts.OlCard_id=och.OLCard_Id" +
                    " AND och.OL_Id = [outletId]" +
                    " WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo" +
                    " AND ts.OlCard_id != [olCardId]" +
                    " AND ts.TraxType = tp.TraxType" +
                    " AND och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                    ")" +
                    ")" +
                    "GROUP BY tp.TraxType" +
                    " ) ORDER BY count DESC LIMIT 2" +
                    ")" +
                    "SELECT 1 " +
                    "WHERE ([traxLiveCondition]) OR" +
                    " (EXISTS (SELECT Document_id FROM surveysAll WHERE IsMain = 1 AND Destination = 2 AND IsPetCare = 1)" +//If we have Main survey for Outlet Visit
                    " AND (SELECT ParamsCount > 0 FROM traxParams WHERE TraxType = 0)" + //we have Trax Standart parameters
                    "AND NOT EXISTS(" +
                    "SELECT 1 FROM tblTraxSessions ts" +
                    " INNER JOIN tblOutletCardH och" +
                    " ON ts.OlCard_id=och.OLCard_Id" +
                    " AND och.OL_Id = [outletId]" +
                    " WHERE date(ts.Timestamp) = date('now', 'localtime')" +
                    " AND och.OLCard_Id != [olCardId]" +
                    " AND TraxType = 0" +
                    "))";

    /**
     * Checks whether TRAX is enabled for the activity type of the current user
     */
    public static boolean isMainBoardTraxEnabled() {
        // hasRows turns the query into a boolean that is true when
        // SQL_TRAX_AVAILABLE_FOR_ACTIVITY_TYPE returns any row.
        return MainDbProvider.hasRows(SQL_TRAX_AVAILABLE_FOR_ACTIVITY_TYPE);
    }

    /**
     * writes info about the new sessions to the SQL table
     *
     * @param sessionId - session ID, generated by TRAX SDK
     * @param documentId - Document ID of the exam. Can be several values separated by "','"
     * @param traxType - Trax session type: 0 - Standard, 1 - TRAX Live
     */
    static void writeTraxSessionInfo(String sessionId, String documentId, int traxType) {
        // Splitting on the three characters ',' turns A','B into A and B, so one row per document
        // is inserted under the same session id. A value without that separator yields a single
        // element and one row.
        String[] splittedDocumentIds = documentId.split("','");
        try {
            // All inserts run inside one transaction, and setTransactionSuccessful is reached only
            // after the last insert succeeds.
            MainDbProvider.beginTransaction();
            for (String oldDocumentId : splittedDocumentIds) {
                // Single quotes in both ids are doubled so they stay inside their SQL literals.
                // The template wraps the session id in braces, so abc is stored as {abc}.
                // OlCard_id comes from the tblOutletCardH row with Edit == 1 and is NULL when
                // there is no such row. State starts at SESSION_STATE_NEW and SyncStatus at 9, the
                // pair getSessionsXml later selects on.
                MainDbProvider.execSQL(
                        SQL_WRITE_SESSION_INFO
                                .replace("[session_id]", sessionId.replace("'", "''"))
                                .replace("[document_id]", oldDocumentId.replace("'", "''"))
                                .replace("[state]", String.valueOf(DbTraxHelper.SESSION_STATE_NEW))
                                .replace("[sync_status]", String.valueOf(9))
                                .replace("[traxType]", String.valueOf(traxType)));
            }
            MainDbProvider.setTransactionSuccessful();
        }
        catch (Exception e) {
            // A failed insert is only printed and the method returns normally, with
            // setTransactionSuccessful skipped for the batch.
            e.printStackTrace();
        }
        finally{
            // endTransaction is in finally, so it runs after success and after a caught exception
            // alike.
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Checks if there are available TRAX exams for same outlet in current day
     * @param olCardId opened outlet visit id
     * @param outletId opened outlet id
     * @param custId customer id
     * @param isTraxLiveEnabled whether TRAX Live parameters are taken into account
     * @return true if there are available exams, false otherwise
     */
    public static boolean isTraxAvailableForVisit(long olCardId, long outletId, int custId, boolean isTraxLiveEnabled) {
        // String.replace substitutes every occurrence, so [outletId] fills the outlet filters in
        // surveysAll, traxParams and the final check alike. That includes the quoted
        // so.ItemId='[outletId]', which compares the id as text. With isTraxLiveEnabled false the
        // condition becomes the literal 0, leaving only the standard-exam branch of the final
        // WHERE.
        return MainDbProvider.hasRows(SQL_TRAX_AVAILABLE_FOR_VISIT
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[Cust_id]", String.valueOf(custId))
                .replace("[olCardId]", String.valueOf(olCardId))
                .replace("[traxLiveCondition]", isTraxLiveEnabled ? "SELECT ParamsCount > 0 FROM traxParams WHERE TraxType = 1" : "0"));
    }

    /**
     * Checks if there is opened TRAX Session
     * @param olCardId opened outlet visit id
     * @return true if there is Unsaved TTraxSession, false otherwise
     */
    public static boolean hasUnsavedTraxSession(long olCardId) {
        return MainDbProvider.hasRows(SQL_EXISTS_UNSAVED_SESSION
                .replace("[olCardId]", String.valueOf(olCardId)));
    }

    /**
     * builds an XML string with info about new, not synced sessions and their outlet visits
     *
     * @return xml as string
     */
    public static String getSessionsXml() {
        StringBuilder sb = new StringBuilder();
        try (Cursor dataReader = MainDbProvider.query(SQL_UPLOAD_SESSIONS_XML)) {
            // With a null cursor or zero rows nothing is appended and the result is an empty
            // string, not an empty sessions element. Otherwise each row's fragment is appended in
            // cursor order under one <sessions> root: two new sessions give
            // <sessions><session>…</session><session>…</session></sessions>. try-with-resources
            // closes the cursor.
            if (dataReader != null && dataReader.getCount() > 0) {
                sb.append("<sessions>");
                while (dataReader.moveToNext()) {
                    sb.append(dataReader.getString(0));
                }
                sb.append("</sessions>");
            }
        }
        return sb.toString();
    }

    /**
     * marks the sessions as successfully completed by setting the state to
     * SESSION_STATE_PUSH_RECEIVED
     *
     * @param sessions sessions to mark
     */
    public static void markSessionsPushReceived(String sessions) {
        // Moving the state off SESSION_STATE_NEW removes these sessions from later getSessionsXml
        // results, which select only that state.
        MainDbProvider.execSQL(
                SQL_MARK_SESSIONS_INFO_STATE
                    .replace("[state]", String.valueOf(DbTraxHelper.SESSION_STATE_PUSH_RECEIVED))
                    .replace("[sessions]", sessions));
    }

    /**
     * Holds one row of SQL_SESSION_NOT_ENDED_FOR_CURRENT_VISIT. The constructor reads the cursor's
     * current row by column name, so any query used with it must select columns named SessionId
     * and TraxType. mSessionId keeps the braces, since that query does not strip them.
     */
    public static class TraxSessionModel {
        public String mSessionId;
        public int mTraxType;
        TraxSessionModel(Cursor c) {
            mSessionId = c.getString(c.getColumnIndex("SessionId"));
            mTraxType = c.getInt(c.getColumnIndex("TraxType"));
        }
    }

    /**
     * Returns the not ended sessions
     * @return list of sessions with their TRAX types
     */
    public static List<TraxSessionModel> getSessionsNotCompleted() {
        // queryForList builds one TraxSessionModel per result row through the constructor
        // reference.
        return MainDbProvider.queryForList(TraxSessionModel::new, SQL_SESSION_NOT_ENDED_FOR_CURRENT_VISIT);
    }

    /**
     * traxType is matched as a bare number against TraxType (0 or 1, as in STANDART_TRAX_TYPE and
     * TRAX_LIVE). The returned id has its braces removed, unlike the ids from
     * getSessionsNotCompleted, so the two forms cannot be compared directly.
     */
    static String getSessionIdForCurrentVisit(int traxType) {
        return MainDbProvider.queryForString(SQL_SESSION_ID_FOR_CURRENT_VISIT.replace("[TraxType]", String.valueOf(traxType)));
    }

    /**
     * creates a concatenated string with debug information about all types of failed sessions
     *
     * @return debug information as string
     */
    public static String getInfoForFailedTraxSession() {
        StringBuilder sb = new StringBuilder();
        //General info
        sb.append(Build.MODEL).append(" ").append("Android ").append(Build.VERSION.RELEASE).append("\r\n");
        //Memory info
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize;
        final long availableBlocks;
        // StatFs's long getters exist only from JELLY_BEAN_MR2 on; older releases fall back to the
        // int versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // The long product of block size and free blocks gives bytes, and the float divisor keeps
        // fractions. Example: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, and
        // dividing by 1048576 gives 1024.0.
        float freeSpace = (blockSize * availableBlocks) / (1024 * 1024.f);
        sb.append("Free space ").append(freeSpace).append("MB\r\n");
        //App version info
        try {
            // Each package lookup can throw NameNotFoundException. If the com.trax.retailexecution
            // package is missing, the host app's version line is still written but the Trax line
            // is skipped.
            PackageInfo swPi = CoreApplication.getContext().getPackageManager().getPackageInfo(CoreApplication.getContext().getPackageName(), 0);
            sb.append("SalesWorks version ").append(swPi.versionName).append("\r\n");
            PackageInfo traxPi = CoreApplication.getContext().getPackageManager().getPackageInfo("com.trax.retailexecution", 0);
            sb.append("TRAX version ").append(traxPi.versionName).append("\r\n");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The query aggregates with group_concat and no GROUP BY, so it returns one row even when
        // nothing matches. Its four columns are appended on separate lines, with no line break
        // after the last.
        try(Cursor dataReader = MainDbProvider.query(SQL_SESSION_FAIL_INFO)) {
            if (dataReader != null && dataReader.moveToFirst()) {
                sb.append(dataReader.getString(0)).append("\r\n");
                sb.append(dataReader.getString(1)).append("\r\n");
                sb.append(dataReader.getString(2)).append("\r\n");
                sb.append(dataReader.getString(3));
            }
        }
        return sb.toString();
    }

    /**
     * Collects the ids of sessions whose visit header has Edit <> 0, braces removed and joined by
     * ', ', plus org-structure, outlet and current local time columns from the joined rows. The
     * org-structure join accepts either the visit's own OrgStructureID or its delegated one.
     */
    private final static String SQL_SESSION_FAIL_INFO =
        "SELECT " +
                "'TRAX sessionID = '||group_concat(replace(replace(SessionId, '{', ''), '}', ''),', '),"
            +"os.OrgStructureOldId||'_7@client.example '||os.Name,"
            +"o.OL_Id||' '||o.OLName,"
            +"datetime(julianday('now', 'localtime'))"
            +" FROM tblTraxSessions ts"
            +" INNER JOIN tblOutletCardH h ON ts.OlCard_id = h.OLCard_Id AND h.Edit <> 0"
            +" INNER JOIN tblOutlets o ON o.OL_Id = h.OL_Id"
            +" INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = h.OrgStructureID OR os.OrgStructureID = h.DelegatedOrgStructureID";

    /**
     * Failed = 1 is later exported as the <Failed> element by getSessionsXml. SyncStatus is
     * replaced by the expression SyncStatusFlag.qrySetNotSynced builds over the current column
     * value.
     */
    private final static String SQL_SET_FAILED_STATE =
        "UPDATE tblTraxSessions SET Failed = 1, SyncStatus="+SyncStatusFlag.qrySetNotSynced("SyncStatus")+" WHERE SessionId IN ('[SessionId]')";

    /**
     * Marks session as Failed if it exists in DB
     * @param sessionId session id saved in DB
     */
    public static void writeFailedSession(String sessionId) {
        // The id is matched literally, so it must equal the stored value, including the braces
        // writeTraxSessionInfo adds; an id with no row updates nothing.
        MainDbProvider.execSQL(SQL_SET_FAILED_STATE.replace("[SessionId]", sessionId.replace("'", "''")));
    }

    /**
     * Matches one exact SessionId, so, as in writeFailedSession, the argument must be in the
     * stored braced form to find its row.
     */
    private final static String SQL_GET_TRAX_TYPE_FOR_SESSION =
        "SELECT TraxType FROM tblTraxSessions WHERE SessionId = '[SessionId]'";

    /**
     * Get TraxType for Session Id
     * @param sessionId session id saved to DB
     * @return Session type
     */
    public static int getTraxType(String sessionId){
        // quotes are doubled so the id stays inside the SQL string literal
        return MainDbProvider.queryForInt(SQL_GET_TRAX_TYPE_FOR_SESSION.replace("[SessionId]", sessionId.replace("'", "''")));
    }
}
