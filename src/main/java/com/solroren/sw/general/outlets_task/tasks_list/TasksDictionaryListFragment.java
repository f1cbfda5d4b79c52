/*
 * Shows an expandable list of task records, grouped either by task template (GROUP_TASKS) or by
 * outlet (GROUP_OUTLETS), with the mode switched from a toolbar button and kept in shared
 * preferences. Toolbar filters, search and sort are gathered into a TasksFilter, and each change
 * re-runs the DbAllTasks list command and pushes the new rows and settings into the adapter. Group
 * and child clicks go to the first TasksDictionaryFragment found in the parent fragment manager,
 * and items flagged as new are marked viewed. The order of calls matters: onCreate restores or
 * initialises state, onCreateView builds the list and calls showList to create mListCommand and
 * mAdapter, and only after that can onActivityCreated, update and the filter callbacks run.
 * Expanded groups are tracked by group id, saved in the instance state and re-expanded on restore.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletAltClassificationGroupMultyLevel;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletGroupMultyLevelAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.TasksDictionaryListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for all four ExpandableListView callbacks, and showList passes it to the
 * adapter as the GroupIndicatorClickListener. Expanding and collapsing therefore go through
 * onIndicatorClick, while a click on the group row itself selects the group.
 */
public class TasksDictionaryListFragment extends ToolbarFragment implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupClickListener,
        GroupIndicatorClickListener {

    /**
     * List-mode values. The current mode is stored under LIST_MODE_PREFERENCES_KEY, and showList
     * and performGroupSelection branch on it.
     */
    public static final int GROUP_TASKS = 1;
    public static final int GROUP_OUTLETS = 2;
    /**
     * Form identifier returned by getFormUIID.
     */
    private static final String FORM_UUID = "{B9E8C549-C151-4582-9E2B-2B496FE0066C}";
    /**
     * Used both as the shared-preferences key and as the instance-state key for the list mode.
     */
    private static final String LIST_MODE_PREFERENCES_KEY = "tasks_dictionary_list_mode";
    /**
     * Public bundle keys under which onSaveInstanceState stores the filter and the search
     * expression.
     */
    public static final String BUNDLE_FILTER = "AllTasksListFragment.BUNDLE_FILTER";
    public static final String BUNDLE_SEARCH = "AllTasksListFragment.BUNDLE_SEARCH";
    /**
     * Keys for the expanded group ids and the selected group and child positions in the saved
     * state.
     */
    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
    private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
    private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";

    // PRIVATE VARIABLES
    private DbAllTasks.ListCmd mListCommand;
    private TasksFilter mTasksFilter;
    //selection filters
    private String mInitialOutletsScope;
    private String mSearchFilter;
    //mode
    private int mListMode;
    /**
     * Replaced on every showList call. update and the selection helpers keep using whichever
     * instance is current.
     */
    private TasksDictionaryListAdapter mAdapter;
    private ExpandableListView mList;
    /**
     * Selected row. A child position of -1 means the group row itself is selected. On a fresh
     * start both fields stay at their int default of 0, so showList selects group 0, child 0.
     */
    private int mGroupPosition;
    private int mChildPosition;
    //extra
    private ArrayList<String> mOutletsWithTasks;
    /**
     * Ids of the expanded groups, stored as strings so the list fits in a Bundle string array
     * list. Groups are matched by id, not by position, so on restore a group re-expands even if it
     * now sits at another position.
     */
    private ArrayList<String> mExpandedGroup;
    /**
     * Created in setDrawerToggle and detached and nulled in onDestroyView.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set once in onCreate. It decides whether focusSingleView also opens the first task in the
     * details fragment.
     */
    private boolean mIsLandOnTablet;
    /**
     * Shared tag given to every filter built in getFiltersList.
     */
    private static final String FILTER_TAG = "tasks_all_filter_tag";

    /**
     * Filter ids. They serve both as keys in the filters SparseArray and as the cases in
     * onFilterSelected.
     */
    private final int FILTER_TODAYS_TASKS_ID = 0;
    private final int FILTER_TASK_TYPE_ID = 1;
    private final int FILTER_TASK_STATUS_ID = 2;
    private final int FILTER_ALT_CLASS_ID = 3;
    private final int FILTER_OUTLET_CLASS_ID = 4;
    private final int FILTER_GEOGRAPHY_ID = 5;
    private final int FILTER_SEGMENT_ID = 6;
    private final int FILTER_NETWORKS_ID = 7;
    private final int FILTER_FORMATS_ID = 8;
    private final int FILTER_EXTERNAL_FROMAT_ID = 9;
    private final int FILTER_NETWORK_TIERE_ID = 10;
    private final int FILTER_PROXIMITY_FACTORS_ID = 11;
    private final int FILTER_CUSTOM_ID = 12;
    private final int FILTER_LAST_SOLD_ID = 13;


    /**
     * Selection callback. In the calls below, -1 for olId means a whole group was picked, and
     * outlet mode passes a null template id.
     */
    public interface OnTaskSelectionListener {
        void onTaskSelection(String taskTemplateUuid, long olId);
    }


    /**
     * Always sets an arguments bundle, creating an empty one when args is null, so getArguments is
     * non-null later.
     */
    public static TasksDictionaryListFragment getInstance(Bundle args) {
        TasksDictionaryListFragment fragment = new TasksDictionaryListFragment();
        if (args == null)
            args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore, the filter, search, mode, selection and expanded ids come from the bundle.
        // The filter may still be null here, and that case is handled below.
        if (savedInstanceState != null) {
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_FILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_SEARCH);
            mListMode = savedInstanceState.getInt(LIST_MODE_PREFERENCES_KEY);
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroup = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
        } else {
            // Fresh start: the mode comes from shared preferences, defaulting to GROUP_TASKS, and
            // no groups are expanded.
            mListMode = SharedPrefsHlpr.getInt(LIST_MODE_PREFERENCES_KEY, GROUP_TASKS);
            mExpandedGroup = new ArrayList<>();
        }
        mToolbarUseMode = 2;
        // Makes sure a filter object exists before showList and getFiltersList use it.
        mTasksFilter = (mTasksFilter == null) ? new TasksFilter() : mTasksFilter;

        // True only in landscape on a screen whose size class is large or larger. A large or
        // xlarge tablet held sideways gives true; a normal-size phone in landscape gives false,
        // because its size class is below LARGE.
        Configuration configuration = getResources().getConfiguration();
        mIsLandOnTablet = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;


        Logger.log(Event.TaskDictionary, Activity.Create);
    }

    /**
     * Builds the list in code. The drawer toggle is set up first because it attaches to
     * mFragmentToolbar.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootView, Bundle savedInstanceState) {
        setDrawerToggle();
        mList = new ExpandableListView(getActivity());
        // Removes the default arrow. Expansion is driven by the adapter's indicator clicks through
        // onIndicatorClick instead.
        mList.setGroupIndicator(null);
        mList.setId(R.id.task_dictionary_task_list);

        // The empty view is added to the root next to the list, and ExpandableListView shows it
        // whenever the adapter has no groups.
        View emptyView = getEmptyView(null);
        mList.setEmptyView(emptyView);
        rootView.addView(emptyView);
        rootView.addView(mList);

        // Creates mListCommand and mAdapter here, because onActivityCreated reads mAdapter right
        // after this.
        showList();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskDictionary, Activity.Open);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view goes away so the drawer keeps no toggle that is
        // bound to the destroyed toolbar. The field is nulled so onConfigurationChanged skips it
        // afterwards.
        if (mDrawerToggle != null) {
            ((ToolbarActivity) getActivity()).getDrawerLayout().removeDrawerListener(mDrawerToggle);
            mDrawerToggle = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Adds the mode-switch button, always shown as an action, which onMenuItemClick handles.
        menu.add(0, R.id.ab_tasks_dictionary_switch_mode, 0, R.string.label_tasks_journal_mode)
                .setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_tasks_dictionary_switch_mode:
                // change mode
                mListMode = mListMode == GROUP_TASKS ? GROUP_OUTLETS : GROUP_TASKS;
                // Persisted at once so the next fresh onCreate opens in the same mode.
                SharedPrefsHlpr.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
                // fill list with new data
                showList();
                // forget expanded groups
                mExpandedGroup.clear();
                // Expanded ids are cleared after showList has installed the new adapter. The group
                // ids of one mode have nothing to do with those of the other, so stale ids must
                // not re-expand or toggle groups.
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //expand/collapse change (user actions)
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        //selection changes
        mList.setOnChildClickListener(this);

        //redraw expand list
        if (mExpandedGroup.size() != 0) {
            // Re-expands each group whose id was saved. For example, if the saved list is ["17"]
            // and the group at position 3 has id 17, expandGroup(3) is called. onGroupExpand then
            // finds "17" already present and does not add it twice.
            int groupCount = mAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                long groupId = mAdapter.getGroupId(i);
                if (mExpandedGroup.contains(String.valueOf(groupId))) {
                    mList.expandGroup(i);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The mode is saved under the preferences key, and the positions let showList restore the
        // highlighted row.
        outState.putParcelable(BUNDLE_FILTER, mTasksFilter);
        outState.putString(BUNDLE_SEARCH, mSearchFilter);
        outState.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroup);
    }

    @Override
    public void onSearchChanged(String value) {
        // Builds the search expression over the template name and the two outlet name columns. The
        // tt and o aliases go to the DbAllTasks query through update, and the query runs again at
        // once.
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, value);
        update();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel lastAppliedSort) {
        // Re-runs the query. update reads the latest sort string from getSort().
        update();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Filters are created only once, while hasFilters is false; on later calls the parent's
        // list is returned unchanged.
        SparseArray<Filter> filters = super.getFiltersList();
        // Each filter pairs an id with a type (checkbox, list, multilevel or custom view) and a
        // data adapter. Those ids come back in onFilterSelected.
        if (!hasFilters()) {
            //Today
            Filter todayFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_TODAYS_TASKS_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_tasks_filter_todays))
                    .build();
            filters.put(FILTER_TODAYS_TASKS_ID, todayFilter);

            //Task types
            ListAdapter tt_adapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            // List filter whose items come from DbTasksFilters. The chosen item's filterIntId
            // becomes the task type.
            Filter ttFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(tt_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build();
            filters.put(FILTER_TASK_TYPE_ID, ttFilter);

            //Execution status
            ListAdapter status_adapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterExecutionStatus(false));
            Filter statusFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(status_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build();
            filters.put(FILTER_TASK_STATUS_ID, statusFilter);

            //Alt Classification
            OutletAltClassificationGroupMultyLevel altClass_adapter = new OutletAltClassificationGroupMultyLevel(getActivity());
            // The alternative-classification filter is marked as the start of a new group in the
            // filter panel.
            Filter altClassFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ALT_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(altClass_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_altclassification))
                    .setIsStartOfNewGroup(true)
                    .build();
            filters.put(FILTER_ALT_CLASS_ID, altClassFilter);


            //Outlet types
            OutletGroupMultyLevelAdapter outletClass_adapter = new OutletGroupMultyLevelAdapter(getActivity());
            Filter outletClassFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_OUTLET_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(outletClass_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_oltypes))
                    .build();
            filters.put(FILTER_OUTLET_CLASS_ID, outletClassFilter);

            //Networks
            ListAdapter network_adapter = new ListAdapter<>(getActivity(), DbAllTasks.getNetworksFilter(mInitialOutletsScope));
            // The network choices are read for mInitialOutletsScope, the comma-joined outlet ids
            // that showList last loaded. This relies on showList having run before the filters are
            // built.
            Filter networkFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORKS_ID, FILTER_TAG)
                    .setFilterExtraData(network_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_networks))
                    .build();
            filters.put(FILTER_NETWORKS_ID, networkFilter);

            // Proximity segments

            if (isMarsMode()){
                ListAdapter proximity_segments_adapter = new ListAdapter<>(getActivity(), DbAllTasks.getOutletSegments());
                Filter proximitySegmentsFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SEGMENT_ID, FILTER_TAG)
                        .setFilterExtraData(proximity_segments_adapter)
                        .setFilterName(getString(R.string.label_tasks_filter_proximity_outlet_seqments))
                        .build();
                filters.put(FILTER_SEGMENT_ID, proximitySegmentsFilter);
            }

            //Formats
            ListAdapter format_adapter = new ListAdapter<>(getActivity(), DbAllTasks.getFormats());
            Filter formatFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_FORMATS_ID, FILTER_TAG)
                    .setFilterExtraData(format_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_formats))
                    .build();
            filters.put(FILTER_FORMATS_ID, formatFilter);

            //Proximity Factor
            ListAdapter proximity_adapter = new ListAdapter<>(getActivity(), DbAllTasks.getProximityFactors());
            Filter proximityFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PROXIMITY_FACTORS_ID, FILTER_TAG)
                    .setFilterExtraData(proximity_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_proximity_factors))
                    .build();
            filters.put(FILTER_PROXIMITY_FACTORS_ID, proximityFilter);

            //External Formats
            ListAdapter ext_format_adapter = new ListAdapter<>(getActivity(), DbAllTasks.getExternalFormats());
            Filter ext_formatFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_EXTERNAL_FROMAT_ID, FILTER_TAG)
                    .setFilterExtraData(ext_format_adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_network_external_formats))
                    .build();
            filters.put(FILTER_EXTERNAL_FROMAT_ID, ext_formatFilter);

            if (isMarsMode()){
                // Network tiers
                ListAdapter networkTiersAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getNetworkTiers());
                Filter networkTiersFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORK_TIERE_ID, FILTER_TAG)
                        .setFilterExtraData(networkTiersAdapter)
                        .setFilterName(getString(R.string.label_tasks_filter_network_tiers))
                        .build();
                filters.put(FILTER_NETWORK_TIERE_ID, networkTiersFilter);
            }

            //geography
            GeographyFiltersMultiLevelAdapter geography_adapter = new GeographyFiltersMultiLevelAdapter(getActivity(), false);
            // The geography filter shows the name of the adapter's zero node as its label while
            // nothing is chosen.
            Filter geographyFilter = new Filter.FilterBuilder(
                    Filter.Type.MULTILEVEL, FILTER_GEOGRAPHY_ID, FILTER_TAG)
                    .setFilterExtraData(geography_adapter)
                    .setFilterName(getString(R.string.label_outlet_routes_geography))
                    .setFilterDefaultLabel(geography_adapter.getZeroNode().getName())
                    .build();
            filters.put(FILTER_GEOGRAPHY_ID, geographyFilter);

            boolean hasDefaultFilter = false;
            // The custom filter exists only if custom filters are stored for the "outletTasksAll"
            // key.
            if (DbCustomFilters.haveCustomFilters("outletTasksAll")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasksAll"))
                        .build();

                hasDefaultFilter = CustomFilter.hasDefaultFilter("outletTasksAll", this, getToolbarActivity(), true);
                // A default custom filter is applied at once: its prepared SQL goes into
                // mTasksFilter before the list is refreshed below.
                if (hasDefaultFilter) {
                    CustomFilter filter = (CustomFilter) customFilter;
                    filter.initDefaultFilter("outletTasksAll");
                    mTasksFilter.setCustomFilter(filter.getPreparedSql());
                }
                filters.put(FILTER_CUSTOM_ID, customFilter);
            }
            // Added only when initLastSoldFilter returns a filter, that is, when the preference is
            // on and there is data.
            Filter lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                filters.put(FILTER_LAST_SOLD_ID, lastSoldFilter);
            }

            // update data if we have default filter
            if (hasDefaultFilter) {
                setSelectedPosition(0, 0);
                update();
                focusSingleView();
            }
        }
        return filters;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        // After the parent rebuilds the filters, the last-sold filter is brought in line with its
        // preference.
        super.reinitFilters(filters);
        reinitLastSoldFilter(filters);
    }

    private void reinitLastSoldFilter(SparseArray<Filter> filters) {
        // Four cases. If the filter is absent and enabled, it is built; it may still come back
        // null when there is no data. If it is present and disabled, it is removed. If it is
        // present and enabled, or absent and disabled, nothing changes.
        boolean isLastSoldFilterEmpty = getFilter(FILTER_LAST_SOLD_ID) == null;
        boolean enabled = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (isLastSoldFilterEmpty && enabled) {
            Filter lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                filters.put(FILTER_LAST_SOLD_ID, lastSoldFilter);
            }
        } else {
            if (!isLastSoldFilterEmpty && !enabled) {
                filters.remove(FILTER_LAST_SOLD_ID);
            }
        }
    }

    /**
     * Returns null when the preference is off or the last-sold source has no data, and callers
     * skip a null result.
     */
    private Filter initLastSoldFilter() {
        boolean showLastSoldOutletFilter = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (showLastSoldOutletFilter) {
            LastSoldOutletFilter lastSoldFilter = LastSoldOutletFilter.getInstance();
            if (lastSoldFilter.hasData()) {
                return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD_ID, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldFilter)
                        .build();
            }
        }
        return null;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Every case below copies the changed filter's value into mTasksFilter. The list itself is
        // refreshed once, after the switch.
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // favourite outlets filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_TODAYS_TASKS_ID:
                mTasksFilter.setTodayTasks(filter.isSelected());
                break;
            case FILTER_TASK_TYPE_ID:
                // For list filters, a deselected filter or one with no value passes
                // Integer.MIN_VALUE as the cleared value. For example, choosing a task type with
                // filterIntId 4 calls setTaskType(4), and unticking it calls
                // setTaskType(Integer.MIN_VALUE).
                int task_type_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setTaskType(task_type_id);
                break;
            case FILTER_TASK_STATUS_ID:
                int status_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setTaskStatus(status_id);
                break;
            case FILTER_ALT_CLASS_ID:
                // The multilevel value is passed straight through, with no check on whether the
                // filter is selected.
                mTasksFilter.setAltClassFilter((OutletAltClassificationGroupMultyLevel.OutletGroupValueModel) filter.getFilterValue());
                break;
            case FILTER_OUTLET_CLASS_ID:
                OutletGroupMultyLevelAdapter.OutletGroupValueModel value = (OutletGroupMultyLevelAdapter.OutletGroupValueModel) filter.getFilterValue();
                // The outlet-group filter also receives the mode flag, which is read fresh on each
                // call.
                mTasksFilter.setGroupFilter(value, isMarsMode());
                break;
            case FILTER_SEGMENT_ID:
                int segment_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setOutletSegment(segment_id);
                break;
            case FILTER_NETWORKS_ID:
                int network_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setNetworks(network_id);
                break;
            case FILTER_FORMATS_ID:
                int format_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setFormat(format_id);
                break;
            case FILTER_EXTERNAL_FROMAT_ID:
                int ext_format_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setExternalFormat(ext_format_id);
                break;
            case FILTER_NETWORK_TIERE_ID:
                int tire_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setNetworkTier(tire_id);
                break;
            case FILTER_PROXIMITY_FACTORS_ID:
                int factor_id = filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE;
                mTasksFilter.setProximity(factor_id);
                break;
            case FILTER_GEOGRAPHY_ID:
                // The geography id is passed only while the filter is selected; deselecting sends
                // null.
                String geographyId = filter.isSelected() ?
                        ((GeographyFiltersMultiLevelAdapter.GeographyValueModel) filter.getFilterValue()).getId() : null;
                mTasksFilter.setGeography(geographyId);
                break;
            case FILTER_CUSTOM_ID:
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_LAST_SOLD_ID:
                // Unlike the custom filter, the last-sold filter passes its string value rather
                // than prepared SQL.
                mTasksFilter.setLastSoldFilter(((CustomFilter) filter).getStringValue());
                break;
            default:
                break;
        }
        // Every filter change resets the selection to the first row, re-runs the query and then
        // focuses that row.
        setSelectedPosition(0, 0);
        update();
        focusSingleView();
    }


    /**
     * Validate custom sql query
     *
     * @param sql sql query to validate
     * @return true - on success, false - otherwise
     */
    @Override
    public boolean filterValidate(String sql) {
        String currentSql = mTasksFilter.getCustomFilter();
        if (sql != null && !TextUtils.equals(sql, currentSql)) {
            // The candidate SQL is swapped into the shared filter only to build the query for the
            // current mode. The old value is restored right after, so a failed validation leaves
            // the active filter as it was.
            mTasksFilter.setCustomFilter(sql);
            boolean result = mListMode == GROUP_TASKS ? DbAllTasks.validateGroupTaskQuery(mTasksFilter) : DbAllTasks.validateGroupOutletsQuery(mTasksFilter);
            mTasksFilter.setCustomFilter(currentSql);
            return result;
        }
        // A null SQL, or one identical to the current custom filter, is accepted without querying.
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // Exposes the SQL filter of the current list command, whichever mode created it.
        return FilterSqlCommand.getSqlFilterSafe(mListCommand).toString();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears the filter values; selection and refresh then follow the same steps as a filter
        // change.
        mTasksFilter.resetFilters();
        setSelectedPosition(0, 0);
        update();
        focusSingleView();
    }

    public void update() {
        // Re-runs the existing list command with the current filter, search and sort, so it
        // depends on showList having created mListCommand. The adapter is kept, not replaced; it
        // only gets the new rows and settings before being told to redraw.
        DbAllTasks.updateGroup(mListCommand, mTasksFilter, mSearchFilter, getSort().mSortStr);
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.setFilters(mTasksFilter);
        mAdapter.setSearch(mSearchFilter);
        mAdapter.setSortOrder(getSort().mSortStr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        // The expanded state is read from mExpandedGroup. That works only because onGroupExpand
        // and onGroupCollapse keep the list in step with the view.
        if (mExpandedGroup.contains(String.valueOf(mAdapter.getGroupId(groupPosition)))) {
            mList.collapseGroup(groupPosition);
        } else {
            mList.expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so tapping a group row selects it without expanding
        // it. A child position of -1 marks the group row as the selection.
        performGroupSelection(mAdapter.getGroup(groupPosition));
        setSelectedPosition(groupPosition, -1);
        mGroupPosition = groupPosition;
        mChildPosition = -1;
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Removing an id that is not present does nothing, so repeated collapses are harmless.
        mExpandedGroup.remove(String.valueOf(mAdapter.getGroupId(groupPosition)));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        // The contains check stops the restore loop and repeated expands from adding the same id
        // twice.
        if (!mExpandedGroup.contains(groupId)) {
            mExpandedGroup.add(groupId);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        //the details fragment needs to be notified about it
        performSelection(mAdapter.getChild(groupPosition, childPosition));
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        return true;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_tasks_dictionary_title;
    }
    //-----------
    // HELPERS
    //-----------

    private void setSelectedPosition(int groupPosition, int childPosition) {
        // Keeps the adapter's highlight and the saved position fields in step, so
        // onSaveInstanceState stores what the user sees.
        mAdapter.setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }

    private void showList() {
        // A new list command and a new adapter are built for the current mode; update later reuses
        // both.
        switch (mListMode) {
            case GROUP_TASKS:
                mListCommand = DbAllTasks.createGroupTask(mTasksFilter, mSearchFilter);
                mAdapter = new TasksDictionaryListAdapter(getActivity(), this, mListCommand.getGroupItems(), mListMode);
                // Restores the selection saved before a restart, or left over from the previous
                // mode.
                if (mGroupPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                mList.setAdapter(mAdapter);
                break;
            case GROUP_OUTLETS:
                mListCommand = DbAllTasks.createGroupOutlets(mTasksFilter, mSearchFilter);
                mAdapter = new TasksDictionaryListAdapter(getActivity(), this, mListCommand.getGroupItems(), mListMode);
                mList.setAdapter(mAdapter);
                if (mGroupPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                break;
        }

        // Collects each group's outlet id and joins them into mInitialOutletsScope. For example,
        // groups with mOlId 12 and 40 give "12,40", which the network filter then uses.
        mOutletsWithTasks = new ArrayList<>();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mOutletsWithTasks.add(String.valueOf(mAdapter.getGroup(i).mOlId));
        }
        mInitialOutletsScope = TextUtils.join(",", mOutletsWithTasks);
        // The new adapter is given the current filter, search and sort, just as update does.
        mAdapter.setFilters(mTasksFilter);
        mAdapter.setSearch(mSearchFilter);
        mAdapter.setSortOrder(getSort().mSortStr);
        mAdapter.notifyDataSetChanged();
    }

    private void performSelection(TasksDictionaryChildModel item) {
        TasksDictionaryFragment targetFragment = null;
        // Picks the first TasksDictionaryFragment held by the parent fragment manager as the
        // receiver of the selection.
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TasksDictionaryFragment) {
                    targetFragment = (TasksDictionaryFragment) fragment;
                    break;
                }
            }
        }

        targetFragment.onTaskSelection(item.mTaskTemplateId, item.mOlId);

        // Only items flagged as new are written as viewed, which also refreshes the list and the
        // badge.
        if (item.isNew) {
            writeTaskStatusViewed(item.mTaskTemplateId);
        }
    }

    private void performGroupSelection(TasksDictionaryGroupModel item) {
        TasksDictionaryFragment targetFragment = null;
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TasksDictionaryFragment) {
                    targetFragment = (TasksDictionaryFragment) fragment;
                    break;
                }
            }
        }
        // In task mode the template is shown with no outlet (-1) and marked viewed if new. In
        // outlet mode a null template and -1 are sent instead.
        switch (mListMode) {
            case GROUP_TASKS:
                if (targetFragment != null) {
                    targetFragment.onTaskSelection(item.mTaskTemplateId, -1L);
                }

                if (item.isNew) {
                    writeTaskStatusViewed(item.mTaskTemplateId);
                }
                break;
            case GROUP_OUTLETS:
                targetFragment.onTaskSelection(null, -1L);
                break;
        }
    }

    /**
     * After the status is written, the group items are read again so the list shows the item as no
     * longer new. The drawer's badge is updated when the host is the MainBoardActivity (the
     * board's Tasks tile hosts the list in TasksDictionaryActivity, which has no badge).
     */
    private void writeTaskStatusViewed(String taskId) {
        // Records the viewed status by template id.
        DbTaskStatusChange.writeTaskStatus(taskId);
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.notifyDataSetChanged();
        if (getActivity() instanceof MainBoardActivity)
            ((MainBoardActivity) getActivity()).updateBadgeCount();
    }

    /**
     * Called after each filter change or reset. It scrolls to the top and, on a landscape tablet,
     * opens the first child of the first group in the details fragment.
     */
    private void focusSingleView() {
        //focus on single task if have
        TasksDictionaryFragment targetFragment = null;
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TasksDictionaryFragment) {
                    targetFragment = (TasksDictionaryFragment) fragment;
                    break;
                }
            }
        }

        // Just before this call, setSelectedPosition(0, 0) sets mGroupPosition to 0. So with, say,
        // three groups, the task at group 0, child 0 is sent; with no groups, nothing happens.
        if (mGroupPosition != -1 && mAdapter.getGroupCount() != 0) {
            String taskId = mAdapter.getChild(0, 0).mTaskTemplateId;
            long olId = mAdapter.getChild(0, 0).mOlId;
            mList.smoothScrollToPosition(0);
            if (mIsLandOnTablet) {
                targetFragment.onTaskSelection(taskId, olId);
            }
        }
    }

    private void setDrawerToggle() {
        // The toggle is built only when the parent class has supplied a fragment toolbar.
        if (mFragmentToolbar != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    getActivity(),
                    ((ToolbarActivity) getActivity()).getDrawerLayout(),
                    mFragmentToolbar,
                    0,
                    0
            );
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((ToolbarActivity) getActivity()).getDrawerLayout().addDrawerListener(mDrawerToggle);
            // Makes the drawer icon match the drawer's current open or closed state.
            mDrawerToggle.syncState();
            mFragmentToolbar.setTitle(R.string.label_tasks_dictionary_title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle's icon stays correct after a configuration change.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private boolean isMarsMode() {
        // Read on each call, so the filter list and the outlet-group filter use the current
        // preference value.
        return Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
