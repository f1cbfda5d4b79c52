/*
 * Reads sync-queue state from the settings database and the main database for display. getSyncData
 * groups the sync rows of one database by status into four counters. getSyncTasks and getSyncTask
 * wrap SyncTaskEntity rows into SyncTaskModel objects. getAllowedVersion reads a version string
 * from the main database when it is open. SyncTaskModel copies the entity fields and decodes the
 * stored error bytes lazily, keeping the exception once it is decoded.
 */
package com.solroren.sw.module.synchronization.queue_sync.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.sync.SyncTaskEntity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DbQueueSync {
    /**
     * Task key passed to the settings store when only one kind of task is wanted: getSyncTask
     * always uses it, and getSyncTasks uses it when the show-all preference is off.
     */
    private static final String SYNC_TASK_BACKGROUND = "403D8CA9-506F-48B6-9C43-BD4CD26912A0";

    /**
     * Per-status counts filled by getSyncData. All of them stay zero when the database name is
     * empty, when its main file is missing, or when the query fails before any row is read.
     */
    public static class SyncDataModel {
        public int mDoneTask;
        public int mNewTask;
        public int mToUploadTask;
        public int mToDownloadTask;
    }

    public static class SyncTaskModel {
        public boolean mInPause;
        public String mErrorTag;
        public byte[] mError;
        public int mSessNo;
        public int mStatus;
        public boolean mShowAllTask;
        public String mTaskId;
        public int mPriority;
        /**
         * Exception decoded from mError and kept once it is non-null, so later getErrorMsg calls
         * skip unmarshalling.
         */
        private Exception ex;

        public SyncTaskModel() {
        }

        public SyncTaskModel(SyncTaskEntity syncTaskEntity) {
            mSessNo = syncTaskEntity.sessNo;
            mError = syncTaskEntity.error;
            mErrorTag = syncTaskEntity.errorTag;
            mSessNo = syncTaskEntity.sessNo;
            mStatus = syncTaskEntity.Status;
            mShowAllTask = syncTaskEntity.showAllTask;
            mTaskId = syncTaskEntity.taskId;
            mPriority = syncTaskEntity.priority;
        }

        /**
         * Rebuilds the exception from mError as a Parcel holding one serialized object. unmarshall
         * copies the bytes in, setDataPosition(0) rewinds before the read, and recycle in finally
         * returns the parcel even if the read or the cast throws. With no error bytes it returns
         * null.
         */
        public String getErrorMsg() {
            if (ex == null && mError != null) {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(mError, 0, mError.length);
                    parcel.setDataPosition(0);
                    ex = (Exception) parcel.readSerializable();
                } finally {
                    parcel.recycle();
                }

            }
            return ex != null ? ex.getLocalizedMessage() : null;
        }

        public SyncTaskStatus getSyncStatus() {
            return SyncTaskStatus.valueOf(mStatus);
        }

    }

    public static SyncDataModel getSyncData(Context context, String dbName) {
        SyncDataModel model = new SyncDataModel();
        if (TextUtils.isEmpty(dbName) || !new ClientDbParams(context, dbName).getMainDb().exists())
            return model;
        String query = "SELECT status,count(status) FROM sync WHERE db=?" +
                " AND status <> " + SyncTaskStatus.New.getId() +
                " GROUP BY status";
        // try-with-resources closes the cursor; each row is one status and its row count for this
        // database.
        try (Cursor c = SettingsDbProvider.query(query, dbName)) {
            while (c.moveToNext()) {
                int count = c.getInt(1);
                SyncTaskStatus status = SyncTaskStatus.valueOf(c.getInt(0));
                // Example: rows (Exported, 2), (Sending, 1), (Sent, 4) give mToUploadTask 3 and
                // mToDownloadTask 4. Any status not named in a case goes to mDoneTask.
                switch (status) {
                    case New: {
                        model.mNewTask += count;
                        break;
                    }
                    case Exported:
                    case Sending: {
                        model.mToUploadTask += count;
                        break;
                    }
                    case Sent:
                    case Loading: {
                        model.mToDownloadTask += count;
                        break;
                    }
                    default: {
                        model.mDoneTask += count;
                    }
                }
            }
        } catch (Exception e) {
            // errors are ignored; the counts collected so far are returned
        }
        return model;
    }

    /**
     * The show-all preference decides whether all tasks matching query are returned or only those
     * under SYNC_TASK_BACKGROUND. An empty collection gives an empty list.
     */
    public static List<SyncTaskModel> getSyncTasks(String query) {
        List<SyncTaskModel> resultList = new ArrayList<>();
        boolean isShowAllTask = Preferences.getObj().B_SHOW_ALL_SYNC_TASK.get();
        Collection<SyncTaskEntity> tasks =
                (isShowAllTask)
                        ? SettingsDb.getSync().getSyncAllTaskEntities(query)
                        : SettingsDb.getSync().getSyncTaskEntities(SYNC_TASK_BACKGROUND, query);

        for (SyncTaskEntity syncTaskEntity : tasks) {
            resultList.add(new SyncTaskModel(syncTaskEntity));
        }
        return resultList;
    }

    public static SyncTaskModel getSyncTask(String dbName) {
        SyncTaskEntity task = SettingsDb.getSync().getSyncTaskEntity(SYNC_TASK_BACKGROUND, dbName);
        return task == null ? null : new SyncTaskModel(task);
    }


    public static String getAllowedVersion() {
        if (MainDbProvider.isOpened()) {
            String query = "SELECT ifnull(MMAllowedVersion, '') MMAllowedVersion FROM tblMobileModuleUser";
            return MainDbProvider.queryForString(query);
        }
        return "0.0.0.0";
    }
}
