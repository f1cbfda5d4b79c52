package com.solroren.persistence.db;

import android.database.Cursor;

/**
 * Statements on one open database. The bind arguments fill the ? parameters in order: null, a
 * whole number, a fractional number, a boolean (1 or 0), a byte[] or any other value as its text.
 */
public interface ISQLiteDatabase
{
    /**
     * Runs one statement and returns the number of rows it changed.
     */
    int execute(String sql, Object... bindArgs);

    /**
     * Runs each statement of a script in order.
     */
    void execBatch(String sql);

    void execSQL(String sql, Object... bindArgs);

    /**
     * The caller closes the returned cursor.
     */
    Cursor query(String sql, Object... bindArgs);

    /**
     * The first column of the first row, or 0 when there is no row or the value is NULL.
     */
    long queryForLong(String sql, Object... bindArgs);

    /**
     * The first column of the first row, or null when there is no row.
     */
    String queryForString(String sql, Object... bindArgs);

    /**
     * The first column of the first row, or 0 when there is no row or the value is NULL.
     */
    double queryForDouble(String sql, Object... bindArgs);

    /**
     * The first column of the first row, or null when there is no row.
     */
    byte[] queryForBlob(String sql, Object... bindArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    String getPath();

    int getVersion();
}
