/*
 * One value with guid, name, parent id and child count, but no level field.
 */
package com.solroren.dbProviders.mainDb.filters.investment;

public class ClassificationValueEntity {
    public int mChildCount;
    public String mGuid;
    public String mName;
    public String mParentId;
}
