package com.solroren.sw.module.synchronization.queue_sync.export;

import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

/**
 * Builds the sync task(s) of a database in the background and reports back on the thread that
 * made it.
 */
public interface IExportQueueSyncData {

    interface IOnError {
        void onError(Throwable throwable, ClientDbParams params);
    }

    void startExport();

    boolean isDone();

    void setOnProgressListener(IProgressListener progressListener);

    void setOnBeginExport(Runnable onBeginExportCallback);

    void setOnDone(Runnable onDoneCallback);

    void setOnBlocked(Runnable onBlockedCallback);

    void setOnError(IOnError onError);
}
