package com.solroren.sw.SWE.payment;

import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;

/**
 * A cash payment of an outlet being prepared: its amount, date, reason, VAT, parent company and
 * activity type. The products it pays are in the partial payment table, filled by the
 * subclass for its document.
 */
public abstract class Payment {

    protected long mOlId;
    protected double mAmountToPay;
    protected double mPaymentDate;
    protected String mReason;
    protected int mVatCalcMode;
    protected double mVatSum;
    protected PaymentType mPaymentType;
    protected String mPCompId;
    protected boolean mIsPrintCheck;
    protected String mActivityType;
    protected String mDebtId;

    /**
     * Prepares the payment of the document (order number or invoice id).
     */
    public abstract void prepare(Object documentId, long olId, double amountToPay, double paymentDate, String reason,
                                 int vatCalcMode, double vatSum, PaymentType paymentType, String pCompId,
                                 boolean isPrintCheck, String activityType, String debtId);

    public abstract void save();

    protected void prepare(long olId, double amountToPay, double paymentDate, String reason, int vatCalcMode,
                           double vatSum, PaymentType paymentType, String pCompId, boolean isPrintCheck,
                           String activityType, String debtId) {
        mOlId = olId;
        mAmountToPay = amountToPay;
        mPaymentDate = paymentDate;
        mReason = reason;
        mVatCalcMode = vatCalcMode;
        mVatSum = vatSum;
        mPaymentType = paymentType;
        mPCompId = pCompId;
        mIsPrintCheck = isPrintCheck;
        mActivityType = activityType;
        mDebtId = debtId;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    /**
     * The amount of the products paid: all the remaining quantities for a full payment, the
     * chosen ones for a partial one.
     */
    public double getPaymentAmount() {
        return DbPartialPayment.getAmount(mPaymentType);
    }

    /**
     * Proposes the quantities a partial payment of the amount covers: the products in their
     * order, each as many whole units as the rest of the amount pays, at most its remaining
     * quantity.
     */
    protected void calculatePartialQty(double amount) {
        double rest = amount;
        int count = DbPartialPayment.count();
        for (int i = 0; i < count; i++) {
            PartialPaymentsModel product = DbPartialPayment.get(i);
            int qty;
            if (product.price <= 0) {
                qty = product.ordered;
            } else {
                qty = (int) Math.min(product.ordered, Math.floor(rest / product.price + 1e-9));
                rest -= qty * product.price;
            }
            DbPartialPayment.update(product.productId, String.valueOf(Math.max(qty, 0)));
        }
    }
}
