/*
 * One value; mParentId is a boxed Integer, so it can be null, unlike mId.
 */
package com.solroren.dbProviders.mainDb.filters.requests;

public class KladrValueEntity {
    public int mChildCount;
    public int mId;
    public int mLevel;
    public String mName;
    public Integer mParentId;
}
