package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.adapter.AnotherVisitsExpandableListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists events that have no outlets in an expandable list, with one group per event and its
 * outlets as children. The list is read through a DbEvent command driven by the shared mListState.
 * Sorting re-runs that query; sorting by distance first needs the location permission and GPS
 * coordinates. The map action sends the outlets of every group whose mItemTypeId is not 4 to
 * GoogleMapEventActivity. A child click opens SupervisorVisitPrefActivity for groups of type 4 and
 * OutletDetailActivity for all others, and a successful return reloads the items.
 */
public class SupervisorAnotherEventsFragment extends BaseSupervisorVisit
        implements AnotherVisitsExpandableListAdapter.EventExecutionListener,
        ExpandableListView.OnChildClickListener {

    public static SupervisorAnotherEventsFragment getInstance() {
        return new SupervisorAnotherEventsFragment();
    }

    /**
     * One request code covers both execution screens and the event execution activity;
     * onActivityResult treats them all the same.
     */
    private static final int REQUEST_CODE_EVENT = 101;
    private static final int CODE_PERMISSION_LOCATION = 1003;
    /**
     * Separate permission request codes let onRequestPermissionsResult resume either the map
     * launch or the distance sort.
     */
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;
    public static final String EVENT_SESSION_FRAGMENT = "EVENT_SESSION_FRAGMENT";

    private ExpandableListView mAnotherEventsListView;
    private AnotherVisitsExpandableListAdapter mAnotherEventsListAdapter;
    private View mEmptyLayout;
    private TextView mEmptyMessage;
    private DbEvent.DbEventCmd dbEventCmd;


    @Override
    public void onSortChanged(SortHelper.SortModel item) {
        // checkPermission returns true only if the permission is already granted; otherwise the
        // request completes in onRequestPermissionsResult, which calls sortByDistance.
        if (item.mId == R.id.outletlist_sort_by_distance) {

            Permissions sortByDistancePermission = Permissions.getPermissionToLocation();
            sortByDistancePermission.setToSnackBarView(R.id.frg_supervisor_another_event_list);

            if (Permissions.checkPermission(this, sortByDistancePermission, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else if (item.mId == CODE_PERMISSION_LOCATION
                || item.mId == CODE_PERMISSION_LOCATION_DISTANCE_SORT
                || item.mId == R.id.outletlist_sort_by_distance) {
            // For these ids the sort string is stored as mLatitudeSearch and the SQL order is
            // cleared. The plain branch below does the reverse.
            mListState.mLatitudeSearch = item.mSortStr;
            mListState.mOrderSql = "";
            mSortByDistance = false;
            updateEvents();
        } else {
            mListState.mOrderSql = item.mSortStr;
            mListState.mLatitudeSearch = "";
            mSortByDistance = false;
            updateEvents();
        }
    }

    /**
     * Re-runs the query with the current mListState, then refreshes the adapter and the
     * empty-state view.
     */
    private void updateEvents() {
        dbEventCmd.update(mListState);
        mAnotherEventsListAdapter.notifyDataSetChanged();
        showList();
    }

    /**
     * Updates list of events with sorting by distance from current location
     */
    private void sortByDistance() {

        if (!checkGpsConection()) {
            // Without a GPS connection, no query runs; only mSortByDistance records the pending
            // distance sort.
            mSortByDistance = true;
            return;
        }

        if (!hasGpsCoordinates()) {
            Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
            // Without coordinates the user is warned and the sort selection is reverted instead of
            // querying.
            cancelSortSelection();
            return;
        }

        updateEvents();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.svm_visit_show_on_map) {

            Permissions permToLocation = Permissions.getPermissionToLocation();
            permToLocation.setToSnackBarView(R.id.frg_supervisor_another_event_list);

            // The map opens at once only if the permission is already held; otherwise it opens
            // after the grant.
            if (Permissions.checkPermission(this, permToLocation, CODE_PERMISSION_LOCATION))
                startGMapsActivity();

            return true;
        }
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        ArrayList<String> outlets = new ArrayList<>();
        // Event ids and outlets are collected only from groups whose mItemTypeId is not 4. Every
        // child of an included group is added, so the outlet list may repeat outlets shared by
        // events.
        int count = mAnotherEventsListAdapter.getGroupCount();

        List<String> outletsIds = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            EventWithoutOutletsModel model = (EventWithoutOutletsModel) mAnotherEventsListAdapter.getGroup(i);
            if (model.mItemTypeId != 4) {
                outletsIds.add(model.mEventId);
                outlets.addAll(mAnotherEventsListAdapter.getChildrenForGroup(i));
            }
        }
        Log.d("BUG", "startGMapsActivity: outlets.size = " + outlets.size());
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        // Outlets go as one comma-joined string and event ids as a String array.
        intent.putExtra("OUTLET_LIST", TextUtils.join(",", outlets));
        intent.putExtra("EVENT_IDS", outletsIds.toArray(new String[outletsIds.size()]));
        intent.putExtra("SHOW_VISIT_BUTTON", true);
        intent.putExtra("TYPE OF EVENT", 3);
        getActivity().startActivity(intent);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The filter item is removed, and the map action is added so it always shows in the
        // toolbar.
        menu.removeItem(R.id.menu_filter);

        MenuItem menuGoogleMap = menu.add(500, R.id.svm_visit_show_on_map, 0
                , R.string.svm_visit_menu_item_show_outlet_on_map);
        menuGoogleMap.setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(menuGoogleMap, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query command must exist before the adapter, which takes the command's item list and
        // the same mListState.
        dbEventCmd = DbEvent.getEventsWithoutTT(mListState);
        mAnotherEventsListView = (ExpandableListView) getView().findViewById(R.id.frg_supervisor_another_event_list);
        mAnotherEventsListAdapter = new AnotherVisitsExpandableListAdapter(dbEventCmd.getItemsWithoutTT(), getActivity(), this, mListState);
        mAnotherEventsListView.setGroupIndicator(null);
        mAnotherEventsListView.setAdapter(mAnotherEventsListAdapter);
        mAnotherEventsListView.setOnChildClickListener(this);
        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        // Runs in onCreate so that mListState already holds the audit scope when onActivityCreated
        // builds the query.
        refreshOutletScope();
    }

    private void refreshOutletScope() {
        DbSvmVisit.initTerritoryAuditScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);

        View content = inflater.inflate(R.layout.frg_supervisor_another_visit, frameLayout, false);
        mEmptyLayout = content.findViewById(R.id.layout_empty_state_list_container);
        mEmptyMessage = mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_no_visits_to_display);
        frameLayout.addView(content);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Logger.log(Event.SupervisorAnotherEvents, Activity.Open);
        }
    }

    @Override
    protected void refreshList() {
        dbEventCmd.update(mListState);
        mAnotherEventsListAdapter.notifyDataSetChanged();
        showList();
    }

    private void showList() {
        // Exactly one of the list and the empty-state layout is visible; zero groups shows the
        // empty message.
        boolean isItemsExist = mAnotherEventsListAdapter.getGroupCount() != 0;
        mEmptyLayout.setVisibility(isItemsExist ? View.GONE : View.VISIBLE);
        mAnotherEventsListView.setVisibility(isItemsExist ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startEventExecution(EventWithoutOutletsModel item) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);
        Intent eventExecuteIntent = new Intent(getActivity(), EventExecuteActivity.class);
        eventExecuteIntent.putExtra("EXTRA_EVENT_ID", item.mEventId);
        eventExecuteIntent.putExtra("EXTRA_EVENT_TITLE", item.mName);
        eventExecuteIntent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
        startActivityForResult(eventExecuteIntent, REQUEST_CODE_EVENT);
    }

    @Override
    public void startEditingEvent(String eventId, String visitId) {
        EventSessionDialog eventSessionDialog = EventSessionDialog.newInstance(eventId, visitId);
        eventSessionDialog.show(getFragmentManager(), EVENT_SESSION_FRAGMENT);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        EventWithoutOutletsModel model = (EventWithoutOutletsModel) mAnotherEventsListAdapter.getGroup(groupPosition);
        // The outlet id comes from the child view's tag, and groups of type 4 use it as a string.
        // Other groups parse it with Long.valueOf, which throws NumberFormatException for a
        // non-numeric tag.
        String outletIstId = (String) view.getTag(R.id.another_visit_outlet_id);
        if (model.mItemTypeId == 4) {
            startEventExecution(model, outletIstId);
        } else {
            Long outletId = Long.valueOf(outletIstId);
            startEventExecution(model, outletId);
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return reloads the items, by passing the command's current item list
        // to the adapter with setItems.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE_EVENT) {
            mAnotherEventsListAdapter.setItems(dbEventCmd.getItemsWithoutTT());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION) {
            // A denied permission does nothing; the map launch or distance sort resumes only after
            // a grant.
            if (Permissions.validatePermission(grantResults))
                startGMapsActivity();
        } else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults))
                sortByDistance();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_title_visit_another;
    }

    public void startEventExecution(EventWithoutOutletsModel item, String outletIstId) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);
        Intent intentPrefs = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        intentPrefs.putExtra("EXTRAS_EVENT_ID", item.mEventId);
        // An executed event reuses today's last session for this event and item, with type 4; an
        // unexecuted one sends an empty session.
        String sessionId = item.mIsEventExecuted ?
                DbSvmVisit.getLastTodaySession(item.mEventId, outletIstId, 4) : "";
        intentPrefs.putExtra("EXTRAS_SESSION", sessionId);
        intentPrefs.putExtra("EXTRAS_ITEM_ID", outletIstId);
        intentPrefs.putExtra("ETRAS_ITEM_TYPE", 4);
        startActivityForResult(intentPrefs, REQUEST_CODE_EVENT);
    }

    public void startEventExecution(EventWithoutOutletsModel item, Long outletId) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);
        // Only the event and outlet ids are sent; the route extras are not set, so
        // OutletDetailActivity reads 0 for them.
        Intent outletDetailIntent = new Intent(getContext(), OutletDetailActivity.class);
        outletDetailIntent.putExtra(OutletDetailActivity.EXTRAS_EVENT_ID, item.mEventId);
        outletDetailIntent.putExtra(OutletDetailActivity.EXTRAS_OUTLET, outletId);
        startActivityForResult(outletDetailIntent, REQUEST_CODE_EVENT);
    }

}
