package com.solroren.dbProviders.mainDb.SWE.payment;

public class InvoiceModel {
}
