package com.solroren.sw.supervisor.requests.relocation.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search, sort and filter choices of one relocation list page. The list commands of
 * DbInstallationList, DbUnInstallationList and DbMovementList build their SQL from it; the
 * FAKE_* ids of those classes mean "no filter". Kept in the page's saved state.
 */
public class RelocationFilterState implements Parcelable {

    private String mSortOrder;
    private String mSearchFilter;
    private boolean mOnlyUnConfirmed = true;
    private int mStatusId = DbInstallationList.FAKE_INT_ID;
    private String mOrgStructureId;
    private int mPosTypeId = DbInstallationList.FAKE_INT_ID;
    private Double mExpectedDate = DbInstallationList.FAKE_DOUBLE_ID;
    private Double mAcceptanceDate = DbInstallationList.FAKE_DOUBLE_ID;
    private String mPosBrand;
    private Integer mSyncPointId;

    public RelocationFilterState(String sortOrder) {
        mSortOrder = sortOrder;
    }

    protected RelocationFilterState(Parcel in) {
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
        mOnlyUnConfirmed = in.readByte() != 0;
        mStatusId = in.readInt();
        mOrgStructureId = in.readString();
        mPosTypeId = in.readInt();
        mExpectedDate = in.readDouble();
        mAcceptanceDate = in.readDouble();
        mPosBrand = in.readString();
        mSyncPointId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
        dest.writeByte((byte) (mOnlyUnConfirmed ? 1 : 0));
        dest.writeInt(mStatusId);
        dest.writeString(mOrgStructureId);
        dest.writeInt(mPosTypeId);
        dest.writeDouble(mExpectedDate);
        dest.writeDouble(mAcceptanceDate);
        dest.writeString(mPosBrand);
        dest.writeValue(mSyncPointId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelocationFilterState> CREATOR = new Creator<RelocationFilterState>() {
        @Override
        public RelocationFilterState createFromParcel(Parcel in) {
            return new RelocationFilterState(in);
        }

        @Override
        public RelocationFilterState[] newArray(int size) {
            return new RelocationFilterState[size];
        }
    };

    /**
     * Drops every filter, keeping the sort order and the search text.
     */
    public void clearFilter() {
        mOnlyUnConfirmed = false;
        mStatusId = DbInstallationList.FAKE_INT_ID;
        mOrgStructureId = null;
        mPosTypeId = DbInstallationList.FAKE_INT_ID;
        mExpectedDate = DbInstallationList.FAKE_DOUBLE_ID;
        mAcceptanceDate = DbInstallationList.FAKE_DOUBLE_ID;
        mPosBrand = null;
        mSyncPointId = null;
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

    public Double getExpectedDate() {
        return mExpectedDate;
    }

    public void setExpectedDate(double expectedDate) {
        mExpectedDate = expectedDate;
    }

    public Double getAcceptanceDate() {
        return mAcceptanceDate;
    }

    public void setAcceptanceDate(double acceptanceDate) {
        mAcceptanceDate = acceptanceDate;
    }

    public String getPosBrand() {
        return mPosBrand;
    }

    public void setPosBrand(String posBrand) {
        mPosBrand = posBrand;
    }

    public Integer getSyncPointId() {
        return mSyncPointId;
    }

    public void setSyncPointId(Integer syncPointId) {
        mSyncPointId = syncPointId;
    }
}
