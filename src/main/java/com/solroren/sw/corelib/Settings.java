package com.solroren.sw.corelib;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

/**
 * The app's own state values kept across runs (the application update's versions and progress),
 * each known by a number, stored in the app's preferences.
 */
public class Settings {
    public static final int AvailableVersion = 1;
    public static final int VersionToLoad = 2;
    public static final int LoadingVersion = 3;
    public static final int LoadedVersion = 4;
    public static final int DownloadingApplicationProgress = 5;
    public static final int LastUpdateCheck = 6;

    private static String key(int setting) {
        return "Settings." + setting;
    }

    /** The stored text, or "" when none is stored. */
    public String getStringValue(int setting) {
        return SharedPrefsHlpr.getString(key(setting), "");
    }

    /** The stored number, or 0 when none is stored. */
    public long getLongValue(int setting) {
        return SharedPrefsHlpr.getLong(key(setting), 0L);
    }

    public void setValue(int setting, String value) {
        SharedPrefsHlpr.putString(key(setting), value);
    }

    public void setValue(int setting, long value) {
        SharedPrefsHlpr.putLong(key(setting), value);
    }
}
