/*
 * Collects debt-payment parts for one outlet and writes them to the database, and can be passed
 * through a Parcel so a fragment keeps it across recreation. Callers set shared header values with
 * init, add one item per invoice or unbound remainder, then call save, which inserts one payment
 * row per item. clear empties only the items, leaving the header as set.
 */
package com.solroren.sw.SWE.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.payment.db.DbDebtPayments;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;

import java.util.ArrayList;

public class DebtPayment implements Parcelable
{
    private long mOlId;
    private String mPCompId;
    private double mPaymentDay;
    private String mReason;
    private String mActivityType;
    private String mDebtType_Id;
    private ArrayList<PaymentItem> mPaymentItems = new ArrayList<>();

    public DebtPayment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, double, a four-string
     * array, then the item list. Changing one side without the other breaks restore.
     */
    private DebtPayment(Parcel in) {
        mOlId = in.readLong();
        mPaymentDay = in.readDouble();
        String[] str = new String[4];
        in.readStringArray(str);
        mPCompId = str[0];
        mReason = str[1];
        mActivityType = str[2];
        mDebtType_Id = str[3];
        mPaymentItems = in.createTypedArrayList(PaymentItem.CREATOR);
    }

    /**
     * Overwrites the header only; items already added stay, so callers clear first to avoid
     * duplicates.
     */
    public void init(long olId, String mPCompId, double paymentDay, String reason, String activityType, String debtTypeId) {
        mOlId = olId;
        this.mPCompId = mPCompId;
        mPaymentDay = paymentDay;
        mReason = reason;
        mActivityType = activityType;
        mDebtType_Id = debtTypeId;
    }

    public void addDebtPayment(String invoiceId, String pCompId, double paymentAmount) {
        mPaymentItems.add(new PaymentItem(invoiceId, pCompId, paymentAmount));
    }

    public void save() {
        for (PaymentItem payment : mPaymentItems) {
            // Each item gets its own new id, so one save creates as many payment rows as there are
            // items, all sharing the header's date, reason, activity type and debt type.
            String paymentId = Commons.makeNewGuidForDB();
            // The zeros sit where OrderPayment passes VAT mode, payment type id and VAT sum, and
            // false is the print-check flag.
            DbPayments.setPayment(paymentId, mOlId,
                    payment.amount, mPaymentDay, mReason, 0,
                    0, 0.0, payment.pCompId, mActivityType, mDebtType_Id, false);

            // Items added with a null or empty invoice id are saved as plain payments with no debt
            // link row.
            if (!TextUtils.isEmpty(payment.invoiceId)) {
                DbDebtPayments.setDebtPayment(paymentId, payment.invoiceId);
            }
        }
    }

    public void clear() {
        mPaymentItems.clear();
    }

    public static final Creator<DebtPayment> CREATOR = new Creator<DebtPayment>() {

        @Override
        public DebtPayment createFromParcel(Parcel in) {
            return new DebtPayment(in);
        }

        @Override
        public DebtPayment[] newArray(int size) {
            return new DebtPayment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mOlId);
        dest.writeDouble(mPaymentDay);
        dest.writeStringArray(new String[]{mPCompId, mReason, mActivityType, mDebtType_Id});
        dest.writeTypedList(mPaymentItems);
    }

    /**
     * One payment part: its target invoice id (null for an unbound amount), its parent company id
     * and its amount.
     */
    private static class PaymentItem implements Parcelable {
        String invoiceId;
        String pCompId;
        double amount;

        public PaymentItem(String invoiceId, String pCompId, double amount) {
            this.invoiceId = invoiceId;
            this.pCompId = pCompId;
            this.amount = amount;
        }

        /**
         * Field order must match writeToParcel below.
         */
        private PaymentItem(Parcel in) {
            this.invoiceId = in.readString();
            this.pCompId = in.readString();
            this.amount = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(invoiceId);
            dest.writeString(pCompId);
            dest.writeDouble(amount);
        }

        public static final Parcelable.Creator<PaymentItem> CREATOR
                = new Creator<PaymentItem>() {
            @Override
            public PaymentItem createFromParcel(Parcel source) {
                return new PaymentItem(source);
            }

            @Override
            public PaymentItem[] newArray(int size) {
                return new PaymentItem[size];
            }
        };
    }
}
