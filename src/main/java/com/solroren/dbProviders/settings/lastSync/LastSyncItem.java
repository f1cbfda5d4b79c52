package com.solroren.dbProviders.settings.lastSync;

import com.solroren.swe.sync.utils.Url;

/**
 * A sync point offered for choice: a database with its server address, or the entry for a new
 * database, which has no name and shows its label.
 */
public class LastSyncItem {
    public String DbName;
    public Url Addr;
    private final String mLabel;

    public LastSyncItem(String dbName, Url addr, String label) {
        DbName = dbName;
        Addr = addr;
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
