/*
 * Hosts the event info fragment in the toolbar activity's frame and supplies the title resource
 * and drawer state the base class asks for.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Event info screen (EventInfoFragment), started with extras EXTRA_EVENT_ID, EXTRA_START_MILLIS
 * and EXTRA_END_MILLIS.
 */
public class EventInfoActivity extends ToolbarActivity {

    public static final String EVENT_INFO_FRAGMENT_TAG = "EventInfoActivity.EVENT_INFO_FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment under this tag. A new one is
        // added only when none is found, so a restored instance and its state are not replaced.
        if (getSupportFragmentManager().findFragmentByTag(EVENT_INFO_FRAGMENT_TAG) == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new EventInfoFragment(), EVENT_INFO_FRAGMENT_TAG).commit();
    }

    @Override
    public Integer getActivityNameId() {
        // No title string resource is given for this screen.
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
