/*
 * Lists the reports set up for the start of a visit and opens the chosen one in
 * ReportViewActivity. Environment values are built once in onCreateView, before the list is
 * filled, and are then updated on every tap with the report id and current outlet id. Opening a
 * report marks the ReportType 0 row that VisitStartReportController inserted for this outlet card
 * and report as viewed in tblReportsVisitCheckRules. Only the list query, the title and the
 * ReportType in the update differ from the visit-end screen.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportListAdapter;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VisitStartReportFragment extends BizFragment {

    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Begins at 1 and takes the id of each report the user taps.
     */
    private int                  mReportId       = 1;
    private ListViewEmpty mReportList;

    /**
     * A single map shared by every report opened here, so a later tap overwrites reportId and
     * OL_id in place.
     */
    private ContentValues        mEnvValues;
    private EReportActivity      mReportActivity = null;
    private HashMapParcelable    mValues         = null;
    /**
     * Evaluated when the fragment object is built and not re-read afterwards.
     */
    private boolean              mIsMMMode       = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    private HashSet<EReportActivity> mActivity;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ReportAtVisitStart.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(getFragmentNameId());
        final View view = inflater.inflate(R.layout.act_report, container, false);

        // Must come before the click listener is attached, since a tap writes into mEnvValues.
        initReportEnvironmentValue();

        mReportList = (ListViewEmpty) view.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);

        container.addView(view);

        initReportList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_report_start;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        // No report activity is set here, so the set passed to the environment lookup is empty.
        if (mReportActivity != null){
            mActivity.add(mReportActivity);
        }
        // Outside the compared mode the lookup is skipped and the map stays empty.
        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }
        // When nothing was filled in, RouteIdStr and RouteId both become 1, and OL_id is added
        // next.
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }
        mEnvValues.put("OL_id", getBizModel().getVisit().getOutletId());
        // Entries applied here override earlier keys, including OL_id.
        if (mValues != null) {
            for (Map.Entry<String, String> value : mValues.getEntrySet()) {
                mEnvValues.put(value.getKey(), value.getValue());
            }
        }
        // If OL_id is absent or not numeric text, getAsLong returns null and, in this mode only,
        // -1 is stored instead.
        if (mIsMMMode && mEnvValues.getAsLong("OL_id") == null) {
            mEnvValues.put("OL_id", -1l);
        }
    }

    private void initReportList() {
        // Only reports tagged with the visit-start activity value appear, the same set the
        // controller registered in the rules table.
        showList(DbReport.getReportList(EReportActivity.act_ReportAtVisitStart.getActValue()));
    }

    private void showList(List<ReportListModel> reports) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), reports));
    }

    private void initDefaultEnvironmentValue(ContentValues envValues){
        Integer routeIdStr = 1;
        Integer routeId = 1;

        envValues.put("RouteIdStr", routeIdStr);
        envValues.put("RouteId", routeId);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            ReportListAdapter adapter = (ReportListAdapter) mReportList.getAdapter();
            ReportListModel reportItem = adapter.getItem(i);
            // Taps on positions without an item are ignored.
            if (reportItem != null) {
                mReportId = reportItem.reportId;
                mEnvValues.put("reportId", mReportId);
                // The outlet id is written again on each tap, so any -1 fallback or override from
                // initialisation is replaced.
                mEnvValues.put("OL_id", getBizModel().getVisit().getOutletId());
                String reportName = reportItem.reportName;
                showReport(mEnvValues, mReportId, reportName);
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + reportName);
            }
        }
    };

    private void showReport(ContentValues envValues, int reportId, String reportName) {
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", reportId);
        // An empty or null name leaves out the name extra entirely.
        if (!TextUtils.isEmpty(reportName))
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportName);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", envValues);

        // Marks the report viewed at the moment it is opened, before the report activity starts.
        updateOpenReportsForRules(String.valueOf(reportId));
        getActivity().startActivity(intent);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Removes the search, sort and filter actions inherited from the base toolbar menu.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    private void updateOpenReportsForRules(String replaceForReportId){
        // Only a row with Viewed still NULL, ReportType 0 and this card and report is changed, so
        // each start report flips to viewed once and reopening it changes nothing.
        String requestTemplate = "UPDATE tblReportsVisitCheckRules SET Viewed = 1 WHERE Viewed ISNULL AND OLCard_Id = [OLCard_Id] AND ReportType = 0 AND ReportId = [ReportId] ";
        String newRequest = requestTemplate.replace("[OLCard_Id]", String.valueOf(getBizModel().getVisit().getOlCardId()))
                .replace("[ReportId]",replaceForReportId);
        MainDbProvider.execSQL(newRequest);
    }
}
