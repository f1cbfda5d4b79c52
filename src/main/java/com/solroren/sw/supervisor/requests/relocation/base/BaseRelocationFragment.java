/*
 * One page of the relocation screen: the list of installation, deinstallation or movement
 * requests, with search, sorting, filters, an expand-all toggle and a multi-select mode for
 * changing the status of several requests at once. Every search, sort or filter change is written
 * into one RelocationFilterState, and refreshList re-runs the page's query and hands its items to
 * the adapter. The status dialog reports to the hosting RelocationActivity, whose pager adapter
 * then refreshes every page.
 */
package com.solroren.sw.supervisor.requests.relocation.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.BaseRelocation;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.StatusDialog;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.UpdateTitlesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generic over the row type T. Subclasses supply only the query, the adapter, the request type and
 * the values of the list filters, and this class does everything else. The fragment is its own
 * ActionMode.Callback, so multi-select lives exactly as long as the action mode started in
 * startMultiSelect.
 */
public abstract class BaseRelocationFragment<T extends BaseRelocation> extends ToolbarFragment implements ActionMode.Callback,
        OnMultiSelectListener, OnExpandAllListener, BaseRelocationAdapter.OnItemSelectedListener,
        BaseRelocationAdapter.OnSelectedItemDetailsChangedListener {

    /**
     * Request code of the details screen; its RESULT_OK reloads the list.
     */
    public static final int REQUEST_CODE_DETAILS = 102;
    /**
     * Keys of the saved-instance bundle. The multi-select key is written from whether an action
     * mode is active, not from mIsMultiSelect.
     */
    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";
    private static final String BUNDLE_IS_ALL_EXPENDED = "BUNDLE_IS_ALL_EXPENDED";
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    /**
     * Tag under which the status dialog is shown in the activity's support fragment manager.
     */
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";

    /**
     * These ids are at once the keys of the SparseArray built in getFiltersList, the cases of
     * onFilterSelected and the cases of each subclass's getFilterValues, so a change must be made
     * in all three.
     */
    protected static final int FILTER_DEFAULT_ID = 0;
    protected static final int FILTER_STATUS_ID = 1;
    protected static final int FILTER_ORG_STRUCTURE_ID = 2;
    protected static final int FILTER_POS_TYPE_ID = 3;
    protected static final int FILTER_ACCEPTANCE_DATE = 4;
    protected static final int FILTER_EXPECTED_DATE = 5;
    protected static final int FILTER_POS_BRAND = 6;
    protected static final int FILTER_SYNC_POINT = 7;

    /**
     * getSelectedSortId always returns SORT_DATE_ASC_ID, which matches the sort order a new filter
     * state starts with.
     */
    public static final int SORT_DATE_ASC_ID = 1001;
    public static final int SORT_DATE_DESC_ID = 1002;
    public static final int SORT_STATUS_ASC_ID = 1003;
    public static final int SORT_STATUS_DESC_ID = 1004;
    /**
     * An ORDER BY fragment padded with spaces for splicing into SQL; the same constant is both the
     * initial sort and the first sort model, so the two agree.
     */
    private static final String SORT_DATE_ASC = " r.Date ASC ";

    /**
     * Non-null only between startSupportActionMode and onDestroyActionMode; most methods use it as
     * the multi-select flag.
     */
    private ActionMode mActionMode;
    /**
     * Chooses the select-all or unselect-all icon and title. refreshSelectMenuItemAndTitle
     * recomputes it from the counts, and onDestroyActionMode resets it.
     */
    private boolean mSelectedAll;
    private MenuItem mMultiSelectMenuItem;
    private MenuItem mExpandAllMenuItem;
    private ListViewEmpty mListView;
    /**
     * Flipped by the expand-all item, recomputed from the adapter's counts in
     * onRefreshExpandAllMenuItem, and saved across recreation.
     */
    private boolean mIsAllExpended;
    /**
     * Read only from the saved bundle, to restart multi-select in onCreateView; nothing else
     * updates it.
     */
    private boolean mIsMultiSelect;
    /**
     * Built once in onCreate, before any view exists, and attached to each new list view in
     * onCreateView.
     */
    protected BaseRelocationAdapter<T> mAdapter;
    protected RelocationFilterState mFilterState;
    /**
     * Stays null when the host doesn't implement OnDoneClickListener, and then the Done item does
     * nothing.
     */
    protected OnDoneClickListener mDoneClick;

    /**
     * The page's rows for the given filter state.
     */
    protected abstract List<T> loadItems(RelocationFilterState filterState);

    /**
     * adapterState is null on a fresh start, or the bundle from getAdapterState after a restore.
     */
    protected abstract BaseRelocationAdapter<T> createAdapter(List<T> items, Bundle adapterState);

    /**
     * Passed both to the status dialog and to the flag and document query for the selected ids.
     */
    protected abstract DetailsActivity.RequestType getRequestType();

    /**
     * Values of the list filter with the given id.
     */
    protected abstract List<ListItemValueModel> getFilterValues(int filterId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle adapterState = null;
        if (savedInstanceState != null) {
            mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mIsAllExpended = savedInstanceState.getBoolean(BUNDLE_IS_ALL_EXPENDED);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            adapterState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
        } else {
            // A fresh page has no filters and is sorted by date ascending.
            mFilterState = new RelocationFilterState(SORT_DATE_ASC);
        }

        // Rows are loaded synchronously here, so the adapter already holds data before
        // onCreateView attaches it.
        mAdapter = createAdapter(loadItems(mFilterState), adapterState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        super.onCreateView(inflater, layout, savedInstanceState);

        // The list is created in code and added to the frame layout that the toolbar fragment
        // provides.
        mListView = new ListViewEmpty(getActivity());
        mListView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listeners are set on each view creation. refreshList and the adapter callbacks
        // depend on them.
        mAdapter.setOnItemSelectedListener(this);
        mAdapter.setOnSelectedItemDetailsChangedListener(this);
        mListView.setAdapter(mAdapter);
        layout.addView(mListView);

        // Restores multi-select after recreation. It must come after the list and the toolbar
        // views exist, because startMultiSelect changes them, and the refresh puts the selected
        // count back into the title.
        if (mIsMultiSelect) {
            startMultiSelect();
            refreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDoneClickListener) {
            mDoneClick = (OnDoneClickListener) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the details screen reloads; any other result keeps the current rows.
        if (requestCode == REQUEST_CODE_DETAILS && resultCode == android.app.Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE, mFilterState);
        outState.putBoolean(BUNDLE_IS_ALL_EXPENDED, mIsAllExpended);
        // Whether the action mode is live is saved here, since mIsMultiSelect is not kept up to
        // date while the page runs.
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, (mActionMode != null));
        // Lets createAdapter restore the adapter's own state, such as its selection or expansion,
        // after recreation.
        outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortModels = new ArrayList<>();
        // The last argument is the ORDER BY text that onSortChanged copies into the filter state,
        // for example " r.RequestStatus DESC " for SORT_STATUS_DESC_ID.
        sortModels.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_request_to_repair_sort_date_asc), SORT_DATE_ASC));
        sortModels.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_request_to_repair_sort_date_desc), " r.Date DESC "));
        sortModels.add(new SortHelper.SortModel(SORT_STATUS_ASC_ID, getString(R.string.label_request_to_repair_sort_status_asc), " r.RequestStatus ASC "));
        sortModels.add(new SortHelper.SortModel(SORT_STATUS_DESC_ID, getString(R.string.label_request_to_repair_sort_status_desc), " r.RequestStatus DESC "));
        return sortModels;
    }

    @Override
    protected int getSelectedSortId() {
        return SORT_DATE_ASC_ID;
    }

    @Override
    public void onSearchChanged(String query) {
        // The query is stored in the filter state first, because refreshList reads its search text
        // from there.
        mFilterState.setSearchFilter(query);
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // mSortStr is one of the four fragments built in getSortList.
        mFilterState.setSortOrder(sortModel.mSortStr);
        refreshList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Filters are added only while hasFilters() returns false, so later calls return the
        // existing array without querying the values again.
        if (!hasFilters()) {
            // The subclass's simple name, for example "InstallationFragment", tags each filter
            // with its page.
            String tag = getClass().getSimpleName();
            // The "only unconfirmed" checkbox is offered only to users who may work with requests.
            if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
                Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_DEFAULT_ID, tag)
                        .setFilterName(getString(R.string.label_request_to_repair_only_unconfirmed_filter))
                        .build();
                // The checkbox starts from the stored state, so a restored page shows the choice
                // it had.
                filter.setSelected(mFilterState.isOnlyUnConfirmed());
                filters.put(FILTER_DEFAULT_ID, filter);
            }

            // Each call runs the subclass's value query at once, so the lists show the values that
            // exist when the filters are built.
            addListFilter(filters, tag, FILTER_STATUS_ID, R.string.label_request_to_repair_status_filter);
            addListFilter(filters, tag, FILTER_ORG_STRUCTURE_ID, R.string.label_request_to_repair_org_structure_filter);
            addListFilter(filters, tag, FILTER_POS_TYPE_ID, R.string.label_request_to_repair_pos_type_filter);
            addListFilter(filters, tag, FILTER_ACCEPTANCE_DATE, R.string.label_request_to_repair_date_filter);
            addListFilter(filters, tag, FILTER_EXPECTED_DATE, R.string.label_pos_expected_date);
            addListFilter(filters, tag, FILTER_POS_BRAND, R.string.label_pos_brand);
            addListFilter(filters, tag, FILTER_SYNC_POINT, R.string.label_request_to_repair_sync_point_filter);
        }
        return filters;
    }

    /**
     * Wraps the values from getFilterValues in a list adapter and files the filter under its id,
     * which later picks its case in onFilterSelected.
     */
    private void addListFilter(SparseArray<Filter> filters, String tag, int filterId, int nameRes) {
        ListAdapter adapter = new ListAdapter<>(getActivity(), getFilterValues(filterId));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, filterId, tag)
                .setFilterExtraData(adapter)
                .setFilterName(getString(nameRes))
                .build();
        filters.put(filterId, filter);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // The value is read for every filter but used only by the list cases. Null means the list
        // has no chosen value, and then each case stores its "no filter" fallback.
        ListItemValueModel value = (ListItemValueModel) filter.getFilterValue();
        switch (filter.getFilterId()) {
            case FILTER_DEFAULT_ID:
                mFilterState.setOnlyUnConfirmed(filter.isSelected());
                break;
            case FILTER_STATUS_ID:
                // A cleared int filter falls back to Integer.MIN_VALUE, while the string and
                // sync-point filters fall back to null.
                mFilterState.setStatusId(value != null ? value.filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ORG_STRUCTURE_ID:
                mFilterState.setOrgStructureId(value != null ? value.filterStringId : null);
                break;
            case FILTER_POS_TYPE_ID:
                mFilterState.setPosTypeId(value != null ? value.filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ACCEPTANCE_DATE:
                // Dates come as julian day numbers in text.
                mFilterState.setAcceptanceDate(value != null ? Double.parseDouble(value.filterStringId) : Double.MIN_VALUE);
                break;
            case FILTER_EXPECTED_DATE:
                mFilterState.setExpectedDate(value != null ? Double.parseDouble(value.filterStringId) : Double.MIN_VALUE);
                break;
            case FILTER_POS_BRAND:
                mFilterState.setPosBrand(value != null ? value.filterStringId : null);
                break;
            case FILTER_SYNC_POINT:
                // The sync point stores null when cleared, unlike the status and POS type filters.
                mFilterState.setSyncPointId(value != null ? value.filterIntId : null);
                break;
        }
        // Every branch reloads the list, including ids that have no case.
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears every field of the state, sort order aside, and then reloads.
        mFilterState.clearFilter();
        refreshList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // The expand-all item reuses the select-all menu id. When the rows are expanded it shows
        // the hide-details title and the ic_add_list icon.
        mExpandAllMenuItem = menu.add(Menu.NONE, R.id.request_repair_select_all_menu, Menu.NONE,
                mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details)
                .setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
        MenuItemCompat.setShowAsAction(mExpandAllMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        // Done is always shown, and a click passes control to the host through mDoneClick.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE, R.string.label_ol_limit_sb_done)
                .setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.request_repair_select_all_menu:
                // The flag is flipped and pushed to the adapter. onRefreshExpandAllMenuItem then
                // recomputes it from the counts, so on an empty list it goes back to false.
                mIsAllExpended = !mIsAllExpended;
                mAdapter.setAllExpended(mIsAllExpended);
                onRefreshExpandAllMenuItem();
                return true;
            case R.id.request_repair_done:
                if (mDoneClick != null) {
                    mDoneClick.onDoneClick();
                }
                return true;
            case R.id.request_to_repair_menu_status:
                // The screen's status item: with nothing selected it opens multi-select so that
                // requests can be picked, otherwise the status dialog of the selection.
                if (mActionMode == null) {
                    startMultiSelect();
                    refreshSelectMenuItemAndTitle();
                } else {
                    showStatusDialog();
                }
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Opens the status dialog for the selected requests that may change status; it answers the
     * hosting activity.
     */
    private void showStatusDialog() {
        // A copy of the adapter's map from request id to status, so the dialog gets a snapshot.
        // Its keys are also the ids passed to getFlagAndDocsData.
        HashMap<String, Integer> statuses = new HashMap<>(mAdapter.mSelectedItemsStatuses);
        // With no statuses collected, no dialog opens.
        if (statuses.isEmpty()) {
            return;
        }
        String[] ids = statuses.keySet().toArray(new String[0]);
        // The adapter's selected count goes in separately from the size of the map.
        StatusDialog.newInstance(statuses, getRequestType(),
                DbRequestRelocation.getFlagAndDocsData(ids, getRequestType()), mAdapter.getSelectedItemsCount())
                .show(getActivity().getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Reloads the rows with the current filter state; the titles carry counts, so the activity
     * refreshes them too.
     */
    public void refreshList() {
        // Returns early when it is called before onCreate has built the adapter.
        if (mAdapter == null) {
            return;
        }
        // The reload is synchronous and replaces the rows held by the adapter.
        mAdapter.setItems(loadItems(mFilterState));
        // The reload can change how many rows are selected, so the count in the title is
        // recomputed while multi-select is on.
        if (mActionMode != null) {
            refreshSelectMenuItemAndTitle();
        }
        if (getActivity() instanceof UpdateTitlesListener) {
            ((UpdateTitlesListener) getActivity()).refreshTabsTitle();
        }
    }

    @Override
    public void onSelectedItemDetailsChanged(Intent intent) {
        // The adapter asks for the details screen, and its RESULT_OK comes back through
        // onActivityResult and reloads the list.
        startActivityForResult(intent, REQUEST_CODE_DETAILS);
    }

    /**
     * Hides the toolbar and its group with INVISIBLE, so they keep their space, switches the list
     * to multiple choice, and starts the action mode; that calls onCreateActionMode. It does not
     * check for an existing mode, so callers do.
     */
    void startMultiSelect() {
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter.setMultiSelectEnabled(true);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    @Override
    public void onStartMultiSelect() {
        // The guard prevents a second action mode when the adapter asks again.
        if (mActionMode == null) {
            startMultiSelect();
        }
    }

    @Override
    public void onRefreshSelectMenuItemAndTitle() {
        if (mActionMode != null) {
            refreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public void onRefreshExpandAllMenuItem() {
        // All rows expanded counts as expanded, so the item then offers to collapse.
        mIsAllExpended = mAdapter.getCount() > 0 && mAdapter.getExpandedItemsCound() >= mAdapter.getCount();
        // The adapter can call this before the toolbar menu has been created.
        if (mExpandAllMenuItem != null) {
            mExpandAllMenuItem.setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
            mExpandAllMenuItem.setTitle(mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details);
        }
    }

    @Override
    public void onItemSelected() {
        // Deselecting the last row ends the action mode, and onDestroyActionMode then shows the
        // toolbar again.
        if (mAdapter.getSelectedItemsCount() == 0 && mActionMode != null) {
            mActionMode.finish();
        } else {
            onRefreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The select-all item takes its label and icon from mSelectedAll at the moment the mode is
        // created.
        mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE,
                mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        // Uses the same id as the status branch in onMenuItemClick, but here the click is handled
        // by onActionItemClicked.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_to_repair_menu_status, Menu.NONE,
                R.string.label_request_to_repair_status).setIcon(R.drawable._ic_ab_status),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports the menu as unchanged; the items are updated directly through
        // mMultiSelectMenuItem.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_menu_multiselect:
                // The flag is flipped for the adapter, then recomputed from the counts by the
                // refresh that follows.
                mSelectedAll = !mSelectedAll;
                mAdapter.selectAll(mSelectedAll);
                refreshSelectMenuItemAndTitle();
                return true;
            case R.id.request_to_repair_menu_status:
                showStatusDialog();
                return true;
        }
        // Unhandled ids return false so the click falls through.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing these ends multi-select for onSaveInstanceState too. The reset of mSelectedAll
        // makes the next mode start with "select all".
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        mFragTollbarGroup.setVisibility(View.VISIBLE);
        mSelectedAll = false;
    }

    private void refreshSelectMenuItemAndTitle() {
        final int itemsFound = mAdapter.getSelectedItemsCount();
        // For example, 3 selected of 3 rows gives true and shows "unselect all"; 0 selected of 0
        // rows also gives true.
        mSelectedAll = (itemsFound == mAdapter.getCount());

        if (mMultiSelectMenuItem != null) {
            mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
            mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        }
        if (mActionMode != null) {
            // The action mode's title is just the number of selected rows, for example "3".
            mActionMode.setTitle("" + itemsFound);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_relocation_request_title;
    }
}
