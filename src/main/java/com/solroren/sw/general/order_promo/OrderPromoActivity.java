/*
 * Builds the launch intent with an outlet id and an order number, and on create puts one
 * OrderPromoFragment for them into the frame. A back press is logged before the base class handles
 * it.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The promos that apply to an order: hosts OrderPromoFragment for the outlet and order in the
 * intent (getActivityIntent).
 */
public class OrderPromoActivity extends ToolbarActivity {

    private static final String EXTRA_OUTLET_ID = "OrderPromoActivity.EXTRA_OUTLET_ID";
    private static final String EXTRA_ORDER_NO = "OrderPromoActivity.EXTRA_ORDER_NO";

    /**
     * The extra keys are private, so this method is the only way to fill them.
     */
    public static Intent getActivityIntent(Context context, long outletId, long orderNo) {
        Intent intent = new Intent(context, OrderPromoActivity.class);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        return intent;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        hideInetAvailabilityView();
        // After recreation the fragment manager already holds the restored fragment, so this check
        // stops a second one from being added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            // An intent built without getActivityIntent gives the fragment -1 for both the outlet
            // and the order.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, OrderPromoFragment.getInstance(
                            getIntent().getLongExtra(EXTRA_OUTLET_ID, -1),
                            getIntent().getLongExtra(EXTRA_ORDER_NO, -1)))
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Logged before super, so the back press is recorded whatever the base class does with it.
        Logger.log(Event.PromoOrdering, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
