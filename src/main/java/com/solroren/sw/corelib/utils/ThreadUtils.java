package com.solroren.sw.corelib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Runs the action on the main thread once the time has passed; the caller goes on at once. */
    public static void sleep(long millis, Runnable action) {
        sMainHandler.postDelayed(action, millis);
    }
}
