/*
 * The screen from which the target outlet of a POS move is picked, hosting OutletListFragment.
 * onCreateActivity hides the action bar and the connectivity view and adds the fragment. Back
 * presses are logged before the base handling runs.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Picks the outlet a POS is moved to; the chosen outlet comes back in the result's "OUTLET_ID".
 */
public class OutletListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment is added only when the frame is empty. After a recreation the fragment
        // manager has already restored it, and adding it again would put a second copy over the
        // first.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new OutletListFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // The back press is logged under the outlet-list event, then the base class decides
        // whether the screen closes.
        Logger.log(Event.PosRequestMoveOutletList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Drawer state 2, the same value PosRepairRequestActivity returns.
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
