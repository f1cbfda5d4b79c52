package com.solroren.sw.SWE.visit.navigation.ordering;

/**
 * Told by an order list adapter when a row changed the order (the list must be reloaded) or when
 * only the selected row moved.
 */
public interface IRefreshListener {

    void onRefreshList(int position);

    void onPositionChange(int position);
}
