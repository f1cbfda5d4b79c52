package com.solroren.sw.SWE.directory.warehouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts WarehouseListFragment, the stock of the warehouses. Back first closes the fragment's
 * keypad when one is open.
 */
public class WarehouseActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new WarehouseListFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof NumPad.Calculatable && ((NumPad.Calculatable) fragment).onCalcClose())
            return false;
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
