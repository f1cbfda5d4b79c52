package com.solroren.sw.module.global.utils.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A text search over a set of columns, given as an SQL condition.
 */
public abstract class BaseSearchFilter {

    /**
     * The columns searched.
     */
    protected final List<FilterItem> filters = new ArrayList<>();

    /**
     * The SQL condition for the current search, null when there is nothing to search for.
     */
    public abstract String getCondition();

    public abstract void setSearchProjection(String[] columns);

    public abstract void setSearchString(String keyword);
}
