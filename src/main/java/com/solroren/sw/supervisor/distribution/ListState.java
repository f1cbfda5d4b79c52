/*
 * Holds the filter, search and sort settings of a distribution product list and carries them
 * across a Parcel. The public constructor reads from DbDistribution the default UPL filter and its
 * label, and reads from preferences whether contract matrix filtering is enforced. The Parcel
 * constructor restores the fields in exactly the order writeToParcel writes them, so the two must
 * change together. clearFilters and the sort setters keep the list's rules for resetting filters
 * and choosing a single active sort.
 */
package com.solroren.sw.supervisor.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;

public class ListState implements Parcelable {
    public String mSearchString;
    public String mSearchQuery;
    public String mSortString;
    public Integer mUnitsId;
    public Integer mPayFormId;
    public Integer mSubCategoryId;
    public String mUplId;
    /**
     * Default UPL ids from the database. clearFilters restores mUplId to this value only when
     * contract matrix filtering is enforced.
     */
    private String mDefaultUPL;
    public String mDefaultUPLLabel;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSoldFilter;
    public String mRulesFilterExpression;
    public boolean isFacingFilterEnabled;
    public boolean isQuantityFilterEnabled;
    /**
     * Read from the preference once at construction and then carried through the parcel. A
     * restored state keeps the value it was created with instead of rereading it.
     */
    private boolean mIsContractMatrixForced;
    /**
     * Written in place of a null Integer and read back as null, so a real id of -500 cannot
     * survive a round trip.
     */
    private static final int NULL_VALUE = -500;

    /**
     * The two sort types exclude each other. They are not written to the parcel, so a restored
     * state starts with both off.
     */
    private eSortType mUplSortType = eSortType.eOff;
    private eSortType mProductSortType = eSortType.eOff;
    public ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;

    public ListState() {
        mIsContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
        mDefaultUPL = DbDistribution.getDefaultUPLIds();
        mUplId = mDefaultUPL;
        mDefaultUPLLabel = DbDistribution.getDefaultLabel();
    }

    private ListState(Parcel in) {
        mSearchString = in.readString();
        mSearchQuery = in.readString();
        mSortString = in.readString();
        // For example, a null mUnitsId written as -500 becomes null here, while 7 comes back as 7.
        int val = in.readInt();
        mUnitsId = (val == NULL_VALUE ? null : val);
        val = in.readInt();
        mPayFormId = (val == NULL_VALUE ? null : val);
        val = in.readInt();
        mSubCategoryId = (val == NULL_VALUE ? null : val);
        mUplId = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mLastSoldFilter = in.readString();
        mRulesFilterExpression = in.readString();
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        isFacingFilterEnabled = (in.readByte() == 1);
        isQuantityFilterEnabled = (in.readByte() == 1);
        mIsContractMatrixForced = (in.readByte() == 1);
        mDefaultUPL = in.readString();
        mDefaultUPLLabel = in.readString();
    }

    /**
     * Clears category, group and type in place on the product info object. The search strings,
     * sort, and facing and quantity flags are left untouched. When the contract matrix is enforced
     * the UPL filter falls back to the default; otherwise it is removed.
     */
    public void clearFilters() {
        if (mFilterProductInfo != null) {
            mFilterProductInfo.categories = null;
            mFilterProductInfo.groups = null;
            mFilterProductInfo.types = null;
        }
        mUnitsId = null;
        mPayFormId = null;
        mSubCategoryId = null;
        mUplId = mIsContractMatrixForced ? mDefaultUPL : null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        mRulesFilterExpression = null;
    }

    /**
     * Setting one sort turns the other off, so at most one of UPL sort and product sort is active.
     */
    public void setUplSortType(eSortType mUplSortType) {
        this.mUplSortType = mUplSortType;
        this.mProductSortType = eSortType.eOff;
    }

    public eSortType getUplSortType() {
        return mUplSortType;
    }

    public void setProductSortType(eSortType mProductSortType) {
        this.mProductSortType = mProductSortType;
        this.mUplSortType = eSortType.eOff;
    }

    public eSortType getProductSortType() {
        return mProductSortType;
    }

    public void resetSort() {
        mUplSortType = eSortType.eOff;
        mProductSortType = eSortType.eOff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mSearchString);
        parcel.writeString(mSearchQuery);
        parcel.writeString(mSortString);
        parcel.writeInt(mUnitsId == null ? NULL_VALUE : mUnitsId.intValue());
        parcel.writeInt(mPayFormId == null ? NULL_VALUE : mPayFormId.intValue());
        parcel.writeInt(mSubCategoryId == null ? NULL_VALUE : mSubCategoryId.intValue());
        parcel.writeString(mUplId);
        parcel.writeString(mCustomFilter);
        parcel.writeString(mFavoritesFilter);
        parcel.writeString(mLastSoldFilter);
        parcel.writeString(mRulesFilterExpression);
        // A null product info is read back as null; the reading side uses ProductInfoModel's class
        // loader to rebuild it.
        parcel.writeParcelable(mFilterProductInfo, 0);
        parcel.writeByte((byte) (isFacingFilterEnabled ? 1 : 0));
        parcel.writeByte((byte) (isQuantityFilterEnabled ? 1 : 0));
        parcel.writeByte((byte) (mIsContractMatrixForced ? 1 : 0));
        parcel.writeString(mDefaultUPL);
        parcel.writeString(mDefaultUPLLabel);
    }

    public static final Creator<ListState> CREATOR = new Creator<ListState>() {
        @Override
        public ListState createFromParcel(Parcel in) {
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size) {
            return new ListState[size];
        }
    };
}
