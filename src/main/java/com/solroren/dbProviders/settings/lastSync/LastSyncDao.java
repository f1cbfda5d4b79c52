package com.solroren.dbProviders.settings.lastSync;

import com.solroren.swe.sync.utils.Url;

import java.util.List;

/**
 * The sync server address last used for each database (table lastSync).
 */
public abstract class LastSyncDao {
    /**
     * The entry written last, or null when there is none.
     */
    public abstract LastSync getLast();

    /**
     * The entry of the database, or null.
     */
    public abstract LastSync get(String name);

    /**
     * Stores the entry and marks it as the one written last.
     */
    public abstract void replace(LastSync lastSync);

    /**
     * The sync point of the database; without an entry its address is null.
     */
    public abstract LastSyncItem getLast(String name);

    /**
     * The entry for a new database, with the given label and address, followed by the stored
     * entries, the one written last first.
     */
    public abstract List<LastSyncItem> getList(String newLabel, Url newAddr);
}
