/*
 * Shows a supervisor's territory as a filterable, searchable and sortable list of outlets, and
 * launches other screens with the outlets currently listed. One ListState is shared by the
 * adapter, the filter holder and the outlet query command. Each filter, search, sort or map-shape
 * change mutates that state and then calls refreshList, which re-runs the query and hands the rows
 * to the adapter. A map filter is held as a shape type plus its numbers; the outlets inside the
 * shape are computed here and stored through DbTerritory. Distance sorting needs location
 * permission and an enabled GPS provider, and is retried on resume until both hold.
 */
package com.solroren.sw.supervisor.territory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.model.LatLng;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.RequestsNotificationsDialog;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.territory.adapter.OutletSvmTerritoryAdapter;
import com.solroren.sw.supervisor.territory.mapfilter.CircleFilter;
import com.solroren.sw.supervisor.territory.mapfilter.LineFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MarkerChecker;
import com.solroren.sw.supervisor.territory.mapfilter.RectFilter;
import com.solroren.sw.supervisor.territory.merch_audit.MerchAuditActivity;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List fragment under the toolbar base class; it handles row clicks and the cancel button of the
 * GPS info dialog, and expects its host activity to be a TerritoryActivity.
 */
public class TerritoryFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, GpsInfoDialog.OnCancellClickListener {
    /**
     * Returned by getFormUIID as this form's identifier.
     */
    private static final String FORM_UUID = "{8938D091-DD37-4955-8927-D806B65355D0}";
    /**
     * Key for the parcelled ListState in the saved instance state.
     */
    public static final String BUNDLE_LIST_STATE_KEY = "TerritoryFragment.BUNDLE_LIST_STATE_KEY";
    /**
     * Used both in saved state and in the fragment's arguments, so scroll and selection survive a
     * view rebuild without saved state.
     */
    private static final String BUNDLE_SCROLL_POSITION = "TerritoryFragment.BUNDLE_SCROLL_POSITION";
    private static final String BUNDLE_SELECTED_OL_POSITION = "TerritoryFragment.BUNDLE_SELECTED_OL_POSITION";

    /**
     * Key for the flag that keeps the requests notifications dialog from reappearing after
     * recreation.
     */
    public static final String BUNDLE_REQUESTS_NOTIFICATIONS_SHOW = "TerritoryFragment.BUNDLE_REQUESTS_NOTIFICATIONS_SHOW";
    private static final String BUNDLE_REQUEST_INFO_MODEL = "TerritoryFragment.BUNDLE_REQUEST_INFO_MODEL";

    /**
     * Map-filter keys; onSaveInstanceState writes them only while a shape type is set.
     */
    public static final String BUNDLE_FILTER_TYPE = "TerritoryFragment.FILTER_TYPE";
    public static final String BUNDLE_FILTER_DATA = "TerritoryFragment.FILTER_DATA";
    public static final String BUNDLE_FILTER_PARCELABLE_DATA = "TerritoryFragment.FILTER_EXTRA_DATA";

    /**
     * Activity result code for the map filter screen, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_MAP_FILTER = 1;
    /**
     * Result code for the new-outlet editor; any result re-queries the list.
     */
    private static final int REQUEST_CODE_NEW_OUTLET = 1002;
    /**
     * A grant on this code opens the map of all listed outlets.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    /**
     * A grant on this code retries sortByDistance.
     */
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;

    private ListViewEmpty mListViewEmpty;
    private MenuItem mMerchAuditMenu;
    private MenuItem mAddToEventMenu;
    /**
     * Query state shared with the adapter, the filter holder and the outlet command; changing it
     * has no visible effect until refreshList runs.
     */
    private ListState mListState;
    /**
     * Last sort chosen; sortByDistance copies its sort string into the list state.
     */
    private SortHelper.SortModel mSort;

    private OutletSvmTerritoryAdapter mAdapter;
    private boolean mIsRequestsNotificationsShow;
    /**
     * Adapter selection index, -1 when nothing is selected.
     */
    private int mSelectedItemPosition;
    private int mFirstVisibleListPosition;
    /**
     * True while a distance sort is waiting for GPS to be switched on; onResume retries it.
     */
    private boolean mSortByDistance;
    /**
     * Kept so onPause can dismiss the dialog.
     */
    private GpsInfoDialog mGpsDialog;
    /**
     * Request type and outlet for the next request screen; kept in a field because it may be read
     * later from a dialog callback, and saved as Serializable.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;

    /**
     * Outlet query built from mListState; refreshList updates it and takes its rows.
     */
    private DbTerritory.DbSvmTerritoryOutletsCmd dbSvmTerritoryOutletsCmd;
    private TerritoryFilterHolder mFilterHolder;

    /**
     * Map shape type: -1 none, 1 circle, 2 rectangle, 3 line, as mapped in getFilterMarkerChecker.
     */
    private int mMapFilterType = -1;
    /**
     * Shape numbers passed to the marker checker and back to the map filter screen.
     */
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh ListState(false) on first creation, otherwise the parcelled one from saved
        // state.
        mListState = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY) : new ListState(false);

        // A restored distance sort is dropped when location permission is no longer granted, so
        // the query never runs with the distance sort string.
        if (mListState.mSortByDistance &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mListState.mSortByDistance = false;
            mListState.mSortString = "";
        }
        mShowNavigationBack = true;
        // Without saved state the field keeps its default of false.
        mIsRequestsNotificationsShow = savedInstanceState != null ?
                savedInstanceState.getBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW) :
                mIsRequestsNotificationsShow;
        // The holder gets the same ListState, so filter selections write straight into the state
        // the query reads.
        mFilterHolder = new TerritoryFilterHolder(getActivity(), mListState, true, true);
        // Without saved state these keep their defaults: -1 and null.
        mMapFilterType = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1) : mMapFilterType;
        mMapFilterData = savedInstanceState != null ? savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA) : mMapFilterData;
        mMapFilterParcelableData = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA) : mMapFilterParcelableData;
        // The query runs once here to give the adapter its first rows; the adapter's callback
        // routes request actions to requestActivityCall.
        dbSvmTerritoryOutletsCmd = DbTerritory.getOutletsSvm(mListState);
        mAdapter = new OutletSvmTerritoryAdapter(getActivity(), dbSvmTerritoryOutletsCmd.getItems(), mListState, this, model -> requestActivityCall(model));
        Logger.log(Event.SupervisorTerritory, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_svm_territory_title);
        View v = inflater.inflate(R.layout.frg_svm_territory, null);
        mListViewEmpty = v.findViewById(R.id.frg_territory_list_view);

        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);
        container.addView(v);
        // Defaults are -1 for selection and 0 for the first visible row.
        mSelectedItemPosition = savedInstanceState == null ? -1 : savedInstanceState.getInt(BUNDLE_SELECTED_OL_POSITION);
        mFirstVisibleListPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(BUNDLE_SCROLL_POSITION);
        if (mAdapter != null) {
            Bundle bundle = getArguments();
            // If either value is still a default, both come from the arguments written by onPause;
            // a key absent there reads as 0. The fragment must have an arguments bundle, here and
            // in onPause.
            if (mSelectedItemPosition == -1 || mFirstVisibleListPosition == 0) {
                mSelectedItemPosition = bundle.getInt(BUNDLE_SELECTED_OL_POSITION);
                mFirstVisibleListPosition = bundle.getInt(BUNDLE_SCROLL_POSITION);
            }
            // Posted so the scroll is applied after the list has laid out its rows.
            mListViewEmpty.getListView().post(() -> mListViewEmpty.getListView().setSelection(mFirstVisibleListPosition));
            mAdapter.setSelectedItemPosition(mSelectedItemPosition);
        }
        if (savedInstanceState != null){
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel)savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);
        }
        // Runs after mRequestInfoModel is restored, because the reattached dialog callback reads
        // it.
        checkTerritoryDialogOpen();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SupervisorTerritory, Activity.Open);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Both modes are read once per menu build.
        boolean isMarsmode = Preferences.getObj().B_MARS_MODE.get();
        int supervisorMode = Preferences.getObj().I_SUPERVISOR_MODE.get();

        // Outlet creation is offered only when the user preference allows it and the mars mode
        // flag is off.
        if(UserPrefs.getObj().OUTLET_CREATION.get() && !isMarsmode)
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_new, Menu.NONE, R.string.label_outlet_menu_outlet_new)
                    .setIcon(R.drawable.ic_menu_actbar_outlet_new)
                    .setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_NEVER);

        // Supervisor mode 1 labels the item as a route, any other value as an event.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_create_event, Menu.NONE, supervisorMode == 1 ? R.string.label_svm_territory_menu_option_create_route : R.string.label_svm_territory_menu_option_create_event);
        MenuItemCompat.setShowAsAction(menuItem,
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        mAddToEventMenu = menu.add(Menu.NONE, R.id.svm_territory_action_bar_add_to_event, Menu.NONE, supervisorMode == 1 ? R.string.label_svm_territory_menu_option_add_to_route : R.string.label_svm_territory_menu_option_add_to_event);
        // Visibility is set once here from the adapter; updateMenu later only toggles enabled
        // state.
        if (mAdapter.isPossibleAddToEvent()) {
            mAddToEventMenu.setVisible(true);
        } else {
            mAddToEventMenu.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(menuItem,
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItem createTaskMenuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_create_task, Menu.NONE, R.string.label_svm_territory_menu_option_create_task);
        MenuItemCompat.setShowAsAction(createTaskMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

        // Requests and the outlet-creation request are offered only in mars mode.
        if(isMarsmode){
            MenuItem requestItemMenu = menu.add(Menu.NONE, R.id.svm_territory_action_bar_request, Menu.NONE, R.string.label_requests);
            MenuItemCompat.setShowAsAction(requestItemMenu, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItem newOutletMenuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_create_outlet, Menu.NONE, R.string.label_outlet_request_menu_create_outlet);
            MenuItemCompat.setShowAsAction(newOutletMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        menuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_show_map, Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map);
        MenuItemCompat.setShowAsAction(menuItem,
                MenuItemCompat.SHOW_AS_ACTION_NEVER);
        // Kept in a field so updateMenu can enable or disable it.
        mMerchAuditMenu = menu.add(Menu.NONE, R.id.territory_action_bar_merch_audit, Menu.NONE, R.string.label_territory_menu_merch_audit);
        MenuItemCompat.setShowAsAction(mMerchAuditMenu, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        menuItem = menu.add(Menu.NONE, R.id.svm_territory_action_bar_report, Menu.NONE, R.string.label_reports);
        MenuItemCompat.setShowAsAction(menuItem,
                MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Enables merch audit and add-to-event only when the list has rows; before the menu is built
     * both fields are null and nothing happens.
     */
    public void updateMenu() {
        if (mMerchAuditMenu != null) {
            boolean isSelectedItem = mAdapter.getCount() > 0;
            mMerchAuditMenu.setEnabled(isSelectedItem);
            mAddToEventMenu.setEnabled(isSelectedItem);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.svm_territory_action_bar_request:
                Intent intent = new Intent(getActivity(), RequestsListActivity.class);
                getActivity().startActivity(intent);
                return true;
            case R.id.svm_territory_action_bar_create_outlet:
                // Starts an outlet-creation request with 0 as the outlet id, since no listed
                // outlet is involved.
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L));
                return true;
            case R.id.svm_territory_action_bar_show_map:
                // If permission is already granted the map opens now; otherwise the answer arrives
                // in onRequestPermissionsResult under CODE_PERMISSION_LOCATION.
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.frg_territory_list_view);
                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)){
                    startGMapsActivity();
                }
                return true;
            case R.id.svm_territory_action_bar_report:
                // Outlet ids are taken from the current query's SQL, so the report covers the
                // filtered list.
                String ids = DbReport.getOutletIds(dbSvmTerritoryOutletsCmd.getSqlCommand());
                Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Territory.getValue());
                reportIntent.putExtra("BUNDLE_OUTLETS_lIST", ids);
                getActivity().startActivity(reportIntent);
                return true;
            case R.id.svm_territory_action_bar_create_task:
                // Every listed row's id, as a string, is preselected for the new task.
                ArrayList<String> outletsForTask = new ArrayList<>();
                for (int i = 0; i < mAdapter.getCount(); ++i) {
                    OutletTerritoryModel model = mAdapter.getItem(i);
                    outletsForTask.add(Long.toString(model.mId));
                }
                performCreateTask(outletsForTask);
                return true;
            case R.id.svm_territory_action_bar_add_to_event:
                // Builds a comma-separated id list; rows 12, 15 and 30 give "12, 15, 30" with
                // count 3.
                StringBuilder outletIdsString = new StringBuilder();
                int count = mAdapter.getCount();
                for (int i = 0; i < count; ++i) {
                    if (outletIdsString.length() > 0) {
                        outletIdsString.append(", ");
                    }
                    OutletTerritoryModel territoryModel = mAdapter.getItem(i);
                    outletIdsString.append(territoryModel.mId);
                }
                AddOutletsToEventDialog addOutletsToEventDialog = AddOutletsToEventDialog.newInstance(outletIdsString.toString(), count);
                addOutletsToEventDialog.show(getFragmentManager(), "add_to_event_dialog");
                return true;
            case R.id.svm_territory_action_bar_create_event:
                // Maps each listed outlet id to its name for the new event; a repeated id keeps
                // the last name.
                HashMap<Long, String> outlets = new HashMap<>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    OutletTerritoryModel model = mAdapter.getItem(i);
                    outlets.put(model.mId, model.mName);
                }
                // With no org structure or Julian day, performCreateNewEvent takes the shorter
                // intent path.
                performCreateNewEvent(outlets, null, null);
                return true;
            case R.id.territory_action_bar_merch_audit:
                Intent startMerchAuditActivity = new Intent(getActivity(), MerchAuditActivity.class);
                // The audit screen receives the current list state: filters, search and sort.
                startMerchAuditActivity.putExtra("BUNDLE_KEY_OUTLETS_LIST_STATE", mListState);
                startActivity(startMerchAuditActivity);
                return true;
            case R.id.outletlist_menu_action_bar_new:
                // -1 as the outlet id opens the editor for a new outlet; the result re-queries the
                // list.
                startActivityForResult(OutletPagerActivity.createIntent(getActivity(), -1L, false, true), REQUEST_CODE_NEW_OUTLET);
                return true;
            case R.id.menu_filter:
                // Logs that the filter panel opened, then behaves like the default branch.
                Logger.log(Event.TerritoryFormFilters, Activity.Open);
                return super.onMenuItemClick(item);
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Opens the map with every listed outlet id joined as "id, id, ...", showing the visit button.
     */
    private void startGMapsActivity() {
        StringBuilder outletIdsString = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            if (outletIdsString.length() > 0) {
                outletIdsString.append(", ");
            }
            outletIdsString.append(mAdapter.getItem(i).mId);
        }
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", outletIdsString.toString());
        intent.putExtra("SHOW_VISIT_BUTTON", true);
        intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries a pending distance sort, for example after the user returns from switching GPS
        // on.
        if (mSortByDistance) {
            onSortChanged(getSort());
        }
        // The dialog is shown at most once per fragment state, and only while unviewed requests
        // exist.
        if (!mIsRequestsNotificationsShow && DbRequests.hasNotViewedRequests()) {
            RequestsNotificationsDialog requestsDialog = RequestsNotificationsDialog.newInstance();
            requestsDialog.show(getFragmentManager(), "requests_notifications_list");
            mIsRequestsNotificationsShow = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGpsDialog != null) {
            mGpsDialog.dismiss();
        }
        if (mAdapter != null) {
            // The current selection and scroll go into the arguments so onCreateView can restore
            // them when the view is rebuilt without saved state.
            mSelectedItemPosition = mAdapter.getSelectedItemPosition();
        }
        if (mListViewEmpty != null) {
            mFirstVisibleListPosition = mListViewEmpty.getFirstVisiblePosition();
        }
        Bundle bundle = getArguments();
        bundle.putInt(BUNDLE_SELECTED_OL_POSITION, mSelectedItemPosition);
        bundle.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW, mIsRequestsNotificationsShow);
        outState.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
        outState.putInt(BUNDLE_SELECTED_OL_POSITION, mSelectedItemPosition);
        // Map-filter keys are written only while a shape is active; on restore their absence
        // yields -1 and null.
        if (mMapFilterType != -1) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);
        }
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MAP_FILTER:
                // On OK the returned shape is kept; the map filter is applied only if it selected
                // at least one outlet, so a count of 0 keeps the shape but leaves mUseMapFilter
                // false.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                    mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                    mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");
                    int outletsCount = data.getIntExtra("SELECTED_OUTLETS_COUNT", 0);
                    mFilterHolder.updateMapFilterTextValue(outletsCount);
                    mListState.mUseMapFilter = outletsCount > 0;

                }else {
                    // Any other result clears the shape fields and the flag, but not the ids
                    // already stored in the database.
                    clearMapFilterData();
                    mFilterHolder.updateMapFilterTextValue(0);
                }
                // The filter texts are refreshed before the query reruns, then the toolbar icon is
                // updated.
                refreshFiltersList();
                refreshList();
                updateMenuItemIcon();
                break;
            case REQUEST_CODE_NEW_OUTLET:
                refreshList();
                break;
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();

        if (!hasFilters()) {
            boolean isDefaultFilterSelected = CustomFilter.hasDefaultFilter("SMTerritories",
                    this, getToolbarActivity(), true);
            mFilterHolder.initFiltersList(list, isDefaultFilterSelected);
            if (isDefaultFilterSelected) {
                refreshList();
            }
        } else {
            mFilterHolder.setFiltersList(list);
        }

        update();
        return list;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }


    @Override
    public void onFilterSelected(Filter filter) {
        // 12 is the id of the map filter
        if (filter.getFilterId() == 12) {
            onFilteringDone();

            Permissions permissionToLocation = Permissions.getPermissionToLocation();
            permissionToLocation.setToSnackBarView(R.id.frg_territory_list_view);
            if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)){
                 showMapFilter();
            }

        } else {
            // The map shape is recomputed after the holder updates the state, because which
            // outlets fall inside it depends on the other filters; then the list re-queries.
            super.onFilterSelected(filter);
            mFilterHolder.onFilterSelected(filter);
            recalculateMapFilter();
            refreshList();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_svm_territory_title;
    }

    /**
     * The count comes from the outlet ids stored for the map filter, not from the current list.
     */
    private void update() {
        int outletCount = DbTerritory.getMapFilteredOutletsCount();
        mFilterHolder.updateMapFilterTextValue(outletCount);
    }

    /**
     * With an active shape, stores the ids of outlets inside it and shows their count; with type
     * -1 the checker is null and nothing changes.
     */
    private void recalculateMapFilter() {
        MarkerChecker checker = getFilterMarkerChecker(mMapFilterType);

        if (checker != null) {
            List<Long> outlets = filterWithMapFilter(checker);
            mFilterHolder.updateMapFilterTextValue(outlets.size());
            DbTerritory.saveMapFilteredOutlets(outlets.toArray(new Long[outlets.size()]));
        }
    }

    /**
     * The map flag is switched off for one query so candidates are not narrowed by the previous
     * shape result, then restored. Each outlet with coordinates is checked against the shape using
     * the first coordinates row; outlets without coordinates never match. Each outlet costs its
     * own coordinate query, and try-with-resources closes every cursor.
     */
    private List<Long> filterWithMapFilter(MarkerChecker checker) {
        List<Long> filtered = new ArrayList<>();
        boolean useMapFilter = mListState.mUseMapFilter;
        mListState.mUseMapFilter = false;
        List<OutletTerritoryModel> outlets = DbTerritory.getOutletsSvm(mListState).getItems();
        mListState.mUseMapFilter = useMapFilter;
        List<Long> outletIds = new ArrayList<>();
        for (OutletTerritoryModel item : outlets) {
            outletIds.add(item.mId);
        }
        for (int i = 0; i < outletIds.size(); i++) {
            if (DbOutletCoordinates.hasCoordinates(outletIds.get(i))) {
                try (Cursor cursor = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(outletIds.get(i)))){
                    if (cursor.moveToFirst()) {
                        LatLng coordinates = new LatLng(
                                cursor.getDouble(cursor.getColumnIndex("Latitude")),
                                cursor.getDouble(cursor.getColumnIndex("Longitude"))
                        );
                        if (checker.contains(coordinates.latitude, coordinates.longitude)) {
                            filtered.add(outletIds.get(i));
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Any type other than -1, 1, 2 or 3 throws, so a restored or returned type must be one of
     * these.
     */
    private MarkerChecker getFilterMarkerChecker(int type) {
        MarkerChecker checker = null;
        switch (type) {
            case -1:
                // No filter
                break;
            case 1:
                checker = new CircleFilter.MarkerCheckerImpl();
                checker.setData(mMapFilterData);
                break;
            case 2:
                checker = new RectFilter.MarkerCheckerImpl();
                checker.setData(mMapFilterData);
                break;
            case 3:
                checker = new LineFilter.MarkerCheckerImpl();
                checker.setData(mMapFilterData);
                break;
            default:
                throw new RuntimeException("Unknown map filter type");
        }
        return checker;
    }

    /**
     * Also deletes the stored outlet ids, unlike clearMapFilterData, which only resets the fields
     * and flag.
     */
    private void clearMapFilter() {
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();
    }

    private void clearMapFilterData() {
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        mListState.mUseMapFilter = false;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        clearMapFilter();
        mFilterHolder.resetFilters();
        mListState.filterStateReset();
        updateMenuItemIcon();
        refreshList();
    }

    @Override
    public boolean filterValidate(String filterUuid) {
        boolean isValid;

        String orginUuid = mListState.mCustomFilter;
        if (filterUuid == null || TextUtils.equals(orginUuid, filterUuid)) {
            isValid = true;
        } else {
            mListState.mCustomFilter = filterUuid;
            isValid = DbTerritory.validateFilterSvmQuery(mListState);
            mListState.mCustomFilter = orginUuid;
        }
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        return dbSvmTerritoryOutletsCmd == null ? null : dbSvmTerritoryOutletsCmd.getFilterSqlCommand();
    }


    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mSort = sortModel;
        if (sortModel.mId == R.id.outletlist_sort_by_distance) {
            Permissions permissionToLocation = Permissions.getPermissionToLocation();
            permissionToLocation.setToSnackBarView(R.id.frg_territory_list_view);
            if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else {
            mListState.mSortByDistance = false;
            mListState.mSortString = mSort.mSortStr;
            refreshList();
        }
    }

    /**
     * With GPS off, the dialog is shown and a retry is left pending for onResume. With GPS on but
     * no device coordinates, a toast is shown and the sort choice is undone. Otherwise the
     * distance sort string is applied and the list re-queries.
     */
    private void sortByDistance() {
        if (!checkGpsConection()) {
            mSortByDistance = true;
            return;
        }
        mSortByDistance = false;
        if (!hasGpsCoordinates()) {
            Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body),
                    Toast.LENGTH_LONG).show();
            cancelSortSelection();
        } else {
            mListState.mSortByDistance = true;
            mListState.mSortString = mSort.mSortStr;
            refreshList();
        }
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = super.getSortList();
        list.add(new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance,
                " Latitude ISNULL AND Longitude ISNULL ASC, " +
                        "distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC "));
        return list;
    }

    @Override
    public void onSearchChanged(String searchStr) {
        String origin = mListState.getSearchString();
        if (!origin.equals(searchStr)) {
            mListState.setSearchString(searchStr);
            refreshList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)){
                startGMapsActivity();
            }
        } else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults)) {
                sortByDistance();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * GPS counts as enabled only when the allowed-providers setting contains "gps"; otherwise the
     * info dialog is shown and false is returned.
     */
    private boolean checkGpsConection() {
        String provider = Settings.Secure.getString(getActivity().
                getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null || !provider.contains("gps")) { //if gps is disabled
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.SupervisorTerritory, Activity.Click);
        long outletId = position >= 0 ? mAdapter.getItem(position).mId : -1;
        ((TerritoryActivity) getActivity()).onOutletSelected(outletId);
        mAdapter.setSelectedItemPosition(position);
    }

    @Override
    public void onCancellClick() {
        cancelSortSelection();
        mSortByDistance = false;
    }

    /**
     * Rounds the start time to a half hour: 10:45 becomes 11:00 and 10:10 becomes 10:30, while :00
     * and :30 stay. Supervisor mode 0 opens the event editor; mode 1 opens the visit editor with
     * equal start and end; any other mode opens nothing.
     */
    private void performCreateNewEvent(final HashMap<Long, String> outlets, String orgStructId, Long julianDay) {
        Time time = new Time();
        time.setToNow();
        if (time.minute > 30) {
            time.minute = 0;
            time.hour++;
        } else if (time.minute > 0 && time.minute < 30) {
            time.minute = 30;
        }
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 0) {
            Intent intent;
            if (orgStructId != null && julianDay != null) {
                intent = EditEventActivity.createNewEventIntent(getActivity(), time.toMillis(true), outlets, orgStructId, JulianDay.julianDateToJulianTime(julianDay));
            } else {
                intent = EditEventActivity.createNewEventIntent(getActivity(), time.toMillis(true), outlets);
            }
            getActivity().startActivity(intent);
        } else if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
            Intent intent = EditVisitActivity.createNewEventIntent(getActivity(), time.toMillis(true), time.toMillis(true), outlets, 1, false);
            getActivity().startActivity(intent);
        }
    }

    /**
     * A new task template is created in the database on every call, and its id is passed to the
     * task screen.
     */
    private void performCreateTask(ArrayList<String> outlets) {
        Intent taskIntent = new Intent(getActivity(), OutletTaskActivity.class);
        taskIntent.putExtra("BUNDLE_KEY_PRESELECTED_OUTLETS", outlets);
        taskIntent.putExtra("BUNDLE_KEY_FROM_TERRITORY", true);
        taskIntent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
        taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
        taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        startActivity(taskIntent);
    }

    /**
     * Re-runs the outlet query with the current state and hands the rows to the adapter; every
     * state change must be followed by this call.
     */
    private void refreshList() {
        dbSvmTerritoryOutletsCmd.update(mListState);

        mAdapter.setItems(dbSvmTerritoryOutletsCmd.getItems());
    }

    /**
     * The map flag is off for one query so the map screen gets every outlet matching the other
     * filters, along with the current shape to edit; the result comes back under
     * REQUEST_CODE_MAP_FILTER.
     */
    private void showMapFilter() {
        boolean useMapFilter = mListState.mUseMapFilter;
        mListState.mUseMapFilter = false;
        List<OutletTerritoryModel> outlets = DbTerritory.getOutletsSvm(mListState).getItems();
        mListState.mUseMapFilter = useMapFilter;
        HashMap<Long, String> outletsArray = new HashMap<>();
        for (OutletTerritoryModel item : outlets) {
            outletsArray.put(item.mId, item.mName);
        }
        Intent intent = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        intent.putExtra("OUTLET_LIST", outletsArray);
        intent.putExtra("FILTER_TYPE", mMapFilterType);
        intent.putExtra("FILTER_DATA", mMapFilterData);
        intent.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);
        startActivityForResult(intent, REQUEST_CODE_MAP_FILTER);
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestInfoModel) {
        // Stored before any dialog opens, because startRequestActivity reads the field when the
        // dialog answers.
        mRequestInfoModel = requestInfoModel;
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), (orgStructId, orgStructJD) ->
                    startRequestActivity(orgStructId, orgStructJD), "");
        } else {
            startRequestActivity(null, null);
        }
    }

    /**
     * The org structure id is null when no territory dialog was needed.
     */
    private void startRequestActivity(String orgStructureId, String orgStructureJD) {
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructureId);
        getActivity().startActivity(intent);
    }

    /**
     * A territory dialog that survived recreation still holds a callback to the old fragment
     * instance, so its consumer is pointed back at this one.
     */
    private void checkTerritoryDialogOpen(){
        TerritoryChooseDialog territoryDialog = (TerritoryChooseDialog)getActivity().getSupportFragmentManager().findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (territoryDialog != null){
            territoryDialog.setConsumer((orgStructId, orgStructJD) -> startRequestActivity(orgStructId, orgStructJD));
        }
    }

}
