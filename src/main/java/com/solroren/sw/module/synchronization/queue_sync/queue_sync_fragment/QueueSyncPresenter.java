/*
 * Drives the queue sync screen as the presenter between a view and a model that are both injected
 * through setView and setModel, which must run before any other method. initViewData binds the
 * view to the model's observable values and sets which controls are enabled. A sync request goes
 * from doSync through doRealSync, which checks battery optimisation, the outlet limit and the
 * typed address. It then either asks for a database or goes on to prepareToSync, where a PIN may
 * be requested. addSyncTask then builds the sync flags and opens the export dialog, and exportDone
 * can start an import. setUpdateState and getAllowedVersionToDownload decide whether an app
 * package can be downloaded or installed.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.security.cert.Certificate;
import java.util.Arrays;

public class QueueSyncPresenter implements QueueSyncFragmentContract.Presenter {
    /**
     * Tag that identifies the "main database already exists" error dialog, so that
     * positiveChoseErrorDialog can recognise the user's confirmation of it.
     */
    private static final String ERROR_TAG_ON_EXPORT_DB_EXISTS = "ERROR_TAG_ON_EXPORT_DB_EXISTS";
    /**
     * Set by setModel and read by almost every method, so it must be assigned before initViewData
     * or any UI handler runs.
     */
    private QueueSyncFragmentContract.Model mModel;
    private QueueSyncFragmentContract.View mView;

    // INITIATE

    @Override
    public void initData(Bundle args) {
        mModel.initData(args);
    }

    @Override
    public void initViewData() {
        // Whether the screen was opened from the database manager; the value decides which of the
        // controls below are enabled.
        boolean isFromDbManager = mModel.startFromDbManager();
        mView.allowEditDbProfiler(isFromDbManager);
        mModel.getWarningMsgObs().observe(mView.getLifecycleOwner(), (s) -> mView.showWarningMessage(s));
        // A stored state of -1 means nothing is saved yet, so the first argument is true only when
        // no database name is set; otherwise it is true only for a stored state of 1.
        if (mModel.getConnectionSettingsViewState() == -1) {
            mView.showConnectionSettings(TextUtils.isEmpty(mModel.getDb()), false);
        } else {
            mView.showConnectionSettings(mModel.getConnectionSettingsViewState() == 1, false);
        }

        // Each new list of sync points replaces the view's list and reselects the first entry
        // whose DbName equals the current database, if a database is set.
        mModel.getSyncPointListObs().observe(mView.getLifecycleOwner(),
                (list) -> {
                    mView.setSyncPointsList(list);
                    String dbName = mModel.getDb();
                    if (!TextUtils.isEmpty(dbName)) {
                        for (LastSyncItem item: list) {
                            if (item.DbName.equals(dbName)) {
                                mView.setSyncPoint(item);
                                break;
                            }
                        }
                    }
                });

        initSyncFlags();

        mView.allowChangeFlagUploadImage(!isFromDbManager, mModel.isUploadImageEnable());
        // A negative progress value means no download is running, so the bar is only shown for
        // values of zero or more.
        if (mModel.getProgress() >= 0 && !isFromDbManager) {
            mView.showProgressBar();
        }

        setUpdateState();

        // Every change of update state repeats the same install and download evaluation that was
        // done just above.
        mModel.onUpdateStateChangeAct(mView.getLifecycleOwner(), (channel) -> setUpdateState());

        mView.allowLimitOutlets(!isFromDbManager && mModel.getCurrentMMode() == MobileModuleMode.Supervisor);

        // The full/partial sync switch is offered only outside the database manager, only in
        // SalesWorks mode and only when the model's maximum time without a full sync is above
        // zero.
        boolean isEnableOnOffPartSync = !isFromDbManager && mModel.maxAllowedTimeWithoutFullSync() > 0 && mModel.getCurrentMMode() == MobileModuleMode.SalesWorks;
        mView.allowOnOffPartSync(isEnableOnOffPartSync);

        if (isEnableOnOffPartSync) {
            mModel.getOnOffFullSyncObs().observe(mView.getLifecycleOwner(), (onOffFullSync) -> mView.setOnOffPartSync(onOffFullSync));
            // Each change of the last sync date re-checks whether a full sync is now required. If
            // it is, the switch is disabled and full sync is forced on. If it is no longer
            // required but was forced earlier, both the forced flag and full sync are switched
            // back off.
            mModel.getLastSyncDateObs(mModel.getDb()).observe(mView.getLifecycleOwner(), o -> {
                boolean forcedFullSync = SyncSettingsUtils.doFullSync(mModel.getDb());
                mView.enabledOnOffPartSync(!forcedFullSync);
                if (forcedFullSync) {
                    mModel.setOnOffFullSync(true);
                    mModel.setForcedSync(true);
                } else {
                    if (mModel.isWosForcedSync()) {
                        mModel.setForcedSync(false);
                        mModel.setOnOffFullSync(false);
                    }
                }
                allowEditSyncOptions(mModel.getOnOffFullSyncObs().getValue());
            });
        } else {
            // Without the switch, full sync is always on, and addSyncTask then builds the full
            // flag set.
            mModel.setOnOffFullSync(true);
        }

        if (isFromDbManager) {
            mView.allowImport(false);
            mView.allowShowImport(false);
        } else {
            mView.allowShowImport(true);
            // Import is possible only when the current database has at least one finished task.
            // Later task-state changes re-check this, but only when they concern the current
            // database.
            mView.allowImport(mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0);
            mModel.OnDbSyncTaskStateChangeAct(mView.getLifecycleOwner(), (db) -> {
                if (mModel.getDb().equals(db)) {
                    mView.allowImport(mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0);
                }
            });
        }
    }

    //
    // UI handlers
    //

    @Override
    public void setDb(String db) {
        mModel.setDb(db);
        // Changing the database immediately saves its connection settings and continues toward a
        // sync.
        prepareToSync();
    }

    @Override
    public void setSyncPoint(LastSyncItem item) {
        // Picking the sync point that is already current changes nothing, but the temporary
        // connection flag below is still cleared in every case.
        if (!item.equals(mModel.getCurrentSyncPoint())) {
            mModel.setCurrentSyncPoint(item);
            mModel.setDb(item.DbName);
            mView.setDbName(item.DbName);
            mView.setAddr(item.Addr);
            mModel.setAddr(item.Addr);
            mView.allowSync(allowSync());
        }
        mModel.setUseTemporaryConnectionsData(false);
    }

    @Override
    public void ignoringBatteryOptimizationsResult() {

    }

    @Override
    public void showFullErrorMessage() {

    }

    @Override
    public void showFullWarningMessage() {
        mView.showWarningDialog(mModel.getWarningMsgObs().getValue());
    }

    @Override
    public void setCertificate(Url url, Certificate certificate) {
        // Once a certificate is accepted, the sync continues, but the user must first choose a
        // database if none is set.
        mModel.setCertificate(url, certificate);
        if (TextUtils.isEmpty(mModel.getDb())) {
            mView.showDbListDialog(url);
        } else {
            prepareToSync();
        }
    }

    @Override
    public void needNewCertificate(CertificateException e) {
        mView.showCertificateDialog(e.serverAddr, e);
    }

    @Override
    public void setPinCode(String pass, boolean needAddSyncTask) {
        // When needAddSyncTask is false, the PIN is saved and the database's task is reset instead
        // of a new sync being queued. Any failure is shown as a message.
        try {
            mModel.setPinCode(mModel.getDb(), pass);
            if (needAddSyncTask) addSyncTask();
            else mModel.resetDbTask(mModel.getDb());
        }  catch (Exception ex) {
            ex.printStackTrace();
            mView.showMessage(ex.getLocalizedMessage());
        }
    }

    @Override
    public void doSync(boolean checkBatteryOptimizations) {
        DbQueueSync.SyncDataModel syncDataModel = mModel.getSyncInfo(mModel.getDb());
        // Pending batches are the new tasks plus those waiting to upload; for example, 2 new and 1
        // to upload shows the warning with 3, and dismissing it resumes through
        // onWarningPackagesNotSentDialogDismiss.
        int numOfBatches =  syncDataModel.mNewTask + syncDataModel.mToUploadTask;
        if (numOfBatches <= 0) {
            doRealSync(checkBatteryOptimizations, false);
        } else {
            mView.showWarningPackagesNotSentDialog(numOfBatches);
        }
    }

    @Override
    public void doSync(boolean checkBatteryOptimizations, boolean showViewLimitOutletsActivity) {
        doRealSync(checkBatteryOptimizations, showViewLimitOutletsActivity);
    }

    private void doRealSync(boolean checkBatteryOptimizations, boolean showViewLimitOutletsActivity) {
        // The battery optimisation screen is offered at most once: the attempt flag is set and
        // this call stops, so the next sync request proceeds.
        if (checkBatteryOptimizations && !mModel.getWasTryToSetIgnoringBatteryOptimizations() && !mModel.isInIgnoringBatteryOptimizations()){
            mView.showActivityListIgnoringBatteryOptimizations();
            mModel.setWasTryToSetIgnoringBatteryOptimizations(true);
            return;
        }

        Logger.log(Event.SyncFormSync, Activity.Click);
        boolean startFromDbManager = mModel.startFromDbManager();
        // A supervisor over the outlet limit, for example 120 outlets to sync with 100 allowed, is
        // first sent to the limit screen; callers pass true to skip this once limits have been
        // set.
        if(!startFromDbManager &&
                mModel.getCurrentMMode() == MobileModuleMode.Supervisor &&
                Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get() > Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get() &&
                !showViewLimitOutletsActivity) {
            mView.showLimitOutletsActivity(true);
        } else {
            Url url = validateTypedData();
            if (url != null) {
                mModel.setAddr(url);
                // A database must be chosen when none is set, or when started from the database
                // manager with a database that has no stored user SID.
                if ((startFromDbManager && !TextUtils.isEmpty(mModel.getDb()) && SecureStorage.getUserSID(mModel.getDb()) == null) || (TextUtils.isEmpty(mModel.getDb()))) {
                    mView.showDbListDialog(url);
                } else {
                    prepareToSync();
                }
            }
        }
    }

    @Override
    public void exportDone() {
        // Re-enables the sync action that addSyncTask disabled before the export started.
        mView.allowSync(allowSync());
        //start import automatically if have done package
        if (mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0) {
            doImport();
        }
        // After an export from the database manager, history download is switched on in both model
        // and view.
        if (mModel.startFromDbManager()) {
            mModel.setFlagDownloadHistory(true);
            mView.setFlagDownloadHistory(true);
        }
    }

    @Override
    public void exportBlocked() {
        mView.showMessage(R.string.label_sync_data_blocked);
        mView.allowSync(allowSync());
    }

    @Override
    public void exportError(Throwable exception) {
        // Only the "main database already exists" error gets a dialog; all other export errors are
        // ignored here.
        if (exception instanceof SyncException) {
            SyncException syncException = (SyncException) exception;
            if (syncException.code == ErrorCode.FirstSyncMainDbExists) {
                mView.showErrorDialog(mModel.getStringById(R.string.label_sync_delete_main_db),
                    ERROR_TAG_ON_EXPORT_DB_EXISTS);
            }
        }
    }

    @Override
    public void doImport() {
        // The screen stays locked until onImportEnd unlocks it.
        mView.lockScreen();
        mView.showImportDialog(mModel.getDb());
    }

    @Override
    public void setLimitOutlets() {
        mView.showLimitOutletsActivity(false);
    }

    @Override
    public void downloadNewApk() {
        // Once a download starts, the download action is disabled until setUpdateState evaluates
        // it again.
        mModel.downloadApk(getAllowedVersionToDownload());
        mView.allowLoadNewApk(false, "");
    }

    @Override
    public Version getAllowedVersionToDownload() {
        // For example, with available versions 1.2, 1.5 and 1.3, an empty allowed version returns
        // 1.5 (the first after a descending sort), an allowed 1.3 returns 1.3, and an allowed 1.4
        // returns an empty Version. The sort reorders the array that the model returned.
        Version currentVersion = new Version(mModel.getAllowedVersion());
        Version versionToDownload = null;
        Version[] avVer = mModel.getAvailableVersion();

        if (avVer != null && avVer.length > 0) {
            // Sort decreasingly
            Arrays.sort(avVer, (v1, v2) -> v2.compareTo(v1));
            if (!currentVersion.isEmpty()) {
                for (Version version : avVer) {
                    if (currentVersion.compareTo(version) == 0) {
                        versionToDownload = version;
                        break;
                    }
                }
                if (versionToDownload == null)
                    versionToDownload = new Version(); // return empty version
            } else {
                versionToDownload = avVer[0];
            }
        } else {
            versionToDownload = new Version(); // return empty version
        }

        return versionToDownload;
    }

    @Override
    public void installNewApk() {
        DbQueueSync.SyncDataModel syncDataModel = mModel.getSyncInfo(mModel.getDb());
        // Installing is refused while any task of the current database is done, new, or waiting to
        // download or upload, so no queued data is lost by the update.
        int numOfBatches =  syncDataModel.mDoneTask + syncDataModel.mNewTask
                + syncDataModel.mToDownloadTask + syncDataModel.mToUploadTask;
        if (numOfBatches > 0) {
            mView.showMessage(R.string.msg_sync_update_necessity);
        } else {
            mModel.installNewApk();
            mView.allowInstallNewApk(false, "");
        }
    }

    @Override
    public void initSyncFlags() {
        // Copies the four download and upload flags from the model into the view.
        mView.setFlagDownloadHistory(mModel.getFlagDownloadHistory());
        mView.setFlagDownloadSalouts(mModel.getFlagDownloadSalouts());
        mView.setFlagDownloadImage(mModel.getFlagDownloadImage());
        mView.setFlagUploadImage(mModel.getFlagUploadImage());
    }

    @Override
    public void setFlagDownloadHistory(boolean flag) {
        mModel.setFlagDownloadHistory(flag);
    }

    @Override
    public void setFlagDownloadSalouts(boolean flag) {
        mModel.setFlagDownloadSalouts(flag);
    }

    @Override
    public void setFlagDownloadImage(boolean flag) {
        mModel.setFlagDownloadImage(flag);
    }

    @Override
    public void setFlagUploadImage(boolean flag) {
        mModel.setFlagUploadImage(flag);
    }

    @Override
    public void turnOnFullSync(boolean flag) {
        // Turning full sync on or off also re-enables or disables the detailed sync flag controls.
        mModel.setOnOffFullSync(flag);
        allowEditSyncOptions(flag);
    }

    @Override
    public void setConnectionSettingsViewState(int onClose) {
        mModel.setConnectionSettingsViewState(onClose);
    }

    @Override
    public void positiveChoseErrorDialog(String tag) {
        switch (tag) {
            case ERROR_TAG_ON_EXPORT_DB_EXISTS:
                // The active database is closed before the request to delete it, without its data,
                // is sent, and the sync is then restarted without the battery check.
                MainDbProvider.closeActiveDb();
                ModuleRequest msgManageDb = new ModuleRequest("DeleteDbOnly", true);
                msgManageDb.put("PATH", mModel.getDbAbsolutePath());
                msgManageDb.put("dbName", mModel.getDb());
                msgManageDb.put("WITH_DATA", false);
                ModuleManager.getInstance().sendRequest(msgManageDb);
                doSync(false);
                break;
        }
    }

    @Override
    public void onWarningPackagesNotSentDialogDismiss() {
        // Continues the sync once the unsent-packages warning is dismissed, still with the battery
        // check.
        doRealSync(true, false);
    }

    @Override
    public void onImportEnd() {

        // Setting the last sync date fires the observer registered in initViewData, which
        // re-evaluates forced full sync after an import.
        mModel.getLastSyncDateObs(mModel.getDb()).setValue("");
        mView.unLockScreen();
    }

    @Override
    public void setSettings() {
        mView.showSettingsPage();
    }

    //
    //LIFE_CYCLE
    //
    @Override
    public void setTemporaryAddr(String addr) {mModel.setTemporaryAddr(addr);}

    @Override
    public void setView(QueueSyncFragmentContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(QueueSyncFragmentContract.Model model) {
        mModel = model;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        mModel.saveState(outState);
    }

    //
    //PRIVATE METHODS
    //

    private Url validateTypedData() {
        // A null address is reported as a missing required field, and a parse failure as a
        // malformed URL; both cases return null, so doRealSync stops.
        String rawUrl = mView.getTypedAddr();
        if (rawUrl == null) {
            mView.setUrlError(R.string.svm_msg_event_required_field);
            return null;
        } else {
            try {
                return new Url(rawUrl);
            } catch (Exception e) {
                e.printStackTrace();
                mView.setUrlError(R.string.msg_sync_malformed_url);
                return null;
            }
        }
    }

    private void prepareToSync() {
        // The connection settings are saved and the sync point marked before authentication, so
        // they persist even if the PIN dialog is cancelled.
        mModel.saveDbConnectionSettings(mModel.getDb());
        mView.setSyncPoint(mModel.getDb());

        // A stored user SID counts as already authenticated; otherwise the PIN dialog opens with
        // true, so that setPinCode queues the sync afterwards.
        if (SecureStorage.getUserSID(mModel.getDb()) != null) {
            addSyncTask();
        } else {
            mView.showPinCodeDialog(true);
        }
    }

    private void addSyncTask() {
        if (canAddNewTask(mModel.getDb())) {
            // The sync counts as a first sync when started from the database manager or when the
            // database is not yet in the settings list, and a first sync always uses SalesWorks
            // mode.
            DbDescr dbDescr = SettingsDb.getDbList().get(mModel.getDb());
            boolean firstSync = (mModel.startFromDbManager() || dbDescr == null);
            boolean fullSync = mModel.getOnOffFullSyncObs().getValue();
            // A partial sync passes false for full sync and for the three download flags but keeps
            // the user's upload-image flag.
            int flags = fullSync ?
                    SyncSettingsUtils.getFlags(
                            firstSync,
                            firstSync ? MobileModuleMode.SalesWorks : mModel.getCurrentMMode(),
                            fullSync,
                            mModel.getFlagDownloadHistory(),
                            mModel.getFlagDownloadSalouts(),
                            mModel.getFlagDownloadImage(),
                            mModel.getFlagUploadImage()
                    )
                    :
                    SyncSettingsUtils.getFlags(
                            firstSync,
                            firstSync ? MobileModuleMode.SalesWorks : mModel.getCurrentMMode(),
                            false,
                            false,
                            false,
                            false,
                            mModel.getFlagUploadImage()
                    );
            // Sync is disabled while the export runs; exportDone and exportBlocked enable it
            // again.
            mView.allowSync(false);
            // Any sync pause recorded for this database is reset before the export dialog opens.
            mModel.resetSyncPause(mModel.getDb());
            mView.showExportDialog(mModel.getDb(), false, firstSync, flags);
        }
    }

    private boolean canAddNewTask(String dbName) {
        // Only an authentication error or a certificate error on the database's existing task
        // blocks a new task, by opening the matching dialog; any other error lets the sync
        // proceed.
        SyncTask task = mModel.getTaskIfHaveError(dbName);
        if (task != null) {
            SyncException syncException = SyncException.fromException(null, task.getError());
            switch (syncException.code) {
                case AuthenticationRequired:
                    mView.showPinCodeDialog(false);
                    return false;
                case CertificateError:
                    mView.showCertificateDialog(((CertificateException) task.getError()).serverAddr, (CertificateException) task.getError());
                    return false;
            }
        }
        return true;
    }

    private boolean allowSync() {
        // Outside the database manager sync is always allowed; inside it, sync is allowed only
        // when no database is set or the database is not yet in the settings list.
        return !mModel.startFromDbManager() || TextUtils.isEmpty(mModel.getDb()) || (SettingsDb.getDbList().get(mModel.getDb())) == null;
    }

    private void allowEditSyncOptions(boolean fullSync) {
        mView.allowSetSyncFlags(fullSync);

        boolean isFromDbManager = mModel.startFromDbManager();
        // Whether upload-image can be changed does not depend on the fullSync argument; it is
        // re-applied so that it stays consistent after the flag controls change.
        mView.allowChangeFlagUploadImage(!isFromDbManager, mModel.isUploadImageEnable());
    }

    private void setUpdateState() {
        String currentVersion = mModel.getAllowedVersion();
        boolean isFromDbManager = mModel.startFromDbManager();
        // check necessity to install downloaded app
        boolean enable = !isFromDbManager && mModel.needToInstallNewApk()
                && AppUpdater.checkAllowedVersion(currentVersion,
                mModel.getLoadedVersion());
        mView.allowInstallNewApk(enable, enable ? mModel.getLoadedVersion().toString() : "");
        int progress = mModel.getProgress();
        if (progress >= 0) {
            mView.updateProgress(progress);
        }
        // The progress bar stays visible only while the shared preference marks an APK download as
        // running.
        if (!SharedPrefsHlpr.getBoolean("downloadingApkFile", false)) {
            mView.hideProgressBar();
        }
        Version versionToDownload = getAllowedVersionToDownload();
        // Download is offered only when installing is not, a non-empty version is available, and
        // no download is already in progress.
        enable = !isFromDbManager && !versionToDownload.isEmpty() && !enable && !mModel.isApkLoading();
        mView.allowLoadNewApk(enable, enable ? getAllowedVersionToDownload().toString() : "");

    }


}
