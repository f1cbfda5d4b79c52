package com.solroren.sw.module.synchronization.sync_activity;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.SyncException;

import java.security.cert.Certificate;

/**
 * Contract between SyncActivity, its presenter and the retained model.
 */
public interface SyncActivityContract {
    interface View extends BaseView {
        /**
         * Start services
         *
         * @param mmMode active database mobile mode
         */
        void startServices(int mmMode);

        /**
         * Start cancel notification service
         */
        void startCancelNotificationService();

        /**
         * Stop services
         *
         * @param mmMode active database mobile mode
         */
        void stopServices(int mmMode);

        /**
         * Used whenever the fragment key is not FRAGMENT_TO_SHOW_FROM_SYNC_ERROR.
         */
        void showQueueSyncFragment(boolean startFromDbManager, boolean isShowTasksPage);

        /**
         * Close this {@link SyncActivity}
         */
        void closeView();

        /**
         * Used instead of an error dialog when the secure storage is not loaded, right before the
         * screen closes.
         */
        void checkErrorsAndNotify();

        /**
         * dbName and taskRowId identify the failed sync task.
         */
        void showPinCodeRequestDialog(String dbName, long taskRowId);

        void showCertificateDialog(String dbName, CertificateException certError, long taskRowId);

        void showErrorToast(Throwable throwable);
    }

    interface Presenter extends BasePresenter<View, Model> {
        /**
         * Called only on first creation. Unless started from the DB manager, it reads the mobile
         * mode and stops services.
         */
        void initData(Bundle bundle);

        /**
         * Replaces the error data with the new intent's data and shows the matching dialog.
         */
        void updateData(Bundle extras);

        void showView();

        /**
         * Restarts services with the stored mode, or starts only the cancel notification service
         * when opened from the DB manager.
         */
        void onActivityExit();

        /**
         * Resets the failed task's error whatever the answer. It closes the screen when it was
         * opened for a sync error.
         */
        void certificateDialogAnswer(boolean isPositive);

        /**
         * A failure to generate the password is shown, but the error reset still runs.
         */
        void pinRequestDialogAnswer(boolean isPositive, String pin);
    }

    interface Model extends BaseModel {
        /**
         * initializing activity data
         *
         * @param bundle data from ActivityIntent
         */
        void intiData(Bundle bundle);

        /**
         * update activity data
         *
         * @param bundle data from ActivityIntent
         */
        void updateData(Bundle bundle);

        /**
         * set active db mobile mode
         */
        void setMmod(int mmod);

        /**
         * get active db mobile mode
         */
        int getMmmod();

        /**
         * initializing active db mobile mode
         */
        int initMmod();

        /**
         * get key of fragment to show
         */
        int getFragmentKey();

        /**
         * @return a true value if {@link SyncActivity} is started from the database manager
         */
        boolean isStartFromDbManager();

        /**
         * @return a {@code true} if the secure storage is loaded
         */
        boolean isUserAuthenticated();

        /**
         * @return is tasks page need to be opened
         */
        boolean isShowTasksPage();

        String getDbName();

        /**
         * get row id of the failed task
         */
        long getErrorTaskId();

        /**
         * get current error
         */
        SyncException getSyncException();

        /**
         * reset error of the failed task
         *
         * @throws Exception if the failed task can't be loaded or reset
         */
        void resetError() throws Exception;

        /**
         * save certificate
         */
        void saveCertificate(String addresString, Certificate cert);

        /**
         * generate new password
         */
        void generateNewPassword(String pinCode) throws Exception;

        /**
         * restore state after screen rotation
         *
         * @param savedInstanceState saved instanceState
         */
        void restoreState(Bundle savedInstanceState);

        /**
         * save state on screen rotation
         *
         * @param savedInstanceState saved instanceState
         */
        void saveState(Bundle savedInstanceState);
    }
}
