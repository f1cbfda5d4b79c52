/*
 * Builds ProductDetailsFragment from the launching intent's extras on first creation only and
 * shows it full-screen with the activity's toolbar hidden; the drawer is off.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts ProductDetailsFragment for one product, opened from price monitoring and from the
 * supervisor's distribution screen with the fragment's ARG_* extras (product, visit card, outlet
 * and whether the supervisor's distribution started it).
 */
public class ProductDetailActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "ProductDetailActivity.FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // After recreation the restored fragment is kept, so the intent's extras are read only
        // once, on the first creation.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Intent intent = getIntent();
            // Each missing extra gets a default: product id 0, the fragment's FAKE_VISIT_ID,
            // outlet -1 and false for the supervisor flag, so a launch without them still builds a
            // fragment.
            ProductDetailsFragment fragment = ProductDetailsFragment.getInstance(
                    intent.getIntExtra(ProductDetailsFragment.ARG_PRODUCT_ID, 0),
                    intent.getLongExtra(ProductDetailsFragment.ARG_VISIT_ID, ProductDetailsFragment.FAKE_VISIT_ID),
                    intent.getLongExtra(ProductDetailsFragment.ARG_OUTLET_ID, -1),
                    intent.getBooleanExtra(ProductDetailsFragment.ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_order_destribution_detail_title;
    }
}
