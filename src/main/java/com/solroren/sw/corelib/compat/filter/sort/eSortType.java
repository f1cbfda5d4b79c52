package com.solroren.sw.corelib.compat.filter.sort;

/**
 * Sort direction of a list column; eOff means the column does not take part in the order.
 * States are stored by ordinal.
 */
public enum eSortType {
    eOff(""),
    eAsc("ASC"),
    eDesc("DESC");

    private final String mSqlOperator;

    eSortType(String sqlOperator) {
        mSqlOperator = sqlOperator;
    }

    /**
     * The ORDER BY keyword of the direction, empty for eOff.
     */
    public String getSqlOperator() {
        return mSqlOperator;
    }

    public static eSortType getFromInt(int ordinal) {
        eSortType[] values = values();
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : eOff;
    }
}
