/*
 * The toolbar's search field (the action view of the menu_search item). Typed text is kept as the
 * current query and passed to the ISearchListener; the query survives recreation through the
 * saved state and is put back into the field when the menu is built again.
 */
package com.solroren.sw.corelib.ui.toolbar.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.corelib.R;

public class SearchHelper implements SearchView.OnQueryTextListener {
    private static final String BUNDLE_SEARCH_QUERY = "SearchHelper.BUNDLE_SEARCH_QUERY";
    private static final String BUNDLE_SEARCH_SELECTED = "SearchHelper.BUNDLE_SEARCH_SELECTED";

    private ISearchListener mListener;
    private SearchView mSearchView;
    private MenuItem mSearchItem;
    private String mQuery;
    private boolean mIsSearchSelected;
    /**
     * Set while the field is filled from code, so that text is not reported as typed.
     */
    private boolean mIsUpdatingView;

    public SearchHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getString(BUNDLE_SEARCH_QUERY);
            mIsSearchSelected = savedInstanceState.getBoolean(BUNDLE_SEARCH_SELECTED);
        }
    }

    public void initHelper(Toolbar toolbar, ISearchListener listener, String lastSearchQuery, boolean isInPager) {
        mListener = listener;
        if (mQuery == null && !TextUtils.isEmpty(lastSearchQuery)) {
            mQuery = lastSearchQuery;
        }
        mSearchItem = toolbar.getMenu().findItem(R.id.menu_search);
        if (mSearchItem == null) {
            return;
        }
        if (!(mSearchItem.getActionView() instanceof SearchView)) {
            mSearchItem.setActionView(new SearchView(toolbar.getContext()));
        }
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
        if (!TextUtils.isEmpty(mQuery) || mIsSearchSelected) {
            mIsUpdatingView = true;
            mSearchItem.expandActionView();
            mSearchView.setQuery(mQuery, false);
            mIsUpdatingView = false;
            if (isInPager) {
                mSearchView.clearFocus();
            }
        }
    }

    public String getSearchQuery() {
        return mQuery;
    }

    /**
     * Closing the search field clears the search.
     */
    public void setSearchSelected(boolean searchSelected) {
        mIsSearchSelected = searchSelected;
        if (!searchSelected && !TextUtils.isEmpty(mQuery)) {
            applyQuery("");
        }
    }

    public void clearFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    /**
     * Takes the query as current, and shows it in the field, without reporting it.
     */
    public void onSearchChanged(String query) {
        mQuery = query;
        if (mSearchView != null && !TextUtils.equals(mSearchView.getQuery(), query)) {
            mIsUpdatingView = true;
            mSearchView.setQuery(query, false);
            mIsUpdatingView = false;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mIsUpdatingView || TextUtils.equals(newText, mQuery == null ? "" : mQuery)) {
            return true;
        }
        if (TextUtils.isEmpty(newText) && mSearchView != null) {
            // A field also empties itself when the toolbar menu is rebuilt; that field is replaced
            // (and the query put into the new one) before this runs, so only a real clearing
            // is reported.
            final SearchView source = mSearchView;
            source.post(() -> {
                if (mSearchView == source && !TextUtils.isEmpty(mQuery) && TextUtils.isEmpty(source.getQuery())) {
                    applyQuery("");
                }
            });
            return true;
        }
        applyQuery(newText);
        return true;
    }

    private void applyQuery(String query) {
        mQuery = query;
        if (mListener != null) {
            mListener.onSearchChanged(query);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        clearFocus();
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_SEARCH_QUERY, mQuery);
        outState.putBoolean(BUNDLE_SEARCH_SELECTED, mIsSearchSelected);
    }
}
