package com.solroren.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.solroren.sw.corelib.sql_cipher.SqlCipherAuthenticateException;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database file opened through the platform's SQLite, with what the app's SQL expects of the
 * engine on top of it.
 * <ul>
 * <li>uuid() returns a new GUID in the form the app stores, {XXXXXXXX-XXXX-4XXX-YXXX-XXXXXXXXXXXX}.
 * <li>Row versions. Every table that has both a version and a SyncStatus column gets its version
 * stamped on each insert and update. curVersion() is the version last handed on, kept in the
 * database; a change is stamped curVersion()+1, which is also what newVersion() returns.
 * "select enableVersion(0, v)" makes changes get v instead, "select enableVersion(0)" stops the
 * stamping and "select enableVersion(1)" returns to the default of the connection;
 * "select enableVersion(1, v)" also makes v the new curVersion(). A bare isModified after WHERE,
 * AND, OR or NOT stands for "changed since curVersion()", version>curVersion(). A path ending in ?rowVersions=0
 * opens a connection that does not stamp by default.
 * <li>The LOCALIZED collation is the platform's own.
 * </ul>
 * The platform's SQLite offers only one-argument custom functions, so the functions are turned
 * into plain SQL before a statement is compiled, and the stamping is done by temporary triggers of
 * this connection. A password is passed on as PRAGMA key; the platform's SQLite has no cipher and
 * ignores it, so such a file stays plain, and a file encrypted elsewhere cannot be read
 * (SqlCipherAuthenticateException).
 */
public class SQLiteDatabase implements AutoCloseable
{
    private static final String PARAM_ROW_VERSIONS = "rowVersions";

    private static final String UUID_SQL = "('{'||hex(randomblob(4))||'-'||hex(randomblob(2))"
            + "||'-4'||substr(hex(randomblob(2)),2)||'-'||substr('89AB',1+(abs(random())%4),1)"
            + "||substr(hex(randomblob(2)),2)||'-'||hex(randomblob(6))||'}')";
    private static final String CUR_VERSION_SQL = "(SELECT version FROM main.[#rowVersion])";
    private static final String NEW_VERSION_SQL = "(SELECT ifnull(s.fixed, v.version+1)"
            + " FROM temp.[#rowVersionState] s, main.[#rowVersion] v)";
    private static final String STAMPING_SQL = "(SELECT enabled OR fixed IS NOT NULL FROM temp.[#rowVersionState])";

    private static final String IS_MODIFIED_SQL = "(version>" + CUR_VERSION_SQL + ")";

    private static final Pattern FUNCTIONS = Pattern.compile("(?i)uuid|version\\s*\\(|isModified");
    private static final Pattern ENABLE_VERSION =
            Pattern.compile("(?is)\\s*select\\s+enableVersion\\s*\\((.*)\\)\\s*;?\\s*");

    protected final android.database.sqlite.SQLiteDatabase mDb;
    /** The open transactions, innermost first: {marked successful, a nested one failed}. */
    private final ArrayDeque<boolean[]> mTransactions = new ArrayDeque<>();
    private final boolean mRowVersions;

    protected SQLiteDatabase(String path, String password,
                             android.database.sqlite.SQLiteDatabase.CursorFactory factory)
    {
        int params = path.indexOf('?');
        mRowVersions = params < 0 || !"0".equals(getParam(path.substring(params + 1), PARAM_ROW_VERSIONS));
        // The platform's default error handler would delete a file it cannot read, such as one
        // encrypted by another engine; this one leaves it.
        mDb = android.database.sqlite.SQLiteDatabase.openDatabase(getFilePath(path), factory,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, db -> { });
        try
        {
            if (password != null && !password.isEmpty())
            {
                execSQL("PRAGMA key = " + DatabaseUtils.sqlEscapeString(password));
                try
                {
                    queryForCount("SELECT count(*) FROM sqlite_master");
                }
                catch (SQLiteDatabaseCorruptException e)
                {
                    throw new SqlCipherAuthenticateException("cannot read " + getFilePath(path) + " with its key", e);
                }
            }
            if (mRowVersions && !getVersionedTables().isEmpty())
                installRowVersions();
        }
        catch (RuntimeException e)
        {
            mDb.close();
            throw e;
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, Supplier<String> password,
                                                      android.database.sqlite.SQLiteDatabase.CursorFactory factory)
    {
        return new SQLiteDatabase(file.getPath(), password == null ? null : password.get(), factory);
    }

    /**
     * Deletes the file together with its journal, WAL and shared-memory files.
     */
    public static boolean deleteDatabase(File file)
    {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    /**
     * The file part of a path that may carry parameters, as in main.db?rowVersions=0.
     */
    public static String getFilePath(String path)
    {
        int params = path.indexOf('?');
        return params < 0 ? path : path.substring(0, params);
    }

    private void queryForCount(String sql)
    {
        try (Cursor cursor = mDb.rawQuery(sql, null))
        {
            cursor.moveToFirst();
        }
    }

    private static String getParam(String query, String name)
    {
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return pair.substring(eq + 1);
        }
        return null;
    }

    public void execSQL(String sql, Object... bindArgs)
    {
        executeUpdateDelete(sql, bindArgs);
    }

    /**
     * Runs one statement and returns the number of rows it changed. A SELECT is stepped through
     * to its end and gives 0.
     */
    public int executeUpdateDelete(String sql, Object... bindArgs)
    {
        if (enableVersion(sql))
            return 0;
        sql = prepare(sql);
        int type = DatabaseUtils.getSqlStatementType(sql);
        if (type == DatabaseUtils.STATEMENT_SELECT)
        {
            try (Cursor cursor = rawQuery(sql, bindArgs))
            {
                while (cursor.moveToNext())
                {
                }
            }
            return 0;
        }
        try (SQLiteStatement statement = mDb.compileStatement(sql))
        {
            bind(statement, bindArgs);
            if (type == DatabaseUtils.STATEMENT_PRAGMA)
            {
                statement.execute();
                return 0;
            }
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Runs an INSERT and returns the rowid of the new row, or -1.
     */
    public long executeInsert(String sql, Object... bindArgs)
    {
        try (SQLiteStatement statement = mDb.compileStatement(prepare(sql)))
        {
            bind(statement, bindArgs);
            return statement.executeInsert();
        }
    }

    /**
     * The caller closes the returned cursor.
     */
    public Cursor query(String sql, Object... bindArgs)
    {
        return rawQuery(prepare(sql), bindArgs);
    }

    private Cursor rawQuery(String sql, final Object[] bindArgs)
    {
        return mDb.rawQueryWithFactory((db, driver, editTable, query) ->
        {
            bind(query, bindArgs);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, Object[] bindArgs)
    {
        if (bindArgs == null)
            return;
        for (int i = 0; i < bindArgs.length; i++)
        {
            Object arg = bindArgs[i];
            int index = i + 1;
            if (arg == null)
                program.bindNull(index);
            else if (arg instanceof byte[])
                program.bindBlob(index, (byte[]) arg);
            else if (arg instanceof Long || arg instanceof Integer || arg instanceof Short || arg instanceof Byte)
                program.bindLong(index, ((Number) arg).longValue());
            else if (arg instanceof Number)
                program.bindDouble(index, ((Number) arg).doubleValue());
            else if (arg instanceof Boolean)
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            else
                program.bindString(index, arg.toString());
        }
    }

    /**
     * Transactions belong to the connection, not to the thread that began them: a statement of
     * any thread runs inside the open transaction, as the app expects (a screen begins one on the
     * main thread, its background task writes in it, and the screen ends it). They are savepoints,
     * which the platform runs on its one connection as plain statements. As with the platform's
     * transactions, a nested one that is not marked successful rolls back the outer one too.
     */
    public void beginTransaction()
    {
        synchronized (mTransactions)
        {
            mDb.execSQL("SAVEPOINT tx" + mTransactions.size());
            mTransactions.push(new boolean[2]);
        }
    }

    public void setTransactionSuccessful()
    {
        synchronized (mTransactions)
        {
            mTransactions.peek()[0] = true;
        }
    }

    public void endTransaction()
    {
        synchronized (mTransactions)
        {
            boolean[] transaction = mTransactions.pop();
            String name = "tx" + mTransactions.size();
            if (!transaction[0] || transaction[1])
            {
                // The leading comment keeps the platform from taking the statement as its own abort.
                mDb.execSQL("/* tx */ ROLLBACK TO " + name);
                if (!mTransactions.isEmpty())
                    mTransactions.peek()[1] = true;
            }
            mDb.execSQL("RELEASE " + name);
        }
    }

    public boolean inTransaction()
    {
        synchronized (mTransactions)
        {
            return !mTransactions.isEmpty();
        }
    }

    public int getVersion()
    {
        return mDb.getVersion();
    }

    public void setVersion(int version)
    {
        mDb.setVersion(version);
    }

    public String getPath()
    {
        return mDb.getPath();
    }

    public boolean isOpen()
    {
        return mDb.isOpen();
    }

    @Override
    public void close()
    {
        mDb.close();
    }

    /**
     * Turns the engine's functions in sql into plain SQL. Quoted text and comments are left as
     * they are.
     */
    private String prepare(String sql)
    {
        if (!FUNCTIONS.matcher(sql).find())
            return sql;
        StringBuilder out = null;
        boolean versions = false;
        int copied = 0;
        int n = sql.length();
        int i = 0;
        while (i < n)
        {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`' || c == '[')
            {
                int end = sql.indexOf(c == '[' ? ']' : c, i + 1);
                i = end < 0 ? n : end + 1;
            }
            else if (c == '-' && sql.startsWith("--", i))
            {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? n : end + 1;
            }
            else if (c == '/' && sql.startsWith("/*", i))
            {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int start = i;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'))
                    i++;
                String name = sql.substring(start, i);
                String replacement = name.equalsIgnoreCase("uuid") ? UUID_SQL
                        : name.equalsIgnoreCase("curVersion") ? CUR_VERSION_SQL
                        : name.equalsIgnoreCase("newVersion") ? NEW_VERSION_SQL : null;
                if (replacement == null && name.equalsIgnoreCase("isModified") && isConditionStart(sql, start))
                {
                    int j = skipSpaces(sql, i);
                    if (j >= n || sql.charAt(j) != '(')
                    {
                        if (out == null)
                            out = new StringBuilder(n + 200);
                        out.append(sql, copied, start).append(IS_MODIFIED_SQL);
                        copied = i;
                        versions = true;
                    }
                }
                else if (replacement != null)
                {
                    int j = skipSpaces(sql, i);
                    if (j < n && sql.charAt(j) == '(')
                    {
                        j = skipSpaces(sql, j + 1);
                        if (j < n && sql.charAt(j) == ')')
                        {
                            if (out == null)
                                out = new StringBuilder(n + 200);
                            out.append(sql, copied, start).append(replacement);
                            copied = i = j + 1;
                            versions |= replacement != UUID_SQL;
                        }
                    }
                }
            }
            else
                i++;
        }
        if (out == null)
            return sql;
        if (versions)
            createVersionTables();
        return out.append(sql, copied, n).toString();
    }

    private static final Pattern CONDITION_KEYWORD = Pattern.compile("(?is)(?:.*[^\\w.\\]`\"])?(where|and|or|not)\\s*");

    /**
     * true when the word at start opens a condition: it follows WHERE, AND, OR or NOT. A column
     * named isModified in a column list or after a table alias stays as it is.
     */
    private static boolean isConditionStart(String sql, int start)
    {
        return CONDITION_KEYWORD.matcher(sql.substring(0, start)).matches();
    }

    private static int skipSpaces(String sql, int i)
    {
        while (i < sql.length() && Character.isWhitespace(sql.charAt(i)))
            i++;
        return i;
    }

    /**
     * Runs "select enableVersion(flag[, version])" and returns true; returns false for any other
     * statement.
     */
    private boolean enableVersion(String sql)
    {
        if (sql.length() > 200)
            return false;
        Matcher m = ENABLE_VERSION.matcher(sql);
        if (!m.matches())
            return false;
        List<String> args = splitArgs(m.group(1));
        installRowVersions();
        String on = "(" + prepare(args.get(0)) + ")";
        String version = args.size() > 1 ? "(" + prepare(args.get(1)) + ")" : "NULL";
        // The version is read before anything changes, so curVersion() in it is the current one.
        executeUpdateDelete("UPDATE main.[#rowVersion] SET version=" + version
                + " WHERE " + on + " AND " + version + " IS NOT NULL");
        executeUpdateDelete("UPDATE temp.[#rowVersionState] SET"
                + " fixed=CASE WHEN " + on + " THEN NULL ELSE " + version + " END,"
                + " enabled=CASE WHEN " + on + " THEN ? ELSE 0 END", mRowVersions ? 1 : 0);
        return true;
    }

    private static List<String> splitArgs(String args)
    {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < args.length(); i++)
        {
            char c = args.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == '\'')
            {
                int end = args.indexOf('\'', i + 1);
                i = end < 0 ? args.length() : end;
            }
            else if (c == ',' && depth == 0)
            {
                out.add(args.substring(start, i));
                start = i + 1;
            }
        }
        out.add(args.substring(start));
        return out;
    }

    /**
     * Creates the state of this connection and the stored curVersion() when they are missing;
     * when both exist, nothing is written.
     */
    private synchronized void createVersionTables()
    {
        if (DatabaseUtils.longForQuery(mDb, "SELECT count(*) FROM temp.sqlite_master WHERE name='#rowVersionState'", null) == 0)
        {
            mDb.execSQL("CREATE TEMP TABLE [#rowVersionState](enabled INTEGER NOT NULL, fixed INTEGER)");
            mDb.execSQL("INSERT INTO temp.[#rowVersionState] VALUES(?, NULL)", new Object[]{mRowVersions ? 1 : 0});
        }
        if (DatabaseUtils.longForQuery(mDb, "SELECT count(*) FROM main.sqlite_master WHERE name='#rowVersion'", null) == 0)
        {
            mDb.execSQL("CREATE TABLE main.[#rowVersion](version INTEGER NOT NULL)");
            mDb.execSQL("INSERT INTO main.[#rowVersion] VALUES(0)");
        }
    }

    /**
     * Creates the stamping triggers of this connection for the versioned tables that exist now.
     */
    private void installRowVersions()
    {
        createVersionTables();
        for (String table : getVersionedTables())
        {
            String update = " BEGIN UPDATE [" + table + "] SET version=" + NEW_VERSION_SQL
                    + " WHERE rowid=NEW.rowid; END";
            mDb.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS [#rowVersionI_" + table + "] AFTER INSERT ON main.["
                    + table + "] WHEN " + STAMPING_SQL + update);
            mDb.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS [#rowVersionU_" + table + "] AFTER UPDATE ON main.["
                    + table + "] WHEN " + STAMPING_SQL + " AND NEW.version IS NOT " + NEW_VERSION_SQL + update);
        }
    }

    private List<String> getVersionedTables()
    {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = mDb.rawQuery("SELECT m.name FROM main.sqlite_master m"
                + " WHERE m.type='table' AND m.name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
                + " AND EXISTS(SELECT 1 FROM pragma_table_info(m.name) WHERE name='version' COLLATE NOCASE)"
                + " AND EXISTS(SELECT 1 FROM pragma_table_info(m.name) WHERE name='SyncStatus' COLLATE NOCASE)", null))
        {
            while (cursor.moveToNext())
                tables.add(cursor.getString(0));
        }
        return tables;
    }
}
