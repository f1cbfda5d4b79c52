/*
 * Public-field holder for one outlet row, filled by OutletModelDao_Impl.getOutletListModels with
 * no logic of its own; its boolean fields are true for any nonzero flag value.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class OutletListModel {
    /**
     * Filled from the query's _id column rather than a column named after the field.
     */
    public long outletId;
    public String outletDisplayName;
    public double outletLatitude;
    public double outletLongitude;
    public String outletAddress;
    public String outletDeliveryAddress;
    public String outletLegalName;
    public String parentLegalName;
    public String parentLegalAddress;
    public int status;
    public double visitLatitude;
    public double visitLongitude;
    public double visitFinishLatitude;
    public double visitFinishLongitude;
    public boolean hasNotSyncedVisits;
    public boolean hasVisitGpsData;
    public boolean hasVisitFinishGpsData;
    public boolean hasOutletGpsData;
    public boolean visitsLocked;
    public boolean hasMerchHiberData;
    public boolean wasVisitedToday;
    public boolean mHasOrders;
    public int mLastSold;
    public boolean mIsAdded;
    public boolean mIsDraft;
    public boolean mHasCdbContentRows;
}
