package com.solroren.sw.SWE.visit.journal.documents;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters of the documents journal and the rows whose details are open; kept across recreation
 * as a Parcelable. The status is the parenthesised id list that DbJournal puts after IN, or null.
 */
public class FilterState implements Parcelable {
    private boolean mShowOrdersOnly;
    private String mStatus;
    private List<Integer> mOpenedDetail = new ArrayList<>();

    public FilterState() {
    }

    protected FilterState(Parcel in) {
        mShowOrdersOnly = in.readByte() != 0;
        mStatus = in.readString();
        in.readList(mOpenedDetail, Integer.class.getClassLoader());
    }

    public boolean getShowOrdersOnly() {
        return mShowOrdersOnly;
    }

    public void setShowOrdersOnly(boolean showOrdersOnly) {
        mShowOrdersOnly = showOrdersOnly;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public List<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }

    public void setOpenedDetail(List<Integer> openedDetail) {
        mOpenedDetail = openedDetail;
    }

    /**
     * Clears the filters; the open details stay.
     */
    public void resetFilters() {
        mShowOrdersOnly = false;
        mStatus = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mShowOrdersOnly ? 1 : 0));
        dest.writeString(mStatus);
        dest.writeList(mOpenedDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterState> CREATOR = new Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
