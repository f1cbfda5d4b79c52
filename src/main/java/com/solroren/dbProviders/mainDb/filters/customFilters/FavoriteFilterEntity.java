/*
 * Favourite filter row; mIsDefault is a boxed Integer, so it is null when unset.
 */
package com.solroren.dbProviders.mainDb.filters.customFilters;

public class FavoriteFilterEntity {
    public String mFilterExpression;
    public String mFilterId;
    public String mFilterName;
    public String mFilterTag;
    public Integer mIsDefault;
}
