/*
 * Hosts ReportFragment in the activity's frame layout and logs back presses. A new fragment is
 * added only when the frame is empty. After recreation, the fragment manager has already restored
 * the retained fragment, so no second copy is created.
 */
package com.solroren.sw.supervisor.report;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class WebReportActivity extends ToolbarActivity {

    ReportFragment mReportFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Looking the fragment up first avoids stacking a new ReportFragment over the restored
        // one.
        mReportFragment = (ReportFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        if (mReportFragment == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new ReportFragment()).commit();
    }

    @Override
    protected boolean onBackPress() {
        // The back press is logged before the base class decides how to handle it.
        Logger.log(Event.MainboardReport, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
