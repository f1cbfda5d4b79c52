/*
 * Base class for the van-selling tab fragments: it sets the toolbar mode flags, keeps the selected
 * sort id and a map of selected filters, and carries both across recreation through the
 * saved-instance bundle.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VanSellingFragment extends ToolbarFragment
{
    protected boolean isVisibleToUser = false;
    private HashMap<Integer, Filter> mFiltersSelected;
    private int mCurrentSortSelectionId;
    private static final String KEY_SORT_STATE = "KEY_SORT_STATE";
    private static final String KEY_FILTER_SELECTED = "KEY_FILTER_SELECTED";

    @Override
    public Integer getFragmentNameId()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;

        // Restores the sort id and filter map saved by onSaveInstanceState; on first creation the
        // sort id stays 0 and the map starts empty, so it exists before resetFilters runs.
        if (savedInstanceState != null)
        {
            mCurrentSortSelectionId = savedInstanceState.getInt(KEY_SORT_STATE);
            mFiltersSelected = (HashMap<Integer, Filter>) savedInstanceState.getSerializable(KEY_FILTER_SELECTED);
        }
        else
            mFiltersSelected = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(KEY_SORT_STATE, mCurrentSortSelectionId);
        outState.putSerializable(KEY_FILTER_SELECTED, mFiltersSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public ArrayList<SortHelper.SortModel> getSortList()
    {
        return super.getSortList();
    }

    public int getCurrentSortSelectionId()
    {
        return mCurrentSortSelectionId;
    }

    public void setCurrentSortSelectionId(int currentSortSelectionId)
    {
        mCurrentSortSelectionId = currentSortSelectionId;
    }

    /**
     * Clears the filter selections in place; the sort id is left unchanged.
     */
    public void resetFilters()
    {
        mFiltersSelected.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Copies the pager's visibility hint into a field that subclasses can read.
        this.isVisibleToUser = isVisibleToUser;
    }

}
