/*
 * Presenter that forwards each call to the model or the view. It keeps no state beyond the two
 * references to them.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.os.Bundle;

/**
 * Accepting stores the certificate as trusted for the server's host; either answer then resets
 * the task's error so the sync runs again.
 */
public class CertificateDialogPresenter implements CertificateDialogContract.Presenter {

    /**
     * Both references must be set before any other call, because every method uses one of them
     * without a null check.
     */
    private CertificateDialogContract.View mView;
    private CertificateDialogContract.Model mModel;

    @Override
    public void setView(CertificateDialogContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(CertificateDialogContract.Model model) {
        mModel = model;
    }

    @Override
    public void init(Bundle arguments) {
        // The arguments go to the model first; setViewData later reads the certificate values back
        // from the model.
        mModel.setArgs(arguments);
    }

    @Override
    public void setViewData() {
        mView.setCertValues(mModel.getCertValues());
    }

    @Override
    public void positiveAnswer() {
        // The certificate is saved before the error reset. negativeAnswer does the reset alone,
        // without saving.
        mModel.saveCert();
        mModel.resetErrors();
    }

    @Override
    public void negativeAnswer() {
        mModel.resetErrors();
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
