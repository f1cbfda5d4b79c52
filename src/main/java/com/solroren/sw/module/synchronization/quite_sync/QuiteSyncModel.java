/*
 * A view model that runs a quiet sync of the last used database and reports its state to a dialog
 * through LiveData. doSync starts a background thread that checks the database still exists on its
 * server and posts the result to mThreadReceiver. The observer then calls prepareDataToSync on the
 * observer's side, which runs an export whose callbacks set progress, error or STEP_SYNC. From
 * STEP_SYNC, queue broadcasts move the step to STEP_DONE. Two broadcast receivers are registered
 * in the constructor and unregistered in onCleared, and saveState/restoreState carry progress,
 * step and error across recreation.
 */
package com.solroren.sw.module.synchronization.quite_sync;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExport;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Url;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class QuiteSyncModel extends AndroidViewModel implements QuiteSyncDialogContract.Model {
    private Context mContext;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private QueueTaskStatusChangeReceiver mQueueTaskStatusChangeReceiver;
    private MutableLiveData<Integer> mStepObs;
    private MutableLiveData<Integer> mProgressObs;
    private MutableLiveData<String> mOnTaskStateChangeObs;
    private MutableLiveData<Boolean> mNetworkConnectionObs;
    private ActionLiveData<StructThreadReceiver> mThreadReceiver;
    /**
     * Handles the single result posted by the checkData thread: an error goes straight to the
     * error step, while success continues with prepareDataToSync, whose thrown failures also end
     * in the error step.
     */
    private Observer<StructThreadReceiver> mThreadReceiverObs = structThreadReceiver -> {
        switch (structThreadReceiver.code) {
            case StructThreadReceiver.CODE_ERROR: {
                initError(structThreadReceiver.error);
            }
            break;
            case StructThreadReceiver.CODE_DONE: {
                try {
                    prepareDataToSync();
                } catch (Exception e) {
                    initError(e);
                }
            }
            break;
        }
    };
    /**
     * Last failure; exposed by getError and written into the saved state.
     */
    private Throwable mError;
    /**
     * True from construction and cleared on the first restoreState, so a model that outlived its
     * view keeps its live values instead of being overwritten again by a bundle.
     */
    private boolean mNeedToRestoreData;
    private static final String KEY_PROGRESS = "KEY_PROGRESS";
    private static final String KEY_ERROR = "KEY_ERROR";
    private static final String KEY_STEP = "KEY_STEP";


    /**
     * The step moves CHECKING_DATA, PREPARE_DATA_TO_SYNC, SYNC, DONE in order, or to ERROR from
     * any of them; STEP_ONE (-1) is the value before doSync is called.
     */
    static final int STEP_ONE = -1;
    static final int STEP_CHECKING_DATA = 0;
    static final int STEP_PREPARE_DATA_TO_SYNC = 1;
    static final int STEP_SYNC = 2;
    static final int STEP_ERROR = 3;
    static final int STEP_DONE = 4;

    public QuiteSyncModel(Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mStepObs = new MutableLiveData<>();
        mStepObs.setValue(QuiteSyncModel.STEP_ONE);
        mProgressObs = new MutableLiveData<>();
        mOnTaskStateChangeObs = new MutableLiveData<>();
        mProgressObs.setValue(0);
        mNetworkConnectionObs = new MutableLiveData<>();
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        // Seeded from the current connectivity so observers get a value before any network
        // broadcast arrives.
        mNetworkConnectionObs.setValue(mNetworkChangeReceiver.haveConnection(mContext));
        mContext.registerReceiver(mNetworkChangeReceiver, mNetworkChangeReceiver.intentFilter);
        mQueueTaskStatusChangeReceiver = new QueueTaskStatusChangeReceiver(this);
        mContext.registerReceiver(mQueueTaskStatusChangeReceiver, mQueueTaskStatusChangeReceiver.intentFilter);
        // Loaded here, before doSync or setCertificate can run on this model.
        SecureStorage.load(mContext);
        mNeedToRestoreData = true;

        mThreadReceiver = new ActionLiveData<>();
        // observeForever is used because a view model has no lifecycle owner; the observer must be
        // removed in onCleared or it would keep this model reachable.
        mThreadReceiver.observeForever(mThreadReceiverObs);
    }

    private void initError(Throwable error) {
        // mError is set before the step changes, so an observer reacting to STEP_ERROR reads the
        // new error through getError.
        mError = error;
        mStepObs.setValue(QuiteSyncModel.STEP_ERROR);
    }

    @Override
    public void doSync() {
        // Only failures thrown while starting the check are caught here; failures on the
        // background thread come back through mThreadReceiver.
        try {
            checkData();
        } catch (Exception e) {
            initError(e);
        }
    }

    @Override
    public MutableLiveData<Integer> getProgressObs() {
        return mProgressObs;
    }

    @Override
    public void setStepObs(LifecycleOwner owner, Observer<Integer> observer) {
        mStepObs.observe(owner, observer);
    }

    @Override
    public Throwable getError() {
        return mError;
    }

    @Override
    public MutableLiveData<Boolean> getNetworkConnectionObs() {
        return mNetworkConnectionObs;
    }

    @Override
    public void onTaskStateChangeObs(LifecycleOwner owner, Observer<String> observer) {
        mOnTaskStateChangeObs.observe(owner, observer);
    }

    @Override
    public DbQueueSync.SyncTaskModel getSyncInfo(String dbName) {
        return DbQueueSync.getSyncTask(dbName);
    }

    /**
     * Saves the current time as the last sync try date
     */
    @Override
    public void saveSyncDate() {
        String dbName = SettingsDb.getLastSync().getLast().name;
        // Locale.US keeps ASCII digits whatever the device locale; the pattern gives 19 characters
        // with a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String date = sdf.format(Calendar.getInstance().getTime());
        SyncSettingsUtils.setLastSyncTryDate(dbName, date);
    }

    @Override
    public void setQuiteSyncState(StateQuietSync quiteSyncState) {
        SyncSettingsUtils.setQuiteSyncState(quiteSyncState);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Only the first call per model instance applies the bundle; a missing progress key falls
        // back to 0, while a missing step or error leaves the current value.
        if (mNeedToRestoreData) {
            mNeedToRestoreData = false;
            mProgressObs.setValue(savedState.getInt(KEY_PROGRESS, 0));
            if (savedState.containsKey(KEY_STEP)) {
                mStepObs.setValue(savedState.getInt(KEY_STEP));
            }
            if (savedState.containsKey(KEY_ERROR)) {
                mError = (Throwable) savedState.getSerializable(KEY_ERROR);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Unboxing is backed by the constructor seeding progress with 0.
        outState.putInt(KEY_PROGRESS, mProgressObs.getValue());
        if (mError != null) {
            outState.putSerializable(KEY_ERROR, mError);
        }
        if (mStepObs.getValue() != null) {
            outState.putSerializable(KEY_STEP, mStepObs.getValue());
        }
    }

    @Override
    public String[] getServerDbList(Url url) throws Exception {
        // Performs a network connection and throws on failure, so it is called from the background
        // thread in checkData.
        return SyncTask.connect(url).getDbList();
    }

    @Override
    public void setCertificate(String domain, Certificate cert) {
        try {
            // A failure to store the certificate is reported as a sync error rather than thrown to
            // the caller.
            SecureStorage.putTrustedCertificate(domain, cert);
        } catch (Exception e) {
            initError(e);
        }
    }

    @Override
    protected void onCleared() {
        // The observer and both receivers are released before super.onCleared, matching each
        // registration in the constructor.
        mThreadReceiver.removeObserver(mThreadReceiverObs);
        mContext.unregisterReceiver(mNetworkChangeReceiver);
        mContext.unregisterReceiver(mQueueTaskStatusChangeReceiver);
        super.onCleared();
    }

    private void checkData() {
        mStepObs.setValue(QuiteSyncModel.STEP_CHECKING_DATA);

        new Thread(() -> {
            StructThreadReceiver structThreadReceiver = new StructThreadReceiver();
            try {
                // With no last sync record an empty LastSync is used, and the check below then
                // reports it as not found or as a connection error.
                LastSync lastSync = SettingsDb.getLastSync().getLast();
                if (lastSync == null) {
                    lastSync = new LastSync();
                }
                // Requires an exact name match, e.g. a server list of "a" and "b" with name "b"
                // gives CODE_DONE, while name "c" throws QuiteSyncDbNotFoundException, which the
                // catch turns into CODE_ERROR.
                if (Arrays.asList(getServerDbList(lastSync.addr)).contains(lastSync.name)) {
                    structThreadReceiver.code = StructThreadReceiver.CODE_DONE;
                    structThreadReceiver.error = null;
                } else {
                    throw new QuiteSyncDbNotFoundException("Db: " + lastSync.name + " not found");
                }
            } catch (Exception e) {
                structThreadReceiver.code = StructThreadReceiver.CODE_ERROR;
                structThreadReceiver.error = e;
            }
            // Exactly one result is posted per run, either done or error.
            mThreadReceiver.postAction(structThreadReceiver);
        }).start();
    }

    private void prepareDataToSync() throws IOException, SyncException {
        // Runs from the mThreadReceiver observer, so LiveData values are set with setValue.
        mStepObs.setValue(QuiteSyncModel.STEP_PREPARE_DATA_TO_SYNC);
        LastSync lastSync = SettingsDb.getLastSync().getLast();

        if (lastSync == null) {
            lastSync = new LastSync();
        }

        ClientDbParams dbParams = new ClientDbParams(mContext, lastSync.name);
        // A temporary password is generated from the database name and the pin code before the
        // export starts.
        SyncTask.generateTempPassword(lastSync.name, SyncSettingsUtils.getPinCode());

        // The flags combine true with four user settings for downloading history, salouts and
        // images and for uploading images.
        int flags = SyncSettingsUtils.getFlags(true, SyncSettingsUtils.getToDownloadHistory(),
                SyncSettingsUtils.getToDownloadSalouts(), SyncSettingsUtils.getToDownloadImages(), SyncSettingsUtils.getToUploadImages());
        //start export
        QueueSyncExport exporter = new QueueSyncExport(dbParams, false, true, flags);
        // Export errors end in STEP_ERROR; completion moves to STEP_SYNC, where
        // QueueTaskStatusChangeReceiver decides when the step becomes STEP_DONE.
        exporter.setOnError((e, params) -> initError(e));
        exporter.setOnDone(() -> mStepObs.setValue(QuiteSyncModel.STEP_SYNC));
        exporter.setOnProgressListener(new IProgressListener() {
            @Override
            public void onProgress(double v) {
                // The cast truncates, so 42.9 is shown as 42.
                mProgressObs.setValue((int) v);
            }

            @Override
            public boolean isCanceled() {
                // The export is never cancelled from here.
                return false;
            }
        });
        exporter.startExport();
    }

    /**
     * Sets STEP_SYNC directly, the state in which a queue broadcast can advance the step to
     * STEP_DONE.
     */
    public void initStepDone() {
        mStepObs.setValue(STEP_SYNC);
    }

    /**
     * Carries the background check result to the main observer; error is null when code is
     * CODE_DONE.
     */
    private static class StructThreadReceiver {
        static final int CODE_DONE = 0;
        static final int CODE_ERROR = 1;
        int code;
        Throwable error;
    }

    private static class QueueTaskStatusChangeReceiver extends BroadcastReceiver {

        /**
         * A weak reference lets the model be collected even though this receiver is registered on
         * the application context; onReceive checks for null.
         */
        private WeakReference<QuiteSyncModel> weekRef;
        IntentFilter intentFilter = new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);

        private QueueTaskStatusChangeReceiver(QuiteSyncModel model) {
            weekRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QuiteSyncModel model = weekRef.get();
            if (model != null) {
                if (intent.getAction().equals(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE)) {
                    String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
                    DbQueueSync.SyncTaskModel info = model.getSyncInfo(dbName);
                    // STEP_DONE is set only while the step is STEP_SYNC and the task has no record
                    // or is Done; e.g. a Done status while still in PREPARE_DATA_TO_SYNC leaves
                    // the step unchanged.
                    if ((model.mStepObs.getValue() == QuiteSyncModel.STEP_SYNC) &&
                            (info == null || info.getSyncStatus() == SyncTaskStatus.Done)) {
                        model.mStepObs.setValue(QuiteSyncModel.STEP_DONE);
                    }

                    // Every matching broadcast emits the database name, whether or not the step
                    // changed.
                    model.mOnTaskStateChangeObs.setValue(dbName);
                }
            }
        }
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {

        private WeakReference<QuiteSyncModel> weekRef;
        private IntentFilter intentFilter;

        NetworkChangeReceiver(QuiteSyncModel model) {
            weekRef = new WeakReference<>(model);
            intentFilter = new IntentFilter();
            // Any of these four actions triggers a fresh connectivity check; intent extras are not
            // read.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(ConnectivityManager.ACTION_CAPTIVE_PORTAL_SIGN_IN);
            intentFilter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        }

        private boolean haveConnection(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network yields false.
            return ni != null && ni.isConnected();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QuiteSyncModel model = weekRef.get();
            if (model != null) {
                // Uses the model's application context rather than the broadcast context.
                model.mNetworkConnectionObs.setValue(haveConnection(model.mContext));
            }
        }
    }
}
