package com.solroren.sw.SWE.payment;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts the choice of the products a partial payment pays; the result tells the payment screen
 * whether the choice was made.
 */
public class PartialPaymentActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new PartialPaymentFragment())
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_payment_partial;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }
}
