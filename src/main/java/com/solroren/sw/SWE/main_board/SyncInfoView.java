package com.solroren.sw.SWE.main_board;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A screen showing the sync card (dashboard, main-board reports, routes). SyncInfoHelper fills
 * the card and calls back for the action of its button.
 */
public interface SyncInfoView {
    Context getContext();

    /**
     * @param info   the text of the card
     * @param status percent done, or a negative value to hide the progress
     * @param action the text of the button, empty to hide it
     */
    void setSyncDashBoard(String info, int status, String action);

    void setSyncDashVisible(boolean visible);

    void doShowSyncTaskList();

    void doExport();

    void doImport();

    LifecycleOwner getLifecycleOwner();

    ViewModelStoreOwner getViewModelStoreOwner();
}
