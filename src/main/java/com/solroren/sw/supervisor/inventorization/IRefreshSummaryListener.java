/*
 * Callback used to ask the host to reload the inventorization summary.
 */
package com.solroren.sw.supervisor.inventorization;

/**
 * Notifies that the inventorization summary should be refreshed.
 */
public interface IRefreshSummaryListener {
    void onRefreshSummary();
}
