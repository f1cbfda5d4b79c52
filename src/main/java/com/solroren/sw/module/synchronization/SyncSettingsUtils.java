/*
 * Builds the integer flag word for a sync run per mobile module mode and decides whether a full
 * sync is required, from the consistency flag and the last sync try time. It also stores simple
 * switches, the quiet-sync state and its pin in shared preferences. The last try date is kept per
 * sync id and also pushed through one shared LiveData. That LiveData is created when the first
 * observer registers and dropped when it goes inactive, so setLastSyncTryDate notifies open
 * observers before saving.
 */
package com.solroren.sw.module.synchronization;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SyncSettingsUtils {
    /**
     * Key prefix, trailing space included, to which the sync id is appended, giving one stored
     * date per sync id.
     */
    private static final String LAST_SYNC_TRY_DATE = "LAST_SYNC_TRY_DATE ";
    private static final int MILLISECONDS_IN_ONE_MIN = 1000 * 60;

    public static final String B_SYNC_DOWNLOAD_IMAGES = "B_SYNC_DOWLOAD_IMAGES";
    public static final String B_SYNC_UPLOAD_IMAGES = "B_SYNC_UPLOAD_IMAGES";

    private static final String B_SYNC_DOWNLOAD_HISTORY = "B_SYNC_DOWLOAD_HISTORY";

    public static final String IGNORE_CERTIFICATE = "IGNORE_CERTIFICATE";

    private static final String B_SYNC_DOWNLOAD_SALOUTS = "B_SYNC_DOWLOAD_SALOUTS";

    private static final String QUITE_SYNC_PIN = "QUITE_SYNC_PIN";
    private static final String QUITE_SYNC_STATE = "QUITE_SYNC_STATE";

    /**
     * One observable shared by all sync ids; its value is "syncId%&%date", so observers must split
     * it to tell which id changed. It is null while nothing observes.
     */
    private static PropertyObs<String> SYNC_DATE_CHANGE_OBS;

    public static int getFlags(boolean forceFullSync, boolean download, boolean upload, boolean downloadHistoryJournal, boolean log) {
        return getFlags(forceFullSync, null, true, download, upload, downloadHistoryJournal, log);
    }

    public static int getFlags(MobileModuleMode mode, boolean forceFullSync, boolean download, boolean upload, boolean downloadHistoryJournal, boolean log) {
        return getFlags(false, mode, true, download, upload, downloadHistoryJournal, log);
    }

    // Builds the sync protocol flag bits for the given mobile module mode
    public static int getFlags(boolean forceFullSync, final MobileModuleMode mode, boolean extended, boolean download, boolean upload, boolean downloadHistoryJournal, boolean log) {
        // A null mode falls back to SalesWorks. The same option maps to different bits per mode:
        // upload is 64 for SalesWorks, 128 for Supervisor and 16384 for Builders.
        MobileModuleMode m = (mode == null) ? MobileModuleMode.SalesWorks : mode;
        int flags = 0;
        switch (m) {
            case SalesWorks: {
                int iFullSync = 133636;
                // Without forceFullSync the base is 532 when extended, else 16. For example,
                // extended with download and log set gives 532 | 32 | 256 = 820.
                if (!forceFullSync) {
                    iFullSync = extended ? 532 : 16;
                }
                flags = iFullSync
                        | (download ? 32 : 0)
                        | (upload ? 64 : 0)
                        | (downloadHistoryJournal ? 128 : 0)
                        | (log ? 256 : 0);
                break;
            }
            case Supervisor:
                flags = (forceFullSync ? 133636 : 393728)
                        | (download ? 32 : 0)
                        | (upload ? 128 : 0)
                        | (downloadHistoryJournal ? 256 : 0)
                        | (log ? 64 : 0);
                break;
            // In this mode downloadHistoryJournal and extended set no bits.
            case Builders:
                flags = (forceFullSync ? 133636 : 6144)
                        | (download ? 8192 : 0)
                        | (upload ? 16384 : 0)
                        | (log ? 32768 : 0);
                break;
            default:
                break;
        }

        return flags;
    }

    public static int getShardId() {
        // Throws rather than querying a database that is not open.
        if (!MainDbProvider.isOpened()) {
            throw new RuntimeException("Main db not opened");
        }
        final String query = "select shardId from tblMobileModuleUser";
        return MainDbProvider.queryForInt(query);
    }

    public static boolean doFullSync(final String syncId) {
        // Starts true, so a full sync is required whenever the database is not open, the
        // consistency flag is zero or more, the allowed time is 0, or the mode is not SalesWorks.
        boolean doFullSync = true;
        if (MainDbProvider.isOpened()) {
            int dbConsistencyFlag = Preferences.getObj().I_DB_CONSISTENCY_FLAG.get();
            if (dbConsistencyFlag < 0) {
                int timeWithoutFullSyncInMin = Preferences.getObj().I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC.get();
                final MobileModuleMode mmMode = Preferences.getObj().getMMMode();
                if (timeWithoutFullSyncInMin != 0 && mmMode == MobileModuleMode.SalesWorks) {
                    Calendar todayTime = Calendar.getInstance();
                    //Close tail for comparison
                    todayTime.set(todayTime.get(Calendar.YEAR), todayTime.get(Calendar.MONTH), todayTime.get(Calendar.DATE), 0, 0, 0);
                    todayTime.set(Calendar.MILLISECOND, 0);
                    long todayCalandarTimeInMills = todayTime.getTimeInMillis();
                    String syncPing = getLastSyncTryDate(syncId);
                    long syncPingTime = 0;
                    long syncPingDate = 0;
                    // An empty stored date, or one not in yyyy-MM-dd HH:mm:ss, leaves syncPingDate
                    // at 0, which does not match today's midnight, so a full sync is required.
                    if (!TextUtils.isEmpty(syncPing)) {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        try {
                            Calendar lastSyncTime = new GregorianCalendar();
                            //Close tail for comparison
                            lastSyncTime.setTimeInMillis(f.parse(syncPing).getTime());
                            syncPingTime = lastSyncTime.getTimeInMillis();
                            lastSyncTime.set(lastSyncTime.get(Calendar.YEAR), lastSyncTime.get(Calendar.MONTH), lastSyncTime.get(Calendar.DATE), 0, 0, 0);
                            lastSyncTime.set(Calendar.MILLISECOND, 0);
                            syncPingDate = lastSyncTime.getTimeInMillis();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    //if today plus time from last full_sync less of the set in settings
                    doFullSync = !((syncPingDate == todayCalandarTimeInMills) && Calendar.getInstance().getTimeInMillis() - syncPingTime <= timeWithoutFullSyncInMin * MILLISECONDS_IN_ONE_MIN);
                }
            }
        }
        return doFullSync;
    }

    public static String getLastSyncTryDate(String syncId) {
        return SharedPrefsHlpr.getString(LAST_SYNC_TRY_DATE + syncId, "");
    }

    public static void setLastSyncTryDate(String syncId, String val) {
        // LiveData.setValue must run on the main thread, so calling this while an observer is
        // registered carries that rule. Observers see the new value before it is persisted.
        if (SYNC_DATE_CHANGE_OBS != null) {
            SYNC_DATE_CHANGE_OBS.setValue(syncId + "%&%" + val);
        }
        SharedPrefsHlpr.putString(LAST_SYNC_TRY_DATE + syncId, val);
    }

    public static void observerLastSyncData(final String syncId, Observer<String> observer) {
        // The first caller's sync id seeds the initial value, and later callers reuse the existing
        // observable whatever their id. observeForever keeps each observer active until
        // removeObserverLastSyncData is called.
        if (SYNC_DATE_CHANGE_OBS == null) {
            SYNC_DATE_CHANGE_OBS = new PropertyObs<>() ;
            SYNC_DATE_CHANGE_OBS.setValue(syncId + "%&%" +SyncSettingsUtils.getLastSyncTryDate(syncId));
            // Once the last observer is removed the field is reset, so the next registration
            // rebuilds the value from stored preferences.
            SYNC_DATE_CHANGE_OBS.setOnInactiveListener(() -> {
                SYNC_DATE_CHANGE_OBS = null;
            });
        }
        SYNC_DATE_CHANGE_OBS.observeForever(observer);
    }

    public static void removeObserverLastSyncData(Observer<String> observer) {
        if (SYNC_DATE_CHANGE_OBS != null) {
            SYNC_DATE_CHANGE_OBS.removeObserver(observer);
        }
    }

    public static boolean getToDownloadHistory()  {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_HISTORY, false);
    }

    public static void setToDownloadHistory(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_HISTORY, value);
    }

    public static boolean getToDownloadSalouts()  {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_SALOUTS, false);
    }

    public static void setToDownloadSalouts(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_SALOUTS, value);
    }

    public static boolean getToDownloadImages()  {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_IMAGES, false);
    }

    public static void setToDownloadImages(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_IMAGES, value);
    }

    public static boolean getToUploadImages()  {
        return SharedPrefsHlpr.getBoolean(B_SYNC_UPLOAD_IMAGES, false);
    }

    public static void setToUploadImages(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_UPLOAD_IMAGES, value);
    }

    public static boolean isIgnoreCertificate() {
        return SharedPrefsHlpr.getBoolean(IGNORE_CERTIFICATE, false);
    }

    public static void setIgnoreCertificate(boolean val) {
         SharedPrefsHlpr.putBoolean(IGNORE_CERTIFICATE, val);
    }

    public static StateQuietSync getQuiteSyncState() {
        // The state is stored by enum ordinal, so reordering StateQuietSync constants changes how
        // saved values read. A missing value gives the first constant.
        return StateQuietSync.values()[SharedPrefsHlpr.getInt(QUITE_SYNC_STATE, 0)];
    }

    public static void setQuiteSyncState(StateQuietSync state) {
        // Moving to NotNeed clears the pin to an empty string, unlike getPinCode's null default
        // for a pin never saved.
        if (state == StateQuietSync.NotNeed) {
            setPinCode("");
        }
        SharedPrefsHlpr.putInt(QUITE_SYNC_STATE, state.ordinal());
    }

    public static void setPinCode(final String pinCodeStr) {
        SharedPrefsHlpr.putString(QUITE_SYNC_PIN, pinCodeStr);
    }

    public static String getPinCode() {
        return SharedPrefsHlpr.getString(QUITE_SYNC_PIN, null);
    }

    /**
     * Exposes LiveData's protected setters and, through an optional callback, reports when the
     * active observer count drops to zero.
     */
    private static class PropertyObs<T> extends LiveData<T> {
        public void setValue(T t) {
            super.setValue(t);
        }

        public void postValue(T t) {
            super.postValue(t);
        }
        private Runnable onInactiveListener;

        public void setOnInactiveListener(Runnable listener) {
            onInactiveListener = listener;
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            if (onInactiveListener != null) {
                onInactiveListener.run();
            }
        }
    }
}
