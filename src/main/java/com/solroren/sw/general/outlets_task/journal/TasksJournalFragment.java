/*
 * Shows the outlet task journal as an expandable list, grouped either by task or by outlet, with
 * toolbar search, sort and filters, and a floating button that opens the task editor. A list
 * command from DbTasksJournal holds the query and its rows, and TasksJournalListAdapter displays
 * them. Every search, sort or filter change rebuilds the query through updateList, while
 * refreshList only rebinds the current rows. Selection and expanded group ids are kept in fields
 * and saved in the bundle. Clicks go to the host activity, which must implement
 * OnTaskSelectionListener.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.adapters.TasksJournalListAdapter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksJournal;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public class TasksJournalFragment extends ToolbarFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, GroupIndicatorClickListener,
        TaskDetailsFragment.TaskDetailsChangedListener, View.OnClickListener {

    /**
     * Expanded groups are saved as group ids, not positions, so they can be matched again after
     * the rows are reloaded.
     */
    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
    private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
    private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";
    private static final int ADD_TASK_ACTIVITY_CODE = 100;

    private static final String FILTER_TAG = "TasksJournalFragment.FILTER_TAG";

    /**
     * Negative ids keep the three task filters apart from the outlet filter keys (0 to 20) and the
     * custom filter's resource id in the same SparseArray.
     */
    private static final int FILTER_ID_TASK_STATUS = -1;
    private static final int FILTER_ID_TASK_EXECUTION_STATUS = -2;
    private static final int FILTER_ID_TASK_TYPE = -3;

    private static final int SORT_ID_DATE = 1004;

    public static final int LIST_MODE_TASKS = 1;
    public static final int LIST_MODE_OUTLETS = 2;
    /**
     * Used both as the SharedPreferences key for the mode chosen last and as the bundle key for
     * the current mode.
     */
    private static final String LIST_MODE_PREFERENCES_KEY = "tasks_journal_list_mode";

    private static final String FORM_UUID = "{600A04BC-C503-43FC-9875-7340795AE943}";
    private static final String BUNDLE_TASKS_FILTER_STATE_KEY = "tasks_filter_state";
    private static final String BUNDLE_TASKS_SORT_STRING_KEY = "tasks_sort_string";
    private static final String BUNDLE_TASKS_SEARCH_STRING_KEY = "tasks_search_string";
    private static final String BUNDLE_OUTLET_FILTERS_KEY = "outlet_list_filters";
    public static final String IS_FROM_TASKS_JOURNAL = "IS_FROM_TASKS_JOURNAL";

    private TasksFilter mTasksFilter;
    private OutletFilters mOutletFilters;
    private String mSortOrder;
    private String mSearchString;
    private TasksJournalListAdapter mAdapter;
    private DbTasksJournal.ListCmd mListCommand;
    private ExpandableListView mList;
    private ObjectAnimator mFloatingButtonAnimation;
    private AddFloatingActionButton mAddButton;
    private DataBridge mBlueBookHlp;
    private int mListMode;
    /**
     * Holds the ids of open groups as strings. onGroupExpand and onGroupCollapse keep it current,
     * and onIndicatorClick reads it to decide whether to toggle open or closed.
     */
    private ArrayList<String> mExpandedGroups = new ArrayList<>();
    /**
     * -1 means no group or child is selected. In outlets mode a group click always stores -1.
     */
    private int mGroupPosition = -1;
    private int mChildPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // A fresh start reads the list mode from preferences, limits the outlet filters to the
        // outlets that appear in the journal, and records new tasks. A restore takes every value
        // from the bundle instead.
        if (savedInstanceState == null) {
            mTasksFilter = new TasksFilter();
            mListMode = SharedPrefsHlpr.getInt(LIST_MODE_PREFERENCES_KEY, LIST_MODE_TASKS);
            mOutletFilters = new OutletFilters();
            mOutletFilters.mInitialOutletsScope = DbTasksJournal.getOutletIds();
            DbTaskStatusChange.writeNewTasks();
        } else {
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_TASKS_FILTER_STATE_KEY);
            mSortOrder = savedInstanceState.getString(BUNDLE_TASKS_SORT_STRING_KEY);
            mSearchString = savedInstanceState.getString(BUNDLE_TASKS_SEARCH_STRING_KEY);
            mListMode = savedInstanceState.getInt(LIST_MODE_PREFERENCES_KEY);
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroups = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
            mOutletFilters = savedInstanceState.getParcelable(BUNDLE_OUTLET_FILTERS_KEY);
        }
        // The data bridge gets the activity and the saved state before anything else uses it.
        // onSaveInstanceState and the standard-view menu item also write to it.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
        // The command and adapter must exist before onCreateView, because showList attaches
        // mAdapter there.
        initList();
        Logger.log(Event.TaskJournal, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent,
            Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_tasks_journal_title);

        mList = new ExpandableListView(getActivity());
        mList.setGroupIndicator(null);
        mList.setId(R.id.task_journal_task_list);

        // The empty view is added before the list and the button last, so in the FrameLayout the
        // button is drawn above the list.
        View emptyView = getEmptyView(null);
        mList.setEmptyView(emptyView);
        parent.addView(emptyView);
        parent.addView(mList);

        mAddButton = new AddFloatingActionButton(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Right margin is the base side padding and bottom margin is the tb2 padding. onResume
        // reads that bottom margin back to work out how far the button must slide to leave the
        // screen.
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(
                R.dimen._base_padding_lr), getResources().getDimensionPixelSize(
                R.dimen._base_padding_tb2));
        mAddButton.setLayoutParams(layoutParams);
        mAddButton.setColorNormalResId(R.color._color_brand);
        mAddButton.setColorPressedResId(R.color._color_status_bar);
        parent.addView(mAddButton);
        mAddButton.setOnClickListener(this);

        showList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
        // Listeners are set first, so each expandGroup call also goes through onGroupExpand. Its
        // contains check keeps the id list free of duplicates.
        if (mExpandedGroups.size() != 0) {
            int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                long groupId = mAdapter.getGroupId(i);
                // Matching by id means a group is reopened even if the reload put it at a
                // different position.
                if (mExpandedGroups.contains(String.valueOf(groupId)))
                    mList.expandGroup(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskJournal, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        // A new listener replaces the old one on every resume, so its scroll tracking starts again
        // from item 0 and offset 0.
        final int subMargin = ((FrameLayout.LayoutParams) mAddButton.getLayoutParams()).bottomMargin;
        // Hide the add button while scrolling down, show it again while scrolling up
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleItem = 0;
            private int lastY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                int top = 0;
                if (view.getChildAt(0) != null)
                    top = view.getChildAt(0).getTop();
                // Scrolling down hides the button and scrolling up shows it. Example: the first
                // visible item goes from 3 to 5, so the button slides down by bottomMargin plus
                // its height, which moves it fully off screen. If the same item stays first and
                // its top goes from -10 to -40, that also counts as scrolling down.
                if (firstVisibleItem > lastVisibleItem) {
                    startButtonAnimations(subMargin + mAddButton.getHeight());
                } else if (firstVisibleItem < lastVisibleItem) {
                    startButtonAnimations(0);
                } else if (top < lastY) {
                    startButtonAnimations(subMargin + mAddButton.getHeight());
                } else if (top > lastY) {
                    startButtonAnimations(0);
                }
                lastVisibleItem = firstVisibleItem;
                lastY = top;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_TASKS_FILTER_STATE_KEY, mTasksFilter);
        outState.putString(BUNDLE_TASKS_SORT_STRING_KEY, mSortOrder);
        outState.putString(BUNDLE_TASKS_SEARCH_STRING_KEY, mSearchString);
        outState.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroups);
        outState.putParcelable(BUNDLE_OUTLET_FILTERS_KEY, mOutletFilters);
        mBlueBookHlp.put("onSaveInstanceState", outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the animator started last is kept, so only that one can be cancelled here.
        if (mFloatingButtonAnimation != null)
            mFloatingButtonAnimation.cancel();
    }

    @Override
    public void onSearchChanged(String search) {
        // search must not be null. A null mSearchString never equals it, so the first search
        // always queries. A change only in letter case does not query again.
        if (!search.equalsIgnoreCase(mSearchString)) {
            mSearchString = search;
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mSortOrder = sortModel.mSortStr;
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // Each task filter falls back to its own neutral value when it is cleared or has no
            // value: Integer.MIN_VALUE for task type, 0 for execution status and -1 for status.
            case R.string.label_outlet_custom_filter:
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_ID_TASK_TYPE:
                mTasksFilter.setTaskType(filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel)filter.getFilterValue()).filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ID_TASK_EXECUTION_STATUS:
                mTasksFilter.setTaskStatus(filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel)filter.getFilterValue()).filterIntId : 0);
                break;
            case FILTER_ID_TASK_STATUS:
                mTasksFilter.setTaskStatus(filter.isSelected() && filter.getFilterValue() != null ?
                        ((ListItemValueModel)filter.getFilterValue()).filterIntId : -1);
                break;
            // Every other id is an outlet filter. OutletFilters gets the whole filter list so it
            // can update the filters that depend on this one.
            default:
                mOutletFilters.onFilterSelected(filter, getFiltersList(), getContext());
        }
        // After any filter change the highlight moves to the first row and the query runs again.
        // focusSingleView then opens the first item's details if a group was selected.
        setSelectedPosition(0, 0);
        updateList();
        focusSingleView();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        mOutletFilters.clean();
        // The route list is rebuilt from the sales rep (5) and route (6) filters, and the network
        // list from filter 8. These are the same keys that getFiltersList uses.
        mOutletFilters.refreshRouteList(getFilter(5), getFilter(6));
        mOutletFilters.refreshNetworkList(getFilter(8));
        setSelectedPosition(0, 0);
        updateList();
        focusSingleView();
    }

    @Override
    public boolean filterValidate(String filterStrSql) {
        // A null expression, or one equal to the current custom filter, is accepted without
        // running a query.
        if ((filterStrSql == null) || TextUtils.equals(filterStrSql, mTasksFilter.getCustomFilter()))
            return true;

        String sqlTmp = mTasksFilter.getCustomFilter();
        // The candidate expression is swapped in only for the check and the old one is put back
        // afterwards. Without that restore, a custom filter that was only checked would become
        // active.
        mTasksFilter.setCustomFilter(filterStrSql);
        boolean isValid = DbTasksJournal.validateFilter(mTasksFilter, mOutletFilters);
        mTasksFilter.setCustomFilter(sqlTmp);
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mListCommand).toString();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_tasks_journal_switch_mode:
                // The mode is toggled and saved to preferences, so the next fresh open uses it.
                // initList builds a new command and adapter for that mode, and showList attaches
                // them.
                int newListMode = (mListMode == LIST_MODE_TASKS ? LIST_MODE_OUTLETS : LIST_MODE_TASKS);
                mListMode = newListMode;
                SharedPrefsHlpr.putInt(LIST_MODE_PREFERENCES_KEY, newListMode);
                initList();
                showList();
                // Group ids from the old mode don't refer to the new mode's groups, so the id list
                // is emptied.
                mExpandedGroups.clear();
                return true;

            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add-task editor counts. The status write needs the
        // template id extra. Outlet filters are reloaded because a new task can add outlets to the
        // journal's scope.
        if (requestCode == ADD_TASK_ACTIVITY_CODE && resultCode == android.app.Activity.RESULT_OK) {
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID"))
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            refreshOutletFilters();
            refreshList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetailsChanged(boolean isStatusChanged) {
        // Only a status change reloads the outlet filter data. The list is rebound every time.
        if (isStatusChanged)
            refreshOutletFilters();
        refreshList();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof AddFloatingActionButton) {
            Logger.log(Event.TaskJournal, Activity.Click);
            // The host must be a TasksJournalActivity, otherwise this cast throws. Its
            // mShowListFragment flag is set before the editor opens.
            TasksJournalActivity tasksJournal = (TasksJournalActivity)getActivity();
            tasksJournal.mShowListFragment = true;

            Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", OutletTaskActivity.MODE_ADD);
            intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            intent.putExtra(IS_FROM_TASKS_JOURNAL, true);
            // A new template is created in the database before launch, and its id goes to the
            // editor. The result arrives in onActivityResult under ADD_TASK_ACTIVITY_CODE.
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID",
                    DbOutletTaskTemplate.createOutletTaskTemplate());
            startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
        }
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        // Uses the saved id list, not the list view's own state, to decide between collapse and
        // expand.
        if (mExpandedGroups.contains(String.valueOf(mAdapter.getGroupId(groupPosition))))
            mList.collapseGroup(groupPosition);
        else
            mList.expandGroup(groupPosition);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Logger.log(Event.TaskJournal, Activity.Click);
        final GroupModel groupModel = mAdapter.getGroup(groupPosition);

        performGroupSelection(groupModel);

        // Returning true consumes the click, so tapping a group never expands it; only the
        // indicator does. Groups are highlighted only in tasks mode.
        setSelectedPosition(mListMode == LIST_MODE_TASKS ? groupPosition : -1, -1);
        mGroupPosition = (mListMode == LIST_MODE_TASKS ? groupPosition : -1);
        mChildPosition = -1;
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        Logger.log(Event.TaskJournal, Activity.Click);
        final ItemModel itemModel = mAdapter.getChild(groupPosition, childPosition);

        performSelection(itemModel);

        // A child click always stores both positions, so showList can restore this highlight
        // later.
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        mExpandedGroups.remove(String.valueOf(mAdapter.getGroupId(groupPosition)));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        if (!mExpandedGroups.contains(groupId))
            mExpandedGroups.add(groupId);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.add(0, R.id.ab_tasks_journal_switch_mode, 0, R.string.label_tasks_journal_mode)
                .setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Id 1000 has a null sort string, which gives the query's default order. The others are
        // SQL ORDER BY fragments.
        sortList.add(new SortHelper.SortModel(SortHelper.SORT_DEFAULT, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_ID_DATE, R.string.label_tasks_sort_start_date, " StartDate ASC "));
        sortList.add(new SortHelper.SortModel(SortHelper.SORT_ASC, R.string.svm_sort_asc,
                " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(SortHelper.SORT_DESC, R.string.svm_sort_desc,
                " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The filters are built only once. The keys used here must stay the same as those used by
        // onFiltersReset and refreshOutletFilters, because those methods look the filters up with
        // getFilter(key).
        if (!hasFilters()) {
            ListAdapter tasksFilterListAdapter = new ListAdapter<>(getActivity(),
                    DbTasksFilters.getFilterTaskTypes());
            Filter tasksFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_TYPE, FILTER_TAG)
                    .setFilterExtraData(tasksFilterListAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build();
            filters.put(FILTER_ID_TASK_TYPE, tasksFilter);

            ListAdapter tasksExecutionFilterListAdapter = new ListAdapter<>(getActivity(),
                    DbTasksFilters.getFilterExecutionStatus(false));
            tasksFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_EXECUTION_STATUS, FILTER_TAG)
                    .setFilterExtraData(tasksExecutionFilterListAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_execution_status))
                    .build();
            filters.put(FILTER_ID_TASK_EXECUTION_STATUS, tasksFilter);

            ListAdapter tasksStatusFilterListAdapter = new ListAdapter<>(getActivity(),
                    DbTasksFilters.getFilterTaskStatus());
            tasksFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_STATUS, FILTER_TAG)
                    .setFilterExtraData(tasksStatusFilterListAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build();
            filters.put(FILTER_ID_TASK_STATUS, tasksFilter);

            //geo
            tasksFilter = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
            tasksFilter.setIsStartOfNewGroup(true);
            filters.put(0, tasksFilter);
            //classification
            tasksFilter = mOutletFilters.initClassificationFilter(getActivity());
            filters.put(1, tasksFilter);
            //alternative classification
            tasksFilter = mOutletFilters.initAltClassificationFilter(getActivity());
            filters.put(2, tasksFilter);
            //sales rep list
            tasksFilter = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
            filters.put(5, tasksFilter);
            //route list
            tasksFilter = mOutletFilters.initRouteFilter(getActivity(), tasksFilter);
            filters.put(6, tasksFilter);
            //network type list
            Filter networkTypeFilter = mOutletFilters.initNetworkTypeFilter(getActivity());
            filters.put(7, networkTypeFilter);
            //network list
            tasksFilter = mOutletFilters.initNetworkFilter(getActivity(), networkTypeFilter);
            filters.put(8, tasksFilter);
            //format list
            tasksFilter = mOutletFilters.initFormatFilter(getActivity());
            filters.put(9, tasksFilter);
            //status list
            tasksFilter = mOutletFilters.initStatusFilter(getActivity());
            filters.put(10, tasksFilter);
            //network external format filter
            tasksFilter = mOutletFilters.initNetworkExtFormatsFilter(getActivity());
            filters.put(12, tasksFilter);
            //last sold filter
            tasksFilter = mOutletFilters.initLastSoldFilter(getActivity());
            // The last-sold filter can be null, and then key 20 is never added.
            // refreshOutletFilters checks for that.
            if (tasksFilter != null)
                filters.put(20, tasksFilter);
            boolean needRefreshFilters = false;
            //outlet custom filters
            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                tasksFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                        R.string.label_outlet_custom_filter, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();
                // If a default custom filter exists, it is applied at once. The list is then
                // queried again so the first rows shown already match it.
                if (CustomFilter.hasDefaultFilter("outletTasks", this, getToolbarActivity(), true)) {
                    CustomFilter customFilter = (CustomFilter) tasksFilter;
                    customFilter.initDefaultFilter("outletTasks");
                    mTasksFilter.setCustomFilter(customFilter.getPreparedSql());
                    needRefreshFilters = true;
                }
                filters.put(R.string.label_outlet_custom_filter, tasksFilter);
            }

            if (needRefreshFilters) {
                setSelectedPosition(0, 0);
                updateList();
                focusSingleView();
            }
        }

        return filters;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_tasks_journal_title;
    }

    private void startButtonAnimations(float value) {
        // Each call builds a new 1000 ms translationY animator to the target offset: 0 shows the
        // button, and margin plus height hides it.
        mFloatingButtonAnimation = ObjectAnimator.ofFloat(mAddButton, View.TRANSLATION_Y, value);
        mFloatingButtonAnimation.setDuration(1000);
        mFloatingButtonAnimation.start();
    }

    private void showList() {
        mList.setAdapter(mAdapter);
        // A highlight is restored only when both a group and a child were selected. initList has
        // already passed the saved positions to the adapter.
        if (mGroupPosition != -1 && mChildPosition != -1)
            setSelectedPosition(mGroupPosition, mChildPosition);
    }

    private void initList() {
        // mListMode must be one of the two modes. Any other value leaves mListCommand unset for
        // the adapter.
        switch (mListMode) {
            case LIST_MODE_TASKS:
                mListCommand = DbTasksJournal.createGroupTasksModeCO(mSortOrder,
                        mSearchString, mTasksFilter, mOutletFilters);
                break;
            case LIST_MODE_OUTLETS:
                mListCommand = DbTasksJournal.createGroupOutletsModeCO(mSortOrder,
                        mSearchString, mTasksFilter, mOutletFilters);
                break;
        }
        mAdapter = new TasksJournalListAdapter(getActivity(), this, mListCommand.getGroupItems(),
                mListMode);
        mAdapter.setSelectedPosition(mGroupPosition, mChildPosition);
        mAdapter.setFilters(mTasksFilter, mOutletFilters);
        mAdapter.setSearch(mSearchString);
        mAdapter.setSortOrder(mSortOrder);
    }

    private void setSelectedPosition(int groupPosition, int childPosition) {
        mAdapter.setSelectedPosition(groupPosition, childPosition);
    }

    private void updateList() {
        // Runs the query again with the current search, sort and filters, and gives the adapter
        // the same values so its display follows the query.
        DbTasksJournal.update(mListCommand, mSortOrder, mSearchString, mTasksFilter, mOutletFilters);
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.setSearch(mSearchString);
        mAdapter.setSortOrder(mSortOrder);
        mAdapter.setFilters(mTasksFilter, mOutletFilters);
        mAdapter.notifyDataSetChanged();
    }

    private void refreshList() {
        // Does not change the query. It only rebinds the rows the command currently holds.
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.notifyDataSetChanged();
    }

    private void performGroupSelection(GroupModel groupModel) {
        switch (mListMode) {
            case LIST_MODE_TASKS:
                ((OnTaskSelectionListener) getActivity()).onTaskSelection(groupModel.mTaskTemplateId, -1,
                        groupModel.isOwner);
                break;
            case LIST_MODE_OUTLETS:
                ((OnTaskSelectionListener) getActivity()).onTaskSelection(null, -1, false);
                break;
        }
    }

    private void performSelection(ItemModel groupModel) {
        ((OnTaskSelectionListener) getActivity()).onTaskSelection(groupModel.mTaskTemplateId,
                groupModel.mOLId, true);
        if (groupModel.mStatusChanged > 0) {
            DbTaskStatusChange.updateTaskStatus(groupModel.mTaskTemplateId, groupModel.mOLId);
            mAdapter.setItems(mListCommand.getGroupItems());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void focusSingleView() {
        // Runs only when a group is selected and the list has rows. Group 0 must have at least one
        // child. The list scrolls to the top and the first item's details are opened.
        if (mGroupPosition != -1 && mAdapter.getGroupCount() != 0) {
            String initialTsk = mAdapter.getChild(0, 0).mTaskTemplateId;
            long initialOlId = mAdapter.getChild(0, 0).mOLId;
            mList.smoothScrollToPosition(0);
            ((OnTaskSelectionListener) getActivity()).onTaskSelection(initialTsk, initialOlId, true);
        }
    }

    private void refreshOutletFilters() {
        // The outlet scope is read again, then each filter is rebuilt and only its extra data is
        // copied into the filter already in the toolbar, so the toolbar keeps its filter objects.
        // getFiltersList must have run first, or getFilter returns nothing for these keys.
        mOutletFilters.mInitialOutletsScope = DbTasksJournal.getOutletIds();

        //geo
        Filter outletFilter = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
        getFilter(0).resetFilterExtraData(outletFilter.getFilterExtraData());
        //classification
        outletFilter = mOutletFilters.initClassificationFilter(getActivity());
        getFilter(1).resetFilterExtraData(outletFilter.getFilterExtraData());
        //alternative classification
        outletFilter = mOutletFilters.initAltClassificationFilter(getActivity());
        getFilter(2).resetFilterExtraData(outletFilter.getFilterExtraData());
        //sales rep list
        outletFilter = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
        getFilter(5).resetFilterExtraData(outletFilter.getFilterExtraData());
        //route list
        outletFilter = mOutletFilters.initRouteFilter(getActivity(), outletFilter);
        getFilter(6).resetFilterExtraData(outletFilter.getFilterExtraData());
        //network type list
        outletFilter = mOutletFilters.initNetworkTypeFilter(getActivity());
        getFilter(7).resetFilterExtraData(outletFilter.getFilterExtraData());
        //network list
        outletFilter = mOutletFilters.initNetworkFilter(getActivity(), null);
        getFilter(8).resetFilterExtraData(outletFilter.getFilterExtraData());
        //format list
        outletFilter = mOutletFilters.initFormatFilter(getActivity());
        getFilter(9).resetFilterExtraData(outletFilter.getFilterExtraData());
        //status list
        outletFilter = mOutletFilters.initStatusFilter(getActivity());
        getFilter(10).resetFilterExtraData(outletFilter.getFilterExtraData());
        //network external format filter
        outletFilter = mOutletFilters.initNetworkExtFormatsFilter(getActivity());
        getFilter(12).
                resetFilterExtraData(outletFilter.getFilterExtraData());
        //last sold filter
        Filter lastSoldFilter = getFilter(20);
        outletFilter = mOutletFilters.initLastSoldFilter(getActivity());
        if (lastSoldFilter != null && outletFilter != null)
            lastSoldFilter.resetFilterExtraData(outletFilter.getFilterExtraData());
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * The host activity must implement this interface, since every selection path casts
     * getActivity() to it. olId is -1 when no outlet applies.
     */
    public interface OnTaskSelectionListener {
        void onTaskSelection(String taskTemplateId, long olId, boolean isCurrentTaskOwner);
    }
}
