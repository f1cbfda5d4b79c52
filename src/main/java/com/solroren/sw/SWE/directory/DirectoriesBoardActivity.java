package com.solroren.sw.SWE.directory;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts DirectoriesBoardFragment, the list of directories opened from the main board.
 */
public class DirectoriesBoardActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new DirectoriesBoardFragment();
    }
}
