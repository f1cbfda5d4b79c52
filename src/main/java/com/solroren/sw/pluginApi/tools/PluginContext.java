package com.solroren.sw.pluginApi.tools;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context a plugin package runs in, carrying the information of the package it was loaded from.
 */
public class PluginContext extends ContextWrapper {

    /** Where a plugin package was loaded from. */
    public static class Info {
        public final String mPackageClass;

        public Info(String packageClass) {
            mPackageClass = packageClass;
        }
    }

    public final Info mInfo;

    private PluginContext(Context base, Info info) {
        super(base);
        mInfo = info;
    }

    public static Context createFrom(Context ctx, Info info) {
        return new PluginContext(ctx, info);
    }
}
