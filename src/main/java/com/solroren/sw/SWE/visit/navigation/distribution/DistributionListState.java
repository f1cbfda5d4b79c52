/*
 * Holds one outlet's product-list filters, sort types, search text and quantity/facing toggles,
 * and carries them across recreation as a Parcelable. The public constructor seeds the UPL filter
 * and its label from the outlet's default UPL ids, and reads whether contract-matrix filtering is
 * enforced. The parcel constructor restores every field in exactly the order writeToParcel writes
 * them. resetFilter clears the filter choices but keeps the search text, sort types, toggles and
 * outlet.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.general.pos.db.DbUPLFiltering;

public class DistributionListState implements Parcelable {

    public ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    public int mSubCategoryId = 0;
    public int mUnitId = 0;
    public String mUPLFilter;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mRulesFilterExpression;
    public String mLastSoldFilter;
    public String mSearchText = null;
    public String mDefaultUPL;
    public String mUplDefaultLabel;
    public eSortType mUplSortType = eSortType.eOff;
    public eSortType mSortType = eSortType.eOff;
    private boolean mIsQuantityFilterEnabled = false;
    private boolean mIsFacingFilterEnabled = false;
    public long mOutletId;
    /**
     * Read once in the constructor. Only resetFilter consults it, to pick the value the UPL filter
     * returns to.
     */
    private boolean mIsContractMatrixForced;

    /**
     * Reads from the database and preferences, so each call costs lookups. The UPL filter starts
     * equal to the default ids, and the label is derived from those ids.
     */
    public DistributionListState(long outletId) {
        mOutletId = outletId;
        mDefaultUPL = DbUPLFiltering.getDefaultUPLIds(outletId);
        mUPLFilter = mDefaultUPL;
        mUplDefaultLabel = DbUPLFiltering.getDefaultLabel(mDefaultUPL);
        mIsContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
    }

    /**
     * Must read in the same order and with the same types as writeToParcel. A field added or moved
     * in one method but not the other shifts every later value.
     */
    protected DistributionListState(Parcel in) {
        // A null filter written by writeParcelable comes back as null here.
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mSubCategoryId = in.readInt();
        mUnitId = in.readInt();
        mUPLFilter = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mRulesFilterExpression = in.readString();
        mLastSoldFilter = in.readString();
        mSearchText = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        mIsQuantityFilterEnabled = in.readByte() != 0;
        mIsFacingFilterEnabled = in.readByte() != 0;
        mOutletId = in.readLong();
        // Sort types are written as ordinal(), so getFromInt has to map those ordinals back to the
        // same constants.
        mUplSortType = eSortType.getFromInt(in.readInt());
        mSortType = eSortType.getFromInt(in.readInt());
        mDefaultUPL = in.readString();
        // Restored from the parcel rather than read again from preferences, so a recreated state
        // keeps the original enforcement flag.
        mIsContractMatrixForced = in.readByte() != 0;
        mUplDefaultLabel = in.readString();
    }

    public static final Creator<DistributionListState> CREATOR = new Creator<DistributionListState>() {
        @Override
        public DistributionListState createFromParcel(Parcel in) {
            return new DistributionListState(in);
        }

        @Override
        public DistributionListState[] newArray(int size) {
            return new DistributionListState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFilterProductInfo, flags);
        dest.writeInt(mSubCategoryId);
        dest.writeInt(mUnitId);
        dest.writeString(mUPLFilter);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mRulesFilterExpression);
        dest.writeString(mLastSoldFilter);
        dest.writeString(mSearchText);
        dest.writeByte((byte) (mIsQuantityFilterEnabled ? 1 : 0));
        dest.writeByte((byte) (mIsFacingFilterEnabled ? 1 : 0));
        dest.writeLong(mOutletId);
        dest.writeInt(mUplSortType.ordinal());
        dest.writeInt(mSortType.ordinal());
        dest.writeString(mDefaultUPL);
        dest.writeByte((byte) (mIsContractMatrixForced ? 1 : 0));
        dest.writeString(mUplDefaultLabel);
    }

    /**
     * Leaves mSearchText, both sort types, the quantity/facing flags and the outlet untouched.
     */
    public void resetFilter() {
        mFilterProductInfo = null;
        mSubCategoryId = 0;
        mUnitId = 0;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
        mLastSoldFilter = null;
        // With enforcement, the UPL filter returns to the default ids. Without it, the filter
        // becomes an empty string rather than null.
        mUPLFilter = mIsContractMatrixForced ? mDefaultUPL : "";
    }

    public void setIsQuantityFilterEnabled(boolean isQuantityFilterEnabled) {
        mIsQuantityFilterEnabled = isQuantityFilterEnabled;
    }

    public void setIsFacingFilterEnabled(boolean isFacingFilterEnabled) {
        mIsFacingFilterEnabled = isFacingFilterEnabled;
    }

    public boolean isQuantityFilterEnabled() {
        return mIsQuantityFilterEnabled;
    }

    public boolean isFacingFilterEnabled() {
        return mIsFacingFilterEnabled;
    }
}
