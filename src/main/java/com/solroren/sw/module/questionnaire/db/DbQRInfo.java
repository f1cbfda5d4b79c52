/*
 * Builds SQLite query text for a questionnaire screen by putting values into bracketed
 * placeholders such as [sectionId] and [stepNumber], and runs a few small lookups through
 * MainDbProvider. The section list takes two database round trips. The first generates one row per
 * section and repeat step, the second generates access-rule rows, and both are spliced as literal
 * UNION ALL selects into a recursive WITH query that also works out visit state and display order.
 * Item queries come in an editable form and a read-only review form, and the editable form joins
 * the most recent earlier response chosen by audit mode. Other methods copy answers between
 * sections and check or delete scanned codes.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyDao;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.QRModel;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class DbQRInfo {

    /**
     * Opens the acc_rule CTE with a seed row that WHERE 0 discards, so the seed only fixes the
     * column names. getSectionsQuery appends one ' UNION ALL SELECT ...' line per section step
     * after it, and SQL_ACCESSIBLE_SECTION_MAIN closes it.
     */
    public static final String SQL_ACCESSIBLE_SECTION_HEAD = "WITH acc_rule AS ( " +
            "SELECT null sid, null expr, null pid, null repeatBlockId, null repeatCount, null stepNumber " +
            "WHERE 0 ";


    /**
     * acc_sec starts from root rows, where pid is the text 'null' because generated ids are quoted
     * literals. It keeps a child only when both the parent and child rules are true and, inside a
     * repeat block, the steps match, so each repeated step is filtered on its own. visit_sec marks
     * a section step visited when it has selected single answers, table answers, attached content
     * or an image-recognition session with ProcessState of at least 1; its second branch covers
     * sections that have no items.
     */
    public static final String SQL_ACCESSIBLE_SECTION_MAIN = "), " +
            "acc_sec as (" +
            "SELECT sid, expr, repeatBlockId, repeatCount, stepNumber " +
            "FROM acc_rule " +
            "WHERE pid = 'null' " +
            "UNION ALL " +
            "SELECT s.sid, 1, s.repeatBlockId, s.repeatCount, s.stepNumber " +
            "FROM acc_sec p, " +
            "acc_rule s " +
            "WHERE p.sid=s.pid AND p.expr AND s.expr AND (p.repeatBlockId = 'null' OR p.repeatBlockId != 'null' AND s.stepNumber = p.stepNumber) " +
            ")," +
            "visit_sec as (" +
            "SELECT i.Section_Id, acc.stepNumber, (count(s.Item_Id)>0 OR count(t.Item_Id)>0 OR " +
            "cbe.ContentId IS NOT NULL OR cbee.ContentId IS NOT NULL OR irs.ProcessState >= 1) isVisit " +
            "FROM tblDocumentItems i " +
            "INNER JOIN acc_sec acc ON acc.sid = i.Section_Id " +
            "LEFT JOIN tblImgRecognitionSessions irs ON irs.Section_Id = i.Section_Id AND irs.stepNumber = acc.stepNumber AND irs.Response_Id = '[responseId]' " +
            "LEFT JOIN (" +
            "SELECT Item_Id, StepNumber FROM tmpResponsesSingleD WHERE Selected = 1 UNION ALL SELECT Item_Id, StepNumber FROM tblResponsesSingleD_E) s ON s.Item_Id=i.Item_Id AND s.stepNumber = acc.stepNumber " +
            "LEFT JOIN (SELECT Item_Id, StepNumber FROM tmpResponsesTableD UNION ALL SELECT Item_Id, StepNumber FROM tblResponsesTableD_E) t ON t.Item_Id=i.Item_Id AND t.stepNumber = acc.stepNumber " +
            "LEFT JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31" +
            " AND cbe.EntityId = (acc.sid||'[responseId]'||acc.StepNumber) " +
            "LEFT JOIN tblContentByEntity_E cbee ON cbee.entityTypeId = 31" +
            " AND cbee.EntityId = (acc.sid||'[responseId]'||acc.StepNumber) " +
            "GROUP BY i.Section_Id, acc.stepNumber " +
            "UNION ALL " +
            "SELECT irs.Section_Id, irs.stepNumber, (irs.ProcessState >= 1) isVisit " +
            "FROM tblImgRecognitionSessions irs " +
            "WHERE irs.Response_Id = '[responseId]' AND Section_Id NOT IN (SELECT DISTINCT section_id FROM tblDocumentItems) " +
            ") " +
            "SELECT s.Section_Id, s.Name, s.GroupingType, s.RandomQuestionsNumber," +
            "(v.isVisit OR s.GroupingType = 2) isVisit, " +
            "CAST(ds.SortOrder || substr('00' || f.stepNumber, length(f.stepNumber), 3) || " +
            "substr('00' || s.SortOrder, length(s.SortOrder), 3) AS integer) RecalculatedSortOrder, " +
            "s.ValidateRuleExpr, (s.AccessRuleExpr NOT NULL) isCondition,s.HReport_ID, s.EnableCopy, f.repeatBlockId, " +
            "f.repeatCount, f.stepNumber, s.RepeatParamItemName, s.ExitAllowed, dbo.ObjectType, s.IsPhotoReport,hr.IsWebPage,hr.Url " +
            "FROM acc_sec f " +
            "INNER JOIN tblDocumentSections s ON f.sid = s.Section_ID " +
            "INNER JOIN tblDocumentSections ds ON (CASE WHEN f.repeatBlockId != 'null' THEN f.repeatBlockId ELSE f.sid END) = ds.Section_ID " +
            "LEFT JOIN visit_sec v ON f.sid = v.Section_ID AND f.stepNumber = v.stepNumber " +
            "LEFT JOIN tblDocumentBO dbo ON s.BO_Id = dbo.BO_Id " +
            "LEFT JOIN tblHReports hr ON s.HReport_ID=hr.HReport_ID " +
            "WHERE (s.GroupingType != 2 OR s.IsCallButton ISNULL OR s.IsCallButton = 0) AND " +
            "RecalculatedSortOrder > [curSortOrder] " +
            "[forCopySectionCondition] " +
            "GROUP BY f.sid, f.stepNumber " +
            "ORDER BY RecalculatedSortOrder ";

    /**
     * Editable item query for one section and step. ValueType is forced to 0 for ControlType 6,
     * and IsDisabled can also switch on through field mappings and outlet create or delete
     * requests, depending on the questionnaire's Type and Destination. Previous values come from
     * lastResponse, matched by item ExternalCode rather than Item_Id. For control types 1 and 6
     * with a stored ExternalCode, the value is rebuilt as a type prefix (S_, I_, D_, B_, T_) plus
     * the ';'-joined rule parameter texts whose code is in the list; for example, codes 'A;B' are
     * searched as ';A;B;'.
     */
    private static final String sGET_ITEMS_QUERY =
            "SELECT di.Item_Id, " +
                    "di.DisplayValue, " +
                    "di.ControlType, " +
                    "CASE WHEN di.ControlType=6 AND di.ValueType != 0 THEN 0 " +
                    "ELSE di.ValueType END ValueType, " +
                    "di.TotalType, " +
                    "di.UseContentCDB, " +
                    "di.UseContentMDB AND NOT di.IsReadOnly UseContentMDB, " +
                    "di.ResponseFormat, " +
                    "di.HighlightInColor, " +
                    "doc.HighlightColor, " +
                    "(di.IsReadOnly OR " +
                    "(qov.Type=0 AND ifnull(ifm.IsDisabled, 0) AND docS.GroupingType = 0)OR " +
                    "(qov.Type=1 AND qov.Destination=1 AND ifnull(((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1005) OR " +
                    "(ifm.IsDisabled AND (NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest WHERE RequestId =(SELECT RequestID FROM tblOutletCreateRequest_E)) AND NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest_E)))OR " +
                    "(EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E WHERE RequestId =(SELECT RequestID FROM tblOutletDeleteRequest_E)) OR " +
                    "EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E))), 0))) IsDisabled, " +
                    "rh.Response_Id, " +
                    "di.AccessRuleExpr, " +
                    "di.ContentRuleExpr, " +
                    "di.ValidateRuleExpr, " +
                    "di.DefaultRuleExpr, " +
                    "di.ListRuleExpr, " +
                    "di.Parent_Id, " +
                    "di.DependentItems, " +
                    "di.DependentSections, " +
                    "di.ValueType," +
                    "mapped.MappedValue, " +
                    "di.Hint," +
                    "CASE WHEN (di.ControlType = 1 OR di.ControlType = 6" +
                    ") AND rsd.ExternalCode NOTNULL THEN (SELECT " +
                    "CASE WHEN di.ValueType = 0 THEN 'S_' " +
                    "WHEN di.ValueType  = 1 THEN 'I_' " +
                    "WHEN di.ValueType = 2 THEN 'D_' " +
                    "WHEN di.ValueType = 3 THEN 'B_' " +
                    "ELSE 'T_' END || group_concat(substr(drp.DisplayValue, 3), ';') FROM tblDocumentRules dr " +
                    "INNER JOIN tblDocumentRuleParams drp ON dr.Rule_Id = drp.Rule_Id " +
                    "AND dr.Object_Id = di.Item_Id " +
                    " WHERE instr(';' || rsd.ExternalCode || ';', ';' || dr.ExternalCode || ';') > 0) " +
                    "ELSE rsd.ResponseValue END," +
                    "rsd.ExternalCode, " +
                    "rsd.ResponseValueId, " +
                    "tr.Item_Id NOTNULL HasAnswer," +
                    "ifnull((((muo.Value = 0 AND ds.ResponseReuseMode = 1" +
                    " AND di.UseResponseFromPreviousQuestionnaire = 1)" +
                    "OR(muo.Value = 0 AND ds.ResponseReuseMode = 2)) AND ifm.ExternalCode ISNULL), 0) AnswerFilling," +
                    "ifnull(((muo.Value = 1 AND ds.ResponseReuseMode = 1 AND di.UseResponseFromPreviousQuestionnaire = 1)" +
                    "OR(muo.Value = 1 AND ds.ResponseReuseMode = 2)), 0) AnswerTip, " +
                    "( " +
                    "doc.ClearPreFilledResponses " +
                    "AND ifnull( " +
                    "( SELECT julianday(date('now', 'localtime')) > julianday(date(rp.ReportPeriodDateTo)) " +
                    "FROM tblReportPeriods rp " +
                    "WHERE doc.ClearPreFilledResponses " +
                    "AND julianday(date(lastResponse.Dlm)) >= julianday(date(rp.ReportPeriodDateFrom)) " +
                    "AND julianday(date(lastResponse.Dlm)) <= julianday(date(rp.ReportPeriodDateTo)) ) , 0) " +
                    ") ExpiredAnswerPeriod," +
                    "lastResponse.Response_Id " +
                    "FROM tblDocumentItems di " +
                    "INNER JOIN tblDocumentSections docS ON docS.Section_Id = di.Section_Id " +
                    "INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id " +
                    "LEFT JOIN tblDocumentSubjects ds ON ds.Document_Id = doc.Document_Id AND ds.ItemTypeId=1 AND ds.ItemId = (SELECT OrgStructureId FROM tblMobileModuleUser) " +
                    "INNER JOIN tblQuestionnaireOnVisit qov ON qov.Document_Id=doc.Document_Id " +
                    "INNER JOIN tmpResponsesH rh ON rh.Document_Id = doc.Document_Id " +
                    "LEFT JOIN tblDocumentItemToFieldMapping ifm ON ifm.ExternalCode = di.ExternalCode " +
                    "LEFT JOIN tmpResponsesSingleD tr ON di.Item_Id=tr.Item_Id AND tr.StepNumber = [stepNumber] " +
                    "LEFT JOIN tmpResponsesSingleD mapped ON di.Item_Id=mapped.Item_Id AND mapped.StepNumber = -1 " +
                    "LEFT JOIN tblMobileModuleUserOptions muo ON Code = 'UsePreviousOutletAnswersAsTip' " +
                    "LEFT JOIN([last_response_query])lastResponse " +
                    "lEFT JOIN tblResponsesSingleD rsd ON lastResponse.Response_Id = rsd.Response_Id AND " +
                    "di.ExternalCode IS NOT NULL AND di.ExternalCode != '' AND di.ExternalCode = (SELECT ExternalCode FROM tblDocumentItems WHERE Item_Id = rsd.Item_Id) " +
                    "WHERE di.Section_Id='[sectionId]' AND " +
                    "docS.HReport_Id IS NULL AND " +
                    "(docS.RandomQuestionsNumber = 0 OR NOT EXISTS (SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = di.Item_Id AND StepNumber = [stepNumber]) OR tr.Selected = 1) AND " +
                    "CASE WHEN docS.GroupingType = 1" +
                    " THEN di.ControlType IN(0,3,2,6,1,4,7) ELSE 1 END " +
                    "GROUP BY di.Item_Id " +
                    "ORDER BY di.SortOrder";

    /**
     * Read-only form of the items query over saved responses. Every item is disabled, HasAnswer is
     * 1, the previous-answer fields are constants, and ResponseValue comes from
     * tblResponsesSingleD at the same step. [condition] selects the questionnaire response either
     * by visit or by session.
     */
    private static final String sGET_ITEMS_QUERY_FOR_REVIEW = "SELECT di.Item_Id, di.DisplayValue, di.ControlType, CASE WHEN di.ControlType = 6 AND di.ValueType != 0 THEN 0 ELSE di.ValueType END ValueType, di.TotalType, di.UseContentCDB, di.UseContentMDB AND NOT di.IsReadOnly UseContentMDB, di.ResponseFormat, di.HighlightInColor, doc.HighlightColor, 1 IsDisabled, rh.Response_Id, di.AccessRuleExpr, di.ContentRuleExpr, di.ValidateRuleExpr, di.DefaultRuleExpr, di.ListRuleExpr, di.Parent_Id, di.DependentItems, di.DependentSections, di.ValueType, tr.mappedValue, di.Hint, rd.ResponseValue,'' ExternalCode, '' ResponseValueId, 1 HasAnswer,0 AnswerFilling,0 AnswerTip, 0 ExpiredAnswerPeriod, '' LastResponse_Id FROM tblDocumentItems di INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id INNER JOIN tblDocuments doc ON doc.Document_Id = ds.Document_Id INNER JOIN tblResponsesH rh ON rh.Document_Id = ds.Document_Id INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id LEFT JOIN tmpResponsesSingleD tr ON di.Item_Id = tr.Item_Id AND tr.StepNumber = [stepNumber] LEFT JOIN tblResponsesSingleD rd ON rd.Item_Id = di.Item_Id AND rd.Response_Id = rh.Response_Id AND rd.StepNumber = [stepNumber] WHERE [condition] AND di.Section_Id = '[sectionId]' ORDER BY di.SortOrder";

    private static final String SQL_DOCUMENT_DESTINATION = "SELECT Destination FROM tblQuestionnaireOnVisit WHERE Document_Id = '[documentId]'";
    private static final String SQL_MENU_REPORT_ID_FOR_DOCUMENT = "SELECT HReport_ID FROM tblDocumentSections WHERE IsCallButton = 1 AND Document_Id = '[documentId]'";
    private static final String SQL_MENU_REPORT_URL = "SELECT hr.Url FROM tblDocumentSections ds INNER JOIN tblHReports hr ON ds.HReport_ID = hr.HReport_ID WHERE hr.IsWebPage = 1 AND ds.IsCallButton = 1 AND ds.Document_Id = '[documentId]'";
    /**
     * Yields mode 1 when the execution session's event has both a date item (type 3) and a merch
     * item (type 2). Yields mode 2 when the session details list outlets (type 0) and have no date
     * detail. LIMIT 1 keeps a single row.
     */
    private static final String SQL_GET_CURRENT_AUDIT_MODE = "SELECT mode FROM (SELECT 1 mode FROM tblEventExecutionSessionH_E eesh " +
            "INNER JOIN tblEventItems eiDate ON eiDate.EventId = eesh.EventId AND eiDate.ItemTypeId = 3 " +
            "INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId = eesh.EventId AND eesdMerch.ItemTypeId = 2 " +
            "UNION ALL " +
            "SELECT 2 mode FROM tblEventExecutionSessionD_E eesd " +
            "WHERE eesd.ItemTypeId = 0" +
            " AND NOT EXISTS (SELECT 1 FROM tblEventExecutionSessionD_E sd WHERE sd.ItemTypeId = 3)) LIMIT 1;";
    /**
     * Put into [responseId] when no real response is at hand, as for the plain section list and
     * the copy-target list.
     */
    private static final String FAKE_RESPONSE_ID = "fake";
    /**
     * Item type codes of tblEventItems and tblEventExecutionSessionD_E rows, inlined into the
     * audit queries below.
     */
    private static final int ITEM_TYPE_OUTLETS_ID = 0;
    private static final int ITEM_TYPE_AUDIT_MERCH = 2;
    private static final int ITEM_TYPE_AUDIT_DATE = 3;
    /**
     * Values returned by getCurrentAuditMode and switched on in getLastResponseQuery; MERCH and
     * OUTLET equal the mode numbers produced by SQL_GET_CURRENT_AUDIT_MODE.
     */
    private static final int AUDIT_MODE_NONE = 0;
    public static final int AUDIT_MODE_MERCH = 1;
    private static final int AUDIT_MODE_OUTLET = 2;
    private static final int AUDIT_MODE_SALESWORKS = 3;
    private static final int AUDIT_MODE_BUILDERS = 4;

    /**
     * Each last-response query returns at most one Response_Id and Dlm. It picks the latest
     * non-draft response that has at least one single or table answer and belongs to the section's
     * document, or to a document sharing its ExternalCode. This variant ranks every such response
     * by qr.Dlm.
     */
    private static final String SQL_BUILDERS_LAST_RESPONSE = "SELECT rh.Response_Id, rh.Dlm " +
            "FROM tblQuestionnaireResponse qr  " +
            "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
            "INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' " +
            "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id " +
            "WHERE qr.Draft <> 1 AND " +
            "EXISTS ( " +
            "SELECT 1 FROM tblResponsesSingleD WHERE Response_Id = rh.Response_Id " +
            "UNION ALL " +
            "SELECT 1 FROM tblResponsesTableD WHERE Response_Id = rh.Response_Id ) AND " +
            "( rh.Document_Id = d.Document_Id OR d.ExternalCode = ( " +
            "SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id ) " +
            ") " +
            "ORDER BY qr.Dlm DESC LIMIT 1";

    /**
     * Limits candidates to outlets on an outlet card with Edit <> 0 and skips responses recorded
     * on that same card.
     */
    private static final String SQL_VISIT_LAST_RESPONSE = "SELECT rh.Response_Id, rh.Dlm " +
            "FROM tblOutletCardH och " +
            "INNER JOIN tblQuestionnaireResponse qr ON och.OL_Id = qr.Ol_id " +
            "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
            "INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' " +
            "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id " +
            "WHERE och.Edit <> 0 AND och.OLCard_Id <> qr.Visit_Id AND qr.Draft <> 1 AND " +
            "EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL " +
            "SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
            "AND (rh.Document_Id = d.Document_Id OR d.ExternalCode = " +
            "(SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id)) " +
            "ORDER BY qr.Dlm DESC LIMIT 1";

    /**
     * Takes outlets listed in the execution session whose OrgStructureID equals the event's merch
     * item. Their responses must belong to the given visit ([visit_id]) and be dated on the
     * event's date item. The newest outlet card by date and end time wins.
     */
    private static final String SQL_MERCH_AUDIT_LAST_RESPONSE = "SELECT rh.Response_Id, rh.Dlm " +
            "FROM tblEventExecutionSessionH_E eesh " +
            "INNER JOIN tblEventExecutionSessionD_E eesd ON eesd.SessionId = eesh.SessionId AND eesd.ItemTypeId = " + ITEM_TYPE_OUTLETS_ID + " " +
            "INNER JOIN tblOutletCardH och ON och.OL_Id = CAST(eesd.ItemId AS INTEGER) " +
            "INNER JOIN tblEventItems eesdDate ON eesdDate.EventId = eesh.EventId AND eesdDate.ItemTypeId = " + ITEM_TYPE_AUDIT_DATE +
            " INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId = eesh.EventId AND eesdMerch.ItemTypeId = " + ITEM_TYPE_AUDIT_MERCH + " AND eesdMerch.ItemId = och.OrgStructureID " +
            "INNER JOIN tblQuestionnaireResponse qr ON qr.Ol_id = och.OL_Id AND qr.Visit_Id = [visit_id] " +
            "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id AND date(eesdDate.ItemId) = date(rh.Dlm) " +
            "INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' " +
            "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id " +
            "WHERE och.OLCard_Id = qr.Visit_Id AND qr.Draft <> 1 " +
            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
            "AND (rh.Document_Id = d.Document_Id OR d.ExternalCode = (SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id))" +
            "ORDER BY julianday(date(och.OLCardDate) || \" \" ||time(och.EndTime)) DESC LIMIT 1";

    /**
     * Takes responses for any outlet listed in the session details, newest outlet card by date and
     * end time first.
     */
    private static final String SQL_TERRITORY_AUDIT_LAST_RESPONSE = "SELECT rh.Response_Id, rh.Dlm " +
            "FROM tblEventExecutionSessionD_E sd " +
            "INNER JOIN tblQuestionnaireResponse qr ON qr.Ol_id = sd.ItemId " +
            "INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id " +
            "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
            "INNER JOIN tblDocumentSections docS ON docS.Section_Id = '[sectionId]' " +
            "INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id " +
            "WHERE sd.ItemTypeId = " + ITEM_TYPE_OUTLETS_ID + " AND qr.Draft <> 1 " +
            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL " +
            "SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
            "AND ( rh.Document_Id = doc.Document_Id OR doc.ExternalCode =( " +
            "SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id ) ) " +
            "ORDER BY date(och.OLCardDate)||' '||time(och.EndTime) DESC LIMIT 1";

    /**
     * [otherConditions] is either empty or an extra AND on Document_Id. Activities are looked up
     * by Name using the value passed as activityId.
     */
    private static final String SCAN_CODES_AVAILABILITY_SQL = "SELECT * FROM tblOutletCardScanCode_E WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";
    private static final String DELETE_SCANED_CODES_SQL = "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";

    //Query help methods
    public static String getSectionsQuery(String documentId) {
        // Full section list without a response: FAKE_RESPONSE_ID fills [responseId], and -1 as the
        // current sort order keeps every section whose computed order is above -1.
        return getSectionsQuery(documentId, FAKE_RESPONSE_ID, -1);
    }

    public static String getSectionsQuery(QRModel questionnaire) {
        // Same list for a loaded questionnaire, so the content and image-recognition parts of
        // visit state use its real response id.
        return getSectionsQuery(questionnaire.getQuestionnaireId(), questionnaire.getResponseId(), -1);
    }

    public static String updateSection(QRModel questionnaire, Section section) {
        // Re-reads only the sections after the given one, because the query keeps rows whose
        // RecalculatedSortOrder is greater than the passed sort order.
        return getSectionsQuery(questionnaire.getQuestionnaireId(), questionnaire.getResponseId(), section.getSortOrder());
    }

    public static String getSectionItems(Section section, String sessionId, int currentAuditMode, long visitId, boolean isReview,boolean isQuantitativeQuestionnaire) {
        // Review mode filters by visit only when a visit id is known and the questionnaire is not
        // quantitative; otherwise it filters by session id. String.replace fills every
        // [stepNumber] occurrence with the section's step.
        if(isReview)
         return sGET_ITEMS_QUERY_FOR_REVIEW
                 .replace("[sectionId]", section.getId())
                 .replace("[condition]", visitId != 0L && !isQuantitativeQuestionnaire ?
                         "qr.Visit_Id = " + visitId : "qr.SessionId = '" + sessionId + "'")
                 .replace("[stepNumber]", String.valueOf(section.getStepNumber()));

        // Placeholder order matters. [last_response_query] is inserted first because the inserted
        // queries carry their own '[sectionId]', which the next replace then fills as well. In the
        // resulting query, option UsePreviousOutletAnswersAsTip value 0 sets AnswerFilling and
        // value 1 sets AnswerTip, both gated by ResponseReuseMode: 2 always, 1 only for items with
        // UseResponseFromPreviousQuestionnaire. AnswerFilling is also cleared for items that have
        // a field mapping.
        String query = sGET_ITEMS_QUERY
                .replace("[last_response_query]", getLastResponseQuery(currentAuditMode, visitId, section.isRepeatable()))
                .replace("[sectionId]", section.getId())
                .replace("[stepNumber]", String.valueOf(section.getStepNumber()));
        return query;
    }

    public static String getLastResponseQuery(int currentAuditMode, long visitId, boolean isRepeatable) {
        // Fallback one-row source of nulls. When LEFT JOINed as lastResponse, its null Response_Id
        // matches no tblResponsesSingleD row, so previous values stay null and ExpiredAnswerPeriod
        // stays 0. Repeatable sections always get it, as does any mode without a case, such as
        // AUDIT_MODE_NONE.
        String lastResponseQuery = "SELECT null Response_Id, null Dlm ";
        if (!isRepeatable) {
            switch (currentAuditMode) {
                case AUDIT_MODE_MERCH:
                    // Only the merch query takes the visit id.
                    lastResponseQuery = SQL_MERCH_AUDIT_LAST_RESPONSE.replace("[visit_id]", String.valueOf(visitId));
                    break;
                case AUDIT_MODE_OUTLET:
                    lastResponseQuery = SQL_TERRITORY_AUDIT_LAST_RESPONSE;
                    break;
                case AUDIT_MODE_SALESWORKS:
                    lastResponseQuery = SQL_VISIT_LAST_RESPONSE;
                    break;
                case AUDIT_MODE_BUILDERS:
                    lastResponseQuery = SQL_BUILDERS_LAST_RESPONSE;
                    break;
            }
        }
        return lastResponseQuery;
    }

    public static int getDocumentDestination(String documentId) {
        String query = SQL_DOCUMENT_DESTINATION.replace("[documentId]", documentId);
        return MainDbProvider.queryForInt(query);
    }

    public static int getDocumentReportId(String documentId) {
        // Reads the HReport_ID of the document's call-button section.
        String query = SQL_MENU_REPORT_ID_FOR_DOCUMENT.replace("[documentId]", documentId);
        return MainDbProvider.queryForInt(query);
    }

    public static String getDocumentReportUrl(String documentId) {
        // Returns a Url only when the call-button section's report has IsWebPage = 1.
        String query = SQL_MENU_REPORT_URL.replace("[documentId]", documentId);
        return MainDbProvider.queryForString(query);
    }

    public static int getCurrentAuditMode() {

        // The module mode stored in preferences decides first; only other modes consult the event
        // execution session tables.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            return AUDIT_MODE_SALESWORKS;
        } else if (Preferences.getObj().getMMMode() == MobileModuleMode.Builders) {
            return AUDIT_MODE_BUILDERS;
        }

        return MainDbProvider.queryForInt(SQL_GET_CURRENT_AUDIT_MODE);
    }

    public static final String SQL_REPEATED_SECTION = "), repeat_count_from_parent AS ( SELECT s.sid, s.repeatBlockId, CAST (ifnull(sp.repeatCount, 1) AS integer) repeatCount, s.pid FROM sections s LEFT JOIN sections sp ON s.repeatBlockId = sp.sid ), duplicated_sec as (SELECT s.sid, s.repeatBlockId, s.repeatCount, s.pid, 1 stepNumber FROM repeat_count_from_parent s UNION ALL SELECT ds.sid, ds.repeatBlockId, ds.repeatCount,  ds.pid, ds.stepNumber + 1 FROM duplicated_sec ds INNER JOIN repeat_count_from_parent rc ON rc.sid = ds.sid WHERE rc.repeatCount > stepNumber )";
    public static final String SQL_REPEAT_COUNT_SECTION_HEAD = "WITH sections AS ( SELECT null sid, null repeatBlockId, null repeatCount, null pid WHERE 0 ";
    public static final String SAL_REPEAT_COUNT_SECTION_QUERIES =
            "SELECT ' UNION ALL SELECT '''||Section_Id||''', '''||ifnull(RepeatBlockId, 'null')||''', ('||ifnull(RepeatRuleExpression,'1')||'), '''||ifnull(ParentSection_Id,'null')||''' ' " +
                    "FROM tblDocumentSections WHERE Document_Id='[documentId]'";
    public static final String SAL_ACCESSIBLE_SECTION_QUERIES = "SELECT ' UNION ALL SELECT '''||ds.sid||''', ('||ifnull(sec.AccessRuleExpr,'1')||'), '''||ifnull(ds.pid,'null')||''', ''' || ifnull(ds.repeatBlockId, 'null') || ''', ' || ds.repeatCount || ', ' || ds.stepNumber || ' ', ds.stepNumber FROM duplicated_sec ds INNER JOIN tblDocumentSections sec ON ds.sid = sec.Section_Id WHERE repeatCount > 0 " ;
    private static String getSectionsQuery(String documentId, String responseId, int curSortOrder) {
        return getSectionsQuery(documentId, responseId, curSortOrder, "");
    }
    // Builds the sections query in stages: the database first generates the repeat-count rows,
    // then the access-rule rows, which are spliced into the final WITH clause.
    private static String getSectionsQuery(String documentId, String responseId, int curSortOrder, String forCopySectionCondition) {
        // In the first pass, tblDocumentSections emits one ' UNION ALL SELECT 'sid', 'block',
        // (rule), 'parent' ' line per section of the document. Missing ids are written as the text
        // 'null' and a missing RepeatRuleExpression as 1. These lines fill the sections CTE, so
        // each repeat rule is evaluated as SQL inside the next query.
        StringBuilder repeatCountSectionSql = new StringBuilder();
        repeatCountSectionSql.append(SQL_REPEAT_COUNT_SECTION_HEAD);

        Cursor query = MainDbProvider.query(SAL_REPEAT_COUNT_SECTION_QUERIES.replace("[documentId]", documentId));
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    do {
                        repeatCountSectionSql.append(query.getString(0));

                    } while (query.moveToNext());
                }
            } finally {
                query.close();
            }
        }
        // Closes sections and adds duplicated_sec, which repeats each section once per step from 1
        // up to the count of the section named as its repeat block, or 1 when none matches. For
        // example, a block count of 3 yields steps 1, 2 and 3.
        repeatCountSectionSql.append(SQL_REPEATED_SECTION);

        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append(repeatCountSectionSql.toString());
        // Second-pass query: for every generated step whose block count is above 0, it emits an
        // access-rule line with the section's AccessRuleExpr (1 when absent), parent, block, count
        // and step. A block count of 0 therefore drops every step of its sections.
        sqlBuilder.append(SAL_ACCESSIBLE_SECTION_QUERIES);

        StringBuilder accessibleSectionSql = new StringBuilder(SQL_ACCESSIBLE_SECTION_HEAD);
        query = MainDbProvider.query(sqlBuilder.toString());
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    do {
                        // Column 1 holds the step; it replaces any [stepNumber] token in that
                        // row's rule text, so each repeated step is tested with its own number.
                        int stepNumber = query.getInt(1);
                        accessibleSectionSql.append(query.getString(0).replace("[stepNumber]", Integer.toString(stepNumber)));

                    } while (query.moveToNext());
                }
            } finally {
                query.close();
            }
        }
        // RecalculatedSortOrder joins the block's sort order, the step and the section's sort
        // order, with the last two padded to three digits by substr('00'||x, length(x), 3). For
        // example, block 4, step 2 and section 7 give '4'||'002'||'007' = 4002007, so the steps of
        // a block sort together, step by step.
        return accessibleSectionSql
                .append(SQL_ACCESSIBLE_SECTION_MAIN
                        .replace("[curSortOrder]", Integer.toString(curSortOrder))
                        .replace("[forCopySectionCondition]", forCopySectionCondition)
                        .replace("[documentId]", documentId)
                        .replace("[responseId]", responseId))
                .toString();
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so either one drops the document
     * filter.
     */
    public static boolean checkDeleteScanCodesAvailability(String activityId, String documentId) {
        String otherConditions = "";
        if (!TextUtils.isEmpty(documentId)) {
            otherConditions = " AND Document_Id = '" + documentId + "' ";
        }
        return MainDbProvider.hasRows(SCAN_CODES_AVAILABILITY_SQL.replace("[activityId]", activityId).replace("[otherConditions]", otherConditions));
    }

    public static void deleteScannedCode(String activityId, String documentId) {
        String otherConditions = "";
        if (!TextUtils.isEmpty(documentId)) {
            otherConditions = "AND Document_Id = '" + documentId + "'";
        }
        // Uses the same activity and optional document filter as checkDeleteScanCodesAvailability,
        // run as a DELETE.
        MainDbProvider.execSQL(DELETE_SCANED_CODES_SQL.replace("[activityId]", activityId).replace("[otherConditions]", otherConditions));
    }

    /**
     * The listed columns match the SELECT of SQL_COPY_ANSWERS_VALUES one for one. REPLACE INTO
     * replaces a row only where the table's unique keys collide.
     */
    public static final String SQL_COPY_ANSWERS_REPLSE = "REPLACE INTO tmpResponsesSingleD (Response_Id, Item_Id, ResponseValue, PreResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) ";

    /**
     * Pairs source and target answers by item ExternalCode, ValueType and ControlType; a NULL
     * ExternalCode never matches. A target must already have a non-deleted row in
     * tmpResponsesSingleD for a non-read-only item. Response_Id, Item_Id, MappedValue and
     * StepNumber come from the target; the answer fields and the stored ExternalCode come from the
     * source.
     */
    public static final String SQL_COPY_ANSWERS_VALUES = "SELECT toCopy.Response_Id, toCopy.Item_Id, fromCopy.ResponseValue, fromCopy.PreResponseValue, fromCopy.Deleted, fromCopy.Selected, toCopy.MappedValue, fromCopy.ExternalCodeIn, fromCopy.ResponseValueId, toCopy.StepNumber FROM ( SELECT rs.Response_Id, rs.ResponseValue, rs.PreResponseValue, rs.Deleted, rs.Selected, rs.MappedValue, d.ExternalCode, rs.ResponseValueId, d.Section_Id, d.ValueType,d.ControlType,rs.ExternalCode ExternalCodeIn FROM tmpResponsesSingleD rs INNER JOIN tblDocumentItems d ON d.Item_Id = rs.Item_Id WHERE  d.Section_Id = '[sectionFromCopy]' AND rs.StepNumber = [stepNumberFromCopy]) fromCopy INNER JOIN ( SELECT rs.Item_Id, rs.Response_Id, rs.ResponseValue, rs.PreResponseValue, rs.Deleted, rs.Selected, rs.MappedValue, d.ExternalCode, rs.ResponseValueId, d.Section_Id, d.ValueType, d.ControlType, rs.StepNumber FROM tmpResponsesSingleD rs INNER JOIN tblDocumentItems d ON d.Item_Id = rs.Item_Id WHERE d.Section_Id = '[sectionToCopy]' AND rs.StepNumber = [stepNumberToCopy] AND rs.Deleted = 0 AND d.IsReadOnly = 0 ) toCopy ON fromCopy.ExternalCode = toCopy.ExternalCode AND fromCopy.ValueType = toCopy.ValueType AND fromCopy.ControlType = toCopy.ControlType ";

    public static boolean copyAnswers(String sectionFromCopyId, int stepNumberFromCopy, String sectionToCopyId, int stepNumberToCopy) {

        String sqlCheckExist = SQL_COPY_ANSWERS_VALUES
                .replace("[sectionFromCopy]", sectionFromCopyId)
                .replace("[stepNumberFromCopy]", String.valueOf(stepNumberFromCopy))
                .replace("[sectionToCopy]", sectionToCopyId)
                .replace("[stepNumberToCopy]", String.valueOf(stepNumberToCopy));

        // The same SELECT serves as an existence check, so nothing is written and false is
        // returned when no item pairs up.
        boolean res = MainDbProvider.hasRows(sqlCheckExist);
        if (!res) return res;

        MainDbProvider.execSQL(SQL_COPY_ANSWERS_REPLSE + sqlCheckExist);
        return true;
    }

    public static List<QuestionnaireCopyModel> getForCopySections(String documentId, String sectionFromCopyId, int stepNumberFromCopy) {
        // Adds to the section filter: only visited section steps, excluding the source section at
        // its own step; '==' is SQLite's equality operator.
        final String sql = getSectionsQuery(documentId, FAKE_RESPONSE_ID,
                -1,
                "AND isVisit AND NOT (s.Section_Id == '" + sectionFromCopyId + "' AND f.stepNumber == " + stepNumberFromCopy + ") ");
        return QuestionnaireCopyDao.get().getVisitedSectionsForCopy(sql);
    }
}
