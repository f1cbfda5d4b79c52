package com.solroren.dbProviders.settings.timeKeeper;

/**
 * Queries of this DAO; TimeKeeperDao_Impl carries them out.
 */
public abstract class TimeKeeperDao {
    public abstract long add(TimeKeeperItem item);

    public abstract int clear();

    public abstract TimeKeeperItem getLast();

    public abstract int getCount();
}
