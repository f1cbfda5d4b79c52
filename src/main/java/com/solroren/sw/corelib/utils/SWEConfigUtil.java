package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build-time switches of the app, read from the meta-data of the application in the manifest
 * (such as "strict_mode").
 */
public class SWEConfigUtil {
    private static SWEConfigUtil sInstance;

    private final Bundle mConfig;

    private SWEConfigUtil(Bundle config) {
        mConfig = config;
    }

    public static synchronized void init(Context context) {
        Bundle config = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            config = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sInstance = new SWEConfigUtil(config != null ? config : new Bundle());
    }

    public static synchronized SWEConfigUtil instance() {
        return sInstance;
    }

    /** The switch as text, or null when it is not set. */
    public String getConfig(String key) {
        Object value = mConfig.get(key);
        return value == null ? null : value.toString();
    }
}
