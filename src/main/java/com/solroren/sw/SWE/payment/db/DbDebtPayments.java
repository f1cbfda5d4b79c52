package com.solroren.sw.SWE.payment.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Links a payment of a debt to the invoice of the debt.
 */
public class DbDebtPayments {

    private DbDebtPayments() {
    }

    public static void setDebtPayment(String paymentId, String invoiceId) {
        MainDbProvider.execSQL("REPLACE INTO tblInvoicePayments(PaymentID, Invoice_Id) VALUES(?, ?)", paymentId, invoiceId);
    }
}
