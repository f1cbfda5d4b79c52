/*
 * Shows the task list for one outlet inside an event-execution screen, in normal or review mode as
 * set by the host activity's intent. onCreate resolves the outlet and loads the first list, and
 * onActivityCreated restores the search text, the selection and the TasksFilter from saved state.
 * Search, sort and filter callbacks update mSearchFilter or mTasksFilter and then call
 * refreshTasksList, which re-runs the list command and hands its items to the adapter. Tapping a
 * row or the add button starts the details or edit activity for a result, and onActivityResult
 * pushes the command's items back into the adapter.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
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
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.HashSet;

public class EventTasksListFragment extends EventExecuteFragment implements TaskDetailsFragment.TaskDetailsChangedListener, View.OnClickListener {
    private static final String FORM_UUID = "{FF616B2D-B60F-4CC9-A58D-7E0CB6EAE7AB}";

    private static final String TAG = "EventTasksListFragment";
    /**
     * Request codes checked in onActivityResult: any return from viewing reloads items, but a
     * return from adding reloads only with RESULT_OK.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;
    private static final int VIEW_TASK_ACTIVITY_CODE = 200;

    private static final String BUNDLE_SEARCH_STRING = "TasksListFragment.BUNDLE_SEARCH_STRING";
    private static final String BUNDLE_SELECTED_TASK_POSITION = "TasksListFragment.BUNDLE_SELECTED_TASK_POSITION";
    private static final String BUNDLE_FILTERS_TAG = "TasksListFragment.BUNDLE_FILTERS_TAG";

    /**
     * These ids key the SparseArray built in getFiltersList and select the branch in
     * onFilterSelected. The favorites filter and the check-rule filter (id 100) use other ids.
     */
    private static final int FILTER_ID_TASK_TYPE = 0;
    private static final int FILTER_ID_TASK_STATE = 1;
    private static final int FILTER_ID_CUSTOM_FILTER = 2;
    private static final String FILTER_TAG = "TasksListFragment.FILTER_TAG";

    private DbOutletTasks.DbOutletTasksListCmd mTasksListCmd;
    private OutletsTasksListAdapter mAdapter;
    private TasksFilter mTasksFilter;

    /**
     * SQL fragment built by Utils.genSearchStr over tt.Name and tt.Description from mSearchString,
     * the raw text the user typed.
     */
    private String mSearchFilter;
    private String mSearchString;
    private String mSessionId;

    private ListViewEmpty mListView;
    private View mFABView;

    /**
     * Bridge fetched under "BlueBookSvm" in onActivityCreated. onSaveInstanceState and the
     * standard-view menu action use it, so they depend on that step having run.
     */
    private DataBridge mBlueBookHlp;

    private long mOutletId;
    private boolean mIsReviewMode;

    @Override
    protected String getActivityId() {
        return "svm_Task";
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // In review mode the outlet comes from the event named by the session id extra; otherwise
        // it comes from the current session.
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
        mOutletId = mIsReviewMode ? DbOutletTasks.getOutletIdForReviewEvent(intent.getStringExtra("EXTRAS_SESSION_ID")) : DbSession.getOutletIdForCurrentSession();
        // The list is loaded here, before any view exists, so the adapter already has rows when
        // onActivityCreated attaches it.
        mTasksListCmd = DbOutletTasks.getOutletTasksList(mOutletId, true);
        mAdapter = new OutletsTasksListAdapter(getActivity(), mTasksListCmd.getItems(), false);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout containerLayout, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_tasks_list_frg, containerLayout, true);
        mListView = (ListViewEmpty) view.findViewById(R.id.svm_tasks_list_frg_list);
        mFABView = view.findViewById(R.id.svm_tasks_list_frg_add);

        // Review mode hides the add button, so onClick is not reached from it and no new task
        // template is created.
        if (mIsReviewMode)
            mFABView.setVisibility(View.GONE);
        else
            mFABView.setOnClickListener(this);

        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_tasks);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        if (savedInstanceState != null) {
            // The position was saved by onSaveInstanceState, which saves only while the fragment
            // is visible; when the key is absent, getInt returns 0.
            int selectedItem = savedInstanceState.getInt(BUNDLE_SELECTED_TASK_POSITION);
            mAdapter.setSelectedPosition(selectedItem);
            mListView.getListView().smoothScrollToPosition(selectedItem);

            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_FILTERS_TAG);
            // the filter is only saved while the fragment is visible
            if (mTasksFilter == null) {
                mTasksFilter = new TasksFilter();
            }
            mSearchString = savedInstanceState.getString(BUNDLE_SEARCH_STRING);
            mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, mSearchString);

            // An empty search with no saved filter leaves the list loaded in onCreate, so no extra query runs.
            if (!TextUtils.isEmpty(mSearchString) || savedInstanceState.containsKey(BUNDLE_FILTERS_TAG)) {
                refreshTasksList();
            }
        } else {
            mTasksFilter = new TasksFilter();
        }

        // The adapter is attached after any restore-time refresh, so the list first appears with
        // the restored search and filter applied.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.log(Event.EventTasksList, Activity.Click);
            // The position must be stored before handleTaskSelection, because that method reads
            // the selection back from the adapter.
            mAdapter.setSelectedPosition(position);
            handleTaskSelection();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EventTasksList, Activity.Open);
        } else if (mSearchString != null) {
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mSearchString);
        }
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report action is added only when DbReport has a report for the svm_Task activity. It
        // goes before the superclass items, and the comment item goes after them.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Task.getActValue())) {
            MenuItem reportItem = menu.add(Menu.NONE, R.id.tasks_menu_action_bar_report, Menu.NONE, R.string.svm_navigation_html_reports);
            reportItem.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reportItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateToolbarMenu(menu, inflater);

        MenuItem item = menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_comment).setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tasks_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Task.getValue());
                long outletId = DbSession.getOutletIdForCurrentSession();
                // A current-session outlet of 0 falls back to EXTRA_OUTLET_ID from the host intent
                // (default 0). This path does not use mOutletId.
                intent.putExtra("BUNDLE_OUTLET_ID", outletId == 0 ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : outletId);
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Task.getActValue());
                getActivity().startActivity(intent);
                return true;
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written only while visible, which is why onActivityCreated checks for the
        // filter key before trusting the saved state.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
            outState.putString(BUNDLE_SEARCH_STRING, mSearchString);
            outState.putInt(BUNDLE_SELECTED_TASK_POSITION, mAdapter.getSelectedTaskPosition());
            outState.putParcelable(BUNDLE_FILTERS_TAG, mTasksFilter);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Viewing always triggers a reload, while adding triggers one only on RESULT_OK. A
        // returned TASK_TEMPLATE_ID first gets its status written through DbTaskStatusChange.
        if (requestCode == VIEW_TASK_ACTIVITY_CODE || (resultCode == android.app.Activity.RESULT_OK && requestCode == ADD_TASK_ACTIVITY_CODE)) {
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID")) {
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            }
            // Only getItems is called here, not update, so the last applied sort, search and
            // filter stay in effect.
            mAdapter.setItems(mTasksListCmd.getItems());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_tasks;
    }

    @Override
    public void onSearchChanged(String searchStr) {
        // Null or unchanged text is ignored, so typing the same string twice runs one query, not
        // two.
        if (searchStr != null && !searchStr.equals(mSearchString)) {
            mSearchString = searchStr;
            mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, mSearchString);
            refreshTasksList();
        }
    }

    // restore the search string kept in the fragment arguments
    @Override
    protected String getLastSearchQuery() {
        // Reapplies the search text saved in the arguments by setUserVisibleHint. With the same
        // text, onSearchChanged does nothing.
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        return mSearchString;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        refreshTasksList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        // The filters are built only when hasFilters reports none yet, so the database lookups and
        // any default custom filter are applied once.
        if (!hasFilters()) {
            boolean isDefaultFilter = false;

            ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            filters.put(FILTER_ID_TASK_TYPE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_TYPE, FILTER_TAG)
                    .setFilterExtraData(adapter).setFilterName(getString(R.string.label_tasks_filter_types)).build());

            // Passing true includes the draft status row, giving ids 1 to 5 in the status
            // dropdown.
            adapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterExecutionStatus(true));
            filters.put(FILTER_ID_TASK_STATE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_STATE, FILTER_TAG)
                    .setFilterExtraData(adapter).setFilterName(getString(R.string.label_tasks_filter_status)).build());

            addCheckRuleFilter(filters, FILTER_TAG);

            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTER, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();
                // When a default custom filter exists, its prepared SQL goes into mTasksFilter
                // right away, and the list is refreshed below so it matches the filter shown.
                isDefaultFilter = CustomFilter.hasDefaultFilter("outletTasks", this, getToolbarActivity(), true);
                if (isDefaultFilter) {
                    ((CustomFilter) filter).initDefaultFilter("outletTasks");
                    mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                }
                filters.put(FILTER_ID_CUSTOM_FILTER, filter);
            }
            if (isDefaultFilter) {
                refreshTasksList();
            }
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter selectedItem) {
        super.onFilterSelected(selectedItem);
        switch (selectedItem.getFilterId()) {
            case FILTER_ID_TASK_TYPE:
                // An unselected or empty type filter sets Integer.MIN_VALUE. Choosing the
                // synthetic "other" row sets -1.
                mTasksFilter.setTaskType(selectedItem.isSelected() && selectedItem.getFilterValue() != null
                        ? ((ListItemValueModel) (selectedItem.getFilterValue())).filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ID_TASK_STATE:
                // The event status state is cleared before the new status is set. An unselected
                // status becomes 0.
                mTasksFilter.resetStatusForEvent();
                mTasksFilter.setTaskStatus(selectedItem.isSelected() && selectedItem.getFilterValue() != null
                        ? ((ListItemValueModel) (selectedItem.getFilterValue())).filterIntId : 0);
                break;
            case FILTER_ID_CUSTOM_FILTER:
                mTasksFilter.setCustomFilter(((CustomFilter) selectedItem).getPreparedSql());
                break;
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) selectedItem).getPreparedSql());
                break;
            // check rule filter
            case 100:
                // The checked rule ids index mCheckRuleFilterList, and their expressions are
                // joined with a trailing space each. For example, ids 2 and 5 give "e2 e5 " in
                // HashSet iteration order, and a null set gives an empty string.
                HashSet<Integer> checkboxes = ((CustomFilter) selectedItem).getIntegerSetValue();
                StringBuilder filtersSql = new StringBuilder();
                if (checkboxes != null) {
                    for (Integer checkId : checkboxes) {
                        filtersSql.append(mCheckRuleFilterList.get(checkId.intValue()).filterExpression).append(" ");
                    }
                }
                mTasksFilter.setRulesFilter(filtersSql.toString());
                break;
        }
        // The list is refreshed for every selection, including filter ids that match no case
        // above.
        refreshTasksList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Unlike resetFilters below, this path also reloads the list after clearing the filters.
        mTasksFilter.resetFilters();
        refreshTasksList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mTasksFilter.resetFilters();
    }

    @Override
    public boolean filterValidate(String whereSql) {
        // The candidate WHERE clause is swapped into mTasksFilter only for the validation query,
        // then the previous clause is put back. Null or unchanged SQL returns true without
        // querying.
        boolean result = true;
        String prevSql = mTasksFilter.getCustomFilter();

        if (whereSql != null && !TextUtils.equals(whereSql, prevSql)) {
            mTasksFilter.setCustomFilter(whereSql);
            result = DbOutletTasks.validateOutletTasksListQuery(mOutletId, mTasksFilter);
            // Restore sql where after validation
            mTasksFilter.setCustomFilter(prevSql);
        }

        return result;
    }

    @Override
    public String getFilterSqlExpression() {
        // Reads the SQL filter from the list command through FilterSqlCommand.getSqlFilterSafe.
        return FilterSqlCommand.getSqlFilterSafe(mTasksListCmd).toString();
    }

    @Override
    public void onDetailsChanged(boolean isStatusChanged) {
        // The isStatusChanged flag is not used; items are reloaded from the command either way.
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    @Override
    public void onClick(View view) {
        Logger.log(Event.EventTasksList, Activity.Click);
        Intent addTaskIntent = new Intent(getActivity(), OutletTaskActivity.class);
        // Review mode opens the edit activity in MODE_VIEW with no template id. Otherwise a new
        // template is created first and its id is passed along.
        addTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", mIsReviewMode ? OutletTaskActivity.MODE_VIEW : OutletTaskActivity.MODE_ADD);
        addTaskIntent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);

        if (!mIsReviewMode)
            addTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());

        startActivityForResult(addTaskIntent, ADD_TASK_ACTIVITY_CODE);
    }

    public void update() {
        // mAdapter is set in onCreate, so calls made before onCreate do nothing.
        if (mAdapter != null) {
            refreshTasksList();
        }
    }

    private void refreshTasksList() {
        // The query is re-run with the current sort string, search fragment and TasksFilter, and
        // the adapter then receives the fresh items.
        mTasksListCmd.update(mOutletId, true, getSort().mSortStr, mSearchFilter, mTasksFilter);
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    private void handleTaskSelection() {
        int checkedItemPosition = mAdapter.getSelectedTaskPosition();
        OutletTasksListModel selectedItem = mAdapter.getItem(checkedItemPosition);
        // A row marked mStatusChanged has its status updated before the details open. The visit is
        // recorded only outside review mode.
        if (selectedItem != null && selectedItem.mStatusChanged) {
            DbTaskStatusChange.updateTaskStatus(selectedItem.mTaskTemplateId, mOutletId);
        }

        if (!mIsReviewMode && selectedItem != null)
            DbPresentation.saveVisitedItem(mSessionId, ETransportActivity.svm_Task.getName(), selectedItem.mTaskTemplateId);

        Intent intent = new Intent(getActivity(), OutletTaskDetailsActivity.class);
        // The details activity starts even when no row is found; in that case the template extra
        // is null.
        intent.putExtra("OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG", selectedItem != null ? selectedItem.mTaskTemplateId : null);
        intent.putExtra("OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG", mOutletId);
        intent.putExtra("OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG", mIsReviewMode);
        startActivityForResult(intent, VIEW_TASK_ACTIVITY_CODE);
    }
}
