/*
 * One row of DocumentProductDao.getDocumentProductList; quantity is a float, not a double.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class DocumentProductModel {
    public int productId;
    public String productName;
    public float quantity;
}
