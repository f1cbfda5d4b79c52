/*
 * Shows a list of outlet rows for one route (or for all routes) and lets the user pick one outlet
 * or mark many of them. onCreate works out the route id, status filter and selection mode from the
 * intent extras, the fragment arguments and any saved state. onCreateView then builds one
 * DbOutlets list command from those fields and feeds its items to the adapter. After that, each
 * filter, search, sort or Notifier change calls updateOutletList, which reruns the same command
 * with the current fields and hands the new items to the adapter. In selecting mode, taps add or
 * remove outlet ids in the adapter's set under an ActionMode, and Done writes that set to
 * DbTodayRoute. Otherwise a tap passes the outlet to OutletsActivity.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Plays three roles: the ActionMode callback for picking many outlets, the resize listener for the
 * summary header, and the click listener for the list rows.
 */
public class OutletListFragment extends ToolbarFragment implements
        ActionMode.Callback, SummaryFragment.IOnResizeListener, AdapterView.OnItemClickListener {

    /**
     * Returned by getFormUIID so that ToolbarFragment can identify this form.
     */
    private static final String FORM_UUID = "{A0E2794C-F3F3-42B7-8125-B95E71A57215}";

    /**
     * Key under which mFindByPassedRouteId is kept across recreation.
     */
    private static final String BUNDLE_IS_STARTED_FROM_ROUTES = "BUNDLE_BUNDLE_IS_STARTED_FROM_ROUTES";
    private static final String BUNDLE_DIALOG_MESSAGE_ID = "BUNDLE_DIALOG_MESSAGE_ID";
    /**
     * Read from the activity intent. When it is true, tapping a row adds or removes the outlet in
     * the selection set instead of opening it.
     */
    public static final String EXTRAS_SELECTION_MODE = "OutletListFragment.EXTRAS_SELECTION_MODE";
    private static final String BUNDLE_IS_ACTION_MODE = "BUNDLE_BUNDLE_IN_ACTION_MODE";
    private static final String BUNDLE_FROM_VISIT_FLAG = "from_visit_flag";

    /**
     * Request code that onRequestPermissionsResult matches so the map can open once location
     * access is granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Filter ids are the keys of the toolbar's SparseArray and the case labels in
     * onFilterSelected. They must differ from each other and from CustomFilter.FILTER_FAVORITE_ID,
     * because duplicate case labels do not compile.
     */
    private static final int FILTER_ID_CUSTOM = 0;
    private static final int FILTER_ID_STATUS = 1;
    private static final int FILTER_LAST_SOLD = 2;
    private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";
    /**
     * Used both as an intent extra name in initFromIntentBundle and as a saved-state key for
     * mFilterStatus.
     */
    private static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";
    private static final String BUNDLE_CUSTOM_FILTER_KEY = "OutletListFragment.BUNDLE_CUSTOM_FILTER_KEY";
    private static final String BUNDLE_FAVORITES_FILTER_KEY = "OutletListFragment.BUNDLE_FAVORITES_FILTER_KEY";
    private static final String BUNDLE_SELECTED_OUTLETS_SET_KEY = "OutletListFragment.BUNDLE_SELECTED_OUTLETS_SET_KEY";
    private static final String BUNDLE_SELECTED_OUTLET_POS_KEY = "OutletListFragment.BUNDLE_SELECTED_OUTLET_POS_KEY";
    /**
     * Marks "no selected row". Integer.MIN_VALUE can never be a real list position.
     */
    private static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    private static final String BUNDLE_LAST_SOLD_FILTER_KEY = "OutletListFragment.BUNDLE_LAST_SOLD_FILTER_KEY";

    /**
     * Holds the ListView scroll state. onItemClick writes it into the fragment arguments, and
     * onSaveInstanceState writes it into the saved bundle.
     */
    private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";

    private OutletListAdapter mAdapter;
    /**
     * Created once in onCreateView and rerun with update() after that. It also supplies the SQL
     * for the report menu item and the expression returned by getFilterSqlExpression.
     */
    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;

    private ListView mListView;
    /**
     * Route name shown in the header. initCurrentRoute sets it, so it is never null when
     * onCreateView formats it.
     */
    private String mCurrentRoad;
    /**
     * When true, the header label gets the list icon drawable.
     */
    private boolean mIsRoutesOrdered = false;

    //Records flag that identifies context from witch this class was started
    private boolean mFromVisitFlag = true;

    /**
     * Route id passed unchanged to DbOutlets, DbRoute, DbSummaryInfo and ReportsCallback.
     * initFromIntentBundle replaces this default with -1 or -2 when the intent has no route extra.
     */
    private long mRouteId = -1L;
    /**
     * -100 means no status filter. onFilterSelected and onFiltersReset restore it when the status
     * filter is cleared. In visit mode the command gets 2 instead of this value.
     */
    private int mFilterStatus = -100;
    /**
     * Together with status 9, makes the list show no rows without using the query results.
     */
    private boolean mFindByPassedRouteId = false;


    //Filter variables
    private String mCustomFilter;
    /**
     * SQL fragments or values from the toolbar filters. Null means the filter is not applied.
     */
    private String mFavoritesFilter;
    private String mLastSoldFilter;

    /**
     * Handle of the running ActionMode, or null. onActionMode starts it and finishes it.
     */
    private ActionMode mActionMode;

    //Flag indicate will be adapter items selectable or not
    private boolean mIsSelectingEnabled;
    /**
     * Saved across recreation so that onResume can reopen the ActionMode in selecting mode.
     */
    private boolean mIsActionMode;

    //Flag for skip outlets list loading
    private boolean mIsShowEmptyList = false;

    /**
     * Kept so that onActionItemClicked can switch between the select-all and remove-all items.
     */
    private Menu mActionModeMenu;

    /**
     * Registered in onCreate, registered again in each onResume, and removed in onDestroy.
     */
    private ReportEnvironmentCallback mReportCallback;
    /**
     * Non-zero while the message dialog is open. It is saved so onCreateView can show the dialog
     * again, and dismissing the dialog sets it back to 0.
     */
    private int mDialogMessageId;

    /**
     * The flag travels in the fragment arguments, and onCreate reads it back. onItemClick later
     * adds the selected position and the list state to the same arguments bundle.
     */
    public static OutletListFragment getInstance(boolean fromVisitFlag) {
        OutletListFragment fragment = new OutletListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_FROM_VISIT_FLAG, fromVisitFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Intent defaults are read first so that the saved-state values below can override them
        // after recreation.
        initFromIntentBundle();

        mFromVisitFlag = getArguments().getBoolean(BUNDLE_FROM_VISIT_FLAG);
        Bundle intentExtras = getActivity().getIntent().getExtras();
        // The selection mode comes only from the activity intent, so it is never saved separately.
        mIsSelectingEnabled = intentExtras.getBoolean(EXTRAS_SELECTION_MODE, false);
        if (savedInstanceState != null) {
            mRouteId = savedInstanceState.getLong("ROUTE_ID_KEY");
            mFilterStatus = savedInstanceState.getInt(OUTLET_STATE_FILTER_VALUE);
            mIsActionMode = savedInstanceState.getBoolean(BUNDLE_IS_ACTION_MODE);
            mFindByPassedRouteId = savedInstanceState.getBoolean(BUNDLE_IS_STARTED_FROM_ROUTES);
        }
        // Runs after mRouteId is final, so the header shows the restored route.
        initCurrentRoute();

        // The callback copies the route id by value, so it keeps the id that is current at this
        // point.
        mReportCallback = new ReportsCallback(mRouteId);
        Reports.registerCallback(mReportCallback);

        Logger.log(mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList, Activity.Create);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // After recreation the filters come from the saved bundle. Otherwise values this instance
        // already holds (for example, set by getFiltersList) are kept, and empty text becomes null
        // so it is not passed as a filter.
        if (savedInstanceState != null) {
            mCustomFilter = savedInstanceState.getString(BUNDLE_CUSTOM_FILTER_KEY);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY);
            mLastSoldFilter = savedInstanceState.getString(BUNDLE_LAST_SOLD_FILTER_KEY);
        } else {
            mCustomFilter = TextUtils.isEmpty(mCustomFilter) ? null : mCustomFilter;
            mFavoritesFilter = TextUtils.isEmpty(mFavoritesFilter) ? null : mFavoritesFilter;
            mLastSoldFilter = TextUtils.isEmpty(mLastSoldFilter) ? null : mLastSoldFilter;
        }

        // An empty query gives "". Any other query is turned by Utils.genSearchStr into an
        // expression over the DbOutlets search projection.
        String searchStr = TextUtils.isEmpty(getSearchQuery()) ? "" :
                Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());

        // Visit mode always queries with status 2, whatever mFilterStatus holds. A null sort
        // string is passed as "". Here the filters go in as custom, last-sold, then favorites.
        dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(mRouteId,
                mFromVisitFlag ? 2 : mFilterStatus,
                mFromVisitFlag,
                0,
                searchStr,
                getSort().mSortStr != null ? getSort().mSortStr : "",
                mCustomFilter, mLastSoldFilter, mFavoritesFilter, false, mFindByPassedRouteId);

        // Example: an intent with EXTRAS_FIND_BY_PASSED_ROUTE_ID true and
        // OUTLET_STATE_FILTER_VALUE 9 gives an adapter with no rows, and the command's items are
        // not read.
        mIsShowEmptyList = mFindByPassedRouteId && mFilterStatus == 9;

        List<OutletListModel> items = mIsShowEmptyList ? new ArrayList<OutletListModel>() : dbOutletsGetOutletsListCmd.getItems();

        // The position stored in the arguments by onItemClick is the default. A saved position
        // replaces it only when it is not the sentinel and the list has rows.
        int selectedPos = getArguments().getInt(BUNDLE_SELECTED_OUTLET_POS_KEY, DEFAULT_SELECTED_POS);
        if (savedInstanceState != null
                && savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY) != DEFAULT_SELECTED_POS
                && items.size() > 0) {
            selectedPos = savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY);
        }

        mAdapter = new OutletListAdapter(getActivity(), items, selectedPos, mFromVisitFlag, mIsSelectingEnabled);
        if (savedInstanceState != null) {
            // Restores the set of selected outlet ids, which was saved as a Serializable.
            mAdapter.setSelectedIdsSet((HashSet) savedInstanceState.getSerializable(BUNDLE_SELECTED_OUTLETS_SET_KEY));
        }
        mAdapter.setSelectedItemPos(selectedPos);

        if (mFromVisitFlag) {
            // The visit title is a fixed string. The other title goes through FieldsNameCustomizer
            // so a customised field name can replace it.
            mFragmentToolbar.setTitle(R.string.label_outlets_visit_title);
        } else
            mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlets_title,
                    SalesWorksApplication.getContext(),
                    FieldsNameMapping.getResourceIdsMap()));

        // The ListView is built in code. Its id is also the snackbar anchor for the location
        // permission request in onMenuItemClick.
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setId(R.id.today_route_container);

        // Scroll state saved in the arguments by the last row tap wins over the state in the saved
        // bundle.
        Parcelable listState = getArguments().getParcelable(BUNDLE_LIST_STATE);
        if (listState != null)
            mListView.onRestoreInstanceState(listState);
        else if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);

            if (listState != null)
                mListView.onRestoreInstanceState(listState);
        }

        mListView.setOnItemClickListener(this);

        container.addView(mListView);

        // The header is inflated into the toolbar's mScrollContainer, not into the list container.
        View mRootView = inflater.inflate(R.layout.act_outletlist_header, mScrollContainer, true);
        TextView tvRoute = ((TextView) mRootView.findViewById(R.id.act_outletlist_header_route));
        if (mIsRoutesOrdered)
            tvRoute.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable._ic_list_header), null, null, null);
        // Example: with route name "North", the label reads as the upper-cased route label, then
        // ": ", then NORTH in bold, because Html.fromHtml renders the <b> tag.
        tvRoute.setText(Html.fromHtml(String.format("%s: <b>%s</b>",
                getString(R.string.label_general_route).toUpperCase(),
                mCurrentRoad.toUpperCase())));

        // The summary header is shown only when the user profile allows route summaries.
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get())
            initHeaderArea(false);

        if (savedInstanceState != null) {

            // On recreation, the child manager brings back an open summary dialog. The dialog gets
            // the route summary and this fragment as its listener again.
            SummaryDialogFragment summaryDialogFragment = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());

            if (summaryDialogFragment != null) {
                summaryDialogFragment.setSummaryData(DbSummaryInfo.getRouteSummary(mRouteId));
                summaryDialogFragment.setListener(this);
            }

            // Shows the coordinates message again if it was open when the state was saved.
            mDialogMessageId = savedInstanceState.getInt(BUNDLE_DIALOG_MESSAGE_ID);

            if (mDialogMessageId != 0)
                showDialogMessage();
        }

        Logger.log(mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList, Activity.Open);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        final String newItemTitle = getString(R.string.label_outlet_menu_outlet_new);
        final String summaryItemTitle = getString(R.string.label_sw_actionbar_v5_total);
        final String mapItemTitle = getString(R.string.label_outlet_menu_show_all_ol_on_map);
        final String reportItemTitle = getString(R.string.label_reports);

        // "New outlet" needs Mars mode off and bit 0 set in the edit-outlet flags. For example,
        // flags 3 give 3 & 1 = 1, so the item is shown; flags 2 give 0, so it is hidden.
        if (!Preferences.getObj().B_MARS_MODE.get() && (DbMobileModuleUser.getAllowEditOutlet() & 1) > 0) {
            MenuItem itemNew = menu.add(0, R.id.outletlist_menu_action_bar_new, 0, newItemTitle);
            itemNew.setIcon(R.drawable.ic_menu_actbar_outlet_new);
            MenuItemCompat.setShowAsAction(itemNew, 0);
        }

        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            MenuItem menuEdit = menu.add(0, R.id.outletlist_menu_action_bar_edit_summary, 0, summaryItemTitle);
            MenuItemCompat.setShowAsAction(menuEdit, 0);
        }

        // The map and report items are always added.
        MenuItem itemMap = menu.add(0, R.id.outletlist_menu_action_bar_map, 0, mapItemTitle);
        MenuItemCompat.setShowAsAction(itemMap, 0);

        MenuItem itemReport = menu.add(0, R.id.outletlist_menu_action_bar_report, 0, reportItemTitle);
        MenuItemCompat.setShowAsAction(itemReport, 0);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outletlist_menu_action_bar_new:
                startActivity(OutletPagerActivity.createIntent(getActivity(), -1, false, false));
                return true;
            case R.id.outletlist_menu_action_bar_map:

                // If location access is already granted, the map opens at once. Otherwise
                // Permissions asks with CODE_PERMISSION_LOCATION, and onRequestPermissionsResult
                // opens the map later.
                Permissions permToLoc = Permissions.getPermissionToLocation();
                permToLoc.setToSnackBarView(R.id.today_route_container);
                if (Permissions.checkPermission(this, permToLoc, CODE_PERMISSION_LOCATION))
                    startGMapsActivity();

                return true;
            // Only logs the event, then falls through to the superclass, which handles the filter
            // menu.
            case R.id.menu_filter:
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
                break;
            case R.id.outletlist_menu_action_bar_edit_summary:
                SummaryData summaryData = DbSummaryInfo.getRouteSummary(mRouteId);
                // Opens the summary dialog in editable mode with this fragment as its resize
                // listener.
                SummaryDialogFragment editSummaryDialog = SummaryDialogFragment.getInstance(summaryData, true, this);
                editSummaryDialog.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                return true;
            case R.id.outletlist_menu_action_bar_report:

                // DbReport.getOutletIds reduces the current list SQL to the "_id" column. The
                // report therefore gets the same filtered outlets that the list shows.
                String sqlQuery = dbOutletsGetOutletsListCmd.getSql();
                String sqlQueryWithOnlyId = DbReport.getOutletIds(sqlQuery, "_id");
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlets.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", sqlQueryWithOnlyId);
                getActivity().startActivity(intent);
                return true;
            default:
                break;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Builds the outlet ids in the adapter's current order as text separated by ", ". For example,
     * ids 5, 8 and 13 give "5, 8, 13", and an empty list gives "".
     */
    private void startGMapsActivity() {
        Intent showMapIntent = new Intent(getActivity(), GoogleMapEventActivity.class);

        //create list of outlets shown in adapter
        StringBuilder list = new StringBuilder();
        List<OutletListModel> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            //if more than one outlet to pass -> put a separator
            if (list.length() > 0) {
                list.append(", ");
            }

            list.append(items.get(i).outletId);
        }
        showMapIntent.putExtra("OUTLET_LIST",
                list.toString());

        startActivity(showMapIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens or closes the ActionMode according to the saved flag, both when returning to the
        // fragment and after recreation.
        if (mIsSelectingEnabled) {
            onActionMode(mIsActionMode);
        }

        // Listens for the two Notifier tags only while the fragment is resumed. onPause removes
        // the same Runnable.
        Notifier.observe(mChangeTAGS, mOnChanged);

        // Registers the report callback again each time the fragment comes back to the foreground.
        if (mReportCallback != null) {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }

        initCurrentRoute();
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get())
            initHeaderArea(false);
        // Reloads the rows through the existing command, which keeps the parameters of its last
        // create or update. The empty-list rule from onCreateView still applies.
        if (mIsShowEmptyList) {
            mAdapter.setItems(new ArrayList<OutletListModel>());
        } else {
            mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
        }

        mAdapter.getSelectedItemPos();

        // Passing true also refreshes the summary view, not only its data.
        initHeaderArea(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Notifier.unobserve(mChangeTAGS, mOnChanged);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mAdapter is null if the view was never created, so the selection is then not saved.
        if (mAdapter != null) {
            outState.putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
            outState.putSerializable(BUNDLE_SELECTED_OUTLETS_SET_KEY, mAdapter.getSelectedIdsSet());
        }

        outState.putString(BUNDLE_CUSTOM_FILTER_KEY, mCustomFilter);
        outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
        outState.putString(BUNDLE_LAST_SOLD_FILTER_KEY, mLastSoldFilter);
        outState.putInt(BUNDLE_DIALOG_MESSAGE_ID, mDialogMessageId);
        // Uses the same "ROUTE_ID_KEY" literal as the intent extra read in initFromIntentBundle.
        outState.putLong("ROUTE_ID_KEY", mRouteId);
        outState.putInt(OUTLET_STATE_FILTER_VALUE, mFilterStatus);
        outState.putBoolean(BUNDLE_IS_ACTION_MODE, mIsActionMode);
        outState.putBoolean(BUNDLE_IS_STARTED_FROM_ROUTES, mFindByPassedRouteId);

        if (mListView != null)
            outState.putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Outlets.getName();
    }

    /**
     * In selecting mode a tap toggles the outlet id. An outlet that is selected and was visited
     * today cannot be removed and only shows a toast. Each toggle also starts or updates the
     * ActionMode so its title shows the count. In single mode, tapping the row that is already
     * selected does nothing. Any other row is passed to OutletsActivity, and its position and the
     * scroll state go into the arguments so a new view of this fragment restores them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsSelectingEnabled) {
            OutletListModel outletListModel = mAdapter.getItem(position);

            boolean isChecked = mAdapter.getSelectedIdsSet().contains(outletListModel.outletId);

            if (isChecked && outletListModel.wasVisitedToday) {
                Toast.makeText(getActivity(), getString(R.string.msg__warning_todays_route_remove_outlet), Toast.LENGTH_SHORT).show();
            } else {
                if (isChecked) {
                    mAdapter.getSelectedIdsSet().remove(outletListModel.outletId);
                } else {
                    mAdapter.getSelectedIdsSet().add(outletListModel.outletId);
                }

                mAdapter.notifyDataSetChanged();
                onActionMode(true);
            }
        } else {
            if (position != mAdapter.getSelectedPosition()) {
                Logger.log(mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList, Activity.Set);
                OutletListModel model = mAdapter.getItem(position);
                ((OutletsActivity) getActivity()).onOutletSelected(model.outletId, mRouteId, null);
                mAdapter.setSelectedItemPos(position);

                getArguments().putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
                getArguments().putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());
            }
        }
    }

    /**
     * Builds the filters only while the toolbar has none. If the route has a default custom
     * filter, its SQL is applied and the list reloads right away. The status filter appears only
     * outside visit mode. The last-sold filter appears only when its preference is on and it has
     * data; its current value is copied into mLastSoldFilter without a reload.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterSparseArray = super.getFiltersList();
        if (!hasFilters()) {
            Filter customFilter;
            customFilter = initCustomFilter();

            if (customFilter != null) {
                boolean hasDefaultFilter = CustomFilter.hasDefaultFilter("route", this,
                        getToolbarActivity(), true);

                if (hasDefaultFilter) {
                    CustomFilter custom = (CustomFilter) customFilter;
                    custom.initDefaultFilter("route");
                    mCustomFilter = custom.getPreparedSql();
                    updateOutletList();
                }

                filterSparseArray.put(FILTER_ID_CUSTOM, customFilter);
            }

            if (!mFromVisitFlag) {
                Filter statusFilter = initStatusFilter();
                if (statusFilter != null) {
                    filterSparseArray.put(FILTER_ID_STATUS, statusFilter);
                }
            }

            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                Filter lastSoldFilter = initLastSoldFilter();
                if (lastSoldFilter != null) {
                    filterSparseArray.put(FILTER_LAST_SOLD, lastSoldFilter);
                    mLastSoldFilter = ((CustomFilter) lastSoldFilter).getStringValue();
                }
            }
        }

        return filterSparseArray;
    }

    /**
     * Each case stores its filter's SQL or value and reloads the list. For example, selecting a
     * status item with filterIntId 3 sets mFilterStatus to 3, and clearing it sets -100. Ids with
     * no case here reach only the superclass.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_CUSTOM:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
                updateOutletList();
                return;
            case FILTER_LAST_SOLD:
                mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                updateOutletList();
                return;
            case FILTER_ID_STATUS:
                mFilterStatus = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                        : -100;
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                updateOutletList();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
                updateOutletList();
                return;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Clears the status, custom and favorites filters, then queries again.
        mFilterStatus = -100;
        mCustomFilter = null;
        mFavoritesFilter = null;
        updateOutletList();
    }

    @Override
    public boolean filterValidate(String filterSql) {
        // Null or unchanged SQL passes without a query. Any other SQL is checked by
        // DbOutlets.validateFilterQuery against the current route.
        return filterSql == null || TextUtils.equals(mCustomFilter, filterSql)
                || DbOutlets.validateFilterQuery(mRouteId, true, filterSql, false);
    }

    @Override
    public String getFilterSqlExpression() {
        return dbOutletsGetOutletsListCmd.getFilter();
    }

    @Override
    public void onSearchChanged(String search) {
        updateOutletList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Ids 1000 to 1002 identify the choices. The default choice has an empty order string,
        // while the others sort by Name using Android SQLite's LOCALIZED collation.
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, ""));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));

        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortTitle) {
        updateOutletList();
    }

    @Override
    public void onResize() {
        // The summary header changed size, so the toolbar auto-hide setup is recalculated for the
        // current view.
        setupAutoHide(getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the map only when the location permission was granted. Results for any other
        // request code go to the superclass unchanged.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return mFromVisitFlag ? R.string.label_outlets_visit_title : R.string.label_outlets_title;
    }

    /**
     * There are three cases. If summaries are off, an existing summary fragment is cleared. If it
     * is missing, it is created and attached with a transaction. If it exists, its listener and
     * data are bound again, and the view is refreshed only when fromSaveFlag is true.
     */
    public void initHeaderArea(boolean fromSaveFlag) {
        FragmentManager fm = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fm.findFragmentById(R.id.act_outletlist_header_summary);
        SummaryData summaryData = DbSummaryInfo.getRouteSummary(mRouteId);
        if (!UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            if (summaryFragment != null) {
                summaryFragment.reSetSummary(null);
                summaryFragment.refreshViewAndData();
            }
        } else if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, summaryData);
            FragmentTransaction fragTransaction = fm.beginTransaction();
            fragTransaction.replace(R.id.act_outletlist_header_summary, summaryFragment, "SummaryFragment").commit();
        } else {
            summaryFragment.reInitListener(this);
            if (fromSaveFlag) {
                summaryFragment.reSetSummary(summaryData);
                summaryFragment.refreshViewAndData();
            } else {
                summaryFragment.reSetSummary(summaryData);
            }
        }
    }

    private Filter initStatusFilter() {
        // The choices of the LIST-type filter come from DbOutlets.getFilterStatus, and their
        // filterIntId becomes mFilterStatus when one is selected.
        List<ListItemValueModel> arrayList = DbOutlets.getFilterStatus();
        ListAdapter<ListItemValueModel> filterListAdapter = new ListAdapter<>(getActivity(), arrayList);
        return new Filter.FilterBuilder(Filter.Type.LIST,
                FILTER_ID_STATUS,
                FILTER_TAG)
                .setFilterExtraData(filterListAdapter)
                .setFilterName(getResources().getString(R.string.label_outlet_general_other_status))
                .build();
    }

    /**
     * @return Filter object if DbCustomFilters.haveCustomFilters("route") returned true
     * else null
     */
    private Filter initCustomFilter() {
        // Custom filters are looked up under the "route" key, the same key getFiltersList uses for
        // the default filter.
        return DbCustomFilters.haveCustomFilters("route") ? new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                FILTER_ID_CUSTOM,
                FILTER_TAG)
                .setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("route"))
                .build() : null;
    }

    /**
     * Returns null unless the preference is on and the last-sold view has data, so getFiltersList
     * then leaves this filter out.
     */
    private Filter initLastSoldFilter() {
        Filter filter = null;
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter lastSoldOutletFilterView = LastSoldOutletFilter.getInstance();
            if (lastSoldOutletFilterView.hasData()) {
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldOutletFilterView)
                        .build();
            }
        }
        return filter;
    }

    /**
     * Initialize current road name
     * Note: when the route is not found the value will be All Routes
     */
    private void initCurrentRoute() {
        mCurrentRoad = getString(R.string.label_outlet_all_routes);
        RouteShortModel routeShortModel = DbRoute.getRoute(mRouteId, true);
        if (routeShortModel != null) {
            mCurrentRoad = routeShortModel.name;
            // The ordered flag changes only when the route is found, so a missing route keeps the
            // earlier value.
            mIsRoutesOrdered = routeShortModel.isOrdered;
        }
    }

    /**
     * When there are no extras, the declared defaults stay: route -1, status -100, and false.
     * Otherwise, a missing route extra becomes -1 when the show-all-outlets preference is set or
     * the screen was opened from directories, and -2 otherwise; Java reads a || b ? x : y as (a ||
     * b) ? x : y. A missing status becomes 255 from directories and -100 otherwise.
     */
    private void initFromIntentBundle() {
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            mRouteId = extras.getLong("ROUTE_ID_KEY",
                    Preferences.getObj().B_SHOW_ALL_OUTLETS_ROUTE.get() ||
                            extras.getBoolean("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false) ?
                            -1L : -2L);
            // if we came from Directories screen then another default status is used
            mFilterStatus = extras.getInt(OUTLET_STATE_FILTER_VALUE,
                    extras.getBoolean("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false) ?
                            255 :
                            -100);

            mFindByPassedRouteId = extras.getBoolean("OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID", false);
        }
    }

    private void updateOutletList() {
        // Builds the search text the same way onCreateView does.
        String searchStr = TextUtils.isEmpty(getSearchQuery()) ? "" :
                Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());

        // Reruns the existing command with the current route, status, search, sort and filter
        // fields instead of creating a new command.
        dbOutletsGetOutletsListCmd.update(mRouteId,
                mFromVisitFlag ? 2 : mFilterStatus,
                mFromVisitFlag,
                0,
                searchStr,
                getSort().mSortStr != null ? getSort().mSortStr : "",
                mCustomFilter,
                mFavoritesFilter,
                mLastSoldFilter,
                false, false);

        // Same empty-list rule as mIsShowEmptyList in onCreateView, checked again against the
        // current status.
        if (mFindByPassedRouteId && mFilterStatus == 9)
            mAdapter.setItems(new ArrayList<OutletListModel>());
        else
            mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
    }

    private void showDialogMessage() {
        // Always sets the no-coordinates message. Dismissing the dialog sets the id back to 0, so
        // it is not shown again after recreation.
        mDialogMessageId = R.string.msg_outlet_no_ol_coordinates;
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setMessage(mDialogMessageId)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialogInterface -> mDialogMessageId = 0).create();
        alert.show();
    }

    /**
     * Select-all is shown until the selected count equals the row count; then remove-all is shown
     * instead. For example, with 3 of 5 rows selected only select-all appears. Done is always
     * shown, and the menu is kept for later switching.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem item = menu.add(0, R.id.territory_action_mode_select_all, 0,
                R.string.label_territory_action_mode_select_all)
                .setIcon(R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem itemUnSelect = menu.add(0, R.id.territory_action_mode_remove_all, 0,
                R.string.label_territory_action_mode_remove_all)
                .setIcon(R.drawable._ic_ab_unselect);
        if (mAdapter.getSelectedIdsSet().size() != mAdapter.getCount()) {
            itemUnSelect.setVisible(false);
        } else {
            itemUnSelect.setVisible(true);
            item.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(itemUnSelect, MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.territory_action_mode_done, 0, R.string.label_territory_action_mode_done)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        mActionModeMenu = menu;

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the ActionMode that nothing in the menu changed.
        return false;
    }

    /**
     * Select-all adds every visible outlet id. Remove-all removes only outlets not visited today.
     * For example, with 4 rows all selected and one of them visited today, the count drops to 1.
     * Done saves the set to DbTodayRoute and closes the activity.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.territory_action_mode_select_all:
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getSelectedIdsSet().add(mAdapter.getItem(i).outletId);
                }

                mode.setTitle(String.valueOf(mAdapter.getSelectedIdsSet().size()));

                item.setVisible(false);
                mActionModeMenu.findItem(R.id.territory_action_mode_remove_all).setVisible(true);

                mAdapter.notifyDataSetChanged();
                break;
            case R.id.territory_action_mode_remove_all:
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (!mAdapter.getItem(i).wasVisitedToday)
                        mAdapter.getSelectedIdsSet().remove(mAdapter.getItem(i).outletId);
                }

                mode.setTitle(String.valueOf(mAdapter.getSelectedIdsSet().size()));

                item.setVisible(false);
                mActionModeMenu.findItem(R.id.territory_action_mode_select_all).setVisible(true);

                mAdapter.notifyDataSetChanged();
                break;
            case R.id.territory_action_mode_done:
                //Save selected outlets to DB
                DbTodayRoute.saveSelectedOutlets(mAdapter.getSelectedIdsSet());
                getActivity().finish();
                break;
            default:
                return false;
        }


        return true;
    }

    /**
     * When the mode ends, the selection is reloaded from the outlets saved in DbTodayRoute, so
     * toggles that were never saved with Done are dropped.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        onActionMode(false);
        mAdapter.setSelectedIdsSet(DbTodayRoute.getAddedOutlets());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a new ActionMode only when entering the mode with none active. While active it shows
     * the selected count as the title, and leaving finishes it. The OutletsActivity drawer stays
     * locked while the mode is active.
     */
    public void onActionMode(boolean isInActionMode) {
        if (isInActionMode && (!mIsActionMode || mActionMode == null)) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }

        if (isInActionMode) {
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedIdsSet().size()));
        } else if (mActionMode != null) {
            mActionMode.finish();
        }

        ((OutletsActivity) getToolbarActivity()).lockDrawer(isInActionMode);
        mIsActionMode = isInActionMode;
    }

    /**
     * Changes under these two tags reload the list through onChanged.
     */
    private final Notifier[] mChangeTAGS = {
            Notifier.VISIT_COORD,
            Notifier.tblOutletCardH
    };
    /**
     * Stored in a field so that observe and unobserve get the same object; each evaluation of a
     * method reference may create a new object.
     */
    private final Runnable mOnChanged = this::onChanged;

    private final void onChanged() {
        // After the fragment is detached getActivity returns null, and the change is ignored.
        // Otherwise the reload is posted to the UI thread.
        if(getActivity() != null)
            getActivity().runOnUiThread(this::updateOutletList);
    }

    /**
     * Static, so it holds no reference to the fragment. It supplies the route id under "RouteId"
     * and "RouteIdStr" and marks the outlets report as available.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback {
        private final long mRouteId;

        public ReportsCallback(long routeId) {
            mRouteId = routeId;
        }

        @Override
        public void getReportEnvironment(ContentValues env, HashSet<EReportActivity> availability) {
            env.put("RouteId", mRouteId);
            env.put("RouteIdStr", mRouteId);
            availability.add(EReportActivity.act_Outlets);
        }
    }
}
