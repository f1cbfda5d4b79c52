/*
 * Holds the state and data access behind a queue-synchronization screen as an AndroidViewModel, so
 * the state survives configuration changes. The constructor registers three broadcast receivers on
 * the application base context, and onCleared unregisters them, so they live exactly as long as
 * the model. Broadcasts about sync task state, database registration and app update state become
 * one-shot LiveData actions, a refreshed warning message or a reloaded sync point list, all of
 * which the view observes. initData chooses the database and loads the sync points and warning
 * before the view reads them. saveState and restoreState carry the per-screen fields across
 * recreation, and most other members delegate to SyncSettingsUtils, Preferences, AppUpdater,
 * DbQueueSync and SyncTask.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public class QueueSyncModel extends AndroidViewModel implements
        QueueSyncFragmentContract.Model
{
    /**
     * Bundle keys under which saveState writes the screen fields and restoreState reads them back.
     */
    private static final String KEY_SAVED_DB_NAME = "KEY_SAVED_DB_NAME";
    private static final String KEY_TYPED_HOST = "KEY_TYPED_HOST";
    private static final String KEY_TYPED_PORT = "KEY_TYPED_PORT";
    private static final String KEY_NAME_OF_SELECTED_PROTOCOL = "KEY_NAME_OF_SELECTED_PROTOCOL";
    private static final String KEY_SYNC_SETTING_STATE = "KEY_SYNC_SETTING_STATE";
    private static final String KEY_FORCED_FULL_SYNC = "KEY_FORCED_FULL_SYNC";
    private static final String KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION = "KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION";

    /**
     * The application base context, used for receiver registration, system services and string
     * resources for the whole life of the model.
     */
    private Context mContext;

    /**
     * One-shot events raised by the receivers: the first carries the name of the database whose
     * sync task changed, the second always carries the fixed text "action".
     */
    private ActionLiveData<String> mOnTaskStateChange = new ActionLiveData<>();
    private ActionLiveData<String> mOnUpdateStateChange = new ActionLiveData<>();

    /**
     * Filled only by the observer that getLastSyncDateObs installs.
     */
    private MutableLiveData<String> mLastSyncDate = new MutableLiveData<>();

    /**
     * Error message of the current database's latest sync task, or an empty string when there is
     * none; written by resetErrorMsg.
     */
    private MutableLiveData<String> mWarningMsg = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDoFullSync = new MutableLiveData<>();

    /**
     * Rebuilt by loadSyncPoint on init, after connection settings are saved and whenever the
     * database list broadcast arrives.
     */
    private MutableLiveData<List<LastSyncItem>> mSyncPointList = new MutableLiveData<>();

    private String mDbName;
    private LastSyncItem mCurrentSyncPoint;
    /**
     * The one observer attached to SyncSettingsUtils; each getLastSyncDateObs call replaces it and
     * onCleared detaches it, so at most one is registered at a time.
     */
    private Observer<String> mLastSyncDateObs = null;

    /**
     * Stays -1 until the view sets a state or restoreState reads one from a bundle.
     */
    private int mSyncSettingsViewState = -1;
    /**
     * True from construction until the first restoreState call, which lets that method apply a
     * bundle only once per model.
     */
    private boolean mNeedToRestoreData;
    private Url mAddr;
    private String mTemporaryAddr;
    private AppUpdater mAppUpdater;
    private boolean mIsForcedSync;
    private boolean mStartFromDbManager;

    private QueueTaskStatusChangeReceiver mQueueTaskStatusChangeReviver;
    private DataBaseRegisteredReceiver mDataBaseRegisteredReceiver;
    private UpdateStateChangeRegisteredReceiver mUpdateStateChangeRegisteredReceiver;
    private boolean mWasTryToSetIgnoringBatteryOptimizations = false;
    /**
     * Becomes true when restoreState applies a bundle and can be changed by the view afterwards.
     */
    private boolean mUseTemporaryConnectionsData = false;

    public QueueSyncModel(Application application)
    {
        super(application);
        // The base context rather than the Application itself is kept, and the same object must be
        // used for every register and unregister call.
        mContext = application.getBaseContext();
        mNeedToRestoreData = true;
        mAppUpdater = new AppUpdater(mContext);

        // Each registration here is paired with an unregister in onCleared; without that pairing
        // the receivers would stay registered after the model is gone.
        mQueueTaskStatusChangeReviver = new QueueTaskStatusChangeReceiver(this);
        mContext.registerReceiver(
                mQueueTaskStatusChangeReviver,
                mQueueTaskStatusChangeReviver.getIntentFilter());

        mDataBaseRegisteredReceiver = new DataBaseRegisteredReceiver(this);
        mContext.registerReceiver(
                mDataBaseRegisteredReceiver,
                mDataBaseRegisteredReceiver.intentFilter);

        mUpdateStateChangeRegisteredReceiver = new UpdateStateChangeRegisteredReceiver(this);
        mContext.registerReceiver(
                mUpdateStateChangeRegisteredReceiver,
                mUpdateStateChangeRegisteredReceiver.intentFilter);

        // Gives the full-sync switch a definite false value before any observer attaches.
        mDoFullSync.setValue(false);
    }

    @Override
    public void initData(Bundle arguments)
    {
        // The same argument key is written by saveState and read by restoreState, so the launch
        // mode survives recreation.
        mStartFromDbManager = arguments.getBoolean("start_from_database_manager", false);

        // Opened normally, the active database from MainDbProvider becomes the current one; opened
        // from the database manager, the current name is left as it was.
        if (!mStartFromDbManager)
            setDb(MainDbProvider.getActiveDbName());
        else
            initSyncFlags();

        // Runs after the database is chosen because both loadSyncPoint and resetErrorMsg read
        // getDb().
        loadSyncPoint();
        resetErrorMsg();
    }

    @Override
    public boolean startFromDbManager()
    {
        return mStartFromDbManager;
    }

    @Override
    public MobileModuleMode getCurrentMMode()
    {
        // Callers get null when the screen was opened from the database manager and must handle
        // that case.
        if (mStartFromDbManager)
        {
            return null;
        }
        else
        {
            return Preferences.getObj().getMMMode();
        }
    }

    @Override
    public void setDb(String dbName)
    {
        mDbName = dbName;
    }

    @Override
    public String getDb()
    {
        return mDbName;
    }

    @Override
    public String getDbAbsolutePath()
    {
        // Builds the client database parameters for the current name each time and returns the
        // main database file's absolute path.
        return new ClientDbParams(mContext, getDb()).getMainDb().getAbsolutePath();
    }

    @Override
    public MutableLiveData<List<LastSyncItem>> getSyncPointListObs()
    {
        return mSyncPointList;
    }

    @Override
    public LastSyncItem getCurrentSyncPoint()
    {
        return mCurrentSyncPoint;
    }

    @Override
    public void setCurrentSyncPoint(LastSyncItem currentSyncPoint)
    {
        mCurrentSyncPoint = currentSyncPoint;
    }

    @Override
    public MutableLiveData<String> getWarningMsgObs()
    {
        return mWarningMsg;
    }

    @Override
    public void setCertificate(Url addr, Certificate certificate)
    {
        // The certificate is stored under the address's string form; storage failures are only
        // printed, so the caller is not told the certificate was not kept.
        try
        { SecureStorage.putTrustedCertificate(addr.toString(), certificate);
        }
        catch (GeneralSecurityException e)
        { e.printStackTrace();
        }
        catch (IOException e)
        { e.printStackTrace();
        }
    }

    @Override
    public void setPinCode(String pin, String confirmCode) throws Exception
    {
        // Any exception from generating the temporary password propagates to the caller.
        SyncTask.generateTempPassword(pin, confirmCode);
    }

    @Override
    public boolean getFlagDownloadHistory()
    {
        return SyncSettingsUtils.getToDownloadHistory();
    }

    @Override
    public void setFlagDownloadHistory(boolean flag)
    {
        SyncSettingsUtils.setToDownloadHistory(flag);
    }

    @Override
    public boolean getFlagDownloadSalouts()
    {
        return SyncSettingsUtils.getToDownloadSalouts();
    }

    @Override
    public void setFlagDownloadSalouts(boolean flag)
    {
        SyncSettingsUtils.setToDownloadSalouts(flag);
    }

    @Override
    public boolean getFlagDownloadImage()
    {
        return SyncSettingsUtils.getToDownloadImages();
    }

    @Override
    public void setFlagDownloadImage(boolean flag)
    {
        SyncSettingsUtils.setToDownloadImages(flag);
    }

    @Override
    public boolean getFlagUploadImage()
    {
        // With automatic image sync off, upload follows the forced-upload preference or the image
        // upload flag. With it on, upload follows whether the active network is Wi-Fi.
        if (!Preferences.getObj().AUTO_SYNCH_IMAGES.get())
            return UserPrefs.getObj().FORCE_IMAGE_UPLOAD.get() || SyncSettingsUtils.getToUploadImages();
        else
            return isCurrentNetworkTypeWiFi();
    }

    @Override
    public void setFlagUploadImage(boolean flag)
    {
        SyncSettingsUtils.setToUploadImages(flag);
    }

    @Override
    public Url getAddr()
    {
        return mAddr;
    }

    @Override
    public void setAddr(Url addr)
    {
        mAddr = addr;
    }

    @Override
    public String getTemporaryAddr()
    {
        return mTemporaryAddr;
    }

    @Override
    public void setTemporaryAddr(String temporaryAddr)
    {
        mTemporaryAddr = temporaryAddr;
    }

    @Override
    public MutableLiveData<Boolean> getOnOffFullSyncObs()
    {
        return mDoFullSync;
    }

    @Override
    public void setOnOffFullSync(boolean isOnOff)
    {
        // LiveData.setValue must be called on the main thread.
        mDoFullSync.setValue(isOnOff);
    }

    @Override
    public boolean isWosForcedSync()
    {
        return mIsForcedSync;
    }

    @Override
    public void setForcedSync(boolean forced)
    {
        mIsForcedSync = forced;
    }

    @Override
    public int maxAllowedTimeWithoutFullSync()
    {
        // A zero limit is reported when the screen was opened from the database manager, otherwise
        // the preference value.
        if (mStartFromDbManager)
        {
            return 0;
        }
        else
        {
            return Preferences.getObj().I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC.get();
        }
    }

    @Override
    public MutableLiveData<String> getLastSyncDateObs(String date)
    {
        // Removing the previous observer first means only the most recent date filter keeps
        // updating mLastSyncDate.
        if (mLastSyncDateObs != null)
            SyncSettingsUtils.removeObserverLastSyncData(mLastSyncDateObs);
        mLastSyncDateObs = lastSyncData ->
        {
            // Values are split on "%&%": for "abc%&%xyz" with date "abc" the LiveData gets "xyz",
            // for "abc" alone it gets an empty string, and values not starting with date are
            // ignored.
            if (lastSyncData.startsWith(date))
            {
                String[] splitArray = lastSyncData.split("%&%");
                mLastSyncDate.setValue(splitArray.length > 1 ? splitArray[1] : "");
            }
        };
        SyncSettingsUtils.observerLastSyncData(date, mLastSyncDateObs);
        return mLastSyncDate;
    }

    @Override
    public void downloadApk(Version version)
    {
        // The download starts only when the updater accepts the requested version.
        if (mAppUpdater.setVersionToLoad(version))
            AppUpdater.loadUpdate(mContext);
    }

    @Override
    public boolean needToDownloadNewApk()
    {
        return mAppUpdater.needToDownloadNewVersion();
    }

    @Override
    public Version[] getAvailableVersion()
    {
        return mAppUpdater.getAvailableVersions();
    }

    @Override
    public void installNewApk()
    {
        mAppUpdater.startUpdate();
    }

    @Override
    public boolean needToInstallNewApk()
    {
        return mAppUpdater.needToUpdate();
    }

    @Override
    public boolean isApkLoading()
    {
        // Loading is reported as long as the updater's version-to-load string is non-empty.
        return !mAppUpdater.getVersionToLoad().isEmpty();
    }

    @Override
    public Version getLoadedVersion()
    {
        return mAppUpdater.getLoadedVersion();
    }

    @Override
    public int getProgress()
    {
        return mAppUpdater.getProgress();
    }

    @Override
    public String getAllowedVersion()
    {
        return DbQueueSync.getAllowedVersion();
    }

    @Override
    public DbQueueSync.SyncDataModel getSyncInfo(String dbName)
    {
        return DbQueueSync.getSyncData(mContext, dbName);
    }

    @Override
    public void restoreState(Bundle save)
    {
        // A model retained across a configuration change has already restored once and keeps its
        // in-memory values instead of older bundle contents.
        if (mNeedToRestoreData)
        {
            mNeedToRestoreData = false;
            mStartFromDbManager = save.getBoolean("start_from_database_manager");
            mDbName = save.getString(KEY_SAVED_DB_NAME);
            // Bundle.getInt yields 0 and getString null when a key is absent, so a bundle without
            // these keys resets the fields to those values.
            mSyncSettingsViewState = save.getInt(KEY_SYNC_SETTING_STATE);
            mIsForcedSync = save.getBoolean(KEY_FORCED_FULL_SYNC);
            mWasTryToSetIgnoringBatteryOptimizations = save.getBoolean(KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION);
            mTemporaryAddr = save.getString(KEY_TYPED_HOST);
            // Marks that restored data is in use, readable through getUseTemporaryConnectionsData.
            mUseTemporaryConnectionsData = true;
        }
    }

    @Override
    public void saveState(Bundle outState)
    {
        // Writes exactly the set of fields that restoreState reads back.
        outState.putInt(KEY_SYNC_SETTING_STATE, mSyncSettingsViewState);
        outState.putBoolean("start_from_database_manager", mStartFromDbManager);
        outState.putString(KEY_SAVED_DB_NAME, mDbName);
        outState.putString(KEY_TYPED_HOST, mTemporaryAddr);
        outState.putBoolean(KEY_FORCED_FULL_SYNC, mIsForcedSync);
        outState.putBoolean(KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION, mWasTryToSetIgnoringBatteryOptimizations);
    }

    @Override
    public void updateStatisticInfo()
    {
        DeviceInfoHelper.updateStatisticInfo(mContext);
    }

    @Override
    public void saveDbConnectionSettings(String dbName)
    {
        // Updates the existing LastSync record for the name or creates one, overwrites its address
        // with the current mAddr and stores it with replace.
        LastSync dbSettings = SettingsDb.getLastSync().get(dbName);
        if (dbSettings == null)
            dbSettings = new LastSync();
        dbSettings.name = dbName;
        dbSettings.addr = getAddr();
        SettingsDb.getLastSync().replace(dbSettings);

        // Reloading makes the sync point list show the address just saved.
        loadSyncPoint();
    }

    @Override
    public void resetDbTask(String dbName)
    {
        // A database without a stored task skips the reset, but the error check and notification
        // still run.
        SyncTask task = (SyncTask) Task.load(mContext, "403D8CA9-506F-48B6-9C43-BD4CD26912A0", dbName);
        if (task != null)
            task.resetError(mContext);

        Task.checkErrorsAndNotify(mContext);
    }

    @Override
    public void OnDbSyncTaskStateChangeAct(LifecycleOwner lifecycleOwner, Observer<String> observer)
    {
        // Observers are bound to the given lifecycle, so they stop receiving events when that
        // owner is destroyed.
        mOnTaskStateChange.observe(lifecycleOwner, observer);
    }

    @Override
    public void onUpdateStateChangeAct(LifecycleOwner lifecycleOwner, Observer<String> observer)
    {
        mOnUpdateStateChange.observe(lifecycleOwner, observer);
    }

    @Override
    public void setConnectionSettingsViewState(int viewState)
    {
        mSyncSettingsViewState = viewState;
    }

    @Override
    public int getConnectionSettingsViewState()
    {
        return mSyncSettingsViewState;
    }

    @Override
    public SyncTask getTaskIfHaveError(String dbName)
    {
        return SyncTask.hasError(mContext, dbName);
    }

    @Override
    public String getStringById(int id)
    {
        return mContext.getString(id);
    }

    @Override
    public boolean isInIgnoringBatteryOptimizations()
    {
        // Before API 23 there are no battery optimizations to ignore, so true is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            String name = mContext.getPackageName();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Also true when the stored preference says the battery optimization dialog should not
            // be shown.
            return pm.isIgnoringBatteryOptimizations(name) || SharedPrefsHlpr.getBoolean("DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG", false);
        }
        else
            return true;
    }

    @Override
    public boolean getWasTryToSetIgnoringBatteryOptimizations()
    {
        return mWasTryToSetIgnoringBatteryOptimizations;
    }

    @Override
    public void setWasTryToSetIgnoringBatteryOptimizations(boolean wasTryToSetIgnoringBatteryOptimizations)
    {
        mWasTryToSetIgnoringBatteryOptimizations = wasTryToSetIgnoringBatteryOptimizations;
    }

    @Override
    public void setUseTemporaryConnectionsData(boolean useTemporaryConnectionsData)
    {
        mUseTemporaryConnectionsData = useTemporaryConnectionsData;
    }

    @Override
    public void resetSyncPause(String dbName)
    {
        // The pause is cleared and the task saved only when a task exists and is currently paused.
        SyncTask task = (SyncTask) Task.load(mContext, "403D8CA9-506F-48B6-9C43-BD4CD26912A0", dbName);
        if (task != null)
            if (task.isInPause())
            {
                task.setInPause(false);
                task.save(mContext);
            }
    }

    @Override
    public boolean isUploadImageEnable()
    {
        // True only when automatic image sync and forced image upload are both off, the case in
        // which getFlagUploadImage follows the user's upload flag.
        return !Preferences.getObj().AUTO_SYNCH_IMAGES.get() && !UserPrefs.getObj().FORCE_IMAGE_UPLOAD.get();
    }

    @Override
    public boolean getUseTemporaryConnectionsData()
    {
        return mUseTemporaryConnectionsData;
    }

    @Override
    protected void onCleared()
    {
        // Detaches the last-sync observer and the three receivers registered in the constructor.
        super.onCleared();
        if (mLastSyncDateObs != null)
            SyncSettingsUtils.removeObserverLastSyncData(mLastSyncDateObs);
        mContext.unregisterReceiver(mQueueTaskStatusChangeReviver);
        mContext.unregisterReceiver(mDataBaseRegisteredReceiver);
        mContext.unregisterReceiver(mUpdateStateChangeRegisteredReceiver);
    }

    private void loadSyncPoint()
    {
        List<LastSyncItem> currentDBSyncSettings;
        // Opened from the database manager or with no current database, the list comes from the
        // settings list for a new entry labelled with label_sync_new.
        if (mStartFromDbManager || TextUtils.isEmpty(getDb()))
        {
            // A new database starts from the installation's preset address, when there is one.
            currentDBSyncSettings = SettingsDb.getLastSync().getList(CoreApplication.getContext()
                    .getString(R.string.label_sync_new), getPresetAddr());
        }
        else
        {
            // For a known database the list holds a single element: that database's last sync
            // record.
            currentDBSyncSettings = new ArrayList<>();
            currentDBSyncSettings.add(SettingsDb.getLastSync().getLast((getDb())));
        }
        // Receivers call this from onReceive, which runs on the main thread, so setValue is used
        // directly.
        mSyncPointList.setValue(currentDBSyncSettings);
    }

    private void resetErrorMsg()
    {
        // The last task in the list is taken as the latest one; with no database name or an empty
        // list there is no error task.
        DbQueueSync.SyncTaskModel errorTask = null;
        if (!TextUtils.isEmpty(getDb()))
        {
            List<DbQueueSync.SyncTaskModel> syncTaskList = DbQueueSync.getSyncTasks(getDb());
            errorTask = syncTaskList.size() > 0
                    ? syncTaskList.get(syncTaskList.size() - 1)
                    : null;
        }

        // An empty string rather than null is published, so observers can show the value directly.
        if (errorTask != null && !TextUtils.isEmpty(errorTask.getErrorMsg()))
            mWarningMsg.setValue(errorTask.getErrorMsg());
        else
            mWarningMsg.setValue("");
    }

    private boolean isCurrentNetworkTypeWiFi()
    {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the type becomes -1, which never equals TYPE_WIFI, so the result
        // is false.
        return ConnectivityManager.TYPE_WIFI == (cm.getActiveNetworkInfo() == null
                ? -1
                : cm.getActiveNetworkInfo().getType());
    }

    private void initSyncFlags()
    {

    }

    /**
     * The sync address preset by the installation (assets/presets.xml), or null.
     */
    private static Url getPresetAddr()
    {
        // A malformed preset address is treated the same as no preset and yields null.
        String preset = Preferences.getObj().getPresetSyncAddr();
        try
        {
            return preset == null ? null : new Url(preset);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * Each receiver holds the model only weakly, so a late broadcast does nothing once the model
     * has been collected, and it rechecks the action even though its filter already limits it.
     */
    private static class QueueTaskStatusChangeReceiver extends BroadcastReceiver
    {
        private WeakReference<QueueSyncModel> weekFragment;
        IntentFilter intentFilter = new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);

        private QueueTaskStatusChangeReceiver(QueueSyncModel model)
        {
            this.weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            QueueSyncModel fragment = weekFragment.get();
            if (fragment != null)
            {
                if (intent.getAction().equals(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE))
                {
                    // The event always carries the database name; the warning message is refreshed
                    // only when the change concerns the database shown now.
                    String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
                    fragment.mOnTaskStateChange.doAction(dbName);
                    if (dbName.equals(fragment.getDb()))
                        fragment.resetErrorMsg();
                }
            }
        }

        public IntentFilter getIntentFilter()
        {
            return intentFilter;
        }
    }

    private static class DataBaseRegisteredReceiver extends BroadcastReceiver
    {
        private WeakReference<QueueSyncModel> weekFragment;
        /**
         * On this action the sync point list is reloaded so it reflects the changed set of
         * databases.
         */
        IntentFilter intentFilter = new IntentFilter("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");

        private DataBaseRegisteredReceiver(QueueSyncModel model)
        {
            this.weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            QueueSyncModel fragment = weekFragment.get();
            if (fragment != null)
                if (intent.getAction().equals("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER"))
                    fragment.loadSyncPoint();
        }
    }

    private static class UpdateStateChangeRegisteredReceiver extends BroadcastReceiver
    {
        private WeakReference<QueueSyncModel> weekFragment;
        IntentFilter intentFilter = new IntentFilter(AppUpdater.ACTION_CHANGE_UPDATE_STATE);

        private UpdateStateChangeRegisteredReceiver(QueueSyncModel model)
        {
            this.weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            QueueSyncModel fragment = weekFragment.get();
            if (fragment != null)
                if (intent.getAction().equals(AppUpdater.ACTION_CHANGE_UPDATE_STATE))
                    fragment.mOnUpdateStateChange.doAction("action");
        }
    }
}
