/*
 * Holds one payment row as filled by getPaymentsList, with both flags decoded from nonzero column
 * values.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

public class PaymentsModel {
    public String paymentId;
    public double paymentDateJulian;
    public double totalSum;
    public long orderNo;
    public String invoiceNo;
    public short syncStatus;
    public boolean hasUnboundPayments;
    public boolean mCanBeMarked;

}
