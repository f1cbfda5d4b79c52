/*
 * Non-cancelable progress dialog for one queue sync export, built as view, presenter and model.
 * getInstance packs the database name, the fast and first-sync switches and the flags into
 * arguments. onCreate restores them from the arguments or from saved state, then gets a
 * QueueSyncExportDialogModel through MyFactory, scoped to this fragment so it outlives recreation.
 * The presenter drives the View methods: updateProgress moves the bar, while onDone, onBlocked and
 * onError update the dialog and pass the outcome to an activity-scoped
 * QueueExportDialogCallBackViewModel that the host activity observes.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpDialogFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class QueueSyncExportDialog extends MvpDialogFragment<QueueSyncExportDialogContract.Presenter> implements QueueSyncExportDialogContract.View {

    public static final String TAG = "QueueSyncExportDialog";
    /**
     * Keys used both for the fragment arguments and for the saved instance state, so either source
     * fills the same fields.
     */
    private static String ARGS_DB_NAME = "ARGS_DB_NAME";
    private static String ARGS_IS_FAST_SYNC = "ARGS_IS_FAST_SYNC";
    private static String ARGS_IS_FIRST_SYNC = "ARGS_IS_FIRST_SYNC";
    private static String ARGS_SYNC_FLAGS = "ARGS_SYNC_FLAGS";
    private static String STATE_OK_BUTTON = "STATE_OK_BUTTON";

    private String mDbName;
    private boolean mIsFastSync;
    private boolean mIsFirstSync;
    private TextView mProgressMessage;
    private ProgressBar mProgressBar;
    private Button mOkButton;
    private boolean mIsOkButtonEnabled;
    private QueueSyncExportDialog.QueueExportDialogCallBackViewModel mActivityCallBack;

    private int mSyncFlags;

    public static com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog getInstance(String dbName, boolean isFastSync, boolean isFirstSync, int syncFlags) {
        com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog dialog = new com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARGS_DB_NAME, dbName);
        arguments.putBoolean(ARGS_IS_FAST_SYNC, isFastSync);
        arguments.putBoolean(ARGS_IS_FIRST_SYNC, isFirstSync);
        arguments.putInt(ARGS_SYNC_FLAGS, syncFlags);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected QueueSyncExportDialogContract.Presenter createPresenter() {
        QueueSyncExportDialogContract.Presenter presenter = new QueueSyncExportDialogPresenter();
        presenter.setView(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, QueueSyncExportDialogContract.Presenter presenter) {
        super.onCreate(savedInstanceState, presenter);
        // A fresh instance reads the arguments and starts with OK disabled; after recreation the
        // saved state also restores whether OK was enabled.
        if (savedInstanceState == null) {
            mDbName = getArguments().getString(ARGS_DB_NAME);
            mIsFastSync = getArguments().getBoolean(ARGS_IS_FAST_SYNC);
            mIsFirstSync = getArguments().getBoolean(ARGS_IS_FIRST_SYNC);
            mSyncFlags = getArguments().getInt(ARGS_SYNC_FLAGS);
            mIsOkButtonEnabled = false;
        } else {
            mDbName = savedInstanceState.getString(ARGS_DB_NAME);
            mIsFastSync = savedInstanceState.getBoolean(ARGS_IS_FAST_SYNC);
            mIsFirstSync = savedInstanceState.getBoolean(ARGS_IS_FIRST_SYNC);
            mSyncFlags = savedInstanceState.getInt(ARGS_SYNC_FLAGS);
            mIsOkButtonEnabled = savedInstanceState.getBoolean(STATE_OK_BUTTON);
        }
        // Scoped to the activity, so outcome events reach observers registered there even though
        // this dialog dismisses itself.
        mActivityCallBack = ViewModelProviders.of(getActivity()).get(QueueExportDialogCallBackViewModel.class);

        QueueSyncExportDialog.MyFactory model = new QueueSyncExportDialog.MyFactory(mDbName, mIsFastSync, mIsFirstSync, mSyncFlags);
        // The factory is used only when this fragment has no model yet; after recreation the
        // existing model, and the export it holds, are returned.
        presenter.setModel(ViewModelProviders.of(this, model).get(QueueSyncExportDialogModel.class));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog; it closes through dismiss in
        // the outcome handlers or through closeDialog.
        setCancelable(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_progress, null);

        mOkButton = view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
        mOkButton.setEnabled(mIsOkButtonEnabled);
        mOkButton.setOnClickListener(v -> getPresenter().onOkButtonClick());

        ((TextView) view.findViewById(R.id.dialog_queue_sync_progress_title)).setText(getString(R.string.label_sync_exporting));
        mProgressMessage = view.findViewById(R.id.dialog_queue_sync_progress_message);
        mProgressMessage.setText(R.string.label_sync_export_files);
        mProgressBar = view.findViewById(R.id.dialog_queue_sync_progress_bar);
        // A max of 1000 gives one-decimal resolution: updateProgress multiplies by ten, so a
        // progress of 42.5 shows as 425 and 100 fills the bar.
        mProgressBar.setMax(1000);

        getPresenter().initData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARGS_DB_NAME, mDbName);
        outState.putBoolean(ARGS_IS_FAST_SYNC, mIsFastSync);
        outState.putBoolean(ARGS_IS_FIRST_SYNC, mIsFirstSync);
        outState.putInt(ARGS_SYNC_FLAGS, mSyncFlags);
        // Reads the live button state, so it needs onCreateDialog to have run; mIsOkButtonEnabled
        // alone would miss the enabling done in onDone and onError.
        outState.putBoolean(STATE_OK_BUTTON, mOkButton.isEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateProgress(double progress) {
        mProgressBar.setProgress((int) (progress * 10));
    }

    @Override
    public void onDone() {
        // Locale.US keeps the digits and layout of the stored timestamp the same whatever the
        // device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String lastSyncTryDate = simpleDateFormat.format(Calendar.getInstance().getTime());
        SyncSettingsUtils.setLastSyncTryDate(mDbName, lastSyncTryDate);

        mProgressMessage.setText(R.string.label_sync_add_data_to_queue);
        mOkButton.setEnabled(true);

        dismiss();

        Toast.makeText(getContext(), R.string.label_sync_add_data_to_queue, Toast.LENGTH_SHORT).show();
        mActivityCallBack.mOnDoneExport.doAction(true);
    }

    @Override
    public void onBlocked() {
        mActivityCallBack.mOnBlockedExport.doAction(true);
        dismiss();
    }

    @Override
    public void onError(Throwable throwable) {
        // Only a SyncException with FirstSyncMainDbExists closes the dialog; any other error
        // leaves it open, showing the message with OK enabled.
        if (throwable instanceof SyncException &&
                ((SyncException) throwable).code == ErrorCode.FirstSyncMainDbExists) {
            //main DB already exists: close without showing the error, it is still passed to the callback
            dismiss();
        } else {
            mProgressMessage.setText(throwable.getMessage());
            mOkButton.setEnabled(true);
        }
        mActivityCallBack.mErrorExport.doAction(throwable);
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public LifecycleOwner getDialogLifecycle() {
        return this;
    }

    /**
     * Shared between this dialog and the host activity: the dialog fires one event per outcome,
     * and the activity subscribes through the three observe methods.
     */
    public static class QueueExportDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<Boolean> mOnDoneExport = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnBlockedExport = new ActionLiveData<>();
        private ActionLiveData<Throwable> mErrorExport = new ActionLiveData<>();

        public void onDoneAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnDoneExport.observe(owner, observer);
        }

        public void onBlockedAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnBlockedExport.observe(owner, observer);
        }

        public void onErrorAction(LifecycleOwner owner, Observer<Throwable> observer) {
            mErrorExport.observe(owner, observer);
        }
    }


    /**
     * Passes the four constructor values into the model, which the no-argument creation of
     * NewInstanceFactory cannot do; the requested class is ignored and the cast is unchecked.
     */
    private static class MyFactory extends ViewModelProvider.NewInstanceFactory {
        private String mDbName;
        private boolean mIsFastSync;
        private boolean mIsFirstSync;
        private int mSyncFlags;

        MyFactory(String dbName, boolean isFastSync, boolean isFirstSync, int syncFlags) {
            mDbName = dbName;
            mIsFastSync = isFastSync;
            mIsFirstSync = isFirstSync;
            mSyncFlags = syncFlags;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new QueueSyncExportDialogModel(mDbName, mIsFastSync, mIsFirstSync, mSyncFlags);
        }
    }
}
