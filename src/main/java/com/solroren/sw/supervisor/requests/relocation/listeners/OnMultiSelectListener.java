package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Told by a relocation adapter when multi-select starts or its selection changes.
 */
public interface OnMultiSelectListener {
    void onStartMultiSelect();

    void onRefreshSelectMenuItemAndTitle();
}
