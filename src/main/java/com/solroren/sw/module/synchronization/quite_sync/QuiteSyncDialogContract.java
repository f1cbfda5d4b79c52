package com.solroren.sw.module.synchronization.quite_sync;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.swe.sync.utils.Url;

import java.security.cert.Certificate;

/**
 * The automatic first sync after provisioning: the model checks that the server offers the
 * database, builds the first-sync task and follows it until it is done.
 */
public interface QuiteSyncDialogContract {
    interface Model {
        void doSync();

        MutableLiveData<Integer> getProgressObs();

        void setStepObs(LifecycleOwner owner, Observer<Integer> observer);

        Throwable getError();

        MutableLiveData<Boolean> getNetworkConnectionObs();

        void onTaskStateChangeObs(LifecycleOwner owner, Observer<String> observer);

        DbQueueSync.SyncTaskModel getSyncInfo(String dbName);

        void saveSyncDate();

        void setQuiteSyncState(StateQuietSync quiteSyncState);

        void restoreState(Bundle savedState);

        void saveState(Bundle outState);

        String[] getServerDbList(Url url) throws Exception;

        void setCertificate(String domain, Certificate cert);
    }
}
