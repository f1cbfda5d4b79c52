/*
 * Declares the MVP contract of the queue sync fragment: a Presenter bound through BasePresenter to
 * this View and Model, a Model extending BaseModel, and a View extending BaseView. The Model
 * exposes state through plain getters and setters, through MutableLiveData getters, and through
 * observer registrations that take a LifecycleOwner, which the View can supply through
 * getLifecycleOwner. Several operations appear on both Presenter and Model with the same
 * parameters, such as setCertificate, setDb, setTemporaryAddr and setConnectionSettingsViewState.
 * Bundle-based state passes through initData, saveState and restoreState.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.security.cert.Certificate;
import java.util.List;

public interface QueueSyncFragmentContract {

    interface Presenter extends BasePresenter<View, Model>{
        void initViewData();
        void setSyncPoint(LastSyncItem syncPoint);
        void doSync(boolean fullFlag);
        /**
         * Overload of doSync with an extra force flag; the one-argument form leaves that choice to
         * the implementation.
         */
        void doSync(boolean fullFlag, boolean force);
        void showFullWarningMessage();
        void showFullErrorMessage();
        void turnOnFullSync(boolean turnOn);
        void initData(Bundle savedInstanceState);
        void setDb(String db);
        void initSyncFlags();
        void setFlagDownloadSalouts(boolean flagDownLoadSalouts);
        void setFlagDownloadHistory(boolean flagDownloadHistory);
        void setFlagDownloadImage(boolean flagDownloadImage);
        void setFlagUploadImage(boolean isChecked);
        void positiveChoseErrorDialog(String db);
        /**
         * Differs from Model.setPinCode, which takes two Strings and declares throws Exception, so
         * forwarding to it needs both a conversion and exception handling.
         */
        void setPinCode(String pinCode, boolean isSet);
        void downloadNewApk();
        void setTemporaryAddr(String addr);
        /**
         * Returns a Version, whereas Model.getAllowedVersion returns a String and
         * Model.downloadApk takes a Version.
         */
        Version getAllowedVersionToDownload();
        void installNewApk();
        void setCertificate(Url url, Certificate cer);
        void doImport();
        void onImportEnd();
        void exportError(Throwable e);
        void exportDone();
        void exportBlocked();
        void setLimitOutlets();
        /**
         * Takes the same CertificateException type that ServerDbListDialog forwards through its
         * activity-scoped callback and that View.showCertificateDialog accepts together with a
         * Url.
         */
        void needNewCertificate(CertificateException error);
        /**
         * The state is a plain int with no constants declared here; Model has a matching setter
         * and getConnectionSettingsViewState.
         */
        void setConnectionSettingsViewState(int certificateState);
        void setSettings();
        void ignoringBatteryOptimizationsResult();
        void onWarningPackagesNotSentDialogDismiss();
    }

    interface Model extends BaseModel{
        String getDb();
        int getProgress();
        void initData(Bundle savedInstanceState);
        void downloadApk(Version availableVersion);
        void installNewApk();
        boolean getFlagUploadImage();
        String getAllowedVersion();
        LastSyncItem getCurrentSyncPoint();
        void setCurrentSyncPoint(LastSyncItem syncPoint);
        void setFlagDownloadSalouts(boolean flagDownLoadSalouts);
        void setFlagDownloadHistory(boolean flagDownloadHistory);
        void setFlagDownloadImage(boolean flagDownloadImage);
        boolean getFlagDownloadSalouts();
        boolean getFlagDownloadHistory();
        boolean getFlagDownloadImage();
        void setFlagUploadImage(boolean isChecked);
        void saveState(Bundle outState);
        boolean needToDownloadNewApk();
        /**
         * Declares throws Exception, so every caller must catch it or rethrow it.
         */
        void setPinCode(String pinCo, String injected)throws Exception;
        SyncTask getTaskIfHaveError(String db);
        Url getAddr();
        void setAddr(Url addr);
        void resetSyncPause(String db);
        void resetDbTask(String db);
        /**
         * Both this and onUpdateStateChangeAct register an Observer<String> against a
         * LifecycleOwner rather than returning the LiveData.
         */
        void OnDbSyncTaskStateChangeAct(LifecycleOwner owner, Observer<String> observer);
        boolean isApkLoading();
        MobileModuleMode getCurrentMMode();
        boolean getUseTemporaryConnectionsData();
        void setUseTemporaryConnectionsData(boolean useTemporaryConnectionsData);
        boolean isInIgnoringBatteryOptimizations();
        /**
         * The MutableLiveData getters hand out writable objects, so callers can post new values as
         * well as observe them.
         */
        MutableLiveData<Boolean> getOnOffFullSyncObs();
        void setDb(String db);
        String getTemporaryAddr();
        void setTemporaryAddr(String addr);
        MutableLiveData<List<LastSyncItem>> getSyncPointListObs();
        Version getLoadedVersion();
        Version[] getAvailableVersion();
        int getConnectionSettingsViewState();
        void setOnOffFullSync(boolean onOffFullSync);
        int maxAllowedTimeWithoutFullSync();
        void restoreState(Bundle savedInstanceState);
        boolean needToInstallNewApk();
        MutableLiveData<String> getWarningMsgObs();
        boolean isUploadImageEnable();
        MutableLiveData<String> getLastSyncDateObs(String database);
        String getDbAbsolutePath();
        DbQueueSync.SyncDataModel getSyncInfo(String db);
        boolean getWasTryToSetIgnoringBatteryOptimizations();
        void setWasTryToSetIgnoringBatteryOptimizations(boolean wasTryToSetIgnoringBatteryOptimizations);
        boolean isWosForcedSync();
        void setForcedSync(boolean forced);
        void setConnectionSettingsViewState(int certificateState);
        void onUpdateStateChangeAct(LifecycleOwner owner, Observer<String> observer);
        String getStringById(int id);
        boolean startFromDbManager();
        void updateStatisticInfo();
        void setCertificate(Url url, Certificate cer);
        void saveDbConnectionSettings(String dbName);
    }

    /**
     * Overloads such as showMessage, setUrlError and setSyncPoint accept either an int id or ready
     * text, and setSyncPoint also accepts a LastSyncItem.
     */
    interface View extends BaseView {
        void allowSetSyncFlags(boolean show);
        void allowSync(boolean enable);
        void updateProgress(int progress);
        void setAddr(Url addr);
        void allowLimitOutlets(boolean show);
        void setOnOffPartSync(boolean isOn);
        void enabledOnOffPartSync(boolean enable);
        void setDbName(String db);
        void allowLoadNewApk(boolean allow, String allowedVersionToDownload);
        void allowInstallNewApk(boolean show, String allowedVersionToInstall);
        void allowOnOffPartSync(boolean show);
        void setFlagDownloadSalouts(boolean salouts);
        void allowImport(boolean exportWasCompleted);
        void setFlagUploadImage(boolean show);
        void setFlagDownloadHistory(boolean history);
        void showMessage(int msgId);
        void showMessage(String message);
        void setSyncPoint(String dbName);
        void setSyncPoint(LastSyncItem expectedDate);
        void showProgressBar();
        void hideProgressBar();
        void allowChangeFlagUploadImage(boolean enable, boolean uploadImage);
        void showConnectionSettings(boolean expanded, boolean fullDisabled);
        void unLockScreen();
        void setFlagDownloadImage(boolean flagDownloadImages);
        void lockScreen();
        /**
         * Returns the typed address as a String while setAddr takes a Url, so converting between
         * the two is not part of the View.
         */
        String getTypedAddr();
        void showActivityListIgnoringBatteryOptimizations();
        void showErrorDialog(String achtung, String errors);
        void showWarningDialog(String achtung);
        void showPinCodeDialog(boolean first);
        void allowEditDbProfiler(boolean exportWasCompleted);
        void showWarningMessage(String warningMessage);
        void showImportDialog(String db);
        void setUrlError(int resId);
        void setUrlError(String error);
        void showLimitOutletsActivity(boolean pickerMode);
        /**
         * Takes the same Url type that ServerDbListDialog.getInstance accepts.
         */
        void showDbListDialog(Url url);
        void showCertificateDialog(Url url, CertificateException err);
        void showWarningPackagesNotSentDialog(int titleResId);
        void showSettingsPage();
        void showExportDialog(String db, boolean fullFlag, boolean download_salouts, int which);
        void allowShowImport(boolean exportWasCompleted);
        void setSyncPointsList(List<LastSyncItem> syncPointList);
        /**
         * Supplies a LifecycleOwner that fits the Model's observer registrations and LiveData
         * getters.
         */
        LifecycleOwner getLifecycleOwner();
    }
}
