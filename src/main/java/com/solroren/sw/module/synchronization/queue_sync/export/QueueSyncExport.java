/*
 * Runs one queue sync export on a background thread and reports its outcome through callbacks.
 * QueueSyncExport is the facade: its setters store callbacks on the ThreadWorker, and startExport
 * spawns the worker thread. The worker builds one or two SyncTask objects from the first-sync
 * switch and the direction flags, then runs them. It posts the begin, progress, done, blocked and
 * error callbacks through itself as a Handler, so they run on the looper of the thread that
 * created it, not on the worker thread. The done callback passes through the wrapper from
 * initListeners, which sets mIsDone before calling the caller's callback.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.content.Context;
import android.os.Handler;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.DbManagerEvents;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

public class QueueSyncExport implements IExportQueueSyncData {

    /**
     * Bit masks tested against syncFlags with a bitwise AND; either or both may be set.
     */
    private static final int SYNC_CONTENT_TO_SERVER = 0x59519;
    private static final int SYNC_CONTENT_FROM_SERVER = 0x26ae6;

    private QueueSyncExport.ThreadWorker mWorkThread;
    private Runnable mOnDone;
    private boolean mIsDone;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the creating
     * thread; that thread must have a looper, and every callback posted below runs there.
     */
    private static class ThreadWorker extends Handler implements Runnable {
        private final ClientDbParams dbParams;
        private final boolean fastSync;
        private final boolean firstSync;
        private final int syncFlags;
        private IExportQueueSyncData.IOnError onErrorCallBack;
        private IProgressListener progressListener;
        private Runnable onDoneCallback;
        private Runnable onBlockedCallback;
        private Runnable onBeginCallback;

        private Thread thread;

        private ThreadWorker(ClientDbParams dbParams, boolean fastSync, boolean firstSync, int syncFlags) {
            this.dbParams = dbParams;
            this.fastSync = fastSync;
            this.firstSync = firstSync;
            this.syncFlags = syncFlags;
        }

        /**
         * On a normal sync, DbManagerEvents are saved before any work and cleared only after a
         * task has run; when the sync is blocked or an exception is thrown, they stay saved.
         */
        @Override
        public void run() {
            Logger.log(Event.SyncExport, Activity.Start);
            if (!firstSync)
                DbManagerEvents.saveDbManagerEvents();

            SyncTask task = null;
            try {

                post(() -> { //Runs on the handler's thread
                    if (onBeginCallback != null) {
                        onBeginCallback.run();
                    }
                });

                // Wraps the caller's listener. A value equal to the previous one is dropped, and
                // each new value is posted to the handler thread. progressListener is read at
                // delivery time, so a listener set after the start still receives later values.
                IProgressListener progressListener = new IProgressListener() {

                    double prevValue = 0d;

                    @Override
                    public void onProgress(double value) {
                        if (prevValue != value) {
                            ThreadWorker.this.post(() -> { //Runs on the handler's thread
                                if (ThreadWorker.this.progressListener != null)
                                    ThreadWorker.this.progressListener.onProgress(value);
                            });
                            prevValue = value;
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }
                };

                Context context = CoreApplication.getContext();
                IProgressListener secondPartProgress = null;
                if (firstSync) {
                    task = SyncTask.createFirstSyncTask(context, dbParams, syncFlags, progressListener);
                } else {
                    // With the to-server bit set, the upload task is built first; fast mode picks
                    // the fast task and skips the statistics update. Example: both bits set give
                    // an upload task with withDownload true, then a separate download task below.
                    if ((syncFlags & SYNC_CONTENT_TO_SERVER) != 0) {
                        if (fastSync) {
                            boolean withDownload = ((syncFlags & SYNC_CONTENT_FROM_SERVER) != 0);
                            task = SyncTask.createFastSyncTask(context, dbParams, SyncSettingsUtils.getShardId(), withDownload, progressListener);
                        } else {
                            DeviceInfoHelper.updateStatisticInfo(context);

                            boolean withDownload = ((syncFlags & SYNC_CONTENT_FROM_SERVER) != 0);
                            task = SyncTask.createSyncToServerTask(context, dbParams, syncFlags, SyncSettingsUtils.getShardId(), withDownload, progressListener);
                        }
                        // No-op listener: when an upload ran first, the download part reports no
                        // progress, so the bar shows only the upload.
                        secondPartProgress = new IProgressListener() {
                            @Override
                            public void onProgress(double value) {
                            }

                            @Override
                            public boolean isCanceled() {
                                return false;
                            }
                        };
                    }
                    // Any upload task is run here before it is replaced by the download task, so
                    // with both bits set the two run one after the other on this thread.
                    if ((syncFlags & SYNC_CONTENT_FROM_SERVER) != 0) {
                        if (secondPartProgress == null) {
                            secondPartProgress = progressListener;
                        }
                        if (task != null) {
                            task.saveAndRun(context);
                        }
                        task = SyncTask.createSyncToClientTask(context, dbParams, syncFlags, SyncSettingsUtils.getShardId(), secondPartProgress);
                    }
                }

                // On a normal sync with neither direction bit set, task stays null; that case goes
                // to onBlockedCallback and is logged as an empty file, not as an error.
                if (task != null) {
                    task.saveAndRun(context);
                    post(() -> { //Runs on the handler's thread
                        if (onDoneCallback != null) {
                            onDoneCallback.run();
                        }
                    });

                    Logger.log(Event.SyncExport, Activity.Stop, "fileSize=" + dbParams.getExpDb().length());
                    if (!firstSync)
                        DbManagerEvents.clearDbManagerEvents();
                } else {
                    post(() -> { //Runs on the handler's thread
                        if (onBlockedCallback != null) {
                            onBlockedCallback.run();
                        }
                    });

                    Logger.log(Event.SyncExport, Activity.Stop, "file is empty");
                }
                // The update check and the NotStarted broadcast run after both done and blocked
                // outcomes, but are skipped when an exception is thrown.
                AppUpdater.lookForUpdate(context, dbParams.getDbName());
                SyncTask.sendBroadcast(context, dbParams.getDbName(), SyncTask.Status.NotStarted);
            } catch (final Exception e) {
                e.printStackTrace();
                post(() -> { //Runs on the handler's thread
                    if (onErrorCallBack != null) {
                        onErrorCallBack.onError(e, dbParams);
                    }
                });

                Logger.log(Event.SyncExport, Activity.Crash, e);
                Logger.log(Event.SyncExport, Activity.Failed);
            }

        }

        public void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public boolean isThreadWorking() {
            return thread != null && thread.isAlive();
        }

        /**
         * Interrupts the thread and drops the reference; whether the running task stops depends on
         * it responding to the interrupt.
         */
        public void cancel() {
            if (isThreadWorking()) {
                thread.interrupt();
                thread = null;
            }
        }

    }

    public QueueSyncExport(ClientDbParams dbParams, boolean fastSync, boolean firstSync, int syncFlags) {
        mWorkThread = new QueueSyncExport.ThreadWorker(dbParams, fastSync, firstSync, syncFlags);
        initListeners();
    }

    @Override
    public void startExport() {
        mWorkThread.startThread();
        // mIsDone is reset after the thread starts; it becomes true only through the wrapped done
        // callback from initListeners.
        mIsDone = false;
    }

    @Override
    public boolean isDone() {
        return mIsDone;
    }

    @Override
    public void setOnProgressListener(IProgressListener progressListener) {
        mWorkThread.progressListener = progressListener;
    }

    @Override
    public void setOnBeginExport(Runnable onBeginExportCallback) {
        mWorkThread.onBeginCallback = onBeginExportCallback;
    }

    /**
     * The caller's done callback is kept here rather than on the worker, so the wrapper from
     * initListeners can set mIsDone first.
     */
    @Override
    public void setOnDone(Runnable onDoneCallback) {
        mOnDone = onDoneCallback;
    }

    @Override
    public void setOnBlocked(Runnable onBlockedCallback) {
        mWorkThread.onBlockedCallback = onBlockedCallback;
    }

    @Override
    public void setOnError(IExportQueueSyncData.IOnError onError) {
        mWorkThread.onErrorCallBack = onError;
    }

    private void initListeners() {
        mWorkThread.onDoneCallback = () -> {
            mIsDone = true;
            if (mOnDone != null) {
                mOnDone.run();
            }
        };
    }
}
