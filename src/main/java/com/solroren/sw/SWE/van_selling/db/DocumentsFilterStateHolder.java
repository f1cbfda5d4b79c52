package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.van_selling.DocumentsDateFilter;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Calendar;

/**
 * Filters of the van selling documents list: search, sort, dates (today by default), van warehouse
 * and document type ("ot"/"dt" and the type id, null for any). Kept across recreation.
 */
public class DocumentsFilterStateHolder implements Parcelable, DocumentsDateFilter.DateRangeFilter {

    private String mSearchFilter;
    private String mSortOrder;
    private String mWarehouseId;
    private String mDocumentTypeId;
    private Calendar mDateFrom = Utils.getInstanceDateOnly();
    private Calendar mDateTo = Utils.getInstanceDateOnly();

    public DocumentsFilterStateHolder() {
    }

    protected DocumentsFilterStateHolder(Parcel in) {
        mSearchFilter = in.readString();
        mSortOrder = in.readString();
        mWarehouseId = in.readString();
        mDocumentTypeId = in.readString();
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

    public String getDocumentTypeId() {
        return mDocumentTypeId;
    }

    public void setDocumentTypeId(String documentTypeId) {
        mDocumentTypeId = documentTypeId;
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
     * Back to today's documents of every van and type; search and sort stay.
     */
    public void resetDefaultFiltering() {
        setDates(null);
        mWarehouseId = null;
        mDocumentTypeId = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchFilter);
        dest.writeString(mSortOrder);
        dest.writeString(mWarehouseId);
        dest.writeString(mDocumentTypeId);
        dest.writeLong(mDateFrom.getTimeInMillis());
        dest.writeLong(mDateTo.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentsFilterStateHolder> CREATOR = new Creator<DocumentsFilterStateHolder>() {
        @Override
        public DocumentsFilterStateHolder createFromParcel(Parcel in) {
            return new DocumentsFilterStateHolder(in);
        }

        @Override
        public DocumentsFilterStateHolder[] newArray(int size) {
            return new DocumentsFilterStateHolder[size];
        }
    };
}
