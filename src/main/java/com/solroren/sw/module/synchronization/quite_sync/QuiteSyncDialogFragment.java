/*
 * Builds an AlertDialog in code with a message line and a progress bar from 0 to 100. It is backed
 * by a QuiteSyncModel scoped to this fragment. Once the dialog shows, the fragment wires the retry
 * button, observes the model's progress, step and task-state values, and starts the sync only on a
 * fresh start. The step value chooses the message and enables or disables both buttons.
 */
package com.solroren.sw.module.synchronization.quite_sync;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.networking.Task;

/**
 * The automatic first sync after provisioning. It shows the step the QuiteSyncModel is at and its
 * progress; on an error it shows the message and offers to try again. When the sync is done the
 * state is set to NotNeed and the dialog closes.
 */
public class QuiteSyncDialogFragment extends DialogFragment {

    /**
     * The device identity the provisioning and the sync report is read from the phone state.
     */
    public static final String[] NEEDED_PERMISSION_TO_QUITE_SYNC = {Manifest.permission.READ_PHONE_STATE};

    private QuiteSyncModel mModel;
    private TextView mMessage;
    private ProgressBar mProgressBar;

    public static QuiteSyncDialogFragment getInstance() {
        return new QuiteSyncDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancel disabled, back presses and outside taps do nothing, so the dialog ends only
        // through the cancel button or STEP_DONE.
        setCancelable(false);
        // The ViewModel outlives configuration changes of this fragment, so the same model keeps
        // its sync and state across rotation.
        mModel = ViewModelProviders.of(this).get(QuiteSyncModel.class);
        if (savedInstanceState != null) {
            // Restoring from the bundle covers the case where the ViewModel itself was recreated,
            // such as after the process was restarted.
            mModel.restoreState(savedInstanceState);
        }

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        layout.setPadding(padding, padding, padding, padding);
        mMessage = new TextView(getContext());
        mMessage.setId(R.id.quite_sync_message);
        layout.addView(mMessage);
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        layout.addView(mProgressBar);

        // Retry gets a null listener here and its real one in the show listener. Without that,
        // AlertDialog's own button handling would dismiss the dialog on Retry.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_sync_title)
                .setView(layout)
                .setPositiveButton(R.string.quite_sync_retry, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> dismiss())
                .create();
        // getButton returns the buttons only once the dialog is shown, so the wiring and the
        // observers wait for onShow.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> mModel.doSync());
            observe(dialog);
            // After recreation the retained or restored model already holds the run, so only a
            // fresh start calls doSync.
            if (savedInstanceState == null) {
                mModel.doSync();
            }
        });
        return dialog;
    }

    private void observe(AlertDialog dialog) {
        // A null progress value is drawn as 0.
        mModel.getProgressObs().observe(this, progress -> mProgressBar.setProgress(progress == null ? 0 : progress));
        mModel.setStepObs(this, step -> {
            // Both buttons are enabled only at STEP_ERROR. Every other step, including null,
            // disables them, so the user can neither retry nor cancel while work runs.
            boolean error = step != null && step == QuiteSyncModel.STEP_ERROR;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(error);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(error);
            if (step == null) {
                return;
            }
            switch (step) {
                case QuiteSyncModel.STEP_CHECKING_DATA:
                    mMessage.setText(R.string.quite_sync_checking_data);
                    break;
                case QuiteSyncModel.STEP_PREPARE_DATA_TO_SYNC:
                    mMessage.setText(R.string.label_sync_export_files);
                    break;
                case QuiteSyncModel.STEP_SYNC:
                    mMessage.setText(R.string.quite_sync_synchronizing);
                    break;
                case QuiteSyncModel.STEP_ERROR:
                    mMessage.setText(getErrorMessage(mModel.getError()));
                    break;
                case QuiteSyncModel.STEP_DONE:
                    // The date is saved and the state set to NotNeed before dismiss is called.
                    mModel.saveSyncDate();
                    mModel.setQuiteSyncState(StateQuietSync.NotNeed);
                    dismiss();
                    break;
                default:
                    break;
            }
        });
        // A task error (licence, server, authentication) ends the quiet sync with its message.
        mModel.onTaskStateChangeObs(this, dbName -> {
            // Only the first task error is shown. Cancel is enabled, but Retry keeps whatever
            // state the step observer last gave it.
            Task[] errors = Task.getErrors(requireContext());
            if (errors.length > 0) {
                mMessage.setText(errors[0].getError().getLocalizedMessage());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }
        });
    }

    /**
     * Example: a QuiteSyncDbNotFoundException gives the no-available-database text. A null error,
     * or an exception whose localized message is null, gives the generic sync error. Any other
     * message is shown as it is.
     */
    private String getErrorMessage(Throwable error) {
        if (error instanceof QuiteSyncDbNotFoundException) {
            return getString(R.string.label_sync_no_available_db);
        }
        String message = error == null ? null : error.getLocalizedMessage();
        return message == null ? getString(R.string.error_sync_other) : message;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model writes its state into the same bundle that onCreateDialog later passes to
        // restoreState.
        mModel.saveState(outState);
    }
}
