/*
 * Row type of ProductTotalDao.getProductTotalList with public fields, plus getElfaParam, which
 * builds a short suffix from placementInOutlet and specialPrice. TextUtils.isEmpty treats both
 * null and "" as empty, so either of those fields may be left unset.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import android.text.TextUtils;

public class ProductTotalListModel {
    public double mBasicUnitQtyCurr;
    public double mBonusOrderedQty;
    public int mConsumerUnitId;
    public String mConsumerUnitShortName;
    public String mEANCode;
    public boolean mHasContent;
    public boolean mIsBonus;
    public int mIsReturnable;
    public int mLastSold;
    /**
     * Boxed Double, so it stays null when no value is set, unlike the primitive fields around it.
     */
    public Double mManufactureDate;
    public String mOrderPrice;
    public double mOrderSumValue;
    public double mProductDiscountValue;
    public int mProductId;
    public boolean mProductIsTare;
    public boolean mProductIsWeight;
    public String mProductName;
    public double mProductQty;
    public String mProductShortName;
    public double mProductStockValue;
    public int mProductVat;
    public long mPromoActivityId;
    public boolean mPromoStockBounded;
    public int mQuantQty;
    public int mReturnReasonId;
    public boolean mStockAccounting;
    public boolean mStockNegative;
    public String placementInOutlet;
    public String specialPrice;

    /**
     * "" when placement and special price are both empty; otherwise two spaces and the parts
     * joined by "+", as OrderProductListModel.getElfaParam.
     */
    public String getElfaParam() {
        StringBuilder builder = new StringBuilder();
        // Checking first keeps the two leading spaces out when there is nothing to show.
        if (!TextUtils.isEmpty(placementInOutlet) || !TextUtils.isEmpty(specialPrice)) {
            builder.append("  ");
            if (!TextUtils.isEmpty(placementInOutlet))
                builder.append(placementInOutlet);
            // The separator needs both parts; e.g. placement "A" with price "5" gives "  A+5",
            // while placement "A" alone gives "  A".
            if (!TextUtils.isEmpty(placementInOutlet) && !TextUtils.isEmpty(specialPrice))
                builder.append("+");
            if (!TextUtils.isEmpty(specialPrice))
                builder.append(specialPrice);
        }
        return builder.toString();
    }
}
