/*
 * Debt-payment screen built on PaymentFragment. It reads the selected debt lines from the activity
 * intent, derives how much is still owed and whether invoice binding is possible, and on save
 * spreads the entered amount across those lines into a DebtPayment. finalSave, which the
 * document-count dialog's OK button calls, writes it in one transaction, sends a local broadcast
 * and finishes the activity with RESULT_OK. The chosen date and the pending DebtPayment go into
 * the saved-instance bundle so a recreated fragment resumes them.
 */
package com.solroren.sw.SWE.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;

public class DebtPaymentFragment extends PaymentFragment
{
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";

    private static final String SAVE_STATE_DATE_TIME = "date_time";
    private static final String SAVE_STATE_DEBT_PAYMENT = "debt_payment";

    /**
     * Debt lines from the intent. In the multi-line case, lines with nothing left to pay are
     * removed in initPaymentFragment, so performSave sees only open lines.
     */
    private ArrayList<DebtMLItemModel> mSelectedInvoices;
    private double mInvoiceSum;
    private double mTodayPay;
    private String mDebtType_Id;
    /**
     * True when no line can be tied to an invoice. For one line, that is when its invoice number
     * or id is empty; for several, when every remaining open line lacks one.
     */
    private boolean mNoInvoiceBinding;
    /**
     * Pending payment; rebuilt on each save attempt and restored from saved state, where it may be
     * null if no save was started.
     */
    private DebtPayment mPayment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A date picker that survived recreation is reattached to this instance, so a picked
            // date still reaches this fragment.
            Fragment df = getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (df != null) {
                ((DatePickerDialog) df).setOnDateSetListener(this);
            }
            long dateMillis = savedInstanceState.getLong(SAVE_STATE_DATE_TIME);
            if (dateMillis != mDateTime.getTimeInMillis()) {
                mDateTime.setTimeInMillis(dateMillis);
            }
            mPayment = savedInstanceState.getParcelable(SAVE_STATE_DEBT_PAYMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_STATE_DATE_TIME, mDateTime.getTimeInMillis());
        outState.putParcelable(SAVE_STATE_DEBT_PAYMENT, mPayment);
    }

    @Override
    public void performSave(boolean isPrintCheck) {
        if (mPayment == null) {
            mPayment = new DebtPayment();
        }
        // Clearing first stops a repeated save or a cancelled dialog from piling up items from
        // earlier attempts.
        mPayment.clear();
        String paymentSum = mPaymentAmount.getText().toString();
        mPayment.init(mOutletId, mPCompId, JulianDay.dateToJulianDay(mDateTime.getTime()), mPaymentReason.getText().toString(), mActivityType, mDebtType_Id);
        // The amount field must hold a parseable number here; Double.valueOf throws
        // NumberFormatException otherwise, for example on empty text.
        double amountToSave = Double.valueOf(paymentSum);
        // Unbound mode puts the whole amount into a single item with no invoice.
        if (mNoInvoiceBinding || mNoBinding.isChecked()) {
            mPayment.addDebtPayment(null, mPCompId, amountToSave);
            showConfirmDialog(false);
        } else {
            int invoiceCount = 0;
            int selectedInvoiceCount = mSelectedInvoices.size();
            int i = 0;
            // Lines are paid in list order. The loop stops early once nothing is left, which
            // leaves i below the list size and skips the remainder step.
            for (; (i < selectedInvoiceCount) && amountToSave > 0; i ++) {
                DebtMLItemModel item = mSelectedInvoices.get(i);
                if ( !TextUtils.isEmpty(item.mInvoiceNo) && !TextUtils.isEmpty(item.mInvoiceId)) {
                    // Example: debt 100 with 30 paid today leaves 70 owed; a line already fully
                    // paid is skipped.
                    double invoiceDebt = Double.valueOf(item.mDebt) - Double.valueOf(item.mTodayPaymentSum);
                    if (invoiceDebt <= 0) {
                        continue;
                    }

                    // Each line takes the smaller of what is left and what it owes. With 150
                    // entered and lines owing 70 and 50, the items get 70 and 50, and 30 remains.
                    double paid = amountToSave > invoiceDebt ? invoiceDebt : amountToSave;

                    // This can change mPCompId for each invoice, and the item stores the value, so
                    // different invoices may carry different parent companies.
                    initParentCompany(item.mInvoiceNo);
                    mPayment.addDebtPayment(item.mInvoiceId, mPCompId, paid);

                    amountToSave = amountToSave - paid;
                    // Rounding to cents after each subtraction keeps floating-point leftovers from
                    // surviving as a tiny positive amount that would become an extra unbound item.
                    amountToSave = Math.round(amountToSave * 100) / 100d;//round to 2 point
                    invoiceCount++;
                }
            }
            // the remainder that is left after all invoices are paid goes without invoice binding
            if ((selectedInvoiceCount == i) && (amountToSave > 0)) {
                // The remainder uses the last company set by initParentCompany, or the intent's
                // company if no invoice was paid.
                mPayment.addDebtPayment(null, mPCompId, amountToSave);
                invoiceCount++;
            }
            // The count includes the unbound remainder item; OK on this dialog calls finalSave.
            showDocumentPayCount(invoiceCount);
        }
    }

    @Override
    protected void finalSave() {
        Logger.log(Event.OLInfoPayment, Activity.Save);
        {
            // The whole item loop in save runs inside a single runInTransaction call.
            MainDbProvider.runInTransaction(() -> mPayment.save());
        }
        // A local broadcast with this action string is sent before finishing; only receivers
        // registered for exactly this action get it.
        Intent closeFragmentIntent = new Intent("DebtsMLListFragment.Fragment_Tag");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(closeFragmentIntent);
        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initPaymentFragment() {
        // Reads the parent company id and the selected lines that the caller put in the intent;
        // extras must be present or the next line throws.
        Bundle extras = getActivity().getIntent().getExtras();
        mPCompId = extras.getString("PaymentFragment.P_COMP_ID");
        mSelectedInvoices = extras.getParcelableArrayList("PaymentFragment.PAYMENT_ITEMS");

        // Exactly one line gets the single-invoice layout; any other count takes the multi-line
        // branch.
        if ((mSelectedInvoices != null) && (mSelectedInvoices.size() == 1)) {
            DebtMLItemModel item = mSelectedInvoices.get(0);
            mInvoiceSum = Double.parseDouble(item.mInvoiceSum);
            mTodayPay = item.mTodayPaymentSum;
            mInvoiceNo = item.mInvoiceNo;
            mInvoiceId = item.mInvoiceId;
            mDebtType_Id = item.mTypeId;

            // An overpaid line gives a negative value, which is clamped to 0 so the amount to pay
            // is never negative.
            double amountToPay = Double.parseDouble(item.mDebt) - item.mTodayPaymentSum;

            mAmountToPay = (amountToPay < 0) ? 0 : amountToPay;

            mNoInvoiceBinding = TextUtils.isEmpty(mInvoiceNo) || TextUtils.isEmpty(mInvoiceId);

            if (!mNoInvoiceBinding) {//fill document fields
                String strCurrency = DbCountryInfo.getCurrencyName();
                mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_number) + " <b>" + mInvoiceNo.trim() + "</b>"));
                mPaymentSum.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_sum) + " <b>" + formatSumValue(mInvoiceSum) + "</b> " + strCurrency));
                mPaymentTodaySum.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_today_paid) + " <b>" + formatSumValue(mTodayPay) + "</b> " + strCurrency));
            }

            // The invoice-number row is hidden when there is no invoice or nothing left to pay,
            // while the sum rows depend only on binding.
            mPaymentNumberHolder.setVisibility((mNoInvoiceBinding || (mAmountToPay <= 0)) ? View.GONE : View.VISIBLE);
            mPaymentSum.setVisibility(mNoInvoiceBinding ? View.GONE : View.VISIBLE);
            mPaymentTodaySum.setVisibility(mNoInvoiceBinding ? View.GONE : View.VISIBLE);
        } else {//multiple payment
            mNoInvoiceBinding = false;
            mPaymentNumberHolder.setVisibility(View.GONE);
            ArrayList<DebtMLItemModel> itemToDelete = new ArrayList<>();
            int withoutInvoiceCount = 0;
            for (DebtMLItemModel item : mSelectedInvoices) {
                // Only positive remainders are added to mAmountToPay: lines owing 70, -5 and 20
                // add 90, and the -5 line is dropped.
                double amountToPay = Double.parseDouble(item.mDebt) - item.mTodayPaymentSum;
                if (amountToPay <= 0) {
                    itemToDelete.add(item);
                }
                mAmountToPay += amountToPay > 0 ? amountToPay : 0;
                if ((amountToPay > 0) && (TextUtils.isEmpty(item.mInvoiceNo) || TextUtils.isEmpty(item.mInvoiceId))) {
                    withoutInvoiceCount++;
                }
            }
            Log.e("##", "rem: " + itemToDelete.size());
            mSelectedInvoices.removeAll(itemToDelete);
            // If every line was removed, both sides are 0 and unbound mode is switched on.
            mNoInvoiceBinding = (withoutInvoiceCount == mSelectedInvoices.size());
        }

        // When payments without an invoice are allowed, the binding switch is enabled only if
        // binding is possible and something is owed, and it starts checked in unbound mode;
        // otherwise the switch and its label are hidden.
        if (UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
            mNoBindingLabel.setText(R.string.label_cash_payment_binding_invoice);
            setBindingAvailability(!mNoInvoiceBinding && mAmountToPay > 0);
            mNoBinding.setChecked(mNoInvoiceBinding);
        } else {
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }
    }

    private void initParentCompany(String invoiceNo) {
        // With per-company debt display on, each invoice's parent company comes from its debt
        // details. Otherwise the outlet's parent company is looked up once, and only when none
        // came from the intent.
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            mPCompId = DbDebts.getPcompFromDebtDetails(mOutletId, invoiceNo);
        } else {
            if (mPCompId == null) {
                mPCompId = DbDebts.getOutletParentCompany(mOutletId);
            }
        }
    }

    /**
     * Cancel only dismisses the dialog, leaving mPayment filled until the next performSave clears
     * it.
     */
    private void showDocumentPayCount(int count) {
        hideSoftKeyBoard();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(String.format(getString(R.string.msg_payment_document_count), count));
        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            dialog.dismiss();
            finalSave();
        });
        alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.dismiss());
        alert.setOnDismissListener(dialog -> hideSoftKeyBoard());
        alert.show();
    }

    /**
     * Label and switch are toggled together, so they always share one enabled state.
     */
    private void setBindingAvailability(boolean enable) {
        mNoBindingLabel.setEnabled(enable);
        mNoBinding.setEnabled(enable);
    }
}
