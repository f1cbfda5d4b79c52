package com.solroren.persistence.db;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;

/**
 * Makes open helpers for the app's engine, for Room (create(Configuration)) and for direct use
 * (create(Context, path)). Subclasses choose the password of a file and the open callbacks.
 */
public class SQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory
{
    @Override
    public SQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration)
    {
        return create(configuration.context, configuration.name, getCallbacks(configuration.callback));
    }

    /**
     * @param path an absolute path or a name in the app's database folder, optionally followed
     *             by parameters such as ?rowVersions=0
     */
    public SQLiteOpenHelper create(Context context, String path)
    {
        return create(context, path, getCallbacks(null));
    }

    private SQLiteOpenHelper create(Context context, String path, SQLiteOpenHelper.Callback callback)
    {
        if (!new File(path).isAbsolute())
            path = context.getDatabasePath(path).getPath();
        return new SQLiteOpenHelper(path, callback, getPassword(com.solroren.sqlite.SQLiteDatabase.getFilePath(path)));
    }

    /**
     * @return the password of the file, or null for a plain file
     */
    protected String getPassword(String dbFile)
    {
        return null;
    }

    /**
     * By default the callbacks are those of the wrapped Room callback; without one, the file is
     * opened as it is, with no version check.
     */
    protected SQLiteOpenHelper.Callback getCallbacks(final SupportSQLiteOpenHelper.Callback wrapped)
    {
        if (wrapped == null)
            return new SQLiteOpenHelper.Callback(Integer.MAX_VALUE)
            {
            };
        return new SQLiteOpenHelper.Callback(wrapped.version)
        {
            @Override
            public void onConfigure(SQLiteDatabase db)
            {
                wrapped.onConfigure(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db)
            {
                wrapped.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                wrapped.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                wrapped.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db)
            {
                wrapped.onOpen(db);
            }
        };
    }
}
