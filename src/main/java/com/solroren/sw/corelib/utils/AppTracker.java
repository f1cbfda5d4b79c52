package com.solroren.sw.corelib.utils;

/**
 * Base of the app's usage tracker: the one created last is the one {@link #get()} returns.
 */
public abstract class AppTracker {
    private static AppTracker sInstance;

    protected AppTracker() {
        synchronized (AppTracker.class) {
            sInstance = this;
        }
    }

    public static AppTracker get() {
        synchronized (AppTracker.class) {
            return sInstance;
        }
    }

    /** A screen of the given name was shown. */
    public abstract void activityStart(String name);
}
