package com.solroren.sw.corelib.ui.toolbar.filter;

/**
 * Receives the changes made in the filter panel.
 */
public interface IFilterListener {

    void onFilterSelected(Filter filter);

    void onFiltersReset();

    /**
     * The user is done with the panel (apply button).
     */
    void onFilteringDone();
}
