/*
 * Keeps the sync screen's state in an AndroidViewModel so it survives configuration changes.
 * Launch extras fill it through intiData, and later intents refresh only the error fields through
 * updateData. saveState and restoreState copy every field to and from a Bundle. Error handling
 * reaches outside the screen: resetError reloads the failed task by row id and resets it, while
 * saveCertificate and generateNewPassword write to secure storage and the sync task. The mode
 * field is set by the presenter and read back when the screen exits.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.SyncException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

public class SyncActivityModel extends AndroidViewModel implements SyncActivityContract.Model {

    /**
     * Bundle key for the mode; the other fields reuse the activity and Task extra keys, so saved
     * state and launch extras share names.
     */
    private final String KEY_MMODE = "KEY_MMODE";
    private int mMmod;
    private int mFragmentKey;
    private String mDbName;
    private long mTaskRowId;
    private SyncException mSEx;
    private Context mContext;
    private boolean mStartFromDbManager;
    private boolean mShowTasksPage;
    /**
     * True until the model is filled from extras or from saved state, so a retained model that
     * already holds data ignores a later restoreState.
     */
    private boolean mNeedToRestore;

    public SyncActivityModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mNeedToRestore = true;
    }

    @Override
    public void intiData(@NonNull Bundle bundle) {
        // Missing extras fall back to 0 for the fragment key (pager shown), false for both flags
        // and -1 for the task row id.
        mFragmentKey = bundle.getInt(SyncActivity.FRAGMENT_TO_SHOW_KEY, 0);
        mStartFromDbManager = bundle.getBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY, false);
        mShowTasksPage = bundle.getBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY, false);
        mDbName = bundle.getString(Task.EXTRA_DB_NAME);
        mSEx = SyncException.fromException(mContext, (Exception) bundle.getSerializable(Task.EXTRAS_ERROR));
        mTaskRowId = bundle.getLong(Task.EXTRAS_TASK, -1);
        mNeedToRestore = false;
    }

    @Override
    public void updateData(Bundle extras) {
        // Only the database name, error and task id change here. The fragment key and flags keep
        // their launch values, so a new intent cannot switch the screen between the pager and
        // error handling.
        mDbName = extras.getString(Task.EXTRA_DB_NAME);
        mSEx = SyncException.fromException(mContext, (Exception) extras.getSerializable(Task.EXTRAS_ERROR));
        mTaskRowId = extras.getLong(Task.EXTRAS_TASK, -1);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (mNeedToRestore) {
            mFragmentKey = savedInstanceState.getInt(SyncActivity.FRAGMENT_TO_SHOW_KEY);
            mStartFromDbManager = savedInstanceState.getBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = savedInstanceState.getBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY);
            mDbName = savedInstanceState.getString(Task.EXTRA_DB_NAME);
            // The error is read back as saveState stored it, without going through fromException
            // again.
            mSEx = (SyncException) savedInstanceState.getSerializable(Task.EXTRAS_ERROR);
            mTaskRowId = savedInstanceState.getLong(Task.EXTRAS_TASK);
            mMmod = savedInstanceState.getInt(KEY_MMODE);
            mNeedToRestore = false;
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt(SyncActivity.FRAGMENT_TO_SHOW_KEY, mFragmentKey);
        savedInstanceState.putBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY, mStartFromDbManager);
        savedInstanceState.putBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY, mShowTasksPage);
        savedInstanceState.putString(Task.EXTRA_DB_NAME, mDbName);
        savedInstanceState.putSerializable(Task.EXTRAS_ERROR, mSEx);
        savedInstanceState.putLong(Task.EXTRAS_TASK, mTaskRowId);
        savedInstanceState.putInt(KEY_MMODE, mMmod);
    }

    @Override
    public void setMmod(int mmod) {
        this.mMmod = mmod;
    }

    @Override
    public int getMmmod() {
        return mMmod;
    }

    @Override
    public int initMmod() {
        // Reads the mode of the database currently marked active in settings; the presenter stores
        // the result with setMmod.
        return SettingsDb.getDbList().getActive().MMMode;
    }

    @Override
    public boolean isStartFromDbManager() {
        return mStartFromDbManager;
    }

    @Override
    public boolean isShowTasksPage() {
        return mShowTasksPage;
    }

    @Override
    public int getFragmentKey() {
        return mFragmentKey;
    }

    @Override
    public boolean isUserAuthenticated() {
        return SecureStorage.isLoaded();
    }

    @Override
    public String getDbName() {
        return mDbName;
    }

    @Override
    public long getErrorTaskId() {
        return mTaskRowId;
    }

    @Override
    public SyncException getSyncException() {
        return mSEx;
    }

    @Override
    public void resetError() throws Exception {
        try {
            // The row id comes from the extras and is -1 when none was given. A null task skips
            // the reset but still runs the notification check and resumes the task manager.
            SyncTask task = (SyncTask) Task.load(mContext, mTaskRowId);
            if (task != null) {
                task.resetError(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        Task.checkErrorsAndNotify(mContext);
        TaskMgr.resume(mContext);
    }

    @Override
    public void saveCertificate(String addresString, Certificate cert) {
        // Storage errors are printed and go no further; the presenter goes on to reset the error
        // either way.
        try {
            SecureStorage.putTrustedCertificate(addresString, cert);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateNewPassword(String pinCode) throws Exception {
        // Uses the database name from the last intiData, updateData or restoreState.
        SyncTask.generateTempPassword(mDbName, pinCode);
    }
}
