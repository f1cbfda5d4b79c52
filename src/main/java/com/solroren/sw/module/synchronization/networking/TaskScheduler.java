/*
 * Runs queued synchronization tasks stored in the syncTasks table one at a time through a single
 * unique WorkManager job. schedule queues TaskWorker. Its doWork loads tasks in turn, stamps each
 * with a new attempt number, executes it and loads the next. It stops when no task is loaded, when
 * the worker is stopped, or when a failed task raises the priority floor above the next task;
 * tasks still left re-queue the job after a delay. currentTask is the shared state: it is read and
 * written under csTask, and cancelTask, cancelTasks and pause can wait on that monitor until the
 * worker calls notifyAll after a task ends.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;

import java.util.concurrent.TimeUnit;

class TaskScheduler {
    private static final String TAG = "com.solroren.sw.module.synchronization.networking.TaskScheduler";

    /**
     * A row qualifies only if neither it nor any earlier row (rowid not greater) with the same
     * taskId and category has a nonzero inPause, so one paused row hides every later row of that
     * task; LIMIT 1 makes the result either 1 or no row.
     */
    static final String SQL_IS_TASK_EXISTS =
            "SELECT 1 FROM syncTasks s " +
            "WHERE NOT EXISTS(" +
                "SELECT 1 FROM syncTasks t WHERE t.rowid<=s.rowid AND t.taskId=s.taskId AND t.category=s.category AND t.inPause <> 0" +
            ") LIMIT 1";

    /**
     * Highest attempt stamp across all rows; doWork reads it once per run and stamps each task it
     * takes with this value plus one.
     */
    static final String SQL_GET_ATTEMPT = "SELECT max(attempt) FROM syncTasks";

    /**
     * removeTask, cancelTask and cancelTasks each replace [cond] with their own WHERE condition.
     */
    static final String SQL_DEL_TASK = "DELETE FROM syncTasks WHERE [cond]";

    /**
     * Delay in milliseconds before doWork re-queues itself while tasks remain.
     */
    static final int TASK_RESTART_DELAY = 10000;

    /**
     * Serves as both the unique work name and the tag; every enqueue and cancelUniqueWork uses it,
     * so all requests join one chain.
     */
    private static final String WORK_NAME = "sync scheduler";

    /**
     * Also used as the notification id, so hideActiveIcon cancels exactly the notification that
     * showActiveIcon posted.
     */
    private static final int ICON_ACTIVE = R.drawable.ic_fastsync_active;
    private static final int ICON_PASSIVE = R.drawable.ic_fastsync_passive;

    /**
     * Guards currentTask and the task table edits, and is the monitor that waiters block on until
     * the worker calls notifyAll.
     */
    private static final Object csTask = new Object();
    /**
     * Held for the whole of doWork, so two worker instances never run the task loop at the same
     * time.
     */
    private static final Object csRunning = new Object();

    /**
     * Task being run by doWork, or null between runs; read and written only under csTask.
     */
    private static Task currentTask = null;

    /**
     * Looks for a task with Task.load and, if one is found, starts the worker with no delay; if
     * that task has a higher priority than the one running now, the running one is paused first.
     */
    public static void schedule(Context context) {
        context = context.getApplicationContext();

        synchronized (csTask) {
            Task task = Task.load(context, Integer.MAX_VALUE - 1);
            if (task != null) {
                // Если сейчас выполняется задача с меньшим приоритетом, приостанавливаем её выполнение
                if ((currentTask != null) && (task.getPriority() > currentTask.getPriority()))
                    currentTask.pause(context);

                // Запускаем планировщик
                schedule(context, 0);
            }
        }
    }

    /**
     * APPEND_OR_REPLACE queues this request after any unfinished work named WORK_NAME, or starts a
     * new chain if that work was cancelled or failed, so runs follow one another instead of
     * overlapping.
     */
    private static void schedule(Context context, int delay) {
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(TaskWorker.class)
                        .addTag(WORK_NAME)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }

    /**
     * Cancels the running task if it is the row being removed, then deletes that row; both happen
     * under csTask, so doWork cannot swap currentTask in between.
     */
    static void removeTask(Context context, long rowId) {
        synchronized (csTask) {
            if ((currentTask != null) && (currentTask.getRowId() == rowId))
                currentTask.cancel(context);

            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "rowid=" + rowId));
        }
    }

    /**
     * Cancels the running task if both taskId and category match and, when wait is set, blocks
     * until the worker reports that the task ended; it then deletes every row for that pair. wait
     * releases the monitor, which lets doWork enter its csTask block and call notifyAll. If the
     * wait is interrupted, the trace is printed and the delete still runs.
     */
    public static void cancelTask(Context context, String taskId, String category, boolean wait) {
        synchronized (csTask) {
            if ((currentTask != null) && currentTask.getTaskId().equals(taskId) && (currentTask.getCategory().equals(category))) {
                currentTask.cancel(context);

                // ждём, пока текущая задача не завершится
                if (wait) {
                    try {
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "taskId='" + escape(taskId) + "' AND category='" + escape(category) + "'"));
        }
    }

    /**
     * Works like cancelTask but matches on category alone: it cancels a running task of that
     * category and deletes all of that category's rows.
     */
    public static void cancelTasks(Context context, String category, boolean wait) {
        synchronized (csTask) {
            if ((currentTask != null) && currentTask.getCategory().equals(category)) {
                currentTask.cancel(context);

                // ждём, пока текущая задача не завершится
                if (wait) {
                    try {
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "category='" + escape(category) + "'"));
        }
    }

    // Экранирует одинарные кавычки для подстановки в SQL-литерал
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Cancelling the unique work keeps queued requests from starting and makes WorkManager stop a
     * running worker, which calls onStopped. With wait, the running task is also paused here and
     * the caller blocks until doWork calls notifyAll; with no running task it returns at once.
     */
    public static void pause(Context context, boolean wait) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);

        if (wait) {
            synchronized (csTask) {
                if (currentTask != null) {
                    currentTask.pause(context);

                    // ждём когда текущая задача будет приостановлена
                    try {
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Narrows the long result of SQL_GET_ATTEMPT to int.
     */
    private static int getAttempt() {
        return (int)SettingsDbProvider.queryForLong(SQL_GET_ATTEMPT);
    }

    /**
     * True when SQL_IS_TASK_EXISTS gives a value above zero, that is, when some unpaused task row
     * is left.
     */
    private static boolean isTaskExists() {
        return SettingsDbProvider.queryForLong(SQL_IS_TASK_EXISTS) > 0;
    }

    /**
     * Worker that drains the task table. doWork returns success in every case; a later run comes
     * from a new delayed request, not from a WorkManager retry.
     */
    public static class TaskWorker extends Worker {
        private Context ctx;

        public TaskWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);

            ctx = context;

            // Prepares the settings database and secure storage before doWork queries them.
            SettingsDbProvider.init(ctx);
            SecureStorage.load(ctx);
        }

        @Override
        public Result doWork() {
            synchronized (csRunning) {
                boolean restart = false;

                Logger.log(Event.SyncManager, Activity.Start, TAG);
                {
                    // The attempt is read once: each Task.load in this run passes the same value,
                    // while each task taken is saved with attempt + 1.
                    int attempt;
                    synchronized (csTask) {
                        attempt = getAttempt();
                        currentTask = Task.load(ctx, attempt);
                    }

                    if (currentTask != null) {
                        hidePassiveIcon(ctx);
                        // Without a network connection the loop is skipped and control goes
                        // straight to the restart check below.
                        if (Task.checkNetworkConnection(ctx)) {
                            // Нижняя граница приоритета: после неудачного выполнения задачи
                            // задачи с меньшим приоритетом не выполняются
                            int priority = Short.MIN_VALUE;
                            // For example, if a task of priority 5 fails, a following task of
                            // priority 3 ends the loop, while one of priority 5 or 7 still runs.
                            try {
                                // ищем и выполняем задачи с приоритетом >= priority
                                while ((currentTask != null) && !isStopped() && (currentTask.getPriority() >= priority)) {
                                    // Помечаем задачу как загруженную в обработку
                                    currentTask.attempt = attempt + 1;
                                    // The save happens before execute, so the new stamp is stored
                                    // even if execute throws.
                                    currentTask.save(ctx);

                                    // сама отработка задачи
                                    if (!currentTask.execute(ctx))
                                        priority = currentTask.getPriority();

                                    // Загружаем следующую задачу
                                    synchronized (csTask) {
                                        // если нас остановили, не пытаемся искать следующую задачу
                                        if (!isStopped())
                                            currentTask = Task.load(ctx, attempt);
                                        else currentTask = null;

                                        // Wakes cancelTask, cancelTasks and pause callers after
                                        // every task, even when the loop goes on with another one.
                                        csTask.notifyAll();
                                    }
                                }
                            } catch (Exception e) {
                                // An exception ends the loop for this run; the block below still
                                // clears currentTask and decides whether to restart.
                                e.printStackTrace();
                                Logger.log(Event.SyncManager, Activity.Failed, e);
                            }
                        }

                        // This runs whenever a task was loaded at the start, even if the network
                        // check failed or the loop threw.
                        synchronized (csTask) {
                            currentTask = null;
                            // Проверяем – остались ли ещё задачи в БД
                            restart = isTaskExists();
                            if (restart) {
                                // Запускаем через 10 секунд
                                if (!isStopped())
                                    schedule(ctx, TASK_RESTART_DELAY);
                                showPassiveIcon(ctx);
                            }
                            // Будим потоки, ожидающие завершения текущей задачи
                            csTask.notifyAll();
                        }
                    }
                }
                // Logs Paused when tasks remain for a later run, and Stop otherwise, including
                // when no task was found at the start.
                Logger.log(Event.SyncManager, restart ? Activity.Paused : Activity.Stop);
            }

            return Result.success();
        }

        @Override
        public void onStopped() {
            // Called when WorkManager stops or cancels the work; the running task is asked to
            // pause, and the loop, which checks isStopped, loads no next task.
            Logger.log(Event.SyncManager, Activity.Pause);
            synchronized (csTask) {
                if (currentTask != null)
                    currentTask.pause(ctx);
            }
        }
    }

    /**
     * Posts an ongoing notification that does not cancel itself on tap, so it stays until
     * hideActiveIcon cancels the same id.
     */
    static void showActiveIcon(Context context) {
        Notification notification = getActiveNotification(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ICON_ACTIVE, notification);
    }

    private static Notification getActiveNotification(Context context) {
        return new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(ICON_ACTIVE)
                .setContentTitle(context.getString(R.string.label_sync_title))
                .setOngoing(true)
                .setAutoCancel(false).build();
    }

    static void hideActiveIcon(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ICON_ACTIVE);
    }

    static void showPassiveIcon(Context context) {
    }

    static void hidePassiveIcon(Context context) {
    }
}
