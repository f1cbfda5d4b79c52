package com.solroren.sw.corelib.ui.toolbar.search;

/**
 * Debounces search typing: every start() moves the deadline to the given delay from now, and once
 * a whole delay passes without another start() the listener's performSearch runs, on a worker
 * thread.
 */
public class SearchStopperThread {

    private final ISearchStopperListener mListener;
    private final long mDelayMillis;
    private long mDeadline;
    private Thread mWorker;

    public SearchStopperThread(ISearchStopperListener listener, long delayMillis) {
        mListener = listener;
        mDelayMillis = delayMillis;
    }

    public synchronized void start() {
        mDeadline = System.currentTimeMillis() + mDelayMillis;
        if (mWorker == null) {
            mWorker = new Thread(this::waitAndRun, "SearchStopperThread");
            mWorker.start();
        }
    }

    private void waitAndRun() {
        while (true) {
            long rest;
            synchronized (this) {
                rest = mDeadline - System.currentTimeMillis();
                if (rest <= 0) {
                    mWorker = null;
                    break;
                }
            }
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
                synchronized (this) {
                    mWorker = null;
                }
                return;
            }
        }
        mListener.performSearch();
    }
}
