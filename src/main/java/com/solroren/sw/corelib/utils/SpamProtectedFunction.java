package com.solroren.sw.corelib.utils;

import android.os.SystemClock;

import com.solroren.sw.corelib.function.Function2;

/**
 * Wraps a function so that repeated calls run it only once: a call within the delay after the
 * last accepted call returns the default value instead.
 */
public class SpamProtectedFunction<T1, T2, R> {
    private final long mDelay;
    private final R mDefaultValue;
    private final Function2<T1, T2, R> mFunction;
    private long mLastRun = -1;

    public SpamProtectedFunction(long delay, R defaultValue, Function2<T1, T2, R> function) {
        mDelay = delay;
        mDefaultValue = defaultValue;
        mFunction = function;
    }

    private synchronized boolean accept() {
        long now = SystemClock.elapsedRealtime();
        if (mLastRun >= 0 && now - mLastRun < mDelay) {
            return false;
        }
        mLastRun = now;
        return true;
    }

    /** The protected function. */
    public Function2<T1, T2, R> getFunction() {
        return (t1, t2) -> accept() ? mFunction.run(t1, t2) : mDefaultValue;
    }
}
