/*
 * Shows the working-day screen by placing a TimeTrackFragment in the activity's frame under the
 * working-day title.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.plugin.tracking.R;

public class TimeTrackActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        getSupportActionBar().setTitle(R.string.r_label_working_day);


        // Adds the fragment only when the frame is empty. After recreation the restored fragment
        // is kept instead of a second one being stacked on top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        if (fragment == null) {
            TimeTrackFragment timeTrack = new TimeTrackFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, timeTrack)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.r_label_working_day;
    }


    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
