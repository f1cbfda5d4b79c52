package com.solroren.sw.module.synchronization.queue_sync.importing;

/**
 * Hears the outcome of an import run.
 */
public interface IOnImportDone {
    void onImportDone(QueueSyncImportData.TaskResult taskResult);
}
