package com.solroren.persistence.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Opens one database file on first use and keeps it open until close(). On opening it runs the
 * callback: onConfigure, then, when the file's user_version differs from the callback's version,
 * onCreate (version 0), onUpgrade or onDowngrade in a transaction that ends by storing the new
 * version, and finally onOpen. A callback with version Integer.MAX_VALUE asks for no version
 * check: the file is opened as it is and only onConfigure and onOpen run.
 */
public class SQLiteOpenHelper implements SupportSQLiteOpenHelper
{
    private final String mPath;
    private final Callback mCallback;
    private final String mPassword;
    private SQLiteDatabase mDatabase;

    /**
     * @param path the file, optionally followed by parameters such as ?rowVersions=0
     * @param password null or empty for a plain file
     */
    SQLiteOpenHelper(String path, Callback callback, String password)
    {
        mPath = path;
        mCallback = callback;
        mPassword = password;
    }

    /**
     * The path of the file, without parameters.
     */
    @Override
    public String getDatabaseName()
    {
        return com.solroren.sqlite.SQLiteDatabase.getFilePath(mPath);
    }

    /**
     * The open callbacks set the journal mode with PRAGMA journal_mode.
     */
    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled)
    {
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        if (mDatabase == null || !mDatabase.isOpen())
            mDatabase = open();
        return mDatabase;
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        return getWritableDatabase();
    }

    @Override
    public synchronized void close()
    {
        if (mDatabase != null)
        {
            mDatabase.close();
            mDatabase = null;
        }
    }

    private SQLiteDatabase open()
    {
        SQLiteDatabase db = new SQLiteDatabase(mPath, mPassword);
        try
        {
            mCallback.onConfigure(db);
            int version = mCallback.version;
            int current = db.getVersion();
            if (version != Integer.MAX_VALUE && current != version)
            {
                db.beginTransaction();
                try
                {
                    if (current == 0)
                        mCallback.onCreate(db);
                    else if (current > version)
                        mCallback.onDowngrade(db, current, version);
                    else
                        mCallback.onUpgrade(db, current, version);
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
            mCallback.onOpen(db);
            return db;
        }
        catch (RuntimeException e)
        {
            db.close();
            throw e;
        }
    }

    /**
     * What to do when the file is opened. The methods do nothing unless overridden.
     */
    public abstract static class Callback
    {
        /**
         * The user_version the file must have, or Integer.MAX_VALUE for no check.
         */
        public final int version;

        public Callback(int version)
        {
            this.version = version;
        }

        public void onConfigure(SQLiteDatabase db)
        {
        }

        public void onCreate(SQLiteDatabase db)
        {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        public void onOpen(SQLiteDatabase db)
        {
        }
    }
}
