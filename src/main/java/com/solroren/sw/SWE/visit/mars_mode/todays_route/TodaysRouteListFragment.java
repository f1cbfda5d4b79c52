/*
 * Shows today's route outlets in a list, backed by a DbTodayRoute outlet command whose query is
 * built from a serializable ListStateHolder that carries filter, sort, search, selection and
 * remove-dialog state. Filter, sort and search callbacks change that state and call refreshList,
 * which reruns the query and hands the new items to the adapter; changes on the two Notifier tags
 * in mChangeTAGS trigger the same refresh while the fragment is resumed. Item taps go to the
 * parent fragment, which must implement OnChildFragmentInteractionListener. The toolbar menu opens
 * a map, reports, summaries and a queue sync flow whose dialogs report back through
 * activity-scoped view models registered in initActivityCallBack.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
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
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.HashSet;

/**
 * Acts as its own list item click listener, as the adapter's remove-button click listener, and as
 * the summary resize listener.
 */
public class TodaysRouteListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SummaryFragment.IOnResizeListener {
    /**
     * Returned unchanged by getFormUIID.
     */
    private static final String FORM_UUID = "{8BBE7FA4-F5E6-4DE3-A750-874E5295CF51}";

    /**
     * Bundle key under which the whole ListStateHolder is serialized, so the query, selection and
     * remove-dialog state survive recreation.
     */
    public static final String BUNDLE_LIST_STATE_KEY = "TodaysRouteListFragment.BUNDLE_LIST_STATE_KEY";
    private ListViewEmpty mListView;
    private TodayOutletAdapter mAdapter;

    private ListStateHolder mListState;
    private TodayOutletFilterHolder mFilterHolder;
    private DbTodayRoute.DbOutletsCmd mDbOutletsCmd;
    private OnChildFragmentInteractionListener mParentListener;
    private AlertDialog mRemoveDialog;
    /**
     * Request code passed to Permissions.checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Kept as a field so observe in onResume and unobserve in onPause receive the same Runnable
     * instance.
     */
    private final Runnable mOnChangedRunnable = this::onChanged;
    private final Notifier[] mChangeTAGS = new Notifier[] {
            Notifier.VISIT_COORD,
            Notifier.tblOutletCardH
    };

    /**
     * Request code handled in onActivityResult, where it leads to a refresh and selection of the
     * first item.
     */
    public static final int RESULT_KEY_OL_ADD = 331;

    /**
     * Passed to the parent as the route argument whenever an outlet is tapped.
     */
    public static final int ROUTE_ALL = -1;
    public static final int ROUTE_NOT_FOUND = -3;
    /**
     * When false, the next onResume skips its refresh once and sets the flag back to true;
     * onCreate and onActivityResult clear it because they have just loaded data.
     */
    boolean mUpdateListData = true;

    public TodaysRouteListFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be hosted as a child of a fragment implementing the listener;
        // attaching it anywhere else fails immediately with a RuntimeException.
        if (getParentFragment() instanceof OnChildFragmentInteractionListener) {
            mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
        } else {
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;

        // A restored state rebuilds the same query, sort, search and filter as before recreation;
        // a fresh holder starts from defaults.
        if (savedInstanceState != null)
            mListState = (ListStateHolder) savedInstanceState.getSerializable(BUNDLE_LIST_STATE_KEY);
        else
            mListState = new ListStateHolder();

        // The filter holder shares mListState, so filter changes it makes are seen by the next
        // query update.
        mFilterHolder = new TodayOutletFilterHolder(getActivity(), mListState);

        // Builds the outlet command from the current state; its items are read straight away to
        // fill the adapter.
        mDbOutletsCmd = DbTodayRoute.getOutlets(mListState);

        // Integer.MIN_VALUE is the no-selection marker; a saved position is reused only after
        // recreation and only when the restored query returned at least one item.
        int selectedItem = Integer.MIN_VALUE;
        if (savedInstanceState != null) {
            if (mDbOutletsCmd.getItems().size() > 0 && mListState.mSelectedPos != Integer.MIN_VALUE)
                selectedItem = mListState.mSelectedPos;
        }

        mAdapter = new TodayOutletAdapter(getActivity(), mDbOutletsCmd.getItems(), selectedItem, mListState);
        mAdapter.setOnRemoveItemListener(this);

        // The data was just loaded here, so the first onResume does not query again.
        mUpdateListData = false;

        DbDocumentTemplates.cleanDraftOrder();

        Logger.log(Event.TodaysRoute, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TodaysRoute, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // toolbar
        mFragmentToolbar.setTitle(R.string.label_todays_route_title);

        // Inflated without a parent and then added to the base class container by hand.
        View view = inflater.inflate(R.layout.frg_today_route_list, null);

        mListView = (ListViewEmpty) view.findViewById(R.id.today_route_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        container.addView(view);

        // setup listeners on sync dialog callbacks
        initActivityCallBack();
    }

    @NonNull
    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_TodayRoutes.getName();
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem syncItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_sync, 0, R.string.label_sync_btn_sync);
        syncItem.setIcon(R.drawable._ic_sync_done_white);
        syncItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The totals menu item is added only when the user profile flag for route summaries is on.
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                    R.id.outletlist_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.outletlist_menu_action_bar_map, 0, R.string.label_outlet_menu_show_all_ol_on_map),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.outletlist_menu_action_bar_report, 0, R.string.label_reports),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                Logger.log(Event.TodaysRouteFormFilters, Activity.Open);
                break;
            case R.id.outletlist_menu_action_bar_edit_summary:
                mParentListener.onSummaryMenuClick(this);
                break;
            case R.id.outletlist_menu_action_bar_map:
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.today_route_list_view);
                // Opens the map at once when location permission is already granted; otherwise the
                // result arrives in onRequestPermissionsResult, which opens it on success.
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION))
                    startGMapsActivity();
                break;
            case R.id.outletlist_menu_action_bar_report:
                // Outlet ids come from the current SQL command, so the report covers the same
                // filtered and searched set the list shows.
                String outlets = DbReport.getOutletIds(mDbOutletsCmd.getSqlCommand());
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", outlets);
                getActivity().startActivity(intent);
                break;
            case R.id.outletlist_menu_action_bar_sync:
                String db = MainDbProvider.getActiveDbName();
                // Orientation stays locked during sync; the export-done callback restores it only
                // on the branch that restarts services.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                // When the queue already has done tasks the user picks a sync mode in the chooser
                // dialog; otherwise services are stopped and the export dialog opens directly.
                if (DbQueueSync.getSyncData(getContext(), db).mDoneTask > 0) {
                    QueueSyncModeChooserDialog.getInstance()
                            .show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
                } else {
                    MobileModuleMode moduleMode = Preferences.getObj().getMMMode();

                    CoreApplication.getApplication().stopServices(moduleMode.ordinal());
                    QueueSyncExportDialog.getInstance(db, false, false, getSyncFlags(db, moduleMode))
                        .show(getFragmentManager(), "QueueSyncExportDialog");
                }
                break;
        }
        // Every case, handled or not, still passes the item to the base class.
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        // Builds a comma-separated list of the ids currently in the adapter, e.g. items with ids
        // 12, 15 and 40 give "12, 15, 40", so the map shows only the filtered outlets.
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (tmp.length() > 0)
                tmp.append(", ");
            tmp.append(mAdapter.getItem(i).mId);
        }
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", tmp.toString());
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // list data has already been loaded in onCreate or onActivityResult,
        // so there is no need to refresh it once more
        if (mUpdateListData) {
            refreshList();
        } else {
            mUpdateListData = true;
        }
        // Observation lasts from onResume to onPause, so background changes do not refresh a
        // paused list.
        Notifier.observe(mChangeTAGS, mOnChangedRunnable);

        // Scrolls the list to the adapter's selected position after any refresh.
        int pos = mAdapter.getSelectedItemPos();
        mListView.setSelection(pos);

        // Reopens the remove dialog after recreation when the saved state says it was visible but
        // no dialog instance is showing.
        if (mListState.mIsRemoveDialogVisible && (mRemoveDialog == null || !mRemoveDialog.isShowing()))
            showRemoveDialog(mListState.mRemovingOutletId);
    }

    @Override
    public void onPause() {
        super.onPause();
        Notifier.unobserve(mChangeTAGS, mOnChangedRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current selection so onCreate can restore it if the query still returns
        // items.
        mListState.mSelectedPos = mAdapter.getSelectedItemPos();
        outState.putSerializable(BUNDLE_LIST_STATE_KEY, mListState);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TodayOutletModel tmp = mAdapter.getItem(position);
        // The parent decides what to open; the outlet id and substitute staff id both come from
        // the tapped item.
        mParentListener.onOutletSelected(mAdapter.getItem(position).mId, ROUTE_ALL,  tmp.mSubstituteStaffId);
        mAdapter.setSelectedItemPos(position);
        Logger.log(Event.TodaysRoute, Activity.Set);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_today_outlet_remove) {
            // The remove button's tag is cast to Long, so it must hold the outlet id as a Long.
            final Long outletId = (Long) v.getTag();
            showRemoveDialog(outletId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((MainBoardActivity) getActivity()).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_KEY_OL_ADD:
            // Request code 101 is handled the same way as an outlet add.
            case 101:
                refreshList();
                // Stops the following onResume from running the same query again.
                mUpdateListData = false;
                if (mAdapter.getCount() > 0) {
                    // After a reload the first outlet becomes selected, if any exist.
                    mAdapter.setSelectedItemPos(0);
                }
                break;
        }
    }


    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> tmp = super.getFiltersList();
        // check do we have any of filters and set filter restore flag
        boolean restoreFilters = false;
        // On first build the holder fills the filter list, possibly restoring the saved default
        // custom filter for "route"; the list is requeried only when such a filter was restored,
        // since otherwise the query is unchanged.
        if (!hasFilters()) {
            restoreFilters = CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true);
            mFilterHolder.initFiltersList(tmp, restoreFilters);
            if (restoreFilters) {
                refreshList();
            }
        } else {
            // Filters already exist, so the holder only rebinds to the list instead of
            // reinitializing it.
            mFilterHolder.setFiltersList(tmp);
        }

        return tmp;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> savedList) {
        super.reinitFilters(savedList);
        mFilterHolder.reinitFilters(savedList);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterHolder.resetFilters();
        refreshList();
    }

    @Override
    public boolean filterValidate(String filterExpression) {
        final String oldFilter = mListState.mCustomFilter;
        boolean result = true;

        // A null or unchanged expression counts as valid without a query; otherwise the expression
        // is placed into the state just long enough to validate and then the old value is put
        // back, so validation never changes the live filter.
        if (filterExpression != null && !TextUtils.equals(oldFilter, filterExpression)) {
            mListState.mCustomFilter = filterExpression;
            result = DbTodayRoute.validateFilterQuery(mListState);
            mListState.mCustomFilter = oldFilter;
        }

        return result;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until onCreate has built the command.
        if(mDbOutletsCmd == null) {
            return null;
        }
        return mDbOutletsCmd.getSqlFilter().toString();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sm) {
        // Sort, search and filter changes all edit mListState first and then requery through
        // refreshList.
        mListState.mSortString = sm.mSortStr;
        refreshList();
    }

    @Override
    public void onSearchChanged(String searchReq) {
        // The raw search text is turned into a search string over the route's search projection
        // before it is stored.
        mListState.mSearchText = Utils.genSearchStr(DbTodayRoute.getSearchProjection(), searchReq);
        refreshList();
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                // Opens the map only when the location request was granted; other request codes
                // just reach the base class.
                if (Permissions.validatePermission(grantResults))
                    startGMapsActivity();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_todays_route_title;
    }

    private void initActivityCallBack() {
        // Database name and module mode are captured once here and reused by every callback below.
        String databaseName = MainDbProvider.getActiveDbName();
        MobileModuleMode moduleMode = Preferences.getObj().getMMMode();
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel mQueueExportDialogCallBackViewModel = ViewModelProviders.of(getActivity()).
                get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);

        // When export finishes the list is refreshed if the view still exists; done tasks lead on
        // to the import dialog, otherwise services restart and orientation is unlocked.
        mQueueExportDialogCallBackViewModel.onDoneAction(this, aBoolean -> {
            DbQueueSync.SyncDataModel syncData = DbQueueSync.getSyncData(getContext(), databaseName);
            if (getView() != null) {
                refreshList();
            }
            if (syncData.mDoneTask > 0) {
                QueueSyncImportDialog.getInstance(databaseName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            } else {
                CoreApplication.getApplication().startServices(moduleMode.ordinal());
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
        });

        QueueImportDialogCallBackViewModel viewModel = ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class);

        // A finished import only refreshes the list, and only while the view exists.
        viewModel.onImportDoneAction(this, aBoolean -> {
            if (getView() != null) {
                refreshList();
            }
        });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback viewModelCallBack = ViewModelProviders.of(getActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);

        // Import-only choice: services stop, the import dialog opens, and the chooser is
        // dismissed; it is looked up in the parent fragment manager first and then one level
        // higher, so dismiss fails if neither holds it.
        viewModelCallBack.onImportAction(this, aBoolean -> {
                    CoreApplication.getApplication().stopServices(moduleMode.ordinal());
                    QueueSyncImportDialog.getInstance(databaseName).show(getParentFragmentManager(), "importing.QueueSyncImportDialog");

                    QueueSyncModeChooserDialog dialog = (QueueSyncModeChooserDialog) getParentFragmentManager().
                            findFragmentByTag("QueueSyncModeChooserDialog.tag");
                    if (dialog == null) {
                        dialog = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().
                                findFragmentByTag("QueueSyncModeChooserDialog.tag");
                    }
                    dialog.dismiss();
                }
        );
        // Sync-and-import choice follows the same steps as import but opens the export dialog,
        // whose done callback then moves on to import.
        viewModelCallBack.onSyncAndImportAction(this, aBoolean -> {
                    CoreApplication.getApplication().stopServices(moduleMode.ordinal());
                    QueueSyncExportDialog.getInstance(databaseName, false, false, getSyncFlags(databaseName, moduleMode))
                            .show(getParentFragmentManager(), "QueueSyncExportDialog");

                    QueueSyncModeChooserDialog dialog = (QueueSyncModeChooserDialog) getParentFragmentManager().
                            findFragmentByTag("QueueSyncModeChooserDialog.tag");

                    if (dialog == null) {
                        dialog = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().
                                findFragmentByTag("QueueSyncModeChooserDialog.tag");
                    }
                    dialog.dismiss();
                }
        );
    }


    private int getSyncFlags(final String dbFileName,final  MobileModuleMode mmMode) {
        // Combines the module mode, whether a full sync is needed for this database file, and the
        // current download and upload settings into one flag value for the export dialog.
        return SyncSettingsUtils.getFlags(mmMode, SyncSettingsUtils.doFullSync(dbFileName),
                SyncSettingsUtils.getToDownloadHistory(),
                SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(),
                SyncSettingsUtils.getToUploadImages());
    }


    private void showRemoveDialog(long outletId) {
        // The outlet id and visibility flag are kept in the list state so onResume can show the
        // same dialog again after recreation.
        mListState.mRemovingOutletId = outletId;
        mRemoveDialog = new AlertDialog.Builder(getActivity())
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.label_todays_route_remove_outlet_msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Confirming removes the outlet from the saved set of added outlets, writes
                    // the set back, requeries, and then clamps the selection.
                    HashSet<Long> tmpSet = DbTodayRoute.getAddedOutlets();
                    tmpSet.remove(outletId);
                    DbTodayRoute.saveSelectedOutlets(tmpSet);
                    refreshList();
                    forceReset();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> mListState.mIsRemoveDialogVisible = false)
                .show();

        // Set after show, while the dismiss listener clears it whenever the dialog closes.
        mListState.mIsRemoveDialogVisible = true;
    }

    private void refreshList() {
        // Reruns the query with the current state and replaces the adapter's items with the new
        // result.
        mDbOutletsCmd.update(mListState);
        mAdapter.setItems(mDbOutletsCmd.getItems());
    }

    private void forceReset() {
        int selectedItemPosition = mAdapter.getSelectedItemPos();
        // Keeps the selection in range after a removal; e.g. with 5 items and position 4 selected,
        // removing one leaves count 4, 4 > 3, so the selection moves to 3.
        if (selectedItemPosition > mAdapter.getCount() - 1)
            mAdapter.setSelectedItemPos(--selectedItemPosition);
    }

    private void onChanged() {
        // Notifier callbacks are moved onto the UI thread for the adapter update, and are ignored
        // once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshList());
        }
    }
}
