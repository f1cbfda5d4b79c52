/*
 * Lists product remainders for a van warehouse, with search, sort, a zero-stock toggle on the
 * quantity column header, and van and product-tree filters. All criteria sit in a parcelable
 * RemainProductsFiltersParams, created or restored in onActivityCreated. Each change mutates those
 * params and calls updateList, which re-runs the remainder command and refreshes the adapter. The
 * list view is found in onCreateView, but the adapter is attached only in onActivityCreated, after
 * the params exist. While the page is hidden, the search text is kept in the arguments under
 * "BUNDLE_KEY_SEARCH_STRING".
 */
package com.solroren.sw.SWE.van_selling;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.van_selling.db.DbRemainderProducts;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class VanRemainderFragment extends VanSellingFragment {

    private static final String FILTER_TAG = "VanRemainderFragment.FILTER_TAG";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    /**
     * Keys in the SparseArray from getFiltersList, and the ids compared in onFilterSelected.
     */
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_PRODUCTS = 2;
    private TextView remainColumn;
    private ImageView remainColumnIcon;
    private DbRemainderProducts.DbRemainderProductsListCmd mRemainderProductsListCmd;
    private DbRemainderProducts.RemainProductsFiltersParams mFiltersParams;
    /**
     * Read once when the fragment is constructed. It is the initial van and also the fallback when
     * the van filter is deselected.
     */
    private final String mDefaultVANId = DbWarehouses.getDefaultVANId();
    private RemainProductsAdapter mAdapter;
    private ListViewEmpty listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing logs an open event. Hiding copies the raw search text into the arguments,
        // provided the params already exist.
        if (isVisibleToUser)
            Logger.log(Event.VanSellingRemainder, Activity.Open);
        else if (mFiltersParams != null)
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFiltersParams.mSearchString);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout node, Bundle savedInstanceState) {
        super.onCreateView(inflater, node, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_van_remain, null);
        listView = (ListViewEmpty) view.findViewById(R.id.frg_van_remainder_list_view);
        node.addView(view);

        remainColumnIcon = (ImageView) view.findViewById(R.id.frg_van_remainder_quantity_icon);
        remainColumn = (TextView) view.findViewById(R.id.frg_van_remainder_quantity);
        LinearLayout filteredColumn = (LinearLayout) view.findViewById(R.id.frg_van_remainder_quantity_container);
        // Tapping the quantity header flips the zero-stock flag, restyles the header and
        // re-queries. It depends on mFiltersParams having been set in onActivityCreated.
        filteredColumn.setOnClickListener(v -> {
            mFiltersParams.mRemoveZeroStock = !mFiltersParams.mRemoveZeroStock;
            updateFilteredColumn();
            updateList();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First creation: empty params, the default sort, and the default van id as the starting
        // van.
        if (savedInstanceState == null) {
            mFiltersParams = new DbRemainderProducts.RemainProductsFiltersParams();
            setCurrentSortSelectionId(SortHelper.SORT_DEFAULT);
            mFiltersParams.setVANdefaultId(mDefaultVANId);
        } else {
            // Recreation: the header style is re-applied from the restored flag and the search
            // text is parked in the arguments. If the parcelable is absent, the params stay null
            // and are passed to the command as null.
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (null != mFiltersParams) {
                updateFilteredColumn();
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFiltersParams.mSearchString);
            }
        }

        // The command and adapter are created only here, so updateList must not run before
        // onActivityCreated.
        mRemainderProductsListCmd = DbRemainderProducts.createRemainderProductsList(mFiltersParams);
        mAdapter = new RemainProductsAdapter(getContext(), mRemainderProductsListCmd.getItems());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When hidden, the parked search text is handed back to the inherited search helper before
        // the params are saved.
        if (!isVisibleToUser)
            mSearchHelper.onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));

        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFiltersParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFiltersParams.clear();

        updateList();
    }

    @Override
    public void onSearchChanged(String searchString) {
        // Null or unchanged text is skipped. mSearchQuery holds the clause generated from the
        // search projection and the text, while mSearchString keeps the raw text for this
        // comparison and for the arguments.
        if (searchString != null && !searchString.equals(mFiltersParams.mSearchString)) {
            mFiltersParams.mSearchQuery = Utils.genSearchStr(DbRemainderProducts.getSearchProjection(), searchString);
            mFiltersParams.mSearchString = searchString;
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mFiltersParams.mSortOrder = sortModel.mSortStr;
        updateList();
    }

    private void updateList() {
        mRemainderProductsListCmd.update(mFiltersParams);
        mAdapter.setItems(mRemainderProductsListCmd.getItems());
    }

    private void updateFilteredColumn() {
        // Both the icon and the typeface follow the flag. When on, the header shows the filter-on
        // icon in bold; when off, the filter-off icon in normal weight.
        remainColumnIcon.setImageResource(mFiltersParams.mRemoveZeroStock ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        remainColumn.setTypeface(null, mFiltersParams.mRemoveZeroStock ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters()) {
            // The van filter exists only when there is more than one van. Its first list entry is
            // preselected and set as the filter's default value.
            if (DbRemainderProducts.getVanNumber() > 1) {
                ListAdapter vanAdapter = new ListAdapter<>(getActivity(), DbWarehouses.getVANFilter());
                vanAdapter.setSelection(0);
                ListItemValueModel defaultVan = vanAdapter.getItem(0);
                Filter vanFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(vanAdapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse))
                        .build();
                vanFilter.changeDefaultValue(defaultVan);
                filters.put(FILTER_ID_VAN, vanFilter);
            }

            // The product tree filter starts a new group and begins with an empty
            // ProductInfoModel. Its extra data is set through the TreeListFilter cast after build.
            ProductFiltersTreeAdapter mProductFiltersTreeAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false);
            Filter productFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();
            ((TreeListFilter) productFilter).setFilterExtraData(mProductFiltersTreeAdapter);
            productFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            filters.put(FILTER_ID_PRODUCTS, productFilter);
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        if (FILTER_ID_PRODUCTS == filter.getFilterId()) {
            // A selected product filter copies its groups, categories and types. A deselected one
            // nulls all three, so none of them restrict the query.
            if (filter.isSelected()) {
                ProductFiltersTreeAdapter.ProductInfoModel prodFilter = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFiltersParams.mGroups = prodFilter.groups;
                mFiltersParams.mCategories = prodFilter.categories;
                mFiltersParams.mTypes = prodFilter.types;
            } else {
                mFiltersParams.mGroups = null;
                mFiltersParams.mCategories = null;
                mFiltersParams.mTypes = null;
            }

            updateList();
        } else if (FILTER_ID_VAN == filter.getFilterId()) {
            // Deselecting the van filter falls back to the default van id rather than clearing the
            // van criterion.
            mFiltersParams.mVANId = filter.isSelected()
                    ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                    : mDefaultVANId;
            updateList();
        }
    }
}
