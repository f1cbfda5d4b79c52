package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Host of the customer's signature of an order (OrderSignatureFragment), which reads the extras
 * "orderNo" and "visitType" from the intent.
 */
public class OrderSignatureActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "OrderSignatureActivity.FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new OrderSignatureFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Leaving the screen keeps the drawn signature in the order.
     */
    @Override
    protected boolean onBackPress() {
        OrderSignatureFragment fragment = (OrderSignatureFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.saveSignature();
        }
        return true;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
