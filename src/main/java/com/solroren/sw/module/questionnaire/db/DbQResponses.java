/*
 * Builds SQLite statements that copy questionnaire responses from permanent tables into tmp
 * working tables, keep edits there, and later write them back or drop them. Each makeWorkingSet
 * overload first checks for a tmpQuestionnaireResponse row for the document. If one exists, it may
 * refill detail rows from the _E staging tables. Otherwise it inserts a tmpResponsesH header and a
 * tmpQuestionnaireResponse row in one transaction, optionally pre-initialises items, and,
 * depending on mode, copies earlier answers. makeQRList then reads back a QRModel. localSave moves
 * edits into the _E tables and sets header Status 2, and getSaveWorkingSet copies those into
 * permanent tables and clears the working set.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.questionnaire.QRModel;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and share one database through MainDbProvider. The three non-final static
 * fields below are set once, by the static initializer, when the class is loaded.
 */
public class DbQResponses
{
    /**
     * Stays empty unless the module manager answers. It is baked into sHAS_DRAFT_QUESTIONNAIRE as
     * the activity id returned for drafts whose destination is 2 or 3.
     */
    protected static String ACT_DAILY_REPORT = "";
    /**
     * Stays empty unless the module manager answers. It is baked into sHAS_DRAFT_QUESTIONNAIRE as
     * the activity id returned for drafts whose destination is 0, 4, 5 or 6.
     */
    protected static String ACT_QUESTIONNAIRE = "";
    /**
     * Remains -1 when no module answers. It is concatenated as a number into the ItemTypeId
     * filters of prepareTmpData and the session overload of makeTmpData.
     */
    protected static int ITEM_TYPE_OUTLET = -1;
    /**
     * Returned by hasDraftQuestionnaire when no activity is found. The same text is also the last
     * fallback inside the SQL coalesce of sHAS_DRAFT_QUESTIONNAIRE.
     */
    public static final String NOT_FOUND = "not_found";
    /**
     * Column positions of the SELECT lists in makeQRList and getQRList. They must stay in step
     * with that column order: Document_Id, Response_Id, Name, Draft, CurrentPosition.
     */
    protected static final int IDX_DOCUMENT_ID = 0;
    protected static final int IDX_RESPONSE_ID = 1;
    protected static final int IDX_NAME = 2;
    protected static final int IDX_IS_DRAFT = 3;
    protected static final int IDX_CURRENT_POS = 4;

    /**
     * Only the column list of the insert. Every user appends a SELECT whose four columns are
     * matched by position: document, response id, Dlm, status.
     */
    private static final String sRESPONSES_H_HEADER =
            "INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";

    /**
     * Column list for twelve values. The visit, non-visit and session SELECTs appended to it
     * supply exactly twelve expressions in this order, so adding a column means changing all of
     * them.
     */
    private static final String sQUESTIONNAIRE_RESPONSES_HEADER =
            "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,RequestID,Dlm,Edit,Draft,CurrentPosition,SyncStatus) ";

    /**
     * Spliced into the visit header query except in review mode. It keeps only documents whose
     * validity interval contains the start of today in local time.
     */
    private static final String sRESPONSES_H_DATE_CONDITION =
            "AND julianday('now','localtime','start of day') BETWEEN p.ValidFromDate AND p.ValidToDate ";

    /**
     * The visit's outlet must be a subject of item type 0 of the document, and its customer a
     * subject of item type 4. The last condition passes when preference 480's value differs from
     * '1', or when an outlet-owner row matched the subject's org structure. [visitId] is replaced
     * later in prepareVisitTmpData.
     */
    private static final String sRESPONSES_H_DOCUMENT_SUBJECT_CONDITION =
                    "AND EXISTS(" +
                            "SELECT 1 FROM tblOutletCardH ch, tblDocumentSubjects m, tblDocumentSubjects mc " +
                            "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=ch.Ol_id AND oo.OrgStructureId=m.OrgStructureId " +
                            "WHERE ch.OLCard_id=[visitId] " +
                            "AND h.Document_id=m.Document_id AND m.ItemTypeId=0 AND ch.OL_id=cast(m.ItemId as int) " +
                            "AND h.Document_id=mc.Document_id AND mc.ItemTypeId=4 AND ch.Cust_id=cast(mc.ItemId as int) " +
                            "AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
                            ")";

    /**
     * Common table expression for two-week periods. Each detail row is paired with the next row of
     * the same ReportPeriodID, ordered by DateFrom. The SELECT names the third column
     * odd_row_number, but the CTE list calls it toChoose. Example: rows covering days 1–7, 8–14
     * and 15–21 give 1–14 with toChoose 1, 8–21 with toChoose 0, and 15–21 with toChoose 1. Only
     * the odd rows are then joined.
     */
    private static final String sTWO_WEEKS_PERIOD_WITH =
            "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
                    "SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) " +
                        ") ";


    /**
     * Yields one DateFrom/DateTo pair per document row, chosen by Cycle. Cycle 1 is today to
     * tomorrow. Cycle 2 goes back 7 days, moves forward to Sunday and adds a day: on Wednesday the
     * 10th that gives Monday the 8th, with DateTo Sunday the 14th. Cycle 4 is the current month.
     * Cycle 5 takes (month-1)/3*3 whole months, so May gives April 1 to June 30. Cycle 10 needs
     * the twoWeeksPeriods CTE defined in front of the statement.
     */
    private static final String sVALIDITY_PERIOD =
            "SELECT Document_Id, "
                    + "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') "
                    + "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') "
                    + "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') "
                    + "WHEN 4 THEN julianday('now', 'localtime', 'start of month') "
                    + "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') "
                    + "WHEN 8 THEN rpd.DateFrom "
                    + "WHEN 9 THEN rpd.DateFrom "
                    + "WHEN 10 THEN twp.periodDateFrom "
                    + "WHEN 11 THEN rp.ReportPeriodDateFrom "
                    + "ELSE ValidFromDate END DateFrom,"
                    + "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day', '+1 day') "
                    + "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') "
                    + "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') "
                    + "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') "
                    + "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') "
                    + "WHEN 8 THEN rpd.DateTo "
                    + "WHEN 9 THEN rpd.DateTo "
                    + "WHEN 10 THEN twp.periodDateTo "
                    + "WHEN 11 THEN rp.ReportPeriodDateTo "
                    + "ELSE ValidToDate END DateTo "
                    + "FROM tblQuestionnaireOnVisit "
                    + "LEFT JOIN tblReportPeriods rp "
                        + "ON julianday( 'now', 'localtime', 'start of day' ) "
                        + "BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo "
                    + "LEFT JOIN tblReportPeriodDetails rpd "
                        +"ON julianday( 'now', 'localtime', 'start of day' ) "
                        + "BETWEEN rpd.DateFrom AND rpd.DateTo "
                    + "LEFT JOIN twoWeeksPeriods twp "
                    +"ON julianday( 'now', 'localtime', 'start of day' ) "
                    +"BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose ";

    /**
     * Picks the newest response (highest Dlm) of the given document made for the given request.
     * getResponseId falls back to a new GUID when this returns nothing.
     */
    private static final String sOUTLET_REQUEST_RESPONSE_ID = "SELECT qr.Response_Id FROM tblQuestionnaireResponse qr " +
            "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
            "WHERE rh.Document_Id = '[questionnaire_id]' AND qr.RequestID = '[request_id]' " +
            "ORDER BY qr.Dlm DESC LIMIT 1";

    /**
     * Restores working rows from the staging table for every tmp header of the document, with
     * Selected forced to 1. REPLACE overwrites a tmp row that clashes on the table's key.
     */
    private static final String sDATA_PRESENT_SINGLE_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD"
                    +"(Response_Id, Item_Id, ResponseValue, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) SELECT Response_Id, Item_Id, ResponseValue, 1, MappedValue, ExternalCode, ResponseValueId, StepNumber FROM tblResponsesSingleD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ";

    /**
     * Table-detail counterpart of the statement above, again limited to response ids of the
     * document's tmp headers.
     */
    private static final String sDATA_PRESENT_TABLE_RESPONSES =
            "REPLACE INTO tmpResponsesTableD(Response_Id, Item_Id, Reference_Id, ResponseValue, ResponseValueId, StepNumber) "
                + "SELECT Response_Id, Item_Id, Reference_Id, ResponseValue, ResponseValueId, StepNumber FROM tblResponsesTableD_E "
                    + "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = "
                        + "'[questionnaire_id]') ";

    /**
     * Prefills a new tmp response from earlier answers. For each tmp header it takes the permanent
     * header of the same document with the latest DLM. It keeps that header only if the day of its
     * DLM lies inside the document's current validity period. Its single answers are then copied
     * under the tmp Response_Id. MappedValue comes from any pre-initialised tmp row with the same
     * Item_Id.
     */
    private static final String sMERCH_SINGLE_RESPONSES =
            "[twoWeeksPeriods] REPLACE INTO tmpResponsesSingleD"
                    +"(Response_Id,Item_Id,ResponseValue,Selected,MappedValue,ExternalCode,ResponseValueId, StepNumber) "
                + "SELECT r.Response_Id, d.Item_Id, d.ResponseValue, 1, tmp.MappedValue, d.ExternalCode, d.ResponseValueId, d.StepNumber "
                + "FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesSingleD d "
                    + "INNER JOIN ( SELECT s.Document_id, max(s.DLM) DLM FROM tblResponsesH s GROUP BY s.Document_id ) dlm "
                        + "ON dlm.Document_id = h.Document_id AND dlm.DLM = h.DLM "
                + "LEFT JOIN tmpResponsesSingleD tmp ON d.Item_Id = tmp.Item_Id "
                + "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo AND d.Response_Id=h.Response_Id";

    /**
     * Table-detail counterpart of sMERCH_SINGLE_RESPONSES, with the same latest-DLM and
     * validity-period filters and no MappedValue.
     */
    private static final String sMERCH_TABLE_RESPONSES =
            "[twoWeeksPeriods] REPLACE INTO tmpResponsesTableD"
                    +"(Response_Id,Item_Id,Reference_Id,ResponseValue,ResponseValueId, StepNumber) "
                + "SELECT r.Response_Id, d.Item_Id, d.Reference_Id, d.ResponseValue, d.ResponseValueId, d.StepNumber "
                + "FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesTableD d "
                    + "INNER JOIN ( SELECT s.Document_id, max(s.DLM) DLM FROM tblResponsesH s GROUP BY s.Document_id ) dlm "
                        + "ON dlm.Document_id = h.Document_id AND dlm.DLM = h.DLM "
                + "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo AND d.Response_Id=h.Response_Id";

    /**
     * Copies the permanent single answers of the document's tmp header response. When a stored
     * value is null, the value of a pre-initialised tmp row at StepNumber -1 for the same item is
     * used instead. The '=' subquery uses only one Response_Id even if several headers match.
     */
    private static final String sFILL_VISIT_SINGLE_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD"
                    +"(Response_Id,Item_Id,ResponseValue,ExternalCode,Selected,MappedValue,ResponseValueId, StepNumber) SELECT rd.Response_Id, rd.Item_Id, ifnull(rd.ResponseValue, tmp.ResponseValue), rd.ExternalCode, 1, tmp.MappedValue, rd.ResponseValueId, rd.StepNumber FROM tblResponsesSingleD rd LEFT JOIN tmpResponsesSingleD tmp ON rd.Item_Id = tmp.Item_Id AND tmp.StepNumber=-1 WHERE rd.Response_Id = (SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')";

    /**
     * Plain INSERT of the table answers of all tmp headers of the document. It runs right after
     * the header rows are created, when tmpResponsesTableD is expected to hold none for them.
     */
    private static final String sFILL_VISIT_TABLE_RESPONSES = "INSERT INTO tmpResponsesTableD"
            +"(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber) SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')"
                    ;
    /**
     * Copies single answers stored under [response_id] but files them under the Response_Id of the
     * document's tmp header. MappedValue is taken from rows that DbPreInitDocumentItems may have
     * added just before.
     */
    private static final String sOUTLET_REQUEST_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD"
                    +"(Response_Id,Item_Id,ResponseValue,Selected,MappedValue,ExternalCode,ResponseValueId, StepNumber) "
                    + "SELECT rh.Response_Id, rs.Item_Id, rs.ResponseValue, 1, tmp.MappedValue, rs.ExternalCode, rs.ResponseValueId, rs.StepNumber "
                        + "FROM tblResponsesSingleD rs "
                        + "INNER JOIN tmpResponsesH rh ON rh.Document_Id = '[questionnaire_id]' "
                        + "LEFT JOIN tmpResponsesSingleD tmp ON rs.Item_Id = tmp.Item_Id "
                        + "WHERE rs.Response_Id = '[response_id]'";


    /**
     * Appended to the end of the visit header query only in obligatory mode. A document stays when
     * NeedOfFillingInAtEveryVisit is set, or when this visit already has a response to it on a
     * card with Edit=0. It also stays when no other visit to the same outlet today answered it.
     */
    private static final String sVISIT_OBLIGATORY_MODE = " AND " +
            "(" +
            "p.NeedOfFillingInAtEveryVisit!=0 OR " +
            "EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id=[visitId] AND och.Edit=0)" +
            "OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id!=[visitId] AND och.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE OLCard_id=[visitId])AND date(och.OlCardDate)=date('now','localtime'))" +
            ")";

    /**
     * Reuses the response already linked to this visit when one exists. Otherwise it takes the
     * fresh GUID put in [response_id]. Dlm is the current local time and the status comes from
     * [response_status].
     */
    private static final String sGET_VISIT_RESPONSES_H =
            "SELECT h.Document_id, ifnull(r.Response_id, '[response_id]'), julianday('now','localtime'), [response_status] " +
                    "FROM tblDocuments h, tblQuestionnaireOnVisit p " +
                    "LEFT JOIN (SELECT rh.Document_id Document_id,rh.Response_id Response_id FROM tblQuestionnaireResponse rq, tblResponsesH rh WHERE rq.Visit_id=[visitId] AND rh.Response_id=rq.Response_id) r ON h.Document_id=r.Document_id " +
                    "WHERE h.Document_id=p.Document_id " +
                    "AND h.Document_Id = '[document_id]' " +
                    "[dateCondition] " +
                    "[obligatoryFilter]" +
                    "AND p.Type=0 " +
                    "[documentSubjectsCondition]";

    /**
     * Non-visit header: produces one row when the document exists, with the given response id and
     * status 0.
     */
    private static final String sGET_NOT_VISIT_RESPONSES_H =
            "SELECT Document_id, '[response_id]', julianday('now','localtime'), 0 " +
                    "FROM tblDocuments " +
                    "WHERE Document_id = '[documentId]'";

    /**
     * LIMIT 1 gives at most one questionnaire response per visit and document. [review_condition]
     * becomes "AND c.Edit=1" outside review, so nothing is inserted unless the visit card is in
     * edit state. Draft defaults to 0 when no stored response exists.
     */
    private static final String sGET_VISIT_QUESTIONNAIRE_RESPONSES = "SELECT h.Response_Id, OLCard_id, NULL, NULL, NULL, NULL, NULL, h.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 FROM tmpResponsesH h, tblOutletCardH c LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=h.Response_Id WHERE c.OLCard_id=[visitId] [review_condition] AND Document_Id = '[document_id]' LIMIT 1";
    /**
     * For responses outside visits. BVisitID is the smallest one in tblVisits_E, Merch_id comes
     * from the first user row, and Date is the start of today. [request_id] becomes NULL or a
     * quoted value.
     */
    private static final String sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES = "SELECT r.Response_Id, NULL, (SELECT min(BVisitID) FROM tblVisits_E LIMIT 1), NULL, (SELECT Merch_id FROM tblMobileModuleUser LIMIT 1), julianday('now','localtime','start of day'), [request_id], r.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 FROM tmpResponsesH r LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=r.Response_Id WHERE Document_id = '[documentId]'";

    /**
     * UNION ALL of single and table detail rows that belong to the document's tmp headers. Any row
     * at all makes hasTmpResponses true.
     */
    private static final String sGET_TMP_RESPONSES_PRESENCE =
                "SELECT rsd.Response_Id FROM tmpResponsesSingleD rsd " +
                    "INNER JOIN tmpResponsesH r ON r.Response_Id = rsd.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]' " +
                    "UNION ALL " +
                    "SELECT rtd.Response_Id FROM tmpResponsesTableD rtd " +
                    "INNER JOIN tmpResponsesH r ON r.Response_Id = rtd.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]'";

    /**
     * Presence of a tmp questionnaire response for the document. Every makeWorkingSet path uses
     * this test to choose between reusing and rebuilding the working set.
     */
    private static final String sGET_DATA_PRESENCE =
            "SELECT 1 FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tmpResponsesH r on r.Response_Id = qr.Response_Id " +
            "WHERE Document_Id = '[questionnaire_id]'";

    /**
     * Looks at all tmp detail rows of every document. It is true as soon as one ResponseValue is
     * longer than two characters or one ExternalCode is non-empty.
     */
    private static final String sHAS_RESPONSES =
            "SELECT 1 FROM ("
                    + "SELECT ResponseValue,ExternalCode FROM tmpResponsesSingleD "
                    + "UNION ALL "
                    + "SELECT ResponseValue,ExternalCode FROM tmpResponsesTableD ) "
            + "WHERE length(ResponseValue) > 2 OR length(ExternalCode) > 0 LIMIT 1";

    /**
     * Sets SyncStatus to 0 for every response in the working set. getDeleteWorkingSet sets it back
     * to 1 on discard, and getSaveWorkingSet writes its own value.
     */
    private static final String sUPDATE_SYNCED_RESPONSES =
            "UPDATE tblQuestionnaireResponse SET SyncStatus=0 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";

    /**
     * Changes only the tmp row. The position reaches tblQuestionnaireResponse when
     * getSaveWorkingSet copies CurrentPosition.
     */
    private static final String sUPDATE_CURRENT_POS = "UPDATE tmpQuestionnaireResponse SET CurrentPosition=[currentPos] WHERE Response_id='[response_id]'";

    /**
     * Declared final without a value because the static initializer must first receive the
     * activity ids it embeds.
     */
    private static final String sHAS_DRAFT_QUESTIONNAIRE;

    /**
     * Encodes which draft types exist for the session: 2 if any has Type 2, plus 1 if any has Type
     * 0. Example: drafts of both types give 2*1+1 = 3, and only Type 2 gives 2. Permanent drafts
     * count only when they have no tmp copy.
     */
    private static final String sHAS_DRAFT_QUESTIONNAIRE_SUPERVISOR = "SELECT " +
            "max(Type = 2) * 2 + " +
            "max(Type = 0) " +
            "FROM tblQuestionnaireOnVisit WHERE Document_Id IN ( " +
                "SELECT rh.Document_Id FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tmpResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                    "WHERE Draft AND SessionId = '[SessionId]' " +
                    "UNION ALL " +
                "SELECT rh.Document_Id FROM tblQuestionnaireResponse qr " +
                    "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                    "LEFT JOIN tmpQuestionnaireResponse tmp ON qr.Response_Id = tmp.Response_Id " +
                    "WHERE tmp.Response_Id ISNULL " +
                    "AND qr.Draft AND qr.SessionId = '[SessionId]' )";

    /**
     * Empties ResponseValue and ExternalCode of editable working-set rows with StepNumber above 0,
     * keeping Selected. Items whose ExternalCode appears in tblDocumentItemToFieldMapping are
     * skipped. Columns not listed, such as MappedValue, are not carried over by this REPLACE.
     */
    private static final String sCLEAN_SINGLE_D = "REPLACE INTO tmpResponsesSingleD(Response_Id, Item_Id, StepNumber, ResponseValue, ExternalCode, Selected) " +
            "SELECT Response_Id, rsd.Item_Id, StepNumber, '', '', rsd.Selected FROM tmpResponsesSingleD rsd " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly = 0 AND di.ExternalCode NOT IN (SELECT ExternalCode FROM tblDocumentItemToFieldMapping) " +
            "WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse) AND StepNumber > 0";

    /**
     * Table counterpart of sCLEAN_SINGLE_D, with the same read-only and mapping filters but no
     * StepNumber condition.
     */
    private static final String sCLEAN_TABLE_D = "REPLACE INTO tmpResponsesTableD(Response_Id, Item_Id, StepNumber, Reference_Id, ResponseValue, ExternalCode) " +
            "SELECT Response_Id, rtd.Item_Id, StepNumber, Reference_Id, '', '' FROM tmpResponsesTableD rtd " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rtd.Item_Id AND di.IsReadOnly = 0 AND di.ExternalCode NOT IN (SELECT ExternalCode FROM tblDocumentItemToFieldMapping) " +
            "WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse)";


    /**
     * Runs once at class load. Each request is checked for a response right after sending; a
     * request without a response leaves its field at its default.
     */
    static
    {
        ModuleRequest request = new ModuleRequest("SalesWorks.Mobile.Constants.QUESTIONNAIRE");
        ModuleRequest request_daily_report = new ModuleRequest("SalesWorks.Mobile.Constants.DAILY_REPORT");
        ModuleRequest rquset_ITEM_TYPE_OUTLET = new ModuleRequest("SalesWorks.Supervisor.Constants.DbEventCategoryType.ITEM_TYPE_OUTLETS_ID");

        ModuleManager manager = ModuleManager.getInstance();
        manager.sendRequest(request);
        manager.sendRequest(request_daily_report);
        manager.sendRequest(rquset_ITEM_TYPE_OUTLET);

        if (request.hasResponse())
            ACT_QUESTIONNAIRE = request.getString("response");

        if (request_daily_report.hasResponse())
            ACT_DAILY_REPORT = request_daily_report.getString("response");

        if (rquset_ITEM_TYPE_OUTLET.hasResponse())
            ITEM_TYPE_OUTLET = rquset_ITEM_TYPE_OUTLET.getInt("response");

        // built here because it embeds the activity ids received above
        sHAS_DRAFT_QUESTIONNAIRE = "WITH respData(Destination) AS( "
                + "SELECT Destination FROM( "
                + "SELECT tmr.Document_Id FROM tmpQuestionnaireResponse tmqr "
                + "INNER JOIN tmpResponsesH tmr ON tmr.Response_Id = tmqr.Response_Id "
                + "WHERE Draft AND Visit_Id = [OlCard_Id] "
                + "UNION ALL "
                + "SELECT tbr.Document_Id FROM tblQuestionnaireResponse tbqr "
                + "INNER JOIN tblResponsesH tbr ON tbr.Response_Id = tbqr.Response_Id "
                + "WHERE Draft AND Visit_Id = [OlCard_Id] "
                + "AND NOT EXISTS( "
                + "SELECT 1 FROM tmpQuestionnaireResponse WHERE NOT Draft AND Visit_Id = [OlCard_Id]) "
                + "GROUP BY Document_id) r "
                + "INNER JOIN tblQuestionnaireOnVisit qv ON r.Document_Id = qv.Document_Id) "
                + "SELECT coalesce(\t( SELECT '" + ACT_QUESTIONNAIRE + "' FROM respData WHERE EXISTS( SELECT 1 FROM respData WHERE Destination IN (0,4,5,6))),"
                + "( SELECT '" + ACT_DAILY_REPORT + "' FROM respData WHERE EXISTS( SELECT 1 FROM respData WHERE Destination = 2 OR Destination = 3)),"
                + "('" + NOT_FOUND + "')) activityId FROM respData GROUP BY activityId ";
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Hara becomes
     * O''Hara. A null argument throws NullPointerException.
     */
    private static String escapeSql(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * True when any tmp questionnaire response exists, for any document.
     */
    public static boolean hasUnsavedData()
    {
        return MainDbProvider.hasRows("SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1");
    }

    public static boolean hasResponses()
    {
        return MainDbProvider.hasRows(sHAS_RESPONSES);
    }

    /**
     * The position is written unquoted as a number. The response id is quoted after escaping.
     */
    public static void saveCurrentPos(QRModel qrModel){
         MainDbProvider.execSQL(sUPDATE_CURRENT_POS
                .replace("[currentPos]", Integer.toString(qrModel.getCurrentPosition()))
                .replace("[response_id]", escapeSql(qrModel.getResponseId())));
    }

    /**
     * determines activity of available draft questionnaire for visit
     *
     * @param nOLCardId visit id
     * @return activity id of available draft questionnaire or NOT_FOUND if not exists
     */
    public static String hasDraftQuestionnaire(long nOLCardId)
    {
        // The embedded query groups drafts of the visit (tmp ones, plus permanent ones while no
        // non-draft tmp row exists) by destination. Destination 0, 4, 5 or 6 yields the
        // questionnaire activity, 2 or 3 the daily-report activity, anything else NOT_FOUND. A
        // null or empty result also maps to NOT_FOUND.
        String strDestinations = MainDbProvider.queryForString(sHAS_DRAFT_QUESTIONNAIRE.replace("[OlCard_Id]", Long.toString(nOLCardId)));
        return StringUtils.isEmpty(strDestinations) ? DbQResponses.NOT_FOUND : strDestinations;
    }

    /**
     * determines types of draft questionnaires of field force session
     *
     * @param sessionId
     * @return 2 if a draft of type 2 exists, plus 1 if a draft of type 0 exists
     */
    public static int hasDraftQuestionnaireSupervisor(String sessionId){
        // The session id is escaped, so a null id throws before the query runs.
        return MainDbProvider.queryForInt(sHAS_DRAFT_QUESTIONNAIRE_SUPERVISOR.replace("[SessionId]", escapeSql(sessionId)));
    }

    /**
     * Package-private so that other classes in this package can check for an existing working set.
     */
    static boolean hasTmpDataAlreadyPresent(final String questionnaireId)
    {
        return MainDbProvider.hasRows(sGET_DATA_PRESENCE.replace("[questionnaire_id]", escapeSql(questionnaireId)));
    }
    /**
     * True when the document's tmp headers already have any single or table detail rows.
     */
    private static boolean hasTmpResponses(final String questionnaireId)
    {
        return MainDbProvider.hasRows(sGET_TMP_RESPONSES_PRESENCE.replace("[questionnaire_id]", escapeSql(questionnaireId)));
    }

    /**
     * Order matters. The header goes first because the next statements select from tmpResponsesH,
     * and item pre-initialisation precedes the answer copy so its MappedValue can be joined. The
     * sync reset comes last, once the tmp questionnaire row exists.
     */
    private static void makeTmpData(final long nOutletId, String questionnaireId, String responseId, String responsesHQuery, String questionnaireResponseQuery)
    {
        MainDbProvider.execSQL(responsesHQuery);
        MainDbProvider.execSQL(questionnaireResponseQuery);

        if (nOutletId > 0)
            DbPreInitDocumentItems.init(nOutletId, questionnaireId);

        MainDbProvider.execSQL(sOUTLET_REQUEST_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)).replace("[response_id]", escapeSql(responseId)));
        MainDbProvider.execSQL(sUPDATE_SYNCED_RESPONSES);
    }
    /**
     * Session-based build. The outlet is the session detail row whose ItemTypeId equals
     * ITEM_TYPE_OUTLET, and items are pre-initialised only for a positive id. Stored single
     * answers are then copied with ExternalCode and MappedValue taken from the pre-initialised
     * rows, not from the stored ones.
     */
    private static void makeTmpData(final String questionnaireId)
    {
        prepareTmpData(questionnaireId, 0);
        long nOutletId = MainDbProvider.queryForLong("SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = " + ITEM_TYPE_OUTLET);
        if(nOutletId>0){
            DbPreInitDocumentItems.init(nOutletId, questionnaireId);
        }
        MainDbProvider.execSQL("REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,ExternalCode,MappedValue,ResponseValueId, StepNumber) "
                + "SELECT rd.Response_Id, rd.Item_Id, rd.ResponseValue, tmp.ExternalCode, tmp.MappedValue, rd.ResponseValueId, rd.StepNumber "
                + "FROM tblResponsesSingleD rd LEFT JOIN tmpResponsesSingleD tmp ON rd.Item_Id = tmp.Item_Id "
                + "WHERE rd.Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeSql(questionnaireId) + "')");
        MainDbProvider.execSQL(DbQResponses.sFILL_VISIT_TABLE_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)));
        MainDbProvider.execSQL(DbQResponses.sUPDATE_SYNCED_RESPONSES);
    }

    /**
     * Inserts a header for a document valid today. It reuses the response of the current event
     * session when there is one, else a temporary 'rowid'||rowid id. Type 0 documents need the
     * session outlet as a subject, and either no event-type subject or one matching a session
     * event. Type 2 documents need only the event-type match.
     */
    static void prepareTmpData(String questionnaireId, int responseStatus)
    {
        String resp_h = sRESPONSES_H_HEADER
                + "SELECT h.Document_id, ifnull(r.Response_id, 'rowid' || h.rowid), julianday('now', 'localtime'), "
                + responseStatus
                + " FROM tblDocuments h, tblQuestionnaireOnVisit p "
                + "LEFT JOIN( SELECT rh.Document_id Document_id, rh.Response_id Response_id FROM tblQuestionnaireResponse rq, tblResponsesH rh, tblEventExecutionSessionH_E eh WHERE rq.SessionId = eh.SessionId AND rh.Response_id = rq.Response_id ) r ON h.Document_id = r.Document_id "
                + "WHERE h.Document_id = p.Document_id AND h.Document_Id = '"
                + escapeSql(questionnaireId)
                + "' AND julianday('now', 'localtime', 'start of day')BETWEEN p.ValidFromDate AND p.ValidToDate "
                + "AND ((p.Type = 0 AND EXISTS( SELECT 1 FROM tblEventExecutionSessionH_E eh, tblDocumentSubjects m, tblEventExecutionSessionD_E ed WHERE h.Document_id = m.Document_id AND eh.SessionId = ed.SessionId AND m.ItemTypeId=0 AND cast(m.ItemId as int) = ed.ItemId AND ed.ItemTypeId = "
                + ITEM_TYPE_OUTLET
                + ") AND (NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3) "
                + "OR EXISTS(SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3)))"
                + "OR (p.Type = 2 AND EXISTS (SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3) ))";
        // Cross joins the new header with the session header table, so SessionId comes from there.
        // LIMIT 1 keeps a single row even if several sessions exist.
        String q_resp_h = sQUESTIONNAIRE_RESPONSES_HEADER
                + "SELECT rh.Response_Id, NULL, NULL, eh.SessionId, NULL, NULL, NULL, rh.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 "
                + "FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=rh.Response_Id "
                + "WHERE rh.Document_Id = '" + escapeSql(questionnaireId) + "' LIMIT 1";

        // Must run before the cursor below, which looks for the temporary ids this insert creates.
        MainDbProvider.execSQL(resp_h);

        // new responses got temporary 'rowid...' ids; give each of them a new GUID
        Cursor c = MainDbProvider.query("SELECT Response_Id FROM tmpResponsesH WHERE Response_Id LIKE 'rowid%' AND Document_Id = '" + escapeSql(questionnaireId) + "'");
        // Each temporary id is updated on its own so every new header gets a distinct GUID. The
        // cursor is closed in finally even when an update throws.
        try
        {
            if (c != null && c.moveToFirst())
            {
                do
                {
                    MainDbProvider.execSQL(String.format("UPDATE tmpResponsesH SET Response_Id='%s' WHERE Response_Id='%s' AND Document_Id = '%s'",
                            Commons.makeNewGuidForDB(), escapeSql(c.getString(0)), escapeSql(questionnaireId)));
                }
                while (c.moveToNext());
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }

        // Runs after the GUID swap so tmpQuestionnaireResponse receives the final Response_Id
        // rather than the 'rowid' one.
        MainDbProvider.execSQL(q_resp_h);
    }

    /**
     * When a working set exists but has no detail rows, as after localSave deletes them, the
     * answers are reloaded from the _E staging tables. Otherwise they are left as they are. Both
     * branches end with makeQRList.
     */
    public static QRModel makeWorkingSet(String questionnaireId)
    {
        if (hasTmpDataAlreadyPresent(questionnaireId))
        {
            if (!hasTmpResponses(questionnaireId))
            {
                MainDbProvider.execSQL("REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,ExternalCode,MappedValue,ResponseValueId, StepNumber) "
                        + "SELECT Response_Id,Item_Id,ResponseValue,ExternalCode,MappedValue,ResponseValueId, StepNumber FROM tblResponsesSingleD_E "
                        + "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeSql(questionnaireId) + "') ");
                MainDbProvider.execSQL("REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber) "
                        + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber FROM tblResponsesTableD_E "
                        + "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeSql(questionnaireId) + "') ");
            }
            return makeQRList(questionnaireId);
        }
        else
        {
            // Reuses the caller's transaction when one is open, so the header, questionnaire row
            // and detail copies run together in a single transaction.
            if (MainDbProvider.inTransaction())
            {

                makeTmpData(questionnaireId);
            }
            else
            {
                MainDbProvider.runInTransaction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        makeTmpData(questionnaireId);
                    }
                });
            }
        }
        return makeQRList(questionnaireId);
    }

    /**
     * Non-visit, non-obligatory build with outlet id 0, so no items are pre-initialised. Earlier
     * answers are copied only when isTwoWeeks is true.
     */
    public static QRModel makeWorkingSet(String questionnaireId, boolean isTwoWeeks)
    {
        return realMakeWorkingSet(0, false, isTwoWeeks, questionnaireId, 0);
    }

    /**
     * Only changes the tmp header. getSaveWorkingSet carries SourceResponse_ID into tblResponsesH
     * for headers with Status 2.
     */
    public static void updateSourceResponseId(String sourceResponseId, String responseId )
    {
        MainDbProvider.execSQL( String.format("UPDATE tmpResponsesH SET SourceResponse_ID='%s' " + "WHERE Response_Id='%s' ", escapeSql(sourceResponseId), escapeSql(responseId)));
    }

    /**
     * The outlet is that of the visit card currently in edit state (Edit = 1).
     */
    public static QRModel makeWorkingSet(long nVisitId, String questionnaireId)
    {
        return realMakeWorkingSet(nVisitId,false, false, questionnaireId, MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1"));
    }

    /**
     * Review mode: drops the date and subject filters and the Edit=1 condition, and takes the
     * outlet from the caller.
     */
    public static QRModel makeWorkingSet(long nVisitId, String questionnaireId, long nOutletId)
    {
        return realMakeWorkingSet(nVisitId, false, false, questionnaireId, nOutletId, true);
    }


    /**
     * Request-based build. An existing working set only gets its detail rows reloaded from _E,
     * with Selected set to 1 for single answers. Otherwise the response id and both insert
     * statements are built before the transaction starts.
     */
    public static QRModel makeWorkingSet(long nOutletId, String documentId, String requestId){
        if (hasTmpDataAlreadyPresent(documentId))
        {
            if (!hasTmpResponses(documentId))
            {
                // The replace call binds only to the final string literal, which is the one
                // holding the [questionnaire_id] placeholder.
                MainDbProvider.execSQL("REPLACE INTO tmpResponsesSingleD" +
                        "(Response_Id, Item_Id, ResponseValue, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) " +
                        "SELECT Response_Id, Item_Id, ResponseValue, 1, MappedValue, ExternalCode, ResponseValueId, StepNumber FROM tblResponsesSingleD_E " +
                        "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ".replace("[questionnaire_id]", escapeSql(documentId)));
                MainDbProvider.execSQL("REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber) "
                        + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber FROM tblResponsesTableD_E "
                        + "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = ?) ", documentId);
            }

        } else {

            // Reuses the newest stored response for this document and request, so earlier answers
            // can be copied into the working set.
            String responseId = getResponseId(documentId, requestId);

            String responsesHQuery = getResponsesHQueries(documentId, responseId);

            String questionnaireResponseQuery = getQuestionnaireResponseQueries(documentId, requestId);
            if(MainDbProvider.inTransaction()){
                makeTmpData(nOutletId, documentId, responseId, responsesHQuery, questionnaireResponseQuery);

            } else {
                MainDbProvider.runInTransaction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        makeTmpData(nOutletId, documentId, responseId, responsesHQuery, questionnaireResponseQuery);
                    }
                });
            }

        }
        return makeQRList(documentId);
    }

    /**
     * An empty or null request id becomes SQL NULL. Any other value becomes an escaped quoted
     * literal.
     */
    private static String getQuestionnaireResponseQueries(String questionnaireId, String requestId){
        return sQUESTIONNAIRE_RESPONSES_HEADER +
                sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES
                        .replace("[request_id]", TextUtils.isEmpty(requestId) ? "NULL" : "'"+escapeSql(requestId)+"'")
                .replace("[documentId]", escapeSql(questionnaireId));
    }

    /**
     * The inner replace fills [response_id] before the header is prepended. The outer one fills
     * [documentId] on the full statement.
     */
    private static String getResponsesHQueries(String questionnaireId, String responseId){
        return (sRESPONSES_H_HEADER + sGET_NOT_VISIT_RESPONSES_H
                .replace("[response_id]", escapeSql(responseId)))
                .replace("[documentId]", escapeSql(questionnaireId));
    }

    /**
     * defaultString turns a null request id into an empty string, so the lookup then matches only
     * rows whose RequestID is ''.
     */
    private static  String getResponseId(String questionnaireId, String requestId){
        String responseId = MainDbProvider.queryForString(sOUTLET_REQUEST_RESPONSE_ID
                .replace("[questionnaire_id]", escapeSql(questionnaireId))
                .replace("[request_id]", escapeSql(StringUtils.defaultString(requestId))));
        if(!StringUtils.isEmpty(responseId))
            return responseId;
        else
            return Commons.makeNewGuidForDB();
    }

    /**
     * Shortcut with review mode off.
     */
    private static QRModel realMakeWorkingSet(long nVisitId, final boolean bObligatory, boolean bTwoWeeks, final String questionnaireId, final long nOutletId)
    {
        return realMakeWorkingSet(nVisitId, bObligatory, bTwoWeeks, questionnaireId,nOutletId,false);
    }


    /**
     * A visit id of 0 selects the non-visit path. Unlike the other overloads, an existing working
     * set always gets its rows recopied from _E; REPLACE overwrites matching tmp rows.
     */
    private static QRModel realMakeWorkingSet(long nVisitId,
                                              final boolean bObligatory,boolean bTwoWeeks,
                                              final String questionnaireId, final long nOutletId, final boolean bReview)
    {
        final boolean isVisit = (nVisitId != 0);
        if (hasTmpDataAlreadyPresent(questionnaireId))
        {
            MainDbProvider.execSQL(DbQResponses.sDATA_PRESENT_SINGLE_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)));
            MainDbProvider.execSQL(DbQResponses.sDATA_PRESENT_TABLE_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)));
        }
        else
        {
            if (MainDbProvider.inTransaction())
            {
                makeTmpData(nVisitId, bObligatory, bTwoWeeks, questionnaireId, nOutletId, bReview, isVisit);
            }
            else
            {
                final long nVisitIdFinal = nVisitId;
                MainDbProvider.runInTransaction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        makeTmpData(nVisitIdFinal, bObligatory, bTwoWeeks, questionnaireId, nOutletId, bReview, isVisit);
                    }
                });
            }
        }
        return makeQRList(questionnaireId);
    }


    /**
     * The header and questionnaire rows are made first, then items are pre-initialised for a
     * positive outlet. Visits copy the answers stored for that visit. Non-visit builds copy
     * earlier answers within the current period only when bTwoWeeks is set, and otherwise start
     * empty.
     */
    private static void makeTmpData(long nVisitId, boolean bObligatory, boolean bTwoWeeks, String questionnaireId, final long nOutletId, boolean bReview, boolean isVisit)
    {
        prepareVisitTmpData(nVisitId, bObligatory, questionnaireId, bReview, 0);

        if (nOutletId > 0)
            DbPreInitDocumentItems.init(nOutletId, questionnaireId);

        if (isVisit)
        {
            MainDbProvider.execSQL(DbQResponses.sFILL_VISIT_SINGLE_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)));
            MainDbProvider.execSQL(DbQResponses.sFILL_VISIT_TABLE_RESPONSES.replace("[questionnaire_id]", escapeSql(questionnaireId)));
        }
        else
        {
            if(bTwoWeeks){
                // [validity_period] is filled first, then the CTE replaces [twoWeeksPeriods] at
                // the very start, so the WITH clause precedes REPLACE as SQLite requires.
                final String smemch_s = sMERCH_SINGLE_RESPONSES.replace("[validity_period]",sVALIDITY_PERIOD)
                        .replace("[twoWeeksPeriods]",sTWO_WEEKS_PERIOD_WITH);
                MainDbProvider.execSQL(smemch_s);
                final String smemch_t = sMERCH_TABLE_RESPONSES.replace("[validity_period]",sVALIDITY_PERIOD)
                        .replace("[twoWeeksPeriods]",sTWO_WEEKS_PERIOD_WITH);
                MainDbProvider.execSQL(smemch_t);
            }
        }
        MainDbProvider.execSQL(sUPDATE_SYNCED_RESPONSES);
    }

    /**
     * Package-private entry that builds and runs the header insert and the questionnaire-response
     * insert for either a visit or a non-visit document.
     */
    static void prepareVisitTmpData(long nVisitId, boolean bObligatory, String questionnaireId, boolean bReview, int responseStatus)
    {
        final boolean isVisit = (nVisitId != 0);
        final String dateCondition = (bReview ? "" : sRESPONSES_H_DATE_CONDITION);
        final String documentSubjectsCondition = (bReview ? "" : sRESPONSES_H_DOCUMENT_SUBJECT_CONDITION);
        final String obligatoryFilter = (bObligatory ? "AND p.isObligatory!=0 " : "");
        String resp_h;
        String q_resp_h;

        if (isVisit)
        {
            // A fresh GUID is made on every call but is used only when the visit has no stored
            // response for the document.
            resp_h = sRESPONSES_H_HEADER + sGET_VISIT_RESPONSES_H
                    .replace("[response_id]", Commons.makeNewGuidForDB())
                    .replace("[response_status]", String.valueOf(responseStatus))
                    .replace("[dateCondition]", dateCondition)
                    .replace("[documentSubjectsCondition]", documentSubjectsCondition);

            if (bObligatory)
                resp_h = resp_h + sVISIT_OBLIGATORY_MODE;

            // Placeholders are replaced after the obligatory fragment is appended, because that
            // fragment also contains [visitId].
            resp_h = resp_h.replace("[obligatoryFilter]", obligatoryFilter)
                    .replace("[visitId]", String.valueOf(nVisitId))
                    .replace("[document_id]", escapeSql(questionnaireId));

            // Outside review the card must have Edit=1. Otherwise the insert adds no questionnaire
            // row and makeQRList then finds nothing.
            q_resp_h = (bReview ?
                            sGET_VISIT_QUESTIONNAIRE_RESPONSES.replace("[review_condition]", "") :
                            sGET_VISIT_QUESTIONNAIRE_RESPONSES.replace("[review_condition]", "AND c.Edit=1"))
                    .replace("[visitId]", String.valueOf(nVisitId))
                    .replace("[document_id]", escapeSql(questionnaireId));

            q_resp_h = sQUESTIONNAIRE_RESPONSES_HEADER + q_resp_h;
        }
        else
        {
            // Non-visit documents always get a new GUID and a NULL request id.
            resp_h = (sRESPONSES_H_HEADER + sGET_NOT_VISIT_RESPONSES_H
                    .replace("[response_id]", Commons.makeNewGuidForDB()))
                    .replace("[documentId]", escapeSql(questionnaireId));

            q_resp_h = (sQUESTIONNAIRE_RESPONSES_HEADER + sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES
                    .replace("[request_id]", "NULL"))
                    .replace("[documentId]", escapeSql(questionnaireId));
        }

        MainDbProvider.execSQL(resp_h);
        MainDbProvider.execSQL(q_resp_h);
    }

    /**
     * Reads only the first row, ordered by document name with localized collation. A null docId
     * removes the filter, and no rows gives null. The fourth QRModel argument is true whenever
     * Draft is not 1, e.g. Draft 0 passes true.
     */
    private static QRModel makeQRList(String docId)
    {
        String docIdCondition = docId == null ? "" : "AND h.Document_id = '" + escapeSql(docId) + "' ";
        String containerList =  "SELECT "
                + "h.Document_Id, "
                + "h.Response_Id, "
                + "d.Name, "
                + "qr.Draft, "
                + "qr.CurrentPosition "
                + "FROM tmpResponsesH h, tblDocuments d, tmpQuestionnaireResponse qr "
                + "WHERE qr.Response_Id=h.Response_Id AND h.Document_id=d.Document_id "
                + docIdCondition
                + " ORDER BY d.Name COLLATE LOCALIZED ";

        QRModel qrModel = null;
        Cursor c = MainDbProvider.query(containerList);
        try
        {
            if (c != null && c.moveToFirst())
            {
                qrModel = new QRModel(c.getString(IDX_DOCUMENT_ID), c.getString(IDX_RESPONSE_ID), c.getString(IDX_NAME),
                        c.getInt(IDX_IS_DRAFT) != 1,      //don't invert
                        c.getInt(IDX_CURRENT_POS));
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
        return qrModel;
    }

    /**
     * Same read as makeQRList, but from the permanent tables, so it reflects only data saved by
     * getSaveWorkingSet.
     */
    public static QRModel getQRList(String docId)
    {
        String docIdCondition = docId == null ? "" : "AND h.Document_id = '" + escapeSql(docId) + "' ";
        String containerList =  "SELECT "
                + "h.Document_Id, "
                + "h.Response_Id, "
                + "d.Name, "
                + "qr.Draft, "
                + "qr.CurrentPosition "
                + "FROM tblResponsesH h, tblDocuments d, tblQuestionnaireResponse qr "
                + "WHERE qr.Response_Id=h.Response_Id AND h.Document_id=d.Document_id "
                + docIdCondition
                + " ORDER BY d.Name COLLATE LOCALIZED "
                ;

        QRModel qrModel = null;
        Cursor c = MainDbProvider.query(containerList);
        try
        {
            if (c != null && c.moveToFirst())
            {
                qrModel = new QRModel(c.getString(IDX_DOCUMENT_ID), c.getString(IDX_RESPONSE_ID), c.getString(IDX_NAME),
                        c.getInt(IDX_IS_DRAFT) != 1,      //don't invert
                        c.getInt(IDX_CURRENT_POS));
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
        return qrModel;
    }

    /**
     * Drops only headers with status 0 and their questionnaire rows. Headers marked Status 2 by
     * localSave survive, while all tmp detail rows go.
     */
    public static void localDeleteWorkingSet()
    {
        MainDbProvider.execBlock(
                "DELETE FROM tmpQuestionnaireResponse WHERE Response_Id IN (SELECT Response_Id FROM tmpResponsesH where status = 0)",
                "DELETE FROM tmpResponsesH where status = 0",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD");
    }

    /**
     * Discards the whole working set, including the _E staging rows.
     */
    public static void deleteWorkingSet()
    {
        MainDbProvider.execBlock(getDeleteWorkingSet());
    }

    public static void deleteTmpResponses()
    {
        // Skips index 0, the SyncStatus update, and runs the six deletes. Each call to
        // getDeleteWorkingSet returns a new array.
        MainDbProvider.execBlock(Arrays.copyOfRange(getDeleteWorkingSet(), 1, getDeleteWorkingSet().length));
    }

    /**
     * The SyncStatus update must stay first because it reads tmpQuestionnaireResponse, which the
     * next statement empties.
     */
    public static String[] getDeleteWorkingSet()
    {
        return new String[]{
                "UPDATE tblQuestionnaireResponse SET SyncStatus=1 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tmpQuestionnaireResponse",
                "DELETE FROM tmpResponsesH",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD",
                "DELETE FROM tblResponsesSingleD_E",
                "DELETE FROM tblResponsesTableD_E"};
    }

    public static void saveWorkingSet()
    {
        MainDbProvider.execBlock(getSaveWorkingSet());
    }

    /**
     * Blanks editable, unmapped answers in the working set through REPLACE. The headers stay in
     * place.
     */
    public static void cleanQuestionnaire(){
        MainDbProvider.execSQL(sCLEAN_SINGLE_D);
        MainDbProvider.execSQL(sCLEAN_TABLE_D);
    }

    /**
     * Permanent rows of every working-set response are deleted first, then only Status 2 responses
     * are written back. SyncStatus becomes 0 for drafts and 1 otherwise. OrgStructureID is filled
     * only when both Visit_Id and BVisitID are present. Single answers need a non-null value, and
     * every detail copy needs StepNumber above 0. The tmp headers and staging tables are cleared
     * at the end.
     */
    public static String[] getSaveWorkingSet()
    {
        return new String[]{"DELETE FROM tblQuestionnaireResponse WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",  //status is not important
                "DELETE FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "REPLACE INTO tblQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,ActualScore,RequestID,Dlm,Ol_id,Edit,Draft,CurrentPosition,SyncStatus,OrgStructureID)" +
                        " SELECT qr.Response_Id, Visit_Id, BVisitID, SessionId, Merch_id, Date,ActualScore, RequestID," +
                        " julianday('now','localtime'), (SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1), 0, qr.Draft, qr.CurrentPosition," +
                        " CASE WHEN qr.Draft THEN 0 ELSE 1 END," +
                        " CASE WHEN Visit_Id is null or BVisitID is null THEN null ELSE (select OrgStructureID from tblMobileModuleUser limit 1) END" +
                        " FROM tmpQuestionnaireResponse qr INNER JOIN tmpResponsesH rH on qr.Response_Id = rH.Response_Id" +
                        " WHERE rH.Status = 2 ",
                "REPLACE INTO tblResponsesH(Response_Id,Document_Id,Dlm,Status, SourceResponse_ID)" +
                        " SELECT Response_Id,Document_Id,Dlm,Status, SourceResponse_ID FROM tmpResponsesH WHERE Status = 2",
                "REPLACE INTO tblResponsesSingleD(Response_Id,Item_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber)" +
                        " SELECT rsd.Response_Id,Item_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber FROM tblResponsesSingleD_E" +
                        " rsd INNER JOIN tmpResponsesH rH on rsd.Response_Id = rH.Response_Id WHERE ResponseValue NOTNULL AND StepNumber > 0",
                "REPLACE INTO tblResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber)" +
                        " SELECT rtd.Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber FROM tblResponsesTableD_E" +
                        " rtd INNER JOIN tmpResponsesH rH on rtd.Response_Id = rH.Response_Id AND StepNumber > 0",
                "DELETE FROM tmpQuestionnaireResponse",
                "DELETE FROM tmpResponsesH",
                "DELETE FROM tblResponsesSingleD_E",
                "DELETE FROM tblResponsesTableD_E",
                "DELETE FROM tblResponseSectionsInfoState WHERE ProcessState = 3"};
    }

    /**
     * sectionToSaveSteps is inserted raw into IN(...) and compared with StepNumber||Section_Id,
     * e.g. step 1 and section 7 give '17'. Rows outside the list with StepNumber of -1 or more are
     * flagged Deleted. A null responseId applies the header and draft updates to every row.
     */
    public static void localSave( String responseId, boolean isDraft, String sectionToSaveSteps){
        String where = "";
        String whereResponse = "";
        if(responseId != null){
            where = " WHERE Response_Id='" + escapeSql(responseId) + "' ";
            whereResponse = " AND Response_Id='" + escapeSql(responseId) + "' ";
        }
        // Order matters. Flags are set before the _E deletes read them, and content rows tied to
        // deleted items get status 9 before the tmp rows are cleared. The entity key is
        // Item_Id||Response_Id, plus StepNumber when the section has a RepeatBlockId.
        MainDbProvider.execBlock(
                "UPDATE tmpResponsesSingleD SET Deleted=1 WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesSingleD rsd ON d.Item_Id = rsd.Item_Id WHERE rsd.StepNumber || d.Section_Id NOT IN ("
                        + sectionToSaveSteps + ")) AND StepNumber > -1 "
                        + whereResponse,
                "UPDATE tmpResponsesTableD SET Deleted=1 WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesTableD rsd ON d.Item_Id = rsd.Item_Id WHERE rsd.StepNumber || d.Section_Id NOT IN ("
                        + sectionToSaveSteps + ")) AND StepNumber > -1 "
                        + whereResponse,

                "UPDATE tmpResponsesH SET Status = 2 " + where,

                "UPDATE tmpQuestionnaireResponse SET Draft=" + Integer.toString(isDraft ? 1 : 0) + where,
                "DELETE FROM tblResponsesSingleD_E WHERE Response_Id || Item_Id || StepNumber IN (SELECT Response_Id || Item_Id || StepNumber FROM tmpResponsesSingleD WHERE Deleted=1)",
                "DELETE FROM tblResponsesTableD_E WHERE Response_Id || Item_Id || StepNumber IN (SELECT Response_Id || Item_Id || StepNumber FROM tmpResponsesTableD WHERE Deleted=1)",
                "REPLACE INTO tblResponsesSingleD_E(Response_Id, Item_Id, ResponseValue, ExternalCode, MappedValue,ResponseValueId,StepNumber) SELECT Response_Id, Item_Id, ResponseValue, ExternalCode, MappedValue, ResponseValueId, StepNumber FROM tmpResponsesSingleD WHERE Deleted=0 AND Selected=1 OR StepNumber = -1",
                "REPLACE INTO tblResponsesTableD_E(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber) SELECT  Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber FROM tmpResponsesTableD WHERE Deleted=0",
                "UPDATE tblContent_E SET Status = 9 WHERE ContentID IN (" +
                        "SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN " +
                        "(SELECT rsd.Item_Id || Response_Id || ( CASE WHEN RepeatBlockId IS NOT NULL THEN StepNumber ELSE '' END ) FROM tmpResponsesSingleD rsd " +
                        "INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id " +
                        "INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id WHERE Deleted)" +
                        ")",
                "UPDATE tblContentByEntity_E SET Status = 9 WHERE ContentID IN (" +
                        "SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN " +
                        "(SELECT rsd.Item_Id || Response_Id || ( CASE WHEN RepeatBlockId IS NOT NULL THEN StepNumber ELSE '' END ) FROM tmpResponsesSingleD rsd " +
                        "INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id " +
                        "INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id WHERE Deleted)" +
                        ")",
                "UPDATE tblContentFiles_E SET Status = 9 WHERE ContentID IN (" +
                        "SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN " +
                        "(SELECT rsd.Item_Id || Response_Id || ( CASE WHEN RepeatBlockId IS NOT NULL THEN StepNumber ELSE '' END ) FROM tmpResponsesSingleD rsd " +
                        "INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id " +
                        "INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id WHERE Deleted)" +
                        ")",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD"
                );
    }

    /**
     * Details and the header are deleted before tblQuestionnaireResponse, because their subqueries
     * look up the response id by request there. The '=' subquery uses one response id per request.
     */
    public static void deleteOutletRequestResponses(String requestId)
    {
        String[] queries = getDeleteOutletRequestQueries();
        for(String query : queries){
            MainDbProvider.execSQL(query.replace("[request_id]", escapeSql(requestId)));
        }
    }

    /**
     * Keeps only working-set rows for the given request. Rows whose RequestID is NULL also stay,
     * since a != comparison with NULL is never true.
     */
    public static void clearUnnecessaryResponses(String requestId)
    {
        String[] queries = getOldOutletRequestQueries();
        for(String query : queries){
            MainDbProvider.execSQL(query.replace("[request_id]", escapeSql(requestId)));
        }
    }

    /**
     * Returns the first tmp document whose configuration has Type 1 and Destination 0.
     */
    public static String getUnsavedMerchQuestionnaireId(){
        return  MainDbProvider.queryForString("SELECT rh.Document_Id FROM tmpResponsesH rh INNER JOIN tblQuestionnaireOnVisit qr ON rh.Document_Id = qr.Document_Id WHERE Type = 1 AND Destination = 0 LIMIT 1");
    }

    private final static String[] getDeleteOutletRequestQueries()
    {
        return new String[]{"DELETE FROM tblResponsesTableD WHERE Response_Id = (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
        "DELETE FROM tblResponsesSingleD WHERE Response_Id = (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
        "DELETE FROM tblResponsesH WHERE Response_Id = (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
        "DELETE FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]'"};
    }

    /**
     * Deletes from the detail tables and header before tmpQuestionnaireResponse, since each
     * subquery selects response ids from it.
     */
    private final static String[] getOldOutletRequestQueries()
    {
        return new String[]{"DELETE FROM tmpResponsesTableD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpResponsesSingleD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpResponsesH WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]'"};
    }

}
