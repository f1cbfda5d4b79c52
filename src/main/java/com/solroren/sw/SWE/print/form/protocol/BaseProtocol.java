/*
 * Callers drive a link with connect, any number of write calls and one disconnect. Each call
 * queues a task on one worker thread, so the subclass's open, send and close run one at a time, in
 * call order, and never on the caller's thread. The mConnected flag, shared by those tasks,
 * decides whether writes run and whether disconnect reports data sent. Listener callbacks are
 * posted to the main looper, so states arrive there in the order they were set.
 */
package com.solroren.sw.SWE.print.form.protocol;

import android.os.Handler;
import android.os.Looper;

import org.apache.log4j.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Link to a printer. Connecting, writing and disconnecting run in order on the link's own
 * thread; the listener hears the states on the main thread: 1 connecting, 2 connected,
 * 3 connection failed, 4 connection lost, 5 data sent (everything written and the link
 * closed), 0 none.
 */
public abstract class BaseProtocol {

    private static final Logger LOG = Logger.getLogger(BaseProtocol.class);

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTION_FAILED = 3;
    public static final int STATE_CONNECTION_LOST = 4;
    public static final int STATE_DATA_SENT = 5;

    public interface OnStateChangeListener {
        void onStateChnaged(int state);
    }

    /**
     * The single worker is what keeps open, send and close in order. Subclass socket fields are
     * touched only from this thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnStateChangeListener mListener;
    private volatile boolean mConnected;

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public void connect(final String address) {
        // Posted before the task is queued, so the listener hears connecting before connected or
        // failed.
        setState(STATE_CONNECTING);
        mExecutor.execute(() -> {
            try {
                open(address);
                mConnected = true;
                setState(STATE_CONNECTED);
            } catch (Exception e) {
                LOG.error("Connection to " + address + " failed", e);
                // Releases whatever open built before it failed. mConnected stays false, so any
                // writes queued later are dropped.
                close();
                setState(STATE_CONNECTION_FAILED);
            }
        });
    }

    public void write(final byte[] data) {
        mExecutor.execute(() -> {
            // Writes queued after a failed connect or a lost link are discarded with no state
            // change.
            if (!mConnected)
                return;
            try {
                send(data);
            } catch (Exception e) {
                LOG.error("Connection lost", e);
                // Clearing the flag makes every later queued write skip, so one lost link reports
                // STATE_CONNECTION_LOST only once.
                mConnected = false;
                close();
                setState(STATE_CONNECTION_LOST);
            }
        });
    }

    public void disconnect() {
        mExecutor.execute(() -> {
            boolean wasConnected = mConnected;
            mConnected = false;
            close();
            // Data sent is reported only if every earlier write succeeded. After a failure, only
            // STATE_NONE follows.
            if (wasConnected)
                setState(STATE_DATA_SENT);
            setState(STATE_NONE);
        });
        // shutdown still runs the queued disconnect task but refuses new tasks. A later connect or
        // write on this object throws RejectedExecutionException.
        mExecutor.shutdown();
    }

    private void setState(final int state) {
        // The listener is read when the post runs, so replacing it first redirects states already
        // pending.
        mMainHandler.post(() -> {
            if (mListener != null)
                mListener.onStateChnaged(state);
        });
    }

    /**
     * Opens the link to the address; throws when it cannot.
     */
    protected abstract void open(String address) throws Exception;

    protected abstract void send(byte[] data) throws Exception;

    /**
     * Closes the link, quietly.
     */
    protected abstract void close();
}
