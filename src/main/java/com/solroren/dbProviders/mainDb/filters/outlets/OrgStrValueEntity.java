/*
 * One value with id, name, parent id, level, child count and a delegated flag.
 */
package com.solroren.dbProviders.mainDb.filters.outlets;

public class OrgStrValueEntity {
    public int mChildCount;
    public String mId;
    public boolean mIsDelegated;
    public int mLevel;
    public String mName;
    public String mParentId;
}
