package com.solroren.sw.supervisor.requests.relocation.listeners;

/**
 * Told by a relocation adapter when a row is expanded or collapsed, so the expand-all item can follow.
 */
public interface OnExpandAllListener {
    void onRefreshExpandAllMenuItem();
}
