package com.solroren.sw.corelib.ui.toolbar.sort;

/**
 * Hears the sort the user picks in the toolbar's sort menu.
 */
public interface ISortListener {

    void onSortChanged(SortHelper.SortModel sortModel);
}
