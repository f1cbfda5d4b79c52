package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.van_selling.DocumentsDateFilter;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Calendar;

/**
 * Filters the van selling documents and requests lists share: search, sort, dates (today by
 * default) and van warehouse. Kept across recreation, with each list's own filters after them.
 */
public abstract class VanListFilterStateHolder implements Parcelable, DocumentsDateFilter.DateRangeFilter {

    private String mSearchFilter;
    private String mSortOrder;
    private String mWarehouseId;
    private Calendar mDateFrom = Utils.getInstanceDateOnly();
    private Calendar mDateTo = Utils.getInstanceDateOnly();

    protected VanListFilterStateHolder() {
    }

    protected VanListFilterStateHolder(Parcel in) {
        mSearchFilter = in.readString();
        mSortOrder = in.readString();
        mWarehouseId = in.readString();
        mDateFrom.setTimeInMillis(in.readLong());
        mDateTo.setTimeInMillis(in.readLong());
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getWarehouseId() {
        return mWarehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        mWarehouseId = warehouseId;
    }

    @Override
    public Calendar getDateFrom() {
        return mDateFrom;
    }

    @Override
    public Calendar getDateTo() {
        return mDateTo;
    }

    /**
     * The range from the date filter; null goes back to today.
     */
    public void setDates(Calendar[] dates) {
        if (dates == null || dates.length < 2 || dates[0] == null || dates[1] == null) {
            mDateFrom = Utils.getInstanceDateOnly();
            mDateTo = Utils.getInstanceDateOnly();
        } else {
            mDateFrom = (Calendar) dates[0].clone();
            mDateTo = (Calendar) dates[1].clone();
        }
    }

    /**
     * Back to today's entries of every van; search and sort stay.
     */
    public void resetDefaultFiltering() {
        setDates(null);
        mWarehouseId = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchFilter);
        dest.writeString(mSortOrder);
        dest.writeString(mWarehouseId);
        dest.writeLong(mDateFrom.getTimeInMillis());
        dest.writeLong(mDateTo.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
