package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solroren.swe.sync.utils.Url;

import java.util.List;

/**
 * Holds the server's database list while the dialog is recreated: the list is asked for once, and
 * the answer (or the failure) is kept for whoever observes.
 */
public class SyncDbModelHolder extends ViewModel {

    public static class ReceiverStruct {
        public List<String> dbList;
        public Throwable ex;
    }

    private final MutableLiveData<ReceiverStruct> mDbList = new MutableLiveData<>();
    private SyncDbListReceiver mReceiver;

    public boolean isStartedToInit() {
        return mReceiver != null;
    }

    /**
     * Must be called on the main thread: the answer comes back on it.
     */
    public void initDbList(Url url) {
        mReceiver = new SyncDbListReceiver(url);
        mReceiver.setOnReceiveData((dbList, ex) -> {
            ReceiverStruct struct = new ReceiverStruct();
            struct.dbList = dbList;
            struct.ex = ex;
            mDbList.setValue(struct);
        });
        mReceiver.startTask();
    }

    public void observeOnDbList(LifecycleOwner owner, Observer<ReceiverStruct> observer) {
        mDbList.observe(owner, observer);
    }

    public void cancelIniting() {
        if (mReceiver != null) {
            mReceiver.setOnReceiveData(null);
            mReceiver.cancel();
        }
    }

    @Override
    protected void onCleared() {
        cancelIniting();
    }
}
