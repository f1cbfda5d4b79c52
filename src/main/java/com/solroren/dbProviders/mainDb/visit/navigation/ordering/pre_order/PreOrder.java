/*
 * Plain mutable holder for one pre-order row, filled field by field from query columns by
 * PreOrderDao_Impl.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

public class PreOrder {

    public long mId;
    public String mProductName;
    public double mPrice;
    public String mQuantity;
    public String mUnits;
    public String mProductCode;
    public String mEANCode;
    public String mProductVolume;
    public String mRecommend_qty;


}
