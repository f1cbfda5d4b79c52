/*
 * Opens a payment screen chosen by fragment class. createIntent stores the class name; on first
 * creation the fragment manager's factory builds that class and places it in the frame. If the
 * frame already holds a fragment, as after the activity is recreated, no new one is added, and the
 * restored fragment is kept.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Hosts a payment screen: the payment fragment whose class the intent names (order, debt,
 * single payment). The fragment reads its other arguments from this activity's intent.
 */
public class PaymentActivity extends ToolbarActivity {

    public static final String FRAGMENT_CLASS_NAME = "PaymentActivity.FRAGMENT_CLASS_NAME";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, PaymentActivity.class);
        // getName gives the binary class name, which the class loader can resolve when the
        // activity is created.
        intent.putExtra(FRAGMENT_CLASS_NAME, fragmentClass.getName());
        return intent;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The check stops a recreated activity from stacking a second payment fragment over the
        // restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT_CLASS_NAME));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_cash_payment;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Payment screens open with the navigation drawer turned off.
        return DRAWER_STATE_OFF;
    }
}
