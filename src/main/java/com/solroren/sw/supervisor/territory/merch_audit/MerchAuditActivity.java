/*
 * Hosts MerchAuditFragment in a full-screen activity with the action bar and internet availability
 * view hidden, logging each back navigation under the merch audit event before leaving.
 */
package com.solroren.sw.supervisor.territory.merch_audit;

import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class MerchAuditActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_OUTLETS_LIST_STATE = "BUNDLE_KEY_OUTLETS_LIST_STATE";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        MerchAuditFragment fragment;
        // The fragment is added only when the frame is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            fragment = new MerchAuditFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button logs Back and finishes without passing through onBackPress, so it is
            // logged here separately.
            case android.R.id.home:
                Logger.log(Event.SupervisorMerchAudit, Activity.Back);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        // Logs before delegating and returns whatever the base class decides.
        Logger.log(Event.SupervisorMerchAudit, Activity.Back);
        return super.onBackPress();
    }
}
