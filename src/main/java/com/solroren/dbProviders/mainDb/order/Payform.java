/*
 * Holds the settings of one payment form as plain values. It is filled field by field by
 * OrderDao_Impl in the same package, or through the public two-argument constructor. equals and
 * hashCode both use all seven fields, so equal forms hash alike.
 */
package com.solroren.dbProviders.mainDb.order;

public class Payform {

    int mPayformId;
    int mPayFormType;
    boolean mAllowPredefinedDiscount = false;
    boolean mIsProductDiscount = false;
    int mPricePrecision;
    boolean mIsAllowedToTakePayment = false;
    boolean mVatCalcMode;

    /**
     * Package-private, so only same-package code such as OrderDao_Impl creates empty instances and
     * then sets the fields directly.
     */
    Payform() {}

    /**
     * Sets only id and type; precision stays 0 and every flag stays false.
     */
    public Payform(int payformId, int payFormType){
        mPayformId = payformId;
        mPayFormType = payFormType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Payform) {
            Payform item = ((Payform) o);
            // True only when all seven fields match; because the check uses instanceof, a subclass
            // instance can compare equal.
            return !(item.mPayformId != mPayformId ||
                    item.mPayFormType != mPayFormType ||
                    item.mPricePrecision != mPricePrecision ||
                    item.mAllowPredefinedDiscount != mAllowPredefinedDiscount ||
                    item.mIsProductDiscount != mIsProductDiscount ||
                    item.mIsAllowedToTakePayment != mIsAllowedToTakePayment ||
                    item.mVatCalcMode != mVatCalcMode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: new Payform(3, 1) gives 3, then 94, 2914, 90334, 2800354 and 86810974, then
        // 2691140194, which wraps in int arithmetic to -1603827102.
        int result = mPayformId;
        result = 31 * result + mPayFormType;
        result = 31 * result + mPricePrecision;
        result = 31 * result + (mAllowPredefinedDiscount ? 1 : 0);
        result = 31 * result + (mIsProductDiscount ? 1 : 0);
        result = 31 * result + (mIsAllowedToTakePayment ? 1 : 0);
        result = 31 * result + (mVatCalcMode ? 1 : 0);
        return result;
    }

    public void setmPayformId(int payformID) {this.mPayformId = payformID;}

    public int getPayformId() {
        return mPayformId;
    }

    public int getPayformType() {
        return mPayFormType;
    }

    public boolean getAllowPredefinedDiscount() {
        return mAllowPredefinedDiscount;
    }

    public boolean getIsProductDiscount() {
        return mIsProductDiscount;
    }

    public int getPricePrecision() {
        return mPricePrecision;
    }

    public boolean getIsAllowedToTakePayment() {
        return mIsAllowedToTakePayment;
    }

    public boolean getVatCalcMode() {
        return mVatCalcMode;
    }
}
