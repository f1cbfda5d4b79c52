/*
 * Applies a caller-supplied action to each item of a list on one background thread and reports
 * progress through LiveData. setUpModel sets the running flag, the maximum and zero progress with
 * setValue, so it must be called on the main thread. It then queues the loop, and the worker posts
 * progress after each item and clears the running flag when done.
 */
package com.solroren.sw.supervisor.distribution;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;

import java.util.function.Consumer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiSelectViewModel extends ViewModel {

    private MutableLiveData<Boolean> isRunning = new MutableLiveData<>(false);
    private MutableLiveData<Integer> maxProgress = new MutableLiveData<>(20);

    private MutableLiveData<Integer> currentProgress = new MutableLiveData<>(0);


    /**
     * A single thread runs queued jobs one after another, so a second setUpModel call starts its
     * loop only after the first finishes.
     */
    private final ExecutorService backgroundThreadExecutor = Executors.newSingleThreadExecutor();

    public void setUpModel(int progressMax,  Consumer<DistributionModel> executorLoop, List<DistributionModel> idsToDelete) {
        isRunning.setValue(true);
        maxProgress.setValue(progressMax);
        currentProgress.setValue(0);

        backgroundThreadExecutor.execute(() -> {
           // Progress counts finished items: with three items it posts 1, 2 and 3, then isRunning
           // becomes false. An empty list goes straight to finished, and progressMax is never
           // checked against the list size.
           for (int i = 0; i < idsToDelete.size(); i++) {
               executorLoop.accept(idsToDelete.get(i));
               currentProgress.postValue(i + 1);
           }
            setFinished();
        });
    }

    public void setProgress(int value) {
        currentProgress.postValue(value);
    }

    public void setFinished() {
        isRunning.postValue(false);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        backgroundThreadExecutor.shutdown();
    }

    public MutableLiveData<Boolean> getIsRunning() {
        return isRunning;
    }

    public MutableLiveData<Integer> getMaxProgress() {
        return maxProgress;
    }

    public MutableLiveData<Integer> getCurrentProgress() {
        return currentProgress;
    }
}
