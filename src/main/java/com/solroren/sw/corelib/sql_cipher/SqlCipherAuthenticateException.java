package com.solroren.sw.corelib.sql_cipher;

import android.database.sqlite.SQLiteException;

/**
 * A database opened with a key could not be read with it: the key is wrong or the engine cannot
 * decrypt the file.
 */
public class SqlCipherAuthenticateException extends SQLiteException
{
    public SqlCipherAuthenticateException(String error, Throwable cause)
    {
        super(error, cause);
    }
}
