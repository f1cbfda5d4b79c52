/*
 * Runs each session returned by TaskStatus.getTasksToImport for one database in the background and
 * reports progress and the outcome through LiveData. starImport builds an Importing task, which
 * opens the main database, imports the sessions in order and publishes a percentage with a step
 * index. It then returns a TaskResult that the done listener posts to mImportDone. Broadcasts mark
 * the start and finish of the sync, and other modules are notified only when the whole run
 * succeeds.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.synchronization.queue_sync.sync.MyDeviceInfo;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.utils.IProgressListener;

import java.util.ArrayList;

public class QueueSyncImportData extends AndroidViewModel {

    /**
     * Outcome of one import run: isSuccessful is true exactly when ex is null, and dbName is taken
     * from the client parameters so observers know which database finished.
     */
    public static class TaskResult {
        public boolean isSuccessful;
        public Exception ex;
        public String dbName;
    }

    private static final String TAG = QueueSyncImportData.class.getCanonicalName();
    private String mDbName;
    private MutableLiveData<TaskResult> mImportDone;
    private MutableLiveData<Double> mProgress;
    private MutableLiveData<Integer> mStep;
    /**
     * Number of sessions ready to import, read once at construction; the dialog uses it as the
     * total in its step text, and it is not refreshed if the queue changes later.
     */
    private int mStepsCount;

    /**
     * Takes a database name instead of the usual Application argument, so it must be built through
     * a factory such as the dialog's MyFactory; the application comes from CoreApplication.
     */
    public QueueSyncImportData(String dbName) {
        super(CoreApplication.getApplication());
        mDbName = dbName;
        mImportDone = new MutableLiveData<>();
        mProgress = new MutableLiveData<>();
        mStep = new MutableLiveData<>();
        mStepsCount = TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), mDbName);
    }

    public MutableLiveData<Double> getProgress() {
        return mProgress;
    }

    public MutableLiveData<Integer> getStep() {
        return mStep;
    }

    public MutableLiveData<TaskResult> getImportDone() {
        return mImportDone;
    }

    public int getStepsCount() {
        return mStepsCount;
    }

    /**
     * Resets progress and step to zero, then starts a new Importing task and wires its callbacks
     * to the LiveData fields. setValue must run on the main thread, so both callbacks are expected
     * to arrive there. Each call starts another task; the dialog prevents repeat calls with its
     * running flag and saved-state check.
     */
    public void starImport() {
        mProgress.setValue(.0d);
        mStep.setValue(0);
        Importing importing = new Importing(getApplication().getBaseContext(), mDbName);
        importing.execute();
        importing.setProgressListener((progress, step) -> {
            mStep.setValue(step);
            mProgress.setValue(progress);
        });
        importing.setOnImportDoneListener(taskResult -> mImportDone.setValue(taskResult));
    }

    /**
     * dbName must be present in SettingsDb.getDbList(); its mode is read once and sent under
     * FLAG_SYNC_MMODE in both the start and finish broadcasts.
     */
    private static class Importing extends AsyncTask<Void, Double, TaskResult> {

        private Context mContext;
        private ClientDbParams mClientDbParams;
        private IUpdateProgress mProgress;
        private IOnImportDone mOnImportDone;
        private final int mMMode;

        public Importing(Context context, String dbName) {
            mContext = context;
            mClientDbParams = new ClientDbParams(context, dbName);
            mMMode = SettingsDb.getDbList().get(dbName).MMMode;
        }

        /**
         * values[0] is the percentage and values[1] the zero-based step; both travel as doubles
         * because publishProgress takes a single type, so the step is cast back to int.
         */
        @Override
        protected void onProgressUpdate(Double... values) {
            if (mProgress != null)
                mProgress.updateProgress(values[0], values[1].intValue());
        }

        /**
         * Opens the main database, closes the active one, then imports each queued session in
         * order. A failure in any session stops the loop and is stored in result.ex. Sessions
         * imported before the failure stay removed from the queue, and the rest stay queued. The
         * active database is reopened after the connection closes, whether or not a session
         * failed.
         */
        @Override
        protected TaskResult doInBackground(Void... voids) {
            Logger.log(Event.Sync, Activity.Start, TAG);
            long totalSize = 0;
            long timeStart = System.currentTimeMillis();
            int tasksCount = 0;
            TaskResult result = new TaskResult();
            result.dbName = mClientDbParams.getDbName();

            Intent intent = new Intent();
            intent.putExtra("FLAG_SYNC_MMODE", mMMode);
            BroadcastAction.actionSyncStated(mContext, intent);

            // The active database is closed only after this connection has opened. It is reopened
            // at the end, once try-with-resources has closed this connection.
            try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(mClientDbParams.getMainDb().getAbsolutePath() + "?rowVersions=0")) {
                MainDbProvider.closeActiveDb();
                try {
                    Client impClient = new Client(mContext, mClientDbParams, new MyDeviceInfo(mContext), connection.getDb());
                    ArrayList<Integer> sessNos = TaskStatus.getTasksToImport(SettingsDbProvider.get(), result.dbName);
                    tasksCount = sessNos.size();
                    for (int i = 0; i < tasksCount; i++) {
                        int sessNo = sessNos.get(i);
                        // Captured as a double so the anonymous listener can publish it with the
                        // progress; for three sessions the steps are 0, 1 and 2, and after the
                        // last session 3 is published with 100.
                        double step = i;
                        mClientDbParams.setSessNo(sessNo);
                        Logger.log(Event.SyncImport, Activity.Start, "SesssNo:" + sessNo + ",filesSize=" + mClientDbParams.getImpDb().length());
                        totalSize += mClientDbParams.getImpDb().length();
                        impClient.execImport(sessNo, new IProgressListener() {
                            @Override
                            public boolean isCanceled() {
                                return false;
                            }

                            @Override
                            public void onProgress(double progress) {
                                publishProgress(progress, step);
                            }
                        });
                        // Once a session has imported, its import file is deleted and progress is
                        // pushed to 100 with the next step. The cached preference objects are then
                        // reset, and the session's TaskStatus record is removed from the settings
                        // database.
                        mClientDbParams.getImpDb().delete();
                        publishProgress(100d, step + 1);
                        Preferences.reset();
                        UserPrefs.reset();
                        UserProfilesScreenDetails.reset();
                        TaskStatus.get(SettingsDbProvider.get(), sessNo).remove(SettingsDbProvider.get());
                        SyncTask.sendBroadcast(mContext, mClientDbParams.getDbName(), SyncTask.Status.Imported);

                        Logger.log(Event.SyncImport, Activity.Stop, TAG + " SesssNo:" + sessNo);
                    }
                    // nothing is left to import, so the import notification is no longer needed
                    if (TaskStatus.getTasksToImport(SettingsDbProvider.get(), result.dbName).size() == 0)
                        SyncTask.hideImpNotification(mContext);
                } catch (Exception ex) {
                    // Only exceptions thrown inside the inner block are caught here; errors from
                    // opening the connection are not.
                    result.ex = ex;
                    ex.printStackTrace();
                    Logger.log(Event.SyncImport, Activity.Crash, ex);
                    Logger.log(Event.SyncImport, Activity.Failed);
                }
            }
            // Runs once the connection is closed, both on success and after a caught failure.
            MainDbProvider.openActiveDb();
            result.isSuccessful = result.ex == null;
            if (result.isSuccessful)
                doAfterImport();
            // tasksCount is the number of queued sessions, not the number finished, and totalSize
            // sums the import-file lengths measured before each import.
            Logger.log(Event.Sync, Activity.Stop, TAG + ": filesSize=" + totalSize + "\nfilesCount=" + tasksCount + "\ntimeTaken=" + (System.currentTimeMillis() - timeStart));
            return result;
        }

        /**
         * Delivers the result to the done listener first, then broadcasts that the sync finished,
         * with the success flag and the same mode as the start broadcast.
         */
        @Override
        protected void onPostExecute(TaskResult taskResult) {
            if (mOnImportDone != null)
                mOnImportDone.onImportDone(taskResult);
            Intent intent = new Intent();
            intent.putExtra("FLAG_SYNC_MMODE", mMMode);
            BroadcastAction.actionSyncFinished(mContext, taskResult.isSuccessful, intent);
        }

        public void setProgressListener(IUpdateProgress progress) {
            mProgress = progress;
        }

        public void setOnImportDoneListener(IOnImportDone onImportDone) {
            mOnImportDone = onImportDone;
        }

        /**
         * Called only after a run with no failed session; the finished event carries the path of
         * the main database the import wrote to.
         */
        private void doAfterImport() {
            ModuleManager.Synchronization.UsualSyncFinished.post(mClientDbParams.getDbName(), mClientDbParams.getMainDb().getAbsolutePath());
            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", true);
            ModuleRequest request = new ModuleRequest("SalesWorks.Mobile");
            ModuleManager.getInstance().sendRequest(request);

            // let other modules refresh their task lists after the sync
            ModuleEvent evt = new ModuleEvent("Synchronization.Finish.NotifyTasks");
            ModuleManager.getInstance().notifyEvent(evt);
        }
    }
}
