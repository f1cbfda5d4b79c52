/*
 * One row of PrintDao.getProdToPrint. Quantities, prices, discounts and VAT are all doubles.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class PrintModel {
    public String prodName;
    public double prodPrice;
    public double prodQty;
    public int productId;
    public double totalDiscAmount;
    public double vat;
}
