package com.solroren.sw.corelib.general.adapters;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbItem;

import java.util.List;

/**
 * The registered databases (settings DB, by display name) as live data. Every screen observes the
 * same list; refresh reloads it in the background after a database is added, deleted or
 * activated, refreshSync on the calling thread.
 */
public class DbListViewModel extends ViewModel {

    private static final MutableLiveData<List<DbItem>> sData = new MutableLiveData<>();

    public static DbListViewModel getViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(DbListViewModel.class);
    }

    public LiveData<List<DbItem>> getData() {
        if (sData.getValue() == null) {
            refresh();
        }
        return sData;
    }

    public static void refresh() {
        new Thread(() -> sData.postValue(SettingsDb.getDbList().getAllByDisplayName()), "DbListViewModel").start();
    }

    public static void refreshSync() {
        sData.postValue(SettingsDb.getDbList().getAllByDisplayName());
    }
}
