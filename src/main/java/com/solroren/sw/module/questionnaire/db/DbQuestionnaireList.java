/*
 * Builds SQLite query text for the questionnaire lists shown in an event session, on a visit to an
 * outlet, in merchandising, for organization visits and for outlet create, edit or delete
 * requests, and runs it through MainDbProvider or QuestionnaireDao. Most queries start as
 * templates whose bracketed placeholders are filled by chained String.replace calls, so a
 * placeholder left unfilled, or filled in the wrong order, changes the SQL itself. The nested
 * command classes keep the finished text in mSqlCmd: the constructor calls update once, update can
 * be called again with a new sort order, and getItems runs whatever text is current. The static
 * add…Headers methods walk a list query row by row and prepare temporary response data for each
 * questionnaire not yet present; in the activity case they also link the new header to an earlier
 * filled response when one is found. Many of the queries read temporary tmp* rows in place of
 * stored tbl* rows that have the same Response_Id.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireDao;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class DbQuestionnaireList
{
    /**
     * Placeholder CTE for modes other than the two audits. It gives documents_filling_info the
     * lastVisitInfo and Document_Id columns that the list query reads. Its single row carries
     * Document_Id -1, so the per-document lookup in orgStructureName matches only a document with
     * that id and otherwise falls back through ifnull.
     */
    private static final String WITH_ANOTHER_VISIT = "WITH documents_filling_info AS (SELECT '' lastVisitInfo, -1 Document_Id) ";
    private static final String SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING =
            " NOT EXISTS ( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = [olCardId] ) AND ";
    /**
     * Territory-audit CTE giving one row per document, built from the filled responses at outlet
     * [outletId]. The text is the org unit name, then ' (' plus the main staff member's last,
     * first and middle names plus ')'. A NULL last name makes that concatenation NULL, so coalesce
     * falls back to ' (' staff Name ')' and then to the [stuffName] text. The text ends with ' - '
     * and the visit date as dd/mm/yyyy. The max(julianday(...)) column makes SQLite take the bare
     * lastVisitInfo from the row with the latest visit date and begin time in each group.
     * Responses without single or table detail rows are ignored.
     */
    private static final String WITH_TERRITORY_AUDIT = "WITH documents_filling_info AS ( SELECT ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') || ' - ' || strftime('%d/%m/%Y', julianday(date(och.OLCardDate), time(och.BeginTime))) lastVisitInfo, rh.Document_Id, max(julianday(date(och.OLCardDate), time(och.BeginTime))) FROM tblResponsesH rh INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id AND qr.Ol_id = [outletId] LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id WHERE EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) GROUP BY rh.Document_Id) ";
    /**
     * Merchandising-audit CTE with the same lastVisitInfo text. It is limited to visits whose org
     * structure equals the ItemId of the event's Status 2 item of type 2, and whose visit date
     * equals the ItemId of its Status 2 item of type 3. Each of those lookups takes one item
     * through LIMIT 1. Responses without single or table detail rows are ignored, and rows are
     * grouped by document.
     */
    private static final String WITH_MERCH_AUDIT = "WITH documents_filling_info AS (SELECT ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') || ' - ' || strftime('%d/%m/%Y', julianday(date(och.OLCardDate), time(och.BeginTime))) lastVisitInfo, rh.Document_Id FROM tblResponsesH rh INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id AND qr.Ol_id = [outletId] LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id WHERE och.OrgStructureID = (SELECT ei.ItemId FROM tblEventItems ei WHERE ei.EventId='[eventId]' AND ei.ItemTypeId=2 AND ei.Status=2 LIMIT 1) AND och.OLCardDate = (SELECT ei.ItemId FROM tblEventItems ei WHERE ei.EventId='[eventId]' AND ei.ItemTypeId=3 AND ei.Status=2 LIMIT 1) AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) GROUP BY rh.Document_Id) ";
    /**
     * Finds any stored response row that carries the given session id. The placeholder sits inside
     * quotes, so the caller escapes the value before inserting it.
     */
    private static final String HAS_REVIEW_DATA = "SELECT 1 FROM tblQuestionnaireResponse WHERE SessionId = '[$$SessionId$$]'";

    /**
     * Values of tblQuestionnaireOnVisit.IsObligatory as used in the status query: 1 is counted as
     * obligatory, 2 as recommended and 0 as simple. TYPE_RECOMMENDED is also the type passed
     * whenever temporary data is prepared in this class.
     */
    public static final short TYPE_OBLIGATORY = 1;
    public static final short TYPE_RECOMMENDED = 2;

    /**
     * Audit modes, compared with DbQRInfo.getCurrentAuditMode() and with the mode given to
     * DbQuestionnaireListSmd. They choose which documents_filling_info CTE is used and whether a
     * last synced visit is looked up.
     */
    public static final int TYPE_AUDIT_TERRITORY = 1;
    public static final int TYPE_AUDIT_TA = 2;
    /**
     * Cycle value 6 in tblQuestionnaireOnVisit. The activity list lets such questionnaires skip
     * the answered-in-another-event check. The visit and status queries tie them to the visit
     * being edited rather than to a period.
     */
    public static final short CYCLE_TYPE_NOT_USE = 6;


    /** Returns DbQuestionnaireListSmd */
    public static DbQuestionnaireListSmd getQuestionnaireList(String sessionId, int mode, long outletId,
                                                              String eventId)
    {
        // An empty sessionId builds the full activity list; a non-empty one builds the list of
        // questionnaires answered in that session. In the first case eventId is escaped with
        // replace, so it must not be null.
        return new DbQuestionnaireListSmd(sessionId, mode, outletId, eventId);
    }

    /**
     * True when the activity list query from getSupervisorListSql returns at least one
     * questionnaire, that is, when addHeadersForQuestionnaire would have rows to walk.
     */
    public static boolean hasDataForActivity() {
        return MainDbProvider.hasRows(getSupervisorListSql());
    }

    //Сцена актвиности
    //добавляем заголовки,драфты, кто уже загрузился - не добавляем
    public static void addHeadersForQuestionnaire(String eventId, long outletId) {
        // The cursor is closed by try-with-resources. An empty result skips the loop because
        // moveToFirst returns false. Column 0 is qv.Document_Id from getSupervisorListSql.
        try(Cursor headerRecords = MainDbProvider.query(getSupervisorListSql())) {
            if(headerRecords.moveToFirst()) {
                do {
                    String questionnaireId = headerRecords.getString(0);
                    // Skipping questionnaires whose temporary data already exists keeps repeated
                    // calls from preparing a second set, so this method can run on each entry to
                    // the activity.
                    if(!DbQResponses.hasTmpDataAlreadyPresent(questionnaireId)) {
                        DbQResponses.prepareTmpData(questionnaireId, TYPE_RECOMMENDED);

                        // Both ids start empty, so a missing section or a missing earlier response
                        // leaves the link step below untaken.
                        String sourceResponseId = "";
                        String templateSection = "";
                        try(Cursor c =
                                    MainDbProvider.query(DbQRInfo.getSectionsQuery(questionnaireId))) {
                            // Only the first section row is used as the template section. A null
                            // cursor or an empty result leaves templateSection empty, which skips
                            // the whole lookup.
                            if (c != null && c.moveToFirst()) {
                                templateSection = c.getString(0);
                            }
                        } catch (Throwable e) {
                            throw e;
                        }

                        if(!TextUtils.isEmpty(templateSection)) {
                            // In territory-audit mode the earlier response is searched relative to
                            // the last synced visit that matches this event and questionnaire, or
                            // -1 when there is none; other modes pass visit 0. That overload
                            // escapes eventId with replace, so eventId must be non-null in this
                            // mode.
                            int mode = DbQRInfo.getCurrentAuditMode();
                            long visitId = mode == TYPE_AUDIT_TERRITORY ? getLastSyncedVisitId(outletId, questionnaireId, eventId) : 0;
                            // The last-response query from DbQRInfo is built for the mode and
                            // visit, then narrowed to the template section by filling [sectionId].
                            // Column 0 of its first row becomes the source response id.
                            String querySql = DbQRInfo.getLastResponseQuery(mode, visitId, false).replace("[sectionId]", templateSection);
                            try(Cursor prevAnsweredQuestionnaire =
                                        MainDbProvider.query(querySql)) {
                                if (prevAnsweredQuestionnaire != null &&
                                        prevAnsweredQuestionnaire.moveToFirst()) {
                                    sourceResponseId = prevAnsweredQuestionnaire.getString(0);
                                }
                            } catch (Throwable e) {
                                throw e;
                            }

                            // Finds the response id of the temporary header just prepared for this
                            // questionnaire. Because of the comma join, an empty
                            // tblEventExecutionSessionH_E gives no row, and then no link is made.
                            // LIMIT 1 takes one header when several exist. TextUtils.isEmpty below
                            // covers both a null and an empty result.
                            String currentResponseId =
                                    MainDbProvider.queryForString("SELECT rh.Response_Id FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=rh.Response_Id WHERE rh.Document_Id = '[questionnaireId]' LIMIT 1"
                                                                                  .replace("[questionnaireId]", questionnaireId));
                            // The temporary header gets the earlier response recorded as its
                            // source, through DbQResponses.updateSourceResponseId, only when both
                            // ids were found. Otherwise the header is left as prepared.
                            if (!TextUtils.isEmpty(sourceResponseId) &&
                                    !TextUtils.isEmpty(currentResponseId)) {
                                DbQResponses.updateSourceResponseId(sourceResponseId, currentResponseId);
                            }
                        }
                    }
                }
                while (headerRecords.moveToNext());
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Prepares temporary visit data for every questionnaire the visit list returns for this
     * outlet, visit and customer. sortOrder replaces [sort_order] as it is, with no ORDER BY
     * keyword added. It must not be null, because String.replace rejects a null replacement.
     */
    public static void addVisitHeadersForQuestionnaire(long outletId, long olCardId, int custId,
                                                       String sortOrder) {
        try(Cursor questionnaireList = MainDbProvider.query(getVisitListSql(outletId, olCardId, custId, sortOrder))) {
            if (questionnaireList.moveToFirst()) {
                do {
                    String questionnaireId = questionnaireList.getString(0);
                    prepareVisitTmpData(questionnaireId, olCardId);
                }
                while (questionnaireList.moveToNext());
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * dailyReportGroupsSql is run as given and must return the QuestIds and TraxType columns,
     * since getColumnIndex gives -1 for a missing column. A group with TraxType 1, or with no ids,
     * is skipped.
     */
    public static void addVisitHeadersForDailyReport(long olCardId, String dailyReportGroupsSql) {
        try(Cursor dailyReportGroups =
                    MainDbProvider.query(dailyReportGroupsSql)) {
            if (dailyReportGroups.moveToFirst()) {
                do {
                    String quests = dailyReportGroups.getString(dailyReportGroups.getColumnIndex("QuestIds"));
                    boolean needPhotoBeforeDailyReportGroup = dailyReportGroups.getInt(dailyReportGroups.getColumnIndex("TraxType")) == 1;

                    if (!TextUtils.isEmpty(quests) && !needPhotoBeforeDailyReportGroup) {
                        // QuestIds holds a comma-separated list of quoted ids. Quotes are stripped
                        // before splitting, so "'a','b'" becomes the ids a and b. Nothing is
                        // trimmed, so a space after a comma stays part of the next id.
                        quests = quests.replace("'", "");
                        String[] questionnaireList = quests.split(",");
                        for (String questionnaireId : questionnaireList) {
                            prepareVisitTmpData(questionnaireId, olCardId);
                        }
                    }
                }
                while (dailyReportGroups.moveToNext());
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Shared by both visit methods. It prepares temporary visit data for one questionnaire on
     * visit olCardId only when none exists yet, so a questionnaire listed twice, or in several
     * groups, is prepared once.
     */
    private static void prepareVisitTmpData(String questionnaireId, long olCardId) {
        if(!DbQResponses.hasTmpDataAlreadyPresent(questionnaireId)) {
            DbQResponses.prepareVisitTmpData(olCardId, false, questionnaireId, true, TYPE_RECOMMENDED);
        }
    }

    /**
     * Builds the visit list used by addVisitHeadersForQuestionnaire: Type 0 questionnaires for
     * this outlet and customer that are due in their current period, with no activity and no promo
     * filter. Those already answered on visit olCardId are removed. Unlike
     * DbVisitQuestionnaireListCmd, it splices in SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING and adds
     * no ORDER BY keyword.
     */
    private static String getVisitListSql(long outletId, long olCardId, int custId, String sortOrder) {
        // surveyPeriods gives each questionnaire valid today its current period, chosen by Cycle.
        // Cycle 1 is today; 2 is Monday to Sunday of this week (back 7 days, forward to Sunday,
        // plus one day); 3 is Monday of last week to this Sunday; 4 is this month; 5 is this
        // quarter; 8 and 9 are the report-period detail containing today; 10 is the paired detail
        // window; 11 is the report period; any other value uses the validity dates. Quarter
        // example: in August, (8-1)/3*3 = 6, so the period runs from July 1 to September 30. Cycle
        // 9 needs two answers per period (timesInPeriod 2).
        String WITH = "WITH surveyPeriods AS (SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE ValidFromDate END DateFrom,CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate END DateTo,Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod FROM tblQuestionnaireOnVisit LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo LEFT JOIN (SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS toChoose FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)) twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose WHERE date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate)) SELECT qv.Document_Id QuestionnaireId, h.Name Name, qv.IsObligatory IsObligatory, date(r.Dlm)=date('now','localtime') AND (h.ActivityId IS NULL AND (qv.Cycle!=9 OR ifnull(sr.responseCount,0)=2) OR ifnull(sr.currentVisit,0) OR EXISTS(SELECT 1 FROM tmpResponsesH th WHERE th.Document_Id=h.Document_Id)) IsAnswered,qv.Cycle Cycle,r.Draft Draft,CASE WHEN h.DisplayLastResponseDate!=0 THEN ifnull(strftime('%d/%m/%Y',lr.DocLastResponseDate),'00/00/0000') ELSE null END LastFillinDate, '' OrgStructureName, 0 TypeEvent, ifnull(h.Details, '') Details FROM tblDocuments h INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id LEFT JOIN ( SELECT t.Document_Id, qr.Draft, t.Dlm, t.Response_Id FROM tmpResponsesH t INNER JOIN tmpQuestionnaireResponse qr ON t.Response_Id = qr.Response_Id WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) UNION ALL SELECT rh.Document_Id, qr.Draft, rh.Dlm, rh.Response_Id FROM tblResponsesH rh INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id AND och.Ol_id = [outletId] AND och.Edit = 0 INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id WHERE rh.Status = 2 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblContentByEntity cbe WHERE cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = rh.Response_Id) AND qr.Ol_id = och.Ol_id AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) AND (qVisit.Cycle <> 6 OR och.OlCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)) ) r ON r.Document_Id = qv.Document_Id INNER JOIN surveyPeriods c ON c.Document_Id = h.Document_Id LEFT JOIN tblDocumentLastResponseDates lr ON lr.DocumentId = h.Document_Id AND lr.OL_id=[outletId] LEFT JOIN (SELECT rh.Document_id,count(DISTINCT rq.Response_id) responseCount,max(rh.Response_Id) Response_Id,max(rq.Visit_Id)=(select OlCard_id from tblOutletCardH where Edit=1) currentVisit FROM tblResponsesH rh, tblQuestionnaireResponse rq, surveyPeriods c WHERE rh.Document_id=c.Document_id AND rh.Response_id = rq.Response_id AND /*rq.Visit_id != [olCardId] AND*/ rq.Ol_id = [outletId] AND rq.Draft = 0 AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo) AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblContentByEntity cbe WHERE cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = rh.Response_Id) GROUP BY rh.Document_id) sr ON sr.Document_Id = h.Document_Id WHERE qv.Type=0 AND qv.Destination IN (0, 4, 5, 6) [activityCondition] [promoCondition] AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND ([Cust_id]=-1 OR mc.ItemId=[Cust_id]) AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id))) AND( /*[VISIT_EDIT_CONDITION]*/ (qv.Cycle = 6 OR h.ActivityId IS NOT NULL OR EXISTS( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 ) OR ifnull(sr.responseCount, 0) < c.timesInPeriod )) GROUP BY QuestionnaireId [sort_order] ";
        // Replacing the comment marker with the NOT EXISTS fragment is what removes questionnaires
        // already answered on visit olCardId. If the marker stays, SQLite reads it as a comment
        // and the following condition stands alone. The fragment contains [olCardId], so this
        // replace must run before [olCardId] is filled.
        String VISIT_GETLIST_SQL = WITH
                .replace("/*[VISIT_EDIT_CONDITION]*/", SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING);
        // Every occurrence of [outletId] and [Cust_id] is replaced. A custId of -1 makes the
        // ([Cust_id]=-1 OR ...) test accept any customer subject. The promo condition is emptied,
        // and only questionnaires with no ActivityId are kept.
        VISIT_GETLIST_SQL = VISIT_GETLIST_SQL.replace("[sort_order]", sortOrder)
                .replace("[outletId]", String.valueOf(outletId)).replace("[Cust_id]", String.valueOf(custId))
                .replace("[olCardId]", String.valueOf(olCardId)).replace("[promoCondition]", "")
                .replace("[activityCondition]", " AND h.ActivityId IS NULL ");
        return VISIT_GETLIST_SQL;
    }

    private static String getSupervisorListSql() {
        // A questionnaire whose Cycle is not CYCLE_TYPE_NOT_USE is dropped when a session of an
        // event that runs today, with status other than 9, holds a filled response for it on the
        // same item. A response from the current event only counts if it was saved on another day.
        // A document with event-type subjects (ItemTypeId 3) is kept only when the current
        // session's event has one of those types.
        String GET_QUESTIONNAIRE_LIST =
                "[with] [selection] [orgStructureName] OrgStructureName, 0 TypeEvent FROM tblDocuments d INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id [join] WHERE /*[singleQuestionnaireFilter]*/ date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) AND qv.Type=0 AND qv.Destination != 1 AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD_E d_E INNER JOIN tblDocumentSubjects m ON m.ItemTypeId=0 AND cast(m.ItemId as int)=d_E.ItemId WHERE m.Document_Id=d.Document_Id AND d_E.ItemTypeId=0 ) AND (qv.Cycle = "
                + CYCLE_TYPE_NOT_USE
                + " OR NOT EXISTS ( SELECT 1 FROM tblEventExecutionSessionH exs INNER JOIN tblEventExecutionSessionD esd ON esd.SessionId = exs.SessionId INNER JOIN ( SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT UNION ALL SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) ) qr ON qr.SessionId = exs.SessionId INNER JOIN ( SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t UNION ALL SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) )rh ON rh.Response_Id = qr.Response_Id INNER JOIN tblEvents e ON e.EventId = exs.EventId AND date('now', 'localtime') BETWEEN date(e.DateStart) AND date(e.DateEnd) AND e.EventStatus <> 9 WHERE rh.Document_Id = qv.Document_Id  AND esd.ItemTypeId=0 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) AND esd.ItemId = (SELECT ItemId FROM tblEventExecutionSessionD_E) AND (e.EventId <> (SELECT EventId FROM tblEventExecutionSessionH_E) OR date(rh.Dlm) <> date('now','localtime')) ))AND (NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) OR EXISTS (SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) ) [SortOrder] ";
        // [orgStructureName] becomes '', so the select list reads qv.Document_Id, ''
        // OrgStructureName, 0 TypeEvent. The callers read only column 0.
        return GET_QUESTIONNAIRE_LIST.replace("[with]", "").replace("[selection]", "SELECT qv.Document_Id, ")
                .replace("[orgStructureName]", "'' ").replace("[join]", "").replace("[SortOrder]", "");
    }

    /**
     * Single quotes in sessionId are doubled so the value stays inside its SQL literal. A null
     * sessionId throws NullPointerException from replace.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        return MainDbProvider.hasRows(HAS_REVIEW_DATA.replace("[$$SessionId$$]", sessionId.replace("'", "''")));
    }

    /**
     * Status aggregate over the questionnaires due for the visit being edited (tblOutletCardH rows
     * with Edit != 0) that have no ActivityId. For each IsObligatory value it counts totals,
     * answered and drafts. A questionnaire counts as answered when it has a non-draft response
     * with detail rows whose ResponseCount reaches timesInPeriod. Cycle 6 questionnaires match
     * only responses on that visit dated today; other cycles match responses at the outlet saved
     * within the period. The CTE column list renames odd_row_number to toChoose, the name the
     * period join tests. With no GROUP BY, the inner select yields exactly one row, which the
     * outer WHERE keeps or drops.
     */
    private static final String OBLIGATORY_QUESTIONNAIRE_STATUS =
            "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) ) " +
                    "SELECT 1 FROM (SELECT COUNT(h.Document_Id) totalDocuments,SUM(rh.Draft NOTNULL AND rh.Draft = 1) totalDrafts," +
                        "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + ") totalObligatary," +
                        "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + ") totalNotObligatary," +
                        "SUM(qv.IsObligatory = 0) totalSimple," +
                        "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + " AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalObligataryAnsvered," +
                        "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + " AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalNotObligataryAnsvered," +
                        "SUM(qv.IsObligatory = 0 AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalSimpleAnsvered," +
                        "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + " AND IFNULL(rh.Draft, 0) = 1) totalObligataryDraft," +
                        "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + " AND IFNULL(rh.Draft, 0) = 1) totalNotObligataryDraft," +
                        "SUM(qv.IsObligatory = 0 AND IFNULL(rh.Draft, 0) = 1) totalSimpleDraft " +
                        "FROM tblDocuments h,tblQuestionnaireOnVisit qv," +
                        "(SELECT OlCard_Id,Ol_id,Cust_id " +
                                    "FROM tblOutletCardH " +
                                    "WHERE Edit != 0 ) ch " +
                        "INNER JOIN ( " +
                                    "SELECT Document_Id," +
                                    "CASE Cycle WHEN 1 THEN julianday('now','localtime','start of day') " +
                                                "WHEN 2 THEN julianday('now','localtime','start of day','-7 day','weekday 0','+1 day') " +
                                                "WHEN 3 THEN julianday('now','localtime','start of day','-14 day','weekday 0','+1 day') " +
                                                "WHEN 4 THEN julianday('now','localtime','start of month') " +
                                                "WHEN 5 THEN julianday('now','localtime','start of year','+' || CAST ((strftime('%m',date('now', 'localtime')) - 1) / 3 * 3 AS text) || ' month') " +
                                                "WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE ValidFromDate END DateFrom," +
                                    "CASE Cycle WHEN 1 THEN julianday('now','localtime','start of day') " +
                                                "WHEN 2 THEN julianday('now','localtime','start of day','weekday 0') " +
                                                "WHEN 3 THEN julianday( 'now','localtime','start of day','weekday 0') " +
                                                "WHEN 4 THEN julianday('now','localtime','start of month','+1 month','-1 day') " +
                                                "WHEN 5 THEN julianday('now','localtime','start of year','+' || CAST ((strftime('%m',DATE('now', 'localtime')) - 1) / 3 * 3 + 3 AS text) || ' month','-1 day') " +
                                                "WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate END DateTo, " +
                                    "Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod " +
                                    "FROM tblQuestionnaireOnVisit qv " +
                                    "LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
                                    "LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose WHERE  Destination IN (0,4,5,6) " +
                                    "AND qv.Type = 0 AND date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate)) c ON c.Document_Id = h.Document_Id " +
                        "LEFT JOIN (SELECT *, count(rq.Response_id) ResponseCount " +
                                    "FROM (SELECT tqr.Response_id,tqr.Visit_id,inC.Ol_id,tqr.Draft " +
                                            "FROM tmpQuestionnaireResponse tqr " +
                                            "INNER JOIN tblOutletCardH inC ON inC.OlCard_Id = tqr.Visit_id UNION ALL SELECT qr.Response_id,qr.Visit_id,qr.Ol_id,qr.Draft " +
                                            "FROM tblQuestionnaireResponse qr ) rq," +
                                            "(SELECT Document_id,Response_id,Dlm FROM tmpResponsesH WHERE Status = 2 UNION ALL " +
                                            "SELECT Document_id,Response_id,Dlm FROM tblResponsesH WHERE Status = 2) rh " +
                        "INNER JOIN " +
                                            "(SELECT Response_Id FROM tblResponsesSingleD " +
                                            " UNION " +
                                            " SELECT Response_Id FROM tmpResponsesSingleD " +
                                            " UNION " +
                                            " SELECT Response_Id FROM tblResponsesSingleD_E " +
                                            " UNION " +
                                            " SELECT Response_Id FROM tmpResponsesTableD " +
                                            " UNION " +
                                            " SELECT Response_Id FROM tblResponsesTableD " +
                                            " UNION " +
                                            " SELECT Response_Id FROM tblResponsesTableD_E " +
                                            ") responseDetails " +
                                            "ON rh.Response_id = responseDetails.Response_Id " +
                                            "WHERE rh.Response_id = rq.Response_id GROUP BY rq.Response_id, rq.Draft ) " +
                        " rh ON h.Document_id = rh.Document_id AND (((qv.CYCLE = 6 AND EXISTS (SELECT 1 FROM tblOutletCardH rch WHERE(date(rch.OlCardDate) = date('now', 'localtime') AND rch.OLCard_id = ch.OLCard_id AND rh.Visit_id = rch.OLCard_id)) ) OR (qv.Cycle <> 6 AND rh.Ol_id = ch.Ol_id AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)))) " +
                        "WHERE h.ActivityId IS NULL AND h.Document_ID = qv.Document_ID AND qv.Type = 0 AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
                        "AND EXISTS (SELECT 1 FROM tblDocumentSubjects m,tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=ch.Ol_id AND oo.OrgStructureId=m.OrgStructureId " +
                                    "WHERE h.Document_ID = m.Document_ID AND m.ItemTypeId = 0 AND CAST (m.ItemId AS int) = ch.Ol_id AND h.Document_ID = mc.Document_ID " +
                                    "AND mc.ItemTypeId = 4 AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND CAST (mc.ItemId AS int) = ch.Cust_id " +
                                    "AND (NOT EXISTS (SELECT 1 FROM tblPreferences WHERE pref_id = " + Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.Id + " AND prefValue = 1 ) OR " +
                                    "CAST (mc.ItemId AS int) IN (SELECT c.cust_id FROM tblCustomers c,tblOutlets o WHERE o.ol_id = ch.Ol_id AND o.cust_id = c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS " +
                                            "(SELECT 1 FROM tblOutletWarehouses owi,tblWarehouses wi " +
                                            "WHERE owi.ol_id = ch.Ol_id AND owi.W_id = wi.W_id)) UNION SELECT w.cust_id FROM tblOutletWarehouses ow,tblWarehouses w WHERE ow.ol_id = ch.Ol_id AND ow.W_id = w.W_id ))) ) " +
            "WHERE totalDocuments > 0 AND [CONDITION]";

    /**
     * Answers one of two questions about the due visit questionnaires. With isAnsweredSection
     * true, the result is true when obligatory questionnaires exist, not all of them are answered
     * and none is a draft, and the same holds for each other category present. Any mix with no
     * obligatory questionnaires falls to ELSE 0. Example: 3 obligatory only, 1 answered and 0
     * drafts gives 1 <> 3 and 0 = 0, so the result is true.
     */
    public static boolean getQuestionnaireStatus(boolean isAnsweredSection){
        String condition;
        if(isAnsweredSection){
            condition =
                        "(CASE WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple = 0 THEN totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0 " +
                        "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalNotObligataryAnsvered <> totalNotObligatary AND totalNotObligataryDraft = 0)" +
                        " WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalSimpleAnsvered <> totalSimple AND totalSimpleDraft = 0)" +
                        " WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalSimpleAnsvered <> totalSimple AND totalSimpleDraft = 0) " +
                        "AND (totalNotObligataryAnsvered <> totalNotObligatary AND totalNotObligataryDraft = 0) ELSE 0 END)";
        }else {
            // With false, the result is true when some category present has a draft or an
            // unanswered questionnaire. Example, recommended only: 2 in total, 2 answered and 0
            // drafts gives false, and one draft makes it true. The obligatory-plus-recommended
            // case also needs something started. With 2 obligatory and 1 recommended and nothing
            // answered or drafted, the first part holds (0 <> 2), but the answered-plus-draft sum
            // is 0, so the result is false.
            condition =
                        "(CASE WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple = 0 THEN totalObligataryDraft > 0 " +
                        "WHEN totalObligatary = 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) " +
                        "WHEN totalObligatary = 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple)" +
                        "WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN ((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple))" +
                        "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN ((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary)) AND ((totalObligataryAnsvered + totalNotObligataryAnsvered) <> (totalObligatary + totalNotObligatary) AND (totalObligataryAnsvered + totalObligataryDraft + totalNotObligataryAnsvered + totalNotObligataryDraft) <> 0)" +
                        "WHEN totalObligatary = 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN ((totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple)) AND ((totalSimpleAnsvered + totalNotObligataryAnsvered) <> (totalSimple + totalNotObligatary))" +
                        "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN ((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple)) AND ((totalObligataryAnsvered + totalNotObligataryAnsvered + totalSimpleAnsvered) <> (totalObligatary + totalNotObligatary + totalSimple))" +
                        "ELSE 0 END)";
        }

        // hasRows is true only when the outer query returns its one row. So when nothing is due
        // for the edited visit (totalDocuments 0), both variants give false.
        return MainDbProvider.hasRows(OBLIGATORY_QUESTIONNAIRE_STATUS.replace("[CONDITION]", condition));
    }

    /** Returns DbVisitQuestionnaireListCmd */
    public static DbVisitQuestionnaireListCmd getVisitQuestionnaireList(long outletId, long olCardId, int custId) {
        // With a null promo id no promo filter is added, and with a null activity name only
        // questionnaires without an ActivityId are kept.
        return new DbVisitQuestionnaireListCmd(outletId, olCardId, custId, null, null);
    }

    /**
     * A non-null promoActivityId is pasted unquoted into the SQL and also limits the list to
     * Destination 4. A non-null activityName limits the list to the questionnaires of that
     * activity.
     */
    public static DbVisitQuestionnaireListCmd getVisitQuestionnaireList(long outletId, long olCardId, int custId,
                                                                        String promoActivityId, String activityName) {
        return new DbVisitQuestionnaireListCmd(outletId, olCardId, custId, promoActivityId, activityName);
    }

    /** Returns DbMerchQuestionnaireCmd */
    public static DbMerchQuestionnaireCmd getMerchQuestionnaireList(String sessionId, String eventId)
    {
        // The list depends on supervisor mode, eventId and sessionId, as read in
        // DbMerchQuestionnaireCmd.update. Both ids are kept for later updates.
        return new DbMerchQuestionnaireCmd(sessionId, eventId);
    }

    /** Returns DbOrganizationQuestionnaireListCmd */
    public static DbOrganizationQuestionnaireListCmd getOrganizationQuestionnaireList(String orgIds)
    {
        // orgIds is inserted into IN(...) unchanged, so it must already be a comma-separated list
        // of SQL values.
        return new DbOrganizationQuestionnaireListCmd(orgIds);
    }

    /** Returns DbOutletRequestQuestionnaireListCmd */
    public static DbOutletRequestQuestionnaireListCmd getOutletRequestQuestionnaireList(String requestId)
    {
        // A null or empty requestId makes the query take the id from whichever pending create,
        // edit or delete request table has one.
        return new DbOutletRequestQuestionnaireListCmd(requestId);
    }

    /**
     * Picks the latest visit to the outlet that is not a quick order, is not being edited and has
     * SyncStatus 0. Date plus end time is built as 'YYYY-MM-DD HH:MM:SS' text, which sorts in time
     * order, so DESC LIMIT 1 takes the newest.
     */
    private static final String SQL_GET_LAST_SYNCED_VISIT_ID =
            "SELECT OLCard_Id FROM tblOutletCardH WHERE OL_Id=[outletId] AND QuickOrder!=1 AND Edit=0 AND SyncStatus=0 ORDER BY date(OLCardDate)||' '||time(EndTime) DESC LIMIT 1";

    /**
     * Same latest-visit choice, further limited in three ways. The visit's org structure must
     * equal the ItemId of the event's type 2 item. Its visit date must equal the ItemId of the
     * type 3 item. It must hold a response with detail rows for any document that shares the
     * ExternalCode of [surveyId], so documents with another Document_Id but the same ExternalCode
     * also match.
     */
    private static final String SQL_GET_LAST_SYNCED_VISIT_ID_4_TA_AUDIT =
            "SELECT v.OLCard_Id FROM tblOutletCardH v, tblEventItems eo, tblEventItems ed," +
            " tblQuestionnaireResponse qr, tblResponsesH rh, tblDocuments d WHERE v.OL_Id=[outletId]" +
            " AND v.QuickOrder!=1 AND v.Edit=0 AND v.SyncStatus=0 AND eo.EventId='[eventId]'" +
            " AND eo.ItemTypeId=2 AND eo.ItemId=v.OrgStructureID AND ed.EventId='[eventId]'" +
            " AND ed.ItemTypeId=3 AND ed.ItemId=v.OLCardDate AND v.OLCard_Id=qr.Visit_Id" +
            " AND qr.Response_Id=rh.Response_Id AND rh.Document_Id = d.Document_Id" +
            " AND d.ExternalCode = (SELECT ExternalCode FROM tblDocuments WHERE Document_Id='[surveyId]')" +
            " AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id" +
            " UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) ORDER BY" +
            " date(v.OLCardDate)||' '||time(v.EndTime) DESC LIMIT 1";

    /**@return last synced OLCardId or -1*/
    public static long getLastSyncedVisitId(long outletId)
    {
        // queryForLong gets -1 as its fallback, which is the documented no-visit result.
        String cmd = SQL_GET_LAST_SYNCED_VISIT_ID.replace("[outletId]", String.valueOf(outletId));
        return MainDbProvider.queryForLong(-1, cmd);
    }

    /**
     * Both ids are quote-escaped with replace before insertion, so neither may be null. The same
     * -1 fallback applies when no visit matches.
     */
    public static long getLastSyncedVisitId(long outletId, String surveyId, String eventId) {
        String cmd = SQL_GET_LAST_SYNCED_VISIT_ID_4_TA_AUDIT.replace("[outletId]", String.valueOf(outletId))
                .replace("[surveyId]", surveyId.replace("'", "''")).replace("[eventId]", eventId.replace("'", "''"));
        return MainDbProvider.queryForLong(-1, cmd);
    }

    /** Returns list of questionnaires answered in the given visit */
    public static List<QuestionnaireListModel> getLastVisitQuestionnaireList(long curOlCardId)
    {
        // Lists questionnaires that have a non-draft response on the non-draft visit curOlCardId,
        // are still valid today, have no ActivityId and have a Destination other than 1. A
        // response counts if it has single or table details, or a content row of entity type 31
        // whose EntityId contains the response id. IsAnswered, Cycle and Draft are fixed at 0.
        // LastFillinDate shows the visit date and begin time as dd.mm.yyyy HH:MM. DISTINCT folds
        // several responses into one row per questionnaire.
        final String GET_LAST_VISIT_QUESTIONNAIRE_LIST =
                "SELECT distinct d.Document_Id QuestionnaireId, d.Name Name" +
                ", qv.IsObligatory IsObligatory, 0 IsAnswered, 0 Cycle, 0 Draft" +
                ", strftime('%d.%m.%Y',och.OLCardDate) || '  ' || strftime('%H:%M', och.BeginTime) LastFillinDate" +
                ", ifnull(d.Details, '') Details" +
                ", ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') OrgStructureName" +
                ", 0 TypeEvent" +
                " FROM tblDocuments d " +
                "INNER JOIN tblResponsesH rh ON d.Document_Id = rh.Document_Id " +
                "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id and qr.Draft = 0 " +
                "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_Id = qv.Document_Id " +
                "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Draft = 0 " +
                "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID " +
                "AND sosl.IsMain = 1 LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
                "WHERE och.OLCard_Id = [olCardId] " +
                "AND d.ActivityId IS NULL " +
                "AND qv.Destination != 1 " +
                "AND date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id " +
                "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id " +
                "UNION ALL SELECT 1 FROM tblContentByEntity cbe " +
                "WHERE cbe.entityTypeId = 31 AND cbe.EntityId LIKE ('%' || rh.Response_Id || '%') " +
                ") " +
                "ORDER BY qv.IsObligatory DESC, d.Name COLLATE LOCALIZED ASC";
        // [stuffName] sits inside a quoted SQL literal, so the label's quotes are doubled. When
        // the preference flag is off, the placeholder becomes '', and a visit with no staff name
        // shows only the org unit name.
        String cmd = GET_LAST_VISIT_QUESTIONNAIRE_LIST
                .replace("[olCardId]", String.valueOf(curOlCardId))
                .replace("[stuffName]",
                        Preferences.getObj().B_MARS_MODE.get() ? " (" +
                                                                 CoreApplication.getContext().
                                                                         getString(R.string.label_merch_audit_vacancy)
                                                                         .replace("'", "''") + ")" : "");
        return QuestionnaireDao.get().getQuestionnaireListModels(cmd);
    }

    public static int getCustId(long olCardId)
    {
        // -1 is the fallback when the visit is not found. If that value is passed on as custId to
        // the visit list builders, their customer check accepts any customer.
        final String SQL_GET_CUSTOMER = "SELECT Cust_Id FROM tblOutletCardH WHERE OLCard_Id = [olCardId]";
        String cmd = SQL_GET_CUSTOMER.replace("[olCardId]", String.valueOf(olCardId));
        return MainDbProvider.queryForInt(-1, cmd);
    }

    /**
     * Picks Type 1, Destination 1 questionnaires. Unlike most queries here, it compares the
     * start-of-day julian day number directly with ValidFromDate and ValidToDate, without date().
     */
    public static String getQuestionnairesForOuletRequestSql(){
        return "SELECT Document_Id FROM tblQuestionnaireOnVisit WHERE Destination = 1 " +
               "AND Type = 1 AND julianday('now','localtime','start of day') BETWEEN ValidFromDate AND ValidToDate";
    }

    /** Сцена активности */
    public static class DbQuestionnaireListSmd
    {
        /**
         * Finished SQL; getItems and getItem read it, and update rebuilds it.
         */
        private String mSqlCmd;
        /**
         * Audit mode fixed at construction; it chooses the documents_filling_info CTE each time
         * update runs without a session.
         */
        int mMode;
        /**
         * Outlet used in the audit CTEs and in the outlet condition of the session list.
         */
        long mOutletId;
        /**
         * Event used in the merchandising-audit CTE. It is escaped with replace on every
         * no-session update, so it must be non-null then.
         */
        String mEventId;

        /**
         * The fields are set before update runs, because update reads mMode, mOutletId and
         * mEventId. The first build uses the default order.
         */
        private DbQuestionnaireListSmd(String sessionId, int mode, long outletId, String eventId) {
            mMode = mode;
            mOutletId = outletId;
            mEventId = eventId;
            update(null, sessionId);
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }

        public QuestionnaireListModel getItem(String questionnaireId)
        {
            String cmd = mSqlCmd.replace("/*[singleQuestionnaireFilter]*/", "d.Document_Id = '" + String.valueOf(questionnaireId).replace("'", "''") + "' AND");
            return QuestionnaireDao.get().getQuestionnaireListModel(cmd);
        }

        public void update(String sortOrder, String sessionId)
        {
            // A caller's sortOrder replaces the default tail; only the ORDER BY keyword is added.
            // The default puts higher IsObligatory values first (2, then 1, then 0) and then sorts
            // by localized name.
            String ORDER_BY_TMPL = "ORDER BY " + (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            // With no session, the full activity list is built, with answer and draft state taken
            // from the current session. With a session id, the list holds the questionnaires that
            // have responses saved in that session.
            if (TextUtils.isEmpty(sessionId))
            {
                final String GET_QUESTIONNAIRE_LIST =
                        "[with] " +
                                "[selection] [orgStructureName] OrgStructureName, 0 TypeEvent " +
                                "FROM tblDocuments d " +
                                "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
                                "[join] " +
                                "WHERE /*[singleQuestionnaireFilter]*/ date('now','localtime') BETWEEN date(qv.ValidFromDate) AND " +
                                "date(qv.ValidToDate) " +
                                "AND qv.Type=0 " +
                                "AND qv.Destination != 1 " +
                                //проверяем есть ли в событиях
                                "AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD_E d_E " +
                                "INNER JOIN tblDocumentSubjects m ON m.ItemTypeId=0 AND cast(m.ItemId as int)=d_E.ItemId " +
                                "WHERE m.Document_Id=d.Document_Id AND d_E.ItemTypeId=0 ) " +
                                //исключаем активные анкеты, на которые уже были ответы(провалидированные) в других событиях
                                "AND (qv.Cycle = " + CYCLE_TYPE_NOT_USE + " " +
                                "OR NOT EXISTS " +
                                "( " +
                                "SELECT 1 FROM tblEventExecutionSessionH exs " +
                                "INNER JOIN tblEventExecutionSessionD esd ON esd.SessionId = exs.SessionId " +
                                "INNER JOIN " +
                                "( " +
                                "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT " +
                                "UNION ALL SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR " +
                                "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                                ") qr ON qr.SessionId = exs.SessionId " +
                                "INNER JOIN " +
                                "( " +
                                "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                                "FROM tmpResponsesH t " +
                                "UNION ALL " +
                                "SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                                "FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH)" +
                                ")" +
                                "rh ON rh.Response_Id = qr.Response_Id " +

                                "INNER JOIN tblEvents e ON e.EventId = exs.EventId AND date('now', 'localtime') BETWEEN date(e.DateStart) AND date(e.DateEnd) " +
                                "AND e.EventStatus <> 9 " +

                                "WHERE rh.Document_Id = qv.Document_Id " +
                                " AND esd.ItemTypeId=0 " +
                                "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id " +
                                "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id" +
                                ") " +
                                "AND esd.ItemId = (SELECT ItemId FROM tblEventExecutionSessionD_E) " +
                                "AND (e.EventId <> (SELECT EventId FROM tblEventExecutionSessionH_E) OR date(rh.Dlm) <> date('now','localtime')) " +
                                ")" +
                                ")" +
                                //если есть показатели события то анкета только для событий
                                "AND (NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) " +
                                "OR EXISTS (SELECT 1 FROM tblDocumentSubjects et " +
                                "INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                                "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                                "WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3)" +
                                ") " +
                                "[SortOrder] ";

                // Answered and draft state come from the resp join and default to 0.
                // LastFillinDate is always null in this list.
                String selection = "SELECT  qv.Document_Id QuestionnaireId, d.Name Name,  qv.IsObligatory, ifnull(resp.answered, 0) IsAnswered, qv.Cycle Cycle, ifnull(resp.Draft, 0) Draft, null LastFillinDate, ifnull(d.Details, '') Details, ";
                // OrgStructureName is looked up per document in documents_filling_info; a document
                // without an entry gets ''.
                String orgStructureName = "ifnull((SELECT lastVisitInfo FROM documents_filling_info WHERE d.Document_Id = documents_filling_info.Document_Id), '') ";
                // resp lists documents answered in the current event session
                // (tblEventExecutionSessionH_E). Temporary response rows are taken over stored
                // ones with the same Response_Id, and stored headers count only with single or
                // table details. Each match carries answered 1 and its draft flag.
                String join = "LEFT JOIN ( " +
                        "SELECT rh.Document_Id, 1 answered, draft " +
                        "FROM tblEventExecutionSessionH_E eshE " +
                        "INNER JOIN ( " +
                        "SELECT qrT.Response_Id, qrT.SessionId, draft " +
                        "FROM tmpQuestionnaireResponse qrT " +
                        "UNION ALL " +
                        "SELECT qrR.Response_Id, qrR.SessionId, qrR.Draft " +
                        "FROM tblQuestionnaireResponse qrR " +
                        "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                        ") qr ON qr.SessionId = eshE.SessionId " +
                        "INNER JOIN ( " +
                        "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                        "FROM tmpResponsesH t " +
                        "UNION ALL " +
                        "SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                        "FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                        "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id " +
                        "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=r.Response_Id) " +
                        ")" +
                        "rh ON rh.Response_Id = qr.Response_Id) resp " +
                        "ON resp.Document_Id = d.Document_Id ";
                // Territory mode uses the latest-visit CTE, TA mode the event-limited one, and any
                // other mode the placeholder CTE that matches no document.
                String documents_filling_info = mMode == TYPE_AUDIT_TERRITORY ? WITH_TERRITORY_AUDIT : mMode == TYPE_AUDIT_TA ? WITH_MERCH_AUDIT : WITH_ANOTHER_VISIT;
                // [stuffName] sits inside a quoted literal and gets either the quote-doubled label
                // or nothing; [outletId] and [eventId] are filled next. The placeholder CTE
                // contains none of these, so these replaces leave it as it is.
                documents_filling_info = documents_filling_info
                        .replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" +
                                CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") +
                                ")" : "")
                        .replace("[outletId]", String.valueOf(mOutletId))
                        .replace("[eventId]", mEventId.replace("'", "''"));
                mSqlCmd = GET_QUESTIONNAIRE_LIST
                        .replace("[with]", documents_filling_info)
                        .replace("[selection]", selection)
                        .replace("[orgStructureName]", orgStructureName)
                        .replace("[join]", join)
                        .replace("[SortOrder]", ORDER_BY_TMPL);
            }
            else
            {
                //анкеты, на которые есть ответы в сессии
                final String OBLIGATORY_QUESTIONNAIRE_REVIEW =
                        "SELECT d.Document_Id QuestionnaireId, d.Name Name" +
                                ", qv.IsObligatory" +
                                ", ifnull( ( SELECT 1 FROM tblEventExecutionSessionD esd INNER JOIN " +
                                "( " +
                                "SELECT qrT.Response_Id, qrT.SessionId " +
                                "FROM tmpQuestionnaireResponse qrT where draft !=1 " +
                                "UNION ALL " +
                                "SELECT qrR.Response_Id, qrR.SessionId " +
                                "FROM tblQuestionnaireResponse qrR WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                                "AND qrR.Draft != 1" +
                                ") qr ON qr.SessionId = esd.SessionId " +
                                "INNER JOIN " +
                                "( " +
                                "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                                "FROM tmpResponsesH t UNION ALL SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                                "FROM tblResponsesH r " +
                                "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                                "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id " +
                                "UNION ALL " +
                                "SELECT 1 FROM tblResponsesTableD " +
                                "WHERE Response_Id=r.Response_Id) ) " +
                                "rh ON rh.Response_Id = qr.Response_Id " +
                                "WHERE rh.Document_Id = d.Document_Id " +
                                "[outletCondition] " +
                                ") ,0) IsAnswered" +
                                ", qv.Cycle Cycle, 0 Draft, '' LastFillinDate, ifnull(d.Details, '') Details, '' OrgStructureName, 1 TypeEvent, CASE IsObligatory WHEN 0 THEN 0 WHEN 1 THEN 2 WHEN 2 THEN 1 END Sort " +
                                "FROM tblQuestionnaireResponse qr " +
                                "INNER JOIN tblResponsesH r ON qr.Response_Id = r.Response_Id " +
                                "INNER JOIN tblDocuments d ON r.Document_Id = d.Document_Id " +
                                "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_Id = qv.Document_Id AND qv.Type=" +
                                "[Type] WHERE SessionId = '[$$SessionId$$]'";
                // Session query, which can give one row per response saved in the session.
                // IsAnswered is 1 when any session listing this outlet among its items holds a
                // non-draft response with details for the document. [outletCondition] is replaced
                // by text containing [outletId], so it must be filled before [outletId]. [Type] 0
                // keeps visit questionnaires. Sort maps IsObligatory 0, 1 and 2 to 0, 2 and 1.
                String cmd = OBLIGATORY_QUESTIONNAIRE_REVIEW
                        .replace("[$$SessionId$$]", sessionId.replace("'", "''"))
                        .replace("[outletCondition]", "AND esd.ItemId = [outletId] ")
                        .replace("[outletId]", String.valueOf(mOutletId))
                        .replace("[Type]", "0");

                // The order clause is appended at the end; the default order sorts by
                // IsObligatory, not by Sort.
                mSqlCmd = cmd + " " + ORDER_BY_TMPL;
            }
        }
    }

    /** Анкеты на визите */
    public static class DbVisitQuestionnaireListCmd
    {
        /**
         * Built by update; getItems and getItem both run it unchanged.
         */
        private String mSqlCmd;

        private DbVisitQuestionnaireListCmd(long outletId, long olCardId, int custId, String promoActivityId,
                                            String activityName) {
            // The outlet, visit and customer are not stored, so each later update call must pass
            // them again.
            update(outletId, olCardId, custId, null, promoActivityId, activityName);
        }

        public void update(long outletId, long olCardId, int custId, String sortOrder, String promoActivityId,
                           String activityName) {
            boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
            // Outside supervisor mode, unanswered questionnaires come first and drafts before
            // non-drafts. The default tail puts IsObligatory 1 first, then the rest by
            // IsObligatory descending, then localized name. For values 1, 2 and 0 the keys are
            // (1,1), (0,2) and (0,0), giving obligatory, then recommended, then simple.
            String SORT_ORDER =
                    (isSupervisor ? " " : " IsAnswered asc, Draft desc, ") + (sortOrder == null ? " IsObligatory=1 DESC, IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            String cmd = VISIT_GETLIST_SQL
                    .replace("[sort_order]", "ORDER BY " + SORT_ORDER)
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[Cust_id]", String.valueOf(custId))
                    .replace("[olCardId]", String.valueOf(olCardId))
                    .replace("[promoCondition]", promoActivityId != null ? " AND qv.Destination = 4" +
                                                                           " AND (h.PromoActivities_ID = " +
                                                                           promoActivityId +
                                                                           " OR h.PromoActivities_ID ISNULL) " :
                            "")
                    .replace("[activityCondition]", activityName == null ? " AND h.ActivityId IS NULL " :
                            " AND h.ActivityId=(SELECT Activity_ID FROM tblActivities WHERE Name='" +
                            activityName.replace("'", "''") + "')");
            mSqlCmd = cmd;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }

        public QuestionnaireListModel getItem()
        {
            return QuestionnaireDao.get().getQuestionnaireListModel(mSqlCmd);
        }
    }

    /**
     * Visit list template. r holds, per document, the latest temporary header with Status 2; when
     * no temporary header exists, it holds stored headers with details from non-edited visits at
     * the outlet. Cycle 6 stored headers count only for the edited visit. sr counts distinct
     * non-draft responses at the outlet within the period, and flags whether the highest visit id
     * among them is the edited visit. twp pairs consecutive report-period details and keeps the
     * odd rows, so details 1 to 4 give the windows 1-2 and 3-4.
     */
    private static final String VISIT_GETLIST_SQL =
            "WITH surveyPeriods AS (SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE ValidFromDate END DateFrom,CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate END DateTo,Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod FROM tblQuestionnaireOnVisit LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo LEFT JOIN (SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS toChoose FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)) twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose WHERE date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate)) SELECT qv.Document_Id QuestionnaireId, h.Name Name, qv.IsObligatory IsObligatory, date(r.Dlm)=date('now','localtime') AND (h.ActivityId IS NULL AND (qv.Cycle!=9 OR ifnull(sr.responseCount,0)=2) OR ifnull(sr.currentVisit,0) OR EXISTS(SELECT 1 FROM tmpResponsesH th WHERE th.Document_Id=h.Document_Id)) IsAnswered,qv.Cycle Cycle,r.Draft Draft,CASE WHEN h.DisplayLastResponseDate!=0 THEN ifnull(strftime('%d/%m/%Y',lr.DocLastResponseDate),'00/00/0000') ELSE null END LastFillinDate, '' OrgStructureName, 0 TypeEvent, ifnull(h.Details, '') Details FROM tblDocuments h INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id LEFT JOIN ( SELECT t.Document_Id, qr.Draft, t.Dlm, t.Response_Id FROM tmpResponsesH t INNER JOIN tmpQuestionnaireResponse qr ON t.Response_Id = qr.Response_Id WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) UNION ALL SELECT rh.Document_Id, qr.Draft, rh.Dlm, rh.Response_Id FROM tblResponsesH rh INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id AND och.Ol_id = [outletId] AND och.Edit = 0 INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id WHERE rh.Status = 2 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblContentByEntity cbe WHERE cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = rh.Response_Id) AND qr.Ol_id = och.Ol_id AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) AND (qVisit.Cycle <> 6 OR och.OlCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)) ) r ON r.Document_Id = qv.Document_Id INNER JOIN surveyPeriods c ON c.Document_Id = h.Document_Id LEFT JOIN tblDocumentLastResponseDates lr ON lr.DocumentId = h.Document_Id AND lr.OL_id=[outletId] LEFT JOIN (SELECT rh.Document_id,count(DISTINCT rq.Response_id) responseCount,max(rh.Response_Id) Response_Id,max(rq.Visit_Id)=(select OlCard_id from tblOutletCardH where Edit=1) currentVisit FROM tblResponsesH rh, tblQuestionnaireResponse rq, surveyPeriods c WHERE rh.Document_id=c.Document_id AND rh.Response_id = rq.Response_id AND /*rq.Visit_id != [olCardId] AND*/ rq.Ol_id = [outletId] AND rq.Draft = 0 AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo) AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblContentByEntity cbe WHERE cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = rh.Response_Id) GROUP BY rh.Document_id) sr ON sr.Document_Id = h.Document_Id WHERE qv.Type=0 AND qv.Destination IN (0, 4, 5, 6) [activityCondition] [promoCondition] AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND ([Cust_id]=-1 OR mc.ItemId=[Cust_id]) AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id))) AND( /*[VISIT_EDIT_CONDITION]*/ (qv.Cycle = 6 OR h.ActivityId IS NOT NULL OR EXISTS( SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 ) OR ifnull(sr.responseCount, 0) < c.timesInPeriod )) GROUP BY QuestionnaireId [sort_order] ";

    /** Мерчендайзинг */
    public static class DbMerchQuestionnaireCmd
    {
        /**
         * Built by update from the stored event and session ids and the current supervisor mode.
         */
        private String mSqlCmd;
        /**
         * Event and session ids are kept from construction so that update can rebuild the query
         * with only a new sort order.
         */
        String mEventId;
        String mSessionId;

        /**
         * The ids are stored before update runs, because update reads them.
         */
        private DbMerchQuestionnaireCmd(String sessionId, String eventId) {
            mEventId = eventId;
            mSessionId = sessionId;
            update(null);
        }

        public void update(String sortOrder)
        {
            boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
            // Outside supervisor mode, unanswered and draft rows come first. The default then
            // sorts by Sort DESC; Sort maps IsObligatory 1, 2 and 0 to 2, 1 and 0, giving
            // obligatory, then recommended, then simple. The ORDER BY lands after any appended
            // union, so it orders the combined rows by their output column names.
            String QL_ORDER_BY_SUPERVISOR =
                    "ORDER BY " + (isSupervisor ? " " : " IsAnswered asc, Draft desc, ") +
                            (sortOrder == null ? "Sort DESC, Name COLLATE LOCALIZED ASC" :
                                    sortOrder);
            // Base list of Type 1, Destination 0 questionnaires valid today, each joined to its
            // period as in the visit query, except that Cycle 1 ends at the start of tomorrow.
            // IsAnswered is true when the document's newest stored header, by DLM read as local
            // time, falls in the period and has detail rows; no outlet or session is checked. The
            // CTE column list renames odd_row_number to toChoose. [questionnaireTypeEventUnion]
            // comes before [sort_order], so an appended arm is ordered together with the base
            // rows.
            final String MERCH_QUESTIONNAIRE =
                    "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS " +
                            "(SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, " +
                            "(row_number() OVER w) % 2 AS odd_row_number FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID " +
                            "ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) ) " +
                            "SELECT DISTINCT n.Document_id QuestionnaireId, Name, IsObligatory," +
                            "EXISTS(SELECT 1 FROM tblResponsesH r WHERE r.Document_id=n.Document_id AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id) AND " +
                            "date(r.DLM, 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id " +
                            "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=r.Response_Id) ) IsAnswered, " +
                            "c.Cycle Cycle, 0 Draft, '' LastFillinDate, '' Details, '' OrgStructureName, 0 TypeEvent, CASE IsObligatory WHEN 0 THEN " +
                            "0 WHEN 1 THEN 2 WHEN 2 THEN 1 END Sort FROM (SELECT d.Document_id, Name, Details, IsObligatory FROM tblDocuments h, tblQuestionnaireOnVisit d WHERE " +
                            "h.Document_ID=d.Document_ID AND d.Type=1 AND d.Destination=0 AND date('now','localtime') " +
                            "BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate) ) " +
                            "n, (SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                            "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN " +
                            "julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                            "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                            "WHEN 8 THEN rpd.DateFrom WHEN 9 THEN rpd.DateFrom WHEN 10 THEN twp.periodDateFrom WHEN 11 THEN rp.ReportPeriodDateFrom ELSE " +
                            "ValidFromDate END DateFrom,CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day', '+1 day') " +
                            "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                            "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                            "WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo WHEN 10 THEN twp.periodDateTo WHEN 11 THEN rp.ReportPeriodDateTo " +
                            "ELSE ValidToDate END DateTo, Cycle FROM tblQuestionnaireOnVisit LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) " +
                            "BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) " +
                            "BETWEEN rpd.DateFrom AND rpd.DateTo LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose ) c WHERE n.Document_id=c.Document_id [questionnaireTypeEventUnion] [sort_order] ";

            // The order clause goes in first. The union arm is inserted below, and its own
            // placeholders are filled after it is in place.
            String cmdLocal = MERCH_QUESTIONNAIRE
                    .replace("[sort_order]", QL_ORDER_BY_SUPERVISOR);

            //анкеты событий вне активности
            if (!isSupervisor || TextUtils.isEmpty(mEventId))
            {
                cmdLocal = cmdLocal.replace("[questionnaireTypeEventUnion]", "");
            }
            else
            {
                //если нет сессии, добавляем все анкеты событий
                if (TextUtils.isEmpty(mSessionId))
                {
                    // Once [selection] and [orgStructureName] are filled, this arm has the same
                    // eleven output columns as the base select, as UNION ALL requires. TypeEvent 1
                    // marks its rows.
                    String GET_QUESTIONNAIRE_LIST_TYPE_EVENT =
                            "UNION ALL [selection] [orgStructureName] OrgStructureName, 1 TypeEvent, CASE IsObligatory WHEN 0 THEN 0 WHEN 1 THEN 2 WHEN 2 THEN 1 END Sort " +
                                    "FROM tblDocuments d " +
                                    "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
                                    "[join] " +
                                    "WHERE /*[singleQuestionnaireFilter]*/ date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                                    "AND qv.Type=2 " +
                                    "AND qv.Destination != 1 " +
                                    //если есть показатели события то анкета только для событий
                                    "AND EXISTS (SELECT 1 FROM tblDocumentSubjects et " +
                                    "INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                                    "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                                    "WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) ";
                    cmdLocal = cmdLocal.replace("[questionnaireTypeEventUnion]", GET_QUESTIONNAIRE_LIST_TYPE_EVENT);
                    String SELECTION = "SELECT  qv.Document_Id QuestionnaireId, d.Name Name,  qv.IsObligatory," +
                            " ifnull(resp.answered, 0) IsAnswered, qv.Cycle Cycle, ifnull(resp.Draft, 0) Draft," +
                            " null LastFillinDate, ifnull(d.Details, '') Details, ";
                    String ORG_STRUCTURE_NAME = "'' ";

                    // Same session answer join as in DbQuestionnaireListSmd: responses in the
                    // current session, temporary rows over stored ones, and stored headers only
                    // with detail rows.
                    String JOIN =
                            "LEFT JOIN ( " +
                                    "SELECT rh.Document_Id, 1 answered, draft " +
                                    "FROM tblEventExecutionSessionH_E eshE " +
                                    "INNER JOIN " +
                                    "( " +
                                    "SELECT qrT.Response_Id, qrT.SessionId, draft " +
                                    "FROM tmpQuestionnaireResponse qrT " +
                                    "UNION ALL " +
                                    "SELECT qrR.Response_Id, qrR.SessionId, qrR.Draft " +
                                    "FROM tblQuestionnaireResponse qrR " +
                                    "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                                    ") qr ON qr.SessionId = eshE.SessionId " +
                                    "INNER JOIN " +
                                    "( " +
                                    "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                                    "FROM tmpResponsesH t " +
                                    "UNION " +
                                    "ALL SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                                    "FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                                    "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id " +
                                    "UNION ALL SELECT 1 FROM tblResponsesTableD " +
                                    "WHERE Response_Id=r.Response_Id) " +
                                    ")" +
                                    "rh ON rh.Response_Id = qr.Response_Id) resp " +
                                    "ON resp.Document_Id = d.Document_Id ";
                    cmdLocal = cmdLocal.replace("[selection]", SELECTION).replace("[orgStructureName]", ORG_STRUCTURE_NAME)
                            .replace("[join]", JOIN);
                }
                else
                {
                    //если есть сессия то показываем только те на которые есть ответ
                    final String QUESTIONNAIRE_LIST_TYPE_EVENT =
                            "UNION ALL " +
                                    "SELECT d.Document_Id QuestionnaireId, d.Name Name, qv.IsObligatory" +
                                    ", ifnull( ( SELECT 1 FROM tblEventExecutionSessionD esd INNER JOIN " +
                                    "( " +
                                    "SELECT qrT.Response_Id, qrT.SessionId " +
                                    "FROM tmpQuestionnaireResponse qrT where draft !=1 " +
                                    "UNION ALL " +
                                    "SELECT qrR.Response_Id, qrR.SessionId " +
                                    "FROM tblQuestionnaireResponse qrR WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                                    "AND qrR.Draft != 1" +
                                    ") qr ON qr.SessionId = esd.SessionId " +
                                    "INNER JOIN " +
                                    "( " +
                                    "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                                    "FROM tmpResponsesH t UNION ALL SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                                    "FROM tblResponsesH r " +
                                    "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                                    "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id " +
                                    "UNION ALL " +
                                    "SELECT 1 FROM tblResponsesTableD " +
                                    "WHERE Response_Id=r.Response_Id) ) " +
                                    "rh ON rh.Response_Id = qr.Response_Id " +
                                    "WHERE rh.Document_Id = d.Document_Id " +
                                    "[outletCondition] " +
                                    ") ,0) IsAnswered" +
                                    ", qv.Cycle Cycle, 0 Draft, '' LastFillinDate, ifnull(d.Details, '') Details, '' OrgStructureName, 1 TypeEvent, CASE IsObligatory WHEN 0 THEN 0 WHEN 1 THEN 2 WHEN 2 THEN 1 END Sort " +
                                    "FROM tblQuestionnaireResponse qr " +
                                    "INNER JOIN tblResponsesH r ON qr.Response_Id = r.Response_Id " +
                                    "INNER JOIN tblDocuments d ON r.Document_Id = d.Document_Id " +
                                    "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_Id = qv.Document_Id AND qv.Type=" +
                                    "[Type] WHERE SessionId = '[$$SessionId$$]'";
                    // With a session, only Type 2 questionnaires that have responses saved in that
                    // session are appended. The outlet condition is removed, so IsAnswered here is
                    // not tied to an outlet.
                    final String cmd = QUESTIONNAIRE_LIST_TYPE_EVENT
                            .replace("[$$SessionId$$]", mSessionId.replace("'", "''"))
                            .replace("[outletCondition]", "")
                            .replace("[Type]", "2");
                    cmdLocal = cmdLocal.replace("[questionnaireTypeEventUnion]", cmd);
                }
            }
            mSqlCmd = cmdLocal;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }

    /** Анкеты для организаций */
    public static class DbOrganizationQuestionnaireListCmd {
        private String mSqlCmd;

        private DbOrganizationQuestionnaireListCmd(String orgIds) {
            update(orgIds);
        }

        public void update(String orgIds)
        {
            // IsAnswered is true when a response for the document was saved today on a tblVisits_E
            // visit of one of the organizations, either a stored response with detail rows or a
            // temporary one. Questionnaires are Type 1, valid today, with an organization-type
            // subject (ItemTypeId 2) equal to the type of one of the organizations. Joining every
            // organization can repeat a questionnaire, and DISTINCT folds the repeats.
            final String ORGANIZATION_GETLIST_SQL =
                    "SELECT DISTINCT d.Document_id QuestionnaireId, d.Name Name, IsObligatory, " +

                            "EXISTS(SELECT 1 FROM tblResponsesH rh " +
                            "INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                            "INNER JOIN tblVisits_E v ON v.BVisitID = qr.BVisitId AND v.OrganizationID IN([org_id]) " +
                            "WHERE rh.Document_Id = d.Document_id AND date(rh.Dlm)= date('now', 'localtime') " +
                            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id " +
                            "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                            "UNION ALL " +
                            "SELECT 1 FROM tmpResponsesH rh " +
                            "INNER JOIN tmpQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                            "INNER JOIN tblVisits_E v ON v.BVisitID = qr.BVisitId AND v.OrganizationID IN([org_id]) " +
                            "WHERE rh.Document_Id = d.Document_id AND date(rh.Dlm)= date('now', 'localtime')) IsAnswered, " +

                            "qv.Cycle Cycle," +
                            "'' LastFillinDate, ifnull(d.Details, '') Details, '' OrgStructureName, 0 TypeEvent, 0 Draft " +
                            "FROM tblDocuments d " +
                            "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_id = qv.Document_id AND qv.Type = 1 " +
                            "INNER JOIN tblOrganizations o ON o.OrganizationID IN([org_id]) " +
                            "INNER JOIN tblDocumentSubjects ot ON d.Document_id = ot.Document_id AND ot.ItemTypeId = " +
                            "2 AND ot.ItemId = o.OrganizationTypeID WHERE date('now','localtime') BETWEEN date(qv.ValidFromDate) AND " +
                            "date(qv.ValidToDate) ORDER BY IsObligatory DESC, Name COLLATE LOCALIZED ASC";
            // [org_id] occurs three times, and replace fills all three with the same list.
            String cmd = ORGANIZATION_GETLIST_SQL.replace("[org_id]", orgIds);
            mSqlCmd = cmd;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }

    /** Заявки на создание, изменение, удаление ТТ */
    public static class DbOutletRequestQuestionnaireListCmd
    {
        private String mSqlCmd;

        private DbOutletRequestQuestionnaireListCmd(String requestId) {
            update(null, requestId);
        }

        public void update(String sortOrder, String requestId)
        {
            // Outside supervisor mode, unanswered and draft rows come first. A caller's sortOrder
            // replaces only the IsObligatory and name tail.
            String ORDER_BY_TMPL =
                    "ORDER BY " + (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ?
                            " " : "IsAnswered asc, Draft desc, ") +
                            (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);

            // Type 1, Destination 1 questionnaires valid today. IsAnswered is true when a
            // non-draft response for the document was saved today for the request. A stored
            // response is ignored while a draft temporary copy of it exists, and non-draft
            // temporary responses count too.
            String cmd = "SELECT d.Document_id QuestionnaireId, d.Name Name, IsObligatory, " +
                    "EXISTS( " +
                    "SELECT RequestID FROM " +
                    "( " +
                    "SELECT tblqr.RequestID, tblqr.Response_Id, tblr.Document_Id, tblr.dlm " +
                    "FROM tblQuestionnaireResponse tblqr" +
                    " INNER JOIN tblResponsesH tblr ON tblr.Response_Id = tblqr.Response_Id and tblqr.Draft = 0 AND NOT " +
                    "EXISTS(SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Response_Id = tblqr.Response_Id AND Draft = 1) " +
                    "UNION ALL " +
                    "SELECT tmpqr.RequestID, tmpqr.Response_Id, tmpr.Document_Id, tmpr.dlm " +
                    "FROM tmpQuestionnaireResponse tmpqr INNER JOIN tmpResponsesH tmpr ON tmpqr.Response_Id = tmpr.Response_Id and tmpqr.Draft = 0 ) qr " +
                    "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_ID = qr.Document_Id " +
                    "WHERE qr.Document_Id = d.Document_id AND date(qr.Dlm)= date('now', 'localtime') " +
                    "AND qr.RequestID = [REQUEST_ID] ) IsAnswered, " +
                    "qv.Cycle Cycle, " +
                    "'' LastFillinDate, '' OrgStructureName, 0 TypeEvent, 0 Draft " +
                    "FROM tblDocuments d INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_id = qv.Document_ID " +
                    "WHERE qv.Type = 1 " +
                    "AND qv.Destination = 1 " +
                    "AND date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " + ORDER_BY_TMPL;

            // A given request id is quoted, with its quotes doubled. Otherwise coalesce takes the
            // first non-NULL id from the create, then the edit, then the delete request table. If
            // none has one, RequestID = NULL is never true and nothing is marked answered.
            cmd = cmd.replace("[REQUEST_ID]", !TextUtils.isEmpty(requestId) ? "'" + requestId.replace("'", "''") + "'" :
                    "coalesce((SELECT RequestID FROM tblOutletCreateRequest_E)," +
                            "(SELECT RequestID FROM tblOutletEditRequest_E)," +
                            "(SELECT RequestID FROM tblOutletDeleteRequest_E) ) ");
            mSqlCmd = cmd;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }
}
