package com.solroren.sw.module.questionnaire.summary_rules;

/**
 * Opens the page that holds the item a failed summary rule points at.
 */
public interface ISummaryRulesPageNavigator {

    void navigateToItem(String itemId);
}
