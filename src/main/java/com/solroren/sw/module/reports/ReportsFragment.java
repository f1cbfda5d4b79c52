/*
 * Shows the reports menu for one activity and opens the chosen report. onCreateView restores or
 * reads the outlet ids, activity id and report activity id, builds a ContentValues environment
 * from Reports callbacks, defaults and intent extras, then loads the report list for that
 * activity. A list tap either launches a web page through BiToolHelper or starts
 * ReportViewActivity with the shared environment. The ViewModel keeps the report activity id, and
 * initReportList depends on initReportEnvironmentValue having set mReportActivity first.
 */
package com.solroren.sw.module.reports;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 *
 * This is reports menu screen.
 * Menu should show list of reports for given element
 *
 */
public class ReportsFragment extends ToolbarFragment
{
    /**
     * Keys under which the outlet id and activity id are written into the environment values.
     */
    private static String ACTIVITY_ID = "Activity_Id";
    private static String OL_ID = "OL_id";

    /**
     * Starts at 1 and is overwritten by a list click or a forced single-report open.
     */
    private int mReportId = 1;
    private int mActId;
    private String mActivityId = "";
    private long mOlId;
    private String mOlIdsList;
    private ListViewEmpty mReportList;
    private boolean mForceOpenSingleReport;
    private ContentValues mEnvValues;
    private EReportActivity mReportActivity = null;
    private HashMapParcelable mValues = null;
    private HashSet<EReportActivity> mActivity;
    private ReportsFragmentViewModel reportsFragmentViewModel;

    /**
     * Evaluated once, when the fragment instance is created, so a mode change only takes effect in
     * a new instance.
     */
    private boolean mIsMMMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    public ReportsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_reports;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.MainboardFormReports, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);

        reportsFragmentViewModel =
                new ViewModelProvider(this).get(ReportsFragmentViewModel.class);

        LayoutInflater localInflater = inflater;
        View contentView = localInflater.inflate(R.layout.act_report, frameLayout, false);

        Intent intent = getActivity().getIntent();

        int fragmentTitle = intent.getIntExtra("BUNDLE_REPORTS_FRAGMENT_TITLE", -1);

        mFragmentToolbar.setTitle(fragmentTitle == -1 ? R.string.label_reports : fragmentTitle);

        // Forcing requires a fresh start, so recreating the fragment after a configuration change
        // never reopens the report.
        mForceOpenSingleReport = intent.getBooleanExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", false) && savedInstanceState == null;
        if(savedInstanceState == null) {
            mOlId = intent.getLongExtra("BUNDLE_OUTLET_ID", -1);
            mOlIdsList = intent.getStringExtra("BUNDLE_OUTLETS_lIST");
            mActId = intent.getIntExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard.getValue());
            reportsFragmentViewModel.setActId(mActId);
            mActivityId = intent.getStringExtra("BUNDLE_ACTIVITY_ID");
        }
        else {
            mOlId = savedInstanceState.getLong("BUNDLE_OUTLET_ID", -1);
            mOlIdsList = savedInstanceState.getString("BUNDLE_OUTLETS_lIST");
            // A ViewModel that survived recreation already holds the id, so the bundle value is
            // only used when the ViewModel reports -1. Otherwise mActId is taken from the
            // ViewModel's id, which the environment code also reads.
            if (reportsFragmentViewModel.getActId() == -1) {
                mActId = savedInstanceState.getInt("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard.getValue());
                reportsFragmentViewModel.setActId(mActId);
            } else {
                mActId = reportsFragmentViewModel.getActId();
            }
            mActivityId = savedInstanceState.getString("BUNDLE_ACTIVITY_ID");
        }
        // The extra values are always re-read from the intent and never saved to the bundle.
        mValues = getActivity().getIntent().getParcelableExtra("ReportActivity.REPORT_VALUES");

        // Must run after the ids and the ViewModel's activity id are set, because it copies them
        // into mEnvValues and sets mReportActivity.
        initReportEnvironmentValue();

        mReportList = contentView.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);

        frameLayout.addView(contentView);

        // Comes after mReportList is assigned, since showList sets its adapter and may immediately
        // launch a report.
        initReportList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The keys mirror the intent extra names so both branches of onCreateView read the same
        // names.
        outState.putLong("BUNDLE_OUTLET_ID", mOlId);
        outState.putString("BUNDLE_OUTLETS_lIST", mOlIdsList);
        outState.putInt("ReportActivity.REPORT_ACTIVITY_VALUE", mActId);
        outState.putString("BUNDLE_ACTIVITY_ID", mActivityId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Later steps override earlier ones: callback values first, then defaults only if the
     * callbacks added nothing, then the outlet and activity ids, and finally the intent's extra
     * values. For example, an extra entry "OL_id"="5" replaces the mOlId written just before it.
     * mActivity is handed to Reports, which may empty it, but mReportActivity keeps the value.
     */
    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        mReportActivity = EReportActivity.fromInt(reportsFragmentViewModel.getActId());
        mActivity.add(mReportActivity);

        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }

        // The defaults are used only when no callback added anything or mIsMMMode is false.
        if (mEnvValues.size() == 0){
            initDefaultEnvironmentValue(mEnvValues);
        }

        mEnvValues.put(OL_ID, mOlId);
        mEnvValues.put("List_Ol_Ids", mOlIdsList);
        mEnvValues.put(ACTIVITY_ID, mActivityId);

        if (mValues != null) {
            for (Map.Entry<String, String> entry : mValues.getEntrySet()) {
                mEnvValues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private void initReportList() {
        // The list is filtered by the act value of the activity resolved from the ViewModel's id.
        List<ReportListModel> models = DbReport.getReportList(mReportActivity.getActValue());
        showList(models);
    }

    private void showList(List<ReportListModel> models) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), models));
        // The report opens automatically only when forcing is on and exactly one report exists.
        // The hosting activity starts it for result, so the result goes to that activity rather
        // than this fragment.
        if (mForceOpenSingleReport && models.size() == 1) {
            mReportId = models.get(0).reportId;
            String reportName = models.get(0).reportName;
            Intent intent = new Intent(getActivity(), ReportViewActivity.class);
            intent.putExtra("ReportViewActivity.REPORT_ID", mReportId);
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportName);
            intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", mEnvValues);
            getActivity().startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);

        }
    }

    private void showMainBoardReportsList(List<ReportListModel> models) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), models));
    }

    private void initDefaultEnvironmentValue(ContentValues values) {
        // With no environment from callbacks, both route keys fall back to 1.
        values.put("RouteIdStr", 1);
        values.put("RouteId", 1);
    }

    private void showReport(ContentValues environmentValues, int reportId, String names) {
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", reportId);
        // The name extra is left out for an empty or null name, so the viewer gets no name at all.
        if (!TextUtils.isEmpty(names))
            intent.putExtra("ReportViewActivity.REPORT_NAME", names);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", environmentValues);
        // Started without a request code, unlike the forced open, so no result comes back.
        getActivity().startActivity(intent);
    }


    /**
     * Opens the clicked report, guarded against repeated clicks
     *
     */
    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {
        // Built once per listener, so every click passes through the same SpamProtectedAction
        // instance.
        private final Action1<Integer> onItemClickAction = new SpamProtectedAction<>(
                new Action1<Integer>() {
                    @Override
                    public void run(Integer integer) {
                        doOnItemClick(integer);
                    }
                }).getAction();

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onItemClickAction.run(position);
        }

        // A null item from the adapter is ignored, and nothing is logged for it.
        private void doOnItemClick(int position) {
            ReportListModel reportListModel = ((ReportListAdapter) mReportList
                    .getAdapter()).getItem(position);
            if (reportListModel != null) {
                if (reportListModel.isWebPage) {
                    Context c = getContext();
                    // The BI tool only starts while the fragment is attached to a context,
                    // otherwise the tap is silently dropped.
                    if (c != null) {
                        new BiToolHelper().startBiTool(c, reportListModel.url);
                    }
                } else {
                    mReportId = reportListModel.reportId;
                    // The id is written into the shared mEnvValues itself, so it stays there for
                    // later launches until another click overwrites it.
                    mEnvValues.put("reportId", mReportId);
                    showReport(mEnvValues, mReportId, reportListModel.reportName);
                }

                // Both web and regular reports are logged by name.
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + reportListModel.reportName);
            }
        }
    };

}
