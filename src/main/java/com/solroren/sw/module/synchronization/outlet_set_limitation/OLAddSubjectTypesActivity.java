/*
 * Full-screen host for OLAddSubjectTypesFragment: it adds the fragment once, hides the action bar,
 * and returns RESULT_CANCELED when the user goes back.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.synchronization.R;

public class OLAddSubjectTypesActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only when the frame is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new OLAddSubjectTypesFragment())
                    .commit();
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            hideInetAvailabilityView();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Going back never returns the selection; only the fragment's Done item sets RESULT_OK.
        setResult(RESULT_CANCELED);
        return true;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

}
