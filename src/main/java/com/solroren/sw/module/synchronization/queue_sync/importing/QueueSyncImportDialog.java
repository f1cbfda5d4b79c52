/*
 * Hosts the import in a non-cancelable dialog that either starts at once or first asks the user.
 * It shows step text and a progress bar fed by QueueSyncImportData LiveData. The view model is
 * scoped to the fragment and built by MyFactory, so it survives recreation, while the screen
 * orientation stays locked during the run. A static flag lets only one instance run: onStart
 * claims it and dismisses later duplicates, and onDismiss releases it only in the owning instance.
 * The outcome is forwarded to an activity-scoped QueueImportDialogCallBackViewModel.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.synchronization.R;

public class QueueSyncImportDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "importing" + "." + QueueSyncImportDialog.class.getSimpleName();
    private final static String KEY_DB_NAME = "KEY_DB_NAME";
    private final static String KEY_NEED_TO_ASK = "KEY_NEED_TO_ASK";
    private final static String KEY_IS_BUTTON_ENABLED = "KEY_IS_BUTTON_ENABLED";
    /**
     * Preference key set to true after a successful import.
     */
    public static final String SP_SHOW_DIALOG_AFTER_IMPORT = "spNeedToShowDialogAfterImportAndUpload";
    /**
     * Shared by all instances in the process; true while some dialog instance owns the running
     * import.
     */
    private static boolean alreadyRunning = false;
    private QueueSyncImportData mDataHolder;
    private String mDbName;
    private boolean mNeedToAsk;
    private boolean mIsButtonsEnabled;
    /**
     * True only in the instance that set alreadyRunning in onStart, so a dismissed duplicate
     * neither clears the flag nor unlocks rotation for the owner.
     */
    private boolean mOwnsRunningFlag;
    private Button mOkButton;
    private Button mCancelButton;


    public static QueueSyncImportDialog getInstance(String dbName) {
        return getInstance(dbName, false);
    }

    /**
     * needToAsk chooses between asking first, with Cancel shown and both buttons enabled, and
     * starting the import as soon as the dialog is built.
     */
    public static QueueSyncImportDialog getInstance(String dbName, boolean needToAsk) {
        QueueSyncImportDialog f = new QueueSyncImportDialog();
        Bundle args = new Bundle();
        args.putString(KEY_DB_NAME, dbName);
        args.putBoolean(KEY_NEED_TO_ASK, needToAsk);
        f.setCancelable(false);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh creation the arguments are read, and the buttons start enabled only in ask
        // mode. After recreation the saved state wins, which keeps OK enabled after a failure.
        if (savedInstanceState == null) {
            mDbName = getArguments().getString(KEY_DB_NAME);
            mIsButtonsEnabled = mNeedToAsk = getArguments().getBoolean(KEY_NEED_TO_ASK);
        } else {
            mDbName = savedInstanceState.getString(KEY_DB_NAME);
            mNeedToAsk = savedInstanceState.getBoolean(KEY_NEED_TO_ASK);
            mIsButtonsEnabled = savedInstanceState.getBoolean(KEY_IS_BUTTON_ENABLED);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fragment-scoped, so the same view model and its running task come back after recreation.
        mDataHolder = ViewModelProviders.of(this, new MyFactory(mDbName)).get(QueueSyncImportData.class);
        final QueueImportDialogCallBackViewModel importDialogCallBackViewModel = ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class);

        // The import starts here only on first creation, without asking and with no other instance
        // running. onCreateDialog runs before onStart, so alreadyRunning still reflects other
        // instances at this point.
        if (savedInstanceState == null && mNeedToAsk == false && !alreadyRunning)
            startImporting();
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_queue_sync_progress, null);
        mCancelButton = view.findViewById(R.id.dialog_queue_sync_progress_cancel_button);
        mCancelButton.setOnClickListener(this);
        mCancelButton.setVisibility(mNeedToAsk ? View.VISIBLE : View.GONE);
        mCancelButton.setEnabled(mIsButtonsEnabled);

        mOkButton = view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
        mOkButton.setOnClickListener(this);
        mOkButton.setEnabled(mIsButtonsEnabled);

        final TextView messageView = view.findViewById(R.id.dialog_queue_sync_progress_message);
        // The question stays until the first step value arrives, which replaces it with the
        // step-of-total text.
        if (mNeedToAsk)
            messageView.setText(R.string.label_sync_import_ask_to_import);
        mDataHolder.getStep().observe(this, integer -> messageView.setText(String.format(getString(R.string.label_sync_import_files), String.valueOf(integer), String.valueOf(mDataHolder.getStepsCount()))));
        final ProgressBar progressBar = view.findViewById(R.id.dialog_queue_sync_progress_bar);
        progressBar.setMax(100);
        mDataHolder.getProgress().observe(this, progress -> progressBar.setProgress(progress.intValue()));
        // On success the dialog closes and records the preference. On failure it shows the
        // exception message, or toString when the message is empty, and enables OK so the user can
        // close or retry. Both cases report to the activity.
        mDataHolder.getImportDone().observe(this, taskResult -> {
            if (taskResult.isSuccessful) {
                dismiss();
                SharedPrefsHlpr.putBoolean(SP_SHOW_DIALOG_AFTER_IMPORT, true);

            } else {
                String exMessage = taskResult.ex.getMessage();
                messageView.setText(TextUtils.isEmpty(exMessage) ? taskResult.ex.toString() : exMessage);
                mIsButtonsEnabled = true;
                mOkButton.setEnabled(true);
            }
            importDialogCallBackViewModel.sendActionImportDone(taskResult.isSuccessful);
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        return dialogBuilder.create();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putBoolean(KEY_NEED_TO_ASK, mNeedToAsk);
        outState.putBoolean(KEY_IS_BUTTON_ENABLED, mIsButtonsEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only the owner resets the flag and restores rotation.
        if (mOwnsRunningFlag) {
            // enable screen rotation if it was disabled
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            alreadyRunning = false;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A second instance shown while another owns the import closes itself at once.
        if (alreadyRunning) {
            dismiss();
        } else {
            alreadyRunning = true;
            mOwnsRunningFlag = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_queue_sync_progress_ok_button) {
            // In ask mode, OK disables both buttons and starts the import. After a failure OK is
            // re-enabled while Cancel stays disabled, so pressing OK again retries. Outside ask
            // mode, OK just closes the dialog.
            if (mNeedToAsk) {
                mIsButtonsEnabled = false;
                mCancelButton.setEnabled(false);
                mOkButton.setEnabled(mIsButtonsEnabled);
                startImporting();
            } else
                this.dismiss();
        } else if (v.getId() == R.id.dialog_queue_sync_progress_cancel_button) {
            dismiss();
        }
    }

    /**
     * Locks the orientation before starting; onDismiss in the owning instance unlocks it.
     */
    private void startImporting() {
        // disable screen rotation while the importing is alive
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mDataHolder.starImport();
    }


    /**
     * Ignores modelClass and always builds QueueSyncImportData with the stored name; the unchecked
     * cast holds only because the dialog requests that class.
     */
    private static class MyFactory extends ViewModelProvider.NewInstanceFactory {
        private String mDbName;

        MyFactory(String dbName) {
            mDbName = dbName;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new QueueSyncImportData(mDbName);
        }
    }


}
