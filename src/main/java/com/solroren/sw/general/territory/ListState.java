/*
 * Holds the UI and filter state of an outlets list: expanded and selected outlet ids, the
 * action-mode flag, sort options, search text and many filter values. A new state takes its
 * initial selection from today's route when selecting is enabled, then passes itself to
 * DbTerritory to set up the outlet id scope, picking the supervisor or regular variant by the
 * mobile module mode. The state is carried across restarts as a Parcelable, and filterStateReset
 * clears the filter values while keeping selection, expansion, sorting and search.
 */
package com.solroren.sw.general.territory;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

import java.util.HashSet;

public class ListState implements Parcelable {
    public HashSet<Long> mExpandedIdsSet;
    public HashSet<Long> mSelectedIdsSet;
    public boolean mIsSelectingEnabled;

    /**
     * True - Action mode is On, action buttons are on titlebar</br>
     * False - Action mode is Off, titlebar shows title of module.
     */
    public boolean mIsActionMode;

    public int mTypeId;
    public int mSubTypeId;

    public int mSegmentId;
    public int mNetworkId;
    public String mMerchWithVisitsId;


    //----Toolbar-------
    public boolean mSortByDistance;
    public String mSortString;

    //----Filter--------------
    public String mSubordinateIds;
    public String mSubordinateRouteId;// type of visit route if MSR
    public String mLastSubordinateId;
    public String mTerritoryId;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public boolean mUseMapFilter;
    public String mLastSoldFilter;
    public String mGeography;
    public String mNetworkType;
    public boolean isLimitedOutlets;
    public String mFormats;
    public String mStatus;
    public String mExternalFormats;
    public CustomFieldFilterModel mCustomFiledModel;
    public MultiSelectValue promo;

    /**
     * Starts empty rather than null, but setSearchString accepts any value, including null, so
     * readers should not assume it is non-null.
     */
    private String mSearchText = "";

    public ListState(boolean isSelectingEnabled) {
        mExpandedIdsSet = new HashSet<>();
        mIsSelectingEnabled = isSelectingEnabled;
        // With selecting enabled, the selection starts from the set DbTodayRoute.getAddedOutlets
        // returns; otherwise it starts empty.
        mSelectedIdsSet = isSelectingEnabled ? DbTodayRoute.getAddedOutlets() : new HashSet<Long>();
        mIsActionMode = false;

        // Runs last, so the scope initializer receives this object with the selection fields
        // already set; it works on the passed state rather than returning a value.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            DbTerritory.initOutletIdsScope(this);
        } else {
            DbTerritory.initOutletIdsScopeSW(this);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side without the other shifts every later read and corrupts the restored state.
     */
    protected ListState(Parcel in) {
        mExpandedIdsSet = (HashSet<Long>) in.readSerializable();
        mSelectedIdsSet = (HashSet<Long>) in.readSerializable();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        mIsActionMode = in.readByte() != 0;
        mTypeId = in.readInt();
        mSubTypeId = in.readInt();
        mSegmentId = in.readInt();
        mNetworkId = in.readInt();
        mSubordinateIds = in.readString();
        mSubordinateRouteId = in.readString();
        mLastSubordinateId = in.readString();
        mTerritoryId = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mUseMapFilter = in.readByte() != 0;
        mLastSoldFilter = in.readString();
        mSearchText = in.readString();
        mSortString = in.readString();
        mNetworkType = in.readString();
        mFormats = in.readString();
        mStatus = in.readString();
        mExternalFormats = in.readString();
        mGeography = in.readString();
        mCustomFiledModel = in.readParcelable(CustomFieldFilterModel.class.getClassLoader());
        promo = in.readParcelable(MultiSelectValue.class.getClassLoader());
        mMerchWithVisitsId = in.readString();

        mSortByDistance = in.readByte() != 0;
        isLimitedOutlets = in.readByte() != 0;
        mIsSelectingEnabled = in.readByte() != 0;
    }

    /**
     * Clears only filter criteria; sort settings, search text, mLastSubordinateId,
     * isLimitedOutlets, the selecting flag, action mode and the expanded and selected id sets are
     * left untouched.
     */
    public void filterStateReset() {
        mTypeId = 0;
        mSubTypeId = 0;
        mSegmentId = 0;
        mNetworkId = 0;

        mTerritoryId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mSubordinateIds = null;
        mSubordinateRouteId = null;
        mStatus = null;
        mExternalFormats = null;
        mFormats = null;

        mNetworkType = null;

        mUseMapFilter = false;
        mCustomFiledModel = null;
        mGeography = null;
        promo = null;
        mMerchWithVisitsId = null;

        mLastSoldFilter = null;
    }

    public void setSearchString(String search) {
        mSearchText = search;
    }

    public String getSearchString() {
        return mSearchText;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id sets are written with Java serialization, and the reading side casts them
        // straight back to HashSet.
        dest.writeSerializable(mExpandedIdsSet);
        dest.writeSerializable(mSelectedIdsSet);
        dest.writeByte((byte) (mIsActionMode ? 1 : 0));
        dest.writeInt(this.mTypeId);
        dest.writeInt(this.mSubTypeId);
        dest.writeInt(this.mSegmentId);
        dest.writeInt(this.mNetworkId);
        dest.writeString(this.mSubordinateIds);
        dest.writeString(this.mSubordinateRouteId);
        dest.writeString(this.mLastSubordinateId);
        dest.writeString(this.mTerritoryId);
        dest.writeString(this.mCustomFilter);
        dest.writeString(this.mFavoritesFilter);
        dest.writeByte((byte) (mUseMapFilter ? 1 : 0));
        dest.writeString(this.mLastSoldFilter);
        dest.writeString(this.mSearchText);
        dest.writeString(this.mSortString);
        dest.writeString(this.mNetworkType);
        dest.writeString(this.mFormats);
        dest.writeString(this.mStatus);
        dest.writeString(this.mExternalFormats);
        dest.writeString(this.mGeography);
        dest.writeParcelable(mCustomFiledModel, flags);
        dest.writeParcelable(promo, flags);
        dest.writeString(mMerchWithVisitsId);
        dest.writeByte((byte) (mSortByDistance ? 1 : 0));
        dest.writeByte((byte) (isLimitedOutlets ? 1 : 0));
        dest.writeByte((byte) (mIsSelectingEnabled ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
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
