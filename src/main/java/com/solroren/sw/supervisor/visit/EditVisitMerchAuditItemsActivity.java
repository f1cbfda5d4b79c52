/*
 * Hosts the merch audit outlet picker fragment in the toolbar layout, with the drawer off.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts EditVisitMerchAuditItemsFragment: the merch audit outlet picker of a visit.
 */
public class EditVisitMerchAuditItemsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adds nothing when a fragment is already in the frame, since after recreation the manager
        // restores it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new EditVisitMerchAuditItemsFragment()).commit();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
