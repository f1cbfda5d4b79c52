package com.solroren.sw.SWE.directory.warehouse;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;
import com.solroren.sw.core.numpad.NumPad;

/**
 * Hosts WarehouseListFragment, the stock of the warehouses. Back first closes the fragment's
 * keypad when one is open.
 */
public class WarehouseActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new WarehouseListFragment();
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getHostedFragment();
        if (fragment instanceof NumPad.Calculatable && ((NumPad.Calculatable) fragment).onCalcClose())
            return false;
        return super.onBackPress();
    }
}
