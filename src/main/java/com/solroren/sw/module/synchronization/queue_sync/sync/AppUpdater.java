/*
 * Keeps the app's self-update state and runs the two background tasks that drive it.
 * LookForUpdateTask asks the sync server for installer versions and stores the ones newer than
 * ClientGenerated.mAppVersion. LoadUpdateTask downloads one chosen version into a single APK file,
 * resuming by appending, then checks the size and hash before recording it as loaded. startUpdate
 * then hands that file to the package installer. The state moves through the Settings keys
 * VersionToLoad, LoadingVersion and LoadedVersion, and each write through setState broadcasts
 * ACTION_CHANGE_UPDATE_STATE. Every stored version not newer than the running app reads back as an
 * empty Version.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.Settings;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Holds only a Context and a fresh Settings, so the static entry points and the tasks each build a
 * throwaway instance and all real state lives in Settings and SharedPrefsHlpr.
 */
public class AppUpdater {

    /**
     * Equal to LookForUpdateTask.TASK_ID.
     */
    public static final String CHECK_TASK_ID = "95787CBD-AA9B-4616-96FE-994DC7ECA60F";
    /**
     * Equal to LoadUpdateTask.TASK_ID; that class is private, so this is the only public form of
     * the id here.
     */
    public static final String LOAD_TASK_ID = "484224BB-5ED4-4A4F-9634-4D1356AB5474";
    /**
     * Broadcast after every setState call so listeners can re-read the update state.
     */
    public static final String ACTION_CHANGE_UPDATE_STATE = AppUpdater.class.getName() + ".ACTION_CHANGE_UPDATE_STATE";
    /**
     * SharedPrefsHlpr key holding the highest download percentage seen so far, with -1 meaning
     * none.
     */
    public static final String PROGRESS_VALUE = "progress_value";
    private Context mContext;
    private Settings mSettings;

    /**
     * setAvailableVersions appends this after every entry, so the stored text ends with it, e.g.
     * "2.1%%2.3%%". String.split drops the trailing empty piece, giving ["2.1", "2.3"].
     */
    private static final String VERSION_SEPERATOR = "%%";

    /**
     * Queues a check only when one is due, and clears the stored version list first, so the list
     * stays empty until the task writes a fresh one.
     */
    public static void lookForUpdate(Context context, String category) {
        AppUpdater appUpdater = new AppUpdater(context);
        if (appUpdater.getNeedToLookForUpdate()) {
            appUpdater.removeAvailableVersion();
            LookForUpdateTask task = new LookForUpdateTask(category);
            task.saveAndRun(context);
        }
    }


    /**
     * Prefers a version chosen for download and otherwise resumes an unfinished LoadingVersion. If
     * both are empty or not newer than the app, nothing is queued and the available list is left
     * untouched.
     */
    public static void loadUpdate(Context context) {
        AppUpdater appUpdater = new AppUpdater(context);
        Version version = appUpdater.getVersionToLoad();
        if (version.isEmpty()) {
            Version loadingVersion = appUpdater.getLoadingVersion();
            if (!loadingVersion.isEmpty()) {
                version = loadingVersion;
            } else {
                version = null;
            }
        }
        if (version != null) {
            appUpdater.removeAvailableVersion();
            LoadUpdateTask task = new LoadUpdateTask(version);
            task.saveAndRun(context);
        }
    }

    public AppUpdater(Context context) {
        mContext = context;
        mSettings = new Settings();
    }

    /**
     * One fixed file name serves every download, so a change of target version must delete it
     * first (see setLoadingVersion and setVersionToLoad). The directory falls back from external
     * files to internal files to cache.
     */
    public File getUpdatePath() {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        return new File(dir, "SalesWorks.apk");
    }

    /**
     * Returns false when no downloaded file exists. FLAG_ACTIVITY_NEW_TASK is needed because
     * mContext need not be an Activity.
     */
    public boolean startUpdate() {
        File file = getUpdatePath();
        if (file.exists()) {
            Intent intent = FileProviderUtils.getFileProviderIntent(mContext,
                    file,
                    "application/vnd.android.package-archive",
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }

    public boolean needToUpdate() {
        Version version = getLoadedVersion();
        return !version.isEmpty();
    }

    /**
     * The stored LoadedVersion counts only while the APK file still exists and is newer than the
     * running app; otherwise this returns an empty Version.
     */
    public Version getLoadedVersion() {
        Version version = new Version(mSettings.getStringValue(Settings.LoadedVersion));
        if (!getUpdatePath().exists() || version.compareTo(ClientGenerated.mAppVersion) <= 0) {
            version = new Version();
        }
        return version;
    }

    /**
     * Clearing the other two keys leaves LoadedVersion as the only set state. That is three
     * writes, so three broadcasts.
     */
    public void setLoadedVersion(Version version) {
        setState(Settings.VersionToLoad, "");
        setState(Settings.LoadingVersion, "");
        setState(Settings.LoadedVersion, version.toString());
    }

    /**
     * Returns the larger of the stored Settings percentage and the remembered SharedPrefs value,
     * saving any new maximum, so the value reported never goes down. Example: Settings "40" and
     * prefs 25 store and return 40; Settings "10" and prefs 40 return 40. A blank setting counts
     * as -1, and non-numeric text throws NumberFormatException.
     */
    public int getProgress() {
        String valueProgress = mSettings.getStringValue(Settings.DownloadingApplicationProgress);
        int progress = -1;
        if (valueProgress != null && !valueProgress.isEmpty()) {
            progress = Integer.valueOf(valueProgress);
        }

        int oldVal = SharedPrefsHlpr.getInt(AppUpdater.PROGRESS_VALUE, -1);

        if (progress > oldVal) {
            SharedPrefsHlpr.putInt(PROGRESS_VALUE, progress);
            return progress;
        }
        return oldVal;
    }

    private Version getLoadingVersion() {
        Version version = new Version(mSettings.getStringValue(Settings.LoadingVersion));
        if (version.compareTo(ClientGenerated.mAppVersion) <= 0) {
            version = new Version();
        }
        return version;
    }

    /**
     * Calling this with the version already loading changes nothing and returns true, which keeps
     * the partial file for resuming. For a new version it deletes the file, resets both progress
     * stores and makes LoadingVersion the only set key. If the delete fails it returns false and
     * no state changes.
     */
    private boolean setLoadingVersion(Version version) {
        boolean ok = true;
        if (version.compareTo(getLoadingVersion()) != 0) {
            File file = getUpdatePath();
            if (file.exists()) {
                ok = file.delete();
            }
            if (ok) {
                SharedPrefsHlpr.putInt(PROGRESS_VALUE, -1);
                setState(Settings.DownloadingApplicationProgress, "0");
                setState(Settings.VersionToLoad, "");
                setState(Settings.LoadedVersion, "");
                setState(Settings.LoadingVersion, version.toString());
            }
        }

        return ok;
    }

    public Version getVersionToLoad() {
        Version version = new Version(mSettings.getStringValue(Settings.VersionToLoad));
        if (version.compareTo(ClientGenerated.mAppVersion) <= 0) {
            version = new Version();
        }
        return version;
    }

    public boolean needToDownloadNewVersion() {
        Version version = getVersionToLoad();
        return !version.isEmpty();
    }

    /**
     * Entries not newer than the running app are dropped, so an update of the app hides versions
     * that are now old.
     */
    public Version[] getAvailableVersions() {
        String str = mSettings.getStringValue(Settings.AvailableVersion);
        String[] versions = TextUtils.isEmpty(str) ? new String[0] : str.split(VERSION_SEPERATOR);
        ArrayList<Version> res = new ArrayList<Version>(versions.length);
        for (String sv : versions) {
            Version version = new Version(sv);
            if (version.compareTo(ClientGenerated.mAppVersion) > 0) {
                res.add(version);
            }
        }
        return res.toArray(new Version[res.size()]);
    }

    /**
     * Null and old entries are skipped. If none remain, the stored value is not written, so it
     * keeps whatever was there (lookForUpdate has already cleared it).
     */
    public void setAvailableVersions(Version[] versions) {
        StringBuilder sb = new StringBuilder();
        for (Version v : versions) {
            if (v != null && v.compareTo(ClientGenerated.mAppVersion) > 0) {
                sb.append(v.toString());
                sb.append(VERSION_SEPERATOR);
            }
        }
        String all = sb.toString();
        if (!TextUtils.isEmpty(all)) {
            setState(Settings.AvailableVersion, all);
        }
    }

    /**
     * An empty str allows any version. Otherwise the parsed str must be non-empty and compare at
     * or below version. Example: str "2.0" allows 2.1 and rejects 1.9.
     */
    public static boolean checkAllowedVersion(String str, Version version) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        Version allowed = new Version(str);
        return !allowed.isEmpty() && allowed.compareTo(version) <= 0;
    }

    private void removeAvailableVersion() {
        setState(Settings.AvailableVersion, "");
    }

    /**
     * The preference forces a check on every call. Otherwise LastUpdateCheck holds the midnight of
     * the last check day, so today's midnight is after it only on a later day: a check stored
     * Monday 00:00 gives false all Monday and true on Tuesday. Any exception falls through to
     * true.
     */
    public boolean getNeedToLookForUpdate() {
        if (Preferences.getObj().B_CHECK_UPDATE_EACH_SYNC.get()) {
            return true;
        }
        Date lastCheckTime = new Date(mSettings.getLongValue(Settings.LastUpdateCheck));
        try {
            Date today = getToday();
            if (!today.after(lastCheckTime)) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Local midnight at the start of the current day.
     */
    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Stores the day's midnight rather than the current time, to match getNeedToLookForUpdate. It
     * writes Settings directly, so no broadcast is sent.
     */
    public void setLastLookForUpdate() {
        mSettings.setValue(Settings.LastUpdateCheck, getToday().getTime());
    }

    /**
     * Returns true without change for an empty version or one already loading or loaded. Otherwise
     * it deletes the APK and sets only VersionToLoad, and unlike setLoadingVersion it leaves the
     * progress values alone.
     */
    public boolean setVersionToLoad(Version version) {
        boolean ok = true;
        if (!version.isEmpty() &&
                version.compareTo(getLoadingVersion()) != 0 &&
                version.compareTo(getLoadedVersion()) != 0) {
            File file = getUpdatePath();
            if (file.exists()) {
                ok = file.delete();
            }
            if (ok) {
                setState(Settings.LoadingVersion, "");
                setState(Settings.LoadedVersion, "");
                setState(Settings.VersionToLoad, version.toString());
            }
        }
        return ok;
    }

    /**
     * Funnels every update-state write through one broadcast.
     */
    private void setState(int state, String value) {
        mSettings.setValue(state, value);
        sendChangeStateBroadcast(mContext);
    }

    private static void sendChangeStateBroadcast(Context context) {
        Intent intent = new Intent(ACTION_CHANGE_UPDATE_STATE);
        context.sendBroadcast(intent);
    }

    /**
     * Parcelable so the Task framework can save and rebuild it. The paused and canceled flags are
     * set by other callbacks and checked before each download attempt.
     */
    private static class LoadUpdateTask extends Task implements IProgressListener, ProgressNotification.InteractionListener {

        public static final String TASK_ID = "484224BB-5ED4-4A4F-9634-4D1356AB5474";

        /**
         * Format number written after the base Task data; the parcel constructor rejects any other
         * value.
         */
        private static final int BINARY_VERSION_MIN = 1;
        private static final int BINARY_VERSION_MAX = 1;

        private static final int NOTIFICATION_LOAD_APP_ID = 134;

        private final Version versionToLoad;

        private AppUpdater mAppUpdater = null;
        private ProgressNotification mProgressNotification;
        private boolean paused;
        private boolean canceled;
        /**
         * Last percentage shown, seeded from getProgress so progress resumes from the stored
         * value.
         */
        private long mPrevValue = 0;

        public static final Parcelable.Creator<LoadUpdateTask> CREATOR = new Parcelable.Creator<LoadUpdateTask>() {
            public LoadUpdateTask createFromParcel(Parcel source) {
                return new LoadUpdateTask(source);
            }

            public LoadUpdateTask[] newArray(int size) {
                return new LoadUpdateTask[size];
            }
        };

        /**
         * Reads must follow writeToParcel's order: base data, format int, then version string.
         */
        private LoadUpdateTask(Parcel source) {
            super(source);

            int v = source.readInt();
            if (v < BINARY_VERSION_MIN || v > BINARY_VERSION_MAX)
                throw new BadParcelableException("Incorrect version of " + getClass().getName() + ": " + v);

            versionToLoad = new Version(source.readString());
        }

        /**
         * The category is left blank because onExecute takes categories from the database list
         * instead.
         */
        LoadUpdateTask(Version toDownload) {
            super(TASK_ID, "", -1);
            versionToLoad = toDownload;
        }

        /**
         * Tries each configured database category in turn until one download completes or a pause
         * is seen. On failure the task is saved so it can run again; on success it is removed. A
         * failure is logged as Paused even when no pause happened.
         */
        @Override
        protected boolean onExecute(Context context) {
            mProgressNotification = new ProgressNotification(
                    NOTIFICATION_LOAD_APP_ID,
                    getUploadNotificationBuilder(context),
                    context,
                    this);

            boolean ok = false;
            Logger.log(Event.SyncUpdateLoader, Activity.Start, "version:" + versionToLoad);

            try {
                mAppUpdater = new AppUpdater(context);
                mPrevValue = mAppUpdater.getProgress();

                List<DbDescr> listDbs = SettingsDb.getDbList().getAll();

                for (int i = 0; i < listDbs.size() && !paused && !ok; ++i) {
                    ok = tryToLoad(context, mAppUpdater, listDbs.get(i).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(Event.SyncUpdateLoader, Activity.Crash, e);
            }

            if (!ok) {
                save(context);
            } else {
                remove();
            }
            Logger.log(Event.SyncUpdateLoader, ok ? Activity.Stop : Activity.Paused);
            return ok;
        }

        /**
         * Returns true only when the whole file is present and verified. Because setLoadingVersion
         * keeps the file for the same version, its length is the resume offset: with desc.size
         * 1000 and 400 bytes on disk, 600 bytes are requested from offset 400 and appended. The
         * notification is hidden on every path, and exceptions yield false.
         */
        private boolean tryToLoad(Context context, AppUpdater appUpdater, String category) {
            boolean readyToSync = false;
            try {
                SyncServerSvc svc = SyncTask.connect(category);

                // setLoadingVersion returns false only when deleting an older file fails, and then
                // nothing is downloaded.
                if (!paused && !canceled && appUpdater.setLoadingVersion(versionToLoad)) {
                    mPrevValue = appUpdater.getProgress();
                    File pathToFile = appUpdater.getUpdatePath();
                    long receivedBytes = pathToFile.length();

                    SyncServerSvc.InstallerDesc desc = svc.installer.getInstallerDesc(versionToLoad);

                    // Skips the network read when the file already holds at least desc.size bytes.
                    if (desc.size > receivedBytes) {
                        try (InputStream in = svc.installer.getInstaller(versionToLoad, receivedBytes);
                             FileOutputStream fos = new FileOutputStream(pathToFile, true /* append */)) {

                            BinaryReader.copyStream(in, fos, desc.size - receivedBytes, this);
                        }
                    }

                    receivedBytes = pathToFile.length();
                    // Under size keeps the partial file for a later resume. Exactly the size, with
                    // no hash or a matching one, is accepted. Over size or a hash mismatch deletes
                    // the file, so the next run starts from zero.
                    if (receivedBytes >= desc.size) {
                        if (receivedBytes <= desc.size && (desc.hash == null || SyncServerSvc.checkFileHash(pathToFile, desc.hash))) {
                            mProgressNotification.publishProgress(100);
                            appUpdater.setLoadedVersion(versionToLoad);
                            readyToSync = true;
                        } else {
                            pathToFile.delete();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hideLoadAppNotification(context);
            return readyToSync;
        }

        @Override
        protected void onCancel(Context context) {
            canceled = true;
        }

        @Override
        protected void onPause(Context context) {
            paused = true;
        }

        /**
         * Must write in the order the parcel constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(BINARY_VERSION_MAX);
            dest.writeString(versionToLoad.toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Both pause and cancel report as canceled.
         */
        @Override
        public boolean isCanceled() {
            return paused || canceled;
        }

        /**
         * pos is cut to a whole number and shown only when it rises. Example: with mPrevValue 40,
         * 40.7 becomes 40 and is skipped, while 41.2 publishes 41.
         */
        @Override
        public void onProgress(double pos) {
            long pos_long = (int) pos;
            if (pos_long > mPrevValue) {
                mPrevValue = pos_long;
                mProgressNotification.publishProgress((int) pos_long);
            }
        }

        /**
         * Stores the percentage via setState, which broadcasts it; getProgress reads it back on
         * the next run.
         */
        @Override
        public void publishProgress(int percentage) {
            mAppUpdater.setState(Settings.DownloadingApplicationProgress, String.valueOf(percentage));
        }

        /**
         * A null intent is replaced by an immutable PendingIntent for an empty Intent, and a null
         * title by the download label, so callers may omit both.
         */
        private static NotificationCompat.Builder getNotificationBuilder(Context context, int iconResId, String contentTitle, String contentText, PendingIntent intent, boolean ongoing, boolean autoCancel) {
            if (intent == null) {
                intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            if (contentTitle == null) {
                contentTitle = context.getString(R.string.label_new_version_download);
            }

            return new NotificationCompat.Builder(context, "SYNC_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(iconResId)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(contentText)
                    .setOngoing(ongoing)
                    .setAutoCancel(autoCancel)
                    .setContentIntent(intent);
        }

        /**
         * Ongoing and not auto-cancelled, so the notification stays until hideLoadAppNotification
         * removes it.
         */
        private NotificationCompat.Builder getUploadNotificationBuilder(Context context) {
            return getNotificationBuilder(context, android.R.drawable.stat_sys_download, null, "", null, true, false);
        }

        /**
         * Cancels by the fixed id used for the progress notification. requireNonNull throws if the
         * service is unavailable.
         */
        private static void hideLoadAppNotification(Context context) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Objects.requireNonNull(notificationManager).cancel(NOTIFICATION_LOAD_APP_ID);
        }
    }

    /**
     * Carries only its category and format number beyond the base Task data. The category picks
     * the server connection used for the check.
     */
    public static class LookForUpdateTask extends Task {

        public static final String TASK_ID = "95787CBD-AA9B-4616-96FE-994DC7ECA60F";

        private static final int BINARY_VERSION_MIN = 1;
        private static final int BINARY_VERSION_MAX = 1;

        public static final Parcelable.Creator<LookForUpdateTask> CREATOR = new Parcelable.Creator<LookForUpdateTask>() {
            public LookForUpdateTask createFromParcel(Parcel source) {
                return new LookForUpdateTask(source);
            }

            public LookForUpdateTask[] newArray(int size) {
                return new LookForUpdateTask[size];
            }
        };

        private LookForUpdateTask(Parcel source) {
            super(source);

            int v = source.readInt();
            if (v < BINARY_VERSION_MIN || v > BINARY_VERSION_MAX)
                throw new BadParcelableException("Incorrect version of " + getClass().getName() + ": " + v);
        }

        public LookForUpdateTask(String category) {
            super(TASK_ID, category, -1);
        }

        /**
         * Checks again whether a lookup is due, since the task may run later than it was queued.
         * It removes itself and returns true whether or not the check succeeded.
         */
        @Override
        protected boolean onExecute(Context context) {
            Logger.log(Event.SyncUpdateChecker, Activity.Start);
            try {
                AppUpdater appUpdater = new AppUpdater(context);
                if (appUpdater.getNeedToLookForUpdate()) {
                    tryToCheck(appUpdater, getCategory());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(Event.SyncUpdateChecker, Activity.Crash, e);
            }
            remove();
            Logger.log(Event.SyncUpdateChecker, Activity.Stop);
            return true;
        }

        /**
         * The last-check day is recorded only after the server returned versions and they were
         * stored, so a failed call lets the next sync try again the same day.
         */
        private boolean tryToCheck(AppUpdater appUpdater, String category) {
            boolean checked = true;
            try {
                SyncServerSvc svc = SyncTask.connect(category);

                Version versions[] = svc.installer.getVersions();

                appUpdater.setAvailableVersions(versions);
                appUpdater.setLastLookForUpdate();
            } catch (Exception e) {
                e.printStackTrace();
                checked = false;
            }
            return checked;
        }

        @Override
        protected void onCancel(Context context) {

        }

        @Override
        protected void onPause(Context context) {
            onCancel(context);
        }

        /**
         * Writes only the format number after the base data, matching the parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(BINARY_VERSION_MAX);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
