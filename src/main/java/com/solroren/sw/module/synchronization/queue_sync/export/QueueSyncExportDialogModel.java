/*
 * View model for the export dialog that owns one QueueSyncExport and turns its callbacks into
 * LiveData streams. The constructor registers each callback once, startExport launches the export,
 * and the observe methods let the presenter subscribe with a lifecycle owner.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

public class QueueSyncExportDialogModel extends AndroidViewModel implements QueueSyncExportDialogContract.Model {

    /**
     * Plain MutableLiveData keeps the latest progress for observers that attach later; the outcome
     * streams use ActionLiveData.
     */
    private MutableLiveData<Double> mProgressObs = new MutableLiveData<>();
    private ActionLiveData<Boolean> mOnBeginObs = new ActionLiveData<>();
    private ActionLiveData<Boolean> mOnDoneObs = new ActionLiveData<>();
    private ActionLiveData<Boolean> mOnBlockedObs = new ActionLiveData<>();
    private ActionLiveData<Throwable> mOnErrorObs = new ActionLiveData<>();

    private IExportQueueSyncData mExportQueueSyncData;
    private boolean mIsExportStarted;

    /**
     * The Handler inside QueueSyncExport binds to the thread running this constructor, and the
     * callbacks below are posted there; the setValue call requires that thread to be the main
     * thread.
     */
    public QueueSyncExportDialogModel(String dbName, boolean isFastSync, boolean isFirstSync, int syncFlags) {
        super(CoreApplication.getApplication());
        ClientDbParams dbParams = new ClientDbParams(getApplication().getBaseContext(), dbName);
        mExportQueueSyncData = new QueueSyncExport(dbParams, isFastSync, isFirstSync, syncFlags);
        mExportQueueSyncData.setOnProgressListener(new IProgressListener() {
            @Override
            public void onProgress(double value) {
                mProgressObs.setValue(value);
            }

            @Override
            public boolean isCanceled() {
                return false;   //cancelling is not supported
            }
        });
        mExportQueueSyncData.setOnBeginExport(() -> mOnBeginObs.doAction(true));
        mExportQueueSyncData.setOnDone(() -> mOnDoneObs.doAction(true));
        mExportQueueSyncData.setOnBlocked(() -> mOnBlockedObs.doAction(true));
        // The db params passed to the error callback are dropped; only the throwable is forwarded.
        mExportQueueSyncData.setOnError((throwable, clientDbParams) -> mOnErrorObs.doAction(throwable));
    }

    @Override
    public void startExport() {
        // Set before the start and never cleared, so it stays true for the life of this model
        // across dialog recreation; callers can check it to avoid starting a second export.
        mIsExportStarted = true;
        mExportQueueSyncData.startExport();
    }

    @Override
    public boolean isExportStarted() {
        return mIsExportStarted;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void onProgressObs(LifecycleOwner owner, Observer<Double> observer) {
        mProgressObs.observe(owner, observer);
    }

    @Override
    public void onBeginAction(LifecycleOwner owner, Observer<Double> observer) {
    }

    @Override
    public void onDoneAction(LifecycleOwner owner, Observer<Boolean> observer) {
        mOnDoneObs.observe(owner, observer);
    }

    @Override
    public void onBlockedAction(LifecycleOwner owner, Observer<Boolean> observer) {
        mOnBlockedObs.observe(owner, observer);
    }

    @Override
    public void onErrorAction(LifecycleOwner owner, Observer<Throwable> observer) {
        mOnErrorObs.observe(owner, observer);
    }
}
