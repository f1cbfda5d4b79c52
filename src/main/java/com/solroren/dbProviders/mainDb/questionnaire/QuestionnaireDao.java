/*
 * Declares reads that each take query text: questionnaire rows as a list or as a single
 * QuestionnaireListModel, and final rule rows. get() makes a new QuestionnaireDao_Impl on each
 * call.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import java.util.List;

/**
 * Queries of this DAO; QuestionnaireDao_Impl carries them out.
 */
public abstract class QuestionnaireDao {
    public abstract List<QuestionnaireListModel> getQuestionnaireListModels(String query);

    public abstract QuestionnaireListModel getQuestionnaireListModel(String query);

    public abstract List<QFinalRuleModel> getQFinalRuleModels(String query);

    public static QuestionnaireDao get() {
        return new QuestionnaireDao_Impl();
    }
}
