/*
 * Lists the presentations active for the current visit in a ListView and lets the user narrow them
 * by type through the toolbar filter drawer. A tap opens ContentActivity for a result and records
 * a visit row. When timing is enabled, it also stores a start time, and a RESULT_OK reply stores
 * the end time. The chosen type is kept in instance state, and every filter change reruns the
 * query through PresentationCommand. The toolbar drops search, sort and save actions and adds a
 * reports action only when a report exists for this activity.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

public class PresentationFragment extends BizFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult uses to recognise replies from ContentActivity.
     */
    private static final int PRESENTATION_REQUEST = 151;
    private static final String FILTER_TAG = "PresentationFragment.FILTER_TAG";
    private static final int FILTER_TYPE_ID = 0;

    private static final String BUNDLE_KEY_FILTER_TYPE = "BUNDLE_KEY_FILTER_TYPE";

    private static final String FORM_UUID = "{04A1EADA-0BAE-4A10-9484-174E6F40E3C8}";

    private short mTypeFilter = DbPresentation.S_TYPES_ALL;
    /**
     * Card id as a string, set in onCreate and used as the key for visit rows and timing rows.
     */
    private String mOlCardId;

    private PresentationListAdapter mAdapter;
    private DbPresentation.PresentationCommand mPresentationCommand;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Presentation.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before the command is built, so the first query already uses the saved type;
            // the default means all types.
            mTypeFilter = savedInstanceState.getShort(BUNDLE_KEY_FILTER_TYPE, DbPresentation.S_TYPES_ALL);
        }

        mFragmentToolbar.setTitle(R.string.label_presentation_title);

        // The list is built in code; the id given below lets the framework save and restore its
        // view state.
        ListView listView = new ListView(getActivity());

        // The query runs at once on this thread, and its rows fill the adapter.
        mPresentationCommand = DbPresentation.createList(mTypeFilter);
        mAdapter = new PresentationListAdapter(getActivity(), mPresentationCommand.getItems());
        listView.setAdapter(mAdapter);

        listView.setId(R.id.mm_presentations_list);
        listView.setOnItemClickListener(this);

        container.addView(listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOlCardId = String.valueOf(getBizModel().getVisit().getOlCardId());
        Logger.log(Event.Presentation, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Presentation, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        if (isCheckRuleFinish()) {
            Logger.log(Event.Presentation, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putShort(BUNDLE_KEY_FILTER_TYPE, mTypeFilter);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);

        // The reports item is added before the base menu setup; the save items are removed after
        // it, so they are gone even if the base adds them.
        if (DbReport.hasReportForActivity(EReportActivity.act_Presentation.getActValue()))
            menu.add(0, R.id.presentation_menu_action_bar_reports, 0, R.string.svm_navigation_html_reports)
                    .setIcon(R.drawable._ic_ab_html_report)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.ab_activity_save);
        menu.removeItem(R.id.ab_activity_save_as_draft);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.Presentation, Activity.Click);
        PresentationListModel model = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", model.id);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Presentation.getValue());
        // The outlet comes from the visit when a business model exists, else from getOutletId().
        intent.putExtra("ContentActivity.EXTRAS_KEY_OUTLET_ID", getBizModel() != null
                ? getBizModel().getVisit().getOutletId()
                : getOutletId());
        intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", model.name);
        startActivityForResult(intent, PRESENTATION_REQUEST);

        // The visit is stored when the item is tapped, so the presentation counts as visited even
        // if the user leaves ContentActivity at once.
        saveVisitedItem("act_Presentation", model.id);

        if(mIsTimingEnabled) {
            // The start row is keyed by card, activity code and presentation id; onActivityResult
            // fills its end time later.
            saveStartTimePresentationItem(model.id);
        }
    }

    private void saveVisitedItem(String actId, String itemId) {
        DbPresentation.saveVisitedItem(mOlCardId, actId, itemId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.presentation_menu_action_bar_reports:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",
                        EReportActivity.act_Presentation.getValue());
                HashMapParcelable values = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                        getBizModel().getVisit().getRouteId());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Presentation.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", values);
                getActivity().startActivity(intent);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PRESENTATION_REQUEST) {
            // The returned activity is discarded; the call only throws IllegalStateException if
            // the fragment is no longer attached.
            requireActivity();
            // The end time is written only for RESULT_OK with data, using the id sent back in the
            // result rather than the tapped model.
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                if(mIsTimingEnabled) {
                    saveEndTimePresentationItem(data);
                }
            }
        }
    }

    private void saveStartTimePresentationItem(String presentationId) {
        TimingsController.createSingleActivity(
                mOlCardId,
                TimingsActivities.PRESENTATION.getActivityCode(),
                presentationId);
    }

    private void saveEndTimePresentationItem(Intent data) {
        TimingsController.setEndDateTimeForSingleActivity(
                mOlCardId,
                TimingsActivities.PRESENTATION.getActivityCode(),
                data.getStringExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID"));
    }

    //Filters
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // The type filter is added only while hasFilters() is false, and the type list is loaded
        // from the database at that point.
        if (!hasFilters()) {
            filterList.put(FILTER_TYPE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build());
        }

        return filterList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        if (filter.getFilterId() == FILTER_TYPE_ID) {
            // A null value means all types. Otherwise filterIntId is cast to short; for example 3
            // gives mTypeFilter 3 and the condition " AND Type=3".
            mTypeFilter = (filter.getFilterValue() == null)
                    ? DbPresentation.S_TYPES_ALL
                    : (short) ((ListItemValueModel) filter.getFilterValue()).filterIntId;
        }

        // Runs for any selected filter, not only the type filter.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Back to all types before the list is queried again.
        mTypeFilter = DbPresentation.S_TYPES_ALL;
        updateList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_presentation_title;
    }

    private void updateList() {
        // Rebuilds the SQL and reloads the adapter on this thread.
        mPresentationCommand.update(mTypeFilter);
        mAdapter.setItems(mPresentationCommand.getItems());
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
