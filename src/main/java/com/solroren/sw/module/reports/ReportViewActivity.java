/*
 * Shows one report full-screen inside a fragment. On creation it hides the action bar and the
 * connectivity indicator. It reuses the fragment already attached to the frame layout, or adds a
 * new one, and logs the open. A back press empties the fragment's web view before the base class
 * handles navigation. The fragment reads the intent keys declared here, and the web view client
 * fills them when it opens a nested report.
 */
package com.solroren.sw.module.reports;

import android.os.Bundle;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ReportViewActivity extends ToolbarActivity
{
    /**
     * Intent extra keys: the report id and nesting level are ints, the name is a String, and the
     * environment values are a ContentValues parcelable.
     */
    public static final String REPORT_ID = "ReportViewActivity.REPORT_ID";
    public static final String REPORT_NAME = "ReportViewActivity.REPORT_NAME";
    public static final String REPORT_NESTING_LEVEL = "ReportViewActivity.REPORT_NESTING_LEVEL";

    public static final String REPORT_ENVIRONMENT_VALUES = "ReportViewActivity.REPORT_ENVIRONMENT_VALUES";

    private ReportViewFragment mReportViewFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        mReportViewFragment = (ReportViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        // A fragment is added only when none is attached, so a recreated activity does not stack a
        // second copy over the restored one.
        if (mReportViewFragment == null)
        {
            mReportViewFragment = new ReportViewFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.activity_frame_layout, mReportViewFragment)
                    .commit();
        }
        Logger.log(Event.MainboardReport, Activity.Create);
    }

    @Override
    protected boolean onBackPress()
    {
        // Empties the page and drops the fragment's callback reference before the base class
        // handles the back navigation.
        mReportViewFragment.closeWebView();
        Logger.log(Event.MainboardReport, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // drawer locked closed
        return 1;
    }
}
