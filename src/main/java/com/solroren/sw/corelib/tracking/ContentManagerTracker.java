package com.solroren.sw.corelib.tracking;

/**
 * The countdown of the content manager: after uploads fail, it shows the upload-failed dialog
 * unless a later task resets it.
 */
public class ContentManagerTracker extends TimeoutTracker {

    public ContentManagerTracker(long timeoutMillis, Runnable action) {
        super(timeoutMillis, action);
    }

    /** Changes the timeout used by the next {@link #resetTimer()}. */
    public void setNewTime(long timeoutMillis) {
        mTimeout = timeoutMillis;
    }
}
