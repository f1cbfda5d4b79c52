/*
 * Shows the debts list for the current customer with route and customer filters, search, sort, and
 * a toolbar subtitle with the total debt. Four query inputs are the shared state: mCustId,
 * mRouteId, mSearchText and mSortOrder. Each filter, sort or search callback changes one of them
 * and calls updateList, which reruns the DbDebtsListCmd built in onActivityCreated, refills the
 * adapter and recomputes the total. The same inputs are saved in onSaveInstanceState and read back
 * in onCreate. Tapping a row starts DebtsListActivity again with that outlet's ids, which opens
 * the per-outlet debts screen.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;

public class DebtsListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    private static final String FILTER_TAG = "DebtsListFragment.FILTER_TAG";
    private static final String BUNDLE_DEBTS_ROUTE_FILTER_KEY = "debts_route_filter_key";
    private static final String BUNDLE_DEBTS_SEARCH_STRING_KEY = "debts_search_string";
    private static final String BUNDLE_DEBTS_SORT_STRING_KEY = "debts_sort_string";
    private static final String BUNDLE_DEBTS_CUST_FILTER_KEY = "debts_cust_filter_key";
    /**
     * Ids of the sort options offered by getSortList, where each maps to an SQL ORDER BY fragment.
     */
    private final static int SORT_NAME_ASC = 1001;
    private final static int SORT_NAME_DESC = 1002;
    private final static int SORT_DEBT_ASC = 1003;
    private final static int SORT_DEBT_DESC = 1004;
    /**
     * Keys of the filters in the sparse array; onFilterSelected switches on them, and
     * FILTER_SYNC_POINT_ID is the customer filter.
     */
    private static final int FILTER_ROUTES_ID = 0;
    private static final int FILTER_SYNC_POINT_ID = 1;
    private final Action1<Integer> mOnItemClickAction;
    private ListViewEmpty mListView;
    private DebtListAdapter mAdapter;
    private int mCustId;
    /**
     * Starts at one customer, which hides the customer filter unless initCustInfo reads a larger
     * count.
     */
    private int mCustCount = 1;
    /**
     * -1 means no route filter; deselecting the route and resetting filters both put it back to
     * -1.
     */
    private long mRouteId = -1;
    private String mSearchText;
    private String mSortOrder;
    private DbDebts.DbDebtsListCmd mDebtsListCmd;

    public DebtsListFragment() {
        // Row taps run the action returned by a SpamProtectedAction built around doOnItemClick
        // rather than calling doOnItemClick directly; the raw cast drops the generic type.
        mOnItemClickAction = (Action1) new SpamProtectedAction<Integer>(pos -> doOnItemClick(pos)).getAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
        // Customer info is read from the database first so that a saved customer selection below
        // can override mCustId; mCustCount always comes from the database.
        initCustInfo();
        if (savedInstanceState != null) {
            mRouteId = savedInstanceState.getLong(BUNDLE_DEBTS_ROUTE_FILTER_KEY);
            mSearchText = savedInstanceState.getString(BUNDLE_DEBTS_SEARCH_STRING_KEY);
            mSortOrder = savedInstanceState.getString(BUNDLE_DEBTS_SORT_STRING_KEY);
            mCustId = savedInstanceState.getInt(BUNDLE_DEBTS_CUST_FILTER_KEY);
        }

        Logger.log(Event.DebtsList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DebtsList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.frg_debts_list, null);
        mListView = contentView.findViewById(R.id.frg_debts_listview);
        container.addView(contentView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_debt_title);
        // The command must exist before any filter, sort or search callback, because updateList
        // updates it in place instead of creating a new one.
        mDebtsListCmd = DbDebts.createDebtsList(mCustId, mRouteId, mSearchText, mSortOrder);
        mAdapter = new DebtListAdapter(getActivity(), mDebtsListCmd.getItems());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        updateTotalDebt();
    }

    @Override
    public void onFilterSelected(Filter appliedFilter) {
        super.onFilterSelected(appliedFilter);
        switch (appliedFilter.getFilterId()) {
            case FILTER_ROUTES_ID:
                // The route list item carries its id as a string, parsed to long here; deselecting
                // the route returns to -1, which shows all routes.
                mRouteId = appliedFilter.isSelected() ? Long.parseLong(((ListItemValueModel) appliedFilter.getFilterValue()).filterStringId) : -1;
                updateList();
                break;
            case FILTER_SYNC_POINT_ID:
                // The customer filter never goes empty: deselecting falls back to the first
                // customer in its list, the same one getFiltersList preselects.
                mCustId = appliedFilter.isSelected() ? ((ListItemValueModel) appliedFilter.getFilterValue()).filterIntId :
                        ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
                updateList();
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mRouteId = -1;
        // The customer filter exists only when there is more than one customer, so reading its
        // first item is guarded the same way; with one customer mCustId is kept.
        if (mCustCount > 1) {
            mCustId = ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
        }
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        mSortOrder = sort.mSortStr;
        updateList();
    }

    @Override
    public void onSearchChanged(String searchText) {
        mSearchText = searchText;
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    private void doOnItemClick(int position) {
        Intent intent = new Intent(requireContext(), DebtsListActivity.class);
        // These extras send DebtsListActivity down its per-outlet path. Passing mCustId skips its
        // database lookup, and because there is no visit flag it shows DebtsFragment.
        intent.putExtra(DebtsListActivity.OL_ID_KEY, mAdapter.getItem(position).mOL_Id);
        intent.putExtra(DebtsListActivity.PCOMP_ID_KEY, mAdapter.getItem(position).mPComp_Id);
        intent.putExtra(DebtsListActivity.CUST_ID_KEY, mCustId);
        intent.putExtra(DebtsListActivity.STARTED_FROM_OUTLET_MENU_KEY, false);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the reads in onCreate, so the same four query inputs come back after
        // recreation.
        outState.putLong(BUNDLE_DEBTS_ROUTE_FILTER_KEY, mRouteId);
        outState.putString(BUNDLE_DEBTS_SEARCH_STRING_KEY, mSearchText);
        outState.putString(BUNDLE_DEBTS_SORT_STRING_KEY, mSortOrder);
        outState.putInt(BUNDLE_DEBTS_CUST_FILTER_KEY, mCustId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Filters are built only once; when the base list already holds them it is returned
        // unchanged.
        if (!hasFilters()) {
            //MarS not use routes
            if (!Preferences.getObj().B_MARS_MODE.get()) {
                // In MarS mode routes are not used, so the route filter is left out.
                filters.put(FILTER_ROUTES_ID,
                        new Filter
                                .FilterBuilder(Filter.Type.LIST, FILTER_ROUTES_ID, FILTER_TAG)
                                .setFilterName(getString(R.string.label_general_route))
                                .setFilterExtraData(new ListAdapter(getActivity(), DbDebts.getRoutesFilter()))
                                .build());
            }
            if (mCustCount > 1) {
                ListAdapter custAdapter = new ListAdapter(getActivity(), DbCustomers.getCustomerList());
                // The first customer is selected and also set as the filter's default, so
                // resetting filters returns to it rather than to no customer.
                custAdapter.setSelection(0);
                Filter filterLegel = new Filter
                        .FilterBuilder(Filter.Type.LIST, 1, FILTER_TAG)
                        .setFilterName(getString(R.string.label_debt_customer))
                        .setFilterExtraData(custAdapter)
                        .build();
                filterLegel.changeDefaultValue(custAdapter.getItem(0));
                filters.put(FILTER_SYNC_POINT_ID, filterLegel);
            }
        }
        return filters;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();

        // The default sort passes a null order, leaving the row order to the query.
        list.add(new SortHelper.SortModel(SortHelper.SORT_DEFAULT, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        // Debt is cast to int for ordering, so fractions are ignored: 10.9 and 10.2 both sort as
        // 10 and tie with each other.
        list.add(new SortHelper.SortModel(SORT_DEBT_ASC, R.string.label_sort_debt_sum_a_z, " CAST(Debt AS int) ASC "));
        list.add(new SortHelper.SortModel(SORT_DEBT_DESC, R.string.label_sort_debt_sum_z_a, " CAST(Debt AS int) DESC "));

        return list;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // With no filters the filter button is removed and the drawer relocked; the cast requires
        // the host to be DebtsListActivity.
        if (!hasFilters()) {
            menu.removeItem(R.id.menu_filter);
            ((DebtsListActivity) getToolbarActivity()).lockFiltersPanel();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_debt_title;
    }

    private void updateList() {
        mDebtsListCmd.update(mCustId, mRouteId, mSearchText, mSortOrder);
        mAdapter.setItems(mDebtsListCmd.getItems());
        updateTotalDebt();
    }

    private void initCustInfo() {
        // Column 0 of the first row is the customer id and column 2 the customer count; an empty
        // cursor leaves the defaults.
        try (Cursor cursor = DbCustomers.getCustomer()) {
            if (cursor.moveToFirst()) {
                mCustId = cursor.getInt(0);
                mCustCount = cursor.getInt(2);
            }
        }
    }

    private void updateTotalDebt() {
        String totalDebtStr = getString(R.string.label_debt_total);
        // The total uses the same customer, route and search text as the list but no sort order.
        String totalDebt = DbDebts.getTotalDebt(mCustId, mRouteId, mSearchText);
        SpannableString s = new SpannableString(String.format("%s %s", totalDebtStr, totalDebt));
        // The bold span starts at the space after the label and runs to the end of the string. For
        // a 6-character label and debt "150.00" the text is 13 characters, and characters 6 to 13,
        // " 150.00", are bold.
        s.setSpan(new StyleSpan(Typeface.BOLD), totalDebtStr.length(), totalDebtStr.length() + totalDebt.length() + 1, 0);

        mFragmentToolbar.setSubtitle(s);
        mFragmentToolbar.setSubtitleTextAppearance(getActivity(), R.style._TextAppearance_Body1);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));
    }
}
