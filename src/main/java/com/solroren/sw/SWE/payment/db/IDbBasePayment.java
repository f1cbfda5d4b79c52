package com.solroren.sw.SWE.payment.db;

/**
 * The SQL of a document that can be paid (an order or an invoice): the fill of the partial
 * payment table and the link of a payment to the document.
 */
public interface IDbBasePayment {
}
