/*
 * Serializable data holder for a product line: codes, quantities, prices, stock, return and tare
 * flags, and an outlet id, all kept in public fields with no behaviour of its own. A nested
 * AnalogModel bundles one analog product's name, quantities, stock, price and unit data behind a
 * constructor that assigns every field. No serialVersionUID is declared, so the JVM derives one
 * from the class shape, and changing the fields makes earlier serialized instances fail to
 * deserialize.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.io.Serializable;

public class OrderProductModel implements Serializable {
    public int     mProductId;
    public String  mProductCode;
    public String  mBarcode;
    public String  mProductName;
    public String  mGroupName;
    public String  mHLCode;
    public double  mOrderedQty;
    /**
     * Boxed Double, so it can hold null, while the primitive fields always have a value,
     * defaulting to 0 or false.
     */
    public Double  mManufactureDate;
    public String  mTypeName;
    public boolean mProductIsWeight;
    public String  mProductPrice;
    public String  mDiscount;
    public String  mDiscountWithoutPromo;
    public String  mCategoryName;
    public double  mProductStockValue;
    public boolean mIsBonus;
    public boolean mPromoStockBounded;
    public long    mPromoActivityId;
    public boolean mStockAccounting;
    public boolean mStockNegative;
    public double  mBonusOrderedQty;
    public int     mConsumerUnitId;
    public double  mBasicUnitQtyCurr;
    public boolean mHasContent;

    public boolean mIsReturn;

    public boolean mIsTare;
    public int     mProductVat;
    public String  mOppositeProductName;
    public String  mCodePLU;
    public double  mS;
    public double  mL;
    public double  mO;
    public double  mUplMinQty;

    public double  mPriceListPrice;
    public double  mReturnable;
    public double  mBonusStock;
    public double  mPromoStockQty;
    public double  mEstimateQty;
    public boolean mIsProductReturnable;

    public long    mOutletId;
    public String  mQuant;
    public String  mDistribution;
    public String  mFacing;
    public double  mProductQty;
    public String  mLastUpdateDate;
    public double  mUnitWeight;
    public double  mProductVolume;
    public String  mLocalProductCode;
    public int     mQuantQty;
    public String  mMixContent;
    public double  mRecommendedProductPrice;



    /**
     * Helper class for Products and its Analogs
     */
    public static class AnalogModel {
        /**
         * AnalogModel does not itself implement Serializable; the outer class has no field of this
         * type, so serializing an OrderProductModel never touches it.
         */
        public int mProductAnalog_Id;
        public String mProductAnalogName;
        public boolean mProductAnalogIsWeight;
        public double mAnalogQtyAsAnalog;
        public double mAnalogQtyAsProduct;
        public int mBasicUnitQtyCurr;
        public String mConsumerUnitShortName;

        public double mProductAnalogStock;
        public double mProductAnalogPrice;
        public int mConsumerUnitId;

        public double mProductAnalogPriceDiscount;

        /**
         * Assigns the eleven arguments to the fields in declaration order, with nothing validated
         * or converted. mBasicUnitQtyCurr is an int here, while OrderProductListModel keeps
         * basicUnitQtyCurr as a double, so passing one to the other needs an explicit narrowing
         * cast that drops any fraction.
         */
        public AnalogModel(int analogProductId,
                           String analogProductName,
                           boolean analogProductIsWeight,
                           double analogQtyAsAnalog,
                           double analogQtyAsProduct,
                           int basicUnitQtyCurr,
                           String consumerUnitShortName,
                           double analogProductStock,
                           double analogProductPrice,
                           int analogConsumerUnitId,
                           double analogProductPriceDiscount) {

            this.mProductAnalog_Id = analogProductId;
            this.mProductAnalogName = analogProductName;
            this.mProductAnalogIsWeight = analogProductIsWeight;
            this.mAnalogQtyAsAnalog = analogQtyAsAnalog;
            this.mAnalogQtyAsProduct = analogQtyAsProduct;
            this.mBasicUnitQtyCurr = basicUnitQtyCurr;
            this.mConsumerUnitShortName = consumerUnitShortName;

            this.mProductAnalogStock = analogProductStock;
            this.mProductAnalogPrice = analogProductPrice;
            this.mConsumerUnitId = analogConsumerUnitId;
            this.mProductAnalogPriceDiscount = analogProductPriceDiscount;
        }
    }
}
