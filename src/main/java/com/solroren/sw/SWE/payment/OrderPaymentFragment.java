/*
 * Sets up the cash payment screen for a single order and saves what the user enters as an
 * OrderPayment tied to that order, or unbound when binding is off. initPaymentFragment reads the
 * amount due from the launching intent and adjusts the binding controls. onActivityCreated
 * prepares a default payment if none exists yet. performSave checks the entered amount against the
 * amount due and then either starts the partial payment flow or goes to confirmation.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import org.apache.log4j.Logger;

/**
 * Cash payment screen for binding with order
 */
public class OrderPaymentFragment extends PaymentFragment
{
    private static final Logger LOG = Logger.getLogger(OrderPaymentFragment.class);

    @Override
    protected void initPaymentFragment()
    {
        ((TextView) getView().findViewById(R.id.frg_payment_is_bind_label)).setText(R.string.label_cash_payment_binding_order);
        mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_order_number) + " <b>" + String.valueOf(mOrderNo) + "</b>"));
        // Rounded to two decimals. It is 0 when taking payment is not allowed, so nothing is owed
        // in that case.
        mAmountToPay = mIsAllowedToTakePayment ? Round.roundPositive(getActivity().getIntent().getExtras().getDouble("PaymentFragment.AMOUNT_TO_PAY", 0.0), 2) : 0.d;
        // The unbound-payment check runs first so it still sees the real order number before the
        // next line may replace it with -1.
        mHasUnboundPayment = DbPayments.hasUnboundOrderPayment(mOrderNo);
        mOrderNo = mAmountToPay > 0.d ? mOrderNo : -1;
        // Runs after the order number may have become -1, so getPCompIdFromOrder then receives -1.
        initParentCompany();
        if (!mIsAllowedToTakePayment)
        {
            mNoBinding.setChecked(true);
            mNoBinding.setEnabled(false);
            mPaymentNumberHolder.setVisibility(View.GONE);
        }
        // Runs after the block above, so when both conditions hold the checkbox ends up unchecked
        // and hidden.
        if (!UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get())
        {
            mNoBinding.setChecked(false);
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initParentCompany()
    {
        // The parent company comes from the order or from the outlet, depending on this
        // preference.
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get())
            mPCompId = DbPayments.getPCompIdFromOrder(mOrderNo);
        else
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only builds a default payment when none is present yet; an existing mPayment is left
        // untouched.
        if (mPayment == null)
        {
            mPayment = new OrderPayment();
            double amount = mAmountEntered != 0 ? Double.valueOf(mAmountEntered) : 0d;
            // Partial only when bound and short of the amount due. For example, 40 entered against
            // 100 due is PARTIAL, and 100 entered against 100 due is FULL.
            boolean isPartial = amount < mAmountToPay && isPaymentBinding();
            mPayment.prepare(isPaymentBinding() ? mOrderNo : -1, mOutletId,
                    amount, JulianDay.dateToJulianDay(mDateTime.getTime()),
                    mPaymentReason.getText().toString(), mVatCalcMode, 0.0d,
                    isPartial ? PaymentType.PARTIAL : PaymentType.FULL, mPCompId, mIsPrintCheck, mActivityType,
                    mDebt_Id);
        }
    }

    @Override
    public void performSave(boolean isPrintCheck)
    {
        mIsPrintCheck = isPrintCheck;
        LOG.debug("Preform save order payment. Print check: " + isPrintCheck);
        String amountStr = mPaymentAmount.getText().toString();
        // Empty text becomes 0, and then the amount > 0 check below means nothing is saved and no
        // warning is shown.
        double amount = TextUtils.isEmpty(amountStr) ? 0.0d : Double.valueOf(amountStr);
        boolean isPartial = amount < mAmountToPay && isPaymentBinding();
        if (amount > 0)
        {
            // The single | binds tighter than ||, so this reads (due >= amount or due < 0) or not
            // bound. With 100 due and binding on, 120 goes to the warning and 60 is accepted.
            if (mAmountToPay >= amount | mAmountToPay < 0 || !isPaymentBinding())
            {
                if (mPayment == null)
                    mPayment = new OrderPayment();

                mPayment.prepare(isPaymentBinding() ? mOrderNo : -1, mOutletId,
                        amount, JulianDay.dateToJulianDay(mDateTime.getTime()),
                        mPaymentReason.getText().toString(), mVatCalcMode, 0.0d,
                        isPartial ? PaymentType.PARTIAL : PaymentType.FULL, mPCompId, mIsPrintCheck, mActivityType,
                        mDebt_Id);

                // Partial payment selection opens only when the order has no unbound payment and
                // no order product missing from the product table; otherwise the save is simply
                // confirmed.
                if (isPartial && isPaymentBinding()
                        && !DbPayments.hasUnboundOrderPayment(mOrderNo)
                        && !DbPayments.hasOutletOrderDProductNotInProducts(mOrderNo))
                    startPartialPayment();
                else
                {
                    confirmationSave();
                }
            }
            else
            {
                showWarnTooMuchPayment();
            }
        }
    }

    @Override
    public int isPrintAllow()
    {
        // Uses the current mOrderNo, which initPaymentFragment sets to -1 when nothing is due.
        return DbPayments.isPrintCheck(mOrderNo);
    }


}
