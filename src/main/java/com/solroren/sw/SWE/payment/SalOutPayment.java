/*
 * Records a payment that may be bound to an invoice, given as the invoiceId passed to prepare.
 * prepare stores the shared parameters through the superclass, keeps the invoice id, fills the
 * partial-payment data from that invoice and calls calculatePartialQty with the amount to pay.
 * save then writes a payment row under a new GUID and links it to the invoice only when one was
 * given.
 */
package com.solroren.sw.SWE.payment;

import android.text.TextUtils;

import com.solroren.sw.SWE.payment.db.DbInvoicePayments;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;

import org.apache.log4j.Logger;

public class SalOutPayment extends Payment {

    private static final Logger LOG = Logger.getLogger(SalOutPayment.class);
    private String mInvoiceId;


    @Override
    public void prepare(Object invoiceId, long olId, double amountToPay, double vatSum, String paymentDate, int vatCalcMode, double paymentAmount, PaymentType paymentType, String reason, boolean isPrintCheck, String pCompId, String activityId) {
        super.prepare(olId, amountToPay, vatSum, paymentDate, vatCalcMode, paymentAmount, paymentType, reason, isPrintCheck, pCompId, activityId);
        // invoiceId must be a String or null; any other type throws ClassCastException here.
        mInvoiceId = (String) invoiceId;
        DbPartialPayment.init(DbInvoicePayments.getFillTableQuery(mInvoiceId));
        calculatePartialQty(mAmountToPay);
    }

    @Override
    public void save() {
        String paymentId = Commons.makeNewGuidForDB();
        // The full mAmountToPay is saved when there is no invoice, when the invoice already has an
        // unbound payment, or when it has a product missing from products; otherwise the amount
        // comes from getPaymentAmount().
        double amountToSave = (TextUtils.isEmpty(mInvoiceId) || DbPayments.hasUnboundSalOutPayment(mInvoiceId)
                || DbPayments.hasSalOutDProductNotInProducts(mInvoiceId)) ? mAmountToPay : getPaymentAmount();
        // A payment without an invoice is stored with VAT mode 0 and a VAT sum of 0.
        int vatCalcMode = TextUtils.isEmpty(mInvoiceId) ? 0 : mVatCalcMode;
        double vatSum = TextUtils.isEmpty(mInvoiceId) ? 0 : mVatSum;
        LOG.debug("Invoice payment is " + (TextUtils.isEmpty(mInvoiceId) ? "not binded" : "binded") );
        LOG.debug(mPaymentType + "; amountToSave: " + amountToSave);
        DbPayments.setPayment(paymentId, mOlId, amountToSave, mPaymentDate, mReason, vatCalcMode, mPaymentType.getId(),
                vatSum, mPCompId, mActivityType, mDebtId, mIsPrintCheck);
        // The invoice link row reuses the same paymentId, so the two rows match.
        if (!TextUtils.isEmpty(mInvoiceId))
            DbInvoicePayments.setInvoicePayment(paymentId, mInvoiceId, mPaymentType);
    }
}
