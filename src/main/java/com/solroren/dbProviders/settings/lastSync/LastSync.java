package com.solroren.dbProviders.settings.lastSync;

import com.solroren.swe.sync.utils.Url;

import java.util.Date;

/**
 * Row of the lastSync table: the sync server address last used for a database.
 */
public class LastSync {
    public String name;
    public Url addr;
    public Date dlm;
}
