package com.solroren.sw.corelib.ui.toolbar.search;

/**
 * Runs the search once typing has paused (see SearchStopperThread).
 */
public interface ISearchStopperListener {

    /**
     * Called on a background thread.
     */
    void performSearch();
}
