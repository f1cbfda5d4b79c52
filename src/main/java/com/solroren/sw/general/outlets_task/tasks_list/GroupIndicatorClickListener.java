package com.solroren.sw.general.outlets_task.tasks_list;

/**
 * Taps on the expand indicator of an expandable list's group row; the adapters tag the indicator
 * with its group position.
 */
public interface GroupIndicatorClickListener {
    void onIndicatorClick(int groupPosition);
}
