/*
 * One value keyed by type and subtype ids, with level, name and child count.
 */
package com.solroren.dbProviders.mainDb.filters.territory;

public class OutletTerClassValueEntity {
    public int mChildCount;
    public int mLvl;
    public String mName;
    public int mSubTypeId;
    public int mTypeId;
}
