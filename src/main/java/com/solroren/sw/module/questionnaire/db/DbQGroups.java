package com.solroren.sw.module.questionnaire.db;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;

import java.util.List;

/**
 * Check rules of the questionnaires a visit activity holds (tblDocuments.ActivityId): visit
 * questionnaires of the activity, valid today, for the outlet of the visit in edit. A check
 * expression returns rows while its rule is broken. Answers of the visit are in the working set
 * (tmpResponsesH with Status 2 once saved in the questionnaire, and tmpQuestionnaireResponse with
 * its Draft flag) until the visit is saved.
 */
public class DbQGroups {

    /**
     * The activity whose questionnaires are checked.
     */
    public enum SourceType {
        STORE_INVENTORY("act_Merchandising");

        private final String mActivityName;

        SourceType(String activityName) {
            mActivityName = activityName;
        }

        public String getActivityName() {
            return mActivityName;
        }
    }

    private static final String sACTIVITY_QUESTIONNAIRES = "SELECT d.Document_Id FROM tblDocuments d " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
            "WHERE qv.Type = 0 " +
            "AND d.ActivityId = (SELECT Activity_Id FROM tblActivities WHERE Name = '[activityName]') " +
            "AND date('now', 'localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
            "AND EXISTS(SELECT 1 FROM tblDocumentSubjects m WHERE m.Document_Id = d.Document_Id AND m.ItemTypeId = 0 " +
            "AND m.ItemId = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)) ";

    private static final String sMANDATORY = "AND qv.IsObligatory = 1 ";

    private static final String sNOT_ANSWERED = "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH rh " +
            "INNER JOIN tmpQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
            "WHERE rh.Document_Id = d.Document_Id AND rh.Status = 2) ";

    private static final String sANSWERED_AS_DRAFT = "AND EXISTS(SELECT 1 FROM tmpResponsesH rh " +
            "INNER JOIN tmpQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
            "WHERE rh.Document_Id = d.Document_Id AND rh.Status = 2 AND qr.Draft = 1) ";

    private static final String sNOT_ANSWERED_FULLY = "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH rh " +
            "INNER JOIN tmpQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
            "WHERE rh.Document_Id = d.Document_Id AND rh.Status = 2 AND qr.Draft = 0) ";

    private static String getActivityQuestionnaires(SourceType sourceType) {
        return sACTIVITY_QUESTIONNAIRES.replace("[activityName]", sourceType.getActivityName());
    }

    /**
     * Mandatory merchandising questionnaires that were filled in but saved as a draft, i.e. with
     * mandatory questions left empty.
     */
    public static String getCountOfFilledMandatoryQuestionnairesQuery() {
        return getActivityQuestionnaires(SourceType.STORE_INVENTORY) + sMANDATORY + sANSWERED_AS_DRAFT;
    }

    /**
     * Mandatory merchandising questionnaires not filled in on this visit.
     */
    public static String getCountOfNotFilledMandatoryQuestionnairesQuery() {
        return getActivityQuestionnaires(SourceType.STORE_INVENTORY) + sMANDATORY + sNOT_ANSWERED;
    }

    /**
     * Questionnaires of the activity that have no complete (non-draft) answer on this visit.
     */
    public static String getQueryForQuestionnairesFilledFullyAll(SourceType sourceType) {
        return getActivityQuestionnaires(sourceType) + sNOT_ANSWERED_FULLY;
    }

    /**
     * The server's check rules of the activity for its mandatory questionnaire form.
     */
    public static List<DbActivityCheckRule.CheckRuleModel> getCheckRuleForPager(SourceType sourceType) {
        return DbActivityCheckRule.getCheckRule(sourceType.getActivityName(),
                "FormFilter = " + FilterForms.Merchandising_Mandatory_Questionnaire.mFormId);
    }
}
