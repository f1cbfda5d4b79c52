/*
 * Decides what the sync screen does from the model's launch data. It either shows the queue pager
 * or walks the failed task's error through a pin-code dialog, a certificate dialog or a direct
 * reset, closing the screen afterwards when it was opened for that error. It also pairs stopping
 * background services on launch with restarting them on exit, both keyed by the same stored mode.
 * setModel and setView must run before any other call.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.os.Bundle;

import com.solroren.swe.sync.exceptions.CertificateException;

public class SyncActivityPresenter implements SyncActivityContract.Presenter {

    private SyncActivityContract.Model mModel;
    private SyncActivityContract.View mView;

    @Override
    public void setView(SyncActivityContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(SyncActivityContract.Model model) {
        mModel = model;
    }

    @Override
    public void initData(Bundle bundle) {
        mModel.intiData(bundle);
        // When opened from the database manager, nothing is stopped and -1 is stored as the mode.
        // Otherwise the active database's mode is stored and its services are stopped, to be
        // restarted by onActivityExit with that same value.
        if (mModel.isStartFromDbManager()) {
            mModel.setMmod(-1);
        } else {
            int mmMode = mModel.initMmod();
            mModel.setMmod(mmMode);
            mView.stopServices(mmMode);
        }
    }

    @Override
    public void updateData(Bundle extras) {
        mModel.updateData(extras);
        // Runs for every new intent whatever the fragment key, so an error delivered while the
        // pager is open still gets its dialog.
        showErrorDialog();
    }

    @Override
    public void showView() {
        if (mModel.getFragmentKey() != SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR) {
            mView.showQueueSyncFragment(mModel.isStartFromDbManager(), mModel.isShowTasksPage());
        } else {
            showError();
        }
    }

    @Override
    public void onActivityExit() {
        if (!mModel.isStartFromDbManager()) {
            mView.startServices(mModel.getMmmod());
        } else {
            mView.startCancelNotificationService();
        }
    }

    @Override
    public void certificateDialogAnswer(boolean isPositive) {
        if (isPositive) {
            // The cast holds when this answer follows the certificate dialog, which
            // showErrorDialog opens only for CertificateError.
            CertificateException certEx = (CertificateException) mModel.getSyncException();
            mModel.saveCertificate(certEx.serverAddr.getHost(), certEx.certificate);
        }
        // The reset runs on both answers; declining only skips saving the certificate.
        try {
            mModel.resetError();
        } catch (Exception e) {
            mView.showErrorToast(e);
        }
        if (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR) {
            mView.closeView();
        }
    }

    @Override
    public void pinRequestDialogAnswer(boolean isPositive, String pinCode) {
        if (isPositive) {
            try {
                mModel.generateNewPassword(pinCode);
            } catch (Exception e) {
                mView.showErrorToast(e);
            }
        }
        // A failed password generation is shown as a toast, but the error is still reset.
        try {
            mModel.resetError();
        } catch (Exception e) {
            e.printStackTrace();
            mView.showErrorToast(e);
        }
        if (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR) {
            mView.closeView();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        mModel.saveState(savedInstanceState);
    }


    private void showError() {
        // Without loaded secure storage no dialog is shown; the error check and notification are
        // left to Task and the screen closes.
        if (mModel.isUserAuthenticated()) {
            showErrorDialog();
        } else {
            mView.checkErrorsAndNotify();
            mView.closeView();
        }
    }

    private void showErrorDialog() {
        switch (mModel.getSyncException().code) {
            case AuthenticationRequired:
                mView.showPinCodeRequestDialog(mModel.getDbName(), mModel.getErrorTaskId());
                break;
            case CertificateError:
                mView.showCertificateDialog(mModel.getDbName(), (CertificateException) mModel.getSyncException(), mModel.getErrorTaskId());
                break;
            // Other error codes need no user input, so the failed task is reset right away.
            default:
                try {
                    mModel.resetError();
                } catch (Exception e) {
                    mView.showErrorToast(e);
                }
                if (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR)
                    mView.closeView();
                break;
        }
    }
}
