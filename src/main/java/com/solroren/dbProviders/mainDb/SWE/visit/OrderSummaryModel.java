/*
 * Holds the figures of an order summary as public mutable fields with no behaviour. Every field
 * starts at zero until a caller assigns it.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public class OrderSummaryModel {
    public int mRowsQuantity;
    public double mSumOrderSum;
    public double mOrderSumDisc;
    public double mQtyNotCoveredWithStocks;
    public double mQtyCoveredWithStocks;
    public double mOrderSumNotCoveredWithStocks;
    public double mOrderSumCoveredWithStock;
    public double mDebtLimit;
    public double mDebtDelay;
    public double mDebtLimitDelay;
    public double mDebtSum;
    public double mPlanVolume;
    public double mPlanVolumeRecalc;
    public double mOrderedVolume;
    public double mOrderedWeight;
    /**
     * The package counts are ints, while sums, quantities, volumes and weights are doubles.
     */
    public int mOrderedPackagesFull;
    public int mOrderedPackagesRest;
    public double mOrderedQty;

    public double mDiscountContractTermMoney;
    public double mPromotionsCurrentLimit;
    public double mOrderDiscount;
}
