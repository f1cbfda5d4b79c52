package com.solroren.sw.supervisor.calendar.month;

/**
 * Keeps two month views (own and subordinate calendar) scrolled together; id is the container of
 * the view that scrolled.
 */
public interface MonthSyncScrollListener {
    void onMonthScroll(int listViewFirstVisibleItem, int listViewFirstItemY, int id);

    void onMonthScrollStateChanged(int scrollState, int id);
}
