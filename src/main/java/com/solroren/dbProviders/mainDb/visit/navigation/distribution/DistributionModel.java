package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import java.util.Locale;

public class DistributionModel {
    public String mDistributionValue;
    public Double mEstimate;
    public String mFacingValue;
    public boolean mHasContent;
    public Boolean mIsConcurrent;
    public boolean mIsProductWeight;
    public String mLastDistributionValue;
    public String mLastFacingValue;
    public Double mLastPrice;
    public int mLastSold;
    public Double mManufactureDate;
    public String mName;
    public Integer mOutOfStockReason;
    public Double mPrice;
    public int mProductId;

    /**
     * The price with two decimals and a dot; "0.00" when there is none.
     */
    public String getPrice() {
        return String.format(Locale.ENGLISH, "%.2f", mPrice != null ? mPrice : 0d);
    }

    /**
     * The last visit's price with two decimals and a dot, or null when it has none.
     */
    public String getLastPrice() {
        return mLastPrice == null ? null : String.format(Locale.ENGLISH, "%.2f", mLastPrice);
    }

    /**
     * true when the last visit left a distribution, facing or price value.
     */
    public boolean hasLastValues() {
        return mLastDistributionValue != null || mLastFacingValue != null || mLastPrice != null;
    }

    /**
     * A field-by-field copy of the row.
     */
    public DistributionModel copy() {
        DistributionModel copy = new DistributionModel();
        copy.mDistributionValue = mDistributionValue;
        copy.mEstimate = mEstimate;
        copy.mFacingValue = mFacingValue;
        copy.mHasContent = mHasContent;
        copy.mIsConcurrent = mIsConcurrent;
        copy.mIsProductWeight = mIsProductWeight;
        copy.mLastDistributionValue = mLastDistributionValue;
        copy.mLastFacingValue = mLastFacingValue;
        copy.mLastPrice = mLastPrice;
        copy.mLastSold = mLastSold;
        copy.mManufactureDate = mManufactureDate;
        copy.mName = mName;
        copy.mOutOfStockReason = mOutOfStockReason;
        copy.mPrice = mPrice;
        copy.mProductId = mProductId;
        return copy;
    }
}
