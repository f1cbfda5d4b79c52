package com.solroren.sw.SWE.unloadxml;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts UnloadXmlFragment, which unloads the chosen orders to XML files.
 */
public class UnloadXmlActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new UnloadXmlFragment();
    }
}
