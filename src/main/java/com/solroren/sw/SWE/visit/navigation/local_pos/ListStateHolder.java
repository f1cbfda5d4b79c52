package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the local POS list kept across recreation: the type and brand filters, the SQL
 * conditions of check rules, search, custom and favourite filters (each with its leading AND) and
 * the sort order; DbLocalPos builds the list query from them. Null or -1 means no choice.
 */
public class ListStateHolder implements Parcelable {
    public LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel mFilterLocalPosInfo;
    public Integer mBrandId;
    public String mRulesFilter;
    public String mSearchString;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mSortString;

    public ListStateHolder() {
    }

    /**
     * Clears the filters; search and sort order stay.
     */
    public void reset() {
        mFilterLocalPosInfo = null;
        mBrandId = null;
        mRulesFilter = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
    }

    protected ListStateHolder(Parcel in) {
        mFilterLocalPosInfo = in.readParcelable(LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel.class.getClassLoader());
        mBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        mRulesFilter = in.readString();
        mSearchString = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mSortString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFilterLocalPosInfo, flags);
        dest.writeValue(mBrandId);
        dest.writeString(mRulesFilter);
        dest.writeString(mSearchString);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mSortString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>() {
        @Override
        public ListStateHolder createFromParcel(Parcel in) {
            return new ListStateHolder(in);
        }

        @Override
        public ListStateHolder[] newArray(int size) {
            return new ListStateHolder[size];
        }
    };
}
