package com.solroren.sw.SWE.widgets;

/**
 * Told when the data a widget shows was changed by the user.
 */
public interface IOnDataChangeCallback {
    void onDataChange();
}
