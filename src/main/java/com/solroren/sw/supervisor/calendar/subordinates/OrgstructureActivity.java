/*
 * Hosts the subordinate picker fragment in the toolbar activity's frame layout.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Subordinate picker of the calendar (OrgstructureFragment); it returns the chosen unit's id and
 * name under EXTRAS_SELECTED_ITEMS and EXTRAS_SELECTED_ITEM_NAME.
 */
public class OrgstructureActivity extends ToolbarActivity {

    private static final String ORGSTRUCTURE_FRAGMENT_TAG = "OrgstructureActivity.ORGSTRUCTURE_FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The tag check keeps a recreated activity from stacking a second picker over the fragment
        // the manager restored.
        if (getSupportFragmentManager().findFragmentByTag(ORGSTRUCTURE_FRAGMENT_TAG) == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new OrgstructureFragment(), ORGSTRUCTURE_FRAGMENT_TAG).commit();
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
