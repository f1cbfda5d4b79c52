package com.solroren.swe.sync.utils;

/**
 * Receives the progress of a long operation, in percent, and tells it whether to stop.
 */
public interface IProgressListener {
    void onProgress(double progress);

    boolean isCanceled();
}
