package com.solroren.sw.general.pos.requests;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts the repair requests of one POS: the list (PosRepairListFragment) and, over it, a request
 * with its breakages (PosRequestRepairFragment). The POS, outlet and write-off state come in the
 * extras "pos_id", "outlet_id", "warehouse_id", "is_write_off_state" and "review_mode", which the
 * list reads.
 */
public class PosRepairRequestActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new PosRepairListFragment())
                    .commit();
        }
    }

    /**
     * An open request asks before it is left; the list closes the screen.
     */
    @Override
    protected boolean onBackPress() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (f instanceof PosRequestRepairFragment) {
            ((PosRequestRepairFragment) f).onNavigationBackClick();
            return false;
        }
        Logger.log(Event.PosRepairList, Activity.Back);
        return true;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
