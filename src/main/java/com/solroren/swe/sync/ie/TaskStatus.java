/*
 * Persists one sync session per row of the sync table, keyed by sessNo and grouped by database
 * name. A session starts with create, which inserts a New row and reads back its sessNo. Callers
 * then change status or taskNo on the object and call save to write them back. Static queries pick
 * sessions by status: those strictly between New and Loaded for syncing, and those at Loaded for
 * import. remove and removeAll delete the rows for one session or for a whole database.
 */
package com.solroren.swe.sync.ie;

import android.database.Cursor;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;

import java.util.ArrayList;
import java.util.LinkedList;

public class TaskStatus
{
    private static final String SELECT_FIELDS = "sessNo,taskNo,status,flags,shardId,isFirstSync,db,mdbVersion";
    /**
     * Keeps only the text before the first dot of a fixed version string; create writes this same
     * value into each new row.
     */
    public static final String CURRENT_MDB_VERSION = "1151c.11884".split("\\.")[0];

    /**
     * Builds an unsaved session in New status; sessNo stays zero until create reads it back from
     * the database.
     */
    private TaskStatus(String dbName, int flags, int shardId, boolean isFirstSync)
    {
        mDbName = dbName;
        status = SyncTaskStatus.New;
        mFlags = flags;
        mShardId = shardId;
        mIsFirstSync = isFirstSync;
        mdbVersion = CURRENT_MDB_VERSION;
    }

    /**
     * Reads columns by position, so their order must match SELECT_FIELDS.
     */
    private TaskStatus(Cursor cursor)
    {
        sessNo = cursor.getInt(0);
        taskNo = cursor.getLong(1);
        status = SyncTaskStatus.valueOf(cursor.getInt(2));
        mFlags = cursor.getInt(3);
        mShardId = cursor.getInt(4);
        mIsFirstSync = cursor.getInt(5) != 0;
        mDbName = cursor.getString(6);
        mdbVersion = cursor.getString(7);
    }

    public static TaskStatus create(ISQLiteDatabase db, String dbName, int flags, int shardNo, boolean firstSync)
    {
        TaskStatus ts = new TaskStatus(dbName, flags, shardNo, firstSync);
        try
        {
            db.beginTransaction();
            // The insert and the read-back share one transaction, so the newest sessNo for this db
            // is the row just added.
            db.execute("INSERT INTO sync(db,status,flags,shardId,isFirstSync,mdbVersion,created)select ?,?,?,?,?,'"+CURRENT_MDB_VERSION+"',julianday('now')",
                    dbName, ts.status.getId(), flags, shardNo, firstSync ? 1 : 0);
            ts.sessNo = (int) db.queryForLong("select sessNo from sync where db=? order by sessNo desc limit 1", dbName);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Checks after the transaction ends that the row still exists. If an enclosing transaction
        // rolled it back, max(sessNo) differs and the call throws instead of returning an id that
        // has no row.
        if ((int) db.queryForLong("select max(sessNo) from sync where db=?", dbName) != ts.sessNo)
        {
            throw new IllegalStateException("Unexpected ROLLBACK detected");
        }

        return ts;
    }

    public static TaskStatus get(ISQLiteDatabase db, int sessNo)
    {
        try (Cursor cursor = db.query("SELECT " + SELECT_FIELDS + " FROM sync WHERE sessNo=" + sessNo))
        {
            cursor.moveToNext();
            return new TaskStatus(cursor);
        }
    }

    public static LinkedList<TaskStatus> getTasksToSync(ISQLiteDatabase db, String dbName)
    {
        LinkedList<TaskStatus> ret = new LinkedList<>();
        // Ids are compared as numbers, so only statuses whose ids lie strictly between New and
        // Loaded qualify; ordering by sessNo returns the oldest sessions first.
        try (Cursor cursor = db.query("SELECT " + SELECT_FIELDS
                + " FROM sync WHERE status<" + SyncTaskStatus.Loaded.getId()
                + " AND status>" + SyncTaskStatus.New.getId()
                + " AND db=? ORDER BY sessNo", dbName))
        {
            while (cursor.moveToNext())
            {
                ret.add(new TaskStatus(cursor));
            }
        }
        return ret;
    }

    public static int getReadyToImportCount(ISQLiteDatabase db, String dbName)
    {
        return (int) db.queryForLong("SELECT count(*) FROM sync WHERE db=? AND status=" + SyncTaskStatus.Loaded.getId(), dbName);
    }

    public static ArrayList<Integer> getTasksToImport(ISQLiteDatabase db, String dbName)
    {
        ArrayList<Integer> ret = new ArrayList<>();
        try (Cursor cursor = db.query("SELECT sessNo FROM sync WHERE db=? AND status=" + SyncTaskStatus.Loaded.getId(), dbName))
        {
            while (cursor.moveToNext())
            {
                ret.add(cursor.getInt(0));
            }
        }
        return ret;
    }

    public static void removeAll(ISQLiteDatabase db, String dbName)
    {
        db.execSQL("DELETE from sync WHERE db=?", dbName);
    }

    public void save(ISQLiteDatabase db)
    {
        String sentCreated = "";
        // Only Sent and Loaded stamp a time; ifnull keeps the first stamp when the same status is
        // saved again.
        switch (status)
        {
            case Sent:
                sentCreated = "sent=ifnull(sent,julianday('now')),";
                break;
            case Loaded:
                sentCreated = "received=ifnull(received,julianday('now')),";
                break;
        }
        db.execSQL("UPDATE sync SET " + sentCreated + "status=" + status.getId() + ", taskNo=" + taskNo + " WHERE sessNo=" + sessNo);
    }

    public void remove(ISQLiteDatabase db)
    {
        // Besides this session, also drops earlier sessions of the same db that never left New;
        // removing session 7, for example, deletes 7 and any New rows with sessNo below 7.
        db.execSQL("DELETE from sync WHERE db=? AND (sessNo=" + sessNo + " OR(sessNo<" + sessNo + " AND status=" + SyncTaskStatus.New.getId() + "))", mDbName);
    }

    public int getFlags()
    {
        return mFlags;
    }

    public int getSessNo()
    {
        return sessNo;
    }

    public int getShardId()
    {
        return mShardId;
    }

    public String getDbName()
    {
        return mDbName;
    }

    public boolean isFirstSync()
    {
        return mIsFirstSync;
    }

    private int sessNo;
    private String mDbName;
    private boolean mIsFirstSync;
    private int mShardId;
    public long taskNo;
    private int mFlags;
    public SyncTaskStatus status;
    private String mdbVersion;

    public String getVersion(){
        return mdbVersion;
    }
}
