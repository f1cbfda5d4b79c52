/*
 * Shows the presentations for an event execution as a list inside a container supplied by the base
 * fragment, and opens ContentActivity for the tapped one. onCreate reads review mode from the host
 * intent and, only in review mode, the session id, then builds a
 * DbPresentation.PresentationCommand whose rows feed the adapter. The toolbar type filter and a
 * filter reset both rebuild that command's query through updateList, using mTypeFilter and
 * mSessionId. Menu items open comments or HTML reports, or pass the session to the BlueBookSvm
 * data bridge, which also receives the activity context and the instance-state bundles.
 */
package com.solroren.sw.supervisor.presentation;

import android.content.Intent;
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
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.presentation.db.DbPresentation;

public class PresentationFragment extends EventExecuteFragment implements AdapterView.OnItemClickListener {
    /**
     * Key of the single type filter in the filter array, and the id that onFilterSelected checks
     * for.
     */
    private static final int FILTER_TYPE_ID = 0;
    private static final String TAG = "PresentationFragment";
    private static final String FILTER_TAG = TAG + ".FILTER_TAG";
    public static final String TAG_PRESENTATION_ID = TAG + ".TAG_PRESENTATION_ID";
    public static final String TAG_SESSION_ID = TAG + ".TAG_SESSION_ID";
    private static final String FORM_UUID = "{940C91EC-651A-42A0-AE92-637F8A7CD150}";
    private PresentationAdapter mAdapter;
    private ListView mListView;
    private DataBridge mBlueBookHlp;
    private boolean mIsReviewMode;
    /**
     * Null unless the host intent asked for review mode. A null or empty id selects the query over
     * the current execution session and allows visited items to be saved.
     */
    private String mSessionId;
    /**
     * Holds the chosen presentation type. S_TYPES_ALL means the query gets no Type condition.
     */
    private short mTypeFilter = DbPresentation.S_TYPES_ALL;
    private DbPresentation.PresentationCommand presentationCommand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so onCreate does not run again
        // and the command, adapter and filter state are kept instead of being re-queried.
        setRetainInstance(true);

        final Intent intent = getActivity().getIntent();
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if (mIsReviewMode) {
            mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");
        }

        presentationCommand = DbPresentation.createList(mSessionId);
        // The adapter is first filled from the items fetched here, using the query built for the
        // session.
        mAdapter = new PresentationAdapter(getActivity(), presentationCommand.getItems());
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setId(R.id.svm_presentations_list);
        mListView.setOnItemClickListener(this);

        container.addView(mListView);

        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_presentation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bridge is looked up by name. It gets the activity as its context and the saved-state
        // bundle, which is null on a first start.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    //логи
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.PresentationSupervisor, Activity.Open);
        }
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.PresentationSupervisor, Activity.Click);
        // With the one-row shift, a tap on list position 3 opens adapter item 2.
        PresentationModel item  = mAdapter.getItem(position - 1); // позиция смещена на одну строку
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra(TAG_PRESENTATION_ID, item.id);
        intent.putExtra(TAG_SESSION_ID, mSessionId);
        intent.putExtra(ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID, item.id);
        intent.putExtra(ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID, ContentTypes.Presentation.getValue());
        intent.putExtra(ContentActivity.EXTRAS_KEY_TITLE_NAME, item.name);
        getActivity().startActivity(intent);

        // Visited marks are written only outside review mode, where no session id was passed in.
        if (TextUtils.isEmpty(mSessionId)) {
            DbPresentation.saveVisitedItem(item.id);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_presentation;
    }

    //фильтры
    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The base class supplies the array, and this fragment adds its own type filter to it.
        SparseArray<Filter> filterList = super.getFiltersList();

        // если уже не первый раз открывается фрагмент, значит фильтры уже были восстановлены
        if (!hasFilters()) {
            // The type filter lists the lookup values from DbPresentation.getTypeList. Its id and
            // tag let its selection be recognised in onFilterSelected.
            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build();
            filterList.put(FILTER_TYPE_ID, filter);
        }

        return filterList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_TYPE_ID) {
            // No selected value means all types. Otherwise the item's integer id is narrowed to
            // short, so an item with filterIntId 2 later yields the condition Type=2.
            mTypeFilter = filter.getFilterValue() == null
                    ? DbPresentation.S_TYPES_ALL
                    : (short) ((ListItemValueModel) filter.getFilterValue()).filterIntId;
        }
        // Runs for any filter, not only the type filter, so the query is rebuilt from the current
        // type and session each time.
        updateList();

    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTypeFilter = DbPresentation.S_TYPES_ALL;
        updateList();
    }

    private void updateList() {
        // Only rewrites the SQL held by the command. Rows are read when getItems is called on it.
        presentationCommand.update(mTypeFilter, mSessionId);
        mAdapter = new PresentationAdapter(getActivity(), presentationCommand.getItems());
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    // toolbar
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Убираем поиск, он вообще здесь не нужен, а также сортировка, т.к. у нас нет ее...
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);

        // The reports action is offered only when a report is registered for the presentation
        // activity value.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Presentation.getActValue())) {
            MenuItem reportItem = menu.add(Menu.NONE, R.id.presentation_menu_action_bar_reports, Menu.NONE, R.string.svm_navigation_html_reports);
            reportItem.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reportItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        super.onCreateToolbarMenu(menu, inflater);

        MenuItem commentItem = menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_comment);
        commentItem.setIcon(R.drawable._ic_com_header);
        // The comment action always stays in the overflow menu, never on the bar.
        MenuItemCompat.setShowAsAction(commentItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_activity_standard_view:
                // The standard view hands the session id to the BlueBook bridge instead of opening
                // a screen here.
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;

            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;

            case R.id.presentation_menu_action_bar_reports:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Presentation.getValue());
                long outletIdForCurrentSession = DbSession.getOutletIdForCurrentSession();
                // The outlet of the current session is used when it is non-zero. Otherwise the
                // outlet from the host intent is used, and 0 if that extra is absent.
                intent.putExtra("BUNDLE_OUTLET_ID", outletIdForCurrentSession != 0 ? outletIdForCurrentSession : getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0));
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Presentation.getActValue());

                getActivity().startActivity(intent);
                return true;

            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    // обязательные методы, значение которых, необходимо переопределить

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state bundle goes to the bridge only while this fragment is visible.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
    }

    @Override
    protected String getActivityId() {
        // This is the same activity id that DbPresentation writes into tblActivityVisited.
        return "svm_Presentation";
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

}
