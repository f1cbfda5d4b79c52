/*
 * Shows the promo activities for one outlet as a list, with search, sorting and client/brand
 * filters, and tells other fragments which promo was tapped. The outlet id comes from the
 * arguments built in getInstance, or from saved state after recreation. onCreate builds one list
 * command from the outlet id and a PromoFilterStateHolder. Every search, sort or filter callback
 * changes that holder, and updateList then reruns the command with it and hands the new rows to
 * the adapter. The adapter holds the current selection, and mSelectedEnable decides whether the
 * selected row is drawn highlighted.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class PromoListActivityFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    private static final String FORM_UUID = "{ECA2FBAC-845E-4795-B137-C2FF13346ADB}";

    /**
     * Created once in onCreate and reused by updateList, which reruns it with the current filter
     * state rather than building a new command.
     */
    private DbPromo.DbPromoActivitiesListCmd mPromoActivitiesListCmd;

    private static final String FILTER_TAG = "PromoListActivityFragment.FILTER_TAG";
    private static final String BUNDLE_OUTLET_ID = "PromoListActivityFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_SELECTED_PROMO = "PromoListActivityFragment.BUNDLE_SELECTED_PROMO";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";

    private long mOlId;
    private PromoFilterStateHolder mFilterStateHolder;
    private PromoListAdapter mAdapter;
    private long mSelectedPromo;
    private boolean mSelectedEnable = false;

    private static final int FILTER_ID_PROMO_CLIENT = 0;
    private static final int FILTER_ID_PROMO_BRAND = 1;

    private static final int SORT_DATE_ASC_ID = 1005;
    private static final int SORT_DATE_DESC_ID = 1006;
    private static final int SORT_NAME_ASC_ID = 1007;
    private static final int SORT_NAME_DESC_ID = 1008;

    /**
     * The outlet id travels in the arguments bundle, so it survives the system recreating the
     * fragment; onCreate reads it only on a fresh start.
     */
    public static PromoListActivityFragment getInstance(long olId) {
        PromoListActivityFragment promoListActivityFragment = new PromoListActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_OUTLET_ID, olId);
        promoListActivityFragment.setArguments(bundle);
        return promoListActivityFragment;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 1;

        // On a fresh start, filters start from a new holder and the selection is -1 so no row
        // matches. After recreation, the outlet, selection and filter state all come from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mFilterStateHolder = new PromoFilterStateHolder(false);
            mOlId = bundle.getLong(BUNDLE_OUTLET_ID);
            mSelectedPromo = -1;
        } else {
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            mOlId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mSelectedPromo = savedInstanceState.getLong(BUNDLE_SELECTED_PROMO);
        }
        mPromoActivitiesListCmd = DbPromo.createPromoList(mOlId, mFilterStateHolder, null);

        Logger.log(Event.PromoActivityList, Activity.Create);
    }

    @Override
    public void onCreateView(final LayoutInflater inflater, final FrameLayout rootView, Bundle savedState) {
        // The action bar, the connectivity views and the fragment toolbar are hidden here and
        // again in onResume, so they stay hidden each time the fragment returns to the foreground.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        // The adapter is seeded with the restored selection and with any highlight mode set
        // through enableSelected before the view existed.
        mAdapter = new PromoListAdapter(getActivity(), mPromoActivitiesListCmd.getItems(), mSelectedPromo);
        mAdapter.setSelectedEnable(mSelectedEnable);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        rootView.addView(listView);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PromoActivityList, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_OUTLET_ID, mOlId);
        // The selection is read from the adapter, which holds the current selection.
        outState.putLong(BUNDLE_SELECTED_PROMO, mAdapter.getSelectedPromo());
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
    }

    @Override
    public void onSearchChanged(String newText) {
        // Null text and text equal to the stored search are ignored, so the list is not queried
        // again for no change.
        if (newText != null && !newText.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(newText);
            updateList();
        }
    }

    //SORT
    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // mSortStr is one of the SQL ordering fragments built in getSortList, stored in the filter
        // state and used when the command reruns.
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter item) {
        super.onFilterSelected(item);
        switch (item.getFilterId()) {
            case FILTER_ID_PROMO_CLIENT:
                // A selected filter stores the chosen entry's int id, and a cleared one stores 0.
                mFilterStateHolder.setPromoClient(item.isSelected() ? ((ListItemValueModel) item.getFilterValue()).filterIntId : 0);
                break;
            case FILTER_ID_PROMO_BRAND:
                mFilterStateHolder.setPromoBrand(item.isSelected() ? ((ListItemValueModel) item.getFilterValue()).filterIntId : 0);
                break;
        }
        // Runs for any filter id, including ids not handled above, so the list is always queried
        // again.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Ordering by julianday of the local start of day compares calendar days only, so promos
        // starting on the same day tie whatever their time. COLLATE LOCALIZED is Android's SQLite
        // collation for ordering names by the device locale.
        sortList.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_promo_sort_date_asc), " julianday(DateFrom, 'localtime', 'start of day') ASC "));
        sortList.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_promo_sort_date_desc), " julianday(DateFrom, 'localtime', 'start of day') DESC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC_ID, getString(R.string.label_promo_sort_name_asc), " pa.Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC_ID, getString(R.string.label_promo_sort_name_desc), " pa.Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        // The client and brand filters are added only while hasFilters() reports none, so their
        // list adapters and database lookups are not rebuilt on later calls.
        if (!hasFilters()) {
            filtersList.put(FILTER_ID_PROMO_CLIENT, initPromoClientFilter());
            filtersList.put(FILTER_ID_PROMO_BRAND, initPromoBrandFilter());
        }
        return filtersList;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.add(0, R.id.ab_promo_dictionary_switch_mode, 0, R.string.label_promo_dictionary_mode).setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.log(Event.PromoActivityList, Activity.Click);
        // The row is found by position, because the adapter's getItemId gives -1 for every row and
        // the id argument carries nothing useful.
        long mPromoId = mAdapter.getItem(position).mPromoId;
        mAdapter.setSelectedPromo(mPromoId);
        mSelectedPromo = mPromoId;
        // The selection is always recorded, but it is drawn highlighted only in landscape.
        mAdapter.setSelectedEnable(isLandscape());
        // Every fragment in the same fragment manager that implements OnPromoSelectionListener
        // gets the promo id as a string.
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PromoDetailsActivity.OnPromoSelectionListener) {
                    ((PromoDetailsActivity.OnPromoSelectionListener) fragment).onPromoSelection(String.valueOf(mPromoId));
                }
            }
        }
    }

    /**
     * May be called before onCreateView; the flag is kept and applied when the adapter is created.
     */
    public void enableSelected(boolean enable) {
        mSelectedEnable = enable;
        if (mAdapter != null)
            mAdapter.setSelectedEnable(enable);
    }

    /**
     * Lists the client choices for this outlet; its id and FILTER_TAG tie it to the
     * FILTER_ID_PROMO_CLIENT branch of onFilterSelected.
     */
    private Filter initPromoClientFilter() {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbPromo.getClientFilter(mOlId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.label_promo_client_filter))
                .build();
    }

    private Filter initPromoBrandFilter() {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbPromo.getBrandFilter(mOlId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.label_promo_brand_filter))
                .build();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_promo_activity;
    }

    /**
     * The command is queried again with the current holder, and the adapter receives the new rows;
     * the selection id is kept even if that promo drops out of the results.
     */
    private void updateList() {
        mPromoActivitiesListCmd.update(mFilterStateHolder);
        mAdapter.setItems(mPromoActivitiesListCmd.getItems());
    }
}
