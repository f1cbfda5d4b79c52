/*
 * A supervisor screen that lists merchandising audit events as expandable groups, each with its
 * outlets as children, loaded through DbSvmVisit.MerchListCmd using the shared mListState. Sort
 * choices write order clauses into mListState and reload the command; distance sorting needs
 * location permission first. mExpandedGroups records which group positions are open, is saved
 * across recreation, and also decides which events and outlets the map screen receives. Tapping an
 * outlet opens its details, and a RESULT_OK from there rebuilds the outlet scope, filters and
 * list.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.MerchAuditExpandebleListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;

public class SupervisorMerchAuditFragment extends BaseSupervisorVisit
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener {

    /**
     * Request codes passed to Permissions.checkPermission; onRequestPermissionsResult matches them
     * to resume the action that asked, either the map or the distance sort.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;

    private DbSvmVisit.MerchListCmd merchListCmd;
    private ExpandableListView mExpandableList;
    /**
     * Group positions in the order they were expanded, with no duplicates; they are indices into
     * the adapter, so they are only valid for the current item list.
     */
    private ArrayList<Integer> mExpandedGroups;
    private MerchAuditExpandebleListAdapter mExpandableListAdapter;
    private final String BUNDLE_SELECTED_GROUPS = "BUNDLE_SELECTED_GROUPS";
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";

    private View mEmptyLayout;
    private TextView mEmptyMessage;

    private final int REQUEST_CODE_DETAILS_ACTIVITY = 1;

    public static SupervisorMerchAuditFragment getInstance() {
        return new SupervisorMerchAuditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A saved sort-by-distance flag wins over the inherited default; with no saved state the
        // current value is kept.
        mSortByDistance = savedInstanceState == null
                ? mSortByDistance
                : savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE);

        if (mSortByDistance){
            // If distance sorting was restored but location permission has since been revoked, the
            // saved state is dropped before super.onCreate, so the base class starts fresh and
            // never applies a distance order it cannot compute.
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                savedInstanceState = null;
                mSortByDistance = false;
            }
        }
        super.onCreate(savedInstanceState);
        // Starts hidden, so this call does not log an Open event.
        setUserVisibleHint(false);
        mToolbarUseMode = 2;
        mShowNavigationBack = true;

        refreshOutletScope();
    }

    private void refreshOutletScope() {
        DbSvmVisit.initMerchAuditOutletsScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout savedInstanceState, Bundle changeFilters) {
        final View view = inflater.inflate(R.layout.frg_supervisor_merch_audit, null);
        mExpandableList = (ExpandableListView) view.findViewById(R.id.frg_supervisor_merch_audit_list);
        mEmptyLayout = view.findViewById(R.id.layout_empty_state_list_container);
        mEmptyMessage = (TextView) mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_audit_no_routes_to_display);

        // With no list state the command loads without filters or ordering; otherwise it uses the
        // current filters and sort.
        if (mListState != null)
        {
            merchListCmd = DbSvmVisit.getMerchListCursor(mListState);
        }
        else
        {
            merchListCmd = DbSvmVisit.getMerchListCursor();
        }

        // A null indicator hides the default expand arrow on each group.
        mExpandableList.setGroupIndicator(null);
        mExpandableListAdapter = new MerchAuditExpandebleListAdapter(getActivity(), merchListCmd.getItems(), mListState);
        mExpandableList.setAdapter(mExpandableListAdapter);

        mExpandableList.setOnChildClickListener(this);
        mExpandableList.setOnGroupExpandListener(this);
        mExpandableList.setOnGroupCollapseListener(this);

        // Visibility is set before the view is attached, so an empty result shows the empty-state
        // message instead of a blank list.
        showList();
        savedInstanceState.addView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.SupervisorMerchAudit, Activity.Open);
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // Distance sort runs at once only when permission is already held; otherwise it waits for
        // onRequestPermissionsResult with CODE_PERMISSION_LOCATION_DISTANCE_SORT.
        if (sortModel.mId == R.id.outletlist_sort_by_distance) {
            Permissions permissions = Permissions.getPermissionToLocation();
            permissions.setToSnackBarView(R.id.frg_supervisor_merch_audit_list);
            if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else if (sortModel.mId == CODE_PERMISSION_LOCATION
                || sortModel.mId == CODE_PERMISSION_LOCATION_DISTANCE_SORT
                || sortModel.mId == R.id.outletlist_sort_by_distance) {
            mListState.mOrderSql = null;
            mSortByDistance = false;
            mListState.mOrderMerchOutletSql = sortModel.mSortStr;
            updateAuditMerch();
        }
        else {
            // The same sort string orders both the event groups and their outlets, and any
            // distance order is turned off.
            mListState.mOrderSql = sortModel.mSortStr;
            mSortByDistance = false;
            mListState.mOrderMerchOutletSql = sortModel.mSortStr;
            updateAuditMerch();
        }
    }

    /**
     * Expanded group positions are kept here, unlike refreshList, so a re-sort keeps the same
     * positions open even if different events now sit at them.
     */
    private void updateAuditMerch() {
        merchListCmd.update(mListState, true);
        mExpandableListAdapter.setItems(merchListCmd.getItems());
    }

    private void sortByDistance() {
        if (checkGpsConection()) {
            // Without a known location there is nothing to measure from, so the user is warned and
            // the sort picker is reset instead of applying the order.
            if (!hasGpsCoordinates()) {
                Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                cancelSortSelection();
                return;
            }
            mSortByDistance = true;
            updateAuditMerch();
        } else {
            mSortByDistance = true;

        }
    }

    /**
     * Each expandGroup call triggers onGroupExpand, which leaves the list unchanged because the
     * position is already present.
     */
    private void restoreExpandedGroups() {
        int size = mExpandedGroups.size();
        for (int i = 0; i < size; i++) {
            mExpandableList.expandGroup(mExpandedGroups.get(i));
        }
    }

    @Override
    protected void refreshList() {
        merchListCmd.update(mListState, true);
        // Cleared because a reload can place different events at the stored positions.
        mExpandedGroups.clear();
        mExpandableListAdapter.setItems(merchListCmd.getItems());
        showList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            mExpandedGroups = new ArrayList<>();
        } else {
            // Restores the list written in onSaveInstanceState; the groups are then reopened on
            // the freshly built adapter.
            mExpandedGroups = (ArrayList<Integer>) savedInstanceState.getSerializable(BUNDLE_SELECTED_GROUPS);
        }
        restoreExpandedGroups();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        // Added before the base menu items; SHOW_AS_ACTION_ALWAYS keeps the map icon in the
        // toolbar rather than the overflow.
        MenuItem showOnMap = menu.add(500, R.id.svm_visit_show_on_map, 0, R.string.svm_visit_menu_item_show_outlet_on_map)
                .setIcon(R.drawable._ic_ab_map);

        super.onCreateToolbarMenu(menu, inflater);

        MenuItemCompat.setShowAsAction(showOnMap, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.svm_visit_show_on_map:
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.frg_supervisor_merch_audit_list);
                // Returns true even while the permission request is pending; the map opens later
                // from onRequestPermissionsResult if access is granted.
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                return true;
        }
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        // Only expanded groups are sent, one event id per group in expansion order; with nothing
        // expanded the map gets empty lists.
        final String[] events = new String[mExpandedGroups.size()];
        ArrayList<String> outletList = new ArrayList<>();
        ArrayList<DbMapOutlets.AuditOutletModel> auditOutletList = new ArrayList<>();

        for (int i = 0; i < mExpandedGroups.size(); i++) {
            int groupPos = mExpandedGroups.get(i);
            AuditMerchModel group = mExpandableListAdapter.getGroup(groupPos);
            events[i] = group.mEventId;
            int size = mExpandableListAdapter.getChildrenCount(groupPos);
            for (int j = 0; j < size; j++) {
                AuditOutletModel outlet = mExpandableListAdapter.getChild(groupPos, j);
                // Outlets are de-duplicated by id across groups, so the first expanded group that
                // contains an outlet supplies its date. Example: groups 2 then 0 expanded, both
                // holding outlet "7", give one entry dated from group 2.
                if (!outletList.contains(outlet.mId)) {
                    outletList.add(outlet.mId);
                    // Long.valueOf requires a numeric id and throws NumberFormatException
                    // otherwise.
                    auditOutletList.add(new DbMapOutlets.AuditOutletModel(Long.valueOf(outlet.mId), outlet.mName,
                            outlet.mInRoute, outlet.mWasVisited, outlet.mHasSession, " ", group.mDate));
                }
            }
        }

        Intent mapIntent = new Intent(getActivity(), GoogleMapEventActivity.class);
        mapIntent.putExtra("EVENT_IDS", events);
        // The outlet ids go as one comma-joined string, e.g. "7,12,30", alongside the full model
        // list.
        mapIntent.putExtra("OUTLET_LIST", TextUtils.join(",", outletList));
        mapIntent.putExtra("AUDIT_TA_OUTLETS_LIST", auditOutletList);
        mapIntent.putExtra("SHOW_VISIT_BUTTON", true);
        getActivity().startActivity(mapIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated for the expanded groups and in onCreate for the distance
        // flag.
        outState.putSerializable(BUNDLE_SELECTED_GROUPS, mExpandedGroups);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
    }


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        AuditOutletModel outlet = mExpandableListAdapter.getChild(groupPosition, childPosition);
        // Returning true marks the click as handled, so the list does no default child-click
        // handling.
        startDetailAct(outlet.mId, outlet.mEventId);
        return true;
    }

    private void startDetailAct(String outletId, String eventId) {
        Logger.log(Event.SupervisorMerchAudit, Activity.Click);
        Intent intent = new Intent(getContext(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", eventId);
        // Outlet ids are stored as strings but the details screen receives a long, so a
        // non-numeric id throws here.
        intent.putExtra("EXTRAS_OUTLET", Long.parseLong(outletId));
        startActivityForResult(intent, REQUEST_CODE_DETAILS_ACTIVITY);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (this.mExpandedGroups.contains(groupPosition)) {
            // Removes by index found with indexOf, because remove(int) on the boxed list would
            // treat groupPosition as an index. Example: list [3, 0], collapsing group 0 finds
            // index 1 and leaves [3]; remove(0) would have dropped 3.
            mExpandedGroups.remove(mExpandedGroups.indexOf(groupPosition));
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // expandGroup() in restoreExpandedGroups() calls back here for groups already listed
        if (!mExpandedGroups.contains(groupPosition)) {
            mExpandedGroups.add(groupPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAILS_ACTIVITY){
            // Only RESULT_OK triggers a reload. The outlet scope is rebuilt first, then the filter
            // source, filter list and rows; refreshList also clears expanded groups.
            if (resultCode == android.app.Activity.RESULT_OK) {
                refreshOutletScope();
                reInitFilterSource();
                refreshFiltersList();
                refreshList();
                return;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                // A denied request does nothing more here; the base class still gets the result
                // afterwards.
                if (Permissions.validatePermission(grantResults)) {
                    startGMapsActivity();
                }
                break;
            case CODE_PERMISSION_LOCATION_DISTANCE_SORT:
                if (Permissions.validatePermission(grantResults)) {
                    sortByDistance();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() { return R.string.svm_title_merch_audit_visit; }

    private void showList() {
        // Exactly one of the empty-state layout and the list is visible, chosen by whether the
        // adapter has any groups.
        mEmptyLayout.setVisibility(mExpandableListAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
        mExpandableList.setVisibility(mExpandableListAdapter.getGroupCount() > 0 ? View.VISIBLE : View.GONE);

    }
}
