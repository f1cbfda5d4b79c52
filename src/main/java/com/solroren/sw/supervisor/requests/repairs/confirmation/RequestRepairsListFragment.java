/*
 * Shows the list of repair requests for confirmation, with search, sorting, filters, an expand-all
 * toggle and a multi-select mode for changing the status of several requests at once. Every
 * search, sort or filter change is written into one RepairsListFilterStateHolder, and refreshList
 * then re-runs the database command and hands its items to the adapter. Multi-select runs as an
 * AppCompat action mode with this fragment as its callback; its status button opens a StatusDialog
 * that reports back through save. The temporary table is prepared in onCreate before the first
 * query and emptied in onDestroy.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RequestRepairsListFragment extends ToolbarFragment implements ActionMode.Callback,
        RequestRepairsListAdapter.OnItemSelectedListener, StatusDialog.IOnSaveCallBack {

    /**
     * Request code the fragment matches in onActivityResult; only a result with this code and
     * RESULT_OK refreshes the list.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Keys for the instance-state Bundle; onCreate must read back exactly what onSaveInstanceState
     * writes under these names.
     */
    private static final String BUNDLE_FILTER_STATE_HOLDER = "BUNDLE_FILTER_STATE_HOLDER";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";
    private static final String BUNDLE_IS_ALL_EXPENDED = "BUNDLE_IS_ALL_EXPENDED";
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    /**
     * Filter ids serve both as keys in the SparseArray built by getFiltersList and as the cases in
     * onFilterSelected, so the two places must use the same values.
     */
    private static final int FILTER_DEFAULT_ID = 0;
    private static final int FILTER_STATUS_ID = 1;
    private static final int FILTER_ORG_STRUCTURE_ID = 2;
    private static final int FILTER_POS_TYPE_ID = 3;
    private static final int FILTER_DATE = 4;
    private static final int FILTER_BREAKAGE = 5;
    private static final int FILTER_WAREHOUSE = 6;
    private static final int FILTER_OUTLET = 7;
    private static final int FILTER_SERVICE_CENTER = 8;
    private static final int FILTER_SYNC_POINT = 9;
    private static final String FILTER_TAG = "RequestRepairsConfirmation.FILTER_TAG";
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";
    /**
     * Sort ids pair with the SQL ORDER BY fragments in getSortList; getSelectedSortId returns the
     * first one as the default.
     */
    public static final int SORT_DATE_ASC_ID = 1001;
    public static final int SORT_DATE_DESC_ID = 1002;
    public static final int SORT_STATUS_ASC_ID = 1003;
    public static final int SORT_STATUS_DESC_ID = 1004;

    /**
     * Non-null only while the multi-select action mode is running; onSaveInstanceState uses this,
     * not mIsMultiSelect, to record whether multi-select was on.
     */
    private ActionMode mActionMode;
    private boolean mSelectedAll;
    /**
     * Select-all item of the action mode menu, kept so refreshSelectMenuItemAndTitle can change
     * its icon and title; null outside the action mode.
     */
    private MenuItem mMultiSelectMenuItem;
    private RequestRepairsListAdapter mAdapter;
    private ListViewEmpty mListView;
    /**
     * Whether every row shows its details; toggled from the toolbar and passed to the adapter with
     * setAllExpended.
     */
    private boolean mIsAllExpended;
    /**
     * Read only from restored state, so that onCreateView can reopen multi-select after a
     * recreation.
     */
    private boolean mIsMultiSelect;
    protected OnDoneClickListener mDoneClick;
    /**
     * Database command that holds the current rows; refreshList calls update with the filter state
     * and then reads getItems again.
     */
    private DbRepairsList.DbRepairsListCmd dbRepairsListCmd;
    private RepairsListFilterStateHolder mRepairsListFilterStateHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle adapterState = null;
        // On recreation the filters, the expand and multi-select flags and the adapter's own state
        // all come from the Bundle; a first start gets an empty filter holder.
        if (savedInstanceState != null) {
            mRepairsListFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER);
            mIsAllExpended = savedInstanceState.getBoolean(BUNDLE_IS_ALL_EXPENDED);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            adapterState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
        } else {
            mRepairsListFilterStateHolder = new RepairsListFilterStateHolder();
        }

        // The temporary table has to exist before getRepairsList runs the first query below.
        DbRepairsList.initTempTable();

        mShowNavigationBack = true;
        dbRepairsListCmd = DbRepairsList.getRepairsList(mRepairsListFilterStateHolder);

        // The lambda ignores its arguments and simply reloads the list, so any change the adapter
        // reports gets the same full refresh as a filter change.
        mAdapter = new RequestRepairsListAdapter(getActivity(), dbRepairsListCmd.getItems(),
                this, (map, newStatus, expectedCount) -> refreshList(), adapterState);

        Logger.log(Event.RequestRepairsList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        super.onCreateView(inflater, layout, savedInstanceState);
        // The count in brackets comes from the database on each call, and refreshList rebuilds the
        // same title after every reload so it stays current.
        mFragmentToolbar.setTitle(getString(R.string.label_pos_request_repair) + "(" +
                DbRepairsList.getCountOfUnconfirmedRepairs(false) + ")");

        mListView = new ListViewEmpty(getActivity());
        // FlowLayout.LayoutParams fill the parent in both directions; the list is the only view
        // added to the frame.
        mListView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter.setOnItemSelectedListener(this);
        mListView.setAdapter(mAdapter);
        layout.addView(mListView);

        // Multi-select is resumed only here, after the list view exists, because startMultiSelect
        // sets its choice mode and refreshSelectMenuItemAndTitle needs the action mode menu item.
        if (mIsMultiSelect) {
            startMultiSelect();
            refreshSelectMenuItemAndTitle();
        }

        // A StatusDialog shown before a recreation is brought back by the fragment manager without
        // a callback, so it is found by tag and pointed at this fragment again.
        StatusDialog dialog = (StatusDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setSaveCallBack(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.RequestRepairsList, Activity.Open);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity is expected to implement OnDoneClickListener; if it doesn't, the
        // cast throws ClassCastException, and if the context is not an activity mDoneClick stays
        // null.
        if (context instanceof android.app.Activity) {
            mDoneClick = (OnDoneClickListener) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other results, cancelled ones included, leave the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER, mRepairsListFilterStateHolder);
        outState.putBoolean(BUNDLE_IS_ALL_EXPENDED, mIsAllExpended);
        // Stores whether the action mode is live right now, so a mode closed since the last
        // restore isn't reopened.
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, (mActionMode != null));
        outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Pairs with initTempTable in onCreate; clears the rows used only by this screen.
        DbRepairsList.removeTempTableData();
        super.onDestroy();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortModels = new ArrayList<>();
        // Each model holds a raw ORDER BY fragment on the table alias r; onSortChanged passes
        // mSortStr straight into the filter holder, so the alias must match the query in
        // DbRepairsList.
        sortModels.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_request_to_repair_sort_date_asc), " r.POSRepairsDate ASC "));
        sortModels.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_request_to_repair_sort_date_desc), " r.POSRepairsDate DESC "));
        sortModels.add(new SortHelper.SortModel(SORT_STATUS_ASC_ID, getString(R.string.label_request_to_repair_sort_status_asc), " r.Status ASC "));
        sortModels.add(new SortHelper.SortModel(SORT_STATUS_DESC_ID, getString(R.string.label_request_to_repair_sort_status_desc), " r.Status DESC "));

        return sortModels;
    }

    @Override
    public void onSearchChanged(String query) {
        // Each new query text reloads the list at once, with no debounce.
        mRepairsListFilterStateHolder.setSearchFilter(query);
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel mSelectedSortModel) {
        mRepairsListFilterStateHolder.setSortOrder(mSelectedSortModel.mSortStr);
        refreshList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Filters are built only the first time; once the toolbar holds them this just returns the
        // inherited array unchanged.
        if (!hasFilters()) {
            // The "only unconfirmed" checkbox is added only for users StatusMatrix allows to work
            // with repair requests, and its tick is taken from the saved filter state.
            if (StatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
                Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_DEFAULT_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_request_to_repair_only_unconfirmed_filter))
                        .build();
                filter.setSelected(mRepairsListFilterStateHolder.isOnlyUnConfirmed());
                filters.put(FILTER_DEFAULT_ID, filter);
            }

            // Each list filter gets its own ListAdapter filled from a DbRepairsList query; the
            // order of the puts below does not matter because the SparseArray is keyed by filter
            // id.
            ListAdapter adapter = new ListAdapter<>(getActivity(), DbRepairsList.getStatusFilter());
            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_status_filter))
                    .build();

            filters.put(FILTER_STATUS_ID, filter);


            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getOrgstructureFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ORG_STRUCTURE_ID, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_org_structure_filter))
                    .build();

            filters.put(FILTER_ORG_STRUCTURE_ID, filter);


            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getPosTypeFilter());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_POS_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_pos_type_filter))
                    .build();

            filters.put(FILTER_POS_TYPE_ID, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getAcceptanceDateFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_DATE, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_date_filter))
                    .build();

            filters.put(FILTER_DATE, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getBreakagesFilter());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BREAKAGE, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_breakage_filter))
                    .build();

            filters.put(FILTER_BREAKAGE, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getWarehousesFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_WAREHOUSE, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_warehouse_filter))
                    .build();

            filters.put(FILTER_WAREHOUSE, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getOutletsFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_outlet_filter))
                    .build();

            filters.put(FILTER_OUTLET, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getServiceCenterFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SERVICE_CENTER, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_service_center_filter))
                    .build();

            filters.put(FILTER_SERVICE_CENTER, filter);

            adapter = new ListAdapter<>(getActivity(), DbRepairsList.getSyncPointFilter(getActivity()));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_request_to_repair_sync_point_filter))
                    .build();

            filters.put(FILTER_SYNC_POINT, filter);
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // A null filter value means the filter was cleared, and each branch then stores a sentinel
        // instead: Integer.MIN_VALUE or Long.MIN_VALUE for numeric ids, null for string ids,
        // Double.MIN_VALUE for the date.
        switch (filter.getFilterId()) {
            case FILTER_DEFAULT_ID:
                mRepairsListFilterStateHolder.setOnlyUnConfirmed(filter.isSelected());
                break;
            case FILTER_STATUS_ID:
                // Status, POS type, breakage, service centre and sync point take filterIntId,
                // while org structure, warehouse, date and outlet take filterStringId.
                int status = Integer.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    status = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                }
                mRepairsListFilterStateHolder.setStatusId(status);
                break;
            case FILTER_ORG_STRUCTURE_ID:
                String orgStructure = null;
                if (filter.getFilterValue() != null) {
                    orgStructure = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                }
                mRepairsListFilterStateHolder.setOrgStructureId(orgStructure);
                break;
            case FILTER_POS_TYPE_ID:
                int posType = Integer.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    posType = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                }
                mRepairsListFilterStateHolder.setPosTypeId(posType);
                break;
            case FILTER_DATE:
                double acceptanceDate = Double.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    String date = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                    // The date id arrives as text and is parsed here; a string that isn't a number
                    // throws NumberFormatException.
                    acceptanceDate = Double.parseDouble(date);
                }
                mRepairsListFilterStateHolder.setAcceptanceDate(acceptanceDate);
                break;
            case FILTER_BREAKAGE:
                int breakage = Integer.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    breakage = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                }
                mRepairsListFilterStateHolder.setBreakageId(breakage);
                break;
            case FILTER_WAREHOUSE:
                String warehouse = null;
                if (filter.getFilterValue() != null) {
                    warehouse = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                }
                mRepairsListFilterStateHolder.setPosWarehouseId(warehouse);
                break;
            case FILTER_OUTLET:
                long outlet = Long.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    String outletStr = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                    // The outlet id is also carried as text and parsed to a long; a value that
                    // isn't a number throws NumberFormatException.
                    outlet = Long.parseLong(outletStr);
                }
                mRepairsListFilterStateHolder.setOutletId(outlet);
                break;
            case FILTER_SERVICE_CENTER:
                int serviceCenter = Integer.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    serviceCenter = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                }
                mRepairsListFilterStateHolder.setServiceCenterId(serviceCenter);
                break;
            case FILTER_SYNC_POINT:
                int syncPointId = Integer.MIN_VALUE;
                if (filter.getFilterValue() != null) {
                    syncPointId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                }
                mRepairsListFilterStateHolder.setSyncPointId(syncPointId);
                break;
        }
        // Reached for every filter id, including ids not handled above, so a refresh always
        // follows a selection.
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The toolbar clears its own filters first, then the holder is cleared so the next query
        // runs without any conditions.
        mRepairsListFilterStateHolder.clearFilter();
        refreshList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // Despite its id, this item toggles expanded details; its title and icon follow
        // mIsAllExpended so they survive recreation.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_select_all_menu, Menu.NONE,
                mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details)
                .setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        // The done item is always shown and hands control to the hosting activity through
        // mDoneClick.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE, R.string.label_ol_limit_sb_done)
                .setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.request_repair_select_all_menu:
                // The new flag sets both the item's look and the adapter, keeping the icon, title
                // and rows in step.
                mIsAllExpended = !mIsAllExpended;
                item.setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
                item.setTitle(mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details);
                mAdapter.setAllExpended(mIsAllExpended);
                return true;
            case R.id.request_repair_done:
                mDoneClick.onDoneClick();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_repair;
    }

    /**
     * Hides both toolbar parts so the action mode bar takes their place, and turns on multiple
     * choice in the list and in the adapter before the mode starts.
     */
    void startMultiSelect() {
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter.setMultiSelectEnabled(true);
        // Starting the mode calls onCreateActionMode, which creates mMultiSelectMenuItem.
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    private void refreshList() {
        // The command runs its query again with the current filter state, and the adapter gets the
        // fresh items.
        dbRepairsListCmd.update(mRepairsListFilterStateHolder);
        mAdapter.setItems(dbRepairsListCmd.getItems());
        mFragmentToolbar.setTitle(getString(R.string.label_pos_request_repair) + "(" + DbRepairsList.getCountOfUnconfirmedRepairs(false) + ")");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The select-all item starts in whichever state mSelectedAll holds and is kept in a field
        // so it can be updated as the selection changes.
        mMultiSelectMenuItem = menu.add(
                Menu.NONE,
                R.id.ab_menu_multiselect,
                Menu.NONE,
                mSelectedAll
                        ? R.string.ab_label_unselect_all
                        : R.string.ab_label_select_all)
                .setIcon(mSelectedAll
                        ? R.drawable._ic_ab_unselect
                        : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.request_to_repair_menu_status, Menu.NONE,
                R.string.label_request_to_repair_status).setIcon(R.drawable._ic_ab_status),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that this method made no change to the menu.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Flipping mSelectedAll selects or clears every row; refreshSelectMenuItemAndTitle
                // then works the flag out again from the counts.
                mSelectedAll = !mSelectedAll;
                mAdapter.selectAll(mSelectedAll);
                refreshSelectMenuItemAndTitle();
                return true;
            case R.id.request_to_repair_menu_status:
                Set<Long> selectedRepairIds = mAdapter.getSelectedItems();
                // The selected ids are copied into an array and joined with commas for the status
                // query, so ids 5 and 9 become the string "5,9".
                long[] primitiveRepairIds = new long[selectedRepairIds.size()];

                int i = 0;
                for (Long id : selectedRepairIds) {
                    primitiveRepairIds[i] = id;
                    i++;
                }
                HashMap<Long, Integer> data = DbRequestRepairs.getStatuses(StringUtils.join(ArrayUtils.toObject(primitiveRepairIds), ","));

                // The dialog opens only when at least one selected request has a status it can
                // move to; otherwise the tap does nothing.
                boolean hasAvailableStatuses = StatusMatrix.getInstance().hasAvailableStatuses(data);
                if (hasAvailableStatuses) {
                    StatusDialog dialog = StatusDialog.newInstance(data, mAdapter.getSelectedItemsCount());
                    // The dialog cannot be cancelled, so it is closed only from within; its tag
                    // lets onCreateView find it again after recreation.
                    dialog.setCancelable(false);
                    dialog.setSaveCallBack(this);
                    dialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG);
                }
                return true;
        }
        // Any other item is reported as unhandled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        destroyActionMode();
    }

    /**
     * Resets the multi-select state and shows the toolbar again; it changes only fields and
     * visibility, so it can run twice when finishing the mode also calls onDestroyActionMode.
     */
    private void destroyActionMode() {
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        mFragTollbarGroup.setVisibility(View.VISIBLE);
        mSelectedAll = false;
    }

    @Override
    public void onItemSelected() {
        // Clearing the last selected row closes multi-select instead of leaving an empty action
        // mode open.
        if (mAdapter.getSelectedItemsCount() == 0) {
            mActionMode.finish();
            destroyActionMode();
        } else {
            refreshSelectMenuItemAndTitle();
        }
    }

    private void refreshSelectMenuItemAndTitle() {
        final int itemsFound = mAdapter.getSelectedItemsCount();

        // Select-all counts as on when every row in the adapter is selected; for example 3
        // selected out of 3 rows shows the unselect icon, and 2 of 3 shows select-all.
        mSelectedAll = (itemsFound == mAdapter.getCount());

        // Needs mMultiSelectMenuItem set by onCreateActionMode, so it is only called while the
        // action mode is running.
        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect
                : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all
                : R.string.ab_label_select_all);
        if (mActionMode != null) {
            // The action mode title is just the number of selected rows.
            mActionMode.setTitle("" + itemsFound);
        }
    }

    @Override
    public void save(HashMap<Long, Integer> data, int newStatus, int requestSelectedCount) {
        ArrayList<Long> pdsIDsAllowedForBatchMode = new ArrayList<>();

        // Only requests whose current status allows a transition are saved
        for (Map.Entry<Long, Integer> entry : data.entrySet()) {
            if (StatusMatrix.getInstance().hasAvailableStatuses(entry.getValue(), entry.getKey())) {
                pdsIDsAllowedForBatchMode.add(entry.getKey());
            }
        }
        // The kept ids are copied into a Long array in list order for the batch save.
        Long[] primitiveRepairsIds = new Long[pdsIDsAllowedForBatchMode.size()];
        pdsIDsAllowedForBatchMode.toArray(primitiveRepairsIds);
        // saveStatusChanges returns how many requests it changed, and the list is reloaded before
        // the toast so the rows show the new statuses.
        final int applied = DbRepairsList.saveStatusChanges(primitiveRepairsIds, newStatus);
        refreshList();
        // The toast shows the number applied against the number selected; for example, if 4
        // requests were selected and 3 were allowed and saved, it shows 3 and 4.
        Toast.makeText(
                getContext(),
                String.format(getString(R.string.label_request_to_repair_approved_requests),
                        applied,
                        requestSelectedCount),
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected int getSelectedSortId() {
        // Always starts with ascending date, the first entry of getSortList.
        return SORT_DATE_ASC_ID;
    }
}
