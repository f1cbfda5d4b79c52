package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts CreateRequestFragment for the van selling request in the intent (KEY_TYPE, KEY_EDITABLE,
 * KEY_REQUEST_TYPE, KEY_ID). Back goes through the form, which saves the request or asks about
 * a draft.
 */
public class CreateRequestActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new CreateRequestFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof CreateRequestFragment) {
            ((CreateRequestFragment) fragment).onNavigationBackClick();
            return false;
        }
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
