package com.solroren.sw.module.login.check_update_db;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;

/**
 * Brings the active database up to the current schema revision on a background thread, once per
 * dialog (the ViewModel survives rotation), and reports the result.
 */
public class DbUpdater extends ViewModel
{
    private final MutableLiveData<Boolean> mUpdateResult = new MutableLiveData<>();

    public DbUpdater()
    {
        String dbName = MainDbProvider.getActiveDbName();
        new Thread(() -> {
            boolean result;
            try
            {
                result = CoreApplication.upgradeDb(SettingsDbProvider.getDbFullPath(dbName));
            } catch (RuntimeException e)
            {
                e.printStackTrace();
                result = false;
            }
            mUpdateResult.postValue(result);
        }, "DbUpdater").start();
    }

    public void observOnCheckUpdateComple(LifecycleOwner owner, Observer<Boolean> observer)
    {
        mUpdateResult.observe(owner, observer);
    }
}
