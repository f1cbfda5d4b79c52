package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

/**
 * Search, sort and filter choices of the repair requests list; DbRepairsList builds its query from
 * them. Numeric filters hold the FAKE ids of DbRepairsList (Long.MIN_VALUE for the outlet) when
 * unset, string filters null. Kept in the fragment's saved state.
 */
public class RepairsListFilterStateHolder implements Parcelable {

    /**
     * The first entry of the fragment's sort list, date ascending.
     */
    private String mSortOrder = " r.POSRepairsDate ASC ";
    private String mSearchFilter;
    private boolean mOnlyUnConfirmed = true;
    private int mStatusId = DbRepairsList.FAKE_INT_ID;
    private String mOrgStructureId;
    private int mPosTypeId = DbRepairsList.FAKE_INT_ID;
    private Double mAcceptanceDate = DbRepairsList.FAKE_DOUBLE_ID;
    private int mBreakageId = DbRepairsList.FAKE_INT_ID;
    private String mPosWarehouseId;
    private Long mOutletId = Long.MIN_VALUE;
    private Integer mServiceCenterId = DbRepairsList.FAKE_INT_ID;
    private Integer mSyncPointId = DbRepairsList.FAKE_INT_ID;

    public RepairsListFilterStateHolder() {
    }

    protected RepairsListFilterStateHolder(Parcel in) {
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
        mOnlyUnConfirmed = in.readByte() != 0;
        mStatusId = in.readInt();
        mOrgStructureId = in.readString();
        mPosTypeId = in.readInt();
        mAcceptanceDate = in.readDouble();
        mBreakageId = in.readInt();
        mPosWarehouseId = in.readString();
        mOutletId = in.readLong();
        mServiceCenterId = in.readInt();
        mSyncPointId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
        dest.writeByte((byte) (mOnlyUnConfirmed ? 1 : 0));
        dest.writeInt(mStatusId);
        dest.writeString(mOrgStructureId);
        dest.writeInt(mPosTypeId);
        dest.writeDouble(mAcceptanceDate);
        dest.writeInt(mBreakageId);
        dest.writeString(mPosWarehouseId);
        dest.writeLong(mOutletId);
        dest.writeInt(mServiceCenterId);
        dest.writeInt(mSyncPointId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RepairsListFilterStateHolder> CREATOR = new Creator<RepairsListFilterStateHolder>() {
        @Override
        public RepairsListFilterStateHolder createFromParcel(Parcel in) {
            return new RepairsListFilterStateHolder(in);
        }

        @Override
        public RepairsListFilterStateHolder[] newArray(int size) {
            return new RepairsListFilterStateHolder[size];
        }
    };

    /**
     * Drops every filter, keeping the sort order and the search text.
     */
    public void clearFilter() {
        mOnlyUnConfirmed = false;
        mStatusId = DbRepairsList.FAKE_INT_ID;
        mOrgStructureId = null;
        mPosTypeId = DbRepairsList.FAKE_INT_ID;
        mAcceptanceDate = DbRepairsList.FAKE_DOUBLE_ID;
        mBreakageId = DbRepairsList.FAKE_INT_ID;
        mPosWarehouseId = null;
        mOutletId = Long.MIN_VALUE;
        mServiceCenterId = DbRepairsList.FAKE_INT_ID;
        mSyncPointId = DbRepairsList.FAKE_INT_ID;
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

    public int getBreakageId() {
        return mBreakageId;
    }

    public void setBreakageId(int breakageId) {
        mBreakageId = breakageId;
    }

    public String getPosWarehouseId() {
        return mPosWarehouseId;
    }

    public void setPosWarehouseId(String posWarehouseId) {
        mPosWarehouseId = posWarehouseId;
    }

    public Long getOutletId() {
        return mOutletId;
    }

    public void setOutletId(long outletId) {
        mOutletId = outletId;
    }

    public Integer getServiceCenterId() {
        return mServiceCenterId;
    }

    public void setServiceCenterId(int serviceCenterId) {
        mServiceCenterId = serviceCenterId;
    }

    public Integer getSyncPointId() {
        return mSyncPointId;
    }

    public void setSyncPointId(int syncPointId) {
        mSyncPointId = syncPointId;
    }
}
