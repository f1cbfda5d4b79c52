package com.solroren.sw.corelib.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

/**
 * Wraps an action (Action0..Action4) so that a burst of calls, such as typing in a search field,
 * runs it once: each call restarts the delay, and when it ends the action runs on the main thread
 * with the arguments of the last call. {@link #getAction()} returns the wrapped action, of the
 * same interface as the one given.
 */
public class DelayedAction<T> {
    private static final long DEFAULT_DELAY = 500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mAction;
    private Runnable mPending;

    public DelayedAction(T action) {
        this(DEFAULT_DELAY, action);
    }

    public DelayedAction(long delay, T action) {
        mAction = Proxy.newProxyInstance(action.getClass().getClassLoader(), action.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(action, args);
                    }
                    schedule(delay, () -> {
                        try {
                            method.invoke(action, args);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                        }
                    });
                    return null;
                });
    }

    private synchronized void schedule(long delay, Runnable run) {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
        }
        mPending = run;
        mHandler.postDelayed(run, delay);
    }

    /** The delayed action. */
    @SuppressWarnings("unchecked")
    public <A> A getAction() {
        return (A) mAction;
    }
}
