package com.solroren.sw.corelib.logging;

/**
 * What happened to a logged {@link Event}: each constant carries the name written to the log and
 * the level it is written at (see the LOG_LEVEL constants of {@link Logger}). User actions log at
 * the activities level, failures at the warning level, crashes at the crash level and the
 * informational entries at the info level.
 */
public enum Activity {
    Open("open", Logger.LOG_LEVEL_ACTIVITIES),
    Create("create", Logger.LOG_LEVEL_ACTIVITIES),
    Click("click", Logger.LOG_LEVEL_ACTIVITIES),
    Back("back", Logger.LOG_LEVEL_ACTIVITIES),
    Set("set", Logger.LOG_LEVEL_ACTIVITIES),
    Save("save", Logger.LOG_LEVEL_ACTIVITIES),
    Start("start", Logger.LOG_LEVEL_ACTIVITIES),
    Stop("stop", Logger.LOG_LEVEL_ACTIVITIES),
    Pause("pause", Logger.LOG_LEVEL_ACTIVITIES),
    Paused("paused", Logger.LOG_LEVEL_ACTIVITIES),
    Close("close", Logger.LOG_LEVEL_ACTIVITIES),
    Cancel("cancel", Logger.LOG_LEVEL_ACTIVITIES),
    Refresh("refresh", Logger.LOG_LEVEL_ACTIVITIES),
    Result("result", Logger.LOG_LEVEL_ACTIVITIES),
    Send("send", Logger.LOG_LEVEL_ACTIVITIES),
    Crash("crash", Logger.LOG_LEVEL_CRASH),
    Failed("failed", Logger.LOG_LEVEL_WARNING),
    Info("info", Logger.LOG_LEVEL_INFO),
    Start_Info("start", Logger.LOG_LEVEL_INFO),
    Stop_Info("stop", Logger.LOG_LEVEL_INFO),
    Pause_Info("pause", Logger.LOG_LEVEL_INFO);

    private final String mActivityName;
    private final String mLogLevel;

    Activity(String activityName, String logLevel) {
        mActivityName = activityName;
        mLogLevel = logLevel;
    }

    public String getActivityName() {
        return mActivityName;
    }

    /** One of the single-digit LOG_LEVEL constants of {@link Logger}. */
    public String getLogLevel() {
        return mLogLevel;
    }
}
