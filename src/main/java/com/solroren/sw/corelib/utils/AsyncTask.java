package com.solroren.sw.corelib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs {@link #doInBackground} on a worker thread and hands progress and the result to the main
 * thread, like the platform AsyncTask: tasks run one after another, in the order they were
 * started; a cancelled task gets {@link #onCancelled} instead of {@link #onPostExecute}.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mCancelled;
    private Future<?> mFuture;

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    /** Hands progress to {@link #onProgressUpdate} on the main thread. */
    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!mCancelled) {
            sHandler.post(() -> onProgressUpdate(values));
        }
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /** Marks the task cancelled and, when asked, interrupts its running worker. */
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    /** Starts the task; call on the main thread. */
    @SafeVarargs
    public final synchronized AsyncTask<Params, Progress, Result> execute(Params... params) {
        onPreExecute();
        mFuture = sExecutor.submit(() -> {
            Result result;
            try {
                result = mCancelled ? null : doInBackground(params);
            } catch (RuntimeException e) {
                // As with the platform task, a failing background step ends the app.
                sHandler.post(() -> {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e);
                });
                return;
            }
            sHandler.post(() -> {
                if (mCancelled) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }
}
