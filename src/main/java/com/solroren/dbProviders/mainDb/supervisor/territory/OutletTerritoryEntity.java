/*
 * Plain holder for one outlet row, filled column by column by TerritoryDao_Impl; text fields may
 * be null and numeric flags arrive as booleans.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class OutletTerritoryEntity {

    public long mId;
    public String mName;
    public String mAddress;
    public String mParentCompanyName;
    public String mTypeByBU;
    public String mNetworkName;
    public String mExternalNetworkFormat;
    public String mLocalTT;
    public boolean mIsMain;
    public int mLastSold;
    public boolean mHasTodayVisit;
    public String mPssReport;

    public OutletTerritoryEntity() {}
}
