/*
 * Payment tied to an order, or unbound when the order number is -1. prepare fills the shared
 * fields through Payment's own prepare, loads the order's rows into DbPartialPayment and computes
 * partial quantities for the amount. save then writes one payment row and, for a real order, a
 * link row to the order.
 */
package com.solroren.sw.SWE.payment;

import com.solroren.sw.SWE.payment.db.DbOrderPayments;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;

import org.apache.log4j.Logger;

public class OrderPayment extends Payment
{
    private static final Logger LOG = Logger.getLogger(OrderPayment.class);

    private Long mOrderNo;

    @Override
    public void prepare(Object orderNo, long OlId, double amountToPay, double timestamp, String reason, int vatCalcMode,
                        double vatSum, PaymentType paymentType, String pCompId,
                        boolean isPrintCheck, String activityType, String debtId) {
        prepare(OlId, amountToPay, timestamp, reason, vatCalcMode, vatSum, paymentType, pCompId, isPrintCheck,
                activityType, debtId);

        // orderNo must be a Long; any other type throws ClassCastException.
        mOrderNo = (Long) orderNo;
        DbPartialPayment.init(DbOrderPayments.getFillTableQuery(mOrderNo));
        calculatePartialQty(mAmountToPay);
    }

    @Override
    public void save() {
        String paymentId = Commons.makeNewGuidForDB();

        // For a bound order with no existing unbound payment and no order line missing from
        // products, the saved amount is getPaymentAmount(); otherwise the requested mAmountToPay
        // is saved.
        double amountToSave = mOrderNo != -1 && !DbPayments.hasUnboundOrderPayment(mOrderNo)
                && !DbPayments.hasOutletOrderDProductNotInProducts(mOrderNo) ? getPaymentAmount() : mAmountToPay;

        LOG.debug("Order payment is " + (mOrderNo != -1 ? "binded" : "not binded"));
        LOG.debug(mPaymentType + "; amountToSave: " + amountToSave);

        // An unbound payment stores zeros for VAT mode, payment type and VAT sum, and gets no
        // order link row.
        if (mOrderNo == -1) {
            DbPayments.setPayment(paymentId, mOlId,
                    amountToSave, mPaymentDate, mReason,
                    0, 0,
                    0, mPCompId, mActivityType, mDebtId, mIsPrintCheck);
        } else {
            DbPayments.setPayment(paymentId, mOlId,
                    amountToSave, mPaymentDate, mReason,
                    mVatCalcMode, mPaymentType.getId(),
                    mVatSum, mPCompId, mActivityType, mDebtId, mIsPrintCheck);

            DbOrderPayments.setOrderPayment(paymentId, mOrderNo, mPaymentType);
        }
    }
}
