package com.solroren.sw.pluginApi;

import android.content.Context;

/**
 * One plugin of a plugin package.
 */
public interface IPlugin {

    String getUid();

    String getDisplayName(Context ctx);

    void onCreate(Context ctx);

    /** Refreshes the plugin; false when it should be unloaded. */
    boolean update(Context ctx);

    void onDestroy();
}
