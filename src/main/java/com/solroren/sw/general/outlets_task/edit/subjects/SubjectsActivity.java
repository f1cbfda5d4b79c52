/*
 * Opens the picker for one kind of task subject. The fragment is chosen from the subject type
 * passed in the intent and shown without the action bar or the internet indicator.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The subjects of one type a task is given to, picked from SubjectsTypesFragment: outlets get the
 * outlet list, geography and the organisational structure their trees, other types a plain list.
 */
public class SubjectsActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Runs only while the frame is empty, that is on first creation. After re-creation the
        // fragment manager restores the fragment already there, and adding another would stack
        // two.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Fragment fragment;
            // A missing extra reads as -1 and falls to the default, as does any type without its
            // own case; both get the plain SubjectsFragment.
            switch (getIntent().getIntExtra(BUNDLE_KEY_SUBJECT_TYPE, -1)) {
                case DbSubjects.KEY_OUTLETS:
                    fragment = new OutletsFragment();
                    break;
                case DbSubjects.KEY_GEOGRAPHY:
                    fragment = new GeographyFragment();
                    break;
                case DbSubjects.KEY_ORG_STRUCTURE:
                    fragment = new OrgStructureFragment();
                    break;
                default:
                    fragment = new SubjectsFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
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
