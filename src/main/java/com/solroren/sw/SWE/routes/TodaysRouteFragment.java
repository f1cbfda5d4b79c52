/*
 * Shows the outlets of today's route as a searchable, sortable, filterable list inside a parent
 * fragment, and lets the user remove added outlets, open the route on a map, run reports and start
 * a queue sync. onResume builds the outlet query command and a fresh adapter in initData. Search,
 * sort, filter, removal, sync completion and database change notifications then call refreshList,
 * which re-runs that command with the current filter fields and swaps the adapter's items. UI
 * state is written both to the saved-state bundle and to the fragment arguments, so it survives
 * recreation and tab switches. Export and import dialogs report back through activity-scoped view
 * models registered in initActivityCallBack.
 */
package com.solroren.sw.SWE.routes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.OutletListAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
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
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class TodaysRouteFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
        SummaryFragment.IOnResizeListener, View.OnClickListener {
    /**
     * Returned by getFormUIID to identify this form to the toolbar base class.
     */
    private static final String FORM_UUID = "{A0E2794C-F3F3-42B7-8125-B95E71A57215}";

    /**
     * Used both in the saved-state bundle and in the fragment arguments; initData reads only the
     * arguments copy.
     */
    private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Arguments key for the search text; getLastSearchQuery reads it and setUserVisibleHint and
     * onMenuItemActionCollapse write it.
     */
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";
    private static final String BUNDLE_SELECTED_OUTLET_POS_KEY =
            "TodaysRouteFragment.BUNDLE_SELECTED_OUTLET_POS_KEY";
    /**
     * Holds the adapter's selected id set in onSaveInstanceState.
     */
    private static final String BUNDLE_SELECTED_OUTLETS_SET_KEY =
            "TodaysRouteFragment.BUNDLE_SELECTED_OUTLETS_SET_KEY";
    private static final String BUNDLE_CUSTOM_FILTER_KEY =
            "TodaysRouteFragment.BUNDLE_CUSTOM_FILTER_KEY";
    private static final String BUNDLE_FAVORITES_FILTER_KEY =
            "TodaysRouteFragment.BUNDLE_FAVORITES_FILTER_KEY";
    private static final String BUNDLE_LAST_SOLD_FILTER_KEY =
            "TodaysRouteFragment.BUNDLE_LAST_SOLD_FILTER_KEY";
    /**
     * Status filter value; unlike the other filter keys it is restored in onCreate, not
     * onCreateView.
     */
    private static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";
    /**
     * Non-zero value means the missing-coordinates dialog was open when state was saved.
     */
    private static final String BUNDLE_DIALOG_MESSAGE_ID =
            "TodaysRouteFragment.BUNDLE_DIALOG_MESSAGE_ID";

    /**
     * Shared by the custom and last-sold filters built below.
     */
    private static final String FILTER_TAG = "TodaysRouteFragment.FILTER_TAG";
    /**
     * Same tag is used to show the sync mode chooser and later to look it up for dismissal.
     */
    private static final String TAG_SYNC_MODE_CHOOSER_DIALOG = "QueueSyncModeChooserDialog.tag";

    /**
     * initData compares the requested position against this marker before applying the selection a
     * second time.
     */
    private static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;

    /**
     * Request code matched in onRequestPermissionsResult to open the map after the location
     * permission is granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Filter ids are both the keys of the filter SparseArray and the cases handled in
     * onFilterSelected.
     */
    private final static int FILTER_ID_CUSTOM = 0;
    private final static int FILTER_ID_STATUS = 1;
    private final static int FILTER_LAST_SOLD = 2;

    /**
     * Together with the next key, lets onResume reopen the remove-outlet dialog after recreation.
     */
    private static final String BUNDLE_REMOVE_DIALOG_VISIBILITY =
            "TodaysRouteFragment.BUNDLE_REMOVE_DIALOG_VISIBILITY";
    private static final String BUNDLE_REMOVING_OL_ID =
            "TodaysRouteFragment.BUNDLE_REMOVING_OL_ID";

    /**
     * Replaced in onCreate and on every initData by today's route id; ReportsCallback keeps the
     * value read in onCreate.
     */
    private long mRouteId = -3L;

    /**
     * Set to "" on a fresh create; after recreation it stays null until onSearchChanged or
     * setUserVisibleHint supplies text.
     */
    private String mSearchFilter;
    /**
     * SQL fragment from the custom filter; it and the next two strings are set to null by
     * onFiltersReset.
     */
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mLastSoldFilter;

    /**
     * Held at 255 whenever the status filter is unselected or reset.
     */
    private int mFilterStatus = 255;
    private ListViewEmpty mListView;

    private OnChildFragmentInteractionListener mParentListener;
    private OutletListAdapter mAdapter;
    /**
     * Adapter position passed to initData on each resume; updated by item clicks and restored from
     * saved state.
     */
    private int mSelectedPos = 0;
    /**
     * Built by initData and re-run by refreshList; it also supplies the SQL for reports and the
     * filter expression. It is null before the first onResume.
     */
    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;
    private ReportEnvironmentCallback mReportCallback;
    /**
     * With the next field, restored from saved state so onResume can reopen the removal dialog for
     * the same outlet.
     */
    public boolean mIsRemoveDialogVisible;
    public long mRemovingOutletId;
    private int mDialogMessageId;


    @Override
    public void onAttach(Context context) {
        // Stores the parent fragment as the listener; a parent without the interface fails fast
        // with a RuntimeException.
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (!(parent instanceof OnChildFragmentInteractionListener))
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");
        mParentListener = (OnChildFragmentInteractionListener) parent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar and navigation drawer settings read by the ToolbarFragment base class.
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;
        mRouteId = DbRoute.getTodayRouteId();
        // On recreation only the status filter is restored here; the rest is restored in
        // onCreateView. A fresh create replaces any arguments with a new bundle holding an empty
        // search string.
        if (savedInstanceState != null) {
            mFilterStatus = savedInstanceState.getInt(OUTLET_STATE_FILTER_VALUE);
        } else {
            mSearchFilter = "";
            Bundle args = new Bundle();
            args.putString(BUNDLE_KEY_SEARCH_STRING, mSearchFilter);
            setArguments(args);
        }

        // Registered once here, re-registered on every onResume and unregistered in onDestroy.
        mReportCallback = new ReportsCallback(mRouteId);
        Reports.registerCallback(mReportCallback);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        // Inflated without a parent and attached to contentLayout below, after list state and
        // listeners are set.
        View v = inflater.inflate(R.layout.fragment_today_route_list, null);

        // Restores selection, filter strings and removal dialog state written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mSelectedPos = savedInstanceState
                    .getInt(BUNDLE_SELECTED_OUTLET_POS_KEY, 0);
            mCustomFilter = savedInstanceState
                    .getString(BUNDLE_CUSTOM_FILTER_KEY);
            mFavoritesFilter = savedInstanceState
                    .getString(BUNDLE_FAVORITES_FILTER_KEY);
            mLastSoldFilter = savedInstanceState
                    .getString(BUNDLE_LAST_SOLD_FILTER_KEY);
            mIsRemoveDialogVisible = savedInstanceState
                    .getBoolean(BUNDLE_REMOVE_DIALOG_VISIBILITY);
            mRemovingOutletId = savedInstanceState
                    .getLong(BUNDLE_REMOVING_OL_ID);
        }else {
            // On a fresh create, empty filter strings become null so the query receives null
            // rather than an empty string.
            mCustomFilter = !TextUtils.isEmpty(mCustomFilter) ? mCustomFilter : null;
            mFavoritesFilter = !TextUtils.isEmpty(mFavoritesFilter) ? mFavoritesFilter : null;
            mLastSoldFilter = !TextUtils.isEmpty(mLastSoldFilter) ? mLastSoldFilter :null;
        }
        mListView = v.findViewById(R.id.today_route_list_view);

        // Reopens the missing-coordinates dialog when one was showing and restores the scroll
        // state of the list.
        if (savedInstanceState != null) {
            mDialogMessageId = savedInstanceState.getInt(BUNDLE_DIALOG_MESSAGE_ID);
            if (mDialogMessageId != 0) {
                showDialogMessage();
            }

            Parcelable stateSaved = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
            if (stateSaved != null) {
                mListView.getListView().onRestoreInstanceState(stateSaved);
            }
        }

        // Row taps go to onItemClick, which opens the outlet through the parent listener.
        mListView.setOnItemClickListener(this);

        contentLayout.addView(v);
        // Runs on each view creation and binds the sync callbacks to this fragment's lifecycle.
        initActivityCallBack();
    }

    /**
     * Builds the outlet query and a new adapter, replacing any previous one. When the search text
     * is non-empty it is turned into a search clause over the outlet search projection; otherwise
     * "" is passed.
     */
    private void initData(int selectedPos) {
        String searchString = TextUtils.isEmpty(mSearchFilter)
                ? ""
                : Utils.genSearchStr(DbOutlets.getSearchProjection(), mSearchFilter);

        // Re-read on every resume so the list follows whatever route counts as today's at that
        // moment.
        mRouteId = DbRoute.getTodayRouteId();

        dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(
                mRouteId,
                2,
                true,
                0,
                searchString,
                getSort().mSortStr != null ? getSort().mSortStr : "",
                mCustomFilter,
                mLastSoldFilter,
                mFavoritesFilter,
                true,
                false);

        // The fragment is registered as the remove listener, so taps on a row's remove control
        // reach onClick.
        mAdapter = new OutletListAdapter(getActivity(), dbOutletsGetOutletsListCmd.getItems(), selectedPos, true, false);
        mAdapter.setSelectedItemPos(selectedPos);
        mAdapter.setOnRemoveItemListener(this);
        mListView.setAdapter(mAdapter);

        if (selectedPos != DEFAULT_SELECTED_POS) {
            mAdapter.setSelectedItemPos(selectedPos);
        }

        // Restores the scroll position from the arguments copy written in onSaveInstanceState;
        // this covers a resume without recreation.
        Parcelable stateSaved = getArguments().getParcelable(BUNDLE_LIST_STATE);
        if (stateSaved != null) {
            mListView.getListView().onRestoreInstanceState(stateSaved);
        }

        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Assumes the base menu already contains the filter item; findItem would return null
        // otherwise.
        MenuItem menuItem = menu.findItem(R.id.menu_filter);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_sync, Menu.NONE, R.string.label_sync_btn_sync);
        menuItem.setIcon(R.drawable._ic_sync_done_white);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The summary entry is added only when the user profile enables summaries for routes.
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get().booleanValue())
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_edit_summary, Menu.NONE,
                            R.string.label_sw_actionbar_v5_total),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE,
                        R.id.outletlist_menu_action_bar_map,
                        Menu.NONE,
                        R.string.label_outlet_menu_show_all_ol_on_map),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE,
                        R.id.outletlist_menu_action_bar_report,
                        Menu.NONE,
                        R.string.label_reports),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before initData so outlets just added to today's route are included in the query.
        DbTodayRoute.updateIfNeedAddedOutlets();

        // Paired with unobserve in onPause, so database changes refresh the list only while
        // resumed.
        Notifier.observe(mChangeTAGS, mOnChanged);
        // Unregistering first keeps a single registration of the same callback after repeated
        // resumes.
        if (mReportCallback != null) {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }

        // initData creates the query command; refreshList then re-runs it with the current search,
        // sort and filters.
        initData(mSelectedPos);
        refreshList();

        mParentListener.reinitSummaryFragment();
        if(mIsRemoveDialogVisible){
            // Reopens the removal dialog for the saved outlet if it was open before recreation.
            showRemoveDialog(mRemovingOutletId);
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Only logs the open event; the break leads to the base class, which handles the
            // filter action.
            case R.id.menu_filter: {
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
                break;
            }

            case R.id.outletlist_menu_action_bar_edit_summary: {
                mParentListener.onSummaryMenuClick(this);
                return true;
            }

            case R.id.outletlist_menu_action_bar_map: {
                // If the permission is missing, checkPermission requests it and the map is opened
                // later from onRequestPermissionsResult.
                Permissions perm = Permissions.getPermissionToLocation();
                perm.setToSnackBarView(R.id.today_route_container);
                boolean havePermission = Permissions.checkPermission(this, perm, CODE_PERMISSION_LOCATION);

                if (havePermission) {
                    startGMapsActivity();
                }

                return true;
            }

            case R.id.outletlist_menu_action_bar_report: {
                // Collects the outlet ids matched by the current query SQL, so the report covers
                // the list as currently filtered.
                String outletIds = DbReport.getOutletIds(dbOutletsGetOutletsListCmd.getSql(), "_id");

                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", outletIds);
                requireActivity().startActivity(intent);
                return true;
            }

            case R.id.outletlist_menu_action_bar_sync: {
                String globalDb = MainDbProvider.getActiveDbName();
                // Orientation stays locked while sync dialogs run; the export-done callback
                // restores it when nothing is left to import.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                // When completed sync tasks exist, the user chooses a sync mode. Otherwise
                // services are stopped and an export starts at once with flags from the current
                // settings.
                if(DbQueueSync.getSyncData(getContext(), globalDb).mDoneTask > 0)
                    QueueSyncModeChooserDialog.getInstance()
                            .show(requireFragmentManager(), TAG_SYNC_MODE_CHOOSER_DIALOG);
                else {
                    MobileModuleMode mode = Preferences.getObj().getMMMode();
                    CoreApplication.getApplication().stopServices(mode.ordinal());
                    QueueSyncExportDialog
                            .getInstance(
                                    globalDb,
                                    false,
                                    false,
                                    getSyncFlags(globalDb, mode))
                            .show(requireFragmentManager(), "QueueSyncExportDialog");
                }

                break;
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResize() {
        // Re-applies the toolbar auto-hide setup after the summary area changes size.
        setupAutoHide(getView());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adapter and list view exist only after onResume and onCreateView, so each is checked
        // before saving.
        if (mAdapter != null) {
            outState.putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
            outState.putSerializable(BUNDLE_SELECTED_OUTLETS_SET_KEY, mAdapter.getSelectedIdsSet());
        }
        if (mListView != null) {
            outState.putParcelable(BUNDLE_LIST_STATE, mListView.getListView().onSaveInstanceState());
            // Also copied into the arguments, which outlive the saved-state bundle when the
            // fragment is only paused.
            getArguments().putParcelable(BUNDLE_LIST_STATE, mListView.getListView().onSaveInstanceState());
        }

        outState.putString(BUNDLE_CUSTOM_FILTER_KEY, mCustomFilter);
        outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
        outState.putString(BUNDLE_LAST_SOLD_FILTER_KEY, mLastSoldFilter);
        outState.putInt(BUNDLE_DIALOG_MESSAGE_ID, mDialogMessageId);
        outState.putInt(OUTLET_STATE_FILTER_VALUE, mFilterStatus);
        outState.putBoolean(BUNDLE_REMOVE_DIALOG_VISIBILITY, mIsRemoveDialogVisible);
        outState.putLong(BUNDLE_REMOVING_OL_ID, mRemovingOutletId);
        // Search text is stored only while the fragment is visible; otherwise setUserVisibleHint
        // has already stored it.
        if (getUserVisibleHint())
            getArguments().putString(BUNDLE_KEY_SEARCH_STRING, getSearchQuery());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.item_today_outlet_remove){
            // The remove control's tag holds the outlet id as a Long, which this cast unboxes.
            long outletId = (long) v.getTag();
            showRemoveDialog(outletId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the parent reference so the detached fragment does not hold its parent.
        mParentListener = null;
    }

    /// Initialize event for interact with custom dialog calling from Activity
    private void initActivityCallBack() {
        // The database name and mode are captured once per view creation and used by all the
        // callbacks below.
        String globalDB = MainDbProvider.getActiveDbName();
        MobileModuleMode mode = Preferences.getObj().getMMMode();

        ViewModelProviders
                .of(requireActivity())
                .get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class)
                .onDoneAction(this, o -> {
                    // After export, pending completed tasks lead to the import dialog. Otherwise
                    // services restart and orientation is unlocked.
                    DbQueueSync.SyncDataModel data = DbQueueSync.getSyncData(getContext(), globalDB);
                    if (getView() != null) {
                        refreshList();
                    }

                    if (data.mDoneTask > 0 ) {
                        // There is some data pending for import let's start import process
                        QueueSyncImportDialog.getInstance(globalDB)
                                .show(requireFragmentManager(), "importing.QueueSyncImportDialog");
                    } else {
                        CoreApplication.getApplication().startServices(mode.ordinal());
                        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                });

        ViewModelProviders
                .of(requireActivity())
                .get(QueueImportDialogCallBackViewModel.class)
                .onImportDoneAction(this, o -> {
                    // The view check skips UI work when the import finishes while the view is
                    // gone.
                    if (getView() != null) {
                        refreshList();
                        mParentListener.reinitSummaryFragment();
                        requireActivity().invalidateOptionsMenu();
                    }
                });

        // The chooser dialog reports the user's choice through this activity-scoped model.
        QueueSyncModeChooserDialog.SyncModeDialogActionCallback callback = ViewModelProviders
                .of(requireActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        callback.onImportAction(this, o -> {
            CoreApplication.getApplication().stopServices(mode.ordinal());
            QueueSyncImportDialog.getInstance(globalDB)
                    .show(requireFragmentManager(), "importing.QueueSyncImportDialog");
            ((QueueSyncModeChooserDialog) Objects.requireNonNull(
                    requireFragmentManager().findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG) != null
                            ? requireFragmentManager().findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG)
                            : getParentFragment()
                            .getParentFragmentManager()
                            .findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG))).dismiss();
        });
        callback.onSyncAndImportAction(this, o -> {
            CoreApplication.getApplication().stopServices(mode.ordinal());
            QueueSyncExportDialog
                    .getInstance(globalDB, false, false, getSyncFlags(globalDB, mode))
                    .show(requireFragmentManager(), "QueueSyncExportDialog");
            ((QueueSyncModeChooserDialog) Objects.requireNonNull(
                    requireFragmentManager().findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG) != null
                            ? requireFragmentManager().findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG)
                            : getParentFragment()
                            .getParentFragmentManager()
                            .findFragmentByTag(TAG_SYNC_MODE_CHOOSER_DIALOG))).dismiss();
        });
    }

    /**
     * Combines the mobile module mode with the stored full-sync, download and upload settings into
     * the flag value passed to the export dialog.
     */
    private int getSyncFlags(String globalDB, MobileModuleMode mode) {
        return SyncSettingsUtils.getFlags(
                mode,
                SyncSettingsUtils.doFullSync(globalDB),
                SyncSettingsUtils.getToDownloadHistory(),
                SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(),
                SyncSettingsUtils.getToUploadImages());
    }

    /**
     * Records the outlet and marks the dialog visible so state saving can reopen it. Confirming
     * removes the id from the saved set of added outlets and reloads the list; dismissing clears
     * the visibility flag.
     */
    private void showRemoveDialog(long outletId){
        mRemovingOutletId = outletId;
        new AlertDialog.Builder(requireContext())
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.label_todays_route_remove_outlet_msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    HashSet<Long> outletSet = DbTodayRoute.getAddedOutlets();
                    outletSet.remove(outletId);
                    DbTodayRoute.saveSelectedOutlets(outletSet);
                    refreshList();
                    forceReset();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> mIsRemoveDialogVisible = false)
                .create()
                .show();
        mIsRemoveDialogVisible = true;
    }

    /**
     * Example: with 5 rows and row 4 selected, removing one leaves 4 rows; 4 > 3, so the selection
     * moves to row 3.
     */
    private void forceReset() {
        // Keeps the selection inside the list after an item was removed
        int selPos = mAdapter.getSelectedItemPos();
        if(selPos > mAdapter.getCount() - 1) {
            mAdapter.setSelectedItemPos(selPos - 1);
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Returns null when no arguments were set.
        if (getArguments() == null)
            return null;
        return getArguments().getString(BUNDLE_KEY_SEARCH_STRING);
    }

    @Override
    public void onSearchChanged(String searchStr) {
        // Null or unchanged text is ignored, which avoids re-running the query for the same
        // search.
        if (searchStr != null && !searchStr.equals(mSearchFilter)) {
            mSearchFilter = searchStr;
            refreshList();
        }
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Default sort uses an empty clause; the other two order by Name with localized collation.
        ArrayList<SortHelper.SortModel> mSortList = new ArrayList<>();
        mSortList.add(new SortHelper.SortModel(SortHelper.SORT_DEFAULT, R.string.svm_sort_default, ""));
        mSortList.add(new SortHelper.SortModel(SortHelper.SORT_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        mSortList.add(new SortHelper.SortModel(SortHelper.SORT_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return mSortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        // The new clause is read through getSort inside refreshList.
        refreshList();
    }

    private void refreshList() {
        // Does nothing until initData has built the command. It re-runs the query with the route
        // id from the last initData and the current search, sort and filter fields, then hands the
        // rows to the existing adapter.
        if (dbOutletsGetOutletsListCmd != null) {
            String searchString = TextUtils.isEmpty(mSearchFilter)
                    ? ""
                    : Utils.genSearchStr(DbOutlets.getSearchProjection(), mSearchFilter);
            String sortStr = (getSort().mSortStr != null) ? getSort().mSortStr : "";

            dbOutletsGetOutletsListCmd.update(
                    mRouteId,
                    2,
                    true,
                    0,
                    searchString,
                    sortStr,
                    mCustomFilter,
                    mFavoritesFilter,
                    mLastSoldFilter,
                    true,
                    false
            );

            mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
        }
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Filters are built only when the base class has none yet. The custom filter appears only
        // if custom filters exist for "route"; a stored default is applied at once and the list
        // reloads.
        SparseArray<Filter> filtersList = super.getFiltersList();
        if(!hasFilters()) {
            Filter filter = initCustomFilter();
            if (filter != null) {
                if (CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true)) {
                    ((CustomFilter) filter).initDefaultFilter("route");
                    mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                    refreshList();
                }
                filtersList.put(FILTER_ID_CUSTOM, filter);
            }

            // The last-sold filter is offered only when goods selection in orders is enabled and
            // its source has data.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                filter = initLastSoldFilter();
                if (filter != null) {
                    filtersList.put(FILTER_LAST_SOLD, filter);
                    mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                }
            }
        }
        return filtersList;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> currentFilters) {
        super.reinitFilters(currentFilters);

        reinitLastSoldFilter(currentFilters);
    }

    /**
     * Keeps the last-sold filter in step with the preference. It is added if the preference is on
     * and the filter is missing, and removed if the preference is off and the filter is present.
     */
    private void reinitLastSoldFilter(SparseArray<Filter> currentFilters) {
        Filter lastSoldFilter = currentFilters.get(FILTER_LAST_SOLD);
        boolean lastSoldFilterNotExists = lastSoldFilter == null;
        boolean isGoosInOrders = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (lastSoldFilterNotExists && isGoosInOrders) {
            lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                currentFilters.put(FILTER_LAST_SOLD, lastSoldFilter);
            }
        } else if (!lastSoldFilterNotExists && !isGoosInOrders) {
            currentFilters.remove(FILTER_LAST_SOLD);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_CUSTOM:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
                refreshList();
                break;
            case FILTER_ID_STATUS:
                mFilterStatus = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                        : 255;
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshList();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
                refreshList();
                break;
            case FILTER_LAST_SOLD:
                mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshList();
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        // Clears every filter field and reloads with only search and sort applied.
        super.onFiltersReset();
        mFilterStatus = 255;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        refreshList();
    }

    @Override
    public boolean filterValidate(String expression) {
        // Accepts a null expression or the current custom filter without a query; anything else is
        // checked against the database for this route.
        return expression == null || TextUtils.equals(mCustomFilter, expression) ||
                DbOutlets.validateFilterQuery(mRouteId, true, expression, false );
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns null before initData has built the query.
        return dbOutletsGetOutletsListCmd != null ? dbOutletsGetOutletsListCmd.getFilter() : null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the map only for the location request code, and only if validatePermission accepts
        // the grant results.
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            startGMapsActivity();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown, re-applies the search saved in the arguments; when hidden, saves the current
        // search there.
        if (isVisibleToUser) {
            onSearchChanged(getLastSearchQuery());
        } else {
            if (mSearchFilter != null) {
                getArguments().putString(BUNDLE_KEY_SEARCH_STRING, mSearchFilter);
            }
        }
    }

    /**
     * Returns null when no custom filters exist for "route", so getFiltersList adds no custom
     * entry.
     */
    private Filter initCustomFilter() {
        return DbCustomFilters.haveCustomFilters("route")
                ? new Filter
                .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                .setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("route"))
                .build()
                : null;
    }

    /**
     * Returns null when the preference is off or the last-sold source has no data.
     */
    private Filter initLastSoldFilter() {
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter filterObj = LastSoldOutletFilter.getInstance();
            if (filterObj.hasData()) {
                return new Filter
                        .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(filterObj)
                        .build();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Outlets.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        // Null means this fragment supplies no name resource to the base class.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An outlet with no today route id (-3L) that is marked as added is passed on with route
        // id -1.
        OutletListModel item = mAdapter.getItem(position);
        long routeIdForOutlet = DbRoute.getTodayRouteIdForOutlet(item.outletId);
        if (routeIdForOutlet == -3L && item.mIsAdded) {
            routeIdForOutlet = -1;
        }
        mParentListener.onOutletSelected(item.outletId, routeIdForOutlet, null);
        mAdapter.setSelectedItemPos(position);
        // Stored so the next resume's initData restores this selection.
        mSelectedPos = position;
    }

    /**
     * Passes the ids of the rows currently shown, comma-separated; ids 12 and 7 give "12, 7".
     */
    private void startGMapsActivity() {
        Intent i = new Intent(getActivity(), GoogleMapEventActivity.class);
        StringBuilder builder = new StringBuilder();

        List<OutletListModel> items = mAdapter.getItems();
        for (int i1 = 0; i1 < items.size(); i1++) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(items.get(i1).outletId);
        }

        i.putExtra("OUTLET_LIST", builder.toString());
        startActivity(i);
    }

    /**
     * A static nested class, so it keeps only the route id and no reference to the fragment.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback {
        private final long mRouteId;

        public ReportsCallback(long routeId) {
            mRouteId = routeId;
        }

        @Override
        public void getReportEnvironment(ContentValues contentValues, HashSet<EReportActivity> activities) {
            // Supplies the route id under both keys and marks the report environment as the outlet
            // activity.
            contentValues.put("RouteId", mRouteId);
            contentValues.put("RouteIdStr", mRouteId);
            activities.add(EReportActivity.act_Outlets);
        }
    }

    /**
     * Always shows the missing-coordinates message; the dismiss listener resets the id to 0 so it
     * is not shown again after recreation.
     */
    private void showDialogMessage() {
        mDialogMessageId = R.string.msg_outlet_no_ol_coordinates;
        new AlertDialog.Builder(requireContext())
                .setMessage(mDialogMessageId)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> mDialogMessageId = 0)
                .create()
                .show();
    }

    /**
     * Database change sources that trigger a list refresh while the fragment is resumed.
     */
    private final Notifier [] mChangeTAGS = new Notifier[] {
            Notifier.VISIT_COORD,
            Notifier.tblOutletCardH
    };
    /**
     * The one observer instance, so onPause removes what onResume added, and the notifiers' weak
     * keys stay reachable while the fragment lives.
     */
    private final Runnable mOnChanged = () -> onChanged();

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same observer instance added in onResume.
        Notifier.unobserve(mChangeTAGS, mOnChanged);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Clears the stored search when the search view collapses, so it is not re-applied on the
        // next visibility change.
        getArguments().putString(BUNDLE_KEY_SEARCH_STRING, "");
        return super.onMenuItemActionCollapse(item);
    }

    /**
     * Posts the refresh to the UI thread and skips it once the fragment has no activity.
     */
    private void onChanged() {
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> refreshList());
        }
    }
}
