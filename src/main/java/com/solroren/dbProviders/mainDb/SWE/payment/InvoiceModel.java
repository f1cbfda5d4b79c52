/*
 * The result of InvoiceDao.getInvoiceModel for one olId; all three values are text.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class InvoiceModel {
    public String returned;
    public String selling;
    public String shipped;
}
