/*
 * Loads the copy-source pages from the database in the constructor, so the query runs once per
 * ViewModel and every later getPassedPages call returns that same list. The nested factory carries
 * the section, document and step into that constructor, because the ViewModel has no no-argument
 * form and ViewModelProvider needs a factory to build it.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;

import java.util.List;

/**
 * The pages the current page can copy answers from (the visited pages of the questionnaire except
 * the current page at its step), read once and kept across configuration changes.
 */
public class QuestionnaireCopyDataHolder extends ViewModel {

    private final List<QuestionnaireCopyModel> mPassedPages;

    public QuestionnaireCopyDataHolder(String currentSectionId, String documentId, int stepNumber) {
        // The argument order differs from this constructor's: the document comes first, then the
        // current section, then the step.
        mPassedPages = DbQRInfo.getForCopySections(documentId, currentSectionId, stepNumber);
    }

    public List<QuestionnaireCopyModel> getPassedPages() {
        return mPassedPages;
    }

    public static class QuestionnaireCopyFactory implements ViewModelProvider.Factory {

        private final String mCurrentSectionId;
        private final String mDocumentId;
        private final int mStepNumber;

        public QuestionnaireCopyFactory(String currentSectionId, String documentId, int stepNumber) {
            mCurrentSectionId = currentSectionId;
            mDocumentId = documentId;
            mStepNumber = stepNumber;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new QuestionnaireCopyDataHolder(mCurrentSectionId, mDocumentId, mStepNumber);
        }
    }
}
