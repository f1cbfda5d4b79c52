package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;

/**
 * Filters of the products of a van selling request: search, sort, the product classifier and the
 * three "not zero" switches (van stock, warehouse stock or quantity, difference). Kept across
 * recreation; clearing the classifier leaves the switches as they are.
 */
public class RequestProductListFilterStateHolder extends ProductsFilterStateHolder {

    private boolean mVANNotNull;
    private boolean mQtyNotNull;
    private boolean mDiffNotNull;

    public RequestProductListFilterStateHolder() {
    }

    protected RequestProductListFilterStateHolder(Parcel in) {
        super(in);
        mVANNotNull = in.readByte() != 0;
        mQtyNotNull = in.readByte() != 0;
        mDiffNotNull = in.readByte() != 0;
    }

    public boolean isVANNotNullFiltered() {
        return mVANNotNull;
    }

    public void toggleVANNotNullDisable() {
        mVANNotNull = !mVANNotNull;
    }

    public boolean isQtyNotNullFiltered() {
        return mQtyNotNull;
    }

    public void toggleQtyNotNullDisable() {
        mQtyNotNull = !mQtyNotNull;
    }

    public boolean isDiffNotNullFiltered() {
        return mDiffNotNull;
    }

    public void toggleDiffNotNullDisable() {
        mDiffNotNull = !mDiffNotNull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mVANNotNull ? 1 : 0));
        dest.writeByte((byte) (mQtyNotNull ? 1 : 0));
        dest.writeByte((byte) (mDiffNotNull ? 1 : 0));
    }

    public static final Creator<RequestProductListFilterStateHolder> CREATOR = new Creator<RequestProductListFilterStateHolder>() {
        @Override
        public RequestProductListFilterStateHolder createFromParcel(Parcel in) {
            return new RequestProductListFilterStateHolder(in);
        }

        @Override
        public RequestProductListFilterStateHolder[] newArray(int size) {
            return new RequestProductListFilterStateHolder[size];
        }
    };
}
