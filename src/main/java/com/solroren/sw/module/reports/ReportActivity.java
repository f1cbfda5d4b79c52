package com.solroren.sw.module.reports;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The reports of one context (extras "ReportActivity.REPORT_ACTIVITY_VALUE", "…REPORT_VALUES",
 * "…FORCE_OPEN_SINGLE_REPORT", read by ReportsFragment). A report forced open on its own is
 * started for result; when it closes, this list closes with it.
 */
public class ReportActivity extends ToolbarActivity
{
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new ReportsFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REPORT_ACTIVITY_REQUEST_CODE)
        {
            finish();
        }
    }

    @Override
    protected boolean onBackPress()
    {
        Logger.log(Event.MainboardFormReports, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId()
    {
        return R.string.label_reports;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        // no drawer
        return DRAWER_STATE_OFF;
    }
}
