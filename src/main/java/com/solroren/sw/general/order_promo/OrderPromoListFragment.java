/*
 * Lists the promo activities for one outlet and order. The user can search, sort and filter them
 * through the toolbar, and a chosen promo is passed on to listeners. onCreate reads the outlet id,
 * order number, selection and a PromoFilterStateHolder from the arguments or from saved state,
 * then builds a DbPromo list command from them; onCreateView wraps that command's items in an
 * OrderPromoListAdapter. Each toolbar callback writes into the shared filter state holder and then
 * calls updateList, which reruns the command and refreshes the adapter, so both must exist before
 * any callback fires. onSaveInstanceState writes the same keys that onCreate reads back.
 */
package com.solroren.sw.general.order_promo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFilterStateHolder;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPromoListFragment extends ToolbarFragment {
    /**
     * These bundle keys serve both the arguments from getInstance and the saved state, so onCreate
     * reads either bundle with the same keys.
     */
    private static final String BUNDLE_OUTLET_ID = "OrderPromoListFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_ORDER_NO = "OrderPromoListFragment.BUNDLE_ORDER_NO";
    private static final String BUNDLE_SELECTED_PROMO = "OrderPromoListFragment.BUNDLE_SELECTED_PROMO";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "OrderPromoListFragment.FILTER_STATE_HOLDER_KEY";

    /**
     * Ids of the four sort options handed to SortHelper.SortModel in getSortList.
     */
    private static final int SORT_DATE_ASC_ID = 1005;
    private static final int SORT_DATE_DESC_ID = 1006;
    private static final int SORT_NAME_ASC_ID = 1007;
    private static final int SORT_NAME_DESC_ID = 1008;
    /**
     * The filter ids double as keys in the SparseArray from getFiltersList and as the switch cases
     * in onFilterSelected.
     */
    private static final int FILTER_ID_PROMO_CLIENT = 0;
    private static final int FILTER_ID_PROMO_BRAND = 1;
    private static final String FILTER_TAG = "OrderPromoListFragment.FILTER_TAG";

    private long mOutletId;
    private long mOrderNo;
    /**
     * Id of the selected promo, -1 when none; it is passed to the adapter at view creation and
     * read back from the adapter on save.
     */
    private long mSelectedItem;
    private PromoFilterStateHolder mFilterStateHolder;
    private OrderPromoListAdapter mAdapter;
    private DbPromo.DbPromoActivitiesListCmd mPromoActivitiesListCmd;
    /**
     * Kept so that a call to enableSelected made before onCreateView still takes effect once the
     * adapter is built.
     */
    private boolean mSelectedEnable = false;



    /**
     * Puts the outlet id and order number into the arguments; on a first creation, onCreate reads
     * them from getArguments.
     */
    public static OrderPromoListFragment getInstance(long outletId, long orderNo) {
        OrderPromoListFragment fragment = new OrderPromoListFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putLong(BUNDLE_ORDER_NO, orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isOrientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Back navigation with toolbar mode 2 is used when hosted by OrderPromoActivity, in
        // portrait, or on a non-tablet; only a tablet in landscape under another host gets mode 1
        // without back navigation.
        if (getActivity() instanceof OrderPromoActivity || isOrientationPortrait || !DeviceInfoHelper.isTablet()) {
            mShowNavigationBack = true;
            mToolbarUseMode = 2;
        } else {
            mShowNavigationBack = false;
            mToolbarUseMode = 1;
        }

        // A fresh start takes the ids from the arguments, with no selection and a new filter
        // state; a recreation restores all four values from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mOutletId = args.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = args.getLong(BUNDLE_ORDER_NO);
            mSelectedItem = -1L;
            mFilterStateHolder = new PromoFilterStateHolder(true);
        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mSelectedItem = savedInstanceState.getLong(BUNDLE_SELECTED_PROMO);
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
        }

        // The command is built once per creation from the current filter state; later changes go
        // through update in updateList rather than through a new command.
        mPromoActivitiesListCmd = DbPromo.createPromoList(mOutletId, mFilterStateHolder,mOrderNo);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, @NonNull FrameLayout parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        getToolbarActivity().setTitle(R.string.label_promo_activity);

        ListViewEmpty listView = new ListViewEmpty(getActivity());

        // this::performSelection is the callback the adapter uses to report the promo id the user
        // chose.
        mAdapter = new OrderPromoListAdapter(
                getActivity(),
                mPromoActivitiesListCmd.getItems(),
                mOrderNo,
                this::performSelection,
                mSelectedItem
        );

        // Applies any value already set through enableSelected before the view existed.
        mAdapter.setSelectedEnable(mSelectedEnable);

        listView.setAdapter(mAdapter);
        parent.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        // Prefers the adapter's current selection, since the user may have changed it after
        // creation; falls back to the field when the view was never created.
        outState.putLong(BUNDLE_SELECTED_PROMO, mAdapter != null ? mAdapter.getSelectedItem() : mSelectedItem);
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSearchChanged(String newText) {
        // Ignores null and unchanged text, so repeated callbacks with the same query do not rerun
        // it.
        if (newText != null && !newText.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(newText);
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // mSortStr is one of the SQL ordering fragments from getSortList; it is stored in the
        // filter state and applied on the next update.
        mFilterStateHolder.setSortOrder(sort.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_PROMO_CLIENT:
                // A deselected filter stores 0 in the holder, and a selected one stores the
                // filterIntId of its ListItemValueModel; both filters are built as LIST filters,
                // which the cast relies on.
                mFilterStateHolder.setPromoClient(filter.isSelected() ? ((ListItemValueModel)(filter.getFilterValue())).filterIntId : 0);
                break;
            case FILTER_ID_PROMO_BRAND:
                mFilterStateHolder.setPromoBrand(filter.isSelected() ? ((ListItemValueModel)(filter.getFilterValue())).filterIntId : 0);
        }
        // The list is refreshed for every filter id, including ids matched by neither case.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The superclass resets its own filter state first; the holder then returns to its default
        // filtering before the reload.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Each model carries an SQL ordering expression. Date sorts compare DateFrom by local
        // calendar day via julianday, so promos starting on the same day tie. Name sorts order
        // pa.Name with the LOCALIZED collation.
        sortList.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_promo_sort_date_asc),
                " julianday(DateFrom, 'localtime', 'start of day') ASC "));
        sortList.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_promo_sort_date_desc),
                " julianday(DateFrom, 'localtime', 'start of day') DESC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC_ID, getString(R.string.label_promo_sort_name_asc),
                " pa.Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC_ID, getString(R.string.label_promo_sort_name_desc),
                " pa.Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        // The two filters are added only when hasFilters reports none, so repeated calls do not
        // rebuild them and their adapters.
        if (!hasFilters()) {
            filtersList.put(FILTER_ID_PROMO_CLIENT, initPromoClientFilter());
            filtersList.put(FILTER_ID_PROMO_BRAND, initPromoBrandFilter());
        }
        return filtersList;
    }

    /**
     * Sends the promo id, as a string, to every child fragment of the parent that implements
     * OnPromoSelectionListener, and to the parent itself if it does; without a parent fragment
     * nothing is sent.
     */
    private void performSelection(final long promoId) {
        Fragment fragmentParent = getParentFragment();
        if (null != fragmentParent) {
            List<Fragment> fragmentList = fragmentParent.getChildFragmentManager().getFragments();
            fragmentList.add(fragmentParent);
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof PromoDetailsActivity.OnPromoSelectionListener) {
                    ((PromoDetailsActivity.OnPromoSelectionListener) fragment).onPromoSelection(String.valueOf(promoId));
                }
            }
        }
    }

    /**
     * Stores the flag for a later onCreateView and, if the adapter already exists, pushes it there
     * at once.
     */
    public void enableSelected(boolean enabled) {
        mSelectedEnable = enabled;
        if (mAdapter != null) {
            mAdapter.setSelectedEnable(enabled);
        }
    }

    /**
     * Options come from DbPromo.getClientFilter for this outlet; the client and brand filters
     * share FILTER_TAG and differ only by id.
     */
    private Filter initPromoClientFilter() {
        ListAdapter goodFilterAdapter = new ListAdapter<>(getActivity(), DbPromo.getClientFilter(mOutletId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG)
                .setFilterExtraData(goodFilterAdapter)
                .setFilterName(getString(R.string.label_promo_client_filter))
                .build();
    }

    private Filter initPromoBrandFilter() {
        ListAdapter subBrandsFilterAdapter = new ListAdapter<>(getActivity(), DbPromo.getBrandFilter(mOutletId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG)
                .setFilterExtraData(subBrandsFilterAdapter)
                .setFilterName(getString(R.string.label_promo_brand_filter))
                .build();
    }

    /**
     * Reruns the query with the current filter state and hands the new items to the adapter;
     * mAdapter is used directly, so this must run only after onCreateView.
     */
    private void updateList() {
        mPromoActivitiesListCmd.update(mFilterStateHolder);
        mAdapter.setItems(mPromoActivitiesListCmd.getItems());
        mAdapter.notifyDataSetChanged();
    }

}
