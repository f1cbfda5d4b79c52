package com.solroren.sw.SWE.directory.upl;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts UplListFragment for the UplModel passed under UplListFragment.ITEM.
 */
public class UplListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new UplListFragment();
    }
}
