package com.solroren.sw.module.synchronization.queue_sync.importing;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.corelib.module.ActionLiveData;

/**
 * Tells the screens of an activity that the queued import ended; the value is whether it
 * succeeded.
 */
public class QueueImportDialogCallBackViewModel extends ViewModel {
    private final ActionLiveData<Boolean> mOnImportDone = new ActionLiveData<>();

    public void onImportDoneAction(LifecycleOwner owner, Observer<Boolean> observer) {
        mOnImportDone.observe(owner, observer);
    }

    public void sendActionImportDone(boolean isSuccessful) {
        mOnImportDone.doAction(isSuccessful);
    }
}
