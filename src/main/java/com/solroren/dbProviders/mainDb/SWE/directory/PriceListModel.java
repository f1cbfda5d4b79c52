/*
 * Holds one price list row; the constants are the result column names PriceListDao_Impl reads into
 * mId, mName, mPrice and mCustomer.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

public class PriceListModel {
    public int mId;
    public String mName;
    public float mPrice;

    public String mCustomer;

    public static final String PRICE = "Price";
    public static final String PRODUCT_ID = "Product_id";
    public static final String NAME = "Name";
    public static final String CUSTOMER = "cust_id";
}
