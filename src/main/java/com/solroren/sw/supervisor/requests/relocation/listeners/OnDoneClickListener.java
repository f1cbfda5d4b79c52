package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Implemented by the screens hosting a request list: the list's Done item hands control to them.
 */
public interface OnDoneClickListener {
    void onDoneClick();
}
