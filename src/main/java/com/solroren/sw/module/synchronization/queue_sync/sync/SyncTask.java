/*
 * Runs the synchronization of one database category with a sync server as a persistent task that
 * can be paused and resumed. Factory methods export local changes into an export file and record a
 * TaskStatus row in the settings database. onExecute later connects and logs in, checks the
 * license, uploads each pending export, then downloads and verifies each server result, importing
 * it at once for a first sync. Progress survives pauses and restarts through the TaskStatus rows,
 * the partly downloaded import file and the parcelled Status. Each state change is broadcast and
 * shown through notifications or a toast, and the kind of error decides whether the task pauses or
 * retries.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.BuildConfig;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.LicenseException;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.ie.HashedFile;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.DeviceSpecs;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.SecurityManager;
import com.solroren.swe.sync.utils.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;

import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

/**
 * One instance stands for the whole sync queue of a category, since every instance is created with
 * the same TASK_ID. Individual sessions live as TaskStatus rows, and this object only carries the
 * overall Status between runs.
 */
public class SyncTask extends Task
{
   private static final String TAG = SyncTask.class.getCanonicalName();
   private static final Logger LOG = Logger.getLogger(SyncTask.class);

   /**
    * Fixed task id passed to the base constructor and to load(), so hasError finds the one
    * persisted sync task of a category by this id plus the category.
    */
   public static final String TASK_ID = "403D8CA9-506F-48B6-9C43-BD4CD26912A0";

   /**
    * Broadcast action sent by sendBroadcast, with the category under ACTION_EXTRA_DB_NAME and
    * Status.toInt() under ACTION_EXTRA_STATE.
    */
   public static final String ACTION_QUEUE_SYNC_CHANGE_STATE = SyncTask.class.getName() + ".ACTION_QUEUE_SYNC_CHANGE_STATE";
   public static final String ACTION_EXTRA_DB_NAME = SyncTask.class.getName() + ".ACTION_EXTRA_DB_NAME";
   public static final String ACTION_EXTRA_STATE = SyncTask.class.getName() + ".ACTION_EXTRA_STATE";

   /**
    * Lifecycle of the sync queue as sent in broadcasts. Only NotStarted, InProgress and Finished
    * are assigned in the code shown here.
    */
   public enum Status
   {
      NotStarted(0),
      InProgress(1),
      Finished(2),
      Imported(3),
      Deleted(4);

      /**
       * Numeric form used in broadcasts; each value equals the constant's ordinal, which
       * valueOf(int) depends on.
       */
      private int mValue;

      Status(int value)
      {
         this.mValue = value;
      }

      public int toInt()
      {
         return mValue;
      }

      /**
       * Indexes values() by position, so it only works while the numbers stay 0..n in declaration
       * order; for example valueOf(2) gives Finished, and a value outside that range throws
       * ArrayIndexOutOfBoundsException. It overloads the enum's generated valueOf(String).
       */
      public static Status valueOf(int value)
      {
         return Status.values()[value];
      }
   }

   /**
    * Written to and read from the parcel, so it decides on a later run whether the queue is still
    * worked or already finished.
    */
   private Status status = Status.NotStarted;

   /**
    * Parcel layout after the base fields: an int format version, then the Status written with
    * writeValue. Any version outside BINARY_VERSION_MIN..BINARY_VERSION_MAX is rejected with
    * BadParcelableException before the status is read.
    */
   private SyncTask(Parcel source) {
      super(source);
      int version = source.readInt();
      if (version < BINARY_VERSION_MIN || version > BINARY_VERSION_MAX)
         throw new BadParcelableException("Incorrect version of " + getClass().getName() + ": " + version);
      status = (Status) source.readValue(getClassLoader(getClass().getClassLoader()));
   }

   public SyncTask(String category, int kind)
   {
      super(TASK_ID, category, kind);
   }

   /**
    * Both bounds are 1, so writeToParcel always writes 1 and the parcel constructor accepts only
    * 1.
    */
   private static final int BINARY_VERSION_MIN = 1;
   private static final int BINARY_VERSION_MAX = 1;

   /**
    * Constant for UI
    */
   private static final int NOTIFICATION_SYNC_ID = R.drawable._ic_sync_progress;
   /**
    * Notification ids are taken from two different drawable resource ids, so the progress/warning
    * notification and the import notification have separate ids and never replace each other.
    */
   private static final int NOTIFICATION_IMP_ID = R.drawable._ic_sync_done;

    long bytesSent;
    long bytesLoaded;
    /**
     * Builds a service client for the given server address. No network call happens here;
     * connectAndLogin performs the first request.
     */
    public static SyncServerSvc connect(Url addr)
            throws GeneralSecurityException
    {
        SyncServerSvc res = new SyncServerSvc(addr.toString(), null);
        return res;
    }

    /**
     * Logs in with the session id kept in SecureStorage for the category and stores the id the
     * server returns, when there is one, for the next login. The method is synchronized on the
     * class, so two threads never log in for a category at once and never overwrite each other's
     * stored id halfway.
     */
    public static synchronized SyncServerSvc connectAndLogin(String category) throws Exception
    {
        SyncServerSvc syncClient = connect(category);
        byte [] sid = syncClient.login(ClientGenerated.mAppVersion, SecureStorage.getUserSID(category));
        if (sid != null)
            SecureStorage.putUserSID(category, sid);
        return syncClient;
    }

    /**
     * Tests the connection for the database that is currently open, using its settings name as the
     * category; it returns false without a network call when no main database is open.
     */
    public static boolean checkConnection() {
        Log.d(TAG, "in sync module");
        boolean result;
        if (MainDbProvider.isOpened()) {
            ISQLiteDatabase opendDb = MainDbProvider.getDb();
            String dbName = SettingsDbProvider.getDbName(new File(opendDb.getPath()));
            result = checkConnection(dbName);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A successful login is the whole test. Any exception, including a missing last-sync entry for
     * the category, is printed and turned into false.
     */
    public static boolean checkConnection(String category) {
        boolean result;
        try {
            connectAndLogin(category);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The server address is the one saved for the category's last sync; getLastSync() must hold an
     * entry for the category, otherwise get() yields null and reading addr fails.
     */
    public static SyncServerSvc connect(String category)
            throws GeneralSecurityException
    {
        return connect(SettingsDb.getLastSync().get(category).addr);
    }

    /**
     * Logs in, then sets the local TimeKeeper to the server clock. A failure while reading or
     * applying the time is only printed, so a working login is never lost because of the time
     * step.
     */
    private static SyncServerSvc connectInternal(String category)
            throws Exception
    {
        SyncServerSvc syncSvc = connectAndLogin(category);
        try {
            Date date = syncSvc.getTime();
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
            TimeKeeper timeKeeper = (TimeKeeper) TimeKeeperConfig.getInstance().getSneak();
            timeKeeper.setCorrectTime(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncSvc;
    }

    /**
     * Returns true or throws, never false, so the caller can store the result as "already
     * checked". Emulator builds skip the check. A failure to fetch the certificate passes a null
     * cert to SLClient, which then judges the license without it. Any result whose id is below
     * LastDay's id throws LicenseException.
     */
    private boolean checkLicense(Context context, SyncServerSvc syncClient, boolean fullCheck) throws LicenseException {
        if (BuildConfig.INSIDE_EMULATOR)
            return true;
        SLClient.init(context);
        LicenseCert cert;
        try {
            cert = syncClient.getLicense();
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }

        SLClient.Result res = SLClient.checkLicense(getCategory(), ClientGenerated.mAppVersion, new SecurityManager(), cert, fullCheck);

        if (res.getId() < SLClient.Result.LastDay.getId())
            throw new LicenseException(res, context, null);
        return true;
    }

    /**
     * Works through the category's pending TaskStatus rows: uploads first, then downloads, while
     * the task is neither paused nor canceled. Any exception ends both loops and is stored as the
     * task error. The queue becomes Finished only when both lists were emptied with no error, no
     * pause and no step reporting unfinished work. Returns false while the status stays
     * InProgress, which tells the caller more runs are needed.
     */
    @Override
    protected boolean onExecute(Context context)
    {
        LOG.debug("onExecute: enter");
        com.solroren.sw.corelib.logging.Logger.log(Event.SyncSync, Activity.Start);

        int toSend = 0;
        int toLoad = 0;
        int sent = 0;
        int loaded = 0;
        boolean readyToImport = false;
        boolean firstSyncImported = false;
        boolean needSendBroadcast = false;

        // Without loaded secure storage no login is possible, so the run records NotAuthorizedToDb
        // and skips all work; the error is then passed to handleError below.
        if (!SecureStorage.isLoaded()) {
            SyncException exception = new SyncException(ErrorCode.NotAuthorizedToDb, String.format(context.getString(ErrorCode.NotAuthorizedToDb.descId), getCategory()));
            setError(exception.getClass().getName(), exception);
            com.solroren.sw.corelib.logging.Logger.log(Event.SyncSync, Activity.Crash, exception);
        } else {
            // Clears the error left from an earlier run, so getError() later reflects only this
            // run.
            setError(null, null);

            if (status == Status.NotStarted || status == Status.InProgress) {
                status = Status.InProgress;
                LinkedList<TaskStatus> taskToUpload = new LinkedList<>();
                LinkedList<TaskStatus> taskToDownload = new LinkedList<>();
                // set when a task is not completed by this run
                boolean emptyRpcDataReceived = false;
                try {
                    // Splits rows by local progress: a status below Sent still has to be uploaded,
                    // and every other status is waiting for the server result.
                    for (TaskStatus task : TaskStatus.getTasksToSync(SettingsDbProvider.get(), getCategory())) {
                        // A row with another format version is deleted and the run returns true at
                        // once, before any notification, save or broadcast of this run.
                        if (!task.getVersion().equals(TaskStatus.CURRENT_MDB_VERSION)) {
                            task.remove(SettingsDbProvider.get());
                            return true;
                        }
                        if (task.status.getId() < SyncTaskStatus.Sent.getId())
                            taskToUpload.add(task);
                        else
                            taskToDownload.add(task);
                    }

                    SyncServerSvc syncClient = null;

                    // Upload files if need
                    boolean needCheckLicenseAndTime = false;
                    // Connects only when there is something to upload, and the download part below
                    // reuses this client so the run logs in once.
                    if (taskToUpload.size() > 0 && !paused) {
                        toSend = taskToUpload.size();
                        showUploadNotification(context, true);
                        syncClient = connectInternal(getCategory());

                        ProgressNotification progressNotify = new ProgressNotification(NOTIFICATION_SYNC_ID, getUploadNotificationBuilder(context), context, null);
                        TaskStatus task;
                        while (taskToUpload.size() > 0 && !paused) {
                            progressNotify.publishProgress(0);
                            task = taskToUpload.peek();
                            // The flag turns true after the first successful check (a failed one
                            // throws), so the license is checked once per run, using the first
                            // task's isFirstSync() as the full-check switch.
                            if (!needCheckLicenseAndTime) {
                                needCheckLicenseAndTime = checkLicense(context, syncClient, task.isFirstSync());
                            }
                            // execSend returns true when the task has not reached Loaded, such as
                            // after the server took the upload but still has to build the result;
                            // that marks the run as unfinished so the status stays InProgress and
                            // a later run downloads it.
                            if (execSend(context, syncClient, task)) emptyRpcDataReceived = true;
                            // The task is removed from the local list only after execSend returns,
                            // so an exception leaves it in the list and prevents Finished.
                            taskToUpload.poll();
                            ++sent;
                            sendBroadcast(context, getCategory(), status);
                        }
                        showUploadNotification(context, false);
                    }

                    // Download files if need
                    if (taskToDownload.size() > 0 && !paused) {
                        toLoad = taskToDownload.size();

                        ProgressNotification progressNotify = new ProgressNotification(NOTIFICATION_SYNC_ID, getDownloadNotificationBuilder(context), context, null);
                        if (syncClient == null)
                            syncClient = connectInternal(getCategory());

                        while (taskToDownload.size() > 0 && !paused) {
                            TaskStatus task = taskToDownload.peek();
                            progressNotify.publishProgress(0);
                            // A task that is not fully Loaded, for example when the server is
                            // still working or the download was paused or failed the hash check,
                            // stops the download loop; the remaining tasks wait for the next run.
                            if (!execLoad(context, syncClient, task)) {
                                emptyRpcDataReceived = true;
                                break;
                            }
                            if (!task.isFirstSync()) {
                                // Only tasks whose top flag bit is clear are marked as waiting for
                                // a manual import; createSyncToServerTask sets that bit when
                                // runSync is true. For a first sync the result is imported at once
                                // by registerDb.
                                readyToImport = (task.getFlags() & 0x80000000) == 0;
                            } else {
                                firstSyncImported = true;
                                // registerDb either returns true or throws. When it throws, the
                                // catch below records the error, so the counter update at the end
                                // only happens after a completed import.
                                needSendBroadcast = registerDb(context, getCategory(), task.getSessNo());
                                if (needSendBroadcast) {
                                    sendBroadcast(context, getCategory(), status);
                                }
                            }
                            taskToDownload.poll();
                            ++loaded;
                            sendBroadcast(context, getCategory(), status);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions caused by a pause, such as an interrupted copy, are not recorded
                    // as errors, so a paused run stays resumable without an error notification.
                    if (!paused) {
                        e.printStackTrace();
                        setError(e.getClass().getName(), e);
                        com.solroren.sw.corelib.logging.Logger.log(Event.SyncSync, Activity.Crash, e);
                    }
                }

                hideSyncNotification(context);
                if (readyToImport) {
                    showReadyToImportNotification(context);
                }
                // The queue counts as finished only if nothing is left in either list; a paused
                // run, an error or an unfinished step keeps InProgress so the task runs again.
                if (!isInPause() && getError() == null && !emptyRpcDataReceived && taskToUpload.size() == 0 && taskToDownload.size() == 0) {
                    status = Status.Finished;
                }
            }
        }
        // A canceled task is finished regardless of progress, so it is removed below instead of
        // resuming.
        if (canceled) {
            status = Status.Finished;
        }
        // The "done" toast is skipped after a first-sync import, and counters are updated only
        // when a first-sync database was registered in this run.
        if (status == Status.Finished) {
            remove();
            if (!firstSyncImported) {
                showToast(context, context.getString(R.string.label_sync_done));
            }
            if (needSendBroadcast) {
                new CountersHelper().updateCounters(context, getCategory());
            }
        } else if (getError() != null && !handleError(context)) {
            setInPause(true);
        }

        // Keeps the state, error and pause for the next run (a removed task has no row to update);
        // save also broadcasts the state.
        save(context);
        LOG.debug("onExecute: leave: " + status);
        // The final log entry tells a pending run (InProgress) apart from a failed run and a
        // completed one, and lists the counters for sent and loaded tasks.
        Activity activity;
        if (status == Status.InProgress) {
            activity = Activity.Paused;
        } else if (getError() != null) {
            activity = Activity.Failed;
        } else {
            activity = Activity.Stop;
        }
        com.solroren.sw.corelib.logging.Logger.log(Event.SyncSync, activity, "toSend=" + toSend + "\ntoLoad=" + toLoad + "\nsent=" + sent + "\nloaded=" + loaded + "\nbytesSent=" + bytesSent + "\nbytesLoaded=" + bytesLoaded);
        // Returning true ends the task in the caller; InProgress asks for another run.
        return status != Status.InProgress;
    }

    @Override
    public void save(Context context)
    {
        // Every save is followed by a state broadcast, so listeners learn about each persisted
        // change.
        super.save(context);
        sendBroadcast(context, getCategory(), status);
    }

    /**
     * Turns the stored error into a notification and decides whether the task may retry.
     * Authentication failures from the server are replaced by an AuthenticationRequired error
     * before notifying. Other exceptions are mapped through SyncException.fromException:
     * certificate, authorization, authentication, license and malformed-URL errors show an error
     * notification and return false; connection, host, SSL and server problems show a warning and
     * return true.
     */
    private boolean handleError(Context context)
    {
        Exception ex = getError();
        if (ex instanceof SyncServerException) {
            if (ex instanceof AuthenticationException) {
                SyncException exception = new SyncException(ErrorCode.AuthenticationRequired, context.getString(ErrorCode.AuthenticationRequired.descId));
                setError(exception.getClass().getName(), exception);
                showErrorNotification(context, this,  true);
                return false;
            } else {
                showWarningNotification(context, ex.getLocalizedMessage());
            }
        } else {
            SyncException exception = SyncException.fromException(context, ex);
            switch (exception.code) {
                case SchemaNotFound:
                case ServerError:
                case ServerNotFound:
                case FileTooLong:
                    showWarningNotification(context, exception.getLocalizedMessage());
                    break;
                case CertificateError:
                case NotAuthorizedToDb:
                case AuthenticationRequired:
                case LicenseException:
                    showErrorNotification(context, this, true);
                    return false;
                // Codes without their own case fall back to the type of the original exception,
                // not of the converted one.
                default: {
                    if (ex instanceof MalformedURLException) {
                        showErrorNotification(context, this, true);
                        return false;
                    } else if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
                        showWarningNotification(context, context.getString(R.string.label_sync_error_no_connection));
                    } else if (ex instanceof SSLException) {
                        showWarningNotification(context, context.getString(R.string.label_sync_error_ssl_error));
                    } else {
                        showWarningNotification(context, "Warning: " + exception.getLocalizedMessage());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Static so other components can announce a state for any category; the state travels as the
     * int from Status.toInt().
     */
    public static void sendBroadcast(Context context, String category, Status status) {
        Intent intent = new Intent(ACTION_QUEUE_SYNC_CHANGE_STATE);
        intent.putExtra(ACTION_EXTRA_DB_NAME, category);
        intent.putExtra(ACTION_EXTRA_STATE, status.toInt());
        context.sendBroadcast(intent);
    }

    /**
     * Imports the first-sync result into the new main database. The import file is deleted only
     * after execImport returns, and the connection is closed even on failure. Only after a
     * successful import is the category added to DbManager and every TaskStatus row of the
     * category removed. Returns true or throws.
     */
    private static boolean registerDb(Context context, String category, int sessNo) throws SyncException
    {
        ClientDbParams clientDbParams = new ClientDbParams(context, category);
        File mainDbFile = clientDbParams.getMainDb();

        MainDbProvider.IConnection mdb = MainDbProvider.openMainDb(mainDbFile.getAbsolutePath() + "?rowVersions=0");
        try {
            String dbPath = clientDbParams.getMainDb().toString();
            Log.d(TAG, "getWritableDatabase: registerDb: dbPath: " + dbPath);
            ISQLiteDatabase sdb = mdb.getDb();
            // The listener reports no progress and never cancels, so a pause does not interrupt a
            // running import.
            new Client(context, clientDbParams, new MyDeviceInfo(context), sdb).execImport(sessNo,
                    new IProgressListener() {
                        @Override
                        public void onProgress(double v) {}
                        @Override
                        public boolean isCanceled() { return false; }});
            clientDbParams.getImpDb().delete();
        } finally {
            if (mdb != null) {
                mdb.close();
            }
        }

        DbManager.addDbName(category);
        TaskStatus.removeAll(SettingsDbProvider.get(), category);

        return true;
    }

    /**
     * Shown with the same id as the progress notification, so a warning replaces the sync progress
     * display; it is ongoing and also auto-cancels.
     */
    private void showWarningNotification(Context context, String msg)
    {
        showNotification(
                context,
                NOTIFICATION_SYNC_ID,
                R.drawable._ic_notification_error, /* small icon */
                context.getResources().getString(R.string.label_sync_service_warning), /* title */
                msg, /* message */
                null, /* pendingIntent */
                true, /* ongoing */
                true); /* autoCancel */
    }

    /**
     * Lets callers restore the import reminder, for example after a restart, from the count of
     * rows ready to import.
     */
    public static void notifyIfReadyToImport(Context context, String category)
    {
        if (TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), category) > 0)
            showReadyToImportNotification(context);
    }

    /**
     * Can be called from the worker thread. The handler is bound to the main looper, so the toast
     * is created and shown on the UI thread. The Context and text travel inside the Message.
     */
    private void showToast(Context context, String text)
    {
        Message message = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Context context = (Context) msg.obj;
                Bundle bundle = msg.getData();
                String text = bundle.getString("msg");

                final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                // Runs on the main thread, so this handler also uses the main looper; showing the
                // same toast again after 3 seconds keeps it visible about twice as long as one
                // LENGTH_LONG.
                new Handler().postDelayed(() -> toast.show(), 3000);
            }
        }.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", text);
        message.setData(bundle);
        message.obj = context;
        message.sendToTarget();
    }

    /**
     * The category fills the placeholder of the "downloading" string; the builder is handed to
     * ProgressNotification, which posts it under NOTIFICATION_SYNC_ID.
     */
    private NotificationCompat.Builder getDownloadNotificationBuilder(Context context)
    {
        String taskCategory = String.format(context.getString(R.string.label_sync_service_downloading), getCategory());
        return getNotificationBuilder(
                context,
                R.drawable._ic_sync_progress,  /* small icon */
                null, /* title */
                taskCategory, /* text */
                null, /* pendingIntent */
                true, /* ongoing */
                false); /* autoCancel */
    }

    /**
     * Ongoing and not auto-cancel, so it stays until hideImpNotification is called, for example by
     * cancelDbTasks.
     */
    private static void showReadyToImportNotification(Context context)
    {
        showNotification(
                context,
                NOTIFICATION_IMP_ID,
                R.drawable.ic_warning_anim,
                context.getString(R.string.label_sync_service_warning),
                context.getString(R.string.label_sync_required_import),
                null,
                true /* ongoing */,
                false /* autoCancel */);
    }

    private NotificationCompat.Builder getUploadNotificationBuilder(Context context)
    {
        String taskCategory = String.format(context.getString(R.string.label_sync_service_uploading), getCategory());
        return getNotificationBuilder(
                context,
                R.drawable._ic_sync_progress,  /* small icon */
                null, /* title */
                taskCategory, /* text */
                null, /* pendingIntent */
                true, /* ongoing */
                false); /* autoCancel */
    }

    /**
     * Shows the uploading text and progress icon while inProgress is true and the complete text
     * and done icon afterwards, under the same id so the second call replaces the first.
     */
    private void showUploadNotification(Context context, boolean inProgress)
    {
        String taskCategory = String.format(context.getString(
                inProgress ? R.string.label_sync_service_uploading : R.string.label_sync_service_uploading_complete),
                getCategory());
        showNotification(
                context,
                NOTIFICATION_SYNC_ID,
                inProgress ? R.drawable._ic_sync_progress : R.drawable._ic_sync_done,
                null, /* title */
                taskCategory, /* text */
                null, /* pendingIntent */
                true, /* ongoing */
                false); /* autoCancel */
    }

    /**
     * Without a caller intent, a PendingIntent for an empty Intent is used. FLAG_IMMUTABLE is
     * required on recent Android versions when creating a PendingIntent. A null title falls back
     * to the sync title string. All notifications use the channel "SYNC_NOTIFICATIONS_CHANNEL_ID".
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context, int icon, String title, String text, PendingIntent pIntent, boolean ongoing, boolean autoCancel) {
        PendingIntent pendingIntent = (pIntent != null)
                ? pIntent
                : PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String titleMessage = (title == null) ? context.getString(R.string.label_sync_title): title;
        return new NotificationCompat.Builder(context, "SYNC_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(icon).setContentTitle(titleMessage).setContentText(text)
                .setTicker(text).setOngoing(ongoing).setAutoCancel(autoCancel).setContentIntent(pendingIntent);
    }

    private static void showNotification(Context context, int id, int icon, String title, String text, PendingIntent pIntent, boolean ongoing, boolean autoCancel) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, icon, title, text, pIntent, ongoing, autoCancel);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* notification id */
        mNotificationManager.notify(id, notificationBuilder.build());
    }

    private static void cancelNotification(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    public static void hideSyncNotification(Context context) {
        cancelNotification(context, NOTIFICATION_SYNC_ID);
    }

    public static void hideImpNotification(Context context) {
        cancelNotification(context, NOTIFICATION_IMP_ID);
    }

    /**
     * Moves one uploaded task toward Loaded. It saves Loading first and then follows the server
     * state: Undefined or Error throws, Loading means the server is still working, Done downloads
     * and verifies the result, and Sent means it was already delivered. Returns true only when the
     * task ends as Loaded.
     */
    private boolean execLoad(Context context, SyncServerSvc syncSvc, final TaskStatus task)
            throws IOException, SyncServerException, NoSuchAlgorithmException {

        ClientDbParams cdp = new ClientDbParams(context, getCategory());
        cdp.setSessNo(task.getSessNo());

        task.status = SyncTaskStatus.Loading;
        task.save(SettingsDbProvider.get());
        SyncServerSvc.TaskStatus remoteTs = syncSvc.tasks.getStatus(task.taskNo);
        switch (remoteTs.status) {
            case Undefined:
            case Error:
                throw new SyncServerException(200, "Error on server side: Db: " + getCategory() + ", taskNo: " + task.taskNo + ", sessNo: " + task.getSessNo());
            case Loading:
                // The server has not finished, so the local status is set back to Sending without
                // saving; the method returns false and onExecute stops downloading for this run.
                task.status = SyncTaskStatus.Sending;
                break;

            case Done:
                // Once the server result exists, the export file is no longer needed and is
                // deleted.
                cdp.getExpDb().delete();
                cdp.getImpDb().setHash(remoteTs.hash);
                // Resume download from last position
                long len = cdp.getImpDb().length();
                // Resumes from what is already on disk. With dataSize 1000 and 400 bytes present,
                // the file is requested from offset 400 and the remaining 600 bytes are appended,
                // since the stream opens in append mode when len > 0. A zero length starts a new
                // file.
                if (len < remoteTs.dataSize) {
                    InputStream srcStream = syncSvc.tasks.getFile(task.taskNo, len);
                    try {
                        try (FileOutputStream dstStream = new FileOutputStream(cdp.getImpDb(), len > 0)) {
                            BinaryReader.copyStream(srcStream, dstStream, remoteTs.dataSize - len, new IProgressListener() {
                                @Override
                                public void onProgress(double progress) {
                                    /* NO_OP */
                                }

                                @Override
                                public boolean isCanceled() {
                                    // A pause makes the copy stop early; the partial file stays
                                    // and the next run resumes from its length.
                                    return paused;
                                }
                            });
                        }
                    } finally {
                        if (srcStream != null)
                            srcStream.close();
                    }
                }
                // A negative dataSize is accepted without a size or hash check. Otherwise the file
                // must reach the full size and match the server hash; a mismatch deletes it, so
                // the next run downloads from zero. Only a complete file is marked Loaded and
                // reported to the server as sent.
                if (cdp.getImpDb().length() == remoteTs.dataSize || remoteTs.dataSize < 0) {
                    if (remoteTs.dataSize < 0 || SyncServerSvc.checkFileHash(cdp.getImpDb(), cdp.getImpDb().getHash())) {
                        task.status = SyncTaskStatus.Loaded;
                        task.save(SettingsDbProvider.get());
                        syncSvc.tasks.markAsSent(task.taskNo);
                    } else {
                        cdp.getImpDb().delete();
                    }
                }
                break;

            // The server already counts the result as delivered, so the task is only marked Loaded
            // locally.
            case Sent:
                cdp.getExpDb().delete();
                task.status = SyncTaskStatus.Loaded;
                task.save(SettingsDbProvider.get());
                break;
        }
        return task.status == SyncTaskStatus.Loaded;
    }

    /**
     * Creates the server task on the first call (taskNo 0), or asks for its state on later calls,
     * uploads the export file while the server waits for data, and maps the server state to the
     * local one. Returns true while the task is not yet Loaded, which keeps the queue InProgress;
     * returns false when the export file is missing and the row has been deleted.
     */
    private boolean execSend(Context context, SyncServerSvc syncSvc, final TaskStatus task) throws Exception {

        ClientDbParams syncDbParams = new ClientDbParams(context, getCategory());
        syncDbParams.setSessNo(task.getSessNo());

        Log.d(TAG, "start sending file: " + syncDbParams.getExpDb() + "(" + syncDbParams.getExpDb().length() +")");

        SyncServerSvc.TaskStatus taskStatus;
        if (task.taskNo == 0) {
            task.status = SyncTaskStatus.Sending;

            // Masks from the factory methods decide the name: createSyncToServerTask keeps only
            // bits of 0x59519, and the first-sync and to-client masks 0x26ae6 share no bit with
            // it, so only tasks made by createSyncToServerTask with a nonzero result become
            // SyncToServer. The bit 0x80000000 lies outside the mask and never affects the choice.
            ServerTaskName taskName = ((task.getFlags() & 0x59519) != 0)
                    ? ServerTaskName.SyncToServer
                    : ServerTaskName.SyncToClient;

            // Eight bytes, little-endian: flags then shard id. For flags 1 and shard 2 the array
            // is 01 00 00 00 02 00 00 00.
            final ByteBuffer flags = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE * 2);
            flags.order(ByteOrder.LITTLE_ENDIAN);
            flags.putInt(task.getFlags());
            flags.putInt(task.getShardId());

            // A first sync sends session 0 instead of its own session number. The new taskNo is
            // saved at once so a later run asks for this task instead of creating another.
            taskStatus = syncSvc.tasks.create(taskName, task.isFirstSync() ? 0 : task.getSessNo(), flags.array(), syncDbParams.getExpDb().getHash());
            task.taskNo = taskStatus.taskNo;
            task.save(SettingsDbProvider.get());
        } else {
            taskStatus = syncSvc.tasks.getStatus(task.taskNo);
        }

        if (taskStatus.status == ServerTaskStatus.Loading) {
            File fileToSend = syncDbParams.getExpDb();
            // Without the export file the task cannot be sent, so its row is removed; returning
            // false keeps this case from counting as unfinished work.
            if (!fileToSend.exists()) {
                Log.e(TAG, "file not found: " + fileToSend);
                task.remove(SettingsDbProvider.get());
                return false;
            }
            long expDbLength = fileToSend.length();

            try (FileInputStream packageFile = new FileInputStream(fileToSend)) {
                taskStatus = syncSvc.tasks.setFile(task.taskNo, taskStatus.dataSize, expDbLength, packageFile);
            }
        }

        switch (taskStatus.status) {
            // The server no longer knows the task; resetting taskNo to 0 makes the next run create
            // it again.
            case Undefined:
                task.taskNo = 0;
                break;
            // Done and Queued both become Sent, which moves the task to the download list on the
            // next run.
            case Done:
                task.status = SyncTaskStatus.Sent;
                break;
            // The server already delivered the result, so the task counts as Loaded here and its
            // export file is deleted.
            case Sent:
                task.status = SyncTaskStatus.Loaded;
                syncDbParams.getExpDb().delete();
                break;
            case Queued:
                task.status = SyncTaskStatus.Sent;
                break;
            default:
                throw new SyncException(ErrorCode.ServerError, "Error on server side: Db: " + getCategory() + ", taskNo: " + task.taskNo + ", sessNo: " + task.getSessNo());
        }
        // The saved row is what getTasksToSync reads on the next run to decide between upload and
        // download.
        task.save(SettingsDbProvider.get());
        return task.status != SyncTaskStatus.Loaded;
    }

    /**
     * Deletes every export, import and rpc file of the category, including partly downloaded
     * import files, so no later run resumes from them.
     */
    public static void removeIeFiles(Context context, String category)
    {
        // Remove existing files
        ClientDbParams clientDbParams = new ClientDbParams(context, category);
        {
            for (HashedFile f : clientDbParams.getExpFiles())
                f.delete();
        }
        {
            for (HashedFile f : clientDbParams.getImpFiles())
                f.delete();
        }
        {
            for (HashedFile f : clientDbParams.getRpcFiles())
                f.delete();
        }
    }

    /**
     * Implementation onCancel()
     */
    private volatile boolean canceled;
    /**
     * Canceling also pauses, so the running loops and copy stop, and onExecute then turns the
     * canceled task into Finished and removes it.
     */
    @Override protected void onCancel(Context context) {
        canceled = true;
        onPause(context);
    }

    /**
     * Implementation onPause()
     */
    private volatile boolean paused;
    /**
     * Volatile because it is read by the loops in onExecute and by the copy listener in execLoad
     * while another thread can set it.
     */
    @Override protected void onPause(Context context) {
        paused = true;
    }

    /**
     * Must mirror the parcel constructor: base fields, format version, status.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(BINARY_VERSION_MAX);
        dest.writeValue(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing without an error. Otherwise it makes the task active again as InProgress,
     * clears the pause, saves, which also broadcasts, and asks TaskMgr to resume the queue.
     */
    public void resetError(Context context) {
        if (getError() != null) {
            status = Status.InProgress;
            setError(null, null);
            setInPause(false);
            save(context);
            TaskMgr.resume(context);
        }
    }

    /**
     * Loads the persisted sync task of the category and returns it only when it holds an error, so
     * a caller can show the error and call resetError on it.
     */
    public static SyncTask hasError(Context context, String category) {
        SyncTask task = (SyncTask) load(context, TASK_ID, category);
        return task != null && task.getError() != null
            ? task
            : null;
    }

    /**
     * Creates a new main database for a category and prepares an empty export file whose only
     * content is sync metadata. The flags first get the bits 0x20a04 and are then cut to 0x26ae6:
     * an input of 0 gives 0x20a04, and an input of 0xFFFFFFFF gives 0x26ae6. Fails with
     * FirstSyncMainDbExists when the database file exists and is already listed in the settings.
     */
    public static SyncTask createFirstSyncTask(Context context, ClientDbParams clientDbParams, int flags, IProgressListener listener) throws IOException, SyncException {
        com.solroren.sw.corelib.logging.Logger.log(Event.SyncExport, Activity.Start, TAG + " First sync");
        flags = flags | 0x20a04;
        flags = flags & 0x26ae6;
        File mainDbFile = clientDbParams.getMainDb();
        if (mainDbFile.exists() && SettingsDb.getDbList().get(clientDbParams.getDbName()) != null) {
            throw new SyncException(ErrorCode.FirstSyncMainDbExists, context.getString(ErrorCode.FirstSyncMainDbExists.descId, clientDbParams.getDbName()));
        }

        // Only the direct parent folder is created; deleting the file makes sure createDb starts
        // from nothing, as the line's own comment requires.
        clientDbParams.getMainDb().getParentFile().mkdir();
        SQLiteDatabase.deleteDatabase(mainDbFile); // db file must not exist
        MainDbProvider.IConnection mdb = MainDbProvider.createDb(clientDbParams.getMainDb().getAbsolutePath() + "?rowVersions=0");
        try {
            String dbPath = clientDbParams.getMainDb().toString();
            Log.d(TAG, "getWritableDatabase: createFirstSyncTask: dbPath: " + dbPath);
            ISQLiteDatabase sdb = mdb.getDb();
            Client.createDb(context, sdb);

            // Writes the device resolution id as the value of preference row -1008 with an empty
            // description, replacing any row with that id.
            sdb.execSQL(
                    "replace into tblPreferences (Pref_id,PrefValue,PrefDescription) values (?,?,?)",
                    -1008,
                    DeviceSpecs.getDeviceResolutionId(context),
                    ""
            );

            {
                com.solroren.persistence.db.SQLiteDatabase settingsDb = SettingsDbProvider.get();
                // The last argument marks the row as a first sync, which later makes execSend send
                // session 0 and onExecute import the result through registerDb.
                TaskStatus task = TaskStatus.create(settingsDb, clientDbParams.getDbName(), flags, 0, true);
                clientDbParams.setSessNo(task.getSessNo());
                // remove existing expDb
                clientDbParams.getExpDb().delete();
                // create empty client sync db
                Client client = new Client(context, clientDbParams, new MyDeviceInfo(context), sdb);
                client.attachDb(clientDbParams.getExpDb(), "exp");
                // The token may be empty when none is stored; it is passed with the sync metadata
                // either way.
                final String PushRegId = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", "");
                client.addSyncMeta(flags, 0, clientDbParams.getSessNo(), PushRegId, null);
                task.status = SyncTaskStatus.Exported;
                task.save(settingsDb);
                LOG.debug("export db prepared");
                // The database name is registered right after the export is prepared, before any
                // server contact; the connection is closed in every case.
                DbManager.addDbName(clientDbParams.getDbName());
            }
        } finally {
            if (mdb != null) {
                mdb.close();
            }
        }

        com.solroren.sw.corelib.logging.Logger.log(Event.SyncExport, Activity.Stop, TAG + " First sync SessNo: " + clientDbParams.getSessNo());
        return new SyncTask(clientDbParams.getDbName(), 3);
    }

    /**
     * Same as a to-server task with flags 1 and no runSync bit.
     */
    public static SyncTask createFastSyncTask(Context context, ClientDbParams clientDbParams, int shardId, boolean runSync, IProgressListener listener) throws Exception {
        return createSyncToServerTask(context, clientDbParams, 1, shardId, runSync, listener);
    }

    /**
     * Keeps only bits of 0x59519 and adds 0x80000000 when runSync is true; for example flags 1
     * with runSync becomes 0x80000001. With the bit set, onExecute does not flag the downloaded
     * result as ready to import.
     */
    public static SyncTask createSyncToServerTask(Context context, ClientDbParams clientDbParams, int flags, int shardId, boolean runSync, IProgressListener listener) throws Exception {
        flags = flags & 0x59519;
        if (runSync)
            flags = flags | 0x80000000;
        return createSyncTask(context, clientDbParams, flags, shardId, listener);
    }

    /**
     * Keeps only bits of 0x26ae6, so execSend always creates these as SyncToClient tasks.
     */
    public static SyncTask createSyncToClientTask(Context context, ClientDbParams clientDbParams, int flags, int shardId, IProgressListener listener) throws Exception {
        flags = flags & 0x26ae6;
        return createSyncTask(context, clientDbParams, flags, shardId, listener);
    }

    /**
     * Creates the TaskStatus row and its session number first, then exports changes into a fresh
     * export file. The callback decides whether the task may run. When it is blocked, the export
     * file is deleted and null is returned; otherwise the file's hash is stored and a new SyncTask
     * is returned. Any failure deletes the export file and the row and is rethrown wrapped in a
     * plain Exception.
     */
    private static SyncTask createSyncTask(Context context, ClientDbParams clientDbParams, int flags, int shardId, IProgressListener listener) throws Exception {
        com.solroren.persistence.db.SQLiteDatabase settingsDb = SettingsDbProvider.get();
        TaskStatus task = TaskStatus.create(settingsDb, clientDbParams.getDbName(), flags, shardId, false);
        clientDbParams.setSessNo(task.getSessNo());
        // remove existing expDb
        clientDbParams.getExpDb().delete();

        // export modifications to exp db
        {
            final String dbPath = clientDbParams.getMainDb().getAbsolutePath();
            String dbPathWithParams = dbPath + "?rowVersions=0";
            MainDbProvider.IConnection mdb;
            try {
                mdb = MainDbProvider.openMainDb(dbPathWithParams);
                try {
                    Client client = new Client(context, clientDbParams, new MyDeviceInfo(context), mdb.getDb());
                    com.solroren.sw.corelib.logging.Logger.log(Event.SyncExport, Activity.Start, TAG + " SessNo: " + clientDbParams.getSessNo());

                    ModuleEvent moduleEvent = new ModuleEvent("Synchronization.CreateSyncTask");
                    ModuleManager.getInstance().notifyEvent(moduleEvent);

                    final String PushRegId = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", "");

                    // A to-server task runs only if data was exported. Any other task runs only if
                    // no row of the category with the same flags is still between Exported and
                    // Loading, so the same request is not queued twice.
                    client.execExport(flags, shardId, PushRegId, exported -> {
                        if ((flags & 0x59519) != 0 && exported ||
                                (flags & 0x59519) == 0 && allowExecuteTask(clientDbParams.getDbName(), flags)) {
                            task.status = SyncTaskStatus.Exported;
                            task.save(settingsDb);
                        } else {
                            // block task
                            task.status = SyncTaskStatus.Blocked;
                            task.remove(settingsDb);
                        }
                        return true;
                    }, listener);

                    // The Blocked value is only held in memory, since the row was removed in the
                    // callback; this check is how the method learns of it.
                    if (task.status == SyncTaskStatus.Blocked) {
                        // remove empty exp database
                        SQLiteDatabase.deleteDatabase(client.getExportDb());
                        com.solroren.sw.corelib.logging.Logger.log(Event.SyncExport, Activity.Stop, TAG + " Task is blocked because it has empty data.");
                        return null;
                    }
                    com.solroren.sw.corelib.logging.Logger.log(Event.SyncExport, Activity.Stop, TAG + " SessNo: " + clientDbParams.getSessNo());
                    // calc hash for exported db
                    try (InputStream expStream = new FileInputStream(clientDbParams.getExpDb())) {
                        // The hash is computed over the finished export file and is later sent
                        // with the server task in execSend.
                        String[] hash = SyncServerSvc.calcHash(expStream);
                        clientDbParams.getExpDb().setHash(hash);
                    }
                    return new SyncTask(clientDbParams.getDbName(), 2);
                } finally {
                    if (mdb != null) {
                        mdb.close();
                    }
                }
            } catch (Exception ex) {
                clientDbParams.getExpDb().delete();
                task.remove(settingsDb);

                throw new Exception(ex);
            }
        }
    }

    /**
     * Stops the running tasks of the category before deleting their rows and files, so no run
     * writes to them during the cleanup, and then hides the import reminder.
     */
    public static void cancelDbTasks(Context context, String category)
    {
        TaskMgr.cancelTasks(context, category, true);
        TaskStatus.removeAll(SettingsDbProvider.get(), category);
        removeIeFiles(context, category);
        hideImpNotification(context);
    }

    /**
     * Returns true when no row of the db with exactly these flags has a status between Exported
     * and Loading. Single quotes in the name are doubled so it stays inside the SQL string
     * literal; a non-positive query result is taken as no matching row.
     */
    private static boolean allowExecuteTask(String db, int flags) {
        String queryString = "SELECT 1 FROM sync WHERE db = '" + db.replace("'", "''") + "' AND flags = " + flags +
                " AND status BETWEEN " + SyncTaskStatus.Exported.getId() + " AND " + SyncTaskStatus.Loading.getId();
        long result = SettingsDbProvider.queryForLong(queryString);
        return result <= 0;
    }

    /**
     * Creates the temporary password first and only then deactivates the employee's PIN through
     * the config service.
     */
    public static void generateTempPassword(String category, String employeeLogin) throws IOException, SyncException {
        new SecurityManager().generateTempPassword(category, employeeLogin);
        RetrofitProvider.ConfigRepository.deactivatePin(employeeLogin);
    }

    /**
     * Required by Parcelable to rebuild the task; createFromParcel uses the private constructor,
     * which checks the format version.
     */
    public static final Parcelable.Creator<SyncTask> CREATOR = new Parcelable.Creator<SyncTask>() {
        @Override public SyncTask createFromParcel(Parcel source) {
            return new SyncTask(source);
        }
        @Override public SyncTask[] newArray(int size) {
            return new SyncTask[size];
        }
    };
}
