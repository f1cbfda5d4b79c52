/*
 * The promo dictionary screen, hosting PromoDictionaryFragment. It hides the connectivity view,
 * adds the fragment once and logs back presses before the base handling runs.
 */
package com.solroren.sw.general.promo;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The promo dictionary (main-board "Promo"): hosts PromoDictionaryFragment with the filter
 * drawer.
 */
public class PromoDictionaryActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Unlike the sibling screens, this one leaves the action bar shown and hides only the
        // connectivity view.
        hideInetAvailabilityView();
        // The fragment is added only on a first start. After a recreation the fragment manager has
        // already restored it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new PromoDictionaryFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // The back press is logged under the promo activity list event, then the base class
        // decides.
        Logger.log(Event.PromoActivityList, Activity.Back);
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
