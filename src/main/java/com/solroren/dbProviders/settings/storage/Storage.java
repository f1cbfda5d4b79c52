/*
 * Plain holder of a named value kept as raw bytes.
 */
package com.solroren.dbProviders.settings.storage;

public class Storage {
    public String name;
    public byte[] value;
}
