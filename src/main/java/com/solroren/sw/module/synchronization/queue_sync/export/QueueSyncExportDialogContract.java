/*
 * Declares the roles of the export progress dialog. The model starts the export, reports whether
 * it has already started, and saves and restores its state. It also exposes progress, begin, done,
 * blocked and error events, each observed through a lifecycle owner. The view supplies that owner,
 * renders each event and closes when asked.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

/**
 * The export progress dialog: the model runs the export, the presenter passes its progress and
 * outcome to the view.
 */
public interface QueueSyncExportDialogContract {
    interface View extends BaseView {
        void updateProgress(double progress);

        void onDone();

        void onBlocked();

        void onError(Throwable throwable);

        void closeDialog();

        LifecycleOwner getDialogLifecycle();
    }

    interface Presenter extends BasePresenter<View, Model> {
        void initData();

        void onOkButtonClick();
    }

    interface Model extends BaseModel {
        void startExport();

        /**
         * Lets a presenter skip starting the export a second time when the dialog is recreated but
         * the model remains.
         */
        boolean isExportStarted();

        void restoreState(Bundle savedInstanceState);

        void saveState(Bundle outState);

        void onProgressObs(LifecycleOwner owner, Observer<Double> observer);

        void onBeginAction(LifecycleOwner owner, Observer<Double> observer);

        void onDoneAction(LifecycleOwner owner, Observer<Boolean> observer);

        void onBlockedAction(LifecycleOwner owner, Observer<Boolean> observer);

        void onErrorAction(LifecycleOwner owner, Observer<Throwable> observer);
    }
}
