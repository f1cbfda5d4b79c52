/*
 * Adapts the engine's database to two interfaces at once: the app's ISQLiteDatabase and the
 * SupportSQLiteDatabase that Room drives. The execute and query calls end in the engine's
 * executeUpdateDelete, executeInsert or query, which translate the engine's functions before
 * compiling. Settings and metadata calls such as page size, locale or attached databases are
 * passed to the platform connection mDb. Room's bound queries and compiled statements collect
 * their values in a Bindings array, which is handed to the engine as plain bind arguments. Scripts
 * given to execBatch are cut into statements by splitStatements and run one by one.
 */
package com.solroren.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An open database of the app's engine (see com.solroren.sqlite.SQLiteDatabase), usable both
 * through ISQLiteDatabase and, for Room, as a SupportSQLiteDatabase. Every statement, Room's
 * included, goes through the engine.
 */
public class SQLiteDatabase extends com.solroren.sqlite.SQLiteDatabase implements ISQLiteDatabase, SupportSQLiteDatabase
{
    /**
     * @param path the file, optionally followed by parameters such as ?rowVersions=0
     * @param password null or empty for a plain file
     */
    SQLiteDatabase(String path, String password)
    {
        // No cursor factory is passed; rawQuery supplies its own for each query so that it can
        // bind the arguments.
        super(path, password, null);
    }

    @Override
    public int execute(String sql, Object... bindArgs)
    {
        return executeUpdateDelete(sql, bindArgs);
    }

    @Override
    public void execBatch(String sql)
    {
        // Statements run in script order. One that throws stops the rest, and those already run
        // stay applied unless the caller holds a transaction.
        for (String statement : splitStatements(sql))
            executeUpdateDelete(statement);
    }

    @Override
    public void execSQL(String sql) throws SQLException
    {
        // Satisfies SupportSQLiteDatabase.execSQL(String) for Room. The execSQL with bind
        // arguments is inherited from the engine and serves both interfaces.
        executeUpdateDelete(sql);
    }

    @Override
    public Cursor query(String sql)
    {
        // The cast selects the engine's query(String, Object...) with a null array, which bind
        // treats as no arguments.
        return query(sql, (Object[]) null);
    }

    @Override
    public long queryForLong(String sql, Object... bindArgs)
    {
        // try-with-resources closes the cursor on every path; an empty result gives 0.
        try (Cursor cursor = query(sql, bindArgs))
        {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    @Override
    public String queryForString(String sql, Object... bindArgs)
    {
        try (Cursor cursor = query(sql, bindArgs))
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public double queryForDouble(String sql, Object... bindArgs)
    {
        try (Cursor cursor = query(sql, bindArgs))
        {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
    }

    @Override
    public byte[] queryForBlob(String sql, Object... bindArgs)
    {
        try (Cursor cursor = query(sql, bindArgs))
        {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    /**
     * Runs the job in a transaction that is committed when the job returns normally and rolled
     * back when it throws. Calls may nest.
     */
    public void runInTransaction(Runnable job)
    {
        beginTransaction();
        try
        {
            job.run();
            // Reached only when job.run returns. On an exception the savepoint stays unmarked, so
            // endTransaction rolls it back and the exception propagates. A failed inner call also
            // makes an enclosing one roll back.
            setTransactionSuccessful();
        }
        finally
        {
            endTransaction();
        }
    }

    /**
     * Splits a script into its statements. Semicolons inside quotes, comments and the body of a
     * CREATE TRIGGER do not end a statement.
     */
    static List<String> splitStatements(String script)
    {
        List<String> out = new ArrayList<>();
        int n = script.length();
        int start = 0;
        int i = 0;
        // Example: for "CREATE TRIGGER t AFTER INSERT ON a BEGIN UPDATE b SET x=1; END; SELECT 1",
        // TRIGGER sets trigger and BEGIN raises blocks to 1, so the first ; is skipped. END drops
        // blocks to 0, and the next ; ends the statement, giving two pieces.
        boolean trigger = false;
        int blocks = 0;
        while (i < n)
        {
            char c = script.charAt(i);
            if (c == '\'' || c == '"' || c == '`' || c == '[')
            {
                // An unclosed quote or bracket runs to the end of the script, so everything after
                // it joins the last statement.
                int end = script.indexOf(c == '[' ? ']' : c, i + 1);
                i = end < 0 ? n : end + 1;
            }
            else if (c == '-' && script.startsWith("--", i))
            {
                int end = script.indexOf('\n', i);
                i = end < 0 ? n : end + 1;
            }
            else if (c == '/' && script.startsWith("/*", i))
            {
                int end = script.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int wordStart = i;
                while (i < n && (Character.isLetterOrDigit(script.charAt(i)) || script.charAt(i) == '_'))
                    i++;
                // Words are read whole, so END_DATE does not count as END. CASE is counted because
                // its END would otherwise close the trigger body early.
                String word = script.substring(wordStart, i).toUpperCase(Locale.ROOT);
                if (word.equals("TRIGGER"))
                    trigger = true;
                else if (trigger && (word.equals("BEGIN") || word.equals("CASE")))
                    blocks++;
                else if (trigger && word.equals("END"))
                    blocks--;
            }
            else if (c == ';' && blocks <= 0)
            {
                addStatement(out, script.substring(start, i));
                start = ++i;
                trigger = false;
                blocks = 0;
            }
            else
                i++;
        }
        // The text after the last ; is kept, so a script without a final semicolon loses nothing.
        // addStatement drops blank pieces, so "a;;b;" gives two statements.
        addStatement(out, script.substring(start));
        return out;
    }

    private static void addStatement(List<String> out, String statement)
    {
        if (!statement.trim().isEmpty())
            out.add(statement);
    }

    @Override
    public SupportSQLiteStatement compileStatement(String sql)
    {
        // Nothing is compiled here. Each execution passes mSql and the current bindings to the
        // engine, so SQL errors appear only on execution.
        return new Statement(sql);
    }

    @Override
    public void beginTransactionNonExclusive()
    {
        // Uses the same savepoint as beginTransaction; there is no separate non-exclusive mode
        // here.
        beginTransaction();
    }

    @Override
    public void beginTransactionWithListener(SQLiteTransactionListener transactionListener)
    {
        mDb.beginTransactionWithListener(transactionListener);
    }

    @Override
    public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener transactionListener)
    {
        mDb.beginTransactionWithListenerNonExclusive(transactionListener);
    }

    @Override
    public boolean isDbLockedByCurrentThread()
    {
        return mDb.isDbLockedByCurrentThread();
    }

    @Override
    public boolean yieldIfContendedSafely()
    {
        return mDb.yieldIfContendedSafely();
    }

    @Override
    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay)
    {
        return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    @Override
    public long getMaximumSize()
    {
        return mDb.getMaximumSize();
    }

    @Override
    public long setMaximumSize(long numBytes)
    {
        return mDb.setMaximumSize(numBytes);
    }

    @Override
    public long getPageSize()
    {
        return mDb.getPageSize();
    }

    @Override
    public void setPageSize(long numBytes)
    {
        mDb.setPageSize(numBytes);
    }

    @Override
    public Cursor query(SupportSQLiteQuery supportQuery)
    {
        // Room binds its arguments into a Bindings. The resulting array goes to the engine's
        // query, which translates the SQL and binds by position.
        Bindings bindings = new Bindings();
        supportQuery.bindTo(bindings);
        return query(supportQuery.getSql(), bindings.toArray());
    }

    @Override
    public Cursor query(SupportSQLiteQuery supportQuery, CancellationSignal cancellationSignal)
    {
        return query(supportQuery);
    }

    @Override
    public long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException
    {
        return mDb.insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    @Override
    public int delete(String table, String whereClause, Object[] whereArgs)
    {
        // A null or empty whereClause deletes every row; whereArgs fill its ? marks in order.
        return executeUpdateDelete("DELETE FROM " + table
                + (whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause), whereArgs);
    }

    @Override
    public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs)
    {
        // The platform's update takes only string arguments, so each where argument becomes its
        // text, and null stays null. The ContentValues keep their own types.
        String[] args = null;
        if (whereArgs != null)
        {
            args = new String[whereArgs.length];
            for (int i = 0; i < args.length; i++)
                args[i] = whereArgs[i] == null ? null : whereArgs[i].toString();
        }
        return mDb.updateWithOnConflict(table, values, whereClause, args, conflictAlgorithm);
    }

    @Override
    public boolean isReadOnly()
    {
        return mDb.isReadOnly();
    }

    @Override
    public boolean needUpgrade(int newVersion)
    {
        return mDb.needUpgrade(newVersion);
    }

    @Override
    public void setLocale(Locale locale)
    {
        mDb.setLocale(locale);
    }

    @Override
    public void setMaxSqlCacheSize(int cacheSize)
    {
        mDb.setMaxSqlCacheSize(cacheSize);
    }

    @Override
    public void setForeignKeyConstraintsEnabled(boolean enable)
    {
        mDb.setForeignKeyConstraintsEnabled(enable);
    }

    /**
     * The journal mode is set with PRAGMA journal_mode by the open callbacks; the connection is
     * kept single, as the row-version state lives in it.
     */
    @Override
    public boolean enableWriteAheadLogging()
    {
        return false;
    }

    @Override
    public void disableWriteAheadLogging()
    {
    }

    @Override
    public boolean isWriteAheadLoggingEnabled()
    {
        return "wal".equalsIgnoreCase(queryForString("PRAGMA journal_mode"));
    }

    @Override
    public List<Pair<String, String>> getAttachedDbs()
    {
        return mDb.getAttachedDbs();
    }

    @Override
    public boolean isDatabaseIntegrityOk()
    {
        return mDb.isDatabaseIntegrityOk();
    }

    /**
     * Collects the values a SupportSQLiteQuery binds, by their 1-based index.
     */
    private static class Bindings implements SupportSQLiteProgram
    {
        /**
         * Starts empty and grows to the highest index bound. For example, binding index 3 first
         * gives length 3 with the value in slot 2. Skipped slots stay null and bind as NULL.
         */
        private Object[] mArgs = new Object[0];

        private void set(int index, Object value)
        {
            if (index > mArgs.length)
                mArgs = Arrays.copyOf(mArgs, index);
            mArgs[index - 1] = value;
        }

        Object[] toArray()
        {
            return mArgs;
        }

        @Override
        public void bindNull(int index)
        {
            set(index, null);
        }

        @Override
        public void bindLong(int index, long value)
        {
            set(index, value);
        }

        @Override
        public void bindDouble(int index, double value)
        {
            set(index, value);
        }

        @Override
        public void bindString(int index, String value)
        {
            set(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value)
        {
            set(index, value);
        }

        @Override
        public void clearBindings()
        {
            mArgs = new Object[0];
        }

        @Override
        public void close()
        {
        }
    }

    /**
     * A statement that is run through the engine with its bound values each time it executes.
     */
    private class Statement extends Bindings implements SupportSQLiteStatement
    {
        private final String mSql;

        Statement(String sql)
        {
            mSql = sql;
        }

        /**
         * Each execution uses the values bound at that moment, so the statement can be rebound and
         * run again; clearBindings empties them.
         */
        @Override
        public void execute()
        {
            SQLiteDatabase.this.executeUpdateDelete(mSql, toArray());
        }

        @Override
        public int executeUpdateDelete()
        {
            return SQLiteDatabase.this.executeUpdateDelete(mSql, toArray());
        }

        @Override
        public long executeInsert()
        {
            return SQLiteDatabase.this.executeInsert(mSql, toArray());
        }

        @Override
        public long simpleQueryForLong()
        {
            return queryForLong(mSql, toArray());
        }

        @Override
        public String simpleQueryForString()
        {
            return queryForString(mSql, toArray());
        }
    }
}
