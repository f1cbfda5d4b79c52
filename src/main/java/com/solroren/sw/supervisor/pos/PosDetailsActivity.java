/*
 * Screen host for the details of one outlet POS item picked in the supervisor's POS list: shows
 * PosDetailsFragment for the "POS_ID_KEY" item of the "OUTLET_ID_KEY" outlet.
 */
package com.solroren.sw.supervisor.pos;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.pos.PosDetailsFragment;

public class PosDetailsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            final PosDetailsFragment fragment = PosDetailsFragment.newInstance(
                    getIntent().getIntExtra("POS_ID_KEY", -1),
                    getIntent().getLongExtra("OUTLET_ID_KEY", -1));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }

        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }
}
