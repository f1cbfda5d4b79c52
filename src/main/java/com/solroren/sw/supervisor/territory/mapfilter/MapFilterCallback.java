/*
 * Notifies a listener when a map filter shape is finished.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

public interface MapFilterCallback {

    void onFilterDrawComplete();
}
