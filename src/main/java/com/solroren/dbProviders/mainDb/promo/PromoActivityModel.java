/*
 * Plain mutable holder for one promo activity row, created and filled field by field by
 * PromoDao_Impl.getPromoActivityModels.
 */
package com.solroren.dbProviders.mainDb.promo;

public class PromoActivityModel {
    public long mId;
    public String mName;
    public double mDateFrom;
    public double mDateTo;
    public String mComment;
    public long mFocusId;
    public int mMechanicId;
    public String mMechanicName;
    public int mClientId;
    public int mBrandId;
    public int mPriority;
    public int mCountOfOutlets;
}
