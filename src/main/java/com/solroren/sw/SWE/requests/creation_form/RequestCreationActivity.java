/*
 * Shows the outlet request form as the only content of the activity frame, built from the intent
 * extras the first time the activity is created. The standard action bar and the connection
 * indicator are hidden, and back presses are handed to the form while it is shown.
 */
package com.solroren.sw.SWE.requests.creation_form;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts RequestCreationFormFragment for the outlet request in the intent: its type, id (none for a
 * new request), outlet, view mode and territory. Back goes through the form, which asks before
 * discarding an edited request.
 */
public class RequestCreationActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager restores the form on its own, so a new one is made
        // only when the frame is empty; otherwise a second form would replace the restored one and
        // drop its state.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Intent intent = getIntent();
            // Absent extras give type 0, outlet 0 and edit mode, and a null id and territory.
            RequestCreationFormFragment fragment = RequestCreationFormFragment.newInstance(
                    intent.getIntExtra("BUNDLE_KEY_REQUEST_TYPE", 0),
                    intent.getStringExtra("BUNDLE_KEY_REQUEST_ID"),
                    intent.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0),
                    intent.getBooleanExtra("BUNDLE_KEY_VIEW_MODE", false),
                    intent.getStringExtra("BUNDLE_KEY_ORG_STRUCTURE_ID"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof RequestCreationFormFragment) {
            ((RequestCreationFormFragment) fragment).onNavigationBackClick();
            // The form decides what back does, so the base handling is not run.
            return false;
        }
        return super.onBackPress();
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
