/*
 * Holds four visibility flags for the order detail screen's areas so they can travel in a Bundle
 * as a Parcelable. writeToParcel writes one byte per flag in a fixed order: order, information,
 * customer card, promo. The Parcel constructor reads the bytes back in that same order, so the two
 * must always change together. CREATOR is the entry Android uses to rebuild the object from a
 * Parcel.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which areas of the order detail screen are open, kept across recreation and between products.
 * The order area starts open, the others closed.
 */
public class DetailState implements Parcelable {
    /**
     * This default applies only to the no-arg constructor; the Parcel constructor overwrites it
     * with the stored byte.
     */
    private boolean mOrderAreaVisible = true;
    private boolean mInformationAreaVisible;
    private boolean mCustomerCardAreaVisible;
    private boolean mPromoAreaVisible;

    public DetailState() {
    }

    protected DetailState(Parcel in) {
        // Any non-zero byte reads as true. Moving one of these reads without moving its write
        // would hand each flag its neighbour's value.
        mOrderAreaVisible = in.readByte() != 0;
        mInformationAreaVisible = in.readByte() != 0;
        mCustomerCardAreaVisible = in.readByte() != 0;
        mPromoAreaVisible = in.readByte() != 0;
    }

    public boolean getOrderAreaVisible() {
        return mOrderAreaVisible;
    }

    public void setOrderAreaVisible(boolean visible) {
        mOrderAreaVisible = visible;
    }

    public boolean getInformationAreaVisible() {
        return mInformationAreaVisible;
    }

    public void setInformationAreaVisible(boolean visible) {
        mInformationAreaVisible = visible;
    }

    public boolean getCustomerCardAreaVisible() {
        return mCustomerCardAreaVisible;
    }

    public void setCustomerCardAreaVisible(boolean visible) {
        mCustomerCardAreaVisible = visible;
    }

    public boolean getPromoAreaVisible() {
        return mPromoAreaVisible;
    }

    public void setPromoAreaVisible(boolean visible) {
        mPromoAreaVisible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false. The field order here is the wire format the Parcel
        // constructor expects.
        dest.writeByte((byte) (mOrderAreaVisible ? 1 : 0));
        dest.writeByte((byte) (mInformationAreaVisible ? 1 : 0));
        dest.writeByte((byte) (mCustomerCardAreaVisible ? 1 : 0));
        dest.writeByte((byte) (mPromoAreaVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<DetailState> CREATOR = new Creator<DetailState>() {
        @Override
        public DetailState createFromParcel(Parcel in) {
            return new DetailState(in);
        }

        @Override
        public DetailState[] newArray(int size) {
            return new DetailState[size];
        }
    };
}
