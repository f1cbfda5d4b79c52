package com.solroren.sw.core.numpad;

/**
 * Asked to reload a list after one of its values was edited.
 */
public interface IRefreshListener {

    void onRefreshList();
}
