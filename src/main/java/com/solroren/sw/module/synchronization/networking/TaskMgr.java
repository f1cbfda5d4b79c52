package com.solroren.sw.module.synchronization.networking;

import android.content.Context;

/**
 * Entry point of the sync task queue for the rest of the app.
 */
public class TaskMgr {

    /**
     * Runs the queued tasks, if any.
     */
    public static void resume(Context context) {
        TaskScheduler.schedule(context);
    }

    public static void cancel(Context context, String taskId, String category, boolean wait) {
        TaskScheduler.cancelTask(context, taskId, category, wait);
    }

    public static void cancelTasks(Context context, String category, boolean wait) {
        TaskScheduler.cancelTasks(context, category, wait);
    }
}
