/*
 * Hides the action bar and places one OrderDetailFragment in the frame layout. The launching
 * intent's extras become the fragment's arguments, or an empty Bundle when there are none. The
 * drawer is in filter state and no title id is given.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Host of a product's order detail (OrderDetailFragment); the intent's extras (ARG_PRODUCT_ID,
 * ARG_ORDER_NO…) become the fragment's arguments.
 */
public class OrderDetailActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "OrderDetailActivity.FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // After recreation the fragment manager has already restored the tagged fragment. Skipping
        // the add then keeps a second copy from being stacked over it.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Fragment fragment = new OrderDetailFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FRAGMENT_TAG)
                    .commit();
        }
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
