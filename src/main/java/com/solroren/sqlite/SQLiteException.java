package com.solroren.sqlite;

/**
 * Error raised by the database layer itself, for example by an open helper that refuses a file.
 * It extends the platform exception, so a catch of android.database.sqlite.SQLiteException also
 * catches it.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException
{
    public SQLiteException(String error)
    {
        super(error);
    }
}
