package com.solroren.sw.SWE.directory.route;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts RouteListFragment; the fragment reads the launch flags from this activity's intent.
 */
public class RouteListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new RouteListFragment())
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
