package com.solroren.sw.SWE.directory.price_lists;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts PriceListFragment: product prices by payform, with its filters in the drawer.
 */
public class PriceListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new PriceListFragment())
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
