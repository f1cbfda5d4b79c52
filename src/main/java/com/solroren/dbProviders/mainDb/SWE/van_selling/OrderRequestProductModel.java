/*
 * One row of OrderRequestProductDao.getOrderRequestProductList, with the ordered qty beside the
 * van and warehouse stocks.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class OrderRequestProductModel {
    public int consumerUnitId;
    public boolean isWeight;
    public int productId;
    public String productName;
    public double qty;
    public double vanStocks;
    public double warehouseStocks;
}
