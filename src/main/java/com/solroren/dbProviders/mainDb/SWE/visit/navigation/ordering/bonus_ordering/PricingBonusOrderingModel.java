/*
 * One bonus ordering row as public fields, filled by PricingBonusOrderingDao_Impl, with flags
 * converted from numeric columns.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

public class PricingBonusOrderingModel {

    /**
     * Static, so one value is shared by every instance; the DAO never sets it.
     */
    public static boolean IS_QUANT;
    public int mProductId;

    public int mQuantQTY;

    public String mProductName;

    public double mOrderedQtyFld;

    public double mBonusOrderedQtyFld;

    public double mStockQtyFld;

    public double mBonusStockQtyFld;

    public double mBonusVatFld;

    public double mBonusPriceFld;

    public double mPackageQtyFld;

    public boolean mIsTareFld;

    public boolean mIsReturnableFld;

    public boolean mStockAccountingFld;

    public boolean mStockNegativeFld;

    public boolean mProductIsWeight;
}
