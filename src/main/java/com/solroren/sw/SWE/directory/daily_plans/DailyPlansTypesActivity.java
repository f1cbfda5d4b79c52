/*
 * Sets up a titled screen with an up arrow, no drawer and the internet-availability view hidden,
 * and puts a DailyPlansTypesFragment into the frame layout.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts DailyPlansTypesFragment, the list of daily plan types; a type opens DailyPlansActivity.
 */
public class DailyPlansTypesActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_dailyplans_directory_board_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hideInetAvailabilityView();

        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only when the frame is empty. Adding one anyway would replace the restored
        // fragment and its state.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new DailyPlansTypesFragment())
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
