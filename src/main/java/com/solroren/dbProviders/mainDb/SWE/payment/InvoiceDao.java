package com.solroren.dbProviders.mainDb.SWE.payment;

/**
 * Queries of this DAO; InvoiceDao_Impl carries them out.
 */
public abstract class InvoiceDao {
    public abstract InvoiceModel getInvoiceModel(long olId);
}
