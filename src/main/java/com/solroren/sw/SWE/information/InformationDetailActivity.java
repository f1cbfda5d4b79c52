/*
 * Builds the detail screen: the toolbar title and up button, a hidden connectivity view, no
 * drawer, and InformationDetailFragment placed in activity_frame_layout.
 */
package com.solroren.sw.SWE.information;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts InformationDetailFragment, which shows the information item named in the intent; the
 * item's name is the title.
 */
public class InformationDetailActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The title comes from this exact extra key; the caller must use the same string.
        getSupportActionBar().setTitle(getIntent().getStringExtra("InformationDetailActivity.EXTRAS_INFORMATION_NAME"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hideInetAvailabilityView();

        // The fragment is added only when the frame is empty, so after re-creation the fragment
        // the manager restored is kept instead of being replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new InformationDetailFragment())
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
