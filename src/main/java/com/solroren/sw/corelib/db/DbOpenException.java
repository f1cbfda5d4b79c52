package com.solroren.sw.corelib.db;

/**
 * A database could not be opened or is not open. The crash handler returns to the login screen
 * when one reaches it.
 */
public class DbOpenException extends RuntimeException
{
    public DbOpenException(String message)
    {
        super(message);
    }
}
