/*
 * Holds one row of the multi-level debt list, and the loading DAO fills its public fields
 * directly. Clone makes a field-for-field copy. canExpand and canCollapse decide from mIsExpanded
 * and mHasSubItems. Parcelable support carries only eight of the fifteen fields, which the Parcel
 * constructor reads back in the order writeToParcel writes them.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.os.Parcel;
import android.os.Parcelable;

public class DebtMLItemModel implements Parcelable {

    public String mTypeId;
    public String mTypeParentId;
    public String mDate;
    public String mComment;
    public String mDebt;
    public int mQty;
    public String mInvoiceNo;
    /**
     * No query column feeds this field and no method here sets it, so it stays false until code
     * outside the class changes it.
     */
    public boolean mIsExpanded = false;
    public boolean mHasSubItems;
    public String mInvoiceSum;
    public Double mTodayPaymentSum;
    public String mInvoiceId;
    public int mLevel;
    public int mDebtOverdueDelay;
    public String mDbPositionId;

    public DebtMLItemModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields left out of the parcel
     * (mTypeParentId, mDate, mComment, mIsExpanded, mHasSubItems, mLevel, mDbPositionId) come back
     * as null, false or 0.
     */
    public DebtMLItemModel(Parcel in) {
        mDebt = in.readString();
        mQty = in.readInt();
        // readDouble always yields a number, so a restored mTodayPaymentSum is never null.
        mTodayPaymentSum = in.readDouble();
        mInvoiceNo = in.readString();
        mInvoiceSum = in.readString();
        mInvoiceId = in.readString();
        mDebtOverdueDelay = in.readInt();
        mTypeId = in.readString();
    }

    /**
     * Copies all fifteen fields, including mIsExpanded, onto a new instance. String and Double
     * references are shared, not duplicated.
     */
    public DebtMLItemModel Clone() {
        DebtMLItemModel cloneTo = new DebtMLItemModel();
        cloneTo.mComment = mComment;
        cloneTo.mDate = mDate;
        cloneTo.mDebt = mDebt;
        cloneTo.mQty = mQty;
        cloneTo.mInvoiceId = mInvoiceId;
        cloneTo.mInvoiceNo = mInvoiceNo;
        cloneTo.mInvoiceSum = mInvoiceSum;
        cloneTo.mIsExpanded = mIsExpanded;
        cloneTo.mLevel = mLevel;
        cloneTo.mHasSubItems = mHasSubItems;
        cloneTo.mTodayPaymentSum = mTodayPaymentSum;
        cloneTo.mTypeId = mTypeId;
        cloneTo.mTypeParentId = mTypeParentId;
        cloneTo.mDebtOverdueDelay = mDebtOverdueDelay;
        cloneTo.mDbPositionId = mDbPositionId;
        return cloneTo;
    }

    public boolean canExpand() {
        // For example, not expanded with sub-items gives true. Already expanded, or having no
        // sub-items, gives false.
        return !mIsExpanded && mHasSubItems;
    }

    public boolean canCollapse() {
        // Unlike canExpand, this ignores mHasSubItems, so any expanded item reports it can
        // collapse.
        return mIsExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDebt);
        dest.writeInt(mQty);
        // writeDouble takes a primitive, so mTodayPaymentSum is unboxed here and must be non-null
        // when the item is parceled.
        dest.writeDouble(mTodayPaymentSum);
        dest.writeString(mInvoiceNo);
        dest.writeString(mInvoiceSum);
        dest.writeString(mInvoiceId);
        dest.writeInt(mDebtOverdueDelay);
        dest.writeString(mTypeId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DebtMLItemModel createFromParcel(Parcel in) {
            return new DebtMLItemModel(in);
        }

        @Override
        public DebtMLItemModel[] newArray(int size) {
            return new DebtMLItemModel[size];
        }
    };
}
