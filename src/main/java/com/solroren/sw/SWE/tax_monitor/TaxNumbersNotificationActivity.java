/*
 * Shows TaxNumbersNotificationFragment in the frame, with the action bar, the connection indicator
 * and the drawer all off, and passes the fragment the launching intent's extras.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Opened from the tax invoice numbers notification; hosts TaxNumbersNotificationFragment with the
 * intent's extras as its arguments.
 */
public class TaxNumbersNotificationActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager puts the old fragment back into the frame, so a
        // new one is made only on first launch; getExtras is null when the intent carries no
        // extras.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, TaxNumbersNotificationFragment.newInstance(getIntent().getExtras()))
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
