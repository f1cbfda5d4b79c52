/*
 * Opens one existing payment for viewing or editing and saves only its amount, reason and activity
 * type. initPaymentFragment loads the stored payment, locks the date and binding controls, shows
 * the order or invoice number and, for a bound payment, fetches the largest extra sum allowed.
 * performSave checks the entered amount against that limit before confirmationSave, and finalSave
 * writes the update and closes the activity.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class SinglePaymentFragment extends PaymentFragment {

    private static final Logger LOG = Logger.getLogger(SinglePaymentFragment.class);
    /**
     * Stays -1 for a payment bound to neither an order nor an invoice, and performSave treats -1
     * as no upper limit.
     */
    private double mMaxSumToPay = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // An existing payment object is kept; otherwise a SalOutPayment is created before the
        // superclass does its own setup.
        if (mPayment == null)
            mPayment = new SalOutPayment();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initPaymentFragment() {
        LOG.warn("Initialize");
        DbPaymentsList.InfoModel model = DbPaymentsList.getInfo(mPaymentId);
        long orderNo = model.orderNo;
        String invoiceNo = model.invoiceNo;
        // An orderNo of -1 together with an empty invoice number means the payment is unbound.
        boolean isNoBinded = orderNo == -1 && TextUtils.isEmpty(invoiceNo);

        // mAmountToPay holds the sum already stored for this payment, which performSave adds to
        // the limit.
        mAmountToPay = model.paidSum;
        String descr = model.reason;
        mPaymentReason.setText(descr == null ? "" : descr);
        mPaymentDate.setEnabled(false);
        mNoBinding.setEnabled(false);
        mActivityType = model.activityType;
        getView().findViewById(R.id.frg_payment_is_bind_label).setEnabled(false);
        // In a summary edit only the amount can change, and the reason, activity type and legal
        // face are locked; in read-only mode nothing can change.
        mPaymentAmount.setEnabled(!mReadOnly && mSummEdit);
        mPaymentReason.setEnabled(!mReadOnly && !mSummEdit);
        mActivityTypesSpinner.setEnabled(!mReadOnly && !mSummEdit);
        mLegalFaceSpinner.setEnabled(!mReadOnly && !mSummEdit);
        mPaymentNumberHolder.setVisibility(isNoBinded ? View.GONE : View.VISIBLE);
        mNoBinding.setChecked(isNoBinded);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(model.paymentDate));
        mDateTime = calendar;

        // The limit is looked up by order number when there is one, otherwise by invoice id.
        if (orderNo != -1) {
            mMaxSumToPay = DbPaymentsList.maxSumToPay(orderNo);
            mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_order_number) + " <b>" + orderNo + "</b>"));
        } else if (!TextUtils.isEmpty(invoiceNo)) {
            mMaxSumToPay = DbPaymentsList.maxSumToPay(model.invoiceId);
            mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_number) + " <b>" + invoiceNo + "</b>"));
        }

        // When payments without an invoice are not allowed, the no-binding switch is unchecked and
        // hidden along with its label.
        if (!UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
            mNoBinding.setChecked(false);
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }
        LOG.warn("max sum to pay: " + mMaxSumToPay);
    }

    @Override
    public void performSave(boolean isPrintCheck) {
        mIsPrintCheck = isPrintCheck;
        LOG.debug("Preform save order payment. Print check: " + isPrintCheck);
        double paymentAmount;
        String amountStr = mPaymentAmount.getText().toString();
        // Empty input counts as 0; `!(x > 0)` also rejects NaN, so zero, negative and NaN amounts
        // return without saving.
        paymentAmount = TextUtils.isEmpty(amountStr) ? 0 : Double.valueOf(amountStr);
        if (!(paymentAmount > 0)) {
            return;
        }
        // For example, with 100 stored and a limit of 50, amounts up to 150 go to confirmation and
        // 150.01 shows the warning.
        if (paymentAmount <= (mAmountToPay + mMaxSumToPay) || mMaxSumToPay == -1)
            confirmationSave();
        else
            showWarnTooMuchPayment();
    }

    @Override
    protected void finalSave() {
        com.solroren.sw.corelib.logging.Logger.log(Event.OLInfoPayment, Activity.Save);
        // Reads the amount text again and parses it; only the amount, reason and activity type are
        // updated.
        DbPaymentsList.update(mPaymentId, Double.valueOf(mPaymentAmount.getText().toString()), mPaymentReason.getText().toString(), mActivityType);
        getActivity().finish();
    }
}
