package com.solroren.sw.SWE.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * A toolbar screen without action bar that hosts the one fragment createFragment makes, with the
 * filter drawer.
 */
public abstract class FragmentHostActivity extends ToolbarActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (getHostedFragment() == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, createFragment())
                    .commit();
        }
    }

    protected Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
