package com.solroren.sw.general.promo.details;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The whole list behind a "show all" link of a promo's details: its products, supports or
 * outlets, as the extra "TAG_ADAPTER_TYPE" says.
 */
public class PromoDetailsShowAllActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, PromoDetailsShowAllListFragment.getInstance(
                            getIntent().getStringExtra(PromoDetailsFragment.TAG_PROMO_ID),
                            getIntent().getStringExtra("TAG_ADAPTER_TYPE")))
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
