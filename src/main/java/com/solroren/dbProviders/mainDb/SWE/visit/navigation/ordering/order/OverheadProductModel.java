/*
 * Row type of OverheadProductDao.getOverheadProductList; quantities are doubles and analogs is one
 * string, with no logic.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

public class OverheadProductModel {
    public String mAnalogs;
    public long mOrderNo;
    public double mOverHead;
    public int mProduct_Id;
    public double mStock;
    public double mToOrder;
    public boolean mUseNegativeStock;
}
