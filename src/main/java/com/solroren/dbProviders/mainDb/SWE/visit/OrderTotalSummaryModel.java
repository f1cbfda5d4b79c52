/*
 * Holds an order's total figures as plain public fields with no logic. Each field stays zero until
 * a caller sets it.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public class OrderTotalSummaryModel {
    public double mTotalInclVatNoDiscount;

    public double mTotalInclVatInclDiscount;
    public double mVatNoDiscount;
    public double mVatInclDiscount;
    public double mDiscountContractTermMoney;
    public double mPromotionsCurrentLimit;
    public double mOrderDiscount;
    public double mTareVatInclDiscount;
    public double mTareTotalInclVatInclDiscount;
    /**
     * The row count is the only int field.
     */
    public int mTotalQtyRows;
    public double mTotalQtyCoveredWithStocks;
    public double mTotalInclVatInclDiscountCoveredWithStocks;

}
