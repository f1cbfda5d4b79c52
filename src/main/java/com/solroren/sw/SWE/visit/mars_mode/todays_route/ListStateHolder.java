package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import java.io.Serializable;
import java.util.HashSet;

/**
 * State of today's route list, kept across recreation: the filter choices (DbTodayRoute turns
 * them into SQL; 0, null or empty means no filter), search and sort, the selected row, the rows
 * whose details are open and the pending removal dialog.
 */
public class ListStateHolder implements Serializable {
    public String mTerritoryId;
    public int mNetworkId;
    public int mSegmentId;
    public int mTypeId;
    public int mSubTypeId;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSold;
    public boolean mIsLimitedOutlets;

    public String mSearchText;
    public String mSortString;

    public int mSelectedPos = Integer.MIN_VALUE;
    public HashSet<Long> mExpandedIdsSet = new HashSet<>();
    public boolean mIsRemoveDialogVisible;
    public long mRemovingOutletId;

    /**
     * Clears the filter choices; search, sort and the list's own state stay.
     */
    public void resetFilter() {
        mTerritoryId = null;
        mNetworkId = 0;
        mSegmentId = 0;
        mTypeId = 0;
        mSubTypeId = 0;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSold = null;
    }
}
