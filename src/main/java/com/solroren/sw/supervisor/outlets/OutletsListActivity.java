/*
 * Screen host that shows OutletsListFragment in its frame, hides the toolbar's action bar and the
 * internet-availability view, and logs a back-navigation event before the default back handling.
 */
package com.solroren.sw.supervisor.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletsListActivity  extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // After a configuration change, the fragment manager restores the existing fragment, so a
        // new one is added only when the frame is empty; without this check each rotation would
        // stack another copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            final OutletsListFragment fragment = new OutletsListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }

        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        // Logging runs before delegating, so it is recorded even when the superclass consumes the
        // back press.
        Logger.log(Event.EditEventItemsOutletsList, Activity.Back);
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
