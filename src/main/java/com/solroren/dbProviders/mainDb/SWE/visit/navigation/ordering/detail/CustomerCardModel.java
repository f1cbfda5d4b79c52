/*
 * One customer card promo row as public fields, filled by CustomerCardDao_Impl; the date and
 * figure fields stay unparsed strings.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

public class CustomerCardModel {
    public int mProductId;
    public long mVisitId;
    public String mDate;
    public String mDistribution;
    public String mOrdered;
    public String mLastSold;
    public String mEstimate;
    public int mDistributionMode;
    public boolean mHasData;
    public long mDocumentNo;
}
