package com.solroren.sw.SWE.directory.price_lists;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts PriceListFragment: product prices by payform, with its filters in the drawer.
 */
public class PriceListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PriceListFragment();
    }
}
