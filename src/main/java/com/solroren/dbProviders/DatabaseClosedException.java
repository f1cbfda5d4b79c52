package com.solroren.dbProviders;

/**
 * Thrown when the main database is used while no database is connected.
 */
public class DatabaseClosedException extends IllegalStateException
{
    public DatabaseClosedException(String message)
    {
        super(message);
    }
}
