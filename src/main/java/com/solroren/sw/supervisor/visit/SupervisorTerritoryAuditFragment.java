/*
 * Lists the outlets in the territory-audit scope and lets the supervisor open an outlet's event,
 * choosing from a dialog when it has several. It can also delete an outlet's events through a
 * warning dialog with a checkable list, create a new audit event, or show all listed outlets on a
 * map. The base class's mListState drives both the database scope set by refreshOutletScope and
 * the outlets query, so any change to events reruns the scope, the filters and then the list. The
 * selected outlets, the checked event ids and whether each dialog is open are saved with the
 * instance state and restored, and open dialogs are shown again. Sorting by distance needs both
 * location permission and GPS.
 */
package com.solroren.sw.supervisor.visit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.adapter.EventsArrayAdapter;
import com.solroren.sw.supervisor.visit.adapter.OutletsArrayAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;
import java.util.HashMap;

public class SupervisorTerritoryAuditFragment extends BaseSupervisorVisit
                                     implements AdapterView.OnItemClickListener, View.OnClickListener {

    private OutletsArrayAdapter mListAdapter;
    /**
     * Built in onActivityCreated; refreshList reruns it with mListState and hands its items to
     * mListAdapter, so refreshList relies on onActivityCreated having run first.
     */
    private DbSvmVisit.OutletsListCmd outletsListCmd;

    /**
     * Last sort chosen in onSortChanged; sortByDistance reads its mSortStr, including when it runs
     * later after a permission grant.
     */
    private SortHelper.SortModel mSort;

    private TextView mEmptyMessage;
    private View mEmptyLayout;

    /**
     * Each getter builds a new dialog and stores it here, so onSaveInstanceState can record
     * whether the latest one is showing and dismiss it.
     */
    private AlertDialog mSelectEventDialog;
    private AlertDialog mWarningDelDialog;

    private EventsArrayAdapter mEventsAdapter;
    /**
     * Created once with mSelectedEvents and only refilled afterwards; row taps in the delete
     * dialog toggle ids in that list and redraw through this adapter.
     */
    private EventsArrayAdapter mEventsForDelAdapter;

    private String BUNDLE_DIALOG_DELETE_STATE = "BUNDLE_DIALOG_DELETE_STATE";
    private String BUNDLE_DIALOG_SELECT_STATE = "BUNDLE_DIALOG_SELECT_STATE";
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";

    private String BUNDLE_OUTLET_SELECTED = "BUNDLE_OUTLET_SELECTED";
    private String BUNDLE_OUTLET_FOR_DELETE_SELECTED = "BUNDLE_OUTLET_FOR_DELETE_SELECTED";
    private String BUNDLE_EVENTS_SELECTED_REMOVE = "BUNDLE_EVENTS_SELECTED_REMOVE";

    /**
     * onActivityResult refreshes after a create for any result code, but after a visit only when
     * the result is RESULT_OK.
     */
    private final int REQUEST_CODE_CREATE_AUDIT = 1;
    private final int REQUEST_CODE_START_VISIT = 3;
    /**
     * onRequestPermissionsResult uses these codes to decide whether a grant opens the map or
     * resumes the distance sort.
     */
    public static final int CODE_PERMISSION_LOCATION = 1002;
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1003;
    private ListView mAuditList;
    /**
     * Outlet whose events the choice dialog lists; set only when a tapped outlet has more than one
     * event.
     */
    private String mSelectedOl;
    /**
     * Outlet whose events the delete dialog lists; set when a row's radio button is tapped.
     */
    private String mDelOutlet;
    /**
     * Event ids checked for deletion; emptied after OK or Cancel in the delete dialog.
     */
    private ArrayList<String> mSelectedEvents;

    public static SupervisorTerritoryAuditFragment getInstance() {
        return new SupervisorTerritoryAuditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the base default when there is no saved state. If location permission was revoked,
        // the flag is dropped and the whole saved state is discarded before super.onCreate, so the
        // base class does not restore state that was built for a distance sort.
        mSortByDistance = (savedInstanceState!= null) ? savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE) : mSortByDistance;
        if (mSortByDistance && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            mSortByDistance = false;
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 2;
        mShowNavigationBack = true;

        // The scope must exist before onActivityCreated runs the outlets query.
        refreshOutletScope();
    }

    private void refreshOutletScope() {
        DbSvmVisit.initTerritoryAuditScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootLayout, savedInstanceState);

        View view = inflater.inflate(R.layout.frg_supervisor_territory_audit, rootLayout,
                false);
        mEmptyLayout = view.findViewById(R.id.layout_empty_state_list_container);

        mEmptyMessage = (TextView) mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_audit_no_routes_to_display);

        // A fresh start gets an empty selection list. Recreation restores both outlet ids and the
        // checked ids, which getWarningDelete hands to its adapter.
        if(savedInstanceState == null) {
            if (mSelectedEvents == null)
                mSelectedEvents = new ArrayList<String>();
        } else {
            mSelectedOl = savedInstanceState.getString(BUNDLE_OUTLET_SELECTED);
            mDelOutlet = savedInstanceState.getString(BUNDLE_OUTLET_FOR_DELETE_SELECTED);
            mSelectedEvents = savedInstanceState.getStringArrayList(BUNDLE_EVENTS_SELECTED_REMOVE);
        }

        rootLayout.addView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.SupervisorTerritoryAudit, Activity.Open);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAuditList = (ListView) getView().findViewById(R.id.frg_supervisor_territory_audit_list);

        // Uses the base list state when it exists, otherwise the default query.
        if(mListState != null){
            outletsListCmd = DbSvmVisit.getOutletsTerritoryAudit(mListState);
        }else{
            outletsListCmd = DbSvmVisit.getOutletsTerritoryAudit();
        }

        mListAdapter = new OutletsArrayAdapter(getActivity(),
                outletsListCmd.getItems());
        mListAdapter.setOnClickListener(this);
        mAuditList.setAdapter(mListAdapter);
        mAuditList.setOnItemClickListener(this);

        // Reopens dialogs that were showing when state was saved; their getters reread events for
        // the restored mSelectedOl or mDelOutlet.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(BUNDLE_DIALOG_SELECT_STATE)) {
                getSelectEventDialog().show();
            }
            if (savedInstanceState.getBoolean(BUNDLE_DIALOG_DELETE_STATE)) {
                getWarningDelete().show();
            }
        }

        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel value) {
        mSort = value;

        super.onSortChanged(value);

        // If the permission is already granted, the sort runs now; otherwise
        // onRequestPermissionsResult calls sortByDistance after a grant. Any other sort clears the
        // distance flag and applies its order SQL at once.
        if (mSort.mId == R.id.outletlist_sort_by_distance) {
            Permissions permissionToLocation = Permissions.getPermissionToLocation();
            permissionToLocation.setToSnackBarView(R.id.frg_supervisor_territory_audit_list);

            if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else {
            mSortByDistance = false;

            mListState.mOrderSql = mSort.mSortStr;

            refreshList();
        }
    }

    /**
     * Without a GPS connection, the flag is set and the method returns without refreshing, leaving
     * the list order unchanged. With a connection but no coordinates, a toast is shown and the
     * sort selection is cancelled.
     */
    private void sortByDistance() {
        if (!checkGpsConection())
        {
            mSortByDistance = true; //wait for gps connection
            return;
        }

        if (hasGpsCoordinates()) {
            mSortByDistance = true;
            mListState.mOrderSql = mSort.mSortStr;

            refreshList();
        } else {
            Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
            cancelSortSelection();
        }

    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem createRootItem = menu.add(Menu.NONE, R.id.svm_visit_audit_territory_create, Menu.NONE,
                getString(R.string.svm_visit_audit_territory_menu_create_route))

                .setIcon(R.drawable.ic_add_route);

        MenuItemCompat.setShowAsAction(createRootItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateToolbarMenu(menu, inflater);

        MenuItem showOnMap = menu.add(Menu.NONE, R.id.svm_visit_show_on_map, 500, R.string.svm_visit_menu_item_show_outlet_on_map)
                .setIcon(R.drawable._ic_ab_map);

        MenuItemCompat.setShowAsAction(showOnMap, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.svm_visit_audit_territory_create:

                // Rounding examples: 10:45 becomes 11:00, 10:10 becomes 10:30, and 10:00 and 10:30
                // stay unchanged. Seconds are not cleared.
                Time time = new Time();
                time.setToNow();

                // Round the start time up to the next half hour
                if (time.minute > 30) {
                    time.hour++;
                    time.minute = 0;
                } else if (time.minute > 0 && time.minute < 30) {
                    time.minute = 30;
                }

                long timeInMillis = time.toMillis(true);

                // Map outlet ids to names
                HashMap<Object, String> outletIds_names = new HashMap<Object, String>();
                for (int i = 0, count = mListAdapter.getCount(); i < count; i++) {
                    OutletsModel outletItem = mListAdapter.getItem(i);
                    outletIds_names.put(outletItem.mOL_IdL, outletItem.mName);
                }
                // The start and end of the new event both use the rounded time.
                Intent intent = EditVisitActivity.createNewEventIntent(getActivity(), timeInMillis, timeInMillis, 1, false);
                startActivityForResult(intent, REQUEST_CODE_CREATE_AUDIT);
                return true;

            case R.id.svm_visit_show_on_map:
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.frg_supervisor_territory_audit_list);

                // Same flow as the distance sort: open now if permission is granted, otherwise
                // after the grant arrives.
                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }

                return true;
        }

        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        // Joins the ids of the rows currently in the adapter, so filters apply, e.g. "12, 15, 20";
        // with no rows the extra is an empty string.
        StringBuilder olIds = new StringBuilder();
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            if (olIds.length() > 0) {
                olIds.append(", ");
            }
            olIds.append(mListAdapter.getItem(i).mOL_Id);
        }

        final Intent intent = new Intent(getActivity(),
                GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", olIds.toString());
        intent.putExtra("SHOW_VISIT_BUTTON", true);
        intent.putExtra("SHOW_ROUTE_ARROWS", 1);

        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial does nothing here; a grant continues the action that asked for the permission.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        }else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults)) {
                sortByDistance();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Order matters: the scope is rebuilt before the filter source and filter list are
        // reloaded, and only then is the list requeried.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_AUDIT:

                refreshOutletScope();
                reInitFilterSource();
                refreshFiltersList();
                refreshList();
                break;
            case REQUEST_CODE_START_VISIT:
                if (resultCode == android.app.Activity.RESULT_OK){
                    refreshOutletScope();
                    reInitFilterSource();
                    refreshFiltersList();
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_OUTLET_SELECTED, mSelectedOl);
        outState.putString(BUNDLE_OUTLET_FOR_DELETE_SELECTED, mDelOutlet);
        outState.putStringArrayList(BUNDLE_EVENTS_SELECTED_REMOVE, mSelectedEvents);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);

        // A flag is written only for a dialog that was built; a missing key reads back as false,
        // so no dialog reopens. The dialog is dismissed here, and onActivityCreated rebuilds it
        // from the flag.
        if (mSelectEventDialog != null) {
            outState.putBoolean(BUNDLE_DIALOG_SELECT_STATE, mSelectEventDialog.isShowing());
            mSelectEventDialog.dismiss();
        }

        if (mWarningDelDialog != null) {
            outState.putBoolean(BUNDLE_DIALOG_DELETE_STATE, mWarningDelDialog.isShowing());
            mWarningDelDialog.dismiss();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both the outlet list and the delete dialog's list, told apart by
        // ListView id.
        switch (parent.getId()) {
            case R.id.frg_supervisor_territory_audit_list:
                OutletsModel outlet = mListAdapter.getItem(position);
                // With more than one event the user picks one in a dialog; with one event or none,
                // the detail screen opens with whatever getEvent returns.
                int totalEvents = DbSvmVisit.getTotalEvents(outlet.mOL_Id, false);
                if (totalEvents > 1) {
                    mSelectedOl = outlet.mOL_Id;
                    getSelectEventDialog().show();
                } else {
                    String event = DbSvmVisit.getEvent(outlet.mOL_Id, false);
                    startDetailAct(outlet.mOL_Id, event);
                }

                break;

            case R.id.dialog_delete_event_list:
                EventModel event = mEventsForDelAdapter.getItem(position);
                // Tapping a row toggles its id, so a second tap unchecks it.
                if (mSelectedEvents.contains(event.mEventId)) {
                    mSelectedEvents.remove(event.mEventId);

                } else {
                    mSelectedEvents.add(event.mEventId);
                }
                mEventsForDelAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void refreshList() {
        // Requeries with the current list state and pushes the fresh items to the adapter before
        // updating the empty view.
        outletsListCmd.update(mListState, true);
        mListAdapter.setItems(outletsListCmd.getItems());
        showList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_title_territory_audit_visit;
    }

    private void startDetailAct(String olId, String eventId) {
        Logger.log(Event.SupervisorTerritoryAudit, Activity.Click);
        Intent intent = new Intent(getContext(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", eventId);
        // The outlet id is parsed as a long, so a non-numeric id throws NumberFormatException.
        intent.putExtra("EXTRAS_OUTLET", Long.parseLong(olId));
        startActivityForResult(intent, REQUEST_CODE_START_VISIT);
    }

    private AlertDialog getSelectEventDialog() {

        // The adapter is reused across dialog builds; only its items are reloaded for mSelectedOl.
        if(mEventsAdapter == null)
            mEventsAdapter = new EventsArrayAdapter(getActivity(),
                    DbSvmVisit.getEventListByOutlet(mSelectedOl));
        else{
            mEventsAdapter.setItems(DbSvmVisit.getEventListByOutlet(mSelectedOl));
        }

        // Picking a row opens that event's outlet detail. The dialog is not cancelable, so only a
        // row or Cancel closes it.
        mSelectEventDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_warning)
                .setAdapter(mEventsAdapter, (dialog, which) -> {
                    EventModel eventModel = mEventsAdapter.getItem(which);
                    startDetailAct(String.valueOf(eventModel.mOlId), eventModel.mEventId);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .setCancelable(false)
                .create();

        return mSelectEventDialog;
    }

    private AlertDialog getWarningDelete() {
        // A new list view is inflated each time, with this fragment as its click listener so that
        // row taps toggle mSelectedEvents.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_event, null);
        final ListView eventList = (ListView) view.findViewById(R.id.dialog_delete_event_list);
        eventList.setOnItemClickListener(this);

        // Only the first build binds mSelectedEvents; later builds replace items only, so the
        // adapter keeps that list instance. This is why the list is cleared rather than replaced.
        if (mEventsForDelAdapter == null){
            mEventsForDelAdapter = new EventsArrayAdapter(getContext(),
                    DbSvmVisit.getEventListByOutlet(mDelOutlet, true), mSelectedEvents);
        }else {
            mEventsForDelAdapter.setItems(DbSvmVisit.getEventListByOutlet(mDelOutlet, true));
            mEventsForDelAdapter.notifyDataSetChanged();
        }

        eventList.setAdapter(mEventsForDelAdapter);

        mWarningDelDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_warning)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    DbSvmVisit.removeEventsByOutlet(mDelOutlet, mSelectedEvents);
                    refreshOutletScope();
                    reInitFilterSource();
                    refreshFiltersList();
                    refreshList();
                    mSelectedEvents.clear();
                    eventList.setOnItemClickListener(null);
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    mSelectedEvents.clear();
                })
                .setCancelable(false)
                .create();

        return mWarningDelDialog;
    }

    @Override
    public void onClick(View view) {
        OutletsModel item;

        switch (view.getId()) {
            // The radio button's tag holds its row position. When the outlet has exactly one
            // event, that event is pre-checked, so OK deletes it without a tap.
            case R.id.item_event_radio_btn:
                int position = (int) view.getTag();
                item = mListAdapter.getItem(position);

                int totalEvents = DbSvmVisit.getTotalEvents(item.mOL_Id, true);
                mDelOutlet = item.mOL_Id;

                if (totalEvents == 1) {
                    String event = DbSvmVisit.getEvent(item.mOL_Id, true);
                    mSelectedEvents.add(event);
                }

                getWarningDelete().show();
                break;
        }
    }

    /**
     * Exactly one of the empty-state view and the list is visible.
     */
    private void showList() {
        mEmptyLayout.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE
                : View.GONE);

        mAuditList.setVisibility(mListAdapter.getCount() <= 0 ? View.GONE
                : View.VISIBLE);
    }
}
