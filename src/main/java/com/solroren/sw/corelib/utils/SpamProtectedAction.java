package com.solroren.sw.corelib.utils;

import android.os.SystemClock;

import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Wraps an action (Action0..Action4) so that repeated calls, such as a double tap, run it only
 * once: a call within the delay after the last accepted call is dropped. {@link #getAction()}
 * returns the wrapped action, of the same interface as the one given.
 */
public class SpamProtectedAction<T> {
    private static final long DEFAULT_DELAY = 1000L;

    private final Object mAction;
    private final long mDelay;
    private long mLastRun = -1;

    public SpamProtectedAction(T action) {
        this(DEFAULT_DELAY, action);
    }

    public SpamProtectedAction(Action1<T> action) {
        this(DEFAULT_DELAY, action);
    }

    public SpamProtectedAction(Action0 action) {
        mDelay = DEFAULT_DELAY;
        mAction = protect(action);
    }

    public SpamProtectedAction(long delay, T action) {
        mDelay = delay;
        mAction = protect(action);
    }

    public SpamProtectedAction(long delay, Action1<T> action) {
        mDelay = delay;
        mAction = protect(action);
    }

    private Object protect(Object action) {
        return Proxy.newProxyInstance(action.getClass().getClassLoader(), action.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(action, args);
                    }
                    if (accept()) {
                        try {
                            return method.invoke(action, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return null;
                });
    }

    private synchronized boolean accept() {
        long now = SystemClock.elapsedRealtime();
        if (mLastRun >= 0 && now - mLastRun < mDelay) {
            return false;
        }
        mLastRun = now;
        return true;
    }

    /** The protected action. */
    @SuppressWarnings("unchecked")
    public <A> A getAction() {
        return (A) mAction;
    }
}
