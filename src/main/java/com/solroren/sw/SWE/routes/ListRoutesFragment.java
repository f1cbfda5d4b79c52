/*
 * Shows the routes as an expandable list in which each group is a route and each child an outlet,
 * hosted by a parent fragment that must implement OnChildFragmentInteractionListener. initList
 * builds a DbRoute route command and a fresh RoutesAdapter on every resume. updateList re-runs
 * that same command with the search text, sort order and custom, favorites and last-sold filter
 * SQL held in fields; it is called when the toolbar search, sort or filters change, when a queue
 * import finishes, and when a watched Notifier fires. Expanded groups are tracked by group id and
 * the selection by group and child position; both go into the saved state and are reapplied by
 * showList and onResume. The toolbar menu also opens the map, reports, summaries and the queue
 * sync dialogs, whose results come back through activity-scoped ViewModels wired in
 * initActivityCallBack.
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action3;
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
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.NestedScrollExpListView;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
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
import com.solroren.sw.supervisor.visit.OutletDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class ListRoutesFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupClickListener, GroupIndicatorClickListener, SummaryFragment.IOnResizeListener {

  private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
  private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";
  private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
  private static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";
  /**
   * Returned as-is by getFormUIID.
   */
  private static final String FORM_UUID = "{8B0646CF-F71E-416F-A69B-2A4711159A0E}";
  private static final String BUNDLE_CUSTOM_FILTER_KEY = "ListRoutesFragment.BUNDLE_CUSTOM_FILTER_KEY";
  private static final String BUNDLE_FAVORITES_FILTER_KEY = "ListRoutesFragment.BUNDLE_FAVORITES_FILTER_KEY";
  private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
  private static final String BUNDLE_LAST_SOLD_FILTER_KEY = "ListRoutesFragment.BUNDLE_LAST_SOLD_FILTER_KEY";
  /**
   * Shared tag for every filter this fragment builds for the toolbar.
   */
  private static final String FILTER_TAG = "ListRoutesFragment.FILTER_TAG";

  /**
   * Keys of the filters in the toolbar's SparseArray, matched again in onFilterSelected; this
   * class never builds a filter with FILTER_ID_STATUS, it only reacts when one is reported.
   */
  private static final int FILTER_ID_CUSTOM = 0;
  private static final int FILTER_ID_STATUS = 1;
  private static final int FILTER_LAST_SOLD = 2;

  /**
   * Request code for the OutletDetailActivity started by doClickChild.
   */
  public static final int REQUEST_CODE_OUTLET_DETAIL = 201;
  /**
   * Request code handed to Permissions.checkPermission before the map is opened.
   */
  private static final int CODE_PERMISSION_LOCATION = 1003;
  /**
   * Sentinel for mGroupPosition and mChildPosition when nothing is selected.
   */
  public static final int UNSELECTED_POSITION = -1;

  private ExpandableListView mList;
  private RoutesAdapter mAdapter;
  private String mSearchFilter;
  /**
   * Created in initList and then re-queried in place by updateList, so updateList must not run
   * before initList; also supplies getFilterSqlExpression.
   */
  private DbRoute.DbRouteListCmd dbRouteListCmd;
  private OnChildFragmentInteractionListener mParentListener;

  private int mGroupPosition = UNSELECTED_POSITION;
  private int mChildPosition = UNSELECTED_POSITION;
  /**
   * Ids of expanded groups kept as strings rather than positions, so the right routes re-expand
   * after the list is re-queried or re-sorted; onGroupExpand keeps it free of duplicates.
   */
  private ArrayList<String> mExpandedGroup;
  /**
   * Filter SQL fragments passed to DbRoute and the adapter; null means the filter is not applied,
   * and onCreateView turns empty strings into null.
   */
  private String mCustomFilter;
  private String mFavoritesFilter;
  /**
   * 0xFF when no status filter is selected, otherwise the filterIntId of the chosen item; saved
   * and restored with the instance state.
   */
  private int mFilterStatus = 0xFF;
  private String mLastSoldFilter;

  /**
   * Tables watched between onResume and onPause; a change on either one triggers onChanged and a
   * list refresh.
   */
  private final Notifier[] mChangeTAGS = {
          Notifier.VISIT_COORD,
          Notifier.tblOutletCardH
  };
  /**
   * The one observer instance, so onPause removes what onResume added, and the notifiers' weak
   * keys stay reachable while the fragment lives.
   */
  private final Runnable mOnChanged = this::onChanged;
  /**
   * Child clicks go through the Action3 returned by SpamProtectedAction, built with a 2000 ms
   * value around doClickChild, rather than calling doClickChild directly.
   */
  private final Action3<Intent, Integer, Integer> startOutletDetailActivityAction =
          (Action3<Intent, Integer, Integer>) new SpamProtectedAction<>(2000L,
                  (Action3<Intent, Integer, Integer>) this::doClickChild).getAction();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The parent listener is required by the summary menu item, so a host that does not implement
    // it fails here at attach time instead of later on a click.
    if (getParentFragment() instanceof OnChildFragmentInteractionListener) {
      mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
    } else {
      throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropped so a detached fragment does not keep a reference to its former parent.
    mParentListener = null;
  }



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mToolbarUseMode = 1;
    mShowCommonMenuToolbar = true;
    mUseNavigationDrawer = true;

    // On restore, the status filter, selection and expanded ids come back here. The search text is
    // read back only when the fragment is visible to the user; otherwise mSearchFilter stays null
    // until onSearchChanged sets it.
    if (savedInstanceState != null) {
      mFilterStatus = savedInstanceState.getInt(OUTLET_STATE_FILTER_VALUE);
      mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
      mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
      mExpandedGroup = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);

      if(getUserVisibleHint()) {
        mSearchFilter = getSearchQuery();
      }
    } else {
      // On a fresh start the search is empty and is stored in new arguments under the key that
      // getLastSearchQuery and onSaveInstanceState use; setArguments replaces any arguments given
      // earlier.
      mExpandedGroup = new ArrayList<>();
      mSearchFilter =  "";
      Bundle arg = new Bundle();
      arg.putString("BUNDLE_KEY_SEARCH_STRING", mSearchFilter);
      setArguments(arg);
    }

    // The field is assigned inside the call; onDestroy unregisters the same instance.
    Reports.registerCallback(mReportCallback = new ReportsCallback());

  }

  @Override
  protected void onCreateView(LayoutInflater inflater, FrameLayout toolbar, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frg_routes_list, null);
    // The filter SQL strings are restored here rather than in onCreate, but from the same saved
    // state.
    if (savedInstanceState != null) {
      mCustomFilter = savedInstanceState.getString(BUNDLE_CUSTOM_FILTER_KEY);
      mFavoritesFilter = savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY);
      mLastSoldFilter = savedInstanceState.getString(BUNDLE_LAST_SOLD_FILTER_KEY);
    } else {
      // Without saved state, empty strings become null, so "" and null both mean "no filter"
      // downstream.
      mCustomFilter = !TextUtils.isEmpty(mCustomFilter) ? mCustomFilter : null;
      mFavoritesFilter = !TextUtils.isEmpty(mFavoritesFilter) ? mFavoritesFilter : null;
      mLastSoldFilter = !TextUtils.isEmpty(mLastSoldFilter) ? mLastSoldFilter : null;
    }

    mList = (NestedScrollExpListView) view.findViewById(R.id.routes_list);
    mList.setEmptyView(view.findViewById(R.id.empty_view));

    toolbar.addView(view);

    // Registers the sync dialog callbacks with this fragment as lifecycle owner, once the view
    // exists.
    initActivityCallBack();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mList.setOnGroupClickListener(this);
    mList.setOnGroupCollapseListener(this);
    mList.setOnGroupExpandListener(this);
    mList.setOnChildClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Unregistering before registering keeps one registration even though onCreate already added
    // this callback.
    if(mReportCallback != null) {
      Reports.unregisterCallback(mReportCallback);
      Reports.registerCallback(mReportCallback);
    }
    // The command and adapter are rebuilt on each resume, so data changed while the fragment was
    // paused is shown.
    initList();
    showList();
    // Observation starts only after initList because onChanged leads to updateList, which needs
    // dbRouteListCmd and mAdapter to exist.
    Notifier.observe(mChangeTAGS, mOnChanged);
    // Moves the list to the remembered position; a group-only selection from onIndicatorClick
    // passes UNSELECTED_POSITION as the child.
    if (mGroupPosition != UNSELECTED_POSITION) {
      mList.setSelectedChild(mGroupPosition, mChildPosition, true);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(BUNDLE_CUSTOM_FILTER_KEY, mCustomFilter);
    outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
    outState.putString(BUNDLE_LAST_SOLD_FILTER_KEY, mLastSoldFilter);
    outState.putInt(OUTLET_STATE_FILTER_VALUE, mFilterStatus);
    outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
    outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
    outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroup);
    // The list view state is saved only when the adapter exists and has rows.
    if (mList != null && mAdapter != null && !mAdapter.isEmpty()) {
      Parcelable state = mList.onSaveInstanceState();
      outState.putParcelable(BUNDLE_LIST_STATE, state);
    }

    // The current query goes into the arguments so getLastSearchQuery returns it after recreation.
    if(getUserVisibleHint()) {
      getArguments().putString("BUNDLE_KEY_SEARCH_STRING", getSearchQuery());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the refreshes that onResume started, using the same Runnable so the pair matches.
    Notifier.unobserve(mChangeTAGS, mOnChanged);
  }

  @Override
  public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
    super.onCreateToolbarMenu(menu, inflater);
    menu.findItem(R.id.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    MenuItem item = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_sync, Menu.NONE, R.string.label_sync_btn_sync);
    item.setIcon(R.drawable._ic_sync_done_white);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // The summary item is added only when the user profile enables route summaries; its click is
    // passed to the parent listener.
    if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
      MenuItemCompat.setShowAsAction(
              menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total),
              MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    MenuItemCompat.setShowAsAction(
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_map, Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map),
            MenuItemCompat.SHOW_AS_ACTION_NEVER);

    MenuItemCompat.setShowAsAction(
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_report, Menu.NONE, R.string.label_reports),
            MenuItemCompat.SHOW_AS_ACTION_NEVER);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();
    Permissions permissions;
    switch (id) {
      case R.id.menu_filter:
        Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
        break;
      case R.id.outletlist_menu_action_bar_map:
        // The map needs location permission; when checkPermission returns false, the map is not
        // opened from this click.
        permissions = Permissions.getPermissionToLocation();
        permissions.setToSnackBarView(R.id.today_route_container);
        if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
          startGMapsActivity();
        }
        break;
      case R.id.outletlist_menu_action_bar_report:
        // The SQL for every outlet in the adapter is turned by DbReport.getOutletIds into an id
        // list, read from the "_id" column, and passed to ReportActivity.
        final String sql = mAdapter.getAllOutletsListCmd().getSql();
        final String idList = DbReport.getOutletIds(sql, "_id");
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Routes.getValue());
        intent.putExtra("BUNDLE_OUTLETS_lIST", idList);
        getActivity().startActivity(intent);
        break;
      case R.id.outletlist_menu_action_bar_edit_summary:
        mParentListener.onSummaryMenuClick(this);
        break;

      case R.id.outletlist_menu_action_bar_sync:
        String dbName = MainDbProvider.getActiveDbName();
        // Orientation stays locked while syncing; the export-done callback sets it back to
        // FULL_USER when there are no done tasks.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // With done tasks pending, the user first picks a mode in QueueSyncModeChooserDialog.
        // Otherwise background services are stopped and the export starts at once, using flags
        // from the current sync settings.
        if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
          QueueSyncModeChooserDialog
                  .getInstance()
                  .show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
          MobileModuleMode mode = Preferences.getObj().getMMMode();
          CoreApplication.getApplication().stopServices(mode.ordinal());
          QueueSyncExportDialog
                  .getInstance(dbName, false, false, getSyncFlags(dbName, mode))
                  .show(getFragmentManager(), "QueueSyncExportDialog");
        }
        break;
      default:
        break;
    }
    return super.onMenuItemClick(item);
  }

  @Override
  public void onSearchChanged(String pSearchString) {
    // Null or unchanged text is ignored, so the route query is not re-run for the same search.
    if(pSearchString != null && !pSearchString.equals(mSearchFilter)){
      mSearchFilter = pSearchString;
      updateList();
    }
  }



  @Override
  protected String getLastSearchQuery(){
    // Returns null when the fragment has no arguments.
    return getArguments() == null ? null : getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
  }
  @Override
  public void onSortChanged(SortHelper.SortModel sortModel) {
    updateList();
  }

  @Override
  public void onIndicatorClick(int groupPosition) {
    // Expanded state is checked by group id, not position; for example, a route whose id is 42 is
    // looked up as "42". The collapse and expand callbacks then update mExpandedGroup. The
    // selection moves to the group with no child.
    String hasGroup = String.valueOf(mAdapter.getGroupId(groupPosition));
    if (mExpandedGroup.contains(hasGroup)) {
      mList.collapseGroup(groupPosition);
    } else {
      mList.expandGroup(groupPosition);
    }
    mGroupPosition = groupPosition;
    mChildPosition = UNSELECTED_POSITION;
  }

  @Override
  public void onGroupCollapse(int groupPosition) {
    String hasGroup = String.valueOf(mAdapter.getGroupId(groupPosition));
    // Removes the matching id string; a group that was not listed leaves the list unchanged.
    mExpandedGroup.remove(hasGroup);
  }

  @Override
  public void onGroupExpand(int groupPosition) {
    String hasGroup = String.valueOf(mAdapter.getGroupId(groupPosition));
    if (!mExpandedGroup.contains(hasGroup)) {
      mExpandedGroup.add(hasGroup);
    }
  }

  @Override
  public boolean onGroupClick(final ExpandableListView expandableListView, View view, final int groupPosition, final long id) {
    return true;
  }

  @Override
  public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
    // EXTRAS_ROUTE_ID carries the route id only for the current day's route and -1 otherwise,
    // while EXTRAS_ROUTE_ID_INFO always carries it. For example, route 5 not for today sends -1
    // and 5.
    OutletListModel child = mAdapter.getChild(groupPosition, childPosition);

    Intent i = new Intent(getActivity(), OutletDetailActivity.class);
    i.putExtra("EXTRAS_OUTLET", child.outletId);
    i.putExtra("EXTRAS_ROUTE_ID", mAdapter.getGroup(groupPosition).isCurrentDay ? mAdapter.getGroup(groupPosition).id : -1L);
    i.putExtra("EXTRAS_ROUTE_ID_INFO", mAdapter.getGroup(groupPosition).id);
    i.putExtra("EXTRAS_FROM_DIRECTORIES_KEY", false);
    startOutletDetailActivityAction.run(i, groupPosition, childPosition);
    return true;
  }

  /**
   * Runs through startOutletDetailActivityAction. Starts the detail screen for result with code
   * 201, highlights the row in the adapter and records the positions so onResume can reselect
   * them.
   */
  private void doClickChild(Intent i, int groupPosition, int childPosition) {
    startActivityForResult(i, REQUEST_CODE_OUTLET_DETAIL);
    setSelectedPosition(groupPosition, childPosition);
    mGroupPosition = groupPosition;
    mChildPosition = childPosition;
  }

  @Override
  public void onResize() {
    // Reapplies the toolbar auto-hide setup to this view when the summary fragment resizes.
    setupAutoHide(getView());
  }

  /**
   * dbName and mode are read once here, so every callback below uses the database and mode that
   * were active when the view was created.
   */
  private void initActivityCallBack() {
    QueueSyncExportDialog.QueueExportDialogCallBackViewModel queueExportDialogCallBack = ViewModelProviders.of(getActivity())
            .get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
    String dbName = MainDbProvider.getActiveDbName();
    MobileModuleMode mode = Preferences.getObj().getMMMode();

    // After an export, pending done tasks lead to the import dialog; otherwise services restart
    // and the orientation lock set by the sync menu item is released.
    queueExportDialogCallBack.onDoneAction(this, out -> {
      if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
        QueueSyncImportDialog
                .getInstance(dbName)
                .show(getFragmentManager(), "importing.QueueSyncImportDialog");
      } else {
        CoreApplication.getApplication().startServices(mode.ordinal());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
      }
    });

    QueueImportDialogCallBackViewModel queueImportDialogCallBackViewModel = ViewModelProviders.of(getActivity())
            .get(QueueImportDialogCallBackViewModel.class);

    queueImportDialogCallBackViewModel.onImportDoneAction(this, out -> {
      // The refresh is skipped when the fragment has no view.
      if (getView() != null) {
        updateList();
      }
    });

    QueueSyncModeChooserDialog.SyncModeDialogActionCallback modeDialogActionCallback = ViewModelProviders.of(getActivity())
            .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);

    // Import chosen: services stop and the import dialog opens. The chooser is looked up by tag in
    // this fragment's manager, then in the parent fragment's parent manager, and dismissed.
    modeDialogActionCallback.onImportAction(this, out -> {
      CoreApplication.getApplication().stopServices(mode.ordinal());

      QueueSyncImportDialog
              .getInstance(dbName)
              .show(getFragmentManager(), "importing.QueueSyncImportDialog");

      QueueSyncModeChooserDialog dlg = (QueueSyncModeChooserDialog) getFragmentManager()
              .findFragmentByTag("QueueSyncModeChooserDialog.tag");
      if (dlg == null) {
        dlg = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
      }

      dlg.dismiss();
    });

    // Sync-and-import chosen: the export runs first with the current sync flags, and its done
    // callback then opens the import dialog if tasks are pending.
    modeDialogActionCallback.onSyncAndImportAction(this, out -> {
      CoreApplication.getApplication().stopServices(mode.ordinal());

      QueueSyncExportDialog.getInstance(dbName, false, false, getSyncFlags(dbName, mode))
              .show(getFragmentManager(), "QueueSyncExportDialog");

      QueueSyncModeChooserDialog dlg = (QueueSyncModeChooserDialog) getFragmentManager()
              .findFragmentByTag("QueueSyncModeChooserDialog.tag");

      if (dlg == null) {
        dlg = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
      }
      dlg.dismiss();
    });
  }

  private int getSyncFlags(String dbName, MobileModuleMode mode) {
    // Combines the mode with the current full-sync, download and upload settings into one flags
    // value for QueueSyncExportDialog.
    return SyncSettingsUtils.getFlags(mode,
            SyncSettingsUtils.doFullSync(dbName),
            SyncSettingsUtils.getToDownloadHistory(),
            SyncSettingsUtils.getToDownloadSalouts(),
            SyncSettingsUtils.getToDownloadImages(),
            SyncSettingsUtils.getToUploadImages());
  }

  private void setSelectedPosition(int groupPosition, int childPosition) {
    mAdapter.setSelectedPosition(groupPosition, childPosition);
  }

  /**
   * An empty search becomes "", otherwise Utils.genSearchStr builds the search over the DbOutlets
   * search projection. Unlike updateList, this builds a new command and a new adapter every time.
   */
  private void initList() {
    String search;
    if (TextUtils.isEmpty(mSearchFilter))
      search = "";
    else
      search = Utils.genSearchStr(DbOutlets.getSearchProjection(), mSearchFilter);

    dbRouteListCmd = DbRoute.createRouteList(true, "", search, mCustomFilter, mFavoritesFilter, mLastSoldFilter);

    mAdapter = new RoutesAdapter(getActivity(), this, dbRouteListCmd.getItems());
    mAdapter.setSearch(search);
    mAdapter.setSortOrder(getSort().mSortStr);
    mAdapter.setCustomFilter(mCustomFilter);
    mAdapter.setFavoritesFilter(mFavoritesFilter);
    mAdapter.setLastSoldFilter(mLastSoldFilter);
    mAdapter.notifyDataSetChanged();
  }

  private void showList() {
    // The adapter must be set before selection and expansion, because both work on the adapter's
    // groups.
    mList.setAdapter(mAdapter);

    if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION) {
      setSelectedPosition(mGroupPosition, mChildPosition);
    }

    // Saved ids are mapped back to current positions by scanning group ids; for example, saved
    // ["7"] and group 2 having id 7 leads to expandGroup(2). This also re-adds ids through
    // onGroupExpand, and the contains check there prevents duplicates.
    if (mAdapter != null && !mAdapter.isGroupEmpty() && mExpandedGroup.size() != 0) {
      final int groups = mAdapter.getGroupCount();
      for (int i = 0; i < groups; i++) {
        long IDGroup = mAdapter.getGroupId(i);
        if (mExpandedGroup.contains(String.valueOf(IDGroup))) {
          mList.expandGroup(i);
        }
      }
    }
  }

  /**
   * Same search and filter inputs as initList, but it re-queries the existing command and refills
   * the existing adapter, so the list keeps its adapter and the scroll position is not reset.
   */
  private void updateList() {
    String search;
    if (TextUtils.isEmpty(mSearchFilter))
      search = "";
    else
      search = Utils.genSearchStr(DbOutlets.getSearchProjection(), mSearchFilter);

    dbRouteListCmd.update(true, "", search, mCustomFilter, mFavoritesFilter, mLastSoldFilter);

    mAdapter.setGroups(dbRouteListCmd.getItems());
    mAdapter.setSearch(search);
    mAdapter.setSortOrder(getSort().mSortStr);
    mAdapter.setCustomFilter(mCustomFilter);
    mAdapter.setFavoritesFilter(mFavoritesFilter);
    mAdapter.setLastSoldFilter(mLastSoldFilter);
    mAdapter.notifyDataSetChanged();

  }

  /**
   * Returns null unless the goods-selection preference is on and LastSoldOutletFilter has data.
   */
  private Filter initLastSoldFilter() {
    Filter filter = null;
    if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
      LastSoldOutletFilter customFilter = LastSoldOutletFilter.getInstance();
      if (customFilter.hasData()) {
        filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                .setFilterName(R.string.label_order_filter_focus_outlet)
                .setFilterExtraData(customFilter)
                .build();
      }
    }

    return filter;
  }

  /**
   * Syncs the last-sold filter with the preference: it is added when absent and the preference is
   * on, and removed when present and the preference is off; the other two cases leave the array
   * unchanged.
   */
  private void reinitLastSoldFilter(SparseArray<Filter> filters) {
    Filter filter = filters.get(FILTER_LAST_SOLD);
    boolean isNeedAdd = filter == null;
    boolean isFocusItemsInOrder = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

    if (isNeedAdd && isFocusItemsInOrder) {
      filter = initLastSoldFilter();

      if (filter != null) {
        filters.put(FILTER_LAST_SOLD, filter);
      }
    } else if (!isNeedAdd && !isFocusItemsInOrder) {
      filters.remove(FILTER_LAST_SOLD);
    }

  }

  @Override
  protected void reinitFilters(SparseArray<Filter> filters) {
    super.reinitFilters(filters);
    reinitLastSoldFilter(filters);
  }

  @Override
  protected SparseArray<Filter> getFiltersList() {
    SparseArray<Filter> filters = super.getFiltersList();
    if (hasFilters()) {
      return filters;
    }

    Filter filter = initCustomFilter();
    if (filter != null) {
      if (CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true)) {
        CustomFilter activeFilter = (CustomFilter) filter;
        activeFilter.initDefaultFilter("route");
        mCustomFilter = activeFilter.getPreparedSql();
        updateList();
      }
      filters.put(FILTER_ID_CUSTOM, filter);
    }

    filter = initLastSoldFilter();
    if (filter != null) {
      filters.put(FILTER_LAST_SOLD, filter);
      // Seeds mLastSoldFilter from the new filter's value so the list query matches the filter's
      // initial state.
      mLastSoldFilter = ((CustomFilter)filter).getStringValue();
    }

    return filters;
  }

  @Override
  public void onFilterSelected(Filter filter) {
    super.onFilterSelected(filter);
    switch (filter.getFilterId()) {
      case FILTER_ID_STATUS:
        // A selected status filter stores the chosen item's filterIntId; deselecting it restores
        // 0xFF.
        mFilterStatus = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0xFF;
        //Statistics
        Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
        updateList();
        break;
      case FILTER_ID_CUSTOM:
        CustomFilter customFilter = (CustomFilter) filter;
        mCustomFilter = customFilter.getPreparedSql();
        //Statistics
        Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
        updateList();
        break;
      case CustomFilter.FILTER_FAVORITE_ID:
        CustomFilter favoritesFilter = (CustomFilter) filter;
        mFavoritesFilter = favoritesFilter.getPreparedSql();
        //Statistics
        Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
        updateList();
        break;
      case FILTER_LAST_SOLD:
        CustomFilter lastSoldFilter = (CustomFilter)filter;
        mLastSoldFilter = lastSoldFilter.getStringValue();
        //Statistics
        Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
        updateList();
        break;
    }
  }

  @Override
  public void onFiltersReset() {
    // Returns every filter field to its unfiltered value and re-queries once.
    super.onFiltersReset();
    mFilterStatus = 0xFF;
    mCustomFilter = null;
    mFavoritesFilter = null;
    mLastSoldFilter = null;
    updateList();
  }

  @Override
  public boolean filterValidate(String sql) {
    // Null and the currently applied SQL are accepted without a query; any other SQL is checked by
    // DbRoute.validateFilterQuery.
    return (sql == null || TextUtils.equals(mCustomFilter, sql)) || DbRoute.validateFilterQuery(true, sql);
  }

  @Override
  public String getFilterSqlExpression() {
    // Null until initList has created the route command.
    return dbRouteListCmd != null ? dbRouteListCmd.getFilter() : null;
  }

  /**
   * Static, so the registered callback holds no reference to the fragment; it adds act_Outlets to
   * the report activities being collected.
   */
  private static class ReportsCallback implements ReportEnvironmentCallback {

    @Override
    public void getReportEnvironment(ContentValues environment, HashSet<EReportActivity> activity) {
      activity.add(EReportActivity.act_Outlets);
    }
  }

  /**
   * Set in onCreate and unregistered in onDestroy.
   */
  private ReportEnvironmentCallback mReportCallback;

  private Filter initCustomFilter() {
    // Built only when custom filters exist for "route"; otherwise the toolbar gets no custom
    // filter.
    if (DbCustomFilters.haveCustomFilters("route")) {
      CustomFilters customFilters = CustomFilters.getInstance("route");

      return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
              .setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
              .setFilterExtraData(customFilters).build();
    }

    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Reports.unregisterCallback(mReportCallback);
  }

  /**
   * The map receives only the outlets of the currently expanded groups.
   */
  private void startGMapsActivity(){
    Intent returnIntent = new Intent(getActivity(), GoogleMapEventActivity.class);
    // comma-separated ids of the outlets in the expanded groups
    returnIntent.putExtra("OUTLET_LIST", TextUtils.join(", ", mAdapter.getOutletIdSetByGroupList(mExpandedGroup)));
    startActivity(returnIntent);
  }



  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    // Clears the stored search when the search view collapses, so a later restore starts with no
    // query.
    getArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
    return super.onMenuItemActionCollapse(item);
  }
  /**
   * Does nothing once the fragment is detached; otherwise updateList is posted to the UI thread,
   * because it changes the adapter that backs the visible list.
   */
  private final void onChanged() {
    if (getActivity() != null) {
      getActivity().runOnUiThread(this::updateList);
    }
  }

  @Override
  protected String getFormUIID() {
    return FORM_UUID;
  }

  @Override
  public Integer getFragmentNameId() {
    // Returns null here.
    return null;
  }
}
