/*
 * Mutable holder for one delivery line, linking buyer, customer, project, object and product;
 * quantity, price and discount are kept as strings, while project stage and the price year and
 * month are nullable Integers.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

public class DeliveryModel {

    public String mBuyerID;
    public String mProjectName;
    public String mBuyerName;
    public String mCustomerID;
    public String mCustomerName;
    public Integer mProjectStage;
    public String mObjectID;
    public String mObjectName;
    public String mProductID;
    public String mProductName;
    public String mQty;
    public String mProductPrice;
    public String mDiscountProvided;
    //добавить даты учета цены на конкретную дату
    public Integer mProductPriceYearTo;
    public Integer mProductPriceMonthTo;
}
