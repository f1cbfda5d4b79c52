/*
 * Holds a list in LiveData and refreshes it by running a supplied query on a new background thread
 * per update, posting the result so observers receive it on the main thread.
 */
package com.solroren.sw.corelib.general.adapters;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

class DataViewModel extends ViewModel
{
    private MutableLiveData<List> data = new MutableLiveData<>();
    /**
     * Counts update calls; a finished task posts only if no newer update has started. E.g. update
     * A takes generation 1 and update B takes 2; when A finishes later, 1 differs from 2 and its
     * result is dropped.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public LiveData<List> getLiveData() {
        return data;
    }

    public void update(final Callable<List> task) {
        final int gen = generation.incrementAndGet();
        new Thread(() -> {
            try {
                List result = task.call();
                synchronized (data) {
                    if (gen == generation.get()) {
                        data.postValue(result);
                    }
                }
            } catch (Exception e) {
                // A failing task posts nothing, which leaves the previous list in place.
                e.printStackTrace();
            }
        }).start();
    }

    public static DataViewModel getViewModel(Fragment fragment) {
        // The factory only builds a plain instance; the provider keeps one per fragment, so
        // repeated calls return the same model with its pending updates.
        return ViewModelProviders.of(fragment, new ViewModelProvider.Factory(){
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new DataViewModel();
            }
        }).get(DataViewModel.class);
    }
}
