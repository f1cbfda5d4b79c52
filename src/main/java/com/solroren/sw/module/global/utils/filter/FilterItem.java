package com.solroren.sw.module.global.utils.filter;

/**
 * A column a search filter looks in, with the value it is matched against (null for the filter's
 * search string).
 */
public class FilterItem {
    private final String mColumnKey;
    private final String mValue;

    public FilterItem(String columnKey, String value) {
        mColumnKey = columnKey;
        mValue = value;
    }

    public String getColumnKey() {
        return mColumnKey;
    }

    public String getValue() {
        return mValue;
    }
}
