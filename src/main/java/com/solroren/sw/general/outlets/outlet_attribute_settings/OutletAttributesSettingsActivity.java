package com.solroren.sw.general.outlets.outlet_attribute_settings;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The outlet attribute settings opened from the outlet card's menu; RESULT_OK tells the card
 * that the picked details changed.
 */
public class OutletAttributesSettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new OutletSettingsFragment())
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
