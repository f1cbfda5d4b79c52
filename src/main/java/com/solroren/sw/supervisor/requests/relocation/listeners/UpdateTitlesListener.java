package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Implemented by the relocation screen: its tab titles and title carry counts that change with the lists.
 */
public interface UpdateTitlesListener {
    void refreshTabsTitle();
}
