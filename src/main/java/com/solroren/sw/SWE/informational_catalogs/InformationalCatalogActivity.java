package com.solroren.sw.SWE.informational_catalogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts InfoCatalogFragment. Back goes up one folder of the catalog and closes the screen at its
 * root.
 */
public class InformationalCatalogActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new InfoCatalogFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof InfoCatalogFragment)
            return ((InfoCatalogFragment) fragment).onBackPress();
        return super.onBackPress();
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
