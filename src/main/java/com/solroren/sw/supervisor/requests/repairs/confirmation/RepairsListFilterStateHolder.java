/*
 * Adds the repair list's own filters to the shared state in RequestsListFilterState and carries
 * them through a Parcel. The parent's fields are written first and the fields declared here
 * follow, and the Parcel constructor reads them back in that same order. clearFilter resets both
 * levels. Its setters take primitives, so the boxed fields cannot be set to null through them, and
 * writeToParcel depends on that when it unboxes them.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.os.Parcel;

import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.utils.RequestsListFilterState;

/**
 * Search, sort and filter choices of the repair requests list; DbRepairsList builds its query from
 * them. Numeric filters hold the FAKE ids of DbRepairsList (Long.MIN_VALUE for the outlet) when
 * unset, string filters null. Kept in the fragment's saved state.
 */
public class RepairsListFilterStateHolder extends RequestsListFilterState {

    private int mBreakageId = DbRepairsList.FAKE_INT_ID;
    private String mPosWarehouseId;
    /**
     * Long.MIN_VALUE stands for "no outlet" here, in place of a FAKE id.
     */
    private Long mOutletId = Long.MIN_VALUE;
    private Integer mServiceCenterId = DbRepairsList.FAKE_INT_ID;
    private Integer mSyncPointId = DbRepairsList.FAKE_INT_ID;

    /**
     * Starts with the first entry of the fragment's sort list, date ascending.
     */
    public RepairsListFilterStateHolder() {
        super(" r.POSRepairsDate ASC ");
    }

    /**
     * super(in) consumes the shared fields first. The reads below must then follow writeToParcel
     * field for field, or every later value is read from the wrong bytes.
     */
    protected RepairsListFilterStateHolder(Parcel in) {
        super(in);
        mBreakageId = in.readInt();
        mPosWarehouseId = in.readString();
        // The long is autoboxed into mOutletId.
        mOutletId = in.readLong();
        mServiceCenterId = in.readInt();
        mSyncPointId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent is written first, so its Parcel constructor finds its own fields at the start
        // of the parcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(mBreakageId);
        dest.writeString(mPosWarehouseId);
        dest.writeLong(mOutletId);
        dest.writeInt(mServiceCenterId);
        dest.writeInt(mSyncPointId);
    }

    /**
     * Used by Parcel to rebuild the holder from the fragment's saved state.
     */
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
     * Resets each field here to the value its initializer gives. The parent sets mOnlyUnConfirmed
     * to false, so a cleared holder lists confirmed requests too, while a new one does not.
     */
    @Override
    public void clearFilter() {
        super.clearFilter();
        mBreakageId = DbRepairsList.FAKE_INT_ID;
        mPosWarehouseId = null;
        mOutletId = Long.MIN_VALUE;
        mServiceCenterId = DbRepairsList.FAKE_INT_ID;
        mSyncPointId = DbRepairsList.FAKE_INT_ID;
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

    /**
     * Pass Long.MIN_VALUE to drop the outlet filter again.
     */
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
