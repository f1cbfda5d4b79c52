package com.solroren.sw.pluginApi;

import android.content.Context;

/**
 * Starts and stops the host's location tracking.
 */
public interface ILocationTracking {

    void startTrack(Context context);

    void stopTrack(Context context);
}
