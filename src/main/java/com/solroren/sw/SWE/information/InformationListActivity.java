/*
 * Hosts InformationListFragment in activity_frame_layout, hides the action bar and the
 * internet-availability view, and logs each back press before the toolbar base handles it.
 */
package com.solroren.sw.SWE.information;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InformationListActivity extends ToolbarActivity {

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is not replaced by a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            InformationListFragment contentListFragment = new InformationListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, contentListFragment)
                    .commit();
        }

        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Information, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
