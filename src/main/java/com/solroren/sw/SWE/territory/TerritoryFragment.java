/*
 * Lists the outlets of the territory, loaded by a DbTerritory command built from a ListState that
 * holds the filter, sort, search, selection and action-mode flag. The ListState is shared with the
 * filter holder and the adapter. Filter, sort and search callbacks change it and call refreshList,
 * which reruns the command and pushes the new rows to the adapter. When the activity is started in
 * selection mode, a tap toggles the outlet in the selected set and opens an action mode whose Done
 * saves the set to today's route and finishes the activity; otherwise a tap opens the outlet's own
 * activity. Menu items open request creation, the requests list, a report for the listed outlets,
 * or a map of them behind a location permission check.
 */
package com.solroren.sw.SWE.territory;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.RequestsNotificationsDialog;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

public class TerritoryFragment extends ToolbarFragment implements ActionMode.Callback, AdapterView.OnItemClickListener
{
    public static final String BUNDLE_REQUESTS_NOTIFICATIONS_SHOW = "TerritoryFragment.BUNDLE_REQUESTS_NOTIFICATIONS_SHOW";
    public static final String BUNDLE_LIST_STATE_KEY = "TerritoryFragment.BUNDLE_LIST_STATE_KEY";
    /**
     * Scroll position and the pending request are kept in the bundle so they survive recreation.
     */
    private static final String BUNDLE_SCROLL_POSITION = "TerritoryFragment.BUNDLE_SCROLL_POSITION";
    private static final String BUNDLE_REQUEST_INFO_MODEL = "TerritoryFragment.BUNDLE_REQUEST_INFO_MODEL";

    /**
     * Request code matched in onRequestPermissionsResult to launch the map once the location
     * prompt is granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so its fields decide what the list
     * shows after recreation.
     */
    private ListState mListState;
    private TerritoryFilterHolder mFilterHolder;
    private OutletsTerritoryAdapter mAdapter;
    /**
     * Read once in onCreate from the host intent, and false when the intent has no extras.
     */
    private boolean mIsSelectingEnabled;
    private ActionMode mActionMode;
    private Menu mActionModeMenu;
    /**
     * Captured in onPause and restored in onCreateView before setSelection.
     */
    private int mFirstVisibleListPosition;
    /**
     * Keeps the unviewed-requests dialog to one showing per fragment, including across recreation,
     * because the flag is saved.
     */
    private boolean mIsRequestsNotificationsShow = false;
    /**
     * The request chosen before the territory dialog opens; it is saved so startRequestActivity
     * can still read it when the dialog answers after recreation.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;
    private ListViewEmpty mListViewEmpty;
    /**
     * Created in onCreateView and null before it runs; it holds the SQL reused for reports and the
     * filter expression.
     */
    private DbTerritory.DbOutletsCmd mDbOutletsCmd;

    private static final String FORM_UUID = "{68C95E72-15F6-48EB-BFCD-E919BA37EEEF}";

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_Territory.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Restores whether the requests dialog was already shown, or keeps false on first
        // creation.
        mIsRequestsNotificationsShow = savedInstanceState != null ? savedInstanceState.getBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW) : mIsRequestsNotificationsShow;

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mIsSelectingEnabled = extras.getBoolean(TerritoryActivity.EXTRAS_SELECTION_MODE, false);
        }

        // A fresh ListState takes the selection flag only on first creation; a restored one keeps
        // its own state.
        mListState = savedInstanceState != null ? (ListState) savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY) : new ListState(mIsSelectingEnabled);
        mFilterHolder = new TerritoryFilterHolder(getActivity(), mListState, false, false);
        Logger.log(Event.Territory, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        //set title
        mFragmentToolbar.setTitle(R.string.label_title_territory);

        // Inflated without a parent and added to the container by hand at the end of this method.
        View layout = inflater.inflate(R.layout.frg_territory_list, null);

        mListViewEmpty = (ListViewEmpty)layout.findViewById(R.id.frg_territory_list_view);
        // Runs the outlet query with the current ListState; refreshList reuses the same command.
        mDbOutletsCmd = DbTerritory.getOutlets(mListState);
        mAdapter = new OutletsTerritoryAdapter(getActivity(), mDbOutletsCmd.getItems(), mListState,
                this::requestActivityCall);
        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);

        if (savedInstanceState != null) {
            mFirstVisibleListPosition = savedInstanceState.getInt(BUNDLE_SCROLL_POSITION, 0);
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel)savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);
        }
        // On first creation the position is 0, so the list starts at the top.
        mListViewEmpty.setSelection(mFirstVisibleListPosition);

        View valueContainer = layout.findViewById(R.id.territory_value_container);
        // The sum and count summary is hidden while selecting outlets.
        valueContainer.setVisibility(mIsSelectingEnabled? View.GONE: View.VISIBLE);

        String[] sumValues = DbTerritory.getSumValues();
        TextView qty = (TextView) layout.findViewById(R.id.territory_qty_value);
        TextView value = (TextView) layout.findViewById(R.id.territory_sum_value);
        // Index 0 holds the currency sum and index 1 the outlet count; each is shown in bold under
        // its label.
        value.setText(Html.fromHtml(String.format(getString(R.string.label_outlet_summary_currency_sum), DbCountryInfo.getCurrencyName())
                + "<br/><b>" + sumValues[0] + "</b>"));
        qty.setText(Html.fromHtml(getString(R.string.label_outlet_count) + "<br/><b>" + sumValues[1] + "</b>"));

        container.addView(layout);

        // A territory dialog that survived recreation still holds a consumer from the old
        // fragment, so it is pointed back at this one.
        checkTerritoryDialogOpen();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.Territory, Activity.Open);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // The two request items are added only when the B_MARS_MODE preference is set.
        if(Preferences.getObj().B_MARS_MODE.get()) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_request, Menu.NONE, R.string.label_requests);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            menuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_create_outlet, Menu.NONE, R.string.label_outlet_request_menu_create_outlet);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        MenuItem menuItem = menu.add(Menu.NONE, R.id.territory_action_bar_show_map, Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        menuItem = menu.add(Menu.NONE, R.id.territory_action_bar_report, Menu.NONE, R.string.label_reports);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                Logger.log(Event.TerritoryFormFilters, Activity.Open);
                break;
            case R.id.svm_territory_action_bar_create_outlet:
                // A new outlet has no id yet, so 0 is passed as the outlet id.
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L));
            	return true;
            case R.id.svm_territory_action_bar_request:
                Intent intent = new Intent(getActivity(), RequestsListActivity.class);
                getActivity().startActivity(intent);
                return true;
            case R.id.territory_action_bar_report:
                // Outlet ids come from the same SQL as the visible list, so the report covers
                // exactly the filtered outlets.
                String outletIds = DbReport.getOutletIds(mDbOutletsCmd.getSqlCommand());
                Intent newReportIntent = new Intent(getActivity(), ReportActivity.class);
                newReportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Territory.getValue());
                newReportIntent.putExtra("BUNDLE_OUTLETS_lIST", outletIds);
                getActivity().startActivity(newReportIntent);
                return true;

            case R.id.territory_action_bar_show_map:
                Permissions permissionsLocationMap = Permissions.getPermissionToLocation();
                permissionsLocationMap.setToSnackBarView(R.id.frg_territory_list_view);

                // When permission is already held the map opens at once; otherwise the user is
                // prompted and onRequestPermissionsResult opens it on grant.
                if (Permissions.checkPermission(this, permissionsLocationMap, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                return true;

            default:
                break;
        }
        // The filter item only logs here and leaves the handling to the superclass.
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity()
    {
        // Joins the ids of the rows now in the adapter, e.g. ids 5, 9 and 12 give "5, 9, 12"; an
        // empty list gives an empty string.
        StringBuilder outletList = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            if (outletList.length() > 0){
                outletList.append(", ");
            }
            outletList.append(mAdapter.getItem(i).mId);
        }

        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", outletList.toString());
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reopens the action mode when the restored ListState says it was open before recreation.
        if(mIsSelectingEnabled) {
            onActionMode(mListState.mIsActionMode);
        }
        // The dialog is shown only once and only while unviewed requests exist.
        if(!mIsRequestsNotificationsShow && DbRequests.hasNotViewedRequests()){
            RequestsNotificationsDialog
                    .newInstance()
                    .show(getFragmentManager(), "requests_notifications_list");
            mIsRequestsNotificationsShow = true;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The view is still alive here, so the top row is recorded before onSaveInstanceState
        // reads it.
        mFirstVisibleListPosition = mListViewEmpty.getFirstVisiblePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW, mIsRequestsNotificationsShow);
        outState.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> list = super.getFiltersList();
        // On the first call the holder builds the filters; if a default "route" custom filter
        // exists it is applied at once by refreshing the list.
        if(!hasFilters()) {
            boolean haveDefaultFilters =  CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true);
            mFilterHolder.initFiltersList(list, haveDefaultFilters);
            if (haveDefaultFilters) {
                refreshList();
            }
        } else
        {
            // Later calls only hand the existing list to the holder.
            mFilterHolder.setFiltersList(list);
        }
        return list;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> list)
    {
        super.reinitFilters(list);

        mFilterHolder.reinitFilters(list);
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);

        mFilterHolder.onFilterSelected(filter);
        // Each filter change reruns the query right away.
        refreshList();
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();

        mFilterHolder.resetFilters();
        refreshList();
    }

    @Override
    public boolean filterValidate(String filterText)
    {
        boolean isValid = true;
        String customFilterBackup = mListState.mCustomFilter;
        // Null or unchanged text counts as valid without running a query.
        if (filterText != null && !TextUtils.equals(customFilterBackup,filterText)) {
            // The candidate is placed in the ListState only long enough to validate it and is then
            // restored, so validation never changes the shown list.
            mListState.mCustomFilter = filterText;
            isValid = DbTerritory.validateFilterQuery(mListState);
            mListState.mCustomFilter = customFilterBackup;
        }
        return isValid;
    }

    @Override
    public String getFilterSqlExpression()
    {
        return mDbOutletsCmd == null ? null : mDbOutletsCmd.getSqlFilter().toString();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel)
    {
        // Only the sort string changes; filter, search and selection are kept.
        mListState.mSortString = sortModel.mSortStr;
        refreshList();
    }

    @Override
    public void onSearchChanged(String newFilter)
    {
        // The list is refreshed only when the search text actually differs.
        if (!mListState.getSearchString().equals(newFilter)) {
            mListState.setSearchString(newFilter);
            refreshList();
        }
    }

    // =========================================================================
    // onItemClick
    // =========================================================================
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        Logger.log(Event.Territory, Activity.Click);
        OutletTerritoryModel outletTerritoryModel = mAdapter.getItem(position);
        if (mIsSelectingEnabled)
        {
            // A selected outlet that has a visit today can't be removed, so the tap only shows a
            // warning.
            boolean wasAdded = mListState.mSelectedIdsSet.contains(outletTerritoryModel.mId);
            if (wasAdded && outletTerritoryModel.mHasTodayVisit) {
                Toast.makeText(getActivity(), getString(R.string.msg__warning_todays_route_remove_outlet), Toast.LENGTH_SHORT).show();
            } else {
                if (wasAdded) {
                    mListState.mSelectedIdsSet.remove(outletTerritoryModel.mId);
                } else {
                    mListState.mSelectedIdsSet.add(outletTerritoryModel.mId);
                }
                mAdapter.notifyDataSetChanged();
                // Opens the action mode if needed and sets its title to the new selection count.
                onActionMode(true);
            }
        } else
        {
            Intent intent = new Intent(getActivity(), TerritoryOutletActivity.class);
            intent.putExtra("TerritoryOutletActivity.EXTRAS_OUTLET_ID", outletTerritoryModel.mId);
            startActivity(intent);
        }
    }

    // =========================================================================
    // ActionMode
    // =========================================================================
    @Override
    public boolean onCreateActionMode(ActionMode am, Menu menu)
    {
        MenuItem menuItemSelectAll = menu.add(Menu.NONE, R.id.territory_action_mode_select_all, Menu.NONE, R.string.label_territory_action_mode_select_all)
                .setIcon(R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(menuItemSelectAll, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuItemRemoveAll = menu.add(Menu.NONE, R.id.territory_action_mode_remove_all, Menu.NONE, R.string.label_territory_action_mode_remove_all)
                .setIcon(R.drawable._ic_ab_unselect);
        // When the selected count equals the row count, only Remove all is shown; otherwise only
        // Select all is shown. For example, 10 rows with 10 selected shows Remove all, and 10 rows
        // with 7 selected shows Select all.
        if (mListState.mSelectedIdsSet.size() != mAdapter.getCount())
        {
            menuItemRemoveAll.setVisible(false);
        } else
        {
            menuItemRemoveAll.setVisible(true);
            menuItemSelectAll.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(menuItemRemoveAll, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuItemDone = menu.add(Menu.NONE, R.id.territory_action_mode_done, Menu.NONE, R.string.label_territory_action_mode_done);
        menuItemDone.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuItemDone, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        mActionModeMenu = menu;

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        // Returning false says the menu was not changed here; visibility is switched directly in
        // onActionItemClicked.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.territory_action_mode_remove_all:
                for (int i = 0; i < mAdapter.getCount(); i++)
                {
                    OutletTerritoryModel outletTerritoryModel = mAdapter.getItem(i);
                    // Outlets with a visit today stay selected, so the count in the title may stay
                    // above zero.
                    if (!outletTerritoryModel.mHasTodayVisit)
                    {
                        mListState.mSelectedIdsSet.remove(outletTerritoryModel.mId);
                    }
                }
                actionMode.setTitle(String.valueOf(mListState.mSelectedIdsSet.size()));
                item.setVisible(false);
                mActionModeMenu.findItem(R.id.territory_action_mode_select_all).setVisible(true);
                mAdapter.notifyDataSetChanged();
                return true;
            case R.id.territory_action_mode_select_all:
                for (int i = 0; i < mAdapter.getCount(); i++)
                {
                    mListState.mSelectedIdsSet.add(mAdapter.getItem(i).mId);
                }
                actionMode.setTitle(String.valueOf(mListState.mSelectedIdsSet.size()));
                item.setVisible(false);
                mActionModeMenu.findItem(R.id.territory_action_mode_remove_all).setVisible(true);
                mAdapter.notifyDataSetChanged();
                return true;
            case R.id.territory_action_mode_done:
                // Saves the selection to today's route and closes the screen, so
                // onDestroyActionMode's reload does not matter on this path.
                DbTodayRoute.saveSelectedOutlets(mListState.mSelectedIdsSet);
                getActivity().finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode)
    {
        onActionMode(false);
        // Leaving the action mode any other way discards unsaved toggles by reloading the
        // selection from today's route.
        mListState.mSelectedIdsSet = DbTodayRoute.getAddedOutlets();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case CODE_PERMISSION_LOCATION:
                // The map opens only if the user granted the permission.
                if (Permissions.validatePermission(grantResults))
                    startGMapsActivity();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // =========================================================================
    // Implementation
    // =========================================================================
    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_title_territory;
    }

    private void refreshList()
    {
        mDbOutletsCmd.update(mListState);
        // The adapter receives the new rows from the reused command.
        mAdapter.setItems(mDbOutletsCmd.getItems());
    }

    public void onActionMode(boolean isActionMode)
    {
        // A new action mode starts when it isn't marked open, or when the object is gone, such as
        // after recreation when the restored flag is true but mActionMode is null.
        if (isActionMode && (!mListState.mIsActionMode || mActionMode == null))
        {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }

        if (isActionMode)
        {
            mActionMode.setTitle(String.valueOf(mListState.mSelectedIdsSet.size()));
        } else if (mActionMode != null)
        {
            mActionMode.finish();
        }

        ((TerritoryActivity) getToolbarActivity()).lockDrawer(isActionMode);

        // The flag is set last so the check above sees the previous state.
        mListState.mIsActionMode = isActionMode;
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestInfoModel)
    {
        // Kept in a field because the territory dialog answers later through startRequestActivity.
        mRequestInfoModel = requestInfoModel;
        // When a territory must be chosen, the dialog passes the chosen id to
        // startRequestActivity; otherwise the request starts with no territory.
        if (TerritoryChooseDialog.needToShowDialog())
            TerritoryChooseDialog.showDialog(getActivity(), this::startRequestActivity, "");
        else
            startRequestActivity(null, null);
    }

    private void startRequestActivity(String territoryId, String territoryName)
    {
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        // Reads the model stored by requestActivityCall, so this must run after it.
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", territoryId);
        getActivity().startActivity(intent);
    }

    private void checkTerritoryDialogOpen()
    {
        TerritoryChooseDialog checkDialogOpen = (TerritoryChooseDialog) getActivity().getSupportFragmentManager().
                findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);

        if (checkDialogOpen != null)
            checkDialogOpen.setConsumer(this::startRequestActivity);
    }
}
