package com.solroren.sw.module.synchronization.model;

/**
 * One database name in a list of databases.
 */
public class DbListItem {
    private final String mValue;

    public DbListItem(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
