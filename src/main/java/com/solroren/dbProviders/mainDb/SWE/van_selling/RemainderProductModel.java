/*
 * One row of RemainderProductDao.getRemainderProductList; number holds a double amount.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class RemainderProductModel {
    public boolean isProductWeight;
    public int mProductId;
    public double number;
    public String productName;
}
