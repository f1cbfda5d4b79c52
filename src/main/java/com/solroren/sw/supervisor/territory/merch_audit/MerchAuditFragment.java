/*
 * Shows the outlets of a merchandising audit for one chosen merch and visit date, and lets the
 * supervisor open them on a map or start creating a route or event for them. The outlet ID set is
 * built once from the list state passed in the launching activity's intent, or restored from saved
 * state. Two toolbar list filters, merch and then dates for that merch, set mMerchId and
 * mAuditDate. update() then reloads the header, the outlet list and which menu actions are
 * enabled. Changing the merch always reloads the date list first, so the date in use belongs to
 * the selected merch.
 */
package com.solroren.sw.supervisor.territory.merch_audit;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.territory.merch_audit.db.DbMerchAudit;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchAuditFragment extends ToolbarFragment {

    private static final int FILTER_ID_MERCH = 1;
    private static final int FILTER_ID_DATE = 2;
    private static final String FILTER_TAG = "MerchAuditFragment.FILTER_TAG";

    private static final int CODE_PERMISSION_LOCATION = 1003;

    private static final String BUNDLE_KEY_OUTLETS_SET = "BUNDLE_KEY_OUTLETS_SET";
    private static final String BUNDLE_KEY_MERCH_ID = "BUNDLE_KEY_MERCH_ID";
    private static final String BUNDLE_KEY_VISIT_DATE = "BUNDLE_KEY_VISIT_DATE";

    private MerchAuditOutletsAdapter mAdapter;

    /**
     * Visit dates of the current merch; the date filter's adapter is refilled from this command in
     * updateDatesList.
     */
    private DbMerchAudit.DbVisitDatesCmd dbVisitDatesCmd;
    private DbMerchAudit.DbOutletsCmd dbOutletsCmd;

    private TextView mMerchNameTextView;
    private TextView mDateTextView;
    private TextView mWorkingTimeStartTextView;
    private TextView mWorkingTimeEndTextView;

    private String mOutletIdsSet;
    private String mMerchId;
    /**
     * Visit date as a number parsed from the date filter item's id; 0 means no date is available,
     * which disables creating an event.
     */
    private double mAuditDate;

    private MenuItem mShowMapMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;

        if (savedInstanceState != null) {
            mOutletIdsSet = savedInstanceState.getString(BUNDLE_KEY_OUTLETS_SET);
            mMerchId = savedInstanceState.getString(BUNDLE_KEY_MERCH_ID);
            mAuditDate = savedInstanceState.getDouble(BUNDLE_KEY_VISIT_DATE);
            // Rebuilt from the saved merch so that updateDatesList has a command to refresh if the
            // merch changes after a restore.
            dbVisitDatesCmd = DbMerchAudit.getVisitDatesForMerch(mMerchId);
        } else {
            // Only on a fresh start: the outlet set comes from the list state extra of the hosting
            // activity's intent, which must be present.
            ListState state = (ListState) getActivity().getIntent().getExtras().get("BUNDLE_KEY_OUTLETS_LIST_STATE");
            mOutletIdsSet = DbMerchAudit.getOutletIds(state);
        }

        // The outlets command and adapter are created here, before any view exists, so update()
        // can refill them later.
        dbOutletsCmd = DbMerchAudit.getOutlets(mOutletIdsSet);
        mAdapter = new MerchAuditOutletsAdapter(getActivity(), dbOutletsCmd.getItems());

        Logger.log(Event.SupervisorMerchAudit, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_territory_menu_merch_audit);
        View rootView = inflater.inflate(R.layout.frg_merch_audit, null);

        ListViewEmpty outletsListView = (ListViewEmpty) rootView.findViewById(R.id.frg_merch_audit_listview);
        outletsListView.setAdapter(mAdapter);
        outletsListView.setIcon(R.drawable._ic_view_empty_visit);

        mMerchNameTextView = (TextView) rootView.findViewById(R.id.frg_merch_audit_merch);
        mDateTextView = (TextView) rootView.findViewById(R.id.frg_merch_audit_date);
        mWorkingTimeStartTextView = (TextView) rootView.findViewById(R.id.frg_merch_audit_start_time);
        mWorkingTimeEndTextView = (TextView) rootView.findViewById(R.id.frg_merch_audit_end_time);

        // On a fresh start no merch is known yet; getFiltersList picks the first merch and calls
        // update itself.
        if (mMerchId != null) {
            update();
        }

        contentContainer.addView(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SupervisorMerchAudit, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);

        // Supervisor mode 1 shows "create route", and any other value shows "create event";
        // onMenuItemClick uses the same check to choose between EditVisitActivity and
        // EditEventActivity.
        int titleId = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ? R.string.label_svm_territory_menu_option_create_route :
                R.string.label_svm_territory_menu_option_create_event;

        MenuItem createEventMenuItem = menu.add(
                Menu.NONE,
                R.id.svm_territory_action_bar_create_audit_ta,
                0,
                titleId);
        // The same rule as in update(): there must be outlets, a merch and a non-zero date.
        createEventMenuItem.setEnabled(mAdapter.getCount() > 0 && mMerchId != null && mAuditDate != 0);
        MenuItemCompat.setShowAsAction(createEventMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);

        mShowMapMenuItem = menu.add(
                Menu.NONE,
                R.id.svm_territory_action_bar_show_map,
                0,
                R.string.label_outlet_menu_show_on_map);

        // The map only needs outlets; it works without a chosen merch or date.
        mShowMapMenuItem.setEnabled(mAdapter.getCount() > 0);
        MenuItemCompat.setShowAsAction(mShowMapMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        ArrayList<DbMapOutlets.AuditOutletModel> auditOutlets = new ArrayList<>();
        switch (menuItem.getItemId()) {
            case R.id.svm_territory_action_bar_show_map:
                Permissions permission = Permissions.getPermissionToLocation();
                permission.setToSnackBarView(R.id.frg_merch_audit_listview);
                // The map opens here only when checkPermission returns true; otherwise a granted
                // request with CODE_PERMISSION_LOCATION opens it from onRequestPermissionsResult.
                if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION)){
                    startGMapsActivity();
                }
                return true;
            case R.id.svm_territory_action_bar_create_audit_ta:
                HashMap<Long, String> outletsMap = new HashMap<>();

                // This repeats the menu-enable rule, so a stale enabled item cannot start creation
                // without a merch or date.
                if (mMerchId != null && mAuditDate != 0) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        MerchAuditOutletsModel outletObj = mAdapter.getItem(i);
                        // Keyed by outlet id, so a repeated id keeps only the last name, while
                        // auditOutlets still gets one entry per adapter row.
                        outletsMap.put(outletObj.mOL_Id, outletObj.mName);
                        auditOutlets.add(new DbMapOutlets.AuditOutletModel(
                                outletObj.mOL_Id, outletObj.mName, outletObj.mIsInRoute,
                                outletObj.mWasVisited, false, mMerchId, mAuditDate));
                    }

                    // Round the start time up to the next half hour
                    Time cTime = new Time();
                    cTime.setToNow();
                    // For example, 10:45 becomes 11:00 and 10:10 becomes 10:30, while 10:00 and
                    // 10:30 stay as they are. Seconds are not changed.
                    if (cTime.minute > 30) {
                        cTime.hour += 1;
                        cTime.minute = 0;
                    } else if (cTime.minute > 0 && cTime.minute < 30) {
                        cTime.minute = 30;
                    }

                    Intent intent;
                    if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                        intent = EditVisitActivity.createNewEventIntent(getActivity(), cTime.toMillis(true),
                                outletsMap, auditOutlets, mMerchId, mAuditDate);
                    } else {
                        intent = EditEventActivity.createNewEventIntent(getActivity(), cTime.toMillis(true),
                                outletsMap, auditOutlets, mMerchId, mAuditDate);
                    }

                    startActivity(intent);
                }
                return true;
            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_territory_menu_merch_audit;
    }

    private void startGMapsActivity(){
        // Passes the same audit models as the create action, plus the ids joined as text, for
        // example "12, 34, 56" for three outlets.
        ArrayList<DbMapOutlets.AuditOutletModel> auditOutlets = new ArrayList<>();
        StringBuilder outletIds = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            MerchAuditOutletsModel outletObj = mAdapter.getItem(i);

            auditOutlets.add(new DbMapOutlets.AuditOutletModel(
                    outletObj.mOL_Id, outletObj.mName, outletObj.mIsInRoute,
                    outletObj.mWasVisited, false, mMerchId, mAuditDate));

            if (outletIds.length() > 0)
                outletIds.append(", ");

            outletIds.append(outletObj.mOL_Id);
        }

        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("AUDIT_TA_OUTLETS_LIST", auditOutlets);
        intent.putExtra("OUTLET_LIST", outletIds.toString());
        intent.putExtra("MERCH_ID", mMerchId);
        intent.putExtra("VISIT_DATE", mAuditDate);
        startActivity(intent);
    }

    /**
     * These three values are exactly what onCreate reads back when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_MERCH_ID, mMerchId);
        outState.putDouble(BUNDLE_KEY_VISIT_DATE, mAuditDate);
        outState.putString(BUNDLE_KEY_OUTLETS_SET, mOutletIdsSet);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_ID_MERCH:
                // A new merch reloads its dates and resets mAuditDate before update(), so the
                // outlets are never queried with a date from the previous merch.
                mMerchId = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                updateDatesList();
                break;
            case FILTER_ID_DATE:
                ListItemValueModel dateObj = (ListItemValueModel) filter.getFilterValue();
                // The date item's string id holds the numeric date, and it is parsed the same way
                // as the default items.
                mAuditDate = Double.parseDouble(dateObj.filterStringId);
                break;
        }
        // Runs for every filter id, including ones this switch ignores.
        update();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // After a reset, the merch filter's value, if it has one with an id, is applied again,
        // along with that merch's first date, so the screen does not keep stale selections.
        if (getFilter(FILTER_ID_MERCH).getFilterValue() != null &&
                ((ListItemValueModel) getFilter(FILTER_ID_MERCH).getFilterValue()).filterStringId != null) {
            mMerchId = ((ListItemValueModel) getFilter(FILTER_ID_MERCH).getFilterValue()).filterStringId;
            updateDatesList();
            update();
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        final SparseArray<Filter> filterSparseArray = super.getFiltersList();
        // The filters are built only once; later calls return the existing array unchanged.
        if (!hasFilters()) {

            ListAdapter merchAdapter = new ListAdapter<>(getActivity(), DbMerchAudit.getMerchListForOutlets(mOutletIdsSet));
            Filter merchFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH, FILTER_TAG)
                    .setFilterName(getString(R.string.label_merch_audit_filter_ta))
                    .setFilterExtraData(merchAdapter)
                    .build();

            // The first merch becomes the default, so a merch is chosen without user input
            // whenever the list is not empty.
            if (merchAdapter.getCount() > 0)
                merchFilter.changeDefaultValue(merchAdapter.getItem(0));

            filterSparseArray.put(FILTER_ID_MERCH, merchFilter);

            // The date filter is added only when a merch exists, so getFilter(FILTER_ID_DATE) can
            // return null; updateHeader checks for that.
            if (merchFilter.getFilterValue() != null) {
                mMerchId = ((ListItemValueModel) merchFilter.getFilterValue()).filterStringId;
                dbVisitDatesCmd = DbMerchAudit.getVisitDatesForMerch(mMerchId);

                ListAdapter datesAdapter = new ListAdapter<>(getActivity(), dbVisitDatesCmd.getList());
                Filter datesFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_DATE, FILTER_TAG)
                        .setFilterName(getString(R.string.label_merch_audit_filter_dates))
                        .setFilterExtraData(datesAdapter)
                        .setFilterDefaultLabel("--.--.--")
                        .build();

                // With no visit dates the filter is disabled and shows the "--.--.--" label, and
                // mAuditDate keeps its earlier value, which is 0 on a fresh start.
                if (datesAdapter.getCount() > 0) {
                    ListItemValueModel dateItem = datesAdapter.getItem(0);
                    datesFilter.changeDefaultValue(dateItem);
                    mAuditDate = Double.parseDouble(dateItem.filterStringId);
                } else
                    datesFilter.setEnabled(false);

                filterSparseArray.put(FILTER_ID_DATE, datesFilter);
            }
            // Called even when there is no merch, in which case the outlets are loaded with a null
            // merch and a date of 0.
            update();
        }

        return filterSparseArray;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                // Only a result with the location request code can open the map; every result is
                // still passed to the superclass.
                if (Permissions.validatePermission(grantResults))
                    startGMapsActivity();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void updateHeader() {
        // Column 0 is the start time and column 1 is the end time. If no row matches, the earlier
        // text stays in place.
        try (Cursor cursor = MainDbProvider.query(DbMerchAudit.getWorkingTimeSql(mMerchId, mAuditDate))) {
            if (cursor.moveToFirst()) {
                mWorkingTimeStartTextView.setText(cursor.getString(0));
                mWorkingTimeEndTextView.setText(cursor.getString(1));
            }
        }

        ListItemValueModel merchObject = (ListItemValueModel) getFilter(FILTER_ID_MERCH).getFilterValue();
        mMerchNameTextView.setText(merchObject != null ? merchObject.filterValue : null);

        // The date filter may be missing when there was no merch, so a null check is done before
        // reading its value.
        ListItemValueModel auditDateObj = getFilter(FILTER_ID_DATE) != null ?
                (ListItemValueModel) getFilter(FILTER_ID_DATE).getFilterValue() : null;
        mDateTextView.setText(auditDateObj != null ? auditDateObj.filterValue : null);
    }

    /**
     * The order matters: the header and outlets are refreshed first, so the menu-enable checks
     * below see the new adapter count.
     */
    private void update() {
        updateHeader();

        dbOutletsCmd.update(mMerchId, mAuditDate, mOutletIdsSet);
        mAdapter.setItems(dbOutletsCmd.getItems());

        MenuItem createEventMenuItem = mFragmentToolbar.getMenu().findItem(R.id.svm_territory_action_bar_create_audit_ta);
        // The menu may not be built yet when update runs early, so both items are checked for
        // null.
        if (createEventMenuItem != null)
            createEventMenuItem.setEnabled(
                    mAdapter.getCount() > 0 && mMerchId != null && mAuditDate != 0);

        if (mShowMapMenuItem != null)
            mShowMapMenuItem.setEnabled(mAdapter.getCount() > 0);
    }

    /**
     * The date filter must already exist; getFiltersList adds it only when it found a merch.
     */
    private void updateDatesList() {
        dbVisitDatesCmd.update(mMerchId);

        Filter filter = getFilter(FILTER_ID_DATE);
        ListAdapter adapter = (ListAdapter) filter.getFilterExtraData();
        adapter.setItems(dbVisitDatesCmd.getList());

        // With dates, the first one becomes both the filter default and mAuditDate.
        if (adapter.getCount() > 0) {
            filter.setEnabled(true);
            ListItemValueModel item = adapter.getItem(0);
            filter.changeDefaultValue(item);
            mAuditDate = Double.parseDouble(item.filterStringId);
        } else {
            // With no dates, a placeholder "--.--.--" item is shown and mAuditDate is set to 0,
            // which disables event creation in update().
            filter.setEnabled(false);
            ListItemValueModel newItem = new ListItemValueModel();
            newItem.filterValue = "--.--.--";
            filter.changeDefaultValue(newItem);
            mAuditDate = 0;
        }

        // Redraws the filters so the changed date default and enabled state are shown.
        refreshFiltersList();
    }
}
