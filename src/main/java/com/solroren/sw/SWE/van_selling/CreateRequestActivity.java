package com.solroren.sw.SWE.van_selling;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts CreateRequestFragment for the van selling request in the intent (KEY_TYPE, KEY_EDITABLE,
 * KEY_REQUEST_TYPE, KEY_ID). Back goes through the form, which saves the request or asks about
 * a draft.
 */
public class CreateRequestActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CreateRequestFragment();
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getHostedFragment();
        if (fragment instanceof CreateRequestFragment) {
            ((CreateRequestFragment) fragment).onNavigationBackClick();
            return false;
        }
        return super.onBackPress();
    }
}
