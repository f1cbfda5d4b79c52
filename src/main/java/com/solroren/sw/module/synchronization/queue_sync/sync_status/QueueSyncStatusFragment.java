/*
 * Shows a plain ListView of the sync tasks for the database named in the last-sync setting. The
 * list is rebuilt on resume and on every ACTION_QUEUE_SYNC_CHANGE_STATE broadcast. The receiver is
 * registered only between onResume and onPause, so broadcasts refresh the page only while it is in
 * the foreground.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync_status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks page of the sync screen: the sync sessions (or, when the preference says so, all
 * queued tasks) of the database last chosen for sync, refreshed whenever a task changes state.
 */
public class QueueSyncStatusFragment extends Fragment {
    private static final String START_FROM_DB_MANAGER_KEY = "START_FROM_DB_MANAGER_KEY";

    private ListView mListView;

    private final BroadcastReceiver mTaskStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    public static Bundle getArgs(boolean startFromDbManager) {
        Bundle args = new Bundle();
        args.putBoolean(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list view is created in code, with no layout inflated; updateList depends on it
        // existing before onResume.
        mListView = new ListView(getContext());
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requireContext().registerReceiver(mTaskStateReceiver, new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE));
        // Refreshing right after registering picks up any state change that was broadcast while
        // the page was paused and unregistered.
        updateList();
    }

    @Override
    public void onPause() {
        // This mirrors the registration in onResume. unregisterReceiver throws if the receiver is
        // not registered, so the pairing of the two calls must stay.
        requireContext().unregisterReceiver(mTaskStateReceiver);
        super.onPause();
    }

    private void updateList() {
        LastSync lastSync = SettingsDb.getLastSync().getLast();
        // With no last sync, or one without a name, the list is empty and the task table is not
        // queried.
        List<DbQueueSync.SyncTaskModel> tasks = lastSync == null || lastSync.name == null
                ? new ArrayList<>()
                : DbQueueSync.getSyncTasks(lastSync.name);
        // Each refresh sets a new adapter built from a fresh query instead of changing the old
        // adapter's data.
        mListView.setAdapter(new QueueSyncStatusAdapter(getContext(), tasks));
    }
}
