package com.solroren.sw.module.synchronization.queue_sync.importing;

/**
 * Progress of the import: percent of the current package and the number of packages done.
 */
public interface IUpdateProgress {
    void updateProgress(double progress, int step);
}
