/*
 * Keeps a screen's sync card in step with the queued sync task of the open database. Each matching
 * state broadcast, and each call to initSyncDashBoard, re-reads the task and picks one text,
 * progress value and button action for the card. The chosen action is stored so that a later click
 * on the card's button runs the matching SyncInfoView callback. A flag tracks registration, so
 * initSyncDashBoard may be called again and unRegisterReceiver only unregisters what was
 * registered.
 */
package com.solroren.sw.SWE.main_board;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

/**
 * Fills the sync card of a SyncInfoView from the background sync task of the active database:
 * the card is hidden while no task is under way, shows how far an exchange got, offers the import
 * once the data is loaded and the task list when the task failed or is blocked. The card follows
 * the task's state broadcasts from initSyncDashBoard until unRegisterReceiver.
 */
public class SyncInfoHelper implements View.OnClickListener {

    /**
     * Button actions that show stores for onClick; ACTION_NONE makes a click do nothing.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_EXPORT = 1;
    private static final int ACTION_IMPORT = 2;
    private static final int ACTION_SHOW_TASKS = 3;

    private final SyncInfoView mView;
    /**
     * Set on every call to show, so it matches the card as last drawn.
     */
    private int mAction = ACTION_NONE;
    /**
     * Keeps the receiver from being registered twice and from being unregistered when it was never
     * registered, which Android rejects with an IllegalArgumentException.
     */
    private boolean mIsReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no database name is taken to apply to any database; one naming
            // another database is ignored, so the card shows only the active database's task.
            String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
            if (dbName == null || dbName.equals(MainDbProvider.getActiveDbName())) {
                showState();
            }
        }
    };

    public SyncInfoHelper(SyncInfoView view) {
        mView = view;
    }

    public void initSyncDashBoard() {
        // Skipped while the view has no context; showState below then also returns without
        // drawing.
        if (!mIsReceiverRegistered && mView.getContext() != null) {
            mView.getContext().registerReceiver(mReceiver, new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE));
            mIsReceiverRegistered = true;
        }
        // Draws the card at once, so it is correct before any broadcast arrives.
        showState();
    }

    public void unRegisterReceiver() {
        if (mIsReceiverRegistered) {
            mView.getContext().unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public void onClick(View v) {
        // ACTION_NONE matches no case, so the button does nothing while progress is shown or the
        // card is hidden.
        switch (mAction) {
            case ACTION_EXPORT:
                mView.doExport();
                break;
            case ACTION_IMPORT:
                mView.doImport();
                break;
            case ACTION_SHOW_TASKS:
                mView.doShowSyncTaskList();
                break;
        }
    }

    private void showState() {
        Context context = mView.getContext();
        if (context == null) {
            return;
        }
        // With no open database there is no task to read, and the card is hidden.
        DbQueueSync.SyncTaskModel task = MainDbProvider.isOpened() ? DbQueueSync.getSyncTask(MainDbProvider.getActiveDbName()) : null;
        if (task == null) {
            show(false, null, -1, ACTION_NONE, 0);
            return;
        }
        // An error message comes before pause and status: whatever the status, the card then
        // offers the task list.
        String error = task.getErrorMsg();
        if (error != null) {
            show(true, context.getString(R.string.label_sync_info_error, error), -1, ACTION_SHOW_TASKS, R.string.label_sync_info_details);
            return;
        }
        if (task.mInPause) {
            show(true, context.getString(R.string.label_sync_info_paused), -1, ACTION_EXPORT, R.string.label_sync_btn_sync);
            return;
        }
        // Progress is shown only while data is being sent or received; statuses not listed hide
        // the card as if there were no task.
        switch (task.getSyncStatus()) {
            case Exported:
            case Sending:
                // The raw status becomes a percentage; for example, status 2 gives (2 - 1) * 100 /
                // 4 = 25.
                show(true, context.getString(R.string.label_sync_info_sending), getPercent(task.mStatus), ACTION_NONE, 0);
                break;
            case Sent:
            case Loading:
                show(true, context.getString(R.string.label_sync_info_receiving), getPercent(task.mStatus), ACTION_NONE, 0);
                break;
            case Loaded:
                show(true, context.getString(R.string.label_sync_info_ready_to_import), -1, ACTION_IMPORT, R.string.label_sync_info_import);
                break;
            case Blocked:
                show(true, context.getString(R.string.label_sync_info_blocked), -1, ACTION_SHOW_TASKS, R.string.label_sync_info_details);
                break;
            default:
                show(false, null, -1, ACTION_NONE, 0);
                break;
        }
    }

    /**
     * The exchange goes from Exported (1) to Loaded (5): 0% at Exported, a quarter more per step.
     */
    private static int getPercent(int status) {
        // Integer arithmetic with the multiplication first: status 3 gives 2 * 100 / 4 = 50, and
        // status 5 gives 100. A status below 1 gives a negative value, which SyncInfoView treats
        // as no progress.
        return (status - 1) * 100 / 4;
    }

    private void show(boolean visible, String info, int percent, int action, int actionTextId) {
        mAction = action;
        if (visible) {
            // Texts are set only when the card is shown, so a hidden card keeps its previous
            // texts. An actionTextId of 0 gives an empty button text, which hides the button.
            mView.setSyncDashBoard(info, percent, actionTextId == 0 ? "" : mView.getContext().getString(actionTextId));
        }
        // Visibility is set after the texts, so a card that becomes visible already shows its new
        // content.
        mView.setSyncDashVisible(visible);
    }
}
