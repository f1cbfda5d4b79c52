/*
 * Base SQL command: subclasses set mSqlCmd, and getNotificationTags returns no notifiers unless
 * overridden.
 */
package com.solroren.dbProviders.mainDb;

public class SqlCmd
{
    protected String mSqlCmd;

    public String getSqlCommand()
    {
        return mSqlCmd;
    }

    public Notifier[] getNotificationTags()
    {
        return new Notifier[0];
    }
}
