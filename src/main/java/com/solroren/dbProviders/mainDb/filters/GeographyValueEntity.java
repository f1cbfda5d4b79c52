/*
 * Public fields for one value: guid, name, parent id, level and child count.
 */
package com.solroren.dbProviders.mainDb.filters;

public class GeographyValueEntity {
    public int mChildCount;
    public String mGuid;
    public int mLevel;
    public String mName;
    public String mParentId;
}
