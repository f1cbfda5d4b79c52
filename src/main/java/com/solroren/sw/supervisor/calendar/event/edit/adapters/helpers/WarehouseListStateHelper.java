/*
 * Holds the warehouse list's sort string and search query, which EventWarehousesAdapter.update
 * passes to the warehouse command. It is Parcelable so both values survive a saved instance state.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort and search state of the event's warehouse list.
 */
public class WarehouseListStateHelper implements Parcelable {

    public static final int CUSTOM_SORT_NAME_ASC = 1001;
    public static final int CUSTOM_SORT_NAME_DESC = 1002;

    public String mSortString;
    public String mSearchQuery;

    public WarehouseListStateHelper() {
    }

    protected WarehouseListStateHelper(Parcel in) {
        // Reads in the same order writeToParcel writes, sort first and search second; changing one
        // order without the other swaps the two values.
        mSortString = in.readString();
        mSearchQuery = in.readString();
    }

    public void reset() {
        // Nulls in both fields give the same state as a newly built helper.
        mSortString = null;
        mSearchQuery = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortString);
        dest.writeString(mSearchQuery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WarehouseListStateHelper> CREATOR = new Creator<WarehouseListStateHelper>() {
        @Override
        public WarehouseListStateHelper createFromParcel(Parcel in) {
            return new WarehouseListStateHelper(in);
        }

        @Override
        public WarehouseListStateHelper[] newArray(int size) {
            return new WarehouseListStateHelper[size];
        }
    };
}
