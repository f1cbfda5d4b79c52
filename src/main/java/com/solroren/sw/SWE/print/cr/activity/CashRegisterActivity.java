/*
 * Shows the cash register screen as a toolbar activity with no navigation drawer. It puts a
 * CashRegisterFragment into the activity frame and takes the title from a string resource.
 */
package com.solroren.sw.SWE.print.cr.activity;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.cr.CashRegisterFragment;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts the work with the cash register (the main board's tile).
 */
public class CashRegisterActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // After a recreation, such as a rotation, the fragment manager restores the earlier
        // fragment itself. Creating one only when the frame is empty stops a second copy from
        // being added.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new CashRegisterFragment())
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_cash_register_title;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
