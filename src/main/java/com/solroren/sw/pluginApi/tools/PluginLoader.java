package com.solroren.sw.pluginApi.tools;

import android.content.Context;
import android.util.Log;

import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.IPluginPkg;

/**
 * Loads a plugin package by the name of its package class, which offers a static
 * {@code createInstance(Context, IHost)} returning the package (or null when the package has
 * nothing to offer now).
 */
public class PluginLoader {
    private static final String TAG = PluginLoader.class.getSimpleName();

    private final Context mContext;

    public PluginLoader(Context context) {
        mContext = context;
    }

    /** The loaded package, or null when the class is missing, refuses or fails to start. */
    public IPluginPkg loadPlugin(String packageClass, IHost host) {
        try {
            Class<?> cls = Class.forName(packageClass, true, mContext.getClassLoader());
            Object pkg = cls.getMethod("createInstance", Context.class, IHost.class)
                    .invoke(null, mContext, host);
            return (IPluginPkg) pkg;
        } catch (Exception e) {
            Log.w(TAG, "Plugin " + packageClass + " not loaded", e);
            return null;
        }
    }
}
