/*
 * Shows the tasks of one outlet in a filterable, sortable, searchable list, lets the user add a
 * task, and opens the chosen task's details. The outlet and route come from the visit, or from
 * intent extras in read-only mode. One mutable TasksFilter, together with the search string and
 * the sort, is passed to the DbOutletTasksListCmd query on every refresh(). Toolbar filter, sort
 * and search callbacks, along with results from other activities, update that state first and then
 * re-query. On a tablet in landscape the selected task's details are sent to the parent fragment;
 * otherwise they open in OutletTaskDetailsActivity.
 */
package com.solroren.sw.SWE.visit.navigation.task;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Listens for clicks on the add button and on list rows, and reloads its list when the details
 * pane reports a change.
 */
public class TaskFragment extends BizFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TaskDetailsFragment.TaskDetailsChangedListener {
    /**
     * Returned by getFormUIID() to identify this form to the base class.
     */
    private static final String FORM_UUID = "{3A7A3166-5293-426A-AEB3-0809D69B37E4}";
    private static final String FILTER_TAG = "TaskFragment.FILTER_TAG";
    /**
     * The filter ids are keys in the SparseArray of filters and in the saved filtering state, so
     * each id must stay unique and must match between getFiltersList() and onFilterSelected().
     */
    private static final int FILTER_ID_STATUS = 0;
    private static final int FILTER_ID_TYPES = 1;
    private static final int FILTER_ID_CUSTOM_FILTER = 2;


    /**
     * Ids of the three sort options built in getSortList().
     */
    private static final int SORT_NAME_DEF = 1;
    private static final int SORT_NAME_ASC = 2;
    private static final int SORT_NAME_DESC = 3;

    /**
     * Key in the fragment arguments for the list view's saved scroll state, written on item click
     * and by autoSelect().
     */
    private static final String EXTRAS_LIST_POSITION = "EXTRAS_LIST_POSITION";
    /**
     * Request codes for viewing and adding a task; onActivityResult() handles both the same way.
     */
    private static final int VIEW_TASK_ACTIVITY_CODE = 200;
    private static final int ADD_TASK_ACTIVITY_CODE = 100;

    /**
     * Public keys used both for saved instance state and for the extras or arguments that callers
     * pass in.
     */
    public static final String EXTRAS_TASK_FILTER_KEY = "TaskFragment.EXTRAS_TASK_FILTER_KEY";
    public static final String EXTRAS_SEARCH_FILTER_KEY = "TaskFragment.EXTRAS_SEARCH_FILTER_KEY";
    public static final String EXTRAS_SELECTED_POS = "TaskFragment.EXTRAS_SELECTED_POS";
    public static final String EXTRAS_ONLY_READ_MODE_KEY = "TaskFragment.EXTRAS_ONLY_READ_MODE_KEY";
    public static final String EXTRAS_OL_ID_FOR_READ_MODE_KEY = "TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY";
    public static final String EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY = "TaskFragment.EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY";
    public static final String EXTRAS_IS_STARTED_FROM_CONTEXT_MENU = "isStartedFromContextMenu";
    /**
     * Id of the check-rule filter, which is added only when there are check rules.
     */
    private static final int FILTER_RULES_ID = 3;
    /**
     * Taken from the intent extras in read-only mode, otherwise from the current visit; set in
     * onActivityCreated().
     */
    private long mOutletId;
    private long mRouteId;
    private ListViewEmpty mListView;
    private View mFABView;
    private String mSearchFilter;
    /**
     * Query command created in onActivityCreated(); refresh() and the adapter both depend on it
     * and on mAdapter existing.
     */
    private DbOutletTasks.DbOutletTasksListCmd mTasksListCmd;
    private OutletsTasksListAdapter mAdapter;

    /**
     * Collects the status, type, favorites, custom and rule conditions for the query; it is saved
     * across recreation and reset by onFiltersReset().
     */
    private TasksFilter mTasksFilter;
    private boolean mIsOnlyReadMode;
    private boolean mIsStartedFromContextMenu;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read once from preferences in onCreate() and passed to every list query.
     */
    private boolean mShowAllTasksForOutlet;

    /**
     * Registered in onResume() and unregistered in onPause(), so reports see the outlet-task form
     * only while this screen is visible.
     */
    private ReportEnvironmentCallback mReportCallback = (values, formsSet) -> {
        formsSet.add(EReportActivity.act_OutletTask);
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTasksFilter = savedInstanceState.getParcelable(EXTRAS_TASK_FILTER_KEY);
            mSearchFilter = savedInstanceState.getString(EXTRAS_SEARCH_FILTER_KEY);
        }
        initValues();

        mToolbarUseMode = 1;

        // When opened from a context menu, the toolbar shows back navigation instead of the
        // drawer, and onActivityCreated() also skips the drawer toggle.
        if (mIsStartedFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }

        mShowAllTasksForOutlet = Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get();

        mTasksFilter = mTasksFilter == null ? new TasksFilter() : mTasksFilter;

        Logger.log(Event.TasksForOutlet, Activity.Create);
    }

    /**
     * A missing argument bundle leaves mIsStartedFromContextMenu false.
     */
    private void initValues() {
        if (getArguments() != null) {
            mIsStartedFromContextMenu = getArguments().getBoolean(EXTRAS_IS_STARTED_FROM_CONTEXT_MENU, false);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, @NonNull FrameLayout parentLayout, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_tasks, parentLayout, true);
        mListView = view.findViewById(R.id.frg_task_list_list);
        mFABView = view.findViewById(R.id.frg_task_list_add);
        mFABView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BizActivity && !mIsStartedFromContextMenu) {
            setDrawerToggle();
        }

        // Read-only mode requires the extras bundle and a true flag; without extras the ids come
        // from the visit and the add button stays visible.
        Bundle readModeArgs = getActivity().getIntent().getExtras();
        mIsOnlyReadMode = readModeArgs != null && readModeArgs.getBoolean(EXTRAS_ONLY_READ_MODE_KEY);
        mOutletId = mIsOnlyReadMode ? readModeArgs.getLong(EXTRAS_OL_ID_FOR_READ_MODE_KEY) : getBizModel().getVisit().getOutletId();
        mRouteId = mIsOnlyReadMode ? readModeArgs.getLong(EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY) : getBizModel().getVisit().getRouteId();
        mFABView.setVisibility(mIsOnlyReadMode ? View.GONE : View.VISIBLE);

        mTasksListCmd = DbOutletTasks.getOutletTasksList(mOutletId,
                mShowAllTasksForOutlet,
                getSort() != null ? getSort().mSortStr : null,
                mSearchFilter,
                mTasksFilter);

        mAdapter = new OutletsTasksListAdapter(getActivity(), mTasksListCmd.getItems(), mIsOnlyReadMode);

        // getInt returns 0 when the key is absent; -1 means select the first row if there is one.
        int selectedPos = getArguments().getInt(EXTRAS_SELECTED_POS);
        if (selectedPos == -1) {
            selectedPos = mAdapter.getCount() > 0 ? 0 : -1;
        }

        // After recreation the saved selection overrides the argument value; in both branches the
        // scroll state comes from the arguments.
        if (savedInstanceState != null) {
            selectedPos = savedInstanceState.getInt(EXTRAS_SELECTED_POS);
            Parcelable restoredValue = getArguments().getParcelable(EXTRAS_LIST_POSITION);
            if (restoredValue != null) {
                mListView.getListView().onRestoreInstanceState(restoredValue);
            }
        } else {
            Parcelable restoredValue = getArguments().getParcelable(EXTRAS_LIST_POSITION);
            if (restoredValue != null) {
                mListView.getListView().onRestoreInstanceState(restoredValue);
            }
        }

        // Clamps the selection to the list. With 3 items, a saved position of 5 becomes 2; with no
        // items it becomes -1.
        if (mAdapter.getCount() > 0) {
            if (selectedPos <= mAdapter.getCount() - 1) {
                selectedPos = selectedPos;
            } else {
                selectedPos = mAdapter.getCount() - 1;
            }
        } else {
            selectedPos = -1;
        }
        // The adapter gets the selection before it is attached, so the highlighted row is correct
        // on the first draw.
        mAdapter.setSelectedPosition(selectedPos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // In the two-pane layout this pushes the selected task into the details pane as an
        // automatic click.
        restoreSelection(selectedPos);
    }

    private void restoreSelection(int selectedPos) {
        // Does nothing when there is no selection or on a single-pane screen, where details open
        // only on a user click.
        if (selectedPos != -1 && isShowSingleView()) {
            setDetail(mAdapter.getItem(selectedPos), true);
        }
    }

    @Nullable
    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TasksForOutlet, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        Reports.registerCallback(mReportCallback);
        refresh();
        autoSelect();

        // Scrolls the list to the selected row only in the two-pane layout.
        if (isTablet() && isLandscape()) {
            mListView.setSelection(mAdapter.getSelectedTaskPosition());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.ab_activity_tasks);

        if (Preferences.getObj().B_MARS_MODE.get()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }

        // The report button is added only when the database has a report for the outlet-task
        // activity; 1 asks for it to be shown as an action if there is room.
        if (DbReport.hasReportForActivity(EReportActivity.act_OutletTask.getActValue())) {
            MenuItem item = menu.add(Menu.NONE, R.id.tasks_menu_action_bar_report, Menu.NONE, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, 1);
        }

        // The comment action is removed when the base class has no activity id.
        if (TextUtils.isEmpty(getActivityId())) {
            menu.removeItem(R.id.ab_activity_comment);
        }
        refresh();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.tasks_menu_action_bar_report) {
            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_OutletTask.getValue());
            intent.putExtra("ReportActivity.REPORT_VALUES", getBizModel() != null ? TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId())
                    : TargetActivity.initDataForReportActivity(mOutletId, mRouteId));
            intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_OutletTask.getActValue());
            getActivity().startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> result = super.getSortList();
        result.clear();
        result.add(new SortHelper.SortModel(SORT_NAME_DEF, R.string.svm_sort_default, null));
        result.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, ExecutionObligationModel.getOrderingFieldSw() + ", Name COLLATE LOCALIZED ASC "));
        result.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, ExecutionObligationModel.getOrderingFieldSw() + ", Name COLLATE LOCALIZED DESC "));
        return result;
    }

    @Override
    protected int getSelectedSortId() {
        int selectedSort = super.getSelectedSortId();
        return selectedSort == SortHelper.SORT_DEFAULT ? 1 : selectedSort;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        super.onSortChanged(model);
        refresh();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, query);
        refresh();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> res = super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> filterModels = getLastFilteringState();
            boolean applyDefaultFilter = false;
            //favoritesFilter
            Filter filter = res.get(-777);
            // Only the favorites filter comes from the base list; its saved SQL expression goes
            // into the favorites condition.
            if (filter != null) {
                JSONObject jsonObj = filterModels.get(-777);
                if (jsonObj != null) {
                    SqlExpressionValueModel valueModel = new SqlExpressionValueModel();
                    valueModel = valueModel.parseModel(jsonObj);
                    filter.setFilterValue(valueModel);
                    mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getExpressionValue());
                }
                res.put(-777, filter);
            }

            //filterExecutionStatus
            JSONObject filterExecutionStatus = filterModels.get(FILTER_ID_STATUS);
            // The status list offers the execution statuses; a saved choice is copied into the
            // task-status condition by its integer id.
            ListAdapter statusListAdapter = new ListAdapter(
                    getActivity(),
                    DbTasksFilters.getFilterExecutionStatus(false)
            );
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                    .setFilterExtraData(statusListAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_execution_status))
                    .build();
            if (filterExecutionStatus != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(filterExecutionStatus));
                mTasksFilter.setTaskStatus(((ListItemValueModel) filter.getFilterValue()).filterIntId);
            }
            res.put(FILTER_ID_STATUS, filter);

            //filterTaskTypes
            ListAdapter typeAdapter = new ListAdapter(
                    getActivity(),
                    DbTasksFilters.getFilterTaskTypes()
            );
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TYPES, FILTER_TAG)
                    .setFilterExtraData(typeAdapter)
                    .setFilterName(getString(R.string.label_outlet_tasks_type))
                    .build();

            JSONObject filterTaskTypes = filterModels.get(FILTER_ID_TYPES);
            if (filterTaskTypes != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(filterTaskTypes));
                mTasksFilter.setTaskType(((ListItemValueModel) filter.getFilterValue()).filterIntId);
            }
            res.put(FILTER_ID_TYPES, filter);

            // Фильтры по проверкам
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject filterModel = filterModels.get(FILTER_RULES_ID);
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();

                if (filterModel != null) {
                    IntegerHashSetValueModel valueModel = new IntegerHashSetValueModel();
                    filter.setFilterValue(valueModel.parseModel(filterModel));
                    HashSet<Integer> hashSet = ((CustomFilter) filter).getIntegerSetValue();
                    String selection = "";
                    if (hashSet != null) {
                        for (int index : hashSet) {
                            selection += mCheckRuleFilterList.get(index).filterExpression;
                        }
                    }
                    mTasksFilter.setRulesFilter(selection);
                }
                res.put(FILTER_RULES_ID, filter);
            }

            // The custom-filter entry exists only when custom filters are defined for
            // "outletTasks".
            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTER, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();

                JSONObject customFilter = filterModels.get(FILTER_ID_CUSTOM_FILTER);
                if (customFilter != null) {
                    SqlExpressionValueModel valueModel = new SqlExpressionValueModel();
                    valueModel = valueModel.parseModel(customFilter);
                    filter.setFilterValue(valueModel);
                    mTasksFilter.setCustomFilter(((CustomFilter) filter).getExpressionValue());
                }
                // The default custom filter is considered only when nothing at all was saved. Its
                // SQL is applied at once, and the filter is marked as not restored from a previous
                // state.
                if (filterModels.size() == 0) {
                    applyDefaultFilter = CustomFilter.hasDefaultFilter(
                            "outletTasks",
                            this,
                            getToolbarActivity(),
                            true);
                    if (applyDefaultFilter) {
                        CustomFilter cf = (CustomFilter) filter;
                        cf.initDefaultFilter("outletTasks");
                        mTasksFilter.setCustomFilter(cf.getPreparedSql());
                        filter.setFromPreviousState(false);
                    }
                }
                res.put(FILTER_ID_CUSTOM_FILTER, filter);
            }
            // Re-queries and redraws the filter bar if more than one saved filter value was
            // restored, a search query is active, the sort id differs from 1000, or a default
            // filter was applied.
            if (filterModels.size() > 1
                    || !TextUtils.isEmpty(getSearchQuery())
                    || getSelectedSortId() != SortHelper.SORT_DEFAULT
                    || applyDefaultFilter) {
                mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, getSearchQuery());
                refresh();
                refreshFiltersList();
            }
        }
        return res;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_ID_STATUS:
                mTasksFilter.setTaskStatus(filter.getFilterValue() == null ?
                        -1 :
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId); //status all or filter id
                break;
            case FILTER_ID_TYPES:
                mTasksFilter.setTaskType(filter.getFilterValue() == null || ((ListItemValueModel) filter.getFilterValue()).filterIntId == -2 ?
                        Integer.MIN_VALUE :  //all or filter id
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            case FILTER_ID_CUSTOM_FILTER:
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_RULES_ID:
                // As in getFiltersList(), the chosen rule expressions are joined in HashSet order.
                HashSet<Integer> hashSet = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder selection = new StringBuilder();
                if (hashSet != null) {
                    for (int index : hashSet) {
                        selection.append(mCheckRuleFilterList.get(index).filterExpression);
                    }
                }
                mTasksFilter.setRulesFilter(selection.toString());
                break;

        }
        refresh();
    }

    @Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel currActivityCheckModel) {
        if (!filterValidate(currActivityCheckModel.filterExpression)) {
            showFilterError();
            return;
        }
        resetFilters();
        Filter filter = getFilter(FILTER_RULES_ID);
        HashSet<Integer> selectedFilters = new HashSet<>();
        selectedFilters.add(position);
        ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(selectedFilters);
        ((CustomFilter) filter).setFilterValueFromIntegerSet(selectedFilters);
        getFiltersList().put(FILTER_RULES_ID, filter);
        refreshFiltersList();
        onFilterSelected(filter);
    }

    private void resetFilters() {
        // Resets every toolbar filter, then onFiltersReset() clears mTasksFilter and re-queries.
        SparseArray<Filter> filters = getFiltersList();
        Filter filter;
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(filters.keyAt(i));
            filter.resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        refresh();
    }

    @Override
    public boolean filterValidate(String filterValue) {
        String tmpCustomFilter = mTasksFilter.getCustomFilter();
        boolean res = true;
        //если меняется текущий фильтр
        if (filterValue != null && !TextUtils.equals(filterValue, tmpCustomFilter)) {
            mTasksFilter.setCustomFilter(filterValue);
            res = DbOutletTasks.validateOutletTasksListQuery(
                    mOutletId,
                    mTasksFilter);
            //восстановим tmpFilter
            mTasksFilter.setCustomFilter(tmpCustomFilter);
        }
        return res;
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mTasksListCmd).toString();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
        int templateMode = 0;
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", templateMode);
        intent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);

        String newTaskTemplateId = DbOutletTaskTemplate.createOutletTaskTemplate();
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", newTaskTemplateId);

        startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getArguments().putInt(EXTRAS_SELECTED_POS, position);
        mAdapter.setSelectedPosition(position);
        getArguments().putParcelable(EXTRAS_LIST_POSITION, mListView.getListView().onSaveInstanceState());
        getArguments().putInt(EXTRAS_SELECTED_POS, mAdapter.getSelectedTaskPosition());
        setDetail(mAdapter.getItem(position), false);
        Logger.log(Event.TasksForOutlet, Activity.Click);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_tasks_caption;
    }

    /**
     * Shows the task details in the parent fragment, or in a separate activity when there is none.
     */
    private void setDetail(OutletTasksListModel curTask, boolean isAutoClick) {
        Fragment parentFrag = getParentFragment();

        if (curTask != null && curTask.isNew) {
            DbTaskStatusChange.writeTaskStatus(curTask.mTaskTemplateId);
        }

        if (parentFrag != null) {
            ((OnTaskSelectedListener) parentFrag).onTaskSelected(mOutletId,
                    curTask != null ? curTask.mTaskTemplateId : null,
                    mIsOnlyReadMode,
                    isAutoClick);
        } else {
            getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
            getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            Intent intent = new Intent(getActivity(), OutletTaskDetailsActivity.class);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG", curTask != null ? curTask.mTaskTemplateId : null);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG", mOutletId);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG", mIsOnlyReadMode);
            startActivityForResult(intent, VIEW_TASK_ACTIVITY_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRAS_TASK_FILTER_KEY, mTasksFilter);
        outState.putString(EXTRAS_SEARCH_FILTER_KEY, mSearchFilter);
        if (mAdapter != null) {
            outState.putInt(EXTRAS_SELECTED_POS, mAdapter.getSelectedTaskPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 &&
                (requestCode == ADD_TASK_ACTIVITY_CODE || requestCode == VIEW_TASK_ACTIVITY_CODE)) {
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID")) {
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            }
            mAdapter.setItems(mTasksListCmd.getItems());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The single path that re-runs the list query with the current outlet, all-tasks flag, sort,
     * search and filter; every filter, sort, search and resume change goes through it.
     */
    public void refresh() {
        mTasksListCmd.update(
                mOutletId,
                mShowAllTasksForOutlet,
                getSort() == null ? null : getSort().mSortStr,
                mSearchFilter,
                mTasksFilter
        );
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onDetailsChanged(boolean isDeleted) {
        mAdapter.setItems(mTasksListCmd.getItems());
        autoSelect();
        delayCheckRule();
    }

    private void autoSelect() {
        // Runs only in the two-pane layout. A valid current selection is shown again. Otherwise
        // the last row is selected (4 rows and no selection select index 3), and an empty list
        // clears the details pane with a null task.
        if (isShowSingleView()) {
            OutletTasksListModel curTask;
            boolean toSelectLast = !mAdapter.isEmpty();
            int pos = mAdapter.getSelectedTaskPosition();
            curTask = pos > -1 ? mAdapter.getItem(pos) : null;

            if (curTask != null) {
                setDetail(curTask, true);
                mListView.setSelection(mAdapter.getSelectedTaskPosition());
                getArguments().putParcelable(EXTRAS_LIST_POSITION, mListView.getListView().onSaveInstanceState());
            } else {
                if (toSelectLast) {
                    int last = mAdapter.getCount() - 1;
                    mAdapter.setSelectedPosition(last);
                    setDetail(mAdapter.getItem(last), true);
                    mListView.setSelection(mAdapter.getSelectedTaskPosition());
                    getArguments().putParcelable(EXTRAS_LIST_POSITION, mListView.getListView().onSaveInstanceState());
                    mAdapter.notifyDataSetChanged();
                } else {
                    setDetail(null, false);
                }
            }
        }
    }

    /**
     * @return true - means we can show 2 column view,  else false
     */
    private boolean isShowSingleView() {
        return isLandscape() && isTablet();
    }

    /**
     * Implemented by the parent fragment in the two-pane layout; outletTaskId is null when no task
     * is selected.
     */
    public interface OnTaskSelectedListener {
        void onTaskSelected(long outletId, @Nullable String outletTaskId, boolean isOnlyReadMode, boolean isAutoClick);
    }

    /**
     * The parent fragment must be a TaskSingleView. The activity's drawer is tied to that parent's
     * own toolbar, and nothing happens when the toolbar is null.
     */
    private void setDrawerToggle(){
        TaskSingleView parentFrag = (TaskSingleView)getParentFragment();
        Toolbar toolbar = parentFrag.getFragmentToolbar();
        if(toolbar != null){
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                    ((ToolbarActivity) getActivity()).getDrawerLayout(), toolbar, 0, 0);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((ToolbarActivity) getActivity()).getDrawerLayout().setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
            toolbar.setTitle(R.string.label_outlet_tasks_caption);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
