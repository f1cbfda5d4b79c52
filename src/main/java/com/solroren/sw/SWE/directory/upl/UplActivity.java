package com.solroren.sw.SWE.directory.upl;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts UplFragment, the UPLs grouped by type.
 */
public class UplActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new UplFragment();
    }
}
