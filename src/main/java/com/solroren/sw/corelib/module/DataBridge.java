package com.solroren.sw.corelib.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values one module hands to another ({@link ModuleManager#getDataBridge}). The base
 * bridge returns what was put into it, or the caller's default; the modules' own bridges
 * override the getters to answer from their data.
 */
public class DataBridge {
    private final String mKey;
    private final Map<String, Object> mValues = new HashMap<>();

    public DataBridge(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void put(String field, Object value) {
        mValues.put(field, value);
    }

    public void putObject(String field, Object value) {
        mValues.put(field, value);
    }

    public Object getObject(String field) {
        return mValues.get(field);
    }

    /**
     * Loads what the bridge answers for the values put so far. The base bridge holds only what
     * was put.
     */
    public void prepareData() {
    }

    public String getString(String field, String def) {
        Object value = mValues.get(field);
        return value == null ? def : value.toString();
    }

    public int getInt(String field, int def) {
        Object value = mValues.get(field);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String field, long def) {
        Object value = mValues.get(field);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public boolean getBoolean(String field, boolean def) {
        Object value = mValues.get(field);
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
