package com.solroren.sw.pluginApi;

import android.content.Context;

/**
 * A plugin package as the host loads it (see tools.PluginLoader): its plugins and its lifecycle.
 */
public interface IPluginPkg {

    String getUid();

    String getDisplayName();

    String getVersion();

    /** Refreshes the package; false when the host should drop it. */
    boolean update(Context ctx);

    void unload();

    IPlugin[] getPlugins();
}
