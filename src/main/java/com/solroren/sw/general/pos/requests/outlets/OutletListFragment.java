/*
 * Shows the outlets of a route in a toolbar screen with search, sort and filters, and returns the
 * outlet the user picks to the calling activity. Route id, initial status filter and a relocation
 * outlet id come from the activity's intent extras in onCreate; status and favorites filters also
 * survive instance-state restore. A DbOutlets list command is created once in initOutletList and
 * then re-run by updateOutletList whenever search, sort or filters change, or while resumed, when
 * Notifier.VISIT_COORD fires. Tapping a row's info area or long-pressing either area puts the
 * outlet id into the result with RESULT_OK and finishes the activity.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;

public class OutletListFragment extends ToolbarFragment implements View.OnClickListener, View.OnLongClickListener,
        MockLocationDialog.OnDismissMockLocation {
    /**
     * Request code checked in onActivityResult to decide whether a one-time synchronization may
     * start.
     */
    public static final int VISIT_REQUEST = 0;
    /**
     * Used both as the incoming extra for the relocation outlet id and as the result extra that
     * carries the selected outlet id.
     */
    public static final String OUTLET_ID = "OUTLET_ID";
    public static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";
    private static final String BUNDLE_STATUS_FILTER_KEY = "OutletListFragment.BUNDLE_STATUS_FILTER_KEY";
    private static final String BUNDLE_FAVORITES_FILTER_KEY = "OutletListFragment.BUNDLE_FAVORITES_FILTER_KEY";
    private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";
    private static final String FORM_UUID = "{035F7FBE-58D9-417F-B58A-651B22A6F776}";
    private static final int FILTER_ID_STATUS = 1;
    private ListView mListView;

    private OutletListAdapter mAdapter;
    private String mFavoritesFilter;
    /**
     * Status id passed to the outlet query; null means no status filtering. The default 2 matches
     * the item initStatusFilter preselects.
     */
    private Integer mFilterStatus = 2;

    /**
     * Read from the intent extras (0 when absent) and passed unchanged to every list query.
     */
    private long mFromRelocationOutletId = 0;
    private long mRouteId = -1;
    private String mCurrentRoad;
    private boolean mIsRoutesOrdered = false;

    /**
     * Kept as one final instance so the Runnable given to unobserve in onPause is the same object
     * registered in onResume; a fresh method reference would be a different object.
     */
    private final Runnable mVisitCoordinatesUpdate = this::updateOutletList;

    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MockLocationDialog.updateTargetFragment(this);
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // The bundle must be read before initCurrentRoute, because the route lookup uses mRouteId
        // set from it.
        initFromBundle();
        initCurrentRoute();
        Logger.log(Event.PosRequestMoveOutletList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestMoveOutletList, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
        // The status is written only when not null; onCreateView treats a missing key as "no
        // status filter".
        if (mFilterStatus != null) {
            outState.putInt(BUNDLE_STATUS_FILTER_KEY, mFilterStatus);
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // On a fresh create there is no saved state and the favorites filter starts empty; the
        // status value from the intent is kept.
        mFavoritesFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY) : null;
        if (savedInstanceState != null) {
            // The -1 default marks an absent key, so a filter cleared before rotation is restored
            // as null instead of a status id.
            mFilterStatus = savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY, -1) != -1 ? savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY) : null;
        }
        mListView = new ListView(getActivity());
        container.addView(mListView);

        mFragmentToolbar.setTitle(R.string.label_outlets_title);

        // Must run after mListView exists, because it attaches the adapter to the new list view.
        initOutletList();

        View containerView = inflater.inflate(R.layout.act_outletlist_header, mScrollContainer, true);

        TextView tv = (TextView) containerView.findViewById(R.id.act_outletlist_header_route);
        if (mIsRoutesOrdered)
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable._ic_list_header), null, null, null);
        // mCurrentRoad was set by initCurrentRoute in onCreate, so it is non-null here; the route
        // name is shown upper-cased and in bold after the route label.
        tv.setText(Html.fromHtml(String.format("%s: <b>%s</b>",
                getString(R.string.label_general_route).toUpperCase(), mCurrentRoad.toUpperCase())));

        tv.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on every activity result, whatever the request code, so pending imported sync data
        // is offered as soon as the user returns.
        checkNRunImport();

        // Only a result code of 3001 for VISIT_REQUEST starts the one-time synchronization; the
        // callback passed to it does nothing.
        if (requestCode == VISIT_REQUEST && resultCode == 3001)
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(getActivity(), () -> {
            });
    }

    private void checkNRunImport() {
        final String TAG = "importing.QueueSyncImportDialog";

        // Looking the dialog up by tag first keeps a second import dialog from being stacked on
        // one already shown.
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            String activeDbName = MainDbProvider.getActiveDbName();

            // The import dialog is offered only when the sync data for the active database reports
            // completed tasks.
            if (DbQueueSync.getSyncData(getContext(), activeDbName).mDoneTask > 0) {
                QueueSyncImportDialog.getInstance(activeDbName, true).show(getFragmentManager(), TAG);
            }
        }
    }

    @Override
    public void onResume() {
        // Re-reads the route name and ordering each time the screen comes back to the front.
        initCurrentRoute();

        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
        // Observed only between onResume and onPause, so coordinate updates refresh the list only
        // while the screen is in the foreground.
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);

        super.onResume();
    }

    @Override
    public void onPause() {
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onPause();
    }

    @Override
    public boolean onLongClick(View v) {
        final OutletListModel outletData = (OutletListModel) v.getTag(R.id.outletlist_item_model);

        // Either row area selects on long press; returning true consumes the event, so no click
        // follows it.
        onSelectOutlet(outletData.outletId);

        return true;
    }

    @Override
    public void onClick(View v) {
        final OutletListModel outletData = (OutletListModel) v.getTag(R.id.outletlist_item_model);
        final int area = (int) v.getTag(R.id.outletlist_item_area);

        // Only the info area selects an outlet; a tap on the status area matches no case and does
        // nothing.
        switch (area) {
            case OutletListAdapter.AREA_INFO:
                onSelectOutlet(outletData.outletId);
                break;
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        // The status filter is added only when hasFilters() reports none, so repeated calls do not
        // add it twice; it is stored under key FILTER_ID_STATUS - 1, which is 0.
        if (!hasFilters()) {
            Filter statusFilter = initStatusFilter();
            if (statusFilter != null) {
                list.put(FILTER_ID_STATUS - 1, statusFilter);
            }
        }
        return list;
    }

    @Override
    public void onFilterSelected(com.solroren.sw.corelib.ui.toolbar.filter.Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case CustomFilter.FILTER_FAVORITE_ID:
                // The favorites filter contributes a ready SQL fragment that is passed straight
                // into the outlet query.
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_ID_STATUS:
                // Deselecting the status filter sets null, which removes status filtering from the
                // query.
                mFilterStatus = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : null;
                break;
        }
        updateOutletList();
    }

    @Override
    public void onFiltersReset() {
        // Both fields are cleared before the base reset and the reload, so the query runs with no
        // status or favorites filter.
        mFilterStatus = null;
        mFavoritesFilter = null;
        super.onFiltersReset();
        updateOutletList();
    }

    @Override
    public String getFilterSqlExpression() {
        return dbOutletsGetOutletsListCmd.getFilter();
    }

    /*region ========== Create/update ListView ========== */
    @Override
    public void onSearchChanged(String query) {
        updateOutletList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        updateOutletList();
    }

    /*endregion ========== Create/update listview ==========*/

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlets_title;
    }

    /*region ========== Init list ========== */
    private void initOutletList() {
        // Guarded so the query command and adapter are created once per fragment instance; when
        // the view is rebuilt, only the new ListView gets the existing adapter.
        if (dbOutletsGetOutletsListCmd == null) {
            boolean needRebindMapCoordinates = false;
            // An empty search query gives an empty string; otherwise the query is expanded over
            // the DbOutlets search projection.
            String searchStr = TextUtils.isEmpty(getSearchQuery()) ? ""
                    : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
            dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(mRouteId, mFilterStatus,
                    needRebindMapCoordinates, mFromRelocationOutletId, searchStr, getSort().mSortStr,
                    null, null, mFavoritesFilter, false, false);

            mAdapter = new OutletListAdapter(getActivity(), dbOutletsGetOutletsListCmd.getItems(),
                    View.GONE, this, this);
        }
        mListView.setAdapter(mAdapter);
    }

    private Filter initStatusFilter() {
        ListAdapter<ListItemValueModel> statusListAdapter = new ListAdapter<>(getActivity(),
                DbOutlets.getFilterStatus());
        ListItemValueModel defOperation = null;
        // Picks the list item whose id is 2 as the preselected value; if several match, the last
        // one wins, and if none match the filter value is null.
        for (int i = 0; i < statusListAdapter.getCount(); i++) {
            ListItemValueModel item = statusListAdapter.getItem(i);
            if (item.filterIntId == 2)
                defOperation = item;
        }
        Filter statusFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setFilterExtraData(statusListAdapter)
                .setFilterName(getResources().getString(R.string.label_outlet_general_other_status))
                .build();
        statusFilter.setFilterValue(defOperation);
        return statusFilter;
    }
    /*endregion Init list*/

    private void initCurrentRoute() {
        // Starts from the "all routes" label and keeps it when no route is found for mRouteId, for
        // example the default -1.
        mCurrentRoad = getString(R.string.label_outlet_all_routes);
        RouteShortModel route = DbRoute.getRoute(mRouteId, false);
        if (route != null) {
            mCurrentRoad = route.name;
            mIsRoutesOrdered = route.isOrdered;
        }
    }

    private void initFromBundle() {
        Bundle bundle = getActivity().getIntent().getExtras();
        // Without extras the field initializers stay in force: route -1, relocation outlet 0 and
        // status 2.
        if (bundle != null) {
            mRouteId = bundle.getLong("ROUTE_ID_KEY", -1);
            mFromRelocationOutletId = bundle.getLong(OUTLET_ID);
            mFilterStatus = bundle.getInt(OUTLET_STATE_FILTER_VALUE, 2);
        }
    }

    private void updateOutletList() {
        boolean needGPSBasedOrder = false;
        String searchStr = TextUtils.isEmpty(getSearchQuery()) ? ""
                : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
        // Re-runs the existing command with the current route, status, search, sort and favorites
        // values, then hands the refreshed items to the adapter.
        dbOutletsGetOutletsListCmd.update(mRouteId, mFilterStatus, needGPSBasedOrder,
                mFromRelocationOutletId, searchStr, getSort().mSortStr,
                null, mFavoritesFilter, null, false, false);
        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
    }

    private void onSelectOutlet(long outletId) {
        // The selected id is returned under OUTLET_ID with RESULT_OK, and the hosting activity is
        // finished right after the result is set.
        Intent selectedIntent = new Intent();
        selectedIntent.putExtra(OUTLET_ID, outletId);
        getActivity().setResult(android.app.Activity.RESULT_OK, selectedIntent);
        getActivity().finish();
        Logger.log(Event.PosRequestMoveOutletList, Activity.Set);
    }

    @Override
    public void onMockDisabled() {
        // Removes the mock-location dialog from the hosting activity once mock locations are
        // reported as disabled.
        MockLocationDialog.removeDialog(getActivity());
    }

    /*region ========== Implementation of OnDismissMockLocation ========== */
    @Override
    public void onDismiss() {
    }
    /*endregion*/

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
