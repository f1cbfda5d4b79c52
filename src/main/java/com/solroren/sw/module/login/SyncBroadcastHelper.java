/*
 * Relays sync-related broadcasts to one SyncListener. register stores the listener and subscribes
 * three BroadcastListener objects, each bound to one action, with BroadcastManager; unregister
 * removes those same instances. isSyncInProgress sends an ordered broadcast whose final result
 * comes back to mSyncInProgressReceiver, which passes the reported flag to the listener. Every
 * callback reads mListener without a null check, so register must run before any of them can fire.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.sw.corelib.broadcast.BroadcastListener;
import com.solroren.sw.corelib.broadcast.BroadcastManager;

import java.util.Objects;

public class SyncBroadcastHelper {
    public interface SyncListener {
        void updateDbList();
        void syncStarted();
        void syncFinished();
        void syncInProgress(boolean value);
    }

    private SyncListener mListener;
    private Context mContext;

    private BroadcastListener mUpdateDatabaseSpinnerListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.updateDbList();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";
        }
    };

    private BroadcastListener mSyncStartedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.syncStarted();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
        }
    };

    private BroadcastListener mSyncFinishedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.syncFinished();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
        }
    };

    public SyncBroadcastHelper(Context context){
        this.mContext = context;
    }

    public void register(SyncListener listener) {
        Objects.requireNonNull(listener, "listener can't be NULL");
        // The listener is stored before subscribing so a broadcast delivered right after subscribe
        // already finds it.
        mListener = listener;
        BroadcastManager.instance().subscribe(mUpdateDatabaseSpinnerListener);
        BroadcastManager.instance().subscribe(mSyncStartedListener);
        BroadcastManager.instance().subscribe(mSyncFinishedListener);
    }

    /**
     * mListener is left in place, so a pending in-progress reply can still reach it after
     * unregistering.
     */
    public void unregister() {
        BroadcastManager.instance().unsubscribe(mUpdateDatabaseSpinnerListener);
        BroadcastManager.instance().unsubscribe(mSyncStartedListener);
        BroadcastManager.instance().unsubscribe(mSyncFinishedListener);
    }

    public void isSyncInProgress() {
        // Ordered broadcast starting with RESULT_OK and no extras; other receivers may put
        // SYNC_IN_PROGRESS into the result extras, and this helper's receiver gets the final
        // result last.
        mContext.sendOrderedBroadcast(new Intent("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS"), null, mSyncInProgressReceiver, null, Activity.RESULT_OK, null, null);
    }

    private BroadcastReceiver mSyncInProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) supplies an empty Bundle when none was set, so getBoolean
            // yields false if no receiver answered.
            mListener.syncInProgress(getResultExtras(true).getBoolean("SYNC_IN_PROGRESS"));
        }
    };
}
