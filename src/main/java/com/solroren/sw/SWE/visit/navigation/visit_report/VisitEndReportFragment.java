/*
 * Lists the reports set up for the end of a visit and opens the chosen one in ReportViewActivity.
 * onCreateView first builds one shared set of environment values, then fills the list from
 * DbReport. A tap adds the report id and the current outlet id to that same ContentValues and
 * hands it to the report screen, together with the id and name. Before that screen starts, the
 * ReportType 1 row in tblReportsVisitCheckRules for this visit's outlet card and report is marked
 * viewed. The environment has to exist before any tap, because the click handler writes into
 * mEnvValues.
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

public class VisitEndReportFragment extends BizFragment {

    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Starts at 1 and is overwritten with the id of every report the user taps.
     */
    private int                  mReportId       = 1;
    private ListViewEmpty mReportList;

    /**
     * One map is reused for every report opened from this screen, so keys such as reportId keep
     * the value from the latest tap.
     */
    private ContentValues        mEnvValues;
    private EReportActivity      mReportActivity = null;
    private HashMapParcelable    mValues         = null;
    /**
     * Read once, when the fragment object is created, so a later mode change does not reach this
     * instance.
     */
    private boolean              mIsMMMode       = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    private HashSet<EReportActivity> mActivity;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ReportAtVisitEnd.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(getFragmentNameId());
        final View view = inflater.inflate(R.layout.act_report, container, false);

        // Runs before the listener is attached and the list is filled, because a click writes into
        // mEnvValues and needs it to be non-null.
        initReportEnvironmentValue();

        mReportList = (ListViewEmpty) view.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);

        container.addView(view);

        initReportList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_report_end;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        // With no report activity set, the set stays empty and goes to the environment lookup as
        // it is.
        if (mReportActivity != null){
            mActivity.add(mReportActivity);
        }
        // The shared environment lookup runs only in the compared mode; otherwise the map stays
        // empty and the defaults below are used.
        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }
        // Defaults apply only when nothing was added: with the mode off, the map becomes
        // {RouteIdStr=1, RouteId=1} before OL_id is added.
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }
        mEnvValues.put("OL_id", getBizModel().getVisit().getOutletId());
        // Extra values are applied after OL_id, so an entry keyed OL_id replaces the outlet id.
        if (mValues != null) {
            for (Map.Entry<String, String> value : mValues.getEntrySet()) {
                mEnvValues.put(value.getKey(), value.getValue());
            }
        }
        // getAsLong returns null when OL_id is missing or its text is not a number, so in this
        // mode a value like "abc" becomes -1.
        if (mIsMMMode && mEnvValues.getAsLong("OL_id") == null) {
            mEnvValues.put("OL_id", -1l);
        }
    }

    private void initReportList() {
        // Only reports tagged with the visit-end activity value are listed.
        showList(DbReport.getReportList(EReportActivity.act_ReportAtVisitEnd.getActValue()));
    }

    private void showList(List<ReportListModel> reports) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), reports));
    }

    /**
     * Both route keys get the Integer 1.
     */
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
            // A null item at the tapped position opens nothing and logs nothing.
            if (reportItem != null) {
                mReportId = reportItem.reportId;
                mEnvValues.put("reportId", mReportId);
                // OL_id is reset from the visit on every tap, overriding any -1 or override value
                // set during initialisation.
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
        // The name extra is added only when it is non-empty; otherwise the report screen gets no
        // name key at all.
        if (!TextUtils.isEmpty(reportName))
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportName);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", envValues);

        // The row is marked viewed when the report is opened, before the report activity starts.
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
        // Search, sort and filter items added by the base menu do not apply to this fixed list, so
        // they are removed.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    private void updateOpenReportsForRules(String replaceForReportId){
        // Only matches rows still unviewed (Viewed NULL) for this outlet card, ReportType 1 and
        // this report, so opening the same report again updates nothing.
        String requestTemplate = "UPDATE tblReportsVisitCheckRules SET Viewed = 1 WHERE Viewed ISNULL AND OLCard_Id = [OLCard_Id] AND ReportType = 1 AND ReportId = [ReportId] ";

        // The ids are placed into the SQL by text replacement of the bracketed tokens.
        String newRequest = requestTemplate.replace("[OLCard_Id]", String.valueOf(getBizModel().getVisit().getOlCardId()))
                .replace("[ReportId]",replaceForReportId);
        MainDbProvider.execSQL(newRequest);
    }
}
