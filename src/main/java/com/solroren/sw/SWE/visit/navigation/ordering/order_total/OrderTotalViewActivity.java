package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Shows a saved document read-only (OrderTotalViewFragment), opened from the documents journal
 * with the extras KEY_OUTLET_ID and KEY_ORDER_NO, which go on to the fragment. The filter panel
 * serves the fragment's filters.
 */
public class OrderTotalViewActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "OrderTotalViewActivity.FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Fragment fragment = new OrderTotalViewFragment();
            Bundle args = new Bundle();
            args.putLong("KEY_OUTLET_ID", getIntent().getLongExtra("KEY_OUTLET_ID", -1));
            args.putLong("KEY_ORDER_NO", getIntent().getLongExtra("KEY_ORDER_NO", -1));
            fragment.setArguments(args);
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
        return R.string.label_order_total_title;
    }
}
