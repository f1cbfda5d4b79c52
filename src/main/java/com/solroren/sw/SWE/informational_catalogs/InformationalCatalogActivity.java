package com.solroren.sw.SWE.informational_catalogs;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts InfoCatalogFragment. Back goes up one folder of the catalog and closes the screen at its
 * root.
 */
public class InformationalCatalogActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new InfoCatalogFragment();
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getHostedFragment();
        if (fragment instanceof InfoCatalogFragment)
            return ((InfoCatalogFragment) fragment).onBackPress();
        return super.onBackPress();
    }
}
