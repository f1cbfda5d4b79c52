package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.van_selling.DocumentsDateFilter;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Calendar;

/**
 * Filters of the van selling requests list: search, sort, creation dates (today by default), van
 * warehouse, request type and status (-1 for any). Kept across recreation.
 */
public class RequestsFilterStateHolder implements Parcelable, DocumentsDateFilter.DateRangeFilter {

    private String mSearchFilter;
    private String mSortOrder;
    private String mWarehouseId;
    private short mDocumentTypeId = -1;
    private short mDocumentStatus = -1;
    private Calendar mDateFrom = Utils.getInstanceDateOnly();
    private Calendar mDateTo = Utils.getInstanceDateOnly();

    public RequestsFilterStateHolder() {
    }

    protected RequestsFilterStateHolder(Parcel in) {
        mSearchFilter = in.readString();
        mSortOrder = in.readString();
        mWarehouseId = in.readString();
        mDocumentTypeId = (short) in.readInt();
        mDocumentStatus = (short) in.readInt();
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

    public short getDocumentTypeId() {
        return mDocumentTypeId;
    }

    public void setDocumentTypeId(short documentTypeId) {
        mDocumentTypeId = documentTypeId;
    }

    public short getDocumentStatus() {
        return mDocumentStatus;
    }

    public void setDocumentStatus(short documentStatus) {
        mDocumentStatus = documentStatus;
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
     * Back to today's requests of every van, type and status; search and sort stay.
     */
    public void resetDefaultFiltering() {
        setDates(null);
        mWarehouseId = null;
        mDocumentTypeId = -1;
        mDocumentStatus = -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchFilter);
        dest.writeString(mSortOrder);
        dest.writeString(mWarehouseId);
        dest.writeInt(mDocumentTypeId);
        dest.writeInt(mDocumentStatus);
        dest.writeLong(mDateFrom.getTimeInMillis());
        dest.writeLong(mDateTo.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestsFilterStateHolder> CREATOR = new Creator<RequestsFilterStateHolder>() {
        @Override
        public RequestsFilterStateHolder createFromParcel(Parcel in) {
            return new RequestsFilterStateHolder(in);
        }

        @Override
        public RequestsFilterStateHolder[] newArray(int size) {
            return new RequestsFilterStateHolder[size];
        }
    };
}
