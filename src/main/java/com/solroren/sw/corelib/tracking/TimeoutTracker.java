package com.solroren.sw.corelib.tracking;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread once the timeout has passed with no reset, such as the screen
 * lock after a time without user interaction.
 */
public class TimeoutTracker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAction;
    protected long mTimeout;

    public TimeoutTracker(long timeoutMillis, Runnable action) {
        mTimeout = timeoutMillis;
        mAction = action;
    }

    /** Starts the countdown again from the full timeout. */
    public void resetTimer() {
        resetTimer(mTimeout);
    }

    /** Starts the countdown again, this time with the given delay. */
    public void resetTimer(long delayMillis) {
        mHandler.removeCallbacks(mAction);
        mHandler.postDelayed(mAction, delayMillis);
    }

    /** Stops the countdown. */
    public void removeCallbacks() {
        mHandler.removeCallbacks(mAction);
    }
}
