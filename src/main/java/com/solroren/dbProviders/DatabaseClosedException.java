package com.solroren.dbProviders;

import com.solroren.sw.corelib.db.DbOpenException;

/**
 * Thrown when the main database is used while no database is connected.
 */
public class DatabaseClosedException extends DbOpenException
{
    public DatabaseClosedException(String message)
    {
        super(message);
    }
}
