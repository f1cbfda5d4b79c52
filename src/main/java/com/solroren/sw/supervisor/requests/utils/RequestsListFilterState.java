/*
 * Holds the sort order, the search text and the shared filters as one Parcelable. Subclasses add
 * their own fields after these in both writeToParcel and the Parcel constructor. The read order in
 * the constructor mirrors the write order exactly. clearFilter leaves the sort order and search
 * text alone. The acceptance date is boxed but only ever set from a double, so unboxing it for the
 * parcel cannot meet null.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList;

/**
 * Search, sort and filter choices the relocation and repair request lists share. Numeric filters
 * hold the FAKE ids of the list classes (the same in each) when unset, string filters null. Kept
 * in the list's saved state, with each list's own filters after them.
 */
public abstract class RequestsListFilterState implements Parcelable {

    private String mSortOrder;
    private String mSearchFilter;
    /**
     * Defaults to true, but clearFilter sets false. A fresh state therefore shows only unconfirmed
     * requests, while a cleared one shows all of them.
     */
    private boolean mOnlyUnConfirmed = true;
    private int mStatusId = DbInstallationList.FAKE_INT_ID;
    private String mOrgStructureId;
    private int mPosTypeId = DbInstallationList.FAKE_INT_ID;
    /**
     * Boxed, but both the initializer and the setter give it a value, so writeDouble can unbox it.
     */
    private Double mAcceptanceDate = DbInstallationList.FAKE_DOUBLE_ID;

    /**
     * Subclasses pass their initial sort clause, which is stored as given.
     */
    protected RequestsListFilterState(String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Reads in the order writeToParcel writes; a subclass's own fields follow in the same parcel.
     */
    protected RequestsListFilterState(Parcel in) {
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
        // The flag travels as a byte, where 1 means true and any other value means false.
        mOnlyUnConfirmed = in.readByte() != 0;
        mStatusId = in.readInt();
        mOrgStructureId = in.readString();
        mPosTypeId = in.readInt();
        mAcceptanceDate = in.readDouble();
    }

    /**
     * Subclasses call this first and then append their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
        dest.writeByte((byte) (mOnlyUnConfirmed ? 1 : 0));
        dest.writeInt(mStatusId);
        dest.writeString(mOrgStructureId);
        dest.writeInt(mPosTypeId);
        dest.writeDouble(mAcceptanceDate);
    }

    /**
     * Holds no file descriptors, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Drops every filter, keeping the sort order and the search text.
     */
    public void clearFilter() {
        // Sort order and search text are left untouched, so a cleared list keeps its order and
        // search.
        mOnlyUnConfirmed = false;
        mStatusId = DbInstallationList.FAKE_INT_ID;
        mOrgStructureId = null;
        mPosTypeId = DbInstallationList.FAKE_INT_ID;
        mAcceptanceDate = DbInstallationList.FAKE_DOUBLE_ID;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }

    public boolean isOnlyUnConfirmed() {
        return mOnlyUnConfirmed;
    }

    public void setOnlyUnConfirmed(boolean onlyUnConfirmed) {
        mOnlyUnConfirmed = onlyUnConfirmed;
    }

    public int getStatusId() {
        return mStatusId;
    }

    public void setStatusId(int statusId) {
        mStatusId = statusId;
    }

    public String getOrgStructureId() {
        return mOrgStructureId;
    }

    public void setOrgStructureId(String orgStructureId) {
        mOrgStructureId = orgStructureId;
    }

    public int getPosTypeId() {
        return mPosTypeId;
    }

    public void setPosTypeId(int posTypeId) {
        mPosTypeId = posTypeId;
    }

    public Double getAcceptanceDate() {
        return mAcceptanceDate;
    }

    public void setAcceptanceDate(double acceptanceDate) {
        mAcceptanceDate = acceptanceDate;
    }
}
