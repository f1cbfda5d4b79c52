/*
 * Adds an expected date, a POS brand and a sync-point id to the shared requests filter state, and
 * carries all three through a Parcel so a restored page rebuilds the same query. The Parcel
 * constructor reads the superclass part first and then these fields, in exactly the order
 * writeToParcel writes them, and CREATOR builds instances through that constructor. clearFilter
 * resets the three fields together with the superclass filters, while the sort order stays with
 * the superclass.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.os.Parcel;

import com.solroren.sw.supervisor.requests.utils.RequestsListFilterState;

/**
 * Search, sort and filter choices of one relocation list page. The list commands of
 * DbInstallationList, DbUnInstallationList and DbMovementList build their SQL from it; the
 * FAKE_* ids of those classes mean "no filter". Kept in the page's saved state.
 */
public class RelocationFilterState extends RequestsListFilterState {

    /**
     * Starts at the same FAKE_DOUBLE_ID "no filter" value that clearFilter restores, so a new
     * state and a cleared state build the same query.
     */
    private Double mExpectedDate = DbInstallationList.FAKE_DOUBLE_ID;
    private String mPosBrand;
    /**
     * Boxed so that null can mean "no sync point filter"; the brand likewise uses null.
     */
    private Integer mSyncPointId;

    public RelocationFilterState(String sortOrder) {
        super(sortOrder);
    }

    protected RelocationFilterState(Parcel in) {
        super(in);
        // The order must match writeToParcel: double, then string, then value. Swapping any two
        // would make a restored page read the wrong field.
        mExpectedDate = in.readDouble();
        mPosBrand = in.readString();
        mSyncPointId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeDouble unboxes the field. The only setter takes a primitive double, so the setter
        // itself cannot put null here.
        dest.writeDouble(mExpectedDate);
        dest.writeString(mPosBrand);
        // writeValue accepts null, and the Parcel constructor reads it back with the Integer class
        // loader, so an unset sync point survives a restore as null.
        dest.writeValue(mSyncPointId);
    }

    /**
     * Parcelable needs a static CREATOR field; both methods simply delegate to the Parcel
     * constructor or to array allocation.
     */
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

    @Override
    public void clearFilter() {
        super.clearFilter();
        // Resets only the fields added here; the call to super resets the shared ones.
        mExpectedDate = DbInstallationList.FAKE_DOUBLE_ID;
        mPosBrand = null;
        mSyncPointId = null;
    }

    public Double getExpectedDate() {
        return mExpectedDate;
    }

    /**
     * The primitive parameter is boxed on assignment. BaseRelocationFragment passes either a
     * parsed julian day or Double.MIN_VALUE here.
     */
    public void setExpectedDate(double expectedDate) {
        mExpectedDate = expectedDate;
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
