package com.solroren.sw.module.questionnaire.db;

import android.database.DatabaseUtils;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Score of the random questions (sections with RandomQuestionsNumber > 0) of the working
 * response. An answer is correct when the item has no TargetValue or the answer equals it (dates
 * and times compared in their stored forms, as in RQDao); each question weighs its QuestionWeight,
 * or 1 without one.
 */
public class DbFinalRQ {

    private static final String sCORRECT_ANSWER = "CASE " +
            "WHEN i.TargetValue ISNULL THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
            "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
            "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 " +
            "ELSE 0 END";

    private static final String sGET_RESULT = "SELECT count(*) Count, ifnull(sum(correct), 0) CorrectCount, " +
            "ifnull(sum(weight), 0) TotalScore, ifnull(sum(correct * weight), 0) ActualScore " +
            "FROM (SELECT " + sCORRECT_ANSWER + " correct, ifnull(i.QuestionWeight, 1) weight " +
            "FROM tmpResponsesSingleD tmp " +
            "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
            "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
            "WHERE tmp.Response_Id = [responseId] AND tmp.Selected = 1 AND tmp.Deleted = 0 " +
            "AND tmp.StepNumber <> -1 AND s.RandomQuestionsNumber > 0)";

    /**
     * Query of one row: question count, correct answers, total score, score of the correct answers.
     */
    public static String getResult(String responseId) {
        return sGET_RESULT.replace("[responseId]", DatabaseUtils.sqlEscapeString(String.valueOf(responseId)));
    }

    /**
     * The score (in percent) the questionnaire needs to be passed, 0 when it has none.
     */
    public static int getPassScore(String questionnaireId) {
        return MainDbProvider.queryForInt(0, "SELECT ifnull(PassScore, 0) FROM tblDocuments WHERE Document_Id = ?", questionnaireId);
    }

    /**
     * Stores the achieved score (in percent) with the working response; it is saved with it.
     */
    public static void writeActualResult(double actual) {
        MainDbProvider.execSQL("UPDATE tmpQuestionnaireResponse SET ActualScore = ?", actual);
    }
}
