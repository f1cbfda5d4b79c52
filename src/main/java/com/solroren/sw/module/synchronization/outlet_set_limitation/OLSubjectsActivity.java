/*
 * Hosts the subject-selection screen for one subject type. It reads the type id from the launching
 * intent's extras. On a fresh start it picks the fragment for that type: ids 15 and 17 get
 * dedicated fragments, and any other id gets the generic checkable list. It then hides its own
 * action bar, so the fragment's toolbar is the only one shown. Back reports RESULT_CANCELED to the
 * caller.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

public class OLSubjectsActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";
    public static final String BUNDLE_KEY_SUBJECT_TYPE_NAME = "BUNDLE_KEY_SUBJECT_TYPE_NAME";


    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        ToolbarFragment fragment;
        int subjectTypeId = getIntent().getExtras().getInt(BUNDLE_KEY_SUBJECT_TYPE);

        // The frame is empty only on a fresh start. After recreation the fragment manager restores
        // the earlier fragment, so the choice and the replace run just once.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            // 15 - geography, 17 - organizational structure
            switch (subjectTypeId) {
                case 15:
                    fragment = new OLGeographyFragment();
                    break;
                case 17:
                    fragment = new OLOrgStructureFragment();
                    break;
                // Any other id, for example 16, falls through to the generic flat list.
                default:
                    fragment = new OLSubjectsFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
            hideInetAvailabilityView();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    /**
     * Back always reports RESULT_CANCELED. Only the Done action in the list fragment sets
     * RESULT_OK, which lets the caller tell the two apart.
     */
    @Override
    protected boolean onBackPress() {
        setResult(RESULT_CANCELED);
        return true;
    }
}
