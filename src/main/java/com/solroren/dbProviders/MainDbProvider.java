package com.solroren.dbProviders;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.persistence.db.ISQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Access to the main database of the logged-in user (the active database) and to other main
 * database files. The active connection is set by setActive; closing it fires
 * Notifier.mainDbDisconnecting, connecting fires Notifier.mainDbConnected. The data calls act on
 * the active connection and throw DatabaseClosedException when there is none.
 */
public final class MainDbProvider
{
    /**
     * An open main database. close() releases it.
     */
    public interface IConnection extends AutoCloseable
    {
        ISQLiteDatabase getDb();

        String getDatabaseName();

        boolean isOpened();

        @Override
        void close();
    }

    /**
     * Opens main database files. A path may end in ?rowVersions=0.
     */
    public interface IOpenHelperFactory
    {
        /**
         * A connection to a new file, with no version check.
         */
        IConnection createDb(String dbFullPath);

        /**
         * A connection with the given password and no version check.
         */
        IConnection openRawDb(String dbFullPath, String password);

        IConnection openMainDb(String dbFullPath);

        IConnection getMainDb(String dbFullPath);
    }

    private static IOpenHelperFactory sFactory;
    private static IOpenHelperFactory sActiveFactory;
    private static File sActiveFile;
    private static volatile IConnection sActive;

    private MainDbProvider()
    {
    }

    /**
     * Sets the factory of openMainDb, createDb and openRawDb.
     */
    public static synchronized void init(IOpenHelperFactory factory)
    {
        sFactory = factory;
    }

    /**
     * Makes the file the active database: the active one is closed, the file opened and
     * Notifier.mainDbConnected fired.
     */
    public static synchronized void setActive(File file, IOpenHelperFactory factory)
    {
        closeActiveDb();
        IConnection connection = factory.getMainDb(file.getAbsolutePath());
        try
        {
            connection.getDb();
        }
        catch (RuntimeException e)
        {
            connection.close();
            throw e;
        }
        sActiveFile = file;
        sActiveFactory = factory;
        sActive = connection;
        Notifier.mainDbConnected.fireEvent();
    }

    /**
     * Fires Notifier.mainDbDisconnecting and closes the active database. openActiveDb opens it
     * again.
     */
    public static synchronized void closeActiveDb()
    {
        if (sActive == null)
            return;
        Notifier.mainDbDisconnecting.fireEvent();
        IConnection connection = sActive;
        sActive = null;
        connection.close();
    }

    /**
     * Opens again the database that was active last, or else the one marked active in the
     * settings database.
     */
    public static synchronized void openActiveDb()
    {
        if (sActive != null)
            return;
        File file = sActiveFile;
        if (file == null)
        {
            String name = getActiveDbName();
            if (name == null)
                return;
            file = SettingsDbProvider.getDbFullPath(name);
        }
        setActive(file, sActiveFactory != null ? sActiveFactory : sFactory);
    }

    public static boolean isOpened()
    {
        IConnection connection = sActive;
        return connection != null && connection.isOpened();
    }

    /**
     * The name of the database marked active in the settings database, connected or not.
     */
    public static String getActiveDbName()
    {
        return SettingsDb.getDbList().getActiveName();
    }

    public static String getDbName(File file)
    {
        return SettingsDbProvider.getDbName(file);
    }

    public static IConnection openMainDb(String dbFullPath)
    {
        return sFactory.openMainDb(dbFullPath);
    }

    public static IConnection createDb(String dbFullPath)
    {
        return sFactory.createDb(dbFullPath);
    }

    public static IConnection openRawDb(String dbFullPath, String password)
    {
        return sFactory.openRawDb(dbFullPath, password);
    }

    public static ISQLiteDatabase getDb()
    {
        IConnection connection = sActive;
        if (connection == null)
            throw new DatabaseClosedException("The main database is not connected");
        return connection.getDb();
    }

    /**
     * The index of the column, compared without regard to case; a quoted name or one qualified
     * by a table also matches. -1 when there is no such column.
     */
    public static int getColumnIndex(String[] columnNames, String name)
    {
        for (int i = 0; i < columnNames.length; i++)
            if (columnNames[i].equals(name))
                return i;
        String bare = name;
        if (bare.length() > 1 && "`\"[".indexOf(bare.charAt(0)) >= 0)
            bare = bare.substring(1, bare.length() - 1);
        int dot = bare.lastIndexOf('.');
        if (dot >= 0)
            bare = bare.substring(dot + 1);
        for (int i = 0; i < columnNames.length; i++)
            if (columnNames[i].equalsIgnoreCase(bare))
                return i;
        return -1;
    }

    /**
     * The caller closes the returned cursor.
     */
    public static Cursor query(String sql, Object... args)
    {
        return getDb().query(sql, args);
    }

    /**
     * The cursor of the first query if it has rows, else that of the second. The cursor is
     * positioned before its first row.
     */
    public static Cursor queryFindFirstResult(String sql, String sqlIfEmpty)
    {
        Cursor cursor = query(sql);
        if (cursor.moveToFirst())
        {
            cursor.moveToPosition(-1);
            return cursor;
        }
        cursor.close();
        return query(sqlIfEmpty);
    }

    /**
     * @return the number of rows changed
     */
    public static int execSQL(String sql, Object... args)
    {
        return getDb().execute(sql, args);
    }

    /**
     * Runs the statements in order in one transaction.
     */
    public static void execBlock(final String... sqls)
    {
        runInTransaction(() ->
        {
            for (String sql : sqls)
                execSQL(sql);
        });
    }

    /**
     * Runs each statement of a script in order.
     */
    public static void execBatch(String script)
    {
        getDb().execBatch(script);
    }

    public static boolean hasRows(String sql, Object... args)
    {
        try (Cursor cursor = query(sql, args))
        {
            return cursor.moveToFirst();
        }
    }

    public static int rowCount(String sql)
    {
        try (Cursor cursor = query(sql))
        {
            return cursor.getCount();
        }
    }

    /**
     * true if the statement compiles.
     */
    public static boolean validateSql(String sql)
    {
        try
        {
            // The statement is compiled when the cursor is made and run only when it is read.
            query(sql).close();
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    public static String queryForString(String sql, Object... args)
    {
        return getDb().queryForString(sql, args);
    }

    public static long queryForLong(String sql, Object... args)
    {
        return getDb().queryForLong(sql, args);
    }

    /**
     * The first column of the first row, or def when there is no row or the value is NULL.
     */
    public static long queryForLong(long def, String sql, Object... args)
    {
        try (Cursor cursor = query(sql, args))
        {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : def;
        }
    }

    public static int queryForInt(String sql, Object... args)
    {
        return (int) queryForLong(sql, args);
    }

    public static int queryForInt(int def, String sql, Object... args)
    {
        return (int) queryForLong(def, sql, args);
    }

    public static short queryForShort(String sql)
    {
        return (short) queryForLong(sql);
    }

    public static double queryForDouble(String sql, Object... args)
    {
        return getDb().queryForDouble(sql, args);
    }

    public static double queryForDouble(double def, String sql, Object... args)
    {
        try (Cursor cursor = query(sql, args))
        {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : def;
        }
    }

    public static byte[] queryForBlob(String sql, Object... args)
    {
        return getDb().queryForBlob(sql, args);
    }

    /**
     * The first row mapped, or null when there is no row.
     */
    public static <T> T queryFor(ResultSet.Function<Cursor, T> mapper, String sql, Object... args)
    {
        try (Cursor cursor = query(sql, args))
        {
            return cursor.moveToFirst() ? mapper.apply(cursor) : null;
        }
    }

    /**
     * Every row mapped, in order.
     */
    public static <T> List<T> queryForList(ResultSet.Function<Cursor, T> mapper, String sql, Object... args)
    {
        try (Cursor cursor = query(sql, args))
        {
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
                list.add(mapper.apply(cursor));
            return list;
        }
    }

    /**
     * Runs the job in a transaction that is committed when it returns normally and rolled back
     * when it throws. Calls may nest; the outermost transaction decides.
     */
    public static void runInTransaction(Runnable job)
    {
        beginTransaction();
        try
        {
            job.run();
            setTransactionSuccessful();
        }
        finally
        {
            endTransaction();
        }
    }

    public static <T> T runInTransaction(Supplier<T> job)
    {
        beginTransaction();
        try
        {
            T result = job.get();
            setTransactionSuccessful();
            return result;
        }
        finally
        {
            endTransaction();
        }
    }

    public static void beginTransaction()
    {
        getDb().beginTransaction();
    }

    public static void setTransactionSuccessful()
    {
        getDb().setTransactionSuccessful();
    }

    public static void endTransaction()
    {
        getDb().endTransaction();
    }

    public static boolean inTransaction()
    {
        return getDb().inTransaction();
    }
}
