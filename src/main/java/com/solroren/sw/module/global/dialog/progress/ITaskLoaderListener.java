package com.solroren.sw.module.global.dialog.progress;

/**
 * Common callbacks to be supported by all implementation of TaskLoader task
 */
public interface ITaskLoaderListener {

    /**
     * Called to notify the target UI when load process finished.
     * @param object loaded content
     */
    void onLoadFinished(Object object);

    /**
     * Called to notify the target UI when load process cancelled.
     */
    void onCancelLoad();
}
