/*
 * A Parcelable holder of one flag: writeToParcel writes it as a single byte, and CREATOR reads it
 * back through the Parcel constructor in the same order.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the product details screen keeps across recreation: whether its information area is open.
 */
public class DetailState implements Parcelable {
    private boolean mInformationAreaVisible;

    public DetailState() {
    }

    protected DetailState(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        mInformationAreaVisible = in.readByte() != 0;
    }

    public boolean getInformationAreaVisible() {
        return mInformationAreaVisible;
    }

    public void setInformationAreaVisible(boolean visible) {
        mInformationAreaVisible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mInformationAreaVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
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
