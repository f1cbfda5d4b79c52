/*
 * Filter with its id, name, raw filter text and a second, prepared filter string.
 */
package com.solroren.dbProviders.mainDb.filters.customFilters;

public class CustomFilterModel {
    public String mFilter;
    public int mFilterId;
    public String mFilterName;
    public String mFilterPrepared;
}
