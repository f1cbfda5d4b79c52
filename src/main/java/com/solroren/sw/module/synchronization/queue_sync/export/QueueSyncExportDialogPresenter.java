package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Starts the export once per model and hands its progress, end, block or error to the view.
 */
public class QueueSyncExportDialogPresenter implements QueueSyncExportDialogContract.Presenter {

    private QueueSyncExportDialogContract.View mView;
    private QueueSyncExportDialogContract.Model mModel;

    @Override
    public void setView(QueueSyncExportDialogContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(QueueSyncExportDialogContract.Model model) {
        mModel = model;
    }

    /**
     * Observers are tied to the dialog's lifecycle; a recreated dialog observes again, and the
     * export already running goes on.
     */
    @Override
    public void initData() {
        LifecycleOwner owner = mView.getDialogLifecycle();
        mModel.onProgressObs(owner, mView::updateProgress);
        mModel.onDoneAction(owner, done -> mView.onDone());
        mModel.onBlockedAction(owner, blocked -> mView.onBlocked());
        mModel.onErrorAction(owner, mView::onError);
        if (!mModel.isExportStarted()) {
            mModel.startExport();
        }
    }

    @Override
    public void onOkButtonClick() {
        mView.closeDialog();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        mModel.saveState(outState);
    }
}
