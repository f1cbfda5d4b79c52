/*
 * Holds the pager fragment's filter state in a ViewModel so it survives configuration changes.
 * This state is the header filter holders, the selected filter per key, and the last selected
 * header.
 */
package com.solroren.sw.module.questionnaire;

import androidx.lifecycle.ViewModel;

import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.util.HashMap;
import java.util.Map;

public class QuestionnairePagerFragmentStateViewModel extends ViewModel {
    private Map<String, QuestionnaireHeaderFilterHolder> mHeaderFilterHolders = new HashMap<>();
    private Map<String, Integer> mSelectedHeaderFilters = new HashMap<>();
    /**
     * -1 is the starting value, before any header has been recorded.
     */
    private int mLastSelectedFilterHeader = -1;

    public Map<String, QuestionnaireHeaderFilterHolder> getHeaderFilterHolders() {
        // Returns the live map, so callers' changes alter the stored state directly.
        return mHeaderFilterHolders;
    }

    public void setHeaderFilterHolders(Map<String, QuestionnaireHeaderFilterHolder> headerFilterHolders) {
        mHeaderFilterHolders = headerFilterHolders;
    }

    public Map<String, Integer> getSelectedHeaderFilters() {
        return mSelectedHeaderFilters;
    }

    public void setSelectedHeaderFilters(Map<String, Integer> selectedHeaderFilters) {
        mSelectedHeaderFilters = selectedHeaderFilters;
    }

    public int getLastSelectedFilterHeader() {
        return mLastSelectedFilterHeader;
    }

    public void setLastSelectedFilterHeader(int lastSelectedFilterHeader) {
        mLastSelectedFilterHeader = lastSelectedFilterHeader;
    }
}
