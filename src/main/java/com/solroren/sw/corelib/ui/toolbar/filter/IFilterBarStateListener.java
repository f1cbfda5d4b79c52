package com.solroren.sw.corelib.ui.toolbar.filter;

/**
 * State of the filter panel passed on to the filter views it hosts.
 */
public interface IFilterBarStateListener {

    void setGpsStatus(boolean hasGpsCoord);

    void onFilterRefresh();
}
