package com.solroren.sw.SWE.directory.route;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts RouteListFragment; the fragment reads the launch flags from this activity's intent.
 */
public class RouteListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new RouteListFragment();
    }
}
