package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Implemented by the details screen: a detail page asks it to open the picker of the given pager page.
 */
public interface OnAddListener {
    void onAdd(byte viewPagerPos);
}
