/*
 * Lists product prices for one payform and narrows them with three toolbar filters: product tree,
 * order type and payform. The price command is created in onCreate and its first items are handed
 * to the adapter in onCreateView. From then on, updateList re-runs the query from the shared state
 * (payform id, sort, search condition and product types, groups and categories) and pushes the new
 * items into the adapter. The order-type filter drives the payform filter: changing it reloads the
 * payform list, makes the first payform the default and switches the prices to that payform.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.db.DbPriceList;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

/**
 * Price list items list
 */
public class PriceListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, IFilterListener {
    /**
     * These ids are both the keys in the filters SparseArray and the cases in onFilterSelected.
     */
    private static final int FILTER_ID_PRODUCTS = 0;
    private static final int FILTER_ID_ORDER_TYPE = 1;
    private static final int FILTER_ID_PAYFORM = 2;

    private static final String FILTER_TAG = "PriceListFragment.FILTER_TAG";

    private ListViewEmpty mListView;

    private DbPriceList.DbProductPricesListCmd dbProductPricesListCmd;
    private ActionBarSearchQueryFilter mSearchFilter;

    private ProductFiltersTreeAdapter.ProductInfoModel mProductInfo;

    // special field for db Payform command
    private DbPriceList.DbPayformCmd dbPayformCmd = null;

    /**
     * -1 is stored whenever the matching filter is unselected or turned off.
     */
    private int mOrderType = -1;
    private int mPayformId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mSearchFilter = new ActionBarSearchQueryFilter();
        mSearchFilter.setSearchProjection(DbPriceList.ProductsFilter.getFilterProjection());

        mProductInfo = new ProductFiltersTreeAdapter.ProductInfoModel();
        // This first query runs with payform -1 and an empty product selection, because the real
        // payform is set only later, in initPayformsFilter.
        dbProductPricesListCmd = DbPriceList.getProductPrices(mPayformId, mProductInfo.types, mProductInfo.groups, mProductInfo.categories);
        Logger.log(Event.PriceList, Activity.Create);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        mListView = new ListViewEmpty(getActivity());
        // The adapter must exist before any updateList call, because updateList casts
        // mListView.getAdapter() to PriceListAdapter.
        mListView.setAdapter(new PriceListAdapter(getActivity(), dbProductPricesListCmd.getItems()));
        mListView.setOnItemClickListener(this);
        frameLayout.addView(mListView);
        mFragmentToolbar.setTitle(R.string.label_price_lists_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PriceList, Activity.Open);
    }

    @Override
    public void onSearchChanged(String query) {
        mSearchFilter.setSearchString(query);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortInfo) {
        updateList();
    }

    /**
     * Open product info for selected payform
     *
     * @param parent   parent ListView
     * @param view     selected view
     * @param position selected item index
     * @param id       item identifier
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from getItem because the adapter's getItemId always returns -1.
        PriceListModel model = (PriceListModel) parent.getAdapter().getItem(position);

        ProductInfoFragment fragment = ProductInfoFragment.getInstance(model.mId, mPayformId, model.mCustomer);
        fragment.show(getChildFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The filters are built only once. Without this guard, every call would clear mProductInfo
        // and mOrderType again.
        if (!hasFilters()) {
            filters.put(FILTER_ID_PRODUCTS, initProductsMultiLevelFilter());
            filters.put(FILTER_ID_ORDER_TYPE, initOrderTypeFilter());
            // The order-type filter is created first, so mOrderType is already -1 here. When no
            // payform exists, the payform filter is left out of the array.
            Filter payformsFilter = initPayformsFilter();
            if (payformsFilter != null) {
                filters.put(FILTER_ID_PAYFORM, payformsFilter);
            }
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter mFilter) {
        super.onFilterSelected(mFilter);
        switch (mFilter.getFilterId()) {
            case FILTER_ID_PRODUCTS:
                // Deselecting clears the three product fields on the current object in place, so a
                // later query drops the product restriction.
                if (mFilter.isSelected()) {
                    mProductInfo = (ProductFiltersTreeAdapter.ProductInfoModel) mFilter.getFilterValue();
                } else {
                    mProductInfo.categories = null;
                    mProductInfo.groups = null;
                    mProductInfo.types = null;
                }
                updateList();
                break;
            // dbPayformCmd is non-null here because initPayformsFilter always assigns it while
            // getFiltersList runs. For example, an order type with filterIntId 3 loads the
            // payforms for 3, and the first of them becomes the payform default and the new
            // mPayformId.
            case FILTER_ID_ORDER_TYPE:
                // we need to find a payform filter to fill it with values dependent on current order type value
                mOrderType = mFilter.isSelected() ? ((ListItemValueModel) mFilter.getFilterValue()).filterIntId : -1;
                // search in DB
                dbPayformCmd.update(mOrderType);
                // find filter and change its data adapter
                Filter payformFilter = getFilter(FILTER_ID_PAYFORM);
                if (payformFilter == null) {
                    break;
                }
                // get data adapter
                ListAdapter dataAdapter = (ListAdapter) payformFilter.getFilterExtraData();
                // change source for data adapter
                dataAdapter.setItems(dbPayformCmd.getItems());
                // now we need to find a first item in list
                ListItemValueModel firstItem = dataAdapter.getCount() > 0 ? dataAdapter.getItem(0) : null;
                // and change default value
                if (firstItem != null) {
                    payformFilter.changeDefaultValue(firstItem);
                }
                // get payform id
                mPayformId = firstItem != null ? firstItem.filterIntId : -1;
                // The prices are re-queried for the newly chosen default payform.
                updateList();
                break;
            case FILTER_ID_PAYFORM:
                // A deselected payform gives -1, and that value goes straight into the price
                // query.
                mPayformId = mFilter.isSelected() ? ((ListItemValueModel) mFilter.getFilterValue()).filterIntId : -1;
                updateList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // only Payform filter should react on this event
        Filter mFilter = getFilter(FILTER_ID_PAYFORM);
        // The reset is skipped when the payform filter was never added because no payform existed.
        if (mFilter == null) {
            return;
        }
        mOrderType = -1; // turn off
        // search in DB
        dbPayformCmd.update(mOrderType);
        // get data adapter
        ListAdapter dataAdapter = (ListAdapter) mFilter.getFilterExtraData();
        // change source for data adapter
        dataAdapter.setItems(dbPayformCmd.getItems());
        // now we need to find a first item in list
        ListItemValueModel firstItem = dataAdapter.getItem(0);
        // and change default value
        mFilter.changeDefaultValue(firstItem);
        // get payform id
        mPayformId = firstItem.filterIntId;
        // products groups, types and categories should set to NULL
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
        // After a reset the list uses no order type, the first payform of the full list and no
        // product restriction. The search string and the sort are not touched here.
        updateList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu mMenu, MenuInflater mInflater) {
        // The list is refreshed once the menu is built, so the query uses the toolbar's current
        // sort and search state.
        updateList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_price_lists_title;
    }


    /**
     * Create filter object for products (types, groups, categories)
     *
     * @return product filter
     */
    private Filter initProductsMultiLevelFilter() {
        // reset values
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;

        // The tree adapter gets the price command's SQL, so its choices are built from the same
        // product query as the list.
        ProductFiltersTreeAdapter ad = new ProductFiltersTreeAdapter(getToolbarActivity(), false, 3, dbProductPricesListCmd.getSqlCmd());

        TreeListFilter filter = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG).setFilterName(R.string.label_general_production).build();
        filter.setFilterExtraData(ad);
        // The filter starts with a fresh empty ProductInfoModel, matching the fields cleared just
        // above.
        filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
        return filter;
    }

    /**
     * Create filter object for order type
     *
     * @return order type filter
     */
    private Filter initOrderTypeFilter() {
        // The order types come from DbPriceList.getOrderTypes().
        ListAdapter listDA = new ListAdapter<ListItemValueModel>(getActivity(), DbPriceList.getOrderTypes());
        // reset order type
        mOrderType = -1;
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ORDER_TYPE, FILTER_TAG)
                .setFilterExtraData(listDA)
                .setFilterName(getString(R.string.label_general_documenttype))
                .build();
    }

    /**
     * Create filter object for payforms
     *
     * @return payform filter
     */
    private Filter initPayformsFilter() {
        // get payform
        if (dbPayformCmd == null) {
            // The command is created on the first call and re-queried on later calls, so
            // onFilterSelected and onFiltersReset always find an existing instance.
            dbPayformCmd = DbPriceList.createCOPayformsByOrderType(mOrderType);
        } else {
            dbPayformCmd.update(mOrderType);
        }
        ListAdapter payformsDataAdapter = new ListAdapter<ListItemValueModel>(getActivity(), dbPayformCmd.getItems());
        // With an empty payform list the method returns null and mPayformId keeps its previous
        // value.
        if (payformsDataAdapter.getCount() > 0) {
            // The first payform becomes both the current id and the filter default; if its
            // filterIntId is 7, prices are queried for payform 7.
            mPayformId = payformsDataAdapter.getItem(0).filterIntId;
            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PAYFORM, FILTER_TAG)
                    .setFilterExtraData(payformsDataAdapter)
                    .setFilterName(getString(R.string.label_price_list_title))
                    .build();
            filter.changeDefaultValue(payformsDataAdapter.getItem(0));
            return filter;
        }

        return null;
    }

    private void updateList() {
        // Every filter, the search text and the sort are combined into this one query, so each
        // change re-runs it with the full current state.
        dbProductPricesListCmd.update(mPayformId, getSort().mSortStr, mSearchFilter.getCondition(), mProductInfo.types, mProductInfo.groups, mProductInfo.categories);
        PriceListAdapter adapter = (PriceListAdapter) mListView.getAdapter();
        // setItems replaces the adapter's whole item list with the new query result.
        adapter.setItems(dbProductPricesListCmd.getItems());
    }
}
