package com.solroren.sw.corelib.module;

import android.content.Intent;
import android.util.Log;

/**
 * A screen a module offers to run: a launcher (the home screen after login), a settings page on
 * the settings board, or a runner looked up by id only. Subclasses decide when it may run and
 * build its intent late, when the data it needs is there.
 */
public class ModuleRunnerConfig {
    private static final String TAG = ModuleRunnerConfig.class.getSimpleName();

    /** Registered only to be found by id. */
    public static final int MODE_NONE = 0;
    /** Home screens started after login. */
    public static final int MODE_LAUNCHER = 1;
    /** Pages of the settings board. */
    public static final int MODE_SETTINGS = 2;

    private String mId;
    private String mTitle;
    private int mIcon;
    private Intent mIntent;

    public ModuleRunnerConfig(String id) {
        mId = id;
    }

    public ModuleRunnerConfig(String id, Intent intent) {
        mId = id;
        mIntent = intent;
    }

    /** A page with a title and an icon; it takes its id when a module registers it. */
    public ModuleRunnerConfig(String title, int icon, Intent intent) {
        mTitle = title;
        mIcon = icon;
        mIntent = intent;
    }

    public ModuleRunnerConfig(String id, String title, int icon) {
        mId = id;
        mTitle = title;
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    /** Whether the screen may run now. */
    public boolean runningCondition() {
        return true;
    }

    /** Runs just before the screen is started. */
    public void onBeforeRun() {
    }

    /** Called instead of running when {@link #runningCondition()} is false. */
    public void onErrorRunning() {
        Log.w(TAG, "Runner " + mId + " cannot run now");
    }

    protected Intent prepareIntent() {
        return mIntent;
    }

    public Intent getRunnerIntent() {
        return prepareIntent();
    }
}
