/*
 * One row of PartialPaymentsDao.getPartialPaymentsList; only price is fractional.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class PartialPaymentsModel {
    public int ordered;
    public double price;
    public int productId;
    public String productName;
    public int quantity;
}
