/*
 * Declares the three roles of the certificate dialog. The presenter passes the dialog arguments to
 * the model, shows the model's certificate values in the view as a string array, and on either
 * answer asks the model to reset errors. Saving and restoring state go through the model.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

/**
 * The dialog that shows an untrusted server certificate and lets the user trust it.
 */
public interface CertificateDialogContract {
    interface View extends BaseView {
        void setCertValues(String[] data);
    }

    interface Presenter extends BasePresenter<View, Model> {
        void init(Bundle arguments);

        void setViewData();

        void positiveAnswer();

        void negativeAnswer();
    }

    interface Model extends BaseModel {
        void setArgs(Bundle arguments);

        void restoreState(Bundle state);

        void saveState(Bundle state);

        String[] getCertValues();

        void saveCert();

        void resetErrors();
    }
}
