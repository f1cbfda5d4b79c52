/*
 * The summary SummaryDao.getRouteSummaryModel returns. mOrderCount is text, while weights, volumes
 * and sums are doubles and package counts are ints.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public class RouteSummaryModel {
    public String mOrderCount;
    public double mOrderWeight;
    public int mOrderedPackagesFull;
    public int mOrderedPackagesRest;
    public double mOrderedQty;
    public double mOrderedVolume;
    public double mPlanVolume;
    public double mPlanVolumeRecalc;
    public double mSumOrderSum;
}
